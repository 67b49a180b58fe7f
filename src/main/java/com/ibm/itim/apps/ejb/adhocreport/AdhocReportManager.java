/*
 * Declares the remote business methods of the ad hoc report manager EJB: generating reports as
 * strings, saving, updating and deleting report templates, reading stored reports, and listing
 * stylesheets. Every method takes an AuthenticationObject first and declares both RemoteException
 * and ApplicationException, so each call fails either in transport or in application processing.
 * Instances come from AdhocReportManagerHome.create(). Stored reports are addressed by an int
 * reportID, which the read, delete and Crystal update methods share.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnDeletedException;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.ReportXML;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/**
 * Adhoc Report Manager Bean enables schema mapping and
 * reporting functionalities.
 */
public interface AdhocReportManager extends EJBObject {
    /**
     * Produces a CSV rendering and returns it as a String. The report is given both as reportID
     * and as reportTemplate, and untyped Vectors carry the column ids, the from/to dates and the
     * sorting order. CreateException and RemoveException are among the checked failures, so
     * callers must handle EJB lifecycle errors from this call as well.
     */
    public String generateCSVReport(AuthenticationObject authentication,
                               int reportID,
                               AdhocReportTemplate reportTemplate,
                               Locale locale,
                               java.util.Vector columnIDs,
                               java.util.Vector fromToDates,
                               java.util.Vector sortingOrder,
                               Double charsetVersion)
                               throws AdhocReportException,
                                      NamingException,
                                      CreateException,
                                      RemoteException,
                                      RemoveException,
                                      SQLException,
                                      IOException,
                                      MissingResourceException,
                                      ApplicationException,
                                      FilterConversionSQLException;

    /**
     * Takes the same inputs as generateCSVReport plus the isPrintable flag, and also returns a
     * String. Like the CSV method, it declares FilterConversionSQLException from the ldaptosql
     * utility package along with the SQL, naming and IO failures.
     */
    public String generateReport(AuthenticationObject authentication,
                               int reportID,
                               AdhocReportTemplate reportTemplate,
                               Locale locale,
                               boolean isPrintable,
                               java.util.Vector columnIDs,
                               java.util.Vector fromToDates,
                               java.util.Vector sortingOrder,
                               Double charsetVersion)
                               throws AdhocReportException,
                                      NamingException,
                                      CreateException,
                                      RemoteException,
                                      RemoveException,
                                      SQLException,
                                      IOException,
                                      MissingResourceException,
                                      ApplicationException,
                                      FilterConversionSQLException;

    /**
     * Stores a template together with a HashMap of LDAP attributes. ColumnDeletedException is
     * declared here, in updateReportTemplate, and in both Crystal template methods.
     */
    public void saveReportTemplate (AuthenticationObject authentication,
                                    AdhocReportTemplate reportTemplate,
                                    HashMap ldapAttributes)
                                        throws AdhocReportException,
                                               ColumnDeletedException,
                                               SQLException,
                                               IOException,
                                               NamingException,
                                               RemoteException,
                                               ApplicationException;

    /**
     * Takes the same arguments and declares the same exceptions as saveReportTemplate. No reportID
     * is passed, so the template object alone has to identify which stored report changes.
     */
    public void updateReportTemplate(AuthenticationObject authentication,
                                     AdhocReportTemplate reportTemplate,
                                     HashMap ldapAttributes)
                                        throws AdhocReportException,
                                               ColumnDeletedException,
                                               SQLException,
                                               IOException,
                                               NamingException,
                                               RemoteException,
                                               ApplicationException;

    /**
     * Removes a report by id alone. Unlike the save and update methods, it declares no
     * AdhocReportException or IOException.
     */
    public void deleteReportTemplate(AuthenticationObject authentication,
                                     int reportID)
                                        throws SQLException,
                                               NamingException,
                                               RemoteException,
                                               ApplicationException;

    /**
     * Returns the report addressed by reportID as a ReportXML. InvalidReportColumnException is
     * declared only here and in getReportTemplate.
     */
    public ReportXML getReportXML(AuthenticationObject authentication,
                                  int reportID)
                                        throws AdhocReportException,
                                               SQLException,
                                               NamingException,
                                               InvalidReportColumnException,
                                               IOException,
                                               RemoteException,
                                               ApplicationException ;

    /**
     * Returns the report list for the given authentication as an untyped Collection; the signature
     * does not fix the element type, so callers cast each element.
     */
    public Collection getReportList(AuthenticationObject authentication)
                                        throws SQLException,
                                               NamingException,
                                               RemoteException,
                                               ApplicationException;

    /**
     * Returns a report's raw bytes. This is the only method that declares ReportNotFoundException,
     * and it declares no SQLException or NamingException.
     */
    public byte[] getReportBytes(AuthenticationObject authentication,
                                 int reportID)
                                    throws ReportNotFoundException,
                                           RemoteException,
                                           ApplicationException;

    /**
     * Reads back a stored template by reportID and declares exactly the same checked failures as
     * getReportXML.
     */
    public AdhocReportTemplate getReportTemplate(AuthenticationObject authentication,
                                                 int reportID)
                                    throws AdhocReportException,
                                           SQLException,
                                           NamingException,
                                           InvalidReportColumnException,
                                           IOException,
                                           RemoteException,
                                           ApplicationException;

    /**
     * Lists stylesheets for a locale. FileNotFoundException is declared alongside its superclass
     * IOException, so a single IOException handler covers both.
     */
    public Collection getStylesheetList(AuthenticationObject authentication, Locale locale)
                                    throws RemoteException,
                                           MissingResourceException,
                                           IOException,
                                           FileNotFoundException,
                                           NamingException,
                                           ApplicationException;

    /**
     * Resolves the stylesheet named by style for the locale and returns it as a java.io.File,
     * which is a path reference rather than loaded content.
     */
    public File getStylesheet(AuthenticationObject authentication,
                                String style, Locale locale)
                                    throws RemoteException,
                                           MissingResourceException,
                                           IOException,
                                           FileNotFoundException,
                                           NamingException,
                                           ApplicationException;

    /**
     * Stores a Crystal report from its name, description and raw bytes, plus HashMaps of columns
     * and LDAP attributes, and returns an int. Its update counterpart takes an int reportID ahead
     * of the same five arguments.
     */
    public int saveCrystalReportTemplate(AuthenticationObject authentication,
                                        String reportName, String reportDescription, byte[] reportBytes,
                                        HashMap columns, HashMap ldapAttributes)
                                        throws RemoteException,
                                               SQLException,
                                               ColumnDeletedException,
                                               NamingException,
                                               ApplicationException;

    /**
     * Replaces the Crystal report addressed by reportID with the given name, description, bytes,
     * columns and LDAP attributes, and declares the same exceptions as saveCrystalReportTemplate.
     */
    public void updateCrystalReportTemplate(AuthenticationObject authentication,
                                int reportID, String reportName, String reportDescription, byte[] reportBytes,
                                        HashMap columns, HashMap ldapAttributes)
                                        throws RemoteException,
                                               SQLException,
                                               ColumnDeletedException,
                                               NamingException,
                                               ApplicationException;

    /**
     * Returns the columns of one report as a HashMap, the same container type passed as columns to
     * the Crystal template methods.
     */
    public HashMap getReportColumns(AuthenticationObject authentication,
                                    int reportID)
                                        throws SQLException,
                                               RemoteException,
                                               NamingException,
                                               ApplicationException;

    /**
     * Returns the report addressed by reportID wrapped in a ReportWrapper, declaring only SQL,
     * naming, remote and application failures.
     */
    public ReportWrapper getReportInfo(AuthenticationObject authentication, int reportID)
                                        throws SQLException,
                                               NamingException,
                                               RemoteException,
                                               ApplicationException;
}
