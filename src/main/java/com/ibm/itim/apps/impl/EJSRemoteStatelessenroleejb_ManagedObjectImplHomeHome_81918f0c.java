/*
 * Remote home wrapper for the managed object bean. Every method takes a support object from the
 * inherited container, calls preInvoke with its own method index and casts the result to
 * EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c. It calls the matching method on
 * that object and finishes with postInvoke under the same index, after which the support object
 * goes back to the container. CreateException and RemoveException are recorded as checked and
 * rethrown. Any other Throwable apart from RemoteException is recorded as unchecked and wrapped in
 * a RemoteException. The indices run from 0 to 4 in the order create, getEJBMetaData,
 * getHomeHandle, remove(Object) and remove(Handle).
 */
package com.ibm.itim.apps.impl;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.EJBMetaData;
import javax.ejb.HomeHandle;

public class EJSRemoteStatelessenroleejb_ManagedObjectImplHomeHome_81918f0c extends EJSWrapper implements ManagedObjectImplHome {

    /**
     * Empty constructor; each method reads the inherited container field, so that field has to be
     * in place before any call.
     */
    public EJSRemoteStatelessenroleejb_ManagedObjectImplHomeHome_81918f0c()
                    throws RemoteException {
    }

    /**
     * Gives out the container's per-call support object; whatever is taken here should be returned
     * with putDeployedSupport.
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
    public ManagedObjectImpl create()
                    throws javax.ejb.CreateException,
                    RemoteException {
        // Obtained outside the try so the finally block can run postInvoke on it and return it,
        // even if preInvoke throws.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Initialised to null to satisfy definite assignment, since it is set inside the try and
        // read after it.
        ManagedObjectImpl result = null;
        try {
            // preInvoke under index 0 supplies the home bean; a wrong type would raise
            // ClassCastException, which the Throwable branch turns into a RemoteException.
            EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c beanRef = (EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c) container
                            .preInvoke(this,
                                            0,
                                            s);
            result = beanRef.create();
        } catch (javax.ejb.CreateException ex) {
            s.setCheckedException(ex);
            // CreateException is caught before RemoteException here, unlike the service manager
            // home; the two types are unrelated, so the order does not change which branch runs.
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // For example, an IllegalStateException from the bean is recorded on s and reaches the
            // client as a RemoteException whose cause is that exception.
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Pairs with preInvoke through the same index 0; the nested finally makes sure s
                // goes back to the container when postInvoke throws.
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
        // Index 1; there is no declared checked exception, so only the RemoteException and
        // Throwable branches apply.
        EJSDeployedSupport d = container.getEJSDeployedSupport(this);

        EJBMetaData result = null;
        try {
            EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c beanRef = (EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c) container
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
        // Index 2; the result is the home bean's own getHomeHandle value.
        EJSDeployedSupport d = container.getEJSDeployedSupport(this);

        HomeHandle result = null;
        try {
            EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c beanRef = (EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c) container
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
        // Index 3; nothing is returned, and a RemoveException passes through as a checked
        // exception after being recorded on s.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c beanRef = (EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c) container
                            .preInvoke(this,
                                            3,
                                            s);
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
        // Index 4, kept distinct from the Object overload so each postInvoke names the same method
        // as its preInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c beanRef = (EJSStatelessenroleejb_ManagedObjectImplHomeHomeBean_81918f0c) container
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
