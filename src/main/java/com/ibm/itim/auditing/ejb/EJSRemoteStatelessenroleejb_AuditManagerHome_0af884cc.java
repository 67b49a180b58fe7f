/*
 * Remote business wrapper that forwards auditEvent to an AuditManagerBean from
 * container.preInvoke, borrowing and returning the support object through its own
 * getDeployedSupport and putDeployedSupport helpers.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.auditing.AuditProvider;
import com.ibm.itim.auditing.AuditingException;
import com.ibm.itim.auditing.eventmodel.EventInfo;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_AuditManagerHome_0af884cc extends EJSWrapper
                implements AuditManager
{
    public EJSRemoteStatelessenroleejb_AuditManagerHome_0af884cc()
        throws RemoteException
    {
        super();
    }

    public EJSDeployedSupport getDeployedSupport()
    {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s)
    {
        container.putEJSDeployedSupport(s);
    }

    public void auditEvent(AuditProvider arg0, EventInfo arg1)
        throws AuditingException, RemoteException
    {
        EJSDeployedSupport s = getDeployedSupport();
        try
        {
            AuditManagerBean beanRef = (AuditManagerBean) (Object) container.preInvoke(this, 0, s);
            beanRef.auditEvent(arg0, arg1);
        }
        catch (AuditingException ex)
        {
            s.setCheckedException(ex);
            // AuditingException is declared on the remote interface, so it reaches the caller
            // unchanged; a RemoteException from the bean is only recorded.
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedException(ex);
            // Other throwables become a RemoteException with the original as cause, matching the
            // remote home wrapper.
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
                // Reached even when postInvoke throws, so s always goes back to the container.
                putDeployedSupport(s);
            }
        }
    }

}
