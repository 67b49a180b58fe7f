/*
 * Serves the remote home interface of the entity-manager bean, with the same borrow, preInvoke,
 * delegate, postInvoke and return cycle for each method. The fixed indices are 0 create, 1
 * getEJBMetaData, 2 getHomeHandle, 3 remove by Object and 4 remove by Handle. They must match
 * between preInvoke and postInvoke within one call. CreateException and RemoveException are
 * recorded as checked and rethrown, while any other Throwable is recorded as unchecked and
 * rethrown inside a RemoteException.
 */
package com.ibm.itim.apps.ejb.domain;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_EntityManagerHomeHome_8277e68a extends EJSWrapper implements EntityManagerHome {

    public EJSRemoteStatelessenroleejb_EntityManagerHomeHome_8277e68a() throws RemoteException {
    }

    /**
     * Each method takes one support object here and returns it through putDeployedSupport in its
     * innermost finally.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }

    public EntityManager create() throws javax.ejb.CreateException, RemoteException {
        EJSDeployedSupport s = getDeployedSupport();
        EntityManager result = null;

        try {
            // The object from preInvoke is this wrapper's home bean, whose create returns the
            // EntityManager wrapper.
            result = ((EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a) container.preInvoke(this, 0, s)).create();
        } catch (javax.ejb.CreateException ex) {
            // The catch order differs from the message-manager home, but CreateException and
            // RemoteException are unrelated types, so the outcome is the same.
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // Wrapping keeps the original Throwable as the cause, so the caller's RemoteException
            // still shows what the bean raised.
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // postInvoke runs in its own try so a failure there still lets putDeployedSupport
            // release the support object.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    public javax.ejb.EJBMetaData getEJBMetaData() throws RemoteException {
        EJSDeployedSupport s = getDeployedSupport();
        javax.ejb.EJBMetaData result = null;

        try {
            // Index 1 returns the bean's metadata; only RemoteException is declared, so there is
            // no checked branch.
            result = ((EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a) container.preInvoke(this, 1, s)).getEJBMetaData();
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    public javax.ejb.HomeHandle getHomeHandle() throws RemoteException {
        EJSDeployedSupport s = getDeployedSupport();
        javax.ejb.HomeHandle result = null;

        try {
            // Index 2 returns a handle that can later find this home again.
            result = ((EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a) container.preInvoke(this, 2, s)).getHomeHandle();
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    public void remove(Object above0) throws RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a) container.preInvoke(this, 3, s)).remove(above0);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void remove(javax.ejb.Handle above0) throws RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = getDeployedSupport();

        // Index 4 is the Handle form of remove and must keep its own number for the container.
        try {
            ((EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a) container.preInvoke(this, 4, s)).remove(above0);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

}
