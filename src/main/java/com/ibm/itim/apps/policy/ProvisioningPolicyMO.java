/*
 * Reads one provisioning policy, identified by its DN, and resolves its parent or organization
 * container through a remote ManagedObjectImpl session bean. Each call first extracts an
 * authentication object from the caller's subject. It then runs a privileged action under the
 * platform's subject, which looks up the bean home in the platform's EJB cache, creates a bean,
 * makes one call and removes the bean in a finally block. Exceptions from inside the action arrive
 * wrapped in PrivilegedActionException and are rethrown as ApplicationException.
 */
package com.ibm.itim.apps.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * ProvisioningPolicyMO represents an Provisioning (Role) Policy ManagedObject. ProvisioningPolicyMO is used to obtain
 * the attributes of an existing ProvisioningPolicy.
 */

public class ProvisioningPolicyMO {

    /**
     * The caller's subject is used only to build the authentication token and is handed on to
     * container objects.
     */
    private Subject subject;
    /**
     * The platform supplies the EJB cache and the subject that the bean calls run under.
     */
    private PlatformContextImpl platform;
    /**
     * This DN of the policy is the one every bean call operates on.
     */
    private DistinguishedName name;

    public ProvisioningPolicyMO(PlatformContext ctx, Subject subj, DistinguishedName dn) {

        this.subject = subj;
        // The implementation-level context is looked up by the given context's ID, and the
        // PlatformContext argument itself is not kept.
        this.platform = PlatformContextImplManager.getInstance().get(ctx.getID());
        this.name = dn;

    }

    // Retrieves the attributes of the ProvisioningPolicy.
    public ProvisioningPolicy getData() throws RemoteException, ApplicationException {
        try { // get authentication obj
            // The token is built from the caller's subject outside the privileged action and
            // passed to the bean explicitly, because the action itself runs as
            // platform.getSubject().
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName policyDName = name;
            // The runtime class name is sent along with the DN, so a subclass would send its own
            // name.
            final String className = this.getClass().getName();

            // Sign to domain
            ProvisioningPolicy policy = (ProvisioningPolicy)platform.doAs(platform.getSubject(),
                            new PrivilegedExceptionAction() {
                                public Object run() throws Exception {
                                    // The home interface Class is loaded on first use and cached
                                    // in the static field, so later calls skip Class.forName.
                                    ManagedObjectImplHome implHome = (ManagedObjectImplHome)platform.getEJBCache().getHome(
                                                    "enroleejb.ManagedObjectImplHome",
                                                    managedObjectImplHomeClass == null ? (managedObjectImplHomeClass = loadClass("com.ibm.itim.apps.impl.ManagedObjectImplHome"))
                                                                    : managedObjectImplHomeClass);
                                    ManagedObjectImpl impl = null;

                                    try {
                                        impl = implHome.create();
                                        synchronized (impl) {
                                            return impl.getData(authObj, policyDName, className);
                                        }
                                    } finally {
                                        // The bean is removed whether the call returns or throws.
                                        // A RemoveException is swallowed so it cannot replace the
                                        // result or the original exception.
                                        try {
                                            if (impl != null)
                                                impl.remove();
                                        } catch (RemoveException e) {}
                                    }
                                }
                            });
            return policy;
        } catch (PrivilegedActionException pe) {
            // A CreateException from implHome.create() is reported under the session-bean creation
            // message key with its cause attached. Any other exception becomes an
            // ApplicationException carrying only its message, without the cause.
            Exception e = pe.getException();
            if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage());
        }
    }

    public OrganizationalContainerMO getContainer() throws RemoteException, ApplicationException,
                    AuthorizationException {
        // The bean resolves the relationship named "parent" for this policy's DN.
        return getContainerRelationship("parent");
    }

    public OrganizationalContainerMO getOrganization() throws RemoteException, ApplicationException,
                    AuthorizationException {
        // The bean resolves the relationship named "organization" for this policy's DN.
        return getContainerRelationship("organization");
    }

    // helper method
    private OrganizationalContainerMO getContainerRelationship(String relationship) throws RemoteException,
                    ApplicationException, AuthorizationException {
        try { // get authentication obj
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName policyDName = name;
            final String className = this.getClass().getName();
            // These final copies let the anonymous action class capture the argument and fields.
            final String relation = relationship;

            // Sign to domain
            Collection parents = (Collection)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    ManagedObjectImplHome implHome = (ManagedObjectImplHome)platform.getEJBCache().getHome(
                                    "enroleejb.ManagedObjectImplHome",
                                    managedObjectImplHomeClass == null ? (managedObjectImplHomeClass = loadClass("com.ibm.itim.apps.impl.ManagedObjectImplHome"))
                                                    : managedObjectImplHomeClass);
                    ManagedObjectImpl impl = null;

                    try {
                        impl = implHome.create();
                        synchronized (impl) {
                            return impl.resolveRelationship(authObj, policyDName, relation, className);
                        }
                    } finally {
                        try {
                            if (impl != null)
                                impl.remove();
                        } catch (RemoveException e) {}
                    }
                }
            });

            // Only the first DN in the returned collection is used. An empty collection throws
            // NoSuchElementException, and a null result throws NullPointerException, and neither
            // is caught here.
            DistinguishedName parentDN = (DistinguishedName)parents.iterator().next();
            // The container object gets the resolved platform and the original caller's subject,
            // so it acts for the same caller.
            return new OrganizationalContainerMO(platform, subject, parentDN);
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Failures are mapped the same way as in getData, so AuthorizationException is never
            // rethrown with its own type from this path.
            if (e instanceof CreateException)
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            else
                throw new ApplicationException(e.getMessage());
        }
    }

    /*
     * get the authentication obj
     */

    private AuthenticationObject getAuthenticationObj() throws ApplicationException {
        // Converts the caller's subject into the token that the bean calls expect. It may throw
        // ApplicationException before any remote call is made.
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    // Return the appropriate Class object.
    static Class loadClass(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an Error rather than a checked
            // exception, so the PrivilegedActionException handlers above do not map it.
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

    // Cached Class object for the home interface.
    static Class managedObjectImplHomeClass;
}
