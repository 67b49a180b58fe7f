/*
 * Each SQL-building and binding call is passed to the child columns in array order, and the
 * placeholder counts they return are added up so the caller can move its parameter index on. The
 * SQL text and the bindings visit the children in the same order, so the nth placeholder written
 * matches the nth value bound.
 */
package com.ibm.itim.workflow.model.type;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One field of a value object kept in several columns; each column is given
 * the whole field value and writes its own part of it.
 */
public class MultiColumn extends Column {

    private final Column[] columns;

    public MultiColumn(String name, Column[] columns) {
        super(name);
        this.columns = columns;
    }

    /**
     * Binding one value means binding it into every child, so this goes through the SET-list path
     * and drops the returned count.
     */
    void setValue(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        setValueInStatement(statement, parameterIndex, value);
    }

    int appendUpdateSql(boolean insertComma, StringBuffer buf) {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            // Only the first child follows the caller's comma flag; the later ones always get a
            // comma, so two children with insertComma false give "A = ?, B = ?".
            count += columns[i].appendUpdateSql(insertComma || i > 0, buf);
        }
        return count;
    }

    int appendWhereClauseSql(boolean insertAnd, StringBuffer buf, Object value) {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            int origLength = buf.length();
            count += columns[i].appendWhereClauseSql(insertAnd, buf, value);
            // Switches to AND as soon as any child has written text, so only the first non-empty
            // part follows the caller's flag.
            if (buf.length() != origLength) {
                insertAnd = true;
            }
        }
        return count;
    }

    int setValueInStatement(PreparedStatement statement, int argIndex, Object value)
            throws SQLException {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            // Adding count skips the positions used by earlier children; starting at 3 with two
            // one-position children binds 3 and 4 and returns 2.
            count += columns[i].setValueInStatement(statement, argIndex + count, value);
        }
        return count;
    }

    int setValueInStatement(PreparedStatement statement, int argIndex, Object value, Object origValue)
            throws SQLException {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            count += columns[i].setValueInStatement(statement, argIndex + count, value, origValue);
        }
        return count;
    }

    int setValueInWhereClause(PreparedStatement statement, int parameterIndex, Object value)
            throws SQLException {
        int count = 0;
        for (int i = 0; i < columns.length; i++) {
            // For a null value a plain Column returns 0, which matches its IS NULL text with no
            // placeholder, so the index does not move on.
            count += columns[i].setValueInWhereClause(statement, parameterIndex + count, value);
        }
        return count;
    }
}
