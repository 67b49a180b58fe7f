/*
 * Serves the ad hoc reporting schema designer page, where a user chooses an entity and moves its
 * attributes between an unmapped list and a mapped list. Each request gets the session's subject
 * and a stateful schema-manager bean, whose handle is stored in the session, or creates a new one.
 * It stops if a synchronization has started, then either saves the posted changes with saveSchema
 * or applies them to the bean with preserveOldState. toScreen then renders the page as XML, and
 * hidden fields in that page carry the state on to the next post. Failures and the DB2
 * single-valued column limit are routed through forwardToServlet with a message. The bean
 * reference sits in an instance field and service is synchronized, so requests on one servlet
 * instance run one at a time over that field.
 */
package com.ibm.itim.webclient.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.ColumnInUseException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManager;
import com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.SynchronizationHelper;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.SynchronizationStatus;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.InvalidEntityException;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.log.Level;

import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.Handle;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet registered under SERVLET_NAME; its page posts back to itself through the form's action
 * attribute set in toScreen.
 */
public class AdhocSchemaDesignerServlet extends BaseServlet {

    /**
     * Bean for the current request, rebuilt in service from the session handle or by create; null
     * means no usable bean was found, either because the handle was missing or a call on it
     * failed, or because the user cancelled.
     */
    private AdhocSchemaManager schemaManager = null;

    private static final String PAGE_NAME = "schemaDesignerFinal";

    private static final String ENTITY = "Entity";

    private static final String ENTITIES = "entities";

    private static final String CANNOTDELETEMESG = "cantDelColMesg";

    private static final String NOSELECTIONMESG = "noSelectMesg";

    private static final String CANNOT_UNMAP_OWNER_MSG = "cannotUnmapOwnerMsg";

    private static final String SCHEMA_MANAGER = "SchemaManager";

    private static final String SCHEMA_DESIGNER = "SchemaDesigner";

    private static final String ON_LOAD = "onload";

    private static final String SAVESCHEMA = "SchemaSaver";

    private static final String MAPPEDATTRS = "mappedAttrs";

    private static final String UNMAPPEDATTRS = "unmappedAttrs";

    private static final String MAPPEDVAR = "mappedvar";

    private static final String UNMAPPEDVAR = "unmappedvar";

    private static final String CATEGORY_PREFIX = "ObjectProfileCategory.";

    public static final String SUBMIT_ALT = "submitAlt";

    public static final String SUBMIT_IMAGE = "buttonsubmit";

    public static final String CANCEL_IMAGE = "buttoncancel";

    public static final String MAP_IMAGE = "buttonmove";

    public static final String UNMAP_IMAGE = "buttonremove";

    public static final String MAPALL_IMAGE = "buttonmoveall";

    public static final String UNMAPALL_IMAGE = "buttonremoveall";

    private static final String SCHEMA_DESIGNER_CUE = "schemaDesignerCue";

    private static final String SAVE_SCHEMA_CUE = "saveSchemaCue";

    private static final String SAVE_SCHEMA_FAILED_CUE = "saveSchemaFailedCue";

    private static final String SEARCH_RESULTS = "searchresultlist";

    private static final String SEARCH = "Search";

    private static final String SEARCH_ALT = "SearchAlt";

    protected static final String CANCEL_ALT = "cancelAlt";

    protected static final String ADD_ALT = "buttonadd";

    protected static final String DELETE_ALT = "buttondelete";

    private static final String SEARCH_IMAGE = "buttonsearch";

    private static final String MAP_ALT = "mapAlt";

    private static final String UNMAP_ALT = "unmapAlt";

    private static final String MAPALL_ALT = "mapallAlt";

    private static final String UNMAPALL_ALT = "unmapallAlt";

    private static final String ERROR_MESSAGE = "errorMessage";

    protected static final String SELECT_TYPE = "selectType";

    private static final String SELECT_ACTION = "onChange";

    /**
     * onChange handler of the entity drop-down; it passes an empty string where
     * JAVASCRIPT_SAVESCHEMA passes SAVESCHEMA, so changing the entity does not post the module
     * value that service treats as a save.
     */
    private static final String SCRIPT = "javascript:saveSchema('')";

    public static final String SERVLET_NAME = "adhoc_schema_designer";

    public static final String SELECTED = "selected";

    public static final String MULTIVALUED = "mv";

    public static final String MODULE = "module";

    public static final String INUSE = "inuse";

    public static final String CANCEL = "cancel";

    public static final String PATH = "path";

    public static final String TRUE = "true";

    public static final String FALSE = "false";

    /**
     * Resolves to javascript:saveSchema('SchemaSaver');, whose argument equals SAVESCHEMA, the
     * module value that service compares against to choose the save path.
     */
    public static final String JAVASCRIPT_SAVESCHEMA = "javascript:saveSchema('"
            + SAVESCHEMA + "');";

    public static final String JAVASCRIPT_CANCEL = "javascript:cancel();";

    public static final String JAVASCRIPT_MAP = "javascript:map(";

    public static final String JAVASCRIPT_UNMAP = "javascript:unmap(";

    public static final String JAVASCRIPT_MAPALL = "javascript:mapall(";

    public static final String JAVASCRIPT_UNMAPALL = "javascript:unmapall(";

    public static final String JAVASCRIPT_END = ")";

    private static final String MAPPED = "mapped";

    private static final String UNMAPPED = "unmapped";

    private static final String MAPPEDMV = "mappedmv";

    private static final String UNMAPPEDMV = "unmappedmv";

    private static final String UICONTEXTVALUE = "report";

    private static final String PATHTEXT = "reportPath";

    private static final String ID = "id";

    /**
     * Source name passed to the trace and exception loggers in forwardToServlet and in the
     * single-valued limit check in service.
     */
    private String CLASS_NAME = "com.ibm.itim.adhocreport.webclient.AdhocSchemaDesignerServlet";

    /**
     * Cached Class objects for the two EJB home interfaces; each is loaded through classForName on
     * first use and then reused by every later lookup.
     */
    static Class adhocSchemaManagerHomeClass;

    static Class adhocSynchronizationScheduleManagerHomeClass;

    /**
     * The servlet service() handler
     * 
     * @param req
     *            - servlet request
     * @param res
     *            - servlet response
     */
    public synchronized void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        try {
            // getSession(false) does not create a session, so a null here means the session has
            // expired and the else branch sends the user to the logon page.
            HttpSession thisSession = req.getSession(false);
            if (thisSession != null) {
                // The authentication object built from the session's subject is passed as the
                // first argument to every bean call in this class.
                final Subject subject = (Subject) thisSession
                        .getAttribute("subject");
                final AuthenticationObject signedToken = AuthenticationObjectExtractor
                        .getAuthenticationObject(subject);

                String cancel = req.getParameter("cancel");
                // If the attribute is absent the handle is null and getEJBObject throws; the catch
                // below handles that the same way as a bean that has gone away.
                Handle schemaManagerHandle = (Handle) thisSession
                        .getAttribute(SCHEMA_MANAGER);
                try {
                    // The bean is reattached from its handle and getEntities is called on it; any
                    // failure in these calls drops the handle from the session, so a new bean is
                    // created further down.
                    schemaManager = (AdhocSchemaManager) schemaManagerHandle
                            .getEJBObject();
                    List entities = (List) schemaManager
                            .getEntities(signedToken);
                    // A cancel=true post removes the bean and its session attribute, so the code
                    // below starts a fresh bean and whatever pending state the old one held is
                    // dropped.
                    if (TRUE.equals(cancel)) {
                        schemaManager.remove();
                        thisSession.removeAttribute(SCHEMA_MANAGER);
                        schemaManager = null;
                    }
                } catch (Exception e) {
                    // Clearing both the attribute and the field makes the role-gated block below
                    // create and store a new bean instead of retrying the failed one.
                    thisSession.removeAttribute(SCHEMA_MANAGER);
                    schemaManager = null;
                }
                // A new schedule-manager bean is created on each request only to read the
                // synchronization status; on the "Started" path it is removed before returning.
                AdhocSynchronizationScheduleManager manager = getSyncScheduleManager();
                SynchronizationStatus status = manager
                        .getSynchronizationStatus(signedToken);
                String currentStatus = status.getCurrentStatus();
                // While a synchronization reports "Started", the designer is not shown: the user
                // is sent to the report submenu with a localized message, and no mapping change is
                // applied or saved.
                if (currentStatus != null && currentStatus.equals("Started")) {
                    Locale locale = getLocale(req);
                    I18NMessage adhoclabels = new I18NMessage(locale,
                            "reportingLabels");
                    String syncMessage = adhoclabels
                            .getMessage("schDesSyncInProgress");
                    forwardToServlet(req, res, "report_submenu_servlet",
                            "runReport", syncMessage);
                    manager.remove();
                    return;
                }

                // Only users whose system role category is 2 or higher get a page; for lower
                // categories outputXML stays empty and nothing is built.
                UserAuthInfo userContext = getUserAuthInfo(req);
                int systemRoleCat = userContext.getSystemRoleCategory();
                String outputXML = "";
                boolean pageGenerationDone = false;

                if (systemRoleCat >= 2) {
                    // A new bean is created with the request locale and its handle is stored in
                    // the session, so the next request can reattach to the same bean.
                    if (schemaManager == null) {
                        Locale locale = getLocale(req);
                        AdhocSchemaManagerHome schemaManagerHome = (AdhocSchemaManagerHome) EJBFactory
                                .getHome(
                                        "wf_ejb.enroleejb.AdhocSchemaManagerHome",
                                        adhocSchemaManagerHomeClass == null ? (adhocSchemaManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.AdhocSchemaManagerHome"))
                                                : adhocSchemaManagerHomeClass);
                        schemaManager = schemaManagerHome.create(locale);
                        schemaManagerHandle = schemaManager.getHandle();
                        thisSession
                                .setAttribute(SCHEMA_MANAGER, schemaManagerHandle);
                    }
                    String module = req.getParameter(MODULE);
                    String cueLabel = null;
                    // errorMessage is present when forwardToServlet sent the request back here;
                    // the page is rendered straight away with a null cue, and no posted mapping
                    // change is applied.
                    if (req.getParameter(ERROR_MESSAGE) != null) {
                        outputXML = toScreen(signedToken, req, res,
                                userContext, cueLabel);
                        pageGenerationDone = true;
                    } else {
                        // mapped and mappedmv are the hidden fields toScreen writes; the page
                        // posts the attributes moved into the mapped list as a colon-separated
                        // list.
                        String mapped = req.getParameter(MAPPED);
                        String mappedmv = req.getParameter(MAPPEDMV);
                        // The single-valued limit check runs only when the mapped field is
                        // present. It counts the single-valued attributes being mapped now plus
                        // the single-valued columns already mapped for the entity.
                        if (mapped != null) {
                            StringTokenizer strtok = new StringTokenizer(mapped,
                                    ":");
                            StringTokenizer mvstrtok = new StringTokenizer(
                                    mappedmv, ":");
                            int singleValuedCount = 0;
                            String getAttributesFor = req
                                    .getParameter(ENTITY);
                            // An empty or missing Entity parameter falls back to oldEntity, the
                            // entity that was shown on the page being posted.
                            if ((getAttributesFor == null)
                                    || (getAttributesFor.equals(""))) {
                                getAttributesFor = req.getParameter("oldEntity");
                            }
                            while (strtok.hasMoreTokens()) {
                                String attr = strtok.nextToken();
                                // isMultivalued matches the token against the entity's attributes
                                // ignoring case; a token that matches none counts as
                                // single-valued, because isMultivalued returns false for it.
                                Vector attrVector = (Vector) schemaManager
                                        .getAttributes(signedToken,
                                                getAttributesFor);
                                boolean mv = this.isMultivalued(attrVector, attr);
                                if (!mv) {
                                    singleValuedCount++;
                                }
                            }
                            // Already mapped columns are added to the count; for example, 100
                            // mapped single-valued columns plus 23 new single-valued tokens gives
                            // 123.
                            List attribs = (List) schemaManager.getColumns(
                                    signedToken, getAttributesFor, false);
                            Iterator itrEnt = attribs.iterator();
                            ColumnWrapper colWrap;
                            while (itrEnt.hasNext()) {
                                colWrap = (ColumnWrapper) itrEnt.next();
                                if (!colWrap.isMultiValued()) {
                                    singleValuedCount++;
                                }
                            }
                            // -1 means no limit. Only when the enrole.database properties name the
                            // database type as DB2 (compared ignoring case) does the limit become
                            // 122.
                            int maxLimit = -1;
                            
                            // Get the database type from properties file
                            if(PropertiesManager.gInstance().getProperties("enrole.database").getProperty("database.db.type").equalsIgnoreCase("DB2")) {
                            	maxLimit = 122;            	
                            }
                            
                            // With the example count of 123 against a limit of 122, the request is
                            // rejected: the exception is logged and the user is forwarded back to
                            // this servlet with the localized message.
                            if (maxLimit != -1 && singleValuedCount > maxLimit) {
                                Locale locale = getLocale(req);
                                // The first message token is the literal "122", which matches
                                // maxLimit; the second is the entity name.
                                Object[] tokens = { "122", getAttributesFor };
                                AdhocReportException e = new AdhocReportException(
                                        "com.ibm.itim.adhocreport.MAX_SV_ATTR_EXCEEDED",
                                        tokens);
                                traceLogger.exception(
                                        Level.DEBUG_MIN,
                                        CLASS_NAME,
                                        "service",
                                        e,
                                        e.getMessage());
                                // The forward adds errorMessage to the URL, which sends the next
                                // pass through the direct-render branch above. The return that
                                // follows means neither preserveOldState nor saveSchema runs.
                                forwardToServlet(req, res, SERVLET_NAME,
                                        "schemaDesigner",
                                        e.getMessage(locale));
                                return;
                            }
                        }
                    }
                    if (!pageGenerationDone) {
                        // A save post applies and persists the changes through saveSchema. A
                        // RemoteException only changes the cue to the failure message; any other
                        // exception reaches the outer catch.
                        if (SAVESCHEMA.equals(module)) {
                            try {
                                saveSchema(signedToken, req);
                                cueLabel = SAVE_SCHEMA_CUE;
                            } catch (RemoteException re) {
                                cueLabel = SAVE_SCHEMA_FAILED_CUE;
                            }
                        } else {
                            // Any other post applies the pending moves for the previously shown
                            // entity to the bean through preserveOldState, without calling
                            // saveColumns.
                            cueLabel = SCHEMA_DESIGNER_CUE;
                            preserveOldState(signedToken, req);
                        }
                        // toScreen reads the same request, so it sees the Entity, cancel and
                        // module parameters that were handled above.
                        outputXML = toScreen(signedToken, req, res,
                                userContext, cueLabel);
                    }
                }
                // send the page (if not empty) to the browser
                toHtml(outputXML, req, res);
            } else {
                // On an expired session, the localized timeout message is set as the request
                // attribute "message" and the request is forwarded to /logon.
                Locale locale = getLocale(req);
                I18NMessage i18NMessage = new I18NMessage(locale,
                        "tmsMessages");
                String message = i18NMessage
                        .getMessage("main.jsp.sessionTimeout");
                req.setAttribute("message", message);
                getServletContext().getRequestDispatcher("/logon").forward(req,
                        res);
            }
        } catch (Exception e) {
            // Any exception thrown in the session branch is logged twice, once through
            // StandardExceptionParameters and once through the trace logger, and then sent to the
            // report submenu with its message.
            StandardExceptionParameters.logException(
                    "com.ibm.itim.webclient.adhocreport.AdhocSchemaDesignerServlet",
                    "service",
                    e);
            traceLogger.exception(
                    Level.DEBUG_MIN,
                    "com.ibm.itim.webclient.adhocreport.AdhocSchemaDesignerServlet",
                    "service",
                    e,
                    e.getMessage());
            forwardToServlet(req, res, "report_submenu_servlet",
                    "runReport", e.getMessage());
        }
    }

    /**
     * Resolves the schedule-manager home through EJBFactory and creates a new bean on every call.
     * Errors from the lookup or create propagate to the caller, which in service is the outer
     * catch.
     */
    private AdhocSynchronizationScheduleManager getSyncScheduleManager()
            throws CreateException, NamingException, RemoteException {
        AdhocSynchronizationScheduleManagerHome home;
        home = (AdhocSynchronizationScheduleManagerHome) EJBFactory
                .getHome(
                        "wf_ejb.enroleejb.AdhocSynchronizationScheduleManagerHome",
                        adhocSynchronizationScheduleManagerHomeClass == null ? (adhocSynchronizationScheduleManagerHomeClass = classForName("com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationScheduleManagerHome"))
                                : adhocSynchronizationScheduleManagerHomeClass);
        AdhocSynchronizationScheduleManager manager = home.create();
        return manager;
    }

    /*
     * Helper method to forward message to a servlet
     */
    private void forwardToServlet(HttpServletRequest req,
            HttpServletResponse res, String URL, String scContext,
            String errorMessage) throws IOException, ServletException {
        // The session's last shortcut key is set to "runReport" whatever the target is; toScreen
        // sets it to "schemaDesigner" again when the designer page is rendered.
        HttpSession session = req.getSession(false);
        session.setAttribute("report_last_shortcut_key", "runReport");
        // The message travels both as a request attribute and in the query string. For example,
        // URL "adhoc_schema_designer" and context "schemaDesigner" build
        // "/adhoc_schema_designer?errorMessage=<message>&shortcutContext=schemaDesigner".
        req.setAttribute("message", errorMessage);
        try {
            RequestDispatcher dispatcher = getServletContext()
                    .getRequestDispatcher(
                            new StringBuffer().append("/").append(URL).append(
                                    "?").append(
                                    ERROR_MESSAGE).append("=")
                                    .append(errorMessage).append(
                                            "&shortcutContext=").append(
                                            scContext).toString());
            dispatcher.forward(req, res);
        } catch (Exception e) {
            // A failed lookup or forward is logged and rethrown as a ServletException that carries
            // only the message text.
            StandardExceptionParameters.logException(CLASS_NAME,
                    "forwardToServlet", e);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "forwardToServlet", e, e.getMessage());
            throw new ServletException(e.getMessage());
        }
    }

    /* Calculate xml for the Schema designer page */
    private String toScreen(AuthenticationObject signedToken,
            HttpServletRequest req, HttpServletResponse res,
            UserAuthInfo userAuthInfo, String cueLabel) throws IOException,
            RemoteException, ServletException, SQLException, NamingException,
            InvalidEntityException, SchemaException, ApplicationException {
        // The Labels, reportingLabels, Messages and CustomLabels bundles are all opened for the
        // request locale. Page text comes mainly from reportingLabels, and getLabel uses these
        // same bundles when resolving entity and attribute names.
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");

        I18NMessage messages = new I18NMessage(locale,
                "Messages");
        I18NMessage customLabels = new I18NMessage(locale,
                "CustomLabels");

        // getSession() is called without an argument and would create a session, but service calls
        // this only after confirming that one exists.
        HttpSession session = req.getSession();

        String loggedInUserDN = userAuthInfo.getUserDN();
        String loggedInOrganizationName = userAuthInfo.getOrgDN();

        // construct the combo box values for entitites
        StringBuffer xml = new StringBuffer("");

        // Page Tag
        Tag page = new Tag("page");
        // The page element nests head, with the path and final-path breadcrumb, then body, help
        // icon, cue and form; each open() here is matched by a close() further down in reverse
        // order.
        page.addAttribute("name", adhoclabels.getMessage(PAGE_NAME));
        xml.append(page.open());

        // Head Tag
        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());
        Tag path = new Tag(PATH, labels.getMessage(PATHTEXT));
        xml.append(path.toString());
        Tag pathFinal = new Tag("finalPath",
                adhoclabels.getMessage(PAGE_NAME));
        xml.append(pathFinal.toString());
        xml.append(pathInfo.close());

        xml.append(head.close());

        String helpTopic = "ADHOC_SCHEMA_DESIGNER";
        Tag body = new Tag("body");

        body.addAttribute("action",
                SERVLET_NAME);
        xml.append(body.open());

        xml.append(HelpUtil.constructHelpIcon(getServletConfig()
                .getServletContext(), req, helpTopic));

        // cueLabel picks the instruction text above the form; on the errorMessage path it is null
        // and is passed to getMessage as is.
        Tag cue = new Tag("cue", adhoclabels.
                getMessage(cueLabel));
        xml.append(cue.toString());

        Tag form = new Tag("form");
        form.addAttribute("submitButton",
                FALSE);
        xml.append(form.open());

        String entityParam = req.getParameter(ENTITY);
        String cancel = req.getParameter(CANCEL);
        String module = req.getParameter(MODULE);
        // After a cancel or a save, no entity is treated as selected. The drop-down then shows the
        // placeholder option, and the attribute lists and Submit and Cancel buttons are left out.
        if (TRUE.equals(cancel) || SAVESCHEMA.equals(module)) {
            entityParam = null;
        }

        Tag formElement, cell;
        formElement = new Tag(
                "formElement");
        formElement.addAttribute("label",
                adhoclabels.getMessage(ENTITIES));
        xml.append(formElement.open());
        cell = new Tag("select");
        cell.addAttribute(ID, ENTITY);
        cell.addAttribute("name", ENTITY);
        cell.addAttribute(SELECT_ACTION, SCRIPT);
        xml.append(cell.open());
        Tag option;

        if (entityParam == null) {
            // The placeholder option uses the localized "select type" text as both its label and
            // its value.
            option = new Tag("option", labels.getMessage(SELECT_TYPE));
            option.addAttribute("value", labels.getMessage(SELECT_TYPE));
            option.addAttribute("name", ENTITY);
            xml.append(option.toString());
        }
        Collection entities = schemaManager.getEntities(signedToken);
        String entity;
        List sortedList = new Vector();
        HashMap map = new HashMap();
        String label;
        Iterator itrEnt = entities.iterator();
        while (itrEnt.hasNext()) {
            entity = (String) itrEnt.next();
            // The category label is tried first, for example "ObjectProfileCategory.Person".
            // getLabel returns the key unchanged when no bundle has it, so an unchanged result
            // falls back to the label for "Person" itself.
            label = getLabel(CATEGORY_PREFIX + entity, locale);
            if (label.equals(CATEGORY_PREFIX + entity)) {
                label = getLabel(entity, locale);
            }
            // To identify if synchronize attributes is done for this entity
            // we check whether its present in mapping table or not.
            HashMap hmap = schemaManager.getColumns(signedToken, false);
            // An entity that already has mapped columns gets "*" appended to its label, for
            // example "Person*".
            if (hmap.get(entity) != null) {
                label = label + "*";
            }
            sortedList.add(label);
            // The map is keyed by display label, so if two entities end up with the same label,
            // the later put wins and both options carry that entity's value.
            map.put(label, entity);
        }

        // Sorting is plain String natural order: it is case-sensitive, and a label's "*" suffix
        // takes part in the comparison.
        Collections.sort(sortedList);
        itrEnt = sortedList.iterator();
        while (itrEnt.hasNext()) {
            label = (String) itrEnt.next();
            entity = (String) map.get(label);
            option = new Tag("option", TextUtility
                    .escapeSpecialCharacters(label));
            option
                    .addAttribute("value", TextUtility
                            .escapeSpecialCharacters(entity));
            // The option whose value equals the posted Entity is marked selected, so the drop-down
            // keeps the user's choice after a post.
            if (entity.equals(entityParam)) {
                option.addAttribute(SELECTED, TRUE);
            }
            xml.append(option.toString());
        }
        xml.append(cell.close());
        xml.append(formElement.close());

        // The two attribute lists, the four move buttons and the per-column in-use fields are
        // built only when an entity is selected.
        if (entityParam != null) {
            Tag tableForRowElement = new Tag("tableForRow");
            tableForRowElement.addAttribute(MAPPEDVAR, adhoclabels
                    .getMessage(MAPPEDATTRS));
            tableForRowElement.addAttribute(UNMAPPEDVAR, adhoclabels
                    .getMessage(UNMAPPEDATTRS));
            xml.append(tableForRowElement.open());

            Tag firstSelectElement = new Tag("firstselect");
            xml.append(firstSelectElement.open());

            List attribs = null;
            if (entityParam == null) {
                attribs = new Vector();
            } else {
                attribs = (List) schemaManager.getAttributes(signedToken,
                        entityParam);
            }

            // The list width is the longest attribute label, with a floor of 30 characters, times
            // 10 pixels. For example, a longest label of 42 characters gives "420px", and if every
            // label is 30 characters or shorter the width is "300px".
            int labelLength = 30;
            itrEnt = attribs.iterator();
            ColumnWrapper colWrap;
            while (itrEnt.hasNext()) {
                colWrap = (ColumnWrapper) itrEnt.next();
                String key = getLabel(colWrap.getAttributeName(), locale);
                if (key.length() > labelLength) {
                    labelLength = key.length();
                }
            }
            String width = new StringBuffer().append((labelLength * 10)).append(
                    "px").toString();

            cell = new Tag("select");
            cell.addAttribute(ID, "unmappedattribute");
            cell.addAttribute("name", "unmappedattribute");
            cell.addAttribute("size", "10");
            cell.addAttribute("width", width);
            cell.addAttribute("style", new StringBuffer().append("width:")
                    .append(width).toString());
            cell.addAttribute("multiple", TRUE);
            xml.append(cell.open());

            // The unmapped list holds every attribute of the entity that is not among its mapped
            // columns, as worked out by calcDiff.
            attribs = calcDiff(attribs, (List) schemaManager.getColumns(
                    signedToken, entityParam, false));
            sortedList.clear();
            map.clear();
            itrEnt = attribs.iterator();
            String key;
            while (itrEnt.hasNext()) {
                colWrap = (ColumnWrapper) itrEnt.next();
                key = getLabel(colWrap.getAttributeName(), locale);
                // Supervisor and manager attributes have their raw attribute name appended to the
                // label, for example "Manager [manager]". The comparison ignores case, but the
                // appended name keeps the attribute's own case.
                if (colWrap.getAttributeName().equalsIgnoreCase("ersupervisor")
                        || colWrap.getAttributeName().equalsIgnoreCase(
                                "manager")) {
                    key = key + " [" + colWrap.getAttributeName() + "]";
                }
                sortedList.add(key);
                // As with entities, an attribute label that occurs twice keeps only the last
                // ColumnWrapper in the map, so both options carry the same value.
                map.put(key, colWrap);
            }
            Collections.sort(sortedList);
            itrEnt = sortedList.iterator();
            while (itrEnt.hasNext()) {
                String attrDisp = (String) itrEnt.next();
                colWrap = (ColumnWrapper) map.get(attrDisp);
                String attr = colWrap.getAttributeName();

                option = new Tag("option", attrDisp);
                option.addAttribute("value", attr);
                // The mv attribute is the text "true" or "false" from isMultiValued, so the page
                // can tell multi-valued attributes apart when they are moved.
                option.addAttribute(MULTIVALUED, new StringBuffer().append("")
                        .append(colWrap.isMultiValued()).toString());
                xml.append(option.toString());
            }

            xml.append(cell.close());
            xml.append(firstSelectElement.close());

            Tag buttonElement = new Tag("topbutton");
            xml.append(buttonElement.open());
            // Four buttons follow: map and map all in the top position, unmap and unmap all in the
            // bottom position. Each calls its JavaScript function with an empty argument list.
            Button button = new Button(JAVASCRIPT_MAP + JAVASCRIPT_END, adhoclabels
                    .getMessage(MAP_ALT), MAP_IMAGE);
            xml.append(button.toString());
            xml.append(buttonElement.close());

            buttonElement = new Tag("topbutton");
            xml.append(buttonElement.open());
            button = new Button(JAVASCRIPT_MAPALL + JAVASCRIPT_END, adhoclabels
                    .getMessage(MAPALL_ALT), MAPALL_IMAGE);
            xml.append(button.toString());
            xml.append(buttonElement.close());

            buttonElement = new Tag("bottombutton");
            xml.append(buttonElement.open());
            button = new Button(JAVASCRIPT_UNMAP + JAVASCRIPT_END, adhoclabels
                    .getMessage(UNMAP_ALT), UNMAP_IMAGE);
            xml.append(button.toString());
            xml.append(buttonElement.close());

            buttonElement = new Tag("bottombutton");
            xml.append(buttonElement.open());
            button = new Button(JAVASCRIPT_UNMAPALL + JAVASCRIPT_END, adhoclabels
                    .getMessage(UNMAPALL_ALT), UNMAPALL_IMAGE);
            xml.append(button.toString());
            xml.append(buttonElement.close());

            Tag secondSelectElement = new Tag("secondselect");
            xml.append(secondSelectElement.open());

            cell = new Tag("select");
            cell.addAttribute(ID, "mappedattribute");
            cell.addAttribute("name", "mappedattribute");
            cell.addAttribute("size", "10");
            cell.addAttribute("width", width);
            cell.addAttribute("style", new StringBuffer().append("width:")
                    .append(width).toString());
            cell.addAttribute("multiple", TRUE);

            xml.append(cell.open());

            if (entityParam == null) {
                attribs = new Vector();
            } else {
                // The mapped list is built from the same mapped columns passed to calcDiff above,
                // so each attribute appears in exactly one of the two lists.
                attribs = (List) schemaManager.getColumns(signedToken, entityParam, false);
            }

            sortedList.clear();
            map.clear();
            itrEnt = attribs.iterator();
            while (itrEnt.hasNext()) {
                colWrap = (ColumnWrapper) itrEnt.next();
                key = getLabel(colWrap.getAttributeName(), locale);
                if (colWrap.getAttributeName().equalsIgnoreCase("ersupervisor")
                        || colWrap.getAttributeName().equalsIgnoreCase(
                                "manager")) {
                    key = key + " [" + colWrap.getAttributeName() + "]";
                }
                sortedList.add(key);
                map.put(key, colWrap);
            }

            HashMap columnsInuse = new HashMap();
            Collections.sort(sortedList);
            itrEnt = sortedList.iterator();
            while (itrEnt.hasNext()) {
                String attrDisp = (String) itrEnt.next();
                colWrap = (ColumnWrapper) map.get(attrDisp);
                String attr = colWrap.getAttributeName();

                option = new Tag("option", attrDisp);
                option.addAttribute("value", attr);
                // For each mapped column, the bean is asked whether that column is used in a
                // report or an ACI filter; the resulting "true" or "false" goes into the option's
                // inuse attribute and into columnsInuse.
                String inuse = new StringBuffer().append("").append(
                        schemaManager.columnBeingUsedInReportOrAciFilter(
                                signedToken, entityParam, colWrap)).toString();
                option.addAttribute(INUSE, inuse);
                option.addAttribute(MULTIVALUED, new StringBuffer().append("")
                        .append(colWrap.isMultiValued()).toString());
                xml.append(option.toString());
                columnsInuse.put(attr, inuse);
            }

            xml.append(cell.close());
            xml.append(secondSelectElement.close());

            xml.append(tableForRowElement.close());
            // One hidden "<attribute>_inuse" field per mapped column
            Set keySet = columnsInuse.keySet();
            Iterator itrKeySet = keySet.iterator();
            Object attr;
            Tag input;
            while (itrKeySet.hasNext()) {
                attr = itrKeySet.next();
                String inuse = columnsInuse.get(attr).toString();
                // The hidden field is named after the attribute, so "erroles" gives
                // "erroles_inuse". HashMap iteration order is unspecified, so these fields do not
                // come out in a fixed order.
                String attribute_inuse = new StringBuffer().append(attr).append(
                        "_").append(INUSE).toString();
                input = new Tag("input");
                input.addAttribute("type", "hidden");
                input.addAttribute("name", attribute_inuse);
                input.addAttribute("value", inuse);
                xml.append(input.toString());
            }
        }

        Tag button;
        if (entityParam != null) {

            // Submit and Cancel buttons are written only when an entity is selected. Submit runs
            // JAVASCRIPT_SAVESCHEMA, and Cancel runs cancel().
            button = new Tag("button");
            xml.append(button.open());
            Tag url = new Tag("url", JAVASCRIPT_SAVESCHEMA);
            xml.append(url.toString());
            Tag alt = new Tag("alt", labels
                    .getMessage(SUBMIT_ALT));
            xml.append(alt.toString());
            Tag image = new Tag("image", SUBMIT_IMAGE);
            xml.append(image.toString());
            xml.append(button.close());
        }

        if (entityParam != null) {
            button = new Tag("button");
            xml.append(button.open());
            Tag url = new Tag("url", JAVASCRIPT_CANCEL);
            xml.append(url.toString());
            Tag alt = new Tag("alt", labels
                    .getMessage(CANCEL_ALT));
            xml.append(alt.toString());
            Tag image = new Tag("image", CANCEL_IMAGE);
            xml.append(image.toString());
            xml.append(button.close());
        }

        String inputValue = "";
        // module defaults to SchemaDesigner, which service does not treat as a save, so a post
        // with this value applies the pending changes through preserveOldState.
        Tag input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", MODULE);
        input.addAttribute("value", SCHEMA_DESIGNER);
        xml.append(input.toString());

        // alertMessage and cannotDeleteMessage pass localized text from reportingLabels to the
        // page script as hidden values.
        inputValue = adhoclabels.getMessage(NOSELECTIONMESG);
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "alertMessage");
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        inputValue = adhoclabels.getMessage(CANNOTDELETEMESG);
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "cannotDeleteMessage");
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        String category = null;
        inputValue = "N";
        // isAccountEntity is "Y" only for entities whose category is Account or SystemUser,
        // compared ignoring case. These are the same categories for which saveSchema also maps the
        // owner column.
        if (entityParam != null) {
            category = SynchronizationHelper.getCategory(entityParam);
        }
        if (category != null
                && (category.equalsIgnoreCase("Account") || category
                        .equalsIgnoreCase("SystemUser"))) {
            inputValue = "Y";
        }
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "isAccountEntity");
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        inputValue = adhoclabels.getMessage(CANNOT_UNMAP_OWNER_MSG);
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "cannotUnmapOwnerMsg");
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        /*
         * Check if erpolicymembership column of ProvisioningPolicy entity is
         * currently mapped or not. This information is used while mapping
         * policies to enforce the erroles attribute of the Person be mapped, if
         * it is not already mapped.
         */
        inputValue = "N";
        Collection policyAttrs = this.schemaManager.getColumns(signedToken, 
            "ProvisioningPolicy", false);
        // A null column collection leaves the flag at "N". The loop stops at the first
        // erpolicymembership column, comparing names ignoring case.
        if (policyAttrs != null) {
            Iterator itrAttrs = policyAttrs.iterator();
            while (itrAttrs.hasNext()) {
                ColumnWrapper policyCol = (ColumnWrapper) itrAttrs.next();
                if (policyCol.getAttributeName().equalsIgnoreCase(
                    "erpolicymembership")) {
                    inputValue = "Y";
                    break;
                }
            }
        }
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "isPolicyMembershipMapped");
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        // The mapped, unmapped, mappedmv and unmappedmv fields start empty. On the next post,
        // service, preserveOldState and saveSchema read them as colon-separated attribute lists.
        inputValue = "";
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", MAPPED);
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        inputValue = "";
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", UNMAPPED);
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        inputValue = "";
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", MAPPEDMV);
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        inputValue = "";
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", UNMAPPEDMV);
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        // cancel starts empty; service and toScreen act on it only when it is posted as "true".
        inputValue = "";
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", CANCEL);
        input.addAttribute("value", inputValue);
        xml.append(input.toString());

        // oldEntity records which entity this page shows, so the next request applies the moved
        // attributes to that entity even if the drop-down has changed. The value is escaped the
        // same way as the option values.
        if (entityParam == null) {
            inputValue = "";
        } else {
            inputValue = entityParam;
        }
        input = new Tag("input");
        input.addAttribute("type", "hidden");
        input.addAttribute("name", "oldEntity");
        input.addAttribute("value", TextUtility
                .escapeSpecialCharacters(inputValue));
        xml.append(input.toString());
        xml.append(form.close());

        xml.append(body.close());
        xml.append(page.close());

        // Both shortcut attributes point back to this servlet under the "schemaDesigner" key,
        // replacing the "runReport" key that forwardToServlet may have set.
        session
                .setAttribute("report_last_shortcut_key",
                        "schemaDesigner");
        session.setAttribute("report_last_shortcut_url",SERVLET_NAME);

        return xml.toString();

    }

    /**
     * List of all attributes (object types) which are not mapped
     */
    private List calcDiff(List all, List mapped) {
        // The result keeps the order of all. Membership is tested with List.contains, so it
        // depends on ColumnWrapper equality. For example, all=[a,b,c] and mapped=[b] give [a,c].
        List unmapped = new Vector();
        Iterator itrAll = all.iterator();
        while (itrAll.hasNext()) {
            ColumnWrapper element = (ColumnWrapper) itrAll.next();
            if (!mapped.contains(element)) {
                unmapped.add(element);
            }
        }
        return unmapped;

    }

    /**
     * Looks up the display label for a key in the Labels, CustomLabels,
     * Messages and reportingLabels bundles, in that order.
     * 
     * @param key
     * @param locale
     * @return the label found, or the key itself if no bundle has it
     */
    private String getLabel(String key, Locale locale) {
        // A new I18NMessage is built for each bundle tried, so one call can create up to four
        // bundle objects. toScreen calls this method for every entity and for every attribute,
        // several times per attribute.
        String label = null;
        I18NMessage messages = new I18NMessage(locale,
                "Labels");
        label = messages.getMessage(key);

        // A bundle counts as a miss when getMessage gives back the key itself; only then is the
        // next bundle tried, and the last result is returned even if it is still the key.
        if (label.equals(key)) {
            messages = new I18NMessage(locale,
                    "CustomLabels");
            label = messages.getMessage(key);
            if (label.equals(key)) {
                messages = new I18NMessage(locale, "Messages");
                label = messages.getMessage(key);
                if (label.equals(key)) {
                    messages = new I18NMessage(locale,
                            "reportingLabels");
                    label = messages.getMessage(key);
                }
            }
        }
        return label;
    }

    /**
     * preserve old state across invocations of AdhocSchemaDesignerServlet by
     * applying the pending mappings of the previously selected entity.
     * 
     * @param signedToken
     * @param req
     * @throws RemoteException
     * @throws ApplicationException
     * @throws SQLException
     */
    private void preserveOldState(AuthenticationObject signedToken,
            HttpServletRequest req) throws RemoteException,
            ApplicationException, SQLException, NamingException,
            SchemaException {
        // Changes are applied to oldEntity, the entity shown on the previous page, not to the
        // newly chosen one. A cancel=true post, or an empty or missing oldEntity, skips all
        // changes.
        Locale locale = getLocale(req);
        String entity = req.getParameter("oldEntity");

        String cancel = req.getParameter(CANCEL);
        if (TRUE.equals(cancel)) {
            entity = null;
        }

        if (entity != null && !entity.equals("")) {
            // The entity's attributes are fetched once and used to look up whether each posted
            // token is multi-valued.
            Vector attrVector = (Vector) schemaManager.getAttributes(
                    signedToken, entity);

            String mapped = req.getParameter(MAPPED);
            String mappedmv = req.getParameter(MAPPEDMV);

            StringTokenizer strtok = new StringTokenizer(mapped, ":");
            StringTokenizer mvstrtok = new StringTokenizer(mappedmv, ":");
            while (strtok.hasMoreTokens()) {
                String attr = strtok.nextToken();
                boolean mv = this.isMultivalued(attrVector, attr);
                ColumnWrapper cw = new ColumnWrapper(entity, attr, entity,
                        attr, mv);
                // Each token becomes a column whose source and target names are both the entity
                // and the attribute. mapColumn only updates the bean here, and nothing is
                // persisted until saveSchema calls saveColumns.
                schemaManager.mapColumn(signedToken, entity, cw);
                // Mapping ProvisioningPolicy.erpolicymembership also maps Person.erroles as
                // multi-valued; this is the same pairing that toScreen reports through the
                // isPolicyMembershipMapped field.
                if (entity.equalsIgnoreCase("ProvisioningPolicy")
                    && attr.equalsIgnoreCase("erpolicymembership")) {
                    cw = new ColumnWrapper("Person", "erroles", "Person",
                        "erroles", true);
                    schemaManager.mapColumn(signedToken, "Person", cw);
                }
            }

            String unmapped = req.getParameter(UNMAPPED);
            String unmappedmv = req.getParameter(UNMAPPEDMV);

            strtok = new StringTokenizer(unmapped, ":");
            mvstrtok = new StringTokenizer(unmappedmv, ":");
            while (strtok.hasMoreTokens()) {
                String attr = strtok.nextToken();
                boolean mv = this.isMultivalued(attrVector, attr);
                ColumnWrapper cw = new ColumnWrapper(entity, attr, entity,
                        attr, mv);
                schemaManager.unmapColumn(signedToken, entity, cw);
                if (entity.equalsIgnoreCase("ProvisioningPolicy")
                    && attr.equalsIgnoreCase("erpolicymembership")) {
                    cw = new ColumnWrapper("Person", "erroles", "Person",
                        "erroles", true);
                    // Person.erroles is unmapped together with erpolicymembership only when
                    // columnBeingUsedInReportOrAciFilter returns false.
                    if (!schemaManager.columnBeingUsedInReportOrAciFilter(
                        signedToken, "Person", cw))
                        schemaManager.unmapColumn(signedToken, "Person", cw);
                }
            }
        }
    }

    /**
     * Used to save the schema, called when the schema designer page is
     * submitted
     * 
     * @param signedToken
     * @param req
     * @throws SQLException
     * @throws RemoteException
     * @throws ColumnInUseException
     * @throws ApplicationException
     */
    private void saveSchema(AuthenticationObject signedToken,
            HttpServletRequest req) throws SQLException, NamingException,
            RemoteException, ColumnInUseException, ApplicationException,
            SchemaException {
        Locale locale = getLocale(req);
        // Unlike preserveOldState, the save path reads the entity from the Entity parameter rather
        // than from oldEntity.
        String entity = req.getParameter(ENTITY);

        boolean attrMapped = false;
        String mapped = req.getParameter(MAPPED);
        String mappedmv = req.getParameter(MAPPEDMV);
        // attrMapped records whether the mapped list had at least one token before the loop below
        // uses the tokens up; it controls the owner mapping further down.
        StringTokenizer strtok = new StringTokenizer(mapped, ":");
        StringTokenizer mvstrtok = new StringTokenizer(mappedmv, ":");

        /* Remember whether any attribute is being mapped */
        if (strtok.countTokens() > 0) {
            attrMapped = true;
        }

        Vector attrVector = (Vector) schemaManager.getAttributes(signedToken,
                entity);
        while (strtok.hasMoreTokens()) {

            String attr = strtok.nextToken();
            boolean mv = this.isMultivalued(attrVector, attr);
            ColumnWrapper cw = new ColumnWrapper(entity, attr, entity, attr,
                    mv);
            schemaManager.mapColumn(signedToken, entity, cw);
            // The erpolicymembership pairing is repeated here, so saving a mapping of that column
            // also maps Person.erroles.
            if (entity.equalsIgnoreCase("ProvisioningPolicy")
                && attr.equalsIgnoreCase("erpolicymembership")) {
                cw = new ColumnWrapper("Person", "erroles", "Person",
                    "erroles", true);
                schemaManager.mapColumn(signedToken, "Person", cw);
            }
        }

        String unmapped = req.getParameter(UNMAPPED);
        String unmappedmv = req.getParameter(UNMAPPEDMV);

        strtok = new StringTokenizer(unmapped, ":");
        mvstrtok = new StringTokenizer(unmappedmv, ":");
        while (strtok.hasMoreTokens()) {

            String attr = strtok.nextToken();
            boolean mv = this.isMultivalued(attrVector, attr);
            ColumnWrapper cw = new ColumnWrapper(entity, attr, entity, attr,
                    mv);
            // Each unmapped token is removed from the entity's columns, using the same
            // case-insensitive multi-valued lookup as the mapping loop.
            schemaManager.unmapColumn(signedToken, entity, cw);
        }

        String category = SynchronizationHelper.getCategory(entity);
        // For Account and SystemUser entities, any save that maps at least one attribute also maps
        // the multi-valued owner column.
        if (attrMapped
                && category != null
                && (category.equalsIgnoreCase("Account") || category
                        .equalsIgnoreCase("SystemUser"))) {
            ColumnWrapper acctOwner = new ColumnWrapper(entity,
                    "owner", entity,
                    "owner", true);
            schemaManager.mapColumn(signedToken, entity, acctOwner);
        }
        // saveColumns is called last, after every map and unmap call above has been made on the
        // bean; if an earlier call throws, it is not reached.
        schemaManager.saveColumns(signedToken);
    }

    /*
     * check if multivalued
     */
    private boolean isMultivalued(Vector attrVector, String attrName) {
        // Attribute names are compared ignoring case and the first match decides the result; a
        // name not found in the vector counts as single-valued.
        Iterator itrAttrs = attrVector.iterator();
        ColumnWrapper colWrap;
        while (itrAttrs.hasNext()) {
            colWrap = (ColumnWrapper) itrAttrs.next();
            if (attrName.equalsIgnoreCase(colWrap.getAttributeName())) {
                return colWrap.isMultiValued();
            }
        }
        return false;
    }

    /**
     * A missing class is turned into NoClassDefFoundError, which is an Error rather than an
     * Exception, so the catch (Exception) in service does not handle it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
