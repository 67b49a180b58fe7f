/*
 * Runs a multi-step jar import wizard whose state lives in the HTTP session. service reads the
 * command parameter and uses session flag attributes (in progress, cancelling, cancelled,
 * completed) to choose between including the status page, building the upload screen, building the
 * conflict list, cancelling, or starting an upload. An upload saves the jar, streams it into bulk
 * data storage and starts either an installation or a difference run on an ImportManager that is
 * kept in the session. The conflict, cancel and paging commands read that manager back, so an
 * upload must come first. The conflict screen merges the user's radio choices and apply-to-all
 * checkboxes into a session map, sorts and pages the conflicts, and emits page XML for the
 * inherited renderer.
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.apps.ejb.migration.MigrationProcessInfo;
import com.ibm.itim.apps.migration.BulkDataServiceManager;
import com.ibm.itim.apps.migration.ImportManager;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.migration.ImportConflict;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.adhocreport.util.MultipartRequest;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet for importing data from jars.
 */

public class ImportDisplayServlet extends ListRenderingServlet {
	//
	// MEMBERS
	//
	private static final String CONFIGURATION = "configuration";	

	// parameter names for Tags
	private static final String SELECTED = "selected";//$NON-NLS-1$
	/**
	 * Attribute values written into the generated XML, for example selected="true" on the import
	 * tab and submitButton="false" on forms.
	 */
	private static final String TRUE = "true";//$NON-NLS-1$
	private static final String FALSE = "false";//$NON-NLS-1$
	private static final String SUBMITBUTTON = "submitButton";//$NON-NLS-1$
	private static final String CANCELBUTTON = "cancelButton";//$NON-NLS-1$
	private static final String NO_RESET = "no_reset";//$NON-NLS-1$
	private static final String HIDDEN = "hidden";//$NON-NLS-1$
	private static final String JAR_TITLE_VAR = "jarTitleVar";//$NON-NLS-1$
	private static final String JAR_FILE_VAR = "jarFileVar";//$NON-NLS-1$
	private static final String CONTINUE_ALT = "continueAlt";//$NON-NLS-1$
	private static final String CONTINUE_IMAGE = "buttoncontinue";//$NON-NLS-1$
	private static final String CANCEL_ALT = "cancelAlt";//$NON-NLS-1$
	private static final String CANCEL_IMAGE = "buttoncancel";//$NON-NLS-1$

	//servlet constant
	public static final String IMPORT_DISPLAY_SERVLET = "import_data";

	//Label properties file constants
	private static final String FINALPATHLABEL = "EXPORTIMPORTFINALPATH";//$NON-NLS-1$
	private static final String IMPORT_EXPORT_CUE = "EXPORTIMPORTCUE";//$NON-NLS-1$
	private static final String IMPORT_TITLE = "IMPORTTITLE";//$NON-NLS-1$
	private static final String IMPORT_LINK = "IMPORTLINK";//$NON-NLS-1$
	private static final String IMPORT_CONFLICT_CUE = "IMPORTCONFLICTCUE";//$NON-NLS-1$
	private static final String IMPORT_CONTINUE = "IMPORTCONTINUECUE"; //$NON-NLS-1$
 	private static final String IMPORT_APPLY_ALL = "IMPORTAPPLYALL"; //$NON-NLS-1$
 	private static final String CONTINUE_IMPORT = "CONTINUEIMPORT"; //$NON-NLS-1$
 	private static final String ABORT_IMPORT = "ABORTIMPORT"; //$NON-NLS-1$
	private static final String EXPORT_TAB = "EXPORTTAB";//$NON-NLS-1$
	private static final String IMPORT_TAB = "IMPORTTAB";//$NON-NLS-1$
	private static final String IMPORT_HEADING = "importHeading"; //$NON-NLS-1$

	//col heads in conflict list JSP
	private static final String COL_HEAD_NAME = "CONFLICTCOLNAME";
	private static final String COL_HEAD_EXISTING = "CONFLICTCOLEXISTING";
	private static final String COL_HEAD_NEW = "CONFLICTCOLNEW";
	private static final String COL_HEAD_DESC = "CONFLICTCOLDESC";
	/**
	 * The conflict list has two data columns (object name, description) and two action columns
	 * (keep-existing radio, import-new radio), which is why both counts are 2.
	 */
	private static final String DATA_COL = "2";
	private static final String ACT_COL = "2";
	private static final String REFRESH_LIST = "refreshConflictList"; //$NON-NLS-1$
    private static final String REFRESH_TRUE = "true";//$NON-NLS-1$
    private static final String GO_PAGE_FUNC = "goPageNo";//$NON-NLS-1$
    private static final String PAGE_NAME = "conflictList"; //$NON-NLS-1$
    private static final String NO_LIST_CUE = "noImportConflictListCue";//$NON-NLS-1$
    private static final String LIST_TYPE = "checkbox";
	/**
	 * Prefix for each conflict's radio group name: the prefix, then the conflict's global id, then
	 * its object name. Value "0" keeps the existing object and "1" imports the new one. The same
	 * prefix keys the multi-page selection kept by MultiSelectUtility.
	 */
	public static final String CHECK_BOX_NAME = "checkedConflict";
	
	//hash map constants
	public static final String CONFLICTS_HASHMAP = "conflicts_hashmap";

	//command constants
	private static final String CMD_IMPORT = "cmd_import";//$NON-NLS-1$
	/**
	 * Commands sent when one of the two apply-to-all checkboxes is clicked. cmd_apply reads only
	 * the keep-existing box and cmd_apply1 reads only the import-new box.
	 */
	private static final String CMD_APPLYFORALL = "cmd_apply";//$NON-NLS-1$
	private static final String CMD_APPLYFORALL1 = "cmd_apply1";//$NON-NLS-1$
	private static final String CMD_CONFLICT = "cmd_conflict";//$NON-NLS-1$
	private static final String CMD_UPDATE = "cmd_update";//$NON-NLS-1$
	private static final String CMD_UPLOAD = "cmd_upload";//$NON-NLS-1$
	private static final String CMD_CANCEL = "cmd_cancel";//$NON-NLS-1$
	private static final String CMD_FINISH = "cmd_finish";//$NON-NLS-1$

	//checkbox constants
	private static final String CHECKBOX_APPLY = "applyforall";//$NON-NLS-1$
	private static final String CHECKBOX_APPLY1 = "applyforall1";//$NON-NLS-1$

	//file upload constants
	private static final String DO_UPLOAD = "DO_UPLOAD";//$NON-NLS-1$
	public static final String FILE_NAME = "fileName";//$NON-NLS-1$
	private static final String JAR_FILE_NAME = "jarFileName";//$NON-NLS-1$
	private static final String FILE_UPLOAD_METHOD = "javascript:uploadImportJar(";//$NON-NLS-1$
	private static final String FILE_UPLOAD_METHOD_CLOSE = ")";
	private String doUpload = "";

	//page links constants
	private static final String PAGE_SIZE = "enrole.ui.pageSize";
	private static final String UI_PROPERTIES = "enrole.ui";
	private static final String GETPAGE = "getPage";//$NON-NLS-1$
	private static final String SORT_ATTRIBUTE = "SortAttribute";//$NON-NLS-1$
	private static int ASCENDING_SORT = 0;
	private static int DESCENDING_SORT = 1;
	private static final String ASCENDING = "ascending";
	private static final String DESCENDING = "descending";
	private static final String SORT_TYPE = "sortType";
	private static final String FIRST_SORT_BY = "firstSortBy";
	private static final String OLD_SORT_BY = "oldSortBy";
	private static final String SORT_BY = "sortBy";
	private static final String ORDER = "sortOrder";   

	//javascript constant(s)
	private static final String JS_DYNAMIC_DEFINITION_MODE = "javascript:dynamicMigrationDefinitionMode(document.forms['body'])";//$NON-NLS-1$
	private static final String JS_DYNAMIC_DEFINITION_MODE1 = "javascript:dynamicMigrationDefinitionMode1(document.forms['body'])";//$NON-NLS-1$
	private static final String JS_IMPORT_CONFLICT_RADIO_CLICK = "javascript:onImportConflictRadioClicked(document.forms['body'])";//$NON-NLS-1$

	//other constants
	private static final String MIGRATION = "migration";//$NON-NLS-1$
	public static final String OPERATIONTYPE = "operationtype";
	public static final String DIFFERENCE = "difference";
	public static final String UPDATE = "update";
	public static final String PROFILEINSTALL = "profileInstall";
	public static final String LNGPACKINSTALL = "lngpackInstall";
	
	/**
	 * Session attribute keys used as flags. Only their presence matters; each is set to a bare
	 * Object or removed. INPROGRESS is set when an upload starts, and CANCELLING is set when a
	 * cancel is requested.
	 */
	private static final String COMPLETED = "completed";
	private static final String CANCELLED = "cancelled";
	private static final String CANCELLING = "cancelling";
	private static final String INPROGRESS = "importinprogress";
	public static final String CANCEL = "cancelimport";

	/**
	 * Session key for the ImportManager that uploadJarFile creates. Cancel and the conflict screen
	 * read it back, and createImportDataScreen cleans it up and removes it.
	 */
	public static final String IMANAGER = "IMPORTMANAGER";
	private static final String applycheckboxtext = "APPLYCHECKBOXTEXT";
	public  static final String UPLOAD_WARNING_MESSAGE = "UPLOADINGFILEWARNING";
	public static final String UPLOADMESSAGE = "uploadMessage";

	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ImportDisplayServlet.class);

	//
	// METHODS
	//

	/**
	 * Initialize the servlet.
	 * 
	 * @param config
	 *            ServletConfig
	 * @exception ServletException  Exception initializing.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	} 
	
	
	/**
	 * Checks whether an import is running or being cancelled, so that the
	 * status page is shown instead of processing the command.
	 *  
	 * @param req HttpServletRequest The servlet request.
	 */
	private boolean isProcessInProgress(HttpServletRequest req, HttpServletResponse res, String command)
	{
		// The session is fetched without being created, so this method and service assume the user
		// already has a session holding the wizard's attributes.
		HttpSession session = req.getSession(false);
		
		
		// A cancel counts as in progress once CANCELLING or CANCELLED is set. A repeated cancel
		// therefore shows the status page instead of calling cancel on the manager again.
		if(command.equalsIgnoreCase(CMD_CANCEL)){
			
			if(session.getAttribute(CANCELLING) == null && session.getAttribute(CANCELLED) == null){
				
				return false;			
			}
			else
				return true;		
		}
		else if(command.equals(CMD_CONFLICT) || command.equals(GETPAGE)|| command.equals(CMD_APPLYFORALL) || command.equals(CMD_APPLYFORALL1)){
			// Conflict-list and paging commands are always let through. createConflictScreen
			// clears INPROGRESS itself, so later commands are no longer blocked.
			return false;	
		}
			
		else if(session.getAttribute(INPROGRESS) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Processes HTTP request from servlet.   
	 *  
	 * @param req HttpServletRequest The servlet request.
	 * @param res HttpServletResponse The generated servlet response. 
	 * @exception ServletException  Exception whilst processing.  
	 * @throws IOException 
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		
		// The content type is set before any branch writes, includes or redirects.
		setUTF8ContentType(res); 	

		String importScreenXML = "";
		Map params = new HashMap();
		
		MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);// remember current selection.
		
		// getting session data
		 HttpSession session = req.getSession(false);
		 // This local variable, not the field of the same name, is what the upload branch tests
		 // later. The upload runs only when this request itself carries fileName.
		 String doUpload = req.getParameter(FILE_NAME);
		 
		//get request parameters
		 if(doUpload != null)
		 	session.setAttribute(FILE_NAME, doUpload);
		
		
		String command = req.getParameter("command");
		
		// A missing command becomes "", which builds a fresh upload screen.
		if (command == null)
			command = "";
		
		//the finish command returns the import card to the upload screen
		
		if(command.equals(CMD_FINISH))
		{
			// Finish clears INPROGRESS and resets the command to "". isProcessInProgress then lets
			// the request through, and the "" branch rebuilds the upload screen, whose builder
			// clears the remaining flags.
			session.removeAttribute(INPROGRESS);
			command = "";
		}
		
		// processes which are running cannot be re-run.
		if(isProcessInProgress(req,res,command))
		{
			req.setAttribute("tab","import");
			req.setAttribute("target",IMPORT_DISPLAY_SERVLET);

			// The status page is reopened with the command stored by the last accepted step. For
			// example, after an upload it includes
			// "/migrationStatus.jsp?tab=Import&command=cmd_upload".
			String cmd = (String) session.getAttribute("command");
			if(cmd == null)
				cmd = "";
			try{
				RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/migrationStatus.jsp?tab=Import&command="+cmd);	 
				if (dispatcher != null)	dispatcher.include(req, res);
			}
			catch(Exception e)
			{
				e.getMessage();
				e.printStackTrace();
			}
			// Returning here skips toHtml, so the included status page is the whole response.
			return;
			
		}
		else if (command.equals(CMD_FINISH))
    	{
			session.removeAttribute(INPROGRESS);
			session.removeAttribute(COMPLETED);
			session.removeAttribute(CANCELLING);
			session.removeAttribute(CANCELLED);
			session.removeAttribute("updateTriggered");
			session.removeAttribute("command");
			
			command = "";
			importScreenXML = createImportDataScreen(req);
			req.setAttribute("command",CMD_UPLOAD);
		}
		else if (command.equals(CMD_IMPORT) || command.equals("")) {
			// Both the explicit import command and an empty command land here. The request
			// attribute tells the page that its next submit is an upload.
			importScreenXML = createImportDataScreen(req);
			req.setAttribute("command",CMD_UPLOAD);
		} else if (command.equals(CMD_CONFLICT) || command.equals(GETPAGE)|| command.equals(CMD_APPLYFORALL) || command.equals(CMD_APPLYFORALL1)) {
			importScreenXML = createConflictScreen(req);
			// The command is remembered in the session so that a later blocked request reopens the
			// status page with it.
			session.setAttribute("command",command); 
		}
		else if(command.equals(CMD_CANCEL)){
			
			try{
				// The cancel is requested on the manager stored in the session. Remote and
				// application failures are only logged, so the flags below are set even when
				// cancel failed.
				ImportManager imanager = (ImportManager)session.getAttribute(IMANAGER);
				imanager.cancel();
			}
			catch(RemoteException e){

				StandardExceptionParameters.logException(this,"service",e);
				traceLogger.exception(Level.DEBUG_MIN,this, "service", e, e.getMessage());
			}
			catch(ApplicationException e){

				StandardExceptionParameters.logException(this,"service",e);
				traceLogger.exception(Level.DEBUG_MIN,this, "service", e, e.getMessage());
			}
			
	
			// Setting CANCELLING and clearing the end-state flags makes isProcessInProgress treat
			// every following cancel as in progress.
			session.setAttribute(CANCELLING,new Object());
			session.removeAttribute(CANCELLED);
			session.removeAttribute(COMPLETED);
			session.setAttribute(OPERATIONTYPE,CANCEL);
			req.setAttribute("tab","Import");
			req.setAttribute("target","migrationStatus.jsp"+'&'+"tab"+'='+"Import"+'&'+OPERATIONTYPE+'='+CANCEL);
			String urlParam = "?action=main.jsp"
					+"?target=migrationStatus.jsp"
					+"&"+"tab"+'='+"Import"
					+"&"+"command"+"="+CMD_CANCEL;
			// Redirects the browser back to this servlet with command=cmd_cancel. That second
			// request finds CANCELLING set and is answered by including the status page rather
			// than by cancelling again.
			res.sendRedirect("main.jsp"+"?target="+IMPORT_DISPLAY_SERVLET
					+"&"+"command"+"="+CMD_CANCEL
					+"&"+"tab"+'='+"Import");
			return;
		}
		else if(command.equals(CMD_UPLOAD) && doUpload != null)
		{
			// uploadJarFile throws ServletException on any failure. The session flags below are
			// therefore set only after an import operation has actually been started.
			String operationPerformed = uploadJarFile(req);
			session.setAttribute(OPERATIONTYPE,operationPerformed);
			session.setAttribute(INPROGRESS,new Object());
			session.removeAttribute(CANCELLED);
			session.setAttribute("command",CMD_UPLOAD);
			req.setAttribute("pageNo", "1");
			req.setAttribute("tab","Import");
			// The current time is appended so each include URL differs. The status page is told
			// the next step is the conflict list.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/migrationStatus.jsp?tab=Import&command="+CMD_CONFLICT +"&rand="+System.currentTimeMillis());			
			if (dispatcher != null)	dispatcher.include(req, res);
			return;
		}
		else if (command != null && command != "") {
			// Any other non-empty command, for example cmd_update, or cmd_upload without a
			// fileName parameter, falls back to the upload screen.
			importScreenXML = createImportDataScreen(req);
			req.setAttribute("command",CMD_UPLOAD);
		}
		// Hands the built XML to the inherited toHtml. The params map is always empty here.
		toHtml(importScreenXML, params, req, res);

	}

	
	
   	/**
   	 * 
   	 * This method creates the initial screen with the export and import tabs.
   	 * 
   	 * @param HttpServletRequest
   	 * @return String returns the xml to be sent to servlet.
   	 * 
   	 */

	private String createImportDataScreen(HttpServletRequest req) throws ServletException
	{

		// variables
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		
		HttpSession thisSession = req.getSession(false);
		// Conflict resolutions left from an earlier import are dropped, so the next conflict
		// screen starts from the new manager's conflicts.
		thisSession.removeAttribute(CONFLICTS_HASHMAP);
		
		if(thisSession.getAttribute(IMANAGER) != null)
		{
			// Any previous manager is asked to clean up before being discarded. Exceptions are
			// swallowed so the upload screen still renders.
			ImportManager manager = (ImportManager)thisSession.getAttribute(IMANAGER);
	         try{
	        	
	        	 manager.cleanUp();
	         
	         }catch(Exception e){}
		}
		
		// Resets all wizard state except INPROGRESS, which finish and the conflict screen clear.
		thisSession.removeAttribute(IMANAGER);
		thisSession.removeAttribute(FILE_NAME);
		thisSession.removeAttribute(COMPLETED);
		thisSession.removeAttribute(CANCELLED);
		thisSession.removeAttribute(CANCELLING);
		thisSession.removeAttribute("updateTriggered");
		StringBuffer sb = new StringBuffer("");

		// create page
		Tag page = new Tag("page");
		// The UIContext attribute ties the page to the configuration area's layout.
		page.addAttribute("UIContext", CONFIGURATION);
		sb.append(page.open());

		// head
		Tag head = new Tag("head");
		sb.append(head.open());

		String pathText = labels.getMessage(CONFIGURATION);

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());

		//Text for the final path is got from Labels.properties file		
		String pathFinalLabel = labels.getMessage(FINALPATHLABEL);
		Tag pathFinal = new Tag("finalPath", pathFinalLabel);
		sb.append(pathFinal.toString());

		// end head
		sb.append(pathInfo.close());
		sb.append(head.close());

		// body
		Tag body = new Tag("body");
		sb.append(body.open());
		
		// main upload form
		Tag mainuploadform = new Tag("uploadImportJarMain");
		sb.append(mainuploadform.open());

		// tab system
		sb.append(ConfigurationTabs.getXML(req, 8));

		// import cue
		Tag cue = new Tag("cue", labels.getMessage(IMPORT_EXPORT_CUE));
		sb.append(cue.toString());

		// construct the help element
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "CONFIGURATION_IMPORT_FILE_UPLOAD"));

		// form
		Tag form = new Tag("form");
		// Two nested form elements are opened around the tab system. Both are closed at the end in
		// reverse order.
		form.addAttribute(SUBMITBUTTON, FALSE);
		sb.append(form.open());

		// tab system
		Tag tabs = new Tag("tabSystem");
		sb.append(tabs.open());

		// Emits the export tab and the selected import tab inside the tab system.
		renderTabs(sb, labels);

		// form
		form = new Tag("form");
		form.addAttribute(SUBMITBUTTON, FALSE);
		sb.append(form.open());

		// hidden input carrying the localized upload warning message
		String mesg=TextUtility.escapeSpecialCharacters(labels.getMessage(UPLOAD_WARNING_MESSAGE));
		Tag mesgTag = new Tag("input");
		mesgTag.addAttribute("type", "hidden");
        mesgTag.addAttribute("name","warningMessage");
        mesgTag.addAttribute("value", mesg);
        sb.append(mesgTag.toString());		
		
	
		// upload form
		Tag uploadform = new Tag("uploadImportJar");
		uploadform.addAttribute(IMPORT_HEADING, labels.getMessage(IMPORT_TITLE));
		sb.append(uploadform.open());
		String label = labels.getMessage(IMPORT_LINK);					
		Tag link = new Tag("link", label);
		// The link calls the client upload function with no arguments, giving
		// "javascript:uploadImportJar()".
		link.addAttribute("href",FILE_UPLOAD_METHOD+FILE_UPLOAD_METHOD_CLOSE);

		sb.append(link.toString());

		// end file upload
		sb.append(uploadform.close());

		// end forms
		sb.append(form.close());
		// The variable form now holds the inner Tag. Its close is appended twice, and because both
		// elements are named form, this yields one end tag for each of the two opens.
		sb.append(tabs.close());
		sb.append(form.close());
		// Closing order mirrors the opening order: tab wrapper, main upload form, body, then page.
		sb.append(ConfigurationTabs.getCloseTabsXML());
		sb.append(mainuploadform.close());
		sb.append(body.close());
		sb.append(page.close());

		// return the generated data
		return sb.toString();

	}
	
	/**
	 * Renders the export/import tabs for the card.
	 * 
	 * @param StringBuffer Added to page XML StringBuffer  
	 * @param I18NMessage Object supporting i18n.
	 */
	private void renderTabs(StringBuffer sb, I18NMessage labels) {

		// tab: export
		
		//Text for the Tabs is got from Labels.properties
		
		Tag tab = new Tag("tab");

		// The export tab switches screens through client script. The import tab below is marked
		// selected and gets an empty url because it is the current screen.
		Tag title = new Tag("title", labels.getMessage(EXPORT_TAB));

		String href = "javascript:switchToSelectedTabs('export_data')";
		Tag url = new Tag("url", href);
		
		sb.append(tab.open());
		sb.append(title.toString());
		sb.append(url.toString());
		sb.append(tab.close());		

		// tab: import
		tab = new Tag("tab");
		tab.addAttribute(SELECTED, TRUE);
		title = new Tag("title",  labels.getMessage(IMPORT_TAB));

		href = "";
		url = new Tag("url", href);

		sb.append(tab.open());
		sb.append(title.toString());
		sb.append(url.toString());
		sb.append(tab.close());
	}
	
	/**
	 * Forwards processing to servlet if servlet cannot complete processing or command file selects servlet.
	 * 
	 * @param req HttpServletRequest  The servlet request.
	 * @param res HttpServletResponse The generated servlet response. 
	 * @param URL String       URL of servlet.
	 * @param errorMessage String an error message.
	 * @exception ServletException  Exception whilst processing.
	 * @exception IOException            Exception whilst rendering.
	 */
	private void forwardToServlet(HttpServletRequest req, HttpServletResponse res,
			String URL, String errorMessage) throws IOException, ServletException {

		// errorMessage must not be null. An empty string means no message attribute is set.
		if (!errorMessage.equals(""))
			req.setAttribute("message", errorMessage);

		// forward to the requested servlet
		try {			
			// The URL is resolved from the context root by prefixing "/". An IOException from the
			// forward is logged and rethrown as ServletException.
			RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + URL);			
			dispatcher.forward(req, res);

		} catch (IOException e) {
			
			StandardExceptionParameters.logException(this,"forwardToServlet",e);
        	traceLogger.exception(Level.DEBUG_MIN,this, "forwardToServlet", e, e.getMessage());
			
			throw new ServletException(e.getMessage());
		}

	}
	
	/**
   	 * 
   	 * This method creates the list of conflicts.
   	 * 
   	 * @param HttpServletRequest
   	 * @return String returns the xml to be sent to servlet.
   	 * 
   	 */

	private String createConflictScreen(HttpServletRequest req) {

		//Variables	
		
		HttpSession session = req.getSession(false);
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");

		String pageLinkXML = "";
		MigrationProcessInfo sessionInfo = null;
		HashMap conflicts = new HashMap();
		
		// Clearing INPROGRESS here is what lets the following upload-screen and other commands
		// pass isProcessInProgress again.
		session.removeAttribute(COMPLETED);
		session.removeAttribute(CANCELLED);
		session.removeAttribute(CANCELLING);
		session.removeAttribute(INPROGRESS);
		
		try{
			// Conflicts come from the status of the session's manager. On a remote or application
			// failure, conflicts stays the empty HashMap created above, and the screen shows the
			// no-conflict subtitle.
			ImportManager imanager = (ImportManager)session.getAttribute(IMANAGER);

			sessionInfo = imanager.getStatus();								// retrieve status	
			conflicts = sessionInfo.getConflicts();										// conflicts from the import status

			}
		catch(RemoteException e){

			StandardExceptionParameters.logException(this,"createConflictScreen",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "createConflictScreen", e, e.getMessage());
		}
		catch(ApplicationException e){
			
			StandardExceptionParameters.logException(this,"createConflictScreen",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "createConflictScreen", e, e.getMessage());
		}		
				
		
		StringBuffer sb = new StringBuffer("");
		// create page
		Tag page = new Tag("page");
		page.addAttribute("UIContext", CONFIGURATION);
		sb.append(page.open());

		// head
		Tag head = new Tag("head");
		sb.append(head.open());
		
		String pathText = labels.getMessage(CONFIGURATION);

		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		sb.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		sb.append(path.toString());
		

		//Text for the final path is got from Labels.properties file		
		String pathFinalLabel = labels.getMessage(FINALPATHLABEL);
		Tag pathFinal = new Tag("finalPath", pathFinalLabel);
		sb.append(pathFinal.toString());
		sb.append(pathInfo.close());
		sb.append(head.close());

		// body
		Tag body = new Tag("body");
		sb.append(body.open());

		// tab system
		sb.append(ConfigurationTabs.getXML(req, 8));

		//import cue
		
		Tag cue = new Tag("cue", labels.getMessage(IMPORT_EXPORT_CUE));
		sb.append(cue.toString());

		
     	// construct the help element
		sb.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "CONFIGURATION_IMPORT_DATA_CONFLICT"));
		
		// form
		Tag form = new Tag("form");
		form.addAttribute(SUBMITBUTTON, FALSE);				
		form.addAttribute(CANCELBUTTON, FALSE);
		sb.append(form.open());
		
		// tab system
		Tag tabs = new Tag("tabSystem");
		sb.append(tabs.open());
			
		//renderTabs
		
		renderTabs(sb, labels);

		// form
		form = new Tag("form"); 
		form.addAttribute(SUBMITBUTTON, FALSE);				
		form.addAttribute(CANCELBUTTON, FALSE);
		sb.append(form.open());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", DATA_COL);
		list.addAttribute("actionCols", ACT_COL);
		list.addAttribute("noAbort", "true");
		sb.append(list.open());

		// header stuff
		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		sb.append(listHeader.open());
		
		
		// With no conflicts, only the continue subtitle is written. Either branch closes the list
		// header.
		if(conflicts == null || conflicts.size() < 1){
			// subtitle
			Tag subtitle = new Tag("subtitle",labels.getMessage(IMPORT_CONTINUE));
			sb.append(subtitle.open());
			sb.append(subtitle.toString());
			sb.append(subtitle.close());
			

			// close header
			sb.append(listHeader.close());
		        
		}
		
		if(conflicts != null && conflicts.size() >= 1){
			
			// subtitle
			Tag subtitle = new Tag("subtitle",labels.getMessage(IMPORT_CONFLICT_CUE));
			sb.append(subtitle.open());
			sb.append(subtitle.toString());
			sb.append(subtitle.close());

			// col headers
			
			
			Tag colHeader = new Tag("colHeader", labels.getMessage(COL_HEAD_NAME));
			sb.append(colHeader.toString());
			
			colHeader = new Tag("colHeader", labels.getMessage(COL_HEAD_DESC));
			sb.append(colHeader.toString());
			
			colHeader = new Tag("colHeader", labels.getMessage(COL_HEAD_EXISTING));
			sb.append(colHeader.toString());

			colHeader = new Tag("colHeader", labels.getMessage(COL_HEAD_NEW));
			sb.append(colHeader.toString());
			

			// close header
			sb.append(listHeader.close());

		}
		
		Tag listBody = new Tag("listBody");
		
		if(conflicts != null && conflicts.size() >= 1)
		{
			listBody.addAttribute("noAbort", "true");
			sb.append(listBody.open());
			
			// A page number below 1 means the list was not reached through paging, so selections
			// remembered from earlier pages are dropped and page 1 is used.
			int currentPage = SearchUtility.getRequestedPageNo(req);

    		if (currentPage < 1) { // no page selection
    			// remove all page selection.
    			MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
    			currentPage = 1;
    		}

    			MultiSelectUtility.addHidden(req, sb, CHECK_BOX_NAME, currentPage);

			// The current page number is posted back as multiSelectPageNo with the page's
			// selections.
			Tag pageNoo = new Tag("input");
			pageNoo.addAttribute("type", "hidden");
	        pageNoo.addAttribute("name", "multiSelectPageNo");
	        pageNoo.addAttribute("value", Integer.toString(currentPage));
	        sb.append(pageNoo.toString());
		}
	
		//set the flag to decide whether to check the checkboxes or not
		
		String command = req.getParameter("command");
		boolean flagExisting = false;
		boolean flagNew = false;
		boolean stat = false;

		if(command != null){
				
			// GETPAGE reads both checkboxes, so an apply-to-all choice survives page changes.
			// cmd_apply reads only the keep-existing box and cmd_apply1 reads only the import-new
			// box.
			if ((command.equals(CMD_APPLYFORALL)) || command.equals(GETPAGE))
			{
				String apply = req.getParameter("applyforall");
				if(apply != null && apply.equalsIgnoreCase("on")){
					
					flagExisting = true;
				}		
			}
			
			if (command.equals(CMD_APPLYFORALL1) || command.equals(GETPAGE))
			{
				String apply1 = req.getParameter("applyforall1");
				
				if(apply1 != null && apply1.equalsIgnoreCase("on")){
					
					flagNew = true;
				}		
			}
		
		
			
		}
		
		// This is the map stored at the end of the previous rendering. It is absent or empty on
		// the first visit after an upload.
		Map conflictsHashMap = (HashMap) session.getAttribute(CONFLICTS_HASHMAP);
		ImportConflict ic = null;
		
		if(conflictsHashMap != null && conflictsHashMap.size() != 0)
		{
			Set keys = conflictsHashMap.keySet();
			
			for(Iterator it = keys.iterator(); it.hasNext();)
			{
				String conflictId = (String) it.next(); 
				ic = (ImportConflict) conflictsHashMap.get(conflictId);
	
				// Reads back the radio group named checkedConflict plus this map key. It matches
				// the names written below when the keys are the global id followed by the object
				// name.
				String[] checkedConflicts = req.getParameterValues("checkedConflict" + conflictId);
				
				if (checkedConflicts != null && checkedConflicts.length > 0) { 
					
					// "0" gives setResolution(true, false), keeping the existing object. "1" gives
					// setResolution(false, true), importing the new one.
					if(checkedConflicts[0].equalsIgnoreCase("0"))/*keep existing object*/
					{
						stat = true;
						ic.setResolution(stat, !stat);
						
					}
					else if(checkedConflicts[0].equalsIgnoreCase("1"))/*import new object*/
					{
						stat = false;
						ic.setResolution(stat, !stat);
					}
				}
				
			
			
							
				// An apply-to-all box overrides the radio choice for every conflict in the map,
				// not just the current page. If both boxes are checked, keep-existing wins: stat
				// becomes true and setResolution(true, false) is applied.
				if(flagExisting || flagNew)
				{
					if(flagExisting)
						stat = true;										
					else if (flagNew)
						stat = false; 

					ic.setResolution(stat, !stat); 
				
				}
											
				//insert the object back in the HashMap 
				conflictsHashMap.put(conflictId, ic);
			}
		}
		
		else
		{	
			// On the first visit, the stored map becomes the manager's own conflicts map object.
			// Later resolutions are recorded on those same ImportConflict objects.
			conflictsHashMap = conflicts;
		}
		List collection_entities = new ArrayList();
		
		UIContext.getUIContext(req);
		
		

        if (conflicts == null) { // There are no conflicts
            // This is reached only when the manager returned a null map. An empty map continues
            // and renders an empty list body.
            return listEmptyXML(req, NO_LIST_CUE, PAGE_NAME);
        }

		// Conflicts are copied into a Vector and sorted by object name, so paging slices a stable
		// order.
		Collection entities = new Vector(conflicts.values());
		entities = sortCollection(req, entities, ImportConflict.OBJECT_NAME);
		collection_entities.addAll(entities);
        
        int count = getPageCount();
		int pageSize = 0;
        int iPageNo =  0;
        boolean pageLinkRequired = false;
        
		// pageSize is the number of pages. For example, 23 conflicts with 10 per page give
		// ceil(2.3) = 3. GETPAGE with pageNo 3 gives end 30, clipped to 23, and start 20, so items
		// 20 to 22 are shown. Any other command shows the first 10.
		if (collection_entities.size() > count ) { // Need to page

            pageLinkRequired = true;
            pageSize = (int) Math.ceil((float) collection_entities.size() / count); // Round up.
            if (req.getParameter("command")!=null && req.getParameter("command").equals(GETPAGE)){
                try {
                    String pageNo = req.getParameter("pageNo");
                    iPageNo = Integer.parseInt(pageNo);
                } catch (Exception e) {}
                int pageEndIndex = iPageNo * count;
                int pageStartIndex = pageEndIndex - count;
                if (pageEndIndex > collection_entities.size())
                    pageEndIndex =  collection_entities.size();
                collection_entities = collection_entities.subList(pageStartIndex, pageEndIndex);
            } else {
                collection_entities = collection_entities.subList(0, count);
            }

        } 
       
		
		
		ImportConflict conflict = null;
		

		for (int i = 0,iter = 0; iter < collection_entities.size(); iter++,i++) { // For each entity

			try {
				conflict = (ImportConflict)collection_entities.get(iter);
			} catch (ClassCastException e) {
				
				StandardExceptionParameters.logException(this,"createConflictScreen",e);
				traceLogger.exception(Level.DEBUG_MIN,this, "createConflictScreen", e, e.getMessage());
			}		
			// The conflict is cast from the sorted list. A ClassCastException is logged, and the
			// variable keeps the previous iteration's conflict.
			String conflictId = conflict.getGlobalId();

			Tag row = new Tag("row");
			sb.append(row.open());
			
			// object name column
			Tag name = new Tag("data");
			sb.append(name.open());
			String conflictName = conflict.getObjectName();
			String strName = conflictName;
			sb.append(TextUtility.escapeSpecialCharacters(strName));
			
			sb.append(name.close());
			
			//if coming from getpage, the conflicts hashmap has the current resolutions. if its the first time
			//that this import conflict list screen is coming up, then the conflicts are picked up from the 
			//manager. 
			
			
			if(conflictsHashMap != null && conflictsHashMap.containsKey(conflictId+conflictName))
				conflict = (ImportConflict)conflictsHashMap.get(conflictId + conflictName); 
				
				
			// object description column
			Tag desc = new Tag("data");
			sb.append(desc.open());
					
			String conflictDesc = conflict.getDescription();
			
			String type = conflict.getType();
			
			// For lifecycle operations, the text after the last '-' is replaced by its localized
			// label. For example, "Person-Add" looks up EXPORTITEM.add and becomes "Person-" plus
			// that label. A '-' at index 0 leaves the text unchanged, as does a missing label.
			if(type.equalsIgnoreCase("lifecycleoperation"))
			{
				if(conflictDesc.lastIndexOf("-")>0)
				{
					String str_category = conflictDesc.substring(conflictDesc.lastIndexOf("-")+1);
					String categoryLabel = labels.getMessage("EXPORTITEM." +str_category.toLowerCase());
					if(categoryLabel != null)
					{
						conflictDesc = conflictDesc.substring(0,conflictDesc.lastIndexOf("-")+1) +categoryLabel;
					}
				}
				
			}
			sb.append(TextUtility.escapeSpecialCharacters(conflictDesc));
			sb.append(desc.close());
			// action column 1 - existing radios
			Tag existingRadio = new Tag("action");
			sb.append(existingRadio.open());
			
			Tag activeInput = new Tag("input");
			// Both radios share one escaped group name, so the browser lets only one be chosen per
			// conflict.
			activeInput.addAttribute("name",TextUtility.escapeSpecialCharacters(CHECK_BOX_NAME+conflictId+conflictName));
			activeInput.addAttribute("value", "0");
			
			activeInput.addAttribute("type", "radio");
			
			// The keep-existing radio is pre-checked from the conflict's current resolution, and
			// the import-new radio below from getNew.
			if(conflict.getExisting() == true)
			{
				
				activeInput.addAttribute("checked", TRUE);
				
			}
			
			activeInput.addAttribute("onClick", JS_IMPORT_CONFLICT_RADIO_CLICK);
			sb.append(activeInput.toString());
			sb.append(existingRadio.close());
	
			
			// action column 2 - new radios
			Tag existingRadio1 = new Tag("action");
			sb.append(existingRadio1.open());
			
			Tag activeInput1 = new Tag("input");
			activeInput1.addAttribute("name",TextUtility.escapeSpecialCharacters(CHECK_BOX_NAME+conflictId+conflictName));
			activeInput1.addAttribute("value", "1");
			activeInput1.addAttribute("type", "radio");
			
			activeInput1.addAttribute("onClick", JS_IMPORT_CONFLICT_RADIO_CLICK);
			
			if(conflict.getNew() == true){
				
				activeInput1.addAttribute("checked", TRUE);
				
			}
			
			sb.append(activeInput1.toString());
			sb.append(existingRadio1.close());
		
			
			sb.append(row.close());

		}
		
		
	
		
		// The apply-to-all row is written only when conflicts exist. Its checkboxes are named
		// applyforall and applyforall1, which are the parameters read above.
		if(conflicts != null && conflicts.size() >= 1)
        {
			
			// apply for all checkbox
			
			Tag row = new Tag("row");
			sb.append(row.open());
			
			Tag name = new Tag("data");
			sb.append(name.open());
		
			String applyForAll = labels.getMessage(applycheckboxtext);
			sb.append(TextUtility.escapeSpecialCharacters(applyForAll));
		
			sb.append(name.close());
					
			// object description column
			Tag desc = new Tag("data");
			sb.append(desc.open());
			sb.append(desc.close());
		
			// action column 1 - existing checkbox
			Tag existingRadio = new Tag("action");
			sb.append(existingRadio.open());
		
			Tag activeInput = new Tag("input");
			
			activeInput.addAttribute("name",CHECKBOX_APPLY);
		
			activeInput.addAttribute("type", "checkbox");
		
			// Each checkbox is re-checked from the flag computed for this request, so its state
			// persists across paging.
			if(flagExisting)
				activeInput.addAttribute("checked", TRUE);
			
			activeInput.addAttribute("onClick", JS_DYNAMIC_DEFINITION_MODE);
		
			sb.append(activeInput.open(true));
          
			sb.append(existingRadio.close());
	
			// action column 2 - new checkbox
			Tag existingRadio1 = new Tag("action");
			sb.append(existingRadio1.open());
		
			Tag activeInput1 = new Tag("input");
			activeInput1.addAttribute("name",CHECKBOX_APPLY1);
			activeInput1.addAttribute("type", "checkbox");
		
			if(flagNew)
				activeInput1.addAttribute("checked", TRUE);
		
			activeInput1.addAttribute("onClick", JS_DYNAMIC_DEFINITION_MODE1);
		
			sb.append(activeInput1.open(true));
			
			sb.append(existingRadio1.close());
		
			sb.append(row.close());

		}
		
		// end body tag
		sb.append(listBody.close());
		
		if (pageLinkRequired) {
            // Paging links target this servlet with command=getPage. SearchUtility builds one link
            // per page, up to pageSize.
            String pageLink = "main.jsp"+"?target="+IMPORT_DISPLAY_SERVLET+ "?command=" + GETPAGE;
            pageLinkXML = SearchUtility.getPageLinks(req, pageSize, pageLink);
            sb.append(pageLinkXML);
        }
		
		// The map is saved after the resolutions are merged, so the next paging, apply-to-all or
		// update request starts from them.
		session.setAttribute(CONFLICTS_HASHMAP, conflictsHashMap);
		
		sb.append(list.close());

		// buttons
		session.setAttribute(OPERATIONTYPE,UPDATE);
		String continueURL = "javascript:submitMigrationUpdate(document.forms['body'],'migrationStatus.jsp?','cmd_update','')";
		
		Tag buttonContinue = new Tag("button");
		sb.append(buttonContinue.open());
		
		Tag url1 = new Tag("url", continueURL);
		sb.append(url1.toString());

		Tag alt1 = new Tag("alt", labels.getMessage("continueExportSearch"));
		sb.append(alt1.toString());

		Tag image1 = new Tag("image", CONTINUE_IMAGE);
		sb.append(image1.toString());

		sb.append(buttonContinue.close());

		String cancelURL = "javascript:switchToSelectedTabs('import_data')";		
		Tag buttonCancel = new Tag("button");
		sb.append(buttonCancel.open());
		
		Tag url2 = new Tag("url", cancelURL);
		sb.append(url2.toString());

		Tag alt2 = new Tag("alt", labels.getMessage(CANCEL_ALT));
		sb.append(alt2.toString());

		Tag image2 = new Tag("image", CANCEL_IMAGE);
		sb.append(image2.toString());

		sb.append(buttonCancel.close());



		sb.append(form.close());
		
		
		
		sb.append(tabs.close());

		sb.append(form.close());

		sb.append(ConfigurationTabs.getCloseTabsXML());

		sb.append(body.close());

		sb.append(page.close());
		
		// The request attribute marks the import tab for the rendered page.
		req.setAttribute("tab","import");	
		return sb.toString();

	}
	
   	/**
   	 * 
   	 * This method gets the number of entries to be displayed in a page.
   	 * 
   	 * @return int returns the number of entries to be displayed in the page.
   	 * 
   	 */
    
	public  static int getPageCount() {

		// Reads the page size from the enrole.ui properties. Any failure, such as a missing or
		// non-numeric value, makes new Integer throw, and 10 is used: "25" gives 25, while "abc"
		// gives 10.
		int count = 0;
		//get PROPRTY FILE AND READ ITS VALUE
		try {
    		PropertiesManager propsMgr = PropertiesManager.gInstance();
    		String prop = propsMgr.getProperty(UI_PROPERTIES, PAGE_SIZE);
    		Integer propLinks = new Integer(prop);
    		count = propLinks.intValue();
    	} catch (Exception e) {
    		count = 10; // default
    	}
    		
        return count;
    }
	
	/**
   	 * 
   	 * This method uploads the import jar and starts the matching import
   	 * operation.
   	 * 
   	 * @param HttpServletRequest
   	 * @return String the operation type that was started.
   	 * 
   	 */
	private String uploadJarFile(HttpServletRequest req) throws ServletException {

		OutputStream ostrm = null;
		String operation = null;
		JarFile jfile = null;
		FileInputStream input = null;
		
		try {

			PlatformContext platform = ITIMPlatformContext.getInstance();
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			// The manager is stored in the session before the file is parsed, so cancel and the
			// conflict screen can reach it once the import starts.
			ImportManager imanager = new ImportManager(platform, subject);
            
            session.setAttribute(IMANAGER, imanager);
			
            String jarFileName=null;
            
			//create dummy file object to get name of temp directory
			File f = File.createTempFile("test","");
			
			String dirLocation = f.getParent();
			f.delete();
			
			MultipartRequest multipartRequest = new MultipartRequest(req, dirLocation, "");
            
            Enumeration filenames = multipartRequest.getFileNames();
            // Only the first uploaded file is used. A request with no file is rejected with
            // ServletException.
            if (filenames.hasMoreElements()) {                
                jarFileName = multipartRequest.getFilesystemName(
                        (String)filenames.nextElement());           
            }
            
            else{
					throw new ServletException("Invalid jar file.");
            }
            
           
            
            // The name check is case-sensitive, so "data.JAR" is rejected as an invalid jar file.
            if(jarFileName.endsWith(".jar"))
			{
				
				File file = new File(dirLocation, jarFileName);
	
				jfile = new JarFile(file);
				input = new FileInputStream(file);
				// The stream's available() count is taken as the file length. It sizes the bulk
				// data descriptor, the buffer and the single read and write below.
				int len = input.available();
	
				BulkDataServiceManager bulkManager = new BulkDataServiceManager(platform,subject);

	        		
				Date date = new Date();
				String name = "importjar";
	
				BulkDataDescriptor descriptor = new BulkDataDescriptor(name, date, date,"application/x-jar", len);
	
				// create returns the descriptor that is then used to open the bulk data output
				// stream and to start the import.
				descriptor = bulkManager.create(descriptor);
				ostrm = bulkManager.write(descriptor);
				byte[] buffer = new byte[len];
				input.read(buffer, 0, len);
	
				ostrm.write(buffer, 0, len);

				boolean agentProfile = false;
				boolean languagePack = true;
				JarEntry entry = null;
				
				// Any entry whose name contains ".dsml" makes this a profile installation and
				// stops the scan. Otherwise the jar counts as a language pack only if every
				// non-directory entry has "meta-inf" or ".properties" in its lower-cased name. For
				// example, META-INF/MANIFEST.MF plus labels_fr.properties is a language pack,
				// while any data.xml entry makes it a difference run. A jar with no entries also
				// counts as a language pack.
				for(Enumeration e = jfile.entries(); e.hasMoreElements();)
				{
	            		
	            		entry = (JarEntry) e.nextElement();
	            		String jarname = entry.getName();
	            		if(jarname.indexOf(".dsml") != -1)
	            		{
	            			agentProfile = true;
	            			operation = PROFILEINSTALL;
	            			languagePack = false; 
	            			break;
	            		}
	            		else if(!entry.isDirectory() && jarname.toLowerCase().indexOf("meta-inf") == -1 && jarname.toLowerCase().indexOf(".properties") == -1)
	            		{
	            			languagePack = false;
	            		}
				
				}	
				
				if(languagePack)
					operation = LNGPACKINSTALL;
					
				// Profile and language-pack jars both start through
				// executeAgentProfileInstallation. Only the returned operation type tells them
				// apart.
				if(agentProfile || languagePack)
				{
					imanager.executeAgentProfileInstallation(descriptor);
				}
				else
				{
					operation = DIFFERENCE;
		            imanager.executeDifference(descriptor);
				}
				
				// The uploaded temp file is deleted after the import starts. The finally block
				// closes the streams again in case an exception skipped these lines.
				input.close();
				jfile.close();
				file.delete();
				
			}
			else
			{
				throw new ServletException("Invalid jar file.");
			}

		}// try ends
		catch (RemoteException e) {
			
			// Each failure type is logged and rethrown as a ServletException that keeps the
			// original cause. A ServletException raised inside the try, such as the invalid-jar
			// case, is rethrown unchanged.
			StandardExceptionParameters.logException(this,"uploadJarFile",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e, e.getMessage());
			throw new ServletException(e.getMessage(), e);
			
		} catch (IOException e) {
			
			StandardExceptionParameters.logException(this,"uploadJarFile",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e, e.getMessage());
			throw new ServletException(e.getMessage(), e);
			
		} catch (ApplicationException e) {
			
			StandardExceptionParameters.logException(this,"uploadJarFile",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e, e.getMessage());
			throw new ServletException(e.getMessage(), e);
			
		} catch (ServletException e) {
			
			StandardExceptionParameters.logException(this,"uploadJarFile",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e, e.getMessage());
			throw e;
			
		} catch (Exception e) {
			
			StandardExceptionParameters.logException(this,"uploadJarFile",e);
			traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e, e.getMessage());
			throw new ServletException(e.getMessage(), e);
		} finally {
            // The bulk data output stream is closed only here, so the written content is completed
            // even when the import call failed.
            if (ostrm != null) {
                try {
                    ostrm.close();
                } catch (IOException e) {
                    traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e);
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e);
                }
            }
            if (jfile != null) {
                try {
                    jfile.close();
                } catch (IOException e) {
                    traceLogger.exception(Level.DEBUG_MIN,this, "uploadJarFile", e);
                }
            }
		}
		
		// Reached only when the upload and the operation it started succeeded; any failure above is
		// logged and thrown to the caller, which then shows it instead of the import's status.
		return operation;

	}
	
	private Collection sortCollection(HttpServletRequest sReq, Collection results, String attrName) 
			{

		// With no attribute name, the collection is returned unsorted.
		if (attrName == null || attrName.equals("")) {
			return results;
		}

		// The sort follows the request's locale, so names are ordered by the user's collation
		// rules.
		Locale loc = Locale.getDefault();
		if (sReq != null) {
			loc = sReq.getLocale();
		}

		if (loc == null) {
			loc = Locale.US; // fall back to the US locale
		}

		// sort before paging
		// The collection is sorted in place, and the same instance is returned.
		Sorter.sort(results, attrName, loc);
		return results;
	}
}
