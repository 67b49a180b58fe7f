/*
 * Builds the XML description of the report access-control list page, which the inherited toHtml
 * renders into the response. service forwards to logon when there is no session, and sends users
 * who are not system administrators an access-denied page. For system administrators it fetches
 * the access rights defined on the user's organization through the ACIManager EJB and sorts them
 * with ARComparator. It keeps only those whose target is a report, or an ad hoc report when an ad
 * hoc report hook is available, and writes one row per kept right. It also stores the kept rights
 * in the session under ACI_LIST, in row order, so that the row indexes sent back by the checkboxes
 * and the modify links can be resolved against that vector.
 */
package com.ibm.itim.webclient.report.aci;

import com.ibm.itim.adhocreport.AdhocReportHelper;
import com.ibm.itim.adhocreport.AdhocReportHook;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.report.ReportHook;
import com.ibm.itim.webclient.report.ReportSubmenuServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *
 * This servlet paints the list page for Report ACIs.
 */
public class ReportACIListServlet extends ListRenderingServlet {
    /**
     * JNDI name of the ACIManager home
     */
    public static final String ACIMANAGER_JNDI = "enroleejb.ACIManagerHome";
    /**
     * Each button URL runs a client-side script that submits the "body" form to the named page
     * with the given operation: adding goes to report_aci_addmod, deleting goes to report_aci_del.
     */
    private static final String addURL = "javascript:submitInACI(document.forms['body'],'report_aci_addmod','add')";
    private static final String delURL = "javascript:submitInACI(document.forms['body'],'report_aci_del','del_aci')";

    /**
     * These are keys into the Labels and Messages bundles, not display text; the shown strings
     * come from I18NMessage lookups made at render time.
     */
    private static final String ACI_CHECK = "aciCheck";
    private static final String ACI_NAME_LABEL = "aciName";

    private static final String ADD_ALT = "addAlt";
    private static final String ADD_IMAGE = "buttonadd";

    private static final String DELETE_ALT = "deleteAlt";
    private static final String DELETE_IMAGE = "buttondelete";
    private static final String REPORT = "report";

    private static final String PATH_FINAL = "aciListPath";

    private static final String CUE = "reportACIListCue";

    private static final String ACCESS_DENY = "ACCESS_DENY";

    private static final String NOTE = "note";

    private static final String DATA_SYNC_REQUIRED = "dataSyncRequired";

    /**
     * Name of the request parameter whose value "true", in any letter case, makes the list page
     * carry a hidden data-sync-required message.
     */
    public static final String DISP_DATA_SYNC_REQ_MESSAGE = "dispDataSyncReqMessage";

    /**
     * Group List param name
     */
    public static final String GROUP_LIST = "groupList";

    /**
     * Key for selected Aci
     */
    public static final String SELECTED_ACI = "selectedACI";
    /**
     * The modify links carry OPERATION and SELECTED_ACI, the row checkboxes share the name
     * ACI_CHECKBOX, and ACI_LIST is the session attribute that holds the listed AccessRight
     * objects in row order.
     */
    public static final String OPERATION = "operation";
    public static final String ACI_CHECKBOX = "aciCB";
    public static final String ACI_LIST = "aciList";

    /**
     * Class name
     */
    private static final String CLASS_NAME = "com.ibm.itim.webclient.report.aci.ReportACIListServlet";

    /*
    **
    * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
    *      javax.servlet.http.HttpServletResponse)
    */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

        String content = null;
        HttpSession session = req.getSession(false);

        // getSession(false) does not create a session, so a missing one means the old session has
        // timed out; the request is forwarded to logon and nothing is rendered.
        if (session == null) {
            forwardToLogonWhenSessionTimedOut(req, res);
            return;
        }

        UserAuthHelper.getUserAuthInfo(req);

        // Only system administrators get the list. Everyone else gets a page with the same path
        // header, whose body holds only an access-denied cue.
        boolean isSysAdmin = ReportSubmenuServlet.isSysAdmin(req);

        if (isSysAdmin) {
            content = createAciListScreen(req, res);
        } else {
            content = createAccessDenyScreen(req);
        }

        // Both branches return an XML string, which toHtml turns into the response.
        toHtml(content, req, res);

    }

    /**
     * Builds page/head/pathInfo/body with the report path and the access-denied cue. Unlike the
     * path texts, the cue label is placed in its tag without escapeSpecialCharacters.
     */
    private String createAccessDenyScreen(HttpServletRequest req)
    throws ServletException, IOException {
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // create XML content
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        String pathText = labels.getMessage(REPORT);

        Tag pathInfo = new Tag("pathInfo");
        // The dir attribute carries the language direction of the Labels bundle, so right-to-left
        // locales lay out the path correctly.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        // Localized text is escaped before it goes into a tag value, so characters that are
        // special in XML cannot break the page structure.
        Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
        xml.append(path.toString());

        String finalPath = messages.getMessage(PATH_FINAL);
        Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(finalPath));
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        Tag cue = new Tag("cue", labels.getMessage(ACCESS_DENY));
        xml.append(cue.toString());

        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Writes the head, the cue, the help icon and a form with the list. The body rows are built
     * before the header because the delete button depends on how many rows were written. Rendering
     * fails with ServletException if the authentication object or the ACI manager cannot be
     * obtained.
     */
    private String createAciListScreen(HttpServletRequest req,
        HttpServletResponse res) throws ServletException, IOException {

        // get user information
        UserAuthInfo userAuthInfo = getUserAuthInfo(req);

        // This cannot be null here, because service returns before calling this method when there
        // is no session.
        HttpSession session = req.getSession(false);

        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
        UIContext.getUIContext(req);

        // Records this page in the session as the last report shortcut, under a shortcut key and
        // the URL report_aci_list.
        session.setAttribute("report_last_shortcut_key", "defineAccessControl");
        session.setAttribute("report_last_shortcut_url", "report_aci_list");

        String dispDataSyncReqMessage = req.getParameter(DISP_DATA_SYNC_REQ_MESSAGE);

        boolean dataSyncReq = false;

        // A null parameter or any value other than "true" leaves dataSyncReq false.
        if (dispDataSyncReqMessage != null && dispDataSyncReqMessage.equalsIgnoreCase("true")) {
            dataSyncReq = true;
        }

        // create XML content
        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");

        xml.append(page.open());

        Tag head = new Tag("head");

        xml.append(head.open());

        String pathText = labels.getMessage(REPORT);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        Tag path = new Tag("path", TextUtility.escapeSpecialCharacters(pathText));
        xml.append(path.toString());

        String finalPath = messages.getMessage(PATH_FINAL);
        Tag pathFinal = new Tag("finalPath", TextUtility.escapeSpecialCharacters(finalPath));
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());

        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        String cue = labels.getMessage(CUE);
        Tag cueTag = new Tag("cue", TextUtility.escapeSpecialCharacters(cue));
        xml.append(cueTag.toString());

        // Help icon
        String helpTopic = "REPORT_ACI_LIST"; //$NON-NLS-1$
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

        Tag form = new Tag("form");

        form.addAttribute("submitButton", "false");
        form.addAttribute("name", "aci_list");
        xml.append(form.open());

        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "1");
        xml.append(list.open());

        int aciCount = 0;

        Vector aciList = new Vector();

        // list body
        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // The group list parameter fills the first placeholder of the data-sync message, and a
        // missing parameter becomes an empty string. The result goes out as a hidden input named
        // "message".
        if (dataSyncReq) {

            String groupList = req.getParameter(GROUP_LIST);

            if (groupList == null) {
                groupList = "";
            }

            String[] params = new String[1];
            params[0] = groupList;
            String dataSyncReqMessage = adhoclabels.getMessage(DATA_SYNC_REQUIRED, params);

            Input promptMsgHidden = new Input("hidden", "message", dataSyncReqMessage);
            xml.append(promptMsgHidden.toString());
        }

        // Hidden input that carries the localized text the page uses when an action is submitted
        // with no checkbox checked.
        Tag checkbBoxMsg = new Tag("input");
        checkbBoxMsg.addAttribute("type", "hidden");
        checkbBoxMsg.addAttribute("name", "checkboxMessage");
        checkbBoxMsg.addAttribute("value", messages.getMessage("noCheckboxChecked"));
        xml.append(checkbBoxMsg.close());

        int count = 0;

        ReportHook reportHook = new ReportHook();
        boolean adhocReportInstalled = false;
        // The Subject stored in the session under "subject" is turned into an
        // AuthenticationObject. If that fails, the error is logged and rethrown as
        // ServletException, which aborts the page.
        Subject subject = (Subject) session.getAttribute("subject");

        AuthenticationObject signedToken = null;

        try {
            signedToken = AuthenticationObjectExtractor.getAuthenticationObject(subject);
        } catch (ApplicationException e) {
            SystemLog.getInstance().logError(this, e.getMessage(), e);
            throw new ServletException(e.getMessage());
        }

        // A null hook means ad hoc reporting is not available, and then only targets accepted by
        // ReportHook pass the filter below.
        AdhocReportHook adhocReportHook = AdhocReportHelper.getAdhocReportHook(signedToken);

        if (adhocReportHook != null) {
            adhocReportInstalled = true;
        }

        TreeSet aciNames = null;

        try {
            getACIList(req, "Organization", userAuthInfo.getOrgDN()).iterator();

            // sorted collection holding both adhoc report and
            // non-adhoc report ACIs, used to generate the xml structure
            aciNames = getACIList(req, "Organization", userAuthInfo.getOrgDN());

            Iterator ite = aciNames.iterator();

            while (ite.hasNext()) {
                AccessRight ar = (AccessRight) ite.next();

                // show only ACIs whose target is a report or,
                // when adhoc reports are installed, an adhoc report
                if (!reportHook.isReport(ar.getTarget())
                        && (!adhocReportInstalled || !adhocReportHook.isReport(ar.getTarget()))) {
                    continue;
                }

                ar.getName();
                Tag row1 = new Tag("row");
                xml.append(row1.open());

                Tag checkBox = new Tag("input");
                checkBox.addAttribute("type", "checkbox");
                checkBox.addAttribute("name", ACI_CHECKBOX);
                // count and aciCount both grow only for rows that are shown, in the same
                // iteration, so they stay equal. Each one equals the row's index in aciList: the
                // third shown row has checkbox value "2" and selectedACI 2, matching
                // aciList.elementAt(2).
                checkBox.addAttribute("value", (new Integer(count++)).toString());

                Tag actionTag = new Tag("action", checkBox);
                xml.append(actionTag.toString());

                Tag cell2 = new Tag("data");
                Tag anchor = new Tag("a", TextUtility.escapeSpecialCharacters(ar.getName()));

                Hashtable params = new Hashtable();
                params.put(SELECTED_ACI, new Integer(aciCount++));
                params.put(OPERATION, "modify_aci");

                // The row's link points to report_aci_addmod with the operation modify_aci and the
                // row index as the selected ACI.
                String url = constructHref(req, params, "report_aci_addmod");
                anchor.addAttribute("href", url);
                cell2.setValue(anchor);
                xml.append(cell2.toString());

                xml.append(row1.close());
                aciList.addElement(ar);
            }
        } catch (AppProcessingException ape) {
            SystemLog.getInstance().logError(this, ape.getMessage(), ape);
        }
        // The attribute is replaced on every render, even with an empty vector, so the indexes
        // always refer to the rows of the page just built.
        session.setAttribute(ACI_LIST, aciList);
        xml.append(listBody.close());

        // list header
        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        Tag button = new Tag("button");
        xml.append(button.open());

        Tag urladd = new Tag("url", addURL);
        xml.append(urladd.toString());

        String altText = labels.getMessage(ADD_ALT);
        Tag alt = new Tag("alt", altText);
        xml.append(alt.toString());

        Tag image = new Tag("image", ADD_IMAGE);
        xml.append(image.toString());

        xml.append(button.close());

        // The delete button appears only when at least one row was listed; the add button is
        // always present.
        if (count > 0) {
            Tag delButton = new Tag("button");
            xml.append(delButton.open());

            Tag urldel = new Tag("url", delURL);
            xml.append(urldel.toString());

            String delAltText = labels.getMessage(DELETE_ALT);
            Tag delAlt = new Tag("alt", delAltText);
            xml.append(delAlt.toString());

            Tag delImage = new Tag("image", DELETE_IMAGE);
            xml.append(delImage.toString());

            xml.append(delButton.close());
        }

        // column headers
        Tag colHeader1 = new Tag("colHeader");
        xml.append(colHeader1.toString());

        String aciLabel = labels.getMessage(ACI_NAME_LABEL);
        Tag colHeader2 = new Tag("colHeader", aciLabel);
        colHeader2.addAttribute("sort", "anchor");

        xml.append(colHeader2.toString());
        xml.append(listHeader.close());
        xml.append(list.close());
        xml.append(form.close());
        xml.append(body.close());
        xml.append(page.close());

        // Logs the whole generated XML, but only at the most detailed debug level.
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createAciListScreen", "XML = " + xml.toString()); //$NON-NLS-1$ //$NON-NLS-2$

        return xml.toString();
    }

    /**
     * Gets the access rights defined on the given entity, sorted by name and target.
     * @param request the request
     * @param entityType the entity type
     * @param entityDN the entity distinguished name
     * @return a sorted set of AccessRight instances for the given entity
     * @throws AppProcessingException when the access rights cannot be processed
     * @throws ServletException when unable to get information from EJBs
     */
    @SuppressWarnings("unchecked")
    private TreeSet getACIList(HttpServletRequest request, String entityType,
        String entityDN) throws AppProcessingException, ServletException {
        // This empty set is replaced before the method returns. If an exception is thrown, no set
        // is returned at all.
        TreeSet aciTreeSet = new TreeSet();

        try {
            Collection aciNames = new Vector();
            ACIManager aciManager = getACIManagerInterface();
            Subject subject = (Subject) request.getSession().getAttribute("subject");
            AuthenticationObject authObj = AuthenticationObjectExtractor.getAuthenticationObject(subject);
            // Remote call that returns every access right defined on the entity with the given
            // distinguished name, as seen by the authenticated caller.
            Collection aciList = aciManager.getAccessRightList(authObj, new DistinguishedName(entityDN));

            Iterator itr = aciList.iterator();

            while (itr.hasNext()) {
                // Each element is cast to AccessRight, so an element of any other type fails here
                // with ClassCastException.
                aciNames.add((AccessRight) itr.next());
            }

            // The set treats entries as duplicates when ARComparator returns zero. Two rights with
            // the same name and the same target therefore collapse to one, even when they are not
            // equal.
            aciTreeSet = new TreeSet(new ARComparator());
            aciTreeSet.addAll(aciNames);

            return aciTreeSet;
        } catch (ApplicationException ae) {
            // Only the message is kept when the exception is wrapped, so the original stack trace
            // does not reach the caller.
            throw new ServletException(ae.getMessage());
        } catch (RemoteException re) {
            throw new ServletException(re.getMessage());
        }
    }

    /**
     * Obtains the ACIManager EJB.
     */
    public static ACIManager getACIManagerInterface() throws ServletException {
        try {
            // On first use the home class is loaded and cached in the static aciManagerHomeClass;
            // later calls reuse the cached Class.
            ACIManagerHome aciManagerHome = (ACIManagerHome) EJBFactory.getHome(ACIMANAGER_JNDI, aciManagerHomeClass == null ? aciManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.ACIManagerHome") : aciManagerHomeClass);
            // Every call creates a new ACIManager from the home, so each page render works with
            // its own bean.
            ACIManager aciManager = aciManagerHome.create();

            return aciManager;
        } catch (NamingException ne) {
            // Lookup, creation and remote failures all surface as ServletException carrying only
            // the original message.
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            throw new ServletException(re.getMessage());
        }
    }

    /**
     * Logs through SystemLog, with this servlet as the source.
     */
    private void logError(String message, Exception e) {
        SystemLog.getInstance().logError(this, message, e);
    }

    /** Cached helper Class instance. */
    static Class aciManagerHomeClass;

    /**
     * Turns a missing class into NoClassDefFoundError, which is an Error, so callers need not
     * declare it; getACIManagerInterface does not catch it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Orders AccessRight objects by name, then by target. For example, ("Admin", "r1") comes
     * before ("Admin", "r2"), and ("A", "z") comes before ("B", "a") whatever their targets.
     */
    public static class ARComparator implements Comparator {
        /**
         * Compares its two Objects for order.  Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.<p>
         *
         * @param o1 the first AccessRight
         * @param o2 the second AccessRight
         * @return a negative integer, zero, or a positive integer as the
         *         first argument is less than, equal to, or greater than the
         *         second
         * @throws java.lang.ClassCastException if the arguments' types prevent
         * them from being compared by this Comparator.
         */
        public int compare(Object o1, Object o2) throws ClassCastException {
            AccessRight one = (AccessRight) o1;
            AccessRight two = (AccessRight) o2;

            // Equal objects compare as zero without their names or targets being read.
            if (one.equals(two)) {
                return 0;
            }

            int comp1 = one.getName().compareTo(two.getName());
            // The target comparison is computed even when the names already differ; it only
            // decides the result when comp1 is zero.
            int comp2 = one.getTarget().compareTo(two.getTarget());

            return (comp1 != 0 ? comp1 : comp2);
        }
    }
}
