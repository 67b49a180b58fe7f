/*
 * Shows the rows of a wrapped table model in sorted order through an array that maps each shown
 * row to a row of the wrapped model. Column queries pass straight through, while cell reads,
 * writes and editability go through that array. Any change in the wrapped model rebuilds the array
 * and sorts it again, then reports the whole table as changed. A header click picks the sort
 * column and direction, sorts, and reports the whole table as changed too.
 */
package com.ibm.itim.util.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by a column. Clicking a
 * column header sorts by that column; clicking it again reverses the order.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;

    /**
     * indexes[viewRow] is the wrapped model's row; its length must equal that model's row count,
     * which reallocateIndexes restores after every model change.
     */
    private Integer[] indexes = new Integer[0];

    /**
     * -1 means no column is chosen yet, so rows keep the wrapped model's order.
     */
    private int sortColumn = -1;

    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    public TableModel getModel() {
        return model;
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        // Every row argument is a shown row and is translated through indexes before reaching the
        // wrapped model.
        return model.isCellEditable(indexes[row].intValue(), column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(indexes[row].intValue(), column);
    }

    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, indexes[row].intValue(), column);
    }

    public void tableChanged(TableModelEvent e) {
        // The event's details are ignored: rows may have been added or removed, so the mapping is
        // rebuilt and listeners hear of a full change because every row may have moved.
        reallocateIndexes();
        fireTableChanged(new TableModelEvent(this));
    }

    /**
     * Sorts the rows by the column whose header is clicked.
     */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                int column = table.convertColumnIndexToModel(viewColumn);
                // A click right of the last column gives -1 and is ignored.
                if (column != -1) {
                    // Sorting on column 0 and clicking column 2 sorts column 2 ascending; clicking
                    // column 2 again makes it descending.
                    ascending = (column == sortColumn) ? !ascending : true;
                    sortColumn = column;
                    sort();
                    fireTableChanged(new TableModelEvent(TableSorter.this));
                }
            }
        });
    }

    private void reallocateIndexes() {
        indexes = new Integer[model.getRowCount()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = new Integer(i);
        }
        sort();
    }

    private void sort() {
        // Also skips sorting when the wrapped model has fewer columns than the remembered sort
        // column.
        if (sortColumn < 0 || sortColumn >= model.getColumnCount())
            return;
        Arrays.sort(indexes, new Comparator() {
            public int compare(Object a, Object b) {
                Object va = model.getValueAt(((Integer) a).intValue(), sortColumn);
                Object vb = model.getValueAt(((Integer) b).intValue(), sortColumn);
                int result;
                // A null sorts before any value in ascending order; two nulls are equal.
                if (va == null || vb == null)
                    result = (va == null ? (vb == null ? 0 : -1) : 1);
                else if (va instanceof Comparable && va.getClass() == vb.getClass())
                    result = ((Comparable) va).compareTo(vb);
                else
                    result = va.toString().compareToIgnoreCase(vb.toString());
                // Descending order negates the result of the comparison made above: values of one
                // Comparable class use compareTo, and any other pair is compared as text, ignoring
                // case, so Integer 10 against String "9" compares "10" with "9" and puts 10 first.
                return ascending ? result : -result;
            }
        });
    }
}
