package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes null if the given string is too large to write to the db.
 *
 */
public class SmallValueStringColumn extends StringColumn {
	/**
	 * Strings of this length or longer are stored as null.
	 */
	private final int MAX_SIZE;
	
	public SmallValueStringColumn( String sqlColumnName, int maxValueSize ) {
		super( sqlColumnName );
		MAX_SIZE = maxValueSize;
	}


	public void setValue( PreparedStatement stmt, int position, Object newValue )
		throws SQLException
	{
		// With MAX_SIZE 10, a 9-character string is written and a 10-character string becomes
		// null.
		if ( newValue == null || ((String)newValue).length() >= MAX_SIZE ) {
			super.setValue( stmt, position, null );
			return;
		}
		super.setValue( stmt, position, newValue );
	}
	
	
	/**
	 * Binds nothing, so it consumes no parameter positions.
	 */
	int setValueInWhereClause( PreparedStatement stmt, int position, Object newValue ) 
		throws SQLException
	{
		// not part of the optimistic where clause
		return 0;   
	}

	int appendWhereClauseSql( boolean usePrefix, StringBuffer optimisticWhereClause, Object criticalValue )
	{
		// not part of the optimistic where clause
		return 0;
	}
}
