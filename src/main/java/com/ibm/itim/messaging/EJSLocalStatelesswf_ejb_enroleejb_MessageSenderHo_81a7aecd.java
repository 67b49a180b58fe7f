/*
 * Local component wrapper for the message sender bean. Both send overloads run the same container
 * sequence: obtain s, call preInvoke with index 0 for a single MessageObject or 1 for a
 * Collection, forward the argument to MessageSenderBean.send, then call postInvoke with the same
 * index and hand s back with putEJSDeployedSupport. MessagingException is recorded as checked and
 * rethrown; any other throwable is recorded on s as an unchecked local exception and not rethrown
 * by this method.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSLocalStatelesswf_ejb_enroleejb_MessageSenderHo_81a7aecd extends EJSLocalWrapper
                implements MessageSenderLocal
{
    public void send(MessageObject message)
                    throws MessagingException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // The index passed to preInvoke here must match the one given to postInvoke in the
            // finally block for this call.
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
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 0, s);
            }
            catch (RemoteException ex)
            {
                // A RemoteException from postInvoke is also recorded on s rather than thrown, and
                // the nested finally still releases s.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void send(Collection messages)
                    throws MessagingException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            MessageSenderBean beanRef =
                (MessageSenderBean)(Object)container.preInvoke(this, 1, s);

               // The Collection is passed to the bean as it is; this wrapper does not look at its
               // elements.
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
            s.setUncheckedLocalException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            catch (RemoteException ex)
            {
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public EJSLocalStatelesswf_ejb_enroleejb_MessageSenderHo_81a7aecd() {
        super();
    }
}
