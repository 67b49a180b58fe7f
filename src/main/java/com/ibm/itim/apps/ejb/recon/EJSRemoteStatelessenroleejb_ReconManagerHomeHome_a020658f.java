/*
 * Remote home entry point for reconciliation manager beans. Each call borrows per-call support
 * state from the container, starts the call under a fixed method index, forwards to the matching
 * home bean method, and then ends the call and returns the support state in nested finally blocks.
 * Exceptions the method declares, other than RemoteException, are recorded as checked and rethrown
 * unchanged. Any other throwable is recorded as unchecked and rethrown wrapped in a
 * RemoteException.
 */
package com.ibm.itim.apps.ejb.recon;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelessenroleejb_ReconManagerHomeHome_a020658f extends EJSWrapper implements ReconManagerHome {

    public EJSRemoteStatelessenroleejb_ReconManagerHomeHome_a020658f() throws java.rmi.RemoteException {
        super();
    }

    /**
     * Borrows a support object from the container for one call. The methods below borrow and
     * return it by calling the container directly rather than through these helpers.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }

    public ReconManager create() throws javax.ejb.CreateException, java.rmi.RemoteException {
        // Taken before the try so that preInvoke, the exception setters and postInvoke all work on
        // the same object.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        ReconManager r = null;
        try {
            // preInvoke with index 0 starts the call and yields the home bean, which is cast to
            // the concrete home class so its create can run. The indexes are create 0,
            // getEJBMetaData 1, getHomeHandle 2, remove by key 3 and remove by handle 4, and each
            // postInvoke must repeat its method's index.
            r = ((EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f)container.preInvoke(this, 0, s)).create();
        } catch (javax.ejb.CreateException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // A runtime exception or error from the bean reaches the caller only as a
            // RemoteException, with the original kept as its cause.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // The nested finally returns the support object to the container even when postInvoke
            // itself throws.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return r;
    }

    public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.EJBMetaData r = null;
        try {
            r = ((EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f)container.preInvoke(this, 1, s)).getEJBMetaData();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return r;
    }

    public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        javax.ejb.HomeHandle r = null;
        try {
            r = ((EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f)container.preInvoke(this, 2, s)).getHomeHandle();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return r;
    }

    /**
     * Removal by key and removal by handle both go through the home bean. A RemoveException is
     * marked checked and rethrown unchanged.
     */
    public void remove(Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f)container.preInvoke(this, 3, s)).remove(primaryKey);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(javax.ejb.Handle handle) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelessenroleejb_ReconManagerHomeHomeBean_a020658f)container.preInvoke(this, 4, s)).remove(handle);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
