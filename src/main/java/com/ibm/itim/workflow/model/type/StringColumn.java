/*
 * A Column whose value is bound to a prepared statement as a string.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StringColumn extends Column {
	public StringColumn( String sqlColumnName ) {
		super( sqlColumnName );
	}


	public void setValue( PreparedStatement stmt, int position, Object newValue ) 
	   throws SQLException
	{
		// Any non-String value throws ClassCastException.
		stmt.setString( position, (String)newValue );
	}
}
