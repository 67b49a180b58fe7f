/*
 * Declares the remote EJB interface for provisioning policy previews. Four generate calls take a
 * policy and a person's CompoundDN and return a String. The other calls take the caller's
 * AuthenticationObject, in some cases with a locale, page size and read-only flag, page number,
 * service name, or sort attribute and direction. Every method takes the AuthenticationObject first
 * and, since the interface extends EJBObject, declares RemoteException besides the authorization
 * and application exceptions.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

import javax.ejb.EJBObject;

/**
 * Provisioning policy preview manager interface.
 *
 */
public interface ProvisioningPolicyPreviewMgr extends EJBObject
{
    /**
     * The add, change, delete and enforce variants have the same parameters and String return
     * type.
     */
    public String generateAddPreview(AuthenticationObject p_authObj, 
                                                ProvisioningPolicy pPolicy, 
                                                CompoundDN p_person)
        throws EnroleAuthorizationException, ApplicationException, RemoteException;

    public String generateChangePreview(AuthenticationObject p_authObj, 
                                                ProvisioningPolicy pPolicy, 
                                                CompoundDN p_person)
            throws EnroleAuthorizationException, ApplicationException, RemoteException;

    public String generateDeletePreview(AuthenticationObject p_authObj, 
                                                ProvisioningPolicy pPolicy, 
                                                CompoundDN p_person)
            throws EnroleAuthorizationException, ApplicationException, RemoteException;

    public String generateEnforcePolicyPreview(AuthenticationObject p_authObj, 
                                                ProvisioningPolicy pPolicy, 
                                                CompoundDN p_person)
            throws EnroleAuthorizationException, ApplicationException, RemoteException;


    /**
     * PPPreviewSummary is the only result type here that is neither a String, Collection, boolean
     * nor Integer.
     */
    public PPPreviewSummary getSummary(AuthenticationObject p_AuthObj)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
   
    /**
     * The returned Collection is untyped, so callers must know its element type.
     */
    public Collection getAccountResults(AuthenticationObject p_AuthObj, Locale p_Locale, int p_pageSize, boolean p_readOnly)
    throws EnroleAuthorizationException, ApplicationException, RemoteException;

    
    public Collection getErrors(AuthenticationObject p_AuthObj)
            throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    /**
     * Returns a primitive boolean, so no null result can reach the caller.
     */
    public boolean getStatus(AuthenticationObject p_AuthObj)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    public String getPreviewID(AuthenticationObject p_AuthObj)
            throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    public Collection getAttributes(AuthenticationObject p_authObj, String p_serviceName)
    			throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    public void stopGeneratePreview(AuthenticationObject p_AuthObj)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    public void removePreview(AuthenticationObject p_AuthObj)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    
    /**
     * Returns a boxed Integer, while getAccountPage takes its page number as a plain int.
     */
    public Integer getAccountPageCount(AuthenticationObject p_AuthObj)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    /**
     * Takes no argument besides the AuthenticationObject and returns nothing.
     */
    public void reverseAccountSearchResults(AuthenticationObject p_AuthObj)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    public Collection getAccountPage(AuthenticationObject p_AuthObj, int p_PageNumber)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    /**
     * Direction is a plain int, so its allowed values are not fixed by this signature.
     */
    public void reSortAccountResults(AuthenticationObject p_AuthObj, String p_attrName, int direction)
    		throws EnroleAuthorizationException, ApplicationException, RemoteException;
    
    
}
