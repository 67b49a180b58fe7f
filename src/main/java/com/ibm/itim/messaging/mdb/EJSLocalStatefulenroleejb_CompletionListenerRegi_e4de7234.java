/*
 * Local business wrapper that forwards registerListener to the CompletionListenerRegistryBean
 * instance that preInvoke returns for method index 0. registerListener declares no checked
 * exceptions, so every failure, RemoteException or not, is recorded on the support object instead
 * of being thrown.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.itim.messaging.MessageCompletionListener;

import java.rmi.RemoteException;

public class EJSLocalStatefulenroleejb_CompletionListenerRegi_e4de7234 extends EJSLocalWrapper implements CompletionListenerRegistryLocal {

    public void registerListener(MessageCompletionListener messageCompletionListener)
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            com.ibm.itim.messaging.mdb.CompletionListenerRegistryBean beanRef = (com.ibm.itim.messaging.mdb.CompletionListenerRegistryBean)container.preInvoke(this, 0, s);
            beanRef.registerListener(messageCompletionListener);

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
                // Handing s back in the innermost finally means it is returned even if postInvoke
                // throws.
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
