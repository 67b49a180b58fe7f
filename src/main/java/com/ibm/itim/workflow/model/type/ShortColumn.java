/*
 * A Column whose value is bound to a prepared statement as an SQL short.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ShortColumn extends Column {
	public ShortColumn( String sqlColumnName ) {
		super( sqlColumnName );
	}


	void setValue( PreparedStatement stmt, int position, Object newValue )
		throws SQLException
	{
		// Anything other than a Short throws ClassCastException.
		stmt.setShort( position, ((Short)newValue).shortValue() );
	}
}
