/*
 * Remote business interface for reconciliation management. Each of the eight business methods
 * borrows support state, starts the call through the container with its own index from 0 to 7, and
 * passes its arguments unchanged to the reconciliation manager bean. It then ends the call in
 * nested finally blocks that return the support state even if ending the call fails. Exceptions a
 * method declares, other than RemoteException, are recorded as checked and rethrown as they are.
 * Any other throwable is recorded as unchecked and wrapped in a RemoteException.
 */
package com.ibm.itim.apps.ejb.recon;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;

public class EJSRemoteStatelessenroleejb_ReconManagerHome_a020658f extends EJSWrapper implements ReconManager {

    public EJSRemoteStatelessenroleejb_ReconManagerHome_a020658f() throws java.rmi.RemoteException {
        super();
    }

    /**
     * Every business method below borrows its support object here and hands it back through
     * putDeployedSupport, so the two helpers run in pairs, once per call.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(EJSDeployedSupport s) {
        container.putEJSDeployedSupport(s);
    }

    public boolean isFilterSupported(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String serviceId) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException {
        // Borrowed before the try so that the same object reaches preInvoke, the exception setters
        // and postInvoke.
        EJSDeployedSupport s = getDeployedSupport();
        boolean r = false;
        try {
            // Index 0 identifies this method to the container, and postInvoke below must use the
            // same index. Each method in the class has its own index.
            r = ((ReconManagerBean)container.preInvoke(this, 0, s)).isFilterSupported(authObject, serviceId);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            // Authorization, application and processing exceptions are all in this method's throws
            // clause, so each is marked checked on the support object and reaches the caller
            // unchanged.
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            // Runtime exceptions and errors are recorded as unchecked before they are wrapped, so
            // postInvoke is given the failure kind even though the caller only sees a
            // RemoteException.
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // postInvoke runs on success and on failure alike, and the inner finally returns the
            // support object even if postInvoke throws.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public com.ibm.itim.dataservices.model.domain.Service getServiceReconParams(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String serviceId) throws com.ibm.itim.apps.exception.AppProcessingException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.dataservices.model.domain.Service r = null;
        try {
            // Index 1. This method declares processing and application exceptions, and each is
            // marked checked and rethrown.
            r = ((ReconManagerBean)container.preInvoke(this, 1, s)).getServiceReconParams(authObject, serviceId);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            // In every method here the Throwable branch comes last, so it only sees exceptions
            // that no earlier clause matched. If a bean method gains a declared exception, that
            // exception needs its own checked clause above this one, or callers will receive it
            // wrapped.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes getAvailableReconciliationAttributes(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, com.ibm.itim.dataservices.model.DistinguishedName dn) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.apps.exception.AppProcessingException {
        EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes r = null;
        try {
            // Index 2. The distinguished name goes to the bean unchanged, and the bean's
            // reconciliation attributes are passed back without change.
            r = ((ReconManagerBean)container.preInvoke(this, 2, s)).getAvailableReconciliationAttributes(authObject, dn);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public java.lang.String getOrphanedAccountDetail(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String accountId, java.util.Locale locale) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        EJSDeployedSupport s = getDeployedSupport();
        java.lang.String r = null;
        try {
            // Index 3. The account id and locale are forwarded to the bean unchanged.
            r = ((ReconManagerBean)container.preInvoke(this, 3, s)).getOrphanedAccountDetail(authObject, accountId, locale);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public java.util.Collection getReconUnits(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String serviceId) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException {
        // preInvoke sits inside the try, so a failure in preInvoke itself still ends in postInvoke
        // and in the return of the support object.
        EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection r = null;
        try {
            // Index 4. This method declares authorization and application exceptions but no
            // processing exception, so only those two get checked clauses.
            r = ((ReconManagerBean)container.preInvoke(this, 4, s)).getReconUnits(authObject, serviceId);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return r;
    }

    public void runRecon(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String serviceId, com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit unit) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.authorization.EnroleAuthorizationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.remoteservices.exception.RemoteServicesException {
        // Index 5. The void methods keep the same order of steps but have no result to return.
        // This one also marks EnroleAuthorizationException and RemoteServicesException as checked.
        EJSDeployedSupport s = getDeployedSupport();
        try {
            ((ReconManagerBean)container.preInvoke(this, 5, s)).runRecon(authObject, serviceId, unit);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.remoteservices.exception.RemoteServicesException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void setReconUnits(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String serviceId, java.util.Collection units) throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthorizationException, com.ibm.itim.remoteservices.exception.RemoteServicesException, com.ibm.itim.authorization.EnroleAuthorizationException {
        // Index 6. The units collection is forwarded as passed, and the same four declared
        // exception types as in runRecon are marked checked and rethrown.
        EJSDeployedSupport s = getDeployedSupport();
        try {
            ((ReconManagerBean)container.preInvoke(this, 6, s)).setReconUnits(authObject, serviceId, units);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.remoteservices.exception.RemoteServicesException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.authorization.EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 6, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void setServiceReconParams(com.ibm.itim.apps.ejb.home.AuthenticationObject authObject, java.lang.String serviceId, com.ibm.itim.apps.ejb.recon.ServiceReconParams params) throws com.ibm.itim.apps.exception.AppProcessingException, com.ibm.itim.apps.AuthorizationException, java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException {
        // Index 7, the last in this class. The parameters object is forwarded unchanged, and
        // processing, authorization and application exceptions are marked checked and rethrown.
        EJSDeployedSupport s = getDeployedSupport();
        try {
            ((ReconManagerBean)container.preInvoke(this, 7, s)).setServiceReconParams(authObject, serviceId, params);
        } catch (com.ibm.itim.apps.exception.AppProcessingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.AuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 7, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }
}
