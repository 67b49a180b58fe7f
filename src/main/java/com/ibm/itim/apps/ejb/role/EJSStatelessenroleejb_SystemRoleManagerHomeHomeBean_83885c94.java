/*
 * Acts as the container home for SystemRoleManager: create() returns the base home's wrapper for a
 * BeanId of this home with a null key, cast to SystemRoleManager.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94 extends EJSHome
{
 
    public EJSStatelessenroleejb_SystemRoleManagerHomeHomeBean_83885c94() throws java.rmi.RemoteException
    {
        super();
    }
    
    public SystemRoleManager create() throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        BeanO beanO = null;
        boolean createFailed = false;
        try {
            return (SystemRoleManager)super.createWrapper(new BeanId(this, null));
        }
        catch (java.rmi.RemoteException e) {
            createFailed = true;
           
            throw e;
        }
        catch (javax.ejb.CreateException e) {
            createFailed = true;
          
            throw e;
        }
        catch (Throwable e) {
            createFailed = true;

            throw new CreateFailureException(e);
        }
        finally {
            // createFailed is true only when one of the three catch branches ran, so a successful
            // return skips createFailure and a failure is reported to it before the exception
            // leaves.
            if (createFailed)
                super.createFailure(beanO);
        }
    }    
}
