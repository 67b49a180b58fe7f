/*
 * Exposes the identity policy manager's six remote operations by passing each call through the EJB
 * container to an IdentityPolicyManagerBean. Every method runs the same sequence. It borrows an
 * EJSDeployedSupport, calls preInvoke with that method's fixed index to get the bean, and
 * delegates with the caller's arguments unchanged. It then calls postInvoke with the same index
 * and hands the support object back. Declared checked exceptions are recorded on the support
 * object and rethrown as they are, while any other Throwable is recorded as unchecked and reaches
 * the caller wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;

/**
 * Declares no fields of its own; the container used by every method is inherited from EJSWrapper,
 * so all per-call data lives in the support object and local variables.
 */
public class EJSRemoteStatelessenroleejb_IdentityPolicyManagerH_18e46b26 extends com.ibm.ejs.container.EJSWrapper implements IdentityPolicyManager {
/**
 * Method index 0 is passed to both preInvoke and postInvoke, and the two numbers must stay equal
 * or the two calls would refer to different methods.
 */
public boolean checkAccess(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.CompoundDN compoundDN, com.ibm.itim.dataservices.model.DistinguishedName distinguishedName, java.lang.String string) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException {
        boolean result;
        // Taken before the try so the finally block can hand it back even when preInvoke itself
        // fails.
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            // The cast turns the container's returned reference into the bean class; a failing
            // cast is a Throwable and would surface to the caller as a RemoteException.
            IdentityPolicyManagerBean beanRef = (IdentityPolicyManagerBean)container.preInvoke(this, 0, ds);
            result = beanRef.checkAccess(authenticationObject, compoundDN, distinguishedName, string);
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = false;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            // Recording the exception before rethrowing lets postInvoke, which runs in the finally
            // block, see that the call ended with a declared application failure.
            ds.setCheckedException(ex);
            result = false;
            throw ex;
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            ds.setCheckedException(ex);
            result = false;
            throw ex;
        } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
            ds.setCheckedException(ex);
            result = false;
            throw ex;
        } catch (Throwable ex) {
            // Covers anything the interface does not declare, such as a RuntimeException or Error
            // from the bean, so callers receive a RemoteException whose cause is the original
            // throwable.
            ds.setUncheckedException(ex);
            result = false;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // The inner finally runs putDeployedSupport even if postInvoke throws, so every
            // borrowed support object goes back to the container.
            try {
                container.postInvoke(this, 0, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 1; hands back the IdentityPolicy the bean returns, and the catch order differs from
 * checkAccess without changing how each exception type is handled.
 */
public com.ibm.itim.dataservices.model.policy.IdentityPolicy addPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.CompoundDN compoundDN, com.ibm.itim.dataservices.model.policy.IdentityPolicy identityPolicy) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        com.ibm.itim.dataservices.model.policy.IdentityPolicy result;
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            IdentityPolicyManagerBean beanRef = (IdentityPolicyManagerBean)container.preInvoke(this, 1, ds);
            result = beanRef.addPolicy(authenticationObject, compoundDN, identityPolicy);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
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
 * Index 2; the Map built by the bean is returned directly to the caller.
 */
public java.util.Map getAttributeRightsToAdd(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.CompoundDN compoundDN) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        java.util.Map result;
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            IdentityPolicyManagerBean beanRef = (IdentityPolicyManagerBean)container.preInvoke(this, 2, ds);
            result = beanRef.getAttributeRightsToAdd(authenticationObject, compoundDN);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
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
 * Index 3; its throws clause omits EnroleAuthorizationException, so there is no branch for it and
 * only AppProcessingException and ApplicationException pass through unwrapped.
 */
public java.util.Map getAttributeRightsToModify(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.DistinguishedName distinguishedName) throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        java.util.Map result;
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            IdentityPolicyManagerBean beanRef = (IdentityPolicyManagerBean)container.preInvoke(this, 3, ds);
            result = beanRef.getAttributeRightsToModify(authenticationObject, distinguishedName);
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
 * Index 4; being void it has no result to reset, and otherwise uses the same record-then-rethrow
 * handling as the value-returning methods.
 */
public void deletePolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.DistinguishedName distinguishedName) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            IdentityPolicyManagerBean beanRef = (IdentityPolicyManagerBean)container.preInvoke(this, 4, ds);
            beanRef.deletePolicy(authenticationObject, distinguishedName);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
    }
/**
 * Index 5; all four arguments go to the bean in the same order they arrive.
 */
public void modifyPolicy(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationObject, com.ibm.itim.dataservices.model.CompoundDN compoundDN, com.ibm.itim.dataservices.model.DistinguishedName distinguishedName, com.ibm.itim.dataservices.model.policy.IdentityPolicy identityPolicy) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.authorization.EnroleAuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport ds = getDeployedSupport();
        try {
            IdentityPolicyManagerBean beanRef = (IdentityPolicyManagerBean)container.preInvoke(this, 5, ds);
            beanRef.modifyPolicy(authenticationObject, compoundDN, distinguishedName, identityPolicy);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, ds);
            } finally {
                putDeployedSupport(ds);
            }
        }
    }
/**
 * Each support object obtained here must later be passed to putDeployedSupport; every business
 * method in this class does so in its innermost finally.
 */
public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
                    return container.getEJSDeployedSupport(this);
                }
/**
 * Returns the borrowed support object to the container, which completes the pairing with
 * getDeployedSupport.
 */
public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport ds) {
                    container.putEJSDeployedSupport(ds);
                }
/**
 * Adds no setup beyond the superclass constructor.
 */
public EJSRemoteStatelessenroleejb_IdentityPolicyManagerH_18e46b26() throws java.rmi.RemoteException { super(); }
}
