/*
 * Home for Scheduler that builds a remote wrapper through create and a local wrapper through
 * create_Local, with the same failure handling in both. CreateException and RemoteException pass
 * to the caller unchanged, any other throwable becomes a CreateFailureException, and in each of
 * these cases createFailure is called before the exception leaves.
 */
package com.ibm.itim.scheduling;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22 extends EJSHome

{
    public EJSStatelesswf_ejb_enroleejb_SchedulerHomeHomeBean_1031dd22()
            throws java.rmi.RemoteException

    {
        super();
    }

    public Scheduler create()
            throws CreateException, java.rmi.RemoteException

    {
        // Set only inside the catch blocks, so a normal return leaves it false and the finally
        // block skips the cleanup.
        boolean createFailure = false;
        BeanO beanO = null;

        try {
            // The BeanId is built from this home and null.
            return (Scheduler) super.createWrapper(new BeanId(this, null));
        } catch (CreateException ex) {
            createFailure = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailure = true;
            throw ex;
        } catch (Throwable ex) {
            createFailure = true;
            throw new CreateFailureException(ex);
        } finally {
            // let the container clean up after a failed create
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }

    public SchedulerLocal create_Local()
            throws CreateException, java.rmi.RemoteException

    {
        boolean createFailure = false;
        BeanO beanO = null;

        try {
            // Unlike create, this passes null directly instead of a BeanId.
            return (SchedulerLocal) super.createWrapper_Local(null);
        } catch (CreateException ex) {
            createFailure = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailure = true;
            throw ex;
        } catch (Throwable ex) {
            createFailure = true;
            throw new CreateFailureException(ex);
        } finally {
            // let the container clean up after a failed create
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }
}
