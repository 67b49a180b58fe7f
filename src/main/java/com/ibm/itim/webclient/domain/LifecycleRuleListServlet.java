package com.ibm.itim.webclient.domain;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.domain.EntityManager;
import com.ibm.itim.apps.ejb.domain.EntityManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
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
 * This servlet generates the list of lifecycle rules defined for a lifecycle
 * object profile. (Lifecycle object profiles are defined for accounts and users.)
 * Each item in the list displays the rule's name.
 * If there are no rules available, an appropriate message is displayed.
 * The user can select a rule and can continue through the wizard to modify it.
 */
public class LifecycleRuleListServlet extends ListRenderingServlet {

    //Request attributes and parameters
    private static final String LIFECYCLE_RULE_PATH_KEY = "lifecycleRule.lifecycleRules";
    private static final String ENTITY_PATH_KEY = "lifecycleRule.entitiesPath";
    private static final String ENTITY_TYPE_PATH_KEY = "lifecycleRule.entityTypePath";
    static final String PATH_FINAL_MODIFY = "lifecycleRule.lifecycleRuleModify";
    static final String PATH_FINAL_DEFINE_RULE = "lifecycleRule.lifecycleRuleDefineNewRule";
    private static final String LIFECYCLE_RULE_CUE_KEY = "lifecycleRule.lifecycleRuleCue";
    private static final String LIFECYCLE_RULE_EMPTY_LIST_CUE = "lifecycleRule.lifecycleRuleEmptyListCue";

    // Buttons
    private static final String BUTTON_ADD_RULE_ALT = "lifecycleRule.addRuleAlt";
    private static final String BUTTON_EXECUTE_ALT = "executeAlt";
    static final String BUTTON_DELETE_ALT = "deleteAlt";
    static final String BUTTON_DONE_ALT = "doneAlt";
    private static final String RULE_LIST_LOOK_UP_ERROR = "com.ibm.itim.webclient.domain.RULE_LIST_LOOK_UP_ERROR";
    private static final String BUTTON_ADD_IMG = "buttonaddrule";
    private static final String BUTTON_EXECUTE_IMG = "buttonexecute";
    private static final String BUTTON_DELETE_IMG = "buttondelete";
    private static final String BUTTON_DONE_IMG = "buttondone";

    // columns
    private static final String DATA_COLS = "2";
    private static final String ACTION_COLS = "1";

    private static final String RULE_ID_NAME_MAP = "rule_id_name_map";

    static final String ERROR_MESSAGE = "lifecycleRuleList.errorMessage";
    static final String CATEGORY_PARAM = "category";
    static final String PROFILE_NAME_PARAM = "profileName";
    // field name for check boxes
    static final String RULE_CB_FIELD = "rule_cb";
    // field name for id of selected rule 
    static final String RULE_ID_FIELD = "rule_ID";
    // JavaScript calls used by the list links and buttons
    static final String JS_REQUEST_RULE = "javascript:requestRule(document.forms['body'],'";
    private static final String JS_DONE = "javascript:window.opener.focus();window.close();";
    private static final String JS_DELETE = "javascript:generalSubmit(document.forms['body'],'rule_mgr','delete','true');";
    private static final String JS_EVALUATE = "javascript:generalSubmit(document.forms['body'],'rule_mgr','evaluate','true');";

    // Logger
    private PDLogger trace = JLogUtil.getTraceLogger(this);

    /**
     * @see javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest,
     * javax.servlet.http.HttpServletResponse)
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

        // This servlet can be requested in two ways
        // 1. For listing the lifecycle rules once the user selects a lifecycle object profile
        // 2. When user clicks the next or previous link to navigate between pages
        // The list may be long and is paged.
        // If the user is navigating between pages, we get the search results from the session
        //
        // Get the session first
        HttpSession session = req.getSession(false);

        //Check to see if session is present or not
        if (session == null) {
            //(session doesn't exists)
            forwardPage(req, res, "popUpSessionTimedOut.jsp");
            // Nothing may be written to the response after the forward, so processing stops here.
            return;
        }

        // Set UTF-8 encoding
        setUTF8ContentType(res);

        SystemLog systemLog = SystemLog.getInstance();

        Locale locale = getLocale(req);

        //Get Message info for this locale
        I18NMessage I18N_msg = new I18NMessage(locale, "Labels");
        I18NMessage formMessages = new I18NMessage(locale, "Messages");

        //indicating this is a popup page, no menus
        req.setAttribute("no_menus_page", "true");

        // Get appropriate message taking into account category and profile
        // Get parameters needed to build the rule lists. 
        String ruleType = "";

        try {

            PlatformContext platformContext = ITIMPlatformContext.getInstance();

            Subject subject = (Subject) session.getAttribute("subject");

            AuthenticationObject authenticationObject = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);

            //Initially set default destination for search result back button.
            session.setAttribute("sortDestination", "rule_list");

            // Remove any rules that were stored in session for the purpose of 
            // information passing.
            session.removeAttribute("lifecycleRule.currentRule");
            // These attributes carry a rule between wizard pages. Clearing them on every list
            // display keeps a rule from an earlier visit from being picked up by the next add or
            // modify.
            session.removeAttribute("lifecycleRule.ruleOperation");

            boolean isCategoryType = true;
            String category = req.getParameter(CATEGORY_PARAM);
            String categoryLabel = category;
            // The localized label is looked up only for a non-blank category. Otherwise the raw
            // parameter value, which may be null or blank, is used as the label.
            if (category != null && category.trim().length() > 0) {
                String cLabel = "ObjectProfileCategory." + category;
                categoryLabel = I18N_msg.getMessage(cLabel);
            }

            String profile = req.getParameter(PROFILE_NAME_PARAM);
            // With no profile name, the path shows the entity-type label followed by the localized
            // category. With a profile, it shows the entity label followed by the escaped profile
            // name.
            if (profile == null || profile.equals("")) {
                isCategoryType = false;
                ruleType = I18N_msg.getMessage(ENTITY_TYPE_PATH_KEY);
            } else {
                ruleType = I18N_msg.getMessage(ENTITY_PATH_KEY);
            }

            // Keep track of the current page selection in the session.
            MultiSelectUtility.addCurrentPageSelection(req, RULE_CB_FIELD);
            String path_base = UIContext.getPathBase(req);
            String path = "";
            if (isCategoryType) {
                path = Path.getPath(I18N_msg, false, new String[] { path_base, ruleType,
                        TextUtility.escapeSpecialCharacters(profile) });
            } else {
                path = Path.getPath(I18N_msg, false, new String[] { path_base, ruleType, categoryLabel });
            }

            String pathFinal = I18N_msg.getMessage(LIFECYCLE_RULE_PATH_KEY);

            Map params = new HashMap();
            params.put("path", path);
            params.put("finalPath", pathFinal);

            String xml = createRuleListScreen(req, session, authenticationObject, category, profile, I18N_msg,
                    formMessages, path, pathFinal, locale);

            // The XML is rendered with path and finalPath passed as parameters. The XML itself
            // carries the escaped finalPath.
            toHtml(xml, params, req, res);

        } catch (AppProcessingException apex) {
            // Both exception types are logged with their message ID and tokens. They are then
            // rethrown as a ServletException carrying the message localized for the request.
            systemLog.logError(this, "[service()]",
                    apex.getMessageId(),
                    apex.getTokens());
            throw new ServletException(apex.getMessage(locale));
        } catch (ApplicationException apex) {
            systemLog.logError(this, "[service()]",
                    apex.getMessageId(),
                    apex.getTokens());
            throw new ServletException(apex.getMessage(locale));
        }

    }

    //
    // Private methods
    //

    private String createRuleListScreen(HttpServletRequest req, HttpSession session,
            AuthenticationObject authObj, String category,
            String profile, I18NMessage I18N_msg, I18NMessage formMessages,
            String path, String pathFinalText, Locale locale) throws ServletException,
            AppProcessingException, IOException {

        // Get the list of lifecycle rules.
        Collection ruleList = new Vector(0);
        int currentPage = 1;
        // An error message placed on the request by another servlet is shown unless the rule
        // lookup fails. In that case the lookup's localized message replaces it.
        String msgFromServlet = (String) req.getAttribute(ERROR_MESSAGE);
        try {
            // If the lookup fails, ruleList stays an empty Vector. The page still renders, with
            // the empty-list cue, the failure message and only the add and done buttons.
            ruleList = getLifecycleRuleCollection(req, authObj, category, profile);
        } catch (ApplicationException apex) {
            trace.exception(Level.DEBUG_MIN, this, "[getLifecycleRuleCollection()]", apex);
            // Log the exception
            SystemLog systemLog = SystemLog.getInstance();
            systemLog.logError(this, "[createRuleListScreen()]",
                    apex.getMessageId(), apex.getTokens());
            // Update the error message
            msgFromServlet = apex.getMessage(locale);
        }

        StringBuffer xml = new StringBuffer("");

        Tag page = new Tag("page");
        xml.append(page.open());

        Tag head = new Tag("head");
        xml.append(head.open());

        // Escape final path but not the other parts (which already contain escaped values)
        String pathFinal = TextUtility.escapeSpecialCharacters(pathFinalText);

        Tag pathInfoTag = new Tag("pathInfo");
        pathInfoTag.addAttribute("dir", I18NMessage.getLanguageDirection(I18N_msg));
        xml.append(pathInfoTag.open());

        Tag tag = new Tag("path", path);
        xml.append(tag.toString());

        tag = new Tag("finalPath", pathFinal);
        xml.append(tag.toString());
        xml.append(pathInfoTag.close());
        xml.append(head.close());

        Tag body = new Tag("body");
        xml.append(body.open());

        String cueText = formMessages.getMessage(LIFECYCLE_RULE_CUE_KEY);
        if (ruleList != null && ruleList.isEmpty()) {
            cueText = formMessages.getMessage(LIFECYCLE_RULE_EMPTY_LIST_CUE);
        }

        tag = new Tag("cue", cueText);
        xml.append(tag.toString());

        String helpMapKey = "CONFIGURATION_ENTITY_LIFECYCLE_RULE_LIST";
        String helpIconTag = HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpMapKey);
        xml.append(helpIconTag);

        // Then construct a sorted list of rules
        Tag list = new Tag("list");
        //number of data columns
        list.addAttribute("dataCols", DATA_COLS);
        //number of action columns
        list.addAttribute("actionCols", ACTION_COLS);
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        //header without abort
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());

        String altText = formMessages.getMessage(BUTTON_ADD_RULE_ALT);
        String finalPathAdd = I18N_msg.getMessage(PATH_FINAL_DEFINE_RULE);
        String reqRuleJS = getReqRuleJS("rule", "add", path, finalPathAdd, null);
        xml.append(getButtonXML(reqRuleJS, BUTTON_ADD_IMG, altText));
        // Delete and execute act on checked rules, so they are offered only when there are rows.
        // Add and done are always present.
        if (ruleList != null && !ruleList.isEmpty()) {
            altText = formMessages.getMessage(BUTTON_DELETE_ALT);
            xml.append(getButtonXML(JS_DELETE, BUTTON_DELETE_IMG, altText));

            altText = formMessages.getMessage(BUTTON_EXECUTE_ALT);
            xml.append(getButtonXML(JS_EVALUATE, BUTTON_EXECUTE_IMG, altText));
        }

        altText = formMessages.getMessage(BUTTON_DONE_ALT);
        xml.append(getButtonXML(JS_DONE, BUTTON_DONE_IMG, altText));

        // Build column headers
        tag = new Tag("colHeader");
        xml.append(tag.toString());
        tag = new Tag("colHeader", I18N_msg.getMessage("name"));
        xml.append(tag.toString());

        xml.append(listHeader.close());

        Tag listBody = new Tag("listBody");
        xml.append(listBody.open());

        // Find out what page we're on (for search result navigation)
        currentPage = SearchUtility.getRequestedPageNo(req);
        // A new search reports a page number below 1, but getLifecycleRuleCollection returns page
        // 1 in that case. Clamping keeps the hidden page number and the checkbox lookup consistent
        // with the rows shown.
        if (currentPage < 1) {
            currentPage = 1;
        }

        // Generate an input field, containing the page number we're on
        tag = new Tag("input");
        tag.addAttribute("type", "hidden");
        tag.addAttribute("name", "multiSelectPageNo");
        // The page currently shown is carried in the form so the next submit can be tied to this
        // page's checkboxes.
        tag.addAttribute("value", Integer.toString(currentPage));
        xml.append(tag.toString());

        if (msgFromServlet != null) {
            tag = new Tag("message", msgFromServlet);
            xml.append(tag.toString());
        } 

        // Generate a hidden field for the id of the selected rule
        Input input = new Input("hidden", RULE_ID_FIELD, null);
        xml.append(input.toString());

        // Generate a hidden field for the category
        input = new Input("hidden", CATEGORY_PARAM, category);
        xml.append(input.toString());

        // Generate a hidden field for the profile name
        input = new Input("hidden", PROFILE_NAME_PARAM, profile);
        xml.append(input.toString());

        // Generate a hidden field for checkbox message
        String msgValue = formMessages.getMessage("noCheckboxChecked");
        input = new Input("hidden", "checkboxMessage", msgValue);
        xml.append(input.toString());

        // if there are rules, add a row for each of them
        if (ruleList != null && !ruleList.isEmpty()) {
            // Iterate through all rules and add them to the XML

            Iterator ite = ruleList.iterator();
            // Get the selected checkbox for this page from the session
            String[] currentPageSelectionArray = MultiSelectUtility.getCurrentPageSelection(req, RULE_CB_FIELD, currentPage);
            Collection currentPageSelection = new Vector();
            if (currentPageSelectionArray != null) {
                for (int i = 0; i < currentPageSelectionArray.length; i++) {
                    currentPageSelection.add(currentPageSelectionArray[i]);
                }
            }
            while (ite.hasNext()) {

                LifecycleRule rule = (LifecycleRule) ite.next();
                // The ID is turned into its decimal string, for example 42 becomes "42". This is
                // the same form written into the checkbox value, so it matches the stored
                // selections compared at the contains check below.
                String ruleID = new Long(rule.getID()).toString();
                String ruleName = rule.getName();

                Tag row = new Tag("row");
                xml.append(row.open());

                // add checkbox for multiple deletes
                // put the rule ID in the value
                tag = new Tag("input");
                tag.addAttribute("type", "checkbox");
                tag.addAttribute("name", RULE_CB_FIELD);
                tag.addAttribute("value", ruleID);
                // The stored selections are the checkbox values posted earlier, so a rule checked
                // on this page is shown checked again when the user returns to it.
                if (currentPageSelection.contains(ruleID)) {
                    tag.addAttribute("checked", "true");
                }
                Tag actionTag = new Tag("action", tag);
                xml.append(actionTag.toString());

                // Only the rule name is escaped here. The path passed to getReqRuleJS already
                // holds escaped values.
                ruleName = TextUtility.escapeSpecialCharacters(ruleName);
                Tag dataTag = new Tag("data");

                // Name link - call javascript function
                Tag aTag = new Tag("a", ruleName);
                String pathFinalMod = I18N_msg
                        .getMessage(LifecycleRuleListServlet.PATH_FINAL_MODIFY);

                reqRuleJS = getReqRuleJS("rule", "modify", path, pathFinalMod, ruleID);
                aTag.addAttribute("href", reqRuleJS);
                dataTag.setValue(aTag);
                xml.append(dataTag.toString());
                xml.append(row.close());
            }// end while
        }
        xml.append(listBody.close());

        // On the next page...
        if (!ruleList.isEmpty()) {
            int pageCount = SearchUtility.getPageCount(req);
            String resultsURL = "rule_list";
            String pgLinkXML = SearchUtility.getPageLinks(req, pageCount, resultsURL);
            xml.append(pgLinkXML);
        }

        xml.append(list.close());
        xml.append(body.close());
        xml.append(page.close());

        return xml.toString();
    }

    /**
     * Get a Collection of lifecycle rules for the specified object type/profile
     * 
     * @param req
     * @param authObj
     * @param category The category of the lifecycle rules to be returned.
     * @param profileName The name of the lifecycle object profile for which
     *          rules are to be returned.
     * @return A collection of lifecycle rules.
     * @throws ApplicationException
     */
    private Collection getLifecycleRuleCollection(HttpServletRequest req, AuthenticationObject authObj, String category,
            String profileName) throws ApplicationException {

        HttpSession session = req.getSession(false);

        Collection collection = new Vector();

        // Check to see if the results were stored in the session. 
        SearchResultsMO searchResults = SearchUtility.getSearchMO(req);

        EntityManager manager = null;
        try {
            // if page number not more then 1 from searchUtility
            // then this a new search, it is not the another searchUtility page
            // do this search again to get the new list
            int pageNo = SearchUtility.getRequestedPageNo(req);
            // A requested page number below 1 means a new search. In that case, earlier checkbox
            // selections are dropped, the rules are fetched and sorted again, and page 1 is
            // returned. Any other number reads that page from the results already held in the
            // session, without querying the EntityManager.
            if (pageNo < 1) //New search
            {
                // When a new search action occurs, unselect any selections that
                // were made in a previous search
                MultiSelectUtility.removeFromSession(req, RULE_CB_FIELD);
                // Create a new search results places holder object if none was found above
                if (searchResults == null) {
                    PlatformContext pc = ITIMPlatformContext.getInstance();
                    Subject subject = (Subject) session.getAttribute("subject");
                    searchResults = new SearchResultsMO(pc, subject);
                }
                // Do the actual search
                try {
                    // Get a reference to the EntityManager bean
                    EntityManagerHome emHome = (EntityManagerHome) EJBFactory.getHome("enroleejb.EntityManagerHome",
                            EntityManagerHome.class);
                    manager = emHome.create();
                    collection = manager.getRules(authObj, category, profileName);
                    // Sorting by name in the request locale is skipped for null, empty or
                    // single-element results, since there is nothing to order.
                    if (collection != null && collection.size() > 1) {
                        Sorter.sort(collection, "name", LocaleUtil.getLocale(req));
                    }
                    // The complete sorted list is handed to the results object before it is bound
                    // to the session. Paging reads it from there.
                    searchResults.setSearchResults(collection);
                } catch (CreateException e) {
                    trace.exception(Level.DEBUG_MIN, this, "[getLifecycleRuleCollection()]", e);
                    // Lookup, creation and remote failures are all reported to the caller as the
                    // same rule-list lookup error. The underlying cause goes only to the trace
                    // log.
                    throw new ApplicationException(RULE_LIST_LOOK_UP_ERROR) ;
                } catch (NamingException e) {
                    trace.exception(Level.DEBUG_MIN, this, "[getLifecycleRuleCollection()]", e);
                    throw new ApplicationException(RULE_LIST_LOOK_UP_ERROR) ;
                } catch (RemoteException e) {
                    trace.exception(Level.DEBUG_MIN, this, "[getLifecycleRuleCollection()]", e);
                    throw new ApplicationException(RULE_LIST_LOOK_UP_ERROR) ;
                } 
                // Store this search results object into the session for further
                // navigation if needed
                SearchUtility.bindToSession(req, searchResults);
                // get current page
                if (searchResults != null) {
                    // Only the first page of the stored results is returned, not the whole sorted
                    // collection. The full collection stays in searchResults so later page
                    // requests can use it.
                    collection = searchResults.getPage(1);
                }
            } else {
                //This is an old search, user pressed previous or next just grab
                //the values from session
                collection = searchResults.getPage(pageNo);
            }

            // Callers rely on a non-null collection, so an empty page or missing results becomes
            // an empty Vector.
            if (collection == null) {
                collection = new Vector(1);
            }
        } catch (RemoteException re) {
            trace.exception(Level.DEBUG_MIN, this, "[getLifecycleRuleCollection()]", re);
            // This covers remote failures from reading stored result pages, including page 1 after
            // a new search.
            throw new ApplicationException(RULE_LIST_LOOK_UP_ERROR) ;
        } finally {
            // The bean is removed in finally, so it is released whether the lookup succeeded or
            // threw. Failures during removal are swallowed so they cannot replace the exception
            // already on its way out.
            if (manager != null) {
                try {
                    manager.remove();
                } catch (Exception e) {
                    // failures while releasing the bean are ignored
                }
            }
        }

        return collection;
    }

    /**
     * Returns the javascript call to requestRule.
     * 
     * @param target
     * @param operation
     * @param path
     * @param finalPath
     * @param ruleID
     * @return String The javascript call
     */
    private String getReqRuleJS(String target, String operation, String path, String finalPath, String ruleID) {
        StringBuffer jsReqRule = new StringBuffer(JS_REQUEST_RULE);

        jsReqRule.append(target);
        jsReqRule.append("','");
        jsReqRule.append(operation);
        jsReqRule.append("','");
        // Path texts are escaped for a single-quoted JavaScript string. The rule ID is not escaped
        // because it is always the decimal string of a long.
        jsReqRule.append(escapeUnicodeInJS(path));
        jsReqRule.append("','");
        jsReqRule.append(escapeUnicodeInJS(finalPath));

        // For modify, the call gets a fifth argument, for example
        // requestRule(document.forms['body'],'rule','modify',path,finalPath,'42'). For add, no ID
        // is passed and the call ends after finalPath.
        if (ruleID != null) {
            jsReqRule.append("','");
            jsReqRule.append(ruleID);
        }

        jsReqRule.append("');");

        return jsReqRule.toString();
    }

    /**
     * Returns the button XML.
     * 
     * @param js_url
     * @param imageName
     * @param altText
     * @return String The xml of the button
     */
    static String getButtonXML(String js_url, String imageName, String altText) {
        StringBuffer xml = new StringBuffer();
        Tag button = new Tag("button");
        xml.append(button.open());
        // js_url becomes the button's link target as given, so it must already be a complete
        // javascript: call.
        Tag url = new Tag("url", js_url);
        xml.append(url.toString());
        Tag alt = new Tag("alt", altText);
        xml.append(alt.toString());
        Tag image = new Tag("image", imageName);
        xml.append(image.toString());
        xml.append(button.close());
        return xml.toString();
    }

    /**
     * Forward to a page using its URL
     * @param req The HttpServletRequest request
     * @param res The HttpServletResponse response
     * @param page The URL of the page to forward to
     */
    public void forwardPage(HttpServletRequest req, HttpServletResponse res, String page) throws ServletException {
        try {
            // The page name is resolved from the context root, for example
            // "popUpSessionTimedOut.jsp" becomes "/popUpSessionTimedOut.jsp".
            RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/" + page);
            dispatcher.forward(req, res);
        } catch (Exception ex) {
            SystemLog systemLog = SystemLog.getInstance();
            systemLog.logError(
                    this,
                    "[ProvisioningPolicyListServlet]-forwardPage()" + "-- Error Msg: " + ex.getMessage(),
                    ex);
            // The failure is logged with its cause, and the caller gets a ServletException with no
            // message.
            throw new ServletException();
        }
    }
}
