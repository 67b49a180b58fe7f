/*
 * Writes an UPDATE that adds a delta to an integer column instead of overwriting it:
 * appendUpdateSql emits "col = (col + ?)" and the four-argument setValueInStatement binds new
 * minus original.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeltaIntegerColumn extends IntegerColumn {

    public DeltaIntegerColumn(String columnName) {
        super(columnName);
    }
    
    int appendUpdateSql(boolean insertComma, StringBuffer buf) {
        
        // Optionally insert a comma
        if (insertComma) {
            buf.append(", ");
        }

        // Insert statement like column_name = (column_name + ?)
        buf.append(COLUMN_NAME);
        buf.append(" = (");
        buf.append(COLUMN_NAME);
        buf.append(" + ?");       // Placeholder for the delta value
        buf.append(")");
        
        // Returns 1 because the fragment holds exactly one placeholder, the delta.
        return 1;
    }
    
    /**
     * The three-argument form throws, since a delta needs the original value.
     */
    public int setValueInStatement(PreparedStatement statement, int argIndex, Object value)
            throws SQLException {

        // Fails because this is update-with-calculation
        throw new UnsupportedOperationException();
    }
    
    public int setValueInStatement(PreparedStatement statement, int argIndex, Object value, Object origValue)
            throws SQLException {
        
        // A null counts as 0; for example, original 5 and new 8 bind 3, so the column becomes its
        // stored value plus 3.
        int i_origValue = (origValue != null)? ((Integer)origValue).intValue() : 0;
        int i_value = (value != null)? ((Integer)value).intValue() : 0;
        
        return super.setValueInStatement(statement, argIndex, new Integer(i_value - i_origValue));
    }
}
