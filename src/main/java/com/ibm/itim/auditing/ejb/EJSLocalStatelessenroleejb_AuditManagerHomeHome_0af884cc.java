/*
 * Local home-interface wrapper for the audit manager. Each method borrows an EJSDeployedSupport
 * from the container, brackets the call to the home bean with preInvoke and postInvoke under a
 * fixed method index, records any exception on the support object, and returns the support to the
 * container last. create forwards to create_Local and remove passes its argument on unchanged.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSLocalWrapper;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;

public class EJSLocalStatelessenroleejb_AuditManagerHomeHome_0af884cc extends EJSLocalWrapper
                implements AuditManagerLocalHome
{
    public AuditManagerLocal create()
        throws CreateException
    {
        // s must go back through putEJSDeployedSupport on every path, which the nested finally
        // below ensures.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        AuditManagerLocal result = null;
        try
        {
            // Index 0 identifies create to the container; postInvoke is passed the same index and
            // the same s.
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 0, s);
            result = beanRef.create_Local();
        }
        catch (CreateException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (RemoteException ex)
        {
            // Recorded as a local exception rather than rethrown here; result stays null on this
            // path.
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
                container.postInvoke(this, 0, s);
            }
            catch (RemoteException ex)
            {
                // The nested try means a RemoteException from postInvoke is recorded, and the
                // inner finally still returns s to the container.
                s.setUncheckedLocalException(ex);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    public void remove(Object arg0)
        throws RemoveException, EJBException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        try
        {
            // Index 1 marks remove, distinct from create's 0.
            EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc beanRef = (EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc) (Object) container.preInvoke(this, 1, s);
            beanRef.remove(arg0);
        }
        catch (RemoveException ex)
        {
            s.setCheckedException(ex);
            throw ex;
        }
        catch (EJBException ex)
        {
            s.setUncheckedLocalException(ex);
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

}
