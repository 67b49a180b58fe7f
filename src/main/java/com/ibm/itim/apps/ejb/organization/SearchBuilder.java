package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.ObjectProfile;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * The Search interface is used to perform read operations on
 * the Identity Store.
 */
public interface SearchBuilder extends EJBObject {
	
	/** This suffix at the end of a search string is treated as a binary operator */
	public static final char BINARY_SUFFIX = '*';
	
	/**
	 * <p> This method will return a list of valid Entity Types.
	 * </p><p>
	 * @param sessionObject the SessionObject
	 * @return Collection of EntityType objects
	 * </p>
	 */
	public Collection getEntityTypes(AuthenticationObject sessionObject)
		throws RemoteException,
			   AuthorizationException ,
			   AppProcessingException,
	           ApplicationException;

	
	/**
	 * <p>This method will return a list of entity classes for an entity type. For example,
	 * given an entity type of SYSTEM, the returned list might contain the entity classes:
	 * User
	 * 
	 * @param sessionObject the SessionObject
	 * @param entityType the entity type
	 * 
	 * @return a Collection of EntityClass objects
	 * </p>
	 */
	public Collection getEntityClasses(AuthenticationObject sessionObject, String entityType)
		throws RemoteException,
			   AuthorizationException ,
			   AppProcessingException ,
	           ApplicationException;

  
	/**
	 * <p>This method will return a collection of SearchAttribute objects. The object contains
	 * the definition of the attributes within a given entity class. For example,
	 * given an entity class of User, the returned list might contain attributes:
	 * CommonName, FirstName, LastName, ... etc.
	 * </p><p>
	 * @param sessionObject the SessionObject
	 * @param entityType the entity type of the attributes
	 * @return a Collection of SearchAttribute objects
	 * </p>
	 */
	public Collection getAttributes(AuthenticationObject sessionObject, String entityType)
		throws RemoteException,
			   AuthorizationException ,
			   AppProcessingException ,
	           ApplicationException;


	/**
	 * <p>This method will return a collection of AttributeName objects. The object contains
	 * the name of the attributes within a given entity class. For example,
	 * given an entity class of User, the returned list might contain attributes:
	 * CommonName, FirstName, LastName, ... etc.
	 * </p><p>
	 * @param sessionObject the SessionObject
	 * @param entityType the entity type of the attributes
	 * @return Collection of AttributeName objects
	 * </p>
	 */
	public Collection getAttributeNames(AuthenticationObject sessionObject, String entityType)
		throws RemoteException,
			   AuthorizationException ,
			   AppProcessingException ,
	           ApplicationException;

  
	/**
	 * <p>This method will return a collection of SearchAttribute objects. The object contains
	 * the definition of the attributes within a given category. For example,
	 * given a cateory of User, the returned list might contain attributes:
	 * CommonName, FirstName, LastName, ... etc.
	 * </p><p>
	 * @param sessionObject the SessionObject
	 * @param category a catgory of attributes that can be
	 * reported in a Report definition.
	 * @return Collection of SearchAttribute objects
	 * </p>
	 */
	public Collection getAttributesByCategory(AuthenticationObject sessionObject, String category)
		throws RemoteException,
			   AuthorizationException ,
			   AppProcessingException,
	           ApplicationException;


	/**
	 * This method will return the ObjectProfile for the supplied
	 * distinguished name.
	 * @param sessionObject
	 * @param dn
	 * @return ObjectProfile
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws AppProcessingException
	 */
	public ObjectProfile getObjectProfile(AuthenticationObject sessionObject, String dn)
		throws RemoteException,
			   AuthorizationException ,
			   AppProcessingException ,
	           ApplicationException;


	/**
	 * This method will return a list of basic profiles for an array of dn strings
	 * @param sessionObject
	 * @param dns
	 * @return Collection
	 * @throws RemoteException
	 * @throws AppProcessingException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
	public Collection getObjectProfileNames(AuthenticationObject sessionObject, String dns[])
		throws AppProcessingException,
			   AuthorizationException ,
			   RemoteException,
	           ApplicationException;


}
