package com.ibm.tenant;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * TenantEntityHome.java
 * 
 * The bean's home interface.
 */

public interface TenantEntityHome extends EJBHome
{
    /**
     * JNDI name handed to EJBFactory.getHome to look this home up.
     */
    public static final String NAME = "tenantejb.TenantEntityHome";

    /**
     * Create a new tenant.
     * @param id
     * @param orgName
     * @param bucketCount
     * @param email
     * @param sharedSecret
     * @param lostPwdByMail
     * @param pwdEditAllowed
     * @param active
     * @param customAttrs
     */
    TenantEntity create(String id, String orgName, String bucketCount, String email, String sharedSecret, boolean lostPwdByMail,
    		boolean pwdEditAllowed, boolean active, Hashtable customAttrs) throws RemoteException, CreateException;

    TenantEntity findByPrimaryKey(DistinguishedName dn) throws ObjectNotFoundException, FinderException, RemoteException;
    /**
     * The id is escaped and looked up as ou=<id> directly under the root DN.
     */
    TenantEntity findById(String organizationID) throws ObjectNotFoundException, FinderException, RemoteException;
    /**
     * Returns only tenants not in state 2. A null, empty or "*" filter returns all of them.
     */
    Collection findByFilter(String filter) throws FinderException, RemoteException;
}
