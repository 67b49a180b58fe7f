package com.ibm.itim.apps.ejb.policy.simulation;

import com.ibm.itim.policy.dynanalysis.IAccountAction;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisDBConstants;

/**
 * This factory object creates SELECT and SELECT COUNT statements passed to the database
 * executing the Account category preview. This contains the database specific parts of the 
 * rountine.
 * 
 */
public class PPPreviewAccountStatementFactory implements PolicySimulationDBConstants {
	/**
	 * Statement types passed to getStatement; any other value produces a statement with no SELECT
	 * clause.
	 */
	private static final int SELECT_STATEMENT = 0;
	private static final int SELECT_COUNT_STATEMENT = 1;
	/**
	 * Values shared by the reason and revoking settings. For reason, NON_REVOKING_ONLY adds no
	 * REASON filter; for revoking, REVOKING_UNSPECIFIED adds no REVOKE_CHANGE filter.
	 */
	private static final int REVOKING_UNSPECIFIED = 0;
	private static final int REVOKING_ONLY = 1;
	private static final int NON_REVOKING_ONLY = 2;

  /**
   * Creates a sql select statement for the database based on the account category of the context
   * @param context 
   * @return String - SELECT statement
   */
  public String createSelectStatement(PPPreviewAccountContext context) {
  	return getStatement(context, SELECT_STATEMENT);
  }
  
  /**
   * Creates a sql count statement for the database based on the account category of the context
   * @param context 
   * @return String - SELECT COUNT(*) statement
   */
  public String createSelectCountStatement(PPPreviewAccountContext context) {
  	return getStatement(context, SELECT_COUNT_STATEMENT);
  }
  
	/**
	 * A SELECT or SELECT COUNT(*) statement will be constructed based on the given parameters.
	 * @param context - defines the policy context
	 * @param statementType - SELECT or SELECT COUNT(*)
	 * @return - returned statement will be based on both the context and statement type.
	 */
	private String getStatement(PPPreviewAccountContext context, int statementType) {
	  // Stays -1 for a category not in the switch, such as ERROR, so the query matches
	  // OPERATION_TYPE = -1.
	  int actionType = -1;
	  // a reason of NON_REVOKING_ONLY adds no REASON condition to the statement
	  int reason = NON_REVOKING_ONLY;
	  int revoking = REVOKING_UNSPECIFIED;

		// determine the sql statement to be executed based on previewAccountCategory passed in
		switch (context.getAccountCategory()) {
	  	// Provision
	    case PPPreviewCategory.PROVISION : 
	      actionType = IAccountAction.PROVISION;
	      reason = NON_REVOKING_ONLY;                           
	      break;
	
	    // Disallowed - Provision accounts that would've been suspended
	    case PPPreviewCategory.SUSPEND_DISALLOWED :  
	      // Suspend disallowed and suspend non-compliant share operation type 5 and are told apart
	      // only by the REASON filter.
	      actionType = IAccountAction.SUSPEND;
	      reason = REVOKING_UNSPECIFIED;
				break;
	
		  // De-provision
	    case PPPreviewCategory.DEPROVISION : 
	      actionType = IAccountAction.DEPROVISION;
	      reason = NON_REVOKING_ONLY;
	      break;
	
	    // Disallowed - Provision accounts that would've been flagged
	    case PPPreviewCategory.FLAG_DISALLOWED :   
	      actionType = IAccountAction.FLAG;
	      reason = REVOKING_UNSPECIFIED;
	      break;
	
	    // Disallowed - Provision accounts that would've been alerted
	    case PPPreviewCategory.ALERT_DISALLOWED :	
	      actionType = IAccountAction.ALERT; 	
	      reason = REVOKING_UNSPECIFIED; 
	      break;
	
	  	// Non-compliant - Suspend
    	case PPPreviewCategory.SUSPEND_NONCOMPLIANT :   
	      actionType = IAccountAction.SUSPEND;
	      reason = REVOKING_ONLY;
	      break;
	
	  	// Non-compliant - for modify accounts that would have their privilege revoked
			case PPPreviewCategory.REVOKE :                     
	      // Revoke and modify share operation type 2 and are told apart only by REVOKE_CHANGE, so
	      // both keep reason at NON_REVOKING_ONLY.
	      actionType = IAccountAction.MODIFY;
	      reason = NON_REVOKING_ONLY;
				revoking = REVOKING_ONLY;
				break;
	
	  	// Non-compliant - Flag
	    case PPPreviewCategory.FLAG_NONCOMPLIANT :       			
	      actionType = IAccountAction.FLAG;
	      reason = REVOKING_ONLY;
	      break;
	
	  	// Non-compliant - Alert
	    case PPPreviewCategory.ALERT_NONCOMPLIANT :      			
	      actionType = IAccountAction.ALERT;
	      reason = REVOKING_ONLY;
	      break;
	
	  	// Compliant - for modify accounts that would've been allowed (no privilege revoked)
	    case PPPreviewCategory.MODIFY :                     
	      actionType = IAccountAction.MODIFY;
	      reason = NON_REVOKING_ONLY;
				revoking = NON_REVOKING_ONLY;
	      break;
	
	  	// Compliant - No longer flagged because of an updated policy
	    case PPPreviewCategory.UNFLAG :                   
	      actionType = IAccountAction.UNFLAG;
	      reason = NON_REVOKING_ONLY;
	      break;
    }

	  StringBuffer statementBuff = new StringBuffer();
	  
	  /*
	   * Only specific columns are retrieved for the SELECT statement.
	   */
	  if (statementType == SELECT_STATEMENT)
	  	statementBuff.append("SELECT CHANGE_ID, ACCT_UID, ACCT_IDENTIFIER, SERVICE_NAME, OWNER_NAME, OPERATION_TYPE, STATUS ");
	  else if (statementType == SELECT_COUNT_STATEMENT)
	  	statementBuff.append("SELECT COUNT(*)");
	  
	  // For example, REVOKE gives "... WHERE OPERATION_TYPE = 2 AND POLICY_ANALYSIS_ID = 'id' AND
	  // REVOKE_CHANGE = 1".
	  statementBuff.append(" FROM " + PolicyAnalysisDBConstants.ACCT_TBL_NAME);
	  statementBuff.append(" WHERE OPERATION_TYPE = " + actionType + " AND ");
	  // The preview ID is embedded as a literal, so embedded quotes are doubled first. A null ID
	  // becomes the text 'null'.
	  statementBuff.append("POLICY_ANALYSIS_ID = '" + quoteLiteral(context.getPreviewID()) +"'");
	  
	  if (reason != NON_REVOKING_ONLY)
	  	statementBuff.append(" AND REASON = " + reason);

		if (revoking == REVOKING_ONLY)
			statementBuff.append(" AND REVOKE_CHANGE = " + new Integer(1).toString());
		else if (revoking == NON_REVOKING_ONLY)
			statementBuff.append(" AND REVOKE_CHANGE = " + new Integer(0).toString());
			
	  return statementBuff.toString();
	}

	/**
	 * Doubles single quotes so the value stays within a sql string literal.
	 */
	private static String quoteLiteral(String value) {
		// A null value is returned as null, and the caller concatenates it as the text "null".
		if (value == null)
			return null;
		StringBuffer buff = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\'')
				buff.append('\'');
			buff.append(c);
		}
		return buff.toString();
	}

}
