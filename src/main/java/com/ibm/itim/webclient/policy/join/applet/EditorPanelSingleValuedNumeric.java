/*
 * Edits a join directive and a compliance-alert privilege rule for a single-valued numeric
 * attribute, using one radio-button group on the inherited join panel and another on the inherited
 * compliance panel. Set methods keep the given info object and select the button for its stored
 * type. Get methods write the selected type, plus any precedence sequence or custom script, back
 * into that same object, and return null if that extra data is rejected. Each group owns a
 * precedence panel, and actionPerformed enables each panel's list, and the custom text area, only
 * while the matching button is selected.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * EditorPanelSingleValuedNumeric.
 */
class EditorPanelSingleValuedNumeric extends EditorPanel implements ActionListener {

    // Applet
    private JoinDirectiveApplet m_applet;

    private boolean m_isNumericString;

    private ButtonGroup m_buttonGroup;
    /**
     * Join buttons; together with the precedence panel's button and the custom panel's two buttons
     * they make up m_buttonGroup, seven choices in all.
     */
    private JRadioButton m_highestRB, m_lowestRB, m_averageRB, m_priorityRB;
    /**
     * Precedence sequence for the join directive, separate from m_caPrecedenceSeqPanel for the
     * alert rule; each panel has its own button and list.
     */
    private PrecedenceSeqPanel m_precedenceSeqPanel;
    private CustomJDPanel m_customJDPanel;

    private JRadioButton m_numericOrderHigherRB;
    private JRadioButton m_numericOrderLowerRB;
    private JRadioButton m_neverGenerateAlertRB;
    private JRadioButton m_alwaysGenerateAlertRB;
    private PrecedenceSeqPanel m_caPrecedenceSeqPanel;
    /**
     * Compliance-alert group, kept apart from m_buttonGroup so that one join choice and one alert
     * choice stay selected side by side.
     */
    private ButtonGroup m_caButtonGroup;

    protected PDLogger m_traceLogger;

    /**
     * returns an instance of EditorPanelSingleValuedNumeric
     *
     * @param applet
     */
    EditorPanelSingleValuedNumeric(JoinDirectiveApplet applet) {
        // Delegates to the two-argument constructor with isNumericString set to false.
        this(applet, false);
    }

    /**
     * returns an instance of EditorPanelSingleValuedNumeric
     *
     * @param applet
     * @param isNumericString
     */
    EditorPanelSingleValuedNumeric(JoinDirectiveApplet applet, boolean isNumericString) {
        // The applet is stored first because the logger comes from it, and initComponents passes
        // it to both precedence panels and the custom panel.
        m_applet = applet;
        m_traceLogger = m_applet.getTraceLogger();

        m_isNumericString = isNumericString;

        // Order matters: the components must exist before addListeners and addComponents reference
        // them, or a NullPointerException follows.
        initComponents();
        addListeners();
        addComponents();
    }

    void setJoinDirectiveInfo(JoinDirectiveInfo jdInfo, Map allowableValuesMap) {

        m_jdInfo = jdInfo;

        // Types map to buttons as 5 highest, 6 lowest, 7 average, 0 priority, 8 precedence, 12
        // custom. Only 8 enables the sequence list and only 12 the script area; type 5, for
        // example, leaves both disabled, though the list is still filled from the stored sequence.
        int directiveType = m_jdInfo.getDirectiveType();

        // Enable the list iff PRECEDENCE is desired
        m_precedenceSeqPanel.getList().setEnabled(directiveType == 8);
        // Enable the TextArea iff CUSTOM is desired
        m_customJDPanel.setEnableTA(directiveType == 12);

        // Fill out the precedence list panel with the user's preference.
        m_precedenceSeqPanel.fillOutPrecedenceSeq(m_jdInfo, allowableValuesMap);

        switch (directiveType) {
        case 5:
            m_highestRB.setSelected(true);
            break;
        case 6:
            m_lowestRB.setSelected(true);
            break;
        case 7:
            m_averageRB.setSelected(true);
            break;
        case 0:
            m_priorityRB.setSelected(true);
            break;
        case 8:
            m_precedenceSeqPanel.getRB().setSelected(true);
            break;
        case 12:
            // No button of this class is selected here; instead the stored script is passed to the
            // custom panel.
            m_customJDPanel.setSelected(m_jdInfo.getCustomData());
            break;
        default:
            // Thrown only after m_jdInfo was replaced and the list, text area and precedence panel
            // were already updated.
            throw new RuntimeException("Invalid directive type for Multivalued");
        }
    } // setJoinDirectiveInfo()


    /**
     * @return JoinDirectiveInfo
     */
    JoinDirectiveInfo getJoinDirectiveInfo() {

        // Align JDInfo with user's selection
        int directiveType = JDTool.getSelectedDirectiveType(m_buttonGroup);

        // If precedence was selected
        if (directiveType == 8) {
            // For type 8 the sequence is read from the join list; null means the panel rejected
            // it, and the early return leaves m_jdInfo's type and sequence as they were.
            ArrayList seqList = m_precedenceSeqPanel.getPrecedenceSeqFromList();
            if (seqList == null) // data was not valid in PrecedenceSeqPanel; return null
                return null;
            else        // Set the sequence information in the JDInfo
                m_jdInfo.setPrecedenceSequence(seqList);
        } // PRECEDENCE
        // If CUSTOM was selected, store the custom JavaScript in the JDInfo if possible.
        if (directiveType == 12) {
            // The type holds one value, so at most one of the two checks applies; the type is
            // written last so it changes only once its extra data has been accepted.
            String customData = m_customJDPanel.getCustomData();
            if (customData == null) // data was not valid in CustomJDPanel; return null
                return null;
            else        // Set the CUSTOM data (JavaScript) in the JDInfo
                m_jdInfo.setCustomData(customData);
        } // CUSTOM
        // Set the directive type in the JDInfo
        m_jdInfo.setDirectiveType(directiveType);

        // Returns the object held in m_jdInfo, changed in place rather than rebuilt.
        return m_jdInfo;
    } // getJoinDirectiveInfo()


    /**
     * Shows the stored alert type: 0 never alert, 1 always alert, 2 numeric order higher, 3
     * numeric order lower, PRECEDENCE the alert panel's button. PRECEDENCE must differ from 0 to 3
     * or the switch would not compile. The alert sequence list is filled for every type but
     * enabled only for PRECEDENCE.
     */
    void setPrivilegeRuleInfo(PrivilegeRuleInfo prInfo, Map allowableValuesMap) {

        m_prInfo = prInfo;

        int privilegeType = m_prInfo.getPrivilegeType();

        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "  privilegeType = " + privilegeType + " PrivilegeRuleInfo.PRECEDENCE = " + PrivilegeRuleInfo.PRECEDENCE);
        }

        // Disable the precedence list iff PRECEDENCE is not desired.
        m_caPrecedenceSeqPanel.getList().setEnabled(privilegeType == PrivilegeRuleInfo.PRECEDENCE);

        // Fill out the precedence list panel with the user's preference.
        m_caPrecedenceSeqPanel.fillOutPrecedenceSeq(m_prInfo, allowableValuesMap);

        switch (privilegeType) {
        case 0:
            m_neverGenerateAlertRB.setSelected(true);
            break;
        case 1:
            m_alwaysGenerateAlertRB.setSelected(true);
            break;
        case 2:
            m_numericOrderHigherRB.setSelected(true);
            break;
        case 3:
            m_numericOrderLowerRB.setSelected(true);
            break;
        case PrivilegeRuleInfo.PRECEDENCE:
            m_caPrecedenceSeqPanel.getRB().setSelected(true);
            break;
        default:
            // Thrown after m_prInfo and the alert list were already updated.
            throw new RuntimeException("Invalid privilege rule type");
        }
    } // setPrivilegeRuleInfo()


    /**
     * Reads the selected alert button into m_prInfo; for PRECEDENCE the sequence is taken from the
     * alert panel first.
     */
    PrivilegeRuleInfo getPrivilegeRuleInfo() {

        // Align PrRuleInfo with user's selection
        int privilegeType = JDTool.getSelectedPrivilegeType(m_caButtonGroup);

        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "getPrivilegeRuleInfo()", "  privilegeType = " + privilegeType);
        }

        // If precedence was selected
        if (privilegeType == PrivilegeRuleInfo.PRECEDENCE) {
            ArrayList seqList = m_caPrecedenceSeqPanel.getPrecedenceSeqFromList();
            // A null sequence returns null before setPrivilegeType, so the stored type stays as it
            // was.
            if (seqList == null) // data was not valid in PrecedenceSeqPanel; return null
                return null;
            else        // Set the sequence information in the PrRuleInfo
                m_prInfo.setPrecedenceSequence(seqList);
        } // PRECEDENCE
        // Set the privilege type in the PrRuleInfo
        m_prInfo.setPrivilegeType(privilegeType);

        return m_prInfo;

    } // getPrivilegeRuleInfo()


    /** Enables/disables input components as a block. */
    public void setEnabled(boolean b) {
        // Toggles all eleven inputs of both groups together, including all three sub-panels.
        m_highestRB.setEnabled(b);
        m_lowestRB.setEnabled(b);
        m_averageRB.setEnabled(b);
        m_priorityRB.setEnabled(b);
        m_precedenceSeqPanel.setEnabled(b);
        m_customJDPanel.setEnabled(b);

        m_numericOrderHigherRB.setEnabled(b);
        m_numericOrderLowerRB.setEnabled(b);
        m_neverGenerateAlertRB.setEnabled(b);
        m_alwaysGenerateAlertRB.setEnabled(b);
        m_caPrecedenceSeqPanel.setEnabled(b);
    } // setEnabled()


    //---------------------------------------------------------------------
    // initialize panel-specific components
    protected void initComponents() {
        // The inherited setup runs before any of this panel's own buttons are created.
        super.initComponents();

        // Join Directive components
        m_highestRB = JDTool.createHighestRB();
        m_lowestRB = JDTool.createLowestRB();
        m_averageRB = JDTool.createAverageRB();
        m_priorityRB = JDTool.createPriorityRB();
        m_precedenceSeqPanel = new PrecedenceSeqPanel(m_applet);
        m_customJDPanel = new CustomJDPanel(m_applet);
        // Seven buttons share this group, including the precedence button and both custom script
        // buttons, so selecting any one deselects the other six.
        m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(m_highestRB);
        m_buttonGroup.add(m_lowestRB);
        m_buttonGroup.add(m_averageRB);
        m_buttonGroup.add(m_priorityRB);
        m_buttonGroup.add(m_precedenceSeqPanel.getRB());
        m_buttonGroup.add(m_customJDPanel.getJavaRB());
        m_buttonGroup.add(m_customJDPanel.getJavascriptRB());

        // Compliance Alert components.
        m_numericOrderHigherRB = JDTool.createCaNumericOrderHigherRB();
        m_numericOrderLowerRB = JDTool.createCaNumericOrderLowerRB();
        m_neverGenerateAlertRB = JDTool.createCaNeverGenerateAlertRB();
        m_alwaysGenerateAlertRB = JDTool.createCaAlwaysGenerateAlertRB();
        m_caPrecedenceSeqPanel = new PrecedenceSeqPanel(m_applet);
        // A second, independent group; selecting an alert button never clears the join selection.
        m_caButtonGroup = new ButtonGroup();
        m_caButtonGroup.add(m_numericOrderHigherRB);
        m_caButtonGroup.add(m_numericOrderLowerRB);
        m_caButtonGroup.add(m_neverGenerateAlertRB);
        m_caButtonGroup.add(m_alwaysGenerateAlertRB);
        m_caButtonGroup.add(m_caPrecedenceSeqPanel.getRB());

    } // initComponents()


    //---------------------------------------------------------------------

    private void addListeners() {
        // This panel listens to every button in both groups, so any change of selection reruns the
        // enable logic in actionPerformed.
        m_highestRB.addActionListener(this);
        m_lowestRB.addActionListener(this);
        m_averageRB.addActionListener(this);
        m_priorityRB.addActionListener(this);
        m_precedenceSeqPanel.getRB().addActionListener(this);
        // The custom panel attaches this listener to its own buttons.
        m_customJDPanel.addActionListeners(this);

        m_numericOrderHigherRB.addActionListener(this);
        m_numericOrderLowerRB.addActionListener(this);
        m_neverGenerateAlertRB.addActionListener(this);
        m_alwaysGenerateAlertRB.addActionListener(this);
        m_caPrecedenceSeqPanel.getRB().addActionListener(this);
    }


    //---------------------------------------------------------------------
    // configure the panels
    protected void addComponents() {

        super.addComponents();

        // row moves forward only through row++, which passes the current row and then adds one:
        // highest, lowest and average share row 0, priority takes row 1, the precedence panel row
        // 2 and the custom panel row 3.
        int row = 0;
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        //-----------
        // Join directive panel components
        m_joinPanel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        // Explicit weighty 0.0 keeps the button rows at their preferred height.
        gbc.weighty = 0.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_highestRB, m_joinPanel, gbl, gbc, 0, row, 1, 1);
        UIUtil.add(m_lowestRB, m_joinPanel, gbl, gbc, 1, row, 1, 1);
        UIUtil.add(m_averageRB, m_joinPanel, gbl, gbc, 2, row++, 1, 1); // end row
        UIUtil.add(m_priorityRB, m_joinPanel, gbl, gbc, 0, row++, 1, 1);    // end row
        // Both sub-panels get weighty 1.0 and BOTH fill, so GridBagLayout shares spare height
        // between rows 2 and 3, each spanning the three button columns.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        UIUtil.add(m_precedenceSeqPanel, m_joinPanel, gbl, gbc, 0, row++, 3, 1);    // end row
        UIUtil.add(m_customJDPanel, m_joinPanel, gbl, gbc, 0, row++, 3, 1); // end row

        //-----------
        // Compliance alert panel components
        row = 0;
        // Fresh layout and constraints stop the join panel's weighty 1.0 and BOTH fill from
        // carrying over to the alert buttons.
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        m_compliancePanel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        // Each alert button gets a row of its own in column 0, rows 0 to 3, and the alert
        // precedence panel takes row 4 with all spare height.
        UIUtil.add(m_numericOrderHigherRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);    // end row
        UIUtil.add(m_numericOrderLowerRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1); // end row
        UIUtil.add(m_neverGenerateAlertRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);    //end row
        UIUtil.add(m_alwaysGenerateAlertRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);   // end row
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        UIUtil.add(m_caPrecedenceSeqPanel, m_compliancePanel, gbl, gbc, 0, row++, 3, 1);    // end row

    } // addComponents()


    /** Listens to the radio button actions. */
    public void actionPerformed(ActionEvent e) {
        boolean jdSetting = false;
        boolean caSetting = false;
        Object src = e.getSource();

        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", " m_precedenceSeqPanel.getRB() = " + m_precedenceSeqPanel.getRB() + " m_caPrecedenceSeqPanel.getRB()" + m_caPrecedenceSeqPanel.getRB() + "src = " + src.toString());
        }

        boolean buttonSelected = false;

        // Both lists are re-evaluated on every click from either group, so the handler never needs
        // the source: clicking highest, say, disables the join list, while the alert list follows
        // its own button.
        buttonSelected = m_precedenceSeqPanel.getRB().isSelected();
        if (buttonSelected) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "  ENABLING Join Directive Sequence Panel");
            m_precedenceSeqPanel.getList().setEnabled(true);
        } else
            m_precedenceSeqPanel.getList().setEnabled(false);

        // The alert list follows its own button alone, and the custom text area is then enabled
        // only if either script button is selected.
        buttonSelected = m_caPrecedenceSeqPanel.getRB().isSelected();
        if (buttonSelected) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "  ENABLING Privilege Rule Sequence Panel");
            m_caPrecedenceSeqPanel.getList().setEnabled(true);
        } else
            m_caPrecedenceSeqPanel.getList().setEnabled(false);

        // Enable the TextArea iff CUSTOM is desired
        m_customJDPanel.setEnableTA(m_customJDPanel.getJavaRB().isSelected() || m_customJDPanel.getJavascriptRB().isSelected());

    } // actionPerformed()

} // EditorPanelSingleValuedNumeric
