package com.ibm.itim.apps.ejb.organization;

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
 * <li>         Obtain a Container Context object from the context pool.
 *
 * <li>         Perform invocation processing by calling
 *              <code>container.preInvoke()</code>.
 *
 * <li>         Call the corresponding home bean method.
 *
 * <li>         Perform the post-invocation processing by calling
 *              <code>container.postInvoke()</code>.
 *
 * <li>         Release the Context object back into the context pool
 *              by calling
 *              <code>EJSContainer.putEJSDeployedSupport()</code>.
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


public class EJSRemoteStatelessenroleejb_ACIManagerHomeHome_e76b691b
                extends
                EJSWrapper
                implements
                com.ibm.itim.apps.ejb.organization.ACIManagerHome {

        /**
         * Constructor for the Home Wrapper.  It performs no processing.
         */
        public EJSRemoteStatelessenroleejb_ACIManagerHomeHome_e76b691b()
                        throws java.rmi.RemoteException {

        } 

        /**
         * Obtains a Context object from the container's pool.
         */
        public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
                // Hands out a Context object from the container's pool. Each one must be returned
                // through putDeployedSupport.
                return container.getEJSDeployedSupport(this);
        }

        /**
         * Returns a Context object to the container's pool.
         */
        public void putDeployedSupport(
                        com.ibm.ejs.container.EJSDeployedSupport s) {
                // Gives the Context object back to the pool. The caller must not use it
                // afterwards.
                container.putEJSDeployedSupport(s);
        }

        /**
         * Creates new bean: invoke the home bean's create method.
         */

        public com.ibm.itim.apps.ejb.organization.ACIManager create()
                        throws java.rmi.RemoteException,
                        javax.ejb.CreateException {

                // Create a Context object for use with preInvoke and postInvoke.
                EJSDeployedSupport s = container.getEJSDeployedSupport(this);

                // Default return value if the invocation does not complete.
                com.ibm.itim.apps.ejb.organization.ACIManager result = null;

                // The Context object is taken before this try block, so the finally below always
                // returns it, whether the call ends normally or with an exception.
                try {
                        // The container calls the preInvoke method to perform
                        // invocation processing.  If successful a reference to
                        // the bean instance is returned.
                                                      
                        EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b bean = (EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b) (EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b) container
                                        .preInvoke(this, // this represents the wrapper
                                                        0, // 0 always represents create method
                                                        s);

                        // The wrapper returned by the home bean is cast to ACIManager, the remote
                        // type this home creates.
                        result = (com.ibm.itim.apps.ejb.organization.ACIManager) bean
                                        .create();

                } 
                catch (java.rmi.RemoteException ex) {
                        // A RemoteException thrown by the bean method is recorded
                        // as an unchecked exception.
                        s.setUncheckedException(ex);
                } 

                catch (javax.ejb.CreateException ex) {
                        // CreateException is recorded as checked so that postInvoke treats it as
                        // an application exception, and it is rethrown unchanged. Its catch sits
                        // after RemoteException here, which is allowed because neither type is a
                        // subclass of the other.
                        s.setCheckedException(ex);
                        throw ex;

                } catch (Throwable ex) {
                        // Any other Throwable is recorded as unchecked and rethrown wrapped in a
                        // RemoteException, since create() declares only RemoteException and
                        // CreateException.
                        s.setUncheckedException(ex);
                        throw new java.rmi.RemoteException("bean method raised "
                                        + "unchecked exception", ex);
                }

                finally {
                        // Call the postInvoke method to perform transaction completion
                        // and other post-invocation processing.

                        try {
                                // The method number 0 must match the one given to preInvoke, so
                                // the container closes the same invocation it opened.
                                container.postInvoke(this, // this represents the
                                                                                // wrapper
                                                0, // 0 always represents
                                                                // create
                                                // method
                                                s); // Context object 

                        } finally {
                                // Return the Context object back to the pool.
                                container.putEJSDeployedSupport(s);
                        }
                }
                // The value stays null if the bean call did not complete.
                return result;
        } // create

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
                        // The number 1 selects getEJBMetaData and must match the postInvoke call
                        // below.
                        EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b bean = (EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b) container
                                        .preInvoke(this, // this represents the wrapper
                                                        1, // 1 always represents getEJBMetaData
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
                        // Any other Throwable is recorded as unchecked and rethrown wrapped in a
                        // RemoteException, the only exception this method declares.
                        s.setUncheckedException(ex);
                        throw new java.rmi.RemoteException("bean method raised "
                                        + "unchecked exception", ex);
                }

                finally {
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
                        // The number 2 selects getHomeHandle and must match the postInvoke call
                        // below.
                        EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b bean = (EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b) container
                                        .preInvoke(this, // this represents the wrapper
                                                        2, // 2 always represents getHomeHandle method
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
                        // RemoteException.
                        s.setUncheckedException(ex);
                        throw new java.rmi.RemoteException("bean method raised "
                                        + "unchecked exception", ex);
                }

                finally {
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
                        // The number 3 is used for remove(Object); remove(Handle) uses 4. The two
                        // overloads must keep distinct numbers.
                        EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b bean = (EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b) container
                                        .preInvoke(this, // this represents the wrapper
                                                        3, // 3 represents the
                                                        // remove(java.lang.Object)
                                                        // method 
                                                        s);

                        // The primary key is passed to the home bean as received.
                        bean.remove(primaryKey); 

                } catch (javax.ejb.RemoveException ex) {
                        // RemoveException is recorded as checked and rethrown unchanged.
                        s.setCheckedException(ex);
                        throw ex;

                }
                // A RemoteException thrown by the bean method is recorded
                // as an unchecked exception.
                catch (java.rmi.RemoteException ex) {
                        s.setUncheckedException(ex);
                        
                } 
                catch (Throwable ex) {
                        // Any other Throwable is recorded as unchecked and rethrown wrapped in a
                        // RemoteException.
                        s.setUncheckedException(ex);
                        throw new java.rmi.RemoteException("bean method raised "
                                        + "unchecked exception", ex);
                }

                finally {
                        // Call the postInvoke method to perform transaction completion
                        // and other post-invocation processing.

                        try {
                                // The method number 3 must match the one given to preInvoke above.
                                container.postInvoke(this, // this represents the wrapper
                                                3, // 3 represents the
                                                // remove(java.lang.Object)
                                                // method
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
                        // The number 4 is used for remove(Handle) and must differ from the 3 used
                        // by remove(Object).
                        EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b bean = (EJSStatelessenroleejb_ACIManagerHomeHomeBean_e76b691b) container
                                        .preInvoke(this, // this represents the wrapper
                                                        4, // 4 represents the
                                                        // remove(javax.ejb.Handle)
                                                        // method 
                                                        s);

                        // The handle is passed to the home bean as received.
                        bean.remove(handle); 

                } catch (javax.ejb.RemoveException ex) {
                        // RemoveException is recorded as checked and rethrown unchanged.
                        s.setCheckedException(ex);
                        throw ex;

                } 
                // A RemoteException thrown by the bean method is recorded
                // as an unchecked exception.
                catch (java.rmi.RemoteException ex) {
                        s.setUncheckedException(ex);
                } 

                catch (Throwable ex) {
                        // Any other Throwable is recorded as unchecked and rethrown wrapped in a
                        // RemoteException.
                        s.setUncheckedException(ex);
                        throw new java.rmi.RemoteException("bean method raised "
                                        + "unchecked exception", ex);
                }

                finally {
                        // Call the postInvoke method to perform transaction completion
                        // and other post-invocation processing.

                        try {
                                // The method number 4 must match the one given to preInvoke above.
                                container.postInvoke(this, // this represents the wrapper
                                                4, // 4 represents the
                                                // remove(javax.ejb.Handle)
                                                // method
                                                s); // Context object 

                        } finally {
                                // Return the Context object back to the pool.
                                container.putEJSDeployedSupport(s);
                        }
                }
        } // remove

}
