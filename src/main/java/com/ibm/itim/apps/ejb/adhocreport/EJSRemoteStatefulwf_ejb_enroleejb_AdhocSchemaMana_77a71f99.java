/*
 * Exposes the ad hoc schema manager's remote business methods by forwarding each call, with its
 * AuthenticationObject and other arguments unchanged, to the AdhocSchemaManagerBean instance that
 * container.preInvoke returns. Every method follows one sequence: borrow an EJSDeployedSupport
 * through getDeployedSupport, call preInvoke with a fixed method index from 0 to 11, and invoke
 * the bean. A nested finally then calls postInvoke with the same index and returns the support
 * object through putDeployedSupport. Exceptions in a method's throws clause other than
 * RemoteException are recorded with setCheckedException and rethrown unchanged. Any remaining
 * Throwable is recorded with setUncheckedException and rethrown as a RemoteException that carries
 * it as the cause.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnInUseException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.dataservices.schema.SchemaException;

import java.sql.SQLException;

import javax.naming.NamingException;

public class EJSRemoteStatefulwf_ejb_enroleejb_AdhocSchemaMana_77a71f99 extends com.ibm.ejs.container.EJSWrapper implements AdhocSchemaManager {
    public EJSRemoteStatefulwf_ejb_enroleejb_AdhocSchemaMana_77a71f99() throws java.rmi.RemoteException {
        super();
    }

    /**
     * Both accessors only delegate to the inherited container. Every business method below borrows
     * and releases its support object through them, so each call must make one get and one put.
     */
    public com.ibm.ejs.container.EJSDeployedSupport getDeployedSupport() {
        return container.getEJSDeployedSupport(this);
    }

    public void putDeployedSupport(com.ibm.ejs.container.EJSDeployedSupport support) {
        container.putEJSDeployedSupport(support);
    }

    public boolean columnBeingUsedInReportOrAciFilter(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String entityAttrName, com.ibm.itim.adhocreport.ColumnWrapper col2match)
            throws java.rmi.RemoteException,
                    java.sql.SQLException,
                    javax.naming.NamingException,
                    ApplicationException {
        // The support object is fetched before the try so the finally clause can hand it back on
        // every path the call can take.
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        boolean result = false;
        try {
            // The cast relies on the container returning an AdhocSchemaManagerBean for this
            // wrapper. A ClassCastException here is raised inside the try, falls into the
            // Throwable clause and reaches the caller wrapped in a RemoteException.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 0, s);
            // result keeps its default of false unless the bean call returns.
            result = beanObj.columnBeingUsedInReportOrAciFilter(authentication, entityAttrName, col2match);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (java.sql.SQLException ex) {
            // SQLException, NamingException and ApplicationException are the checked failures this
            // method declares, so each is marked checked and propagated as the original object.
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            // Anything undeclared, such as a RuntimeException or Error from the bean, lands here
            // and reaches the caller only as the cause of a new RemoteException.
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // postInvoke receives the same index 0 as preInvoke, and the inner finally still
            // releases the support object if postInvoke throws.
            try {
                container.postInvoke(this, 0, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public boolean columnUsedForReporting(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String reportName, com.ibm.itim.adhocreport.ColumnWrapper col2match)
            throws java.rmi.RemoteException,
                    java.sql.SQLException,
                    javax.naming.NamingException,
                    ApplicationException {
        // The borrow, preInvoke, call, postInvoke and release sequence is the same as in the
        // method above, and only the index and the bean method differ.
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        boolean result = false;
        try {
            // Index 1 marks columnUsedForReporting for both container calls, and reportName is
            // passed where the previous method passes an entity attribute name.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 1, s);
            result = beanObj.columnUsedForReporting(authentication, reportName, col2match);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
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
                container.postInvoke(this, 1, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public com.ibm.itim.adhocreport.ColumnWrapper getResolvedEntityAttribute(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String entityName, java.lang.String entityAttrName)
            throws java.sql.SQLException,
                    javax.naming.NamingException,
                    java.rmi.RemoteException,
                    ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        com.ibm.itim.adhocreport.ColumnWrapper result = null;
        try {
            // Index 2 is used here, and result is null unless the bean returns a ColumnWrapper.
            // The catch clauses handle the same exceptions, in the same order, as the throws
            // clause.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 2, s);
            result = beanObj.getResolvedEntityAttribute(authentication, entityName, entityAttrName);
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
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
                container.postInvoke(this, 2, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public java.lang.String getParentTable(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String tableName)
            throws java.sql.SQLException,
                    javax.naming.NamingException,
                    ApplicationException,
                    java.rmi.RemoteException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.lang.String result = null;
        try {
            // Index 3 brackets getParentTable, which passes only the table name along with the
            // authentication object.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 3, s);
            result = beanObj.getParentTable(authentication, tableName);
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (com.ibm.itim.apps.ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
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
        return result;
    }

    public java.lang.String getResolvedDataSource(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String entityName, java.lang.String entityAttrName)
            throws java.sql.SQLException,
                    javax.naming.NamingException,
                    java.rmi.RemoteException,
                    ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.lang.String result = null;
        try {
            // Index 4 is used here. The call takes the same entity name and attribute name pair as
            // getResolvedEntityAttribute but returns the bean's String result.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 4, s);
            result = beanObj.getResolvedDataSource(authentication, entityName, entityAttrName);
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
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
                container.postInvoke(this, 4, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    public java.util.Collection getAttributes(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String parentAttr)
            throws java.rmi.RemoteException,
                    SchemaException,
                    ApplicationException {
        // The Collection result stays null unless getAttributes returns.
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try {
            // Index 5 is used here. Unlike the SQL and naming methods, getAttributes declares
            // SchemaException and ApplicationException as its checked failures, so only those two
            // are propagated unchanged.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 5, s);
            result = beanObj.getAttributes(authentication, parentAttr);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (SchemaException ex) {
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
                container.postInvoke(this, 5, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * This getColumns overload takes a report name and returns a Collection under index 6. The
     * overload without a report name returns a HashMap under index 8, so each index must stay
     * matched to its own signature.
     */
    public java.util.Collection getColumns(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String reportName, boolean resolvedReport)
            throws java.rmi.RemoteException,
                    ApplicationException,
                    SQLException,
                    NamingException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try {
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 6, s);
            result = beanObj.getColumns(authentication, reportName, resolvedReport);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            // ApplicationException is listed ahead of SQLException and NamingException here, but
            // each of the three clauses records and rethrows in the same way.
            s.setCheckedException(ex);
            throw ex;
        } catch (SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (NamingException ex) {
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
        return result;
    }

    public java.util.Collection getEntities(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication)
            throws java.rmi.RemoteException,
                    ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.Collection result = null;
        try {
            // Index 7 is used here. getEntities needs only the authentication object, and apart
            // from RemoteException, ApplicationException is its only declared failure.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 7, s);
            result = beanObj.getEntities(authentication);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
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
        return result;
    }

    public java.util.HashMap getColumns(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, boolean resolvedReport)
            throws java.rmi.RemoteException,
                    ApplicationException,
                    java.sql.SQLException,
                    javax.naming.NamingException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        java.util.HashMap result = null;
        try {
            // Index 8 belongs to this HashMap overload, not to the Collection overload above, and
            // postInvoke below must use the same value.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 8, s);
            result = beanObj.getColumns(authentication, resolvedReport);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 8, s);
            } finally {
                putDeployedSupport(s);
            }
        }
        return result;
    }

    /**
     * mapColumn, saveColumns and unmapColumn use indexes 9, 10 and 11 and return nothing, so they
     * keep no result variable. The wrapper only forwards each call and relays its exceptions.
     */
    public void mapColumn(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String reportName, ColumnWrapper column2Add)
            throws java.rmi.RemoteException,
                    ApplicationException,
                    java.sql.SQLException,
                    javax.naming.NamingException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try {
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 9, s);
            beanObj.mapColumn(authentication, reportName, column2Add);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                container.postInvoke(this, 9, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void saveColumns(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication)
            throws SQLException,
                    NamingException,
                    java.rmi.RemoteException,
                    ColumnInUseException,
                    ApplicationException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try {
            // Index 10 is used here. saveColumns is the only method in this class that declares
            // ColumnInUseException.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 10, s);
            beanObj.saveColumns(authentication);
        } catch (SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (NamingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ColumnInUseException ex) {
            // ColumnInUseException and ApplicationException are recorded and rethrown in the same
            // way, so the order of these two clauses changes only which clause runs, not what the
            // caller receives.
            s.setCheckedException(ex);
            throw ex;
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            try {
                // postInvoke for index 10 runs even while a ColumnInUseException or other failure
                // is propagating.
                container.postInvoke(this, 10, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }

    public void unmapColumn(com.ibm.itim.apps.ejb.home.AuthenticationObject authentication, java.lang.String reportName, ColumnWrapper column2Remove)
            throws java.rmi.RemoteException,
                    ApplicationException,
                    java.sql.SQLException,
                    javax.naming.NamingException {
        com.ibm.ejs.container.EJSDeployedSupport s = getDeployedSupport();
        try {
            // Index 11 is paired with the postInvoke call below, and column2Remove is passed to
            // the bean unchanged.
            AdhocSchemaManagerBean beanObj = (AdhocSchemaManagerBean) container.preInvoke(this, 11, s);
            beanObj.unmapColumn(authentication, reportName, column2Remove);
        } catch (java.rmi.RemoteException ex) {
            s.setUncheckedException(ex);
        } catch (ApplicationException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (java.sql.SQLException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (javax.naming.NamingException ex) {
            s.setCheckedException(ex);
            throw ex;
        } catch (Throwable ex) {
            s.setUncheckedException(ex);
            throw new java.rmi.RemoteException("bean method raised unchecked exception", ex);
        } finally {
            // As in every method here, the support object is released last, after postInvoke has
            // run.
            try {
                container.postInvoke(this, 11, s);
            } finally {
                putDeployedSupport(s);
            }
        }
    }
}
