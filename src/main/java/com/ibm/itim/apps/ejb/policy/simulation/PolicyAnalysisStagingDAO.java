/*
 * Stages the output of one policy analysis session into database tables over JDBC: account action
 * rows, attribute value rows tied to them by change ID, analysis error rows, and updates to the
 * session's status and evaluated-account counter. Each writing method takes a connection from
 * getConnection, builds and runs a prepared statement, and closes the statement and then the
 * connection in its finally block. Both account staging methods give every account row a fresh
 * GUID change ID. They then hand that ID to stageAccountAttributes, which gathers the action's
 * attribute data and passes it to stageAttributeChanges for batched inserts. Every row and update
 * is keyed by the session ID given to the constructor, and SQL and null-pointer failures reach
 * callers wrapped in PolicySimulationException.
 */
package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.dynanalysis.AccountAnalysisError;
import com.ibm.itim.policy.dynanalysis.AccountCompliance;
import com.ibm.itim.policy.dynanalysis.AccountDescription;
import com.ibm.itim.policy.dynanalysis.AccountEnforcementAction;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.EntityError;
import com.ibm.itim.policy.dynanalysis.FlagAccount;
import com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction;
import com.ibm.itim.policy.dynanalysis.IAccountAction;
import com.ibm.itim.policy.dynanalysis.IEnforcementViolationReason;
import com.ibm.itim.policy.dynanalysis.ModifyAccount;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDBConstants;
import com.ibm.itim.policy.dynanalysis.ProvisionAccount;
import com.ibm.itim.policy.dynanalysis.ScriptError;
import com.ibm.itim.policy.dynanalysis.SuspendAccount;
import com.ibm.itim.policy.dynanalysis.UnflagAccount;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.naming.NamingException;

/**
 * An instance is tied to a single analysis session. Besides the session ID it holds no state, and
 * every connection and statement it uses is local to one method call.
 */
public class PolicyAnalysisStagingDAO implements PolicySimulationDBConstants
{

	/**
	 * A unique identifier for each analysis session. Stored with each
	 * row written by this DAO.
	 */
	private String _analysisSessionId = null;

	/*
	 * Trace logging
	 */
	private static final String CLASS_NAME = PolicyAnalysisStagingDAO.class.getName();

	/**
	 * Where trace text is concatenated, the code first checks isLoggable(DEBUG_MAX), so those
	 * strings are only built when that level is enabled.
	 */
	private static final PDLogger trace = JLogUtil.getTraceLogger( CLASS_NAME );

	/**
	 * Message logging
	 */
	private static final SystemLog messageLogger = SystemLog.getInstance();

	/**
	 * Message ID prefix for informational SQL messages
	 */
	private static final String SQL_INFO =
		CLASS_NAME + ".SQL_INFO";

	/**
	 * Message ID prefix for SQL "insert single account" messages
	 */
	private static final String INSERT_SINGLE_ACCOUNT =
		CLASS_NAME + ".INSERT_SINGLE_ACCOUNT";

	/**
	 * Message ID prefix for SQL "insert provision acct" messages
	 */
	private static final String INSERT_ORDERED_ACCOUNTS =
		CLASS_NAME + ".INSERT_ORDERED_ACCOUNTS";

	/**
	 * Message ID prefix for SQL "insert account analysis error"
	 * messages of the "entity error" type.
	 */
	private static final String INSERT_ANALYSIS_ENTITY_ERROR =
		CLASS_NAME + ".INSERT_ANALYSIS_ENTITY_ERROR";

	/**
	 * Message ID prefix for SQL "insert account analysis error"
	 * messages of the "script error" type.
	 */
	private static final String INSERT_ANALYSIS_SCRIPT_ERROR =
		CLASS_NAME + ".INSERT_ANALYSIS_SCRIPT_ERROR";

	/**
	 * Message ID prefix for SQL "insert account analysis error"
	 * messages of the other type.
	 */
	private static final String INSERT_ANALYSIS_OTHER_ERROR =
		CLASS_NAME + ".INSERT_ANALYSIS_OTHER_ERROR";

	/**
	 * Message ID prefix for SQL "insert attribute change of action = PROVISION" messages
	 */
	private static final String INSERT_PROV_ATTRIBUTE_CHANGES =
		CLASS_NAME + ".INSERT_PROV_ATTRIBUTE_CHANGES";

	/**
	 * Message ID prefix for SQL "insert attribute change of action != PROVISION" messages
	 */
	private static final String INSERT_OTHER_ATTRIBUTE_CHANGES =
		CLASS_NAME + ".INSERT_OTHER_ATTRIBUTE_CHANGES";

	/**
	 * Message ID prefix for SQL status update messages
	 */
	private static final String INSERT_STATUS_UPDATE =
		CLASS_NAME + ".INSERT_STATUS_UPDATE";

	/*
	 * Constructor.
	 */
	public PolicyAnalysisStagingDAO(String analysisSessionId) {
		// Stores the session ID that every insert writes into POLICY_ANALYSIS_ID and every update
		// matches against ANALYSIS_ID; nothing in this class reassigns it afterwards.
		this._analysisSessionId = analysisSessionId;
	}

	/*
	 * Returns the reason for the action
	 */
	private int getReason(IAccountAction iAction) {
		// Maps an action to the value stored in the REASON column. FLAG, UNFLAG and SUSPEND read
		// the action's own flag reason, ALERT reads its alert reason, DEPROVISION is fixed to
		// DISALLOWED and MODIFY to NONCOMPLIANT. Any type not listed keeps
		// UNKNOWN_COMPLIANCE_STATE. Each cast relies on an action type number being reported only
		// by the matching class.
		int reason = IEnforcementViolationReason.UNKNOWN_COMPLIANCE_STATE;

		int actionType = iAction.getActionType();

		if (actionType == IAccountAction.FLAG){
			reason = ((FlagAccount)iAction).getReasonForFlag();
		}else if (actionType == IAccountAction.UNFLAG){
			reason = ((UnflagAccount)iAction).getReasonForFlag();
		}else if (actionType == IAccountAction.SUSPEND){
			reason = ((SuspendAccount)iAction).getReasonForFlag();
		}else if (actionType == IAccountAction.ALERT){
			reason = ((GenerateComplianceAlertAction)iAction).getReason();
		}else if (actionType == IAccountAction.DEPROVISION){
			reason = IEnforcementViolationReason.DISALLOWED;
		}else if (actionType == IAccountAction.MODIFY){
			reason = IEnforcementViolationReason.NONCOMPLIANT;
		}
		
		return reason;
	}
	
	/**
	 * Inserts a row describing a single account action being analyzed.
	 */
	public void stageSingleAccountAction(AccountEnforcementAction accountAction)
		throws PolicySimulationException
	{
		// The inner action drives the early-return check, the reason and the revoke flag, all
		// computed before any connection is opened.
		IAccountAction iAction = accountAction.getAccountAction();
		
		if(trace.isLoggable(Level.DEBUG_MAX)){
			trace.text(Level.DEBUG_MAX, this, "stageSingleAccountAction", "<ENFORCEMENT =" + accountAction.toString()
					+ " />");
		}
		
		//If this is a modify compliance action.
		if(iAction instanceof ModifyAccount){
			// A modify action whose required-change set is empty writes nothing: no account row,
			// no attribute rows, and no connection is acquired. Actions of every other class are
			// staged even when they carry no changes.
			AccountCompliance aCompliance = ((ModifyAccount)iAction).getAccountCompliance();
			//If no changes, do not store the action into the table.
			if(aCompliance.getRequiredChanges().size() == 0){
				return;
			}
		}
		
		int reason = getReason(iAction);

		// REVOKE_CHANGE is 1 only when the action itself is a ModifyAccount with revoking changes.
		// Every other action gets 0, including flags and alerts that wrap a ModifyAccount.
		int revoke = 0;
		if(iAction instanceof ModifyAccount){
			if(((ModifyAccount)iAction).hasRevokingChanges()){
				revoke = 1;
			}
		}
		
		// Twelve columns are matched in order by twelve placeholders, so the bind indexes below
		// must follow this column order exactly.
		StringBuffer statement = new StringBuffer( "INSERT INTO " );
		statement.append( PolicyAnalysisDBConstants.ACCT_TBL_NAME );
		statement.append(  " (" );
		statement.append( "CHANGE_ID" );
		statement.append( ", " );
		statement.append( "ACCT_UID" );
		statement.append( ", " );
		statement.append( "ACCT_IDENTIFIER" );
		statement.append( ", " );
		statement.append( "SERVICE_NAME" );
		statement.append( ", " );
		statement.append( "SERVICE_IDENTIFIER" );
		statement.append( ", " );
		statement.append( "OWNER_NAME" );
		statement.append( ", " );
		statement.append( "OWNER_IDENTIFIER" );
		statement.append( ", " );
		statement.append( "OPERATION_TYPE" );
		statement.append( ", " );
		statement.append( "POLICY_ANALYSIS_ID" );
		statement.append( ", " );
		statement.append( "REASON" );
		statement.append( ", " );
		statement.append( "REVOKE_CHANGE" );
		statement.append( ", " );
		statement.append( "STATUS" );
		statement.append( ") "); 
		statement.append( "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );

		AccountDescription desc = accountAction.getAccountDescription();
		Connection conn = null;
		PreparedStatement sqlStmt = null;
		// The change ID is generated before the insert because the same value is written to
		// CHANGE_ID here and later passed on as ACCT_CHANGE_ID for the attribute rows.
		String changeId = GUIDGenerator.gInstance().guidString();

		try
		{
			// The connection is taken inside the try so that the finally block closes it. If
			// getConnection itself fails, its PolicySimulationException passes by the catches
			// below and the finally block sees a null connection.
			conn = getConnection();
			sqlStmt = conn.prepareStatement( statement.toString() );
			int opType = iAction.getActionType();

			sqlStmt.setString( 1, changeId );
			sqlStmt.setString( 2, desc.getUid() );

			DistinguishedName accountDN = desc.getAccountDN();
			// An account without a DN gets the literal string NULL in ACCT_IDENTIFIER, not an SQL
			// null.
			if (accountDN != null) {
				sqlStmt.setString(3, accountDN.toString());
			} else {
				sqlStmt.setString(3, "NULL");
			}

			// Service and owner columns are bound only when their DN is present; they are bound
			// as SQL null otherwise.
			if (desc.getServiceDN() != null)
			{
				sqlStmt.setString( 4, desc.getServiceName() );
				sqlStmt.setString( 5, desc.getServiceDN().getAsString() );
			} else {
				sqlStmt.setNull( 4, Types.VARCHAR );
				sqlStmt.setNull( 5, Types.VARCHAR );
			}

			if (desc.getOwnerDN() != null)
			{
			    sqlStmt.setString( 6, desc.getOwner() );
			    sqlStmt.setString( 7, desc.getOwnerDN().getAsString() );
			} else {
			    sqlStmt.setNull( 6, Types.VARCHAR );
			    sqlStmt.setNull( 7, Types.VARCHAR );
			}
			// OPERATION_TYPE stores the raw action type number, the same value getReason branched
			// on.
			sqlStmt.setInt(8, opType);
			sqlStmt.setString(9, _analysisSessionId);
			sqlStmt.setInt(10, reason);
			sqlStmt.setInt(11, revoke);
			// STATUS is taken from the account description; only this single-action insert writes
			// that column, and the ordered insert below leaves it out.
			sqlStmt.setInt(12, desc.getAccountStatus());
			// The returned count is only traced; a count other than one is not treated as a
			// failure.
			int rowsInserted = sqlStmt.executeUpdate();
			logSQLWarnings("stageSingleAccountAction",
								 rowsInserted,
								 sqlStmt.getWarnings(),
								 INSERT_SINGLE_ACCOUNT);
			// Attribute rows are staged only after the account row insert succeeded, keyed by its
			// change ID. stageAttributeChanges opens its own connection while the one held here
			// stays open, so one call holds two connections at once, and the account row and its
			// attribute rows are written on different connections.
			stageAccountAttributes(iAction, changeId);
		} catch (NullPointerException e)
		{
			// A null description, DN or action surfaces here as a NullPointerException and is
			// logged and rethrown wrapped, just like a SQL failure.
			trace.exception(Level.DEBUG_MIN, this, "stageSingleAccountAction", e);
			StandardExceptionParameters.logException(this, "stageSingleAccountAction", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "stageSingleAccountAction", e);
			// This SQL failure is only traced before wrapping; it is not passed to
			// StandardExceptionParameters as in the other methods.
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} finally
		{
			// Statement and connection are closed in separate try blocks, so a failure closing the
			// statement still lets the connection close. Close failures are only logged as
			// warnings and never replace an exception already propagating.
			try {
				if ( sqlStmt != null )
				{
					sqlStmt.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageSingleAccountAction", e);
				messageLogger.logWarning(this,
										 "stageSingleAccountAction",
										 "CTGIME603E");
			}

			try {
				if ( conn != null )
				{
					conn.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageSingleAccountAction", e);
				messageLogger.logWarning(this,
										 "stageSingleAccountAction",
										 "CTGIME604E");
			}
		}
	}
	
	/**
	 * Inserts a row for each of the ordered account actions, recording the
	 * provisioning priority and the given sequence number.
	 */
	public void stageOrderedProvisionAccountActions(List orderedServices, int sequenceNum)
		throws PolicySimulationException
	{
		// Writes one account row per list element, in list order. PROVISION_PRIORITY counts up
		// from 1, while SEQUENCE_NR is the same on every row: three actions with sequenceNum 4 get
		// the priority/sequence pairs 1/4, 2/4 and 3/4. Unlike stageSingleAccountAction, this
		// method skips no action for an empty change set and writes no STATUS.
		ListIterator itr = orderedServices.listIterator();
		int priorityNum = 1;
		PreparedStatement sqlStmt = null;
		// The connection is obtained before the try, so a failure here propagates without reaching
		// the finally block. Once obtained, this one connection serves every account row in the
		// loop.
		Connection conn = getConnection();
		try{
			while(itr.hasNext()){
				// The list must hold only AccountEnforcementAction elements; any other element
				// throws ClassCastException, which the catches below do not wrap.
				AccountEnforcementAction accountAction = (AccountEnforcementAction)itr.next();
				AccountDescription desc = accountAction.getAccountDescription();
				IAccountAction iAction = accountAction.getAccountAction();
				int opType = iAction.getActionType();
				int reason = getReason(iAction);

				int revoke = 0;
				if(iAction instanceof ModifyAccount){
					if(((ModifyAccount)iAction).hasRevokingChanges()){
						revoke = 1;
					}
				}
		
				// The SQL text is identical on every pass; only the bound values differ from row
				// to row.
				StringBuffer statement = new StringBuffer( "INSERT INTO " );
				statement.append( PolicyAnalysisDBConstants.ACCT_TBL_NAME );
				statement.append(  " (" );
				statement.append( "CHANGE_ID" );
				statement.append( ", " );
				statement.append( "ACCT_UID" );
				statement.append( ", " );
				statement.append( "ACCT_IDENTIFIER" );
				statement.append( ", " );
				statement.append( "SERVICE_NAME" );
				statement.append( ", " );
				statement.append( "SERVICE_IDENTIFIER" );
				statement.append( ", " );
				statement.append( "OWNER_NAME" );
				statement.append( ", " );
				statement.append( "OWNER_IDENTIFIER" );
				statement.append( ", " );
				statement.append( "OPERATION_TYPE" );
				statement.append( ", " );
				statement.append( "PROVISION_PRIORITY" );
				statement.append( ", " );
				statement.append( "SEQUENCE_NR" );
				statement.append( ", " );
				statement.append( "POLICY_ANALYSIS_ID" );
				statement.append( ", " );
				statement.append( "REASON" );
				statement.append( ", " );
				statement.append( "REVOKE_CHANGE" );
				statement.append( ") ");  
				statement.append( "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" );
				sqlStmt = conn.prepareStatement( statement.toString());
				String changeId = GUIDGenerator.gInstance().guidString();

				sqlStmt.setString( 1, changeId );
				sqlStmt.setString( 2, desc.getUid() );
				// ACCT_IDENTIFIER is always the literal string NULL on these rows; the account DN
				// is not read here.
				sqlStmt.setString( 3, "NULL" );

				if (desc.getServiceDN() != null)
				{
					sqlStmt.setString( 4, desc.getServiceName() );
					sqlStmt.setString( 5, desc.getServiceDN().getAsString() );
				} else {
					sqlStmt.setNull( 4, Types.VARCHAR );
					sqlStmt.setNull( 5, Types.VARCHAR );
				}
				if (desc.getOwnerDN() != null)
				{
				    sqlStmt.setString( 6, desc.getOwner() );
				    sqlStmt.setString( 7, desc.getOwnerDN().getAsString() );
				} else {
				    sqlStmt.setNull( 6, Types.VARCHAR );
				    sqlStmt.setNull( 7, Types.VARCHAR );
				}
				sqlStmt.setInt( 8, opType );
				// Post-increment binds the current priority and then advances it, so the first
				// element gets 1 and the counter ends one past the list size.
				sqlStmt.setInt(9, priorityNum++);
				sqlStmt.setInt(10, sequenceNum);
				sqlStmt.setString(11, _analysisSessionId);
				sqlStmt.setInt(12, reason);
				sqlStmt.setInt(13, revoke);
				int rowsInserted = sqlStmt.executeUpdate();
				logSQLWarnings("stageOrderedProvisionAccountActions",
								 rowsInserted,
								 sqlStmt.getWarnings(),
								 INSERT_ORDERED_ACCOUNTS);
				// Each account's attribute rows are staged right after its own row and before the
				// next element is processed.
				stageAccountAttributes(iAction, changeId);
			}
		}catch (NullPointerException e){
			trace.exception(Level.DEBUG_MIN, this, "stageOrderedProvisionAccountActions", e);
			StandardExceptionParameters.logException(this, "stageOrderedProvisionAccountActions", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e){
			trace.exception(Level.DEBUG_MIN, this, "stageOrderedProvisionAccountActions", e);
			StandardExceptionParameters.logException(this, "stageOrderedProvisionAccountActions", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} finally{
			try {
				if ( sqlStmt != null )
					sqlStmt.close();
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageOrderedProvisionAccountAction", e);
				messageLogger.logWarning(this,
										 "stageOrderedProvisionAccountAction",
										 "CTGIME603E");
			}
			
			try {
				if ( conn != null )
					conn.close();
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageOrderedProvisionAccountAction", e);
				messageLogger.logWarning(this,
										 "stageOrderedProvisionAccountAction",
										 "CTGIME604E");
			}
		}
	}

	
	/**
	 * Turns an action's attribute data into attribute-table rows linked by changeId. A provision
	 * action stages all its attribute values as ADD operations in one call. FLAG, UNFLAG, ALERT
	 * and MODIFY take the AccountCompliance from a ModifyAccount, while SUSPEND supplies its own.
	 * Each change operation from that compliance is then staged in a separate call under its own
	 * modification action. Any other action type, or a null compliance, writes nothing.
	 */
	public void stageAccountAttributes(IAccountAction iAction, String changeId)
	throws PolicySimulationException  {
		int opType = iAction.getActionType();
		// ADD_ACTION is the operation code for the provision branch; in the modify branch each
		// change operation overwrites it with its own code.
		int attrOpType = AttributeChangeOperation.ADD_ACTION;
		
		//If this is provisioning.
		if(opType == IAccountAction.PROVISION){
			if(trace.isLoggable(Level.DEBUG_MAX)){
				trace.text(Level.DEBUG_MAX, this, "stageAccountAttributes", changeId
						+ " IS PROVISION *****");
			}
			//Get the attribute values.
			AttributeValues attributes = ((ProvisionAccount)iAction).getAttributeValues();
			// All provision attributes share one operation code, so they are staged together in a
			// single call and a single batch.
			stageAttributeChanges(attributes, changeId, attrOpType);
		} else {
			//If this is a modify action.
			AttributeChanges attrChanges = new AttributeChanges();
			//Get compliance data.
			AccountCompliance complianceChanges = null;
			// Flag, unflag and alert actions wrap an optional ModifyAccount. When it is absent,
			// the compliance stays null and no attribute rows are written for the action.
			if(opType == IAccountAction.FLAG){
				FlagAccount flagAccount = (FlagAccount)iAction;
				ModifyAccount modifyChanges = flagAccount.getChanges();
				if(modifyChanges != null){
					complianceChanges = modifyChanges.getAccountCompliance();
				}
			}else if(opType == IAccountAction.UNFLAG){
				UnflagAccount unflagAccount = (UnflagAccount)iAction;
				ModifyAccount modifyChanges = unflagAccount.getChanges();
				if(modifyChanges != null){
					complianceChanges = modifyChanges.getAccountCompliance();
				}
			}else if(opType == IAccountAction.MODIFY){
				ModifyAccount modifyAccount = (ModifyAccount)iAction;
				if(modifyAccount != null){
					complianceChanges = modifyAccount.getAccountCompliance();
				}
			} else if (opType == IAccountAction.ALERT){
				GenerateComplianceAlertAction alertAccount = (GenerateComplianceAlertAction)iAction;
				ModifyAccount modifyChanges = alertAccount.getChanges();
				if(modifyChanges != null){
					complianceChanges = modifyChanges.getAccountCompliance();
				}
			} else if (opType == IAccountAction.SUSPEND){
				SuspendAccount suspendAccount = (SuspendAccount)iAction;
				// SUSPEND carries its compliance directly rather than through a nested
				// ModifyAccount.
				complianceChanges = suspendAccount.getAccountCompliance();
			}

			//If required changes are present.
			if(complianceChanges != null){
				//First stage the attribute values to be added.
				attrChanges.addAll(complianceChanges.getRequiredGrantingChanges());
				//Second stage the attribute values to be removed.
				attrChanges.addAll(complianceChanges.getRequiredRevokingChanges());
			} else {
				if(trace.isLoggable(Level.DEBUG_MAX)){
					trace.text(Level.DEBUG_MAX, this, "stageAttributeChanges", changeId
							+ " <ComplianceChanges is NULL >" );
				}
			}
			
			//Add attr to the database.
			if(attrChanges != null){
				// Iterate through the attribute changes and stage the attribute values
				AttributeChangeIterator attrItr = attrChanges.iterator();
				// Operations are visited in the order they were added, so all granting changes are
				// staged before any revoking ones. Each operation costs a separate
				// stageAttributeChanges call, with its own connection and batch; for example, one
				// grant operation and one revoke operation mean two calls.
				while (attrItr.hasNext()) {
					AttributeChangeOperation operation = attrItr.next();
					if(trace.isLoggable(Level.DEBUG_MAX)){
						trace.text(Level.DEBUG_MAX, this, "stageAccountAttributes", changeId
								+ " <AttributeName =" + operation.toString() + " />");
					}
				//Get the operation type and put it into the staging table.
				attrOpType = operation.getModificationAction();
				// The change's own modification action is passed as OPERATION_TYPE, which is how
				// added and removed values are told apart in the attribute table.
				stageAttributeChanges( new AttributeValues(operation.getChangeData()),
									   changeId,
									   attrOpType);
				}
			}
			
		}
	}
	
	/**
	 * Writes one error-table row for an analysis error. The first eight columns are common to
	 * every error. An EntityError adds entity name, DN, type and error type; a ScriptError adds
	 * policy name, DN and parameter name; any other error writes only the common eight. Missing
	 * service, owner, entity or policy data is stored as empty strings, not SQL nulls.
	 */
	public void stageAccountAnalysisError(AccountAnalysisError error)
		throws PolicySimulationException
	{
		AccountDescription desc = error.getAccountDescription();
		AnalysisError aError = error.getAccountError();
		// The connection is acquired before the try, so a failure here propagates straight to the
		// caller without passing through the catch or finally blocks below.
		Connection conn = getConnection();
		PreparedStatement sqlStmt = null;

		// Empty strings are the defaults. A service or owner's name and DN are filled together,
		// and only when the DN is present.
		String serviceDN = "";
		String serviceName = "";
		String owner = "";
		String ownerDN = "";
		if (desc.getServiceDN() != null)
		{
		    serviceName = desc.getServiceName();
		    serviceDN = desc.getServiceDN().getAsString();
		}
		
		if (desc.getOwnerDN() != null)
		{
		    owner = desc.getOwner();
		    ownerDN = desc.getOwnerDN().getAsString();
		}

		try
		{
			StringBuffer statement = new StringBuffer("INSERT INTO ");
			statement.append( PolicyAnalysisDBConstants.ERROR_TBL_NAME );
			statement.append(" (");
			statement.append( "ERROR_ID" );
			statement.append( ", " );
			statement.append( "SERVICE_NAME" );
			statement.append( ", " );
			statement.append( "SERVICE_IDENTIFIER" );
			statement.append( ", " );
			statement.append( "PERSON_NAME" );
			statement.append( ", " );
			statement.append( "PERSON_IDENTIFIER" );
			statement.append( ", " );
			statement.append( "ERROR_TYPE" );
			statement.append( ", " );
			statement.append( "ERROR_MESSAGE" );
			statement.append( ", " );
			statement.append( "POLICY_ANALYSIS_ID" );
			
			// The column list and placeholder count are chosen per error subtype: 12 for entity
			// errors, 11 for script errors and 8 otherwise. Each branch must keep its bind indexes
			// in step with the columns it appended.
			if(aError instanceof EntityError){
				EntityError entError = (EntityError)aError;
				statement.append( ", " );
				statement.append( "ENTITY_NAME" );
				statement.append( ", " );
				statement.append( "ENTITY_IDENTIFIER" );
				statement.append( ", " );
				statement.append( "ENTITY_TYPE" );
				statement.append( ", " );
				statement.append( "ENTITY_ERROR_TYPE" );
				statement.append(") ");
				statement.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				sqlStmt = conn.prepareStatement(statement.toString());
				sqlStmt.setString(1, GUIDGenerator.gInstance().guidString());
				sqlStmt.setString(2, serviceName);
				sqlStmt.setString(3, serviceDN);
				sqlStmt.setString(4, owner);
				sqlStmt.setString(5, ownerDN);
				sqlStmt.setInt(6, aError.getErrorType());
				// ERROR_MESSAGE holds the concatenated XML of the exception chain, or an empty
				// string when the error carries no exception.
				sqlStmt.setString(7, getMessagesAsXML(aError.getException()));
				sqlStmt.setString(8, _analysisSessionId);

				if(entError.getEntityName()  != null){
					sqlStmt.setString(9, entError.getEntityName());
				} else{
					sqlStmt.setString(9, "");
				}
				if(entError.getEntityDN() != null){
					sqlStmt.setString(10, entError.getEntityDN().getAsString());
				}else {
					sqlStmt.setString(10, "");
				}
				sqlStmt.setInt(11, entError.getEntityType());
				sqlStmt.setInt(12, entError.getEntityErrorType());
				int rowsInserted = sqlStmt.executeUpdate();
				logSQLWarnings("stageAccountAnalysisError",
									 rowsInserted,
									 sqlStmt.getWarnings(),
									 INSERT_ANALYSIS_ENTITY_ERROR);
			} else if(aError instanceof ScriptError){
				statement.append( ", " );
				statement.append( "POLICY_NAME" );
				statement.append( ", " );
				statement.append( "POLICY_IDENTIFIER" );
				statement.append( ", " );
				statement.append( "ATTR_NAME" );
				statement.append(") ");
				statement.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				sqlStmt = conn.prepareStatement(statement.toString());
				sqlStmt.setString(1, GUIDGenerator.gInstance().guidString());
				sqlStmt.setString(2, serviceName);
				sqlStmt.setString(3, serviceDN);
				sqlStmt.setString(4, owner);
				sqlStmt.setString(5, ownerDN);
				sqlStmt.setInt(6, aError.getErrorType());
				sqlStmt.setString(7, getMessagesAsXML(aError.getException()));
				sqlStmt.setString(8, _analysisSessionId);
				ScriptError scriptError = (ScriptError)aError;
				// Policy name, DN and parameter name are bound only when the policy DN is present;
				// without it, all three are empty strings even if a parameter name exists.
				if(scriptError.getPolicyDN() != null){
					sqlStmt.setString(9, scriptError.getPolicyName());
					sqlStmt.setString(10, scriptError.getPolicyDN().getAsString());
					sqlStmt.setString(11, scriptError.getParameterName());
				} else {
					sqlStmt.setString(9, "");
					sqlStmt.setString(10, "");
					sqlStmt.setString(11, "");
				}
				int rowsInserted = sqlStmt.executeUpdate();
				logSQLWarnings("stageAccountAnalysisError",
									 rowsInserted,
									 sqlStmt.getWarnings(),
									 INSERT_ANALYSIS_SCRIPT_ERROR);
			} else {
			    statement.append(") ");
			    statement.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
			    sqlStmt = conn.prepareStatement(statement.toString());
			    sqlStmt.setString(1, GUIDGenerator.gInstance().guidString());
				sqlStmt.setString(2, serviceName);
				sqlStmt.setString(3, serviceDN);
				sqlStmt.setString(4, owner);
				sqlStmt.setString(5, ownerDN);
			    sqlStmt.setInt(6, aError.getErrorType());
			    sqlStmt.setString(7, getMessagesAsXML(aError.getException()));
			    sqlStmt.setString(8, _analysisSessionId);
				int rowsInserted = sqlStmt.executeUpdate();
				logSQLWarnings("stageAccountAnalysisError",
									 rowsInserted,
									 sqlStmt.getWarnings(),
									 INSERT_ANALYSIS_OTHER_ERROR);
			}
		} catch (NullPointerException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "stageAccountAnalysisError", e);
			StandardExceptionParameters.logException(this, "stageAccountAnalysisError", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch(SQLException e)
		{
			e.printStackTrace();
			trace.exception(Level.DEBUG_MIN, this, "stageAccountAnalysisError", e);
			StandardExceptionParameters.logException(this, "stageAccountAnalysisError", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} finally
		{
			try {
				if ( sqlStmt != null )
				{
					sqlStmt.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageAccountAnalysisError", e);
				messageLogger.logWarning(this,
										 "stageAccountAnalysisError",
										 "CTGIME603E");
			}

			try {
				if ( conn != null )
				{
					conn.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageAccountAnalysisError", e);
				messageLogger.logWarning(this,
										 "stageAccountAnalysisError",
										 "CTGIME604E");
			}
		}

	}

	/**
	 * Stages each value of the given attributes as a row in the
	 * attribute change table, linked to the given account change.
	 *
	 */
	private void stageAttributeChanges(
		AttributeValues attributeChanges,
		String accountChangeId,
		int actionType)

		throws PolicySimulationException
	{
		// Batches one insert per attribute value into the attribute table on a connection of its
		// own. All rows are bound to the same accountChangeId and actionType, and each gets a
		// fresh GUID, PRIVILEGE_ACTION_TYPE 1 and ATTR_VALUE_PRESENCE 0. A null or empty input
		// still acquires and closes a connection but issues no SQL. For attribute a with two
		// values and attribute b with one, the batch holds three inserts.
		PreparedStatement sqlStmt = null;
		Connection conn = null;
		try
		{
			conn = getConnection();
			StringBuffer statement = null;
			if (attributeChanges == null || attributeChanges.size() == 0)
			{
				if(trace.isLoggable(Level.DEBUG_MAX)){
					trace.text(Level.DEBUG_MAX, this, "stageAttributeChanges", "<AttributeChanges ="
							+ attributeChanges + "is NULL />");
				}
			}
			else
			{
				if(trace.isLoggable(Level.DEBUG_MAX)){
					trace.text(Level.DEBUG_MAX, this, "stageAttributeChanges", accountChangeId
							+ " <Before AttributeChanges =" + attributeChanges.toString() + " />");
				}
				statement = new StringBuffer("INSERT INTO ");
				statement.append(PolicyAnalysisDBConstants.ATTR_TBL_NAME);
				statement.append(" (");
				statement.append("CHANGE_ID");
				statement.append(", ");
				statement.append("ATTR_NAME");
				statement.append(", ");
				statement.append("ATTR_VALUE");
				statement.append(", ");
				statement.append("OPERATION_TYPE");
				statement.append(", ");
				statement.append("PRIVILEGE_ACTION_TYPE");
				statement.append(", ");
				statement.append("ATTR_VALUE_PRESENCE");
				statement.append(", ");
				statement.append("POLICY_ANALYSIS_ID");
				statement.append(", ");
				statement.append("ACCT_CHANGE_ID");
				statement.append(") ");
				statement.append("VALUES(?, ?, ?, ?, ?, ?, ?, ?)");

				sqlStmt = conn.prepareStatement(statement.toString());
				if(sqlStmt == null){
					trace.text(Level.DEBUG_MIN, this, "stageAttributeChanges", accountChangeId
							+ " <sqlStmt is NULL/*****>");
				}
				// The outer loop walks the attributes and the inner loop walks each attribute's
				// values. The statement is prepared once and reused, and every row goes into the
				// same batch.
				AttributeValueIterator itr = attributeChanges.iterator();
				while(itr.hasNext())
				{
					AttributeValue attr = itr.next();
					
					String attrName = attr.getName();
					
					Iterator itr2 = attr.getValues().iterator();

					if(trace.isLoggable(Level.DEBUG_MAX)){
						trace.text(Level.DEBUG_MAX, this, "stageAttributeChanges", accountChangeId
								+ " <AttributeName =" + attr.toString() + " />");
					}

					// One row per attribute value
					while(itr2.hasNext()) 
					{
						Object val = itr2.next();
							if(trace.isLoggable(Level.DEBUG_MAX)){
								trace.text(Level.DEBUG_MAX, this, "stageAttributeChanges", accountChangeId
										+ " <AttributeName =" + attrName + " />");
							}
						String attrChgId = GUIDGenerator.gInstance().guidString();
						sqlStmt.setString(1, attrChgId);
						sqlStmt.setString(2, attrName);
						// Non-null values are stored through toString; a null value is bound as a
						// null string.
						sqlStmt.setString(3, (val == null ? null : val.toString()));
						sqlStmt.setInt(4, actionType);
						sqlStmt.setInt(5, 1);
						sqlStmt.setInt(6, 0);
						sqlStmt.setString(7, _analysisSessionId);
						sqlStmt.setString(8, accountChangeId);
						// addBatch records the current bindings, so the same statement can be
						// rebound for the next value without losing earlier rows.
						sqlStmt.addBatch();
					}
				}
				// executeBatch returns one count per queued insert, which the int[] overload of
				// logSQLWarnings traces.
				int[] rowsInserted = sqlStmt.executeBatch();
				logSQLWarnings("stageAttributeChanges",
								 rowsInserted,
								 sqlStmt.getWarnings(),
								 INSERT_PROV_ATTRIBUTE_CHANGES);
				if(trace.isLoggable(Level.DEBUG_MAX)){
					trace.text(Level.DEBUG_MAX, this, "stageAttributeChanges", accountChangeId
							+ " <After AttributeChanges =" + attributeChanges.toString() + " />");
				}
			}
		} catch (NullPointerException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "stageAttributeChanges", e);
			StandardExceptionParameters.logException(this, "stageAttributeChanges", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "stageAttributeChanges", e);
			StandardExceptionParameters.logException(this, "stageAttributeChanges", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (Exception e)
		{
			// A PolicySimulationException, such as one thrown by getConnection at the top of the
			// try, is rethrown unchanged here.
			if (e instanceof PolicySimulationException) {
				throw (PolicySimulationException) e;
			}
			e.printStackTrace();
		} finally
		{
			try {
				if ( sqlStmt != null )
				{
					sqlStmt.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageAttributeChanges", e);
				messageLogger.logWarning(this,
										 "stageAttributeChanges",
										 "CTGIME603E");
			}

			try {
				if ( conn != null )
				{
					conn.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "stageAttributeChanges", e);
				messageLogger.logWarning(this,
										 "stageAttributeChanges",
										 "CTGIME604E");
			}
		}
	}


	/**
	 * Sets STATUS on the analysis row whose ANALYSIS_ID equals this session's ID. The value is
	 * narrowed to short before binding, so it must fit that range; 70000 would be stored as 4464.
	 * If no row matches, the update affects zero rows and no error is raised.
	 */
	public void updateStatus(int status)
		throws PolicySimulationException
	{
		Connection conn = getConnection();
		PreparedStatement sqlStmt = null;
		try
		{
			StringBuffer statement = new StringBuffer("UPDATE ");
			statement.append( PolicyAnalysisDBConstants.POLICY_ANALYSIS_TBL_NAME );
			statement.append(" SET ");
			statement.append( "STATUS" );
			statement.append(" = ? WHERE ");
			statement.append( "ANALYSIS_ID" );
			statement.append(" = ?");
			sqlStmt = conn.prepareStatement(statement.toString());
			sqlStmt.setShort(1, (short)status);
			sqlStmt.setString(2, _analysisSessionId);
			int rowsInserted = sqlStmt.executeUpdate();
			logSQLWarnings("updateStatus",
								 rowsInserted,
								 sqlStmt.getWarnings(),
								 INSERT_STATUS_UPDATE);
		} catch (NullPointerException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "updateStatus", e);
			StandardExceptionParameters.logException(this, "updateStatus", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "updateStatus", e);
			StandardExceptionParameters.logException(this, "updateStatus", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} finally
		{
			try {
				if ( sqlStmt != null )
				{
					sqlStmt.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "updateStatus", e);
				messageLogger.logWarning(this,
										 "updateStatus",
										 "CTGIME603E");
			}

			try {
				if ( conn != null )
				{
					conn.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "updateStatus", e);
				messageLogger.logWarning(this,
										 "updateStatus",
										 "CTGIME604E");
			}
		}
	}

	/**
	 * Adds numOfAccounts to ACCOUNTS_EVALUATED inside the SQL itself, so each call adds to the
	 * stored total instead of replacing it: calls with 100 and then 50 raise the counter by 150.
	 * The increment is narrowed to short, so each call's amount must stay within -32768 to 32767.
	 */
	public void addAccountsEvaluated(int numOfAccounts)
		throws PolicySimulationException
	{
		Connection conn = null;
		PreparedStatement sqlStmt = null;
		boolean commit = false;
		try
		{
			conn = getConnection();
			StringBuffer statement = new StringBuffer("UPDATE ");
			statement.append( PolicyAnalysisDBConstants.POLICY_ANALYSIS_TBL_NAME );
			statement.append(" SET ");
			statement.append( "ACCOUNTS_EVALUATED" );
			statement.append(" = ACCOUNTS_EVALUATED + ? WHERE ");
			statement.append( "ANALYSIS_ID" );
			statement.append(" = ?");
			sqlStmt = conn.prepareStatement(statement.toString());
			sqlStmt.setShort(1, (short)numOfAccounts);
			sqlStmt.setString(2, _analysisSessionId);
			int rowsInserted = sqlStmt.executeUpdate();
			logSQLWarnings("updateStatus",
								 rowsInserted,
								 sqlStmt.getWarnings(),
								 INSERT_STATUS_UPDATE);
			commit = true;
		} catch (NullPointerException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "addAccountsEvaluated", e);
			StandardExceptionParameters.logException(this, "addAccountsEvaluated", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e)
		{
			trace.exception(Level.DEBUG_MIN, this, "addAccountsEvaluated", e);
			StandardExceptionParameters.logException(this, "addAccountsEvaluated", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try {
				if ( sqlStmt != null )
				{
					sqlStmt.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "addAccountsEvaluated", e);
				messageLogger.logWarning(this,
										 "addAccountsEvaluated",
										 "CTGIME603E");
			}

			try {
				if ( conn != null )
				{
					conn.close();
				}
			} catch (Exception e) {
				trace.exception(Level.DEBUG_MIN, this, "addAccountsEvaluated", e);
				messageLogger.logWarning(this,
										 "addAccountsEvaluated",
										 "CTGIME604E");
			}
		}
	}
	
	/**
	 * Fetches a connection from DBConnectionManager, logging naming and SQL failures and
	 * rethrowing them as PolicySimulationException. The caller owns the returned connection, and
	 * each caller in this class closes it in a finally block. The method is static, so its logging
	 * passes CLASS_NAME where other methods pass this.
	 */
	private static Connection getConnection()
		throws PolicySimulationException
	{
		Connection conn = null;
		try
		{
			conn = DBConnectionManager.getConnection();
		} catch (NamingException e)
		{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getConnection", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getConnection", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		} catch (SQLException e)
		{
			trace.exception(Level.DEBUG_MIN, CLASS_NAME, "getConnection", e);
			StandardExceptionParameters.logException(CLASS_NAME, "getConnection", e);
			throw PolicySimulationException.wrapPolicySimulationException(e);
		}

		return conn;
	}

	/**
	 * Log any SQL warnings and the number of rows affected (inserted,
	 * updated, deleted) for a given SQL statement
	 * @param method the method under which this logging is occurring
	 * @param rowsAffected number of rows affected for the SQL statement
	 * @param warning any SQL warnings, whose stack traces are printed
	 * @param action message ID of the SQL action being logged
	 */
	private void logSQLWarnings( String method, int rowsAffected, SQLWarning warning, String action )
	{
		// The row count is formatted and traced only at DEBUG_MAX. The warning chain is then
		// walked through getNextWarning, and each warning's stack trace is printed to standard
		// error regardless of the trace level.
		if( trace.isLoggable( Level.DEBUG_MAX ) )
		{
			String param[] = new String[] { action,
											new Integer( rowsAffected ).toString()};
			trace.message( Level.DEBUG_MAX,
							   this,
							   method,
							   SQL_INFO,
							   param );
		}
		while( warning != null )
		{
			warning.printStackTrace();
			warning = warning.getNextWarning();
		}
	}

	/**
	 * Log any SQL warnings and the number of rows affected (inserted,
	 * updated, deleted) for each statement of a batch
	 * @param method the method under which this logging is occurring
	 * @param rowsAffected number of rows affected for each statement of the batch
	 * @param warning any SQL warnings, whose stack traces are printed
	 * @param action message ID of the SQL action being logged
	 */
	private void logSQLWarnings( String method, int[] rowsAffected, SQLWarning warning, String action )
	{
		// Batch variant: each per-row count is followed by a slash, so counts of 1, 1 and 1 trace
		// as 1/1/1/. A driver may report -2 (SUCCESS_NO_INFO) in place of a count. Warnings are
		// handled as in the single-count overload.
		if( trace.isLoggable( Level.DEBUG_MAX ) )
		{
			String result = "";
			for(int i = 0; i < rowsAffected.length; i++){
				result = result + new Integer(rowsAffected[i]).toString() + "/";
			}
			String param[] = new String[] { action,
											result};
			trace.message( Level.DEBUG_MAX,
					   this,
					   method,
					   SQL_INFO,
					   param );
		}
		while( warning != null )
		{
			warning.printStackTrace();
			warning = warning.getNextWarning();
		}
	}

	/**
	 * Produce an XML structure containing the error messages of the
	 * exception and of its nested causes.
	 *
	 * @param itimException non-localized exceptions & error messages
	 * @return XML structure containing a list of message Strings.
	 */
	private static String getMessagesAsXML(ITIMException itimException)
	{
		// A null exception yields an empty string, and that is what ends up in ERROR_MESSAGE.
		if(itimException == null){
			return "";
		}
	    StringBuffer messages = new StringBuffer();
	    // The top exception's message ID and tokens become the first XML fragment. Later fragments
	    // are appended with no wrapper or separator, so an exception with two nested causes yields
	    // three fragments back to back.
	    String xml = XMLExceptionUtil.toXML( itimException.getMessageId(),
							 itimException.getTokens() );

	    messages.append( xml );
	    Throwable nestedException = itimException.getCause();

	    while( nestedException != null )
	    {
		// Nested ITIMException causes keep their own message ID and tokens. Any other Throwable is
		// recorded under the fixed UNEXPECTED_ERROR ID, with its localized message as the only
		// token.
		if( nestedException instanceof ITIMException)
		{
		 ITIMException nestedITIMException =
		     (ITIMException) nestedException;

		 xml = XMLExceptionUtil.toXML
		     ( nestedITIMException.getMessageId(),
		       nestedITIMException.getTokens() );
		 messages.append( xml );
		}
		else
		{
		 xml = XMLExceptionUtil.toXML
		     ( "com.ibm.itim.policy.dynanalysis.UNEXPECTED_ERROR",
		       new Object[] { nestedException.getLocalizedMessage()} );

		 messages.append( xml );
		}
		// The walk moves to the next cause after each fragment and stops at the first null cause.
		nestedException = nestedException.getCause();
	    }

	    return( messages.toString() );
	}

}
