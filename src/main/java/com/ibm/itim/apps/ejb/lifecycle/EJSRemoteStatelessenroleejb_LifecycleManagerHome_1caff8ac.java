package com.ibm.itim.apps.ejb.lifecycle;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.model.DirectoryObject;

/**
 * The Wrapper class implements the bean's remote interface methods by
 * interposing on them with the container's invocation processing.
 *
 * <p>
 * Each method in the wrapper performs these steps:<ol>
 * <li>		Obtain a Container Context object from the context pool.
 * <li>		Perform invocation processing by calling
 *		<code>container.preInvoke()</code>.
 * <li>		Call the corresponding bean method.
 * <li>		Perform the post-invocation
 *		processing by calling <code>container.postInvoke()</code>.
 * <li>		Release the Context object back into the context
 * 		pool.
 * </ol>
 *
 * Steps 2-3 are performed within a <code>try</code> block whose
 * <code>finally</code> block performs steps 4-5, so that the
 * Context object is always returned to the pool.
 *
 * <p>
 * Note that <code>container.preInvoke()</code> and
 * <code>container.postInvoke()</code> are called with the constant
 * 0, 1, ..., which represents one of the wrapper's methods.
 *
 * <p>This table shows the methods and the corresponding number:
 *<blockquote><pre>
 * 		0			executeObjectOperation(AuthenticationObject, DirectoryObject, String, Object []);
 * 		1			executeStaticOperation(AuthenticationObject, String, String, String, Object []);
 </pre></blockquote>
 */
public class EJSRemoteStatelessenroleejb_LifecycleManagerHome_1caff8ac
    extends
    EJSWrapper
    implements
    com.ibm.itim.apps.ejb.lifecycle.LifecycleManager {
    /**
     * Constructor for the bean's Wrapper.  It performs no processing.
     */
    public EJSRemoteStatelessenroleejb_LifecycleManagerHome_1caff8ac()
                    throws java.rmi.RemoteException {
    }

    /**
     * Obtains a Context object from the container's pool.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
        // Hands out a Context object from the container's pool. Every method of this wrapper
        // returns it through putDeployedSupport in a finally block.
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns a Context object to the container's pool.
     */
    public void putDeployedSupport(
                    com.ibm.ejs.container.EJSDeployedSupport s) {
        // Gives the Context object back to the pool. The caller must not use it afterwards.
        container.putEJSDeployedSupport(s);
    }

    /**
     * This method interposes on the method with the same name in the
     * remote interface and invokes it on the bean.
     */
    public long executeObjectOperation(AuthenticationObject auth,
                                       DirectoryObject dirObject, String methodId,
                                       Object[] methodArguments) throws
                    com.ibm.itim.apps.ApplicationException,
                    com.ibm.itim.apps.AuthorizationException, java.rmi.RemoteException {
        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = getDeployedSupport();
        // The result defaults to 0 so that a value exists on every path out of the try block.
        long result = 0;
        try {
            // The number 0 selects executeObjectOperation in this wrapper's own table. It is
            // separate from the home wrapper's numbering, where 0 means create.
            com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerBean bean = (com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerBean) container.preInvoke(this,
                            0, s);
            // All four arguments are passed to the bean as received. The bean's long result is
            // returned only after postInvoke has run.
            result = bean.executeObjectOperation(auth, dirObject, methodId,
                            methodArguments);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            // AuthorizationException is caught before ApplicationException. Both are declared, and
            // each is recorded as checked and rethrown unchanged.
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            // ApplicationException is recorded as checked so that postInvoke treats it as an
            // application exception, and it is then rethrown to the client.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // A RemoteException thrown by the bean method is recorded
            // as an unchecked exception.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // Any undeclared Throwable is recorded as unchecked and reaches the client wrapped in
            // a RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception",
                            ex);
        } finally {
            try {
                // The method number 0 must match the one given to preInvoke above.
                container.postInvoke(this, 0, s);
            } finally {
                // Return the Context object back to the pool.
                putDeployedSupport(s);
            }
        }
        // The value stays 0 if the bean call did not complete.
        return result;
    } // executeObjectOperation

    /**
     * This method interposes on the method with the same name in the
     * remote interface and invokes it on the bean.
     */
    public long executeStaticOperation(AuthenticationObject auth,
                                       String methodClassName, String parms_methodName,
                                       String classMethodName, Object[] methodArguments) throws
                    com.ibm.itim.apps.ApplicationException,
                    com.ibm.itim.apps.AuthorizationException, java.rmi.RemoteException {
        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = getDeployedSupport();
        long result = 0;
        try {
            // The number 1 selects executeStaticOperation and must match the postInvoke call
            // below.
            com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerBean bean = (com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerBean) container.preInvoke(this,
                            1, s);
            result = bean.executeStaticOperation(auth, methodClassName, parms_methodName,
                            classMethodName, methodArguments);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            // AuthorizationException is recorded as checked and rethrown unchanged.
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            // ApplicationException is recorded as checked and rethrown unchanged.
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            // A RemoteException thrown by the bean method is recorded
            // as an unchecked exception.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // Any undeclared Throwable is recorded as unchecked and rethrown wrapped in a
            // RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception",
                            ex);
        } finally {
            try {
                // The method number 1 must match the one given to preInvoke above.
                container.postInvoke(this, 1, s);
            } finally {
                // Return the Context object back to the pool.
                putDeployedSupport(s);
            }
        }
        // The value stays 0 if the bean call did not complete.
        return result;
    } // executeStaticOperation
}
