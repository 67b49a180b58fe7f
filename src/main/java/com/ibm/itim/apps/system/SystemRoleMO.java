/*
 * Gives a client-side handle to one system role, fixed by a distinguished name, a caller subject
 * and a platform context, all set at construction. Each public operation except
 * getDistinguishedName gets a signed token from the caller's subject. It then creates a fresh
 * session bean under the platform's own subject through doAs, makes one remote call, and removes
 * the bean in a finally block. Checked failures come back wrapped in PrivilegedActionException,
 * are unwrapped, and are rethrown either with their own type or as ApplicationException. Members
 * are passed to and from the remote side as distinguished names and wrapped as SystemUserMO on the
 * way out.
 */
package com.ibm.itim.apps.system;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.SystemRoleManagerHome;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemUser;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * Represents a set of users that play a particular system role
 * that is used to categorize users.
 *
 * @see com.ibm.itim.apps.system.SystemRoleManager
 *
 */
public class SystemRoleMO {

	/**
	 * Caller identity; it is only read when building signed tokens and is handed unchanged to each
	 * SystemUserMO that getMembers creates.
	 */
	private Subject subject;
	/**
	 * Implementation-side context, which supplies the subject used for doAs and the EJB cache used
	 * to find bean homes.
	 */
	private PlatformContextImpl platform;
	private DistinguishedName name;

	/**
	 * Creates the <code>SystemRoleMO</code> instance.
	 *
	 * @param name The distinguished name of the role.
	 */
	public SystemRoleMO(PlatformContext platform, Subject subject, DistinguishedName name)
	{

		this.subject = subject;
		// The context is looked up again by its ID, so this object holds the manager's registered
		// implementation rather than the object passed in.
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
		this.name = name;
	}

	/**
	 * Returns the <code>DistinguishedName</code> of the role.
	 *
	 * @return The <code>DistinguishedName</code> of the role.
	 */
	public DistinguishedName getDistinguishedName()
	{

		return this.name;
	}

	/**
	 * Retrieves the system role data.
	 *
	 * @return A <code>SystemRole</code> which is the system role data.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 * @throws com.ibm.itim.apps.AuthorizationException
	 *
	 * @see com.ibm.itim.dataservices.model.system.SystemRole
	 */
	public SystemRole getData() throws RemoteException, ApplicationException
	{

		try {
			// A new bean is created for this single call and released in the finally block below,
			// so no bean outlives the method.
			final ManagedObjectImpl impl = getManagedObjectImpl();
			final AuthenticationObject signedToken = getSignedToken();
			final DistinguishedName objDN = name;
			// This is the runtime class name, so a subclass would send its own name instead of
			// this class's.
			final String className = getClass().getName();
			// The action runs as the platform's subject, while the caller's identity reaches the
			// bean only through signedToken.
			SystemRole obj = (SystemRole) platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						// Locking the bean instance makes getData and the following remove run as
						// one step on that instance.
						synchronized (impl) {
							try {
								return impl.getData(signedToken, objDN, className);
							}
							finally {
								try {
									// Removal happens on both success and failure, and a
									// RemoveException is dropped so it cannot replace the result
									// or the original exception.
									impl.remove();
								}
								catch (RemoveException e) { }
							}
						}
					}
			} );
			return obj;
		}
    	catch (PrivilegedActionException pe) {
    		// This is the checked exception thrown inside run. Bean-creation and naming failures
    		// map to the session-bean-creation message key, while remote and authorization errors
    		// keep their type.
    		Exception e = pe.getException();
    		if (e instanceof CreateException)
    			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
    		if (e instanceof NamingException)
    			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
    		if (e instanceof RemoteException)
    			throw (RemoteException) e;
    		if (e instanceof AuthorizationException)
    			throw (AuthorizationException) e;
    		throw new ApplicationException(e.getMessage(), e);
    	}
    	catch (Throwable  e) {
    		// Failures raised outside doAs land here, including unchecked ones, a failure to get
    		// the token or a failure from getManagedObjectImpl, and they are sorted the same way.
    		if (e instanceof CreateException)
    			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
    		if (e instanceof NamingException)
    			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
    		if (e instanceof RemoteException)
    			throw (RemoteException) e;
    		if (e instanceof AuthorizationException)
    			throw (AuthorizationException) e;
    		throw new ApplicationException(e.getMessage(), e);
    	}
	}

	/**
	 * Retrieves a <code>Collection</code> of <code>SystemUserMO</code>s that represent the
	 * system users associated with this system role.
	 *
	 * @return A <code>Collection</code> of <code>SystemUserMO</code>s that represent the system users
	 * 		   associated with this system role.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 *
	 * @see com.ibm.itim.apps.system.SystemUserMO
	 */
	public Collection getMembers() throws RemoteException, ApplicationException
	{

    	// The token is fetched before the try, so its ApplicationException reaches the caller
    	// unwrapped.
    	final AuthenticationObject signedToken = getSignedToken();
    	final DistinguishedName roleDN = name;

    	try {
			final com.ibm.itim.apps.ejb.role.SystemRoleManager mgr = getSystemRoleManagerInterface();
    		Collection members = (Collection)platform.doAs(platform.getSubject(),
    			new PrivilegedExceptionAction() {
    				public Object run() throws Exception {
    					try {
    						return mgr.getMembers(signedToken, roleDN);
    					}
    					finally {
    						try {
    							mgr.remove();
    						}
    						catch (RemoveException e) { }
    					}
    				}
    		} );
    		// The results are copied in the iteration order of the returned collection, and each
    		// element must be a SystemUser; a ClassCastException is caught below and wrapped in
    		// ApplicationException.
    		Collection systemUserMOs = new Vector(members.size());
    		Iterator it = members.iterator();
			while (it.hasNext()) {
				SystemUser systemUser = (SystemUser)it.next();
				// Each member handle shares this role's platform and caller subject and carries
				// only the user's distinguished name.
				SystemUserMO systemUserMO = new SystemUserMO(platform, subject,
					systemUser.getDistinguishedName());
				systemUserMOs.add(systemUserMO);
			}
    		return systemUserMOs;
    	}
    	catch (PrivilegedActionException pe) {
    		Exception e = pe.getException();
    		if (e instanceof RemoteException)
    			throw (RemoteException) e;
    		throw new ApplicationException(e.getMessage(), e);
    	}
    	catch (Throwable e) {
    		// An ApplicationException from creating the manager bean also arrives here and is
    		// wrapped again with its own message.
    		if (e instanceof RemoteException)
    			throw (RemoteException)e;
    		throw new ApplicationException(e.getMessage(), e);
    	}
	}

	/**
	 * Adds the specified members to the role.
	 *
	 * @param members The members to add.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 * @throws com.ibm.itim.apps.AuthorizationException
	 */
	public void addMembers(Collection members) throws RemoteException, ApplicationException,
		AuthorizationException
	{

		final AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName roleDN = name;

		try {
			// Each element must be a SystemUserMO, and only its distinguished name is sent. For
			// example, two users fill indexes 0 and 1 of a two-element array, and an empty
			// collection sends a zero-length array.
			DistinguishedName[] memberDNs = new DistinguishedName[members.size()];
			Iterator it = members.iterator();
			int i=0;
			while (it.hasNext()) {
				SystemUserMO userMO = (SystemUserMO)it.next();
				memberDNs[i] = userMO.getDistinguishedName();
				i++;
			}

			final com.ibm.itim.apps.ejb.role.SystemRoleManager mgr = getSystemRoleManagerInterface();
			// The anonymous action can capture only final locals, so the array is copied into one.
			final DistinguishedName[] finalMemberDNs = memberDNs;
			platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						try {
							// The whole array goes in one remote call under this role's name.
							mgr.addUserToSystemRole(signedToken, finalMemberDNs, roleDN);
							return null;
						}
						finally {
							try {
								mgr.remove();
							}
							catch (RemoveException e) { }
						}
					}
			} );
		}
		catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			// Remote and authorization errors keep their type, and any other exception from the
			// bean is wrapped with its message.
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			if (e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (Throwable e) {
			if (e instanceof RemoteException)
				throw (RemoteException)e;
			if (e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the specified members from the role.
	 *
	 * @param members The members to remove.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 * @throws com.ibm.itim.apps.AuthorizationException
	 *
	 * @see com.ibm.itim.apps.system.SystemUserMO
	 */
	public void removeMembers(Collection members) throws RemoteException, ApplicationException,
		AuthorizationException
	{

		final AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName roleDN = name;

		try {
			// The same conversion as in addMembers: elements that are not SystemUserMO fail the
			// cast and end up as ApplicationException.
			DistinguishedName[] memberDNs = new DistinguishedName[members.size()];
			Iterator it = members.iterator();
			int i=0;
			while (it.hasNext()) {
				SystemUserMO userMO = (SystemUserMO)it.next();
				memberDNs[i] = userMO.getDistinguishedName();
				i++;
			}
			final com.ibm.itim.apps.ejb.role.SystemRoleManager mgr = getSystemRoleManagerInterface();
			final DistinguishedName[] finalMemberDNs = memberDNs;
			platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						try {
							// Every listed member is removed from this role in a single remote
							// call.
							mgr.removeUserFromSystemRole(signedToken, finalMemberDNs, roleDN);
							return null;
						}
						finally {
							try {
								mgr.remove();
							}
							catch (RemoveException e) { }
						}
					}
			} );
		}
		catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			if (e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (Throwable e) {
			if (e instanceof RemoteException)
				throw (RemoteException)e;
			if (e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Updates the system role based on the values in the specified <code>SystemRole</code>.
	 *
	 * @param systemRole <code>SystemRole</code> with which to update the system role.
	 *
	 * @throws RemoteException RemoteException
	 * @throws com.ibm.itim.apps.AuthorizationException
	 * @throws ApplicationException
	 *
	 * @see com.ibm.itim.dataservices.model.system.SystemRole
	 */
	public void update(SystemRole systemRole) throws RemoteException, AuthorizationException,
		ApplicationException
	{

		final AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName roleDN = name;

		try {
			final com.ibm.itim.apps.ejb.role.SystemRoleManager mgr = getSystemRoleManagerInterface();
			// Only the description and category of the argument are sent below. The role is chosen
			// by this object's name, not by any name held in systemRole.
			final SystemRole finalRole = systemRole;
			platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						try {
							// If systemRole is null, this throws inside run, and the
							// NullPointerException comes back wrapped and then rethrown as
							// ApplicationException.
							mgr.modifySystemRole(signedToken, roleDN,
								finalRole.getDescription(), finalRole.getCategory());
							return null;
						}
						finally {
							try {
								mgr.remove();
							}
							catch (RemoveException e) { }
						}
					}
			} );
		}
		catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			if (e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (Throwable e) {
			if (e instanceof RemoteException)
				throw (RemoteException)e;
			if (e instanceof AuthorizationException)
				throw (AuthorizationException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes or removes the system role.  Once a system role is deleted, it is no longer
	 * available for use within the system.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 * @throws com.ibm.itim.apps.AuthorizationException
	 *
	 * @see com.ibm.itim.dataservices.model.system.SystemRole
	 */
	public void remove() throws RemoteException, ApplicationException, AuthorizationException
	{

		final AuthenticationObject signedToken = getSignedToken();
		final DistinguishedName roleDN = this.name;
		try {
			final com.ibm.itim.apps.ejb.role.SystemRoleManager mgr = getSystemRoleManagerInterface();
			platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						try {
							// After this call succeeds, the handle still holds the name of a role
							// that the server has removed.
							mgr.removeSystemRole(signedToken, roleDN);
							return null;
						}
						finally {
							try {
								mgr.remove();
							}
							catch (RemoveException e) { }
						}
					}
			} );
		}
		catch (PrivilegedActionException pe) {
			// Only RemoteException keeps its type here; every other failure, authorization
			// included, becomes ApplicationException.
			Exception e = pe.getException();
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			throw new ApplicationException(e.getMessage(), e);
		}
		catch (Throwable e) {
			if (e instanceof RemoteException)
				throw (RemoteException)e;
			throw new ApplicationException(e.getMessage(), e);
		}
	}

	/* non public methods */

	private ManagedObjectImpl getManagedObjectImpl() throws RemoteException,
		ApplicationException
	{

		// The bean home is fetched from the platform's EJB cache by name and a new instance is
		// created, so the caller must remove that instance when finished.
		try {
	        return (ManagedObjectImpl)platform.doAs(platform.getSubject(),
	        	new PrivilegedExceptionAction() {
	            	public Object run() throws Exception {
	                	ManagedObjectImplHome implHome = (ManagedObjectImplHome)platform.getEJBCache()
	                		.getHome("enroleejb.ManagedObjectImplHome",
	                			ManagedObjectImplHome.class);
	                	return implHome.create();
	            }
	        } );
		}
		catch (PrivilegedActionException pea) {
	    	// Every checked failure, including a RemoteException from create, is rethrown as
	    	// ApplicationException carrying the root message.
	    	Exception root = pea.getException();
	    	throw new ApplicationException(root.getMessage(), root);
		}
	}

    private com.ibm.itim.apps.ejb.role.SystemRoleManager getSystemRoleManagerInterface() throws ApplicationException,
    	RemoteException
    {

    	// This creates a new manager bean for each call, and the calling methods remove it in
    	// their finally blocks.
    	try {
    		com.ibm.itim.apps.ejb.role.SystemRoleManager sManager = (com.ibm.itim.apps.ejb.role.SystemRoleManager)platform.doAs(platform.getSubject(),
    			new PrivilegedExceptionAction() {
    				public Object run() throws Exception {
    					SystemRoleManagerHome home = (SystemRoleManagerHome)platform.getEJBCache()
    						.getHome("enroleejb.SystemRoleManagerHome",
    							SystemRoleManagerHome.class);
    					return home.create();
    			}
    		} );
    		return sManager;
    	}
    	catch (PrivilegedActionException pe) {
    		Exception e = pe.getException();
    		// Any checked failure while finding the home or creating the bean maps to the
    		// session-bean-creation message key, with the cause attached.
    		throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
    	}
    }

	private AuthenticationObject getSignedToken() throws ApplicationException
	{

		// The token always comes from the caller's subject, never from the platform's subject used
		// for doAs.
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}
}
