/*
 * Stores a DistinguishedName as text by handing its getAsString() form to StringColumn's binding;
 * a null value is passed on as null.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A column that holds a distinguished name as its string form.
 */
public class DNStringColumn extends StringColumn {

    public DNStringColumn(String columnName) {
        super(columnName);
    }

    public void setValue(PreparedStatement stmt, int position, Object newValue)
            throws SQLException {
        // Any non-null value must be a DistinguishedName, or the cast throws ClassCastException.
        super.setValue(stmt, position,
            (newValue == null) ? null : ((DistinguishedName) newValue).getAsString());
    }
}
