/*
 * Home bean for the audit manager, reached by the local and remote home wrappers through
 * preInvoke. create builds a remote AuditManager wrapper from a bean id with a null key, while
 * create_Local asks createWrapper_Local for the local view. Both record failure in a flag so the
 * finally block can report it to the inherited EJSHome.
 */
package com.ibm.itim.auditing.ejb;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc extends EJSHome
{
    public EJSStatelessenroleejb_AuditManagerHomeHomeBean_0af884cc()
        throws RemoteException
    {
        super();
    }

    public AuditManager create()
        throws CreateException, RemoteException
    {
        BeanO beanO = null;
        boolean createFailure = false;
        try
        {
            // Called by the remote home wrapper's create.
            return (AuditManager)super.createWrapper(new BeanId(this, null));
        }
        catch (CreateException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (RemoteException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (java.lang.Throwable ex)
        {
            createFailure = true;
            throw new CreateFailureException(ex);
        }
        finally
        {
            if (createFailure)
                super.createFailure(beanO);
        }
    }

    public AuditManagerLocal create_Local()
        throws CreateException, RemoteException
    {
        BeanO beanO = null;
        boolean createFailure = false;
        boolean destroyBean = false;
        try
        {
            // Called by the local home wrapper's create; createWrapper_Local takes null where
            // create passes a BeanId.
            return (AuditManagerLocal)super.createWrapper_Local(null);
        }
        catch (CreateException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (RemoteException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (java.lang.Throwable ex)
        {
            createFailure = true;
            // As in create, createFailure then runs with beanO still null.
            throw new CreateFailureException(ex);
        }
        finally
        {
            if (createFailure)
                super.createFailure(beanO);
        }
    }

}
