package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.applet.AppletPluginTag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Generate workflow add/modify page. 
 * This involves loading workflow designer applet.
 */
public class WFModifyServlet extends BaseServlet {

	/**
	 * URL 
	 */
	public static final String URL = "workflow_modify";

	public static final String ENCODE_1 = "?errorMessage=";
	public static final String ENCODE_2 = "&field=";

	private static final String TITLE_CONTENT = "WFModify";

	static final String WF_IN_USE_BY_ENGINE = "com.ibm.itim.webclient.workflow.designer.servlet.WF_IN_USE_BY_ENGINE";
	static final String WF_NAME_ALREADY_EXISTS = "com.ibm.itim.webclient.workflow.designer.servlet.WF_NAME_ALREADY_EXISTS";

	private static final String LOGGING_PROPERTIES = "enrole.logging";
	private static final String PROPERTY_LOGGING = "logger.trace.com.ibm.itim.applet.logging";
	private static final String PROPERTY_LEVEL = "logger.trace.com.ibm.itim.applet.level";

	private static final String PARAM_NAME_LOGGING = "logging";
	private static final String PARAM_NAME_LEVEL = "level";

	// cached class of the designer manager home interface
	static Class wfDesignerManagerHomeClass;

	/**
	 * Entry for both add and modify. The "operation" parameter selects the branch: exactly "add"
	 * creates, anything else (including absent) modifies. Every exception is caught, printed and
	 * rethrown as a ServletException, which takes the user to the error page.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		setUTF8ContentType(res);

		SystemLog log = SystemLog.getInstance();
		log.logDebug(this, "\n\nWFModifyServlet - entered service");

		// getSession(false) returns null when no session exists; the attribute read below would
		// then throw and fall into the catch block.
		HttpSession thisSession = req.getSession(false);

		Locale locale=getLocale(req);		
				
		// access to ManagedMessagesBundle				
		new I18NMessage (locale, "Messages");							
		// The "Messages" bundle above is constructed but not kept; only labels and errorMsgs are
		// used afterwards.
		I18NMessage labels =new I18NMessage (locale, "Labels");		
		I18NMessage errorMsgs = new I18NMessage(locale,"tmsMessages"); 	
		
		WfDesignerManager wfDesignerManager = null;
		boolean validWfName = true;
		
		try {
			// Getting the value of the subject from the session.
			Subject subject = (Subject) thisSession.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			// Caching is disabled so the page is regenerated on every request rather than served
			// stale from the browser.
			res.setHeader("Cache-Control", "no-cache");
			res.setHeader("Pragma", "no-cache");
			res.setDateHeader("Expires", 0);

			String action = req.getParameter("operation");

			try {
				// The home class is loaded once and cached in a static field. Concurrent first
				// calls may both load it, which is harmless because Class.forName returns the same
				// class.
				WfDesignerManagerHome home = (WfDesignerManagerHome) EJBFactory.getHome("enroleejb.WfDesignerManagerHome",
						wfDesignerManagerHomeClass != null ? wfDesignerManagerHomeClass : (wfDesignerManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome")));
				wfDesignerManager = home.create();
			} catch (NamingException e) {
				// Lookup failures are rewrapped as RemoteException so they reach the single catch
				// block below.
				throw new RemoteException(e.getMessage(), e);
			}

			// remove leading and trailing blanks
			String wfName = unescapePercent20(req.getParameter("processname")).trim();
			// If either parameter is absent, unescapePercent20 is handed null; the trim then
			// depends on what that call returns.
			String serviceType = unescapePercent20(req.getParameter("processtype")).trim();
			
			//
			// Adding/modifying workflow
			//
			if (action != null && action.equals("add")) {
				String orgDN = NavigationHelper.getSelectedOrganization(req);
				String buDN = NavigationHelper.getSelectedBusinessUnit(req);
				
				// The uniqueness check is scoped to the selected organization and business unit
				// combined into one DN.
				if (wfDesignerManager.isWfDefExist(signedToken, WfServletUtil.getCompoundDN(orgDN, buDN), wfName)) {
					req.setAttribute("errorMessage", errorMsgs.getMessage(WF_NAME_ALREADY_EXISTS));
					getServletContext().getRequestDispatcher("/workflow_add").include(req, res);
					// After the add form is re-rendered with the error, this flag stops the applet
					// from also being written into the same response.
					validWfName = false;
				}
				
				if (serviceType != null && validWfName) {		
					// The localized "not defined" label means no service type, so the applet
					// receives null instead of the label text.
					if (serviceType.equals(labels.getMessage("notDefinedServiceType"))) {
						callApplet(req, res, wfName, null, null, "new");
					} else {
						callApplet(req, res, wfName, null, serviceType, "new");
	
					}
				}				
			} else {
				//modify workflow
				String wfDN = req.getParameter("processDN");
				// getting process name from initial workflow list
				wfName = getWfNameFromDN(req, wfDN);

				// Check if process is running, if it is running, then display error and return back
				// to the workflow list
				if (wfDesignerManager.isProcessRunning(signedToken, new DistinguishedName(wfDN))) {
					// A running process blocks editing; the list page is included with the error
					// instead of opening the designer.
					req.setAttribute("errorMessage",errorMsgs.getMessage(WF_IN_USE_BY_ENGINE));
					getServletContext().getRequestDispatcher("/workflow_list").include(req, res);
				} else if (wfName != null && serviceType != null && wfDN != null) {
					callApplet(req, res, wfName, wfDN, serviceType, "open");
				}
			}
		}
		// Something went wrong. Check the exception details
		catch (Exception e) {
			e.printStackTrace();
			throw new ServletException(e.getMessage(), e);
		}

	} // end service

	/**
	 * This method gives HTML back to the servlet to render in the browser.
	 * Contains the applet tag including all applet parameters.
	 * 
	 * @param req
	 * @param res
	 * @param wfName
	 * @param wfDN
	 * @param serviceType
	 * @param state
	 * @throws IOException
	 * @throws ServletException
	 */
	private void callApplet(HttpServletRequest req, HttpServletResponse res, String wfName, String wfDN,
							String serviceType, String state) throws IOException, ServletException {

		// Used only as the trace tag for this method.
		String methodName="callApplet";

		//get the session for passing info to the applet
		HttpSession session = req.getSession(false);

		StringBuffer buf = new StringBuffer();

		Locale locale=getLocale(req);						
		I18NMessage labels =new I18NMessage (locale, "Labels");

		Tag page = new Tag("page");
		page.addAttribute("height", "100%");
		buf.append(page.open());

		Tag head = new Tag("head");
		buf.append(head.open());

		String pathText = "";
				
		// Outside the search context the path ends with the last container; in search it is taken
		// from the stored base and escaped here, because it is embedded in XML.
		if (!UIContext.getUIContext(req).equals("search")) {
			// CONCATENATE CHILD CONTAINER TO THE PATH.
			pathText = Path.getPath(labels, UIContext.getPathBase(req), WfServletUtil.getLastContainerName(req));
		} else {
			pathText = UIContext.getPathBase(req);
			// encode path to xml
			pathText = TextUtility.escapeSpecialCharacters(pathText);
		}
		
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir",I18NMessage.getLanguageDirection(labels));
		buf.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		buf.append(path.toString());

		Tag pathFinal = new Tag("finalPath", labels.getMessage("workflowDesign"));
		buf.append(pathFinal.toString());

		buf.append(pathInfo.close());

		Tag title = new Tag("title");
		buf.append(title.open());

		String titleContent = TITLE_CONTENT;

		buf.append(titleContent);
		buf.append(title.close());

		buf.append(head.close());

		Tag body = new Tag("body");
		buf.append(body.open());

		Tag cue = new Tag("cue", "");
		buf.append(cue.toString());
		
		// build the help icon for this page; we need the servlet context, this servlet's
		// request object, and the help topic
		String operation = req.getParameter("operation");
		String helpTopic = "PROVISIONING_WORKFLOW_MODIFY";
		if (operation != null && operation.trim().equals("add")) {
			helpTopic = "PROVISIONING_WORKFLOW_CREATE_NEW";
		}
		
		buf.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));
		
		// APPLET TAG

		// Load property object and get values
		PropertiesManager propsMgr = PropertiesManager.gInstance();

		// enrole.java.plugin.classid property and value
		String classid = propsMgr.getProperty("enrole.ui", "enrole.java.plugin.classid");
		// enrole.java.plugin
		String javaPlugIn = propsMgr.getProperty("enrole.ui", "enrole.java.plugin");
		// enrole.java.pluginspage
		String pluginsPage = propsMgr.getProperty("enrole.ui", "enrole.java.pluginspage");
		// enrole.java.plugin.jpi-version
		String staticVersion = propsMgr.getProperty("enrole.ui", "enrole.java.plugin.jpi-version");
		// enrole.java.plugin.version
		String dynamicVersion = propsMgr.getProperty("enrole.ui", "enrole.java.plugin.version");

		String buildVersion = propsMgr.getProperty("enrole.ui", "enrole.build.version");
		if (buildVersion.startsWith("%")) {
			// build version not substituted
			buildVersion = "1";
		}

        // entWflowHeightIE, entWflowWidthIE, entWflowHeightMZ, entWflowWidthMZ
        String heightOnIE = propsMgr.getProperty("enrole.ui", "enrole.java.entWflowHeightIE");
        String widthOnIE  = propsMgr.getProperty("enrole.ui", "enrole.java.entWflowWidthIE");
        String heightOnNS = propsMgr.getProperty("enrole.ui", "enrole.java.entWflowHeightMZ");
        String widthOnNS  = propsMgr.getProperty("enrole.ui", "enrole.java.entWflowWidthMZ");
        
        String logging = PropertiesManager.gInstance().getProperty(LOGGING_PROPERTIES, PROPERTY_LOGGING);
        String level = PropertiesManager.gInstance().getProperty(LOGGING_PROPERTIES, PROPERTY_LEVEL);
        
		Tag applet = new Tag("applet");
		buf.append(applet.open());

		// The applet markup sits in CDATA so its HTML does not have to be valid XML inside the
		// page document.
		buf.append("<![CDATA[");

		// include formPresent to ensure 'need to save' prompt will come up
		// if any applet changes are made when cancelling out of applet.
		buf.append("<input type='hidden' name='formPresent' value='true'/>");

		// Archive name to cache version. A LinkedHashMap keeps insertion order, so the archive
		// list is emitted in the order added here.
		LinkedHashMap cacheArchives=new LinkedHashMap();
		
		// The designer jar's version follows the build, so a new build forces browsers to refetch
		// it; the other archives use fixed versions.
		cacheArchives.put("WfDesignerApplet.jar", "4.6.0." + buildVersion);
		
		cacheArchives.put("JGo.jar", "3.0.0.0");
		cacheArchives.put("JGoLayout.jar", "3.0.0.0");		
			
		// Get Xerces APIs
		cacheArchives.put("xml-apis.jar", "4.3.3.0");
		
		// Get Xerces Parser
		cacheArchives.put("xercesImpl.jar", "4.3.3.0");

		// applet logging
		cacheArchives.put("jlog.jar", "3.1.7.0");
		
		LinkedHashMap parameters=new LinkedHashMap();
		
		// The session id lets the applet call back within this user's session; getSession(false)
		// must have found a session.
		parameters.put("WebLogicSession", session.getId());
		parameters.put("wfType", "entitlementWf");
		parameters.put("state", state);
		parameters.put("locale", locale.toString());
		// encode for XML before passing to applet
		wfName = TextUtility.escapeSpecialCharacters(wfName);
		parameters.put("processDefID", wfName);
		if (wfDN != null) {
			parameters.put("customProcessInfoDN", TextUtility.escapeSpecialCharacters(wfDN));
		}
		if (serviceType != null) {
			parameters.put("serviceType", TextUtility.escapeSpecialCharacters(serviceType));
		}
		
		// the entity type is always "Account"
		parameters.put("entityTypeName", "Account");
		
		// The account profile is looked up only for a non-empty service type; any failure there
		// becomes a ServletException.
		if (serviceType != null && !serviceType.equals("")) {
			String entityName = getAccountProfileName(session, serviceType);
			parameters.put("entityName", entityName);
		}
		
		parameters.put("buildVersion", buildVersion);
		// pass the tenantDN in to the applet
		parameters.put("tenantDN", getUserAuthInfo(req).getTenantDN());
		
		// applet logging
		parameters.put(PARAM_NAME_LOGGING, (logging==null)?"true":logging);
		parameters.put(PARAM_NAME_LEVEL, (level==null)?"DEBUG_MIN":level);

		traceText(methodName, "\nAppletParameters - " + WfServletUtil.mapToString(parameters));

		AppletPluginTag appletPluginTag = new AppletPluginTag(	"com.ibm.itim.webclient.workflow.designer.applet.WfDesignerApplet.class",
				"myApplet", classid, widthOnIE, heightOnIE, widthOnNS,
				heightOnNS, staticVersion, dynamicVersion, javaPlugIn, pluginsPage, "Plugin",
				cacheArchives, parameters);

		traceText(methodName, "\nappletPluginTag: " + appletPluginTag);

		buf.append(appletPluginTag.toString());
		buf.append("]]>");

		buf.append(applet.close());

		buf.append(body.close());
		buf.append(page.close());

		// The assembled XML is handed to toHtml, which renders it to the response.
		toHtml(buf.toString(), req, res);

	}

	/**
	 * get Workflow name from DN
	 * 
	 * @param req
	 * @param selectedWfDN
	 * @return wfName, or null if no workflow list is in the session
	 */
	private String getWfNameFromDN(HttpServletRequest req, String selectedWfDN) {
		// Returns null when the session holds no "wfInfos" list, and "" when no entry matches. The
		// service method treats null as "do not open", but "" still opens the applet.
		Collection customProcessCol;
		String wfName;

		HttpSession session = req.getSession(false);

		customProcessCol = (Collection) session.getAttribute("wfInfos");

		if (customProcessCol == null) {
			return null;
		}

		wfName = "";
		// Walk the collection and find the workflow with the selected DN.
		for (Iterator i = customProcessCol.iterator(); i.hasNext();) {
			CustomProcess cp = (CustomProcess) i.next();
			DistinguishedName wfDN = cp.getDistinguishedName();
			// DNs are compared as DistinguishedName objects rather than raw strings. A null
			// selectedWfDN reaches this constructor.
			if (new DistinguishedName(selectedWfDN).equals(wfDN)) {
				wfName = cp.getName();
				break;
			}
		}
		return wfName;
	}

	/**
	 * get the account profile name for a service profile name
	 * @param session
	 * @param serviceProfileName
	 * @return accountProfileName
	 */
	private String getAccountProfileName(HttpSession session, String serviceProfileName) throws ServletException {
		// Requires the "subject" attribute in the session. Errors are logged and rethrown with
		// only the message, so the cause's stack is not carried.
		SystemLog log = SystemLog.getInstance();
		String accountProfileName = null;
		try {
			WfDesignerManager wfMgr = getWfManager();
			
			// Getting the value of the subject from the session.
			Subject subject = (Subject) session.getAttribute("subject");
			AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);

			accountProfileName = wfMgr.getAccountProfileName(signedToken,serviceProfileName);

		} catch (Exception e) {
			log.logError(this, null, e);
			throw new ServletException(e.getMessage());
		}

		return accountProfileName;
	}

	
	/** getWfManager
	 * @return WfDesignerManager
	 */
	private WfDesignerManager getWfManager() throws Exception {

		// This lookup is the same one service performs inline, and it shares the same cached home
		// class.
		WfDesignerManagerHome wfMgrHome = (WfDesignerManagerHome) EJBFactory.getHome("enroleejb.WfDesignerManagerHome",
					wfDesignerManagerHomeClass != null ? wfDesignerManagerHomeClass : (wfDesignerManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome")));

		return wfMgrHome.create();
	}
	
	/**
	 * A missing class becomes NoClassDefFoundError, an Error, so it escapes catch (Exception)
	 * handlers.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

} // end class WFModifyServlet
