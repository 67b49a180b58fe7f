package com.ibm.itim.apps.ejb.adhocreport;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.adhocreport.util.ldaptosql.FilterConversionSQLException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

public class AdhocReportManagerBean extends SessionBeanBase
{

	/**
	 * Fetches the report data for the given template and user input; the connection is closed afterwards.
	 * ACIs are not applied for system administrators or when ACI enforcement is off.
	 * */
	private String fetchReportData(Connection conn, AuthenticationObject signedToken, AdhocReportTemplate reportTemplate, Vector userInputConditions, Vector userInputValues, Vector userInputSummary, Locale locale, Double userOffset, String format) throws AdhocReportException, RemoteException, SQLException, NamingException, CreateException, RemoveException, IOException, ApplicationException, FilterConversionSQLException {
		PlatformSigner  signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);
		
		String retval=null;
		try {
			boolean isSystemAdministrator = SynchronizationHelper.isSystemAdministrator(userDN) || !Helper.enforceACIs();
			retval =  fetchData(reportTemplate,isSystemAdministrator,signedToken,conn, userInputConditions, userInputValues, userInputSummary, locale, format, userOffset);
		} finally {
			SynchronizationHelper.closeJdbcConnection(conn);
		}
		return retval;
	}
	
	
	

	// This method creates a 'count(*)' equivalent sql from the given query, without its 'order by' part.
	private String createCountQuery (String query) {
		StringBuffer retval = new StringBuffer("select count(*) from ");

		int idx = query.toLowerCase().indexOf(" from ");
		retval.append(query.substring(idx+6));
		
		idx = retval.toString().toLowerCase().indexOf(" order by ");
		if (idx != -1)
			retval = new StringBuffer(retval.toString().substring(0,idx));
		
        return retval.toString();
	}

	// checks if number of records to be fetched does not exceed max records which is picked from ui.properties file. The maximum stays 0 if the property cannot be read.
	private void checkRecordCount(int record_count) throws AdhocReportException {
		final String METHOD_NAME = "checkRecordCount";
		int maxRecords = 0;
		try
		{
            String maxRecordsStr = PropertiesManager.gInstance().getProperties("enrole.ui").getProperty("enrole.ui.report.maxRecordsInReport");
			if(maxRecordsStr != null){
				maxRecords = Integer.parseInt(maxRecordsStr);
			}
			
		}catch(IOException e)
		{
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, METHOD_NAME, e, "property file ui.properties not found" );
		}catch(NumberFormatException nfe){
			//ignore: maxRecords stays 0
		}
		if(record_count > maxRecords){
			AdhocReportException e = new AdhocReportException("com.ibm.itim.adhocreport.REPORT_EXCEEDS_MAX_RECORDS");
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME, METHOD_NAME,e, e.getMessage());
			throw e;
		}
	}

	private boolean isITIMTable (String str, Connection connection) throws SQLException {

    	final String METHOD_NAME = "isITIMTable";

		boolean result = true;
		traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, METHOD_NAME, "Arg = " + str);
		if (str.indexOf('.') > 0) {
			str = str.substring(0, str.indexOf('.'));
		}

		String sqlQuery = "SELECT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN";

		Statement statement = connection.createStatement();

		try {
			ResultSet resultSet = statement.executeQuery(sqlQuery);
			
			try
			{
				while (resultSet.next()) {
					if (str.equalsIgnoreCase(resultSet.getString(1))) {
						
						result = false;
						
					}
				}
				
			}
    		finally { DBConnectionManager.safeClose(resultSet);}
		}
    	finally { DBConnectionManager.safeClose(statement);}

		return(result);
	}
	
	private boolean isITIMEntity (String str) throws SQLException, NamingException {

    	final String METHOD_NAME = "isITIMEntity";

		boolean result = false;
		traceLogger.text(Level.DEBUG_MAX,CLASS_NAME, METHOD_NAME, "Arg = " + str);
		
		String sqlQuery = "SELECT count(ENTITY_COLUMN.TABLE_NAME) FROM ENTITY_COLUMN where \tENTITY_NAME = ? AND ATTRIBUTE_NAME ='DN'";
		Connection connection =   DBConnectionManager.getConnection();
		try {
		PreparedStatement statement = connection.prepareStatement(sqlQuery);
		
			try
			{
				statement.setString(1, str);
				ResultSet resultSet = statement.executeQuery();
				
				try
				{
					while (resultSet.next()) {
						
						if (0 < resultSet.getInt(1) ) {
							
							result = true;
							
						}
					}
					
				}
	    		finally { DBConnectionManager.safeClose(resultSet);}
	    		
			}
			finally { DBConnectionManager.safeClose(statement);}
	    	
		   	
		} finally {
			DBConnectionManager.safeClose(connection);
		}
		return(result);
	}


	// This method determines columns to be suppressed based on the user's input values for the report conditions.
	private HashMap getColumnsToBeRemoved(int reportID, Vector userInputValues, AuthenticationObject signedToken) throws ApplicationException, RemoteException, NamingException, CreateException, SQLException {
		
		HashMap columnsToBeSuppressed = UserInputUtil.getColumnsToBeSuppressed();
		HashMap removeFromReport = new HashMap();
		
        ReportWrapper report 		 = getReportInfo(signedToken,reportID);
        String reportsubtype  =  report.getReportSubtype();
        if(reportsubtype.equals("outofbox") == false){
        	
        	return removeFromReport;
        }
        
		
		String entity = "",column = "";
		for (int userInputCount = 1; userInputCount <= userInputValues.size();userInputCount++) {
			Object[] userInputValuesArr = (Object[])userInputValues.get(userInputCount-1);
			entity = (String)userInputValuesArr[0];
			column = (String)userInputValuesArr[1];
			String widget = UserInputUtil.getWidget(entity,column);
			String userInputValue = (String) userInputValuesArr[3];
			if (widget.equals("date")) {
				continue;
			} else if (widget.equals("dropdown") || widget.equals("aciCategoryDropdown") || widget.equals("aciTargetDropdown") || widget.equals("searchServicetype")) {

				// retain all columns in report if 'Any' is selected
				if( UserInputUtil.ANY.equals( userInputValue ) )
					continue;
				
				if (removeFromReport.containsKey(entity)) {
					String[] existingList = (String[])removeFromReport.get(entity);
					String[] newColumnsArray = new String[1+existingList.length];
					int totalCount=0;
					newColumnsArray[totalCount++] = column;
					for(int i=0;i<existingList.length;i++){
						newColumnsArray[totalCount++] = existingList[i];
					}
					removeFromReport.put(entity, newColumnsArray);
				} else {
					removeFromReport.put(entity, new String[] {column});
				}
			} else if (widget.equals("text")) {
				if (userInputValue.indexOf("*") > -1) {
					continue;
				}
				if (removeFromReport.containsKey(entity)) {
					String[] existingList = (String[])removeFromReport.get(entity);
					String[] newColumnsArray = new String[1+existingList.length];
					int totalCount=0;
					newColumnsArray[totalCount++] = column;
					for(int i=0;i<existingList.length;i++){
						newColumnsArray[totalCount++] = existingList[i];
					}
					removeFromReport.put(entity, newColumnsArray);
				} else {
					removeFromReport.put(entity, new String[] {column});
				}
			} else {
				String[] columnsList = null;
				columnsList = (String[])columnsToBeSuppressed.get((entity+"."+column).toLowerCase());
				if (columnsList != null && !UserInputUtil.ANY.equals(userInputValue)) {
					
					Vector newColumnsList = new Vector();
					for (int i=0; i < columnsList.length; i++) {
					
						String columnTemp = columnsList[i];
						if (column.equalsIgnoreCase((String)userInputValuesArr[1])) {
							newColumnsList.add(columnTemp);
						}
					}
					if (removeFromReport.containsKey(entity)) {
						String[] existingList = (String[])removeFromReport.get(entity);
						
						String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
						
						int totalCount=0;						
						for(int j=0;j<newColumnsList.size();j++)
							newColumnsArray[totalCount++] = (String)newColumnsList.get(j);
						for(int i=0;i<existingList.length;i++){
							newColumnsArray[totalCount++] = existingList[i];
						}
						removeFromReport.put(entity, newColumnsArray);
					} else {
						String[] newColumnsArray = new String[newColumnsList.size()];
						for(int j=0;j<newColumnsList.size();j++)
							newColumnsArray[j] = (String)newColumnsList.get(j);
						removeFromReport.put(entity,newColumnsArray);
					}
					
					
					
					//Also suppress REQUESTEE_NAME for the process requestee
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("process.requestee")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTEE_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTEE_NAME"};
							removeFromReport.put("PROCESS",newColumnsArray);
						}
					}
					
					//Also suppress REQUESTER_NAME for the process requester
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("process.requester")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTER_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTER_NAME"};
							removeFromReport.put("PROCESS",newColumnsArray);
						}
					}
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("rootprocessview.requester")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTER_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTER_NAME"};
							removeFromReport.put("ROOTPROCESSVIEW",newColumnsArray);
						}
					}
					//Also suppress REQUESTER_NAME for person.dn
					if ((new StringBuffer().append(entity).append(".").append(column).toString()).toLowerCase().equals("person.dn")) {
						if (removeFromReport.containsKey("PROCESS")) {
							String[] existingList = (String[])removeFromReport.get("PROCESS");
							
							String[] newColumnsArray = new String[newColumnsList.size()+existingList.length];
							
							int totalCount=0;						
							for(int j=0;j<newColumnsList.size();j++)
								newColumnsArray[totalCount++] = "REQUESTER_NAME";
							for(int i=0;i<existingList.length;i++){
								newColumnsArray[totalCount++] = existingList[i];
							}
							removeFromReport.put(entity, newColumnsArray);
						} else {
							String[] newColumnsArray = new String[]{"REQUESTER_NAME"};
							removeFromReport.put("PROCESS",newColumnsArray);
						}
					}
					
				}
			}
		}
		return removeFromReport;
		}
  
    //Returns whether the given attribute of the entity is among the columns to be suppressed
	private boolean checkIfToBeSuppressed(String entity, String attribute, HashMap removeFromReport) {
		if(removeFromReport.get(entity) == null) return false;
		else {
			String[] columnsList = (String[])removeFromReport.get(entity);
			for(int i=0;i<columnsList.length;i++){
				if(columnsList[i].equalsIgnoreCase(attribute))
				{
					return true;
				}
			}
			return false;
		}
	}
	
	// Doubles single quotes so that the value can be placed inside an SQL string literal.
	private static String quoteLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}

	private boolean isPresent(Vector indexOfRemoveFromReport, int value){
		for(int i=0;i<indexOfRemoveFromReport.size();i++){
			Integer index = (Integer)indexOfRemoveFromReport.get(i);
			if(index.intValue() == value)
				return  true;
		}
		return false;
	}
	
	/* ************************************************
	 * Method for Audit and Runtime events reporting **
	 **************************************************/

		
	// method to generate AuditEventSummaryTable query given category, action and initiator
    private String getAuditEventSummaryTableQuery( String eventCategory, String action, String initiator, String start_date, String end_date) {

		StringBuffer sql = new StringBuffer(" SELECT ");

		sql.append("AUDIT_EVENT").append(".").append("timestamp").append(", ");
		if( eventCategory.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("itim_event_category").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("entity_name").append(", ").
			append("AUDIT_EVENT").append(".").append("entity_type").append(", ").
			append("AUDIT_EVENT").append(".").append("container_name").append(", ");
		if( action.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("action").append(", ");
		if( initiator.equals( "%" ) && ( !eventCategory.equals( "RuntimeEvent" ) || !eventCategory.equals( "Authentication" ) ) )
			sql.append("PERSON_CN").append(".").append("CN").append(",  ");
		sql.append("AUDIT_EVENT").append(".").append("result_summary");

		sql.append("   FROM ").append("AUDIT_EVENT").append(", ").
			append("PERSON_CN").append(", ").
			append("ACCOUNT_OWNER");

		sql.append("\tWHERE ").append("PERSON_CN").append(".").
			append("DN").append(" LIKE '").append(quoteLiteral(initiator)).append("'").
			append("   AND ").append("PERSON_CN").append(".").
			append("DN").append(" = ").append("ACCOUNT_OWNER").append(".").
			append("OWNER").append("   AND ").append("ACCOUNT_OWNER").append(".").
			append("DN").append(" = ").append("AUDIT_EVENT").append(".").
			append("initiator_dn").append("   AND ").append("AUDIT_EVENT").append(".").
			append("itim_event_category").append(" LIKE '").
			append(quoteLiteral(eventCategory)).
			append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("action").append(" LIKE '").
		append(quoteLiteral(action)).
		append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").
		append(quoteLiteral(start_date)).
		append("'");
		
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").
		append(quoteLiteral(end_date)).
		append("'");
		
		sql.append("\tAND  ").append("AUDIT_EVENT").append(".").
		
		append("itim_event_category").append(" <> '").append("EntityOperationManagement").append("'");
		sql.append("\tAND  ").append("AUDIT_EVENT").append(".").
		append("itim_event_category").append(" <> '").append("EntitlementWorkflowManagement").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("AddAdoptionRule").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("DeleteAdoptionRule").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("ModifyAdoptionRule").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("AddMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("RemoveMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("AddMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("RemoveMember").append("'");
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").append("action").append(" <> '").append("Transfer").append("'");
		
		
		// add authentication events if the category is all or Authentication
		sql.append(getAuthenticationUnionQueryForAuditEventSummaryTable(eventCategory, action, initiator, start_date, end_date));
		
		return sql.toString();

    }


    // method to generate Runtime Events Summary query
    private String getRuntimeEventsTableQuery( String action, String initiator, String start_date, String end_date) {
		action = quoteLiteral(action);
		start_date = quoteLiteral(start_date);
		end_date = quoteLiteral(end_date);


		StringBuffer sql = new StringBuffer("SELECT ");

		// selected columns
		if( action.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("action").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("timestamp");

		sql.append("   FROM ").append("AUDIT_EVENT");

		sql.append("\tWHERE ");

		// action
		sql.append("AUDIT_EVENT").append(".").
			append("action").append(" LIKE '").
			append(action).	append("'");
		
		// timestamp
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").
		append(start_date).
		append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").
		append(end_date).
		append("'");

		// restrict to runtime event
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("itim_event_category").append(" LIKE '").
			append("RuntimeEvent").append("'");
		
		return sql.toString();
    }

    
    /**
	 * Union part of the audit event summary query for Authentication events.
	 * Returns an empty string unless the audit category is Authentication or all (%).
	 */
	private String getAuthenticationUnionQueryForAuditEventSummaryTable(
			String eventCategory, String action, String initiator, String start_date, String end_date) {
		if( !( eventCategory.equals( "%" ) || eventCategory.equals( "Authentication" ) ) )
			return "";
		action = quoteLiteral(action);
		initiator = quoteLiteral(initiator);
		start_date = quoteLiteral(start_date);
		end_date = quoteLiteral(end_date);

		StringBuffer sql = new StringBuffer("  UNION ALL SELECT ");

		sql.append("AUDIT_EVENT").append(".").append("timestamp").append(", ");
		if( eventCategory.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("itim_event_category").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("entity_name").append(", ").
			append("AUDIT_EVENT").append(".").append("entity_type").append(", ").
			append("AUDIT_EVENT").append(".").append("container_name").append(", ");
		if( action.equals( "%" ) )
			sql.append("AUDIT_EVENT").append(".").append("action").append(", ");
		if( initiator.equals( "%" ) )
			sql.append("PERSON_CN").append(".").append("CN").append(", ");
		sql.append("AUDIT_EVENT").append(".").append("result_summary");

		sql.append("   FROM ").append("AUDIT_EVENT").append(", ").
			append("PERSON_CN").append(", ").
			append("ACCOUNT").append(", ").
			append("ACCOUNT_OWNER");

		sql.append("\tWHERE ");

		// action
		sql.append("AUDIT_EVENT").append(".").
			append("action").append(" LIKE '").append(action).append("'");
		
		// timestamp
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").append(start_date).append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").append(end_date).append("'");

		// restrict to authentication
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("itim_event_category").append(" LIKE '").
			append("Authentication").append("'");

		// the initiator is found through the account whose id is the event's entity name
		sql.append("\tAND ").append("PERSON_CN").append(".").
			append("DN").append(" LIKE '").
			append(initiator).
			append("'");

		sql.append("\tAND ").append("ACCOUNT").append(".").
				append("DN").append("=").
				append("ACCOUNT_OWNER").append(".").
				append("DN").

			append("\tAND ").append("PERSON_CN").append(".").
				append("DN").append("=").
				append("ACCOUNT_OWNER").append(".").
				append("OWNER").

			append("\tAND ").append("\tUPPER(").append("AUDIT_EVENT").append(".").
				append("entity_name").append(")").append("=").
			append("\tUPPER(").append("ACCOUNT").append(".").
				append("ERUID").append(")");

		return sql.toString();
	}

    // method to generate PersonTransferEventsTable query
    private String getPersonTransferEventsTableQuery( String eventCategory, String action, String initiator, String start_date, String end_date) {
		initiator = quoteLiteral(initiator);
		start_date = quoteLiteral(start_date);
		end_date = quoteLiteral(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");

		sql.append("AUDIT_EVENT").append(".").append("timestamp").append(", ").
			append("AUDIT_EVENT").append(".").append("entity_name").append(", ").
			append("AUDIT_EVENT").append(".").append("container_name").append(", ").
			append("audit_mgmt_target").append(".").append("target_entity_name");
		if( initiator.equals( "%" ) )
			sql.append(", ").append("PERSON_CN").append(".").append("CN");

		sql.append("   FROM ").append("AUDIT_EVENT").append(", ").
			append("PERSON_CN").append(", ").
			append("ACCOUNT_OWNER").append(", ").
			append("audit_mgmt_target");

		// where clauses for join conditions
		sql.append("\tWHERE ").
			append("AUDIT_EVENT").append(".").
				append("itim_event_category").append(" LIKE '").
				append("PersonManagement").append("'");

		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("action").append(" LIKE '").
			append( "Transfer" ).append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" > '").
		append(start_date).
		append("'");
		
		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
		
		append("timestamp").append(" < '").
		append(end_date).
		append("'");

		sql.append("\tAND ").append("AUDIT_EVENT").append(".").
			append("id").append(" = ").
			append("audit_mgmt_target").append(".").
				append("event_id");

		sql.append("   AND ").append("PERSON_CN").append(".").
			append("DN").append(" LIKE '").
			append(initiator).
			append("'");

		sql.append("   AND ").append("PERSON_CN").append(".").
			append("DN").append(" = ").
			append("ACCOUNT_OWNER").append(".").
			append("OWNER").

		append("   AND ").append("ACCOUNT_OWNER").append(".").
			append("DN").append(" = ").
			append("AUDIT_EVENT").append(".").
			append("initiator_dn");

		return sql.toString();
    }

    
}
