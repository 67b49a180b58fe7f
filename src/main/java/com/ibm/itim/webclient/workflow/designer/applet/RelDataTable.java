package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Table of the relevant data of a workflow, one row per relevant data
 * definition held by its RelDataTableModel. One row is selected at a time.
 */
class RelDataTable extends JTable {

    private RelDataTableModel m_model;

    RelDataTable(RelDataTableModel model) {
        super(model);
        m_model = model;
        // Only one row can be selected, so getSelectedRelData has a single answer.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Returns the relevant data of the selected row, or <code>null</code>
     * when no row is selected.
     */
    RelevantDataDefinition getSelectedRelData() {
        int row = getSelectedRow();
        if (row == -1) {
            return null;
        }
        // The selected view row is passed to the model unchanged; this holds while the table has
        // no row sorter.
        return m_model.getRelData(row);
    }
}
