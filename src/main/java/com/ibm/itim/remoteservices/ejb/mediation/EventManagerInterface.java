package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.AsynchronousResponse;
import com.ibm.itim.remoteservices.provider.RequestStatus;

import java.rmi.RemoteException;
import java.util.Collection;

/**
 * This class is called by the Resource Connectivity Framework protocol 
 * do methods related to communications with the service.
 */
public interface EventManagerInterface
{
	
	/**
	   * This method takes the tenant identifier and the credentials of
	   * a user authentication request from a service and sends this data to the 
	   * Authentication service to authenticate. Upon success, the service entry from
	   * the directory is returned.
       * 
       * @param tenantId
       * identifier of the tenant under which the service is searched.
	   * @param name of the administrative user from the external system.
	   * @param password of the administrative user from the external system
	   * @param serviceFilter a filter definition (such as, (erservicename=Lotus Notes*))
	   * @throws RemoteServicesException if an exception has occurred
	   * @throws AuthenticationException User defined exception definition signaling authentication failure
       * @throws ConfigurationException
	   * @return Service
	   */
	   public Service authenticate(
			   String tenantId, 
			   String name, 
			   char[] password, 
			   String serviceFilter) 
	   throws 
			   java.rmi.RemoteException,
			   RemoteServicesException,
			   com.ibm.itim.authentication.AuthenticationException, ConfigurationException;

	   /**
	    * This method looks up the directory data matching the given filter
	    * through the event processor of the given service.
	    * 
	    * @param service the service whose event processor performs the lookup
        * @param filter filter identifying the entry to look up.
        * @throws RemoteServicesException if an exception has occurred
        * @throws ObjectNotFoundException if an exception has occurred
        * @return DirectoryObject
	    */
	   public DirectoryObject lookup(
	     Service service,
	     String filter) 
	   throws 
	      RemoteServicesException, 
          ObjectNotFoundException,
          java.rmi.RemoteException;

	   
	   
	
	   /**
	    * This method is invoked by the remote provider it receives an asynchronous response from the service.
	    *
	    * @param response from the service
        * @throws RemoteServicesException if an exception has occurred
        */
	   public void processAsynchronousResponse(AsynchronousResponse response)
	   throws 
	      RemoteServicesException,
          java.rmi.RemoteException;

	   
	   
	   	
	   /**
	    * This method is called by the service to make a request for an add operation. 
	    * It returns the status of the request.
	    * 
	    * @param service The service being used
	    * @param dn that identifies the directory entry being added
	    * @param objectClasses the object class values of the entry to be added
	    * @param attributes to be added
	    * @return RequestStatus the status of the request
	    */
	   public RequestStatus processAddMessage(
			   Service service,
			   String dn,
			   Collection objectClasses,
			   AttributeValues attributes) 
	   throws java.rmi.RemoteException;

	   
	   	
	   /**
	    * This method is called by the service to make a request for a modify operation. 
	    * It returns the status of the request.
	    * 
	    * @param service as specified in the directory server
	    * @param dn that identifies the directory entry being modified
	    * @param modifications to be applied
	    * @return RequestStatus the status of the request
	    */
	   public RequestStatus processModifyMessage(
			   Service service,
			   String dn,
			   AttributeChanges modifications) 
	   throws java.rmi.RemoteException;


	   	
	   /**
	    * This method is called by the service when it wants to delete an entry.
	    * 
	    * @param service as specified in the directory server
	    * @param dn that identifies the directory entry to deleted
	    * @return RequestStatus the status of the request
	    */
	   public RequestStatus processDeleteMessage(
			   Service service,
			   String dn) 
	   throws java.rmi.RemoteException;

	   
	   /**
	    * Service method to get the class schema.
	    * 
	    * @param classNames a collection of <code>String</code> objects identifying the names of the schema classes that will be returned.
	    * @return a collection of <code>ObjectClassSchema</code> instances
	    * @throws RemoteServicesException
	    *             in case of an error condition
	    */
	   public Collection getClassSchema(Collection classNames)
		      throws RemoteServicesException, java.rmi.RemoteException;
		
	   /**
	    * Service method to get the attribute schema.
	    * 
	    * @param attributeNames a collection of <code>String</code> objects identifying the names of the schema attributes that will be returned.
	    * @return a collection of <code>LDAPAttributeSchema</code> instances
	    * @throws RemoteServicesException
	    *             in case of an error condition
	    */
	   public Collection getAttributeSchema(Collection attributeNames)
	      throws RemoteServicesException, java.rmi.RemoteException;

	   
	}
