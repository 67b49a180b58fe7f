/*
 * Exposes four join directive operations remotely: it modifies a directive and returns maps of
 * directives, allowable values, and directives by service. Each call borrows an EJSDeployedSupport
 * through getDeployedSupport and calls preInvoke with an index from 0 to 3 to get the
 * JoinDirectiveManagerBean. It passes the arguments through unchanged, then calls postInvoke with
 * the same index and returns the support object in a nested finally. Declared checked exceptions
 * are recorded and rethrown, and anything undeclared is wrapped in a RemoteException carrying the
 * original cause.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;

/**
 * Holds no fields of its own and relies on the inherited container for bean instances and support
 * objects.
 */
public class EJSRemoteStatelessenroleejb_JoinDirectiveManagerHo_77c4506e extends com.ibm.ejs.container.EJSWrapper implements JoinDirectiveManager {
/**
 * Index 0; it returns the JoinDirectiveInfo the bean hands back rather than the argument passed
 * in.
 */
public com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo modify(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo joinDirectiveInfo) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo result;
        // Acquired before the try so the finally block can always return it, even if preInvoke
        // fails.
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            // A failing cast here would be caught by the Throwable branch and reported as a
            // RemoteException.
            JoinDirectiveManagerBean beanRef = (JoinDirectiveManagerBean)container.preInvoke(this, 0, ds);
            result = beanRef.modify(authenticationObject, joinDirectiveInfo);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            // Recording before rethrowing lets postInvoke in the finally block see the declared
            // failure.
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (Throwable ex) {
            // Undeclared throwables such as runtime exceptions or errors are marked unchecked and
            // reach the caller only as the cause of a RemoteException.
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // The inner finally ensures putDeployedSupport runs even when postInvoke throws.
                container.postInvoke(this, 0, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 1; the string argument and the resulting Map pass between caller and bean unchanged.
 */
public java.util.Map getAll(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, java.lang.String string) throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        java.util.Map result;
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            JoinDirectiveManagerBean beanRef = (JoinDirectiveManagerBean)container.preInvoke(this, 1, ds);
            result = beanRef.getAll(authenticationObject, string);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 2; its throws clause names only ApplicationException besides RemoteException, so its catch
 * chain is the shortest of the four methods.
 */
public java.util.Map getAllowableValues(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, java.lang.String string) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        java.util.Map result;
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            JoinDirectiveManagerBean beanRef = (JoinDirectiveManagerBean)container.preInvoke(this, 2, ds);
            result = beanRef.getAllowableValues(authenticationObject, string);
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 3; both strings go to the bean in the order received.
 */
public java.util.Map getByService(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, java.lang.String string, java.lang.String string2) throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        java.util.Map result;
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            JoinDirectiveManagerBean beanRef = (JoinDirectiveManagerBean)container.preInvoke(this, 3, ds);
            result = beanRef.getByService(authenticationObject, string, string2);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Every business method in this class pairs this call with putDeployedSupport in its innermost
 * finally.
 */
public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
                    return container.getEJSDeployedSupport(this);
                }
/**
 * Returns a borrowed support object to the container.
 */
public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport ds) {
                    container.putEJSDeployedSupport(ds);
                }
/**
 * Adds no setup beyond the superclass constructor.
 */
public EJSRemoteStatelessenroleejb_JoinDirectiveManagerHo_77c4506e() throws java.rmi.RemoteException { super(); }
}
