/*
 * Acts as the container home for OrgRoleManager: create() obtains a wrapper from the base home for
 * a BeanId made of this home and a null key, and hands it back cast to OrgRoleManager.
 */
package com.ibm.itim.apps.ejb.role;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962 extends EJSHome
{
 
    public EJSStatelessenroleejb_OrgRoleManagerHomeHomeBean_313bb962() throws java.rmi.RemoteException
    {
        super();
    }
    
    public OrgRoleManager create() throws java.rmi.RemoteException, javax.ejb.CreateException
    {
        BeanO beanO = null;
        boolean createFailed = false;
        try {
            return (OrgRoleManager)super.createWrapper(new BeanId(this, null));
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

            // Any other throwable, checked or not, is rewrapped as CreateFailureException, so the
            // finally block reports it as a failed create too.
            throw new CreateFailureException(e);
        }
        finally {
            if (createFailed)
                super.createFailure(beanO);
        }
    }    
}
