/*
 * Local home wrapper that routes create and remove through the container to the stateful registry
 * home bean. Each method borrows an EJSDeployedSupport and calls preInvoke with its own method
 * index to get the home, then delegates to it. In finally it calls postInvoke with that same index
 * and hands the support object back. Declared checked exceptions are recorded on the support
 * object and rethrown. Any other throwable is recorded as an unchecked local exception and is not
 * rethrown by this code.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatefulenroleejb_CompletionListenerRegiHome_e4de7234 extends EJSLocalWrapper implements CompletionListenerRegistryLocalHome {

    public CompletionListenerRegistryLocal create()
        throws CreateException
    {
        CompletionListenerRegistryLocal ejb_ret = null;
        // s holds this call's state from preInvoke to postInvoke, so the same object goes to both
        // and is handed back once, in the innermost finally.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            EJSStatefulenroleejb_CompletionListenerRegiHomeBean_e4de7234 h = (EJSStatefulenroleejb_CompletionListenerRegiHomeBean_e4de7234) container.preInvoke(this, 0, s);
            ejb_ret = h.create_Local();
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
        // Reached only when preInvoke or create_Local failed with a throwable that was recorded
        // instead of thrown, so ejb_ret is still null.
        return ejb_ret;
    }

    public void remove(Object primKey)
        throws RemoveException, EJBException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            // Index 1 marks remove and matches the postInvoke call below.
            EJSStatefulenroleejb_CompletionListenerRegiHomeBean_e4de7234 h = (EJSStatefulenroleejb_CompletionListenerRegiHomeBean_e4de7234) container.preInvoke(this, 1, s);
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
