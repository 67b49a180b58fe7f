/*
 * Remote EJB interface for adding, modifying and deleting identity policies on services, for
 * reading the attribute rights that apply when adding or modifying, and for checking access. Each
 * method takes the caller's AuthenticationObject first and declares RemoteException,
 * ApplicationException and AppProcessingException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;

import java.util.Map;

import javax.ejb.EJBObject;

public interface IdentityPolicyManager extends EJBObject
{
     /**
      * Returns an IdentityPolicy, while modify and delete return nothing.
      */
     IdentityPolicy addPolicy(AuthenticationObject authObject,
                              CompoundDN serviceDN, IdentityPolicy policy)
        throws AppProcessingException,
            EnroleAuthorizationException,
            java.rmi.RemoteException,
            ApplicationException;

     /**
      * Needs both the service DN and the policy DN, while delete needs only the policy DN.
      */
     void modifyPolicy(AuthenticationObject authObject, CompoundDN serviceDN, DistinguishedName policyDN, IdentityPolicy policy)
        throws AppProcessingException,
            EnroleAuthorizationException,
            java.rmi.RemoteException,
            ApplicationException;

     void deletePolicy(AuthenticationObject authObject, DistinguishedName policyDN)
        throws AppProcessingException,
            EnroleAuthorizationException,
            java.rmi.RemoteException,
            ApplicationException;

     Map getAttributeRightsToAdd( AuthenticationObject authObject, CompoundDN serviceDN )
        throws AppProcessingException,
            EnroleAuthorizationException,
            java.rmi.RemoteException,
            ApplicationException;

     /**
      * Rights to add are keyed by service and rights to modify by the existing policy; this is the
      * only method here that omits EnroleAuthorizationException.
      */
     Map getAttributeRightsToModify( AuthenticationObject authObject, DistinguishedName policyDN )
        throws AppProcessingException,
            java.rmi.RemoteException,
            ApplicationException;

     boolean checkAccess(AuthenticationObject authObject, 
                      CompoundDN serviceDN, DistinguishedName userDN, String operation)
        throws java.rmi.RemoteException,
            ApplicationException,AppProcessingException, EnroleAuthorizationException;
}
