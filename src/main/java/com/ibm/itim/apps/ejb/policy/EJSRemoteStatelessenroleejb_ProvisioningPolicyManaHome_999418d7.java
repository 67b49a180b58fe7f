/*
 * Wraps the provisioning policy manager home for remote callers. Each home call (create,
 * getEJBMetaData, getHomeHandle and both remove forms) takes a per-call EJSDeployedSupport from
 * the inherited container and gets the home bean from container.preInvoke. It then forwards the
 * call, runs postInvoke and returns the support object. Each method uses its own index, 0 to 4,
 * and gives that same index to preInvoke and postInvoke. Declared checked exceptions are recorded
 * and rethrown unchanged; anything reaching the final Throwable clause is recorded and rethrown as
 * a RemoteException that keeps it as the cause.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelessenroleejb_ProvisioningPolicyManaHome_999418d7
        extends EJSWrapper
        implements ProvisioningPolicyManagerHome {

    public EJSRemoteStatelessenroleejb_ProvisioningPolicyManaHome_999418d7()
            throws RemoteException  {}

    /**
     * Hands out the container's support object for this wrapper; the methods below call the
     * container directly but keep the same get-then-put pairing.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns a support object to the container, the counterpart of getDeployedSupport.
     */
    public void putDeployedSupport(EJSDeployedSupport ds) {
        container.putEJSDeployedSupport(ds);
    }

    // The following methods implement the Home interface.
    public com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager create()

            throws RemoteException,

            CreateException

    {

        // Taken before the try so that the finally block can always run postInvoke with it and
        // hand it back, even when preInvoke itself throws.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        com.ibm.itim.apps.ejb.policy.ProvisioningPolicyManager ret = null;

        try {
        // preInvoke gets index 0 for create and returns the home bean; if it returned another
        // type, the cast's ClassCastException would fall to the Throwable clause and leave as a
        // RemoteException.
        EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7 beanRef = (EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7)container.preInvoke(this,
        0,

                                            s);
        ret = beanRef.create();
    } catch (java.rmi.RemoteException ex) {
        s.setUncheckedException(ex);
    } catch (CreateException ex) {
        // CreateException is recorded as checked and rethrown as is, so the caller receives the
        // declared exception rather than a wrapped one.
        s.setCheckedException(ex);
        throw ex;
    } catch (Throwable ex) {
        // Runtime exceptions and errors are recorded as unchecked and wrapped, with the original
        // kept as the cause.
        s.setUncheckedException(ex);
        throw new RemoteException("bean method raised unchecked exception", ex);
    } finally {
    try {
        // Runs on every path, with the same index as preInvoke and with the support object holding
        // any recorded exception.
        container.postInvoke(this,
        0,

                            s);
    } finally {
        // The nested finally returns the support object even if postInvoke throws.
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
        // Index 1; same flow as create, but with no declared checked exception to pass through.
        EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7 beanRef = (EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7)container.preInvoke(this,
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
        // Index 2; handled like getEJBMetaData.
        EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7 beanRef = (EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7)container.preInvoke(this,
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
        // Index 3 for remove by key; the key goes to the bean unchanged, and a RemoveException is
        // recorded as checked and rethrown.
        EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7 beanRef = (EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7)container.preInvoke(this,
        3,

                                            s);
        beanRef.remove(primaryKey);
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
        // Index 4 for remove by handle, with the same exception handling as remove by key.
        EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7 beanRef = (EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7)container.preInvoke(this,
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
