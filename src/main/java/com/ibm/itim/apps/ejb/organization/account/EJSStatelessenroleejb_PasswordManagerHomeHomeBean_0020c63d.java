/*
 * Creates remote PasswordManager references for callers. create builds a BeanId for this home and
 * has EJSHome produce a wrapper for it; if anything fails, the failure is reported to the home
 * before the exception leaves.
 */
package com.ibm.itim.apps.ejb.organization.account;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_PasswordManagerHomeHomeBean_0020c63d extends EJSHome {
    /**
     * This is the default constructor of the bean.
     */
    public EJSStatelessenroleejb_PasswordManagerHomeHomeBean_0020c63d() throws java.rmi.RemoteException {
        super();
    }

    public PasswordManager create() throws CreateException, java.rmi.RemoteException {
        BeanId beanId = null;
        BeanO beanO = null;
        PasswordManager ejb = null;
        boolean createFailed = false;

        try {
            // The BeanId is built with a null key, so the wrapper is requested without any primary
            // key.
            beanId = new BeanId(this, null);
            return (PasswordManager) super.createWrapper(beanId);
        } catch (CreateException ex) {
            createFailed = true;
            throw ex;
        } catch (RemoteException ex) {
            createFailed = true;
            throw ex;
        } catch (Throwable ex) {
            createFailed = true;
            // Any other throwable leaves as a CreateFailureException built from the original.
            throw new CreateFailureException(ex);
        } finally {
            // The flag is set only on the failure paths, so createFailure runs only when an
            // exception is leaving create, never after a successful return.
            if (createFailed)
                super.createFailure(beanO);
        }

    }

}
