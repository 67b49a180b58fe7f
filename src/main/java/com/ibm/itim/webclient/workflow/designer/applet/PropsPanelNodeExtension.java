/*
 * Builds the property panel of an extension node and moves its settings between the dialog's
 * widgets and an ActivityDefinitionApplication. setProperty fills the combo box with the sorted
 * extension names, selects the node's current extension and shows the node's input parameters.
 * While it does so, m_updating stays true so that actionPerformed ignores the combo box events it
 * causes. A later pick by the user loads that extension into m_newExtension and shows its input
 * parameters. getProperty requires a selection, then always writes back the edited input
 * parameters, and writes the application and output parameters only if another extension was
 * picked.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinitionApplication;
import com.ibm.itim.workflow.definition.WorkflowExtensions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implementation for the extension node's GUI: the basic fields, the
 * workflow extension the node runs, chosen from those the server offers, and
 * the extension's input parameters. Choosing another extension takes its
 * application and parameters.
 */
class PropsPanelNodeExtension extends PropsPanelNodeBasic implements ActionListener {

    /**
     * Holds extension names (strings); its action events go to actionPerformed of this panel.
     */
    private JComboBox m_extensionCB;
    private ParamsTablePanel m_inputParamsPanel;
    /**
     * Fetched by the first setProperty and reused by later ones, so the server is asked once per
     * panel.
     */
    private WorkflowExtensions m_extensions;
    /**
     * The node being edited; getProperty replaces it with the object the base panel returns.
     */
    private ActivityDefinitionApplication m_actDefApp;
    // the extension chosen since setProperty, or null
    private ActivityDefinitionApplication m_newExtension;
    /**
     * True only inside setProperty's refill, so programmatic changes to the combo box don't
     * overwrite m_newExtension or the parameter table.
     */
    private boolean m_updating = false;

    PropsPanelNodeExtension(PropertiesDialog propsDialog) {
        super(propsDialog);
        initComponents();
        addComponents();
    }

    protected void initComponents() {
        super.initComponents();
        m_extensionCB = new JComboBox();
        m_extensionCB.addActionListener(this);
        m_inputParamsPanel = new ParamsTablePanel(0);
    }

    protected JPanel createGeneralPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(AppletUtil.EMPTY_BORDER);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        int row = 0;

        row = addRow(panel, gbl, gbc, row, m_idLabel, m_idTF);
        row = addRow(panel, gbl, gbc, row, m_activityNameLabel, m_activityNameTF);
        row = addRow(panel, gbl, gbc, row, m_descriptionLabel, m_descriptionTF);
        row = addRow(panel, gbl, gbc, row, m_joinTypeLabel, m_joinTypeRButtons);
        row = addRow(panel, gbl, gbc, row, m_splitTypeLabel, m_splitTypeRButtons);
        row = addRow(panel, gbl, gbc, row, new JLabel(AppletUtil.getI18NLabelRequired("extension")), m_extensionCB); //$NON-NLS-1$

        // The filler panel spans both columns and takes all spare height, so the rows stay at the
        // top.
        gbc.weighty = 1;
        UIUtil.add(new JPanel(), panel, gbl, gbc, 0, row, 2, 1);
        return panel;
    }

    protected JPanel createParamsPanel() {
        JPanel panel = new JPanel();
        panel.setBorder(AppletUtil.EMPTY_BORDER);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        UIUtil.add(m_inputParamsPanel, panel, gbl, gbc, 0, 0, 1, 1);
        return panel;
    }

    /**
     * Puts the label in column 0 with no spare width and the field in column 1 with all of it,
     * then returns the next free row, e.g. 0 becomes 1.
     */
    private int addRow(JPanel panel, GridBagLayout gbl, GridBagConstraints gbc, int row,
            JLabel label, Component field) {
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(field, panel, gbl, gbc, 1, row, 1, 1);
        return row + 1;
    }

    void setProperty(Object property) {
        // A null property leaves every widget as it was.
        if (property == null) {
            return;
        }
        super.setProperty(property);
        m_actDefApp = (ActivityDefinitionApplication) property;
        // Forgets an earlier pick, so getProperty keeps the node's application unless the user
        // picks again.
        m_newExtension = null;

        m_updating = true;
        try {
            m_extensionCB.removeAllItems();
            if (m_extensions == null) {
                m_extensions = WfDesignerCommunicator.getInstance().getWorkflowExtension();
            }
            // Copied into a new list so the sort doesn't reorder the collection held by
            // m_extensions.
            List names = new ArrayList(m_extensions.getExtensionNames());
            Collections.sort(names);
            for (int i = 0; i < names.size(); i++) {
                m_extensionCB.addItem(names.get(i));
            }
            // A node without an application gets no lookup, and so no selection.
            String currentId = (m_actDefApp.getApplication() == null) ? null
                    : m_extensions.getExtensionId(m_actDefApp);
            // addItem selects the first item added to an empty box, so the selection is cleared
            // here. A current id that isn't in the list changes nothing, and getProperty then
            // throws missingExtension.
            m_extensionCB.setSelectedIndex(-1);
            if (currentId != null) {
                m_extensionCB.setSelectedItem(currentId);
            }
        } catch (WfAppletException e) {
            // The list may be left partial or empty, but the node's parameters are still shown
            // below.
            AppletUtil.takeCareWfAppletException(this, e);
        } finally {
            m_updating = false;
        }
        // Outside the try, so this runs even after a failed fetch.
        m_inputParamsPanel.setParams(m_actDefApp.getInputParameters());
    }

    Object getProperty() throws WfAppletException {
        if (m_extensionCB.getSelectedItem() == null) {
            throw new WfAppletException("missingExtension"); //$NON-NLS-1$
        }
        // The table is read before the base panel rebuilds m_actDefApp.
        List inputParams = m_inputParamsPanel.getParams();
        m_actDefApp = (ActivityDefinitionApplication) super.getProperty();
        if (m_newExtension != null) {
            // Taken only after a pick in this session; otherwise the node's application and output
            // parameters stay as loaded.
            m_actDefApp.setApplication(m_newExtension.getApplication());
            List outputParams = m_newExtension.getOutputParameters();
            // A null list becomes an empty Vector, so the node never holds null output parameters.
            m_actDefApp.setOutputParameters((outputParams == null) ? new Vector() : outputParams);
        }
        m_actDefApp.setInputParameters(inputParams);
        return m_actDefApp;
    }

    public void actionPerformed(ActionEvent e) {
        // Events from setProperty, removeAllItems or a cleared selection are ignored.
        if (m_updating || m_extensionCB.getSelectedItem() == null) {
            return;
        }
        // a copy of the chosen extension, whose parameters are then edited here
        m_newExtension = m_extensions.getExtension((String) m_extensionCB.getSelectedItem());
        // An unknown name gives null, so the table stays as it was and getProperty keeps the old
        // application.
        if (m_newExtension != null) {
            m_inputParamsPanel.setParams(m_newExtension.getInputParameters());
        }
    }
}
