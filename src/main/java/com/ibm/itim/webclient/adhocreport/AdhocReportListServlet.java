/*
 * Renders the page that lists defined reports and handles deletion of the reports the user
 * checked. service needs an existing session: without one it forwards to the logon page with a
 * timeout message. With pageAction deleteReport it deletes each selected report through the report
 * manager bean, then forwards back to itself with pageAction=listReports so the same request is
 * rendered as a list. Any other action builds the page XML in constructReportListXML and passes it
 * to toHtml. Any exception is logged and handed to forwardToServlet, which forwards to the report
 * submenu with the message.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.crystal.AdhocReportManagerCR;
import com.ibm.itim.adhocreport.crystal.ReportDocumentCR;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Generates the XML for listing the defined reports
 */

public class AdhocReportListServlet extends ListRenderingServlet {

    public static final String LIST_SERVLET_NAME = "adhoc_report_list";
    public static final String SERVLET_NAME = "adhoc_report_designer";
    public static final String REFRESH_LIST        =  "refreshReportList";
    public static final String REFRESH_TRUE        =  "true";
    public static final String ADD_IMAGE           =  "buttonadd";
    public static final String IMPORT_IMAGE        =  "buttonimport";
    public static final String DELETE_IMAGE        =  "buttondelete";
    public static final String PAGE_ACTION         =  "pageAction";
    public static final String MODIFY_REPORT_ID    =  "modifyReportId";
    public static final String JAVASCRIPT_ADDREPORT    = "javascript:takeAction('addReport');";
    public static final String JAVASCRIPT_IMPORTREPORT = "javascript:importReport('uploadNewReport');";
    public static final String JAVASCRIPT_DELETE       = "javascript:deleteReport('deleteReport');";
    public static final String REPORT_CHECKBOX = "reportCB";

    private static final String PAGE_NAME   = "reportListFinal";
	private static final String CUE         = "reportListCue";
	private static final String PATHTEXT    = "reportPath";
	private static final String ADD_ALT     = "addReport";
	private static final String IMPORT_ALT  = "importReport";
	private static final String DELETE_ALT  = "deleteReport";
    private static final String ID          = "id";
	private static final String DATACOLS_VAL     = "3";
	private static final String ACTION_COLS_VAL     = "3";

    private static final String ERROR_MESSAGE         =  "errorMessage";
    public  static final String CHECK_BOX_MESSAGE    =  "checkboxMessage";
    public  static final String NO_CHECK_BOX_CHECKED = "nochxboxchecked";
    
	private String CLASS_NAME ="com.ibm.itim.webclient.adhocReport.AdhocReportListServlet";

    public static final String REPORT_LAST_SHORTCUT_KEY = "report_last_shortcut_key";
    public static final String REPORT_LAST_SHORTCUT_URL = "report_last_shortcut_url";
    
   /**
     * Lists the reports, or deletes the selected reports when the
     * page action is deleteReport.
     **/
    public void service( HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	// Everything below, including bean lookup, deletion and rendering, funnels failures into
    	// the single catch at the end.
    	try {  	
	         String outputXML = null;
	    	 // false keeps this from creating a session, so an expired one reaches the timeout
	    	 // branch instead of an empty session.
	    	 HttpSession thisSession = req.getSession ( false );
	         if ( thisSession!=null )  {
	         	// Remove the Adhoc Template from the session
	        	 thisSession.removeAttribute("ReportTemplate");
	
	        	Subject subject = (Subject) thisSession.getAttribute ( "subject" );
	             AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
				String pageAction = req.getParameter(PAGE_ACTION);
				// Only "deleteReport" deletes; null becomes listReports, and any other value,
				// including the empty string the hidden field carries, also falls to the listing
				// branch.
				if (pageAction == null)
					pageAction = "listReports";
				if (pageAction.equals("deleteReport")) {
					// Delete the report
					AdhocReportManagerHome reportManagerHome = (AdhocReportManagerHome) EJBFactory.getHome(
							"wf_ejb.enroleejb.AdhocReportManagerHome",
							AdhocReportManagerHome.class);
					AdhocReportManager reportManager = reportManagerHome.create();

					// Uses the same checkbox name that constructReportListXML resets and
					// registers, so the selection gathered for the list page is what gets deleted.
					Object[] reports = MultiSelectUtility.getTotalSelection(req, REPORT_CHECKBOX);
					if (reports != null && reports.length > 0) {
						int reportId = -1;
						getLocale(req);
						for (int i = 0; i < reports.length; i++) {
							// A non-numeric selected value throws NumberFormatException here and
							// goes to the catch block.
							reportId = Integer.parseInt(reports[i].toString());
		                    ReportWrapper rw = reportManager.getReportInfo(signedToken ,reportId);
						    // The type check is case-insensitive; crystal reports are deleted
						    // through AdhocReportManagerCR, everything else as a report template.
						    // Reports are removed one by one, so a failure part way leaves earlier
						    // ones deleted and skips setting REFRESH_LIST.
						    if (rw.getType().equalsIgnoreCase("crystal")) {
						    	AdhocReportManagerCR.deleteCrystalReport(signedToken, reportManager, reportId);
						    } else {
						    	reportManager.deleteReportTemplate(signedToken,	reportId);
						    }
						}    
					    // Set only when at least one report was selected; with no selection the
					    // list is shown again with no refresh flag.
					    thisSession.setAttribute(REFRESH_LIST, REFRESH_TRUE);
					} 
					// refresh list
					RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/"+LIST_SERVLET_NAME+"?pageAction=listReports");
					dispatcher.forward(req,res);
					// Return after forwarding so nothing else is written to the response.
					return;
				}
				else{
					outputXML = constructReportListXML(req);
					thisSession.setAttribute ( "sortDestination", LIST_SERVLET_NAME);
					toHtml(outputXML, new HashMap(0), req, res);
				} 
	        } else {
	            Locale locale = getLocale(req);
	            I18NMessage i18NMessage = new I18NMessage(locale, "tmsMessages");
	            // The timeout text is localized and passed to the logon page as a request
	            // attribute.
	            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
	            req.setAttribute("message", message);  
	            getServletContext().getRequestDispatcher("/logon").forward(req, res); 
	        }
    	} catch (Exception e) {  
    		PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    		StandardExceptionParameters.logException(CLASS_NAME, "service", e);
    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "service", e, e.getMessage());
    		// Errors from either branch end here; the message text travels to the submenu servlet
    		// both as a request attribute and in the query string.
    		forwardToServlet(req, res, "report_submenu_servlet", e.getMessage());
    	}
    }
    
    /**
     * Construct the XML to 
     * 1. List the reports
     * 2. Construct the Add, Import & Delete buttons  
     */
    private String constructReportListXML(HttpServletRequest req) {
		
		// Locale specific resources to build menu xml.
		Locale locale = getLocale(req);
		// Three bundles: Labels for the path text and language direction, reportingLabels for
		// page, cue and button text, Messages for the no-checkbox warning.
		I18NMessage labels        = new I18NMessage(locale, "Labels");
 		I18NMessage adhoclabels   = new I18NMessage(locale, "reportingLabels");
 		I18NMessage messages      = new I18NMessage(locale, "Messages");
 		
		// Initialize variables
		String helpTopic = null;
		Tag tag;
		Tag url;
		Tag alt;
		Tag image;
		Tag button = null;

		// The list is built only from service after a session was found, so this call returns that
		// session.
		HttpSession thisSession = req.getSession();
		
//		Initialize multiselect data
		int currentPage = SearchUtility.getRequestedPageNo(req);
	    // A page number below 1 is treated as a fresh entry: the stored checkbox selection is
	    // cleared and page 1 is shown.
	    if (currentPage < 1) {
	    	// if we just entered the list - we need to reset the selection
	    	MultiSelectUtility.removeFromSession(req, REPORT_CHECKBOX);
	    	currentPage = 1;
	    }

		ReportList reportList = new ReportList();
		Collection reports = reportList.getReports(req);
		
		
		// Start building XML Tag with menu builder
		StringBuffer xml = new StringBuffer("");
		
		// XML shape: page, then head with pathInfo, then body holding help icon, cue and a form
		// that contains the list and hidden inputs.
		Tag page = new Tag ("page");
		page.addAttribute("name", adhoclabels.getMessage( PAGE_NAME));
		xml.append(page.open());
		
			Tag head = new Tag ("head");
			xml.append(head.open());
				Tag pathInfo = new Tag ("pathInfo");
				pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
				xml.append(pathInfo.open());
					tag   = new Tag ("path", labels.getMessage(PATHTEXT));
					xml.append(tag.toString());
					tag   = new Tag ("finalPath", adhoclabels.getMessage(PAGE_NAME));
					xml.append(tag.toString());
				xml.append(pathInfo.close());
			xml.append(head.close());

			Tag body = new Tag ("body");
			// Form submissions from this page target the designer servlet, not this list servlet.
			body.addAttribute("action", SERVLET_NAME);
			xml.append(body.open());
			
				helpTopic = "ADHOC_REPORT_LIST";
				xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic) );
				
				tag = new Tag ("cue", adhoclabels.getMessage(CUE));
				xml.append(tag.toString());
				
				Tag form = new Tag ("form");
				form.addAttribute("submitButton", "false"); 
				   xml.append(form.open());
				
					Tag list = new Tag ("list");
					// Three data columns and three action columns are declared for the list
					// renderer.
					list.addAttribute("dataCols", DATACOLS_VAL);
					list.addAttribute("actionCols", ACTION_COLS_VAL);
					xml.append(list.open());
	
						Tag listHeader = new Tag ("listHeader");
						listHeader.addAttribute("noAbort", "true");
						xml.append(listHeader.open());
	
							// The Add button is always rendered, whatever the report count.
							button = new Tag ("button");
							xml.append(button.open());
							url    = new Tag ("url", JAVASCRIPT_ADDREPORT);
							xml.append(url.toString());
							
							String altText = adhoclabels.getMessage(ADD_ALT);
							alt    = new Tag ("alt", altText);
							xml.append(alt.toString());
	
							image  = new Tag ("image", ADD_IMAGE);
							xml.append(image.toString());
							xml.append(button.close());

							boolean crystalReportsInstalled = false;
							
							// Constructing a throwaway ReportDocumentCR probes whether the Crystal
							// classes load; catching Throwable also catches class-loading errors,
							// so a missing library only hides the Import button.
							try {
						    	//check if Crystal Report is installed i.e. Crystal Report 
								//library is available in classpath. If yes then display the 
								//same to add Crystal Report
								new ReportDocumentCR("dummy title", locale);
								crystalReportsInstalled = true;
							} catch (Throwable ex) {
								PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
								traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
										"constructReportListXML", "Crystal setup is not done.");
							}
							// If crsyatl reports are installed
							if (crystalReportsInstalled) {
								button = new Tag("button");
								xml.append(button.open());
								url = new Tag("url", JAVASCRIPT_IMPORTREPORT);
								xml.append(url.toString());
								altText = adhoclabels.getMessage(IMPORT_ALT);
								alt = new Tag("alt", altText);
								xml.append(alt.toString());
								image = new Tag("image", IMPORT_IMAGE);
								xml.append(image.toString());
								xml.append(button.close());
							}
	                       // The Delete button appears only when at least one report exists.
	                       if ( reports.size() > 0 ) {
	                        Tag delButton = new Tag("button");
	                        xml.append(delButton.open());
	                            url = new Tag("url", JAVASCRIPT_DELETE);
	                            xml.append(url.toString());
	                            String delAltText = adhoclabels.getMessage(DELETE_ALT);
	                            Tag delAlt = new Tag("alt", delAltText);
	                            xml.append(delAlt.toString());
	                            Tag delImage = new Tag("image", DELETE_IMAGE);
	                            xml.append(delImage.toString());
	                        xml.append(delButton.close());
	                    }
						
						// Registers this page's selection under the same checkbox name before the
						// rows are rendered.
						MultiSelectUtility.addCurrentPageSelection(req, REPORT_CHECKBOX);
						// display report list in the list response
						ReportListDisplay rld = new ReportListDisplay(req, adhoclabels, reportList, reports, xml);				
						xml = rld.getXML();
						
	                Tag input = null;
	                String inputValue = "deleteReport";

                 // value will be set applicable action
	                input = new Tag ("input");
	                input.addAttribute("type", "hidden");
	                input.addAttribute("name", PAGE_ACTION);
	                // Left empty so a submit without an action set is rendered as the list, as
	                // handled in service.
	                input.addAttribute("value", "");
	                xml.append(input.toString());

	                Tag pageNo = new Tag ("input");
	                pageNo.addAttribute("type", "hidden");
	                pageNo.addAttribute("name", "multiSelectPageNo");
	                // Carries the resolved page number, for example 1 right after a fresh entry,
	                // so the next request knows which page its selection belongs to.
	                pageNo.addAttribute("value", Integer.toString(currentPage));
	                xml.append(pageNo.toString());

	                input = new Tag ("input");
	                input.addAttribute("type", "hidden");
	                input.addAttribute("name", MODIFY_REPORT_ID);
	                input.addAttribute("value", "");
	                xml.append(input.toString());

	                input = new Tag ("input");
	                input.addAttribute("type", "hidden");
	                input.addAttribute("name", CHECK_BOX_MESSAGE);
	                // Localized warning text placed in a hidden field, under the checkboxMessage
	                // name, for the page's scripts.
	                input.addAttribute("value", messages.getMessage(NO_CHECK_BOX_CHECKED));
	                xml.append(input.toString());

				xml.append(form.close());
			xml.append(body.close());
		xml.append(page.close());
		
		// set shortcut key
		thisSession.setAttribute(REPORT_LAST_SHORTCUT_KEY, "reportDesigner");
		thisSession.setAttribute(REPORT_LAST_SHORTCUT_URL, "adhoc_report_list");
		return (xml.toString());
	}


    
 
    
  /**
   * Forward control to other servlet
   * 
   * @param req HttpServletRequest
   * @param res HttpServletResponse
   * @param URL String
   * @param errorMessage String
   * @throws IOException
   * @throws ServletException
   */
  private void forwardToServlet(HttpServletRequest req, HttpServletResponse res, String URL, String errorMessage ) throws IOException, ServletException
  {  	  
	  // Relies on the session existing; the key set here replaces the reportDesigner value written
	  // while building the list.
	  HttpSession session = req.getSession( false );
//	  set shortcut key
	  session.setAttribute(REPORT_LAST_SHORTCUT_KEY, "runReport");
      req.setAttribute("message", errorMessage);
      try {
  	  // Builds a path like /report_submenu_servlet?errorMessage=...&shortcutContext=runReport,
  	  // with the message text inserted as given.
  	  RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + URL + "?"+ ERROR_MESSAGE + "=" + errorMessage + "&shortcutContext=runReport");
  	  dispatcher.forward(req,res);
      }
      catch(Exception ex) {
    	  StandardExceptionParameters.logException(CLASS_NAME, "forwardToServlet", ex);
    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "forwardToServlet", ex, ex.getMessage());
          // Any forwarding failure is logged twice and rethrown as ServletException carrying only
          // the original message.
          throw new ServletException(ex.getMessage());
      }
	  
  }
}
