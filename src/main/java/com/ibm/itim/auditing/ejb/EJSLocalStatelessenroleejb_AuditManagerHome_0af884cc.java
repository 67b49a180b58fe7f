/*
 * Local business-interface wrapper that forwards auditEvent to an AuditManagerBean obtained from
 * container.preInvoke, following the same get-support, preInvoke, call, postInvoke, put-support
 * sequence as the local home wrapper.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;
import com.ibm.itim.auditing.AuditProvider;
import com.ibm.itim.auditing.AuditingException;
import com.ibm.itim.auditing.eventmodel.EventInfo;

import java.rmi.RemoteException;

public class EJSLocalStatelessenroleejb_AuditManagerHome_0af884cc extends EJSLocalWrapper
                implements AuditManagerLocal
{
    public void auditEvent(AuditProvider arg0, EventInfo arg1)
        throws AuditingException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {

            AuditManagerBean beanRef = (AuditManagerBean) (Object) container.preInvoke(this, 0, s);

            beanRef.auditEvent(arg0, arg1);
        }
        catch (AuditingException ex)
        {
            // AuditingException is the declared checked type, so it is marked checked and rethrown
            // unchanged; every other failure goes through setUncheckedLocalException.
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            s.setUncheckedLocalException(ex);
        }
        catch (java.lang.Throwable ex)
        {
            s.setUncheckedLocalException(ex);
        }
        finally
        {
            try
            {
                // Runs even after a recorded failure, using index 0 to match preInvoke.
                container.postInvoke(this, 0, s);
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

}
