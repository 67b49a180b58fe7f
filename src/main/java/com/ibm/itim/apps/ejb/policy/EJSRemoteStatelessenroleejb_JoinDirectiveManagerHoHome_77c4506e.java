/*
 * Serves the home interface for the join directive manager. It creates manager references, returns
 * EJB metadata and a home handle, and removes beans by key or by handle. Each method borrows an
 * EJSDeployedSupport from the container, calls preInvoke with a fixed index from 0 to 4 to get the
 * home bean, and delegates. It then runs postInvoke with the same index and returns the support
 * object. CreateException and RemoveException are recorded as checked and rethrown, and any other
 * Throwable is recorded as unchecked and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.ejs.container.EJSDeployedSupport;

public class EJSRemoteStatelessenroleejb_JoinDirectiveManagerHoHome_77c4506e extends com.ibm.ejs.container.EJSWrapper implements JoinDirectiveManagerHome {
/**
 * Index 0; the JoinDirectiveManager reference returned is whatever the home bean's create
 * produces.
 */
public JoinDirectiveManager create() throws javax.ejb.CreateException, java.rmi.RemoteException {
        JoinDirectiveManager result;
        // Calls the container directly rather than the getDeployedSupport helper below, and both
        // reach the same container method.
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e beanRef = (EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e)container.preInvoke(this, 0, ds);
            result = beanRef.create();
        } catch (javax.ejb.CreateException ex) {
            // CreateException is declared, so it is recorded as checked and rethrown without
            // wrapping.
            ds.setCheckedException(ex);
            result = null;
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
            result = null;
        } catch (Throwable ex) {
            ds.setUncheckedException(ex);
            result = null;
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 0, ds);
            } finally {
                container.putEJSDeployedSupport(ds);
            }
        }
        return result;
    }
/**
 * Index 1; it declares only RemoteException, so every other failure from the bean takes the
 * Throwable branch and arrives wrapped.
 */
public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
        javax.ejb.EJBMetaData result;
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e beanRef = (EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e)container.preInvoke(this, 1, ds);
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
            EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e beanRef = (EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e)container.preInvoke(this, 2, ds);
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
 * Index 3; Java picks the overload by the argument's static type, so a Handle held in an Object
 * variable comes here rather than to index 4.
 */
public void remove(java.lang.Object primaryKey) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e beanRef = (EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e)container.preInvoke(this, 3, ds);
            beanRef.remove(primaryKey);
        } catch (java.rmi.RemoteException ex) {
            ds.setUncheckedException(ex);
        } catch (javax.ejb.RemoveException ex) {
            // RemoveException is declared and checked, so it is recorded and rethrown unchanged.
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
 * Index 4; it matches the other remove overload except for the argument type and index.
 */
public void remove(javax.ejb.Handle handle) throws java.rmi.RemoteException, javax.ejb.RemoveException {
        EJSDeployedSupport ds = container.getEJSDeployedSupport(this);
        try {
            EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e beanRef = (EJSStatelessenroleejb_JoinDirectiveManagerHoHomeBean_77c4506e)container.preInvoke(this, 4, ds);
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
 * Not called within this class, whose methods use the container directly; it reaches the same
 * container call.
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
public EJSRemoteStatelessenroleejb_JoinDirectiveManagerHoHome_77c4506e() throws java.rmi.RemoteException { super(); }
}
