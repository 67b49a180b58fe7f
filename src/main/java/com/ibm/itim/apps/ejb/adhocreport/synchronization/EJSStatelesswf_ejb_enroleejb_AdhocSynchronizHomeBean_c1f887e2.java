/*
 * Home bean whose create asks the container base class for a new AdhocSynchronizationManager
 * wrapper and reports any failure back through createFailure.
 */
package com.ibm.itim.apps.ejb.adhocreport.synchronization;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2
    extends EJSHome
{
    public AdhocSynchronizationManager create()
        throws CreateException, RemoteException
    {
        // Nothing in this method assigns beanO, so createFailure receives null on the failure
        // path.
        BeanO beanO = null;
        AdhocSynchronizationManager result = null;
        boolean createFailed = false;
        try
        {
            // The new BeanId refers to this home with null as its second argument; the object from
            // createWrapper is cast to the manager interface and returned.
            result = (AdhocSynchronizationManager) super.createWrapper(new BeanId(this, null));
            return result;
        }
        catch (CreateException ex)
        {
            createFailed = true;
            throw ex;
        }
        catch (RemoteException ex)
        {
            createFailed = true;
            throw ex;
        }
        catch (Throwable ex)
        {
            // Failures other than CreateException and RemoteException are wrapped in
            // CreateFailureException.
            createFailed = true;
            throw new CreateFailureException(ex);
        }
        finally
        {
            // createFailed is set only in the catch blocks, so a normal return skips
            // createFailure.
            if (createFailed)
                super.createFailure(beanO);
        }
    }

    public EJSStatelesswf_ejb_enroleejb_AdhocSynchronizHomeBean_c1f887e2() throws RemoteException
    {
    }
}
