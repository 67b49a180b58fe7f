/*
 * Edits an operation activity node in the workflow designer applet. It shows the base activity
 * fields, a target-operation panel and an input-parameter table. setProperty loads an
 * ActivityDefinitionOperation into the base fields and both sub-panels. getProperty rebuilds it in
 * the same order: base fields, then the operation panel's update, then the parameter list.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinitionOperation;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

class PropsPanelNodeOperation extends PropsPanelNodeBasic {

    private OperationsPanel m_targetOpPanel;
    private ParamsTablePanel m_inputParamsPanel;
    /**
     * Holds the definition most recently loaded by setProperty or rebuilt by getProperty.
     */
    private ActivityDefinitionOperation m_actDefOp;

    PropsPanelNodeOperation(PropertiesDialog propsDialog) {
        super(propsDialog);
        // The sub-panels are created here, before addComponents is called.
        initComponents();
        addComponents();
    }

    protected void initComponents() {
        // The base class runs first, so the inherited labels and fields exist alongside the two
        // sub-panels.
        super.initComponents();
        m_targetOpPanel = new OperationsPanel(this);
        m_inputParamsPanel = new ParamsTablePanel(0);
    }

    /**
     * Builds a four-column grid with a weightless label column and stretching fields that span
     * three columns. Its rows are id, name, description, join/split, a separator, the target
     * operation, another separator and the parameter table.
     */
    protected JPanel createGeneralPanel() {

        int row = 0;
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel panel = new JPanel();
        panel.setBorder(AppletUtil.EMPTY_BORDER);
        panel.setLayout(gbl);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_idLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_idTF, panel, gbl, gbc, 1, row++, 3, 1);

        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_activityNameLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_activityNameTF, panel, gbl, gbc, 1, row++, 3, 1);

        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_descriptionLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_descriptionTF, panel, gbl, gbc, 1, row++, 3, 1);

        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_joinTypeLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1;
        // The join and split controls share one row, and their labels sit in columns 0 and 2. The
        // join buttons reuse the right inset of 5 set for their label.
        UIUtil.add(m_joinTypeRButtons, panel, gbl, gbc, 1, row, 1, 1);
        gbc.weightx = 0;
        UIUtil.add(m_splitTypeLabel, panel, gbl, gbc, 2, row, 1, 1);
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_splitTypeRButtons, panel, gbl, gbc, 3, row++, 1, 1);

        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(separator, panel, gbl, gbc, 0, row++, 4, 1);

        UIUtil.add(m_targetOpPanel, panel, gbl, gbc, 0, row++, 4, 1);

        separator = new JSeparator(SwingConstants.HORIZONTAL);
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(separator, panel, gbl, gbc, 0, row++, 4, 1);

        gbc.weightx = 1;
        // Only the parameter table gets vertical weight, so it absorbs any extra height.
        gbc.weighty = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_inputParamsPanel, panel, gbl, gbc, 0, row++, 4, 1);
        return panel;
    }

    void setProperty(Object property) {
        if (property == null) {
            // A null property is ignored, and the panels keep whatever they showed before.
            return;
        }
        super.setProperty(property);
        m_actDefOp = (ActivityDefinitionOperation) property;
        m_targetOpPanel.setData(m_actDefOp);
        List inputParams = m_actDefOp.getInputParameters();
        m_inputParamsPanel.setParams(inputParams);
    }

    Object getProperty() throws WfAppletException {
        m_actDefOp = (ActivityDefinitionOperation) super.getProperty();
        // The operation panel may return a different instance, so its result replaces m_actDefOp.
        m_actDefOp = m_targetOpPanel.getDataUpdate(m_actDefOp);
        List inputParams = m_inputParamsPanel.getParams();
        // A null list from the table is stored as an empty Vector, so the definition never
        // receives null parameters.
        m_actDefOp.setInputParameters((inputParams == null) ? new Vector() : inputParams);
        return m_actDefOp;
    }

    /**
     * Exposes the input-parameter table.
     */
    protected ParamsTablePanel getParamsPanel() {
        return m_inputParamsPanel;
    }
}
