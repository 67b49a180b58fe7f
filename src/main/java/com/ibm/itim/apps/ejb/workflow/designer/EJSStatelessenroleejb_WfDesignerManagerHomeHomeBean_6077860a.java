/*
 * Creates WfDesignerManager references: create asks the inherited EJSHome to build a wrapper for a
 * bean id made from this home and a null key, and on any failure notifies the home before the
 * error leaves.
 */
package com.ibm.itim.apps.ejb.workflow.designer;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a extends EJSHome
{
    public EJSStatelessenroleejb_WfDesignerManagerHomeHomeBean_6077860a()
        throws RemoteException
    {
        super();
    }

    public WfDesignerManager create()
        throws CreateException, RemoteException
    {
        BeanO beanO = null;
        boolean createFailure = false;
        try
        {
            return (WfDesignerManager)super.createWrapper(new BeanId(this, null));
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
            // The flag is set only in the catch blocks, so createFailure runs only when
            // createWrapper threw, and beanO is still null when it does.
            if (createFailure)
                super.createFailure(beanO);
        }
    }
}
