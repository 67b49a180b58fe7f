/*
 * Local home wrapper for the stateless message handler home. create and remove each fetch the home
 * bean from container.preInvoke, delegate to it, and run postInvoke and return the borrowed
 * EJSDeployedSupport in nested finally blocks. CreateException and RemoveException are recorded as
 * checked and rethrown. EJBException, RemoteException and any other throwable are recorded as
 * unchecked local exceptions and are not rethrown here.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatelessenroleejb_BeanManagedMessageHandHome_9f57a42d extends EJSLocalWrapper implements MessageHandlerLocalHome {

    public MessageHandlerLocal create()
        throws CreateException
    {
        MessageHandlerLocal ejb_ret = null;
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            // Index 0 is the id for create, and postInvoke must be given the same value.
            EJSStatelessenroleejb_BeanManagedMessageHandHomeBean_9f57a42d h = (EJSStatelessenroleejb_BeanManagedMessageHandHomeBean_9f57a42d) container.preInvoke(this, 0, s);
            ejb_ret = h.create_Local();
            return ejb_ret;
        } catch (CreateException ex) {
            s.setCheckedException(ex);
            // Rethrowing lets the declared CreateException reach the caller once the finally block
            // has run.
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
        // Only reached after a recorded but unthrown failure in preInvoke or create_Local, when
        // ejb_ret is still null.
        return ejb_ret;
    }

    public void remove(Object primKey)
        throws RemoveException, EJBException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            // Index 1 is the id for remove and is repeated in postInvoke.
            EJSStatelessenroleejb_BeanManagedMessageHandHomeBean_9f57a42d h = (EJSStatelessenroleejb_BeanManagedMessageHandHomeBean_9f57a42d) container.preInvoke(this, 1, s);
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
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
