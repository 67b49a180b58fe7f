/*
 * Remote home wrapper for the message sender. create, getEJBMetaData, getHomeHandle and the two
 * remove overloads each take an EJSDeployedSupport s from the container and call preInvoke with
 * their own index (0 to 4 in that order) to obtain the home bean. Each then forwards the call,
 * runs postInvoke with the same index and returns s in a nested finally. Declared checked
 * exceptions are recorded and rethrown, a bean RemoteException is only recorded, and any other
 * throwable is recorded and wrapped in a new RemoteException.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

public class EJSRemoteStatelesswf_ejb_enroleejb_MessageSenderHoHome_81a7aecd extends EJSWrapper
                implements MessageSenderHome
{
    /**
     * Looks up the container's EJSDeployedSupport for this wrapper; putDeployedSupport is the
     * matching release. The methods below call the container directly instead, but still pair each
     * lookup with a release in a finally block.
     */
    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public MessageSender create()
                    throws CreateException, RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        MessageSender result = null;
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 0, s);

            // For create, the home bean builds the remote MessageSender wrapper and returns it.
            result =
            beanRef.create();

        }
        catch (CreateException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // A RemoteException from the bean is recorded on s but not rethrown here, so result is
            // still null at this point.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex)
        {
            s.setUncheckedException(ex);
            // Other throwables, such as runtime exceptions, are recorded and then wrapped, so a
            // caller of the remote interface gets a RemoteException that carries the cause.
            throw new RemoteException("bean method raised unchecked exception", ex);
        }
        finally
        {
            // postInvoke has no catch here, unlike the local wrapper, so a RemoteException it
            // throws reaches the caller while the inner finally still returns s.
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    public EJBMetaData getEJBMetaData()
                    throws RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        EJBMetaData result = null;
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 1, s);

            // Index 1 routes the metadata request to the home bean; only RemoteException and other
            // throwables can fail it, since no checked exception is declared.
            result =
            beanRef.getEJBMetaData();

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
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    public HomeHandle getHomeHandle()
                    throws RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        HomeHandle result = null;
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 2, s);

            // Same sequence with index 2, returning the bean's HomeHandle or null if a
            // RemoteException was only recorded.
            result =
            beanRef.getHomeHandle();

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
                container.postInvoke(this, 2, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }

        return result;
    }

    public void remove(Object primaryKey)
                    throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 3, s);
                // RemoteException is caught before RemoveException; the two types are unrelated,
                // so this order does not change which handler runs.
                beanRef.remove(primaryKey);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex)
        {
            // RemoveException is declared, so it is recorded as checked and reaches the caller
            // unchanged.
            s.setCheckedException(ex);
            throw ex;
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
                container.postInvoke(this, 3, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(Handle handle)
                    throws RemoteException, RemoveException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd beanRef =
                (EJSStatelesswf_ejb_enroleejb_MessageSenderHoHomeBean_81a7aecd)(Object)container.preInvoke(this, 4, s);
                // Same sequence as remove(Object) but with index 4, so each overload has its own
                // index in preInvoke and postInvoke.
                beanRef.remove(handle);
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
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
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public EJSRemoteStatelesswf_ejb_enroleejb_MessageSenderHoHome_81a7aecd() throws RemoteException {
        super();
    }
}
