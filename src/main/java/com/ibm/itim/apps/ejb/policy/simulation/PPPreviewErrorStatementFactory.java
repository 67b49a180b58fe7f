package com.ibm.itim.apps.ejb.policy.simulation;

/**
 * Used for the ERROR category, which has no query.
 */
public class PPPreviewErrorStatementFactory {

	// The ERROR category has no statement of its own, so an empty
	// sql string is returned.
  public String createStatement() {
	  // Always empty, so a caller must not execute it as sql.
	  String statement = "";
	  return statement;
  }
}
