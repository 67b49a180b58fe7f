/*
 * Acts as the container-side home of the entity-manager bean: create asks the EJSHome superclass
 * for a wrapper keyed by a BeanId with a null key, returned as EntityManager.
 */
package com.ibm.itim.apps.ejb.domain;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

public class EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a extends EJSHome {
    public EJSStatelessenroleejb_EntityManagerHomeHomeBean_8277e68a() throws RemoteException {
        super();
    }

    public EntityManager create() throws javax.ejb.CreateException, RemoteException {
        EntityManager result = null;
        BeanO beanO = null;
        boolean createFailure = false;

        try {
            // A null key fits a stateless bean, and the BeanId ties the wrapper to this home.
            result = (EntityManager) super.createWrapper(new com.ibm.ejs.container.BeanId(this, null));
        } catch (javax.ejb.CreateException ex) {
            createFailure = true;
            throw ex;
        } catch (RemoteException ex) {
            createFailure = true;
            throw ex;
        } catch (Throwable ex) {
            // Throwables other than the two declared types reach the caller as
            // CreateFailureException carrying the original cause.
            createFailure = true;
            throw new CreateFailureException(ex);
        } finally {
            // Only failure paths set the flag, so successful creates never reach createFailure.
            if (createFailure) {
                super.createFailure(beanO);
            }
        }

        return result;
    }

}
