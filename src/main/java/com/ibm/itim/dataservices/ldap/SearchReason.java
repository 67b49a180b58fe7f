package com.ibm.itim.dataservices.ldap;

import java.io.Serializable;

import javax.naming.NamingException;

/**
 * Used as a data structure to store errors that occur during a Search operation. Typically error
 * codes will be returned in these.
 * 
 */
public class SearchReason implements Serializable
{

    /** The status of the search. Either 0 or another specific number. */
    public static final int NONE = 0;

    /** Status of the search is something else */
    public static final int OTHER = 1;

    /** Size limit has been exceeded */
    public static final int SIZE_LIMIT_EXCEEDED = 2;

    /**
     * The key that is used to indicate that the size limit was exceeded during a search.
     */
    public static final String SIZE_LIMIT_KEY = "com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED";

    /** The key to be used when a generic error occurred. */
    public static final String UNSPECIFIED_ERROR_KEY = "com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR";

    /**
     * Stores the search status. This must be equivalent to variables defined within this class.
     */
    private int reason;

    /**
     * The exception to be stored along with this search reason.
     */
    private NamingException exception;

    /**
     * Constructor.
     */
    public SearchReason()
    {
    }

    /**
     * Constructor.
     * 
     * @param inReason
     *            the reason for the search.
     * @param ne
     *            the naming exception associated with this untoward event.
     */
    public SearchReason(int inReason, NamingException ne)
    {
        // The value is stored as given and not checked against the constants. An unknown value
        // later yields a null key.
        this.reason = inReason;
        this.exception = ne;
    }

    /**
     * Gets the search status. This must be equivalent to variables defined within this class.
     * 
     * @return the status
     */
    public int getReason()
    {
        return this.reason;
    }

    /**
     * Sets the search status. This must be equivalent to variables defined within this class.
     * 
     * @param reason
     *            the status to set
     */
    public void setReason(int reason)
    {
        this.reason = reason;
    }

    /**
     * Gets the exception.
     * 
     * @return the exception
     */
    public NamingException getException()
    {
        return this.exception;
    }

    /**
     * Sets the exception.
     * 
     * @param exception
     *            the exception to set
     */
    public void setException(NamingException exception)
    {
        this.exception = exception;
    }

    /**
     * Returns the resource string key associated with the particular error.
     * 
     * @return the resource string
     */
    public String getReasonKey()
    {
        // NONE, which is also the default after the no-argument constructor, has no key. It maps
        // to null just like any undefined value, so callers must handle null.
        switch (reason)
        {
            case OTHER:
                return UNSPECIFIED_ERROR_KEY;
            // SIZE_LIMIT_EXCEEDED, 2, maps to SIZE_LIMIT_KEY. OTHER, 1, maps to the generic error
            // key.
            case SIZE_LIMIT_EXCEEDED:
                return SIZE_LIMIT_KEY;
            default:
                return null;
        }

    }

}
