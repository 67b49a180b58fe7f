/*
 * Remote component wrapper for the message sender. send with one MessageObject uses method index 0
 * and send with a Collection uses index 1. Each obtains s through getDeployedSupport, passes it
 * through preInvoke, MessageSenderBean.send and postInvoke, and releases it through
 * putDeployedSupport in a nested finally. MessagingException is recorded as checked and rethrown,
 * a RemoteException from the bean is only recorded, and any other throwable is recorded and
 * rethrown wrapped in a RemoteException.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSRemoteStatelesswf_ejb_enroleejb_MessageSenderHo_81a7aecd extends EJSWrapper
                implements MessageSender
{
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public void send(MessageObject message)
                    throws MessagingException, RemoteException
    {
        // Goes through the wrapper's own helper instead of calling the container directly; both
        // end in getEJSDeployedSupport(this).
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            MessageSenderBean beanRef =
                (MessageSenderBean)(Object)container.preInvoke(this, 0, s);

               beanRef.send(
                   message);

        }
        catch (MessagingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            // Runtime failures from the bean reach the remote caller as a RemoteException whose
            // cause is the original throwable.
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                // No catch guards postInvoke, so a RemoteException from it propagates while
                // putDeployedSupport still runs.
                container.postInvoke(this, 0, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public void send(Collection messages)
                    throws MessagingException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            MessageSenderBean beanRef =
                (MessageSenderBean)(Object)container.preInvoke(this, 1, s);

               // Index 1 keeps the Collection overload apart from the single-message call in
               // preInvoke and postInvoke.
               beanRef.send(
                   messages);

        }
        catch (MessagingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_MessageSenderHo_81a7aecd() throws RemoteException {
        super();
    }
}
