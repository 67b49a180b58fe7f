/*
 * Wraps the request search manager's business interface for remote callers. Each of its twelve
 * interface methods forwards to the RequestSearchManagerBean that container.preInvoke returns,
 * using indices 0 to 11 in declaration order, and closes with postInvoke under the same index. The
 * support object is taken through getDeployedSupport before the try and returned through
 * putDeployedSupport in an inner finally, so it goes back even when postInvoke fails. Declared
 * checked exceptions are recorded as checked and rethrown unchanged; throwables reaching the final
 * clause are recorded as unchecked and rethrown as a RemoteException carrying the original.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

public class EJSRemoteStatefulenroleejb_RequestSearchManagerHo_24946fe6
        extends EJSWrapper
        implements RequestSearchManager {

    public EJSRemoteStatefulenroleejb_RequestSearchManagerHo_24946fe6()
            throws RemoteException  {}

    /**
     * Wraps container.getEJSDeployedSupport for this wrapper; every business method below goes
     * through it rather than calling the container directly.
     */
    public EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    /**
     * Counterpart of getDeployedSupport, called in each method's innermost finally block.
     */
    public void putDeployedSupport(EJSDeployedSupport ds) {
        container.putEJSDeployedSupport(ds);
    }

    // The following methods implement the Remote interface.
    public java.lang.Integer getNumWorks(AuthenticationObject authenticationObject, DistinguishedName processDN_p)

            throws RemoteException,

            AppProcessingException,

            EnroleAuthorizationException

    {

        // Obtained before the try so that postInvoke and putDeployedSupport in the finally block
        // always have it, even if preInvoke throws.
        EJSDeployedSupport s = getDeployedSupport();
        java.lang.Integer ret = null;

        try {
            // Index 0; if preInvoke returned anything other than a RequestSearchManagerBean, the
            // cast's ClassCastException would fall to the Throwable clause.
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 0, s);
            // Both arguments go to the bean unchanged; nothing here checks processDN_p for null.
            ret = beanRef.getNumWorks(authenticationObject, processDN_p);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (AppProcessingException ex) {
            // AppProcessingException and EnroleAuthorizationException are each caught before the
            // Throwable clause, recorded as checked and rethrown as is, so the caller sees the
            // declared types.
            s.setCheckedException(ex);
            throw ex;
        } catch (EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            // Other throwables, runtime exceptions and errors included, are recorded as unchecked
            // and wrapped with the original as cause.
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // Same index as preInvoke, with the support object holding any recorded exception.
                container.postInvoke(this, 0, s);
            } finally {
                // Inner finally so the support object returns to the container even when
                // postInvoke throws.
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 1; ApplicationException is the one checked type passed through unchanged.
     */
    public java.lang.Integer getPageCount(AuthenticationObject authenticationObject)

            throws RemoteException,

            ApplicationException

    {

        EJSDeployedSupport s = getDeployedSupport();
        java.lang.Integer ret = null;

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 1, s);
            ret = beanRef.getPageCount(authenticationObject);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 2; assignmentID, locale and sortAscending are forwarded as given, so any long value, a
     * null locale or either sort direction reaches the bean without checks here.
     */
    public Collection findAllActivities(AuthenticationObject authenticationObject, long assignmentID, Locale locale, boolean sortAscending)

            throws RemoteException,

            ApplicationException

    {

        EJSDeployedSupport s = getDeployedSupport();
        Collection ret = null;

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 2, s);
            ret = beanRef.findAllActivities(authenticationObject, assignmentID, locale, sortAscending);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 3; ApplicationException and EnroleAuthorizationException each have their own catch
     * ahead of the Throwable clause, so neither gets wrapped.
     */
    public Collection findAllProcesses(AuthenticationObject authenticationObject,
                                                 WorkflowSearchRequest search_request)

            throws RemoteException,

            ApplicationException,

            EnroleAuthorizationException

    {

        EJSDeployedSupport s = getDeployedSupport();
        Collection ret = null;

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 3, s);
            ret = beanRef.findAllProcesses(authenticationObject, search_request);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 3, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 4; takes a DistinguishedName where findAllActivities takes an assignment number, with
     * the same locale and sort flag forwarded unchanged.
     */
    public Collection findAllWorks(AuthenticationObject authenticationObject, DistinguishedName processDN, Locale locale, boolean sortAscending)

            throws RemoteException,

            ApplicationException,

            EnroleAuthorizationException

    {

        EJSDeployedSupport s = getDeployedSupport();
        Collection ret = null;

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 4, s);
            ret = beanRef.findAllWorks(authenticationObject, processDN, locale, sortAscending);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 5; only the authentication object is forwarded.
     */
    public Collection getAll(AuthenticationObject authenticationObject)

            throws RemoteException,

            ApplicationException

    {

        EJSDeployedSupport s = getDeployedSupport();
        Collection ret = null;

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 5, s);
            ret = beanRef.getAll(authenticationObject);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 5, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 6; targetPageNumber is not range-checked here, so 0 or a negative page reaches the
     * bean as is.
     */
    public Collection getPage(AuthenticationObject authenticationObject, int targetPageNumber)

            throws RemoteException,

            ApplicationException

    {

        EJSDeployedSupport s = getDeployedSupport();
        Collection ret = null;

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 6, s);
            ret = beanRef.getPage(authenticationObject, targetPageNumber);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 6, s);
            } finally {
                putDeployedSupport(s);
            }
        }

        return ret;
    }

    /**
     * Index 7; no checked exception besides RemoteException is declared, so every failure caught
     * by the Throwable clause leaves wrapped.
     */
    public void dummyTest()

            throws RemoteException

    {

        EJSDeployedSupport s = getDeployedSupport();

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 7, s);
            beanRef.dummyTest();
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 7, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Index 8; returns nothing, so results reach the caller only through exceptions, and the three
     * arguments go to the bean unchanged.
     */
    public void findAllGroupedWorks(AuthenticationObject authenticationObject, DistinguishedName processDN_p, Locale locale_p)

            throws RemoteException,

            ApplicationException,

            EnroleAuthorizationException

    {

        EJSDeployedSupport s = getDeployedSupport();

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 8, s);
            beanRef.findAllGroupedWorks(authenticationObject, processDN_p, locale_p);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 8, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Index 9; all five arguments, the two strings included, are handed to the bean without
     * checks.
     */
    public void findAssignmentsByDesignId(AuthenticationObject authenticationObject_p, DistinguishedName processDN_p, String designId_p, String role_p, Locale locale_p)

            throws RemoteException,

            ApplicationException,

            EnroleAuthorizationException

    {

        EJSDeployedSupport s = getDeployedSupport();

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 9, s);
            beanRef.findAssignmentsByDesignId(authenticationObject_p, processDN_p, designId_p, role_p, locale_p);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (EnroleAuthorizationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 9, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Index 10; colName and pageSize are forwarded without validation, so an empty name or a zero
     * size reaches the bean.
     */
    public void reSort(AuthenticationObject object, String colName, int pageSize)

            throws RemoteException,

            ApplicationException

    {

        EJSDeployedSupport s = getDeployedSupport();

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 10, s);
            beanRef.reSort(object, colName, pageSize);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 10, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    /**
     * Index 11, the highest used; forwards only the authentication object and passes
     * ApplicationException through unchanged.
     */
    public void reverseSearchResults(AuthenticationObject authenticationObject)

            throws RemoteException,

            ApplicationException

    {

        EJSDeployedSupport s = getDeployedSupport();

        try {
            RequestSearchManagerBean beanRef = (RequestSearchManagerBean)container.preInvoke(this, 11, s);
            beanRef.reverseSearchResults(authenticationObject);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 11, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }
}
