/*
 * Local business wrapper that passes handleMessage through the container to the MessageHandlerBean
 * instance returned by preInvoke for index 0. A MessagingException is recorded as a checked
 * exception and rethrown to the caller, while any other throwable is only recorded as unchecked.
 * postInvoke and the return of the support object run in finally either way.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessagingException;

import java.rmi.RemoteException;

public class EJSLocalStatelessenroleejb_BeanManagedMessageHand_9f57a42d extends EJSLocalWrapper implements MessageHandlerLocal {

    public void handleMessage(MessageObject messageObject)
        throws MessagingException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try
        {
            com.ibm.itim.messaging.mdb.MessageHandlerBean beanRef = (com.ibm.itim.messaging.mdb.MessageHandlerBean)container.preInvoke(this, 0, s);
            beanRef.handleMessage(messageObject);

        } catch (MessagingException ex) {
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
