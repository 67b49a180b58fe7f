/*
 * Remote home wrapper for ProcessManager that serves create, metadata, the home handle and both
 * forms of remove. Each method borrows an EJSDeployedSupport, calls preInvoke with its own index
 * (0 to 4 in declaration order), forwards to the home bean in this package, then calls postInvoke
 * with that same index and returns the support object in a nested finally. Declared checked
 * exceptions are recorded and rethrown. Other throwables are recorded and reach the caller as a
 * RemoteException with the cause attached.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

/**
 * Wrapper class for the home interface of EJB
 * "com/ibm/itim/workflow/admin/ejb/ProcessManagerH".
 */
public class EJSRemoteStatelesswf_ejb_enroleejb_ProcessManagerHHome_24f4087f
                extends EJSWrapper
                implements ProcessManagerHome
{
    /**
     * All setup, including the inherited container field that the methods use, is left to
     * EJSWrapper.
     */
    public EJSRemoteStatelesswf_ejb_enroleejb_ProcessManagerHHome_24f4087f()
                    throws java.rmi.RemoteException
    {
        super();
    }

    /**
     * Takes a support object for a single call. The methods below return it with
     * container.putEJSDeployedSupport, not putDeployedSupport.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return (EJSDeployedSupport) container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
        container.putEJSDeployedSupport(deployedSupport);
    }

    /**
     * Returns the remote ProcessManager view made by the home bean's create. That create asks
     * createWrapper for a wrapper, passing a BeanId with a null key.
     */
    public ProcessManager create()
                    throws
                    javax.ejb.CreateException
            ,
                    java.rmi.RemoteException
    {
        EJSDeployedSupport ds_arg = getDeployedSupport();
        ProcessManager retValue = null;
        try {
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 0, ds_arg);
            retValue = bean.create();

        } catch (javax.ejb.CreateException ex) {
            // CreateException is in the declared contract, so it is recorded as checked and passed
            // on unchanged.
            ds_arg.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // Recorded without a rethrow. Control falls through the finally and returns retValue,
            // still null, unless setUncheckedException throws.
            ds_arg.setUncheckedException(ex);
        } catch (Throwable ex) {
            // Example: a NullPointerException from the home bean reaches the client as a
            // RemoteException with the message "bean method raised unchecked exception" and the
            // NullPointerException as its cause.
            ds_arg.setUncheckedException(ex);
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // An exception from postInvoke propagates. Under Java finally rules it replaces
                // any exception already thrown from the try.
                container.postInvoke(this, 0, ds_arg);
            } finally {
                // The inner finally returns the support object even when postInvoke fails.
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
        // Index 1. Only RemoteException is declared, so no checked exception is passed through.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        javax.ejb.EJBMetaData retValue = null;
        try {
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 1, ds_arg);
            // The home bean declares no getEJBMetaData, so the inherited one runs.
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
        // Index 2. The handle lets a client find this home again.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        javax.ejb.HomeHandle retValue = null;
        try {
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 2, ds_arg);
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
        // Index 3. The key goes to the home bean as given, including null, and the home bean
        // decides whether it is valid.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        try {
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 3, ds_arg);
            bean.remove(pKey);
        } catch (java.rmi.RemoteException ex) {
            ds_arg.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            // Recorded as checked and then rethrown. It is caught after RemoteException, but the
            // types are unrelated, so the order has no effect.
            ds_arg.setCheckedException(ex);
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
        // Index 4, for removal through an EJB handle. The exception handling matches remove by
        // key.
        EJSDeployedSupport ds_arg = getDeployedSupport();
        try {
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 4, ds_arg);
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
