/*
 * Local home entry point that routes create and remove calls through the container to the home
 * bean EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24. Each method takes an
 * EJSDeployedSupport from container and passes it to preInvoke to get the bean, then calls the
 * bean and records any exception on d. In finally it calls postInvoke with the same number and
 * hands d back to the container. The number is fixed per method and must match between preInvoke
 * and postInvoke in one call.
 */
package com.ibm.itim.partition;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatelesswf_ejb_enroleejb_PartitionManageHome_8550cb24
                extends EJSLocalWrapper
                implements PartitionManagerLocalHome
{

    public PartitionManagerLocal create()
                    throws javax.ejb.CreateException 
    {
        EJSDeployedSupport d = (EJSDeployedSupport)container.getEJSDeployedSupport(this);
        PartitionManagerLocal result = null;
        try {
            // The local view delegates to create_Local on the home bean, not to create, so the
            // caller receives a PartitionManagerLocal.
            result = (PartitionManagerLocal)((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24)container.preInvoke(this, 0, d)).create_Local();
        } catch (CreateException e) {
            d.setCheckedException(e);
            throw e;
        } catch (RemoteException e) {
            // RemoteException and any other Throwable are recorded on d as unchecked local
            // exceptions and not rethrown here, so result stays null on those paths.
            d.setUncheckedLocalException(e);
        } catch (Throwable e) {
            d.setUncheckedLocalException(e);
        } finally {
            try {
              container.postInvoke(this, 0, d);
            } catch (RemoteException e){
              d.setUncheckedLocalException(e);
            } finally {
              // The nested finally gives d back to the container even if postInvoke throws
              // something other than RemoteException.
              container.putEJSDeployedSupport(d);
            }
        }
        return result;
    }

    public void remove(Object primaryKey) throws RemoveException, EJBException 
    {
        EJSDeployedSupport d = (EJSDeployedSupport)container.getEJSDeployedSupport(this);
        try {
            ((EJSStatelesswf_ejb_enroleejb_PartitionManageHomeBean_8550cb24)container.preInvoke(this, 1, d)).remove(primaryKey);
        } catch (RemoveException e) {
            // RemoveException is the declared checked failure, so it is marked as checked and
            // rethrown unchanged.
            d.setCheckedException(e);
            throw e;
        } catch (EJBException e) {
            d.setUncheckedLocalException(e);
        } catch (RemoteException e) {
            d.setUncheckedLocalException(e);
        } catch (Throwable e) {
            d.setUncheckedLocalException(e);
        } finally {
            try {
              container.postInvoke(this, 1, d);
            } catch (RemoteException e){
              d.setUncheckedLocalException(e);
            } finally {
              container.putEJSDeployedSupport(d);
            }
        }
    }
}
