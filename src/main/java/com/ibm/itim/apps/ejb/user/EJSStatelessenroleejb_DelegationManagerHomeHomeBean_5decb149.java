/*
 * Creates client wrappers for the stateless delegation manager. It asks the inherited EJSHome to
 * build a wrapper for a BeanId made from this home and a null key, and reports a failure back to
 * the home whenever that does not complete.
 */
package com.ibm.itim.apps.ejb.user;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.EJSHome;


public class EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149
    extends EJSHome
{

    public EJSStatelessenroleejb_DelegationManagerHomeHomeBean_5decb149()
        throws java.rmi.RemoteException
    {
        super();
    }

    public DelegationManager create()
        throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        BeanO beanO = null;
        DelegationManager result = null;

        // Cleared only after createWrapper returns and the cast succeeds. Because of this, the
        // finally calls createFailure on every exit by exception, including the rethrown ones.
        // beanO is never assigned and stays null.
        boolean createFailure = true;
        try
        {
            result = (DelegationManager) super.createWrapper(new com.ibm.ejs.container.BeanId(this, null));
            createFailure = false;
            return result;
        }
        catch (javax.ejb.CreateException ex)
        {
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            throw ex;
        }
        catch (Throwable ex)
        {
            throw new com.ibm.ejs.container.CreateFailureException(ex);
        }
        finally
        {
            if (createFailure)
            {
                super.createFailure(beanO);                      
            }
        }
    }

}
