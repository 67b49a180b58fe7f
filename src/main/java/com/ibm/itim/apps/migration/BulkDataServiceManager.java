/*
 * Gives callers access to a remote bulk data store: listing, creating and deleting items, and
 * reading or writing their contents through streams. Each public operation first resolves the
 * caller's authentication object, then obtains a BulkDataManager bean. The bean behind the cached
 * handle is reused when it still answers a test call; otherwise a new one is created from its
 * home. The bean call runs under the platform's own subject through doAs, and the handle is
 * refreshed afterwards so the next call can reuse that bean. BulkDataInputStream and
 * BulkDataOutputStream hold this manager and call back into the protected read and write overloads
 * to move the actual bytes.
 */
package com.ibm.itim.apps.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.migration.BulkDataBlock;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.apps.ejb.migration.BulkDataIterator;
import com.ibm.itim.apps.ejb.migration.BulkDataManager;
import com.ibm.itim.apps.ejb.migration.BulkDataManagerHome;
import com.ibm.itim.apps.impl.EJBCache;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.webclient.util.ITIMPlatformContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.List;

import javax.ejb.Handle;
import javax.security.auth.Subject;

public class BulkDataServiceManager {

    /**
     * Consulted only when auth is null, to find the PlatformPrincipal that supplies the
     * authentication object.
     */
    private Subject subject;
    /**
     * Registered implementation for the platform ID. Its subject, not the caller's, runs every
     * bean call, and its EJB cache supplies the bean home.
     */
    private PlatformContextImpl platform;
    /**
     * Set only by the second constructor. When present it is passed to the bean unchanged and the
     * subject is never consulted.
     */
    private AuthenticationObject auth;
    /**
     * Handle of the bean used by the last successful call. While null, the next call creates a new
     * bean instead of reconnecting.
     */
    private transient Handle handle;

    /**
     * Creates a new BulkDataServiceManager for the calling user.
     * 
     * @param platform
     *            The platform.
     * @param subject
     *            The subject.
     */
    public BulkDataServiceManager(PlatformContext platform, Subject subject) {
        this.subject = subject;
        // Only the ID of the passed context is used; the implementation registered under that ID
        // is what gets stored.
        this.platform = PlatformContextImplManager.getInstance().get(
                platform.getID());
    }

    public BulkDataServiceManager(AuthenticationObject authobj)
            throws RemoteException, ApplicationException {
        this.auth = authobj;
        // The platform comes from the process-wide context rather than a parameter, so subject
        // stays null and every call relies on authobj.
        PlatformContext platformctx = ITIMPlatformContext.getInstance();
        this.platform = PlatformContextImplManager.getInstance().get(
                platformctx.getID());
    }

    /**
     * Creates and returns a new BulkDataManager interface to work with.
     * 
     * @return A new BulkDataManager interface.
     *  
     */
    private BulkDataManager createBulkDataManager() throws RemoteException,
            ApplicationException {
        try {
            return (BulkDataManager) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            // The home is looked up by name through the EJB cache. Its class is
                            // loaded once into a static field, which the assignment inside the
                            // conditional fills on first use.
                            BulkDataManagerHome home = (BulkDataManagerHome) platform
                                    .getEJBCache()
                                    .getHome(
                                            "wf_ejb.enroleejb.BulkDataManagerHome",
                                            bulkDataManagerHomeClass != null ? bulkDataManagerHomeClass
                                                    : (bulkDataManagerHomeClass = loadClass(BulkDataManagerHome.class
                                                            .getName())));
                            return home.create();
                        }
                    });
        } catch (PrivilegedActionException e) {
            // Unwraps the exception thrown inside run, so the ApplicationException carries the
            // root cause's message and the cause itself.
            Exception root = e.getException();
            throw new ApplicationException(root.getMessage(), root);
        }
    }

    private AuthenticationObject getAuthenticationObject()
            throws ApplicationException {
        if (auth != null) {
            return auth;
        } else {
            PlatformPrincipal principal = PlatformPrincipal
                    .getPrincipal(subject);
            // A subject with no PlatformPrincipal has no authentication object, so the operation
            // is refused with this message key.
            if (principal == null)
                throw new ApplicationException(
                        "com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
            else
                return principal.getAuthenticationObject();
        }
    }

    private BulkDataManager getBulkDataManager() throws ApplicationException,
            RemoteException {
        BulkDataManager result = null;

        // try to reuse existing instance
        try {
            if (handle != null) {
                // Reconnects to the bean behind the cached handle, loading and caching the bean
                // interface class the same way as the home class.
                final BulkDataManager manager = (BulkDataManager) EJBCache
                        .getEJBObject(
                                handle,
                                bulkDataManagerClass != null ? bulkDataManagerClass
                                        : (bulkDataManagerClass = loadClass(BulkDataManager.class
                                                .getName())));
                synchronized (manager) {
                    platform.doAs(platform.getSubject(),
                            new PrivilegedExceptionAction() {
                                public Object run() throws Exception {
                                    synchronized (manager) {
                                        // A cheap call that proves the reconnected reference still
                                        // works. Any failure is wrapped in
                                        // PrivilegedActionException and reaches the catch below,
                                        // which replaces the bean.
                                        manager.test();
                                    }
                                    return null;
                                }
                            });
                    result = manager;
                }
            } else {
                result = createBulkDataManager();
            }
        }

        // re-create if the handle and/or reference is invalid
        catch (PrivilegedActionException e) {
            // Only failures inside doAs land here. A RemoteException or ApplicationException from
            // creating the bean propagates to the caller.
            result = createBulkDataManager();
        }

        return result;
    }

    public List getAvailable() throws RemoteException, ApplicationException {
        List descriptors = null;
        try {
            // The authentication object is resolved before the bean, so a subject without a
            // principal fails before any remote work is done.
            final AuthenticationObject auth = getAuthenticationObject();
            final BulkDataManager manager = getBulkDataManager();
            descriptors = (List) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                // Holding the bean's monitor serializes calls on the same
                                // reference, since the stream classes and other callers share one
                                // manager.
                                return manager.getAvailable(auth);
                            }
                        }
                    });
            // Refreshes the cached handle only after the operation succeeded. A failed call leaves
            // the previous handle, which the next test call then checks.
            handle = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                return manager.getHandle();
                            }
                        }
                    });
        } catch (PrivilegedActionException pe) {
            // Unwraps the checked exception from run and rethrows it with its declared type.
            Exception e = pe.getException();
            if (e instanceof RemoteException) {
                throw (RemoteException) e;
            } else if (e instanceof ApplicationException) {
                throw (ApplicationException) e;
            }
        }
        return descriptors;
    }

    public void delete(final BulkDataDescriptor desc) throws RemoteException,
            ApplicationException {
        try {
            final AuthenticationObject auth = getAuthenticationObject();
            final BulkDataManager manager = getBulkDataManager();
            final BulkDataDescriptor descriptor = desc;
            platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                // The descriptor identifies the item to remove; the authentication
                                // object is sent with it for the bean to use.
                                manager.delete(auth, descriptor);
                            }
                            return null;
                        }
                    });
            handle = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                return manager.getHandle();
                            }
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
    }

    /**
     * Clears the cached handle before returning the stream, so the first block request of the new
     * stream creates a fresh bean instead of reusing the last one.
     */
    public InputStream read(BulkDataDescriptor desc) throws RemoteException,
            ApplicationException {

        // drop the cached handle so a fresh manager is obtained for reading
        handle = null;

        InputStream inputStream = new BulkDataInputStream(this, desc);
        return inputStream;
    }

    /**
     * Fetches one block for BulkDataInputStream at the iterator's offset and requested length. For
     * example, for an item of size 250000 the stream's first single-byte read asks for offset 0
     * and length 250000. It adds the returned block length to its offset and asks again for the
     * remaining length until the buffer is full or a call yields no bytes.
     */
    protected BulkDataBlock read(BulkDataDescriptor desc, BulkDataIterator itr)
            throws RemoteException, ApplicationException {
        BulkDataBlock dataBlock = null;
        try {
            final AuthenticationObject auth = getAuthenticationObject();
            final BulkDataManager manager = getBulkDataManager();
            final BulkDataDescriptor descriptor = desc;

            int size = 100000;

            if (desc.getSize() < 100000) {
                size = desc.getSize();
            }
            final BulkDataIterator iterator = itr;
            dataBlock = (BulkDataBlock) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                // The bean decides how many bytes the block holds; the caller
                                // reads that count from the block's length.
                                return manager.retrieve(auth, descriptor,
                                        iterator);
                            }
                        }
                    });
            handle = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                return manager.getHandle();
                            }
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
        return dataBlock;
    }

    /**
     * Registers a new item from the given descriptor and returns the descriptor the bean gives
     * back, which callers should use for later reads and writes.
     */
    public BulkDataDescriptor create(final BulkDataDescriptor desc)
            throws RemoteException, ApplicationException {
        BulkDataDescriptor created = null;
        try {
            final AuthenticationObject auth = getAuthenticationObject();
            final BulkDataManager manager = getBulkDataManager();
            final BulkDataDescriptor descriptor = desc;
            created = (BulkDataDescriptor) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                return manager.create(auth, descriptor);
                            }
                        }
                    });
            handle = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                return manager.getHandle();
                            }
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
        return created;
    }

    public OutputStream write(BulkDataDescriptor desc)
            throws RemoteException, ApplicationException {
        // No remote call happens here. The returned stream buffers every byte in memory and sends
        // them only when it is closed.
        OutputStream outputStream = new BulkDataOutputStream(this, desc);
        return outputStream;
    }

    /**
     * Called by BulkDataOutputStream on close with the whole buffered content as one block, after
     * the descriptor's size has been set to that content's length.
     */
    protected BulkDataIterator write(final BulkDataDescriptor desc,
            final BulkDataBlock dataBlock) throws RemoteException,
            ApplicationException {
        BulkDataIterator iterator = null;
        try {
            final AuthenticationObject auth = getAuthenticationObject();
            final BulkDataManager manager = getBulkDataManager();
            final BulkDataDescriptor descriptor = desc;
            final BulkDataBlock data = dataBlock;
            iterator = (BulkDataIterator) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                // The bean stores the block under the descriptor and returns an
                                // iterator, which is passed back to the caller unchanged.
                                return manager.add(auth, descriptor, data);
                            }
                        }
                    });
            handle = (Handle) platform.doAs(platform.getSubject(),
                    new PrivilegedExceptionAction() {
                        public Object run() throws Exception {
                            synchronized (manager) {
                                return manager.getHandle();
                            }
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
        return iterator;
    }

    /**
     * Filled lazily by the conditional assignments above and shared by all instances. Two threads
     * racing here would both load the same class, which is harmless.
     */
    private static Class bulkDataManagerHomeClass;
    private static Class bulkDataManagerClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as an error so the method can be used inside expressions without a try
            // block; a missing bean interface class then fails the call with an error rather than
            // a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
