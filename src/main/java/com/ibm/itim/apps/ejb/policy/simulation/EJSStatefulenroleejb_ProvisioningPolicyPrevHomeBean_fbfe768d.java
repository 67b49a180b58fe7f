/*
 * Creates stateful preview manager instances. create asks the container base class for a bean
 * holder and runs the bean's ejbCreate between preEjbCreate and postCreate. It then returns the
 * remote reference that postCreate yields.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d extends EJSHome {
    public EJSStatefulenroleejb_ProvisioningPolicyPrevHomeBean_fbfe768d() throws RemoteException {}

    public ProvisioningPolicyPreviewMgr create() throws CreateException, RemoteException {
        boolean b = false;
        boolean createFailure = false;
        BeanO beanO = null;
        ProvisioningPolicyPreviewMgrBean beanRef = null;
        try {
            beanO = super.createBeanO();
            beanRef = (ProvisioningPolicyPreviewMgrBean) beanO.getEnterpriseBean();
            // b records that preEjbCreate returned true. afterPostCreateCompletion then runs only
            // after such a call and a create path that did not fail.
            b = super.preEjbCreate(beanO);
            beanRef.ejbCreate();
            ProvisioningPolicyPreviewMgr result = (ProvisioningPolicyPreviewMgr) super.postCreate(beanO);
            return result;
        } catch (CreateException ex0) {
            createFailure = true;
            throw ex0;
        } catch (RemoteException ex1) {
            createFailure = true;
            throw ex1;
        } catch (Throwable ex2) {
            createFailure = true;
            // Any other failure, such as a ClassCastException from either cast, becomes a
            // CreateFailureException. Every failure path sets createFailure, so the finally block
            // hands beanO to createFailure.
            throw new CreateFailureException(ex2);
        } finally {
            if (b && !createFailure) {
                super.afterPostCreateCompletion(beanO);
            }
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }
}
