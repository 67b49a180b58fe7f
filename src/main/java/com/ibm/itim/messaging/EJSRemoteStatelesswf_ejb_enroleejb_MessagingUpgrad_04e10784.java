/*
 * Remote component wrapper whose single operation, copyFromRemovedQueues, runs under method index
 * 0. It obtains s through getDeployedSupport, has preInvoke supply the MessagingUpgradeBean and
 * invokes it, then runs postInvoke and putDeployedSupport in nested finally blocks.
 * MessagingException reaches the caller as a recorded checked exception, and other throwables
 * besides RemoteException are wrapped in a RemoteException.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelesswf_ejb_enroleejb_MessagingUpgrad_04e10784 extends EJSWrapper
                implements MessagingUpgrade
{
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public void copyFromRemovedQueues()
                    throws MessagingException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            MessagingUpgradeBean beanRef =
                (MessagingUpgradeBean)(Object)container.preInvoke(this, 0, s);

            beanRef.copyFromRemovedQueues();

        }
        catch (MessagingException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // A RemoteException from the bean is recorded on s and not rethrown here.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            // Runtime failures from the upgrade bean are recorded as unchecked before being
            // wrapped for the remote caller.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                putDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_MessagingUpgrad_04e10784() throws RemoteException {
        super();
    }
}
