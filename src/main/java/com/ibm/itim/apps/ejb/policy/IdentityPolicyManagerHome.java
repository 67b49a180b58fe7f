/*
 * Home interface whose create returns an IdentityPolicyManager remote reference.
 */
package com.ibm.itim.apps.ejb.policy;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IdentityPolicyManagerHome extends EJBHome
{
     IdentityPolicyManager create() throws CreateException,java.rmi.RemoteException;
}
