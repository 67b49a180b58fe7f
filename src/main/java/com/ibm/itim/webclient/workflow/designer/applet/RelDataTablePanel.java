/*
 * Shows a workflow's relevant-data definitions in a table backed by RelDataTableModel and lets the
 * user add, modify or delete them, or, in read-only mode, only view details. The constructor
 * creates the components, registers this panel as the listener of its buttons, then lays them out.
 * The readOnly flag decides which buttons exist, so only those are created, registered and placed.
 * Every edit goes through one shared RelDataDetailDialog: the panel loads it, shows it, reads the
 * result back and pushes it into the model. manageReferentialIntegrity uses a map from old to new
 * ids to rewrite the relevant-data ids of activity parameters.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.RelevantDataDefinition;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class RelDataTablePanel extends JPanel implements ActionListener
{
    /**
     * Message key looked up through getI18NErrorMessage when modify, delete or details runs with
     * no table row selected.
     */
    private static final String SELECT_REL_DATA_FIRST = "relDataHasToBeSelectedFirst";

    private PDLogger traceLogger = JLogUtil.getTraceLogger(RelDataTablePanel.class);

    /**
     * Fixed in the constructor before initComponents runs; when true only the details button is
     * created and the other three stay null, otherwise the reverse.
     */
    private boolean m_readOnly = false;
    private RelDataTable m_relDataTable;
    private RelDataTableModel m_relDataTableModel;
    private JButton m_addButton;
    private JButton m_modifyButton;
    private JButton m_deleteButton;
    private JButton m_detailsButton;

    /**
     * Passed to the detail dialog, and asked whether a relevant-data id is referenced by a
     * parameter before modify or delete in an entitlement workflow.
     */
    private RelDataInterface m_relDataInterface;

    /**
     * One dialog reused for add, modify and details; each action resets its content through
     * setRelData before showing it.
     */
    private RelDataDetailDialog m_detailDialog;

    RelDataTablePanel (String labelStr, RelDataInterface dialogWfProps)
    {
        // Defaults to an editable panel.
        this(labelStr, dialogWfProps, false);
    }

    RelDataTablePanel (String labelStr, RelDataInterface dialogWfProps, boolean readOnly)
    {
        m_relDataInterface = dialogWfProps;
        m_readOnly = readOnly;

        // Must run before addListeners and addComponents, because both use the buttons and table
        // it creates.
        initComponents();
        addListeners();
        addComponents(labelStr);
    }

    void setRelDataCol(Collection relDataCol)
    {
        // Replaces the model's content; the table shows whatever the model holds.
        m_relDataTableModel.setRelDataCol(relDataCol);
    }

    Vector getRelDataVector()
    {
        return m_relDataTableModel.getRelDataVector();
    }

    protected Map getRelDataVectorChanges()
    {
        return m_relDataTableModel.getRelDataVectorChanges();
    }

    RelDataTable getTable()
    {
        return m_relDataTable;
    }

    boolean isUniqueId(String id)
    {
        // A null id is rejected rather than treated as unique.
        if (id == null) {
            throw new IllegalArgumentException("id is null");
        }
        // Linear scan with a case-sensitive exact match; an empty table makes every id unique.
        Vector v = m_relDataTableModel.getRelDataVector();
        for (Iterator i = v.iterator() ; i.hasNext() ;) {
            RelevantDataDefinition relDataDef = (RelevantDataDefinition) i.next();
            String relDataId = relDataDef.getId();
            if (relDataId.equals(id)) {
                return false;
            }
        }

        return true;
    }


    /*
     * @return true if Subject has already been added to the relevant data list, false otherwise
     */
    boolean isSubjectAdded()
    {
        // The context is matched case-insensitively, so "subject" or "SUBJECT" also count; entries
        // with a null context are skipped and an empty table gives false.
        Vector v = m_relDataTableModel.getRelDataVector();
        for (Iterator i = v.iterator() ; i.hasNext() ;) {
            RelevantDataDefinition relDataDef = (RelevantDataDefinition) i.next();
            String context = relDataDef.getContext();
            if (context != null) {
                if (context.equalsIgnoreCase("Subject")) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean isRequesteeAdded()
    {
        // Same scan as isSubjectAdded, looking for the "Requestee" context.
        Vector v = m_relDataTableModel.getRelDataVector();
        for (Iterator i = v.iterator() ; i.hasNext() ;) {
            RelevantDataDefinition relDataDef = (RelevantDataDefinition) i.next();
            String context = relDataDef.getContext();
            if (context != null) {
                if (context.equalsIgnoreCase("Requestee")) {
                    return true;
                }
            }
        }

        return false;
    }

    boolean isBothAdded()
    {
        // True only when one entry's own context is "Both"; a Subject entry plus a Requestee entry
        // does not count.
        Vector v = m_relDataTableModel.getRelDataVector();
        for (Iterator i = v.iterator() ; i.hasNext() ;) {
            RelevantDataDefinition relDataDef = (RelevantDataDefinition) i.next();
            String context = relDataDef.getContext();
            if (context != null) {
                if (context.equalsIgnoreCase("Both")) {
                    return true;
                }
            }
        }

        return false;
    }

    private void initComponents()
    {
        m_relDataTableModel = new RelDataTableModel();
        // The table is built on the same model the panel queries and updates, so model changes
        // show in the table.
        m_relDataTable = new RelDataTable(m_relDataTableModel);

        if (m_readOnly) {
            m_detailsButton = UIUtil.createJButton(AppletUtil.getI18NLabel("details"), AppletUtil.SMALL_BUTTON_MARGIN);
        } else {
            m_addButton = UIUtil.createJButton(AppletUtil.getI18NLabel("add"), AppletUtil.SMALL_BUTTON_MARGIN);
            m_modifyButton = UIUtil.createJButton(AppletUtil.getI18NLabel("modify"), AppletUtil.SMALL_BUTTON_MARGIN);
            m_deleteButton = UIUtil.createJButton(AppletUtil.getI18NLabel("delete"), AppletUtil.SMALL_BUTTON_MARGIN);
        }

        // Built once here and shared by every later add, modify and details action.
        m_detailDialog = new RelDataDetailDialog(m_relDataInterface);

    }

    private void addListeners()
    {
        if (m_readOnly) {
            m_detailsButton.addActionListener(this);
        } else {
            m_addButton.addActionListener(this);
            m_modifyButton.addActionListener(this);
            m_deleteButton.addActionListener(this);
        }
    }

    private void addComponents(String labelStr)
    {
        // Row 0 holds the caption label, which takes the spare width, with the buttons at its
        // right. Row 1 is the scrolling table across both columns and takes all spare height. Row
        // 2 is the context description label.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        int row = 0;

        gbc.weightx = 1;
        gbc.weighty = 0;
        JLabel label = new JLabel(labelStr);
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);//top,left,bottom,right
        UIUtil.add(label, this, gbl, gbc,
                0, row,
                1, 1);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);//top,left,bottom,right
        // row++ places the buttons on row 0 and moves on to row 1 for the table.
        UIUtil.add(getButtonsPanel(), this, gbl, gbc,
                1, row++,
                1, 1);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        JScrollPane sc = new JScrollPane(m_relDataTable);
        gbc.weightx = 1;
        gbc.weighty = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);//top,left,bottom,right
        // weighty 1 only here, so resizing the panel gives all extra height to the table.
        UIUtil.add(sc, this, gbl, gbc,
                0, row++,
                2, 1);

        gbc.weightx = 0;
        gbc.weighty = 0;
        label = new JLabel(AppletUtil.getI18NLabel("contextDescription"));
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);//top,left,bottom,right
        UIUtil.add(label, this, gbl, gbc,
                0, row++,
                2, 1);

    }
    private JPanel getButtonsPanel()
    {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel panel = new JPanel();
        panel.setLayout(gbl);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;

        // A 5-pixel left inset separates the buttons, which sit side by side in columns 0 to 2.
        UIUtil.setInsets(gbc.insets, 0, 5, 0, 0);//top,left,bottom,right
        if (m_readOnly) {
            UIUtil.add(m_detailsButton, panel, gbl, gbc,
                    0, 1,
                    1, 1);
        } else {
            UIUtil.add(m_addButton, panel, gbl, gbc,
                    0, 1,
                    1, 1);
            UIUtil.add(m_modifyButton, panel, gbl, gbc,
                    1, 1,
                    1, 1);
            UIUtil.add(m_deleteButton, panel, gbl, gbc,
                    2, 1,
                    1, 1);
        }

        return panel;
    }

    private void doAdd()
    {
        // null with editable mode gives the dialog an empty form for a new entry.
        m_detailDialog.setRelData(null, false);
        m_detailDialog.showThisDialog();

        // Read after showThisDialog returns; a null result leaves the table unchanged.
        RelevantDataDefinition relData = m_detailDialog.getRelData();
        if (relData != null) {
            m_relDataTableModel.addRelData(relData);
        }
    }

    private void doModify()
    {
        int selectedRow = m_relDataTable.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, so an error is shown and the dialog is
        // not opened.
        if (selectedRow == -1) {
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage(SELECT_REL_DATA_FIRST), AppletUtil.getLocale());
            return;
        }
        RelevantDataDefinition selectedRelData = m_relDataTable.getSelectedRelData();
        boolean readOnly = false;
        // In an entitlement workflow, an entry that a parameter references opens read-only and any
        // result is thrown away below.
        if (AppletUtil.isEntitlementWf() && m_relDataInterface.isRelDataReferencedByParam(selectedRelData.getId())) {
            readOnly = true;
        }

        // The dialog gets a clone, so edits reach the table only through the update call below.
        m_detailDialog.setRelData((RelevantDataDefinition)AppletUtil.cloneObject(selectedRelData), readOnly);
        // In an operation workflow, an entry used by any activity parameter keeps its other fields
        // editable but its type comboboxes are disabled.
        if (AppletUtil.isOperationWf() && isRelevantDataReferenced(selectedRelData)) {
            m_detailDialog.disableTypeComboboxes();
        }
        m_detailDialog.showThisDialog();

        if (readOnly) { //the original rel data object is not modified, so no mapping is necessary
            return;
        }

        RelevantDataDefinition relData = m_detailDialog.getRelData();
        if (relData != null) {
            // Replaces the row that was selected before the dialog opened.
            m_relDataTableModel.update(selectedRow, relData);
        }
    }

    private boolean isRelevantDataReferenced(RelevantDataDefinition relDataDef) {

        // Scans every activity node in the applet's document, input parameters before output, and
        // stops at the first match; with no activities it returns false.
        boolean isReferenced = false;
        String relDataId = relDataDef.getId();

        WfDesignerApplet wfApplet = AppletUtil.getApplet();
        List activityDefNodes = wfApplet.getView().getDoc().getActivityDefNodes();
        Iterator it = activityDefNodes.iterator();
        while (it.hasNext()) {
            ActivityDefinition activityDef = ((ActivityDefNode) it.next()).getActivityDef();
            if (containsRelevantDataId(activityDef.getInputParameters(), relDataId) || containsRelevantDataId(activityDef.getOutputParameters(), relDataId)) {
                isReferenced = true;
                break;
            }
        }

        return isReferenced;
    }

    private boolean containsRelevantDataId(List paramList, String relDataId) {
        boolean found = false;
        Iterator it = paramList.iterator();
        while (it.hasNext()) {
            Parameter param = (Parameter) it.next();
            // The call is on relDataId, so a parameter with a null relevant-data id simply does
            // not match.
            if (relDataId.equals(param.getRelevantDataID())) {
                found = true;
                break;
            }
        }
        return found;
    }

    void manageReferentialIntegrity(Map changes)
    {

        WfDesignerApplet wfApplet = AppletUtil.getApplet();
        List activityDefNodes = wfApplet.getView().getDoc().getActivityDefNodes();

        // Only nodes whose getValidity() is true are rewritten; other nodes keep their old ids.
        for ( Iterator iterator = activityDefNodes.iterator(); iterator.hasNext(); ) {
            ActivityDefNode node = (ActivityDefNode) iterator.next();
            // The level check keeps the string concatenation from running unless DEBUG_MAX tracing
            // is enabled.
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this, "manageReferentialIntegrity()", "\nFOUND node " + node.getActivityDef().getId());
            }
            boolean NodeIsValid = node.getValidity();
            if (NodeIsValid == true) {
                ActivityDefinition actDef = node.getActivityDef();
                List inputParams = actDef.getInputParameters();
                // Input and output parameters are both rewritten with the same change map.
                handleRefIntegrity(changes, inputParams);
                List outputParams = actDef.getOutputParameters();
                handleRefIntegrity(changes, outputParams);
            }
        }
    }

    private void handleRefIntegrity(Map changes, List params)
    {
        for (Iterator paramIter = params.iterator(); paramIter.hasNext();) {
            Parameter param = (Parameter) paramIter.next();
            String oldRelDataId = param.getRelevantDataID();

            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this, "handleRefIntegrity()", "oldRelDataId = " + oldRelDataId + "\n" +
                                                                                "param.getId() = " + param.getId() + "\n" +
                                                                                "param.toString() = " + param.toString() + "\n" +
                                                                                "param.getAttName() = " + param.getAttName());
            }

            // The map is keyed by the old id. For example, with changes {"mgr" -> "manager"}, a
            // parameter pointing at "mgr" is changed to "manager". A parameter whose id is not a
            // key gets null here and is left unchanged.
            String newRelDataId = (String) changes.get(oldRelDataId);
            if (newRelDataId != null) {
                param.setRelevantDataID(newRelDataId);
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "handleRefIntegrity()", "Set " + param.getId() + "'s relevant data ID to " + param.getRelevantDataID() + " using " +  newRelDataId);
                }
            }
        }

    }

    private void doDelete()
    {
        int selectedRow = m_relDataTable.getSelectedRow();
        if (selectedRow == -1) {
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage(SELECT_REL_DATA_FIRST), AppletUtil.getLocale());
            return;
        }

        // The row is read from the model, and it is removed below only if neither guard returns
        // first.
        RelevantDataDefinition selectedRelData = m_relDataTableModel.getRelData(selectedRow);
        String selectedRelDataId  = selectedRelData.getId();

        // In an operation workflow the entry with id exactly "Entity" cannot be deleted.
        if (AppletUtil.isOperationWf() && selectedRelDataId.equals("Entity")) {
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage("entityRelDataCanNotBeDeleted"), AppletUtil.getLocale());
            return;
        }

        // In an entitlement workflow an entry still referenced by a parameter cannot be deleted.
        if (AppletUtil.isEntitlementWf() && m_relDataInterface.isRelDataReferencedByParam(selectedRelDataId)) {
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage("relDataReferencedByParamCanNotBeDeleted"), AppletUtil.getLocale());
            return;
        }

        m_relDataTableModel.removeRelData(selectedRow);
    }

    private void doDetails()
    {
        int selectedRow = m_relDataTable.getSelectedRow();
        if (selectedRow == -1) {
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage(SELECT_REL_DATA_FIRST), AppletUtil.getLocale());
            return;
        }

        RelevantDataDefinition relData = m_relDataTableModel.getRelData(selectedRow);
        // A read-only clone is shown and nothing is read back, so the table never changes here.
        m_detailDialog.setRelData((RelevantDataDefinition)AppletUtil.cloneObject(relData), true);
        m_detailDialog.showThisDialog();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Buttons are matched by identity. In read-only mode the three edit buttons are null, so a
        // real event source never matches them.
        Object src = e.getSource();
        if (src == m_addButton) {
            doAdd();
        } else if (src == m_modifyButton) {
            doModify();
        } else if (src == m_deleteButton) {
            doDelete();
        } else if (src == m_detailsButton) {
            doDetails();
        } else {
            // The panel registers itself only on its own buttons, so any other source is reported
            // as an error.
            throw new RuntimeException("ActionEvent from the wrong src");
        }
    }
}
