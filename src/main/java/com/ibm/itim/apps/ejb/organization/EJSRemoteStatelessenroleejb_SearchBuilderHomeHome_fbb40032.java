/*
 * Forwards each remote home call to the home bean object through the inherited container field, so
 * the container can act before and after every call. Each method borrows an EJSDeployedSupport
 * from the container and passes it with a fixed method index to preInvoke. It then casts the
 * returned object to the home bean type, calls the matching method on it, and records any
 * exception on the support object. Finally it calls postInvoke with the same index and hands the
 * support back. The index ties preInvoke to postInvoke, so both calls in one method must use the
 * same number.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessenroleejb_SearchBuilderHomeHome_fbb40032 extends EJSWrapper implements SearchBuilderHome {
    public EJSRemoteStatelessenroleejb_SearchBuilderHomeHome_fbb40032() throws RemoteException {
    }

    /**
     * Borrows the per-call support object for this wrapper; whatever is taken here must be
     * returned through putDeployedSupport once the call ends.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }

    /**
     * Index 0 names create to the container. The call reaches the home bean's create, which builds
     * a SearchBuilder wrapper, and that wrapper is returned. A CreateException is recorded as
     * checked and rethrown unchanged, while any other unexpected throwable is recorded as
     * unchecked and rethrown as a RemoteException carrying it as cause.
     */
    public SearchBuilder create() throws RemoteException, CreateException {
        EJSDeployedSupport ejsDepSup = container.getEJSDeployedSupport(this);

        SearchBuilder ReturnValue = null;
        try {
            EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032 __bean = (EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032) container
                    .preInvoke(this, 0, ejsDepSup);
            ReturnValue = __bean.create();
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (CreateException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // Nested finally: the support object is handed back even when postInvoke itself
            // throws, so a failing postInvoke cannot keep it from being returned.
            try {
                container.postInvoke(this, 0, ejsDepSup);
            } finally {
                container.putEJSDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 1; the only declared exception is RemoteException, so any other throwable from the
     * bean is recorded as unchecked and wrapped in a new RemoteException.
     */
    public EJBMetaData getEJBMetaData() throws RemoteException {
        EJSDeployedSupport ejsDepSup = container.getEJSDeployedSupport(this);

        EJBMetaData ReturnValue = null;
        try {
            EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032 __bean = (EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032) container
                    .preInvoke(this, 1, ejsDepSup);
            ReturnValue = __bean.getEJBMetaData();
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, ejsDepSup);
            } finally {
                container.putEJSDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 2, following the same sequence as getEJBMetaData; the handle comes straight from the
     * home bean.
     */
    public HomeHandle getHomeHandle() throws RemoteException {
        EJSDeployedSupport ejsDepSup = container.getEJSDeployedSupport(this);

        HomeHandle ReturnValue = null;
        try {
            EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032 __bean = (EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032) container
                    .preInvoke(this, 2, ejsDepSup);
            ReturnValue = __bean.getHomeHandle();
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, ejsDepSup);
            } finally {
                container.putEJSDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Indices 3 and 4 keep the two remove overloads apart for the container, one taking any object
     * and one taking a Handle; a RemoveException passes through to the caller as a checked
     * exception.
     */
    public void remove(Object obj) throws RemoteException, RemoveException {
        EJSDeployedSupport ejsDepSup = container.getEJSDeployedSupport(this);

        try {
            EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032 __bean = (EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032) container
                    .preInvoke(this, 3, ejsDepSup);
            __bean.remove(obj);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (RemoveException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, ejsDepSup);
            } finally {
                container.putEJSDeployedSupport(ejsDepSup);
            }
        }
    }

    public void remove(Handle obj) throws RemoteException, RemoveException {
        EJSDeployedSupport ejsDepSup = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032 __bean = (EJSStatelessenroleejb_SearchBuilderHomeHomeBean_fbb40032) container
                    .preInvoke(this, 4, ejsDepSup);
            __bean.remove(obj);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (RemoveException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, ejsDepSup);
            } finally {
                container.putEJSDeployedSupport(ejsDepSup);
            }
        }
    }
}
