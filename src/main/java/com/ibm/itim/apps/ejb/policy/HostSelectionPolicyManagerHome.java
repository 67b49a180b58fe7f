/*
 * Home interface whose create returns a HostSelectionPolicyManager remote reference.
 */
package com.ibm.itim.apps.ejb.policy;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface HostSelectionPolicyManagerHome extends EJBHome
{
     HostSelectionPolicyManager create() 
       throws RemoteException, CreateException;
}
