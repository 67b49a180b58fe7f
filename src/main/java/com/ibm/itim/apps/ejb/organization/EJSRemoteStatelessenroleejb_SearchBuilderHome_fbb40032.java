/*
 * Forwards the seven SearchBuilder lookups from remote clients to a SearchBuilderBean, passing the
 * caller's AuthenticationObject and argument unchanged and returning the bean's result. Every
 * method runs the same sequence: it borrows an EJSDeployedSupport through getDeployedSupport,
 * calls container.preInvoke with the method's index to get the bean, and calls the bean. It then
 * records any exception, calls postInvoke with the same index, and returns the support through
 * putDeployedSupport inside a nested finally. AppProcessingException, AuthorizationException and
 * ApplicationException are recorded as checked and rethrown as they are; any other throwable
 * except RemoteException is recorded as unchecked and wrapped in a new RemoteException.
 */
package com.ibm.itim.apps.ejb.organization;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.dataservices.model.ObjectProfile;

import java.rmi.RemoteException;
import java.util.Collection;

public class EJSRemoteStatelessenroleejb_SearchBuilderHome_fbb40032 extends EJSWrapper implements SearchBuilder {

    /**
     * Index 1 identifies this method to the container in both preInvoke and postInvoke; the
     * indices follow no source order, since getObjectProfile further down holds index 0.
     * AppProcessingException and AuthorizationException are caught before ApplicationException,
     * and Java rejects a catch for a subclass that follows its superclass, so added catches must
     * keep that order.
     */
    public Collection getAttributeNames(AuthenticationObject authObj, java.lang.String category)
            throws AppProcessingException, AuthorizationException, RemoteException, ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        Collection ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 1, ejsDepSup);
            ReturnValue = __bean.getAttributeNames(authObj, category);
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // postInvoke runs on success and on every failure path, and the inner finally returns
            // the support object even if postInvoke throws.
            try {
                container.postInvoke(this, 1, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 2: takes an entity class name and hands it with authObj to the bean, returning its
     * collection as is. The declared exceptions are caught in a different order than in
     * getAttributeNames, but each catch does the same thing.
     */
    public Collection getAttributes(AuthenticationObject authObj, java.lang.String entityClassName) throws RemoteException, AuthorizationException, AppProcessingException,
            ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        Collection ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 2, ejsDepSup);
            ReturnValue = __bean.getAttributes(authObj, entityClassName);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 3; mirrors getAttributes except that the string is a category and the bean method is
     * getAttributesByCategory.
     */
    public Collection getAttributesByCategory(AuthenticationObject authObj, java.lang.String category) throws RemoteException, AuthorizationException, AppProcessingException,
            ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        Collection ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 3, ejsDepSup);
            ReturnValue = __bean.getAttributesByCategory(authObj, category);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 4; the entity type code is forwarded unchanged, and this wrapper does no checking of
     * it.
     */
    public Collection getEntityClasses(AuthenticationObject authObj, java.lang.String entityTypeCode) throws RemoteException, AuthorizationException, AppProcessingException,
            ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        Collection ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 4, ejsDepSup);
            ReturnValue = __bean.getEntityClasses(authObj, entityTypeCode);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 5; the only method here that takes nothing beyond the authentication object.
     */
    public Collection getEntityTypes(AuthenticationObject authObj) throws RemoteException, AuthorizationException, AppProcessingException, ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        Collection ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 5, ejsDepSup);
            ReturnValue = __bean.getEntityTypes(authObj);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Index 6; passes the entityClasses array to the bean as received, without checking it for
     * null or emptiness.
     */
    public Collection getObjectProfileNames(AuthenticationObject authObj, String[] entityClasses) throws AppProcessingException, AuthorizationException, RemoteException,
            ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        Collection ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 6, ejsDepSup);
            ReturnValue = __bean.getObjectProfileNames(authObj, entityClasses);
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 6, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Calls the EJSWrapper constructor and sets no state; the container field used by every method
     * comes from the superclass.
     */
    public EJSRemoteStatelessenroleejb_SearchBuilderHome_fbb40032() throws RemoteException {
        super();
    }

    /**
     * Index 0; returns a single ObjectProfile rather than a collection. A throwable outside the
     * declared exceptions reaches the caller wrapped in a RemoteException, with the original as
     * cause.
     */
    public ObjectProfile getObjectProfile(AuthenticationObject authObj, java.lang.String entityClassName) throws RemoteException, AuthorizationException, AppProcessingException,
            ApplicationException {
        EJSDeployedSupport ejsDepSup = getDeployedSupport();

        ObjectProfile ReturnValue = null;
        try {
            SearchBuilderBean __bean = (SearchBuilderBean) container.preInvoke(this, 0, ejsDepSup);
            ReturnValue = __bean.getObjectProfile(authObj, entityClassName);
        } catch (RemoteException ex) {
            ejsDepSup.setUncheckedException(ex);
        } catch (AuthorizationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (AppProcessingException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            ejsDepSup.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            ejsDepSup.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 0, ejsDepSup);
            } finally {
                putDeployedSupport(ejsDepSup);
            }
        }
        return ReturnValue;
    }

    /**
     * Borrows the per-call support object from the container; each business method pairs it with
     * one putDeployedSupport call in its innermost finally.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Hands a support object back to the container; each one borrowed through getDeployedSupport
     * is passed here once per call.
     */
    public void putDeployedSupport(EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }
}
