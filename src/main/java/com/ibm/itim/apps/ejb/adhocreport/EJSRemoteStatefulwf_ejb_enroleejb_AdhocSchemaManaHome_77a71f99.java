/*
 * Forwards each call on the remote home interface of the ad hoc schema manager to a home bean
 * instance obtained from the inherited container. Every call sits between container.preInvoke and
 * container.postInvoke, and both receive the same method index. Each method borrows an
 * EJSDeployedSupport object before the call, records on it any exception the bean raised, and
 * hands it back in a nested finally, so it is returned even when postInvoke itself throws.
 * Declared checked exceptions are recorded as checked and rethrown as they are. Any other
 * Throwable is recorded as unchecked and rethrown inside a new RemoteException, with the original
 * kept as its cause.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;

public class EJSRemoteStatefulwf_ejb_enroleejb_AdhocSchemaManaHome_77a71f99
        extends com.ibm.ejs.container.EJSWrapper
        implements AdhocSchemaManagerHome {
    public EJSRemoteStatefulwf_ejb_enroleejb_AdhocSchemaManaHome_77a71f99()
            throws java.rmi.RemoteException {
        super();
    }

    /**
     * Both accessors only delegate to the inherited container, and the methods below call the
     * container directly. Each borrowed support object still needs exactly one matching
     * putEJSDeployedSupport call.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }

    public AdhocSchemaManager create(java.util.Locale locale)
            throws CreateException, RemoteException {
        // The support object is borrowed before the try so the finally clause can always return
        // it. Index 0 identifies create to both preInvoke and postInvoke, and the two values must
        // stay equal.
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        AdhocSchemaManager wrapper = null;
        try {
            EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99
                    beanObj = (EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99) container
                            .preInvoke(this, 0, s);
            // The home bean builds the AdhocSchemaManager, and wrapper is assigned only when this
            // call returns normally.
            wrapper = beanObj.create(locale);
        } catch (CreateException ex) {
            // CreateException is caught ahead of the general Throwable clause, so it reaches the
            // caller as the same object instead of being wrapped.
            s.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            // Runtime exceptions and errors from the bean end up here. They are marked unchecked
            // on the support object and reach the caller only as the cause of the new
            // RemoteException.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        } finally {
            // postInvoke runs whether the bean call returned or threw. The inner finally still
            // returns the support object to the container if postInvoke fails.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return wrapper;
    }

    public javax.ejb.EJBMetaData getEJBMetaData() throws RemoteException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        javax.ejb.EJBMetaData result = null;
        try {
            // Index 1 pairs preInvoke and postInvoke for getEJBMetaData, whose only declared
            // exception is RemoteException, so every other failure is wrapped.
            EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99
                    beanObj = (EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99) container
                            .preInvoke(this, 1, s);
            result = beanObj.getEJBMetaData();
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    public javax.ejb.HomeHandle getHomeHandle() throws RemoteException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        javax.ejb.HomeHandle result = null;
        try {
            // Index 2 pairs the two container calls for getHomeHandle, and result stays null
            // unless the bean call returns.
            EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99
                    beanObj = (EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99) container
                            .preInvoke(this, 2, s);
            result = beanObj.getHomeHandle();
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * Removal by primary key uses index 3, and removal by handle below uses index 4. Both follow
     * the create pattern, with RemoveException as the one checked exception passed through
     * unchanged.
     */
    public void remove(java.lang.Object primaryKey)
            throws RemoteException,
                    RemoveException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        try {
            EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99
                    beanObj = (EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99) container
                            .preInvoke(this, 3, s);
            beanObj.remove(primaryKey);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    public void remove(javax.ejb.Handle handle)
            throws RemoteException,
                    RemoveException {
        com.ibm.ejs.container.EJSDeployedSupport s =
                container.getEJSDeployedSupport(this);
        try {
            EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99
                    beanObj = (EJSStatefulwf_ejb_enroleejb_AdhocSchemaManaHomeBean_77a71f99) container
                            .preInvoke(this, 4, s);
            beanObj.remove(handle);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (RemoveException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception",
                                      ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                container.putEJSDeployedSupport(s);
            }
        }
    }
}
