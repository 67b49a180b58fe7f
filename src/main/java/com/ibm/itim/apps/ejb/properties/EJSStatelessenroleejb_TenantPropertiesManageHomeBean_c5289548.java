/*
 * Creates tenant properties manager wrappers through the container home. create asks the base home
 * for a wrapper under a bean id with no primary key. Declared create and remote failures pass
 * through unchanged, any other throwable is wrapped in a CreateFailureException, and on every
 * failure the base home is told before the exception leaves.
 */
package com.ibm.itim.apps.ejb.properties;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

public class EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548 extends EJSHome {

    public EJSStatelessenroleejb_TenantPropertiesManageHomeBean_c5289548() throws java.rmi.RemoteException {
        super();
    }

    public TenantPropertiesManager create() throws java.rmi.RemoteException, javax.ejb.CreateException {
        TenantPropertiesManager result = null;
        BeanO beanO = null;
        // Set on each failure path so that the finally block calls createFailure only when
        // creation did not succeed.
        boolean createFailed = false;

        try {
            result = (TenantPropertiesManager)super.createWrapper(new BeanId(this, null));
        } catch (javax.ejb.CreateException ex) {
            createFailed = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailed = true;
            throw ex;
        } catch (Throwable ex) {
            createFailed = true;
            throw new CreateFailureException(ex);
        } finally {
            if (createFailed) {
                super.createFailure(beanO);
            }
        }

        return result;
    }

}
