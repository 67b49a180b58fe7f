/*
 * Remote home wrapper for ListStoreManager: each method borrows an EJSDeployedSupport, calls
 * container.preInvoke with its own index, forwards to the home bean in this package, then calls
 * postInvoke with the same index and returns the support object in a nested finally. Declared
 * application exceptions (CreateException, RemoveException) are recorded as checked and rethrown.
 * A RemoteException is recorded without a rethrow here. Any other throwable is recorded and then
 * wrapped in a RemoteException that keeps the original as its cause.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

/**
 * The container tells the five methods apart by index, in declaration order: 0 create, 1
 * getEJBMetaData, 2 getHomeHandle, 3 remove by key, 4 remove by handle.
 */
public class EJSRemoteStatefulwf_ejb_enroleejb_ListStoreManageHome_f3d91f71
                extends EJSWrapper
                implements ListStoreManagerHome
{
    public EJSRemoteStatefulwf_ejb_enroleejb_ListStoreManageHome_f3d91f71()
                    throws java.rmi.RemoteException
    {
        super();
    }

    /**
     * Borrows the per-call support object. Every method below pairs this call with a put in its
     * innermost finally.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return (EJSDeployedSupport) container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back. The methods of this class call container.putEJSDeployedSupport
     * directly and do not use this method.
     */
    public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
        container.putEJSDeployedSupport(deployedSupport);
    }

    /**
     * Passes the list id to the home bean, which takes a new bean, runs ejbCreate with the id and
     * returns the remote view. Example: create(42) reaches ListStoreManagerBean.ejbCreate(42).
     */
    public ListStoreManager create(long arg0)
                    throws
                    javax.ejb.CreateException
            ,
                    java.rmi.RemoteException
    {
        EJSDeployedSupport ds_arg = getDeployedSupport();
        ListStoreManager retValue = null;
        try {
            EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71 bean =
                            (EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71) (Object) container.preInvoke(this, 0, ds_arg);
            retValue = bean.create(arg0);

        } catch (javax.ejb.CreateException ex) {
            // The caller gets the bean's own CreateException as is, after it has been recorded as
            // checked.
            ds_arg.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Recorded without a rethrow. Control passes through the finally and returns retValue,
            // still null, unless setUncheckedException throws.
            ds_arg.setUncheckedException(ex);
        } catch (Throwable ex) {
            // Example: an IllegalStateException from the home bean reaches the client as a
            // RemoteException with the message "bean method raised unchecked exception" and the
            // IllegalStateException as its cause.
            ds_arg.setUncheckedException(ex);
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // This try has no catch, so an exception from postInvoke leaves the method. Under
                // Java finally rules it takes the place of any exception already on its way out of
                // the try.
                container.postInvoke(this, 0, ds_arg);
            } finally {
                // Nested finally, so the support object goes back even when postInvoke throws.
                container.putEJSDeployedSupport(ds_arg);
            }
        }
        return retValue;
    }

    //----------------------------------------------------------------------
    // getEJBMetaData
    //----------------------------------------------------------------------
    /**
     * Get the EJBMetaData object for this home.
     *
     * @return EJBMetaData object
     * @exception java.rmi.RemoteException
     */
    public javax.ejb.EJBMetaData getEJBMetaData()
                    throws
                    java.rmi.RemoteException
    {
        // Index 1. The method declares no checked exception other than RemoteException, so there
        // is no record-and-rethrow branch.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        javax.ejb.EJBMetaData retValue = null;
        try {
            EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71 bean =
                            (EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71) (Object) container.preInvoke(this, 1, ds_arg);
            // The home bean declares no getEJBMetaData of its own, so the one it inherits from
            // EJSHome runs.
            retValue = bean.getEJBMetaData();
        } catch (java.rmi.RemoteException ex) {
            ds_arg.setUncheckedException(ex);
        } catch (Throwable ex) {
            ds_arg.setUncheckedException(ex);
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, ds_arg);
            } finally {
                container.putEJSDeployedSupport(ds_arg);
            }
        }
        return retValue;
    }

    //----------------------------------------------------------------------
    // getHomeHandle
    //----------------------------------------------------------------------
    /**
     * Get the HomeHandle for this home.
     *
     * @return HomeHandle
     * @exception java.rmi.RemoteException
     */
    public javax.ejb.HomeHandle getHomeHandle()
                    throws
                    java.rmi.RemoteException
    {
        // Index 2. The handle comes from the home bean's inherited getHomeHandle.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        javax.ejb.HomeHandle retValue = null;
        try {
            EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71 bean =
                            (EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71) (Object) container.preInvoke(this, 2, ds_arg);
            retValue = bean.getHomeHandle();
        } catch (java.rmi.RemoteException ex) {
            ds_arg.setUncheckedException(ex);
        } catch (Throwable ex) {
            ds_arg.setUncheckedException(ex);
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, ds_arg);
            } finally {
                container.putEJSDeployedSupport(ds_arg);
            }
        }
        return retValue;
    }

    //----------------------------------------------------------------------
    // remove
    //----------------------------------------------------------------------
    /**
     * Standard remove method, by primary key.
     *
     * @param pKey Primary key of the EJB bean to be removed.
     *
     * @exception javax.ejb.RemoveException Invalid or unknown primary key specified.
     * @exception java.rmi.RemoteException EJB container system-level failure.
     */
    public void remove(Object pKey)
                    throws
                    java.rmi.RemoteException
            ,
                    javax.ejb.RemoveException
    {
        // Index 3. The RemoteException catch comes before RemoveException, but the two types are
        // unrelated, so the order does not change which branch runs.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        try {
            EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71 bean =
                            (EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71) (Object) container.preInvoke(this, 3, ds_arg);
            bean.remove(pKey);
        } catch (java.rmi.RemoteException ex) {
            ds_arg.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            ds_arg.setCheckedException(ex);
            // RemoveException is part of the declared contract, so it is rethrown to the caller
            // after being recorded as checked.
            throw ex;
        } catch (Throwable ex) {
            ds_arg.setUncheckedException(ex);
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, ds_arg);
            } finally {
                container.putEJSDeployedSupport(ds_arg);
            }
        }
    }

    //----------------------------------------------------------------------
    // remove
    //----------------------------------------------------------------------
    /**
     * Standard remove method, by Handle.
     *
     * @param handle EJB handle of EJB object to be removed
     *
     * @exception javax.ejb.RemoveException Invalid or unknown handle specified.
     * @exception java.rmi.RemoteException EJB container system-level failure.
     */
    public void remove(javax.ejb.Handle handle)
                    throws
                    java.rmi.RemoteException
            ,
                    javax.ejb.RemoveException
    {
        // Index 4. The handle is passed to the home bean unchanged, and the exception handling
        // matches remove by key.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        try {
            EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71 bean =
                            (EJSStatefulwf_ejb_enroleejb_ListStoreManageHomeBean_f3d91f71) (Object) container.preInvoke(this, 4, ds_arg);
            bean.remove(handle);
        } catch (java.rmi.RemoteException ex) {
            ds_arg.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            ds_arg.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ds_arg.setUncheckedException(ex);
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, ds_arg);
            } finally {
                container.putEJSDeployedSupport(ds_arg);
            }
        }
    }

} // EJSWrapper class
