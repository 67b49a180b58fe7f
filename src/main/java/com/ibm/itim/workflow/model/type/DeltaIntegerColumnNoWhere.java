/*
 * A delta integer column that stays out of the WHERE clause: it appends no SQL there and binds no
 * arguments, and both methods return 0.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DeltaIntegerColumnNoWhere extends DeltaIntegerColumn {

    public DeltaIntegerColumnNoWhere(String columnName) {
        super(columnName);
    }
    
    int appendWhereClauseSql(boolean insertAnd, StringBuffer buf, Object value) {
        
        return 0; // no clause
    }
    
    int setValueInWhereClause(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        
        return 0;  // No arguments used for the where clause
    }
}
