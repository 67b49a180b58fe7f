/*
 * Builds the page where a signed-in user uploads a new report template or edits the title and
 * category of an existing one, as an XML page description that the inherited toHtml renders.
 * service checks for an existing session and has toScreen build the XML, and any checked failure
 * from toScreen is logged and forwarded to the report list servlet with the exception's message.
 * In modify mode toScreen first fetches the stored report through a report manager bean found by
 * name, so the form starts with that report's title and category. With no session, the request is
 * forwarded to the logon page with a timeout message.
 */
package com.ibm.itim.webclient.adhocreport.crystal;

import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This class represents the servlet for uploading users custom crystal report
 * templates.
 */
public class UploadCrystalTemplateServlet extends BaseServlet {
    
	/**
	 * Passed as the class name to every trace and log call in this servlet.
	 */
	private final static String CLASS_NAME = UploadCrystalTemplateServlet.class.getName();

    /**
     * Used only to log the error when the report lookup in toScreen fails.
     */
    private static final SystemLog messageLogger = SystemLog.getInstance();
    
    /**
     * Written as the action attribute of the body tag that toScreen builds.
     */
    private static final String SAVE_TEMPLATE_SERVLET_NAME = "save_crystal_template";
    
    // string constants
    private static final String IMPORT_ALT = "importReport";
    
    private static final String IMPORT_CUE = "importCue";
    
    private static final String REPORT_TITLE = "reportTitle";
    
    private static final String IMPORT_REPORT = "importReport"; 
    
    /**
     * Request parameter that picks the form mode; toScreen also writes it back as a hidden input,
     * so the mode travels with the submitted form.
     */
    private static final String PAGE_ACTION = "pageAction";
    
    /**
     * Default mode when PAGE_ACTION is absent; in toScreen any value other than MODIFY_ACTION also
     * builds the upload form.
     */
    private static final String UPLOAD_ACTION = "uploadReport";

    /**
     * Only this mode loads an existing report, adds the modifyReportId hidden field and picks the
     * modify help topic.
     */
    private static final String MODIFY_ACTION = "modifyReport";
    
    private static final String SAVE_ACTION = "saveReport";
    
    private static final String PAGE_NAME = "importReport"; 
    
    private static final String PATHTEXT = "importReportPath";
    
    private static final String CUE = "importReportCue";
    
    private static final String IMPORT_REPORT_LABEL = "importReport";
    
    private static final String REPORT_DESIGNER = "reportDesignerFinal";
    
    private static final String ERROR_MESSAGE = "errorMessage"; 
    
    /**
     * The *_VAR constants are attribute names on the uploadCrystalReport tag, and the matching
     * *_STR constants are the label keys whose translated text those attributes carry.
     */
    private static final String REPORT_TITLE_VAR = "reportTitleVar";
    
    /**
     * Same label key as REPORT_TITLE.
     */
    private static final String REPORT_TITLE_STR = REPORT_TITLE;
    
    private static final String REPORT_TITLE_VALUE_VAR = "reportTitleValueVar";
    
    private static final String REPORT_TEMPLATE_VAR = "reportTemplateVar";
    
    private static final String REPORT_TEMPLATE_STR = "reportTemplate";
    
    private static final String REPORT_CATEG_VAR = "reportCategVar";
    
    private static final String REPORT_CATEG_STR = "selectCategory";
    
    private static final String CANCEL_ALT = "cancel";
    
    private static final String SUBMIT_ALT = "submit";
    
    private static final String CANCEL_IMAGE = "buttoncancel";
    
    private static final String SUBMIT_IMAGE = "buttonsubmit";
    
    /**
     * Attribute and value put on the one category option that should start out selected.
     */
    private static final String SELECTED = "selected";
    
    private static final String TRUE = "true";
    
    /**
     * Handle HTTP request.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) 
		throws ServletException, IOException {
	
	final String METHOD_NAME = "service";
	// getSession(false) creates no new session, so a null result means the user has no session and
	// gets the timeout path.
	HttpSession thisSession = req.getSession(false);
	String outputXML = null;
	Locale locale = getLocale(req);
	String pageAction = "";
	
	if (thisSession != null) {
	    // We have a valid session
	    pageAction = req.getParameter(PAGE_ACTION);
	    // Same default that toScreen applies on its own when it reads the parameter again.
	    if(pageAction == null){
	        pageAction = UPLOAD_ACTION;
	    }
	    // Each of the four checked exceptions is handled the same way: trace, log, forward to the
	    // report list with the exception message, then return so toHtml never runs with a null
	    // outputXML.
	    try {
			outputXML = toScreen(req);
		} catch ( ApplicationException e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, e.getMessage() );
			StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
			forwardToServlet( req, res, "adhoc_report_list", e.getMessage() );
			return;
		} catch ( ReportNotFoundException e ) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, e.getMessage() );
			StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
			forwardToServlet( req, res, "adhoc_report_list", e.getMessage() );
			return;
		} catch (SQLException e) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, e.getMessage() );
			StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
			forwardToServlet( req, res, "adhoc_report_list", e.getMessage() );
			return;
		} catch (NamingException e) {
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, e.getMessage() );
			StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
			forwardToServlet( req, res, "adhoc_report_list", e.getMessage() );
			return;
		}
	    // Reached only when toScreen returned normally.
	    toHtml(outputXML, req, res);
	}else{
        // If building the message or forwarding to logon fails, the request goes to the report
        // list servlet instead.
        try{
		    // display a session timeout message
		    I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
		    // The timeout text is put in the request attribute "message" for the logon page to
		    // read.
		    String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
		    req.setAttribute("message", message);
		    // Forward to logon
		    getServletContext().getRequestDispatcher("/logon").forward(req,res);
		}catch(Exception e){
		    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, e.getMessage() );
		    StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
		    forwardToServlet( req, res, "adhoc_report_list", e.getMessage() );
		}
	    return;
	}
    }
    
    /**
     * Convert XML DOM into XML string representation. The XML string should
     * be in the correct format that will be accepted by the XML parser in 
     * toHTML method.
     *
     * @param   req				the HttpServletRequest
     * @return  XML string of upload form
     * @exception  ApplicationException			   
     */
    private String toScreen(HttpServletRequest req)
    	throws ApplicationException, ReportNotFoundException, SQLException, NamingException {
    
    	// Two bundles are used: the general labels for the navigation path and the reporting
    	// labels for all form text.
    	Locale locale = getLocale(req); 
    	I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
        
        String pageAction = req.getParameter(PAGE_ACTION);
        
        if(pageAction == null){
            pageAction = UPLOAD_ACTION;
        }
        
        // These defaults stay in place in upload mode, and also in modify mode when the lookup
        // fails, giving an empty title and the default category.
        int reportId = -1;
        String reportTitle = "";
        String reportCategory = "";
        
        if(pageAction.equals(MODIFY_ACTION)){
            // parseInt throws NumberFormatException when modifyReportId is absent or not a number.
            reportId = Integer.parseInt(req.getParameter("modifyReportId"));
            // service has already checked that a session exists; the Subject stored under
            // "subject" supplies the authentication object for the report lookup.
            HttpSession session = req.getSession(false);
    	    Subject subject	= (Subject)session.getAttribute("subject");
    	    ReportWrapper rw = null;
    	    AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(
        		    subject);
	        try {
        	        // The home class is loaded on first use and cached in the static
        	        // adhocReportManagerHomeClass; the assignment sits inside the conditional
        	        // expression, so later calls reuse the cached class.
        	        AdhocReportManagerHome reportManagerHome = 
        	            (AdhocReportManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.AdhocReportManagerHome",
        	                adhocReportManagerHomeClass == null ?
        	            adhocReportManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome") :
        	                adhocReportManagerHomeClass) ;
        	        	        	        
        	        AdhocReportManager reportManager = reportManagerHome.create();
        		    rw = reportManager.getReportInfo(signedToken, reportId);
        	    }
        	    catch(Exception e) {
        	        traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "toScreen", e, e.getMessage() );
        	        messageLogger.logError( CLASS_NAME, "toScreen", e.getMessage() );   	        
        	    }
        	    
        	    // Only a report that was found supplies its title and category.
        	    if(null != rw){
        	        reportTitle = rw.getTitle();
        	        reportCategory = rw.getReportCategory();
        	    }
        }
        
	    // The XML is built by appending each Tag's open and close strings, so every open must be
	    // matched by its close in reverse order: page wraps head and body, and the upload form
	    // wraps the inputs, the select and both buttons.
	    StringBuffer xml = new StringBuffer("");
	    
	    Tag page = new Tag("page");
	    page.addAttribute("name", adhoclabels.getMessage(IMPORT_REPORT_LABEL));

	    xml.append(page.open());

	    Tag head = new Tag("head");

	    xml.append(head.open());

	    // left nav path 
	    String path = Path.getPath(
	    			labels, 
	    			UIContext.getPathBase(req), 
	    			adhoclabels.getMessage(REPORT_DESIGNER));
	    // The dir attribute comes from the label bundle's language direction; the path ends with
	    // the translated import label as its final segment.
	    Tag pathInfoTag = new Tag("pathInfo"); 
	    pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
	    xml.append(pathInfoTag.open());
	    Tag pathTag = new Tag("path", path);        
	    xml.append(pathTag.toString());	 
	    Tag pathFinalTag = new Tag("finalPath", adhoclabels.getMessage(IMPORT_REPORT));
	    xml.append(pathFinalTag.toString());              
	    xml.append(pathInfoTag.close());
	    
	    xml.append(head.close());	    	    
	    
	    Tag body = new Tag("body");
	    body.addAttribute("action", SAVE_TEMPLATE_SERVLET_NAME); 
	    	    	    
	    xml.append(body.open());	    	  	    
	    
	    // The help icon links to the import topic unless the page is in modify mode.
	    String helpTopic =  "ADHOC_IMPORT_CRYSTAL_REPORTS";
    	if(pageAction.equals(MODIFY_ACTION)) {
    		helpTopic = "ADHOC_MODIFY_CRYSTAL_REPORTS";
    	}
    	
	    xml.append(HelpUtil.constructHelpIcon( getServletConfig().getServletContext(), req, helpTopic ));
	    
	    Tag cue = new Tag("cue", adhoclabels.getMessage(CUE));
	    xml.append(cue.toString());
	    
	    // Create the upload form
	    Tag uploadForm = new Tag("uploadCrystalReport");
	    // The form tag carries translated captions for its title, template and category fields as
	    // attributes.
	    uploadForm.addAttribute(REPORT_TITLE_VAR, adhoclabels.getMessage(REPORT_TITLE_STR));
	    uploadForm.addAttribute(REPORT_TEMPLATE_VAR, adhoclabels.getMessage(REPORT_TEMPLATE_STR));
	    uploadForm.addAttribute(REPORT_CATEG_VAR, adhoclabels.getMessage(REPORT_CATEG_STR));
	    xml.append(uploadForm.open());
	    
	    // input element for report title
	    Tag input = new Tag("input");
	    input.addAttribute("type", "text");
	    input.addAttribute("name", "title");
	    // The stored title goes through the reporting label lookup before it becomes the field's
	    // initial value.
	    input.addAttribute("value", adhoclabels.getMessage(reportTitle));
	    input.addAttribute("size", "20");
	    xml.append(input.open(true));

	    // Modify mode sends the report id and the mode back as hidden fields; upload mode sends
	    // only the mode.
	    if(pageAction.equals(MODIFY_ACTION)){
            input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", "modifyReportId");
            input.addAttribute("value", reportId+"");
            xml.append(input.open(true));
            
            input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", PAGE_ACTION);
            input.addAttribute("value", MODIFY_ACTION);
            xml.append(input.open(true));
        }else{
            input = new Tag("input");
            input.addAttribute("type", "hidden");
            input.addAttribute("name", PAGE_ACTION);
            input.addAttribute("value", UPLOAD_ACTION);
            xml.append(input.open(true));
        }
	    
	    // Carries the translated "specityTitle" text in a hidden field named errorString.
	    input = new Tag("input");
	    input.addAttribute("type", "hidden");
	    input.addAttribute("name", "errorString");
	    input.addAttribute("value", adhoclabels.getMessage("specityTitle"));
	    xml.append(input.open(true));
	    
	    // display category list
	    Tag catSelect = new Tag("select");
	    catSelect.addAttribute("name", "categories");
	    xml.append(catSelect.open());
	    
	    // When there is no category to keep (upload mode or a failed lookup), the first category
	    // equal to "customReports" ignoring case becomes the selection. For example, with
	    // categories A, customReports and B and an empty reportCategory, only customReports is
	    // marked; with reportCategory "B" only B is marked, and if nothing matches, no option is
	    // marked.
	    Collection catColl = Helper.getCategories();
	    String catName = "";
	    String selectedCat = reportCategory;
	    Iterator catItr = catColl.iterator();
	    while(catItr.hasNext()) {	        
	        catName = (String)catItr.next();
	        if(selectedCat.equals("") && catName.equalsIgnoreCase("customReports")) {
	            selectedCat = catName;
	        }
	        // The option shows the translated category name but submits the raw name as its value.
	        Tag option = new Tag("option", adhoclabels.getMessage(catName));
	        option.addAttribute("value", catName);
	        if(selectedCat.equals(catName)) {
	            option.addAttribute(SELECTED, TRUE);	            
	        }
	        xml.append(option.toString());	        
	    }	    	   
	    
	    xml.append(catSelect.close());
	    
	    // create the submit button
	    Tag button = new Tag("button");
	    xml.append(button.open());
	    	    
	    Tag url = new Tag("url", "javascript:uploadReport()");
	    xml.append(url.toString());
	    
	    String altText = adhoclabels.getMessage(SUBMIT_ALT);
	    Tag alt = new Tag("alt", altText);
	    xml.append(alt.toString());
	    
	    Tag image = new Tag("image", SUBMIT_IMAGE);
	    xml.append(image.toString());
	    
	    xml.append(button.close());
	    
	    // create the cancel button
	    button = new Tag("button");
	    xml.append(button.open());
	    	    
	    url = new Tag("url", "javascript:cancelUploadReport()");
	    xml.append(url.toString());
	    
	    altText = adhoclabels.getMessage(CANCEL_ALT);
	    alt = new Tag("alt", altText);
	    xml.append(alt.toString());
	    
	    image = new Tag("image", CANCEL_IMAGE);
	    xml.append(image.toString());
	    
	    xml.append(button.close());
	    
	    xml.append(uploadForm.close());
	    
	    xml.append(body.close());
	    
	    xml.append(page.close());
	    
	    // The finished string is handed to toHtml by service.
	    String xmlString = xml.toString();
		return xmlString;
    }
    
    /**
     * Forward an HTTP request to the named servlet. The errorMessage parameter
     * specifies the error message that is passed to the called servlet as a
     * request attribute and as a request parameter.
     * 
     * @param req
     *            HTTP request.
     * @param res
     *            HTTP result.
     * @param URL
     *            name of the servlet to forward to
     * @param errorMessage
     *            Error message text
     * @exception IOException
     * @exception ServletException
     *  
     */
    private void forwardToServlet(HttpServletRequest req,
	    HttpServletResponse res, String URL, String errorMessage)
    	throws IOException, ServletException {
	
    	final String METHOD_NAME = "forwardToServlet";
	
    	// The message is set as a request attribute and is also appended to the forward path as a
    	// query parameter.
    	req.setAttribute("message", errorMessage);
	
    	try {
	    // Forward request to the target servlet
	    StringBuffer passedURL = new StringBuffer("");
	    passedURL.append("/");
	    passedURL.append(URL);
	    passedURL.append("?");
	    passedURL.append(ERROR_MESSAGE);
	    passedURL.append("=");
	    passedURL.append(errorMessage);
	    passedURL.append("&shortcutContext=runReport");
	    
	    RequestDispatcher dispatcher = this.getServletContext()
			.getRequestDispatcher(passedURL.toString()); 
	    
	    dispatcher.forward(req, res);
	} catch (Exception e) {
	    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e, e.getMessage() );
	    StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
	    
	    throw new ServletException(errorMessage);
	}

    }
    
    /**
     * Holds the report manager home class once toScreen has loaded it; it starts null.
     */
    static Class adhocReportManagerHomeClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so the catch of Exception
     * around the lookup in toScreen does not catch it and it propagates out of service.
     */
    static Class classForName(String paramString)
    {
		try
		{
		    Class localClass = Class.forName(paramString);

		    return localClass;
		}
		catch(ClassNotFoundException e){
		    throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
