/*
 * Home bean that builds a new CompletionListenerRegistryBean and returns its local interface.
 * create_Local runs createBeanO, preEjbCreate, the bean's own ejbCreate and postCreate_Local in
 * that order. Its finally block then either completes the new bean or reports the failure,
 * depending on two flags.
 */
package com.ibm.itim.messaging.mdb;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatefulenroleejb_CompletionListenerRegiHomeBean_e4de7234 extends EJSHome
{

    public EJSStatefulenroleejb_CompletionListenerRegiHomeBean_e4de7234()
        throws RemoteException
    {
        super();
    }

    public CompletionListenerRegistryLocal create_Local()
        throws CreateException, RemoteException
    {
        BeanO beanO = null;
        CompletionListenerRegistryBean beanInstance = null;
        boolean createSuccessful = false;
        boolean didPostCreate = false;

        try
        {
            beanO = (BeanO)super.createBeanO();
            beanInstance = (CompletionListenerRegistryBean)beanO.getEnterpriseBean();
            // The result controls whether afterPostCreateCompletion runs in finally, and it stays
            // false if createBeanO or getEnterpriseBean threw.
            didPostCreate = super.preEjbCreate(beanO);
            beanInstance.ejbCreate();
            CompletionListenerRegistryLocal local = (CompletionListenerRegistryLocal)super.postCreate_Local(beanO);
            createSuccessful = true;
            return local;
        }catch(CreateException up){
            throw up;
        }catch(RemoteException up){
            throw up;
        }catch(Throwable up){
             // Any throwable other than the two declared ones is wrapped in CreateFailureException
             // before it leaves the method.
             CreateFailureException cfe = new CreateFailureException(up);
             throw cfe;
        } finally {
            if (didPostCreate && createSuccessful) {
                super.afterPostCreateCompletion(beanO);
            }
            // Runs on every failure path, including a failure in createBeanO while beanO is still
            // null.
            if (!createSuccessful) {
                super.createFailure(beanO);
            }
        }
    }

}
