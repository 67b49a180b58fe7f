package com.ibm.itim.apps.ejb.lifecycle;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import javax.ejb.Handle;

/**
 * The Home Wrapper class implements the Home interface of a
 * Session EJB.  The Home Wrapper also implements the EJBHome
 * interface, which defines methods common to all Home interfaces.
 *
 * <p>
 * Each method in the Home Wrapper performs these steps:
 *
 * <ol>
 * <li>Obtain a Container Context object from the context pool.</li>
 *
 * <li>Perform invocation processing by calling
 *     <code>container.preInvoke()</code>.</li>
 *
 * <li>Call the corresponding home bean method.</li>
 *
 * <li>Perform the post-invocation processing by calling
 *     <code>container.postInvoke()</code>.</li>
 *
 * <li>Release the Context object back into the context pool
 *     by calling
 *     <code>EJSContainer.putEJSDeployedSupport()</code>.</li>
 * </ol>
 *
 * Steps 2-3 are performed within a <code>try</code> block whose
 * <code>finally</code> block performs steps 4-5, so that the
 * Context object is always returned to the pool.
 *
 * <p>
 * Note that <code>container.preInvoke()</code> and
 * <code>container.postInvoke()</code> are called with the constant
 * 0, 1, 2..., which represents one of the Home Wrapper's methods.
 *
 * <p>This table shows the methods and the corresponding number:
 *
 * <blockquote><pre>
 *    0 create()
 *    1 getEJBMetaData()
 *    2 getHomeHandle()
 *    3 remove(key)
 *    4 remove(handle)
 * </pre></blockquote>
 */

public class EJSRemoteStatelessenroleejb_LifecycleManagerHomeHome_1caff8ac
    extends
    EJSWrapper
    implements
    com.ibm.itim.apps.ejb.lifecycle.LifecycleManagerHome {

    /**
     * Constructor for the Home Wrapper.  It performs no processing.
     */
    public EJSRemoteStatelessenroleejb_LifecycleManagerHomeHome_1caff8ac()
                    throws java.rmi.RemoteException {

    }

    /**
     * Obtains a Context object from the container's pool.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
        // Hands out a Context object from the container's pool. Each one obtained here must go
        // back through putDeployedSupport, or the pool loses that object.
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Returns a Context object to the container's pool.
     */
    public void putDeployedSupport(
                    com.ibm.ejs.container.EJSDeployedSupport s) {
        // Gives the Context object back to the container's pool. Once it is returned, the caller
        // must not use it again, because the pool may hand it to another invocation.
        container.putEJSDeployedSupport(s);
    }

    /**
     * Creates new bean: invoke the home bean's create method.
     */

    public com.ibm.itim.apps.ejb.lifecycle.LifecycleManager create()
                    throws javax.ejb.CreateException, java.rmi.RemoteException {

        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Default return value if the invocation does not complete.
        com.ibm.itim.apps.ejb.lifecycle.LifecycleManager result = null;

        // The Context object is taken before this try block, so every path out of the block,
        // normal or thrown, reaches the finally below and returns it to the pool.
        try {
            // The container calls the preInvoke method to perform
            // invocation processing.  If successful a reference to
            // the bean instance is returned.

            EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac bean = (EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac) (EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac) container.preInvoke(this, // this represents the wrapper
                                                                                                                                                                                         0, // 0 always represents create
                                                                                                                                                                                         // method
                                                                                                                                                                                         s);

            // Call the actual create method of the home bean.
            result = (com.ibm.itim.apps.ejb.lifecycle.LifecycleManager) bean.create();

        } catch (javax.ejb.CreateException ex) {
            // CreateException is the only checked exception create() declares. It is recorded as
            // checked, so postInvoke sees an application exception, and it is then rethrown to the
            // client unchanged.
            s.setCheckedException(ex);
            throw ex;

        }
        catch (java.rmi.RemoteException ex) {
            // A RemoteException thrown by the bean method is recorded
            // as an unchecked exception.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // Any other Throwable, such as a RuntimeException or an Error, is recorded as
            // unchecked so that postInvoke can act on it. It then reaches the client wrapped in a
            // RemoteException, because create() declares only CreateException and RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised "
                                               + "unchecked exception", ex);
        }

        finally {
            // Call the postInvoke method to perform transaction completion
            // and other post-invocation processing.

            try {
                // The method number passed to postInvoke must match the number passed to
                // preInvoke, here 0 for create, so the container closes the same invocation it
                // opened.
                container.postInvoke(this, // this represents the
                                        // wrapper
                                0, // 0 always represents
                                // create
                                s); // Context object

            } finally {
                // Return the Context object back to the pool.
                container.putEJSDeployedSupport(s);
            }
        }
        // Holds the wrapper returned by the home bean. The value stays null if the bean call did
        // not complete.
        return result;
    }

    /**
     * This method interposes on the method with the same name in the
     * Home interface.  For more details, see javax.ejb.EJBHome.getEJBMetaData().
     */
    public javax.ejb.EJBMetaData getEJBMetaData()
                    throws java.rmi.RemoteException {

        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Default return value if the invocation does not complete.
        javax.ejb.EJBMetaData result = null;

        try {
            // The number 1 selects getEJBMetaData in the container's method table. It must match
            // the table in the class comment and the postInvoke call below.
            EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac bean = (EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac) container.preInvoke(this, // this represents the wrapper
                                                                                                                                                                        1, // 1 always represents
                                                                                                                                                                        // getEJBMetaData
                                                                                                                                                                        // method
                                            s);

            // Call the actual getEJBMetaData method of the home bean.
            result = bean.getEJBMetaData();
        }
        catch (java.rmi.RemoteException ex) {
            // A RemoteException thrown by the bean method is recorded
            // as an unchecked exception.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // getEJBMetaData declares only RemoteException, so any other Throwable is recorded as
            // unchecked and then rethrown wrapped in a RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised "
                                               + "unchecked exception", ex);
        } finally {
            // Call the postInvoke method to perform transaction completion
            // and other post-invocation processing.

            try {
                // The method number 1 must match the one given to preInvoke above.
                container.postInvoke(this, // this represents the wrapper
                                1, // 1 always represents
                                // getEJBMetaData
                                // method
                                s); // Context object

            } finally {
                // Return the Context object back to the pool.
                container.putEJSDeployedSupport(s);
            }
        }

        // The value stays null if the bean call did not complete.
        return result;
    } // getEJBMetaData

    /**
     * This method interposes on the method with the same name in the
     * Home interface.  For more details, see javax.ejb.EJBHome.getHomeHandle().
     */

    public javax.ejb.HomeHandle getHomeHandle()
                    throws java.rmi.RemoteException {

        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        // Default return value if the invocation does not complete.
        javax.ejb.HomeHandle result = null;

        try {
            // The number 2 selects getHomeHandle and must match the postInvoke call below.
            EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac bean = (EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac) container.preInvoke(this, // this represents the wrapper
                                                                                                                                                                        2, // 2 always represents
                                                                                                                                                                        // getHomeHandle
                                                                                                                                                                        // method
                                            s);

            // Call the actual getHomeHandle method of the home bean.
            result = bean.getHomeHandle();
        }
        catch (java.rmi.RemoteException ex) {
            // A RemoteException thrown by the bean method is recorded
            // as an unchecked exception.
            s.setUncheckedException(ex);
        }
        catch (Throwable ex) {
            // Any other Throwable is recorded as unchecked and rethrown wrapped in a
            // RemoteException, the only exception this method declares.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised "
                                               + "unchecked exception", ex);
        } finally {
            // Call the postInvoke method to perform transaction completion
            // and other post-invocation processing.

            try {
                // The method number 2 must match the one given to preInvoke above.
                container.postInvoke(this, // this represents the wrapper
                                2, // 2 always represents
                                // getHomeHandle
                                // method
                                s); // Context object

            } finally {
                // Return the Context object back to the pool.
                container.putEJSDeployedSupport(s);
            }
        }
        // The value stays null if the bean call did not complete.
        return result;

    } // getHomeHandle

    /**
     * This method interposes on the method with the same name in the
     * Home interface.  For more details, see javax.ejb.EJBHome.remove().
     */

    public void remove(Object primaryKey)
                    throws java.rmi.RemoteException, javax.ejb.RemoveException {

        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try {
            // The number 3 is used for remove(Object); remove(Handle) uses 4. The two overloads
            // must keep distinct numbers so the container can tell them apart.
            EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac bean = (EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac) container.preInvoke(this, // this represents the wrapper
                                                                                                                                                                        3, // 3 represents the remove(java.lang.Object)
                                                                                                                                                                        // method
                                            s);

            // This call passes the primary key to the home bean as it was received, without
            // checking it.
            bean.remove(primaryKey);

        } catch (javax.ejb.RemoveException ex) {
            // RemoveException is a declared checked exception. It is recorded as checked and
            // rethrown to the client unchanged.
            s.setCheckedException(ex);
            throw ex;

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);

        } catch (Throwable ex) {
            // Any other Throwable is recorded as unchecked and rethrown wrapped in a
            // RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised "
                                               + "unchecked exception", ex);
        } finally {
            // Call the postInvoke method to perform transaction completion
            // and other post-invocation processing.

            try {
                // The method number 3 must match the one given to preInvoke above.
                container.postInvoke(this, // this represents the wrapper
                                3, // 3 represents the remove(java.lang.Object) method
                                s); // Context object

            } finally {
                // Return the Context object back to the pool.
                container.putEJSDeployedSupport(s);
            }
        }
    } // remove

    /**
     * This method interposes on the method with the same name in the
     * Home interface.  For more details, see javax.ejb.EJBHome.remove().
     */

    public void remove(Handle handle)
                    throws java.rmi.RemoteException, javax.ejb.RemoveException {

        // Create a Context object for use with preInvoke and postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);

        try {
            // The number 4 is used for remove(Handle) and must differ from the 3 used by
            // remove(Object).
            EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac bean = (EJSStatelessenroleejb_LifecycleManagerHomeHomeBean_1caff8ac) container.preInvoke(this, // this represents the wrapper
                                                                                                                                                                        4, // 4 represents the remove(javax.ejb.Handle)
                                                                                                                                                                        // method
                                            s);

            // The handle is passed to the home bean as it was received.
            bean.remove(handle);

        } catch (javax.ejb.RemoveException ex) {
            // RemoveException is recorded as checked and rethrown to the client unchanged.
            s.setCheckedException(ex);
            throw ex;

        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);

        } catch (Throwable ex) {
            // Any other Throwable is recorded as unchecked and rethrown wrapped in a
            // RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised "
                                               + "unchecked exception", ex);
        } finally {
            // Call the postInvoke method to perform transaction completion
            // and other post-invocation processing.

            try {
                // The method number 4 must match the one given to preInvoke above.
                container.postInvoke(this, // this represents the wrapper
                                4, // 4 represents the remove(javax.ejb.Handle) method
                                s); // Context object

            } finally {
                // Return the Context object back to the pool.
                container.putEJSDeployedSupport(s);
            }
        }
    } // remove

} // class
