/*
 * Builds the XML for a search popup and renders it through the inherited toHtml, after setting
 * locale and action parameters on the inherited xsltProcessor. service picks a screen from
 * request_type: 0 shows the query form when showQueryUI is "true" and objectClass is non-blank,
 * and results otherwise; 1 checks attribute, expression and search_param, then shows results or
 * shows the form again with a message; 2 shows results; 3 shows the group query form; a missing
 * request_type shows results. Results come from SearchPopupHelper, as a fresh filter search scoped
 * by resolveSearchContext or as a later page when a page number above zero is requested. Nothing
 * is kept in fields between requests. The search is carried from one round trip to the next in
 * hidden fields built through getParam, where a request attribute overrides the parameter of the
 * same name.
 */
package com.ibm.itim.webclient.search;

import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.Button;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.Input;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.formviewer.widget.WidgetControlServlet;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;

public class SearchFilterServlet extends WidgetControlServlet implements
        SearchConstants {

    /**
     * Request key for the custom filter. Any non-blank value switches the results screen to the
     * custom button bar. The value is also echoed back as a hidden field so it survives the next
     * submit.
     */
    public static final String GROUP_SEARCH_FILTER = "groupSearchFilter";

    public void service(HttpServletRequest req, HttpServletResponse res) {
        // getSession(false) never creates a session. A null session is treated as a timeout: the
        // request is forwarded to the timed-out page and no XML is rendered.
        HttpSession session = req.getSession(false);
        if (session == null) {
            try {
                sendTo(req, res, "popUpSessionTimedOut.jsp");
            }
            catch (Exception e) {
                // A failed forward is only logged, so the response can be left with no content.
                SystemLog.getInstance().logError(this, e.getMessage(), e);
            }
        }
        else {
            StringBuffer xml = new StringBuffer();
            // Any exception from reading the parameter is swallowed, which leaves reqType null and
            // falls through to the plain results screen.
            String reqType = null;
            try {
                reqType = req.getParameter("request_type");
            }
            catch (Exception ignore) {
            }
            if (reqType != null) {
                // A non-numeric request_type throws NumberFormatException out of service. A number
                // outside 0 to 3 matches no case, so an empty string is passed to toHtml.
                int requestType = Integer.parseInt(reqType);
                switch (requestType) {
                case 0:

                    // First entry into the popup: the query form is shown only if the caller asked
                    // for it and named an object class.
                    if (showSearchUI(req))
                        xml.append(composeQueryUI(req, res));
                    else
                        xml.append(createSearchResultsScreen(req));
                    break;
                case 1:

                    // Submission of the query form. On failure the message goes into a request
                    // attribute, and getHiddenFieldsForQueryUI turns it into a hidden "message"
                    // field.
                    if (this.searchParamsAreValid(req)) {
                        xml.append(createSearchResultsScreen(req));
                    }
                    else {
                        req.setAttribute("message", getValidationMessage(req));
                        xml.append(composeQueryUI(req, res));
                    }
                    break;
                case 2:

                    // The results screen sets request_type to "2", so paging and re-submits from
                    // that screen come back here.
                    xml.append(createSearchResultsScreen(req));
                    break;
                case 3:

                    xml.append(composeGroupQueryUI(req, res));
                    break;
                }
            }
            else {
                xml.append(createSearchResultsScreen(req));
            }
            // setXSLParameters changes the shared processor in place and returns it.
            toHtml(xml.toString(), res, setXSLParameters(req, xsltProcessor));
        }
    }

    /**
     * True only when showQueryUI equals "true" in any letter case and objectClass is present and
     * not "". For example, showQueryUI=TRUE with objectClass="" gives false. The results button
     * bar also uses this test to decide whether to offer a back button.
     */
    private boolean showSearchUI(HttpServletRequest req) {
        boolean result = false;
        String showQueryUI = req.getParameter("showQueryUI");
        if (showQueryUI != null
                && showQueryUI.equalsIgnoreCase("true")) {
            String objClass = req.getParameter("objectClass");
            if (objClass != null && !objClass.equals("")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends control to the specified servlet or JSP
     * 
     * @param req
     * @param res
     * @param servletURI
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void sendTo(HttpServletRequest req, HttpServletResponse res,
            String servletURI) throws javax.servlet.ServletException,
            java.io.IOException {
        // The URI is resolved from the context root because "/" is prepended. Per the servlet API,
        // forward fails with IllegalStateException if the response is already committed.
        ServletContext sc = getServletConfig().getServletContext();
        RequestDispatcher dispatcher = sc.getRequestDispatcher("/"
                + servletURI);
        dispatcher.forward(req, res);
        return;
    }

    /**
     * Lays out the query form: cue, title image, a grid with the category row and the query row,
     * the search and cancel buttons, then the hidden state.
     */
    public String composeQueryUI(HttpServletRequest req, HttpServletResponse res) {
        StringBuffer buff = new StringBuffer();

        Tag searchScreenTag = new Tag("searchScreen");
        buff.append(searchScreenTag.open());

        Tag cueTag = new Tag("cue");
        buff.append(cueTag.open());
        buff.append(getLabel("SearchManagerCue", req));
        buff.append(cueTag.close());

        Tag titleTag = new Tag("title");
        buff.append(titleTag.open());
        Tag imgTag = new Tag("image");
        imgTag.addAttribute("name", "headersearch");
        buff.append(imgTag.open(true));
        buff.append(titleTag.close());

        Tag gridTag = new Tag("grid");
        buff.append(gridTag.open());

        buff.append(createOpenRow(req));

        buff.append(createQueryRow(req));

        buff.append(gridTag.close());

        buff.append(createSearchScreenButtons());

        // Because getParam reads attributes before parameters, this makes the hidden request_type
        // field carry "1" whatever value arrived, so the next submit is handled as a form
        // submission.
        req.setAttribute("request_type", "1");

        buff.append(getHiddenFieldsForQueryUI(req));

        buff.append(searchScreenTag.close());
        return buff.toString();
    }

    /**
     * Same layout as composeQueryUI except for the query row, and it also hands the next submit to
     * case 1 through the request_type attribute.
     */
    public String composeGroupQueryUI(HttpServletRequest req,
            HttpServletResponse res) {
        StringBuffer buff = new StringBuffer();

        Tag searchScreenTag = new Tag("searchScreen");
        buff.append(searchScreenTag.open());

        Tag cueTag = new Tag("cue");
        buff.append(cueTag.open());
        buff.append(getLabel("SearchManagerCue", req));
        buff.append(cueTag.close());

        Tag titleTag = new Tag("title");
        buff.append(titleTag.open());
        Tag imgTag = new Tag("image");
        imgTag.addAttribute("name", "headersearch");
        buff.append(imgTag.open(true));
        buff.append(titleTag.close());

        Tag gridTag = new Tag("grid");
        buff.append(gridTag.open());

        buff.append(createOpenRow(req));

        buff.append(createGroupQueryRow(req));

        buff.append(gridTag.close());

        buff.append(createSearchScreenButtons());

        req.setAttribute("request_type", "1");

        buff.append(getHiddenFieldsForQueryUI(req));

        buff.append(searchScreenTag.close());
        return buff.toString();
    }

    /**
     * Produces either a grid of selectable result rows with optional page links and hidden state,
     * or a single "no results" row. A page number above zero fetches a stored page instead of
     * running the filter again.
     */
    public String createSearchResultsScreen(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer();

        Tag searchScreenTag = new Tag("searchScreen");
        // pass the direction of text as an attribute-value pair to the Tag
        String dir = getParam(req, "dir");
        // The text direction is passed to the stylesheet only when dir is non-blank.
        if (isValid(dir))
            searchScreenTag.addAttribute("dir", dir);

        buff.append(searchScreenTag.open());

        int pageNumber = SearchUtility.getRequestedPageNo(req);

        new Integer(pageNumber).toString();

        Collection searchResults = new Vector<Object>(0);

        if (pageNumber > 0) {
            searchResults = getNextPage(req);
        }
        else {
            searchResults = getSearchResults(req);
        }
        // A null or empty collection both lead to the no-results branch below.
        if (searchResults != null && searchResults.size() > 0) {
            boolean customSearchFilter = hasCustomSearchFilterParam(req);

            Tag cueTag = new Tag("cue");
            buff.append(cueTag.open());
            buff.append(lookupLabel("resultsCue", req));
            buff.append(cueTag.close());

            Tag titleTag = new Tag("title");
            buff.append(titleTag.open());
            Tag imgTag = new Tag("image");
            imgTag.addAttribute("name", "headersearch");
            buff.append(imgTag.open(true));
            buff.append(titleTag.close());

            // attributeName supplies the displayed value of each row. sourceAttribute, when given,
            // supplies the first half of the selectable value.
            String attrib = req.getParameter("attributeName");
            String sourceAttrib = req.getParameter("sourceAttribute");

            Tag gridTag = new Tag("grid");
            buff.append(gridTag.open());

            // create table header
            buff.append(createTableHeader(req));

            // create table rows
            Iterator it = searchResults.iterator();
            while (it.hasNext()) {
                DirectoryObject dirObj = (DirectoryObject) it.next();
                String resultRow = createResultRow(req, dirObj, attrib,
                        sourceAttrib);
                // Rows for objects that lack attributeName come back null and are left out, so the
                // grid can hold fewer rows than there are results.
                if (resultRow != null)
                    buff.append(resultRow);
            }

            String paginateResults = req.getParameter("paginateResults");
            // Page links are added only when paginateResults equals "true", ignoring case.
            if ("true".equalsIgnoreCase(paginateResults)) {
                buff.append(SearchPopupHelper.getPageLinksForFilter(req));
            }

            buff.append(gridTag.close());

            // Set before the hidden fields are built so that the hidden request_type carries "2".
            req.setAttribute("request_type", "2");

            // Re-emits entries checked on this page and entries carried from earlier pages, so
            // selections survive paging.
            buff.append(getHiddenFieldsForSelectionsFromPage(req));

            buff.append(getHiddenFields(req));

            if (customSearchFilter) {
                buff.append(createCustomResultsScreenButtons(true,
                        getParam(req, "fieldname"), getParam(req, "typename")));
            }
            else {
                buff.append(createResultsScreenButtons(req, true,
                        getParam(req, "fieldname"), getParam(req, "typename")));
            }
        }
        else { // no results found
            // The no-results screen has an empty cue and no add button, because entriesFound is
            // false. It still echoes the hidden state so the back button can rebuild the form.
            Tag cueTag = new Tag("cue");
            buff.append(cueTag.open());
            buff.append("");
            buff.append(cueTag.close());
            Tag titleTag = new Tag("title");
            buff.append(titleTag.open());
            Tag imgTag = new Tag("image");
            imgTag.addAttribute("name", "headersearch");
            buff.append(imgTag.open(true));
            buff.append(titleTag.close());

            Tag gridTag = new Tag("grid");
            buff.append(gridTag.open());

            Tag rowTag = new Tag("row");
            buff.append(rowTag.open());
            Tag dataTag = new Tag("data");
            buff.append(dataTag.open());

            Tag label = new Tag("label");
            buff.append(label.open());
            buff.append(lookupLabel("noResults", req));
            buff.append(label.close());

            buff.append(dataTag.close());
            buff.append(rowTag.close());

            buff.append(gridTag.close());
            buff.append(getHiddenFields(req));

            buff.append(createResultsScreenButtons(req, false, getParam(req,
                    "fieldname"), getParam(req, "typename")));
        }
        buff.append(searchScreenTag.close());
        return buff.toString();
    }

    /**
     * Builds the header row: a blank first cell, holding a non-breaking space, above the checkbox
     * or radio column, then the localized "name" heading above the values.
     */
    public String createTableHeader(HttpServletRequest request) {
        StringBuffer buff = new StringBuffer();
        Tag rowTag = new Tag("row");

        buff.append(rowTag.open());

        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());
        Tag labelTag = new Tag("label");
        buff.append(labelTag.open());
        buff.append("&#xa0;");
        buff.append(labelTag.close());
        buff.append(dataTag.close());

        dataTag = new Tag("data");
        buff.append(dataTag.open());
        labelTag = new Tag("flushLabel");
        buff.append(labelTag.open());
        buff.append(lookupLabel("name", request));
        buff.append(labelTag.close());
        buff.append(dataTag.close());

        buff.append(rowTag.close());

        return buff.toString();
    }

    /**
     * The add button passes field and type inside single-quoted JavaScript strings, so both go
     * through the inherited escapeUnicodeInJS first. Back appears only when the query form was
     * part of this flow, and done appears on every bar.
     */
    public String createResultsScreenButtons(HttpServletRequest req,
            boolean entriesFound, String field, String type) {
        StringBuffer buff = new StringBuffer();

        Tag buttonBar = new Tag("buttonBar");
        buff.append(buttonBar.open());

        if (entriesFound == true) {
            buff
                    .append(createButton(
                            "javascript:getDNandName(document.forms['widget'],'"
                                    + escapeUnicodeInJS(field) + "','"
                                    + escapeUnicodeInJS(type) + "')", "buttonadd"));
        }
        if (showSearchUI(req)) {
            buff
                    .append(createButton(
                            "javascript:goBackFromSearchFilterResults(document.forms['widget'])",
                            "buttonback"));
        }
        buff.append(createButton("javascript:done()", "buttondone"));

        buff.append(buttonBar.close());
        return buff.toString();
    }

    /**
     * Button bar used when a group search filter is present. Add calls getSubAttributeNames
     * instead of getDNandName, and back uses browser history rather than rebuilding the form.
     */
    public String createCustomResultsScreenButtons(boolean entriesFound,
            String field, String type) {
        StringBuffer buff = new StringBuffer();

        Tag buttonBar = new Tag("buttonBar");

        buff.append(buttonBar.open());

        if (entriesFound) {
            buff
                    .append(createButton(
                            "javascript:getSubAttributeNames(document.forms['widget'],'"
                                    + escapeUnicodeInJS(field) + "','"
                                    + escapeUnicodeInJS(type) + "')",
                            "buttonadd"));
        }

        buff.append(createButton("javascript:window.history.back()",
                "buttonback"));

        buff.append(createButton("javascript:done()", "buttondone"));

        buff.append(buttonBar.close());

        return buff.toString();
    }

    /**
     * getParam never returns null, so this reduces to whether the group filter key has a non-blank
     * value as an attribute or a parameter.
     */
    public boolean hasCustomSearchFilterParam(HttpServletRequest request) {
        boolean result = false;
        String customSearchFilter = getParam(request, GROUP_SEARCH_FILTER);
        if (isValid(customSearchFilter)) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null when the object has no attributeName value; the caller skips such rows.
     * Otherwise the choice value is "source~display". The source is sourceAttribute's value, or
     * attributeName's value when no sourceAttribute is given, or the object's DN string when that
     * attribute is missing. Both halves are escaped before they are joined.
     */
    public String createResultRow(HttpServletRequest req,
            DirectoryObject dirObj, String attrib, String sourceAttrib) {
        StringBuffer buff = new StringBuffer();
        Tag rowTag = new Tag("row");
        buff.append(rowTag.open());

        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());
        // "entries" holds values selected on earlier pages. They mark this row as selected again
        // when its value matches.
        Collection selectionsFromPage = stringArrayToCollection(req
                .getParameterValues("entries"));

        String sourceVal = "";
        String val = "";
        String tempVal = "";
        AttributeValue av = null;

        if (sourceAttrib == null || sourceAttrib.equals("")) {
            av = dirObj.getAttribute(attrib);
        }
        else {
            av = dirObj.getAttribute(sourceAttrib);
        }
        AttributeValue aval = dirObj.getAttribute(attrib);

        if (av == null) {
            sourceVal = dirObj.getDistinguishedName().getAsString();
        }
        else {
            sourceVal = av.getValueString();
        }

        // Returning here, before any output leaves this method, prevents a half-built row.
        if (aval == null)
            return null;
        else
            val = aval.getValueString();

        sourceVal = TextUtility.escapeSpecialCharacters(sourceVal);
        val = TextUtility.escapeSpecialCharacters(val);
        String dnAndName = new StringBuffer().append(sourceVal)
                .append("~").append(val).toString();

        buff.append(getChoice(dnAndName, "entry",
                getParam(req, "typename"), selectionsFromPage));
        buff.append(dataTag.close());

        buff.append(dataTag.open());
        Tag quoteTag = new Tag("quote");

        tempVal = val;
        // A delimiter shortens only the shown text, never the choice value. For example, a value
        // "jsmith,x" with delimiter "," shows "jsmith". A value ",abc" would cut to "", so the
        // full ",abc" is restored.
        String delimiter = getParam(req, "delimiter");

        if (delimiter != null && !delimiter.equals("")) {
            if (!val.equals("")) {
                if (val.indexOf(delimiter) != -1) {
                    int firstDelim = val.indexOf(delimiter);
                    val = val.substring(0, firstDelim);
                    // if the resulting value is empty, i.e. if the delimiter
                    // occurs first in the value -> assign the original value
                    if (val.trim().equals(""))
                        val = tempVal;
                }
            }
        }

        // The text placed in the quote cell is val as escaped above and, when a delimiter applies,
        // cut at it.
        buff.append(new StringBuffer().append(quoteTag.open()).append(val)
                .append(quoteTag.close()).toString());
        buff.append(dataTag.close());

        buff.append(rowTag.close());
        return buff.toString();
    }

    /**
     * A null array, as getParameterValues gives for an absent parameter, yields an empty
     * collection rather than null.
     */
    public Collection stringArrayToCollection(String[] stringArray) {
        Collection col = new Vector<Object>();
        if (stringArray != null) {
            for (int i = 0; i < stringArray.length; i++) {
                col.add(stringArray[i]);
            }
        }
        return col;
    }

    /**
     * A type of "input" gives a single-choice radio tag with a type attribute. A type of "select"
     * gives a checkbox with a type attribute. Any other type, including the "" that getParam
     * returns when none is set, gives a checkbox tag without a type attribute. A null name or
     * value produces an empty string.
     */
    public String getChoice(String value, String name, String type,
            Collection selectedValues) {
        value = TextUtility.escapeSpecialCharacters(value);
        StringBuffer buff = new StringBuffer();
        if (name == null || value == null) {
        }
        else {
            Tag tag = new Tag("checkbox");

            if (type.equals("input")) {
                tag = new Tag("radio");
                tag.addAttribute("type", "radio");
            }
            else if (type.equals("select")) {
                tag = new Tag("checkbox");
                tag.addAttribute("type", "checkbox");
            }

            tag.addAttribute("name", name);

            tag.addAttribute("value", value);

            if (isSelected(value, selectedValues)) {
                tag.addAttribute("selected", "true");
            }

            buff.append(tag.open(true));
        }
        return buff.toString();
    }

    /**
     * Each stored value is escaped before the comparison, so it can be matched against a value
     * that has already been escaped. The loop stops at the first match, and a null collection
     * means nothing is selected.
     */
    public boolean isSelected(String value, Collection selectedValues) {
        boolean result = false;
        if (selectedValues == null) {
            return result;
        }
        else {
            Iterator it = selectedValues.iterator();
            while (it.hasNext()) {
                String val = (String) it.next();
                val = TextUtility.escapeSpecialCharacters(val);
                if (val.equals(value)) {
                    result = true;
                    break;
                }
            }
        }
        // if no matches were found, return false
        return result;
    }

    /**
     * Every value of "entry" (checked on this page) and of "entries" (carried from earlier pages)
     * is written as a hidden "entries" field. A value present under both names is written twice.
     */
    public String getHiddenFieldsForSelectionsFromPage(HttpServletRequest request) {
        StringBuffer buff = new StringBuffer();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String fieldname = (String) e.nextElement();
            if (isSelectedFromPage(fieldname)) {
                String[] values = request.getParameterValues(fieldname);
                for (int i = 0; i < values.length; i++) {
                    Tag hidden = new Tag("hidden");
                    hidden = new Tag("hidden");
                    hidden.addAttribute("name", "entries");
                    hidden.addAttribute("value", values[i]);
                    buff.append(hidden.toString());
                }
            }
        }
        return buff.toString();
    }

    public boolean isSelectedFromPage(String fieldName) {
        return (fieldName.equals("entry"))
                || (fieldName.equals("entries"));
    }

    /**
     * gets the objects resulting from the filter search
     * 
     * @return a collection of directory objects
     */
    public Collection getSearchResults(HttpServletRequest req) {
        // An unresolvable scope ends the search here with an empty collection, and the caller
        // shows the no-results screen.
        Collection results = new Vector<Object>(0);

        CompoundDN searchContext = resolveSearchContext(req);
        if (searchContext == null)
            return results;

        String baseFilter = req.getParameter("search_filter");
        // Undoes the escaping getHiddenField applied to search_filter when it was echoed into the
        // page.
        baseFilter = TextUtility.unEscapeSpecialCharacters(baseFilter);
        String searchScope = req.getParameter("base");
        // Only the contextual scope may narrow the filter to a container's children.
        if (searchScope != null && searchScope.equals("contextual"))
            baseFilter = createContextualSearchFilter(baseFilter, req);

        String searchParam = req.getParameter("search_param");
        String expression = req.getParameter("expression");
        String attributeName = req.getParameter("attributeName");

        try {
            // Any failure of the helper is logged with its message only, and the method returns
            // the empty collection instead.
            results = SearchPopupHelper.runFilterSearch(req, searchContext,
                    baseFilter, searchParam, expression, attributeName);
        }
        catch (Exception e) {
            SystemLog.getInstance().logError(this, e.getMessage());
        }

        return results;
    }

    /**
     * Applies only when search_base is blank and container_dn is non-blank; getParam returns ""
     * rather than null, so the null checks are not reached in practice. For example, the filter
     * "(cn=a*)" with container "ou=x" becomes "(&(cn=a*)(erParent=ou=x))". With no base filter,
     * the erParent term alone is used. When search_base is set, resolveCurrentContext already uses
     * it as the search root instead.
     */
    private String createContextualSearchFilter(String baseFilter,
            HttpServletRequest req) {

        String searchBaseDN = getParam(req, "search_base");
        String containerDN = getParam(req, "container_dn");

        if ((searchBaseDN == null || searchBaseDN.equals(""))
                && containerDN != null && !containerDN.equals("")) {

            // no search_base, but a container dn: restrict the search to
            // entries whose erParent is that container
            String contextualFilter = new StringBuffer().append(
                    "(erParent=").append(escapeFilterValue(containerDN))
                    .append(")").toString();

            if (baseFilter == null || baseFilter.equals("")) {
                baseFilter = contextualFilter;
            }
            else {
                baseFilter = new StringBuffer().append("(&").append(baseFilter)
                        .append(contextualFilter).append(")").toString();
            }
        }
        return baseFilter;
    }

    /**
     * Applies LDAP filter escaping (RFC 4515) to the five characters that have a meaning in a
     * filter value; everything else is copied unchanged. For example, "a(b)*" becomes
     * "a\28b\29\2a", and a backslash becomes "\5c".
     */
    private String escapeFilterValue(String value) {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '\\':
                buff.append("\\5c");
                break;
            case '*':
                buff.append("\\2a");
                break;
            case '(':
                buff.append("\\28");
                break;
            case ')':
                buff.append("\\29");
                break;
            case '\0':
                buff.append("\\00");
                break;
            default:
                buff.append(c);
            }
        }
        return buff.toString();
    }

    /**
     * get the next page of result set
     * 
     * @return the objects of the requested page
     */
    public Collection getNextPage(HttpServletRequest req) {

        // Page retrieval is left entirely to SearchPopupHelper.getPage, with the current user's
        // auth info.
        UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(req);
        return SearchPopupHelper.getPage(req, userAuthInfo);
    }

    /**
     * resolves the search context from the request parameter 'base'. base ==
     * global -> tenant dn, base == org -> current org, base == contextual ->
     * current context
     * 
     * @param req
     *            the http request object
     * @return the search context, null if not resolvable
     */
    public CompoundDN resolveSearchContext(HttpServletRequest req) {

        // A missing or unrecognized base leaves scopeDN as "", which returns null.
        // getSearchResults then returns no results rather than searching from an arbitrary root.
        CompoundDN searchContext = new CompoundDN();
        String searchScope = req.getParameter("base");

        String scopeDN = "";

        if (searchScope != null) {

            if (searchScope.equals("global")) {
                scopeDN = resolveCurrentTenant(req);
            }
            else if (searchScope.equals("org")) {
                scopeDN = resolveCurrentOrg(req);
            }
            else if (searchScope.equals("contextual")) {
                scopeDN = resolveCurrentContext(req);
            }
        }

        if (scopeDN.equals("")) {
            return null;
        }

        // The resolved DN becomes the only entry of the compound search context.
        searchContext.append(new DistinguishedName(scopeDN));
        return searchContext;

    }

    /**
     * resolves the current tenant
     * 
     * @param req
     * @return dnString of the current tenant
     */
    public String resolveCurrentTenant(HttpServletRequest req) {
        // The tenant DN comes straight from the user's auth info, with no fallback.
        UserAuthInfo userAuth = UserAuthHelper.getUserAuthInfo(req);
        String tenantDN = userAuth.getTenantDN();
        return tenantDN;
    }

    /**
     * resolves the current org from the selected organization or the user's
     * organization
     * 
     * @param req
     * @return dnString of the current org
     */
    public String resolveCurrentOrg(HttpServletRequest req) {
        String orgDN = null;
        try {
            // The organization picked in navigation wins. If reading it fails, the error is logged
            // and the user's own organization is used.
            orgDN = NavigationHelper.getSelectedOrganization(req);
        }
        catch (NavigationException ne) {
            SystemLog.getInstance().logError(this, ne.getMessage(), ne);
        }
        if (orgDN == null || orgDN.equals("")) {
            orgDN = UserAuthHelper.getOrganizationDN(req);
        }
        return orgDN;
    }

    /**
     * resolves the current context from search_base, the selected organization
     * or the user's organization
     * 
     * @param req
     * @return dnString of the current context
     */
    public String resolveCurrentContext(HttpServletRequest req) {
        // Order of preference: an explicit search_base, then the selected organization, then the
        // user's organization. Navigation errors here are not logged.
        String containerDN = getParam(req, "search_base");
        if (containerDN == null || containerDN.equals("")) {
            try {
                containerDN = NavigationHelper.getSelectedOrganization(req);
            }
            catch (NavigationException ne) {
                // falls back to the user's organization below
            }
            if (containerDN == null || containerDN.equals("")) {
                containerDN = UserAuthHelper.getOrganizationDN(req);
            }
        }
        return containerDN;
    }

    /**
     * Reports only the first missing value, checked in the order attribute, expression, search
     * parameter. It returns "" when all three are set, and getHiddenFieldsForQueryUI then writes
     * no message field.
     */
    public String getValidationMessage(HttpServletRequest request) {

        String attr = getParam(request, "attributeName");
        if (attr == null || attr.equals(""))
            return lookupLabel("noAttribute", request);

        String expr = getParam(request, "expression");
        if (expr == null || expr.equals(""))
            return lookupLabel("noExpression", request);

        String searchParam = getParam(request, "search_param");
        if (searchParam == null || searchParam.equals(""))
            return lookupLabel("noSearchParam", request);

        return "";
    }

    /**
     * The second cell spans three columns so it lines up over the attribute, expression and
     * search-text cells of the query row. The field name is shown without its prefix and
     * localized.
     */
    public String createOpenRow(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer();
        Tag rowTag = new Tag("row");
        buff.append(rowTag.open());

        buff.append(dataTag(getLabel("categoryName", req), "label"));

        Tag dataTag = new Tag("data");
        dataTag.addAttribute("colspan", "3");
        dataTag.addAttribute("align", "left");
        buff.append(dataTag.open());

        String fieldName = req.getParameter("fieldname");
        buff.append(lookupLabel(FieldName.unPrefix(fieldName), req));
        buff.append(dataTag.close());

        buff.append(rowTag.close());
        return buff.toString();
    }

    /**
     * One row holds the attribute drop-down named "attribute", the expression list named
     * "expression" and a search-text box. The text box starts empty on every rendering.
     */
    public String createQueryRow(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer();
        Tag rowTag = new Tag("row");
        buff.append(rowTag.open());

        buff.append(dataTag(getLabel("where", req), "label"));

        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());
        buff.append(createAttributeMenu(req, "attribute"));
        buff.append(dataTag.close());

        dataTag = new Tag("data");
        buff.append(dataTag.open());
        buff.append(createExpressionMenu(req, "expression"));
        buff.append(dataTag.close());

        buff.append(createSearchParamField(req));

        buff.append(rowTag.close());
        return buff.toString();
    }

    public String createGroupQueryRow(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer();
        Tag rowTag = new Tag("row");
        buff.append(rowTag.open());

        buff.append(dataTag(getLabel("where", req), "label"));

        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());
        buff.append(createAttributeMenu(req, "attribute"));
        buff.append(dataTag.close());

        dataTag = new Tag("data");
        buff.append(dataTag.open());
        buff.append(createExpressionMenu(req, "expression"));
        buff.append(dataTag.close());

        buff.append(createSearchParamField(req));

        buff.append(rowTag.close());
        return buff.toString();
    }

    /**
     * service has already checked the session, so getSession(false) is not null here. If the
     * subject or the helper call fails, the trace is printed and the menu is rendered with no
     * options.
     */
    public String createAttributeMenu(HttpServletRequest req, String name) {
        Collection attributes = new Vector<Object>(0);

        String objClass = req.getParameter("objectClass");

        try {
            HttpSession session = req.getSession(false);
            Subject subject = (Subject) session.getAttribute("subject");
            AuthenticationObject signedToken = AuthenticationObjectExtractor
                    .getAuthenticationObject(subject);

            attributes = SearchPopupHelper.getAttributeNames(signedToken,
                    objClass);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // A choice the user made in this form wins over the attributeName the popup was opened
        // with.
        String selectedOne = req.getParameter(name);
        if (null == selectedOne) {
            selectedOne = req.getParameter("attributeName");
        }
        return createDropDown(req, attributes, name, selectedOne);
    }

    /**
     * The numeric strings are the values the form submits; the words are label keys looked up per
     * locale.
     */
    public String createExpressionMenu(HttpServletRequest req, String name) {
        Map nameVal = new HashMap();
        nameVal.put("1", "contains");
        nameVal.put("2", "doesNotContain");
        nameVal.put("3", "equals");
        nameVal.put("4", "lessThan");
        nameVal.put("5", "greaterThan");

        String selectedOne = req.getParameter(name);

        return createExpressionPickList(req, nameVal, name, selectedOne);
    }

    /**
     * Options are emitted for keys "1" up to the map size in numeric order, so the map must hold
     * consecutive keys from "1". The option whose value equals the chosen one is marked selected.
     */
    public String createExpressionPickList(HttpServletRequest req, Map nameVal,
            String listName, String selectedExpression) {
        String selectedOne = req.getParameter(listName);
        // if the first parameter was blank and the second isn't -> use second
        // parameter
        if ((selectedOne == null || selectedOne.trim().length() == 0)) {
            if (selectedExpression != null
                    && selectedExpression.trim().length() > 0) {
                selectedOne = selectedExpression;
            }
        }
        StringBuffer buff = new StringBuffer();
        Tag selectTag = new Tag("select");
        selectTag.addAttribute("name", listName);
        buff.append(selectTag.open());

        Tag optionTag = new Tag("option");

        for (int i = 1; i < (nameVal.size() + 1); i++) {
            String value = Integer.toString(i);
            String itemName = (String) nameVal.get(value);

            optionTag = new Tag("option");
            optionTag.addAttribute("value", value);
            if (selectedOne != null && selectedOne.equals(value)) {
                optionTag.addAttribute("selected", "true");
            }
            buff.append(optionTag.open());
            buff.append(lookupLabel(itemName, req));
            buff.append(optionTag.close());
        }
        buff.append(selectTag.close());
        return buff.toString();
    }

    /**
     * Maps each attribute name to its localized label and sorts the labels with the request
     * locale's collator. For each sorted label it emits the first name whose label matches,
     * ignoring case. A trailing '*' is moved from the name to the label. For example, "photo*"
     * with no label becomes value "photo" shown as "photo*". The selected option comes from the
     * list's own parameter, else from searchAttribute.
     */
    public String createDropDown(HttpServletRequest request,
            Collection names, String listName, String searchAttribute) {
        String selectedOne = request.getParameter(listName);
        if (selectedOne == null || selectedOne.trim().length() == 0) {
            selectedOne = searchAttribute;
        }
        Map map = new HashMap();
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String label;
            if (isBinarySuffixed(name)) {
                name = removeBinarySuffix(name);
                label = addBinarySuffix(lookupLabel(name, request));
            }
            else {
                label = lookupLabel(name, request);
            }
            map.put(name, label);
        }

        Collection labels = getElements(map);

        RuleBasedCollator localeCollator = (RuleBasedCollator) Collator
                .getInstance(getLocale(request));
        // The cast holds because getElements returns a Vector.
        Collections.sort((List) labels, localeCollator);

        StringBuffer buff = new StringBuffer();
        Tag selectTag = new Tag("select");
        selectTag.addAttribute("name", listName);
        buff.append(selectTag.open());
        Tag optionTag = new Tag("option");

        Iterator it1 = labels.iterator();
        while (it1.hasNext()) {
            String label = (String) it1.next();

            Set keys = map.keySet();
            Iterator it2 = keys.iterator();
            while (it2.hasNext()) {
                String name = (String) it2.next();
                String val = (String) map.get(name);
                if (label.equalsIgnoreCase(val)) {
                    optionTag = new Tag("option");
                    optionTag.addAttribute("value", name);
                    if (selectedOne != null && selectedOne.equals(name)) {
                        optionTag.addAttribute("selected", "true");
                    }
                    buff.append(optionTag.open());
                    buff.append(TextUtility.escapeSpecialCharacters(label));
                    buff.append(optionTag.close());

                    break;
                }
            }
        }
        buff.append(selectTag.close());
        return buff.toString();
    }

    /**
     * The input is named search_param, matching what getSearchResults and the validation read.
     */
    public String createSearchParamField(HttpServletRequest request) {
        StringBuffer buff = new StringBuffer();
        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());
        Input input = new Input("text", "search_param", "");
        input.setSize("15");
        buff.append(input.toString());
        buff.append(dataTag.close());
        return buff.toString();
    }

    /**
     * Looks in the Messages bundle, then Labels, then CustomLabels. A key missing everywhere, or a
     * blank label, returns the key itself. If the Messages bundle itself cannot be found,
     * getBundle's MissingResourceException is not caught here.
     */
    public String lookupLabel(String key, HttpServletRequest request) {
        String label = null;
        Locale locale = getLocale(request);
        ResourceBundle labels = ResourceBundle.getBundle(
                "Messages", locale);
        try {
            label = labels.getString(key);
        }
        catch (MissingResourceException ex1) {
            try {
                labels = ResourceBundle.getBundle("Labels",
                        locale);
                label = labels.getString(key);
            }
            catch (MissingResourceException ex2) {
                try {
                    I18NMessage messages = new I18NMessage(locale,
                            "CustomLabels");
                    label = messages.getMessage(key);
                }
                catch (MissingResourceException ex) {
                    return key;
                }
            }
        }
        if (label == null || label.trim().equals(""))
            return key;
        return label;
    }

    /**
     * Returns the map's values in its key-set iteration order, as a Vector, which lets callers
     * cast the result to List.
     */
    public Collection getElements(Map map) {
        Collection elements = new Vector();
        Set keySet = map.keySet();
        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String val = (String) map.get(key);
            elements.add(val);
        }
        return elements;
    }

    /**
     * Wraps the value in a data cell holding a label tag.
     */
    public String createCell(String value) {
        StringBuffer buff = new StringBuffer();
        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());
        buff.append(createBoldLabel(value));
        buff.append(dataTag.close());
        return buff.toString();
    }

    public String createBoldLabel(String label) {
        StringBuffer buff = new StringBuffer();
        Tag labelTag = new Tag("label");
        buff.append(labelTag.open());
        buff.append(label);
        buff.append(labelTag.close());
        return buff.toString();
    }

    /**
     * Results screens also need pageNo on top of the query-form state, so that page links and
     * selections keep their place.
     */
    public String getHiddenFields(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer();
        buff.append(getHiddenField(req, "pageNo"));
        buff.append(getHiddenFieldsForQueryUI(req));
        return buff.toString();
    }

    /**
     * Echoes the whole search definition, so any screen can rebuild the form or repeat the search.
     * The message field is added only when a request attribute, set after a failed check, holds
     * text.
     */
    public String getHiddenFieldsForQueryUI(HttpServletRequest req) {
        StringBuffer buff = new StringBuffer();
        buff.append(getHiddenField(req, "paginateResults"));
        buff.append(getHiddenField(req, "request_type"));
        buff.append(getHiddenField(req, "fieldname"));
        buff.append(getHiddenField(req, "objectClass"));
        buff.append(getHiddenField(req, "showQueryUI"));
        buff.append(getHiddenField(req, "search_filter"));
        buff.append(getHiddenField(req, "base"));
        buff.append(getHiddenField(req, "search_base"));
        buff.append(getHiddenField(req, "attributeName"));
        buff.append(getHiddenField(req, "sourceAttribute"));
        buff.append(getHiddenField(req, "typename"));
        buff.append(getHiddenField(req, "expression"));
        buff.append(getHiddenField(req, GROUP_SEARCH_FILTER));
        buff.append(getHiddenField(req, "search_base"));
        buff.append(getHiddenField(req, "delimiter"));
        buff.append(getHiddenField(req, "dir"));

        String msg = (String) req.getAttribute("message");
        if (isValid(msg)) {
            Tag hiddenTag = new Tag("hidden");
            hiddenTag.addAttribute("name", "message");
            hiddenTag.addAttribute("value", msg);
            buff.append(hiddenTag.toString());
        }

        return buff.toString();
    }

    /**
     * The value goes through getParam, so an attribute overrides the parameter, and a missing
     * value becomes an empty value attribute. search_filter is escaped here and unescaped again in
     * getSearchResults.
     */
    public String getHiddenField(HttpServletRequest req, String fieldName) {
        StringBuffer buff = new StringBuffer();
        Tag hiddenTag = new Tag("hidden");
        hiddenTag.addAttribute("name", fieldName);
        String value = getParam(req, fieldName);
        if (fieldName.equals("search_filter")) {
            value = TextUtility.escapeSpecialCharacters(value);
        }
        hiddenTag.addAttribute("value", value);
        buff.append(hiddenTag.toString());
        return buff.toString();
    }

    /**
     * Search submits the form through a page script, and cancel closes the popup through done().
     */
    public String createSearchScreenButtons() {
        StringBuffer buff = new StringBuffer();
        Tag buttonBar = new Tag("buttonBar");

        buff.append(buttonBar.open());
        buff
                .append(createButton(
                        "javascript:submitSearchFilterPopup(document.forms['widget'])",
                        "buttonsearch"));
        buff.append(createButton("javascript:done()", "buttoncancel"));
        buff.append(buttonBar.close());
        return buff.toString();
    }

    /**
     * The button's second argument is left empty, and the image key decides its look.
     */
    public String createButton(String script, String image) {
        Button button = new Button(script, "", image);

        return new StringBuffer(button.toString()).toString();
    }

    /**
     * Accepts the attribute from either attributeName or the drop-down's "attribute" field. The
     * expression and the search text must both be non-blank.
     */
    public boolean searchParamsAreValid(HttpServletRequest req) {
        boolean result = false;
        String searchAttribute = getParam(req, "attributeName");
        if (searchAttribute == null || searchAttribute.equals("")) {
            searchAttribute = getParam(req, "attribute");
        }
        String searchExpression = getParam(req, "expression");
        String searchParam = getParam(req, "search_param");
        if (isValid(searchAttribute) && isValid(searchExpression)
                && isValid(searchParam))
            result = true;
        return result;
    }

    /**
     * Blank means null, empty, or made only of space characters. Tabs and other whitespace count
     * as content.
     */
    public boolean isValid(String val) {
        return val != null && !val.equals("") && !isEmptySpaces(val);
    }

    /**
     * An empty string counts as all spaces.
     */
    public boolean isEmptySpaces(String input) {
        boolean result = true;
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char thisChar = input.charAt(i);
            if (thisChar != ' ') {
                return false;
            }
        }
        return result;
    }

    /**
     * The request attribute wins when it is non-blank, which lets code earlier in this request
     * override what the browser sent. The result is never null; "" stands for absent or blank.
     */
    public String getParam(HttpServletRequest request, String n) {
        String p = (String) request.getAttribute(n);
        if (!isValid(p)) {
            p = request.getParameter(n);
            if (!isValid(p)) {
                return "";
            }
        }
        return p;
    }

    /**
     * Tells the stylesheet the request's locale and that this is the searchfilter action.
     */
    public Transformer setXSLParameters(HttpServletRequest request,
            Transformer xsltProcessor) {

        String locale = LocaleUtil.getLocale(request).toString();
        xsltProcessor.setParameter("locale", locale);

        xsltProcessor.setParameter("action", "searchfilter");

        return xsltProcessor;
    }

    /**
     * Looks in CustomLabels, then Labels, then Messages, the reverse of lookupLabel's order. A
     * miss is detected by getMessage returning the key unchanged.
     */
    public String getLabel(String key, HttpServletRequest request) {
        String label = null;

        Locale locale = getLocale(request);

        I18NMessage messages = new I18NMessage(locale,
                "Messages");
        I18NMessage labels = new I18NMessage(locale, "Labels");
        I18NMessage customLabels = new I18NMessage(locale,
                "CustomLabels");
        label = customLabels.getMessage(key);
        if (label.equals(key)) {
            label = labels.getMessage(key);
            if (label.equals(key)) {
                label = messages.getMessage(key);
            }
        }
        if (label == null) {
            return key;
        }
        else {
            return label;
        }
    }

    // labelStyle : label, flushLabel, quote
    public String dataTag(String value, String labelStyle) {
        StringBuffer buff = new StringBuffer();
        Tag dataTag = new Tag("data");
        buff.append(dataTag.open());

        Tag labelStyleTag = new Tag("quote");
        if (labelStyle.equals("quote")) {
            labelStyleTag = new Tag("quote");
        }
        else if (labelStyle.equals("label")) {
            labelStyleTag = new Tag("label");
        }
        else if (labelStyle.equals("flushLabel")) {
            labelStyleTag = new Tag("flushLabel");
        }
        buff
                .append(new StringBuffer().append(labelStyleTag.open()).append(
                        value).append(labelStyleTag.close()).toString());

        buff.append(dataTag.close());

        return buff.toString();
    }

    /**
     * A trailing '*' on an attribute name marks it as binary in the drop-down.
     */
    private boolean isBinarySuffixed(String attributeName) {

        return (attributeName != null && attributeName
                .endsWith(String.valueOf('*')));
    }

    /**
     * Drops the last character. Callers check isBinarySuffixed first, so that character is the
     * '*'.
     */
    private String removeBinarySuffix(String attributeName) {
        return attributeName.substring(0, attributeName.length()
                - 1);
    }

    /**
     * Puts the '*' back on the localized label so binary attributes stay recognizable in the list.
     */
    private String addBinarySuffix(String label) {
        return label = label + '*';
    }
}
