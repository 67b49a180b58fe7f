/*
 * Home interface whose create method gives clients a new PasswordPolicyManager remote component,
 * or fails with CreateException or RemoteException; HOME is a fixed constant string.
 */
package com.ibm.itim.apps.ejb.policy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * A home interface for the PasswordPolicyManager EJB.
 *
 */
public interface PasswordPolicyManagerHome extends EJBHome
{

    public static final String HOME = "enroleejb.PasswordPolicyManagerHome";

    public com.ibm.itim.apps.ejb.policy.PasswordPolicyManager create()
        throws CreateException, RemoteException;
}
