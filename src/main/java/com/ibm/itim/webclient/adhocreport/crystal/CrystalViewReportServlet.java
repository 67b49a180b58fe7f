/*
 * Builds the filter criteria page for an ad hoc Crystal report and renders it as HTML. service
 * first checks that the session is alive, then asks a synchronization schedule EJB for the data
 * synchronization status. It sends the user back to the report submenu with a message when a run
 * is in progress or the last run failed. Otherwise it loads the report chosen by the "operation"
 * parameter and has toScreen build the page XML, including the sync times taken from that same
 * status object. It passes the XML to toHtml and records the report id in the session. An
 * exception anywhere in that path is logged and turned into a forward to the submenu.
 */
package com.ibm.itim.webclient.adhocreport.crystal;

import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.adhocreport.crystal.NotSupportedException;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCR;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCRNotInitializedException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.SynchronizationStatus;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.adhocreport.util.UserInputXML;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.ClientDateFormatter;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.transaction.SystemException;

import org.xml.sax.SAXException;

public class CrystalViewReportServlet extends BaseServlet {
	/**
     * Class name for logging messages
     */
    private static final String CLASS_NAME = CrystalViewReportServlet.class.getName();
    /**
     * Key into the reportingLabels bundle for the instruction text shown above the form.
     */
    private static final String CUE = "reportFilterCriteria";
    
    /**
     * Keys into the Labels bundle for the submit and cancel alt texts; the two image constants
     * below name the button images.
     */
    public static final String SUBMIT_ALT     = "submitAlt";
    public static final String CANCEL_ALT     = "cancelAlt";
    public static final String SUBMIT_IMAGE   = "buttonsubmit";
    public static final String CANCEL_IMAGE   = "buttoncancel";
    
    /**
     * message when user has not selected any value for userinput list
     */
    private static final String USER_INPUT_NONE_ERROR_MESSAGE = "userInputNoneErrorMessage";
    
    /**
     * Key whose localized text is sent to the page as a hidden input of the same name, for use by
     * the client-side scripts.
     */
    private static final String OPEN_REPORT_EXISTS_MESSAGE = "openReportExists";

    
    /**
     * Submit URL; it validates the inputs of the form named 'body' and targets the same servlet
     * pattern written to the servletUrlPattern hidden input.
     */
    public static final String JAVASCRIPT_VIEWREPORT = "javascript:validateUserInput(document.forms['body']," +
    												   "'crystal_report_screen_servlet');";
    
    /**
     * Cancel URL; it returns the form to the report submenu servlet.
     */
    public static final String JAVASCRIPT_VIEWREPORTCANCEL = "javascript:viewReportCancel(document.forms['body'], 'report_submenu_servlet');";
    
    /**
     * Key into Labels for the breadcrumb text shown before the report title.
     */
    private static final String PATHTEXT = "reportPath";
    
    public static final String REPORT_NAME = "crystal_report_viewer";

    /**
     * Query parameter name that forwardToServlet appends to the target URL.
     */
    private static final String ERROR_MESSAGE = "errorMessage";
    
    /**
     * Keys into reportingLabels for the two sync time labels and the placeholder values shown when
     * no date is available.
     */
    private static final String NEXT_SCH_TIME = "nextSchTime";
    private static final String LAST_SCH_TIME = "lastSchTime";
    private static final String NONE = "none";
    private static final String INVALID = "invalid";

    /**
     * Renders the filter criteria screen of the selected report, or sends the user back
     * to the report submenu while the data synchronization is running or has failed.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
             
        // getSession(false) never creates a session, so null here means the user's session has
        // expired.
        HttpSession thisSession = req.getSession(false);
        UserAuthInfo userContext = getUserAuthInfo(req);
        Locale locale = getLocale(req);
        
       
        // Clears condition inputs left over from an earlier screen; toScreen stores a fresh map
        // under the same key.
        if (thisSession != null) {
            // getting rid of any user input info they might have had on the screen
            thisSession.removeAttribute("MAP_OF_CONDITION_USER_INPUTS");
        }
        else {
            // session has expired, back to the logon page
             I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
             String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
             req.setAttribute("message", message );
             // The timeout message travels as a request attribute, and service returns so that
             // nothing else is written after the forward.
             getServletContext().getRequestDispatcher("/logon").forward(req,res);
             return;
                         
        }
        try {
            // This is the same session as thisSession and is non-null, because the expired case
            // has already returned.
            HttpSession session = req.getSession(false);            
            // The JAAS Subject stored at logon supplies the signed token that every EJB and report
            // call below needs.
            Subject subject = (Subject) session.getAttribute("subject");             	            
        	AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        	
        	// A new bean is created for each request through its home interface.
        	AdhocSynchronizationScheduleManager manager = getSyncScheduleManager();
        	SynchronizationStatus status = manager.getSynchronizationStatus(signedToken);
        	String currentStatus = status.getCurrentStatus();
        	String lastStatus = status.getLastStatus();
        	
        	// A sync that is running takes precedence; the report screen is not built until it
        	// finishes.
        	if (currentStatus != null && currentStatus.equals("Started")) {
            	I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
            	String statusMessage = adhoclabels.getMessage("repGenSyncInProgress");	            
   	            forwardToServlet(req, res, "report_submenu_servlet", statusMessage);                    
   	            // The bean is released after the forward, on each early exit.
   	            manager.remove(); // remove EJB
   	            return;
   	        } else if (lastStatus != null && lastStatus.equals("Failure")) {
   	        	I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
            	String statusMessage = adhoclabels.getMessage("repGenSyncDataFailed");   	        
   	            
   	            forwardToServlet(req, res, "report_submenu_servlet", statusMessage);  
   	            manager.remove(); // remove EJB
   	            return;
   	        }
        	
        	// A missing or non-numeric "operation" parameter throws NumberFormatException here.
        	// The catch below turns it into a submenu forward that carries the exception message.
        	int id                        = Integer.parseInt(req.getParameter("operation"));
        	
            ReportDocumentCR reportDocument   = AdhocReportManagerCR.getReportDocument(signedToken, id,locale);   
            // The status fetched above is passed on, so the page shows the same state that was
            // just checked.
            String reportXML = toScreen(req, res, userContext, signedToken, reportDocument, id, status);            
            Map params = new HashMap();
            // Tells the rendering step which client function handles the Enter key.
            params.put("onKeyPressFunction", "validateOnEnterKey");
            toHtml(reportXML, params, req, res);
            // The id is stored as a String, and only after rendering has succeeded.
            thisSession.setAttribute("reportid", ""+id);
   	              
        }
        catch (Exception e) {
            // Catch-all: the exception is written to both the trace and the standard log, and then
            // its message is shown on the submenu.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, "service", e);
            forwardToServlet(req, res, "report_submenu_servlet", e.getMessage());
        }
        
    }
    
    /**
     * Forwards the request to another servlet.
     * 
     * @param req
     * @param res
     * @param servletUrl
     * @param errorMessage
     * @throws ServletException
     */
    private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String servletUrl, String errorMessage) throws ServletException {
    	// The message is sent twice: as a request attribute and as a query parameter.
    	req.setAttribute("message", errorMessage);
        try {
            // The message is concatenated unencoded; for example, servletUrl
            // "report_submenu_servlet" and message "x" give
            // "/report_submenu_servlet?errorMessage=x".
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher( 
            												"/" + servletUrl + "?" + 
            												ERROR_MESSAGE + "=" + errorMessage );
            dispatcher.forward(req,res);
        }
        catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", e, e.getMessage());
            StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", e);
            // Only the message text is rethrown; the caught exception is logged above but not
            // attached as the cause.
            throw new ServletException(errorMessage);
        }

    }

    /**
     * Appends page, head and body XML in a fixed order: the breadcrumb, the cue and help icon,
     * then a form with the user-input elements, hidden messages, sync rows, the report id and two
     * buttons. Each close() call must mirror its open(), so the tags are closed in reverse order
     * at the end.
     */
    private String toScreen(HttpServletRequest req, HttpServletResponse res, 
			UserAuthInfo userAuthInfo, 
			AuthenticationObject signedToken,
			ReportDocumentCR reportDocument,
            int id,
            SynchronizationStatus status 
			)
			throws NotSupportedException, ReportNotFoundException,
			InvalidReportColumnException,
			ReportDocumentCRNotInitializedException,																		 
			ReportSDKException,
			ServletException,
			CreateException,
			NamingException,
			RemoteException,
			SQLException,
			SAXException,
			FileNotFoundException,
			IOException,
			Exception {
    	final String thisMethod = "toScreen";
    	Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		 
    	String title          = "";  
    	// The report title is itself used as a key into reportingLabels.
    	title		 		  = adhoclabels.getMessage(reportDocument.getReportTitle());
    	
		StringBuffer xml              = new StringBuffer( "" );
		Tag               page             = new Tag("page");
		xml.append(page.open());
		
		Tag               head             = new Tag("head");
		xml.append(head.open());
		
		Tag               pathInfo         = new Tag("pathInfo");
		// Text direction (left-to-right or right-to-left) is taken from the Labels bundle of the
		// request locale.
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());
		
		Tag               path             = new Tag("path", labels.getMessage(PATHTEXT) );
		xml.append(path.toString());
		
		// The title is escaped because it is placed as element text in the XML.
		Tag               pathFinal        = new Tag("finalPath", TextUtility.escapeSpecialCharacters(title));
		xml.append(pathFinal.toString());
		
		xml.append(pathInfo.close());

		xml.append(head.close());
		
		Tag               body             = new Tag("body");
		xml.append(body.open());
		
		Tag               cue              = new Tag("cue", adhoclabels.getMessage(CUE));
		xml.append(cue.toString());
		// Reports without a mapped help topic fall back to the generic generate-report topic.
		String helpTopic = Helper.getHelpTopic(id);
		if (helpTopic == null) {
			helpTopic = "ADHOC_GENERATE_REPORT";
		}
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
		
		Tag               form             = new Tag("form");
		// Marked this way because the form's own submit and cancel buttons are appended at the
		// end.
		form.addAttribute("submitButton", "false");
		xml.append(form.open());	
		
		// create the xml for the user input

		Tag  format = new Tag("formElement");		
		// The parameter fields are used here only for the trace count below.
		Collection                 conds            = reportDocument.getParameterFields();
		conds.iterator();
		// This map gets no entries in this method; it is stored in the session at the end.
		HashMap mapConds = new HashMap();
     
		
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "No of Param fields: "+conds.size());
		
		// User Input
		String reportSubType = getReportSubType(id);
		// Produces the form elements for the report's parameters, given the report id, type,
		// subtype and request.
		UserInputXML  userInputXML = new UserInputXML(id, "Crystal", reportSubType, req);
		String userInputXMLStr = userInputXML.getXML(signedToken, reportDocument);
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, " CrystalReportServlet: XML =" + userInputXMLStr);
		xml.append(userInputXMLStr);
		
		// Creates the messages for validation
		Tag               input            = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", USER_INPUT_NONE_ERROR_MESSAGE);
		input.addAttribute("value", adhoclabels.getMessage(USER_INPUT_NONE_ERROR_MESSAGE));
		xml.append(input.toString());
		
		input            = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", OPEN_REPORT_EXISTS_MESSAGE);
		input.addAttribute("value", adhoclabels.getMessage(OPEN_REPORT_EXISTS_MESSAGE));
		xml.append(input.toString());

		input            = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "NONE");
		input.addAttribute("value", UserInputUtil.NONE);
		xml.append(input.toString());

		input            = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "validUserInput");
		input.addAttribute("value", adhoclabels.getMessage("validUserInput"));
		xml.append(input.toString());
		
		input            = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "servletUrlPattern");
		input.addAttribute("value", "crystal_report_screen_servlet");
		xml.append(input.toString());

		
		// Default shown when no last status is known.
		String lastSyncDateStr = adhoclabels.getMessage("noData");
		String lastStatus = status.getLastStatus();
		
		Date syncDt = null;
		Date nextSchDate = null;
		String currentStatus = status.getCurrentStatus();
		
		
    	// A running sync shows "inProgress" even if an earlier run has a recorded status.
    	if (currentStatus != null && currentStatus.equals("Started")) {
            	lastSyncDateStr = adhoclabels.getMessage("inProgress");
        }
        else if ( null != lastStatus) {
            	if (lastStatus.equals("Success")) {
                	// The completion time is in epoch milliseconds. It is shifted to the client's
                	// time zone and then formatted with a FULL date and MEDIUM time in the request
                	// locale.
                	long lasttime =  status.getLastCompletedTime(); // time is last completion time
                	Date serverDate = new Date(lasttime);
                	syncDt =	ClientDateFormatter.getClientDate(serverDate,req);                   
            		lastSyncDateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).format(syncDt);
            	}
            	else if (lastStatus.equals("Failure")) {
            		// After a failed run, the INVALID label is shown instead of a date.
            		lastSyncDateStr = adhoclabels.getMessage(INVALID);
            	}
            }
       
        // blank spacer row
        
        format = new Tag("formElement");
		// The label and data are blank, so this row only adds vertical space.
		format.addAttribute("label", "  ");
		xml.append(format.open());
		
		Tag  data = new Tag("data", " ");		
		xml.append(data.toString());		
		xml.append(format.close());
        
		// next scheduled synchronization time

		format = new Tag("formElement");
		format.addAttribute("label", adhoclabels.getMessage(NEXT_SCH_TIME));

		xml.append(format.open());
		
		long time = status.getNextScheduledSynchronizationTime();
		// The value -1 means nothing is scheduled; nextSchDate stays null and the NONE label is
		// shown.
		if ( time != -1) {
			Date serverDate = new Date(time);
		 	nextSchDate =	ClientDateFormatter.getClientDate(serverDate,req);          	
			
		}
		
		String dateStr = adhoclabels.getMessage(NONE);
		
		if (nextSchDate != null) {
			dateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, locale).format(nextSchDate);
		}
		
		data = new Tag("data", dateStr);
		
		xml.append(data.toString());		
		xml.append(format.close());
		
		// last synchronization time
		
		format = new Tag("formElement");
		// The value comes from the branch above: a client-local date, "inProgress", "invalid" or
		// "noData".
		format.addAttribute("label", adhoclabels.getMessage(LAST_SCH_TIME));
		xml.append(format.open());
		
		
		data = new Tag("data", lastSyncDateStr);		
		xml.append(data.toString());		
		xml.append(format.close());
		
		// add the hidden input for adhoc report id
		String inputValue = ""+id;
		// Sends the report id back to the server with the submitted form.
		input            = new Tag("input");
		input.addAttribute("type", "hidden");
		input.addAttribute("name", "adhocreportid");
		input.addAttribute("value", inputValue);
		xml.append(input.toString());	
		
		// add the submit and cancel button
		Tag               button           = new Tag("button");
		xml.append(button.open());
		Tag               url              = new Tag("url", JAVASCRIPT_VIEWREPORT);
		xml.append(url.toString());
		Tag               alt              = new Tag("alt", labels.getMessage(SUBMIT_ALT));
		xml.append(alt.toString());
		Tag               image            = new Tag("image", SUBMIT_IMAGE);
		xml.append(image.toString());
		xml.append(button.close());

		button           = new Tag("button");
		xml.append(button.open());
		url              = new Tag("url", JAVASCRIPT_VIEWREPORTCANCEL);
		xml.append(url.toString());
		alt              = new Tag("alt", labels.getMessage(CANCEL_ALT));
		xml.append(alt.toString());
		image            = new Tag("image", CANCEL_IMAGE);
		xml.append(image.toString());
		xml.append(button.close());
		
		// closing the form, body and page tags
		xml.append(form.close());
		xml.append(body.close());
		xml.append(page.close());
    	HttpSession  thisSession   = req.getSession(false);
		// The session is non-null here because service returned earlier when it had expired.
		thisSession.setAttribute("MAP_OF_CONDITION_USER_INPUTS", mapConds);
		return xml.toString();
    }

	/**
	 * Looks up the home interface by name through EJBFactory and creates a new session bean from
	 * it. The caller must remove that bean.
	 */
	private AdhocSynchronizationScheduleManager getSyncScheduleManager() throws CreateException,  NamingException, RemoteException {
    	AdhocSynchronizationScheduleManagerHome home = 
    		(AdhocSynchronizationScheduleManagerHome)  	EJBFactory.getHome("wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome",
    					AdhocSynchronizationScheduleManagerHome.class);
   
    	AdhocSynchronizationScheduleManager manager = home.create();
    	return manager;
    }
   
	/**
	 * Runs the subtype lookup inside a user transaction. The flag becomes true only after begin
	 * succeeds and false only after commit succeeds.
	 */
	private String getReportSubType(int id) throws SQLException, NamingException, SystemException {
    	String subtype = null;

    	UserTransactionManager utxMgr = null;
    	boolean isInTransaction = false;
    	
    	try {
            utxMgr = new UserTransactionManager();
            utxMgr.begin();
    	    isInTransaction = true;
    	    
    	    subtype = Helper.getReportSubType(id);
    	    
    	    utxMgr.commit();
    	    isInTransaction = false;
    	} finally {
            // The transaction is rolled back if the lookup or the commit throws; the exception
            // still propagates. If begin itself fails, the flag is still false and no rollback is
            // attempted.
            if (isInTransaction && utxMgr != null) {
            	utxMgr.rollback();
            }
    	}
		return subtype;
	}
	
	
}
