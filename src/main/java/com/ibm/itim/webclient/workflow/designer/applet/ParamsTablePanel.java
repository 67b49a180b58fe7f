package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.Parameter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Table of the input (type 0) or output (type 1) parameters of an activity or
 * of the whole process. Each row shows a parameter's id, data type and value:
 * the expression of an expression-based parameter, else the id of the
 * relevant data the parameter is bound to. The value may be edited unless the
 * panel is read-only.
 */
class ParamsTablePanel extends JPanel {

    /**
     * This is the index of the value column. It must match the order of columnNames.
     */
    private static final int COL_VALUE = 2;

    private boolean m_editable;
    private List m_params = new Vector();

    private DefaultTableModel m_tableModel;
    private JTable m_table;

    ParamsTablePanel(int paramType) {
        // By default there is no title and the values are editable.
        this(paramType, false, true);
    }

    ParamsTablePanel(int paramType, boolean showTitle) {
        this(paramType, showTitle, true);
    }

    /**
     * @param paramType 0 for input parameters, 1 for output parameters
     * @param showTitle whether a title label is shown above the table
     * @param editable whether the parameter values may be edited
     */
    ParamsTablePanel(int paramType, boolean showTitle, boolean editable) {
        m_editable = editable;

        Object[] columnNames = { AppletUtil.getI18NLabel("paramId"), //$NON-NLS-1$
                AppletUtil.getI18NLabel("paramType"), //$NON-NLS-1$
                AppletUtil.getI18NLabel("paramValue") }; //$NON-NLS-1$
        m_tableModel = new DefaultTableModel(columnNames, 0) {
            public boolean isCellEditable(int row, int column) {
                // Only the value column can ever be edited, and only in an editable panel.
                return m_editable && column == COL_VALUE;
            }
        };
        m_table = new JTable(m_tableModel);
        m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_table.getTableHeader().setReorderingAllowed(false);
        m_table.setPreferredScrollableViewportSize(new Dimension(300, 80));

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;

        if (showTitle) {
            gbc.weightx = 1;
            gbc.weighty = 0;
            UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
            // Any paramType other than 0 is titled as output parameters.
            String title = (paramType == 0) ? "inputParameters" : "outputParameters"; //$NON-NLS-1$ //$NON-NLS-2$
            UIUtil.add(new JLabel(AppletUtil.getI18NLabel(title)), this, gbl, gbc, 0, row++, 1, 1);
        }

        gbc.weightx = 1;
        gbc.weighty = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(new JScrollPane(m_table), this, gbl, gbc, 0, row++, 1, 1);
    }

    /**
     * Shows the given parameters. The list is kept, and getParams writes the
     * edited values back into its parameters.
     */
    void setParams(List params) {
        // The edit in progress is cancelled so that the old editor's text is not written into a
        // row of the new parameters.
        if (m_table.isEditing()) {
            m_table.getCellEditor().cancelCellEditing();
        }
        // The list is kept as given, not copied. getParams writes into its Parameter objects.
        m_params = (params == null) ? new Vector() : params;
        m_tableModel.setRowCount(0);
        for (int i = 0; i < m_params.size(); i++) {
            Parameter param = (Parameter) m_params.get(i);
            // When a parameter has both, the expression is shown instead of the relevant data id.
            String value = (param.getExpression() != null) ? param.getExpression() : param.getRelevantDataID();
            m_tableModel.addRow(new Object[] { param.getId(), param.getType(), value });
        }
    }

    /**
     * Writes the edited values into the parameters and returns them.
     *
     * @throws WfAppletException if a parameter is left without a value
     */
    List getParams() throws WfAppletException {
        // Editing is stopped first so the text still being typed reaches the model before the
        // values are read.
        if (m_table.isEditing()) {
            m_table.getCellEditor().stopCellEditing();
        }
        for (int i = 0; i < m_params.size(); i++) {
            Parameter param = (Parameter) m_params.get(i);
            String value = getValueAt(i);
            // Parameters in earlier rows have already been updated when this is thrown.
            if (value == null) {
                throw new WfAppletException("missingParamValue", new Object[] { param.getId() }); //$NON-NLS-1$
            }
            // A parameter keeps its kind: an expression stays an expression and a binding stays a
            // binding.
            if (param.getExpression() != null) {
                param.setExpression(value);
            } else {
                param.setRelevantDataID(value);
            }
        }
        // The returned Vector is new, but it holds the same Parameter objects as m_params.
        return new Vector(m_params);
    }

    /**
     * Returns the relevant data ids that the parameters in the table are bound
     * to, as currently shown.
     */
    List getValues() {
        List values = new ArrayList();
        for (int i = 0; i < m_params.size(); i++) {
            Parameter param = (Parameter) m_params.get(i);
            String value = getValueAt(i);
            // Expression parameters and blank values are left out, and duplicate ids are kept.
            if (param.getExpression() == null && value != null) {
                values.add(value);
            }
        }
        return values;
    }

    // the trimmed value in a row, or null when it is blank
    private String getValueAt(int row) {
        Object value = m_tableModel.getValueAt(row, COL_VALUE);
        // For example, "  x " gives "x", and "   " gives null.
        if (value == null || value.toString().trim().equals("")) { //$NON-NLS-1$
            return null;
        }
        return value.toString().trim();
    }
}
