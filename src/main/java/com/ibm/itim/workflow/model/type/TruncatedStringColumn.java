/*
 * String column that cuts any value longer than MAX_LENGTH to its first MAX_LENGTH characters
 * before binding. With a limit of 100, a 130-character value is bound as its first 100 characters;
 * null and shorter values pass through unchanged.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class TruncatedStringColumn extends StringColumn {
    final int MAX_LENGTH;

    public TruncatedStringColumn(String columnName, int maxLength) {
        super(columnName);
        MAX_LENGTH = maxLength;
    }

    public void setValue(PreparedStatement statement, int index, Object value)
    throws SQLException {
        super.setValue(statement, index,
            trimToLength((String)value,MAX_LENGTH));
    }
    
    String trimToLength(String value, int maxLength) {
        if ( value != null && value.length() > maxLength) {
            return (value.substring(0, maxLength));
        }
        return(value);
    }

}
