package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.bidiTools.bdlayout.BidiConvert;
import com.ibm.bidiTools.bdlayout.BidiFlagSet;
import com.ibm.bidiTools.bdlayout.BidiText;
import com.ibm.itim.adhocreport.AdhocReportException;
import com.ibm.itim.adhocreport.InvalidQueryException;
import com.ibm.itim.adhocreport.Query;
import com.ibm.itim.adhocreport.ReportWrapper;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.log.Level;
import java.util.HashMap;
import java.util.Vector;

public class AdhocReportManagerBean
extends SessionBeanBase
{

	/**
	 * Account Management Audit Events table SQL string
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getAccountManagementEventsTableQuery(String action,
			String initiator,
			String start_date,
			String end_date) {

		// Values are escaped before they are put into the LIKE and comparison literals below. "%"
		// is left as it is and still works as the LIKE wildcard meaning all.
		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		// Each fragment starts with a space or tab. Removing the leading whitespace would join
		// keywords to the identifiers before them.
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(", ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("entity_name")
				.append(", ")
		.append("audit_mgmt_provisioning")
				.append(".")
					.append("SERVICE_NAME")
				.append(", ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("entity_type")
				.append(", ")
		.append("audit_mgmt_provisioning")
				.append(".")
					.append("OWNER_NAME");

		// The action column is selected only when all actions are requested. With a single action,
		// every row would carry the same value, so the column count of the result depends on this
		// input.
		if (action.equals("%")) {
			sql.append(" , ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action");
		}

		// FROM clause
		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_provisioning")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
			// Event category is Account Management
			.append("AUDIT_EVENT")
				.append(".")
					.append("itim_event_category")
				.append(" LIKE '")
					.append("AccountManagement")
				.append("'")
			// Action match
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("action")
					.append(" LIKE '")
					.append(action)
					.append("'")
			// Audit events is after the input start date
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" > '")
					.append(start_date)
				.append("'")
			// Audit events is before the input end date
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" < '")
					.append(end_date)
				.append("'")
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("id")
					.append(" = ")
					.append("audit_mgmt_provisioning")
						.append(".")
							.append("event_id")
			// Initiator match
			.append("   AND ")
				.append("PERSON_CN")
					.append(".")
						.append("DN")
					.append(" LIKE '")
					.append(initiator)
					.append("'")
			.append("   AND ")
				.append("PERSON_CN")
					.append(".")
						.append("DN")
					.append(" = ")
						.append("ACCOUNT_OWNER")
							.append(".")
								.append("OWNER")
				.append("   AND ")
					.append("ACCOUNT_OWNER")
						.append(".")
							.append("DN")
						.append(" = ")
							.append("AUDIT_EVENT")
								.append(".")
 									.append("initiator_dn");

		return sql.toString();

	}


	/**
	 * Delegate Authority Events table SQL string
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getDelegateAuthorityEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_delegate")
			.append(".")
				.append("DELEGATE_NAME")
			.append(", ")
		.append("audit_mgmt_delegate")
			.append(".")
				.append("DELEGATE_START_TIME")
			.append(", ")
		.append("audit_mgmt_delegate")
			.append(".")
				.append("DELEGATE_END_TIME");


		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_delegate")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("itim_event_category")
				.append(" LIKE '")
				.append("DelegateAuthority")
				.append("'")
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("action")
					.append(" LIKE '")
					.append(action)
					.append("'")
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" > '")
					.append(start_date)
				.append("'")
			.append("\tAND ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" < '")
					.append(end_date)
				.append("'")
			.append("\tAND ")
				.append("AUDIT_EVENT")
					.append(".")
						.append("id")
					.append("=")
						.append("audit_mgmt_delegate")
							.append(".")
								.append("event_id")
			.append("   AND ")
				.append("PERSON_CN")
					.append(".")
						.append("DN")
					.append(" LIKE '")
						.append(initiator)
					.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
						.append(".")
							.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();

	}

	/**
	 * Operational Workflows Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getOperationalWorkflowEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_type")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("container_name")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" LIKE '")
					.append(action)
				.append("'")
			.append("\tAND ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" > '")
					.append(start_date)
				.append("'")
			.append("\tAND ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("timestamp")
				.append(" < '")
					.append(end_date)
				.append("'")
			.append("\tAND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("itim_event_category")
				.append(" LIKE '")
					.append("EntityOperationManagement")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}


	/**
	 * Entitlement Workflow Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getEntitlementWorkflowEventsTableQuery(String action, String initiator, String start_date, String end_date) {
		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_type")
			.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("container_name")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" > '")
				.append(start_date)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append("EntitlementWorkflowManagement")
			.append("'")
		.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}

	/**
	 * Role Membership Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getRoleMembershipEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_target")
			.append(".")
				.append("TARGET_ENTITY_NAME")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_target")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" > '")
				.append(start_date)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append("OrgRoleManagement")
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("id")
			.append(" = ")
				.append("audit_mgmt_target")
			.append(".")
				.append("event_id")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Add")
				.append("'")
			.append("   AND  ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Modify")
				.append("'")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Delete")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}


	/**
	 * Group Membership Audit Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date to be used in the query filter
	 * @param end_date - End date to be used in the query filter
	 */
	private String getGroupMembershipEventsTableQuery(String action, String initiator, String start_date, String end_date) {

		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);

		// This is the event category value matched in the WHERE clause. It is not a table name.
		final String AMT_TABLE_GROUP = "ITIMGroupManagement";

		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_target")
			.append(".")
				.append("TARGET_ENTITY_NAME")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%")) {
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%")) {
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_target")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" > '")
				.append(start_date)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append(AMT_TABLE_GROUP)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("id")
			.append(" = ")
				.append("audit_mgmt_target")
			.append(".")
				.append("event_id")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Add")
				.append("'")
			.append("   AND  ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Modify")
				.append("'")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Delete")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}
	
	/**
	 * Adoption Rule Events table SQL String
	 *
	 * @param action - Action to be used in the query filter
	 * @param initiator - Initiator to be used in the query filter
	 * @param start_date - Start date (not used in the query filter)
	 * @param end_date - End date to be used in the query filter
	 */
	private String getAdoptionRuleEventsTableQuery(String action, String initiator, String start_date, String end_date)
	{
		action = escapeSingleQuotes(action);
		initiator = escapeSingleQuotes(initiator);
		start_date = escapeSingleQuotes(start_date);
		end_date = escapeSingleQuotes(end_date);
		StringBuffer sql = new StringBuffer(" SELECT ");
		sql.append("AUDIT_EVENT")
		.append(".")
			.append("timestamp")
		.append(", ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("entity_name")
			.append(", ")
		.append("audit_mgmt_target")
			.append(".")
				.append("TARGET_ENTITY_NAME")
			.append(", ");

		// Add the column if the user select All for actions
		if (action.equals("%"))
		{
			sql.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(", ");
		}

		// Add the column if the user select All for initiator
		if (initiator.equals("%"))
		{
			sql.append("PERSON_CN")
			.append(".")
				.append("CN")
			.append(", ");
		}

		sql.append("AUDIT_EVENT")
			.append(". ")
				.append("result_summary");

		sql.append("   FROM ")
			.append("AUDIT_EVENT")
			.append(", ")
			.append("audit_mgmt_target")
			.append(", ")
			.append("PERSON_CN")
			.append(", ")
			.append("ACCOUNT_OWNER");

		// WHERE Constraits
		sql.append("\tWHERE ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("action")
			.append(" LIKE '")
				.append(action)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("initiator_dn")
			.append(" LIKE '")
				.append(initiator)
			.append("'")
		.append("\tAND ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("timestamp")
			.append(" < '")
				.append(end_date)
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("itim_event_category")
			.append(" LIKE '")
				.append("ServiceManagement")
			.append("'")
		.append("\tAND  ")
		.append("AUDIT_EVENT")
			.append(".")
				.append("id")
			.append(" = ")
				.append("audit_mgmt_target")
			.append(".")
				.append("event_id")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Add")
				.append("'")
			.append("   AND  ")
		.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Modify")
				.append("'")
			.append("   AND  ")
			.append("AUDIT_EVENT")
				.append(".")
					.append("action")
				.append(" <> '")
					.append("Delete")
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" LIKE '")
					.append(initiator)
				.append("'")
			.append("   AND ")
			.append("PERSON_CN")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("ACCOUNT_OWNER")
					.append(".")
						.append("OWNER")
			.append("   AND ")
			.append("ACCOUNT_OWNER")
				.append(".")
					.append("DN")
				.append(" = ")
					.append("AUDIT_EVENT")
						.append(".")
							.append("initiator_dn");

		return sql.toString();
	}	
	
	
	/**
	 * gets all the AdHoc reports in the system and stores them in a map as key value pairs where key is the report's ID (as a String) and the value being report's name (String)
	 * @return map of report id to report title
	 */
	private HashMap getReportIdNameMap ()
	{
		HashMap reportIdNameMap = new HashMap();
		Vector reportList;
		
		try
		{
			reportList = Helper.getReportList();
			
		}
		catch (Exception e)
		{
			// If the report list cannot be read, the method returns an empty map instead of
			// throwing, so callers cannot tell a failure from having no reports.
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportIdNameMap", e);
			return reportIdNameMap;
		}
		
		// write the report and its id into the hashmap
		for(int i=0; i<reportList.size(); i++)
		{
			ReportWrapper report = (ReportWrapper) reportList.get(i);
			try
			{
				// A report that fails here is logged and skipped, and the rest are still added.
				// Keys are decimal strings of the id.
				reportIdNameMap.put(Integer.toString(report.getId()), report.getTitle());				
			}
			catch (Exception e)
			{
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getReportIdNameMap", e);
			}
		}		
		
		return reportIdNameMap;
	}	
	
	
	/** Method for BiDi output **/
    public static String convertBidi (String strIn,boolean isArabic) {

    	// Null is returned as it is. Every other input goes through the BiDi transform.
    	if (null == strIn) {
            return strIn;
        }
        
    	BidiConvert bidiconvert = new BidiConvert();
    	// The return value of this check is ignored, so the transform below always runs, even for
    	// text that has no bidirectional characters.
    	bidiconvert.isBidiData( strIn , "-" , "UTF-8" );
    	
    	String formatIn 	= "ILYI";
    	String formatOut 	= "VLYS";
    	
		// The last flag character is chosen by isArabic, and the same flag is used for input and
		// output, so this flag is unchanged by the conversion.
		if ( isArabic == true ){
			formatIn = formatIn + "C";
			formatOut = formatOut + "C";
		} else {
			formatIn = formatIn + "N";
			formatOut = formatOut + "N";
		}

        // Input and output differ only in the first and fifth flag characters. The text is
        // converted from the ILYI layout to VLYS with the same middle flags.
        BidiFlagSet flagsIn  = new BidiFlagSet ( formatIn.toCharArray()  );
        BidiFlagSet flagsOut = new BidiFlagSet ( formatOut.toCharArray() );

        BidiText textIn = new BidiText( flagsIn, strIn );
        BidiText textOut = textIn.transform( flagsOut );
        
        String strOut = textOut.toString();

        return strOut;
    }
	

	
	/**
	 * escapes double quotes in a string
	 * @param value
	 * @return the escaped string, or an empty string for null
	 */
	private String processDoubleQuotes(String value) {
		if (value == null) {
			return "";
		}
		// String.replaceAll treats its first argument as a regex, but a double quote has no
		// special meaning there. Every " becomes "".
		return value.replaceAll("\"", "\"\"");

	}

	/**
	 * doubles single quotes in a value placed inside an SQL string literal
	 * @param value
	 * @return the escaped string, or null for null
	 */
	private String escapeSingleQuotes(String value) {
		if (value == null) {
			return null;
		}
		// Doubling each single quote keeps a value inside its SQL string literal. For example,
		// O'Brien becomes O''Brien. Null passes through as null, so callers that call equals on
		// the result throw NullPointerException for a null argument.
		return value.replaceAll("'", "''");
	}



	/**
	 * Splits a filter clause into function, entity and field of both sides,
	 * the operator and the trailing condition
	 * @param filterClause
	 * @param clauseComponents
	 */
	private void getClauseComponents(String filterClause, String[] clauseComponents) {
		// Each of the eight slots keeps the string "-1" when the clause has no such part, so
		// callers test for "-1" and not for null or empty. The results go into
		// clauseComponents[0..7] in this order: function1, entity1, field1, operator, function2,
		// entity2, field2, condition. The array must hold at least eight elements.
		String function1 = "-1", function2 = "-1", entity1 = "-1", entity2 = "-1";
		String field1 = "-1", field2 = "-1";
		String operator = "-1", condition = "-1";
		String workingOnClause = filterClause;
		int indexOfDot = -1;
		int indexOfFunction = -1;
		int indexOfSpace = -1;
		int indexOfBracket = -1;

		//first find out where the first element ends (find first dot)
		indexOfDot = workingOnClause.indexOf(".");
		// The clause must contain a dot before the first space. With no dot, indexOfDot is -1 and
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		workingOnClause = workingOnClause.substring(0, indexOfDot);
		indexOfFunction = workingOnClause.indexOf("(");
		if (indexOfFunction > -1) {
			// we have a function name
			function1 = workingOnClause.substring(0, indexOfFunction);
			// Here indexOfDot is counted from the start of filterClause, which equals its position
			// in the truncated string. For "upper(PERSON.cn) = x", function1 is "upper", entity1
			// is "PERSON" and field1 is "cn".
			entity1 = workingOnClause.substring(indexOfFunction + 1, indexOfDot);
			// work with the filterClause so we do not have to re-calculate the
			// index of the '.'
			workingOnClause = filterClause.substring(indexOfDot + 1);
			indexOfBracket = workingOnClause.indexOf(")");
			// The left field needs a closing bracket after the dot. Without one, indexOfBracket is
			// -1 and this substring throws.
			field1 = workingOnClause.substring(0, indexOfBracket);
			workingOnClause = workingOnClause.substring(indexOfBracket + 1);
		} else {
			entity1 = workingOnClause.substring(0, indexOfDot);
			workingOnClause = filterClause.substring(indexOfDot + 1);
			indexOfSpace = workingOnClause.indexOf(" ");
			// A left side with no function needs a space after the field. For "PERSON.cn" with
			// nothing after it, indexOfSpace is -1 and substring(0, -1) throws.
			field1 = workingOnClause.substring(0, indexOfSpace);
			workingOnClause = workingOnClause.substring(indexOfSpace + 1);
		}

		// determine the operator
		workingOnClause = workingOnClause.trim();
		indexOfSpace = workingOnClause.indexOf(" ");
		if (indexOfSpace > -1) {
			operator = workingOnClause.substring(0, indexOfSpace);
			workingOnClause = workingOnClause.substring(indexOfSpace + 1);
		} else {
			// no space after the operator, so the rest is taken as the operator
			operator = workingOnClause.trim();
		}

		// next is the right side
		if (indexOfSpace > -1) {
			indexOfDot = workingOnClause.indexOf(".");
			if (indexOfDot > -1) {
				// The "(" search runs over the whole remainder, so a bracket in the trailing
				// condition can be taken for a right-side function. When that happens, the
				// substring arguments may come out reversed.
				indexOfFunction = workingOnClause.indexOf("(");
				if (indexOfFunction > -1) {
					function2 = workingOnClause.substring(0, indexOfFunction);
					entity2 = workingOnClause.substring(indexOfFunction + 1, indexOfDot);
					// Unlike the left side, indexOfDot here is relative to workingOnClause, which
					// is why it is used directly.
					workingOnClause = workingOnClause.substring(indexOfDot + 1);
					indexOfBracket = workingOnClause.indexOf(")");
					field2 = workingOnClause.substring(0, indexOfBracket);
					workingOnClause = workingOnClause.substring(indexOfBracket + 1);
				} else {
					// no function on right side
					entity2 = workingOnClause.substring(0, indexOfDot);
					workingOnClause = workingOnClause.substring(indexOfDot + 1);
					// the field ends at the next space, if any
					indexOfSpace = workingOnClause.indexOf(" ");
					if (indexOfSpace > -1) {
						field2 = workingOnClause.substring(0, indexOfSpace);
						workingOnClause = workingOnClause.substring(indexOfSpace + 1);
					} else {
						// take everything
						field2 = workingOnClause;
						// This substring always returns an empty string, so condition ends up
						// empty rather than "-1" when the field ends the clause.
						workingOnClause = workingOnClause.substring(field2.length());
					}
				}
			} else {
				// no entity given on right side
				// just the value or date(value) function
				indexOfFunction = workingOnClause.indexOf("(");
				if (indexOfFunction > -1) {
					function2 = workingOnClause.substring(0, indexOfFunction);
					indexOfBracket = workingOnClause.indexOf(")");
					// With no dot on the right, the text inside the brackets goes into entity2 and
					// field2 stays "-1". For example, "date(2020)" gives function2 "date" and
					// entity2 "2020".
					entity2 = workingOnClause.substring(indexOfFunction + 1, indexOfBracket);
					workingOnClause = workingOnClause.substring(indexOfBracket + 1);
				} else {
					// plain value, ending at the next space if any
					indexOfSpace = workingOnClause.indexOf(" ");
					if (indexOfSpace > -1) {
						entity2 = workingOnClause.substring(0, indexOfSpace);
						workingOnClause = workingOnClause.substring(indexOfSpace + 1);
					} else {
						// take everything no space in rule
						entity2 = workingOnClause;
						// As for field2 above, this leaves condition empty rather than "-1" when
						// the plain value ends the clause.
						workingOnClause = workingOnClause.substring(entity2.length());
					}
				}
			}

			// The condition is whatever follows the right side, such as a trailing AND/OR
			// fragment, trimmed.
			condition = workingOnClause.trim();
		}

		clauseComponents[0] = function1;
		clauseComponents[1] = entity1;
		clauseComponents[2] = field1;
		clauseComponents[3] = operator;
		clauseComponents[4] = function2;
		clauseComponents[5] = entity2;
		clauseComponents[6] = field2;
		clauseComponents[7] = condition;

	}



	/**
	 * Encloses the specified query filter in parenthesis <br>
	 * This method does not add body or list type specification to the query filter. It just add the
	 * parenthesis
	 *
	 * @param query - query object
	 *
	 * @return the query with filter enclosed in parenthesis
	 *
	 * @throws AdhocReportException
	 */
	private Query encloseQueryFilter(Query query) throws AdhocReportException {
		try {
			// get the query filter
			String filter = query.getFilter();

			// return the query itself if query does not have filter specification
			if (filter == null || filter.length() == 0) {
				return query;
			}

			// add parenthesis to query filter
			filter = "( " + filter + " )";

			// set the new query filter
			query.setFilter(filter);

			return query;
		} catch (InvalidQueryException iqe) {
			// The InvalidQueryException is wrapped with the INVALID_QUERY message key, logged, and
			// rethrown to the caller.
			AdhocReportException are = new AdhocReportException("com.ibm.itim.adhocreport.INVALID_QUERY", iqe);
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "encloseQueryFilter", are, are.getMessage());
			throw are;
		}
	}
}
