/*
 * Decides whether a user may view a directory entity and, if so, turns that entity's raw
 * access-control strings into AccessRight objects. getAccessRightList looks the entity up, asks
 * isAccessAllowed, and only then reads and parses the access rights. isAccessAllowed grants access
 * to a system administrator first, then to a domain administrator of the entity or its ancestors,
 * then to an authorization owner of the entity or any ancestor. The two private checks log model
 * errors and answer false, while the two public methods rethrow failures as
 * AppProcessingException.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.AuthorizationOwner;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The AuthorizationData class is used to ascertain information about
 * access rights of users. 
 */

public class AuthorizationData {

	/**
	 * The Class is loaded by name through loadClass and cached in authorizationDataClass. That
	 * field has no initializer, so static initialization does not reset the value assigned here.
	 */
	private static final String CLASS_NAME = (AuthorizationData.authorizationDataClass==null ?
			 AuthorizationData.authorizationDataClass = loadClass("com.ibm.itim.apps.ejb.organization.AuthorizationData") :
				 AuthorizationData.authorizationDataClass).getName();
	/**
	 * This must follow CLASS_NAME, because static fields are initialized in textual order and the
	 * logger name comes from it.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(
			AuthorizationData.CLASS_NAME);
	static  Class authorizationDataClass;

	public static Collection getAccessRightList(DistinguishedName userDN, String entityType, DistinguishedName entityDN)
			throws RemoteException, AppProcessingException {

		final String thisMethod = "getAccessRightList";
		Collection acl = new Vector(0);
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		DirectoryObjectEntity dirObj = null;
		
		try {
		    dirObj = containerSearch.lookup(entityDN);
		    // check access

			if ( ! isAccessAllowed(userDN.toString(), dirObj) ) {
				// This exception is not one of the caught types, so it reaches the caller
				// unchanged.
				throw new  AppProcessingException("com.ibm.itim.apps.ejb.organization.ACCESS_DENIED");
			}
                       
                    
		    // Each element is expected to be a String; the loop below casts it, and any other
		    // element type fails with ClassCastException.
		    acl = dirObj.getDirectoryObject().getAccessRights();

		} catch (ModelCommunicationException e) {

			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);

			throw new  AppProcessingException(e.getMessageId(),
					e.getTokens(), e);

		} catch (ObjectNotFoundException e) {

			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e);

			throw new AppProcessingException(
					e.getMessageId(), e.getTokens(), e);

		}

		// The rights keep their original order: each raw string is parsed by AccessRightFactory
		// and appended in turn.
		Collection result = new Vector(acl.size());

		Iterator it = acl.iterator();
		while (it.hasNext()) {
			String aci = (String)it.next();
			AccessRight ar = AccessRightFactory.create(aci);
			result.add(ar);
		}

		return result;

	}
	
	
	public static boolean isAccessAllowed(String userDN, DirectoryObjectEntity dirObj) throws RemoteException,
		AppProcessingException {
		
		final String thisMethod = "isAccessAllowed";
		// Nothing ever sets this to true, so false is returned only when all three checks fail.
		boolean isAllowed = false;
		DistinguishedName userDistName = new DistinguishedName(userDN);
		
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(userDistName);
			// The checks short-circuit in a fixed order, and the first one that holds returns
			// true.
			if ( sysUser.isSystemAdmin() ) return true;
			
			/* Check if user is in a domainAdministratorRole */
			if ( isDomainAdmin(sysUser, dirObj) ) return true;

			/* Is the user part of the authorization ownership list of the dirObj?*/
			if ( isAuthorizationOwner(sysUser, dirObj) ) return true;
			
			
		} catch (Exception e) {
			// Any failure, including a user DN that cannot be looked up, becomes an
			// AppProcessingException rather than a false answer.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new AppProcessingException(sep.getMessageId(), sep.getTokens(), e);
		}
		
		return isAllowed;
		
	}
	
	
	/*
	 * Checks whether the user associated with sysUser is an authorization owner for
	 * the given directory object or any of its predecessors in the organization hierachy
	 */
	private static boolean isAuthorizationOwner(SystemUserEntity sysUser, DirectoryObjectEntity dirObj) {
		
		final String thisMethod = "isAuthorizationOwner";
		boolean isAllowed = false;
		
		try {
			
			// Each of the user's system roles contributes its own DN as an owner name, to be
			// matched against the owners found on the entity chain.
			Collection sysRoles = sysUser.getRoles(); // System roles associated with the user
			Collection userAuthRoleNames = new Vector(0); // Distinguished names of AuthorizationOwners related to the user
			Iterator iSysRoles = sysRoles.iterator();
			AuthorizationOwner authOwner = null;
			SystemRoleEntity sysRoleEntity = null;
			
			while ( iSysRoles.hasNext() ) {
				sysRoleEntity = (SystemRoleEntity)iSysRoles.next();
				authOwner = new AuthorizationOwner(sysRoleEntity.getDirectoryObject().getDistinguishedName());
				userAuthRoleNames.add(authOwner.getOwnerDistinguishedName());
			}
			
			
			/*
			 * Get the roles in authorizationOwners attribute for the dirObj and its predecessors
			 */
			
			Collection authorizationOwnerNames = new Vector(0);
			DirectoryObjectEntity dirObj1 = dirObj;
			Collection authorizationOwners;
			// The walk runs from dirObj up through its parents, collecting every authorization
			// owner DN and keeping duplicates. It ends when a parent is null or cannot be fetched.
			while ( dirObj1 != null ) {
				authorizationOwners = dirObj1.getDirectoryObject().getAuthorizationOwners();
				if ( authorizationOwners != null ) {
				
					Iterator iAO = authorizationOwners.iterator();
					AuthorizationOwner ao = null;
				
					while ( iAO.hasNext() ) {
						ao = (AuthorizationOwner) iAO.next();
						authorizationOwnerNames.add(ao.getOwnerDistinguishedName());
					}
				}
				
				// A communication failure stops the walk with a log entry. An integrity failure
				// also stops it, but is logged only when the object is not a
				// DirectorySystemEntity.
				try {
				    dirObj1 = dirObj1.getParent();
					
				} catch (ModelCommunicationException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
					break;
				} catch (ModelIntegrityException e) {			
					if ( !(dirObj1 instanceof DirectorySystemEntity) ) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
					}
					break;
				}
			}
			
			// Check the intersection of authorizationOwnerNames and userAuthRoleNames
			// If nonempty, then the user is an authorization owner
			authorizationOwnerNames.retainAll(userAuthRoleNames);
			// retainAll keeps only owner names that are also role names, so any shared DN grants
			// access. For example, owners {A, B} and roles {B, C} leave {B}, which is not empty,
			// so the answer is true.
			if ( ! authorizationOwnerNames.isEmpty() ) isAllowed = true;
			
			
		} catch (ModelCommunicationException e) {
			// A failure while reading roles or owners answers false instead of throwing.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
		}
		
		return isAllowed;
	}
	
	private static boolean isDomainAdmin(SystemUserEntity sysUser, DirectoryObjectEntity dirObj) {
		
		final String thisMethod = "isDomainAdmin";
		boolean result = false;
		
		try {
			
			String principal = "administrator";
			// The participant tested against the "administrator" relationship is the user's owner
			// entity, not the system user itself.
			DirectoryObjectEntity participant = sysUser.getOwner();
			Collection relationNames = dirObj.getSupportedRelationships();
			if ( relationNames.contains(principal ) ) {
				Relationship relationship = dirObj.getRelationship(principal);
				
				if ( relationship.doesParticipate(participant) ) result = true;
			}
			
			// Ancestors are examined only when the entity itself did not match.
			if ( ! result) {
				DirectoryObjectEntity nextParent = dirObj.getParent();
				
				try {
			
					// The walk stops at the first OrganizationEntity or DirectorySystemEntity
					// ancestor, which is not itself checked. It does not stop early, so once
					// result is true it stays true while the walk continues.
					while ( !(nextParent instanceof OrganizationEntity) &&
							!(nextParent instanceof DirectorySystemEntity) ) {
						
						relationNames = nextParent.getSupportedRelationships();
						if ( relationNames.contains(principal ) ) {
							Relationship relationship = nextParent.getRelationship(principal);
							
							if ( relationship.doesParticipate(participant) ) result = true;
						}
                        nextParent = nextParent.getParent();						
					}
				} catch (ModelIntegrityException e) {
					// A failure while walking ancestors ends the walk but keeps any match already
					// found.
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
				} catch (ObjectNotFoundException e) {
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
				} 
			}
				
			
		} catch (ModelCommunicationException e) {
			// Outer failures return result as it stood when they were raised.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
		} catch (InstantiationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e );
		}
		return result;
	}
	
	/**
	 * A ClassNotFoundException becomes a NoClassDefFoundError, an Error, so a failed load surfaces
	 * during static initialization of the class.
	 */
	static Class loadClass(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
	}

}
