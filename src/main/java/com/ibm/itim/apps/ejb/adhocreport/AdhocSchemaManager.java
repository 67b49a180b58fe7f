/*
 * Declares the remote methods of the ad hoc schema manager EJB. It maps ColumnWrapper columns onto
 * named tables, lists entities and their attributes, resolves a table and attribute pair, and
 * reports whether a column is in use. Every method takes an AuthenticationObject first and
 * declares RemoteException and ApplicationException. No method here takes a Locale; the locale is
 * supplied once, to AdhocSchemaManagerHome.create(Locale), when the bean is obtained.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnInUseException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.dataservices.schema.SchemaException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.EJBObject;
import javax.naming.NamingException;

/**
 * Adhoc Schema Manager Bean enables schema mapping and
 * reporting functionalities.
 */
public interface AdhocSchemaManager extends EJBObject {

    /**
     * Maps column onto tableName. It has the same signature as unmapColumn, while saveColumns
     * below takes no column arguments at all.
     */
    public void mapColumn(AuthenticationObject authentication,
                          String tableName,
                          ColumnWrapper column)
                            throws RemoteException,
                                   ApplicationException,
                                   SQLException,
                                   NamingException;

    public void unmapColumn(AuthenticationObject authentication,
                            String tableName,
                            ColumnWrapper column)
                                throws RemoteException,
                                       ApplicationException,
                                       SQLException,
                                       NamingException;

    /**
     * Has no input besides the authentication, and is the only method here that declares
     * ColumnInUseException.
     */
    public void saveColumns(AuthenticationObject authentication)
                                    throws SQLException,
                                           NamingException,
                                           RemoteException,
                                           ColumnInUseException,
                                           ApplicationException;

    /**
     * Returns the columns of one object type as a Collection. The overload below drops
     * objectTypeName, keeps includeAll and returns a HashMap instead.
     */
    public Collection getColumns(AuthenticationObject authentication,
                                 String objectTypeName, boolean includeAll)
                                    throws RemoteException,
                                           ApplicationException,
                                           SQLException,
                                           NamingException;

    /**
     * Covers all object types at once; the signature does not fix the HashMap's key and value
     * types, so callers cast what they read.
     */
    public HashMap getColumns(AuthenticationObject authentication, boolean includeAll)
                                    throws RemoteException,
                                           ApplicationException,
                                           SQLException,
                                           NamingException;

    public Collection getEntities(AuthenticationObject authentication)
                                throws RemoteException, ApplicationException;

    /**
     * Lists the attributes of the named class, and is the only method here that declares
     * SchemaException.
     */
    public Collection getAttributes(AuthenticationObject authentication,
                                    String className)
                                    throws RemoteException,
                                           SchemaException,
                                           ApplicationException;

    /**
     * Returns a boolean for column c under entityName. columnBeingUsedInReportOrAciFilter below
     * takes arguments of the same shape, with its authentication parameter named proxy.
     */
    public boolean columnUsedForReporting(AuthenticationObject authentication,
                                          String entityName, ColumnWrapper c)
                                            throws RemoteException,
                                                   SQLException,
                                                   NamingException,
                                                   ApplicationException;

    public boolean columnBeingUsedInReportOrAciFilter(AuthenticationObject proxy,
                      String columnTable,
                      ColumnWrapper c)
                            throws RemoteException,
                                   SQLException,
                                   NamingException,
                                   ApplicationException;

    /**
     * Resolves a tableName and attrName pair to a String. getResolvedEntityAttribute takes the
     * same pair but returns a ColumnWrapper.
     */
    public String getResolvedDataSource(AuthenticationObject authentication,
                                        String tableName,
                                        String attrName)
                                            throws SQLException,
                                                   NamingException,
                                                   RemoteException,
                                                   ApplicationException;

    public ColumnWrapper getResolvedEntityAttribute(AuthenticationObject authentication,
                                                    String tableName,
                                                    String attrName)
                                                        throws SQLException,
                                                               NamingException,
                                                               RemoteException,
                                                               ApplicationException;

    /**
     * Returns a String for the given tableName, and declares the same four checked exceptions as
     * the two resolve methods.
     */
    public String getParentTable(AuthenticationObject authentication,
                                 String tableName)
                                    throws SQLException,
                                           NamingException,
                                           ApplicationException,
                                           RemoteException;
}
