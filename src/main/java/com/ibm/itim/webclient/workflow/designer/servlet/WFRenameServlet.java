/*
 * Handles renaming a workflow definition in two requests. A "showRenamePage" request checks that
 * exactly one workflow checkbox is selected and that the user may modify that workflow and write
 * its name attribute. It then builds an XML page holding the current name, loading the definition
 * through a designer manager bean and keeping it in the session under CP_INFO. A "rename" request
 * reads that stored definition back, rejects a name already used in the target container or a
 * workflow the engine is running, and saves the new name, clearing the session entry on every path
 * that reaches the save attempt. Errors pass from renameWf to the page builder through a request
 * attribute.
 */
package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WFRenameServlet extends BaseServlet {
    public WFRenameServlet() {
    }

    /**
     * Also embedded in WF_RENAME_URL, so the continue button posts back to this servlet.
     */
    public static final String URL = "workflow_rename";
    private static final String PAGE_NAME = "workflowAddPage";
    private static final String WORKFLOW_NAME = "workflowName";
    
    private static final String CUE = "wfRenameCue";
    
    private static final String OP_RENAME = "rename";
    /**
     * Script link for the continue button; it passes the 'body' form, this servlet's URL and the
     * same "rename" operation value that service tests for.
     */
    private static final String WF_RENAME_URL = 
        "javascript:addWorkFlow(document.forms['body']," +
                "'" + URL + "'" 
                + "," 
                + "'" + OP_RENAME + "'" 
                + ")";
    /**
     * Name of the hidden input that always carries the localized "enter a workflow name" text.
     */
    private static final String SYSTEMMESSAGE = "systemMessage";

    private static final String CONTINUEBUTTON_ALT = "wfRenameAlt";
    private static final String CANCELBUTTON_ALT = "notificationCancelALT";
    private static final String CONTINUEBUTTON_IMG = "buttoncontinue";
    private static final String CANCELBUTTON_IMG = "buttoncancel";
    /**
     * Session key under which the loaded CustomProcess waits between rendering the page and the
     * rename request.
     */
    private static final String CP_INFO = "cpInfo";
    /**
     * Request attribute key: renameWf stores a ResultObject here and constructWFRenameXML reads it
     * when the page is rebuilt in the same request.
     */
    private static final String RESULT_OBJ = "resultObj";
    private static final String SELECT_ENTRY_TO_RENAME = "com.ibm.itim.webclient.workflow.designer.servlet.SELECT_ONE_ENTRY_TO_RENAME";
    /**
     * {@inheritDoc}
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        setUTF8ContentType(res);
        
        // get session info
        HttpSession thisSession = req.getSession(false);
        // Get SessionId
        String sessionId = thisSession.getId();
        
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage errorMessages = new I18NMessage(getLocale(req),
                "tmsMessages");

        // The operation value picks the branch; an unrecognized value, and a rename that returns
        // false, both fall through to rebuilding the rename page.
        String operation = req.getParameter("operation");
       
        if (operation.equals("showRenamePage")) { // user clicks Rename link from workflow list
            Object[] wfListToRename = MultiSelectUtility.getTotalSelection(req,"workflowCB");
            // For example, two checked boxes give a length of 2, so the user goes back to the list
            // with the select-one message.
            if (wfListToRename.length == 0 || wfListToRename.length >= 2 ) { // if not one selected
                WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list", errorMessages.getMessage(SELECT_ENTRY_TO_RENAME));
                return;
            }
            // The authority check runs only after exactly one entry is confirmed, because
            // isRenameAllowed reads element 0 of the selection.
            if (! isRenameAllowed(req)) {
                // no authority to modify this entry
                WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list", 
                        errorMessages.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"));
                return;
            }
        } else if (operation.equals("rename")) {
            // False covers a missing session entry, a name clash, a running process and every
            // caught exception; the page is then rebuilt, showing a message only when a
            // ResultObject was set.
            boolean renameSucceeded = renameWf(req);
            if (renameSucceeded) {
                WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list");
                return;
            }
        }
        String wfRenameXML = constructWFRenameXML(req);
        toHtml(wfRenameXML, req, res);
    }
    /**
     * Builds the page XML as page, head (title and path), and body (cue, help icon and a form with
     * hidden inputs, the name field and continue and cancel buttons). It loads the selected
     * definition and throws ServletException if it cannot be read.
     */
    private String constructWFRenameXML(HttpServletRequest req) 
            throws ServletException {
        
        // get the locale for this session
        Locale locale = getLocale(req);
        // authorization info
        getUserAuthInfo(req);
        
        // get the resource files
        // Get the resource messages
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
        
        StringBuffer xml = new StringBuffer();
        xml.append(""); // start
        
        Tag page = new Tag("page");
        page.addAttribute("name", PAGE_NAME);
        xml.append(page.open());
        
        Tag head = new Tag("head");
        xml.append(head.open());           
        
        Tag title = new Tag("title");
        // The title holds the CUE key text itself, while the localized cue message goes into the
        // body below.
        xml.append(title.open() + CUE + title.close());
            
        // get the last container name
        String lastContainerName = WfServletUtil.getLastContainerName(req);
        // display the path
        String pathText = Path.getPath(labels, UIContext
                .getPathBase(req), lastContainerName);
        
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());
        Tag pathFinal = new Tag("finalPath", labels.getMessage("workflowDesign"));
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());
        
        xml.append(head.close()); // close head segment
        
        Tag body = new Tag("body");
        xml.append(body.open());
        
        Tag cue = new Tag("cue", messages.getMessage(CUE));
        xml.append(cue.toString());
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, "PROVISIONING_WORKFLOW_RENAME"));
        
        Tag form = new Tag("form");
        form.addAttribute("submitButton", "false");
        xml.append(form.open());
       
        Tag input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", SYSTEMMESSAGE);
        input.addAttribute("value",  errorMsgs.getMessage("com.ibm.itim.webclient.workflow.designer.servlet.ENTER_WFNAME"));
        
        xml.append(input.toString());

        ResultObject resultObj = (ResultObject) req.getAttribute(RESULT_OBJ);
        // Only renameWf's name-clash and running-process cases set this; exceptions caught there
        // leave no message on the page.
        if (resultObj != null && resultObj.m_isErrorHappened) {
            Tag input2 = new Tag("input");
            input2.addAttribute("type", "hidden");
            input2.addAttribute("name","message");
            input2.addAttribute("value", resultObj.m_message );
            
            xml.append(input2.toString());
        }
         
        HttpSession session = req.getSession(false);
        
        // get checked workflow DN
        String wfDN = getSelectedWfDN(req);
        
        // getCustomProcessInfo returns null after any logged failure. The page then cannot be
        // built, and the error page says the workflow was not found.
        CustomProcess cpInfo = getCustomProcessInfo(session, wfDN);
        if (cpInfo == null) {
            throw new ServletException("com.ibm.itim.apps.ejb.workflow.designer.CUSTOMPROCESS_NOT_FOUND");
        }
        String wfName = cpInfo.getName();
        // Only the displayed value is escaped; the session copy keeps the raw name that renameWf
        // compares with the submitted one.
        wfName = TextUtility.escapeSpecialCharacters(wfName);
        // Each render replaces the stored definition, so a page rebuilt after a failed rename
        // supplies a fresh copy for the next attempt.
        setCPInfoToSession(req, cpInfo);
        
        Tag formElement = new Tag("formElement");
        formElement.addAttribute("label", labels.getMessage("workflowName"));
        xml.append(formElement.open());
        
        Tag input3 = new Tag("input");
        input3.addAttribute("type", "text");
        input3.addAttribute("name", "processname");
        input3.addAttribute("value", wfName);

        xml.append(input3.open(true));
        xml.append(formElement.close());
         
        // Add button
        Tag button = new Tag("button");
        Tag buttonUrl = new Tag("url", WF_RENAME_URL);
        Tag buttonAlt = new Tag("alt", labels.getMessage(CONTINUEBUTTON_ALT));
        Tag buttonImg = new Tag("image", CONTINUEBUTTON_IMG);
        Tag command = new Tag("command", "add");
        xml.append(button.open());
        xml.append(buttonUrl.toString());
        xml.append(buttonAlt.toString());
        xml.append(buttonImg.toString());
        xml.append(command.toString());
        xml.append(button.close());

        // Cancel button
        button = new Tag("button");
        // Cancel returns to the list without clearing CP_INFO; the next render overwrites it.
        buttonUrl = new Tag("url", "workflow_list");
        buttonAlt = new Tag("alt", labels.getMessage(CANCELBUTTON_ALT));
        buttonImg = new Tag("image", CANCELBUTTON_IMG);
        xml.append(button.open());
        xml.append(buttonUrl.toString());
        xml.append(buttonAlt.toString());
        xml.append(buttonImg.toString());
        xml.append(button.close());
         
        // xml page end tags
        xml.append(form.close());
        xml.append(body.close());
        xml.append(page.close());
        
        String xmlfile = xml.toString();
  
        return xmlfile;
    }
    
    /**
     * Takes the first selected checkbox value as the workflow DN string; callers depend on the
     * selection holding at least one entry.
     */
    private String getSelectedWfDN(HttpServletRequest req) {
        Object[] wfListToRename = MultiSelectUtility.getTotalSelection(req,"workflowCB");
        return (String) wfListToRename[0];
    }
    
    /**
     * Reads the definition using the authentication object taken from the session's "subject".
     * Each caught exception is logged, at information level for authorization failures, warning
     * for application failures, and fatal for lookup, creation and remote failures. The method
     * then returns null.
     */
    private CustomProcess getCustomProcessInfo (HttpSession session, String wfDN) {
        
        SystemLog systemLog = SystemLog.getInstance();
        
        CustomProcess customProcessInfo = null;
        try {
            WfDesignerManager wfDesignerManager = getWfManager();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            customProcessInfo = wfDesignerManager.getWfDef(signedToken, new DistinguishedName(wfDN));
        } catch (EnroleAuthorizationException eae) {
            systemLog.logInformation(this, "WFRenameServlet:getCustomProcessInfo()", eae);
        } catch (ApplicationException app) {
            systemLog.logWarning(this, "WFRenameServlet:getCustomProcessInfo()", app);
        } catch (AppProcessingException app) {
            systemLog.logWarning(this, "WFRenameServlet:getCustomProcessInfo()", app);
        } catch (NamingException ne) {
            systemLog.logFatal(this, "WFRenameServlet:getCustomProcessInfo()", ne);
        } catch (CreateException ce) {
            systemLog.logFatal(this, "WFRenameServlet:getCustomProcessInfo()", ce);
        } catch (RemoteException re) {
            systemLog.logFatal(this, "WFRenameServlet:getCustomProcessInfo()", re);
        }
        return customProcessInfo;
    }
    
     /**
      * Checks whether the current user is allowed to rename the selected workflow.
      *
      * @param req the HTTP request
      * @return true if the selected workflow may be modified and its name
      *         attribute written; otherwise false.
      */
     private boolean isRenameAllowed(HttpServletRequest req) {
         // Stays false when any listed exception is caught, so a failed check denies the rename.
         boolean accessAllowed= false;
         String wfDNStr = getSelectedWfDN(req);
         DistinguishedName wfDN= new DistinguishedName(wfDNStr);
         getUserAuthInfo(req);
         WfDesignerManager wfManager = null;
         try {
             wfManager= getWfManager();
             HttpSession session = req.getSession(false);
             
             Subject subject = (Subject) session.getAttribute("subject");
             AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
             boolean classOpAllowed = wfManager.isClassOpAllowed(signedToken, wfDN,
                                     "modify");
             boolean attributeOpAllowed = wfManager.isAttributeOpAllowed(signedToken, wfDN,
                                     CustomProcess.CUSTOM_PROCESS_ATTR_NAME, "w");
             // Both are required: modify rights on the workflow entry and write rights on its name
             // attribute.
             accessAllowed= classOpAllowed && attributeOpAllowed;
             
         } catch (ApplicationException e) {
             logError(e);
         } catch (RemoteException e) {
             logError(e);
         } catch (NamingException e) {
             logError(e);
         } catch (CreateException e) {
             logError(e);
         } catch (EnroleAuthorizationException e) {
             logError(e);
         } finally{
             // The bean created for this check is removed on every path; anything thrown by remove
             // is ignored so the computed answer is still returned.
             try {
                 wfManager.remove();
             } catch (Throwable t) {
             }
         }
         return accessAllowed;
     }
    
    /**
     * Applies the submitted name to the definition stored in the session. It returns true when the
     * name is unchanged or the save succeeds, and false otherwise, setting RESULT_OBJ only for a
     * name clash or a running process.
     */
    private boolean renameWf(HttpServletRequest req) 
    throws ServletException {
        SystemLog systemLog = SystemLog.getInstance();
        I18NMessage messages = new I18NMessage(getLocale(req), "Messages");
        I18NMessage errorMsgs = new I18NMessage(getLocale(req), "tmsMessages");
        getUserAuthInfo(req);
        
        // Null when the page was not rendered in this session or an earlier rename attempt already
        // cleared the entry in its finally block.
        CustomProcess cpInfo = getCPInfoFromSession(req);
        if (cpInfo == null) {
            return false;
        }
        String oldWfName = cpInfo.getName();
        
        String newWfName = req.getParameter("processname");
        // An unchanged name counts as success without calling the bean, and the session entry is
        // left in place.
        if (newWfName.equals(oldWfName)) {
            return true;
        }
        try {
            WfDesignerManager wfDesignerManager = getWfManager();
            DistinguishedName wfDN = cpInfo.getDistinguishedName();
            HttpSession session = req.getSession(false);
            
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            
            DistinguishedName orgDN = wfDesignerManager.getWfOrganizationDN(signedToken, wfDN);
            String buDN = NavigationHelper.getSelectedBusinessUnit(req);
            // The duplicate check runs in a compound DN built from the workflow's organization and
            // the business unit selected in navigation.
            if (wfDesignerManager.isWfDefExist(signedToken, WfServletUtil.getCompoundDN(orgDN.getAsString(), buDN), newWfName)) {
                ResultObject resultObj = new ResultObject(true, errorMsgs.getMessage("com.ibm.itim.webclient.workflow.designer.servlet.WF_NAME_ALREADY_EXISTS"), null);
                req.setAttribute(RESULT_OBJ, resultObj);
                return false;
            }
            // Checked after the name clash, so the clash message wins when both conditions hold.
            if (wfDesignerManager.isProcessRunning(signedToken, wfDN)) {
                ResultObject resultObj = new ResultObject(true, errorMsgs.getMessage("com.ibm.itim.webclient.workflow.designer.servlet.WF_IN_USE_BY_ENGINE"), null);
                req.setAttribute(RESULT_OBJ, resultObj);
                return false;
            }
            
            // Changes the session's object in place before saving; the finally block removes it
            // from the session either way.
            cpInfo.setName(newWfName);
            wfDesignerManager.modifyWfDef(signedToken, cpInfo);
        } catch (NamingException e) {
            systemLog.logFatal(this, null, e);
            return false;
        } catch (CreateException e) {
            systemLog.logFatal(this, null, e);
            return false;
        } catch (EnroleAuthorizationException e) {
            systemLog.logWarning(this, null, e);
            return false;
        } catch (ApplicationException e) {
            systemLog.logWarning(this, null, e);
            return false;
        } catch (AppProcessingException e) {
            systemLog.logWarning(this, null, e);
            return false;
        } catch (RemoteException e) {
            systemLog.logError(this, null, e);
            return false;
        } finally {
            // Runs for success, early returns and caught exceptions alike, so each rename needs a
            // newly rendered page.
            setCPInfoToSession(req, null);
        }
        return true;
    }
    
    private void setCPInfoToSession(HttpServletRequest req, 
            CustomProcess customProcessInfo) {
        HttpSession session = req.getSession(false);
        // A null argument removes the attribute instead of storing null.
        if (customProcessInfo == null) {
            session.removeAttribute(CP_INFO);
        } else {
            session.setAttribute(CP_INFO, customProcessInfo);
        }
    }
    
    private CustomProcess getCPInfoFromSession(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        return (CustomProcess) session.getAttribute(CP_INFO);
    }

    /**
     * Carries an error flag and message from renameWf to the page builder through the request;
     * both uses shown pass null for the return value.
     */
    private class ResultObject {
        boolean m_isErrorHappened;
        String m_message;
        Object m_returnVal;
        
        private ResultObject(boolean isErrorHappened, String message, Object returnVal){
            m_isErrorHappened = isErrorHappened;
            m_message = message;
            m_returnVal = returnVal;
        }
    }
    
    /**
     * Cached on the first getWfManager call so the home interface class is looked up by name only
     * once.
     */
    static Class wfDesignerManagerHomeClass;
    /**
     * Looks up the home through EJBFactory and creates a new designer manager bean on every call;
     * only isRenameAllowed removes the bean it gets.
     */
    private WfDesignerManager getWfManager() throws CreateException, NamingException, RemoteException
    {

        WfDesignerManagerHome wfDesignerManagerHome =
                (WfDesignerManagerHome)EJBFactory.getHome("enroleejb.WfDesignerManagerHome",
                        (wfDesignerManagerHomeClass == null ? (wfDesignerManagerHomeClass = WFRenameServlet.classForName("com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome")) : wfDesignerManagerHomeClass));
        return wfDesignerManagerHome.create();

    }
    
    private void logError(Exception e) {
        SystemLog.getInstance().logError(this, "", e);
    }
    
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the caller's
	 * expression needs no try block.
	 */
	static Class classForName(String className){
		try{
			return Class.forName(className);
		}catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
