/*
 * Creates remote references for the provisioning policy manager home. create asks the EJSHome
 * superclass for a wrapper built from a BeanId of this home with a null key. It reports any
 * failure through createFailure before the exception leaves.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7
        extends EJSHome
    {
        public EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7()
            throws RemoteException
        {  
            super();
        }
        public ProvisioningPolicyManager create()
            throws RemoteException,
             CreateException 
        {        BeanO beanO = null;              
                 Object result = null;                    
                 boolean createFailure = false;
        try     {
            // The BeanId pairs this home with a null key, and the wrapper is cast to
            // ProvisioningPolicyManager.
            return (ProvisioningPolicyManager) super.createWrapper(new BeanId(this, null));
        }   catch  (CreateException ex)  { createFailure = true;
                                         throw ex;
        }   catch  (RemoteException ex)  {createFailure = true;
                                         throw ex;          
        }   catch  (Throwable ex)        { createFailure = true;
                                         // Anything other than the two declared exceptions is
                                         // wrapped in a CreateFailureException.
                                         throw new CreateFailureException(ex);  
        } finally   {
                // The flag is set in every catch clause, so createFailure runs only when an
                // exception is leaving the method.
                if (createFailure)      {
                    super.createFailure(beanO);
                }
        }
    } 

} // End EJSStatelessenroleejb_ProvisioningPolicyManaHomeBean_999418d7.java
