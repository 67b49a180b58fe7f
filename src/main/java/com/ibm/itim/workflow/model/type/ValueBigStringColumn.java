/*
 * Big-string column that binds null in place of any value shorter than minSize. For example, with
 * minSize 5 the value "abc" is stored as null, while "abcdef" is stored whole.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ValueBigStringColumn extends BigStringColumn {

    private int minSize;

    public ValueBigStringColumn(String columnName,int minSize) {
        super(columnName);
        this.minSize = minSize;
    }

    public void setValue(PreparedStatement statement,int index,Object value)
    throws SQLException {
        if ( value != null && ((String) value).length()>=minSize) {
            super.setValue(statement,index,value);
        } else {
            super.setValue(statement,index,null);
        }
    }

    /**
     * Both where-clause methods add nothing and return 0, so callers advance no parameter index
     * and never filter on this column.
     */
    int appendWhereClauseSql(boolean usePrefix, StringBuffer sqlBuffer, Object value) {
        return(0);
    }
    
    int setValueInWhereClause(PreparedStatement statement, int index, Object value)
    throws SQLException {
        return(0);
    }

}
