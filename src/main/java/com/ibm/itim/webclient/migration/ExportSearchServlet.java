/*
 * Serves the export search pages. `service` reads the command parameter and does one of four
 * things: shows the search form, runs a directory search, shows one page of results, or re-sorts a
 * result list kept in the session. `createSearchScreen` builds the form XML for the chosen
 * category. For the fixed categories (entities, entity types, templates, lifecycle operations and
 * rules, owner scripts) it skips the form and builds a result list directly. `createResultScreen`
 * and `createScreen` wrap body XML in the page frame before `toHtml` renders it. The session
 * carries state between requests: the subject, the screen mode, the SpecialCasePagination marker,
 * the ExportSearchResults list, the searchMO, and the sort column and order.
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchBuilder;
import com.ibm.itim.apps.ejb.organization.SearchBuilderHome;
import com.ibm.itim.apps.ejb.organization.SearchLimitException;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.migration.ExportManager;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.ldap.filter.LdapFilterInterpreter;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.Sorter;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.home.ConfigurationTabs;
import com.ibm.itim.webclient.list.ListRenderingServlet;
import com.ibm.itim.webclient.organization.search.SearchFailedException;
import com.ibm.itim.webclient.search.SearchConstants;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that searches for the entities to be selected for export.
 */
public class ExportSearchServlet extends ListRenderingServlet implements
    SearchConstants
{

    /**
     * Configuration page name
     */
    public static final String CONFIGURATION = "configuration";

    /**
     * name
     */
    public static final String NAME = "name";

    /**
     * Page Name
     */
    public static final String PAGE_NAME = "Search";

    /**
     * Search Manager
     */
    public static final String SEARCHMANAGER = "SearchManager";

    /**
     * key Bundle lookup
     */
    public static final String SEARCHMANAGER_KEY = "SearchMangerKey";

    /**
     * Cue
     */

    public static final String CUE = "SearchManagerCue";

    /**
     * Search results list matching the search criteria
     */
    public static final String SEARCH_RESULTS = "searchresultlist";

    /**
     * Search string
     */
    public static final String SEARCH = "Search";

    /**
     * Key to retrieve a String from the bundle properties file
     */
    public static final String SEARCH_ALT = "SearchAlt";

    /**
     * Key to retrieve back button alternative text from the bundle properties
     * file
     */
    public static final String BACK_ALT = "backAlt";

    /**
     * Button action/target URL to perform the action.
     */
    public static final String SEARCH_URL = "export_search";

    /**
     * Type of the button
     */
    public static final String SEARCH_IMAGE = "buttonsearch";

    /**
     * Contains operator criteria.
     */
    public static final String CONTAINS = "contains";

    /**
     * Greater than operator criteria.
     */

    public static final String GREATER = "greater";

    /**
     * Less than operator criteria.
     */

    public static final String LESS = "less";
    /**
     * Equal operator criteria.
     */
    public static final String EQUAL = "equal";
    /**
     * Does not contain operator criteria.
     */

    public static final String NOTCONTAIN = "notcontain";
    /**
     * Object profile category prefix.
     */
    public static final String CATEGORY_PREFIX = "ObjectProfileCategory.";

    /**
     * search mode category
     */
    public static final String SEARCH_MODE = "searchMode";

    /**
     * search special character category.
     */
    public static final String SPECIAL_CHAR_SETTING = "specialCharSetting";

    /**
     * Select Criteria
     */
    public static final String SELECT_CRITERIA = "SELECT_CRITERIA";

    /**
     * Account description.
     */
    public static final String DESCRIPTION = "description";

    /**
     * account owner category.
     */
    public static final String OWNER = "owner";

    /**
     * parent.
     */
    public static final String ERPARENT = "erParent";

    /**
     * Select Type
     */

    public static final String SELECT_TYPE = "selectType";

    /**
     * Select Class
     */

    public static final String SELECT_CLASS = "selectclass";

    /**
     * Select Attribute
     */
    public static final String SELECT_ATTR = "selectattr";

    /**
     * Select Expression
     */
    public static final String SELECT_EXP = "selectExpression";

    /**
     * In
     */
    public static final String IN = "in";

    /**
     * Where
     */
    public static final String WHERE = "where";

    /**
     * operation
     */
    public static final String OPRN = "operation";
    /**
     * onChange
     */

    public static final String SELECT_ACTION = "onChange";

    /**
     * no search results screen cue
     */
    public static final String NO_LIST_CUE = "noSearchresults";

    /**
     * Client-side action that resubmits the form to this servlet with the search command.
     * `createSearchScreen` attaches it to the onChange of the category and class selects when the
     * current command is search or runSearch, so changing a selection redraws the attribute-search
     * form.
     */
    public static final String SCRIPT = "javascript:submitAction"
        + "(document.forms['body'],'export_search','search')";

    /**
     * Target of the cancel button on the search form: it submits the form to export_data with an
     * empty command.
     */
    public static final String SCRIPT_CANCEL = "javascript:submitAction(document.forms['body'],'export_data','')";

    /**
     * onChange action used when the current command is anything other than search or runSearch. A
     * selection change then resubmits with filterSearch and the free-form filter layout is kept.
     */
    public static final String SCRIPT_FILTER_SEARCH = "javascript:submitAction"
        + "(document.forms['body'],'export_search','filterSearch')";

    /**
     * Submits the form to export_data with the add command.
     */
    public static final String SCRIPT_CONTINUE = "javascript:submitAction"
        + "(document.forms['body'],'export_data','add')";

    /**
     * Export Search servlet name
     */
    public static final String SERVLET_NAME = "export_search";

    /**
     * Destination servlet operation. Attribute used to find out the
     * destination servlet.
     */
    public static final String DESTINATION_OPERATION =
        "destination_servlet_operation";

    // category

    public static final String WORKFLOWDESIGNS = "WorkflowDesigns";

    /**
     * Category value for which `createSearchScreen` skips the form and shows a one-row result list
     * holding just this key.
     */
    public static final String XTTLTEMPLATES = "EXPORT_XTTLTemplates";

    public static final String XTTLTEMPLATES_DESC = "EXPORT_XTTLTEMPLATES_DESC";

    /**
     * Category value whose class list is built from five container categories. `service` and
     * `runSearch` then work from the submitted profileName rather than from one category's
     * classes.
     */
    public static final String ACI = "EXPORT_ACI";

    /**
     * Command value for which `service` reruns the stored search through
     * `SearchUtility.reRunSearch` instead of reading a stored page.
     */
    public static final String GETPAGE = "GetPage";

    /**
     * Cancel URL
     */
    public static final String CANCEL_URL = "cancel_url";

    /**
     * no select class cue
     *
     */
    public static final String NO_CLASS = "noClass";

    /**
     * no select attribute cue
     *
     */
    public static final String NO_ATTRIBUTE = "noAttribute";

    /**
     * no select expression cue
     *
     */
    public static final String NO_EXPRESSION = "noExpression";

    /**
     * no search param specified message
     */
    public static final String NO_SEARCH_PARAM = "noSearchParam";

    /**
     * search parameter filter.
     */
    public static final String SEARCH_PARAM_FILTER = "SearchParamFilter";

    /**
     * Select type of
     */
    public static final String SELECT_TYPE_OF = "SELECT_TYPE_OF";

    private static final String GO_BACK = "buttongoback";

    /**
     * Checkbox Name for the selected entries.
     */
    public static final String CHECK_BOX_NAME = "export_Items_DN";

    /**
     * category for Entities
     */
    public static final String ENTITIES = "Entities";

    /**
     * category for Entity Type
     */
    public static final String ENTITY_TYPE = "Entity Type";

    /**
     * category for lifecycle operations
     */
    public static final String LIFECYCLE_OPERATION = "LIFECYCLE_OPERATION";

    /**
     * category for lifecycle rules
     */
    public static final String LIFECYCLE_RULE = "LIFECYCLE_RULE";

    public static final String DELIM = "|";

    /**
     * Owner scripts
     */

    public static final String OWNER_SCRIPTS = "EXPORT_OWNER_SCRIPTS";

    /**
     * Export Search screen application name key.
     */
    public static final String EXPORT_SEARCH_TITLE =
        "EXPORTSEARCHTITLE";

    /**
     * Export Search Results screen title key.
     */
    public static final String EXPORT_SEARCH_RESULTS_TITLE =
        "EXPORTSEARCHRESULTSTITLE";

    /**
     * Export column business unit
     */
    public static final String EXPORT_COLUMN_BUSINESSUNIT_TEXT =
        "EXPORTCOLUMNBUSINESSUNITTEXT";

    /**
     * Profile/Account Type
     */

    public static final String TYPE_PROFILE =
        "TYPEPROFILE";

    /**
     * CMD_FILTER_SEARCH
     */
    public static final String CMD_FILTER_SEARCH = "filterSearch";

    /**
     * ERROR_MSG
     */
    public static final String ERROR_MSG = "errorMsg";

    /**
     * Key looked up in the tmsMessages bundle when a free-form filter fails
     * `LdapFilterInterpreter.isValid`. The resulting text is placed in the errorMsg request
     * attribute.
     */
    private static final String SYNTAX_ERROR =
        "com.ibm.itim.apps.organization.aci.INVALID_FILTER_SYNTAX";

    /**
     * SORT_ALT_ASC
     */
    public static final String SORT_ALT_ASC = "sortAltAsc";

    /**
     * SORT_ALT_DESC
     */
    public static final String SORT_ALT_DESC = "sortAltDesc";

    /**
     * USE_LIST
     */
    public static final String USE_LIST = "use_list";

    /**
     * SCREEN
     */
    public static final String SCREEN = "screen";

    /**
     * Export Search results screen style parameters
     */
    public static final String STYLE_PARAM = "style_param";

    /**
     * Command to sort search results
     */
    public static final String CMD_SORT = "SORT";

    /**
     * NO_TYPE
     */
    public static final String NO_TYPE = "noSearchType";

    /**
     * Sort attribute
     */
    public static final String SORT_BY = "sortBy";

    /**
     * Sort order.
     */
    public static final String ORDER = "sortOrder";
    /**
     * ascending
     */
    public static final String ASCENDING = "ascending";

    /**
     * descending
     */
    public static final String DESCENDING = "descending";

    // see classForName method below
    static Class exportSearchServletClass;
    /**
     * Cached Class object for the SearchBuilder home interface. It is filled on the first call of
     * any lookup method through `classForName` and reused afterwards.
     */
    static Class searchBuilderHomeClass;

    /**
     * Created during class initialisation; the conditional fills exportSearchServletClass on first
     * use. A class that cannot be loaded surfaces as NoClassDefFoundError from `classForName`.
     */
    private static PDLogger traceLogger = JLogUtil
        .getTraceLogger(exportSearchServletClass == null
            ? (exportSearchServletClass = classForName("com.ibm.itim.webclient.migration.ExportSearchServlet"))
            : exportSearchServletClass);

    /**
     * Category request parameter
     */
    public static final String CATEGORY = "category";

    /**
     * Service method to handle get and post requests
     *
     * @param req
     *            Servlet request
     * @param res
     *            Servlet response
     * @exception ServletException
     *                If the request cannot be handled
     * @exception IOException
     *                If an input error occurs while reading the request
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        // Holds the XML body that each branch hands to `toHtml`; every branch returns once it has
        // rendered or decided not to.
        String content = "";
        String command = req.getParameter("command");
        // The paging branch further down runs only when this is non-zero and no command branch
        // matched first.
        int pageNo = SearchUtility.getRequestedPageNo(req);
        String operation = req.getParameter("operation");
        String language = getLanguage(req);

        // Carries operation, language and the localised sort tooltips to the stylesheet. It is
        // also stored as a request attribute so `createSearchScreen` can add USE_LIST to this same
        // map before rendering.
        Map styleParams = new HashMap();
        styleParams.put("operation", operation);
        styleParams.put("language", language);
        // Header sorting alternative texts.
        Locale locale = getLocale(req);
        // The Labels bundle supplies the ascending and descending tooltip texts shown on sortable
        // column headers.
        I18NMessage labels = new I18NMessage(locale, "Labels");
        String sortAltAsc = labels.getMessage(SORT_ALT_ASC);
        styleParams.put("sortAltAsc", sortAltAsc);
        String sortAltDesc = labels.getMessage(SORT_ALT_DESC);
        styleParams.put("sortAltDesc", sortAltDesc);
        req.setAttribute(STYLE_PARAM, styleParams);

        // `getSession(false)` never creates a session. With none, the request is forwarded to the
        // logon page and nothing else runs.
        HttpSession session = req.getSession(false);
        if (session == null)
        {
            redirectToLogonPage(req, res);

            return;
        }
        // Stored before any branch, so the sort links on every screen this servlet renders lead
        // back to it.
        session.setAttribute("sortDestination",
            "main.jsp?target=" + SERVLET_NAME);
        // SORT re-sorts the full list held in ExportSearchResults by the sortBy parameter or the
        // remembered column, saves it back, and shows only the first page. For example, with a
        // page size of 10 and 23 stored entries, the sorted 23 are saved and entries 0 to 9 are
        // rendered.
        if ((command != null) && command.equals(CMD_SORT))
        {
            List sortedResult = sortCollectionEntites(req);
            session.setAttribute("ExportSearchResults", sortedResult);
            List subList = new ArrayList();
            int pageSize;
            try
            {
                pageSize = SearchUtility.getPageSize();
            }
            catch (IOException e)
            {
                // If the configured page size cannot be read, 10 is used; the same fallback
                // appears in each paging path of this class.
                pageSize = 10;
            }

            // `subList` gives a view over the sorted list; both branches pass `createResultScreen`
            // at most one page.
            if (sortedResult.size() > pageSize)
            {
                subList = sortedResult.subList(0, pageSize);
            }
            else
            {
                subList =
                    sortedResult.subList(0, sortedResult.size());
            }
            // `createResultScreen` stores what it shows as ExportSearchResults only outside the
            // special categories. The full sorted list saved just above therefore survives for
            // later paging in those categories.
            content = createResultScreen(req, res, subList);
            // The marker exists for lifecycle operations, lifecycle rules and owner scripts. Its
            // presence adds USE_LIST pointing at the SORT command and makes `toHtml` take the sort
            // column and order from the request or session instead of from searchMO.
            if (session.getAttribute("SpecialCasePagination") != null)
            {

                styleParams.put(USE_LIST,
                    "main.jsp?target=export_search?command=SORT");
                toHtml(content, styleParams, req, res, true);
            }
            else
            {
                toHtml(content, styleParams, req, res);
            }
            return;
        }
        else if ((command != null) && !command.equals("runSearch"))
        {
            // Every command except SORT, which returned above, and runSearch is remembered as the
            // screen mode. `createSearchScreen` reads it to choose between the attribute form and
            // the filter form, so runSearch keeps whichever form was last shown.
            session.setAttribute(SCREEN, command);
        }

        // search and filterSearch both start a fresh form. Earlier checkbox selections are
        // dropped, and the category decides whether the special paginated mode applies.
        if ((command != null)
            && (command.equals("search") || command
                .equals(CMD_FILTER_SEARCH)))
        {
            // clear the checkbox selections in the session
            MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);

            // An absent or empty category both leave the empty string here, so the equals checks
            // below never see null.
            String selectedCategory = "";

            if ((req.getParameter(CATEGORY) != null))
            {
                if (req.getParameter(CATEGORY).length() != 0)
                {
                    selectedCategory = req.getParameter(CATEGORY);
                }
            }
            // These three categories are listed in full from ExportManager rather than searched,
            // so they page and sort over a session list. Sorting starts by name, ascending; sortBy
            // is removed so `getSortColumn` falls back to firstSortBy.
            if (selectedCategory.equals(LIFECYCLE_OPERATION)
                || selectedCategory.equals(LIFECYCLE_RULE)
                || selectedCategory.equals(OWNER_SCRIPTS))
            {
                req.getSession().setAttribute("SpecialCasePagination",
                    new Object());
                session.setAttribute("firstSortBy", NAME);
                session.removeAttribute("sortBy");
                session.setAttribute("sortOrder", ASCENDING);
            }
            else
            {
                // Removing the marker sends later paging and sorting back to the stored search
                // results object.
                req.getSession().removeAttribute("SpecialCasePagination");
            }
            // For the special categories this call already returns the first page of results
            // rather than a form.
            content = createSearchScreen(req, res, null);
            if (session.getAttribute("SpecialCasePagination") != null)
            {
                toHtml(content, styleParams, req, res, true);
            }
            else
            {
                toHtml(content, styleParams, req, res);
            }
            return;
        }
        else if ((command != null) && command.equals("runSearch"))
        {
            // Built here only to check whether a profile name was submitted; `runSearch` builds
            // its own request again from the same parameters.
            SearchRequest searchRequest =
                new SearchRequestFactory().create(req);

            String selectedAttr = req.getParameter("attribute");
            String searchParamFilter =
                req.getParameter(SEARCH_PARAM_FILTER);
            String oprn = req.getParameter("oprn");

            I18NMessage messages =
                new I18NMessage(getLocale(req), "Messages");
            String message = null;
            Collection classes = null;
            // Stays null for an absent or empty parameter, unlike the empty string used in the
            // search branch.
            String selectedCategory = null;
            String selectedClass = null;
            if ((req.getParameter(CATEGORY) != null))
            {
                if (req.getParameter(CATEGORY).length() != 0)
                {
                    selectedCategory = req.getParameter(CATEGORY);

                }
            }
            if (selectedCategory != null)
            {
                // For ACI or owner scripts the selected profile name is used
                // directly instead of the object classes
                if (selectedCategory.equals(ACI)
                    || selectedCategory.equals(OWNER_SCRIPTS))
                {
                    // For ACI and owner scripts the submitted profileName is taken as the class
                    // itself, and classes stays null. A missing profileName leaves selectedClass
                    // null, so only a profile name already in the request can pass the type check.
                    selectedCategory = req.getParameter("profileName");
                    classes = null;
                    selectedClass = selectedCategory;
                }
                else
                {
                    // `getClasses` returns null when the SearchBuilder lookup fails, which skips
                    // the single-class step below.
                    classes = getClasses(selectedCategory, req);
                }
            }
            if (classes != null)
            {
                // Only a category with exactly one class supplies the profile implicitly. With
                // several classes, the user's choice must already be in the request.
                if (classes.size() == 1)
                {
                    Iterator ite = classes.iterator();
                    selectedClass =
                        (java.lang.String) ite.next();
                }
            }

            // A profile name already present in the request takes precedence over the class
            // derived from the category.
            if ((selectedClass != null)
                && (searchRequest.getObjectProfileName() == null))
            {
                searchRequest.setObjectProfileName(selectedClass);
            }
            // Validation keeps only the first failure, because each later check runs only while
            // message is still null. The order is: no profile type, no attribute in attribute
            // mode, a non-numeric operator, a blank filter, a blank search value.
            if (searchRequest.getObjectProfileName() == null)
            {
                message = messages.getMessage(NO_TYPE);
            }
            else
            {
                // In filter mode SearchParamFilter is present, so the attribute and operator
                // checks are skipped. In attribute mode it is absent and an attribute must be
                // chosen.
                if (searchParamFilter == null
                    && (selectedAttr == null || selectedAttr.trim().equals("")))
                {
                    message = messages.getMessage(NO_ATTRIBUTE);
                }
                else
                {
                    try
                    {
                        // Real operators arrive as 1 to 5, while the leading option of the
                        // operator select sends its label text. For example, oprn=3 parses,
                        // whereas the label text or a null value throws NumberFormatException and
                        // yields NO_EXPRESSION in attribute mode.
                        Integer.parseInt(oprn);
                    }
                    catch (NumberFormatException e)
                    {
                        if (searchParamFilter == null)
                        {
                            message =
                                messages.getMessage(NO_EXPRESSION);
                        }
                    }
                }
            }
            // A filter that is present but only whitespace is rejected; an absent filter is not
            // checked here.
            if (message == null && searchParamFilter != null
                && searchParamFilter.trim().length() == 0)
            {
                message = messages.getMessage("noSearchFilter");
            }
            // Only a search_param that is present but blank is rejected; in filter mode the field
            // is not on the form and this check passes.
            if (message == null && req.getParameter("search_param") != null
                && req.getParameter("search_param").trim().length() == 0)
            {
                message = messages.getMessage(NO_SEARCH_PARAM);
            }

            // On a validation error the form is redrawn with the message carried as a hidden
            // input. It is rendered through the three-argument `toHtml`, without styleParams.
            if (message != null)
            {
                content = createSearchScreen(req, res, message);
                toHtml(content, req, res);
                return;
            }

            // retrieve the name attribute of the object profile specified and
            // set the sort attribute to it
            session.setAttribute("oldSortBy", "");
            // The profile's name attribute becomes firstSortBy, so `getSortColumn` falls back to
            // it when no column has been chosen. It is also kept as NameAttribute.
            String nameAttr =
                getNameAttribute(searchRequest.getObjectProfileName(), req);
            session.setAttribute("NameAttribute", nameAttr);
            session.setAttribute("firstSortBy", nameAttr);

            // Run the search and get all of the results.
            try
            {
                // `runSearch` returns only the first page and keeps the full list in
                // AllSearchResults. It returns null after an invalid filter or an unexpected
                // failure, and that null is passed on to `createResultScreen`.
                Collection results = runSearch(req);
                content = createResultScreen(req, res, results);
            }
            catch (SearchLimitException se)
            {
                // The two search exceptions replace the results with an empty-list screen, keyed
                // by a cue for size limit or for missing criteria.
                content = listEmptyXML(req, "sizeLimitExceeded", SEARCH);
            }
            catch (SearchFailedException sfe)
            {
                content = listEmptyXML(req, "selectCriteria", SEARCH);
            }

            // A null screen ends the request without calling `toHtml`.
            if (content == null)
            {
                return;
            }
            toHtml(content, styleParams, req, res);
            return;

        }
        else if ((command != null) && command.equals(GETPAGE))
        {
            // re-run the search every time a page is requested
            content = reRunSearch(req, res);

            if (content == null)
            {
                return;
            }
            toHtml(content, styleParams, req, res);

            return;
        }

        else if (pageNo != 0)
        {
            // Ticks on the page being left are recorded before another page is read, so selections
            // survive paging; `getPage` records the same selection again before reading.
            MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);

            content = getPage(pageNo, req, res);

            if (content == null)
            {
                return;
            }

            // Special case of pagination (lifecycle rules, lifecycle
            // operations, owner scripts)
            Object specialCasePagination =
                req.getSession().getAttribute("SpecialCasePagination");

            // Regular searches render with the sort state of searchMO. The special categories
            // render with the session sort state and the SORT link, the same way as the SORT
            // branch.
            if (specialCasePagination == null)
            {
                toHtml(content, styleParams, req, res);
            }
            else
            {
                styleParams.put(USE_LIST,
                    "main.jsp?target=export_search?command=SORT");
                toHtml(content, styleParams, req, res, true);
            }
        }
        else
        {

            // first time you are entering the screen, hence clear the
            // checkbox selections in the session
            MultiSelectUtility.removeFromSession(req, CHECK_BOX_NAME);
            // Display first screen
            content = createSearchScreen(req, res, null);

            toHtml(content, req, res);
            return;
        }
    }

    /**
     * Creates the screen of search attributes
     *
     * @param req
     *            The HttpServlet Request.
     * @param res
     *            The HttpServlet response.
     * @throws ServletException
     *             This exception is looged.
     * @return String view screen out.
     */

    protected String createSearchScreen(HttpServletRequest req,
        HttpServletResponse res, String message) throws ServletException
    {
        // Labels gives page text; CustomLabels gives the display names of profile classes in the
        // class select.
        Locale locale = getLocale(req);
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage customLabels =
            new I18NMessage(locale, "CustomLabels");
        HttpSession session = req.getSession(false);

        Collection classes = null;
        Collection attributes = null;
        String selectedCategory = null;
        // An empty category counts as none, which leads to the last branch: a form with the
        // category select and attribute row but no class select.
        if ((req.getParameter(CATEGORY) != null))
        {
            if (req.getParameter(CATEGORY).length() != 0)
            {
                selectedCategory = req.getParameter(CATEGORY);
            }
        }

        // Entities skips the form. The classes of the service, person and business-partner person
        // categories are merged, four service classes are removed by name, and the list itself is
        // shown as result rows. It is also stored under USE_LIST.
        if (selectedCategory != null && selectedCategory.equals(ENTITIES))
        {
            classes = getClasses("Service", req);
            classes.addAll(getClasses("Person", req));
            classes.addAll(getClasses("BPPerson", req));
            classes.remove("ITIMService");
            classes.remove("HostedService");
            classes.remove("DSMLInfo");
            classes.remove("DSML2Service");

            // This is the same map `service` put on the request, so adding USE_LIST here changes
            // the parameters later passed to `toHtml`.
            Map style_param = (Map) req.getAttribute(STYLE_PARAM);
            if (style_param != null)
            {
                style_param.put(USE_LIST,
                    "main.jsp?target=export_search?command=SORT");
            }
            session.setAttribute(USE_LIST, classes);
            return createResultScreen(req, res, classes);
        }
        else if (selectedCategory != null
            && selectedCategory.equals(ENTITY_TYPE))
        {
            // Entity Type shows three fixed type names as result rows instead of querying the
            // directory.
            classes = new ArrayList();
            classes.add("Account");
            classes.add("Person");
            classes.add("BPPerson");
            Map style_param = (Map) req.getAttribute(STYLE_PARAM);
            if (style_param != null)
            {
                style_param.put(USE_LIST,
                    "main.jsp?target=export_search?command=SORT");
            }
            session.setAttribute(USE_LIST, classes);

            return createResultScreen(req, res, classes);
        }
        else if (selectedCategory != null
            && selectedCategory.equals(XTTLTEMPLATES))
        {
            // Only the template key itself is shown, as a single result row.
            classes = new ArrayList();
            classes.add(XTTLTEMPLATES);

            Map style_param = (Map) req.getAttribute(STYLE_PARAM);
            if (style_param != null)
            {
                style_param.put(USE_LIST,
                    "main.jsp?target=export_search?command=SORT");
            }
            session.setAttribute(USE_LIST, classes);
            return createResultScreen(req, res, classes);

        }
        else if (selectedCategory != null
            && (selectedCategory.equals(OWNER_SCRIPTS)
                || selectedCategory.equals(LIFECYCLE_RULE) || selectedCategory
                .equals(LIFECYCLE_OPERATION)))
        {
            // The full set for owner scripts, lifecycle rules or lifecycle operations is read from
            // ExportManager under the session subject. Any failure is only traced and leaves
            // classes null.
            try
            {
                PlatformContext platform = ITIMPlatformContext.getInstance();
                Subject subject = (Subject) session.getAttribute("subject");

                ExportManager manager = new ExportManager(platform, subject);

                if (selectedCategory.equals(OWNER_SCRIPTS))
                {
                    classes = manager.getAllAdoptionPolicies();
                }
                else if (selectedCategory.equals(LIFECYCLE_RULE))
                {
                    classes = manager.getAllLifecycleRules();
                }
                else if (selectedCategory.equals(LIFECYCLE_OPERATION))
                {
                    classes = manager.getAllLifecycleOperations();
                }
            }
            catch (Exception e)
            {
                traceLogger.exception(
                    Level.DEBUG_MIN,
                    this,
                    "createSearchScreen - " + selectedCategory, e, e
                        .getMessage());
            }

            Map style_param = (Map) req.getAttribute(STYLE_PARAM);
            if (style_param != null)
            {
                style_param.put(USE_LIST,
                    "main.jsp?target=export_search?command=SORT");
            }
            // The list is stored under USE_LIST and AllSearchResults, and under
            // ExportSearchResults, which `sortCollectionEntites` reads back. ExportSearchResults
            // is then replaced by the sorted list. A null list from a failed read becomes an empty
            // list in `sortCollectionEntites`.
            session.setAttribute(USE_LIST, classes);

            //
            // sort the attributes
            //
            session.setAttribute("ExportSearchResults", classes);
            session.setAttribute("AllSearchResults", classes);

            // Sorting uses the firstSortBy and sortOrder that `service` set for these categories,
            // so the first display is by name, ascending. Only the first page is returned; later
            // pages are sliced from ExportSearchResults by the private `getPage`.
            List sortedResult = sortCollectionEntites(req);
            session.setAttribute("ExportSearchResults", sortedResult);
            List subList = new ArrayList();
            int pageSize;
            try
            {
                pageSize = SearchUtility.getPageSize();
            }
            catch (IOException e)
            {
                pageSize = 10;
            }

            if (sortedResult.size() > pageSize)
            {
                subList = sortedResult.subList(0, pageSize);
            }
            else
            {
                subList =
                    sortedResult.subList(0, sortedResult.size());
            }

            return createResultScreen(req, res, subList);
        }
        else
        {
            // The remaining categories build a real search form. The class chosen earlier arrives
            // as profileName and is kept only if it still belongs to the category's classes.
            String selectedClass = req.getParameter("profileName");

            // The category is remembered in the session unless the request names a destination
            // servlet.
            if (session != null && selectedCategory != null)
            {
                if (req.getParameter("destination_servlet") == null)
                {
                    session.setAttribute(CATEGORY, selectedCategory);
                }
            }
            if (selectedCategory != null)
            {
                // ACI merges the classes of five container categories, in this order, into one
                // class list.
                if (selectedCategory.equals(ACI))
                {
                    classes = new ArrayList();
                    classes
                        .addAll(getClasses("Organization", req));
                    classes
                        .addAll(getClasses("OrganizationUnit", req));
                    classes
                        .addAll(getClasses("Location", req));
                    classes
                        .addAll(getClasses("BusinessPartnerOrganization",
                            req));
                    classes
                        .addAll(getClasses("SecurityDomain", req));

                }
                else
                {
                    classes = getClasses(selectedCategory,
                        req);
                }
            }

            // Exactly one class selects itself. With several classes, a previous choice outside
            // the list is dropped. An empty or null list selects nothing.
            if (classes != null)
            {
                if (classes.size() == 1)
                {
                    Iterator ite = classes.iterator();
                    selectedClass =
                        (java.lang.String) ite.next();
                }
                else if (!classes.contains(selectedClass))
                {
                    selectedClass = null;
                }

            }
            else
            {
                selectedClass = null;
            }
            traceLogger.text(Level.DEBUG_MIN, this,
                "createSearchScreen", "Selected Class is " + selectedClass);

            String searchAttribute = null;
            // Attributes and the profile's search attribute are read only for a selected class in
            // a non-empty list.
            if (classes != null)
            {
                if ((classes.size() != 0) && (selectedClass != null))
                {
                    attributes = getAttributes(selectedClass, req);
                    if (selectedCategory.equals(ACI))
                    {
                        searchAttribute =
                            getSearchAttribute(selectedClass, req);
                    }
                    searchAttribute =
                        getSearchAttribute(selectedClass, req);
                }
            }

            // With a category but no attributes yet, `getAttributes(null, ...)` falls back to the
            // attributes of the whole category.
            if (selectedCategory != null)
            {
                if (attributes == null)
                {
                    attributes = getAttributes(null, req);
                }
            }

            String slectedOprn;

            String selectedAttr = req.getParameter("attribute");
            traceLogger.text(Level.DEBUG_MIN, this,
                "createSearchScreen", "Selected attribute is "
                    + selectedAttr);
            slectedOprn = req.getParameter("oprn");
            // A profile that defines a search attribute preselects it with operator 1, contains.
            // This overrides the attribute and operator that were submitted.
            if ((searchAttribute != null) && (searchAttribute.length() > 0))
            {
                selectedAttr = searchAttribute;
                slectedOprn = "1";
            }

            // The body is list XML with four data columns and one action column. It holds a header
            // with title, mode link, search and cancel buttons, then rows for category and class,
            // then either the filter box or the attribute, operator and value fields.
            StringBuffer xml = new StringBuffer();
            Tag list = new Tag("list");

            list.addAttribute("dataCols", "4");
            list.addAttribute("actionCols", "1");
            xml.append(list.open());

            Tag listHeader = new Tag("listHeader");
            listHeader.addAttribute("noAbort", "true");
            xml.append(listHeader.open());
            Tag subtitle =
                new Tag("subtitle", labels.getMessage(EXPORT_SEARCH_TITLE));
            xml.append(subtitle.open());
            xml.append(subtitle.toString());

            Tag search = null;
            String strURL = null;
            // link to switch between attribute search and filter search
            String screen = (String) session.getAttribute(SCREEN);
            // The link switches mode. On the filter screen it points to the attribute search; when
            // the mode is null or search it points to the filter search. For any other stored mode
            // no link is drawn.
            if (screen != null && screen != null
                && !screen.equals("search"))
            {
                if (screen != null && screen.equals(CMD_FILTER_SEARCH))
                {
                    search =
                        new Tag("a", labels.getMessage("search"));
                    strURL =
                        "main.jsp?target=" + SERVLET_NAME + "?command="
                            + "search";
                }
            }
            else
            {
                search =
                    new Tag("a", labels.getMessage(CMD_FILTER_SEARCH));

                strURL =
                    "main.jsp?target=" + SERVLET_NAME + "?command="
                        + CMD_FILTER_SEARCH;
            }
            if (search != null)
            {
                search.addAttribute("href", strURL);
                xml.append(search.toString());
            }
            xml.append(subtitle.close());

            String searchAlt = labels.getMessage(SEARCH_ALT);
            // The search button posts the form back to export_search with the runSearch command.
            Button searchButton =
                new Button(SEARCH_URL, searchAlt, SEARCH_IMAGE,
                    "post", "runSearch");
            xml.append(searchButton.toString());
            String cancelAltText = labels.getMessage("cancelAlt");
            Button buttonCancel =
                new Button(SCRIPT_CANCEL, cancelAltText, "buttoncancel");
            xml.append(buttonCancel.toString());
            xml.append(listHeader.close());

            Tag listBody = new Tag("listBody");
            xml.append(listBody.open());
            // A validation message from `service` travels as a hidden input named message; blank
            // messages are left out.
            if (message != null && message.trim().length() > 0)
            {
                Tag messageTag = new Tag("input");
                messageTag.addAttribute("type", "hidden");
                messageTag.addAttribute("name", "message");
                messageTag.addAttribute("value", message);
                xml.append(messageTag.toString());
            }
            Tag row1 = new Tag("row");
            xml.append(row1.open());

            String select = labels.getMessage("select");
            Tag cellselect = new Tag("data", select);
            xml.append(cellselect.toString());

            Tag cella = new Tag("data");
            xml.append(cella.open());

            Tag cell1 = new Tag("select");
            cell1.addAttribute("id", CATEGORY);
            cell1.addAttribute(NAME, CATEGORY);

            // On the attribute form a category change resubmits with search, otherwise with
            // filterSearch, so the redrawn page stays in the same mode.
            if (("search".equals(req.getParameter("command")))
                || ("runSearch".equals(req.getParameter("command"))))
            {
                cell1.addAttribute(SELECT_ACTION,
                    SCRIPT);
            }
            else
            {
                cell1.addAttribute(SELECT_ACTION,
                    SCRIPT_FILTER_SEARCH);
            }
            xml.append(cell1.open());

            // The prompt option has an empty value, which `service` treats the same as no
            // category.
            Tag option0 = new Tag("option", labels.getMessage(SELECT_TYPE));
            option0.addAttribute("value", "");

            xml.append(option0.toString());
            // Eleven categories are paired with their localised labels so they can be sorted for
            // display while submitting the key. Workflow designs submit CustomProcess as their
            // key.
            List elementsInSearchDropdown = new ArrayList();
            String lifecycleOperation =
                labels.getMessage(LIFECYCLE_OPERATION);
            SearchableEntity ent =
                new SearchableEntity("LIFECYCLE_OPERATION", lifecycleOperation);
            elementsInSearchDropdown.add(ent);

            String lifecycleRule = labels.getMessage(LIFECYCLE_RULE);
            ent = new SearchableEntity("LIFECYCLE_RULE", lifecycleRule);
            elementsInSearchDropdown.add(ent);

            String indentityPolicy =
                labels.getMessage("ObjectProfileCategory.IdentityPolicy");
            ent = new SearchableEntity("IdentityPolicy", indentityPolicy);
            elementsInSearchDropdown.add(ent);

            String systemGroup =
                labels.getMessage("ObjectProfileCategory.SystemRole");
            ent = new SearchableEntity("SystemRole", systemGroup);
            elementsInSearchDropdown.add(ent);

            String role = labels.getMessage("ObjectProfileCategory.Role");
            ent = new SearchableEntity("Role", role);
            elementsInSearchDropdown.add(ent);

            String passwordPolicy =
                labels.getMessage("ObjectProfileCategory.PasswordPolicy");
            ent = new SearchableEntity("PasswordPolicy", passwordPolicy);
            elementsInSearchDropdown.add(ent);

            String provPolicy =
                labels
                    .getMessage("ObjectProfileCategory.ProvisioningPolicy");
            ent = new SearchableEntity("ProvisioningPolicy", provPolicy);
            elementsInSearchDropdown.add(ent);

            String service =
                labels.getMessage("ObjectProfileCategory.Service");
            ent = new SearchableEntity("Service", service);
            elementsInSearchDropdown.add(ent);

            String serviceSelectPolicy =
                labels
                    .getMessage("ObjectProfileCategory.HostSelectionPolicy");
            ent =
                new SearchableEntity("HostSelectionPolicy",
                    serviceSelectPolicy);
            elementsInSearchDropdown.add(ent);

            String workflowDesigns =
                labels.getMessage("ObjectProfileCategory.WorkflowDesigns");
            ent = new SearchableEntity("CustomProcess", workflowDesigns);
            elementsInSearchDropdown.add(ent);

            String ownerScripts = labels.getMessage(OWNER_SCRIPTS);
            ent = new SearchableEntity(OWNER_SCRIPTS, ownerScripts);
            elementsInSearchDropdown.add(ent);

            // Sorted by label through `SearchableEntity.compareTo`, so the dropdown order follows
            // the translated names, not the keys.
            Collections.sort(elementsInSearchDropdown);
            Iterator itr = elementsInSearchDropdown.iterator();

            while (itr.hasNext())
            {
                ent = (SearchableEntity) itr.next();
                Tag option1 = new Tag("option", ent.getOption());
                String val = ent.getValue();
                option1.addAttribute("value", val);
                // If category is selected then it must exists in the dropdown
                if (selectedCategory != null && selectedCategory.equals(val))
                {
                    option1.addAttribute("selected", "selected");
                }
                xml.append(option1.toString());

            }

            xml.append(cell1.close());
            xml.append(cella.close());

            Tag cellr = new Tag("data");

            xml.append(cellr.open());
            if (classes != null)
            {
                // A single class becomes a hidden profileName input plus a label showing the
                // category name, and the attribute list is reloaded for that class.
                if (classes.size() == 1)
                {
                    Iterator ite = classes.iterator();
                    selectedClass =
                        (java.lang.String) ite.next();
                    Tag hiddenClass = new Tag("input");
                    hiddenClass.addAttribute("type", "hidden");
                    hiddenClass.addAttribute(NAME, "profileName");
                    hiddenClass.addAttribute("value", TextUtility
                        .escapeSpecialCharacters(selectedClass));
                    xml.append(hiddenClass.toString());
                    Tag dataClass = new Tag("label");
                    xml.append(dataClass.open());

                    xml.append(labels.getMessage(CATEGORY_PREFIX
                        + selectedCategory));
                    xml.append(dataClass.close());
                    attributes = getAttributes(selectedClass, req);
                }
                else if (classes.size() > 1)
                {
                    // Several classes produce a profileName select. Its first option is the
                    // select-type-of prompt, built from the category label and given no value
                    // attribute. Each class follows, labelled from CustomLabels, and the previous
                    // choice is marked selected.
                    Tag cell2 = new Tag("select");
                    cell2.addAttribute("id", "profileName");
                    cell2.addAttribute(NAME, "profileName");
                    if ((req.getParameter("command")
                        .equals("search"))
                        || (req
                            .getParameter("command")
                            .equals("runSearch")))
                    {
                        cell2.addAttribute(SELECT_ACTION,
                            SCRIPT);
                    }
                    else

                    {
                        cell2.addAttribute(SELECT_ACTION,
                            SCRIPT_FILTER_SEARCH);
                    }
                    xml.append(cell2.open());

                    String selection = labels.getMessage(SELECT_CLASS);
                    Tag optionz = new Tag("option", selection);
                    optionz.addAttribute("value", "");
                    Tag optionx;
                    if ((classes != null) && (classes.size() > 0))
                    {
                        String[] args =
                            { labels.getMessage(CATEGORY_PREFIX
                                + selectedCategory) };
                        selection = labels.getMessage(SELECT_TYPE_OF, args);
                        optionx = new Tag("option", selection);
                        xml.append(optionx.toString());
                        Iterator classIte = classes.iterator();

                        while (classIte.hasNext())
                        {
                            String classname = (java.lang.String) classIte.next();

                            optionx = new Tag("option", customLabels
                                .getMessage(classname));
                            optionx.addAttribute("value",
                                TextUtility.escapeSpecialCharacters(classname));
                            if (classname.equals(selectedClass))
                            {
                                optionx.addAttribute("selected", "selected");
                            }
                            xml.append(optionx.toString());

                        }
                    }
                    else
                    {
                        xml.append(optionz.toString());
                    }
                    xml.append(cell2.close());
                }
            }

            xml.append(cellr.close());

            Tag cellEmpty = new Tag("data");
            xml.append(cellEmpty.toString());

            xml.append(row1.close());

            // Filter mode adds one row with a three-line textarea named SearchParamFilter, the
            // parameter that `service` and `runSearch` treat as a free-form LDAP filter.
            if (screen != null && screen != null
                && !screen.equals("search"))
            {
                if (screen != null && screen.equals(CMD_FILTER_SEARCH))
                {
                    // free form LDAP filter row
                    Tag row3 = new Tag("row");
                    xml.append(row3.open());

                    Tag cellfilter =
                        new Tag("data", labels.getMessage("filter"));
                    xml.append(cellfilter.toString());

                    xml.append(cellfilter.open());

                    Tag cell5 = new Tag("textarea");
                    cell5.addAttribute(NAME, "SearchParamFilter");
                    cell5.addAttribute("rows", "3");
                    cell5.addAttribute("cols", "50");

                    xml.append(cell5.toString());

                    xml.append(cellfilter.close());

                    xml.append(row3.close());
                }
            }
            else
            {
                // attribute, operator and value row
                Tag row3 = new Tag("row");
                xml.append(row3.open());

                String str = labels.getMessage(WHERE);

                Tag cellwhere = new Tag("data", str);
                xml.append(cellwhere.toString());

                Tag cellc = new Tag("data");
                xml.append(cellc.open());

                // The attribute select lists names sorted by localised label and preselects
                // selectedAttr.
                xml.append(createDropDown(attributes, "attribute", selectedAttr,
                    req));
                xml.append(cellc.close());

                Tag celld = new Tag("data");
                xml.append(celld.open());

                // Codes 1 to 5 mean contains, does not contain, equal, less and greater, and the
                // submitted oprn is preselected on redraw. The leading option's value is label
                // text, which `service` rejects when it tries to parse it.
                Tag cell9 = new Tag("select");
                cell9.addAttribute("id", "oprn");
                cell9.addAttribute(NAME, "oprn");
                xml.append(cell9.open());

                Tag option14 =
                    new Tag("option", labels.getMessage(SELECT_EXP));
                option14.addAttribute("value", labels.getMessage(SELECT_EXP));
                option14.addAttribute(NAME, "oprn");
                xml.append(option14.toString());

                String expression = labels.getMessage(CONTAINS);

                Tag option15 = new Tag("option", expression);
                option15.addAttribute("value", "1");
                if (slectedOprn != null && slectedOprn.equals("1"))
                {
                    option15.addAttribute("selected", "selected");
                }
                xml.append(option15.toString());

                expression = labels.getMessage(NOTCONTAIN);

                Tag option16 = new Tag("option", expression);
                option16.addAttribute("value", "2");
                if (slectedOprn != null && slectedOprn.equals("2"))
                {
                    option16.addAttribute("selected", "selected");
                }
                xml.append(option16.toString());

                expression = labels.getMessage(EQUAL);

                Tag option17 = new Tag("option", expression);
                option17.addAttribute("value", "3");
                if (slectedOprn != null && slectedOprn.equals("3"))
                {
                    option17.addAttribute("selected", "selected");
                }
                xml.append(option17.toString());

                expression = labels.getMessage(LESS);

                Tag option18 = new Tag("option", expression);
                option18.addAttribute("value", "4");
                if (slectedOprn != null && slectedOprn.equals("4"))
                {
                    option18.addAttribute("selected", "selected");
                }
                xml.append(option18.toString());

                expression = labels.getMessage(GREATER);

                Tag option19 = new Tag("option", expression);
                option19.addAttribute("value", "5");
                if (slectedOprn != null && slectedOprn.equals("5"))
                {
                    option19.addAttribute("selected", "selected");
                }
                xml.append(option19.toString());

                xml.append(cell9.close());

                xml.append(celld.close());

                Tag celle = new Tag("data");
                xml.append(celle.open());

                // The value field is named search_param; `service` rejects it when it is present
                // but blank.
                Tag cell5 = new Tag("input");
                cell5.addAttribute("type", "textarea");
                cell5.addAttribute(NAME, "search_param");
                xml.append(cell5.toString());

                xml.append(celle.close());

                xml.append(row3.close());

                Tag row4 = new Tag("row");
                xml.append(row4.open());

                String specailChar = labels.getMessage(SEARCH_MODE);

                Tag specailCharText = new Tag("data", specailChar);
                xml.append(specailCharText.toString());

                // specialChar_param is written twice: as a checkbox with value true, and as a
                // hidden input echoing the value from the previous request.
                String specailCharParam =
                    req.getParameter("specialChar_param");

                Tag radio = new Tag("data");
                xml.append(radio.open());

                String specailCharSetting =
                    labels.getMessage(SPECIAL_CHAR_SETTING);

                Tag cellradio1 = new Tag("input", specailCharSetting);
                cellradio1.addAttribute("type", "checkbox");
                if (specailCharParam != null
                    && specailCharParam.equals("true"))
                {
                    cellradio1.addAttribute("checked", "true");
                }

                cellradio1.addAttribute(NAME, "specialChar_param");
                cellradio1.addAttribute("value", "true");
                xml.append(cellradio1.toString());
                xml.append(radio.close());

                Tag cellhidden = new Tag("data");
                xml.append(cellhidden.open());

                Tag cellinput = new Tag("input");
                cellinput.addAttribute("type", "hidden");
                cellinput.addAttribute(NAME, "specialChar_param");
                cellinput.addAttribute("value", specailCharParam);
                xml.append(cellinput.toString());
                xml.append(cellhidden.close());

                xml.append(cellEmpty.toString());

                xml.append(row4.close());
            }

            xml.append(listBody.close());
            xml.append(list.close());

            // The form body is wrapped in the page frame by `createScreen`.
            return createScreen(req, xml.toString(), labels);
        }
    }

    /**
     * This method returns the HTML drop down for the names passed.
     *
     * @param names
     *            is a collection of <code>type java.lang.String</code> names
     *            that are used as values for the HTML select, in addition
     *            labels
     *            are resolved that correspond to these name values.
     * @param listName
     *            The name of the HTML select element
     * @param searchAttribute
     *            The name to be shown as selected
     * @param request
     *            The HttpServletRequest
     * @return returns the HTML drop down as a string
     */

    public String createDropDown(Collection names, String listName,
        String searchAttribute, HttpServletRequest request)
    {
        // create a new stringbuffer and obtain the select tag for this menu
        StringBuffer buff = new StringBuffer();

        // The select is named after listName, which is therefore the request parameter the choice
        // is submitted as.
        Tag selectTag = new Tag("select");
        selectTag.addAttribute(NAME, listName);

        buff.append(selectTag.open());

        // append the empty value with message for "Select..."
        Tag optionTag = new Tag("option");
        optionTag.addAttribute("value", "");
        buff.append(optionTag.open());
        // The prompt option has an empty value and the label stored under select plus listName,
        // for example selectattribute for the attribute list.
        buff.append(getLabel("select" + listName, request));
        buff.append(optionTag.close());

        // A null collection yields a select holding only the prompt.
        if (names == null)
        {
            buff.append(selectTag.close());
            return buff.toString();
        }
        else
        {
            // Each name maps to its localised label, which is the name itself when no bundle has
            // it. The labels are then sorted and each one is matched back to a name.
            Map map = new HashMap();
            Iterator it = names.iterator();
            while (it.hasNext())
            {
                String name = (String) it.next();
                String label = getLabel(name, request);
                map.put(name, label);
            }

            Collection labels = getElements(map);

            Locale locale = getLocale(request);

            // Locale collation orders labels by the language's rules instead of by raw character
            // codes.
            RuleBasedCollator localeCollator =
                (RuleBasedCollator) Collator.getInstance(locale);
            // The List cast holds because `getElements` returns a Vector.
            Collections.sort((List) labels, localeCollator);

            // create the options for each object profile and localized name.
            Iterator it1 = labels.iterator();
            while (it1.hasNext())
            {
                String label = (String) it1.next();

                Set keys = map.keySet();
                Iterator it2 = keys.iterator();
                while (it2.hasNext())
                {
                    String name = (String) it2.next();
                    String val = (String) map.get(name);

                    // The match ignores case and stops at the first key, in the map's key order,
                    // whose label matches. The option value is the name and the shown text is the
                    // escaped label.
                    if (label.equalsIgnoreCase(val))
                    {
                        optionTag = new Tag("option");
                        optionTag.addAttribute("value", name);
                        if (searchAttribute != null
                            && searchAttribute.equals(name))
                        {
                            // An option is marked selected only when its name equals
                            // searchAttribute exactly, case included.
                            optionTag.addAttribute("selected", "true");
                        }
                        buff.append(optionTag.open());
                        buff.append(TextUtility.escapeSpecialCharacters(label));
                        buff.append(optionTag.close());
                        break;
                    }

                }

            }
        }

        // close the select tag and return
        buff.append(selectTag.close());
        return buff.toString();
    }

    /**
     * Copies the map's values, the labels, into a Vector in key-set order. Duplicate labels are
     * kept, one per key that maps to them.
     */
    public Collection getElements(Map map)
    {
        Collection elements = new Vector();
        Set keySet = map.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            String val = (String) map.get(key);
            elements.add(val);
        }

        return elements;
    }

    /**
     * Executes a single search and returns the first page of results. All
     * results are stored in the session.
     *
     * @param req
     *            The HttpServlet Request.
     * @return Collection The results of the search.
     * @throws ServletException
     *             This exception is logged.
     * @throws SearchFailedException
     * @throws SearchLimitException
     */

    private Collection runSearch(HttpServletRequest req)
        throws ServletException, SearchLimitException, SearchFailedException
    {
        // Only the first page goes into results; the method returns it, or null after an invalid
        // filter or any unexpected failure.
        Collection results = new Vector();
        HttpSession session = req.getSession(false);
        // Getting the locale.
        Locale locale = getLocale(req);
        SearchResultsMO resultsMO = null;

        I18NMessage errorMessages =
            new I18NMessage(locale, "tmsMessages");

        try
        {
            // Get the needed MO objects...
            PlatformContext platform = ITIMPlatformContext.getInstance();
            Subject subject = (Subject) session.getAttribute("subject");
            // Get a SearchRequest object from the Factory
            // using the Http Request.
            SearchRequest searchRequest =
                new SearchRequestFactory().create(req);

            // For ACI the generic category is replaced by the container category whose classes
            // include the submitted profile class.
            if (searchRequest.getCategory().equals(ACI))
            {
                String profileName = req.getParameter("profileName");
                String category = getContainerCategory(profileName, req);

                searchRequest.setCategory(category);
                // For Organization, BusinessPartnerOrganization and SecurityDomain only the
                // category is set. For the other containers the profile class is set as well.
                if (category.equals("Organization")
                    || category.equals("BusinessPartnerOrganization")
                    || category.equals("SecurityDomain"))
                {
                    // the category alone selects these containers
                }
                else
                {
                    searchRequest.setObjectProfileName(req
                        .getParameter("profileName"));
                }
            }
            // get the search filter
            String searchFilter = req.getParameter(SEARCH_PARAM_FILTER);
            // A blank or absent filter leaves the request as built from the form. Otherwise the
            // filter is trimmed, checked for LDAP syntax, and set on the request.
            if (searchFilter != null
                && searchFilter.trim().length() != 0)
            {
                // also trim any blank spaces
                searchFilter = searchFilter.trim();
                // check for LDAP filter syntax.
                if (!LdapFilterInterpreter.isValid(searchFilter))
                {
                    // Invalid filter syntax, report it and return.
                    String errorMsg =
                        errorMessages.getMessage(locale, SYNTAX_ERROR);

                    // The error goes out through the errorMsg request attribute, and
                    // `createResultScreen` then returns the body without the page frame.
                    req.setAttribute(ERROR_MSG, errorMsg);
                    return null;
                }
                else
                {
                    searchRequest.setFilter(searchFilter);
                }
            }
            // Set the search root
            searchRequest
                .setLogicalContext(new DirectorySystemSearch()
                    .lookupDefault().getLogicalNameContext());

            // Get a SearchMO object.
            SearchMO searchMO = new SearchMO(platform, subject);

            // The request's settings are copied into the search object before it runs; the search
            // root was set on the request just above.
            searchMO.mapToSearchMO(searchRequest);

            searchMO.setAttributes(null);

            // searchMO is kept in the session because `toHtml` later reads its sort attribute and
            // order.
            session.setAttribute("searchRequest", searchRequest);
            session.setAttribute("searchMO", searchMO);
            session.setAttribute("searchRequest", searchRequest);

            // Execute the search and return.

            resultsMO = SearchUtility.getSearchMO(req);

            // An existing results object from the session is refilled. If that throws
            // RemoteException, a fresh search runs instead.
            if (resultsMO != null)
            {
                // Re-execute the search with the existing results...
                try
                {
                    searchMO.execute(resultsMO);
                }
                catch (RemoteException re)
                {
                    // Failed to re-execute the search so
                    // initiate a new search...
                    resultsMO = searchMO.execute();
                }
            }
            else
            {
                // No results so initiate a new search...
                resultsMO = searchMO.execute();
            }

            // Binding the results object to the session is what lets `getPage` fetch any page on a
            // later request.
            SearchUtility.bindToSession(req, resultsMO);

            ArrayList list = new ArrayList();
            // Pages are numbered from 1 and each is appended to list; results copies the list
            // after page 1 only. For example, with pages of 10, 10 and 4 entries, AllSearchResults
            // holds 24 and the method returns 10.
            for (int i = 1; i <= resultsMO.getPageCount(); i++)
            {
                list.addAll(resultsMO.getPage(i));
                if (i == 1)
                {
                    results.addAll(list);
                }
            }
            session.setAttribute("AllSearchResults", list);
            // are we hitting the limit?
            String statusKey =
                resultsMO.getSearchResultsStatus().getStatusKey();
            // A status key, such as a limit being reached, is passed on as the message request
            // attribute.
            if (statusKey != null)
            {
                req.setAttribute("message", statusKey);
            }
        }
        catch (Exception ae)
        {
            // The two search exceptions are rethrown for `service` to turn into empty-list
            // screens; any other failure is traced and yields null.
            if (ae instanceof SearchLimitException)
            {
                throw (SearchLimitException) ae;
            }
            if (ae instanceof SearchFailedException)
            {
                throw (SearchFailedException) ae;
            }
            traceLogger.exception(Level.DEBUG_MIN, this, "runSearch", ae,
                ae.getMessage());
            results = null;
        }
        return results;
    }

    /**
     * Finds the container category whose class list contains profileName. It checks Organization,
     * OrganizationUnit, Location, BusinessPartnerOrganization and SecurityDomain, with one
     * `getClasses` call each, and returns null when no list contains it.
     */
    private String getContainerCategory(String profileName,
        HttpServletRequest req)
    {
        Collection classes = getClasses("Organization", req);
        String category = null;
        boolean found = false;
        if (!found && classes != null)
        {
            Iterator ite = classes.iterator();
            while (ite.hasNext())
            {
                String selectedClass = (java.lang.String) ite.next();
                if (selectedClass.equals(profileName))
                {
                    category = "Organization";
                }
            }
        }
        if (!found)
        {
            classes = getClasses("OrganizationUnit", req);

            if (classes != null)
            {
                Iterator ite = classes.iterator();
                while (ite.hasNext())
                {
                    String selectedClass = (java.lang.String) ite.next();
                    if (selectedClass.equals(profileName))
                    {
                        category = "OrganizationUnit";
                        found = true;
                    }
                }
            }
        }
        if (!found)
        {
            classes = getClasses("Location", req);

            if (classes != null)
            {
                Iterator ite = classes.iterator();
                while (ite.hasNext())
                {
                    String selectedClass = (java.lang.String) ite.next();
                    if (selectedClass.equals(profileName))
                    {
                        category = "Location";
                        found = true;
                    }
                }
            }

        }
        if (!found)
        {
            classes = getClasses("BusinessPartnerOrganization", req);

            if (classes != null)
            {
                Iterator ite = classes.iterator();
                while (ite.hasNext())
                {
                    String selectedClass = (java.lang.String) ite.next();
                    if (selectedClass.equals(profileName))
                    {
                        category = "BusinessPartnerOrganization";
                        found = true;
                    }
                }
            }

        }
        if (!found)
        {
            classes = getClasses("SecurityDomain", req);

            if (classes != null)
            {
                Iterator ite = classes.iterator();
                while (ite.hasNext())
                {
                    String selectedClass = (java.lang.String) ite.next();
                    if (selectedClass.equals(profileName))
                    {
                        category = "SecurityDomain";
                        found = true;
                    }
                }
            }

        }
        return category;
    }

    /**
     * Creates the results screen from Search results.
     *
     * @param req
     *            The HttpServletRequest.
     * @param res
     *            The HttpServletResponse.
     * @param results
     *            The Collection of search result.
     * @throws ServletException
     *             this Exception is logged.
     * @return String The XML producing the results screen.
     */

    protected String createResultScreen(HttpServletRequest req,
        HttpServletResponse res, Collection results) throws ServletException
    {
        // The body XML comes from ExportSearchResultScreen; the page frame is added only when no
        // errorMsg request attribute is set.
        StringBuffer xml = new StringBuffer();

        // Get locale and I18NJSP bundles.
        Locale locale = getLocale(req);
        I18NMessage labels =
            new I18NMessage(locale, "Labels");
        I18NMessage messages =
            new I18NMessage(locale, "Messages");

        // Get the XML for the body and merge it with the page
        // XML.

        xml.append(ExportSearchResultScreen.createScreen(this, req, res,
            results, labels, messages));

        String error = (String) req.getAttribute("errorMsg");
        // Outside the special categories the shown collection becomes ExportSearchResults, so a
        // later SORT sorts what is on screen. For the special categories that attribute keeps the
        // full list that the private `getPage` slices.
        if (req.getSession(false).getAttribute("SpecialCasePagination") == null)
        {
            req.getSession(false).setAttribute("ExportSearchResults", results);
        }
        if (error != null && !error.equals(""))
        {
            return (xml.toString());
        }
        else
        {
            return createScreen(req, xml.toString(), labels);
        }

    }

    /**
     * Returns the tenant organization unit DN. Tenance isolation is the part of
     * the multi-tenancy feature. Used to pass to GUI jsp's for implementing
     * tenant isolation in GUI.
     *
     * @param req
     *            request to retrieve the user
     * @return distinguished name of the tenant organization unit.
     */
    public String getTenantDN(HttpServletRequest req)
    {
        return getUserAuthInfo(req).getTenantDN();
    }

    /**
     * Merges the context xml with the page xml and returns the resulting xml
     * string
     *
     * @param req
     *            The HttpServletRequest.
     * @param contents
     *            The XML corresponding to the page body.
     * @param labels
     *            The label bundle.
     * @return String The XML bound to the application xsl.
     */
    private String createScreen(HttpServletRequest req,
        String contents, I18NMessage labels)
    {
        // Builds page, then head with path info, then body holding the configuration tabs, cue and
        // help icon. Inside the body a form wraps the export tab system, and an inner form wraps
        // contents. Tags are written as flat text, so each close must follow its open in reverse
        // order.
        StringBuffer xml = new StringBuffer("");
        Tag page = new Tag("page");
        Tag head = new Tag("head");
        Tag body = new Tag("body");
        Tag form = new Tag("form");
        Tag tabs = new Tag("tabSystem");

        page.addAttribute(NAME, SEARCHMANAGER);
        xml.append(page.open());

        xml.append(head.open());

        String pathText = labels.getMessage(CONFIGURATION);
        Tag pathInfo = new Tag("pathInfo");
        pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));

        xml.append(pathInfo.open());
        // the path navigation tag
        Tag path = new Tag("path", pathText);
        xml.append(path.toString());

        // retrieve the label to be displayed in final path
        String pathFinalLabel = labels.getMessage("EXPORTIMPORTFINALPATH");
        Tag pathFinal = new Tag("finalPath", pathFinalLabel);
        xml.append(pathFinal.toString());

        xml.append(pathInfo.close());
        xml.append(head.close());

        body.addAttribute("action", SERVLET_NAME);
        xml.append(body.open());

        xml.append(ConfigurationTabs.getXML(req, 8));

        Tag cue = new Tag("cue", labels.getMessage("EXPORTIMPORTCUE"));
        xml.append(cue.toString());
        String helpTopic = "CONFIGURATION_EXPORT_SEARCH_ENTITIES";
        xml.append(HelpUtil.constructHelpIcon(getServletConfig()
            .getServletContext(), req, helpTopic));

        form.addAttribute("submitButton", "false");
        xml.append(form.open());
        xml.append(tabs.open());
        // A new ExportControlServlet instance is created only to append its tab markup into xml.
        new ExportControlServlet().renderTabs(xml, req);
        form = new Tag("form");
        form.addAttribute("submitButton", "false");
        xml.append(form.open());

        // Append body contents
        xml.append(contents);
        xml.append(form.close());

        // close the tabs tag
        xml.append(tabs.close());

        xml.append(form.close());

        xml.append(ConfigurationTabs.getCloseTabsXML());

        xml.append(body.close());
        xml.append(page.close());
        return xml.toString();
    }

    /**
     * Requests a page of search results. When the search ended, retrieves the
     * results.
     *
     * @param req
     *
     * @param pageNo
     *
     * @param res
     *
     * @throws ServletException
     *
     * @return String The XML bound to the application xsl.
     */
    protected String getPage(int pageNo, HttpServletRequest req,
        HttpServletResponse res) throws ServletException
    {
        // Regular searches take the requested page from the results object in the session and wrap
        // any failure, including a missing results object, in ServletException. The special
        // categories slice the session list through the private `getPage`.
        String content = "";
        Collection results = new Vector();
        Object specialCasePagination = req.getSession().getAttribute("SpecialCasePagination");

        MultiSelectUtility.addCurrentPageSelection(req, CHECK_BOX_NAME);

        if (specialCasePagination == null)
        {
            try
            {
                SearchResultsMO resultsMO = SearchUtility.getSearchMO(req);

                results = resultsMO.getPage(pageNo);
            }
            catch (Exception me)
            {
                throw new ServletException(me.getMessage());
            }
        }
        else
        {
            results = getPage(req, pageNo);
        }
        content = createResultScreen(req, res, results);

        return content;
    }

    /**
     * This method will re-run the search and display the results
     */
    protected String reRunSearch(HttpServletRequest req,
        HttpServletResponse res) throws ServletException
    {
        // `SearchUtility.reRunSearch` works from the request alone. Its collection goes straight
        // to `createResultScreen`, which also stores it as ExportSearchResults outside the special
        // categories.
        Collection results = SearchUtility.reRunSearch(req);

        return createResultScreen(req, res, results);
    }

    /**
     * For any object class profile controlled category, returns as collection
     * of available top level object classes.
     *
     * @param category
     *            Object profile category.
     * @param req
     *            The HttpServletRequest.
     * @return Collection An ordered list of class names.
     */
    protected Collection getClasses(String category, HttpServletRequest req)
    {
        // Returns the classes the SearchBuilder reports for a category as a new Vector, or an
        // empty Vector when it reports null. Returns null when creating or calling the builder
        // throws one of the caught exceptions, which are only traced.
        Vector classList = null;
        SearchBuilderHome searchBuilderHome = null;
        SearchBuilder searchBuilder = null;

        try
        {
            // The home's Class object is resolved once and cached in searchBuilderHomeClass for
            // every later lookup.
            searchBuilderHome =
                (SearchBuilderHome) EJBFactory
                    .getHome(
                        "enroleejb.SearchBuilderHome",
                        searchBuilderHomeClass == null
                            ? (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome"))
                            : searchBuilderHomeClass);
        }
        catch (NamingException naming)
        {
            traceLogger.text(Level.DEBUG_MIN, this, "getClasses",
                naming.getMessage());
        }
        try
        {
            searchBuilder = searchBuilderHome.create();
            Subject subject = (Subject) req.getSession(false).getAttribute(
                "subject");

            AuthenticationObject signedToken =
                AuthenticationObjectExtractor.getAuthenticationObject(subject);
            Collection classes =
                searchBuilder.getEntityClasses(signedToken, category);

            if (classes != null)
            {
                classList = new Vector(classes);
            }
            else
            {
                classList = new Vector();
            }
        }
        catch (ApplicationException ape)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getClasses",
                ape, ape.getMessage());
        }
        catch (AppProcessingException ape)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getClasses",
                ape, ape.getMessage());
        }

        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getClasses", e,
                e.getMessage());
        }
        catch (RemoteException re)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getClasses", re,
                re.getMessage());
        }
        return classList;
    }

    /**
     * Returns the name attribute for the object class.
     *
     * @param String
     *            className Fully qualified class name of object profile.
     * @param req
     *            Request object to retrieve user.
     * @return String Name of the attribute as the class name.
     * @throws ServletException
     *             logged exception.
     */

    protected String getNameAttribute(String className, HttpServletRequest req)
        throws ServletException
    {
        // A naming failure here is rethrown as ServletException. Later caught failures and a
        // missing profile both yield null.
        String nameAttribute = null;
        SearchBuilderHome searchBuilderHome = null;
        try
        {
            searchBuilderHome =
                (SearchBuilderHome) EJBFactory
                    .getHome(
                        "enroleejb.SearchBuilderHome",
                        searchBuilderHomeClass == null
                            ? (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome"))
                            : searchBuilderHomeClass);
        }
        catch (NamingException naming)
        {
            traceLogger.text(Level.DEBUG_MIN, this, "getNameAttribute",
                "getAttributes() Naming Exception");
            throw new ServletException(naming.getMessage());
        }
        try
        {
            SearchBuilder searchBuilder = searchBuilderHome.create();
            Subject subject = (Subject) req.getSession(false).getAttribute(
                "subject");

            AuthenticationObject signedToken =
                AuthenticationObjectExtractor.getAuthenticationObject(subject);
            ObjectProfile profile =
                searchBuilder.getObjectProfile(signedToken, className);

            if (profile != null)
            {
                nameAttribute = profile.getNameAttribute();
            }
            traceLogger.text(Level.DEBUG_MIN, this, "getNameAttribute",
                "getAttributes() retrieved " + nameAttribute);

        }
        catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getNameAttribute", e, e.getMessage());
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getNameAttribute", e, e.getMessage());
        }
        catch (AppProcessingException ape)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getNameAttribute", ape, ape.getMessage());
        }
        catch (RemoteException re)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getNameAttribute", re, re.getMessage());
        }

        return nameAttribute;
    }

    /**
     * Returns the searchAttribute for the object class.
     *
     * @param String
     *            className Fully qualified class name of object profile.
     * @param req
     *            Request object to retrieve user.
     * @return String Name of the attribute as the class name.
     * @throws ServletException
     *             logged exception.
     */

    protected String getSearchAttribute(String className,
        HttpServletRequest req) throws ServletException
    {
        // Returns the profile's search attribute. Naming failures become ServletException and the
        // other caught failures give null. `createSearchScreen` uses a non-empty result to
        // preselect the attribute and operator.
        String searchAttribute = null;
        SearchBuilderHome searchBuilderHome = null;
        try
        {
            searchBuilderHome =
                (SearchBuilderHome) EJBFactory
                    .getHome(
                        "enroleejb.SearchBuilderHome",
                        searchBuilderHomeClass == null
                            ? (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome"))
                            : searchBuilderHomeClass);
        }
        catch (NamingException naming)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getSearchAttribute", naming, naming.getMessage());
            throw new ServletException(naming.getMessage());
        }
        try
        {
            SearchBuilder searchBuilder = searchBuilderHome.create();
            Subject subject = (Subject) req.getSession(false).getAttribute(
                "subject");

            AuthenticationObject signedToken =
                AuthenticationObjectExtractor.getAuthenticationObject(subject);
            searchAttribute =
                searchBuilder.getObjectProfile(signedToken, className)
                    .getSearchAttribute();

            traceLogger.text(Level.DEBUG_MIN, this,
                "getSearchAttribute",
                "getAttributes() retrieved  " + searchAttribute);
        }
        catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getSearchAttribute", e, e.getMessage());
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getSearchAttribute", e, e.getMessage());
        }
        catch (AppProcessingException ape)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getSearchAttribute", ape, ape.getMessage());
        }
        catch (RemoteException re)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "getSearchAttribute", re, re.getMessage());
        }

        return searchAttribute;
    }

    /**
     * For a specific object profile, returns a collection of available search
     * attributes.
     *
     * @param className
     *            a fully qualified object profile name. if className is null,
     *            use selected object profile category.
     * @param req
     *            The HttpServletRequest.
     * @throws ServletException
     *             The Exception is logged.
     * @return Collection A collection of LocalizedResourceAttribute objects.
     */
    private Collection getAttributes(String className, HttpServletRequest req)
        throws ServletException
    {
        // With a class name, returns that profile's attributes; with none, the attributes of the
        // category request parameter; with neither, null. Results are copied into a Vector. Naming
        // failures become ServletException, and the other caught failures give null.
        Collection attrList = null;
        SearchBuilderHome searchBuilderHome = null;
        try
        {
            searchBuilderHome =
                (SearchBuilderHome) EJBFactory
                    .getHome(
                        "enroleejb.SearchBuilderHome",
                        searchBuilderHomeClass == null
                            ? (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome"))
                            : searchBuilderHomeClass);
        }
        catch (NamingException naming)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributes",
                naming, naming.getMessage());
            throw new ServletException(naming.getMessage());
        }
        try
        {
            SearchBuilder searchBuilder = searchBuilderHome.create();

            String category = null;
            if ((req.getParameter(CATEGORY) != null))
            {
                if (req.getParameter(CATEGORY).length() != 0)
                {
                    category = req.getParameter(CATEGORY);
                }
            }

            Collection attributes = null;

            Subject subject = (Subject) req.getSession(false).getAttribute(
                "subject");
            AuthenticationObject signedToken =
                AuthenticationObjectExtractor.getAuthenticationObject(subject);
            if (className == null && category != null)
            {
                attributes =
                    searchBuilder.getAttributesByCategory(signedToken, category);
            }
            else
            {
                if (className != null)
                {
                    attributes =
                        searchBuilder.getAttributes(signedToken, className);
                }

            }
            if (attributes != null)
            {
                attrList = new Vector(attributes);
                traceLogger.text(Level.DEBUG_MIN, this, "getAttributes",
                    "getAttributes() retrieved " + attrList.size()
                        + "no. of Attributes");
            }
        }
        catch (ApplicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributes",
                e, e.getMessage());
        }
        catch (CreateException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributes",
                e, e.getMessage());
        }
        catch (AppProcessingException ape)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributes",
                ape, ape.getMessage());
        }
        catch (RemoteException re)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "getAttributes",
                re, re.getMessage());
        }

        return attrList;
    }

    /**
     * Creates the filter string.
     *
     * @param req
     *            The HttpServlet Request.
     * @return String The search filter string.
     */
    private String createFilter(HttpServletRequest req)
    {
        // Builds an LDAP filter from the attribute, operator code and value parameters of the
        // attribute form.
        String specailCharParam = req.getParameter("specialChar_param");
        String selectedAttr = req.getParameter("attribute");
        String oprn = req.getParameter("oprn");
        int operation = 0;
        if (oprn != null)
        {
            // Left at 0 when oprn is absent; 0 matches no case below, so the filter stays empty.
            operation = Integer.parseInt(req.getParameter("oprn"));
        }
        String value = req.getParameter("search_param");
        // In special-character mode, *, (, ) and backslash in the value are replaced by their LDAP
        // hex escapes so they match literally. For example, a*b becomes a\2Ab.
        if (specailCharParam.equalsIgnoreCase("true"))
        {
            StringBuffer str = new StringBuffer();
            int len = value != null ? value.length() : 0;
            for (int i = 0; i < len; i++)
            {
                char ch = value.charAt(i);
                switch (ch)
                {
                    case '*':
                        str.append("\\2A");
                        break;
                    case '(':
                        str.append("\\28");
                        break;
                    case ')':
                        str.append("\\29");
                        break;
                    case '\\':
                        str.append("\\5C");
                        break;
                    default:
                        str.append(ch);
                        break;
                }
            }
            if (len != 0)
            {
                value = str.toString();
            }
        }

        String filterString = "";
        if (selectedAttr != null)
        {
            // 1 builds a substring test, where a lone * becomes a presence test; 2 its negation; 3
            // equality; 4 a negated >= test; 5 a negated <= test. For example, attribute cn with
            // code 4 and value m gives (!(cn>=m)).
            switch (operation)
            {
                case 1:
                    // partial search if not *
                    if (value.equals("*"))
                    {
                        filterString =
                            "(" + selectedAttr + "=*)";
                    }
                    else
                    {
                        filterString =
                            "(" + selectedAttr + "=*" + value + "*)";
                    }
                    break;
                case 2:
                    filterString =
                        "(!(" + selectedAttr + "=*" + value + "*))";
                    break;
                case 3:
                    filterString =
                        "(" + selectedAttr + "=" + value + ")";
                    break;
                case 4:
                    filterString =
                        "(!(" + selectedAttr + ">=" + value + "))";
                    break;
                case 5:
                    filterString =
                        "(!(" + selectedAttr + "<=" + value + "))";
                    break;
            }
        }
        return filterString;
    }

    /**
     * Creates the empty listXML string.
     *
     * @param labels
     *            I18n message resource.
     * @param messages
     * @return The String representing XML renderings of the screen.
     */

    protected String listEmptyXML(I18NMessage labels, I18NMessage messages)
    {

        // Builds a header-only list with the no-results cue as subtitle and a back button that
        // steps back in browser history.
        StringBuffer xml = new StringBuffer();
        Tag list = new Tag("list");
        list.addAttribute("dataCols", "4");
        list.addAttribute("actionCols", "1");
        xml.append(list.open());

        Tag listHeader = new Tag("listHeader");
        listHeader.addAttribute("noAbort", "true");
        xml.append(listHeader.open());
        Tag subtitle =
            new Tag("subtitle", messages.getMessage(NO_LIST_CUE));
        xml.append(subtitle.open());
        xml.append(subtitle.toString());
        xml.append(subtitle.close());
        String encodeBackAlt = labels.getMessage(BACK_ALT);
        Button backButton =
            new Button("javascript:window.history.back()", encodeBackAlt,
                "buttonback");
        xml.append(backButton.toString());
        xml.append(listHeader.close());
        xml.append(list.close());

        return xml.toString();
    }

    /**
     * Resolves display text for a key; used for attribute names and prompts in the attribute
     * dropdown.
     */
    public String getLabel(String key, HttpServletRequest request)
    {
        String label = null;
        Locale locale = getLocale(request);

        // First try the Messages bundle, then the Labels bundle, then the
        // custom labels; if no bundle has the key, the key itself is shown

        ResourceBundle labels = ResourceBundle.getBundle("Messages", locale);

        try
        {
            label = labels.getString(key);
        }
        catch (MissingResourceException mre)
        {
            try
            {
                labels = ResourceBundle.getBundle("Labels", locale);
                label = labels.getString(key);
            }
            catch (MissingResourceException e)
            {
                try
                {
                    I18NMessage messages =
                        new I18NMessage(locale, "CustomLabels");
                    label = messages.getMessage(key);
                }
                catch (MissingResourceException ex)
                {
                    return key;
                }

            }
        }
        // An empty label counts as missing, so the key itself is shown; for example, an attribute
        // with no translation appears under its own name.
        if (label == null || label.equals(""))
        {
            return key;
        }
        else
        {
            return label;

        }
    }

    // create the option for the given object profile category
    protected StringBuffer createDropDown(I18NMessage labels, StringBuffer xml,
        String category, String selectedCategory)
    {

        // Appends one category option labelled from ObjectProfileCategory plus the category, marks
        // it selected when it equals selectedCategory, and returns the same buffer.
        String org =
            labels.getMessage(CATEGORY_PREFIX
                + category);
        Tag option1 = new Tag("option", org);
        option1.addAttribute("value", category);
        // If category is selected then it must exists in the dropdown
        if (selectedCategory != null && selectedCategory.equals(category))
        {
            option1.addAttribute("selected", "selected");
        }
        xml.append(option1.toString());

        return xml;

    }

    /**
     * redirect to the logon page
     */
    private void redirectToLogonPage(HttpServletRequest req,
        HttpServletResponse res) throws ServletException
    {
        // Forwards, rather than redirects, to /logon with the session-timeout text in the message
        // attribute. Any failure is traced and rethrown as a ServletException with no message.
        try
        {
            Locale locale = getLocale(req);
            I18NMessage i18NMessage =
                new I18NMessage(locale, "tmsMessages");

            String message = i18NMessage.getMessage("main.jsp.sessionTimeout");
            req.setAttribute("message", message);

            ServletContext sc = getServletConfig().getServletContext();

            RequestDispatcher dispatcher = sc.getRequestDispatcher("/logon");
            dispatcher.forward(req, res);
        }
        catch (Exception e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this,
                "redirectToLogonPage", e, e.getMessage());
            throw new ServletException();
        }
    }

    /**
     * Slices the session's ExportSearchResults list for a 1-based page number. With page size 10
     * and 23 entries, page 3 gives end 30, clamped to 23, and start 20, so entries 20 to 22. A
     * list no longer than one page is returned whole, as a view rather than a copy.
     */
    private List getPage(HttpServletRequest req, int pageNumber)
    {
        int pageSize;
        try
        {
            pageSize = SearchUtility.getPageSize();
        }
        catch (IOException e)
        {
            pageSize = 10;
        }
        // page number sent as param in request
        int iPageNo = pageNumber;
        // the full result list kept in the session
        List collection_entities =
            (List) req.getSession().getAttribute("ExportSearchResults");

        if (collection_entities.size() > pageSize)
        {
            int pageEndIndex = iPageNo * pageSize;
            int pageStartIndex = pageEndIndex - pageSize;
            if (pageEndIndex > collection_entities.size())
            {
                pageEndIndex = collection_entities.size();
            }
            collection_entities =
                collection_entities.subList(pageStartIndex, pageEndIndex);
        }
        else
        {
            collection_entities =
                collection_entities.subList(0, collection_entities.size());
        }

        return collection_entities;
    }

    /**
     * Sorts the stored list in place by the resolved column, then reverses it for descending
     * order; a missing list becomes an empty one. The column is also set as a request attribute
     * for the renderer.
     */
    private List sortCollectionEntites(HttpServletRequest req)
    {
        // 1. retrieve the result list from the session
        HttpSession session = req.getSession(false);
        List collection_entities =
            (List) session.getAttribute("ExportSearchResults");
        if (collection_entities == null)
        {
            collection_entities = new ArrayList();
        }
        // 2. retrieve sorting attribute
        String lastSortColumn = getSortColumn(req);

        // 3.Check if new sort attribute
        String newSortColumn = req.getParameter(SORT_BY);
        if ((newSortColumn != null) && (newSortColumn.length() > 0))
        {
            lastSortColumn = newSortColumn;
        }

        req.setAttribute(SORT_BY, lastSortColumn);
        // 4. Sort
        sortCollection(req, collection_entities, lastSortColumn);

        // 5. Sort Order
        int sortOrder = getSortOrder(req);
        if (sortOrder == 1)
        {
            Collections.reverse(collection_entities);
        }

        return collection_entities;
    }

    /**
     * Sorts by the named attribute with Sorter in the request's locale, falling back to the
     * default locale and then US. A null or empty attribute leaves the order unchanged.
     */
    private void sortCollection(HttpServletRequest sReq, Collection results,
        String attrName)
    {
        if ((attrName == null) || attrName.equals(""))
        {
            return;
        }

        Locale loc = Locale.getDefault();
        if (sReq != null)
        {
            loc = sReq.getLocale();
        }

        if (loc == null)
        {
            loc = Locale.US;
        }
        Sorter.sort(results, attrName, loc);

    }

    /**
     * Resolves the column from the request, then the session, then firstSortBy. The result is
     * written back to the session, so a later request without a column reuses it.
     */
    private String getSortColumn(HttpServletRequest req)
    {
        HttpSession session = req.getSession(false);
        String sortBy = "";

        sortBy = req.getParameter(SORT_BY);
        if ((sortBy == null) || sortBy.equals(""))
        {
            sortBy = (String) session.getAttribute(SORT_BY);
            if ((sortBy == null) || (sortBy.length() < 1))
            {
                String lastSortColumn =
                    (String) session.getAttribute("firstSortBy");
                sortBy = lastSortColumn;
            }
        }
        session.setAttribute(SORT_BY, sortBy);
        return sortBy;
    }

    /**
     * Returns 1 for descending and 0 otherwise, with the request parameter taking precedence over
     * the session. Any other non-empty value is stored as ascending, and an absent value stores
     * nothing.
     */
    protected int getSortOrder(HttpServletRequest req)
    {
        int order = 0;

        HttpSession session = req.getSession(false);
        String sortOrder = req.getParameter(ORDER);
        if ((sortOrder == null) || sortOrder.equals(""))
        {
            sortOrder = (String) session.getAttribute(ORDER);
        }

        if ((sortOrder != null) && !sortOrder.equals(""))
        {
            if (sortOrder.equals(DESCENDING))
            {
                order = 1;
                session.setAttribute(ORDER, DESCENDING);
            }
            else
            {
                session.setAttribute(ORDER, ASCENDING);
            }
        }
        return order;
    }

    /**
     * Fills sortBy and sortOrder in params, then renders through enrole.xsl. Regular lists take
     * these values from the session's searchMO, custom lists from `getSortColumn` and
     * `getSortOrder`. With neither source, sortOrder stays 1 and sortBy empty.
     */
    public void toHtml(
        String sourceXML,
        Map params,
        HttpServletRequest req,
        HttpServletResponse res,
        boolean customList)
        throws ServletException
    {
        HttpSession session = req.getSession(false);
        // Display list of search results.
        // Pass the search results status to the JSP.
        SearchMO searchMO = (SearchMO) session.getAttribute("searchMO");

        if (params == null)
        {
            params = new HashMap();
        }
        String sortBy = "";
        int sortOrder = 1;
        if (customList == false && searchMO != null)
        {

            sortBy = searchMO.getSortAttribute();
            sortOrder = searchMO.getSortOrder();
        }
        else if (customList)
        {
            sortBy = getSortColumn(req);
            sortOrder = getSortOrder(req);
        }
        if (sortBy != null)
        {
            params.put(SORT_BY, sortBy);
        }
        // Only an order equal to `SearchMO.DESCENDING_SORT` is passed as descending; every other
        // value is passed as ascending.
        if (sortOrder == SearchMO.DESCENDING_SORT)
        {
            params.put(ORDER, DESCENDING);
        }
        else
        {
            params.put(ORDER, ASCENDING);
        }

        toHtml(sourceXML, params, "enrole.xsl", req, res);
    }

    /**
     * Converts a class name to a Class object
     */
    static Class classForName(String className)
    {

        // Turns a missing class into NoClassDefFoundError, an Error, so the static field
        // initialisers that call this need not handle a checked exception.
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }

    }

    /**
     * Pairs a category key, the value, with its localised label, the option, so the category
     * dropdown can be sorted by label while submitting the key.
     */
    private class SearchableEntity implements Comparable
    {
        private String value;
        private String option;

        private SearchableEntity(String value, String option)
        {
            this.value = value;
            this.option = option;
        }

        private String getOption()
        {
            return option;
        }

        private String getValue()
        {
            return value;
        }

        /**
         * Compares labels with `String.compareTo`, which orders by character codes rather than
         * locale collation; it returns -1 for any other object type.
         */
        public int compareTo(Object o)
        {
            if (o instanceof SearchableEntity)
            {
                SearchableEntity ent = (SearchableEntity) o;
                String opt = ent.getOption();
                return option.compareTo(opt);
            }
            return -1;

        }
    }

}
