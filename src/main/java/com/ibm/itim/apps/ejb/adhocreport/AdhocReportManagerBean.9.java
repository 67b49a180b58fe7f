package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.adhocreport.util.UserInputUtil;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.log.Level;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Vector;

public class AdhocReportManagerBean extends SessionBeanBase{

    static private String   reportCriteria = "reportCriteria";
    static private String   datePrinted    = "datePrinted";
    static private String   timePrinted    = "timePrinted";
    static private String   timeZone       = "timeZone";
    private static String   END_OF_LINE    = "\n";
    private static String   QUOTE          = "\"";
    private static String   COMMA          = ",";

    
    /*
     * Builds the CSV text of the audit event report, one section per event category,
     * by iterating through the records of the audit event tables.
     */    
    private String generateCSVAuditEventReport(Connection conn, Vector userInputConditions, Vector userInputValues, Vector userInputSummary, Locale locale, Double userOffset) throws SQLException  {
        
   
        StringBuffer returnXML = new StringBuffer();
        I18NMessage adhoclabels = new I18NMessage(locale, "reportingLabels");
        int colIndex = 1;
        String entityName = null, columnName = null, tempColValue = null, input = "", sql = null;
        Statement stmt = null;
        ResultSet rs = null;
        Tag columntable = null;
        Tag title = null;
        Tag colLabel = null;

        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(reportCriteria)) + QUOTE);
        returnXML.append(END_OF_LINE);
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(datePrinted)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientDateInStringFormat(locale, userOffset) + QUOTE);
        returnXML.append(END_OF_LINE);
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timePrinted)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeInStringFormat(locale, userOffset) + QUOTE);
        returnXML.append(END_OF_LINE);
        returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage(timeZone)) + QUOTE);
        returnXML.append(COMMA);
        returnXML.append(QUOTE + Helper.getClientTimeZoneInStringFormat(locale, userOffset) + QUOTE);
        returnXML.append(END_OF_LINE);

        Object[] userInputSummaryArr = null;

        for (int j = 0; j < userInputSummary.size(); j++) {
            userInputSummaryArr = (Object[]) userInputSummary.get(j);

            input = userInputSummaryArr[0] + " = " + userInputSummaryArr[1];
            returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("userInputInHeader")) + QUOTE + COMMA);
            returnXML.append(QUOTE + processDoubleQuotes(input) + QUOTE);
            returnXML.append(END_OF_LINE);
        }

        int userInputCount = userInputValues.size();
        Object[] userInputValuesArr = null;

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            for (int i = 0; i < userInputCount; i++) {

                userInputValuesArr = (Object[]) userInputValues.get(i);
                    traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "entity=" + userInputValuesArr[0] + "column=" + userInputValuesArr[1] + "operator=" + userInputValuesArr[2] + "value=" + userInputValuesArr[3]);
            }
        }

        returnXML.append(END_OF_LINE);
        
        userInputCount = userInputValues.size();
        userInputValuesArr = null;
        
        for (int i = 0; i < userInputCount; i++) {
            userInputValuesArr = (Object[]) userInputValues.get(i);

            if ((userInputValuesArr[3].toString()).equals(UserInputUtil.ANY) || (userInputValuesArr[3].toString().trim()).equals("*")) {
                userInputValuesArr[3] = "%";
            }
        }
        
        String eventCategory = ((Object[]) userInputValues.get(0))[3] + "";
        String action        = ((Object[]) userInputValues.get(1))[3] + "";
        String initiator     = ((Object[]) userInputValues.get(2))[3] + "";
        String start_date    = ((Object[]) userInputValues.get(3))[3] + "";
        String end_date      = ((Object[]) userInputValues.get(4))[3] + "";

        stmt = conn.createStatement();

        try {
            // Generate the CSV for audit_event_summary

            if (eventCategory.equals("%") || (!eventCategory.equals("EntitlementWorkflowManagement") && !eventCategory.equals("EntityOperationManagement") && !eventCategory.equals("RuntimeEvent"))) {
                sql = getAuditEventSummaryTableQuery(eventCategory, action, initiator, start_date, end_date);

                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Audit Event Summary Table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("auditEventSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                // Add all column titles
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);

                if (eventCategory.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("eventCategory")) + QUOTE + COMMA);
                }

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityName")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("container")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent")||!eventCategory.equals("Authentication"))) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);
                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        if (eventCategory.equals("%")) {
                            columnName = "itim_event_category";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale))+ QUOTE + COMMA);
                        }
                        if (initiator.equals("%") && (!eventCategory.equals("RuntimeEvent")||!eventCategory.equals("Authentication"))) {
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) +  QUOTE + COMMA);
                        }
                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);
                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                        	returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                        
                    }
                    returnXML.append(END_OF_LINE);
                    returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            if ((eventCategory.equals("%") || eventCategory.equals("PersonManagement")) && (action.equals("%") || action.equals("Transfer"))) {
                sql = getPersonTransferEventsTableQuery(eventCategory, action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Person Transfer Events table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personTransferEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("oldContainer")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("newContainer")) + QUOTE);

                if (initiator.equals("%")) {
                    returnXML.append(COMMA + QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE);
                }

                returnXML.append(END_OF_LINE);
                returnXML.append(END_OF_LINE);

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE);

                        if (initiator.equals("%")) {
                            returnXML.append(COMMA +  QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(END_OF_LINE);
                        }
                    }

                    returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for account management events
            if (eventCategory.equals("%") || eventCategory.equals("AccountManagement")) {
                sql = getAccountManagementEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Account Management Events table = " + sql);

                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountManagementEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("accountName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("serviceName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("ownerName")) + QUOTE);

                if (action.equals("%")) {
                    returnXML.append(COMMA + QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                returnXML.append(END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) +QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) +  QUOTE);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(COMMA + QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + rs.getString(colIndex++)).toLowerCase(), locale)) +QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(END_OF_LINE);
                        }
                    }
                    returnXML.append(END_OF_LINE);
                    returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            // Generate the CSV for Delegate Authority events
            if (eventCategory.equals("%") || eventCategory.equals("DelegateAuthority")) {
                sql = getDelegateAuthorityEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Delegate Authority Events table = " + sql);

                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegateAuthorityEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegatingUser")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegatedUser")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegationStartTime")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("delegationEndTime")) + QUOTE + END_OF_LINE);

                returnXML.append(END_OF_LINE);

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + END_OF_LINE);
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            // Generate the CSV for Operational Workflow events
            if (eventCategory.equals("%") || eventCategory.equals("EntityOperationManagement")) {
                sql = getOperationalWorkflowEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Operational Workflow Events table = " + sql);
                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("operationalWorkflowEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("operationName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("container")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA );
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";
                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                           columnName = "action";
                           returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }
                        if (initiator.equals("%")){
                           returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }
                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);
                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }

                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for Entitlement Workflow events
            if (eventCategory.equals("%") || eventCategory.equals("EntitlementWorkflowManagement")) {
                sql = getEntitlementWorkflowEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateAuditEventReport", "Query For Entitlement Workflow Events table = " + sql);
                rs = stmt.executeQuery(sql);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entitlementWorkflowEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("workflowName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("entityType")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("container")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++)))  + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%"))  {
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }


            // Generate the CSV for Role Membership events
            if (eventCategory.equals("%") || eventCategory.equals("OrgRoleManagement")) {
                sql = getRoleMembershipEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Role Membership Events table = " + sql);
                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("roleMembershipEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("roleName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personName")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append(QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%")){
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append( QUOTE + Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for Group Membership events
            if (eventCategory.equals("%") || eventCategory.equals("ITIMGroupManagement")) {
                sql = getGroupMembershipEventsTableQuery(action, initiator, start_date, end_date);

                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Group Membership Events table = " + sql);
                rs = stmt.executeQuery(sql);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("groupMembershipEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("groupName")) + QUOTE + COMMA);
                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("personName")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";
                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append(QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%")) {
                            returnXML.append(QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE +  processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            // Generate the CSV for ADOPTION RULE events
            if (eventCategory.equals("%") || eventCategory.equals("ServiceManagement")) {
                sql = getAdoptionRuleEventsTableQuery(action, initiator, start_date, end_date);
                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Adoption Rule Events table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("adoptionRuleEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("adoptionPolicyRule")) + QUOTE + COMMA);
                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("policyTarget")) + QUOTE + COMMA);

                if (action.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                if (initiator.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("initiatorName")) + QUOTE + COMMA);
                }

                returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("resultSummary")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";
                try {
                    while (rs.next()) {
                        colIndex = 1;
                        returnXML.append( QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, processDoubleQuotes(rs.getString(colIndex++))) + QUOTE + COMMA);
                        returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append (QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale)) + QUOTE + COMMA);
                        }

                        if (initiator.equals("%")) {
                            returnXML.append( QUOTE + processDoubleQuotes(rs.getString(colIndex++)) + QUOTE + COMMA);
                        }

                        columnName = "result_summary";
                        tempColValue = rs.getString(colIndex++);

                        if ((tempColValue == null) || (tempColValue.trim().equals(""))) {
                            returnXML.append(QUOTE + processDoubleQuotes(tempColValue) + QUOTE + END_OF_LINE);
                        } else {
                            returnXML.append(QUOTE +  processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." + tempColValue).toLowerCase(), locale)) + QUOTE + END_OF_LINE);
                        }
                    }
	                returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);
                    
                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }

            if ((eventCategory.equals("%") || eventCategory.equals("RuntimeEvent")) && (initiator.equals("%"))) {
                sql = getRuntimeEventsTableQuery(action, initiator, start_date, end_date);

                traceLogger.text(Level.DEBUG_MAX, this, "generateCSVAuditEventReport", "Query For Runtime Events table = " + sql);

                rs = stmt.executeQuery(sql);

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("runtimeEvents")) + QUOTE + END_OF_LINE);
                returnXML.append(END_OF_LINE);

                if (action.equals("%")) {
                    returnXML.append( QUOTE + processDoubleQuotes(adhoclabels.getMessage("action")) + QUOTE + COMMA);
                }

                returnXML.append(QUOTE + processDoubleQuotes(adhoclabels.getMessage("timestamp")) + QUOTE);

                returnXML.append(END_OF_LINE);
                returnXML.append(END_OF_LINE);

                entityName = "AUDIT_EVENT";

                try {
                    while (rs.next()) {
                        colIndex = 1;

                        if (action.equals("%")) {
                            columnName = "action";
                            returnXML.append( QUOTE + processDoubleQuotes(Helper.getLabel((entityName + "." + columnName + "." +rs.getString(colIndex++)).toLowerCase(), locale))  + QUOTE + COMMA);
                        }

                        returnXML.append( QUOTE + Helper.convertDBDateToClientDate(userOffset, locale, rs.getString(colIndex++)) + QUOTE + COMMA);
                        returnXML.append(END_OF_LINE);
                    }

                    returnXML.append(END_OF_LINE);
	                returnXML.append(END_OF_LINE);

                } finally {
                    DBConnectionManager.safeClose(rs);
                }
            }
        } finally {
            DBConnectionManager.safeClose(stmt);
        }
        return returnXML.toString();
    }

}
