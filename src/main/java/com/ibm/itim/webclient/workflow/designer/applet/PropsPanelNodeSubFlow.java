/*
 * Builds the property panel of a subflow node and moves the called workflow between a combo box
 * and an ActivityDefinitionSubFlow. On each call, setProperty asks the designer communicator for
 * the workflows of the applet's custom process and service type. It lists them and selects the one
 * whose DN equals the node's definition id. getProperty requires a selection, then stores that
 * workflow's DN as the definition id on the object the base panel returns.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.webclient.workflow.designer.WfInfo;
import com.ibm.itim.workflow.definition.ActivityDefinitionSubFlow;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implementation for the subflow node's GUI: the basic fields and the
 * workflow that the node calls, chosen from the workflows the server offers.
 */
class PropsPanelNodeSubFlow extends PropsPanelNodeBasic {

    /**
     * Items are WfInfo objects; the DN of the selected item becomes the node's definition id.
     */
    private JComboBox m_subflowCB;
    private ActivityDefinitionSubFlow m_actDefSubFlow;

    PropsPanelNodeSubFlow(PropertiesDialog propsDialog) {
        super(propsDialog);
        initComponents();
        addComponents();
    }

    protected void initComponents() {
        super.initComponents();
        m_subflowCB = new JComboBox();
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
        row = addRow(panel, gbl, gbc, row, new JLabel(AppletUtil.getI18NLabelRequired("subflow")), m_subflowCB); //$NON-NLS-1$

        // the rows keep to the top
        gbc.weighty = 1;
        UIUtil.add(new JPanel(), panel, gbl, gbc, 0, row, 2, 1);
        return panel;
    }

    /**
     * Label in column 0 with no spare width, field in column 1 with all of it; returns the next
     * free row.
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
        // A null property leaves the list and the selection as they were.
        if (property == null) {
            return;
        }
        super.setProperty(property);
        m_actDefSubFlow = (ActivityDefinitionSubFlow) property;

        // Cleared first, so a failed fetch leaves an empty box and not the previous node's list.
        m_subflowCB.removeAllItems();
        WfDesignerApplet applet = AppletUtil.getApplet();
        Object result = WfDesignerCommunicator.getInstance().getSubFlowList(
                applet.getCustomProcessInfoDN(), applet.getServiceType());
        // Either the timed-out session is handled by checkSessionTimedOut or the server's message
        // is shown. In both cases the box stays empty, so getProperty throws missingSubflow.
        if (result instanceof ErrorObject) {
            if (!AppletUtil.checkSessionTimedOut(this, (ErrorObject) result)) {
                UIUtil.showErrorMsgDialog(this, ((ErrorObject) result).getErrorMsg(), AppletUtil.getLocale());
            }
            return;
        }
        // Every element must be a WfInfo, or the cast below throws ClassCastException.
        if (result != null) {
            for (Iterator i = ((Collection) result).iterator(); i.hasNext();) {
                m_subflowCB.addItem(i.next());
            }
        }
        // nothing is chosen unless the node already calls one of the workflows
        m_subflowCB.setSelectedIndex(-1);
        String defId = m_actDefSubFlow.getDefID();
        // The loop doesn't stop at a match, so if two items share the DN the later one stays
        // selected.
        for (int i = 0; i < m_subflowCB.getItemCount(); i++) {
            if (((WfInfo) m_subflowCB.getItemAt(i)).getDN().equals(defId)) {
                m_subflowCB.setSelectedIndex(i);
            }
        }
    }

    Object getProperty() throws WfAppletException {
        // Null when the list was empty or nothing matched the node's definition id.
        WfInfo wfInfo = (WfInfo) m_subflowCB.getSelectedItem();
        if (wfInfo == null) {
            throw new WfAppletException("missingSubflow"); //$NON-NLS-1$
        }
        // The base fields are written first, then the definition id is set on that same object.
        m_actDefSubFlow = (ActivityDefinitionSubFlow) super.getProperty();
        m_actDefSubFlow.setDefID(wfInfo.getDN());
        return m_actDefSubFlow;
    }
}
