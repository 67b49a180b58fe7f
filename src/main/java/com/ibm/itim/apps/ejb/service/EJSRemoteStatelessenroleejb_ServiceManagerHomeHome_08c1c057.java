/*
 * Remote home wrapper for the service manager bean. Each public method takes a per-call
 * EJSDeployedSupport from the inherited container and passes it to preInvoke with a fixed method
 * index. It casts the object that preInvoke returns to
 * EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 and forwards the call to it. It then
 * runs postInvoke with the same index and hands the support object back. Declared checked
 * exceptions are recorded on the support object and rethrown unchanged. Any Throwable that is
 * neither a RemoteException nor a declared exception is recorded as unchecked and rethrown inside
 * a RemoteException. The indices are 0 create, 1 getEJBMetaData, 2 getHomeHandle, 3 remove(Object)
 * and 4 remove(Handle).
 */
package com.ibm.itim.apps.ejb.service;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.EJBMetaData;
import javax.ejb.HomeHandle;

public class EJSRemoteStatelessenroleejb_ServiceManagerHomeHome_08c1c057 extends EJSWrapper implements ServiceManagerHome {

    /**
     * The constructor does no setup, yet every method dereferences the inherited container field,
     * so that field must be set before the first call or the call fails with a
     * NullPointerException.
     */
    public EJSRemoteStatelessenroleejb_ServiceManagerHomeHome_08c1c057()
                    throws RemoteException {
    }

    /**
     * Returns the container's per-call support object for this wrapper; each one taken should go
     * back through putDeployedSupport, just as each method below returns its own in a finally
     * block.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
        container.putEJSDeployedSupport(deployedSupport);
    }

    /**
     * Container method.
     */
    public ServiceManager create()
                    throws RemoteException,
                    javax.ejb.CreateException {
        // Fetched before the try so that the finally block always has it for postInvoke and for
        // returning it, even when preInvoke itself throws.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Starts as null because Java requires it to be definitely assigned, and it is only set
        // inside the try but read after the finally.
        ServiceManager result = null;
        try {
            // Index 0 tells preInvoke which method is running; if the object returned were not
            // this home bean class, the ClassCastException would fall to the Throwable branch and
            // reach the client as a RemoteException.
            EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 beanRef = (EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057) container
                            .preInvoke(this,
                                            0,
                                            s);
            result = beanRef.create();
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (javax.ejb.CreateException ex) {
            // CreateException is the declared checked exception of create, so it is marked as
            // checked on s and passed to the client as the same object.
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // For example, a NullPointerException thrown by the bean's create is recorded on s and
            // then reaches the client as a RemoteException carrying it as the cause.
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Must use the same index 0 as preInvoke; the nested finally returns s to the
                // container even when postInvoke throws.
                container.postInvoke(this, 0, s);
            } finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    } // create

    /**
     * Returns EJBMetaData for a Session bean.
     */
    public EJBMetaData getEJBMetaData()
                    throws RemoteException {
        // Same bracket as create with index 1, but with no declared checked exception, so only
        // RemoteException and the general Throwable branch are handled.
        EJSDeployedSupport d = container.getEJSDeployedSupport(this);

        EJBMetaData result = null;
        try {
            EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 beanRef = (EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057) container
                            .preInvoke(this, 1, d);
            result = beanRef.getEJBMetaData();
        } catch (RemoteException ex) {
            d.setUncheckedException(ex);
        } catch (Throwable ex) {
            d.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, d);
            } finally
            {
                container.putEJSDeployedSupport(d);
            }
        }
        return result;
    } // getEJBMetaData

    /**
     * Returns the handle of this home.
     */
    public HomeHandle getHomeHandle()
                    throws RemoteException {
        // Index 2 pairs this call's preInvoke and postInvoke; the result comes straight from the
        // home bean's getHomeHandle.
        EJSDeployedSupport d = container.getEJSDeployedSupport(this);

        HomeHandle result = null;
        try {
            EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 beanRef = (EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057) container
                            .preInvoke(this, 2, d);
            result = beanRef.getHomeHandle();
        } catch (RemoteException ex) {
            d.setUncheckedException(ex);
        } catch (Throwable ex) {
            d.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, d);
            } finally
            {
                container.putEJSDeployedSupport(d);
            }
        }
        return result;
    } // getHomeHandle

    /**
     * Container method.
     */
    public void remove(java.lang.Object o)
                    throws RemoteException,
                    javax.ejb.RemoveException {
        // Index 3; nothing is returned, so the method only has to bracket the bean call and map a
        // RemoveException or another Throwable.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 beanRef = (EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057) container
                            .preInvoke(this,
                                            3,
                                            s);
            // A RemoveException from the bean is marked as checked on s and rethrown as the same
            // object.
            beanRef.remove(o);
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
            } finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    } // remove

    /**
     * Container method.
     */
    public void remove(javax.ejb.Handle h)
                    throws RemoteException,
                    javax.ejb.RemoveException {
        // Index 4 keeps this overload apart from remove(Object), so postInvoke is told the same
        // method that preInvoke was.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057 beanRef = (EJSStatelessenroleejb_ServiceManagerHomeHomeBean_08c1c057) container
                            .preInvoke(this,
                                            4,
                                            s);
            beanRef.remove(h);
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
            } finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    } // remove
}
