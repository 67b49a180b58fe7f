package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnDeletedException;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.ReportXML;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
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
import javax.xml.parsers.ParserConfigurationException;

public class AdhocReportManagerBean extends SessionBeanBase
{
	    
	/**
	 * save new AdhocReportTemplate
	 * @param reportTemplate new AdhocReportTemplate
	 * @param availableColumnsMap Map holding attributes available for reporting and their labels (for sorting)
	 * @throws AdhocReportException
	 * @throws ColumnDeletedException
	 * @throws SQLException
	 * @throws IOException
	 * @throws NamingException
	 */
	private void saveReportTemplate(AdhocReportTemplate reportTemplate, HashMap availableColumnsMap) 
		throws AdhocReportException, ColumnDeletedException, SQLException, IOException, NamingException {
		PreparedStatement stmt = null;
		Statement statement = null;
		Connection connection = null;
		ResultSet resultSet = null;
		try {
			connection = DBConnectionManager.getConnection();		    
			statement = connection.createStatement();
			String queryString= "SELECT MAX(ID) FROM REPORT ";

			resultSet = statement.executeQuery(queryString);
			// New IDs are never below 51. If MAX(ID) is 50 or less, or the table is empty (a SQL
			// NULL reads as 0 through getInt), the new row gets 51. Otherwise it gets MAX+1; for
			// example, a MAX of 73 gives 74.
			int id = 51;
			int resultId = 0;
			// This block reads the max result and inserts the row while holding this bean
			// instance's monitor. Only callers using the same instance are serialized against each
			// other.
			synchronized(this) {
				if(resultSet.next()) {
					resultId = resultSet.getInt(1);
					if(resultId > 50) {
						id = resultId + 1;
					}
				}
				// REPORT_SIZE stores the length of the UTF-8 bytes, not the character count.
				// getReportTemplate later allocates and reads exactly this many bytes, so the two
				// must agree.
				byte[] barr = reportTemplate.getXML().getBytes("UTF-8");
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveReportTemplate", "ReportXMl = "+reportTemplate.getXML());
				ByteArrayInputStream bais = new ByteArrayInputStream(barr);
				queryString = "INSERT INTO REPORT(ID, TITLE,TYPE,AUTHOR,REPORT_SIZE,REPORT_DATA,STYLESHEET_NAME, REPORTCATEGORY, REPORTSUBTYPE, EDITABLE) "+ 
				"VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				stmt = 	connection.prepareStatement(queryString);
				stmt.setInt(1, id);
				stmt.setString(2, reportTemplate.getTitle());
				stmt.setString(3, reportTemplate.getType());
				stmt.setString(4, reportTemplate.getAuthor());
				stmt.setInt(5,barr.length);
				stmt.setBinaryStream(6, bais, barr.length);
				stmt.setString(7, reportTemplate.getStylesheetName());
				stmt.setString(8, reportTemplate.getCategory());
				stmt.setString(9, reportTemplate.getSubtype());
				stmt.setString(10, reportTemplate.getEditable());
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveReportTemplate", "queryString = "+queryString);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "saveReportTemplate", id+", "+reportTemplate.getTitle()+", "+reportTemplate.getType()+", "+reportTemplate.getAuthor()+", "+barr+", "+reportTemplate.getStylesheetName());
				stmt.executeUpdate();
			}
			////test if columns exist for customer specific defs
			QueryParser qp = new QueryParser(reportTemplate.getReportXML().getQuery().toString());
			HashMap entityColumns = qp.getAllEntityColumns();
			////add entries to the column_report table
			populateReportColumns(id, entityColumns, availableColumnsMap, connection, false);

			try{
				testIfColumnsAvailable(entityColumns, availableColumnsMap);
			}
			catch (ColumnDeletedException cde){
				////rollback intended side effect additions
				deleteReportColumns(id, connection);
				// The COLUMN_REPORT rows are removed first, then the REPORT row itself. The
				// exception is then rethrown, so the caller still sees the failure.
				deleteReport(id,  connection);
				throw cde;
			}
		      
		} 
		catch (ParserConfigurationException pce) {
			AdhocReportException e =  new AdhocReportException("com.ibm.itim.adhocreport.SAVE_CUSTOM_REPORT_ERROR", pce);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "saveReportTemplate", e,e.getMessage()); 
			throw e;
		}  		  
		finally {
			DBConnectionManager.safeClose(stmt);
			DBConnectionManager.safeClose(connection, statement, 
					resultSet);
	    }
	}
	
	
	private void deleteReport(int id, Connection connection) 
	throws SQLException {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			String queryString = "DELETE FROM REPORT WHERE ID="+id;
			statement.execute(queryString);	
		}
		finally{
			DBConnectionManager.safeClose(statement);
		}
	}
		
	
	
	private void updateReportTemplate(AdhocReportTemplate reportTemplate, HashMap availableColumnsMap)
	throws AdhocReportException, ColumnDeletedException, SQLException, IOException, NamingException, ApplicationException {
    	
		Connection connection = DBConnectionManager.getConnection();		    
		PreparedStatement stmt = null;
		
		try {
			int id = reportTemplate.getId();
			byte[] barr = reportTemplate.getXML().getBytes("UTF-8");
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateReportTemplate", "ReportXML = "+reportTemplate.getXML());
			ByteArrayInputStream bais = new ByteArrayInputStream(barr);
			
			String queryString = "UPDATE REPORT SET TITLE=?, TYPE=?, AUTHOR=?, REPORT_SIZE=?, REPORT_DATA= ?, STYLESHEET_NAME= ?, REPORTCATEGORY = ?, EDITABLE = ? WHERE ID="+id;
			stmt = 	connection.prepareStatement(queryString);
			stmt.setString(1, reportTemplate.getTitle());
			stmt.setString(2, reportTemplate.getType());
			stmt.setString(3, reportTemplate.getAuthor());
			stmt.setInt(4,barr.length);
			stmt.setBinaryStream(5, bais, barr.length);
			stmt.setString(6, reportTemplate.getStylesheetName());
			stmt.setString(7, reportTemplate.getCategory());
			stmt.setString(8, reportTemplate.getEditable());
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateReportTemplate", "queryString = "+queryString);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "updateReportTemplate", id+", "+reportTemplate.getTitle()+", "+reportTemplate.getType()+", "+reportTemplate.getAuthor()+", "+barr+", "+reportTemplate.getStylesheetName());
			stmt.executeUpdate();
			
			/////update the column report table
			HashMap oldEntityColumns = getReportColumns(id, connection);
			deleteReportColumns(id,connection);
			////test if columns exist for customer specific defs
			QueryParser qp = new QueryParser(reportTemplate.getReportXML().getQuery().toString());
			HashMap entityColumns = qp.getAllEntityColumns();
			populateReportColumns(id, entityColumns, availableColumnsMap, connection, false);
			try{
				testIfColumnsAvailable(entityColumns, availableColumnsMap);
			}
			catch (ColumnDeletedException cde){
				////remove intended side effect updates
				deleteReportColumns(id, connection);
				// This restores the previous column rows. The REPORT row updated above keeps the
				// new XML.
				populateReportColumns(id, oldEntityColumns, availableColumnsMap, connection, false);
				throw cde;
			}		      
		} 
		catch (ParserConfigurationException pce) {
			AdhocReportException e =  new AdhocReportException("com.ibm.itim.adhocreport.UPDATE_CUSTOM_REPORT_ERROR", pce);
			// This local name shadows the class-level CLASS_NAME for this one trace call only.
			String CLASS_NAME = "com.ibm.itim.apps.ejb.adhocReport.AdhocReportManagerBean";
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "updateReportTemplate", e, e.getMessage()); 
			throw e;
		}  		  
		finally {
			DBConnectionManager.safeClose(stmt);
			DBConnectionManager.safeClose(connection);
	    }
	}
	   
	/**
	 * Gets entity columns needed for report execution
	 * @param signedToken Authentication Token
	 * @param reportId Id of the report
	 * @return HashMap that holds entity columns. May be empty if no report is found. 
	 * @throws SQLException
	 * @throws ApplicationException
	 * @throws NamingException
	 */
	public HashMap getReportColumns(AuthenticationObject signedToken, int reportId) 
	throws SQLException, ApplicationException, NamingException{
		try{
			PlatformSigner signer = new PlatformSigner();
			signer.verify(signedToken);
			HashMap entityColumns = null;
			Connection connection = null;
			try {
				connection = DBConnectionManager.getConnection();
				// An unknown report ID yields an empty map, not null.
				entityColumns = getReportColumns(reportId, connection);
			}
			finally {
				DBConnectionManager.safeClose(connection);
		    }
			return entityColumns;
		} 
		catch (RuntimeException re) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportColumns", re);
			throw re;
		}
	}
	
	private HashMap getReportColumns(int reportId, Connection connection) 
		throws SQLException, ApplicationException {
		
		String queryString = "SELECT ENTITY_NAME, COLUMN_NAME FROM COLUMN_REPORT WHERE REPORT_ID="+reportId;
		Statement statement = connection.createStatement();
		HashMap entityColumns = new HashMap();
		try { 
			ResultSet resultSet = statement.executeQuery(queryString);
			try {
				while(resultSet.next()) {
					String entity = resultSet.getString(1);
					String column = resultSet.getString(2);
					Collection columns = null;
					if(entityColumns.containsKey(entity)) {
						// An entity already seen has its Vector taken out, extended and put back.
						// Each entity key therefore ends up with all of its columns in row order.
						columns = (Vector) entityColumns.remove(entity);
						columns.add(column);
					}
					else {
						columns = new Vector();
						columns.add(column);
					}
					entityColumns.put(entity, columns);
				}
			} finally {
				DBConnectionManager.safeClose(resultSet);
			}
		}
		finally {
			DBConnectionManager.safeClose(statement);
		}
		return entityColumns;
	}
	
	private void deleteReportColumns(int reportId, Connection connection) 
		throws SQLException {
		Statement statement = null;
		String queryString = "DELETE FROM COLUMN_REPORT WHERE REPORT_ID="+reportId;
		try {
			statement = connection.createStatement();
			statement.execute(queryString);	
		}
		finally{
			DBConnectionManager.safeClose(statement);
		}
	}
	
	
	/**
	 * Records in COLUMN_REPORT table entity/attribute associations 
	 * @param reportId Id of the report in REPORT table
	 * @param entityColumns HashMap that must hold attribute names needed for data selection in the query
	 * @param availableColsMap HashMap that holds available columns for reporting
	 * @param connection DB connection
	 * @param isCrystalReport true if report being saved is a Crystal
	 * @throws SQLException
	 */
	private void populateReportColumns(int reportId, HashMap entityColumns, HashMap availableColsMap,
			Connection connection, boolean isCrystalReport ) 
	throws SQLException{
		
		Statement statement = null;
		try {
			statement = connection.createStatement();
			Set keys = entityColumns.keySet();
			String queryString = "";
			String[] actualEntAttr = null;
			String actualEnt = ""; 
			String actualAttr = "";
			boolean policyMembershipAttrInserted = false;
			boolean addPolicyMembershipAttr = false;
			Iterator itrKeys = keys.iterator();
			
			while(itrKeys.hasNext()) {
				String key = (String) itrKeys.next();
				Vector columns = (Vector) entityColumns.get(key);
				Iterator itrColumns = columns.iterator();
				
				while(itrColumns.hasNext()) {
					String column = (String) itrColumns.next();
					////keep actualAttr and actualEnt same in case of a crystal report
					actualEnt = key;
					actualAttr = column;

					/////otherwise map to the actual entity and attribute
					if(!isCrystalReport){
						// For ordinary reports, the key/column pair from the query is mapped to
						// the real entity and attribute through the available-columns map. Crystal
						// reports keep the names as given.
						actualEntAttr =  Helper.getEntityAttrib(key, column, availableColsMap);
						actualEnt = actualEntAttr[0];
						actualAttr = actualEntAttr[1];
					}
					
					////if PROVPOLICYMEMBERVIEW is selected for report (f.i. when policy membership attrib is selected)
					////we only need an instance in COLUMN_REPORT for relationship
					if(actualEnt.equalsIgnoreCase("ProvisioningPolicy") &&
							(actualAttr.equalsIgnoreCase("member_name") || actualAttr.equalsIgnoreCase("member_roledn"))) {
						if(policyMembershipAttrInserted) {
							continue;
						}
						else{
							actualEnt = "ProvisioningPolicy";
							actualAttr = "erpolicymembership";					
						}
					}
					else if(actualEnt.equalsIgnoreCase("PROVPOLICYMEMBERVIEW")) {
						addPolicyMembershipAttr = true;
						continue;
					}
					
					queryString = "INSERT INTO COLUMN_REPORT(ENTITY_NAME, COLUMN_NAME, REPORT_ID) VALUES(?, ?, ?)";
					PreparedStatement insertStmt = connection.prepareStatement(queryString);
					try {
						insertStmt.setString(1, actualEnt);
						insertStmt.setString(2, actualAttr);
						insertStmt.setInt(3, reportId);
						insertStmt.execute();
					}
					finally {
						DBConnectionManager.safeClose(insertStmt);
					}
					// This also catches an explicit erpolicymembership column, so the final insert
					// below does not duplicate it.
					if(actualEnt.equalsIgnoreCase("ProvisioningPolicy") && actualAttr.equalsIgnoreCase("erpolicymembership")) {
						policyMembershipAttrInserted = true;
					}
				}
			}
			
			// The membership row is added only if view columns were seen and no membership row was
			// written during the loop.
			if(!policyMembershipAttrInserted && addPolicyMembershipAttr) {
				queryString = "INSERT INTO COLUMN_REPORT(ENTITY_NAME, COLUMN_NAME, REPORT_ID) " +
				"VALUES('ProvisioningPolicy','erpolicymembership',"+reportId+")";
				statement.execute(queryString);
			}
		}
		finally{
			DBConnectionManager.safeClose(statement);			
		}
	}

	private void testIfColumnsAvailable (HashMap entityColumns, HashMap availableColumnsMap) 
    throws ColumnDeletedException{
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "entitycolumns = "+entityColumns.toString());
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "availableColumnsMap = "+availableColumnsMap.toString());

		Set keys = entityColumns.keySet();
    	
	/*	"=>" in HashMap means hashmap containing hashmap
		Example:Entitycolumns = {Account=> {description, erService}, Person=>{cn}}  
		*/
		
		String problemKey = "";
		String problemColumn = "";
		String[] actualEntAttr = null;
    	
		Iterator itrKeys = keys.iterator();
		while(itrKeys.hasNext()) {
			String key = (String) itrKeys.next();
			
			////pick up one of the columns associated with the entity. Get the group and entity name 
			////to map against one of the keys in the availableColumnsMap
			String firstColumn = (String)((Vector)entityColumns.get(key)).elementAt(0);
			actualEntAttr =  Helper.getEntityAttrib(key, firstColumn, availableColumnsMap);
			
			problemKey = key;
			
			Set availableEntities = availableColumnsMap.keySet();
			Iterator availableEntitiesItr = availableEntities.iterator();
			String availKey = "";
			String useAvailKey =  "";
			// Matching the resolved entity against the available keys ignores case. The first
			// match wins.
			while (availableEntitiesItr.hasNext()){
				availKey = (String) availableEntitiesItr.next();
				if(actualEntAttr[0].equalsIgnoreCase(availKey)){
					useAvailKey = availKey;
					break;
				}
				
			}
			
			Vector columns = (Vector) entityColumns.get(key);
			Vector availableColumns = (Vector)availableColumnsMap.get(useAvailKey);
			// When no column list is found for the entity, an empty list is used. The first column
			// of that entity then fails the check.
			if (availableColumns==null){
				availableColumns = new Vector();
			}
			Vector availableColumnsStr = new Vector();  ///container to trace the columns
			
			Iterator availColItr = availableColumns.iterator();
			while (availColItr.hasNext()){
				ColumnWrapper columnWrapper = (ColumnWrapper)availColItr.next();
				availableColumnsStr.add(columnWrapper.getColumnName());
			}
			
			
			if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "columns avail for reporting are "+availableColumnsStr.toString());
			}
			
			Iterator itrColumns = columns.iterator();
			boolean colAvail = false;
			while(itrColumns.hasNext()) {
				String column = (String) itrColumns.next();
				problemColumn = column;
				colAvail = false;
				if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "testIfColumnsAvailable", "searching for "+column+" in vector as avail for reporting");
				}
				availColItr = availableColumns.iterator();
				while(availColItr.hasNext()) {
					ColumnWrapper columnWrapper = (ColumnWrapper)availColItr.next();
					// Column names are compared case-insensitively against ColumnWrapper names.
					if(column.equalsIgnoreCase(columnWrapper.getColumnName())) {
						colAvail = true;
						break;
					}
				}
				
				// The check stops at the first missing column. The exception names that entity key
				// and column.
				if(!colAvail) {
					Object[] params = {"Entity="+problemKey, "Column="+problemColumn};
					ColumnDeletedException e =  new ColumnDeletedException(params);
					traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "testIfColumnsAvailable", e,e.getMessage()); 
					throw e;
				}
			}
		}
	}
	
	
	/**
	 * delete AdhocReportTemplate
	 * @param id id of report to delete
	 * @throws SQLException
	 * @throws NamingException
	 */
	private void deleteReportTemplate(int id) throws SQLException, NamingException {
	
		Connection connection = DBConnectionManager.getConnection();		    
		Statement statement = null;
		try {
			// The REPORT row and its COLUMN_REPORT rows are deleted with the same statement on one
			// connection, report row first.
			String queryString = "DELETE FROM REPORT WHERE ID="+id;
			statement = connection.createStatement();
			statement.execute(queryString);
			queryString = "DELETE FROM COLUMN_REPORT WHERE REPORT_ID="+id;
			statement.execute(queryString);
		}
		finally {
			DBConnectionManager.safeClose(statement);
			DBConnectionManager.safeClose(connection);
	    }
	}
	
	private ReportXML getReportXML(int id) throws AdhocReportException, SQLException, NamingException, InvalidReportColumnException, IOException, ApplicationException {
		AdhocReportTemplate reportTemplate = getReportTemplate(id);
		return reportTemplate.getReportXML();
	}
	    
	private File getStylesheet(String stylesheetName, Locale locale) throws MissingResourceException, IOException, FileNotFoundException, NamingException {
		I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
		File file = null;
		String location = Helper.getStyleSheetDir();
		
		if(location == null) {
			throw new MissingResourceException(adhoclabels.getMessage("invResourceLocation"), "adhocreporting.properties", "stylesheets");
		}
		// A trailing separator is added only when it is absent. Both "dir" and "dir/" therefore
		// resolve to "dir/name.xsl".
		if(!location.endsWith(File.separator)) {
			location += File.separator;
		}
		location += stylesheetName+".xsl";
		
		file = new File(location);
		if (file.exists()){
			return file;
		}
		// This is reached only when the built path does not exist; a missing directory setting
		// fails earlier with MissingResourceException.
		throw new FileNotFoundException(stylesheetName+": "+adhoclabels.getMessage("invStylesheet"));
	}
	    
	private Collection getReportList() throws SQLException, NamingException {
		Collection reportList = new Vector();
		ReportWrapper report;
		Connection connection = DBConnectionManager.getConnection();
		Statement statement = null;
	    ResultSet resultSet = null;
	    try {
	    	String queryString = "SELECT ID, TITLE, AUTHOR, REPORTCATEGORY, TYPE, REPORTSUBTYPE, EDITABLE, REPORT_SIZE, STYLESHEET_NAME FROM REPORT";
	    	statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
			while (resultSet.next()) {
			    // An EDITABLE value of "Y" in any case counts as editable.
			    boolean isEditable = resultSet.getString(7).equalsIgnoreCase("Y");
			    report = new ReportWrapper(resultSet.getInt(1), resultSet.getString(2),
				resultSet.getString(3), resultSet.getString(4), resultSet.getString(5),resultSet.getString(6), isEditable, resultSet.getInt(8), resultSet.getString(9));
			    reportList.add(report);
			}
	    }
		finally {
		    DBConnectionManager.safeClose(connection, statement, resultSet);
		}
     	return reportList;
	}
	
	
	/**
	 * Get the information of a report
	 * @param signedToken Authentication Token
     * @param reportID Report Identification
	 * @return a reportWrapper object
	 * @throws SQLException
	 * @throws NamingException
	 * @throws ApplicationException
	 */
    public ReportWrapper getReportInfo(AuthenticationObject signedToken, int reportID) throws SQLException, NamingException, ApplicationException {
    	PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
	    ReportWrapper report;
	    Connection connection = DBConnectionManager.getConnection();
	    Statement statement = null;
	    ResultSet resultSet = null;
	    try {
			// The first row is read unconditionally, so the ID is expected to exist.
			String queryString = "SELECT ID, TITLE, AUTHOR, REPORTCATEGORY, TYPE, REPORTSUBTYPE, EDITABLE, REPORT_SIZE, STYLESHEET_NAME FROM REPORT WHERE ID = "+reportID;
			statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
			resultSet.next();
			boolean isEditable = resultSet.getString(7).equalsIgnoreCase("Y");
			report = new ReportWrapper(resultSet.getInt(1), resultSet.getString(2),
						resultSet.getString(3), resultSet.getString(4), resultSet.getString(5),resultSet.getString(6), isEditable, resultSet.getInt(8), resultSet.getString(9));
			return report;
			} 
		    catch (RuntimeException re) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportInfo", re);
				throw re;  
				}
		    finally {
				DBConnectionManager.safeClose(connection, statement, resultSet);
			}   
    }

	    	
	
     		
	/**
	 * retrieve an AdhocReportTemplate from DB
	 * @param id id of report to get from DB
	 * @return retrieved AdhocReportTemplate object
	 * @throws AdhocReportException
	 * @throws SQLException
	 * @throws NamingException
	 * @throws InvalidReportColumnException
	 * @throws IOException
	 */
	private AdhocReportTemplate getReportTemplate(int id) 
	throws AdhocReportException, SQLException, NamingException, InvalidReportColumnException, IOException {
		
		AdhocReportTemplate reportTemplate = null;
		Connection connection = DBConnectionManager.getConnection();		    
		Statement statement = null;
		ResultSet resultSet = null;
		String queryString = "SELECT ID, TITLE, TYPE, REPORT_SIZE, REPORT_DATA, AUTHOR, STYLESHEET_NAME, REPORTCATEGORY, REPORTSUBTYPE, EDITABLE FROM REPORT WHERE ID="+id;
	    try {
			statement = connection.createStatement();
			statement.execute(queryString);
			resultSet = statement.getResultSet();
			if(resultSet.next()) {
			    int sz = resultSet.getInt(4);
			    // A stored size of 0 (or an absent row) leaves reportTemplate null. That null is
			    // what gets returned.
			    if(sz > 0) {
			    	byte[] barr = new byte[sz];
			    	InputStream is = resultSet.getBinaryStream(5);
			    	// a single read may return only part of the data
			    	int offset = 0;
			    	// The read loop continues until sz bytes have arrived or the stream ends. If
			    	// it ends early, the unread tail of barr stays zero-filled.
			    	while (offset < sz) {
			    		int count = is.read(barr, offset, sz - offset);
			    		if (count < 0) {
			    			break;
			    		}
			    		offset += count;
			    	}
			    	traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getReportTemplate", "READING xml OF REPORT = "+new String(barr, "UTF-8"));
			    	// Here EDITABLE must equal "Y" exactly, with case mattering. The XML is
			    	// decoded as UTF-8, matching how it was written.
			    	reportTemplate = new AdhocReportTemplate( resultSet.getInt(1), resultSet.getString(2), resultSet.getString(3), new String(barr, "UTF-8"), resultSet.getString(6), resultSet.getString(7), resultSet.getString(8), resultSet.getString(9), resultSet.getString(10).equals("Y"));
			    }
			}
	    } 
	    finally {
			DBConnectionManager.safeClose(connection, statement, resultSet);
	    }   
	    return reportTemplate;		
	}
   
    
}
