/*
 * Remote EJB interface for managing host selection policies on services. It adds, modifies and
 * deletes them with an effective date, reads one, and finds the one that governs a user and
 * operation. It also checks conflicts, permitted operations, attribute rights and evaluation
 * errors. Every method takes the caller's AuthenticationObject first and declares RemoteException
 * and ApplicationException, and most also declare AuthorizationException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.HostSelectionPolicy;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.ejb.EJBObject;

public interface HostSelectionPolicyManager extends EJBObject
{
    boolean isOperationAllowed( AuthenticationObject authenticationObject, String serviceDN, String operation )
    		throws RemoteException, ApplicationException;
    
     /**
      * Add and modify take the same parameters: a service DN, a service selection DN, the policy
      * and an effective date.
      */
     void addHostPolicy(AuthenticationObject authenticationObject,
             String serviceDN, String serviceSelectionDN,
             HostSelectionPolicy policy,
             Date effectiveDate)
              throws RemoteException, AuthorizationException,
                     AppProcessingException, ApplicationException;

     void modifyHostPolicy(AuthenticationObject authenticationObject,
             String serviceDN, String serviceSelectionDN,
     		HostSelectionPolicy policy,
     		Date effectiveDate)
              throws RemoteException, AuthorizationException,
                     AppProcessingException, ApplicationException;

     /**
      * Unlike add and modify, deletion takes a requester DN instead of a service selection DN,
      * several policy DNs at once, and a modifyInProgress flag.
      */
     void deleteHostPolicy(AuthenticationObject authenticationObject,
    		 			   String serviceDN, String requesterDN,
    		 			   String[] policyDNs,
            				Date effectiveDate,
            				boolean modifyInProgress )
              throws RemoteException, AuthorizationException,
                     AppProcessingException, ApplicationException;

     /**
      * Raw Collection types: this signature fixes the element types of neither the accounts passed
      * in nor the result.
      */
     Collection isProvisioningPolicyTarget(AuthenticationObject authenticationObject,
                                           Collection accounts)
              throws AuthorizationException, RemoteException,
                     ApplicationException;

     HostSelectionPolicy getHostSelectionPolicy(AuthenticationObject authenticationObject,
             								   	DistinguishedName policyDN,
             								   	String service)
              throws RemoteException, AuthorizationException,
                     AppProcessingException, ApplicationException;

     /**
      * The user, on-behalf-of and service identities all arrive here as plain strings, while
      * getHostSelectionPolicy takes its policy DN as a DistinguishedName.
      */
     HostSelectionPolicy findGoverningPolicy(
				 					AuthenticationObject authenticationObject,
									String userDN, String serviceName,
									String onBehalfOfDN,
				                    String operationName)
              throws AuthorizationException, RemoteException,
                     ApplicationException;

     /**
      * Along with isOperationAllowed and getAttributeRightsForView, one of the three methods here
      * that declare no AuthorizationException.
      */
     boolean isPolicyConflict( 	AuthenticationObject authenticationObject,
             					String serviceDN,
             					HostSelectionPolicy policy, boolean raiseError)
  		  throws RemoteException, ApplicationException;

    /**
	 * Method getSelectionEvalErrorNum
	 * <p>
	 * Returns the error message numbers to be displayed for the invalid host selection policy.
	 * @return the Error message numbers.
	 */
     int[] getSelectionEvalErrorNum( AuthenticationObject authenticationObject, CompoundDN userServiceMapDN,
            HostSelectionPolicy policy)
    		 throws AuthorizationException, AppProcessingException, RemoteException,
   			ApplicationException;

    /**
     * Returns a raw Map whose key and value types this signature does not fix.
     */
    Map getAttributeRightsForView(AuthenticationObject authenticationObject, DistinguishedName relationDN,
            DistinguishedName userDN, String scrServiceName )
       throws AppProcessingException, RemoteException, ApplicationException;
   }
