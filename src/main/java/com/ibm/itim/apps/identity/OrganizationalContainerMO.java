package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.provisioning.ServiceMO;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * The OrganizationalContainerMO provides services to specific organizational containers. Using
 * methods provided by this object, several operations on organizational containers such as update
 * and remove can be performed. Each instance of OrganizationalContainerMO corresponds to an
 * organizational container identified by its distinguished name and a PlatformContext object, which
 * represents the target server. The method getParent() returns an OrganizationalContainerMO object
 * related to its parent. The method getChildren(Class) is used to obtain a Collection of objects for
 * the children of a given type. The method getData() returns the data object of the container.
 */
public class OrganizationalContainerMO {

    private Subject subject;

    private PlatformContextImpl platform;

    private DistinguishedName name;

    // when set, getData() returns null
    private boolean isTenantMO = false;

    public OrganizationalContainerMO(PlatformContext platform, javax.security.auth.Subject subject, DistinguishedName dname)
    {
        this.subject = subject;
        // Only the platform's ID is used: the matching internal PlatformContextImpl is fetched
        // from the manager, so the platform passed in must already be registered there.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
        name = dname;
    }

    public OrganizationalContainerMO(PlatformContext platform, javax.security.auth.Subject subject, DistinguishedName dname,
            boolean isTenantMO)
    {
        this.subject = subject;
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
        name = dname;
        this.isTenantMO = isTenantMO;
    }

    /**
     * Maps a managed-object class name to the search category for getChildren(). Only these four
     * class names are accepted, and subclasses do not match because the lookup is by exact name.
     */
    private static Hashtable childCategory = null;

    static
    {
        childCategory = new Hashtable(4);
        childCategory.put(com.ibm.itim.apps.identity.PersonMO.class.getName(), "Person");
        childCategory.put(com.ibm.itim.apps.identity.OrganizationalContainerMO.class.getName(), "OrganizationalContainer");
        childCategory.put(com.ibm.itim.apps.provisioning.ServiceMO.class.getName(), "Service");
        childCategory.put(com.ibm.itim.apps.identity.RoleMO.class.getName(), "Role");
    }

    /**
     * Return distinguished name for this organizational container object.
     * 
     * @return distinguished name for this organizational container object.
     */
    public DistinguishedName getDistinguishedName()
    {
        return name;
    }

    /**
     * Return data associated with this organizational container object, the data object encapsulated
     * this organizational container object information such as distinguished name, attributes.
     * 
     * @return data associated with this organizational container, or null for a tenant
     *         organizational container
     * @throws ApplicationException
     * 
     */
    public OrganizationalContainer getData() throws RemoteException, ApplicationException
    {
        // A tenant container never contacts the server for its data; callers must be ready for
        // null here.
        if (isTenantMO)
            return null;
        // The runtime class name is passed as the object type, so a subclass instance would be
        // looked up under its own class name.
        final String type = this.getClass().getName();
        final AuthenticationObject authObj = getAuthenticationObj();
        final DistinguishedName containerDName = name;

        try
        {
            // The call runs under the platform's own subject, not the caller's. The caller's
            // identity travels only inside authObj, which is extracted before entering doAs.
            return (OrganizationalContainer) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    Object obj = null;
                    // The home class is cached in a static field on first use. The check and
                    // assignment are not synchronized, so two threads may both resolve it, but
                    // both store the same Class object and the outcome is unchanged.
                    ManagedObjectImplHome implHome = (ManagedObjectImplHome) platform.getEJBCache().getHome(
                            "enroleejb.ManagedObjectImplHome",
                            managedObjectImplHomeClass == null ?
                                    managedObjectImplHomeClass = classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome") :
                                        managedObjectImplHomeClass);
                    ManagedObjectImpl impl = null;
                    try
                    {
                        impl = implHome.create();
                        // The bean instance is created fresh for this call and removed in the
                        // finally block, so it is never shared; the lock only serialises calls
                        // made on this one instance.
                        synchronized (impl) {
                            obj = impl.getData(authObj, containerDName, type);
                        }
                    } finally
                    {
                        // Removal runs even when create() or getData() failed. A RemoveException
                        // is swallowed so that it cannot replace the original failure or discard
                        // an already fetched result.
                        try {
                            if (impl != null)
                                impl.remove();
                        } catch(RemoveException ee) {}
                    }
                    return obj;
                }
            });
                
        } catch (PrivilegedActionException pe)
        {
            // Only the wrapped cause is examined. A bean-creation failure is reported under a
            // fixed message id, and any other cause passes on its own message as the id.
            Exception e = pe.getException();
            if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage(), e);
        }
    }

    /**
     * Return the parent organizational container for this organizational container object.
     * 
     * @return the parent organizational container for this organizational container object.
     * @throws ApplicationException
     *             if a general error occurs.
     */
    public OrganizationalContainerMO getParent() throws RemoteException, ApplicationException
    {
        final String type = this.getClass().getName();
        final String relation = "parent";
        final AuthenticationObject authObj = getAuthenticationObj();
        final DistinguishedName containerDName = name;

        try {
            Collection parents = (Collection) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    Collection obj = null;
                    ManagedObjectImplHome implHome = (ManagedObjectImplHome) platform.getEJBCache().getHome(
                            "enroleejb.ManagedObjectImplHome",
                            managedObjectImplHomeClass == null ?
                                    managedObjectImplHomeClass = classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome") :
                                        managedObjectImplHomeClass);
                    ManagedObjectImpl impl = null;
                    try
                    {
                        impl = implHome.create();
                        synchronized (impl) {
                            obj = impl.resolveRelationship(authObj, containerDName, relation, type);
                        }
                    } finally
                    {
                        try {
                            if (impl != null)
                                impl.remove();
                        } catch(RemoveException ee) {}
                    }
                    return obj;
                }
            });
            // The relationship lookup's result order decides which entry wins: only the first
            // element is used, so an empty collection throws ArrayIndexOutOfBoundsException and a
            // null one throws NullPointerException, and neither is wrapped because both occur
            // outside the PrivilegedActionException handler.
            DistinguishedName parentDN = (DistinguishedName) parents.toArray()[0];
            return new OrganizationalContainerMO(platform, subject, parentDN);
        } catch (PrivilegedActionException pe)
        {
            Exception e = pe.getException();
            if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage(), e);
        }
    }

    /**
     * Removes this organizational container.
     * 
     * @throws RemoteException
     * @throws ApplicationException
     *             general error occurred
     * @throws AuthorizationException
     *             insufficient authority to perform the operation
     */
    public void remove() throws RemoteException, ApplicationException, AuthorizationException
    {
        final AuthenticationObject authObj = getAuthenticationObj();
        final DistinguishedName containerDName = name;

        try {
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    OrganizationManagerHome home = (OrganizationManagerHome) platform.getEJBCache().getHome(
                            "enroleejb.OrganizationManagerHome",
                            organizationManagerHomeClass == null ?
                                    organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome") :
                                        organizationManagerHomeClass);
                    OrganizationManager manager = null;
                    try
                    {
                        manager = home.create();
                        synchronized (manager) {
                            manager.deleteOrgContainer(authObj, containerDName);
                        }
                    } finally
                    {
                        try {
                            if (manager != null)
                                manager.remove();
                        } catch(RemoveException ee) {}
                    }
                    return null;
                }
            });
        } catch (PrivilegedActionException pe)
        {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;
                // Only this exact message id is turned into an AuthorizationException. Any other
                // processing failure becomes an ApplicationException that keeps the same id.
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"))
                    throw new AuthorizationException(ae.getMessageId(), ae);
                else
                    throw new ApplicationException(ae.getMessageId(), ae);
            }
            else if (e instanceof ModelRemoveException)
                throw new ApplicationException(((ModelRemoveException) e).getMessageId(), e);
            else if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Updates this organizational container with the given data.
     * 
     * @param c
     *            an updated data object of OrganizationalContainer
     * @throws RemoteException
     * @throws SchemaViolationException
     *             schema violation detected
     * @throws ApplicationException
     *             general error occurred
     * @throws AuthorizationException
     *             insufficient authority to perform the operation
     */
    public void update(OrganizationalContainer c) throws RemoteException, AuthorizationException, SchemaViolationException,
    ApplicationException
    {

        final AuthenticationObject authObj = getAuthenticationObj();
        final DistinguishedName containerDName = name;
        final OrganizationalContainer container = c;
        try {
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    OrganizationManagerHome home = (OrganizationManagerHome) platform.getEJBCache().getHome(
                            "enroleejb.OrganizationManagerHome",
                            organizationManagerHomeClass == null ?
                                    organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome") :
                                        organizationManagerHomeClass);
                    OrganizationManager manager = null;
                    try
                    {
                        manager = home.create();
                        synchronized (manager) {
                            // The container data object supplies what is written, while authObj
                            // authorises the change. The distinguished name held by this object is
                            // not passed to the call.
                            manager.modifyOrgContainer(authObj, container);
                        }
                    } finally
                    {
                        try {
                            if (manager != null)
                                manager.remove();
                        } catch(RemoveException ee) {}
                    }
                    return null;
                }
            });
        } catch (PrivilegedActionException pe)
        {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"))
                    throw new AuthorizationException(ae.getMessageId(), ae);
                else
                    throw new ApplicationException(ae.getMessageId(), ae);
            }
            else if (e instanceof SchemaViolationException)
                throw (SchemaViolationException)e;
            else if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * Get the person who is the supervisor for the organizational container.
     * 
     * @return the PersonMO represents the organization's supervisor.
     * 
     * @throws RemoteException
     * @throws ApplicationException
     */
    public PersonMO getSupervisor() throws RemoteException, AuthorizationException, ApplicationException
    {
        final String type = this.getClass().getName();
        final String relation = "supervisor";
        final AuthenticationObject authObj = getAuthenticationObj();
        final DistinguishedName containerDName = name;

        try {
            Collection supervisors = (Collection) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception
                {
                    Collection obj = null;
                    ManagedObjectImplHome implHome = (ManagedObjectImplHome) platform.getEJBCache().getHome(
                            "enroleejb.ManagedObjectImplHome",
                            managedObjectImplHomeClass == null ?
                                    managedObjectImplHomeClass = classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome") :
                                        managedObjectImplHomeClass);
                    ManagedObjectImpl impl = null;
                    try
                    {
                        impl = implHome.create();
                        synchronized (impl) {
                            obj = impl.resolveRelationship(authObj, containerDName, relation, type);
                        }
                    } finally
                    {
                        try {
                            if (impl != null)
                                impl.remove();
                        } catch(RemoveException ee) {}
                    }
                    return obj;
                }
            });

            // Same rule as in getParent(): only the first supervisor returned is used. An empty
            // result means no supervisor is assigned and yields null, while a null result escapes
            // as an unchecked exception rather than an ApplicationException.
            if (supervisors.isEmpty())
                return null;
            DistinguishedName supDN = (DistinguishedName) supervisors.toArray()[0];
            return new PersonMO(platform, subject, supDN);
        } catch (PrivilegedActionException pe)
        {
            Exception e = pe.getException();
            if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage());
        }
    }

    /**
     * This method offers a convenient way of accessing an organizational container's children. The
     * class name of childClass selects the kind of children; supported are PersonMO,
     * OrganizationalContainerMO, ServiceMO and RoleMO.
     * 
     * @param childClass typed class
     * @return a collection containing managed objects whose runtime type is as same as childClass.
     * @throws RemoteException
     * @throws ApplicationException
     * @throws AuthorizationException
     */
    public Collection getChildren(Class childClass) throws RemoteException, AuthorizationException, ApplicationException
    {
        SearchMO searchMO = new SearchMO(platform, subject);
        searchMO.setContext(this);
        // An unsupported child class is rejected before any search is run.
        String cat = (String) childCategory.get(childClass.getName());
        if (cat == null)
            throw new ApplicationException("com.ibm.itim.apps.NOT_SUPPORT_ERROR");
        searchMO.setCategory(cat);
        SearchResultsMO resultMO = searchMO.execute();
        Collection collection = resultMO.getResults();
        // Results go into a HashSet, so their order is not kept. Whether duplicates collapse
        // depends on how the created objects define equality.
        Collection results = new HashSet(collection.size());
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            DirectoryObject obj = (DirectoryObject) it.next();
            DistinguishedName dName = obj.getDistinguishedName();
            // Each category string here must match a value in childCategory, or items from that
            // category are silently left out.
            if (cat.equals("Person"))
                results.add(new PersonMO(platform, subject, dName));
            else if (cat.equals("OrganizationalContainer"))
                results.add(new OrganizationalContainerMO(platform, subject, dName));
            else if (cat.equals("Service"))
                results.add(new ServiceMO(platform, subject, dName));
            else if (cat.equals("Role"))
                results.add(new RoleMO(platform, subject, dName));
        }
        return results;
    }

    //
    // private methods
    //

    private AuthenticationObject getAuthenticationObj() throws ApplicationException
    {
        // A fresh authentication object is derived from the stored subject on every operation
        // rather than being cached.
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, so callers such as the lazy home
     * lookups need no try block.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // as Class.forName is called with a constant string, this exception
            // can never be thrown
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily filled by the EJB home lookups and shared by all instances; null until first use.
     */
    private static Class managedObjectImplHomeClass;
    private static Class organizationManagerHomeClass;
}
