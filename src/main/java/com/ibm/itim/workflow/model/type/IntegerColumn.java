/*
 * An integer column type whose setValue binds the value with PreparedStatement.setInt.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class IntegerColumn extends Column {

    public IntegerColumn(String columnName) {
        super(columnName);
    }
    
    void setValue(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {

        // A null value throws NullPointerException, and a value that is not an Integer throws
        // ClassCastException.
        statement.setInt(parameterIndex, ((Integer)value).intValue());
    }

}
