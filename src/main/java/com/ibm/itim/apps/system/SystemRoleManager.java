package com.ibm.itim.apps.system;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.role.SystemRoleManagerHome;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRole;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * Manages system roles.
 *
 * @see com.ibm.itim.apps.system.SystemRoleMO
 *
 */
public class SystemRoleManager {

	private Subject subject;
	private PlatformContextImpl platform;

	/**
	 * Creates the <code>SystemRoleManager</code> instance.
	 *
	 * @param platform the platform context to use.
	 * @param subject the subject to use when accessing the data store.
	 */
	public SystemRoleManager(PlatformContext platform, Subject subject)
	{
		this.subject = subject;
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
	}

	/**
	 * Creates a new system role based on the attribute values in the
	 * specified <code>SystemRole</code>.
	 *
	 * @param container The <code>OrganizationalContainerMO</code> in which to create
	 * the system role.
	 * @param systemRole The <code>SystemRole</code> that specifies the attributes of
	 *            the new role.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 * @throws AuthorizationException
	 *
	 * @see com.ibm.itim.apps.identity.OrganizationalContainerMO
	 */
	public void createRole(OrganizationalContainerMO container, SystemRole systemRole)
		throws RemoteException, AuthorizationException, ApplicationException
	{

		// The token is read outside the try block, so a failure to get it reaches the caller as it
		// is.
		final AuthenticationObject signedToken = getSignedToken();

		try {
			final com.ibm.itim.apps.ejb.role.SystemRoleManager mgr = getSystemRoleManagerInterface();
			final SystemRole finalRole = systemRole;
			// A null container fails here, inside the try block, and is wrapped as an
			// ApplicationException.
			final DistinguishedName containerDN = container.getDistinguishedName();
			platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						try {
							mgr.addSystemRole(signedToken, finalRole, containerDN);
							return null;
						}
						finally {
							try {
								// The single-use manager bean is always released, and any
								// RemoveException is ignored so that it never hides the outcome of
								// addSystemRole.
								mgr.remove();
							}
							catch ( RemoveException e) {}
						}
					}
			} );
		} catch (PrivilegedActionException pe) {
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
	 * Returns a list of system roles under the given container whose role
	 * name matches the specified name.
	 *
	 * @param container The container whose subtree is to be searched.
	 * @param name The name of the system roles to search.
	 *
	 * @return A <code>Collection</code> of <code>SystemRoleMO</code> objects that
	 * 		   represent the system roles that match the specified criteria.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ApplicationException
	 *
	 * @see com.ibm.itim.apps.identity.OrganizationalContainerMO
	 * @see com.ibm.itim.apps.system.SystemRoleMO
	 */
	public Collection getRoles(OrganizationalContainerMO container, String name)
		throws RemoteException, ApplicationException
	{

		// The search runs with the caller's subject, not the platform subject, so the results are
		// limited by the caller's access.
		SearchMO searchMO = new SearchMO(platform, subject);
		searchMO.setCategory("SystemRole");

		// The name is escaped except for '*', so a value such as "adm*" still matches as a
		// wildcard prefix.
		String filter = getSearchFilter("errolename", name);
		searchMO.setContext(container);
		searchMO.setFilter(filter);
		searchMO.setSortAttribute("errolename");
		// With subtree scope, roles in every container below the given one are included, and
		// results come back sorted by role name.
		searchMO.setScope(SearchMO.SUBTREE_SCOPE);

		SearchResultsMO results = searchMO.execute();
		Collection col = results.getResults();
		Iterator it = col.iterator();
		Collection rtnList = new Vector(col.size());
		while (it.hasNext()) {
			SystemRole systemRole = (SystemRole) it.next();
			// Each result is cast to SystemRole; the returned MOs hold only the DN and read data
			// again on demand.
			rtnList.add(new SystemRoleMO(platform, subject, systemRole.getDistinguishedName()));
		}
		return rtnList;
	}

	/* Non-public methods.  */

	private AuthenticationObject getSignedToken() throws ApplicationException
	{
		  return AuthenticationObjectExtractor.getAuthenticationObject(subject);             
	}

	private com.ibm.itim.apps.ejb.role.SystemRoleManager getSystemRoleManagerInterface() throws ApplicationException,
		RemoteException
	{

		try {
			com.ibm.itim.apps.ejb.role.SystemRoleManager sManager
				= (com.ibm.itim.apps.ejb.role.SystemRoleManager)
					platform.doAs(platform.getSubject(),
				new PrivilegedExceptionAction() {
					public Object run() throws Exception {
						SystemRoleManagerHome home =
							(SystemRoleManagerHome)platform.getEJBCache().getHome(
								"enroleejb.SystemRoleManagerHome",
								SystemRoleManagerHome.class);
						return home.create();
			} } );
			return sManager;
		}
		catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
		}
	}

	/* Builds an equality filter of the form (attrName=value). */
	private String getSearchFilter(String attrName, String value)
	{

		// For example, attribute "errolename" with value "a(b" gives "(errolename=a\28b)".
		StringBuffer sb = new StringBuffer("(");
		sb.append(attrName);
		sb.append("=");
		sb.append(escapeFilterValue(value));
		sb.append(")");
		return sb.toString();
	}

	/* Escapes the characters that would change the filter structure; '*' is kept for wildcards. */
	private static String escapeFilterValue(String value)
	{

		// A null value passes through unchanged, and the filter then reads "(attr=null)".
		if (value == null)
			return null;
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				// The backslash must be escaped as well, or an escape sequence could be injected
				// through the value.
				escaped.append("\\5c");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
