package com.ibm.itim.role;

import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Use this class to capture a Role DN, and exception for cases where the 
 * API can accept dynamic roles, but is unable to parse them--thus expecting
 * a caller to have to be able to identify the errored role.
 *
 */
public class RoleError
{

    /**
     * RoleDN that errors, non-null
     */
    private DistinguishedName contextDN;

    /**
     * Container for the error conditions. Can be null.
     */
    private Exception cause;

    /**
     * Constructor.
     * @param roleDN DN of the role in error
     * @param ex the error condition
     */
    public RoleError(DistinguishedName roleDN, Exception ex)
    {
        // The DN is stored as given, with no null check, even though the field is documented as
        // non-null.
        contextDN = roleDN;     
        cause = ex;
    }

    /**
     * Returns the roles DN for the context in error.
     * @return the role DN
     */
    public DistinguishedName getRoleDN()
    {
        return contextDN;
    }

    /**
     * Returns the container of the cause(s) for this error.
     * @return can be null
     */
    public Exception getException()
    {
        // This may be null, since the constructor accepts any value.
        return cause;
    }

}
