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
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.search.SearchMO;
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

import javax.security.auth.Subject;

/**
 * A management object for ITIM role entities.
 */
public class RoleManager {

    /**
     * The Subject which will be used to invoke the session bean method.
     */
    private Subject subject;

    /**
     * The internal representation of the platform which this RoleManager belongs to.
     */
    private PlatformContextImpl platform;

    /**
     * Initializes a RoleManager interface.
     * @param platform The platform context for this object
     * @param subject The subject to be used for all operations.
     */
    public RoleManager(PlatformContext platform, Subject subject) {
        // Set the subject...
        this.subject = subject;
        // Set the platform...
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    /**
     * Creates a dynamic or organizational role in the system. The role belongs to a container.
     *
     * For a dynamic role a Request ManagementObject is returned; for an organizational role
     * null is returned.
     *
     * @param container the organizational container in the directory where the created role will
     * belong to.
     * @param subject The dynamic or organizational role to be created.
     * @param scheduledTime The date/time when the addRole event occurs.
     * @return The created Request ManagementObject, or null for an organizational role.
     * @throws RemoteException If networking problems were encountered.
     * @throws AuthorizationException If caller does not have authorization to create the role.
     * @throws SchemaViolationException If information in role does not comply with the system data definitions.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public Request createRole(OrganizationalContainerMO container, Role subject, Date scheduledTime)
    throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException {
        // Get the authentication object.
        AuthenticationObject signedToken = getSignedToken();

        DistinguishedName containerDN = container.getDistinguishedName();

        // Local variables needed for closure.
        final Role orgRole;
        final DynamicRole dyRole;
        final Date reqTime = scheduledTime;

        Long pid = null;

        try {
            if (subject instanceof DynamicRole) {
                // Calls on the session bean are synchronized
                final DynamicRoleManager mgr = getDynamicRoleManagerInterface();
                dyRole = (DynamicRole)subject;
                pid = (Long)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        synchronized (mgr) {
                            return new Long(mgr.addRole(signedToken, containerDN, dyRole, reqTime));
                        }
                    }
                });
            } else { // Org Role
                // Calls on the session bean are synchronized
                final OrgRoleManager mgr = getOrgRoleManagerInterface();
                orgRole = subject;
                platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception {
                        synchronized (mgr) {
                            mgr.addRole(signedToken, containerDN, orgRole);
                        }
                        return null;
                    }
                });
            }

            if (pid == null) {
                return null;
            }
            return new Request(platform, this.subject, pid.longValue(), scheduledTime);

        }
        catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // extract any checked exception...
            if (e instanceof SchemaViolationException) {
                throw (SchemaViolationException)e;
            }
            else if (e instanceof AuthorizationException) {
                throw (AuthorizationException)e;
            }
            throw new ApplicationException(e.getMessage(), e);
        }
    }

    /**
     * Retrieves one or more RoleMO objects given a matching name string. This method
     * searches for all roles whose names matches the specified name string. The name string
     * is only used for matching against 'name' attribute of a role.
     * @param container An organizational container from where all sub-trees the search will be performed.
     * This argument cannot be null.
     * @param name The name string to search roles by. This is not the DN of the role.
     * @return The collection of ManagementObjects which match the specified parameter or an empty
     * list if no objects match the criteria.
     * @throws RemoteException If Networking errors occur.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public Collection getRoles(OrganizationalContainerMO container, String name)
    throws RemoteException, ApplicationException {
        SearchMO searchMO = new SearchMO(platform, subject);

        searchMO.setCategory("Role"); // set category to Role.

        // create the search filter on the 'Name' attribute..
        String filter = getSearchFilter(Role.ROLE_ATTR_NAME, name);

        // Set the search options
        searchMO.setContext(container);
        searchMO.setFilter(filter);
        searchMO.setSortAttribute(Role.ROLE_ATTR_NAME);
        searchMO.setScope(SearchMO.SUBTREE_SCOPE);

        // Finally, execute the search operation.
        SearchResultsMO results = searchMO.execute();

        // Now return the search results...
        Collection col = results.getResults();
        Iterator it = col.iterator();
        Collection rtnList = new Vector(col.size());
        while (it.hasNext()) {
            Role role = (Role)it.next();
            rtnList.add(new RoleMO(platform, subject, role.getDistinguishedName()));
        }
        return rtnList;
    }

    /**
     * Retrieves a collection of RoleMO objects given a matching attribute name
     * and value. This method searches for all roles whose attribute with the
     * specified name has the specified value.
     * @param parent The parent container where to search roles for. The search will be performed
     * in all subtrees below this container.
     * @param attributeName The name of the attribute to search by.
     * @param attributeValue The value of the attribute the search will be done against.
     * @return The collection of ManagementObjects which match the specified parameter or an empty
     * list if no objects match the criteria.
     * @throws RemoteException If Networking errors occur.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public Collection getRoles(OrganizationalContainerMO parent,
                               String attributeName, Object attributeValue)
    throws RemoteException, ApplicationException {
        SearchMO searchMO = new SearchMO(platform, subject);

        // Set the search options
        searchMO.setCategory("Role");
        searchMO.setContext(parent);

        String filter = getSearchFilter(attributeName, attributeValue.toString());
        searchMO.setFilter(filter);
        searchMO.setSortAttribute(attributeName);
        searchMO.setScope(SearchMO.SUBTREE_SCOPE);

        // Finally, execute the search operation.
        SearchResultsMO results = searchMO.execute();

        // Package up the results...
        Collection col = results.getResults();
        Iterator it = col.iterator();
        Collection rtnList = new Vector(col.size());
        while (it.hasNext()) {
            Role role = (Role)it.next();
            rtnList.add(new RoleMO(platform, subject, role.getDistinguishedName()));
        }
        return rtnList;
    }


    /**
     * Same as the method getRoles(OrganizationalContainerMO, String, Object) method. The only
     * difference is that the results are added to the SearchResultsMO parameter instead
     * of returning a List of search results.
     * This is useful to gather results in a single SearchResultsMO.
     * @param parent The parent container where to search roles for. The search will be performed
     * in all subtrees below this container.
     * @param attributeName The name of the attribute to search by.
     * @param attributeValue The value of the attribute the search will be done against.
     * @param results Contains the search results.
     * @throws RemoteException If Networking errors occur.
     * @throws ApplicationException If a general error occurs during the processing of the request.
     */
    public void getRoles(OrganizationalContainerMO parent,
                         String attributeName, Object attributeValue, SearchResultsMO results)
    throws RemoteException, ApplicationException {
        SearchMO searchMO = new SearchMO(platform, subject);

        // Set the search options
        searchMO.setCategory("Role");
        searchMO.setContext(parent);

        String filter = getSearchFilter(attributeName, attributeValue.toString());
        searchMO.setFilter(filter);
        searchMO.setSortAttribute(attributeName);
        searchMO.setScope(SearchMO.SUBTREE_SCOPE);

        // execute the search ...
        searchMO.execute(results);
    }

    /**
     * Gets the signed authentication object from this.subject.
     */
    private com.ibm.itim.apps.ejb.home.AuthenticationObject getSignedToken()
    throws ApplicationException {
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    // Helper methods to get a session bean...
    private DynamicRoleManager getDynamicRoleManagerInterface()
    throws ApplicationException, RemoteException {
        try {
            DynamicRoleManager sManager = (DynamicRoleManager)
                                          platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    DynamicRoleManagerHome home = (DynamicRoleManagerHome)
                                                  platform.getEJBCache().getHome(
                                                      "enroleejb.DynamicRoleManagerHome",
                                                      dynamicRoleManagerHomeClass == null
                                                      ? (dynamicRoleManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.role.DynamicRoleManagerHome"))
                                                      : dynamicRoleManagerHomeClass);
                    return home.create();
                }
            });
            return sManager;
        }
        catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    private OrgRoleManager getOrgRoleManagerInterface()
    throws ApplicationException, RemoteException {
        try {
            OrgRoleManager sManager = (OrgRoleManager)
                                      platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    OrgRoleManagerHome home = (OrgRoleManagerHome)
                                              platform.getEJBCache().getHome(
                                                  "enroleejb.OrgRoleManagerHome",
                                                  orgRoleManagerHomeClass == null
                                                  ? (orgRoleManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.role.OrgRoleManagerHome"))
                                                  : orgRoleManagerHomeClass);
                    return home.create();
                }
            });
            return sManager;
        }
        catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    private String getSearchFilter(String attrName, String value) {
        StringBuffer sb = new StringBuffer("(");
        sb.append(attrName);
        sb.append("=");
        appendFilterValue(sb, value);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Appends the value to the filter, escaping the characters that would
     * change the structure of the filter (RFC 4515). The '*' character is
     * kept so that substring matching continues to work.
     */
    private static void appendFilterValue(StringBuffer sb, String value) {
        if (value == null) {
            sb.append(value);
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\u0000':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
    }

    static Class dynamicRoleManagerHomeClass = null;
    static Class orgRoleManagerHomeClass = null;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
