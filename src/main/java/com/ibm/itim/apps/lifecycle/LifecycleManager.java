package com.ibm.itim.apps.lifecycle;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.dataservices.model.DirectoryObject;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;

/**
 * This is a base class for managing the lifecycle operations on ManagedObjects.
 */
public class LifecycleManager {

    /**
     * Kept so each returned Request is built for the same caller; the EJB calls themselves run as
     * the platform's own subject.
     */
    private Subject subject;

    private PlatformContextImpl platform;

    /**
     * Constructor for the LifecycleManager.
     * 
     * @param platform
     *            platform context
     * @param subject
     *            authenticated subject
     */
    public LifecycleManager(PlatformContext platform, Subject subject) {
        this.subject = subject;
        // Looks up the internal context by ID so the platform's subject and EJB cache are
        // reachable; a context unknown to the manager yields whatever get returns for that ID.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }

    /**
     * The TIM system allows administrators to define operations that are either
     * associated with managed entities or are independent of the managed
     * entities. Each operation is associated with a workflow process definition
     * model. This API models the execution of a workflow process type that is
     * not associated with managed entities.
     * 
     * @param operationName
     *            the workflow process type
     * @param args
     *            parameters of the workflow process type
     * @return a request object representing the workflow process activated by
     *         this operation.
     * @exception RemoteException
     *                if a system error occurs while connecting to the LDAP
     *                directory server.
     * @exception AuthorizationException
     *                if the calling user's entitlements prohibit the activation
     *                of the given LifecycleOperationType.
     * @exception ApplicationException
     *                if the operation fails for any reason other than
     *                authorization, invalid parameters, or remote problems.
     */
    public Request executeGlobalOperation(final String operationName, final Object[] args)
                    throws RemoteException, AuthorizationException, ApplicationException {

        // get authentication obj
        AuthenticationObject signedToken = getSignedToken();
        // The remote call runs inside doAs, so checked failures arrive wrapped in
        // PrivilegedActionException and are unwrapped below.
        try {
            // Sign to domain
            Long pID = (Long)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                // The signed token is fetched before doAs, under the caller's identity, and passed
                // in so the bean can authorize the real user while the call runs as the platform.
                public Object run() throws Exception { // Code to be run under
                                                       // domain login context
                    long pid;
                    com.ibm.itim.apps.ejb.lifecycle.LifecycleManager manager = getLifecycleEJB();
                    try {
                        // "Global" with a null profile is how a global operation is expressed
                        // through the static-operation call.
                        pid = manager.executeStaticOperation(signedToken, "Global", null, operationName,
                                        args);
                        return new Long(pid);
                    } finally {
                        // A session bean is created per call and always removed, even when the
                        // operation throws; a failed removal is ignored so it cannot hide the
                        // operation's own result or exception.
                        try {
                            manager.remove();
                        } catch (RemoveException e) {}
                    }
                }
            });

            long pid = pID.longValue();
            // The request is stamped with the local time at which the call returned, not a time
            // reported by the server.
            return new Request(platform, subject, pid, new Date());

        } catch (PrivilegedActionException pe) {
            // Authorization and application errors are rethrown as they are; anything else,
            // including a RemoteException raised inside run, becomes an ApplicationException with
            // the cause kept.
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException)e;
            if (e instanceof ApplicationException)
                throw (ApplicationException)e;

            throw new ApplicationException(e.getMessage(), e);
        }
    }

    /**
     * The TIM system allows administrators to define operations that are either
     * associated with managed entities or are independent of the managed
     * entities. Each operation is associated with a workflow process definition
     * model. This API models the execution of a workflow process type that is
     * associated with a class of managed entities. The class of managed
     * entities is specified in the "categoryName" parameter.
     * 
     * @param categoryName
     *            the class of managed entities
     * @param profileName
     *            the profile defining the managed entities, may be null.
     * @param operationName
     *            the name of the workflow process type based on the category.
     * @param args
     *            parameters of the workflow process type
     * @return a request object representing the workflow process activated by
     *         this operation.
     * @exception RemoteException
     *                if a system error occurs while connecting to the LDAP
     *                directory server.
     * @exception AuthorizationException
     *                if the calling user's entitlements prohibit the activation
     *                of the given LifecycleOperationType.
     * @exception ApplicationException
     *                if the operation fails for any reason other than
     *                authorization, invalid parameters, or remote problems.
     */
    public Request executeStaticOperation(final String categoryName, final String profileName,
                    final String operationName, final Object[] args) throws RemoteException, AuthorizationException,
                    ApplicationException {
        // get authentication obj
        AuthenticationObject signedToken = getSignedToken();
        try {
            // Sign to domain
            Long pID = (Long)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                // Same pattern as executeGlobalOperation, with the caller's category and profile
                // passed through.
                public Object run() throws Exception { // Code to be run under
                                                       // domain login context
                    long pid;
                    com.ibm.itim.apps.ejb.lifecycle.LifecycleManager manager = getLifecycleEJB();
                    try {
                        pid = manager.executeStaticOperation(signedToken, categoryName, profileName, operationName,
                                        args);
                        return new Long(pid);
                    } finally {
                        try {
                            manager.remove();
                        } catch (RemoveException e) {}
                    }
                }
            });

            long pid = pID.longValue();
            return new Request(platform, subject, pid, new Date());

        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException)e;
            if (e instanceof ApplicationException)
                throw (ApplicationException)e;

            throw new ApplicationException(e.getMessage(), e);
        }
    }

    /**
     * The TIM system allows administrators to define operations that are either
     * associated with managed entities or are independent of the managed
     * entities. Each operation is associated with a workflow process definition
     * model. This API models the execution of a workflow process type that is
     * associated with a specific managed entity. The managed entity is
     * specified as a parameter to this API.
     * 
     * @param managedObject
     *            the managed entity to be associated with the operation
     * @param operationName
     *            name of the operation as defined by workflow process definition
     *            model
     * @param args
     *            an array of arguments to be passed to the operation
     * @return a request object representing the workflow process activated by
     *         this operation.
     * @exception RemoteException
     *                if a system error occurs while connecting to the LDAP
     *                directory server.
     * @exception AuthorizationException
     *                if the calling user's entitlements prohibit the activation
     *                of the given LifecycleOperationType.
     * @exception ApplicationException
     *                if the operation fails for any reason other than
     *                authorization, invalid parameters, or remote problems.
     */
    public Request executeObjectOperation(final DirectoryObject managedObject, final String operationName,
                    final Object[] args) throws RemoteException, AuthorizationException, ApplicationException {

        // get authentication obj
        AuthenticationObject signedToken = getSignedToken();
        try {
            // Sign to domain
            Long pID = (Long)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception { // Code to be run under
                                                       // domain login context
                    long pid;
                    // A fresh session bean per call; it is removed in the finally block whatever
                    // the outcome.
                    com.ibm.itim.apps.ejb.lifecycle.LifecycleManager manager = getLifecycleEJB();
                    try {
                        pid = manager.executeObjectOperation(signedToken, managedObject, operationName, args);
                        return new Long(pid);
                    } finally {
                        try {
                            manager.remove();
                        } catch (RemoveException e) {}
                    }
                }
            });

            long pid = pID.longValue();
            // The process ID returned by the bean identifies the workflow process that the Request
            // tracks.
            return new Request(platform, subject, pid, new Date());

        } catch (PrivilegedActionException pe) {
            // Same unwrapping as the other operations, so callers see the same exception types
            // from all three methods.
            Exception e = pe.getException();
            if (e instanceof AuthorizationException)
                throw (AuthorizationException)e;
            if (e instanceof ApplicationException)
                throw (ApplicationException)e;

            throw new ApplicationException(e.getMessage(), e);
        }
    }

    /*
     * get signed token
     */
    private AuthenticationObject getSignedToken() throws ApplicationException {
        // Taken from the caller's subject, not the platform's, so entitlements are checked against
        // the real user.
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    /**
     * Helper method to create a LifecycleManager EJB from its home stub.
     */
    private com.ibm.itim.apps.ejb.lifecycle.LifecycleManager getLifecycleEJB() throws ApplicationException,
                    RemoteException {
        try {
            // The home Class is loaded once and cached in a static field; an unsynchronized race
            // only repeats an identical Class.forName call.
            LifecycleManagerHome mgrHome = (LifecycleManagerHome)platform.getEJBCache().getHome(
                            "enroleejb.LifecycleManagerHome",
                            lifecycleManagerHomeClass == null ? (lifecycleManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerHome"))
                                            : lifecycleManagerHomeClass);

            return mgrHome.create();
        } catch (NamingException ne) {
            // Lookup and creation failures share one message key, so callers cannot tell them
            // apart by message.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", ne);
        } catch (CreateException e) {
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    // Return the appropriate Class object.
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            // A missing home interface is a deployment fault, so it surfaces as an Error rather
            // than a checked exception.
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }

    // Cached Class object for the home interface.
    static Class lifecycleManagerHomeClass;
}
