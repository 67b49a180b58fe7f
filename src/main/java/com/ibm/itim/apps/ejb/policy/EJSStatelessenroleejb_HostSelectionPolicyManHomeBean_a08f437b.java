/*
 * Creates remote wrappers for HostSelectionPolicyManager by asking the EJSHome base class for a
 * wrapper keyed by a BeanId built from this home and a null key.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b extends EJSHome
{

    public EJSStatelessenroleejb_HostSelectionPolicyManHomeBean_a08f437b()
        throws RemoteException
    {
    }

    public HostSelectionPolicyManager create()
        throws RemoteException, CreateException
    {
        BeanO beano = null;
        HostSelectionPolicyManager hostselectionpolicymanager = null;
        // Set in every catch clause so the finally block can tell a failed create from a
        // successful one.
        boolean flag = false;
        try
        {
            hostselectionpolicymanager = (HostSelectionPolicyManager)super.createWrapper(new BeanId(this, null));
        }
        catch(CreateException createexception)
        {
            flag = true;
            throw createexception;
        }
        catch(RemoteException remoteexception)
        {
            flag = true;
            throw remoteexception;
        }
        catch(Throwable throwable)
        {
            flag = true;
            throw new CreateFailureException(throwable);
        }
        finally
        {
            // Runs createFailure only after an exception, while the original or wrapped exception
            // continues to the caller.
            if(flag)
                super.createFailure(beano);
        }
        return hostselectionpolicymanager;
    }
}
