/*
 * Gives a caller access to the remote migration beans for exporting data and tracking the
 * resulting process. Each public operation does the same steps: it resolves the caller's
 * authentication object from the stored Subject and obtains a MigrationManager or
 * MigrationStatusManager bean. It then calls the bean inside platform.doAs under the platform's
 * own subject and caches the bean's Handle so later calls reach the same bean. getMigrationManager
 * and getMigrationStatusManager turn a cached handle back into a bean, probe it with test(), and
 * create a new bean when the probe fails. The info field carries the process information from
 * export through getStatus, cancel and clearStatus, so export must run before the status calls
 * have an operation to refer to.
 */
package com.ibm.itim.apps.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.migration.ExportParameters;
import com.ibm.itim.apps.ejb.migration.MigrationManager;
import com.ibm.itim.apps.ejb.migration.MigrationManagerHome;
import com.ibm.itim.apps.ejb.migration.MigrationProcessInfo;
import com.ibm.itim.apps.ejb.migration.MigrationStatusManager;
import com.ibm.itim.apps.ejb.migration.MigrationStatusManagerHome;
import com.ibm.itim.apps.impl.EJBCache;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;

import javax.ejb.Handle;
import javax.security.auth.Subject;

/**
 * This is an ITIM specific class responsible for exporting data from a Provisioning Application. 
 */
public class ExportManager {
    /**
     * Used only to find the caller's principal and authentication object; every doAs call runs
     * under platform.getSubject() instead.
     */
    private Subject subject;
    /**
     * Holds the implementation registered under the given context's ID, not the PlatformContext
     * object passed in, because the EJB cache and doAs are reached through it.
     */
    private PlatformContextImpl platform;
    /**
     * Process information of the most recent export, getStatus or cancel result; getStatus and
     * clearStatus send it back to the status bean to name the operation.
     */
    private MigrationProcessInfo info = null;
    /**
     * Handle of the migration bean reached by the last successful call; null makes the next
     * getMigrationManager create a new bean, and transient keeps it out of serialized state.
     */
    private transient Handle handleMigrationBean;
    /**
     * Handle of the status bean, handled the same way as handleMigrationBean and reset to null by
     * clearStatus.
     */
    private transient Handle handleMigrationStatusBean;
    
    /**
     * Class objects filled on first use by the inline null checks that call loadClass; after that
     * the cached value is reused.
     */
    static Class migrationStatusManagerHomeClass;
    static Class migrationManagerHomeClass;
    static Class migrationManagerClass;
    static Class migrationStatusManagerClass;

    
    /**
     * Initializes the class with the current context in order to provide access objects in the container for executing methods on the Migration Manager.
     * @param platform the PlatformContext instance
     * @param subject the Subject from the caller's context 
     */

    public ExportManager(PlatformContext platform, Subject subject) {

        this.subject = subject;
        // The context's ID is the key for looking up the implementation that holds the EJB cache
        // and the platform subject.
        this.platform = PlatformContextImplManager.getInstance().get(platform.getID());

    }

    // the following methods are used internally to instantiate the migration EJB remote objects
    private MigrationStatusManager createMigrationStatusManager() throws RemoteException,
            ApplicationException {
        try {
            // Home lookup and create run under the platform subject; any failure inside the action
            // arrives wrapped in PrivilegedActionException and is rethrown as ApplicationException
            // with the original as its cause.
            MigrationStatusManager migrationStatusManager = (MigrationStatusManager) platform
                    .doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            // Looks up the home under its registered name in the platform's EJB
                            // cache, passing the home interface class so the cache can narrow the
                            // result.
                            MigrationStatusManagerHome msmgrHome = (MigrationStatusManagerHome) platform
                                    .getEJBCache().getHome(
                                            "wf_ejb.enroleejb.MigrationStatusManagerHome",
                                            (migrationStatusManagerHomeClass == null) ? (migrationStatusManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.migration.MigrationStatusManagerHome"))
                                                    : migrationStatusManagerHomeClass);
                            // A new bean is created on each call here; its handle is cached only
                            // later, by the public method that uses it.
                            MigrationStatusManager msmgr = msmgrHome.create();

                            return msmgr;
                        }
                    });
            return migrationStatusManager;
        } catch (PrivilegedActionException e) {
            Exception ex = e.getException();
            throw new ApplicationException(ex.getMessage(), ex);
        }
    }

    private MigrationManager createMigrationManager() throws RemoteException, ApplicationException {
        try {
            // Same creation path as createMigrationStatusManager, but for the migration bean's
            // home and interface.
            MigrationManager migrationManager = (MigrationManager) platform.doAs(platform
                    .getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    MigrationManagerHome mgrHome = (MigrationManagerHome) platform.getEJBCache()
                            .getHome("wf_ejb.enroleejb.MigrationManagerHome",
                                    (migrationManagerHomeClass == null) ? (migrationManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.migration.MigrationManagerHome"))
                                            : migrationManagerHomeClass);
                    MigrationManager mgr = mgrHome.create();

                    return mgr;
                }
            });
            return migrationManager;
        } catch (PrivilegedActionException e) {
            Exception ex = e.getException();
            throw new ApplicationException(ex.getMessage(), ex);
        }
    }

    // the following methods use a lazy initialization to access the remote EJB object from the
    // cached handle, creating it through the home remote interface when needed
    private MigrationManager getMigrationManager() throws ApplicationException, RemoteException {
        // Resolves the cached handle when present, then probes the bean with test() inside doAs.
        // If the probe throws, for example because the bean timed out, the exception arrives as
        // PrivilegedActionException and the catch below creates a fresh bean. With no handle the
        // bean is created directly, so the first call after construction or after export clears
        // the handle always yields a new bean.
        MigrationManager migrationManager = null;
        MigrationManager mgr = null;

        try {
            if (handleMigrationBean != null) {
                mgr = (MigrationManager) EJBCache.getEJBObject(handleMigrationBean,
                        (migrationManagerClass == null) ? (migrationManagerClass = loadClass("com.ibm.itim.apps.ejb.migration.MigrationManager"))
                                : migrationManagerClass);
                // using the handle the EJB may have timed out requiring us to do recreate it. This is tested by
                // calling the "test" method
                final MigrationManager manager = mgr;
                // Locking on the bean object keeps threads that share this instance from calling
                // the same bean at the same time; every later call on the manager takes the same
                // lock.
                synchronized (manager) {
                    platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                manager.test();
                            }
                            return null;
                        }
                    });
                    // Reached only when test() returned normally, so the bean from the cached
                    // handle is known to answer.
                    migrationManager = mgr;
                }
            } else {
                // no handle yet -- create the EJB
                migrationManager = createMigrationManager();
            }

        } catch (PrivilegedActionException e) {
            // the Handle is no longer usable -- create again
            migrationManager = createMigrationManager();
        }
        return migrationManager;
    }

    /**
     * Status-bean counterpart of getMigrationManager: probe the bean from the cached handle with
     * test() and create a new one when the handle is null or the probe fails.
     */
    private MigrationStatusManager getMigrationStatusManager() throws ApplicationException,
            RemoteException {
        MigrationStatusManager migrationStatusManager = null;
        MigrationStatusManager mgr = null;

        try {
            if (handleMigrationStatusBean != null) {
                mgr = (MigrationStatusManager) EJBCache.getEJBObject(handleMigrationStatusBean,
                        (migrationStatusManagerClass == null) ? (migrationStatusManagerClass = loadClass("com.ibm.itim.apps.ejb.migration.MigrationStatusManager"))
                                : migrationStatusManagerClass);
                // using the handle the EJB may have timed out requiring us to do recreate it. This is tested by
                // calling the "test" method
                final MigrationStatusManager manager = mgr;
                synchronized (manager) {
                    platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                manager.test();
                            }
                            return null;
                        }
                    });
                    migrationStatusManager = mgr;
                }
            } else {
                // no handle yet -- create the EJB
                migrationStatusManager = createMigrationStatusManager();
            }

        } catch (PrivilegedActionException e) {
            // the Handle is no longer usable -- create again
            migrationStatusManager = createMigrationStatusManager();
        }
        return migrationStatusManager;
    }

    private AuthenticationObject getAuthenticationObject() throws ApplicationException {
        // Uses the Subject given to the constructor, not the platform subject, so the server sees
        // the caller's authentication object.
        PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);

        // A null principal means the Subject carries no platform principal; the exception message
        // is a resource key rather than display text.
        if (principal == null) {
            // instance was not called within a valid subject context
            throw new ApplicationException(
                    "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
        }
        AuthenticationObject authenticationObject = principal.getAuthenticationObject();

        return authenticationObject;
    }

    // the below methods call the underlying operations of the migration EJBs

    public List getAllLifecycleOperations() throws RemoteException, ApplicationException {
        // Authentication is resolved before any bean is obtained, so a caller without a principal
        // fails before any remote call is made.
        AuthenticationObject auth = getAuthenticationObject();
        final MigrationManager manager = getMigrationManager();
        List result = null;
        final AuthenticationObject auth1 = auth;
        try {
            // The query runs first; the handle is stored only after it succeeds, so the cached
            // handle always belongs to a bean that has just answered.
            result = (List) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    List allLifecycleOperations;
                    synchronized (manager) {
                        allLifecycleOperations = manager.getAllLifecycleOperations(auth1);
                    }
                    return allLifecycleOperations;
                }
            });
            // Caching the handle lets the next call reuse this bean through getMigrationManager
            // instead of creating a new one.
            handleMigrationBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // Remote and application failures from inside the action are unwrapped and rethrown
            // with their original types.
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return result;
    }

    /**
     * Same sequence as getAllLifecycleOperations: authenticate, get the bean, query, then cache
     * the bean's handle.
     */
    public List getAllLifecycleRules() throws RemoteException, ApplicationException {
        AuthenticationObject auth = getAuthenticationObject();
        final MigrationManager manager = getMigrationManager();
        final AuthenticationObject auth1 = auth;
        List result = null;
        try {
            result = (List) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    List allLifecycleRules;
                    synchronized (manager) {
                        allLifecycleRules = manager.getAllLifecycleRules(auth1);
                    }
                    return allLifecycleRules;

                }
            });
            handleMigrationBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return result;
    }

    /**
     * Same sequence as getAllLifecycleOperations, returning the adoption policies reported by the
     * migration bean.
     */
    public List getAllAdoptionPolicies() throws RemoteException, ApplicationException {
        AuthenticationObject auth = getAuthenticationObject();
        final MigrationManager manager = getMigrationManager();
        final AuthenticationObject auth1 = auth;
        List result = null;
        try {
            result = (List) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    List allAdoptionPolicies;
                    synchronized (manager) {
                        allAdoptionPolicies = manager.getAllAdoptionPolicies(auth1);
                    }
                    return allAdoptionPolicies;
                }
            });
            handleMigrationBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return result;
    }

    /**
     * Sends the given data object to the migration bean and returns the dependency graph it
     * builds, then caches that bean's handle like the other queries.
     */
    public DataGraph getDependencies(final DataObject obj) throws RemoteException,
            ApplicationException {
        DataGraph result = null;
        // The anonymous action can only read final locals, so the argument is captured under this
        // name.
        final DataObject root = obj;
        final AuthenticationObject auth = getAuthenticationObject();
        final MigrationManager manager = getMigrationManager();
        try {
            result = (DataGraph) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    DataGraph dependencies = null;
                    synchronized (manager) {
                        dependencies = manager.getDependencies(auth, root);
                    }
                    return dependencies;
                }
            });
            handleMigrationBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return result;
    }

    /**
     * Submits an export operation for the given data graph.
     * 
     * @param graph
     *            the data graph of the objects to export
     * @return the process information of the submitted operation
     * @throws ApplicationException
     */
    public MigrationProcessInfo export(final DataGraph graph) throws RemoteException,
            ApplicationException {
        try {
            final AuthenticationObject auth = getAuthenticationObject();

            // Clearing the handle makes getMigrationManager create a new bean instead of reusing
            // one from earlier queries, so each export is submitted through its own bean.
            handleMigrationBean = null;

            final MigrationManager manager = getMigrationManager();
            // The handle is fetched before submission because ExportParameters carries it to the
            // server along with the graph.
            handleMigrationBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
            // Bundles the graph to export with the handle of the bean that submits it.
            final ExportParameters params = new ExportParameters();

            params.setDataGraph(graph);
            params.setEJBHandle(handleMigrationBean);

            // The returned process information replaces info, so later getStatus, cancel and
            // clearStatus calls refer to this export.
            info = (MigrationProcessInfo) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            MigrationProcessInfo info;
                            synchronized (manager) {
                                info = manager.submitOperation(auth, params);
                            }
                            return info;
                        }
                    });

        } catch (IOException ioe) {
            throw new ApplicationException(ioe.getMessage());
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return info;
}

public void clearStatus() throws RemoteException, ApplicationException {
        // first clear any status from server and the client
        try {
            // Uses the status bean, not the migration bean, to delete the server-side status
            // recorded for the current info.
            final AuthenticationObject auth = getAuthenticationObject();
            final MigrationStatusManager manager = getMigrationStatusManager();
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {

                public Object run() throws Exception {
                    synchronized (manager) {
                        // info is sent as it stands: whatever export or the last getStatus or
                        // cancel stored.
                        manager.delete(auth, info);
                    }
                    return null;
                }
            });

            // just set me to null
            handleMigrationStatusBean = null;

            } catch (PrivilegedActionException pe) {
                Exception e = pe.getException();
                if (e instanceof RemoteException) {
                    throw (RemoteException) e;
                } else if (e instanceof ApplicationException) {
                    throw (ApplicationException) e;
            }
        }
}

public MigrationProcessInfo getStatus() throws RemoteException, ApplicationException {
        try {
            // Asks the status bean for the current state of the operation described by info and
            // overwrites info with the answer. For example, export stores the submitted info, and
            // each getStatus call replaces it with a newer snapshot that later calls send back.
            final AuthenticationObject auth = getAuthenticationObject();
            final MigrationStatusManager manager = getMigrationStatusManager();
            info = (MigrationProcessInfo) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            MigrationProcessInfo status;
                            synchronized (manager) {
                                status = manager.getStatus(auth, info);
                            }
                            return status;
                        }
                    });
            // As with the migration queries, the status handle is cached only after the status
            // call succeeds.
            handleMigrationStatusBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }

        return info;
    }

    /**
     * cancelOperation receives only the authentication object, so the operation is chosen by the
     * bean itself. The bean used is the one whose handle is cached, which after export is the
     * submitting bean unless its test() probe failed and a new bean was created.
     */
    public MigrationProcessInfo cancel() throws RemoteException, ApplicationException {
        try {
            final AuthenticationObject auth = getAuthenticationObject();
            final MigrationManager manager = getMigrationManager();
            // The cancellation result replaces info, so a later getStatus or clearStatus sends it
            // back to the status bean.
            info = (MigrationProcessInfo) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            MigrationProcessInfo info;
                            synchronized (manager) {
                                info = manager.cancelOperation(auth);
                            }

                            return info;
                        }
                    });
            // The handle is cached again after the call, as in the query methods.
            handleMigrationBean = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            Handle handle;
                            synchronized (manager) {
                                handle = manager.getHandle();
                            }
                            return handle;
                        }
                    });
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return info;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the inline class
     * caches can call this helper where no checked exception is declared.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
