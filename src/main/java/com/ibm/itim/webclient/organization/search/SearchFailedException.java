package com.ibm.itim.webclient.organization.search;

import com.ibm.itim.exception.ITIMException;

/**
 * 
 * An exception class to be thrown when search fails, due to invalid search
 * parameters.
 * 
 */
public class SearchFailedException extends ITIMException {

    /**
     * Message when user has not selected criteria.
     */
    public static String SELECT_CRITERIA =
        "com.ibm.itim.webclient.organization.search.selectCriteria";

    /**
     * Message when user has not entered search filter.
     */
    public static String ENTER_FILTER =
        "com.ibm.itim.webclient.organization.search.noSearchFilter";

    /** Message when search filter not valid LDAP filter */
    public static String INVALID_FILTER =
        "com.ibm.itim.webclient.organization.search.invalidFilter";

    /** Message when search did not return any results */
    public static String NO_RESULTS =
        "com.ibm.itim.webclient.organization.search.noSearchresults";

    /**
     * Construct a SearchFailedException object.
     * @param msg the exception message.
     */
    public SearchFailedException(String msg) {
        // Callers pass one of the message key constants above as msg. The second argument to the
        // superclass is always null here.
        super(msg, null);
    }
}
