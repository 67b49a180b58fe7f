/*
 * Home bean for the migration status component. create asks the EJSHome superclass for a wrapper
 * keyed by a BeanId built from this home with a null key, and casts the result to
 * MigrationStatusManager. Each failure path sets createFailure, so the finally block reports the
 * failure through super.createFailure before the exception leaves.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public class EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c extends EJSHome
{
    public MigrationStatusManager create()
                    throws CreateException, RemoteException
    {
        BeanO beanO = null;
        Object bean = null;
        boolean createFailure = false;
        try {

            return (MigrationStatusManager)super.createWrapper(new BeanId(this,null));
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
            createFailure = true;
            throw new CreateFailureException(ex);
        }
        finally {
            // The flag stays false on a normal return, so createFailure runs only after one of the
            // catch blocks; beanO is still null when it is passed here.
            if (createFailure) {
                super.createFailure(beanO);
            }
        }
    }

    public EJSStatelesswf_ejb_enroleejb_MigrationStatusHomeBean_75e1471c() throws RemoteException {
        super();
    }
}
