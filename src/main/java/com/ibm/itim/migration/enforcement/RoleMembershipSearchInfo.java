package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchParameters;

/**
 * Holds one membership search for a role: where to search, the filter, the options, and whether
 * matches are to be added or removed.
 */
class RoleMembershipSearchInfo {
    /**
     * Operation codes; an instance built without a valid code would report NO_OP only if that
     * value is passed in, since the constructor assigns it directly.
     */
    public static final int NO_OP = -1;
    public static final int REMOVE = 0;
    public static final int ADD = 1;

    private CompoundDN context = null;
    private String filter = null;
    private SearchParameters params = null;
    private int operation = NO_OP;
    private DistinguishedName dn = null;

    /**
     * Constructor
     * 
     * @param dn
     *            The DistinguishedName of the role
     * @param context
     *            The search context
     * @param filter
     *            The search filter
     * @param params
     *            The search options
     * @param operation
     *            The request
     */
    public RoleMembershipSearchInfo(final DistinguishedName dn, final CompoundDN context, final String filter,
            final SearchParameters params, final int operation) {

        // The arguments are stored as given, with no copy or null check, so callers share the same
        // CompoundDN and SearchParameters objects.
        this.dn = dn;
        this.context = context;
        this.filter = filter;
        this.params = params;
        this.operation = operation;
    }

    /**
     * Get the search context for the data in this object.
     * 
     * @return The search context.
     */
    public CompoundDN getContext() {
        return this.context;
    }

    /**
     * Get the filter for this object.
     * 
     * @return The filter.
     */
    public String getFilter() {
        return this.filter;
    }

    /**
     * Get the search parameters (options) for this object.
     * 
     * @return The parameters
     */
    public SearchParameters getParameters() {
        return this.params;
    }

    /**
     * Get the operation for this object.
     * 
     * @return The operation.
     */
    public int getOperation() {
        return this.operation;
    }

    /**
     * @return Returns the dn.
     */
    public DistinguishedName getDn() {
        return dn;
    }
}
