package com.ibm.itim.apps.ejb.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface defining the available methods for managing services in ITIM.
 */
public abstract interface ServiceManager extends EJBObject {
    
    /**
     * Message key for service information errors; it shares the package-name prefix used by the
     * other keys, so it stays unique among resource keys.
     */
    String INFO_ERROR = "com.ibm.itim.apps.ejb.service.INFO_ERROR";

	/**
	 * This method is used to trigger entitlement compliance enforcement for a 
	 * specific service.
     *
     * @param auth AuthenticationObject
     * @param serviceDN DN of the service to be enforced
     * @param dt    Date of the event to enforcement
     * @param coll  Collection of items to enforce
     * @param arw	ComplianceAlert Workflow
	 * @exception RemoteException, AuthorizationException, ApplicationException
	 */

	void enforcePolicyService(AuthenticationObject auth, DistinguishedName serviceDN,
		Date dt, Collection coll, ComplianceAlertWorkflow arw)
		throws RemoteException, AuthorizationException, ApplicationException;
		
	/**
	 * this method is used to trigger global entitlement compliance enforcement.
     * 
     * @param auth AuthenticationObject
     * @param orgDN DN of the organizaion
     * @param dt    Date of the event to enforcement
     * @param coll  Collection of items to enforce
     * @param arw	ComplianceAlert Workflow
	 * @exception RemoteException, AuthorizationException, ApplicationException
	 */

	void enforcePolicyGlobal(AuthenticationObject auth, DistinguishedName orgDN,
		Date dt, Collection coll, ComplianceAlertWorkflow arw)
		throws RemoteException, AuthorizationException, ApplicationException;

	/**
	 * Get all <code>ServiceProfile</code>s.
     * 
     * @param  auth AuthenticationObject
	 * @return The collection of <code>ServiceProfile</code> objects.
	 */
	Collection getServiceProfiles(AuthenticationObject auth)
		throws RemoteException, ApplicationException;

	/**
	 * Get <code>ServiceProfile</code>s for services that have account profiles to which
	 * the <code>SubjectProfile</code> with the given DN can own.  
     * 
     * @param  auth AuthenticationObject
     * @param  dn dn of the subject profile
	 * @return The collection of <code>ServiceProfile</code> objects.
	 */
	Collection getServiceProfilesThatHaveAccountProfiles(AuthenticationObject auth,
		DistinguishedName dn)
		throws RemoteException, ApplicationException;
	
	/**
	 * Get <code>ServiceProfile</code>s for services that have account profiles.
     * 
     * @param auth AuthenticationObject
	 * @return The collection of <code>ServiceProfile</code> objects.
	 */
	Collection getServiceProfilesThatHaveAccountProfiles(AuthenticationObject auth)
		throws RemoteException, ApplicationException;

	/**
	 * Get a <code>Service</code> object for the given service name.
	 * Throws an <code>AuthorizationException</code> if caller does not have permission 
	 * to view <code>Service</code> object.
	 *
     * @param  auth       AuthenticationObject
     * @param  serviceName   String that is the name of service.
	 * @return Returns the service object requested
	 * @exception AuthorizationException
	 *				Throws if caller does not have permission to view <code>Service</code> object.
	 * @exception ApplicationException
	 *				For any other error.
	 */
	Service getService(AuthenticationObject auth, String serviceName)
		throws RemoteException, AuthorizationException, ApplicationException;

	/**
	 * Get a <code>ServiceProfile</code> for the given service name.
	 * Throws an <code>AuthorizationException</code> if caller does not have permission 
	 * to view <code>ServiceProfile</code>.
	 *
     * @param  auth       AuthenticationObject
     * @param  serviceName   String that is the name of service.
	 * @return Returns the <code>ServiceProfile</code> object requested
	 * @exception AuthorizationException
	 *				Throws if caller does not have permission 
	 *				to view <code>ServiceProfile</code>.
	 * @exception ApplicationException
	 *				For any other error.
	 */
	ServiceProfile getServiceProfile(AuthenticationObject auth, String serviceName)
		throws RemoteException, AuthorizationException, ApplicationException;
	
	/**
	 * Get a hosted <code>ServiceProfile</code> for the given service name.
	 * Throws an <code>AuthorizationException</code> if caller does not have permission 
	 * to view <code>ServiceProfile</code>.
	 *
     * @param  auth       AuthenticationObject
     * @param  serviceName   String that is the name of service.
	 * @return Returns the <code>ServiceProfile</code> object requested
	 * @exception AuthorizationException
	 *				Throws if caller does not have permission 
	 *				to view <code>ServiceProfile</code>.
	 * @exception ApplicationException
	 *				For any other error.
	 */
	ServiceProfile getHostedServiceProfile(AuthenticationObject auth, String serviceName)
		throws RemoteException, AuthorizationException, ApplicationException;
	
	/**
	 * Converts a collection of dns to a Map containing the service name, String, mapped 
	 * against the distingushed name (dn).
     * 
     * @param  auth       AuthenticationObject
     * @param  dns		DistinguishedNames
	 * @return <code>Map</code> containing Service name's in Collection mapped 
	 *		by a distinguished name (dn).
	 */
	Map getServiceNames(AuthenticationObject auth, Collection dns)
		throws AuthorizationException, RemoteException, ApplicationException;
	
	/**
	 * Get a <code>Service</code>'s parent container with the given service name.
	 * Throws an <code>AuthorizationException</code> if caller does not have permission 
	 * to view <code>Service</code> object.
	 *
     * @param  auth       AuthenticationObject
     * @param  serviceName   String that is the name of the service.
	 * @return Returns the service container
	 */
	DistinguishedName getServiceParent(AuthenticationObject auth, String serviceName)
		throws AuthorizationException, RemoteException, ApplicationException;
	
	/**
	 * To check if a given operation is allowed to a set of classes
	 * @param auth       AuthenticationObject
	 * @param className  Name of the class to be checked.
	 * @param operation  Operation to be checked
	 * @return Return true if the operation is allowed
	 */
	boolean isClassOperationAllowed( AuthenticationObject auth, String className, String operation )
		throws RemoteException, ApplicationException;
	
	/**
     * Adds a new service of the required service type to the specified container.
     * 
     * @param auth          The AuthenticationObject of the logged in user.
     * @param containerDN   The DistinguishedName of the parent container. Typically <code>Container</code> 
     *                      or <code>Domain</code> object.
     * @param service       The service object representing a service.
     * @return The <code>DistinguishedName</code> of the newly created service. 
     * @throws RemoteException
     * @throws ApplicationException    For all other exceptions, including interface's internal exceptions.
     * @throws AuthorizationException  Throws when the caller does not have sufficient permission to add the service.
     * @throws SchemaViolationException Throws when there is an schema definition exception
     */
    public DistinguishedName addService(AuthenticationObject auth, DistinguishedName containerDN, Service service)
        throws RemoteException, ApplicationException, AuthorizationException, SchemaViolationException;

    /**
     * Delete a service.
     * 
     * @param auth
     *            The AuthenticationObject of the logged in user.
     * @param dn
     *            The DistinguishedName of the service to be deleted.
     * @throws RemoteException
     * @throws ApplicationException For all other exceptions, including interface's internal 
     *                             exceptions.
     * @throws AuthorizationException
     *             Throws when the caller does not have sufficient permission to
     *             delete the service.
     */
    public void removeService(AuthenticationObject auth, DistinguishedName dn) 
    	throws RemoteException, ApplicationException, AuthorizationException;
    
    /**
     * Updates a an existing Service.
     * 
     * @param auth          The <code>AuthenticationObject</code> of the logged in user.
     * @param service       The service object representing a service.
     * @throws RemoteException 
     * @throws ApplicationException    For all other exceptions.
     * @throws AuthorizationException  Throws when the caller does not have sufficient permission to
     *                                 modify the given service.
     */
    public void updateService(AuthenticationObject auth, Service service)
        throws RemoteException, ApplicationException, AuthorizationException;
    
    /**
	 * Performs a Connectivity test for this service on this URL.
	 * 
	 * @param   auth      AuthenticationObject
	 * @param   url	The URL of the Service to test
	 * @param   service   The service to test
	 * @return Returns true if the resource could be reached
	 * @exception   RemoteServicesException
	 */
	public boolean test( AuthenticationObject auth, String url, Service service)
    	throws RemoteException, ApplicationException, RemoteServicesException;
	
	/**
	 * Get all service prerequisites defined for this service.
     * 
     * @param auth AuthenticationObject
     * @param serviceDN    DistinguishedName of the service
	 * @return A collection of prerequisites
	 */
	public Collection getServicePrerequisites( AuthenticationObject auth, DistinguishedName serviceDN )
		throws RemoteException, ApplicationException;
    
    /**
     * This method is used to determine if a password is required for the service part of the Distinguised name
     * @param  auth       AuthenticationObject
     * @param  serviceDN The DistinguishedName of the Service.
     * @return Returns true if a password for the service part of the DN is required for the corresponding service profile, 
     * 			false otherwise.
     */  
     public boolean isPasswordRequired( AuthenticationObject auth, DistinguishedName serviceDN ) 
    	throws RemoteException, ApplicationException, AuthorizationException;
     /**
      * Get Collection of all AccountDN for a specific service
      * @param auth       AuthenticationObject
      * @param svcDN The DistinguishedName of the service
      * @return Returns a Collection of account DNs 
    */
   
    public Collection getAllAccountDN(AuthenticationObject auth, DistinguishedName svcDN ) 
    	throws RemoteException, ApplicationException;
	/**
	 * Get Collection of AccountDN that are owned for a specific account/service
	 * 
	 * @param auth   AuthenticationObject
	 * @param perDN  DistinguishedName
	 * @return Return  Collection of owned account DNs
	 * @throws ApplicationException (caused by other Internal Error)
	 */
    public Collection getOwnedAccountDN(AuthenticationObject auth, DistinguishedName perDN) 
    	throws RemoteException, ApplicationException;
	/**
	 * Get Collection of AccountDN that are orphaned for a specific account/service
	 * 
	 * @param auth   AuthenticationObject
	 * @param svcDN  The DistinguishedName of the service
	 * @return Return  Collection of orphaned account DNs
	 * @throws ApplicationException (caused by other Internal Error)
	 */
    public Collection getOrphanedAccountDN(AuthenticationObject auth, DistinguishedName svcDN) 
		throws RemoteException, ApplicationException;
     /**
     * Add the AdoptionPolicy to the Service Unique DN.
     * 
     * @param auth     AuthenticationObject
     * @param uniqueId Unique Identifier for the name/service
     * @param adoptionPolicy     AdoptionPolicy Object to be added
     */
    
    public void addAdoptionRule( AuthenticationObject auth, CompoundDN uniqueId, AdoptionPolicy adoptionPolicy )
		throws RemoteException, AuthorizationException, ApplicationException;
	
	/**
	 * Retrieve an persistent one for a service, if it exists
	 * 
	 * @param auth      AuthenticationObject
	 * @param uniqueId    Unique Identifier for adoption policy
	 * @param serviceDN Scoping service for an AdoptionPolicy
	 * @return     AdoptionPolicy that matches the serviceDN and uniqueId provided.
     */
    public AdoptionPolicy getAdoptionRule( AuthenticationObject auth, CompoundDN uniqueId, DistinguishedName serviceDN ) 
    	throws RemoteException, AuthorizationException, ApplicationException;
    /**
     * Retrieve an persistent one for the given scoping service name
     * 
     * @param auth      AuthenticationObject
     * @param uniqueId    Unique Identifier for adoption policy
     * @param serviceName  Scoping service name for an AdoptionPolicy
     * @return AdoptionPolicy to the given scoping service name
     */  
	public AdoptionPolicy getAdoptionRule( AuthenticationObject auth, CompoundDN uniqueId, String serviceName )
		throws RemoteException, AuthorizationException, ApplicationException;
	/**
	 * Retrieve an persistent one scoped at system level
	 * 
	 * @param auth      AuthenticationObject
	 * @param uniqueId  Unique Identifier for adoption policy
	 * @return AdoptionPolicy scoped at system level
	 */
     public AdoptionPolicy getSystemAdoptionRule( AuthenticationObject auth, CompoundDN uniqueId ) 
     	throws RemoteException, AuthorizationException, ApplicationException;
     /**
     * Method used to change the Adoption Policy Identity for the ORG.
     *
     * @param auth AuthenticationObject
     * @param uniqueId New uniqueid
     * @param adoptionPolicy New Adoption Policy Object
	 * */ 
	public void updateAdoptionRule(AuthenticationObject auth,DistinguishedName uniqueId, AdoptionPolicy adoptionPolicy) 
		throws RemoteException, AuthorizationException, ApplicationException;
     /**
      * Method to remove a particular Adoption Policy Identity from the ORG.
      * 
      * @param auth       AuthenticationObject
      * @param uniqueId Unique Identifier for a Adoption Policy
      */ 
   	public void removeAdoptionRule(AuthenticationObject auth, DistinguishedName uniqueId) 
   		throws RemoteException, AuthorizationException, ApplicationException;
	/**
     * Retrieve the Compliance Alert process.
     * 
     * @param auth       AuthenticationObject
     * @param uniqueID     Distinguished name of entity
     */ 
    public ComplianceAlertWorkflow getCAProcess( AuthenticationObject auth,
    	DistinguishedName uniqueID) 
    	throws RemoteException, ApplicationException;
    /**
   	 * Retrieve the Compliance Alert process
   	 * 
   	 * @param auth       AuthenticationObject
   	 * 
   	 */
   	public ComplianceAlertWorkflow getCAProcess( AuthenticationObject auth ) 
   		throws RemoteException, ApplicationException;

	/**
	 * Get the DistinguishedName of the hosted service for the given DN.
	 *
     * @param auth AuthenticationObject
     * @param dn   DistinguishedName  
	 * @return Returns the hosted service DN
	 */
	DistinguishedName getHostedServiceDN( AuthenticationObject auth, DistinguishedName dn) 
		throws RemoteException, ApplicationException;
     /**
      * Returns instances of the given class under the named service, capped at resultSize entries.
      * The class is passed as a CompoundDN, not as a plain string. Like every method here it is a
      * remote EJB call, so arguments and the returned Collection must be serializable.
      */
     public Collection getServiceInstances(AuthenticationObject auth, CompoundDN class_name, String serviceName, int resultSize) 
    	throws RemoteException, ApplicationException;
    
}
