package com.ibm.itim.workflow.model.type;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A large text column; the value is written as a character stream, as the
 * stores do for RESULT_DETAIL and VALUE.
 */
public class BigStringColumn extends Column {

    public BigStringColumn(String columnName) {
        super(columnName);
    }

    public void setValue(PreparedStatement statement, int index, Object value)
            throws SQLException {
        // The value must be a String.
        String text = (String) value;
        if (text == null) {
            // A null value is bound as a null stream of length 0.
            statement.setCharacterStream(index, null, 0);
        } else {
            // The length passed is the number of characters in the text.
            statement.setCharacterStream(index, new StringReader(text), text.length());
        }
    }
}
