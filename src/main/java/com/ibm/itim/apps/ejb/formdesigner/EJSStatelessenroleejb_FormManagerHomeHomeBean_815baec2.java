/*
 * Home bean for the form manager: it answers create by building a container wrapper and returning
 * it as a FormManager, and reports a failed creation back to the container through createFailure.
 */
package com.ibm.itim.apps.ejb.formdesigner;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2 extends EJSHome
{
    public EJSStatelessenroleejb_FormManagerHomeHomeBean_815baec2()
        throws java.rmi.RemoteException
    {
    }

    public FormManager create()
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        BeanO beanO = null;
        javax.ejb.EJBObject wrapper = null;
        // Set in every catch branch so the finally block calls createFailure only when creation
        // threw; a successful return leaves it false.
        boolean createFailure = false;
        try
        {
            wrapper = super.createWrapper(new BeanId(this, null));
            return (FormManager) wrapper;
        }
        catch (javax.ejb.CreateException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            createFailure = true;
            throw ex;
        }
        catch (Throwable ex)
        {
            // Throwables other than CreateException and RemoteException reach the caller wrapped
            // in a CreateFailureException.
            createFailure = true;
            throw new CreateFailureException(ex);
        }
        finally
        {
            // let the container clean up after a failed creation
            if (createFailure)
            {
                super.createFailure(beanO);
            }
        }
    }
}
