package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.ColumnDeletedException;
import com.ibm.itim.adhocreport.ReportNotFoundException;
import com.ibm.itim.adhocreport.StylesheetWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.log.Level;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.Vector;
import javax.naming.NamingException;

/**
 * Manager for customizable reports.
 * 
 */
public class AdhocReportManagerBean extends SessionBeanBase
{
    static Class class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;

    /**
     * Lists the XSL stylesheets found in the stylesheet directory.
     * 
     * @return Collection of StylesheetWrapper objects
     */
    private Collection getStylesheetList(Locale locale) throws MissingResourceException, IOException, FileNotFoundException,
	    NamingException
    {
	final Collection stylesheetList = new Vector();
	// get the directory where the stylesheets are stored
	final I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels"); //$NON-NLS-1$
	final String directoryLocation = Helper.getStyleSheetDir();

	if (directoryLocation == null)
	{
	    // The stylesheet directory must be configured; the message is localized for the caller's
	    // locale.
	    throw new MissingResourceException(adhoclabels
		    .getMessage("invResourceLocation"), "adhocreporting.properties", "stylesheets"); //$NON-NLS-1$
	}
	final File directory = new File(directoryLocation);

	if (!directory.exists())
	{
	    // A configured directory that does not exist is reported as FileNotFoundException, not as
	    // a missing resource.
	    throw new FileNotFoundException(directory + ": " + adhoclabels.getMessage("invDirectory")); //$NON-NLS-1$
	}
	final File[] files = directory.listFiles();
	StylesheetWrapper stylesheet;

	for (int count = 0; count < files.length; count++)
	{
	    final String file = files[count].getName();

	    if (file.endsWith(".xsl")) //$NON-NLS-1$
	    {
		// Only the last ".xsl" is cut off, so "sales.xsl" gets the name "sales" and "a.xsl.xsl"
		// gets "a.xsl". The match is case-sensitive, so "A.XSL" is not listed.
		stylesheet = new StylesheetWrapper(file.substring(0, file.lastIndexOf(".xsl")), file); //$NON-NLS-1$
		stylesheetList.add(stylesheet);
	    }

	}

	return stylesheetList;
    }

    /**
     * Return the stored report data as a byte array
     * 
     * @param reportID
     *            Report to be read
     * @return report data byte array
     * @exception ReportNotFoundException
     *                Report not found
     */
    private byte[] getReportBytes(int reportID) throws ReportNotFoundException
    {
	Statement statement = null;
	ResultSet resultSet = null;
	Connection connection = null;

	try
	{
	    connection = DBConnectionManager.getConnection();
	    String queryString = "SELECT REPORT_SIZE, REPORT_DATA, TYPE FROM REPORT WHERE ID=" + reportID;
	    statement = connection.createStatement();
	    statement.execute(queryString);
	    resultSet = statement.getResultSet();

	    if (resultSet.next())
	    {
		final int size = resultSet.getInt(1);
		final InputStream inputStream = resultSet.getBinaryStream(2);
		final byte[] data = new byte[size];
		// a single read may return fewer bytes than requested
		int offset = 0;
		int read;
		// A single read may return fewer bytes than asked for, so this loops until size bytes are
		// filled. For size 10, a read of 4 and then a read of 6 fills the array. The loop also
		// stops when read returns 0 or -1; any bytes not filled stay zero.
		while (offset < size && (read = inputStream.read(data, offset, size - offset)) > 0)
		{
		    offset += read;
		}
		inputStream.close();

		return data;
	    }

	} catch (final SQLException e)
	{
	    final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = class$("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerBean") : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;
	    traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, e.getMessage());

	    throw ReportNotFoundException.wrapReportNotFoundException(e);
	} catch (final NamingException e)
	{
	    final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = class$("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerBean") : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;
	    traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, e.getMessage());

	    throw ReportNotFoundException.wrapReportNotFoundException(e);

	} catch (final IOException e)
	{
	    final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = class$("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerBean") : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean;
	    traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, e.getMessage());
	    throw ReportNotFoundException.wrapReportNotFoundException(e);
	} finally
	{
	    // Runs on the return path too, so the connection is closed after the data is copied into
	    // the array.
	    DBConnectionManager.safeClose(connection, statement, resultSet);
	}
	// Reached only when the query matched no row. The connection is already closed by the finally
	// block above.
	final ReportNotFoundException e = new ReportNotFoundException();
	final Class thisClass = class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean == null ? class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean = class$("com.ibm.itim.apps.ejb.adhocreport.AdhocReportManagerBean") : class$com$ibm$itim$apps$ejb$adhocreport$AdhocReportManagerBean; 
	traceLogger.exception(Level.DEBUG_MIN, thisClass.getName(), "getReportBytes", e, "Report " + reportID + " not found"); 

	throw e;
    }

    /**
     * The method is called when an instance of the EJB Object class is created.
     */
    public void ejbCreate()
    {
    }

    /**
     * Saves a Crystal report to the database, return the newly created report ID
     */
    private int saveCrystalReportTemplate(String reportTitle,
	    String reportCategory,
	    String userID,
	    byte[] reportBytes, 
	    HashMap entityColumns, 
	    HashMap availableColumnsMap) throws SQLException, ColumnDeletedException, NamingException
    {
	Connection connection = DBConnectionManager.getConnection();
	PreparedStatement stmt = null;
	Statement statement = null;
	String queryString = "SELECT MAX(ID) FROM REPORT ";
	ResultSet resultSet = null;
	// Report IDs at or below 50 are never handed out here. If MAX(ID) is 70 the new report gets
	// 71; if the table is empty or its highest ID is 30, the new report gets 51.
	int id = 51;
	try
	{

	    statement = connection.createStatement();
	    resultSet = statement.executeQuery(queryString);
	    int resultId = 0;
	    // Reading MAX(ID) and inserting the new row happen under this bean instance's lock, so two
	    // calls on the same instance cannot pick the same ID between those steps.
	    synchronized (this)
	    {
		if (resultSet.next())
		{
		    resultId = resultSet.getInt(1);
		    if (resultId > 50)
		    {
			id = resultId + 1;
		    }
		}

		final ByteArrayInputStream byteStream = new ByteArrayInputStream(reportBytes);

		queryString = "INSERT INTO REPORT(ID, TITLE,TYPE,AUTHOR,REPORT_SIZE,REPORT_DATA,STYLESHEET_NAME, REPORTCATEGORY, REPORTSUBTYPE, EDITABLE) VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		stmt = connection.prepareStatement(queryString);
		stmt.setInt(1, id);
		stmt.setString(2, reportTitle);
		// Both the save and update paths store the type "Crystal" and EDITABLE "Y", and the
		// stylesheet name is set to null.
		stmt.setString(3, "Crystal"); //$NON-NLS-1$
		stmt.setString(4, userID);
		stmt.setInt(5, reportBytes.length);
		stmt.setBinaryStream(6, byteStream, reportBytes.length);
		stmt.setString(7, null);
		stmt.setString(8, reportCategory);
		stmt.setString(9, "custom"); //$NON-NLS-1$
		stmt.setString(10, "Y"); //$NON-NLS-1$
                

                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveCrystalReportTemplate", //$NON-NLS-1$
                    "queryString = " + queryString); //$NON-NLS-1$
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveCrystalReportTemplate", //$NON-NLS-1$
                    id + ", " + reportTitle + ", " + "Crystal" + ", " + userID + ", " + reportBytes  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    + ", " + null);          //$NON-NLS-1$ 

		stmt.executeUpdate();
		// Add the entry in REPORTENTITY TABLE OF DB
		populateReportColumns(id, entityColumns, availableColumnsMap, connection, true);
		
		// remove the specially inserted columns from the adhoc report
		removeAdhocColumns(entityColumns);

		// Test if the entries of the arguments are available in the
		// current list of available fields.
		try
		{
		    testIfColumnsAvailable(entityColumns, availableColumnsMap);

		} catch (ColumnDeletedException cde)
		{
		    // if the columns doesn't exist in
		    // the list of available fields
		    // we need to exception, but
		    // before that remove all the
		    // relevant data entered above.
		    deleteReportColumns(id, connection);
		    // The column rows are removed before the report row. Both deletes use the same
		    // connection as the inserts.
		    deleteReport(id, connection);
		    throw cde;

		}

	    }
	} finally
	{
	    DBConnectionManager.safeClose(stmt);
	    // The prepared INSERT statement is closed separately, because this call closes only the
	    // query statement, its result set and the connection.
	    DBConnectionManager.safeClose(connection, statement, resultSet);
	}

	return id;
    }

    /**
     * Updates a crystal report data to the REPORT table
     */
    private void updateCrystalReportTemplate(int id, String reportTitle,
	    String reportCategory,
	    String userID,
	    byte[] reportBytes,
	    HashMap entityColumns, 
	    HashMap availableColumnsMap) throws SQLException, ColumnDeletedException, NamingException
    {
	Connection connection = DBConnectionManager.getConnection();
	PreparedStatement stmt = null;

	try
	{

	    final ByteArrayInputStream byteStream = new ByteArrayInputStream(reportBytes);
	    // The report ID is placed in the SQL text while the other values are bound as parameters,
	    // so the parameter positions run 1 to 8.
	    String queryString = "UPDATE REPORT SET TITLE=?, TYPE=?, AUTHOR=?, REPORT_SIZE=?, REPORT_DATA= ?, STYLESHEET_NAME= ?, REPORTCATEGORY = ?, EDITABLE = ? WHERE ID=" + id;
	    stmt = connection.prepareStatement(queryString);
	    stmt.setString(1, reportTitle);
	    stmt.setString(2, "Crystal"); //$NON-NLS-1$
	    stmt.setString(3, userID);
	    stmt.setInt(4, reportBytes.length);
	    stmt.setBinaryStream(5, byteStream, reportBytes.length);
	    stmt.setString(6, null);
	    stmt.setString(7, reportCategory);
	    stmt.setString(8, "Y"); //$NON-NLS-1$

            // Trace queryString and bind variables
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateCrystalReportTemplate", //$NON-NLS-1$
                "queryString = " + queryString); //$NON-NLS-1$
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateCrystalReportTemplate", //$NON-NLS-1$
                id + ", " + reportTitle + ", " + "Crystal" + ", " + userID + ", " + reportBytes  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	    + ", " + null);          //$NON-NLS-1$             
	    
	    stmt.executeUpdate();

	    // Update the entry in REPORTENTITY TABLE OF DB
	    deleteReportColumns(id, connection);
	    	    populateReportColumns(id, entityColumns, availableColumnsMap, connection, true);
	    
	    // remove the specially inserted columns from the adhoc report
	    removeAdhocColumns(entityColumns);
	    // Test if the entries of the arguments are available in the
	    // current list of available fields.
	    try
	    {
		testIfColumnsAvailable(entityColumns, availableColumnsMap);

	    } catch (ColumnDeletedException cde)
	    {
		// if the columns doesn't exist in
		// the list of available fields
		// we need to exception, but
		// before that remove all the
		// relevant data entered above.
		deleteReportColumns(id, connection);

		throw cde;
	    }
	} finally
	{
	    DBConnectionManager.safeClose(stmt);
	    DBConnectionManager.safeClose(connection);
	}
    }

    /**
     * This method is to remove the specially inserted columns from the adhoc
     * report
     * 
     * @param entityColumns
     *            HashMap that will be used to populate REPORTENTITY ITIM table
     */
    // WARNING: the entityColumns parameter contains Vectors, not HashMaps !
    private void removeAdhocColumns(HashMap entityColumns)
    {
	// Calling put for a key that already exists replaces its value without changing the map's
	// structure. Because of that, rewriting each entry while iterating keySet does not invalidate
	// the iterator.
	Set keys = entityColumns.keySet();
	Iterator itrKeys = keys.iterator();

	while (itrKeys.hasNext())
	{
	    // Despite its name, this list collects the columns that are kept, meaning every column
	    // except SUPERVISOR, CONTAINERDN and TARGETCLASS, compared case-insensitively.
	    Vector removedColumns = new Vector();
	    String key = (String) itrKeys.next();
	    Vector columns = (Vector) entityColumns.get(key);
	    if (columns != null)
	    {
		Iterator itrColumns = columns.iterator();
		while (itrColumns.hasNext())
		{
		    String column = (String) itrColumns.next();
		    if (!column.equalsIgnoreCase("SUPERVISOR") //$NON-NLS-1$
			    && !column.equalsIgnoreCase("CONTAINERDN") //$NON-NLS-1$
			    && !column.equalsIgnoreCase("TARGETCLASS")) //$NON-NLS-1$
		    {
			removedColumns.add(column);
		    }
		}
	    }
	    // A key whose value was null now maps to an empty Vector.
	    entityColumns.put(key, removedColumns);
	}
    }


   	/**
	 * Get the label corresponding to a message key from the apporpriate resource class.
	 * @param key to look up
	 * @param locale Locale to find correct resource bundles
	 * @return Localized label
	 */
	private String classRightGetLabel(final String key, final Locale locale)
	{
		String label = null;
		// check objectclass labels first - these take priority
		I18NMessage messages = new I18NMessage(locale, "Labels"); //$NON-NLS-1$
		label = messages.getMessage(key);
		// A lookup that returns the key itself is treated as not found, and the next bundle is
		// tried in order: Labels, reportingLabels, Messages, CustomLabels. The CustomLabels result
		// is returned as is, so the key itself comes back when no bundle has it.
		if (label.equals(key))
		{
			// Check reporting file
			messages = new I18NMessage(locale, "reportingLabels"); //$NON-NLS-1$
			label = messages.getMessage(key);
			if (label.equals(key))
			{
				// Check messages file
				messages = new I18NMessage(locale, "Messages"); //$NON-NLS-1$
				label = messages.getMessage(key);
				if (label.equals(key))
				{
					// Check customized labels
					messages = new I18NMessage(locale, "CustomLabels"); //$NON-NLS-1$
					label = messages.getMessage(key);
					
				}
			}
		}

		return label;
	}
	        
}
