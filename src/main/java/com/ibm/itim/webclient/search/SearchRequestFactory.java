/*
 * Builds a SearchRequest from an HTTP request, taking each setting from request attributes or
 * parameters. create drives the work: it resolves the category through getCategory, picks an
 * object profile, builds an escaped LDAP-style filter with createFilter, and fills
 * SearchParameters with scope, sort attribute, a per-category attribute list and a configured size
 * limit. It then sets the logical context from getLogicalContext, which delegates to
 * getSearchContext or getOrgTreeContext. Each of those appends DNs to a CompoundDN in tenant,
 * organization, business unit order. The class keeps no per-request state in fields.
 */
package com.ibm.itim.webclient.search;

import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.NavigationException;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.itim.webclient.util.UserAuthHelper;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements SearchConstants, which supplies the per-category attribute arrays returned by
 * getAttributesForCategory.
 */
public class SearchRequestFactory implements SearchConstants
{

    public SearchRequestFactory() {
    }

    public SearchRequest create(HttpServletRequest req)
    {
        SearchRequest searchRequest = new SearchRequest();
        req.getSession(false);
        String uiContext = UIContext.getUIContext(req);
        String category = getCategory(req);
        // Tries profileName, then className, then class; getSearchParameter returns "" rather than
        // null, so profileName is never null when tested below.
        String profileName = getSearchParameter(req, "profileName");
        if(profileName == null || profileName.trim().equals(""))
            profileName = getSearchParameter(req, "className");
        if(profileName == null || profileName.trim().equals(""))
            profileName = getSearchParameter(req, "class");
        String categorySearch = getSearchParameter(req, "categorySearch");
        boolean isCategorySearch = categorySearch != null && categorySearch.equalsIgnoreCase("true");
        searchRequest.setCategory(category);
        // The profile narrows the search only when it is non-empty, the request is not a
        // category-wide search, and the category is one of the listed types; Role qualifies only
        // in the searchPopup context.
        if(!profileName.equals("") && !isCategorySearch && category != null && (category.equals("OrganizationUnit") || category.equals("Location") || category.equals("Person") || category.equals("BPPerson") || category.equals("Service") || category.equals("Account") || (uiContext.equals("searchPopup") && category.equals("Role"))))
            searchRequest.setObjectProfileName(profileName);
        // createFilter returns "" when no valid attribute or known operation is given, and then no
        // filter is set on the request.
        String searchFilter = createFilter(req);
        if(searchFilter != null && !searchFilter.trim().equals(""))
            searchRequest.setFilter(searchFilter);
        // The sort key is the attribute value, falling back to sortBy, so the attribute chosen for
        // filtering also becomes the sort key.
        String sortAttribute = getSearchParameter(req, "attribute");
        if(sortAttribute.equals(""))
            sortAttribute = getSearchParameter(req, "sortBy");
        SearchParameters searchParams = new SearchParameters();
        String orgSubtreeSearch = getSearchParameter(req, "orgSubTreeSearch");
        // Subtree scope applies in the search and searchPopup contexts, or when orgSubTreeSearch
        // is "true" in any letter case.
        if(uiContext.equals("search") || uiContext.equals("searchPopup") || orgSubtreeSearch != null && orgSubtreeSearch.equalsIgnoreCase("true"))
            searchParams.setScope(SearchParameters.SUBTREE_SCOPE);
        // Checked after the subtree rule, so scope=true overrides it with one-level scope even in
        // the search contexts.
        String scopeParam = getSearchParameter(req, "scope");
        if(scopeParam != null && scopeParam.equalsIgnoreCase("true"))
            searchParams.setScope(SearchParameters.ONELEVEL_SCOPE);
        searchParams.setSortAttribute(sortAttribute);
        // Categories with no mapping yield null, and the attribute list of SearchParameters is
        // then left unset.
        String attributes[] = getAttributesForCategory(category);
        if(attributes != null)
            searchParams.setAttributes(Arrays.asList(attributes));
        // A size of 0 means the property was missing or unparsable, so no size limit is set.
        int maxSize = getMaxResultsSize();
        if(maxSize != 0)
            searchParams.setSizeLimit(maxSize);
        searchRequest.setSearchParameters(searchParams);
        searchRequest.setLogicalContext(getLogicalContext(req, uiContext));
        searchRequest.setLocale(LocaleUtil.getLocale(req));
        // Logs the finished request at debug level, with this class as the log source.
        SystemLog.getInstance().logDebug((class$com$ibm$itim$webclient$search$SearchRequestFactory == null ? (class$com$ibm$itim$webclient$search$SearchRequestFactory = class$("com.ibm.itim.webclient.search.SearchRequestFactory")) : class$com$ibm$itim$webclient$search$SearchRequestFactory), (new StringBuffer()).append("[Search request: ").append(searchRequest.toString()).append("]").toString());
        return searchRequest;
    }

    /**
     * The category parameter is used unless it is blank or the request attribute
     * useRequestAttributeCategory is "true", in which case the category request attribute wins; a
     * parameter with a comma, such as "Person,Account", is replaced by the categoryName parameter.
     * The result may be null.
     */
    public String getCategory(HttpServletRequest request)
    {
        String category = request.getParameter("category");
        String useRequestAttributeCategory = (String)request.getAttribute("useRequestAttributeCategory");
        if(category == null || category.trim().equals("") || useRequestAttributeCategory != null && useRequestAttributeCategory.equals("true"))
            category = (String)request.getAttribute("category");
        else
        if(category == null || category.equals(""))
            category = getSearchParameter(request, "target_type");
        else
        if(category == null || category.equals("") || category.indexOf(",") != -1)
            category = request.getParameter("categoryName");
        return category;
    }

    /**
     * Reads enrole.ui.maxSearchResults from the enrole.ui properties; any failure, including a
     * missing or non-numeric value, is logged and yields 0.
     */
    private int getMaxResultsSize()
    {
        int size = 0;
        try{
        PropertiesManager propsMgr = PropertiesManager.gInstance();
        String prop = propsMgr.getProperty("enrole.ui", "enrole.ui.maxSearchResults");
        Integer propSize = new Integer(prop);
        size = propSize.intValue();
        }catch(Exception e)
        {
            SystemLog.getInstance().logError((class$com$ibm$itim$webclient$search$SearchRequestFactory == null ? (class$com$ibm$itim$webclient$search$SearchRequestFactory = class$("com.ibm.itim.webclient.search.SearchRequestFactory")) : class$com$ibm$itim$webclient$search$SearchRequestFactory), "com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e);
        }
        return size;
    }

    /**
     * The search and report contexts use the signed-in user's tenant and organization; every other
     * context follows the organization and business unit selected in the navigation tree.
     */
    public CompoundDN getLogicalContext(HttpServletRequest req, String uiContext)
    {
        CompoundDN context;
        if(uiContext.equals("search") || uiContext.equals("report"))
            context = getSearchContext(req);
        else
            context = getOrgTreeContext(req);
        return context;
    }

    /**
     * The tenant DN is added for role categories 2 and 3, and the organization DN for every other
     * role, or for role 3 only when scope is "true". Example: role 3 without scope gives tenant
     * only, role 2 gives tenant then organization, role 1 gives organization only.
     */
    public CompoundDN getSearchContext(HttpServletRequest req)
    {
        UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(req);
        int role = UserAuthHelper.getSystemRoleCategory(req);
        // Reads scope only as a request parameter, unlike getOrgTreeContext, which also consults
        // request attributes.
        String scopeParam = req.getParameter("scope");
        CompoundDN logicalContext = new CompoundDN();
        if(role == 3 || role == 2)
        {
            DistinguishedName tenantDN = new DistinguishedName(userAuthInfo.getTenantDN());
            logicalContext.append(tenantDN);
        }
        if(scopeParam != null && scopeParam.equalsIgnoreCase("true") || role != 3)
        {
            String org = UserAuthHelper.getOrganizationDN(req);
            DistinguishedName orgDN = new DistinguishedName(org);
            logicalContext.append(orgDN);
        }
        // With scope=true the selected business unit is appended last; a NavigationException or a
        // null unit leaves it out.
        if(scopeParam != null && scopeParam.equalsIgnoreCase("true"))
        {
            DistinguishedName buDN = null;
            try
            {
                String bu = NavigationHelper.getSelectedBusinessUnit(req);
                if(bu != null)
                    buDN = new DistinguishedName(bu);
            }
            catch(NavigationException ne) { }
            if(buDN != null && scopeParam != null && scopeParam.equalsIgnoreCase("true"))
                logicalContext.append(buDN);
        }
        return logicalContext;
    }

    /**
     * Always starts from the tenant DN, then adds the selected organization when one resolves; a
     * NavigationException is treated the same as no selection.
     */
    public CompoundDN getOrgTreeContext(HttpServletRequest req)
    {
        String scopeParam = getSearchParameter(req, "scope");
        String orgSubtreeSearch = getSearchParameter(req, "orgSubTreeSearch");
        DistinguishedName orgDN;
        try
        {
            String org = NavigationHelper.getSelectedOrganization(req);
            if(org != null)
                orgDN = new DistinguishedName(org);
            else
                orgDN = null;
        }
        catch(NavigationException ne)
        {
            orgDN = null;
        }
        DistinguishedName buDN;
        try
        {
            String bu = NavigationHelper.getSelectedBusinessUnit(req);
            if(bu != null)
                buDN = new DistinguishedName(bu);
            else
                buDN = null;
        }
        catch(NavigationException ne)
        {
            buDN = null;
        }
        UserAuthInfo userAuthInfo = UserAuthHelper.getUserAuthInfo(req);
        DistinguishedName tenantDN = new DistinguishedName(userAuthInfo.getTenantDN());
        CompoundDN logicalContext = new CompoundDN(tenantDN);
        if(orgDN != null)
            logicalContext.append(orgDN);
        // The business unit is appended only when scope is "true" or orgSubTreeSearch is
        // explicitly "false"; an empty orgSubTreeSearch does not count as false.
        if(buDN != null && (scopeParam != null && scopeParam.equalsIgnoreCase("true") || orgSubtreeSearch != null && orgSubtreeSearch.equalsIgnoreCase("false")))
            logicalContext.append(buDN);
        return logicalContext;
    }

    /**
     * Request attributes take precedence over parameters, a whitespace-only value at either level
     * counts as absent, and the result is "" rather than null. Example: attribute "  " with
     * parameter "x" gives "x".
     */
    public String getSearchParameter(HttpServletRequest req, String paramName)
    {
        String paramValue = (String)req.getAttribute(paramName);
        if(isNullOrEmpty(paramValue))
            paramValue = req.getParameter(paramName);
        if(isNullOrEmpty(paramValue))
            paramValue = "";
        return paramValue;
    }

    private boolean isNullOrEmpty(String value)
    {
        boolean isNullOrEmpty = false;
        // Whitespace-only strings count as empty, as well as null.
        if(value == null || value.trim().equals(""))
            isNullOrEmpty = true;
        return isNullOrEmpty;
    }

    /**
     * attributeName is consulted only when attribute is entirely absent, not when it is empty.
     * Operation stays 0 when oprn is missing or not an integer, and 0 produces no attribute
     * clause.
     */
    private String createFilter(HttpServletRequest req)
    {
        String filterString = "";
        String specialCharParam = req.getParameter("specialChar_param");
        String selectedAttr = req.getParameter("attribute");
        if(selectedAttr == null)
            selectedAttr = req.getParameter("attributeName");
        String oprn = req.getParameter("oprn");
        int operation = 0;
        try
        {
            if(oprn != null && oprn.trim().length() != 0)
                operation = Integer.parseInt(oprn);
        }
        catch(NumberFormatException nfe)
        {
            operation = 0;
        }
        String value = req.getParameter("search_param");
        // Asterisks stay as wildcards unless specialChar_param is "true", in which case they are
        // escaped as literals.
        boolean escapeWildcards = specialCharParam != null && specialCharParam.equalsIgnoreCase("true");
        // Names failing isAttributeDescription are dropped, so only letters, digits, '-', '.' and
        // ';' ever reach the filter text as the attribute.
        if(selectedAttr != null && !isAttributeDescription(selectedAttr))
            selectedAttr = null;
        {
            // Backslash, parentheses and NUL become hex escapes, e.g. "a(b)" becomes "a\28b\29";
            // an empty value is left unchanged.
            StringBuffer escaped = new StringBuffer();
            int len = value == null ? 0 : value.length();
            for(int i = 0; i < len; i++)
            {
                char ch = value.charAt(i);
                switch(ch)
                {
                case 92: // '\\'
                    escaped.append("\\5C");
                    break;

                case 40: // '('
                    escaped.append("\\28");
                    break;

                case 41: // ')'
                    escaped.append("\\29");
                    break;

                case 42: // '*'
                    if(escapeWildcards)
                        escaped.append("\\2A");
                    else
                        escaped.append(ch);
                    break;

                case 0: // '\0'
                    escaped.append("\\00");
                    break;

                default:
                    escaped.append(ch);
                    break;
                }
            }

            if(len != 0)
                value = escaped.toString();
        }
        // Operation 1 builds a substring match, with a lone "*" giving a presence test; 3 builds
        // equality; 2 a negated substring; 4 a negated >=; 5 a negated <=. Example: attribute cn,
        // operation 1, value "ann" gives "(cn=*ann*)"; with escaped wildcards a "*" value becomes
        // "\2A" and takes the substring branch.
        if(selectedAttr != null)
            switch(operation)
            {
            default:
                break;

            case 1: // '\001'
                if(value.equals("*"))
                    filterString = (new StringBuffer()).append("(").append(selectedAttr).append("=*)").toString();
                else
                    filterString = (new StringBuffer()).append("(").append(selectedAttr).append("=*").append(value).append("*)").toString();
                break;

            case 3: // '\003'
                filterString = (new StringBuffer()).append("(").append(selectedAttr).append("=").append(value).append(")").toString();
                break;

            case 2: // '\002'
                filterString = (new StringBuffer()).append("(!(").append(selectedAttr).append("=*").append(value).append("*))").toString();
                break;

            case 4: // '\004'
                filterString = (new StringBuffer()).append("(!(").append(selectedAttr).append(">=").append(value).append("))").toString();
                break;

            case 5: // '\005'
                filterString = (new StringBuffer()).append("(!(").append(selectedAttr).append("<=").append(value).append("))").toString();
                break;
            }
        // Uses the raw category parameter, not getCategory. For CustomProcess the clause is ANDed
        // with (erparent=*); with no clause this yields "(&(erparent=*))".
        String category = req.getParameter("category");
        if(category != null && category.equals("CustomProcess"))
            filterString = (new StringBuffer()).append("(&").append(filterString).append("(erparent=*))").toString();
        return filterString;
    }

    private boolean isAttributeDescription(String name)
    {
        // Accepts names that start with a letter or digit and hold only ASCII letters, digits,
        // '-', '.' and ';'; e.g. "cn;lang-en" passes while "cn)" and "" fail. A non-ASCII first
        // letter passes the first check but is rejected by the loop.
        if(name.length() == 0 || !Character.isLetterOrDigit(name.charAt(0)))
            return false;
        for(int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);
            boolean allowed = (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '-' || ch == '.' || ch == ';';
            if(!allowed)
                return false;
        }
        return true;
    }

    /**
     * Maps category names to attribute arrays from SearchConstants; a null or unlisted category
     * returns null, so create sets no attribute list.
     */
    public String[] getAttributesForCategory(String category)
    {
        if(category != null)
        {
            if(category.equals("BPPerson"))
                return BPPERSON_ATTRIBUTES;
            if(category.equals("Person"))
                return PERSON_ATTRIBUTES;
            if(category.equals("BusinessPartnerOrganization"))
                return BPUNIT_ATTRIBUTES;
            if(category.equals("Account"))
                return ACCOUNT_ATTRIBUTES;
            if(category.equals("CustomProcess"))
                return CUSTOM_PROCESS_ATTRIBUTES;
            if(category.equals("IdentityPolicy"))
                return IDENTITY_POLICY_ATTRIBUTES;
            if(category.equals("Location"))
                return LOCATION_ATTRIBUTES;
            if(category.equals("Organization"))
                return ORGANIZATION_ATTRIBUTES;
            if(category.equals("OrganizationUnit"))
                return ORGANIZATIONAL_UNIT_ATTRIBUTES;
            if(category.equals("PasswordPolicy"))
                return PASSWORD_POLICY_ATTRIBUTES;
            if(category.equals("ProvisioningPolicy"))
                return PROVISIONING_POLICY_ATTRIBUTES;
            if(category.equals("Role"))
                return ROLE_ATTRIBUTES;
            if(category.equals("Service"))
                return SERVICE_ATTRIBUTES;
            if(category.equals("SystemRole"))
                return SYSTEM_ROLE_ATTRIBUTES;
            if(category.equals("SystemUser"))
                return SYSTEM_USER_ATTRIBUTES;
            if(category.equals("SecurityDomain"))
                return ADMIN_DOMAIN_ATTRIBUTES;
            if(category.equals("HostSelectionPolicy"))
                return SERVICE_POLICY_ATTRIBUTES;
        }
        return null;
    }

    /**
     * Resolves a class by name for the logging calls, turning ClassNotFoundException into
     * NoClassDefFoundError.
     */
    static Class class$(String x0)
    {
        try
        {
            return Class.forName(x0);
        }
        catch(ClassNotFoundException x1)
        {
            throw new NoClassDefFoundError(x1.getMessage());
        }
    }

    /**
     * Caches the Class used as the log source; it is filled on first use by the log calls in
     * create and getMaxResultsSize.
     */
    static Class class$com$ibm$itim$webclient$search$SearchRequestFactory; /* synthetic field */
}
