/*
 * Acts as a client-side handle on one role, named by its distinguished name, and reads or changes
 * that role through remote session beans. Each operation takes an authentication token from the
 * caller's subject and gets a session bean from the platform's EJB home cache. It then makes the
 * bean call inside platform.doAs under the platform's own subject, holding the bean's monitor
 * during the call. Dynamic roles go to a dynamic-role manager and organizational roles to an
 * org-role manager; calls that return a process id give back a Request for it, while org-role
 * removal and update return null. Failures are rethrown as the declared checked exceptions or
 * wrapped in ApplicationException.
 */
package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.DynamicRoleManager;
import com.ibm.itim.apps.ejb.role.DynamicRoleManagerHome;
import com.ibm.itim.apps.ejb.role.OrgRoleManager;
import com.ibm.itim.apps.ejb.role.OrgRoleManagerHome;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.Role;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * Keeps only the role's DN and a lazily learned role-type marker, so every read goes back to the
 * server.
 */
public class RoleMO {

	/**
	 * The caller's identity: tokens are extracted from it per call, and it is handed on to every
	 * PersonMO, container and Request created here.
	 */
	private Subject subject;
	/**
	 * The platform's subject, not the caller's, is used to run every privileged call.
	 */
	private PlatformContextImpl platform;

	private DistinguishedName name;

	/**
	 * Null until isDynamicRole first runs, then either "DYNAMIC" or "ORGROLE" for the life of this
	 * object.
	 */
	private String roleType;

	private final String DYNAMIC = "DYNAMIC";

	public RoleMO(PlatformContext platform, Subject subject, DistinguishedName name) {

		this.subject = subject;
		// Resolves the implementation registered under the given platform's ID; the passed
		// PlatformContext itself is not kept.
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
		this.name = name;
		// Null marks the role type as not yet known, so the first isDynamicRole call will fetch
		// the role.
		this.roleType = null;
	}

	/**
	 * Return DN of this role.
	 */
	public DistinguishedName getDistinguishedName() {

		return name;
	}

	/**
	 * Returns the role object.
	 */
	public Role getData() throws RemoteException, ApplicationException {

		try {
			AuthenticationObject signedToken = getSignedToken();

			final DistinguishedName objDN = name;

			final String className = this.getClass().getName();

			final ManagedObjectImpl impl = getManagedObjectImpl();
			// Runs the fetch under the platform subject; the caller's identity reaches the server
			// only through signedToken.
			final Role obj = (Role) this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

				public Object run() throws Exception {

					// The bean's monitor is held for the whole remote call.
					synchronized (impl) {
						return impl.getData(signedToken, objDN, className);
					}

				}

			});

			return obj;

		} catch (PrivilegedActionException pe) {

			// The checked exception thrown inside run arrives wrapped. Bean-creation and naming
			// failures map to the session-bean-creation message key, remote failures pass through
			// unchanged, and anything else is wrapped with its own message.
			Exception e = pe.getException();
			if (e instanceof CreateException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof NamingException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {

			// Catches failures raised outside doAs as well as unchecked ones, such as a
			// ClassCastException if the result is not a Role. An ApplicationException from
			// getManagedObjectImpl lands in the last branch and is wrapped again.
			if (e instanceof CreateException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof NamingException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}

	}

	/**
	 * Returns the container of this role.
	 */
	public OrganizationalContainerMO getContainer() throws RemoteException, ApplicationException {

		try {
			AuthenticationObject signedToken = getSignedToken();

			final DistinguishedName objDN = name;

			final String className = this.getClass().getName();

			// Relationship name asked of the server to find the enclosing container.
			final String relation = "parent";

			final ManagedObjectImpl impl = getManagedObjectImpl();
			final Collection parents = (Collection) this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							synchronized (impl) {
								return impl.resolveRelationship(signedToken, objDN, relation, className);
							}

						}

					});
			// Only the first parent DN is used; an empty collection makes next() throw
			// NoSuchElementException, which the Throwable handler turns into an
			// ApplicationException.
			DistinguishedName parentDN = (DistinguishedName) parents.iterator().next();

			// The container shares this role's platform and caller subject.
			return new OrganizationalContainerMO(this.platform, this.subject, parentDN);

		} catch (PrivilegedActionException pe) {

			Exception e = pe.getException();
			if (e instanceof CreateException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof NamingException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {

			if (e instanceof CreateException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof NamingException)
				throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
			else if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}

	}

	/**
	 * Submits removal of this role at scheduledTime. A dynamic role yields a process id wrapped in
	 * the returned Request; an organizational role is removed with no schedule and the method
	 * returns null.
	 */
	public Request remove(final Date scheduledTime) throws AuthorizationException, ApplicationException, RemoteException {

		// Called outside the try, so an ApplicationException here reaches the caller unwrapped.
		AuthenticationObject signedToken = getSignedToken();

		final DistinguishedName objDN = name;

		final Date requestTime = scheduledTime;

		try {

			// On first use this calls getData, so the first removal costs an extra remote read;
			// its failures are handled by the catches below.
			if (isDynamicRole()) {

				final DynamicRoleManager mgr = getDynamicRoleManagerInterface();
				final Long id = (Long) this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

					public Object run() throws Exception {

						synchronized (mgr) {
							// The primitive process id is boxed because run must return an Object.
							return new Long(mgr.removeRole(signedToken, objDN, requestTime));
						}

					}

				});

				final long pid = id.longValue();
				return new Request(this.platform, this.subject, pid, scheduledTime);
			} else {

				final OrgRoleManager mgr = getOrgRoleManagerInterface();

				this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

					public Object run() throws Exception {

						synchronized (mgr) {
							mgr.removeRole(signedToken, objDN);
						}
						return null;
					}

				});
			}

			// Reached only on the organizational-role path.
			return null;
		} catch (PrivilegedActionException pe) {

			Exception e = pe.getException();
			// Only remote and authorization failures keep their type; an ApplicationException from
			// a manager helper is wrapped again by the Throwable branch.
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {

			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Attempt to modify a role.
	 */
	public Request update(final Role r, final Date scheduledTime) throws RemoteException, AuthorizationException,
			SchemaViolationException, ApplicationException {

		AuthenticationObject signedToken = getSignedToken();

		final DistinguishedName objDN = name;
		final Date requestTime = scheduledTime;

		try {

			// The manager is chosen from the runtime type of the supplied Role, not from the
			// cached roleType, and the target role is identified by updateRole itself.
			if (r instanceof DynamicRole) {
				final DynamicRoleManager mgr = getDynamicRoleManagerInterface();
				final DynamicRole updateRole = (DynamicRole) r;
				final Long id = (Long) this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

					public Object run() throws Exception {

						synchronized (mgr) {
							// The dynamic path takes requestTime; the org path below applies the
							// change with no schedule.
							return new Long(mgr.modifyRole(signedToken, updateRole, requestTime));
						}

					}

				});

				final long pid = id.longValue();
				return new Request(this.platform, this.subject, pid, scheduledTime);

			} else {

				final OrgRoleManager mgr = getOrgRoleManagerInterface();
				final Role updateRole = r;
				this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

					public Object run() throws Exception {

						synchronized (mgr) {
							mgr.modifyRole(signedToken, updateRole);
						}
						return null;
					}

				});
			}

			// Reached only on the organizational-role path, so callers get null there.
			return null;

		} catch (PrivilegedActionException e) {

			Exception ex = e.getException();
			// Adds SchemaViolationException to the types passed through as they are, for a role
			// object the schema rejects.
			if (ex instanceof RemoteException)
				throw (RemoteException) ex;
			else if (ex instanceof AuthorizationException)
				throw (AuthorizationException) ex;
			else if (ex instanceof SchemaViolationException)
				throw (SchemaViolationException) ex;
			else
				throw new ApplicationException(ex.getMessage(), ex);
		} catch (Throwable e1) {

			if (e1 instanceof RemoteException)
				throw (RemoteException) e1;
			else if (e1 instanceof AuthorizationException)
				throw (AuthorizationException) e1;
			else if (e1 instanceof SchemaViolationException)
				throw (SchemaViolationException) e1;
			else
				throw new ApplicationException(e1.getMessage(), e1);
		}
	}

	/**
	 * Returns collection of member person MO's
	 */
	public Collection getMembers() throws RemoteException, ApplicationException {

		try {

			// The org-role manager is used whatever the role type.
			final OrgRoleManager mgr = getOrgRoleManagerInterface();
			final DistinguishedName objDN = name;
			AuthenticationObject signedToken = getSignedToken();

			final Collection col = (Collection) this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							synchronized (mgr) {
								return mgr.getMemberDN(signedToken, objDN);
							}

						}

					});
			// Presized to the result; each member DN becomes a PersonMO sharing this platform and
			// subject, and an empty result gives an empty list.
			final Collection memberList = new Vector(col.size());
			for (Iterator it = col.iterator(); it.hasNext();) {
				DistinguishedName dn = (DistinguishedName) it.next();
				memberList.add(new PersonMO(this.platform, this.subject, dn));
			}

			return memberList;

		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Fills the given search results with the members of this role.
	 */
	public void getMembers(final SearchResultsMO results) throws RemoteException, ApplicationException {

		try {

			// Unlike the other overload, the server's collection is handed to results as it is,
			// with no PersonMO conversion.
			final OrgRoleManager mgr = getOrgRoleManagerInterface();
			final SearchResultsMO fResults = results;
			final DistinguishedName objDN = name;
			AuthenticationObject signedToken = getSignedToken();

			final Collection col = (Collection) this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							synchronized (mgr) {
								return mgr.getMembers(signedToken, objDN);
							}

						}

					});
			// The results object is filled in place; nothing is returned.
			results.setSearchResults(col);
			return;
		} catch (PrivilegedActionException pe) {

			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {

			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Adds a member to this role.
	 */
	public Request addMember(final PersonMO member, final Date scheduledTime) throws RemoteException,
			AuthorizationException, ApplicationException {

		// The manager and token are obtained before the try, so their exceptions reach the caller
		// unwrapped, and a null member fails with a NullPointerException.
		final OrgRoleManager manager = getOrgRoleManagerInterface();

		AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName personDN = member.getDistinguishedName();
		final DistinguishedName objDN = name;
		final Date reqTime = scheduledTime;

		try {

			final Long id = (Long) this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

				public Object run() throws Exception {

					synchronized (manager) {
						// The manager returns the id of the process it started; the Request pairs
						// that id with scheduledTime.
						return new Long(manager.addMemberToRole(signedToken, personDN, objDN, reqTime));
					}

				}

			});
			final long pid = id.longValue();
			return new Request(this.platform, this.subject, pid, scheduledTime);

		} catch (PrivilegedActionException pe) {

			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {

			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Removes a member from this role.
	 */
	public Request removeMember(final PersonMO member, final Date scheduledTime) throws RemoteException,
			AuthorizationException, ApplicationException {

		// Same sequence as addMember, calling removeMemberFromRole instead; failures are mapped
		// the same way.
		final OrgRoleManager manager = getOrgRoleManagerInterface();

		AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName personDN = member.getDistinguishedName();
		final DistinguishedName objDN = name;
		final Date reqTime = scheduledTime;

		try {

			final Long id = (Long) this.platform.doAs(this.platform.getSubject(), new PrivilegedExceptionAction() {

				public Object run() throws Exception {

					synchronized (manager) {
						return new Long(manager.removeMemberFromRole(signedToken, personDN, objDN, reqTime));
					}

				}

			});

			final long pid = id.longValue();
			return new Request(this.platform, this.subject, pid, scheduledTime);
		} catch (PrivilegedActionException pe) {

			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		} catch (Throwable e) {

			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof AuthorizationException)
				throw (AuthorizationException) e;
			else
				throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Looks up the home through the platform's EJB cache and calls create(), so each operation
	 * gets a new session bean reference. Any failure inside is reported under the
	 * session-bean-creation message key.
	 */
	private OrgRoleManager getOrgRoleManagerInterface() throws ApplicationException, RemoteException {

		try {

			OrgRoleManager sManager = (OrgRoleManager) this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							OrgRoleManagerHome home = (OrgRoleManagerHome) platform.getEJBCache().getHome(
									"enroleejb.OrgRoleManagerHome",
									orgRoleManagerHomeClass == null ? orgRoleManagerHomeClass = class$("com.ibm.itim.apps.ejb.role.OrgRoleManagerHome")
											: orgRoleManagerHomeClass);
							return home.create();
						}

					});
			return sManager;
		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
		}

	}

	/**
	 * Same lookup-and-create sequence as getOrgRoleManagerInterface, against the dynamic-role
	 * manager's home.
	 */
	private DynamicRoleManager getDynamicRoleManagerInterface() throws ApplicationException, RemoteException {

		try {

			DynamicRoleManager sManager = (DynamicRoleManager) this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							DynamicRoleManagerHome home = (DynamicRoleManagerHome) platform.getEJBCache().getHome(
									"enroleejb.DynamicRoleManagerHome",
									dynamicRoleManagerHomeClass == null ? dynamicRoleManagerHomeClass = class$("com.ibm.itim.apps.ejb.role.DynamicRoleManagerHome")
											: dynamicRoleManagerHomeClass);
							return home.create();
						}

					});
			return sManager;
		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
		}

	}

	/**
	 * Unlike the role-manager helpers, a failure here keeps the root cause's own message rather
	 * than the creation key.
	 */
	private ManagedObjectImpl getManagedObjectImpl() throws RemoteException, ApplicationException {

		try {

			ManagedObjectImpl impl = (ManagedObjectImpl) this.platform.doAs(this.platform.getSubject(),
					new PrivilegedExceptionAction() {

						public Object run() throws Exception {

							ManagedObjectImplHome implHome = (ManagedObjectImplHome) platform.getEJBCache().getHome(
									"enroleejb.ManagedObjectImplHome",
									managedObjectImplHomeClass == null ? managedObjectImplHomeClass = class$("com.ibm.itim.apps.impl.ManagedObjectImplHome")
											: managedObjectImplHomeClass);
							return implHome.create();

						}

					});
			return impl;

		} catch (PrivilegedActionException pea) {

			Exception root = pea.getException();
			throw new ApplicationException(root.getMessage(), root);
		}

	}

	private AuthenticationObject getSignedToken() throws ApplicationException {

		// Extracted again on every call, so it reflects the caller's subject at that moment.
		return AuthenticationObjectExtractor.getAuthenticationObject(this.subject);
	}

	private boolean isDynamicRole() throws RemoteException, ApplicationException {

		// An empty string is treated like null, forcing a fresh classification from the server.
		if (this.roleType == null || this.roleType.length() == 0) {
			// getData may throw, and roleType then stays unset, so the next call tries again.
			final Role obj = this.getData();
			if (obj instanceof DynamicRole) {
				this.roleType = this.DYNAMIC;
				return true;
			} else {
				this.roleType = "ORGROLE";
				return false;
			}
		} else {
			// Once cached, the answer comes from the stored marker with no further remote call.
			if (this.roleType.equals(this.DYNAMIC))
				return true;
			else
				return false;
		}
	}

	/**
	 * Resolves a class by name and turns a ClassNotFoundException into NoClassDefFoundError, an
	 * unchecked error that needs no declaration at the call sites.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cNFE) {
			throw new NoClassDefFoundError(cNFE.getMessage());
		}
	}

	/**
	 * Each of these is null until its helper first runs and then holds the home interface class
	 * used for the cache lookup.
	 */
	static Class orgRoleManagerHomeClass;
	static Class dynamicRoleManagerHomeClass;
	static Class managedObjectImplHomeClass;
}
