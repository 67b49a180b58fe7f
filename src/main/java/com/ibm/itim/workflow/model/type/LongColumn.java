/*
 * Binds a column value as a JDBC long; the value must be a non-null Long, because it is cast and
 * unboxed directly.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LongColumn extends Column {

    public LongColumn(String columnName) {
        super(columnName);
    }

    void setValue(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        statement.setLong(parameterIndex, ((Long)value).longValue());
    }
}
