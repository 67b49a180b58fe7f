/*
 * Runs a two-step deletion of workflow definitions picked on a list page. A first request without
 * the doDelete command checks remove permission for each selected DN, stores the permitted DNs in
 * the session and renders an XML confirmation page that lists their names. The continue button on
 * that page posts the doDelete command. The second request walks the selection again, deletes each
 * workflow that no policy refers to, and forwards to workflow_list with a message naming the
 * workflows kept and their policies. Every call to the workflow designer bean resolves its home
 * through EJBFactory, creates a bean and signs the call with the authentication object taken from
 * the session's Subject.
 */
package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.Input;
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
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WFDeleteServlet
        extends BaseServlet {
    public static final String ENCODE_1 = "?errorMessage=";
    public static final String ERR_MSG1 = "The workflow definitions could not be deleted :";
    private static final String PROVISIONING_POLICY_WFS_CAN_NOT_BE_DELETED = "com.ibm.itim.webclient.workflow.designer.servlet.PROVISIONING_POLICY_WFS_CAN_NOT_BE_DELETED";
    private static final String WORKFLOW_NAME_POLICY_NAME = "com.ibm.itim.webclient.workflow.designer.servlet.WORKFLOW_NAME_POLICY_NAME";
    /**
     * Action target of the continue button built on the confirmation page; the button also carries
     * the doDelete command that service checks for.
     */
    public static final String URL = "workflow_delete";
    public static final String USERDN = "userDN";
    private static final String NAME = "name";
    private static final String PAGE_NAME = "workflowdefinition";
    private static final String ANCHOR = "anchor";
    private static final String DATA_COLS = "1";
    private static final String COL_NAME = "workflowName";
    private static final String LISTHEADER = "listheader";
    private static final String DELETE_CUE = "wfDeleteCue";
    private static final String SELECTED_WFDNS = "selectedWFDNs";
    private static final String COMMAND = "command";
    private static final String LIST_HEADER = "listheader";
    private static final String DELETE_ACTION = "doDelete";
    /**
     * Same text as the session key literal used to carry permitted DNs from the confirmation
     * request to the delete request.
     */
    private static final String ACCESS_ALLOWED_WF_DNS = "accessAllowedWfDNs";
    /**
     * Holds the bean home interface's Class once it has been loaded; each bean lookup fills it on
     * first use and reuses it afterwards.
     */
    static Class wfDesignerManagerHomeClass;


    /**
     * Routes each request by its command parameter. Only the exact text doDelete performs the
     * removal; a missing or any other value shows the confirmation page.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        setUTF8ContentType(res);
        // getSession(false) never creates a session, so the request must arrive with one already
        // established.
        HttpSession session = req.getSession(false);
        session.getId();
        // take action as per command
        String action = req.getParameter(WFDeleteServlet.COMMAND);
        if (action != null && action.equals(WFDeleteServlet.DELETE_ACTION))
            removeWfsAndShowWfListPage(req, res);
        else
            showConfirmPage(req, res);
    }

    /**
     * Checks the selection and the permissions before rendering. Each early exit forwards to
     * workflow_list with a localized error instead of drawing the page.
     */
    private void showConfirmPage(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        I18NMessage errorMsgs = getI18NErrorMsgs(req);
        String errorMsg = "";
        // validate the selected list from the form
        Object[] wfListToDelete = MultiSelectUtility.getTotalSelection(req, "workflowCB");
        if (wfListToDelete.length == 0) {
            //return errormessage
            errorMsg = errorMsgs.getMessage("com.ibm.itim.webclient.NO_ENTRIES_SELECTED");
            WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list", errorMsg);
            return;
        }
        // check for the access for the logged in user
        Collection accessAllowedWfDNs = new Vector();
        // Fills accessAllowedWfDNs as a side effect; a null return means no selected DN was
        // denied.
        Collection accessDeniedWfDNs = this.getAccessDeniedWfDNs(req, wfListToDelete, accessAllowedWfDNs);
        // Every selected DN was denied, e.g. 3 selected and 3 denied, so there is nothing to
        // confirm. With 3 selected and 1 denied the page still lists the other 2, plus a
        // partial-access message.
        if (accessDeniedWfDNs != null && accessDeniedWfDNs.size() == wfListToDelete.length) {
            errorMsg = errorMsgs.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list", errorMsg);
            return;
        }
        if (accessDeniedWfDNs != null && accessDeniedWfDNs.size() != 0)
            errorMsg = errorMsgs.getMessage("com.ibm.itim.webclient.workflow.designer.servlet.SOME_ACCESS_NOT_ALLOWED");
        // Stores the permitted DNs for the next request; the removal step reads this attribute and
        // removes it.
        if (accessAllowedWfDNs != null && accessAllowedWfDNs.size() != 0)
            req.getSession(false).setAttribute("accessAllowedWfDNs", accessAllowedWfDNs);
        String xmlString = createDeleteWorkflowScreen(req, accessAllowedWfDNs, errorMsg);
        // render the confirmation screen
        toHtml(xmlString, req, res);
    }

    /**
     * Iterates the request's own workflowCB selection. The permitted-DN list saved by the
     * confirmation step is taken out of the session here, so it does not carry into a later
     * request.
     */
    private void removeWfsAndShowWfListPage(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        HttpSession session = req.getSession(false);
        req.setAttribute(WFDeleteServlet.COMMAND, "");
        // get all workflow definition names selected for deletion
        Object[] wfListToDelete = MultiSelectUtility.getTotalSelection(req, "workflowCB");
        // get all selected all workflow definition DNs for deletion from session
        Collection accessAllowedWfs = (Collection) session.getAttribute("accessAllowedWfDNs");
        session.removeAttribute("accessAllowedWfDNs");
        // Maps each escaped workflow name to the policy names still using it. Because it is keyed
        // by name, two selected DNs with the same name keep only the later entry.
        Hashtable notDeletedWfNameAndPolicyNames = new Hashtable();
        // call admin lib method for deletion
        for (int j = 0; j < wfListToDelete.length; j++) {
            Collection policyNames = this.getPolicyNamesByWf(session, (String) wfListToDelete[j]);
            // A null result counts the same as no policies, so removal is still attempted.
            // getPolicyNamesByWf returns null when its lookup fails.
            if (policyNames == null || policyNames.size() == 0)
                removeWfDef(req, (String) wfListToDelete[j]);
            else {
                // The display name is looked up only for kept workflows, from the wfInfos
                // collection cached in the session.
                String wfName = this.getWFName(session, (String) wfListToDelete[j]);
                notDeletedWfNameAndPolicyNames.put(wfName, policyNames);
            }
        }
        // show the list workflow screen, with an error for workflows still used by provisioning policies
        this.getI18NMsgs(req);
        I18NMessage errorMsgs = this.getI18NErrorMsgs(req);
        // Message layout for workflow A used by P1 and P2: the base text, a newline, the column
        // heading, then "\n  A - \n    [P1][P2]" for each kept workflow, in Hashtable key order.
        if (notDeletedWfNameAndPolicyNames.size() != 0) {
            String errorMessage = errorMsgs.getMessage(PROVISIONING_POLICY_WFS_CAN_NOT_BE_DELETED);
            StringBuffer erSb = new StringBuffer(errorMessage);
            erSb.append("\n  " + errorMsgs.getMessage(WORKFLOW_NAME_POLICY_NAME));
            Set notDeletedWfNames = notDeletedWfNameAndPolicyNames.keySet();
            for (Iterator i = notDeletedWfNames.iterator(); i.hasNext(); ) {
                String wfName = (String) i.next();
                Collection policyNames = (Collection) notDeletedWfNameAndPolicyNames.get(wfName);
                erSb.append("\n  ");
                erSb.append(wfName);
                erSb.append(" - \n    ");
                erSb.append(collectionToStr(policyNames));
            }
            WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list", erSb.toString());
        } else
            WfServletUtil.forwardPage(getServletContext(), req, res, "workflow_list");
    }


    /**
     * Wraps each element's toString in brackets with no separator, e.g. P1 and P2 give [P1][P2].
     * An empty collection gives the empty string.
     */
    private String collectionToStr(Collection collection) {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = collection.iterator(); i.hasNext(); ) {
            Object item = i.next();
            sb.append("[");
            sb.append(item.toString());
            sb.append("]");
        }
        return sb.toString();
    }

    /**
     * Scans the CustomProcess objects cached in the session under wfInfos, comparing
     * DistinguishedName values rather than strings. Returns the escaped name, or null when that
     * attribute is absent or no entry matches.
     */
    private String getWFName(HttpSession session, String checkDNStr) throws ServletException, IOException {
        DistinguishedName checkDN = new DistinguishedName(checkDNStr);
        Collection wfInfos = (Collection) session.getAttribute("wfInfos");
        if (wfInfos != null) {
            Iterator itr = wfInfos.iterator();
            while (itr.hasNext()) {
                Object wfInfo = itr.next();
                CustomProcess customProcess = (CustomProcess) wfInfo;
                DistinguishedName currentWFDN = customProcess.getDistinguishedName();
                if (checkDN != null && currentWFDN.equals(checkDN))
                    return TextUtility.escapeSpecialCharacters(customProcess.getName());
            }
        }
        return null;
    }

    /**
     * get the workflow definition details from the admin server and create the xml string specific to
     * deletion confirmation screen
     *
     * @param req                request from the browser
     * @param accessAllowedWfDNs Collection of processes to be deleted
     * @param errorMsg           Error message if any
     * @return xmlstring for WF list
     * @throws ServletException if any exception
     * @throws IOException      if any input/output error occurs
     */
    private String createDeleteWorkflowScreen
    (HttpServletRequest req, Collection accessAllowedWfDNs, String errorMsg) throws ServletException, IOException {
        HttpSession session = req.getSession(false);
        //local variables
        // labels used in screen
        getLocale(req);
        I18NMessage labels = getI18NLabels(req);
        I18NMessage messages = getI18NMsgs(req);

        StringBuffer sb = new StringBuffer("");

        // define content for contextual navigation
        String lastContainerName = WfServletUtil.getLastContainerName(req);

        // The XML is emitted by hand as nested open and close tags: page holds head and pathInfo,
        // then body holds the cue, the help icon and the list. Each open must be matched by the
        // close appended further down.
        Tag page = new Tag("page");
        page.addAttribute("name", PAGE_NAME);
        sb.append(page.open());

        // start of page header
        Tag head = new Tag("head");
        sb.append(head.open());

        // path info tags
        String pathText = Path.getPath(labels, UIContext.getPathBase(req), lastContainerName);
        Tag pathInfo = new Tag("pathInfo");
        // Text direction comes from the label bundle, so the path renders right-to-left for such
        // languages.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        sb.append(pathInfo.open());

        Tag path = new Tag("path", pathText);
        sb.append(path.toString());
        Tag pathFinal = new Tag("finalPath", labels.getMessage("workflowDesign"));
        sb.append(pathFinal.toString());

        sb.append(pathInfo.close());


        // end page header
        sb.append(head.close());

        // start page body
        Tag body = new Tag("body");
        sb.append(body.open());

        // cue for the Delete Wf page
        Tag cue = new Tag("cue", messages.getMessage(DELETE_CUE));
        sb.append(cue.toString());
        sb.append(HelpUtil.constructHelpIcon(this.getServletConfig().getServletContext(), req,
                "PROVISIONING_WORKFLOW_DELETE"));
        // Create header for the listbox.  This will show the 
        //list of workflow definitions at the Container

        //--------------------------------- LIST TITLES --------------

        Tag list = new Tag("list");
        // One data column, matching the single name column header below.
        list.addAttribute("dataCols", DATA_COLS);
        sb.append(list.open());

        Tag header = new Tag("listHeader", LISTHEADER);
        sb.append(header.open());
        //send delete button
        Button deleteButton = new Button(URL, labels.getMessage("continueAlt"),
                "buttoncontinue", "post", WFDeleteServlet.DELETE_ACTION);
        // add the delete button
        sb.append(deleteButton.toString());
        // set the abort URL used by the back button
        this.setAbortURL(req, "workflow_list");
        Tag colHeader2 = new Tag("colHeader", labels.getMessage(WFDeleteServlet.COL_NAME));
        sb.append(colHeader2.toString());

        // start listbody
        sb.append(header.close());
        Tag listBody = new Tag("listBody");
        sb.append(listBody.open());
        // The partial-access message travels as a hidden message field inside the list body. Empty
        // text, or text of one character, is skipped.
        if (WfServletUtil.isValid(errorMsg) && errorMsg.length() > 1) {
            // add hidden field to add error message
            Input hiddenField = new Input("hidden", "message", errorMsg);
            sb.append(hiddenField.toString());
        }
        // get the user logged in ApplicationInfos
        this.getUserAuthInfo(req);
        // call admin lib method to get CustomProcessInfos for the supplied WfDNs
        Collection customProcessInfos = this.getCustomProcessInfos(session, accessAllowedWfDNs);
        for (Iterator ite = customProcessInfos.iterator(); ite.hasNext(); ) {
            CustomProcess customProcessInfo = (CustomProcess) ite.next();
            // Names are escaped before they are placed between tags.
            String customProcessName = TextUtility.escapeSpecialCharacters(customProcessInfo.getName());
            Tag row = new Tag("row");
            sb.append(row.open());

            Tag column1 = new Tag("data");
            sb.append(column1.open());

            Tag anchorTag = new Tag("a");
            //create anchor for the process name.
            sb.append(anchorTag.open() + customProcessName + anchorTag.close());

            sb.append(column1.close());

            // close row
            sb.append(row.close());

        }

        // terminate the list
        sb.append(listBody.close());
        sb.append(list.close());

        sb.append(body.close());

        // flush out the page
        sb.append(page.close());
        return sb.toString();
    }

    /**
     * Resolves each DN to its CustomProcess. It always returns a list: empty when the bean cannot
     * be reached, and partly filled when a failure stops the loop midway.
     */
    private Collection getCustomProcessInfos(HttpSession session, Collection wfDefDNs) {
        WfDesignerManager wfDesignerManager = null;
        // take action on the items checked on the list page.
        Collection customProcessInfos = new ArrayList();
        try {
            // The home interface's Class is loaded only on the first call and then reused from the
            // static field.
            WfDesignerManagerHome wfDesignerManagerHome = (WfDesignerManagerHome) EJBFactory.getHome(
                    "enroleejb.WfDesignerManagerHome",
                    (wfDesignerManagerHomeClass == null)
                    ?
                    (wfDesignerManagerHomeClass = classForName(
                            "com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome"))
                    : wfDesignerManagerHomeClass);

            wfDesignerManager = wfDesignerManagerHome.create();
            // Each bean call is signed with the authentication object extracted from the Subject
            // held in the session attribute subject.
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            for (Iterator i = wfDefDNs.iterator(); i.hasNext(); ) {
                DistinguishedName wfDN = (DistinguishedName) i.next();
                try {
                    customProcessInfos.add(wfDesignerManager.getWfDef(signedToken, wfDN));
                } catch (EnroleAuthorizationException eae) {
                    // workflows the user may not read are left out of the list
                }
            }
        } catch (ApplicationException ae) {
            logError(ae);
        } catch (AppProcessingException app) {
            logError(app);
        } catch (NamingException ne) {
            logError(ne);
        } catch (CreateException ce) {
            logError(ce);
        } catch (RemoteException re) {
            logError(re);
        }
        return customProcessInfos;
    }

    /**
     * Asks the bean which policies use the workflow. On any of the listed failures it returns null
     * rather than an empty collection.
     */
    private Collection getPolicyNamesByWf(HttpSession session, String wfDNStr) {
        WfDesignerManager wfDesignerManager = null;
        SystemLog.getInstance();
        DistinguishedName wfDN = new DistinguishedName(wfDNStr);
        try {
            WfDesignerManagerHome wfDesignerManagerHome = (WfDesignerManagerHome) EJBFactory.getHome(
                    "enroleejb.WfDesignerManagerHome",
                    (wfDesignerManagerHomeClass == null)
                    ?
                    (wfDesignerManagerHomeClass = classForName(
                            "com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome"))
                    : wfDesignerManagerHomeClass);

            wfDesignerManager = wfDesignerManagerHome.create();
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            return wfDesignerManager.getPolicyNamesByWfProcess(signedToken, wfDN);
        } catch (NamingException e) {
            logError(e);
        } catch (CreateException e) {
            logError(e);
        } catch (RemoteException e) {
            logError(e);
        } catch (AppProcessingException e) {
            logError(e);
        } catch (ApplicationException e) {
            logError(e);
        }
        return null;
    }

    /**
     * Splits the selected DN strings by the bean's remove-permission check. Permitted ones go into
     * the caller's accessAllowedWfs; the denied ones are returned.
     */
    private Collection getAccessDeniedWfDNs(HttpServletRequest req, Object[] wfListToDelete, Collection accessAllowedWfs) {
        Collection accessDeniedWfs = new Vector();
        getUserAuthInfo(req);
        try {
            WfDesignerManagerHome wfDesignerManagerHome = (WfDesignerManagerHome) EJBFactory.getHome(
                    "enroleejb.WfDesignerManagerHome",
                    (wfDesignerManagerHomeClass == null)
                    ?
                    (wfDesignerManagerHomeClass = classForName(
                            "com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome"))
                    : wfDesignerManagerHomeClass);

            WfDesignerManager wfDesignerManager = wfDesignerManagerHome.create();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            for (int i = 0; i < wfListToDelete.length; i++) {
                DistinguishedName wfDN = new DistinguishedName((String) wfListToDelete[i]);
                try {
                    if (wfDesignerManager.isClassOpAllowed(signedToken, wfDN, "remove"))
                        accessAllowedWfs.add(wfDN);
                    else
                        accessDeniedWfs.add(wfDN);
                } catch (EnroleAuthorizationException eae) {
                    accessDeniedWfs.add(wfDN);
                }
            }
        } catch (ApplicationException e) {
            logError(e);
        } catch (RemoteException e) {
            logError(e);
        } catch (NamingException e) {
            logError(e);
        } catch (CreateException e) {
            logError(e);
        }
        // Returns null instead of an empty collection when nothing was denied, and the caller
        // checks for null. If the allowed list is also empty, e.g. when the bean could not be
        // reached and the loop never ran, it is filled with the raw selected entries, which are
        // request strings rather than DistinguishedName objects.
        if (accessDeniedWfs.size() == 0) {
            accessDeniedWfs = null;
            if (accessAllowedWfs.size() == 0) {
                for (int i = 0; i < wfListToDelete.length; i++)
                    accessAllowedWfs.add(wfListToDelete[i]);
            }
        }
        return accessDeniedWfs;
    }


    /**
     * Deletes one workflow definition and reports nothing to the caller. Authorization refusals
     * are logged as warnings and the other listed failures as errors.
     */
    private void removeWfDef(HttpServletRequest req, String customProcessDN) throws ServletException, IOException {
        WfDesignerManager wfDesignerManager = null;
        SystemLog.getInstance();
        try {
            this.getUserAuthInfo(req);
            WfDesignerManagerHome wfDesignerManagerHome = (WfDesignerManagerHome) EJBFactory.getHome(
                    "enroleejb.WfDesignerManagerHome",
                    (wfDesignerManagerHomeClass == null)
                    ?
                    (wfDesignerManagerHomeClass = classForName(
                            "com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome"))
                    : wfDesignerManagerHomeClass);

            wfDesignerManager = wfDesignerManagerHome.create();
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            wfDesignerManager.removeWfDef(signedToken, new DistinguishedName(customProcessDN));
        } catch (ApplicationException ae) {
            logError(ae);
        } catch (NamingException ne) {
            logError(ne);
        } catch (CreateException ce) {
            logError(ce);
        } catch (AppProcessingException app) {
            logError(app);
        } catch (EnroleAuthorizationException eae) {
            logWarning(eae);
        } catch (RemoteException re) {
            logError(re);
        }
    }

    /**
     * Logs with this servlet as the source and an empty message text, leaving the exception to
     * carry the detail.
     */
    private void logError(Exception e) {
        SystemLog.getInstance().logError(this, "", e);
    }

    private void logWarning(Exception e) {
        SystemLog.getInstance().logWarning(this, "", e);
    }

    /**
     * Each call builds a new bundle reader for the request's locale. Error texts come from
     * tmsMessages, cues from Messages and labels from Labels.
     */
    private I18NMessage getI18NErrorMsgs(HttpServletRequest req) {
        return new I18NMessage(getLocale(req), "tmsMessages");
    }

    private I18NMessage getI18NMsgs(HttpServletRequest req) {
        return new I18NMessage(getLocale(req), "Messages");
    }

    private I18NMessage getI18NLabels(HttpServletRequest req) {
        return new I18NMessage(getLocale(req), "Labels");
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * lookup can sit inside the conditional expressions that fill the static cache.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
