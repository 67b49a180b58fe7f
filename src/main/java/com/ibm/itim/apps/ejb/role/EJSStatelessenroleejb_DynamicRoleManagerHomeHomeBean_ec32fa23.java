/*
 * Acts as the container home for DynamicRoleManager: create() asks the base home for a wrapper
 * keyed by a BeanId that holds this home and a null key, and returns it cast to
 * DynamicRoleManager.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23 extends EJSHome
{
 
    public EJSStatelessenroleejb_DynamicRoleManagerHomeHomeBean_ec32fa23() throws java.rmi.RemoteException
    {
        super();
    }
    
    public DynamicRoleManager create() throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        BeanO beanO = null;
        boolean createFailed = false;
        try {
            return (DynamicRoleManager)super.createWrapper(new BeanId(this, null));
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
            // Every catch branch sets createFailed before rethrowing, so createFailure runs only
            // when create() is leaving by an exception, never after a successful return.
            if (createFailed)
                super.createFailure(beanO);
        }
    }    
}
