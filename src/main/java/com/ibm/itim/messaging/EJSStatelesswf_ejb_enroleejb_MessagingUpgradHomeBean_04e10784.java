/*
 * Home bean for the messaging upgrade component: create asks EJSHome.createWrapper for a wrapper
 * identified by a BeanId of this home and a null key, and returns it as MessagingUpgrade.
 */
package com.ibm.itim.messaging;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784 extends EJSHome
{
    public MessagingUpgrade create()
                    throws CreateException, RemoteException
    {
        BeanO beanO = null;
        Object bean = null;
        boolean createFailure = false;
        try {

            return (MessagingUpgrade)super.createWrapper(new BeanId(this,null));
        }
        catch (CreateException ex) {
            createFailure = true;
            throw ex;
        }
        catch (RemoteException ex) {
            createFailure = true;
            throw ex;
        }
        catch (Throwable ex) {
            // Unexpected throwables are wrapped in CreateFailureException, and the flag set on
            // each failure path makes the finally block report the failure through createFailure.
            createFailure = true;
            throw new CreateFailureException(ex);
        }
        finally {
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }

    public EJSStatelesswf_ejb_enroleejb_MessagingUpgradHomeBean_04e10784() throws RemoteException {
        super();
    }
}
