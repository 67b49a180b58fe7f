/*
 * Edits a join directive and a compliance-alert privilege rule for a single-valued boolean
 * attribute through two separate radio-button groups, one laid out on the inherited join panel and
 * one on the inherited compliance panel. The set methods keep the given info object and select the
 * button matching its stored type. The get methods write the selected type back into that same
 * object and return it, or return null when the custom script or precedence sequence is rejected.
 * actionPerformed enables the precedence list and the script text area only while their own
 * buttons are selected.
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
 * EditorPanelSingleValuedBoolean
 */
class EditorPanelSingleValuedBoolean extends EditorPanel implements ActionListener {

    // Applet
    private JoinDirectiveApplet m_applet;

    /**
     * Join-directive group: the and, or and priority buttons plus the Java and JavaScript buttons
     * supplied by the custom panel, so only one of these five can be selected at a time.
     */
    private ButtonGroup m_buttonGroup;
    private JRadioButton m_andRB, m_orRB, m_priorityRB;
    private CustomJDPanel m_customJDPanel;

    private JRadioButton m_numericOrderHigherRB;
    private JRadioButton m_numericOrderLowerRB;
    private JRadioButton m_neverGenerateAlertRB;
    private JRadioButton m_alwaysGenerateAlertRB;
    private PrecedenceSeqPanel m_caPrecedenceSeqPanel;
    /**
     * Compliance-alert group, kept apart from m_buttonGroup so that a join choice and an alert
     * choice stay selected side by side; it holds the four alert buttons and the precedence
     * panel's button.
     */
    private ButtonGroup m_caButtonGroup;

    /**
     * Taken from the applet in the constructor before any other setup, because every later method
     * that traces logs through it.
     */
    protected PDLogger m_traceLogger;


    /**
     * returns an instance of EditorPanelSingleValuedBoolean
     *
     * @param applet
     */
    EditorPanelSingleValuedBoolean(JoinDirectiveApplet applet) {
        // The applet is stored first because the trace logger comes from it, and initComponents
        // passes it to the custom and precedence panels.
        m_applet = applet;
        m_traceLogger = m_applet.getTraceLogger();

        // Order matters: initComponents creates every button and panel, and addListeners and
        // addComponents dereference them, so running either one earlier would throw
        // NullPointerException.
        initComponents();
        addListeners();
        addComponents();
    }

    void setJoinDirectiveInfo(JoinDirectiveInfo jdInfo, Map allowableValuesMap) {

        m_jdInfo = jdInfo;

        // Types map to buttons as 0 priority, 1 or, 2 and, 12 custom; the text area is enabled for
        // 12 alone, so a type of 1 leaves it disabled.
        int directiveType = m_jdInfo.getDirectiveType();

        // Enable the TextArea iff CUSTOM is desired
        m_customJDPanel.setEnableTA(directiveType == 12);

        switch (directiveType) {
        case 0:
            m_priorityRB.setSelected(true);
            break;
        case 1:
            m_orRB.setSelected(true);
            break;
        case 2:
            m_andRB.setSelected(true);
            break;
        case 12:
            // No button of this class is selected here; instead the stored script is passed to the
            // custom panel.
            m_customJDPanel.setSelected(m_jdInfo.getCustomData());
            break;
        default:
            // Thrown after m_jdInfo has already been replaced and the text area updated, so the
            // panel keeps the rejected object.
            throw new RuntimeException("Invalid directive type for SingleValuedBoolean");
        }
    } // setJoinDirectiveInfo()


    /**
     * @return JoinDirectiveInfo
     */
    JoinDirectiveInfo getJoinDirectiveInfo() {

        // JDTool turns whichever button of m_buttonGroup is selected into a directive type number;
        // 12 is the value treated as custom below.
        int directiveType = JDTool.getSelectedDirectiveType(m_buttonGroup);

        // If CUSTOM was selected, store the custom JavaScript in the JDInfo if possible.
        if (directiveType == 12) {
            String customData = m_customJDPanel.getCustomData();
            // A null result means the panel rejected the script; returning before setDirectiveType
            // leaves m_jdInfo's type and script unchanged, so callers must check for null.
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
     * Shows the stored privilege type: 0 never alert, 1 always alert, 2 numeric order higher, 3
     * numeric order lower, PRECEDENCE the sequence panel's button. PRECEDENCE must differ from 0
     * to 3 or the switch would not compile. The sequence list is filled from prInfo and
     * allowableValuesMap for every type but enabled only for PRECEDENCE. Any other type throws
     * RuntimeException after m_prInfo and the list were already updated.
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
            throw new RuntimeException("Invalid privilege rule type");
        }
    } // setPrivilegeRuleInfo()


    /**
     * Reads the selected alert button into m_prInfo. For PRECEDENCE the sequence is taken from the
     * panel first, and a null sequence makes the method return null without changing the stored
     * type.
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
        // Toggles all nine inputs of both groups together, including the custom panel and the
        // alert precedence panel.
        m_andRB.setEnabled(b);
        m_orRB.setEnabled(b);
        m_priorityRB.setEnabled(b);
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
        m_andRB = JDTool.createAndRB();
        m_orRB = JDTool.createOrRB();
        m_priorityRB = JDTool.createPriorityRB();
        m_customJDPanel = new CustomJDPanel(m_applet);
        m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(m_andRB);
        m_buttonGroup.add(m_orRB);
        m_buttonGroup.add(m_priorityRB);
        // The custom panel's two buttons join the same group, so choosing either script kind
        // deselects and, or and priority.
        m_buttonGroup.add(m_customJDPanel.getJavaRB());
        m_buttonGroup.add(m_customJDPanel.getJavascriptRB());

        // Compliance Alert components.
        m_numericOrderHigherRB = JDTool.createCaNumericOrderHigherRB();
        m_numericOrderLowerRB = JDTool.createCaNumericOrderLowerRB();
        m_neverGenerateAlertRB = JDTool.createCaNeverGenerateAlertRB();
        m_alwaysGenerateAlertRB = JDTool.createCaAlwaysGenerateAlertRB();
        m_caPrecedenceSeqPanel = new PrecedenceSeqPanel(m_applet);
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
        m_andRB.addActionListener(this);
        m_orRB.addActionListener(this);
        m_priorityRB.addActionListener(this);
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
        // the three buttons share row 0 and the custom panel lands on row 1.
        int row = 0;
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        //-----------
        // Join directive panel components
        m_joinPanel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        // weightx 1.0 spreads spare width over the three button columns, while fill NONE keeps
        // each button at its preferred size.
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_andRB, m_joinPanel, gbl, gbc, 0, row, 1, 1);
        UIUtil.add(m_orRB, m_joinPanel, gbl, gbc, 1, row, 1, 1);
        UIUtil.add(m_priorityRB, m_joinPanel, gbl, gbc, 2, row++, 1, 1);    // end row
        // Only the custom panel gets vertical weight and fills both ways, so it takes all extra
        // height and spans the three button columns.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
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
        // Each alert button gets a row of its own in column 0, rows 0 to 3, and the precedence
        // panel takes row 4 with all spare height.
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
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", " m_caPrecedenceSeqPanel.getRB()" + m_caPrecedenceSeqPanel.getRB() + "src = " + src.toString());
        }

        boolean buttonSelected = false;

        // State is read back from the buttons rather than from the event source, so one handler
        // serves every button, and any click in either group resyncs both the sequence list and
        // the script text area.
        buttonSelected = m_caPrecedenceSeqPanel.getRB().isSelected();
        if (buttonSelected) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()", "  ENABLING Privilege Rule Sequence Panel");
            m_caPrecedenceSeqPanel.getList().setEnabled(true);
        } else
            m_caPrecedenceSeqPanel.getList().setEnabled(false);

        // Enable the TextArea iff CUSTOM is desired
        m_customJDPanel.setEnableTA(m_customJDPanel.getJavaRB().isSelected() || m_customJDPanel.getJavascriptRB().isSelected());

    } // actionPerformed()

} // EditorPanelSingleValuedBoolean
