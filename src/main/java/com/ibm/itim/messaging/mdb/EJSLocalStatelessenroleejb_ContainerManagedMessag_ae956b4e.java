/*
 * Local business wrapper that forwards handleMessage to the MessageHandlerBean that
 * container.preInvoke yields for method index 0, and in finally calls postInvoke under the same
 * index and releases the support object.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessagingException;

import java.rmi.RemoteException;

public class EJSLocalStatelessenroleejb_ContainerManagedMessag_ae956b4e extends EJSLocalWrapper implements MessageHandlerLocal {

    public void handleMessage(MessageObject messageObject)
        throws MessagingException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            com.ibm.itim.messaging.mdb.MessageHandlerBean beanRef = (com.ibm.itim.messaging.mdb.MessageHandlerBean)container.preInvoke(this, 0, s);
            beanRef.handleMessage(messageObject);

        } catch (MessagingException ex) {
            // MessagingException is the only declared exception, so it alone is marked checked and
            // rethrown. Other throwables below are recorded and not thrown by this method.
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
    }
}
