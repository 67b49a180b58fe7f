/*
 * Remote wrapper for the managed object bean, offering two getData and two resolveRelationship
 * overloads. Within each pair, one overload takes an AuthenticationObject and the other a
 * DistinguishedName forDn. Each method gets a support object through getDeployedSupport and calls
 * preInvoke with its index, 0 to 3. It casts the returned object to ManagedObjectImplBean and
 * forwards the arguments unchanged. postInvoke always runs with the same index, and
 * putDeployedSupport returns the support object. ApplicationException is recorded as checked and
 * rethrown, while any other Throwable except RemoteException is recorded as unchecked and wrapped
 * in a RemoteException.
 */
package com.ibm.itim.apps.impl;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

import java.rmi.RemoteException;

public class EJSRemoteStatelessenroleejb_ManagedObjectImplHome_81918f0c extends EJSWrapper implements ManagedObjectImpl {

    /**
     * No setup happens here; the methods rely on the inherited container field already being set.
     */
    public EJSRemoteStatelessenroleejb_ManagedObjectImplHome_81918f0c()
                    throws RemoteException {
    }

    /**
     * Used by every method below to start a call; each one is paired with putDeployedSupport in a
     * finally block.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Counterpart of getDeployedSupport, reached from each method's innermost finally so the
     * support object is returned on every path.
     */
    public void putDeployedSupport(EJSDeployedSupport deployedSupport) {
        container.putEJSDeployedSupport(deployedSupport);
    }

    /**
     * Container method.
     */
    public com.ibm.itim.dataservices.model.DirectoryObject getData(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj
                    ,
                    com.ibm.itim.dataservices.model.DistinguishedName dn
                    ,
                    java.lang.String attrName)
                    throws RemoteException,
                    com.ibm.itim.apps.ApplicationException {
        // Taken before the try so the finally block can always finish the call with postInvoke and
        // putDeployedSupport, even if preInvoke fails.
        EJSDeployedSupport s = getDeployedSupport();
        // Null until the bean call succeeds; Java needs the assignment because the value is read
        // after the finally.
        com.ibm.itim.dataservices.model.DirectoryObject result = null;

        try {
            // Index 0 identifies the getData(authObj) overload; if preInvoke returned something
            // other than ManagedObjectImplBean, the ClassCastException would be caught below and
            // reach the caller as a RemoteException.
            ManagedObjectImplBean beanRef = (ManagedObjectImplBean) container
                            .preInvoke(this,
                                            0,
                                            s);

            result = beanRef.getData(authObj, dn, attrName);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            // ApplicationException is the declared checked exception of every business method
            // here; it is marked as checked on s and passed on as the same object.
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // For example, a NullPointerException inside the bean's getData is recorded as
            // unchecked and reaches the client as a RemoteException with that cause.
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Same index as preInvoke; the nested finally returns s through putDeployedSupport
                // even if postInvoke throws.
                container.postInvoke(this, 0, s);
            } finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    } // getData

    /**
     * Container method.
     */
    public com.ibm.itim.dataservices.model.DirectoryObject getData(com.ibm.itim.dataservices.model.DistinguishedName forDn
                    ,
                    com.ibm.itim.dataservices.model.DistinguishedName dn
                    ,
                    java.lang.String attrName)
                    throws RemoteException,
                    com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.dataservices.model.DirectoryObject result = null;

        try {
            // Index 1 belongs to the getData overload keyed by forDn, keeping its postInvoke apart
            // from the authObj overload's.
            ManagedObjectImplBean beanRef = (ManagedObjectImplBean) container
                            .preInvoke(this,
                                            1,
                                            s);

            result = beanRef.getData(forDn, dn, attrName);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    } // getData

    /**
     * Container method.
     */
    public java.util.Collection resolveRelationship(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj
                    ,
                    com.ibm.itim.dataservices.model.DistinguishedName dn
                    ,
                    java.lang.String attrName
                    ,
                    java.lang.String filter)
                    throws RemoteException,
                    com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;

        try {
            // Index 2, the resolveRelationship overload taking an AuthenticationObject; filter is
            // forwarded unchanged along with the other arguments.
            ManagedObjectImplBean beanRef = (ManagedObjectImplBean) container
                            .preInvoke(this,
                                            2,
                                            s);

            result = beanRef.resolveRelationship(authObj, dn, attrName, filter);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    } // resolveRelationship

    /**
     * Container method.
     */
    public java.util.Collection resolveRelationship(com.ibm.itim.dataservices.model.DistinguishedName forDn
                    ,
                    com.ibm.itim.dataservices.model.DistinguishedName dn
                    ,
                    java.lang.String attrName
                    ,
                    java.lang.String filter)
                    throws RemoteException,
                    com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;

        try {
            // Index 3, the forDn overload of resolveRelationship; it handles exceptions and
            // cleanup exactly as the other three methods do.
            ManagedObjectImplBean beanRef = (ManagedObjectImplBean) container
                            .preInvoke(this,
                                            3,
                                            s);

            result = beanRef.resolveRelationship(forDn, dn, attrName, filter);
        } catch (RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Has to repeat index 3 from the matching preInvoke above.
                container.postInvoke(this, 3, s);
            } finally
            {
                putDeployedSupport(s);
            }
        }

        return result;
    } // resolveRelationship
}
