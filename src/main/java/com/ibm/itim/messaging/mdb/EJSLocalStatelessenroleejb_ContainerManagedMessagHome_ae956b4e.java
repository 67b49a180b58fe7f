/*
 * Local home wrapper that gives callers create and remove for the container-managed message
 * handler home. Each call borrows an EJSDeployedSupport, gets the home from preInvoke under a
 * fixed method index and delegates to it. In nested finally blocks it then calls postInvoke with
 * that index and gives the support object back. A declared CreateException or RemoveException is
 * recorded as checked and rethrown. Any other throwable, EJBException included, is recorded as
 * unchecked and is not rethrown here.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatelessenroleejb_ContainerManagedMessagHome_ae956b4e extends EJSLocalWrapper implements MessageHandlerLocalHome {

    public MessageHandlerLocal create()
        throws CreateException
    {
        MessageHandlerLocal ejb_ret = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            EJSStatelessenroleejb_ContainerManagedMessagHomeBean_ae956b4e h = (EJSStatelessenroleejb_ContainerManagedMessagHomeBean_ae956b4e) container.preInvoke(this, 0, s);
            ejb_ret = h.create_Local();
            // Returning inside try still runs the finally block, so postInvoke happens before the
            // caller receives the handler.
            return ejb_ret;
        } catch (CreateException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 0, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        // Reached only if a failure was recorded but not thrown, in which case ejb_ret is null.
        return ejb_ret;
    }

    public void remove(Object primKey)
        throws RemoveException, EJBException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            EJSStatelessenroleejb_ContainerManagedMessagHomeBean_ae956b4e h = (EJSStatelessenroleejb_ContainerManagedMessagHomeBean_ae956b4e) container.preInvoke(this, 1, s);
            h.remove(primKey);
        } catch (RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (EJBException ex) {
            s.setUncheckedLocalException(ex);
        } catch (RemoteException ex) {
            s.setUncheckedLocalException(ex);
        } catch (Throwable ex) {
            s.setUncheckedLocalException(ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } catch (RemoteException ex) {
                s.setUncheckedLocalException(ex);
            } finally {
                // Given back last, after postInvoke, even when postInvoke throws a
                // RemoteException.
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
