/*
 * Remote wrapper for a ListStoreManager object with one business method, which it forwards to
 * ListStoreManagerBean between preInvoke and postInvoke under index 0. Here preInvoke returns the
 * bean instance itself, and the support object goes back through putDeployedSupport.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatefulwf_ejb_enroleejb_ListStoreManage_f3d91f71
                extends EJSWrapper
                implements com.ibm.itim.workflow.admin.ejb.ListStoreManager
{
    public EJSRemoteStatefulwf_ejb_enroleejb_ListStoreManage_f3d91f71() throws java.rmi.RemoteException    {
        super();
    }

    public EJSDeployedSupport getDeployedSupport()
    {
        return (EJSDeployedSupport) container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
        container.putEJSDeployedSupport(deployedSupport);
    }

    public int removeFromListStore(int in) throws java.rmi.RemoteException
    {
        EJSDeployedSupport ds = getDeployedSupport();
        int _result = 0;
        try
        {
            ListStoreManagerBean bean =
                            (ListStoreManagerBean) (Object) container.preInvoke(this, 0, ds);
            // The int from the bean is passed through. If a RemoteException is recorded and the
            // recorder returns normally, the caller gets _result's default of 0.
            _result = bean.removeFromListStore(in);

        } catch (RemoteException ex) {
            ds.setUncheckedException(ex);
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            // Unchecked failures reach the remote client as a RemoteException that keeps the
            // original as its cause.
            throw
                            new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 0, ds);
            } finally {
                // Runs after postInvoke, even when postInvoke throws.
                putDeployedSupport(ds);
            }
        }
        return _result;
    }

} // EJSWrapper class
