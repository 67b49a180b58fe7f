/*
 * Serves the home interface for the password policy manager. It creates manager references,
 * returns EJB metadata and a home handle, and removes beans by primary key or by handle. Each
 * method borrows an EJSDeployedSupport from the container, calls preInvoke with a fixed index from
 * 0 to 4 to get the home bean, and delegates. It then calls postInvoke with the same index and
 * hands the support object back in a nested finally. CreateException and RemoveException are
 * recorded as checked and rethrown unchanged, and other Throwables become a RemoteException with
 * the original as cause.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;

public class EJSRemoteStatelessenroleejb_PasswordPolicyManagerHHome_639238ee extends com.ibm.ejs.container.EJSWrapper implements PasswordPolicyManagerHome {
/**
 * Index 0; it returns the PasswordPolicyManager reference produced by the home bean's create.
 */
public PasswordPolicyManager create() throws javax.ejb.CreateException, java.rmi.RemoteException {
        PasswordPolicyManager result;
        // Calls the container directly instead of the getDeployedSupport helper, and both reach
        // the same container method.
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee beanRef = (EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee)container.preInvoke(this, 0, ds);
            result = beanRef.create();
        } catch (javax.ejb.CreateException ex) {
            // CreateException is declared, so it is recorded as checked and passed to the caller
            // as is.
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (Throwable ex) {
            // Anything undeclared, such as a RuntimeException or Error, is recorded as unchecked
            // and wrapped so callers see only the declared types.
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // postInvoke gets the same index as preInvoke, and the inner finally returns the
                // support object even if postInvoke throws.
                container.postInvoke(this, 0, ds);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 1; with only RemoteException declared, every other bean failure takes the Throwable
 * branch.
 */
public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
        javax.ejb.EJBMetaData result;
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee beanRef = (EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee)container.preInvoke(this, 1, ds);
            result = beanRef.getEJBMetaData();
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, ds);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 2; it handles exceptions the same way as getEJBMetaData.
 */
public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
        javax.ejb.HomeHandle result;
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee beanRef = (EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee)container.preInvoke(this, 2, ds);
            result = beanRef.getHomeHandle();
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, ds);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 3; Java chooses between the remove overloads by the argument's static type, so a Handle
 * typed as Object lands here.
 */
public void remove(java.lang.Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee beanRef = (EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee)container.preInvoke(this, 3, ds);
            beanRef.remove(primaryKey);
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            // RemoveException is checked and declared, so it is recorded and rethrown without
            // wrapping.
            ds.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, ds);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
    }
/**
 * Index 4; it mirrors the other remove overload apart from the argument type and index.
 */
public void remove(javax.ejb.Handle handle) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee beanRef = (EJSStatelessenroleejb_PasswordPolicyManagerHHomeBean_639238ee)container.preInvoke(this, 4, ds);
            beanRef.remove(handle);
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            ds.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, ds);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
    }
/**
 * Not called within this class, whose methods use the container directly.
 */
public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
                    return container.getEJSDeployedSupport(this);
                }
/**
 * It is the counterpart to getDeployedSupport and returns a support object to the container.
 */
public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport ds) {
                    container.putEJSDeployedSupport(ds);
                }
/**
 * Adds no setup beyond the superclass constructor.
 */
public EJSRemoteStatelessenroleejb_PasswordPolicyManagerHHome_639238ee() throws java.rmi.RemoteException { super(); }
}
