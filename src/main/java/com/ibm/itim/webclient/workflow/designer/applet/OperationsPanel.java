package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionOperation;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The target of an operation node: whether the operation is static or runs on
 * an entity, the entity type and profile whose operations are offered, the
 * relevant data that holds the entity of an entity operation, and the
 * operation itself. The operations are fetched from the server when the
 * operation list is opened; choosing one puts its input parameters into the
 * node's parameters table.
 */
class OperationsPanel extends JPanel implements ActionListener, PopupMenuListener {

    private PropsPanelNodeOperation m_propsPanel;

    private WfOpTypeRButtons m_opTypeRButtons;
    private EntityComboBoxes m_entityComboBs;
    private JComboBox m_entityRefCB;
    private JComboBox m_operationCB;

    // the operations (ActivityDefinitionOperation) in the operation combo box, once loaded
    private Vector m_operations = new Vector();
    // what the loaded operations were fetched for
    private String m_loadedFor;
    /**
     * While this is true, actionPerformed ignores events. This keeps programmatic filling of the
     * combo boxes from counting as a user choice and overwriting the parameters table.
     */
    private boolean m_updating = false;

    OperationsPanel(PropsPanelNodeOperation propsPanel) {
        m_propsPanel = propsPanel;

        m_opTypeRButtons = new WfOpTypeRButtons();
        // A new panel starts as an entity ("EO") operation. "SO" marks a static one.
        m_opTypeRButtons.getNonStaticRB().setSelected(true);
        m_entityComboBs = new EntityComboBoxes();
        m_entityRefCB = new JComboBox();
        m_operationCB = new JComboBox();

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        int row = 0;
        row = addRow(gbl, gbc, row, "operationType", m_opTypeRButtons); //$NON-NLS-1$
        row = addRow(gbl, gbc, row, "entityType", m_entityComboBs.getEntityTypeCB()); //$NON-NLS-1$
        row = addRow(gbl, gbc, row, "entity", m_entityComboBs.getEntityCB()); //$NON-NLS-1$
        row = addRow(gbl, gbc, row, "entityReference", m_entityRefCB); //$NON-NLS-1$
        row = addRow(gbl, gbc, row, "operation", m_operationCB); //$NON-NLS-1$

        m_opTypeRButtons.getStaticRB().addActionListener(this);
        m_opTypeRButtons.getNonStaticRB().addActionListener(this);
        m_operationCB.addActionListener(this);
        m_operationCB.addPopupMenuListener(this);
    }

    private int addRow(GridBagLayout gbl, GridBagConstraints gbc, int row, String labelKey, Component c) {
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(new JLabel(AppletUtil.getI18NLabel(labelKey)), this, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(c, this, gbl, gbc, 1, row, 1, 1);
        return row + 1;
    }

    /**
     * Shows the target of the given operation activity.
     */
    void setData(ActivityDefinitionOperation actDefOp) {
        // Set before the combo boxes change and cleared in finally, so an exception cannot leave
        // events blocked.
        m_updating = true;
        try {
            // The operation type is compared ignoring case here, while getDataUpdate compares the
            // radio-button code "SO" exactly.
            boolean isStatic = ActivityDefinitionOperation.TYPE_STATIC.equalsIgnoreCase(actDefOp.getOperationType());
            m_opTypeRButtons.setOpType(isStatic ? "SO" : "EO"); //$NON-NLS-1$ //$NON-NLS-2$
            m_entityComboBs.setEntityType(actDefOp.getEntityType());
            m_entityComboBs.setEntity(actDefOp.getEntityName());

            // The references are filled even for a static operation, so switching to an entity
            // operation finds the list ready. The box is only disabled.
            fillEntityRefs(actDefOp.getEntityID());
            m_entityRefCB.setEnabled(!isStatic);

            // the current operation is shown alone until the list is opened
            m_operations = new Vector();
            // Clearing this forces the next opening of the list to fetch. With m_operations empty,
            // operationSelected ignores the lone current name, so the parameters table is kept.
            m_loadedFor = null;
            m_operationCB.removeAllItems();
            String opName = actDefOp.getOperationName();
            if (opName != null) {
                m_operationCB.addItem(opName);
                m_operationCB.setSelectedItem(opName);
            }
        } finally {
            m_updating = false;
        }
    }

    /**
     * Writes the chosen target into the given operation activity.
     *
     * @throws WfAppletException if no operation or, for an entity operation,
     *             no entity reference is chosen
     */
    ActivityDefinitionOperation getDataUpdate(ActivityDefinitionOperation actDefOp) throws WfAppletException {
        // The entity type and entity are written as chosen and may be null. Only the operation
        // and, for an entity operation, the reference are required.
        boolean isStatic = m_opTypeRButtons.getOpType().equals("SO"); //$NON-NLS-1$
        Object opName = m_operationCB.getSelectedItem();
        if (opName == null) {
            throw new WfAppletException("missingOperation"); //$NON-NLS-1$
        }
        actDefOp.setOperationName(opName.toString());
        actDefOp.setOperationType(isStatic ? ActivityDefinitionOperation.TYPE_STATIC
                : ActivityDefinitionOperation.TYPE_ENTITY);
        actDefOp.setEntityType(m_entityComboBs.getEntityType());
        actDefOp.setEntityName(m_entityComboBs.getEntity());
        if (isStatic) {
            // A static operation never keeps an entity reference.
            actDefOp.setEntityID(null);
        } else {
            Object entityRef = m_entityRefCB.getSelectedItem();
            if (entityRef == null) {
                throw new WfAppletException("missingEntityReference"); //$NON-NLS-1$
            }
            actDefOp.setEntityID(entityRef.toString());
        }
        return actDefOp;
    }

    // fills the entity reference combo box with the ids of the process's relevant data
    private void fillEntityRefs(String selectedId) {
        m_entityRefCB.removeAllItems();
        ProcessDefinition pd = WfDesignerApplet.getPD();
        Collection relData = (pd == null) ? null : pd.getRelevantData();
        if (relData != null) {
            for (Iterator i = relData.iterator(); i.hasNext();) {
                m_entityRefCB.addItem(((RelevantDataDefinition) i.next()).getId());
            }
        }
        // A null id clears the selection. An id not in the list leaves the first relevant data
        // selected, as Swing selects the first item added.
        m_entityRefCB.setSelectedItem(selectedId);
    }

    // loads the operations for the chosen operation type and entity, unless already loaded
    private void loadOperations() {
        boolean isStatic = m_opTypeRButtons.getStaticRB().isSelected();
        String entityType = m_entityComboBs.getEntityType();
        String entity = m_entityComboBs.getEntity();
        // The key changes when the operation type, entity type or entity changes, and a change
        // triggers a new fetch. A null entity gives a key ending in "/null".
        String key = isStatic + "/" + entityType + "/" + entity; //$NON-NLS-1$ //$NON-NLS-2$
        // Nothing is fetched without an entity type, so the list keeps what it shows.
        if (entityType == null || key.equals(m_loadedFor)) {
            return;
        }

        Vector operations;
        try {
            operations = WfDesignerCommunicator.getInstance().getOperations(entityType, entity, isStatic);
        } catch (WfAppletException e) {
            AppletUtil.takeCareWfAppletException(UIUtil.getParentDialog(this), e);
            // m_loadedFor is left unchanged, so the next opening of the list tries again.
            return;
        }
        m_operations = (operations == null) ? new Vector() : operations;
        m_loadedFor = key;

        m_updating = true;
        try {
            Object selected = m_operationCB.getSelectedItem();
            m_operationCB.removeAllItems();
            for (Iterator i = m_operations.iterator(); i.hasNext();) {
                m_operationCB.addItem(getOperationName((ActivityDefinitionOperation) i.next()));
            }
            // The earlier choice is kept if its name is among the loaded operations. Otherwise the
            // first operation stays selected, and a null choice clears the selection. Events are
            // blocked, so the parameters table is not refilled until the user picks.
            m_operationCB.setSelectedItem(selected);
        } finally {
            m_updating = false;
        }
    }

    // the servlet passes an operation's name as the name of the activity it builds for it
    private static String getOperationName(ActivityDefinition opDef) {
        return opDef.getName();
    }

    // puts the input parameters of the chosen operation into the parameters table
    private void operationSelected() {
        int index = m_operationCB.getSelectedIndex();
        // Indexes past m_operations occur when only the current name from setData is shown and
        // nothing has been loaded.
        if (index < 0 || index >= m_operations.size()) {
            return;
        }
        ActivityDefinitionOperation opDef = (ActivityDefinitionOperation) m_operations.get(index);
        List params = opDef.getInputParameters();
        // The new Vector holds the same Parameter objects. Values edited in the table are later
        // written into the loaded operation's parameters.
        m_propsPanel.getParamsPanel().setParams((params == null) ? new Vector() : new Vector(params));
    }

    public void actionPerformed(ActionEvent e) {
        if (m_updating) {
            return;
        }
        Object src = e.getSource();
        if (src == m_operationCB) {
            operationSelected();
        } else {
            // the operation type changed
            m_entityRefCB.setEnabled(m_opTypeRButtons.getNonStaticRB().isSelected());
        }
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // Operations are fetched only when the list is opened, and not again for the same key.
        loadOperations();
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
