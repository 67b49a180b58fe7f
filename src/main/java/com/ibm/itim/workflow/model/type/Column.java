package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A column of a workflow table: writes its part of an optimistic UPDATE
 * statement ("COLUMN = ?" in the SET list, "AND COLUMN = ?" in the WHERE
 * clause) and binds the values for it. Each kind of column binds its own
 * Java type.
 */
public abstract class Column {

    /**
     * The name goes verbatim into the SQL text.
     */
    final String COLUMN_NAME;

    public Column(String columnName) {
        COLUMN_NAME = columnName;
    }

    public String getName() {
        return COLUMN_NAME;
    }

    /**
     * Binds one value of this column's type at the given position.
     */
    abstract void setValue(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException;

    /**
     * Appends "COLUMN = ?" to the SET list. Returns the number of placeholders added.
     */
    int appendUpdateSql(boolean insertComma, StringBuffer buf) {
        // The caller asks for the comma for every column after the first.
        if (insertComma) {
            buf.append(", ");
        }
        buf.append(COLUMN_NAME);
        buf.append(" = ?");
        return 1;
    }

    /**
     * Appends the check of the original value to the WHERE clause: "COLUMN = ?",
     * or "COLUMN IS NULL" for a null value. Returns the number of placeholders added.
     */
    int appendWhereClauseSql(boolean insertAnd, StringBuffer buf, Object value) {
        if (insertAnd) {
            buf.append(" AND ");
        }
        buf.append(COLUMN_NAME);
        if (value == null) {
            buf.append(" IS NULL");
            // No placeholder is written, so setValueInWhereClause must bind nothing for the same
            // null. For example, "SET A = ?, B = ? WHERE ID = ? AND B IS NULL" has three
            // placeholders, not four.
            return 0;
        }
        buf.append(" = ?");
        return 1;
    }

    /**
     * Binds the new value in the SET list. Returns the number of positions used.
     */
    int setValueInStatement(PreparedStatement statement, int argIndex, Object value)
            throws SQLException {
        setValue(statement, argIndex, value);
        return 1;
    }

    /**
     * Binds the new value in the SET list when the original value is known.
     */
    int setValueInStatement(PreparedStatement statement, int argIndex, Object value, Object origValue)
            throws SQLException {
        // The base ignores the original value. A subclass may use it.
        return setValueInStatement(statement, argIndex, value);
    }

    /**
     * Binds the original value in the WHERE clause; a null value has no placeholder
     * (see appendWhereClauseSql). Returns the number of positions used.
     */
    int setValueInWhereClause(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        // This keeps the positions in step with appendWhereClauseSql, which wrote IS NULL with no
        // placeholder.
        if (value == null) {
            return 0;
        }
        setValue(statement, parameterIndex, value);
        return 1;
    }
}
