/*
 * Serves the remote home interface of the message-manager bean. Each home method borrows a
 * per-call EJSDeployedSupport from the container and calls preInvoke with its fixed method index
 * to get the home bean. It then delegates to that bean and closes the call with postInvoke before
 * handing the support object back. The index must be the same in preInvoke and postInvoke: 0
 * create, 1 getEJBMetaData, 2 getHomeHandle, 3 and 4 the two remove overloads. Declared checked
 * exceptions are recorded as checked and rethrown, while any other Throwable is recorded as
 * unchecked and rethrown wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.bundles;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_I18NMessageManagerHomeHome_2b22185c extends EJSWrapper implements I18NMessageManagerHome {

    public EJSRemoteStatelessenroleejb_I18NMessageManagerHomeHome_2b22185c() throws RemoteException {
    }

    /**
     * Borrows the per-invocation support object from the container; every call site pairs it with
     * putDeployedSupport in a finally block, so it goes back even when the bean method throws.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }

    /**
     * Index 0 names create to the container; the same number must reach postInvoke so the
     * container closes the call it opened.
     */
    public I18NMessageManager create() throws RemoteException, javax.ejb.CreateException {
        EJSDeployedSupport s = getDeployedSupport();
        I18NMessageManager result = null;

        try {
            // preInvoke hands back the home bean bound to this wrapper, and that bean builds the
            // new business wrapper.
            result = ((EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c) container.preInvoke(this, 0, s)).create();
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.CreateException ex) {
            // CreateException is part of the declared contract, so it is recorded as checked and
            // passed to the caller unchanged.
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // The failure is recorded before wrapping so postInvoke sees it, and the caller gets a
            // RemoteException with the original as its cause.
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // The nested try makes putDeployedSupport run even if postInvoke itself throws, so the
            // support object is never left checked out.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return result;
    }

    /**
     * Index 1; RemoteException is the only declared exception, so this method has no
     * checked-exception branch.
     */
    public javax.ejb.EJBMetaData getEJBMetaData() throws RemoteException {
        EJSDeployedSupport s = getDeployedSupport();
        javax.ejb.EJBMetaData result = null;

        try {
            result = ((EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c) container.preInvoke(this, 1, s)).getEJBMetaData();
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
            result = ((EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c) container.preInvoke(this, 2, s)).getHomeHandle();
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

    /**
     * Index 3 is the Object overload; RemoveException is recorded as checked and rethrown, like
     * CreateException in create.
     */
    public void remove(Object above0) throws RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c) container.preInvoke(this, 3, s)).remove(above0);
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

    /**
     * Index 4 is the Handle overload; it keeps its own index so the container can tell the two
     * remove overloads apart.
     */
    public void remove(javax.ejb.Handle above0) throws RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport s = getDeployedSupport();

        try {
            ((EJSStatelessenroleejb_I18NMessageManagerHomeHomeBean_2b22185c) container.preInvoke(this, 4, s)).remove(above0);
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
