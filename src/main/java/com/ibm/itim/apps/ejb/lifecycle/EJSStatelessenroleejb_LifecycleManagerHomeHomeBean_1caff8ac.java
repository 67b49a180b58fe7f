package com.ibm.itim.apps.ejb.lifecycle;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.BeanO;
import com.ibm.ejs.container.CreateFailureException;
import com.ibm.ejs.container.EJSHome;

/**
 * The Home Bean class implements the bean's Home interface.  It creates
 * the wrapper for a new bean instance and reports failed creations to
 * the container.
 */
public class EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac
                extends
                EJSHome {
    /**
     * Default constructor. No processing is performed in the constructor.
     */
    public EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac()
                    throws java.rmi.RemoteException {
    }

    /**
     * Creates new bean: returns the wrapper created for a new bean id.
     */

    public com.ibm.itim.apps.ejb.lifecycle.LifecycleManager create()
                    throws javax.ejb.CreateException, java.rmi.RemoteException {
        BeanO result = null;
        Object ejbRef = null;

        boolean createFailed = false;

        // The createFailed flag is set on every exception path. The finally block uses it so that
        // the container is told about the failure before the exception leaves this method.
        try {
            // The home bean's create method doesn't take any
            // parameters, so the BeanId has no primary key.

            BeanId beanId = new BeanId(this, null);

            // A new BeanId with a null primary key is created on each call, and the container
            // builds the wrapper that is returned to the client.
            return (LifecycleManager) super.createWrapper(beanId);
        } catch (javax.ejb.CreateException ex) {
            // Declared exceptions are rethrown unchanged after being flagged as a failure.
            createFailed = true;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            createFailed = true;
            throw ex;
        }
        catch (Throwable ex) {
            createFailed = true;
            // Any undeclared Throwable is wrapped in CreateFailureException so that the caller
            // receives a creation failure.
            throw new CreateFailureException(ex);
        } finally {
            // Report the failed creation to the container.
            if (createFailed) {
                super.createFailure(result);
            }
        } // end finally
    } // create

} // home bean class
