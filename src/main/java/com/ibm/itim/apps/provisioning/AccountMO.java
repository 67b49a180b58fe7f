/*
 * Wraps one account, identified by its distinguished name, as a client-side handle whose methods
 * each make one remote call on a session bean taken from the platform's EJB cache. Each public
 * operation follows the same sequence: create a fresh ManagedObjectImpl or AccountManager bean,
 * call it inside platform.doAs under the platform's JAAS subject while passing the caller's
 * identity as a signed token built from the stored subject, unwrap PrivilegedActionException into
 * declared checked exceptions, then remove the bean in a second doAs. Lifecycle operations return
 * a Request built from the returned process ID; reads return data or new PersonMO and ServiceMO
 * handles.
 */
package com.ibm.itim.apps.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.identity.InvalidPasswordException;
import com.ibm.itim.apps.identity.PersonMO;
import com.ibm.itim.apps.impl.ManagedObjectImpl;
import com.ibm.itim.apps.impl.ManagedObjectImplHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;

import javax.security.auth.Subject;

/**
 * <p>
 * This class represents an account on a specified service. Methods on this
 * class allow for account data to be used.
 * </p>
 */
public class AccountMO implements Serializable {

    /**
     * Identity of the caller; it is never used to run the remote calls, but getSignedToken
     * converts it into the authentication object passed as each call's first argument, and it is
     * handed on to every Request, PersonMO and ServiceMO this handle creates.
     */
    private javax.security.auth.Subject subject;

    /**
     * Shared platform implementation; its getSubject supplies the JAAS subject under which every
     * doAs block runs and its EJB cache supplies the bean homes.
     */
    private PlatformContextImpl platform;

    /**
     * Distinguished name that selects which account every remote call acts on; it is fixed at
     * construction and has no setter.
     */
    private DistinguishedName name;

    /**
     * Create an AccountMO.
     * 
     * @param platform the platform context in which the operations should
     *            execute
     * @param subject the subject to use for JAAS security context
     * @param name the distinguished name of this account
     */
    public AccountMO(PlatformContext platform, Subject subject,
            DistinguishedName name) {
        this.subject = subject;
        // Only the ID of the supplied context is used; the stored object is the
        // PlatformContextImpl that the manager returns for that ID, so the caller's context must
        // already be known to the manager.
        this.platform = PlatformContextImplManager.getInstance().get(
                platform.getID());
        this.name = name;
    }

    /**
     * Get the distinguished name of this Account MO.
     * 
     * @return the distinguished name of the account
     */
    public DistinguishedName getDistinguishedName() {
        return name;
    }

    /**
     * <p>
     * Returns the Account data object.
     * </p>
     * 
     * @return the Account data bean
     * @exception ApplicationException
     */
    public Account getData() throws RemoteException, ApplicationException {

        // The bean is created before the try block, so a failure here propagates directly and
        // there is nothing for the finally block to remove.
        final ManagedObjectImpl impl = getManagedObjectImpl();
        Account account = null;
        try {
            // getClass returns the runtime class, so a subclass of AccountMO passes its own name
            // here rather than this one.
            final String className = getClass().getName();
            account = (Account) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // The remote call returns an Object that is cast to Account; the
                            // signed token carries the caller's identity while doAs supplies the
                            // platform's subject.
                            return ((Account) impl.getData(getSignedToken(),
                                    name, className));
                        }
                    });
        } catch (PrivilegedActionException pea) {
            // unwrap remote exceptions
            Exception root = pea.getException();
            // ApplicationException and RemoteException from the bean are rethrown as the same
            // objects, so callers see the server's exception and its message unchanged.
            if (root instanceof ApplicationException) {
                throw (ApplicationException) root;
            }
            if (root instanceof RemoteException) {
                throw (RemoteException) root;
            }
        } finally {
            // Removing the bean runs on every path, including a normal return; any Throwable from
            // the removal is discarded so a cleanup failure can never replace the account result
            // or the exception already in flight.
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                impl.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return account;
    }

    /**
     * <p>
     * Returns a PersonMO that represents the owner of the account.
     * </p>
     * 
     * @return The PersonMO for the owner, or null if no owner exists
     * @exception AuthorizationException
     * @exception ApplicationException
     */
    public PersonMO getOwner() throws RemoteException, ApplicationException,
            AuthorizationException {
        // build managed object implementation home and impl
        final ManagedObjectImpl impl = getManagedObjectImpl();
        // Stays null until an owner is resolved; an empty relationship exits earlier through the
        // return inside the try block.
        PersonMO personMO = null;
        try {
            final String className = getClass().getName();
            Collection owners = (Collection) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // Asks the bean to follow the relationship named owner from this
                            // account's DN and returns the DNs found as a Collection.
                            return impl.resolveRelationship(getSignedToken(),
                                    name, "owner", className);
                        }
                    });
            // No owner gives an immediate null; the return inside try still passes through
            // finally, so the bean is removed in this case too.
            if (owners.isEmpty())
                return null;
            // Only the first DN by the collection's iterator order is used; with two owners
            // returned, the second is ignored.
            DistinguishedName ownerDN = (DistinguishedName) owners.iterator().next();
            // The new handle shares this object's platform and subject, so calls made through it
            // run with the same identity.
            personMO = new PersonMO(platform, subject, ownerDN);
        } catch (PrivilegedActionException pea) {
            // unwrap remote exceptions
            Exception root = pea.getException();
            if (root instanceof ApplicationException) {
                throw (ApplicationException) root;
            }
            if (root instanceof RemoteException) {
                throw (RemoteException) root;
            }
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                impl.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return personMO;
    }

    /**
     * <p>
     * Returns a ServiceMO that represents the service on which the account
     * resides.
     * </p>
     * 
     * @return ServiceMO that is the parent of this account
     * @exception AuthorizationException
     * @exception ApplicationException
     * @exception RemoteException
     */
    public ServiceMO getService() throws RemoteException, ApplicationException,
            AuthorizationException {
        // build managed object implementation home and impl
        final ManagedObjectImpl impl = getManagedObjectImpl();
        ServiceMO serviceMO = null;
        try {
            final String className = getClass().getName();
            Collection services = (Collection) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // Same lookup as getOwner but follows the relationship named service
                            // to the account's parent service.
                            return impl.resolveRelationship(getSignedToken(),
                                    name, "service", className);
                        }
                    });
            // The first DN in iterator order becomes the ServiceMO; unlike getOwner there is no
            // isEmpty check before iterator().next().
            DistinguishedName serviceDN = (DistinguishedName) services.iterator().next();
            serviceMO = new ServiceMO(platform, subject, serviceDN);
        } catch (PrivilegedActionException pea) {
            // unwrap remote exceptions
            Exception root = pea.getException();
            if (root instanceof ApplicationException) {
                throw (ApplicationException) root;
            }
            if (root instanceof RemoteException) {
                throw (RemoteException) root;
            }
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                impl.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return serviceMO;
    }

    /**
     * Orphan this account by removing it from its owning person.
     */
    public void orphan() throws RemoteException, AuthorizationException,
            ApplicationException {
        // Each call obtains a new AccountManager bean, and the finally block below removes it, so
        // beans are never shared between operations.
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        try {
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {

                public Object run() throws Exception {
                    // getDistinguishedName returns the name field, so the account acted on is
                    // always the one this handle was built for.
                    acctMgr.orphan(getSignedToken(), getDistinguishedName());
                    return null;
                }
            });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Exceptions are recreated rather than rethrown: RemoteException keeps only the
            // message, while AuthorizationException and ApplicationException keep the original as
            // cause.
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            if (e instanceof ApplicationException)
                throw new ApplicationException(e.getMessage(), e);
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
    }

    /**
     * Adopt this account. This specifies a person that will take ownership
     * of the account.
     * 
     * @param owner the person representing the new owner
     */
    public void adopt(PersonMO owner) throws RemoteException,
            AuthorizationException, ApplicationException {
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        // The owner's DN is read before the try block, so a null owner raises NullPointerException
        // before any remote call and before the finally cleanup is set up.
        final DistinguishedName personDN = owner.getDistinguishedName();
        try {
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {

                public Object run() throws Exception {
                    // Hands both the account DN and the new owner's DN to the manager, which
                    // performs the ownership change.
                    acctMgr.adopt(getSignedToken(), getDistinguishedName(),
                            personDN);
                    return null;
                }
            });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            if (e instanceof ApplicationException)
                throw new ApplicationException(e.getMessage(), e);
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
    }

    /**
     * Removes this account.
     * 
     * @param scheduledTime The Date/Time as which the operation is to occur
     * @return Request to track the progress of the operation
     * @exception RemoteException
     * @exception ApplicationException
     * @exception AuthorizationException
     * @see com.ibm.itim.apps.Request
     */
    public Request remove(final Date scheduledTime) throws RemoteException,
            ApplicationException, AuthorizationException {
        Request request = null;
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        // The scheduled time is passed straight to the manager; its handling, including a null
        // value, is decided by the remote bean.
        final Date fDate = scheduledTime;
        try {
            Long processID = (Long) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // The manager returns the ID of the process it started for the
                            // removal; it is boxed because run must return an Object and unboxed
                            // again below.
                            long processID = acctMgr.remove(getSignedToken(),
                                    getDistinguishedName(), fDate);
                            return (new Long(processID));
                        }
                    });
            // The Request wraps that process ID with the same platform and subject so the caller
            // can follow the removal's progress.
            request = new Request(platform, subject, processID.longValue());
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            if (e instanceof ApplicationException)
                throw new ApplicationException(e.getMessage(), e);
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return request;
    }

    /**
     * Updates the specified account.
     * 
     * @param account Account object containing updated values and modified flags
     *            set as to what changes to make
     * @param scheduledTime the Date/Time as which the operation is to occur
     * @return Request to track the progress of the operation
     * @exception ApplicationException
     */
    public Request update(final Account account, final Date scheduledTime)
            throws RemoteException, AuthorizationException,
            SchemaViolationException, ApplicationException {
        Request request = null;
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        // The Account object itself tells the manager which values changed, through its modified
        // flags; this handle's own DN is not passed to update.
        final Account fAccount = account;
        final Date fDate = scheduledTime;
        try {
            Long processID = (Long) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            long processID = acctMgr.update(getSignedToken(),
                                    fAccount, fDate);
                            return (new Long(processID));
                        }
                    });
            request = new Request(platform, subject, processID.longValue());
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            // Unlike the other operations, SchemaViolationException and ApplicationException are
            // rethrown as the original objects here, while AuthorizationException is still wrapped
            // in a new instance with the original as cause.
            if (e instanceof SchemaViolationException)
                throw (SchemaViolationException) e;
            if (e instanceof ApplicationException)
                throw (ApplicationException) e;
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return request;
    }

    /**
     * Suspends the specified account necessitating a restore operation to enable
     * access to the account.
     * 
     * @param scheduledTime The Date/Time as which the operation is to occur
     * @return Request to track the progress of the operation
     * @exception ApplicationException
     * @see com.ibm.itim.apps.Request
     */
    public Request suspend(final Date scheduledTime) throws RemoteException,
            AuthorizationException, ApplicationException {
        // Stays null only if the submission throws; on success it holds the Request for the
        // suspension process.
        Request request = null;
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        final Date fDate = scheduledTime;
        try {
            Long processID = (Long) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // Submits the suspension for this account at the given time and
                            // returns the started process ID, which becomes the Request below.
                            long processID = acctMgr.suspend(getSignedToken(),
                                    getDistinguishedName(), fDate);
                            return new Long(processID);
                        }
                    });
            request = new Request(platform, subject, processID.longValue());
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            if (e instanceof ApplicationException)
                throw new ApplicationException(e.getMessage(), e);
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return request;
    }

    /**
     * Restores a previously suspended account.
     * 
     * @param password the password with which to initialize the newly restored
     *            account.
     * @param scheduledTime the Date/Time as which the operation is to occur
     * @return Request to track the progress of the operation
     * @exception AuthorizationException
     * @exception ApplicationException
     * @see com.ibm.itim.apps.Request
     */
    public Request restore(final String password, final Date scheduledTime)
            throws RemoteException, AuthorizationException,
            ApplicationException, InvalidPasswordException {
        Request request = null;
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        final String fPassword = password;
        final Date fDate = scheduledTime;
        try {
            Long processID = (Long) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // The password travels to the manager together with the DN and time;
                            // the restored account is set up with it, as the parameter
                            // documentation states.
                            long processID = acctMgr.restore(getSignedToken(),
                                    getDistinguishedName(), fPassword, fDate);
                            return new Long(processID);
                        }
                    });
            request = new Request(platform, subject, processID.longValue());
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            if (e instanceof ApplicationException)
                throw new ApplicationException(e.getMessage(), e);
            // A password rejected by the server is rethrown as a new InvalidPasswordException that
            // keeps the original as cause.
            if (e instanceof InvalidPasswordException)
                throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return request;
    }

    /**
     * Changes the password for the specified account
     * 
     * @param password the new password for the account
     * @return Request to track the progress of the operation
     * @exception AuthorizationException
     * @exception InvalidPasswordException
     * @exception ApplicationException
     * @see com.ibm.itim.apps.Request
     */
    public Request changePassword(final String password) throws RemoteException,
            AuthorizationException, InvalidPasswordException,
            ApplicationException {
        Request request = null;
        final com.ibm.itim.apps.ejb.account.AccountManager acctMgr = getAccountManager();
        // The account data is read and its result discarded; an ApplicationException or
        // RemoteException from that read ends the method before the password change is submitted,
        // and getData removes its own ManagedObjectImpl bean either way.
        getData();
        final String fPassword = password;
        try {
            Long processID = (Long) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // Unlike restore, no scheduled time is given, so the manager receives
                            // only the token, DN and new password.
                            long processID = acctMgr.changePassword(getSignedToken(),
                                    getDistinguishedName(), fPassword);
                            return new Long(processID);
                        }
                    });
            // The returned process ID is wrapped in a Request so the caller can track the password
            // change.
            request = new Request(platform, subject, processID.longValue());
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException)
                throw new RemoteException(e.getMessage());
            if (e instanceof AuthorizationException)
                throw new AuthorizationException(e.getMessage(), e);
            if (e instanceof ApplicationException)
                throw new ApplicationException(e.getMessage(), e);
            if (e instanceof InvalidPasswordException)
                throw new InvalidPasswordException(e.getMessage(), e);
        } finally {
            try {
                platform.doAs(platform.getSubject(),
                        new PrivilegedExceptionAction() {

                            public Object run() throws Exception {
                                acctMgr.remove();
                                return null;
                            }
                        });
            }
            catch (Throwable t) {
            }
        }
        return request;
    }

    private DistinguishedName getUser() throws ApplicationException {
        // get principal from subject
        PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
        if (principal == null)
            throw new ApplicationException(
                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

        // create distinguished name for authenticated person
        return new DistinguishedName(principal.getName());
    }

    /**
     * Get an AccountManager from the EJB cache.
     * 
     * @return account manager from the EJB cache
     */
    protected com.ibm.itim.apps.ejb.account.AccountManager getAccountManager()
            throws ApplicationException, RemoteException {

        // Returned to the caller, which owns the bean and must remove it; every operation here
        // does so in its finally block.
        com.ibm.itim.apps.ejb.account.AccountManager acctMgr = null;

        try {

            acctMgr = (com.ibm.itim.apps.ejb.account.AccountManager) platform.doAs(
                    platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // The home is looked up under its fixed cache name; the Class argument
                            // comes from the static field, filled by classForName on the first
                            // call and reused afterwards.
                            AccountManagerHome acctMgrHome = ((AccountManagerHome) platform.getEJBCache().getHome(
                                    "enroleejb.AccountManagerHome",
                                    accountManagerHomeClass != null
                                            ? accountManagerHomeClass
                                            : (accountManagerHomeClass = classForName("com.ibm.itim.apps.ejb.account.AccountManagerHome"))));
                            // Each call creates a new session bean from the home rather than
                            // reusing one.
                            return acctMgrHome.create();
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Any failure in lookup or creation is reported as an ApplicationException carrying a
            // fixed message string, with the original exception kept as cause.
            throw new ApplicationException(
                    "com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }

        return acctMgr;
    }

    /**
     * Get an ManagedObjectImpl from the EJB cache.
     * 
     * @return managed object from the EJB cache
     */
    protected ManagedObjectImpl getManagedObjectImpl() throws RemoteException,
            ApplicationException {

        ManagedObjectImpl impl = null;
        try {
            impl = (ManagedObjectImpl) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            // Same lazy Class caching as getAccountManager, using the
                            // managedObjectImplHomeClass field and the ManagedObjectImplHome name.
                            ManagedObjectImplHome implHome = ((ManagedObjectImplHome) platform.getEJBCache().getHome(
                                    "enroleejb.ManagedObjectImplHome",
                                    managedObjectImplHomeClass != null
                                            ? managedObjectImplHomeClass
                                            : (managedObjectImplHomeClass = classForName("com.ibm.itim.apps.impl.ManagedObjectImplHome"))));
                            return implHome.create();
                        }
                    });
        } catch (PrivilegedActionException pea) {
            // unwrap remote exceptions
            Exception root = pea.getException();
            // Unlike getAccountManager, the wrapping ApplicationException reuses the root
            // exception's own message, with the root kept as cause.
            throw new ApplicationException(root.getMessage(), root);
        }
        return impl;
    }

    /**
     * Builds the authentication object from the stored subject on each call, inside the doAs
     * blocks, so every remote call carries the identity this handle was constructed with.
     */
    private AuthenticationObject getSignedToken() throws ApplicationException {
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }

    /**
     * Shared by all instances; null until the first getAccountManager call assigns it, after which
     * the stored Class is reused.
     */
    private static Class accountManagerHomeClass;

    /**
     * Shared by all instances; null until the first getManagedObjectImpl call assigns it.
     */
    private static Class managedObjectImplHomeClass;

    /**
     * Loads a class by name; a missing class becomes a NoClassDefFoundError with the same message,
     * an unchecked Error that passes through doAs into PrivilegedActionException handling only if
     * wrapped, otherwise straight to the caller.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
