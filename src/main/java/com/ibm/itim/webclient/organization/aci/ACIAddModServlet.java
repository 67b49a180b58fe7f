/*
 * Serves the page on which a user adds a new ACI or edits an existing one. service reads the
 * operation, entity type and entity DN from the session. It stores the organization DN used for
 * the navigation path as orgDNforSearch and, for "add" or "modify", prepares the working
 * AccessRight under the session key newACI. createACIAddModifyScreen then reads newACI and other
 * session values back and emits page XML from Tag objects, which toHtml renders; a "DISPLAY"
 * operation skips preparation and renders whatever the session already holds. Category lookups try
 * an ACIManager EJB first and fall back to the local auxiliary-class mapping.
 */
package com.ibm.itim.webclient.organization.aci;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.ACIManager;
import com.ibm.itim.apps.ejb.organization.ACIManagerHome;
import com.ibm.itim.apps.util.CategoryClassOperations;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ACICopyHelper;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps no per-request instance state; everything that must survive between requests lives in the
 * HttpSession, and the only fields are two lazily filled static Class caches used for EJB lookup
 * and logging.
 */
public class ACIAddModServlet extends ListRenderingServlet implements ACIConstants {

    /**
     * Renders the page for adding or modifying an ACI
     * 
     * @param req client's HttpServletRequest
     * @param res client's HttpServletResponse
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException,
            IOException {

        // The content type is set before the session check, so it applies both when the user is
        // forwarded to logon and when the page is rendered.
        setUTF8ContentType(res);

        // Get the user session if one is in existence
        HttpSession session = req.getSession(false);

        // If no session exists, the user has not logged on yet.
        if (session == null) {
            // User has not logged on yet
            forwardToLogonWhenSessionTimedOut(req, res);
        }
        else {
            // Obtain resource bundle
            Locale locale = getLocale(req);
            // Only the "Labels" bundle is needed here, and only as an argument to createNewACI;
            // the rendering method loads its own bundles.
            I18NMessage labels = new I18NMessage(locale, "Labels");
            UserAuthInfo userAuthInfo = getUserAuthInfo(req);
            // Becomes "aci_add" or "aci_mod" below and is stored in the session, where
            // createACIAddModifyScreen reads it to pick the help topic.
            String mainAction = null;

            // Get the entity type, task, entity name
            String entityType = (String) session.getAttribute("entity_type");
            // Replaced below by the ACIListServlet.ENTITY_DN session attribute, which must be a DN
            // string because it is parsed into a DistinguishedName for non-organization entities.
            String entityName = "";
            String operation = (String) session.getAttribute("operation");
            // Stays null on "DISPLAY", in which case the session's existing newACI is rendered as
            // is.
            AccessRight newACI = null;

            if (operation == null) {
                log("ACIAddModServlet : service: action is NULL", null);
                // Display error page
                displayErrorMessage(req, "ACI_PROCESSING_ERROR");
            }

            if (userAuthInfo == null) {
                log("ACIAddModServlet : service: USER AUTH INFO is NULL", null);
                // Display error page
                displayErrorMessage(req, "ACI_PROCESSING_ERROR");
            }
            // The entity DN is used to find the org DN for the system role search.
            entityName = (String) session.getAttribute("ACIListServlet.ENTITY_DN");
            // Each of these checks logs and asks for the error page; the entity DN and type read
            // here decide which DN is stored as orgDNforSearch below.
            if (entityName == null) {
                log("ACIAddModServlet : service: ENTITY DN is NULL", null);
                // Display error page
                displayErrorMessage(req, "ACI_PROCESSING_ERROR");
            }

            if (entityType == null) {
                log("ACIAddModServlet : service: ENTITY TYPE is NULL", null);
                // Display error page
                displayErrorMessage(req, "ACI_PROCESSING_ERROR");
            }

            // Organizations and the root are their own search context; any other entity type needs
            // its owning organization resolved through the ACIManager.
            if (!entityType.equals("Organization") && !entityType.equals("root")) {

                // The manager comes from ACIListServlet rather than this class's
                // getACIManagerRemote, so both servlets share the same lookup for this call.
                ACIManager aciManager = ACIListServlet.getACIManagerInterface();
                String orgDN = "";
                try {

                    // The caller's JAAS Subject is kept in the session under "subject" and
                    // converted to the AuthenticationObject that ACIManager calls require.
                    DistinguishedName targetCtxDN = new DistinguishedName(entityName);
                    Subject subject = (Subject) req.getSession().getAttribute("subject");

                    AuthenticationObject authObj = AuthenticationObjectExtractor
                            .getAuthenticationObject(subject);
                    // Resolves the organization that contains the target entity; that
                    // organization's DN, not the entity's own DN, becomes the search base for the
                    // path.
                    orgDN = aciManager.getOrgDN(authObj, targetCtxDN).toString();
                } catch (ApplicationException e) {
                    log("ACIAddModServlet : service: AppProcessingException : "
                            + entityName, e);
                    // Both failure types are logged with the entity DN and rethrown as a
                    // ServletException with no message, so the cause is only visible in the debug
                    // log.
                    throw new ServletException();
                } catch (RemoteException e) {
                    log("ACIAddModServlet : service: RemoteException : "
                            + entityName, e);
                    throw new ServletException();
                }

                // set orgDN to session variable for use in retrieving its
                // organization for creating path
                // in ACIPathMaker.getListPath()
                if (orgDN != null) {
                    // Downstream path building reads this key regardless of entity type, so both
                    // branches store a value under the same name.
                    session.setAttribute("orgDNforSearch", orgDN);
                }
            } else {
                // set orgDN to session variable for use in retrieving its
                // organization for creating path
                // in ACIPathMaker.getListPath()
                if (entityName != null) {
                    // For an organization or the root, the entity DN itself is the organization
                    // DN, so no remote lookup is needed.
                    session.setAttribute("orgDNforSearch", entityName);
                }
            }

            // Any operation other than "DISPLAY" rebuilds the working ACI; values other than "add"
            // and "modify" fall through with newACI still null and only log.
            if (!operation.equals("DISPLAY")) {
                // Are we adding a new aci to existing list?
                if (operation.equals("add")) {

                    /**
                     * RBAC: Scenario can be i) Defined ACI, which then sets the
                     * customClass to the target. ii) Select ACI, which sets the
                     * customClass to "aciForCategorySelect"
                     * 
                     */
                    String customClass = req.getParameter("customClass");

                    // Update session variable: customClass
                    if ((customClass != null) && (!customClass.equals(""))) {
                        // Stored so the choice survives the class-selection round trip; an empty
                        // parameter leaves any earlier session value in place.
                        session.setAttribute("customClass", customClass);
                    }

                    // Declared outside the if because it is used only on the early-return path
                    // below.
                    RequestDispatcher dispatcher = null;

                    // If no custom class is given, the class selection page
                    // must be displayed first
                    if ((customClass == null) || (customClass.equals(""))) {

                        // include, not forward, is used, and the method returns right away, so the
                        // class-selection page is the whole response and no ACI is created yet.
                        dispatcher = this.getServletContext().getRequestDispatcher("/aci_class");
                        dispatcher.include(req, res);
                        return;
                    }

                    // Check if RBAC category ACI is being added!!
                    /**
                     * RBAC: Scenario can be i) Defined ACI, which then sets the
                     * customClass to the target. ii) Select ACI, which sets the
                     * customClass to "aciForCategorySelect"
                     */
                    if ((customClass != null) && (customClass.equals("aciForCategorySelect"))) {
                        // Get the category selected from the list
                        String selectedCategory = req.getParameter("aciCategory");

                        // Update session variable: category
                        session.setAttribute("category", selectedCategory);

                        // Category selection is translated into a real target: the chosen category
                        // name maps to its auxiliary class, which replaces the placeholder
                        // "aciForCategorySelect" as the ACI target.
                        customClass = CategoryClassOperations
                                .getAuxiliaryClassName(selectedCategory);
                    }

                    /**
                     * We are here either because: i) customClass is selected,
                     * which becomes the ACI target. ii) The category is
                     * selected, from which we get the auxiliary class name.
                     */
                    newACI = createNewACI(customClass, labels);
                    // Set only after createNewACI succeeds, so mainAction always describes the ACI
                    // that is stored under newACI.
                    mainAction = "aci_add";

                    // Update session variable: mainAction
                    if (mainAction != null) {
                        session.setAttribute("mainAction", mainAction);
                    }

                }

                // Are we modifying a selected aci?
                else if (operation.equals("modify")) {

                    // The list is the one shown on the ACI list page; the selected row index below
                    // is an index into this Vector.
                    Vector aciList = (Vector) session.getAttribute("aci_list");

                    if (aciList == null) {

                        log("ACIAddModServlet : service: ACI LIST IS NULL", null);
                        // Display error page
                        displayErrorMessage(req, "ACI_PROCESSING_ERROR");
                    }

                    if (aciList.isEmpty()) {

                        log("ACIAddModServlet : service: ACI LIST IS EMPTY", null);
                        // Display error page
                        displayErrorMessage(req, "ACI_PROCESSING_ERROR");
                    }

                    // Get the currently selected ACI for modification. Use a
                    // copy of it in case of UI abort

                    // Determine which aci row was modified.

                    // Store the selected aci in the user session.
                    String aciCountStr = req.getParameter("selectedACI");

                    // A fresh selection from the request wins and is remembered; on a return trip
                    // without the parameter, such as coming back from a sub-page, the earlier
                    // selection is reused from the session.
                    if ((aciCountStr != null) && (!aciCountStr.equals(""))) {
                        session.setAttribute("selectedACI", aciCountStr);
                    }
                    else {
                        // If neither the request nor the session has a selection, aciCountStr
                        // stays null and the Integer constructor below throws
                        // NumberFormatException.
                        aciCountStr = (String) session.getAttribute("selectedACI");
                    }

                    if (aciList.isEmpty()) {

                        log("ACIAddModServlet : service: ACI COUNT IS NULL", null);
                        // Display error page
                        displayErrorMessage(req, "ACI_PROCESSING_ERROR");
                    }

                    // Get the ACI the user selected
                    Integer aciCountInt = new Integer(aciCountStr);
                    // The value is a zero-based Vector index: selectedACI "2" picks the third ACI;
                    // a value at or beyond the list size makes elementAt throw
                    // ArrayIndexOutOfBoundsException.
                    int aciCount = aciCountInt.intValue();

                    // The list entry itself is not edited; the user works on the copy stored as
                    // newACI.
                    AccessRight oldACI = (AccessRight) aciList.elementAt(aciCount);
                    // ACICopyHelper supplies the working copy that is edited and stored under
                    // newACI, while oldACI keeps the list entry for later requests.
                    newACI = ACICopyHelper.copyACI(oldACI);

                    // Keep the original ACI in the session
                    if (oldACI != null) {
                        // Stored alongside newACI so a later request can compare or replace the
                        // original entry.
                        session.setAttribute("oldACI", oldACI);
                    }

                    mainAction = "aci_mod";

                    // Update session variable: mainAction
                    if (mainAction != null) {
                        session.setAttribute("mainAction", mainAction);
                    }
                }

                // A null newACI here means the operation was neither "add" nor "modify", or the
                // copy returned null; the session keeps whatever newACI it had before.
                if (newACI == null) {

                    log("ACIAddModServlet : service: NEW ACI IS NULL AFTER THE COPY ", null);
                }

                // Now update session variables: newACI
                if (newACI != null) {
                    // The rendering method reads the ACI only from the session, never from a local
                    // variable, so this store must happen before createACIAddModifyScreen is
                    // called.
                    session.setAttribute("newACI", newACI);
                }

            }

            /***
             * Create the content & present to screen.
             */
            String content = createACIAddModifyScreen(req);
            // Every branch that does not return early ends here, so the page is rendered from
            // session state on add, modify and DISPLAY alike.
            toHtml(content, req, res);
        }
    }

    /**
     * Creates the output xml using the output Tag objects. This xml will
     * represent the details of the ACI being added or modified.
     * 
     * @param req client's HttpServletRequest
     * @return the xml which will be formatted to represent HTML
     */
    private String createACIAddModifyScreen(HttpServletRequest req) throws ServletException,
            IOException {

        // Default behavior if aborted
        setAbortURL(req, "aci_list");

        // Uses getSession(false); service only calls this method after confirming a session
        // exists.
        HttpSession session = req.getSession(false);

        // entity_name is a separate session attribute from the ENTITY_DN that service uses, and it
        // is read here only for the null check.
        String entityType = (String) session.getAttribute("entity_type");
        String entityName = (String) session.getAttribute("entity_name");
        String mainAction = (String) session.getAttribute("mainAction");

        // This is the ACI prepared by service on this request or an earlier one; every field on
        // the page is filled from it.
        AccessRight newACI = (AccessRight) session.getAttribute("newACI");
        String customClass = null;
        Locale locale = getLocale(req);

        // CustomLabels localizes the ACI target class name, Labels holds field and button
        // captions, and Messages holds the cue, error and popup texts.
        I18NMessage customLabels = new I18NMessage(locale, "CustomLabels");
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage messages = new I18NMessage(locale, "Messages");

        // User authorization information.
        getUserAuthInfo(req);

        // The same null check is repeated in the else below, which guards the reads of name,
        // target, scope and permissions.
        if (newACI == null) {

            log("ACIAddModServlet : createACIAddModifyScreen() : NEW ACI IS NULL", null);
            // Display error page
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        if (entityType == null) {
            log("ACIAddModServlet : createACIAddModifyScreen() : entityType IS NULL", null);
            // Display error page
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        if (entityName == null) {
            log("ACIAddModServlet : createACIAddModifyScreen() : entityName IS NULL", null);
            // Display error page
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        if (mainAction == null) {
            log("ACIAddModServlet : createACIAddModifyScreen() : MAIN ACTION IS NULL", null);
            // Display error page
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        // Allocate & initialize variables.

        boolean singleRadio = true;
        // Single scope is the default, so a scope value other than "single" or "subtree" still
        // shows the single radio selected.
        boolean subtreeRadio = false;
        String name = null;
        String target = null;
        String scope = null;
        Collection permissions = null;
        String category = null;

        if (newACI == null) {
            log("ACIAddModServlet : createACIAddModifyScreen() : NEW ACI IS NULL", null);
            // Display error page
            displayErrorMessage(req, "ACI_PROCESSING_ERROR");
        }

        else {

            // Read the values from the ACI
            name = newACI.getName();

            // The target is the class name the ACI applies to; it drives both the category lookup
            // and the target row shown further down.
            target = newACI.getTarget();

            // single/subtree scope
            scope = newACI.getScope();

            // permissions
            permissions = newACI.getPermissions();

            // Category derived from the target class
            category = getCategory(req, target);

            // Update session variable: category
            if (category != null) {
                // A category resolved from the target is remembered so later renders can reuse it
                // if the lookup yields nothing.
                session.setAttribute("category", category);
            }
            else {
                // Fallback when neither the ACIManager nor the auxiliary-class mapping knows the
                // target, for example the category stored by a category-based add in service.
                category = (String) session.getAttribute("category");
            }

            // scope related
            if (scope.equals("single")) {
                // Exactly one of the two scope flags is true, so exactly one radio of the pair is
                // marked checked.
                singleRadio = true;
                subtreeRadio = false;
            } else if (scope.equals("subtree")) {
                singleRadio = false;
                subtreeRadio = true;
            }

        }

        // The defaults mean "none" is checked unless the permission scan below finds a grant or
        // deny for a class right.
        boolean grantRadio = false;
        boolean denyRadio = false;
        boolean noneRadio = true;

        // XML string representing page content.
        StringBuffer xml = new StringBuffer("");

        // page attributes
        Tag page = new Tag("page");
        // The page name tells the XML-to-HTML renderer which page layout to use; each Tag is
        // appended with open() and later close(), so closes must come in reverse order to keep the
        // nesting valid.
        page.addAttribute("name", "aci_attribute_detail");
        xml.append(page.open());

        // Page header with the navigation path.
        Tag head = new Tag("head");
        xml.append(head.open());

        Tag pathInfo = new Tag("pathInfo");
        // The text direction comes from the Labels bundle's locale, so right-to-left languages lay
        // out the path correctly.
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
        xml.append(pathInfo.open());

        // The path is built from request and session state, including the orgDNforSearch value
        // that service stored.
        String pathText = ACIPathMaker.getPath(req);
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());

        // An empty suffix is passed here; the add-role button further down builds its own final
        // path with "aciSearchForGroup".
        String finalPath = ACIPathMaker.getFinalPath(req, "");
        // Add the final path for use by the pages reached from this one
        Tag pathFinal = new Tag("finalPath", finalPath);
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());
        xml.append(head.close());

        // process aci page
        Tag body = new Tag("body");
        // Submitting the form posts to aci_control with the "submit_aci" operation, the same call
        // the submit button at the bottom of the page makes.
        body.addAttribute("action", "javascript:submitInACI(document.forms['body'],'aci_control','submit_aci')");
        xml.append(body.open());

        String cueMessage = messages.getMessage("aciDetailCue");
        Tag cue = new Tag("cue", cueMessage);
        xml.append(cue.toString());

        // Help topic for Add & Modify ACI, depending on the UI context
        String uiContext = UIContext.getUIContext(req);
        String helpTopic = "";
        // Help topics depend on both the UI context and whether this is an add or a modify; a
        // context other than myOrganization or provisioning gets an empty topic.
        if (uiContext.equals("myOrganization")) {
            if (mainAction.equals("aci_add")) {
                helpTopic = "ORG_ACI_LISTTAB_ADD_aciDetail";
            }
            else {
                helpTopic = "ORG_ACI_LISTTAB_MODIFY";
            }
        }
        else if (uiContext.equals("provisioning")) {
            if (mainAction.equals("aci_add")) {
                helpTopic = "PROVISIONING_ACI_LISTTAB_ADD_aciDetail";
            }
            else {
                helpTopic = "PROVISIONING_ACI_LISTTAB_MODIFY";
            }
        }
        // The help icon sits between the cue and the first list, so its position in the XML
        // decides where it appears on the page.
        xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req,
                helpTopic));

        // First list: the ACI detail rows for name, category, scope, target class and filter.
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "1");
        list.addAttribute("style", "colorHeader");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        listHeader.addAttribute("name", "List1");
        xml.append(listHeader.open());

        String detailsLabel = labels.getMessage("details");
        Tag colHeader2 = new Tag("colHeader", detailsLabel);
        xml.append(colHeader2.toString());

        String valuesLabel = labels.getMessage("values");
        Tag colHeader3 = new Tag("colHeader", valuesLabel);
        xml.append(colHeader3.toString());

        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // Setting the check for form been present
        Input hiddenField1 = new Input("hidden", "formPresent", "true");
        // A marker the receiving servlet can test to tell a posted form from a plain navigation
        // request.
        xml.append(hiddenField1.toString());

        // Hidden field carrying the category as context
        Tag context1 = new Tag("input");
        // The category travels with the form as the hidden "context" field, so the control servlet
        // knows the category without reading it from the session.
        context1.addAttribute("type", "hidden");
        context1.addAttribute("name", "context");

        // The category label key is built by prefixing the category: category "Person" looks up
        // "ObjectProfileCategory.Person"; a null category gives the key
        // "ObjectProfileCategory.null".
        String UICategoryLabel = labels.getMessage("ObjectProfileCategory."
                + category);

        // The raw category name, not the localized label, is posted, so the receiving side gets a
        // stable key independent of the user's locale.
        context1.addAttribute("value", category);
        xml.append(context1.toString());

        Tag row1 = new Tag("row");
        xml.append(row1.open());

        // Supplies the localized text for a missing-name message to the page's client-side script.
        Input hiddenField2 = new Input("hidden", "checkboxMessage", messages
                .getMessage("MISSING_NAME_ATTRIBUTE"));
        xml.append(hiddenField2.toString());

        String aciNameLabel = labels.getMessage("aciName");
        Tag cell1 = new Tag("data", aciNameLabel);
        xml.append(cell1.toString());

        Tag celltest = new Tag("data");
        xml.append(celltest.open());

        Tag inName = new Tag("input");
        inName.addAttribute("name", "aciName");
        // The stored name is escaped before being placed in the value attribute, so characters
        // that are special in the page markup do not break it; a new ACI starts with an empty
        // name.
        inName.addAttribute("value", TextUtility.escapeSpecialCharacters(name));
        inName.addAttribute("type", "text");
        inName.addAttribute("size", "60");
        xml.append(inName.toString());

        xml.append(celltest.close());
        xml.append(row1.close());

        // Category row
        Tag row12 = new Tag("row");
        xml.append(row12.open());

        String contextLabel = labels.getMessage("aciCategory");
        Tag cell2 = new Tag("data", contextLabel);
        xml.append(cell2.toString());

        Tag cell5 = new Tag("data", UICategoryLabel);
        xml.append(cell5.toString());

        xml.append(row12.close());

        Tag row19 = new Tag("row");
        xml.append(row19.open());

        String scopeLabel = labels.getMessage("scope");
        Tag cell32 = new Tag("data", scopeLabel);
        xml.append(cell32.toString());

        Tag cell8in = new Tag("data");
        xml.append(cell8in.open());

        Tag a = new Tag("input");
        a.addAttribute("name", "scopeRadio");
        a.addAttribute("value", "single");
        a.addAttribute("type", "radio");

        // Only the selected radio gets a checked attribute; the renderer treats its presence, not
        // its value, as the selection.
        if (singleRadio) {
            a.addAttribute("checked", "true");
        }

        // The caption is written between open() and close(), so it becomes the content of the
        // radio input element.
        xml.append(a.open());

        String single = labels.getMessage("single");
        xml.append(single);
        // Both scope radios share the name "scopeRadio", so the browser lets the user pick only
        // one and posts "single" or "subtree".
        xml.append(a.close());

        Tag b = new Tag("input");
        b.addAttribute("name", "scopeRadio");
        b.addAttribute("value", "subtree");
        b.addAttribute("type", "radio");

        if (subtreeRadio) {
            b.addAttribute("checked", "true");
        }

        xml.append(b.open());

        String subtree = labels.getMessage("subTree");
        xml.append(subtree);
        xml.append(b.close());

        xml.append(cell8in.close());

        xml.append(row19.close());

        Tag row18 = new Tag("row");
        xml.append(row18.open());

        // Here we are not displaying custom assigned name!!
        String cClassLabel = labels.getMessage("customClass");
        Tag cellx = new Tag("data", cClassLabel);
        xml.append(cellx.toString());

        // The request parameter is read again here rather than the session value, so the category
        // placeholder label appears only on the request that carries
        // customClass=aciForCategorySelect.
        customClass = req.getParameter("customClass");

        // When the user selected an ACI by category, display a target label
        // built from the category.
        if ((customClass != null) && (customClass.equals("aciForCategorySelect"))) {
            // The category name is passed as the single argument to the localized
            // "aciForCategorySelect" pattern, which then replaces the target shown.
            Object[] args = new Object[] { category };
            target = labels.getMessage(locale, "aciForCategorySelect", args);
        }

        // Localize the target
        String displayTarget = customLabels.getMessage(locale, target);
        // The target, or the category-based text, is used as a key into CustomLabels, so localized
        // class names appear instead of raw class names.
        Tag cell51 = new Tag("data", displayTarget);

        xml.append(cell51.toString());

        xml.append(row18.close());

        Tag row20 = new Tag("row");
        xml.append(row20.open());

        String filterLabel = labels.getMessage(locale, "filter");
        Tag filterCell = new Tag("data", filterLabel);
        xml.append(filterCell.toString());

        Tag cell52 = new Tag("data");

        // The filter link shows "All objects"
        String link = labels.getMessage(locale, "allObjects");
        Tag anchorTag = new Tag("a", link);
        // The filter row always shows the "All objects" text; the link submits to aci_filter with
        // the "add" operation.
        anchorTag.addAttribute("href",
                "javascript:submitInACI(document.forms['body'],'aci_filter','add')");

        cell52.setValue(anchorTag);

        xml.append(cell52.toString());

        xml.append(row20.close());

        xml.append(listBody.close());
        xml.append(list.close());

        // Attribute permissions.
        Tag list1 = new Tag("list");
        list1.addAttribute("dataCols", "1");
        list1.addAttribute("actionCols", "1");
        list1.addAttribute("style", "colorHeader");
        xml.append(list1.open());

        Tag listHeader1 = new Tag("listHeader");
        listHeader1.addAttribute("noAbort", "true");
        xml.append(listHeader1.open());

        Tag colHeader4 = new Tag("colHeader", labels.getMessage("attributes"));
        xml.append(colHeader4.toString());

        xml.append(listHeader1.close());

        Tag listBody1 = new Tag("listBody");
        xml.append(listBody1.open());

        // Hidden field named attr_operation with value "w", posted together with the link to the
        // attribute permissions page.
        Tag readLink = new Tag("input");
        readLink.addAttribute("type", "hidden");
        readLink.addAttribute("name", "attr_operation");
        readLink.addAttribute("value", "w");
        xml.append(readLink.toString());

        Tag row6 = new Tag("row");
        xml.append(row6.open());

        Tag cell31 = new Tag("data");
        String aLink = labels.getMessage("attributePermissions");
        Tag anchor = new Tag("a", aLink);
        // submitACI, not submitInACI, is used for this link and it passes only the target servlet
        // aci_attr.
        anchor.addAttribute("href",
                "javascript:submitACI(document.forms['body'],'aci_attr')");

        cell31.setValue(anchor);
        xml.append(cell31.toString());

        xml.append(row6.close());

        xml.append(listBody1.close());
        xml.append(list1.close());

        // Object operation.
        Tag list2 = new Tag("list");
        list2.addAttribute("dataCols", "1");
        list2.addAttribute("actionCols", "1");
        list2.addAttribute("style", "colorHeader");
        xml.append(list2.open());

        Tag listHeader2 = new Tag("listHeader");
        listHeader2.addAttribute("noAbort", "true");
        xml.append(listHeader2.open());

        String op = labels.getMessage("operation");
        Tag colHeader5 = new Tag("colHeader", op);
        xml.append(colHeader5.toString());

        String g = labels.getMessage("grant");
        Tag colHeader6 = new Tag("colHeader", g);
        xml.append(colHeader6.toString());

        String d = labels.getMessage("deny");
        Tag colHeader7 = new Tag("colHeader", d);
        xml.append(colHeader7.toString());

        String n = labels.getMessage("none");
        Tag colHeader8 = new Tag("colHeader", n);
        xml.append(colHeader8.toString());

        xml.append(listHeader2.close());

        Tag listBody2 = new Tag("listBody");
        xml.append(listBody2.open());

        // Third list: one grant/deny/none radio row per class operation allowed on the category,
        // pre-selected from the ACI's permissions.
        String classRt = null;

        // Class operations allowed on the category
        Collection totalCRCol = CategoryClassOperations.getClassOperationsAllowedOnCategory(category);

        Iterator iPerms = null;
        // The operations come from CategoryClassOperations, so the rows depend only on the
        // category, not on which rights the ACI already holds.
        Iterator iTotalCRcol = totalCRCol.iterator();

        // For each class right, the permissions are scanned in iteration order; the first
        // permission whose class rights contain it decides the selection.
        while (iTotalCRcol.hasNext()) {

            classRt = (String) iTotalCRcol.next();

            // The permission iterator restarts for every class right, so each row is decided
            // independently of the earlier rows' scans.
            iPerms = permissions.iterator();
            Permission perm = null;
            int j = 0;

            // Determine the user choice in the provided ACI form
            while (iPerms.hasNext()) {
                perm = (Permission) iPerms.next();

                String action = perm.getAction();
                j++;

                Collection classRtCol = perm.getClassRights();

                // A permission lacking this right resets the choice to "none" and the scan moves
                // on; for example, with permissions [grant{add}, deny{delete}], the row for
                // "delete" first becomes none, then deny at the second permission.
                if (!classRtCol.contains(classRt)) {
                    grantRadio = false;
                    denyRadio = false;
                    noneRadio = true;
                    continue;
                }

                // An action other than "grant" or "deny" leaves the flags as they were and still
                // stops the scan through the break below.
                if (action.equals("grant")) {
                    grantRadio = true;
                    denyRadio = false;
                    noneRadio = false;
                } else if (action.equals("deny")) {
                    grantRadio = false;
                    denyRadio = true;
                    noneRadio = false;
                }
                // Stopping at the first matching permission means a later permission naming the
                // same right never overrides it.
                break;

            }

            int i = 0;
            i++;

            // Here name is a CLASS_RIGHT!!, An Enumerated Constant, not a value
            Tag row8 = new Tag("row");
            // Each row's radios are named after the class right itself, so the posted form holds
            // one parameter per right with value grant, deny or none.
            xml.append(row8.open());

            String crName = labels.getMessage(classRt);
            Tag cell33 = new Tag("data", crName);
            xml.append(cell33.toString());

            Tag cell41 = new Tag("data", "grant");
            xml.append(cell41.open());

            Tag activeInput = new Tag("input");
            // Sharing the class-right name across the three inputs makes them one radio group, so
            // exactly one choice is posted per right.
            activeInput.addAttribute("name", classRt);
            activeInput.addAttribute("value", "grant");
            activeInput.addAttribute("type", "radio");

            if (grantRadio) {
                activeInput.addAttribute("checked", "true");
            }

            xml.append(activeInput.toString());
            xml.append(cell41.close());

            Tag cell9 = new Tag("data", "OPERATION");
            xml.append(cell9.open());

            Tag activeInput1 = new Tag("input");
            activeInput1.addAttribute("name", classRt);
            activeInput1.addAttribute("value", "deny");
            activeInput1.addAttribute("type", "radio");

            if (denyRadio) {
                activeInput1.addAttribute("checked", "true");
            }

            xml.append(activeInput1.toString());
            xml.append(cell9.close());

            Tag cell10 = new Tag("data", "none");
            xml.append(cell10.open());

            Tag activeInput2 = new Tag("input");
            activeInput2.addAttribute("name", classRt);
            activeInput2.addAttribute("value", "none");
            activeInput2.addAttribute("type", "radio");

            if (noneRadio) {
                activeInput2.addAttribute("checked", "true");
            }

            xml.append(activeInput2.toString());
            xml.append(cell10.close());

            // Each class right produces exactly one row, so an empty operations collection yields
            // an empty list body.
            xml.append(row8.close());
        }

        xml.append(listBody2.close());
        xml.append(list2.close());

        // The principals list is shown only when a category is known, because the choice of
        // principal rows depends on the category.
        if (category != null) {
            Tag list3 = new Tag("list");
            list3.addAttribute("dataCols", "1");
            list3.addAttribute("actionCols", "1");
            list3.addAttribute("style", "colorHeader");
            xml.append(list3.open());

            Tag listHeader3 = new Tag("listHeader");
            listHeader3.addAttribute("noAbort", "true");
            xml.append(listHeader3.open());

            String principalsLabel = labels.getMessage(locale, "principals");
            Tag colHeader9 = new Tag("colHeader", principalsLabel);
            xml.append(colHeader9.toString());

            Tag colHeader10 = new Tag("colHeader", "  ");
            xml.append(colHeader10.toString());

            xml.append(listHeader3.close());

            Tag listBody3 = new Tag("listBody");
            xml.append(listBody3.open());

            boolean selfRadio = false;
            boolean supervisorRadio = false;
            boolean domainAdminRadio = false;
            boolean sponsorRadio = false;

            // Each flag reflects whether the named principal keyword is present in the ACI's
            // principal collection.
            if (newACI.getPrincipals().contains("self")) {
                selfRadio = true;
            }

            if (newACI.getPrincipals().contains("supervisor")) {
                supervisorRadio = true;
            }

            if (newACI.getPrincipals().contains("domainAdmin")) {
                domainAdminRadio = true;
            }

            // Either "domainAdmin" or "administrator" turns on the single domain-admin row;
            // createNewACI adds "administrator" for SecurityDomain targets.
            if (newACI.getPrincipals().contains("administrator")) {
                domainAdminRadio = true;
            }

            if (newACI.getPrincipals().contains("sponsor")) {
                sponsorRadio = true;
            }

            // The "self" row is offered only for these four categories; for others a "self"
            // principal is never shown as a choice on the page.
            if (category.equals("Account")
                    || category.equals("Person")
                    || category.equals("BPPerson")
                    || category.equals("SystemUser")) {
                xml.append(getListRow("self", "aciSelf", labels, selfRadio));
            }

            // These three rows appear for every known category; each posts "true" or "false" under
            // its field name.
            xml.append(getListRow("supervisor", "aciSupervisor", labels, supervisorRadio));
            xml.append(getListRow("domainAdmin", "aciDomainAdmin", labels, domainAdminRadio));
            xml.append(getListRow("sponsor", "aciSponsor", labels, sponsorRadio));

            xml.append(listBody3.close());

            xml.append(list3.close());
        }

        // Add, remove system roles

        Tag list4 = new Tag("list");
        list4.addAttribute("dataCols", "1");
        list4.addAttribute("actionCols", "1");
        list4.addAttribute("style", "colorHeader");
        xml.append(list4.open());

        Tag listHeader4 = new Tag("listHeader");
        listHeader4.addAttribute("noAbort", "true");
        xml.append(listHeader4.open());

        Tag colHeader420 = new Tag("colHeader", "  ");
        xml.append(colHeader420.toString());

        String allowAccessLabel = labels.getMessage(locale, "allowAccessFor");
        Tag colHeader421 = new Tag("colHeader", allowAccessLabel);
        xml.append(colHeader421.toString());

        xml.append(listHeader4.close());

        Tag listBody4 = new Tag("listBody");
        xml.append(listBody4.open());

        // Hidden fields telling the control servlet where the submission goes and that this
        // section adds principals of category SystemRole.
        Tag nameInput = new Tag("input");
        nameInput.addAttribute("type", "hidden");
        nameInput.addAttribute("name", "destination_servlet");
        nameInput.addAttribute("value", "aci_control");
        xml.append(nameInput.toString());

        // This field's name is a single space, so only its value "prin_add" is posted under that
        // name.
        Tag nameInput1 = new Tag("input");
        nameInput1.addAttribute("type", "hidden");
        nameInput1.addAttribute("name", " ");
        nameInput1.addAttribute("value", "prin_add");
        xml.append(nameInput1.toString());

        // The category "SystemRole" sent here is separate from the ACI's own category sent in the
        // "context" field above.
        Tag nameInput12 = new Tag("input");
        nameInput12.addAttribute("type", "hidden");
        nameInput12.addAttribute("name", "category");
        nameInput12.addAttribute("value", "SystemRole");
        xml.append(nameInput12.toString());

        // System roles that are principals of the ACI
        Collection sysRoles = newACI.getRoles();
        // Roles are read from newACI, so roles added or removed on sub-pages show up once they are
        // stored back into the session's ACI.
        Iterator iRoles = sysRoles.iterator();
        String roleDN = null;
        String roleName = null;

        while (iRoles.hasNext()) {
            // Each role is identified by its DN
            roleDN = iRoles.next().toString();

            try {
                // Turns the role DN into a display name through ACIListServlet; any exception
                // means the role could not be resolved.
                roleName = ACIListServlet.getName(session, roleDN, "SystemRole");
            } catch (Exception ex) {
                // An unresolvable role adds a hidden "message" field for the page to show and
                // still lists the role under a placeholder name so it can be removed.
                Tag popupMsg = new Tag("input");
                popupMsg.addAttribute("type", "hidden");
                popupMsg.addAttribute("name", "message");
                popupMsg.addAttribute("value", messages.getMessage("SYSTEM_ROLE_DNE"));
                xml.append(popupMsg.toString());
                // The placeholder name keeps the row visible; without it an unresolvable role
                // would be hidden and could not be selected for removal.
                roleName = messages.getMessage("GROUP_DNE");
            }

            // A role whose name resolves to null or empty is left out of the list entirely.
            if ((roleName != null) && (!roleName.equals(""))) {
                Tag row9 = new Tag("row");
                xml.append(row9.open());

                Tag input19 = new Tag("input");
                input19.addAttribute("type", "checkbox");
                input19.addAttribute("name", "principals");
                // The checkbox value is the role DN, so the delete operation receives DNs of all
                // checked roles under the parameter "principals".
                input19.addAttribute("value", roleDN);

                Tag action19 = new Tag("action", input19);
                xml.append(action19.toString());

                Tag cell11q = new Tag("data", roleName);
                xml.append(cell11q.toString());
                xml.append(row9.close());
            }
        }

        xml.append(listBody4.close());

        Tag buttonBar = new Tag("buttonBar");
        xml.append(buttonBar.open());

        // Path strings are escaped because they are embedded in single-quoted JavaScript arguments
        // in the button URL.
        String buttonPath = escapeUnicodeInJS(ACIPathMaker.getPath(req));

        String buttonFinalPath = escapeUnicodeInJS(ACIPathMaker.getFinalPath(req,
                "aciSearchForGroup"));

        // "prin_add_first" carries both paths so the role search page can show the navigation path
        // of this page plus the search step.
        String searchURL = "javascript:submitInACI(document.forms['body'],'aci_control','prin_add_first','"
                + buttonPath + "','" + buttonFinalPath + "')";
        String addPrinAltText = labels.getMessage("addSystemRoleAlt");

        // Add system roles button
        Tag addButton = new Tag("button");
        xml.append(addButton.open());

        Tag addUrl = new Tag("url", searchURL);
        xml.append(addUrl.toString());

        Tag addAlt = new Tag("alt", addPrinAltText);
        xml.append(addAlt.toString());

        Tag addImage = new Tag("image", "buttonadd");
        xml.append(addImage.toString());

        xml.append(addButton.close());

        // The remove button is displayed only if the role list is not empty
        if ((sysRoles != null) && (!sysRoles.isEmpty())) {
            // "prin_del" removes the roles whose "principals" checkboxes are checked; the button
            // is shown only when there is at least one role to remove.
            String controlURL = "javascript:submitInACI(document.forms['body'],'aci_control','prin_del')";

            // Display remove button
            Tag delButton = new Tag("button");
            xml.append(delButton.open());

            Tag delUrl = new Tag("url", controlURL);
            xml.append(delUrl.toString());

            String delAltText = labels.getMessage("removeSystemRoleAlt");
            Tag delAlt = new Tag("alt", delAltText);
            xml.append(delAlt.toString());

            Tag delImage = new Tag("image", "buttondelete");
            xml.append(delImage.toString());

            xml.append(delButton.close());
        }

        xml.append(buttonBar.close());

        xml.append(list4.close());

        // Submit button.
        Tag lis = new Tag("list");
        lis.addAttribute("dataCols", "1");
        // The literal text ACTION_COLS_VAL is passed through as the attribute value; it is not
        // replaced by a number here.
        lis.addAttribute("actionCols", "ACTION_COLS_VAL");
        lis.addAttribute("style", "colorHeader");
        xml.append(lis.open());

        Tag lisHeader1 = new Tag("listHeader");
        xml.append(lisHeader1.open());

        Tag submitButton = new Tag("button");
        xml.append(submitButton.open());

        // Uses the same JavaScript call as the body action, so pressing the submit button and
        // submitting the form reach the same servlet operation.
        Tag urlsubmit = new Tag("url",
                "javascript:submitInACI(document.forms['body'],'aci_control','submit_aci')");
        xml.append(urlsubmit.toString());

        // Localization for submit button
        String submitAltText = labels.getMessage("submitACIAlt");
        Tag alt = new Tag("alt", submitAltText);
        xml.append(alt.toString());

        Tag submitImage = new Tag("image", "buttonsubmit");
        xml.append(submitImage.toString());

        xml.append(submitButton.close());

        xml.append(lisHeader1.close());
        xml.append(lis.close());

        // body and page are closed last, in reverse order of opening, which completes the document
        // returned to service.
        xml.append(body.close());
        xml.append(page.close());
        return xml.toString();
    }

    /**
     * Builds one principal row: a label cell, then a cell with a yes/no radio pair named fieldName
     * that posts "true" or "false"; exactly one radio is checked, chosen by yesSelected.
     */
    private String getListRow(String labelKey, String fieldName, I18NMessage labels,
            boolean yesSelected) {
        StringBuffer xml = new StringBuffer();
        Tag r = new Tag("row");
        xml.append(r.open());

        // The same Tag is opened and closed twice, producing two sibling data cells from one
        // object.
        Tag z = new Tag("data", "");
        xml.append(z.open());

        String label = labels.getMessage(labelKey);
        Tag y = new Tag("label", label);
        xml.append(y.toString());

        xml.append(z.close());

        // The second cell holds both radios, so the yes and no choices appear side by side.
        xml.append(z.open());

        Tag a1 = new Tag("input");
        a1.addAttribute("name", fieldName);
        a1.addAttribute("value", "true");
        a1.addAttribute("type", "radio");

        if (yesSelected) {
            a1.addAttribute("checked", "true");
        }

        xml.append(a1.open());

        String yesLabel = labels.getMessage("yes");
        xml.append(yesLabel);

        xml.append(a1.close());

        Tag b1 = new Tag("input");
        b1.addAttribute("name", fieldName);
        b1.addAttribute("value", "false");
        b1.addAttribute("type", "radio");

        // The "no" radio is checked whenever "yes" is not, so the group always has a selection and
        // posts a value.
        if (!yesSelected) {
            b1.addAttribute("checked", "true");
        }

        xml.append(b1.open());

        String noLabel = labels.getMessage("no");
        xml.append(noLabel);

        xml.append(b1.close());
        xml.append(z.close());
        xml.append(r.close());

        return xml.toString();
    }

    /**
     * Creates a new ACI, given the auxiliary class name
     * 
     * @param customClass
     * @return newACI
     */

    private AccessRight createNewACI(String customClass, I18NMessage labels) {

        // Starts a fresh ACI with an empty name, single scope and the given class as target; the
        // user fills in the rest on the page.
        AccessRight aR = new AccessRight();
        String scope = "single";
        String name = "";

        aR.setName(name);

        aR.setScope(scope);

        // The aci target is a class name corresponding to the auxiliary class
        aR.setTarget(customClass);
        // Every new ACI starts with "self" as a principal, which the page shows as "yes" only for
        // categories that have a self row.
        aR.getPrincipals().add("self");

        // SecurityDomain targets also start with "administrator", which the page maps to the
        // domain-admin row.
        if (customClass.equals("SecurityDomain")) {
            aR.getPrincipals().add("administrator");
        }

        return aR;
    }

    // Get the Remote reference of ACIManager
    private static ACIManager getACIManagerRemote() throws ServletException {
        // Looks up the ACIManager home through EJBFactory and creates a fresh remote bean each
        // time; any lookup or creation failure becomes a ServletException carrying the cause's
        // message.
        ACIManagerHome aciManagerHome = null;
        ACIManager aciManager = null;

        try {
            // The home interface Class is loaded once and cached in aciManagerHomeClass; later
            // calls reuse it instead of calling Class.forName again.
            aciManagerHome = (ACIManagerHome) EJBFactory.getHome("enroleejb.ACIManagerHome",
                    aciManagerHomeClass == null ? aciManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.ACIManagerHome")
                            : aciManagerHomeClass);
            // create() is a remote call and can throw CreateException or RemoteException, both
            // handled below.
            aciManager = aciManagerHome.create();

            return aciManager;
        } catch (NamingException ne) {
            log("ACIAddModServlet : getACIManagerRemote() : Exception :", ne);
            // Each failure is logged with its cause before being wrapped, since the
            // ServletException keeps only the message.
            throw new ServletException(ne.getMessage());
        } catch (CreateException ce) {
            log("ACIAddModServlet : getACIManagerRemote() : Exception :", ce);
            throw new ServletException(ce.getMessage());
        } catch (RemoteException re) {
            log("ACIAddModServlet : getACIManagerRemote() : Exception :", re);
            throw new ServletException(re.getMessage());
        }
    }

    /**
     * Returns the category of the given custom class, falling back to the
     * auxiliary class mapping
     * 
     * @param customClass
     * @return String - category of the customClass
     */
    public static String getCategory(HttpServletRequest req, String customClass) {
        // Resolves the category of a target class: the ACIManager answer is used if non-empty,
        // otherwise the auxiliary-class mapping; remote failures are logged and never reach the
        // caller.
        ACIManager aciManager = null;
        String category = null;

        try {
            // Any exception from the lookup, the Subject cast or the remote call is caught below
            // and leaves category null.
            aciManager = getACIManagerRemote();

            Subject subject = (Subject) req.getSession().getAttribute("subject");
            AuthenticationObject authObj = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);
            // The session's Subject authenticates the remote call the same way as the organization
            // lookup in service.
            category = aciManager.getCategory(authObj, customClass);
        } catch (Exception e) {
            // Leave the category null...
            log("ACIAddModServlet : getCategory() : Exception :", e);

        }

        // Both a null and an empty answer trigger the local mapping, which may itself return null
        // when the class is unknown there too.
        if ((category == null) || (category.equals(""))) {
            category = CategoryClassOperations.getCategoryFromAuxiliaryClass(customClass);
        }

        return category;
    }

    // Log debug messages to the system log
    private static void log(String message, Exception e) {
        // Messages are written at debug level under this class's name, so they appear only when
        // debug logging is enabled for it.
        SystemLog.getInstance().logDebug(
                (aciAddModServletClass == null ? aciAddModServletClass = classForName("com.ibm.itim.webclient.organization.aci.ACIAddModServlet")
                        : aciAddModServletClass).getName(), message, e);
    }

    /**
     * Lazily filled cache for this servlet's own Class, used as the log source name.
     */
    static Class aciAddModServletClass;

    /**
     * Lazily filled cache for the ACIManagerHome interface Class, passed to EJBFactory.
     */
    static Class aciManagerHomeClass;

    /**
     * Loads a class by name for the static caches above, turning a checked ClassNotFoundException
     * into an unchecked error so callers need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is an Error, so it passes through the catch-Exception block in
            // getCategory and propagates to the container.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
