/*
 * Binds a column value as a JDBC boolean; the value must be a non-null Boolean, because it is cast
 * and unboxed directly.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class BooleanColumn extends Column {

    public BooleanColumn(String columnName) {
        super(columnName);
    }

    void setValue(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        statement.setBoolean(parameterIndex, ((Boolean)value).booleanValue());
    }
}
