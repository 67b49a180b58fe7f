package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Denotes the requester id column in a database table.
 * 
 */

public class RequesterIdColumn extends DNStringColumn
{
	public RequesterIdColumn(String columnName)
	{
		super(columnName);
	}

	/**
	 * Appends the where clause SQL for the requester id of the given requester.
	 * 
	 * @param usesQualifier
	 * @param buf
	 * @param value
	 *            the workflow requester, may be null
	 * @return the result of the superclass call
	 */
	int appendWhereClauseSql(boolean usesQualifier, StringBuffer buf, Object value)
	{
		// The value must be a WorkflowRequester or null; any other type throws ClassCastException.
		WorkflowRequester requester = (WorkflowRequester) value;
		// Only the requester's id is used; a null requester is passed on as a null id rather than
		// skipped.
		int ret = ((requester != null) ? super.appendWhereClauseSql(usesQualifier, buf, requester.getRequesterID())
				: super.appendWhereClauseSql(usesQualifier, buf, null));
		return ret;
	}

	/**
	 * Sets the requester id of the given requester in the statement.
	 * 
	 * @param stmt
	 * @param pos
	 * @param value
	 *            the workflow requester, may be null
	 * @return the result of the superclass call
	 * @throws SQLException
	 */
	int setValueInStatement(PreparedStatement stmt, int pos, Object value) throws SQLException
	{

		// Null is forwarded so the superclass decides how a missing requester is written.
		WorkflowRequester requester = (WorkflowRequester) value;
		int ret = ((requester != null) ? super.setValueInStatement(stmt, pos, requester.getRequesterID())
				: super.setValueInStatement(stmt, pos, null));
		return ret;
	}

	/**
	 * Sets the requester id of the given requester in the where clause of the statement.
	 * 
	 * @param stmt
	 * @param pos
	 * @param value
	 *            the workflow requester, may be null
	 * @return the result of the superclass call
	 * @throws SQLException
	 */
	int setValueInWhereClause(PreparedStatement stmt, int pos, Object value) throws SQLException
	{
		// The return value comes from the superclass unchanged, keeping its meaning for the
		// caller.
		WorkflowRequester requester = (WorkflowRequester) value;
		int ret = ((requester != null) ? super.setValueInWhereClause(stmt, pos, requester.getRequesterID())
				: super.setValueInWhereClause(stmt, pos, null));
		return ret;
	}

}
