package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ManagableCategoryConstant;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResultsStatus;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

/**
 * The parameters of one search handed to the search authority: the category of objects
 * searched, the context and filter, and the search parameters (scope, sorting, attributes,
 * size limit). The search authority hands it back with the status of the results.
 */
public class SearchRequest implements Serializable {

    private String category;
    private String objectProfileName;
    private String filter;
    private CompoundDN logicalContext;
    private DistinguishedName contextDN;
    private boolean pager;
    /**
     * Access checks are on unless a caller turns them off with doAccessChecks(false).
     */
    private boolean accessChecks = true;
    /**
     * Never null after construction, so the locale, scope, sort and page size delegates work at
     * once; after setSearchParameters(null) they throw NullPointerException.
     */
    private SearchParameters searchParameters = new SearchParameters();
    /**
     * Null until setSearchResultsStatus is called.
     */
    private SearchResultsStatus searchResultsStatus;

    public SearchRequest() {
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getObjectProfileName() {
        return objectProfileName;
    }

    public void setObjectProfileName(String objectProfileName) {
        this.objectProfileName = objectProfileName;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public CompoundDN getLogicalContext() {
        return logicalContext;
    }

    public void setLogicalContext(CompoundDN logicalContext) {
        this.logicalContext = logicalContext;
    }

    /**
     * Sets the container the search runs in; the search authority resolves its logical
     * context.
     */
    public void setContext(DistinguishedName contextDN) {
        // getParams uses this container DN only while logicalContext is null.
        this.contextDN = contextDN;
    }

    public DistinguishedName getContextDN() {
        return contextDN;
    }

    public void setPager(boolean pager) {
        this.pager = pager;
    }

    public boolean usePager() {
        return pager;
    }

    public boolean doAccessChecks() {
        return accessChecks;
    }

    public void doAccessChecks(boolean accessChecks) {
        this.accessChecks = accessChecks;
    }

    public SearchParameters getSearchParameters() {
        return searchParameters;
    }

    public void setSearchParameters(SearchParameters searchParameters) {
        this.searchParameters = searchParameters;
    }

    public SearchResultsStatus getSearchResultsStatus() {
        return searchResultsStatus;
    }

    public void setSearchResultsStatus(SearchResultsStatus searchResultsStatus) {
        this.searchResultsStatus = searchResultsStatus;
    }

    public Locale getLocale() {
        // Locale, scope, sort and page size live only in searchParameters; replacing that object
        // replaces all of them.
        return searchParameters.getLocale();
    }

    public void setLocale(Locale locale) {
        searchParameters.setLocale(locale);
    }

    public int getScope() {
        return searchParameters.getScope();
    }

    public void setScope(int scope) {
        searchParameters.setScope(scope);
    }

    public String getSortAttribute() {
        return searchParameters.getSortAttribute();
    }

    public void setSortAttribute(String sortAttribute) {
        searchParameters.setSortAttribute(sortAttribute);
    }

    public int getSortOrder() {
        return searchParameters.getSortOrder();
    }

    public void setSortOrder(int sortOrder) {
        searchParameters.setSortOrder(sortOrder);
    }

    /**
     * There is no page size setter here; the value comes from the SearchParameters object.
     */
    public int getPageSize() {
        return searchParameters.getPageSize();
    }

    /**
     * Returns the names of the attributes the search returns, or null when none are named.
     */
    public String[] getAttributes() {
        // A null collection gives null rather than an empty array; an empty collection gives a
        // zero-length array.
        Collection attributes = searchParameters.getAttributes();
        if (attributes == null)
            return null;
        // The cast holds only if every element is a String; any other element makes toArray throw
        // ArrayStoreException.
        return (String[]) attributes.toArray(new String[attributes.size()]);
    }

    /**
     * Returns the arguments of the search method of the category's search object:
     * (context, [profile,] filter, parameters). Without a logical context the container DN
     * is the search base.
     */
    public Object[] getParams() {
        // A null filter becomes the empty string, so the search method always gets a String.
        String searchFilter = filter == null ? "" : filter;
        // Example: contextDN set and no logical context gives {contextDN, filter, parameters};
        // profile and category are ignored.
        if (logicalContext == null)
            return new Object[] {contextDN, searchFilter, searchParameters};
        // an account search names its profile always, blank for every account
        if ((objectProfileName != null && objectProfileName.length() > 0) || ManagableCategoryConstant.ACCOUNT.equals(category))
            return new Object[] {logicalContext, objectProfileName == null ? "" : objectProfileName, searchFilter, searchParameters};
        // A non-account search with no profile drops that argument, e.g. {logicalContext, "",
        // parameters} for a null filter.
        return new Object[] {logicalContext, searchFilter, searchParameters};
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append("category=").append(category);
        buff.append(", profile=").append(objectProfileName);
        buff.append(", filter=").append(filter);
        // The Object cast lets the two branches of different types share one append; it prints the
        // same base getParams uses.
        buff.append(", context=").append(logicalContext != null ? (Object) logicalContext : contextDN);
        buff.append(", scope=").append(getScope());
        buff.append(", sort=").append(getSortAttribute()).append('/').append(getSortOrder());
        buff.append(", pager=").append(pager);
        return buff.toString();
    }
}
