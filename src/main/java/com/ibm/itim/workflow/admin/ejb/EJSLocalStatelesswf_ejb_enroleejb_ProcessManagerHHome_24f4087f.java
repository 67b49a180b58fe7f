/*
 * Local home wrapper for ProcessManager: each call borrows an EJSDeployedSupport from the
 * container, wraps the work in preInvoke and postInvoke under a fixed method index, and forwards
 * to the home bean class in this package. create returns the ProcessManagerLocal that create_Local
 * builds, and remove passes the key through unchanged. The support object goes back to the
 * container in the innermost finally, so it is returned even when postInvoke fails.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

public class EJSLocalStatelesswf_ejb_enroleejb_ProcessManagerHHome_24f4087f
                extends EJSLocalWrapper
                implements ProcessManagerLocalHome

{

    public EJSLocalStatelesswf_ejb_enroleejb_ProcessManagerHHome_24f4087f()    {
        super();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Methods from the home interface.
    ////////////////////////////////////////////////////////////////////////////

    /**
     *
     * @return com.ibm.itim.workflow.admin.ejb.ProcessManagerLocal
     */
    public ProcessManagerLocal create()
                    throws
                    javax.ejb.CreateException
    {
        // The support object carries call state between preInvoke, the catch blocks and
        // postInvoke. It is taken before the try so that the finally can give it back.
        EJSDeployedSupport ds =
                        container.getEJSDeployedSupport(this);
        ProcessManagerLocal object = null;
        try {
            // Index 0 names create to the container, and the postInvoke call below must pass the
            // same index. preInvoke returns the call target, which here is the home bean and not a
            // bean instance.
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 0, ds);
            object = bean.create_Local();
        } catch (javax.ejb.CreateException ex) {
            // CreateException belongs to the declared contract, so it is recorded as checked and
            // rethrown unchanged.
            ds.setCheckedException(ex);
            throw ex;
        }
        catch (java.rmi.RemoteException ex) {
            // These branches record the failure as an unchecked local exception and do not rethrow
            // it. If the recorder returns normally, the method ends with object still null.
            ds.setUncheckedLocalException((java.rmi.RemoteException) ex);
        } catch (Throwable ex) {
            ds.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 0, ds);
            } catch (java.rmi.RemoteException ex) {
                ds.setUncheckedLocalException((java.rmi.RemoteException) ex);
            } finally {
                // Runs even when postInvoke throws, so the support object taken above is always
                // handed back.
                container.putEJSDeployedSupport(ds);
            }
        }
        return object;
    }

    /**
     *
     * @param   primaryKey java.lang.Object
     * @exception   RemoveException
     * @exception   EJBException
     */
    public void remove(Object primaryKey)
                    throws
                    javax.ejb.RemoveException
            ,
                    javax.ejb.EJBException
    {
        EJSDeployedSupport ds =
                        container.getEJSDeployedSupport(this);
        try {
            EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f bean =
                            (EJSStatelesswf_ejb_enroleejb_ProcessManagerHHomeBean_24f4087f) (Object) container.preInvoke(this, 1, ds);
            bean.remove(primaryKey);
        } catch (javax.ejb.RemoveException ex) {
            ds.setCheckedException(ex);
            throw ex;
        }
        catch (javax.ejb.EJBException ex) {
            ds.setUncheckedLocalException((javax.ejb.EJBException) ex);
        }
        catch (java.rmi.RemoteException ex) {
            ds.setUncheckedLocalException((java.rmi.RemoteException) ex);
        } catch (Throwable ex) {
            ds.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 1, ds);
            } catch (java.rmi.RemoteException ex) {
                ds.setUncheckedLocalException((java.rmi.RemoteException) ex);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
    }

} // EJSLocalWrapper class
