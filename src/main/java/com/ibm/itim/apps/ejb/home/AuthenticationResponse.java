package com.ibm.itim.apps.ejb.home;

import java.io.Serializable;

/**
 * The AuthenticationResponse contains the result of the authentication.
 * 
 */
public class AuthenticationResponse implements Serializable
{
    /**
     * The system role category of the userDN
     */
    protected int systemRoleCategory;

    /**
     * The DN of the tenant 
     */
    protected String tenantDN;

    /**
     * The ID of the user who is authenticated
     */
    protected String userID;

    /**
     * The DN of the user who is authenticated
     */
    protected String userDN;

    /**
     * The DN of the person
     */
    protected String personDN;

    /**
     * The DN of the organization
     */
    protected String orgDN;
    
    /**
     * The DN of the business unit to which the user belongs
     */
    protected String buDN;
    
    /**
     * Return the system role category.
     * 
     * @return the system role category of the user
     */
    public int getSystemRoleCategory()
    {
        // Returned as set by the subclass constructor; it is 0 if a subclass never assigns it.
        return this.systemRoleCategory;
    }

    /**
     * Return the DN of the tenant.
     * 
     * @return the tenant DN
     */
    public String getTenantDN()
    {
        return this.tenantDN;
    }

    /**
     * Return the ID of the user.
     * 
     * @return the identifier of the user
     */
    public String getUserID()
    {
        return this.userID;
    }

    /**
     * Return the DN of the user who is logged in.
     * 
     * @return the DN of the user
     */
    public String getUserDN()
    {
        // These getters return the DN strings unchanged, and any of them may be null if the
        // subclass passed null.
        return this.userDN;
    }

    /**
     * Return the DN of the person who is logged in. Return null if the user doesn't associate with a person.
     * 
     * @return the DN of the person
     */
    public String getPersonDN()
    {
        // Null is expected here when the user has no associated person, so callers must check
        // before parsing.
        return this.personDN;
    }

    /**
     * Return the DN of the organization that the user or person belongs to.
     * 
     * @return the DN of the organization
     */
    public String getOrgDN()
    {
        return this.orgDN;
    }
    
    /**
     * Return the DN of the business unit that the user belongs to.
     * 
     * @return the DN of the business unit
     */
    public String getBuDN()
    {
        return this.buDN;
    }
}
