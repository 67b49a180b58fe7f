/*
 * Wraps the request search manager home for remote callers and routes each home call through the
 * container around a stateful home bean. Every method takes an EJSDeployedSupport, gets the bean
 * from preInvoke under its own index (0 for create through 4 for remove by handle) and forwards
 * the call. In a nested finally it then runs postInvoke with the same index and hands the support
 * object back. CreateException and RemoveException are recorded as checked and rethrown unchanged,
 * while other throwables reaching the last catch come out as a RemoteException with the original
 * as cause.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatefulenroleejb_RequestSearchManagerHoHome_24946fe6
        extends EJSWrapper
        implements RequestSearchManagerHome {

    public EJSRemoteStatefulenroleejb_RequestSearchManagerHoHome_24946fe6()
            throws RemoteException  {}

    /**
     * Gives out the container's support object for this wrapper; callers pair it with
     * putDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back to the container.
     */
    public void putDeployedSupport(EJSDeployedSupport ds) {
        container.putEJSDeployedSupport(ds);
    }

    // The following methods implement the Home interface.
    public com.ibm.itim.apps.ejb.request.RequestSearchManager create()

            throws CreateException,

            RemoteException

    {

        // Taken outside the try so that postInvoke and the return to the container can run even
        // when preInvoke fails.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        com.ibm.itim.apps.ejb.request.RequestSearchManager ret = null;

        try {
            // Index 0 marks create; the cast expects the stateful home bean, and a
            // ClassCastException here would be wrapped by the Throwable clause.
            EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6 beanRef = (EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6)container.preInvoke(this,
                    0,

                    s);
            ret = beanRef.create();
        } catch (CreateException ex) {
            // Listed before RemoteException here, which changes nothing because the two types are
            // unrelated and a thrown object matches at most one of them.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            // Errors and runtime exceptions are recorded as unchecked and wrapped, keeping the
            // original as the cause.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Called on every path with index 0, matching preInvoke, and with the support
                // object holding whatever was recorded.
                container.postInvoke(this,
                        0,

                        s);
            } finally {
                // Runs even if postInvoke throws, so the support object always goes back to the
                // container.
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    }

    public EJBMetaData getEJBMetaData()

            throws RemoteException

    {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        EJBMetaData ret = null;

        try {
            // Index 1; no declared checked exception, so only the RemoteException and Throwable
            // clauses apply.
            EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6 beanRef = (EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6)container.preInvoke(this,
                    1,

                    s);
            ret = beanRef.getEJBMetaData();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this,
                        1,

                        s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    }

    public HomeHandle getHomeHandle()

            throws RemoteException

    {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        HomeHandle ret = null;

        try {
            // Index 2, handled the same way as getEJBMetaData.
            EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6 beanRef = (EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6)container.preInvoke(this,
                    2,

                    s);
            ret = beanRef.getHomeHandle();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this,
                        2,

                        s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }

        return ret;
    }

    public void remove(Object primaryKey)

            throws RemoteException,

            RemoveException

    {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try {
            // Index 3; the key is passed to the bean as given.
            EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6 beanRef = (EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6)container.preInvoke(this,
                    3,

                    s);
            beanRef.remove(primaryKey);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (RemoveException ex) {
            // RemoveException keeps its type for the caller, recorded as checked first.
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this,
                        3,

                        s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(Handle handle)

            throws RemoteException,

            RemoveException

    {

        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try {
            // Index 4 for remove by handle; exception handling matches remove by key.
            EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6 beanRef = (EJSStatefulenroleejb_RequestSearchManagerHoHomeBean_24946fe6)container.preInvoke(this,
                    4,

                    s);
            beanRef.remove(handle);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this,
                        4,

                        s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
