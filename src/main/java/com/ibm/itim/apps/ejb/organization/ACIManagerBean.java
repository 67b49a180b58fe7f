/*
 * Manages access control on directory containers as a stateless session bean: reading, adding,
 * modifying and removing access rights and authorization owners on a container found by DN, plus
 * queries about object profiles, schema attributes, categories and admin status. Every public
 * operation except logError first verifies the caller's signed AuthenticationObject with
 * PlatformSigner. Each access-right and owner operation then looks up the container through
 * OrganizationalContainerSearch and proceeds only if isAccessAllowed accepts the caller as system
 * admin, domain admin, or holder of an owning role. Changes rebuild the container's value object,
 * persist it with update, and only afterwards emit an audit event. The audit helpers catch and log
 * all of their own exceptions, so an audit failure never fails an update that has already been
 * written.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ACIMgmtEventInfo;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.AuthorizationOwner;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ObjectProfileCategory;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Its only instance fields are loggers. Each method creates its own signer and searches, so
 * nothing carries over between calls.
 */
public class ACIManagerBean extends StatelessSessionBeanBase {

	/**
	 * Key: String
	 * 
	 * A message code for Authorization exception.
	 * 
	 */
	public static final String ACCESS_DENIED = "com.ibm.itim.apps.ejb.organization.ACCESS_DENIED";
	
	private static final String CLASS_NAME = ACIManagerBean.class.getName();
	/**
	 * Trace logger named after this class; the audit helpers record caught exceptions on it at
	 * DEBUG_MIN before writing a keyed error message.
	 */
	private PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	/**
	 * Message logger used by the audit helpers to write keyed error entries whose parameters name
	 * the event, the audit category and, when known, the entity.
	 */
	private SystemLog messageLogger = SystemLog.getInstance();
	

	/**
	 * Retrieves the list of access rights for an entity.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * 
	 * 
	 * @return the collection of access rights for an entity
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 */
	public Collection getAccessRightList(AuthenticationObject authObj, DistinguishedName entityDN)
			throws ApplicationException, AuthorizationException {
		// The signed authentication object is checked before any directory access. From here on,
		// authObj.getUserDN() is taken as the caller's identity for the permission check.
		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		Collection acl = new Vector(0);
		Collection result;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			// The lookup result is cast to DirectoryObjectEntity so its value object and stored
			// access rights can be read.
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			// Without permission the method throws AuthorizationException rather than returning an
			// empty list. This exception is not among the ones caught below, so it reaches the
			// caller unchanged.
			if (isAccessAllowed(authObj.getUserDN(), dirObj))
				acl = dirObj.getDirectoryObject().getAccessRights();
			else {
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
		// The stored ACIs come back as strings, and each one is parsed into an AccessRight. The
		// returned Vector keeps the stored order and has one entry per stored string.
		result = new Vector(acl.size());
		Iterator it = acl.iterator();
		while (it.hasNext()) {
			String aci = (String) it.next();
			AccessRight ar = AccessRightFactory.create(aci);
			result.add(ar);
		}
		return result;
	}

	/**
	 * Retrieves the access right for an entity based on the access right name.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @param aciName
	 *            the name of the access right to be retrieved
	 * @return the access right for an entity
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 * 
	 * 
	 */
	public AccessRight getAccessRight(AuthenticationObject authObj, DistinguishedName entityDN, String aciName)
			throws ApplicationException, AuthorizationException {
		PlatformSigner signer = new PlatformSigner();
		// Same verification and permission gate as getAccessRightList.
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				Collection acl = dirObj.getDirectoryObject().getAccessRights();
				Iterator it = acl.iterator();
				// Linear scan that parses each stored ACI in turn and returns the first whose name
				// equals aciName by case-sensitive String.equals. The scan stops at the first
				// match, so later ACIs with the same name are never parsed.
				while (it.hasNext()) {
					AccessRight aci = AccessRightFactory.create((String) it.next());
					String accessRightName = aci.getName();
					if (accessRightName.equals(aciName)) {
						return aci;
					}
				}
			} else {
				// Rejection surfaces as AuthorizationException and is not converted to
				// ApplicationException.
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
		// Reached only when access was granted but no stored ACI has the requested name; callers
		// must handle null.
		return null;
	}

	/**
	 * Adds a collection of authorization owners to the entity identified by the
	 * given entityDN.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @param authorizationOwners,
	 *            the collection of the authorization owners to be added to the
	 *            entity
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 */
	public void addAuthorizationOwner(AuthenticationObject authObj, DistinguishedName entityDN,
			Collection authorizationOwners) throws ApplicationException, AuthorizationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			AuthorizationOwner authOwner = null;
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				// A null collection skips both the update and the audit, so the call returns
				// without any effect.
				if (authorizationOwners != null) {
					DirectoryObject valueObj = dirObj.getDirectoryObject();
					// The requested owners are appended to the collection held by the value
					// object, which is then set back and persisted. Nothing here checks for owners
					// that are already present.
					Collection authOwn = valueObj.getAuthorizationOwners();
					authOwn.addAll(authorizationOwners);
					valueObj.setAuthorizationOwners(authOwn);
					try {
						// The update is written first and audited second, so an audit event is
						// recorded only for a change that was persisted.
						dirObj.update(valueObj);
						auditAddAuthOwnerEvent(authObj,authorizationOwners, entityDN);
					} catch (ModelCommunicationException mce) {
						logError(mce);
						throw new ApplicationException(mce.getMessage());
					} catch (ObjectNotFoundException onfe) {
						logError(onfe);
						throw new ApplicationException(onfe.getMessage());
					}
				}
			} else {
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
	}

	/**
	 * Records one AddAuthorizationOwner audit event per owner in authOwners, each naming the owner
	 * role, the caller and the container.
	 */
	private void auditAddAuthOwnerEvent(AuthenticationObject signedToken, Collection authOwners,
			DistinguishedName containerDN) {
		
		// Holds the name of the owner most recently resolved, so an error logged for a later owner
		// may show the previous owner's name, or null on the first pass.
		String authOwnerName = null;
		try {
			// If this event type is not auditable, the helper does no lookups and returns.
			if (AuditLog.isEventAuditable("ACIManagement", "AddAuthorizationOwner")) {
				OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
				// The container is looked up again to obtain its display name and DN for the event
				// payload.
				DirectoryObjectEntity dirObj = (DirectoryObjectEntity) containerSearch.lookup(containerDN);
				Iterator i = authOwners.iterator();
				while (i.hasNext()) {
					// The try sits inside the loop so that a failed lookup or audit write for one
					// owner is logged and the remaining owners are still audited.
					try {
						DirectoryObjectEntity authOwnerRole = null;
						AuthorizationOwner authOwner = (AuthorizationOwner) i.next();
						DirectoryObjectSearch dSearch = new DirectoryObjectSearch();
						// The owner's DN is resolved to a directory entry so its name can be
						// recorded alongside the DN.
						authOwnerRole = dSearch.lookup(authOwner.getOwnerDistinguishedName()); 
						authOwnerName = authOwnerRole.getDirectoryObject().getName();
						ACIMgmtEventInfo ACIEventInfo = new ACIMgmtEventInfo();
						ACIEventInfo.addAuthOwnerACIEventInfo(authOwnerRole.getDirectoryObject().getName(), 
								authOwner.getOwnerDistinguishedName().toString(), null,signedToken.getUserId(),
								signedToken.getUserDN().toString(),dirObj.getDirectoryObject().getName(),
								dirObj.getDistinguishedName().toString());
						
						AuditLog auditLog = AuditLog.getInstance();
						auditLog.auditEvent(ACIEventInfo);

					} catch (Exception e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddAuthOwnerEvent", e);
						String[] params = { "AddAuthorizationOwner",
								"ACIManagement", authOwnerName };
						messageLogger.logError(this, "auditAddAuthOwnerEvent",
								"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);

					}
				}
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddAuthOwnerEvent", e);
			String[] params = { "AddAuthorizationOwner",
					"ACIManagement" };
			messageLogger.logError(this, "auditAddAuthOwnerEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
		}

	}

	/**
	 * Removes a collection of authorization owners from the entity identified
	 * by the given entityDN.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @param authorizationOwners,
	 *            the collection of the authorization owners to be removed from
	 *            the entity
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 */
	public void removeAuthorizationOwner(AuthenticationObject authObj, DistinguishedName entityDN,
			Collection authorizationOwners) throws ApplicationException, AuthorizationException {
		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				// As with adding, a null collection makes the call a no-op with no update and no
				// audit.
				if (authorizationOwners != null) {
					// Owners are matched by owner DN, not by object identity. tableA indexes the
					// current owners and tableB the requested removals, and any duplicate DNs
					// collapse to a single entry.
					Map tableA = new HashMap();
					Map tableB = new HashMap();
					Collection authOwn = dirObj.getDirectoryObject().getAuthorizationOwners();
					Iterator it1 = authOwn.iterator();
					while (it1.hasNext()) {
						AuthorizationOwner authOwner = (AuthorizationOwner) it1.next();
						DistinguishedName dn = authOwner.getOwnerDistinguishedName();
						tableA.put(dn, authOwner);
					}
					Iterator it2 = authorizationOwners.iterator();
					while (it2.hasNext()) {
						AuthorizationOwner ownerToRemove = (AuthorizationOwner) it2.next();
						DistinguishedName dn = ownerToRemove.getOwnerDistinguishedName();
						tableB.put(dn, ownerToRemove);
					}
					// Removes each requested DN from the current set; DNs that are not present are
					// ignored. For example, current R1, R2, R3 minus requested R2, R9 leaves R1
					// and R3.
					Set keys = tableB.keySet();
					Iterator it3 = keys.iterator();
					while (it3.hasNext()) {
						DistinguishedName dn = (DistinguishedName) it3.next();
						if (tableA.containsKey(dn))
							tableA.remove(dn);
					}
					// The surviving owners are taken from the HashMap's values view, so their
					// order follows the map and not the original collection.
					dirObj.getDirectoryObject().setAuthorizationOwners(tableA.values());
					try {
						dirObj.update((dirObj).getDirectoryObject());
						// The audit receives the requested collection, so a DN that matched
						// nothing (R9 in the example) is still audited as deleted.
						auditDeleteAuthOwnerEvent(authObj,authorizationOwners, entityDN);
					} catch (ModelCommunicationException mce) {
						logError(mce);
						throw new ApplicationException(mce.getMessage());
					} catch (ObjectNotFoundException onfe) {
						logError(onfe);
						throw new ApplicationException(onfe.getMessage());
					}
				}
			} else {
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
	}

	/**
	 * Mirrors auditAddAuthOwnerEvent but records DeleteAuthorizationOwner events, one per owner in
	 * the collection it is given.
	 */
	private void auditDeleteAuthOwnerEvent(AuthenticationObject signedToken, Collection authOwners,
			DistinguishedName containerDN) {

		String authOwnerName = null;
		try {
			// Nothing is looked up unless this event type is auditable.
			if (AuditLog.isEventAuditable("ACIManagement", "DeleteAuthorizationOwner")) {
				OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
				DirectoryObjectEntity dirObj = (DirectoryObjectEntity) containerSearch.lookup(containerDN);
				Iterator i = authOwners.iterator();
				while (i.hasNext()) {
					// A failure for one owner is logged with the last resolved name and does not
					// stop auditing of the rest.
					try {
						DirectoryObjectEntity authOwnerRole = null;
						AuthorizationOwner authOwner = (AuthorizationOwner) i.next();
						DirectoryObjectSearch dSearch = new DirectoryObjectSearch();
						authOwnerRole = dSearch.lookup(authOwner.getOwnerDistinguishedName()); 
						authOwnerName = authOwnerRole.getDirectoryObject().getName();
						ACIMgmtEventInfo ACIEventInfo = new ACIMgmtEventInfo();
						ACIEventInfo.deleteAuthOwnerACIEventInfo(authOwnerRole.getDirectoryObject().getName(), 
								authOwner.getOwnerDistinguishedName().toString(), null,signedToken.getUserId(),
								signedToken.getUserDN().toString(),dirObj.getDirectoryObject().getName(),
								dirObj.getDistinguishedName().toString());
						
						AuditLog auditLog = AuditLog.getInstance();
						auditLog.auditEvent(ACIEventInfo);

					} catch (Exception e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteAuthOwnerEvent", e);
						String[] params = { "DeleteAuthorizationOwner",
								"ACIManagement", authOwnerName };
						messageLogger.logError(this, "auditDeleteAuthOwnerEvent",
								"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);

					}
				}
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteAuthOwnerEvent", e);
			String[] params = { "DeleteAuthorizationOwner", "ACIManagement" };
			messageLogger.logError(this, "auditDeleteAuthOwnerEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
		}

	}

	/**
	 * Gets a collection of all current authorization owners associated with a
	 * specific directory object.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @return a collection of all current authorization owners
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 */
	public Collection getAuthorizationOwners(AuthenticationObject authObj, DistinguishedName entityDN)
			throws ApplicationException, AuthorizationException {
		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		Collection authorizationOwnersList = new Vector(0);
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				// A null owner collection is returned as an empty Vector so callers can always
				// iterate the result. Otherwise the value object's own collection is returned
				// as-is.
				if (dirObj.getDirectoryObject().getAuthorizationOwners() == null) {
					return authorizationOwnersList;
				}
				return dirObj.getDirectoryObject().getAuthorizationOwners();
			} else {
				// Thrown for callers who fail isAccessAllowed, even when the container exists.
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
	}

	/**
	 * Adds access rights to the entity identified by the entityDN.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @param accessRight,
	 *            the access right to be added to the entity
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 */
	public void addAccessRight(AuthenticationObject authObj, DistinguishedName entityDN, AccessRight accessRight)
			throws ApplicationException, AuthorizationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		DirectoryObjectEntity dirObj = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();

		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				DirectoryObject valueObj = dirObj.getDirectoryObject();
				// The stored ACI strings are parsed into AccessRight objects, and the full list is
				// handed back to setAccessRights together with the new right.
				Collection acl = valueObj.getAccessRights();
				Collection accessRights = new Vector(acl.size());
				Iterator it = acl.iterator();
				while (it.hasNext()) {
					String xmlACI = (String) it.next();
					AccessRight aRight = AccessRightFactory.create(xmlACI);
					accessRights.add(aRight);
				}
				// The new right is appended at the end with no check for an existing ACI of the
				// same name or target.
				accessRights.add(accessRight);
				valueObj.setAccessRights(accessRights);
				try {
					dirObj.update(valueObj);
					// Audited only after the update succeeds.
					auditAddACIEvent(authObj,accessRight, entityDN);
				} catch (ModelCommunicationException mce) {
					logError(mce);
					throw new ApplicationException(mce.getMessage());
				} catch (ObjectNotFoundException onfe) {
					logError(onfe);
					throw new ApplicationException(onfe.getMessage());
				}
			} else {
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
	}

	/**
	 * Emits a single Add audit event naming the access right, the caller and the container.
	 */
	private void auditAddACIEvent(AuthenticationObject signedToken, AccessRight accessRight,
			DistinguishedName containerDN ) {

		String ACIName = null;
		
		try {
			// The name is read before the auditability check so that the error message can include
			// it if a later step fails.
			ACIName = accessRight.getName();
			if (AuditLog.isEventAuditable("ACIManagement", "Add")) {
				OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
				DirectoryObjectEntity dirObj = (DirectoryObjectEntity) containerSearch.lookup(containerDN);
				ACIMgmtEventInfo ACIEventInfo = new ACIMgmtEventInfo();
				ACIEventInfo.addACIEventInfo(accessRight.getName(), null, signedToken.getUserId(), 
						signedToken.getUserDN().toString(), dirObj.getDirectoryObject().getName(),
						dirObj.getDistinguishedName().toString());
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(ACIEventInfo);
			}

		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditAddACIEvent", e);
			String[] params = { "Add", "ACIManagement",
					ACIName };
			messageLogger.logError(this, "auditAddACIEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);

		}
		
	}

	/**
	 * Modifies a specific access right on the entity identified by the entityDN.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @param oldAccessRight
	 *            the access right to be modified
	 * @param newAccessRight
	 *            the new access right object
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 * 
	 */
	public void modifyAccessRight(AuthenticationObject authObj, DistinguishedName entityDN,
			AccessRight oldAccessRight, AccessRight newAccessRight) throws ApplicationException,
			AuthorizationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				DirectoryObject valueObj = dirObj.getDirectoryObject();
				String toRemove = null;

				Collection acl = valueObj.getAccessRights();

				// First pass: the stored ACIs are compared with oldAccessRight by name only,
				// ignoring target, and the first match sets toRemove.
				Iterator it = acl.iterator();
				while (it.hasNext()) {
					String xmlAci = (String) it.next();
					AccessRight aci = AccessRightFactory.create(xmlAci);
					if (aci.getName().equals(oldAccessRight.getName())) {
						toRemove = aci.getName();
						break;
					}
				}
				// Second pass copies every parsed ACI whose name differs from toRemove, so all
				// stored ACIs sharing that name are dropped. For example, stored A, B, A with old
				// A and new A' produces B, A'.
				Collection accessRightList = new Vector(acl.size());

				Iterator it1 = acl.iterator();
				while (it1.hasNext()) {
					String xml = (String) it1.next();
					AccessRight aRight = AccessRightFactory.create(xml);
					// When no name matched, toRemove stays null and every existing ACI is kept. In
					// that case the new right is simply added, as addAccessRight would do.
					if (toRemove == null || !toRemove.equals(aRight.getName())) {
						accessRightList.add(aRight);
					}
				}

				// The replacement is appended last and does not take the position of the right it
				// replaces.
				accessRightList.add(newAccessRight);

				valueObj.setAccessRights(accessRightList);
				try {
					dirObj.update(valueObj);
					// The audit names the old access right, not the new one.
					auditModifyACIEvent(authObj,oldAccessRight, entityDN);
				} catch (ModelCommunicationException mce) {
					logError(mce);
					throw new ApplicationException(mce.getMessage());
				} catch (ObjectNotFoundException onfe) {
					logError(onfe);
					throw new ApplicationException(onfe.getMessage());
				}
			} else {
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
	}

	/**
	 * Emits a single Modify audit event that carries the name of the replaced access right.
	 */
	private void auditModifyACIEvent(AuthenticationObject signedToken, AccessRight oldAccessRight,
			DistinguishedName containerDN ) {
		
		String ACIName = null;
		
		try {
			// The name is captured before anything that can fail so the error message can report
			// it.
			ACIName = oldAccessRight.getName();
			if (AuditLog.isEventAuditable("ACIManagement", "Modify")) {
				OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
				DirectoryObjectEntity dirObj = (DirectoryObjectEntity) containerSearch.lookup(containerDN);
				ACIMgmtEventInfo ACIEventInfo = new ACIMgmtEventInfo();
				ACIEventInfo.modifyACIEventInfo(oldAccessRight.getName(), null, signedToken.getUserId(), 
						signedToken.getUserDN().toString(), dirObj.getDirectoryObject().getName(),
						dirObj.getDistinguishedName().toString());
				AuditLog auditLog = AuditLog.getInstance();
				auditLog.auditEvent(ACIEventInfo);
			}

		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditModifyACIEvent", e);
			String[] params = { "Modify", "ACIManagement",
					ACIName };
			messageLogger.logError(this, "auditModifyACIEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR",
					params);

		}
		
	}

	
	/**
	 * Removes a collection of access rights from the entity identified by the
	 * entityDN.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @param delACL
	 *            the access right to be removed
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 * 
	 */
	public void removeAccessRight(AuthenticationObject authObj, DistinguishedName entityDN, Collection delACL)
			throws ApplicationException, AuthorizationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		DirectoryObjectEntity dirObj = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			dirObj = (DirectoryObjectEntity) containerSearch.lookup(entityDN);
			AccessRight delACI = null;
			if (isAccessAllowed(authObj.getUserDN(), dirObj)) {
				DirectoryObject valueObj = dirObj.getDirectoryObject();
				// acl is the collection held by the value object and is edited in place by the
				// removals below.
				Collection acl = valueObj.getAccessRights();
				// For each requested right, the stored ACIs are scanned for one whose name and
				// target both equal the request's. Both values must be non-null on each side to
				// count as a match.
				Iterator i = delACL.iterator();
				while (i.hasNext()) {
					AccessRight ar = (AccessRight) i.next();
					Iterator it = acl.iterator();
					String name1 = null;
					String name2 = null;
					String target1 = null;
					String target2 = null;
					while (it.hasNext()) {
						String xml = (String) it.next();
						AccessRight aci = AccessRightFactory.create(xml);
						name1 = aci.getName();
						// The requested name is unescaped before comparison, while the stored name
						// parsed from the ACI string is compared as-is.
						name2 = TextUtility.unEscapeSpecialCharacters(ar.getName());
						target1 = aci.getTarget();
						target2 = ar.getTarget();
						if (name1 != null && name2 != null && name1.equals(name2)) {
							if (target1 != null && target2 != null && target1.equals(target2)) {
								// Only the first stored ACI matching a request is removed. The
								// break stops any further use of iterator it after acl has been
								// changed directly rather than through it.
								acl.remove(xml);
								break;
							}
						}
					}
				}

				// The remaining ACI strings are parsed back into AccessRight objects because
				// setAccessRights is given AccessRight instances here.
				Collection accessControlList = new Vector(acl.size());
				Iterator iterator = acl.iterator();
				while (iterator.hasNext()) {
					String aRightXML = (String) iterator.next();
					AccessRight accessRight = AccessRightFactory.create(aRightXML);
					accessControlList.add(accessRight);
				}
				valueObj.setAccessRights(accessControlList);
				try {
					dirObj.update(valueObj);
					// The audit covers every requested right, including ones that matched no
					// stored ACI.
					auditDeleteACIEvent(authObj,delACL, entityDN);
				} catch (ModelCommunicationException mce) {
					logError(mce);
					throw new ApplicationException(mce.getMessage());
				} catch (ObjectNotFoundException onfe) {
					logError(onfe);
					throw new ApplicationException(onfe.getMessage());
				}

			} else {
				throw new AuthorizationException(ACCESS_DENIED);
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
	}

	/**
	 * Emits one Delete audit event per access right in aRights, naming the right, the caller and
	 * the container.
	 */
	private void auditDeleteACIEvent(AuthenticationObject signedToken, Collection aRights,
			DistinguishedName containerDN) {
		
		String ACIName = null;
		
		try {
			if (AuditLog.isEventAuditable("ACIManagement", "Delete")) {
				OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
				DirectoryObjectEntity dirObj = (DirectoryObjectEntity) containerSearch.lookup(containerDN);
				Iterator i = aRights.iterator();
				while (i.hasNext()) {
					// A per-right try lets one failed audit be logged while the others are still
					// recorded. ACIName is set before the event is built, so the error message
					// names the right that failed.
					try {
						AccessRight accessRight = (AccessRight) i.next();
						ACIName = accessRight.getName();
						ACIMgmtEventInfo ACIEventInfo = new ACIMgmtEventInfo();
						ACIEventInfo.deleteACIEventInfo(accessRight.getName(), 
								null, signedToken.getUserId(),
								signedToken.getUserDN().toString(),dirObj.getDirectoryObject().getName(),
								dirObj.getDistinguishedName().toString());
						
						AuditLog auditLog = AuditLog.getInstance();
						auditLog.auditEvent(ACIEventInfo);

					} catch (Exception e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteACIEvent", e);
						String[] params = { "Delete","ACIManagement",ACIName };
						messageLogger.logError(this, "auditDeleteACIEvent",
								"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);

					}
				}
			}
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "auditDeleteACIEvent", e);
			String[] params = { "Delete", "ACIManagement" };
			messageLogger.logError(this, "auditDeleteACIEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITHOUT_ENTITY_ERROR", params);
		}

	}

	/**
	 * Gets the distinguished name of the organization object of an entity.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param entityDN
	 *            DN of the entity
	 * @return the distinguished name of the organization object of an entity
	 * @throws ApplicationException
	 * 
	 */
	public DistinguishedName getOrgDN(AuthenticationObject authObj, DistinguishedName entityDN)
			throws ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		// Only the signature is checked here; no isAccessAllowed test is applied before the
		// ancestry is read.
		signer.verify(authObj);
		DistinguishedName orgDN = null;
		DirectoryObjectEntity parent = null;
		OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
		try {
			DirectoryObjectEntity container = containerSearch.lookup(entityDN);
			// The walk starts at the parent, so the entity itself is never returned even if it is
			// an organization. It climbs until it finds an OrganizationEntity and returns that
			// entity's DN.
			parent = container.getParent();
			while (!(parent instanceof OrganizationEntity)) {
				parent = parent.getParent();
			}
			orgDN = parent.getDirectoryObject().getDistinguishedName();
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ModelIntegrityException mie) {
			logError(mie);
			throw new ApplicationException(mie.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
		return orgDN;
	}

	/**
	 * Gets a collection of custom classes based on the specified category.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param category,
	 *            specified category
	 * 
	 * @return a collection of custom classes
	 * @throws ApplicationException
	 * 
	 */
	public Collection getCustomClasses(AuthenticationObject authObj, String category) throws ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		Collection result = new Vector();

		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			// The caller's system user supplies the tenant DN, which scopes the profile search to
			// that tenant.
			SystemUserEntity sysUser = sysUserSearch.lookup(authObj.getUserDN());
			Collection objProfiles = ProfileLocator.getProfileByCategory(sysUser.getDirectoryObject().getTenantDN(),
					category);
			Iterator it = objProfiles.iterator();
			while (it.hasNext()) {
				ObjectProfile objProfile = (ObjectProfile) it.next();
				// One custom class name is collected per profile in the category, in the order the
				// locator returns them.
				String customClassName = objProfile.getCustomClass();
				result.add(customClassName);

			}
		} catch (Exception e) {
			logError(e);
		}

		return result;
	}

	/**
	 * Returns all the attribute names for an object.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param customClass,
	 *            the name of the class or object profile
	 * 
	 * @return all the attribute names for an object
	 * @throws ApplicationException
	 * 
	 */
	public Collection getAllAttributeNames(AuthenticationObject authObj, String customClass)
			throws ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);

		// A HashSet drops duplicate names and imposes no order on the result.
		Collection result = new HashSet();

		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(authObj.getUserDN());
			DistinguishedName tenantDN = sysUser.getDirectoryObject().getTenantDN();

			// A non-null profile means customClass is an object profile, and its attributes come
			// from the model schema. Otherwise the name is treated as an LDAP class.
			ObjectProfile objectProfile = ProfileLocator.getProfileByClass(tenantDN, customClass);
			/* It is an Object Profile: */
			if (objectProfile != null) {
				String profileName = objectProfile.getName();

				ModelSchema modelSchema = new ModelSchema();
				Collection schemaAttributes = modelSchema.getObjectSchemaAttributes(tenantDN, profileName);

				Iterator it = schemaAttributes.iterator();

				while (it.hasNext()) {
					SchemaAttribute schemaAtr = (SchemaAttribute) it.next();
					String atrName = schemaAtr.getName();
					// The eraccountcompliance attribute is the only attribute left out of an
					// object profile's list.
					if (!atrName.equals("eraccountcompliance"))
						result.add(atrName);
				}
			}
			/* It is a class: */
			else {
				LDAPSchema ldapSchema = new LDAPSchema();
				// For a class, the collection returned by LDAPSchema replaces the result and has
				// others added to it. A null return leaves the empty set.
				Collection attrs = ldapSchema.getClassSchemaAttributes(customClass);
				if (attrs != null) {
					result = attrs;
					result.add("others");
				}
			}

		} catch (ObjectNotFoundException e) {
			SystemLog.getInstance().logError(
					this,
					"Exception: " + "[" + e.getClass().getName() + "]" + e.getMessage(), e);
		} catch (ModelCommunicationException e) {
			SystemLog.getInstance().logError(
					this,
					"Exception: " + "[" + e.getClass().getName() + "]" + e.getMessage(), e);
		} catch (SchemaException e) {
			SystemLog.getInstance().logError(
					this,
					"Exception: " + "[" + e.getClass().getName() + "]" + e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Returns the object profile category of a custom class.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @param customClass,
	 *            the name of the class or object profile
	 * 
	 * @return the category, or an empty string if there is no object profile
	 *         for the class
	 * @throws ApplicationException
	 * 
	 */
	public String getCategory(AuthenticationObject authObj, String customClass) throws ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		// Stays empty when no profile exists for the class in the caller's tenant.
		String objProfileCategory = "";

		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(authObj.getUserDN());
			ObjectProfile objProfile = ProfileLocator.getProfileByClass(sysUser.getDirectoryObject().getTenantDN(),
					customClass);
			if (objProfile != null) {
				objProfileCategory = objProfile.getCategory();
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
		return objProfileCategory;
	}

	/**
	 * Gets all the categories of the object profiles found in the system.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @return all the categories of the object profiles found in the system
	 * @throws ApplicationException
	 * 
	 */
	public Collection getAllCategories(AuthenticationObject authObj) throws ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		// 22 is only the initial capacity; every category returned by ObjectProfileCategory is
		// copied in its original order.
		Collection objProfileCategories = new Vector(22);

		try {
			String[] categories = ObjectProfileCategory.getCategories();
			for (int i = 0; i < categories.length; i++) {
				String category = categories[i];
				objProfileCategories.add(category);
			}

		} catch (Exception e) {
			logError(e);
			throw new ApplicationException(e.getMessage());
		}

		return objProfileCategories;
	}

	/**
	 * Determines whether the requester is an administrator.
	 * 
	 * @param authObj
	 *            the platform object containing the administrator's
	 *            credentials
	 * @return true if the requestor is an administrator, false otherwise
	 * @throws ApplicationException
	 * 
	 */
	public boolean isSystemAdmin(AuthenticationObject authObj) throws ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(authObj);
		boolean result = false;
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			// The answer comes from the caller's own system user entry, looked up by the DN in the
			// verified token.
			SystemUserEntity sysUser = sysUserSearch.lookup(authObj.getUserDN());
			result = sysUser.isSystemAdmin();
		} catch (ModelCommunicationException mce) {
			logError(mce);
			throw new ApplicationException(mce.getMessage());
		} catch (ModelIntegrityException mie) {
			logError(mie);
			throw new ApplicationException(mie.getMessage());
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
			throw new ApplicationException(onfe.getMessage());
		}
		return result;
	}

	/**
	 * Grants access by three checks tried in order, stopping at the first success: system
	 * administrator, domain administrator over the container or its ancestors, then authorization
	 * owner through a role. If none succeeds it returns false.
	 */
	private boolean isAccessAllowed(DistinguishedName userDN, DirectoryObjectEntity dirObj)
			throws ApplicationException {
		boolean isAllowed = false;
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			// A caller whose DN is not found as a system user causes ApplicationException, not a
			// false result.
			SystemUserEntity sysUser = sysUserSearch.lookup(userDN);
			if (sysUser.isSystemAdmin() == true)
				return true;
			else if (isDomainAdmin(sysUser, dirObj) == true)
				return true;
			else if (isAuthorizationOwner(sysUser, dirObj) == true)
				return true;
		} catch (Exception e) {
			// Any exception, including one from the user lookup, is logged and rethrown as
			// ApplicationException.
			logError(e);
			throw new ApplicationException(e.getMessage());
		}
		return isAllowed;
	}

	/**
	 * Returns true when at least one DN of the user's roles is listed as an authorization owner on
	 * dirObj or any of its ancestors. For example, roles R1, R2 against a container with no owners
	 * and a parent owned by R2 give the intersection {R2}, so the result is true.
	 */
	private boolean isAuthorizationOwner(SystemUserEntity sysUser, DirectoryObjectEntity dirObj) {

		try {
			Collection sysRoles = sysUser.getRoles();
			Collection userAuthRoleNames = new Vector(0);
			Iterator iSysRoles = sysRoles.iterator();
			AuthorizationOwner authOwner = null;
			SystemRoleEntity sysRoleEntity = null; 
			while (iSysRoles.hasNext()) {
				sysRoleEntity = (SystemRoleEntity) iSysRoles.next();
				// Each role's DN is wrapped in an AuthorizationOwner and read back, so the role
				// list and the owner list are compared as DistinguishedName values.
				authOwner = new AuthorizationOwner(sysRoleEntity.getDirectoryObject().getDistinguishedName());
				userAuthRoleNames.add(authOwner.getOwnerDistinguishedName());		
				
			}
			Collection authorizationOwnerNames = new Vector(0);

			DirectoryObjectEntity dirObj1 = dirObj;
			// Collects owner DNs from dirObj upward. The walk ends when getParent returns null or
			// throws.
			while (dirObj1 != null) {

				Collection authorizationOwners = dirObj1.getDirectoryObject().getAuthorizationOwners();
				if (authorizationOwners != null) {
					Iterator iAO = authorizationOwners.iterator();
					AuthorizationOwner ao = null;
					while (iAO.hasNext()) {
						ao = (AuthorizationOwner) iAO.next();
						authorizationOwnerNames.add(ao.getOwnerDistinguishedName());
					}
				}
				
				try {
					dirObj1 = dirObj1.getParent();
				} catch (ModelCommunicationException mce) {
					logError(mce);
					break;
				} catch (ModelIntegrityException mie) {
					
					// the root of the tree has no parent
					if(!(dirObj1 instanceof DirectorySystemEntity))
						logError(mie);
					break;
				}
			}

			// retainAll keeps only the owner DNs that match one of the user's role DNs by equals,
			// leaving their intersection.
			authorizationOwnerNames.retainAll(userAuthRoleNames);

			if (!authorizationOwnerNames.isEmpty())
				return true;

		} catch (ModelCommunicationException mce) {
			logError(mce);
		} catch (ModelIntegrityException mie) {
			logError(mie);
		}
		return false;
	}


	/**
	 * Checks whether the user's owner entity takes part in the administrator relationship of
	 * dirObj or one of its ancestors below the organization. The organization and the system root
	 * themselves are never examined.
	 */
	private boolean isDomainAdmin(SystemUserEntity sysUser, DirectoryObjectEntity dirObj) {
		boolean result = false;
		try {
			String principal = "administrator";
			// The relationship is tested against the entity that owns the system user account, not
			// against the account itself.
			DirectoryObjectEntity participant = sysUser.getOwner();
			Collection relationNames = dirObj.getSupportedRelationships();
			// The container's own administrator relationship is checked first; ancestors are
			// checked only if that fails.
			if (relationNames.contains(principal)) {
				Relationship relationship = dirObj.getRelationship(principal);
				if (relationship.doesParticipate(participant))
					result = true;
			}

			if (result == false) {
				DirectoryObjectEntity nextParent = dirObj.getParent();
				try {
					// Climbs until reaching an OrganizationEntity or DirectorySystemEntity,
					// excluding both. It keeps climbing after a match, and the result stays true.
					while (!(nextParent instanceof OrganizationEntity) && !(nextParent instanceof DirectorySystemEntity)) {
						relationNames = nextParent.getSupportedRelationships();
						if (relationNames.contains(principal)) {
							Relationship relationship = nextParent.getRelationship(principal);
							if (relationship.doesParticipate(participant))
								result = true;
						}
						nextParent = nextParent.getParent();
					}
				} catch (ModelIntegrityException mie) {
					logError(mie);
				} catch (ObjectNotFoundException onfe) {
					logError(onfe);
				}
			}
		} catch (ModelCommunicationException mce) {
			logError(mce);
		} catch (ModelIntegrityException mie) {
			logError(mie);
		} catch (InstantiationException ie) {
			logError(ie);
		} catch (ObjectNotFoundException onfe) {
			logError(onfe);
		}
		return result;
	}


	
	
	/**
	 * This method outputs the specified exception to the default logging facility.
	 * 
	 * @param e
	 *            <code>Exception</code> to log.
	 */
	public void logError(Exception e) {
		// Writes the exception with a fixed prefix to the system log; callers decide whether to
		// rethrow.
		SystemLog.getInstance().logError(this, "" + "Exception: " + "", e);
	}

	private void log(String msg, int verbosity) {
		final SystemLog log = SystemLog.getInstance();
		log.logInformation(this, msg);
	}
	
}
