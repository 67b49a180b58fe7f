/*
 * Stores a Date in a string column: setValue turns the Date into text with DateStringConverter and
 * hands that text to the parent StringColumn binding.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.workflow.util.DateStringConverter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class DateStringColumn extends StringColumn {
    
    public DateStringColumn(String columnName) {
        super(columnName);
    }

    public void setValue(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        
        super.setValue(statement, parameterIndex, DateStringConverter.dateToString((Date)value));
    }

}
