/*
 * Returns a wrapper for a stateless bean from the container home this class extends. create() asks
 * the superclass for a wrapper keyed by this home with a null primary key. If any exception is
 * thrown, a flag set in the catch blocks makes the finally block report the failure to the
 * superclass.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

/** 
 *  EJSHome object for the PasswordPolicyManager bean.
 */
public class EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee extends EJSHome
{

    /**
     *  Implementation of the create() method from the
     *  home interface.
     */
    public com.ibm.itim.apps.ejb.policy.PasswordPolicyManager create()
            throws javax.ejb.CreateException, java.rmi.RemoteException
    {
        BeanO beanOin = null;
        Object ivPreInvokeInfo = null;
        // Only the catch blocks set this, so the finally block skips the report when the wrapper
        // is returned normally.
        boolean createFailed = false;
        try
        {
            return (com.ibm.itim.apps.ejb.policy.PasswordPolicyManager) super.createWrapper(new BeanId(this, null));
        }
        catch (javax.ejb.CreateException ex)
        {
            createFailed = true;
            throw ex;
        }
        catch (java.rmi.RemoteException ex)
        {
            createFailed = true;
            throw ex;
        }
        catch (Throwable ex)
        {
            createFailed = true;
            // Any Throwable other than the two declared types is wrapped, so callers see one
            // container failure type.
            CreateFailureException cfe = new CreateFailureException(ex);
            throw cfe;

        }
        finally
        {
            // Report the failed create to the home.
            if (createFailed)
            {
                super.createFailure(beanOin);
            }

        }

    } // create

    /**
     * Constructor
     */
    public EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee() throws java.rmi.RemoteException
    {
    }

}
