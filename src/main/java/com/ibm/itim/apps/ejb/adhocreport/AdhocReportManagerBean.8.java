package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.log.Level;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

public class AdhocReportManagerBean extends SessionBeanBase
{
//	String label name constants that are common
    private static String reportCriteria = "reportCriteria";
    private static String datePrinted = "datePrinted";
    private static String timePrinted = "timePrinted";
    private static String timeZone = "timeZone";
    private static String datePrintedValue = "datePrintedValue";
    private static String timePrintedValue = "timePrintedValue";
    private static String timeZoneValue = "timeZoneValue";
    
  
    /**
	 * We generate the XML here.
     */
    private String generateAuditEventReport( Connection conn, Vector userInputConditions, Vector userInputValues, Vector userInputSummary, Locale locale, Double userOffset )
    	throws AdhocReportException, SQLException, NamingException, CreateException, RemoteException
    {
    	StringBuffer returnXML = new StringBuffer();
    	I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
    	boolean isArabic = locale.getDisplayLanguage().toLowerCase().startsWith("arab");
    	int stringRequired = 0;// this param is set as 1 for Bidi languages and 2 for Arabic.
    	String locLang = locale.getLanguage();
    	if (locLang != null)
    	{
    		if (locLang == "ar")
    		{
    			stringRequired = 2;
    		}
    		else if (locLang == "he" || locLang == "iw")
    		{
    			stringRequired = 1;
    		}
    	}
    	int colIndex = 1;
    	String entityName = null;
    	String columnName = null;
    	String tempColValue  = null;
    	String sql = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	Tag columntable = null;
    	Tag title = null;
    	Tag colLabel = null;
    	Tag row = null;
    	Tag colVal = null;
    	int rowCount = 0;
    	
    	Tag pages = new Tag("Pages");
    	int pageWidth = 32;
    	pages.addAttribute("Width", pageWidth + "");
    	pages.addAttribute("Font", "arial");
    	returnXML.append(pages.open());

    	Tag page = new Tag("Page");
    	returnXML.append(page.open());

    	Tag copyright = null;
    	copyright = new Tag("copyright", adhoclabels.getMessage("copyright", stringRequired));
    	returnXML.append(copyright.toString());
    	Tag body = new Tag("Body");
    	body.addAttribute(reportCriteria, adhoclabels.getMessage(reportCriteria, stringRequired));
    	body.addAttribute(datePrinted, adhoclabels.getMessage(datePrinted, stringRequired));
    	body.addAttribute(timePrinted, adhoclabels.getMessage(timePrinted, stringRequired));
    	body.addAttribute(timeZone, adhoclabels.getMessage(timeZone, stringRequired));

    	body.addAttribute(datePrintedValue, convertBidi(Helper.getClientDateInStringFormat(locale, userOffset), isArabic));
    	body.addAttribute(timePrintedValue, convertBidi(Helper.getClientTimeInStringFormat(locale, userOffset), isArabic));
    	body.addAttribute(timeZoneValue, convertBidi(Helper.getClientTimeZoneInStringFormat(locale, userOffset), isArabic));

    	returnXML.append(body.open());
    	
    	Tag userInput = null;
    	Object[] userInputSummaryArr = null;
    	String input = null;
    	for(int j=0; j < userInputSummary.size(); j++ )
    	{
    		userInputSummaryArr = (Object[])userInputSummary.get(j);
    		input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];
    		input = convertBidi(input, isArabic);
    		userInput = new Tag("UserInput", TextUtility.escapeSpecialCharacters(input));
    		userInput.addAttribute("userInput", adhoclabels.getMessage("userInputInHeader", stringRequired));
    		returnXML.append(userInput.toString());
    	}
    	
    		int userInputCount = userInputValues.size();
    		Object[] userInputValuesArr = null;
    		if (traceLogger.isLoggable(Level.DEBUG_MAX)) 
    		{
    			
	    		for (int i = 0; i < userInputCount; i++)
	            {
	    			userInputValuesArr = (Object[])userInputValues.get(i);
	    			 traceLogger.text(
	    					 Level.DEBUG_MAX, 
	    					 this, 
	    					 "generateAuditEventReport", 
	    					 "entity=" + userInputValuesArr[0] + "column=" + userInputValuesArr[1] 
	    					        + "operator=" + userInputValuesArr[2] + "value=" + userInputValuesArr[3]
	    					                  );
	            }
    			
    		}
    		// Replace ALL & * by %
            userInputCount = userInputValues.size();
    		for (int i = 0; i < userInputCount; i++)
            {
    			userInputValuesArr = (Object[])userInputValues.get(i);
    			if (userInputValuesArr[3].toString().equals(UserInputUtil.ANY) || userInputValuesArr[3].toString().trim().equals("*"))
    			{
    				userInputValuesArr[3] = "%";
    			}
            }
    		String eventCategory = "" + ((Object[])userInputValues.get(0))[3];
    		String action =  "" + ((Object[])userInputValues.get(1))[3];
    		String initiator = "" + ((Object[])userInputValues.get(2))[3];
    		String start_date =  "" + ((Object[])userInputValues.get(3))[3];
    		String end_date =  "" + ((Object[])userInputValues.get(4))[3];

    		//Table 1: Audit Event Summary Table
    		stmt = conn.createStatement();
    		try
    		{
    			//Query this section only when event category is not EntitlementWorkflowManagement, EntityOperationManagement or RuntimeEvent as these sections are included separately.
    			
    			if (!eventCategory.equals("%") && (eventCategory.equals("EntitlementWorkflowManagement") || eventCategory.equals("EntityOperationManagement") || eventCategory.equals("RuntimeEvent")))
    			{
    					
    			}
    			else
    			{
		    		sql = getAuditEventSummaryTableQuery(eventCategory, action, initiator, start_date, end_date);
		    		traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Audit Event Summary Table = " + sql);
		    		rs = stmt.executeQuery(sql);
		    		columntable = new Tag("ColumnTable");
		    		returnXML.append(columntable.open()); 
		    		title = new Tag("Title", adhoclabels.getMessage("auditEventSummary", stringRequired));
		    		returnXML.append(title.toString());
		
		    		//Columns
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
		    		colLabel.addAttribute("Width", "4");
		    		returnXML.append(colLabel.toString());
		    		if (eventCategory.equals("%"))
		    		{
		    			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("eventCategory", stringRequired));
		    			colLabel.addAttribute("Width","3");
		    			returnXML.append(colLabel.toString());
		    			
		    		}
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityName", stringRequired));
		    		colLabel.addAttribute("Width","3");
		    		returnXML.append(colLabel.toString());
		    		
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
		    		colLabel.addAttribute("Width","4");
		    		returnXML.append(colLabel.toString());
		    		
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("container", stringRequired));
		    		colLabel.addAttribute("Width", "4");
		    		returnXML.append(colLabel.toString());
		    		if (action.equals("%"))
		    		{
		    			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
		    			colLabel.addAttribute("Width", "3");
		    			returnXML.append(colLabel.toString());
		    		}
		    		if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent") || !eventCategory.equals("Authentication")) )
		    		{
		    			colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
		    			colLabel.addAttribute("Width", "4");
		    			returnXML.append(colLabel.toString());
		    		}
		    		colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
		    		colLabel.addAttribute("Width", "4");
		    		returnXML.append(colLabel.toString());
		    		
		    		
		    		entityName = "AUDIT_EVENT";
		    		try
		    		{
			    		while (rs.next())
			    		{
			    			row = new Tag("Row");
			    			returnXML.append(row.open());
			    			
			    			colIndex = 1;
			    			
			    			//TIMESTAMP
			    			// make sure the event timestamp is converted with client offset.
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
			    			returnXML.append(colVal.toString());
			    			
			    			//EVENT CATEGORY
			    			if (eventCategory.equals("%"))
			    			{
				    			columnName = "itim_event_category";
				    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
					    		returnXML.append(colVal.toString());
			    			}
			    			//ENTITY NAME
			    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
				    		
		    		
		    				//ENTITY TYPE
			    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
				    		
				    		//CONTAINER
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
				    		
		    				//ACTION
			    			if (action.equals("%"))
			    			{
		    					columnName = "action";
				    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
					    		returnXML.append(colVal.toString());
			    			}
					    	
					    	//INITIATOR_NAME
					    	if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent") || !eventCategory.equals("Authentication")))
					    	{
					    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
					    		returnXML.append(colVal.toString());
					    	}
					    	
					    	//RESULT_SUMMARY: This is an i18n text
					    	columnName = "result_summary";
					    	tempColValue = rs.getString(colIndex++);
					    	if (tempColValue != null && !tempColValue.trim().equals(""))
					    	{
				    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
			    			} 
					    	else
					    	{
					    		colVal = new Tag("ColumnValue", "");
					    	}
					    	returnXML.append(colVal.toString());
			    			returnXML.append(row.close());
				    		rowCount++;
			    		}
			    		
			    		returnXML.append(columntable.close());
		    		}
		    		finally
		    		{
		    			DBConnectionManager.safeClose(rs);
		    		}
    			}
    		
    		//Table 2: Person Transfer Events Table
    		checkRecordCount(rowCount);
    		    		
    		if (!(eventCategory.equals("%") || eventCategory.equals("PersonManagement"))|| !(action.equals("%") || action.equals("Transfer")) )
    		{
    			//stop processing
    		}
    		else
    		{

		    	sql = getPersonTransferEventsTableQuery(eventCategory, action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Person Transfer Events table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("personTransferEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("personName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("oldContainer", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("newContainer", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
				
				try
				{
		    		while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
			    		//TIMESTAMP
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			
		    			returnXML.append(colVal.toString());
		    			// PERSON NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//OLD CONTAINER
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//NEW CONTAINER
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		
		    			if (initiator.equals("%"))
			    		{
			    			//INITIATOR_NAME
				    		colVal = new Tag("ColumnValue", convertBidi(rs.getString(colIndex++), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
				
				
    		}
    		    		   		
    		//Table 3: Account Management Events
			checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("AccountManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
    			sql = getAccountManagementEventsTableQuery(action, initiator, start_date, end_date);
    			traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Account Management Events table = " + sql);
		
    			DBConnectionManager.safeClose(stmt);
    			stmt = conn.createStatement();
		    	
		    	rs = stmt.executeQuery(sql);
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("accountManagementEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("accountName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("serviceName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("ownerName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
					returnXML.append(colLabel.toString());
				}
				
				entityName = "AUDIT_EVENT";
				
				try
				{
		    		while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
			    		//TIMESTAMP
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			
		    			returnXML.append(colVal.toString());
		    			// ACCOUNT NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//SERVICE NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//ENTITY TYPE
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//OWNER NAME
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		
		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    	
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
   		
    		//Table #4 : Delegate Authority Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("DelegateAuthority")))
    		{
    			//stop processing
    		}
    		else
    		{
    			sql = getDelegateAuthorityEventsTableQuery(action, initiator, start_date, end_date);
    			traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Delegate Authority Events table = " + sql);
		
    			rs = stmt.executeQuery(sql);
    			
    			columntable = new Tag("ColumnTable");
    			returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("delegateAuthorityEvents"));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegatingUser", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegatedUser", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegationStartTime", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("delegationEndTime", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			//TIMESTAMP
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(1))), isArabic));
			    		returnXML.append(colVal.toString());
				    	//DELEGATING USER
				    	colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(2)), isArabic));
				    	returnXML.append(colVal.toString());
				    	//DELEGATED USER
				    	colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(3)), isArabic));
				    	returnXML.append(colVal.toString());
				    	// make sure the delegation start time is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(4)), isArabic));
			    		returnXML.append(colVal.toString());
			    		// make sure the delegation end time is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(5)), isArabic));
			    		returnXML.append(colVal.toString());
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);	
				}

    		}
    		
    		//Table 5: Operational Workflow Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("EntityOperationManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getOperationalWorkflowEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Operational Workflow Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("operationalWorkflowEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("operationName", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
				colLabel.addAttribute("Width", "3");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("container", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "4");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//OPERATION NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//ENTITY TYPE
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
			    		//CONTAINER
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
		    			
		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
				    	if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		
			    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
				
    		}
    		
    		//Table 6: Entitlement Workflow Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("EntitlementWorkflowManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getEntitlementWorkflowEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Entitlement Workflow Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("entitlementWorkflowEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("workflowName", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("entityType", stringRequired));
				colLabel.addAttribute("Width", "3");
				returnXML.append(colLabel.toString());
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("container", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "4");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//WORKFLOW NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//ENTITY TYPE
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
			    		//CONTAINER
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());

		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
		    			
				    	if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    		//Table 7: Role Membership Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("OrgRoleManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getRoleMembershipEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Role Membership Events Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("roleMembershipEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
		        
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("roleName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());

				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("personName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//ROLE NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//PERSON NAME
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
				    	if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
			    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    		//Table 8: Group Membership Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("ITIMGroupManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getGroupMembershipEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Group Membership Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("groupMembershipEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
    		    
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("groupName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());

				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("personName", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "3");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
				
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//GROUP NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//PERSON NAME
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
				    	
			    		if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
				    	
			    		if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    	
    		//Table 9: Adoption Rule Events Table
    		checkRecordCount(rowCount);
    		if (!(eventCategory.equals("%") || eventCategory.equals("ServiceManagement")))
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getAdoptionRuleEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Adoption Rule Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("adoptionRuleEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());
        		
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("adoptionPolicyRule", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());

				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("policyTarget", stringRequired));
				colLabel.addAttribute("Width", "5");
				returnXML.append(colLabel.toString());
				
				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "5");
	    			returnXML.append(colLabel.toString());
				}
				
				if (initiator.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("initiatorName", stringRequired));
					colLabel.addAttribute("Width", "5");
					returnXML.append(colLabel.toString());
				}
					
				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("resultSummary", stringRequired));
				colLabel.addAttribute("Width", "4");
				returnXML.append(colLabel.toString());

				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, TextUtility.escapeSpecialCharacters(rs.getString(colIndex++))), isArabic));
		    			returnXML.append(colVal.toString());
		    			//ADOPTION POLICY RULE NAME
		    			colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
			    		//POLICY TARGET
			    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
			    		returnXML.append(colVal.toString());
				    	
			    		if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}
			    		
			    		if (initiator.equals("%"))
					    {
				    		colVal = new Tag("ColumnValue", convertBidi(TextUtility.escapeSpecialCharacters(rs.getString(colIndex++)), isArabic));
				    		returnXML.append(colVal.toString());
					    }
				    	//RESULT_SUMMARY: This is an i18n text
				    	columnName = "result_summary";
				    	tempColValue = rs.getString(colIndex++);
				    	if (tempColValue != null && !tempColValue.trim().equals(""))
				    	{
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(),locale), isArabic));
		    			} 
				    	else
				    	{
				    		colVal = new Tag("ColumnValue", "");
				    	}
				    	returnXML.append(colVal.toString());
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    		//Table 10: Runtime Events Table
    		checkRecordCount(rowCount);
    		// Print this table only if the event category is RuntimeEvent or "ALL" and the initiator is only "ALL"
    		if ( !((eventCategory.equals("%") || eventCategory.equals("RuntimeEvent"))&& initiator.equals("%"))) 
    		{
    			//stop processing
    		}
    		else
    		{
		    	sql = getRuntimeEventsTableQuery(action, initiator, start_date, end_date);
				traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Runtime Events Table = " + sql);
		
				rs = stmt.executeQuery(sql);
				
				columntable = new Tag("ColumnTable");
				returnXML.append(columntable.open());
				title = new Tag("Title", adhoclabels.getMessage("runtimeEvents", stringRequired));
				returnXML.append(title.toString());
				
				//Columns
 				if (action.equals("%"))
				{
					colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("action", stringRequired));
					colLabel.addAttribute("Width", "5");
	    			returnXML.append(colLabel.toString());
				}

 				colLabel = new Tag("ColumnLabel", adhoclabels.getMessage("timestamp", stringRequired));
 				colLabel.addAttribute("Width", "5");
 				returnXML.append(colLabel.toString());
				
				entityName = "AUDIT_EVENT";
				try
				{
					while (rs.next())
		    		{
		    			row = new Tag("Row");
		    			returnXML.append(row.open());
		    			
		    			colVal = null;
		    			colIndex = 1;
		    			
		    			if (action.equals("%"))
			    		{
			    			//ACTION
			    			columnName = "action";
			    			colVal = new Tag("ColumnValue", convertBidi(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(),locale), isArabic));
				    		returnXML.append(colVal.toString());
			    		}

		    			//TIMESTAMP
		    			// make sure the event timestamp is converted with client offset.
		    			colVal = new Tag("ColumnValue", convertBidi(Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(colIndex++)), isArabic));
		    			returnXML.append(colVal.toString());
			    		
				    	
		    			returnXML.append(row.close());
			    		rowCount++;
		    		}
		    		returnXML.append(columntable.close());
				}
				finally
				{
					DBConnectionManager.safeClose(rs);
				}
    		}
    		
    	}
		finally
		{
			DBConnectionManager.safeClose(stmt);
		}

    	checkRecordCount(rowCount);

    	returnXML.append(body.close());
    	returnXML.append(page.close());
    	returnXML.append(pages.close());
    	
    	return returnXML.toString();
    }
    
}
