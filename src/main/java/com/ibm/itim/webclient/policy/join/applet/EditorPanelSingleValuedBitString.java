/*
 * Edits a single-valued bit string attribute in the two base class tabs. The join tab offers
 * bitwise or, bitwise and, priority and custom directives. The compliance tab offers never,
 * always, numeric order higher or lower, and a precedence sequence. Each tab has its own button
 * group, so one choice is selected per tab. The set methods load a JoinDirectiveInfo and a
 * PrivilegeRuleInfo into the controls, and the get methods write the selections back into those
 * same objects, or return null when custom data or a precedence sequence is missing.
 * actionPerformed updates the precedence list and the custom text area after every click.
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
 * Join directive and compliance alert editor for single-valued bit string
 * attributes. Offers the bitwise or, bitwise and, priority and custom join
 * directives.
 */
class EditorPanelSingleValuedBitString extends EditorPanel implements ActionListener {

    /**
     * Passed to both sub-panels and used as the source of the trace logger.
     */
    private JoinDirectiveApplet m_applet;
    private ButtonGroup m_buttonGroup;
    private JRadioButton m_bitWiseOrRB;
    private JRadioButton m_bitWiseAndRB;
    private JRadioButton m_priorityRB;
    private CustomJDPanel m_customJDPanel;
    private JRadioButton m_numericOrderHigherRB;
    private JRadioButton m_numericOrderLowerRB;
    private JRadioButton m_neverGenerateAlertRB;
    private JRadioButton m_alwaysGenerateAlertRB;
    private PrecedenceSeqPanel m_caPrecedenceSeqPanel;
    private ButtonGroup m_caButtonGroup;
    protected PDLogger m_traceLogger;

    /**
     * m_applet must be set before initComponents, which passes it to CustomJDPanel and
     * PrecedenceSeqPanel.
     */
    EditorPanelSingleValuedBitString(JoinDirectiveApplet applet) {
        m_applet = applet;
        m_traceLogger = m_applet.getTraceLogger();
        initComponents(); 	// Creates radio buttons, panels, text boxes, etc.
        addListeners();		// Add listeners to buttons and text boxes
        addComponents();	// Set the Layout and populate the JPanels 
    }

    /**
     * Must be called before getJoinDirectiveInfo, which writes into m_jdInfo. Codes 0, 9, 10 and
     * 12 select priority, bitwise or, bitwise and and custom, and any other code throws.
     */
    void setJoinDirectiveInfo(JoinDirectiveInfo jdInfo, Map allowableValuesMap) {
        m_jdInfo = jdInfo;
        int directiveType = m_jdInfo.getDirectiveType();

        // Set here because setSelected fires no ActionEvent, so actionPerformed would not enable
        // the text area for a loaded custom directive.
        m_customJDPanel.setEnableTA(directiveType == 12);
        switch (directiveType) {
            case 0:
                m_priorityRB.setSelected(true);
                break;
            case 9:
                m_bitWiseOrRB.setSelected(true);
                break;
            case 10:
                m_bitWiseAndRB.setSelected(true);
                break;
            case 12:
                m_customJDPanel.setSelected(m_jdInfo.getCustomData());
                break;
            default:
                throw new RuntimeException("Invalid directive type for SingleValuedBitString");
        }
    }

    JoinDirectiveInfo getJoinDirectiveInfo() {
        int directiveType = JDTool.getSelectedDirectiveType(m_buttonGroup);

        // If the custom panel returns null, this returns null and leaves m_jdInfo unchanged.
        // Otherwise the custom data is stored before the type.
        if (directiveType == 12) {
            String customData = m_customJDPanel.getCustomData();

            if (customData == null) {
                return null;
            } else {
                m_jdInfo.setCustomData(customData);
            }
        }
        m_jdInfo.setDirectiveType(directiveType);
        return m_jdInfo;
    }
    
    /**
     * Must be called before getPrivilegeRuleInfo, which writes into m_prInfo. Codes 0 to 3 select
     * never, always, numeric higher and numeric lower, PRECEDENCE selects the precedence button,
     * and any other code throws.
     */
    void setPrivilegeRuleInfo(PrivilegeRuleInfo prInfo, Map allowableValuesMap) {
        m_prInfo = prInfo;
        int privilegeType = m_prInfo.getPrivilegeType();

        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "  privilegeType = " +
                    privilegeType + " PrivilegeRuleInfo.PRECEDENCE = " +
                    PrivilegeRuleInfo.PRECEDENCE);
        }
        // The list is enabled only for PRECEDENCE. It is set directly because the setSelected
        // calls below fire no ActionEvent.
        m_caPrecedenceSeqPanel.getList().setEnabled(privilegeType == PrivilegeRuleInfo.PRECEDENCE);
        // Fills the sequence from allowableValuesMap for every privilege type, not only for
        // PRECEDENCE.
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
    }  

    PrivilegeRuleInfo getPrivilegeRuleInfo() {
        // JDTool maps the selected compliance button to a privilege type code.
        int privilegeType = JDTool.getSelectedPrivilegeType(m_caButtonGroup);

        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "getPrivilegeRuleInfo()", "  privilegeType = " + privilegeType );
        }

        // For PRECEDENCE, a null list from the panel returns null and leaves m_prInfo unchanged.
        // Other types keep whatever sequence m_prInfo already holds.
        if (privilegeType == PrivilegeRuleInfo.PRECEDENCE) {
            ArrayList seqList = m_caPrecedenceSeqPanel.getPrecedenceSeqFromList();

            if (seqList == null) {
                return null;
            }    
            m_prInfo.setPrecedenceSequence(seqList);
        }
        m_prInfo.setPrivilegeType(privilegeType);
        return m_prInfo;
    }

    /**
     * Toggles all nine controls across both tabs. The custom and precedence panels are switched
     * through their own setEnabled.
     */
    public void setEnabled(boolean enable) {
        m_bitWiseOrRB.setEnabled(enable);
        m_bitWiseAndRB.setEnabled(enable);
        m_priorityRB.setEnabled(enable);
        m_customJDPanel.setEnabled(enable);
        m_numericOrderHigherRB.setEnabled(enable);
        m_numericOrderLowerRB.setEnabled(enable);
        m_neverGenerateAlertRB.setEnabled(enable);
        m_alwaysGenerateAlertRB.setEnabled(enable);
        m_caPrecedenceSeqPanel.setEnabled(enable);
    }

    protected void initComponents() {
        // Must come first, because it creates m_joinPanel and m_compliancePanel, which
        // addComponents lays out.
        super.initComponents();

        m_bitWiseOrRB = JDTool.createBitWiseOrRB();
        m_bitWiseAndRB = JDTool.createBitWiseAndRB();
        m_priorityRB = JDTool.createPriorityRB();
        m_customJDPanel = new CustomJDPanel(m_applet);
        
        // Join group: selecting any of these five buttons clears the others.
        m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(m_bitWiseOrRB);
        m_buttonGroup.add(m_bitWiseAndRB);
        m_buttonGroup.add(m_priorityRB);
        m_buttonGroup.add(m_customJDPanel.getJavaRB());
        m_buttonGroup.add(m_customJDPanel.getJavascriptRB());

        m_numericOrderHigherRB = JDTool.createCaNumericOrderHigherRB();
        m_numericOrderLowerRB = JDTool.createCaNumericOrderLowerRB();
        m_neverGenerateAlertRB = JDTool.createCaNeverGenerateAlertRB();
        m_alwaysGenerateAlertRB = JDTool.createCaAlwaysGenerateAlertRB();
        m_caPrecedenceSeqPanel = new PrecedenceSeqPanel(m_applet);

        // This compliance group is separate from the join group, so a choice here never clears the
        // directive choice.
        m_caButtonGroup = new ButtonGroup();
        m_caButtonGroup.add(m_numericOrderHigherRB);
        m_caButtonGroup.add(m_numericOrderLowerRB);
        m_caButtonGroup.add(m_neverGenerateAlertRB);
        m_caButtonGroup.add(m_alwaysGenerateAlertRB);
        m_caButtonGroup.add(m_caPrecedenceSeqPanel.getRB());
    }

    private void addListeners() {
        m_bitWiseOrRB.addActionListener(this);
        m_bitWiseAndRB.addActionListener(this);
        m_priorityRB.addActionListener(this);
        m_customJDPanel.addActionListeners(this);
        m_numericOrderHigherRB.addActionListener(this);
        m_numericOrderLowerRB.addActionListener(this);
        m_neverGenerateAlertRB.addActionListener(this);
        m_alwaysGenerateAlertRB.addActionListener(this);
        m_caPrecedenceSeqPanel.getRB().addActionListener(this);
    }

    protected void addComponents() {
        // Adds the two tabs first. The panels are filled below, after they are already in the
        // tabbed pane.
        super.addComponents();

        int row = 0;
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        m_joinPanel.setLayout(gbl);
        
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        // Row 0 holds bitwise or in column 0 and bitwise and in column 1.
        UIUtil.add(m_bitWiseOrRB, m_joinPanel, gbl, gbc, 0, row, 1, 1);
        UIUtil.add(m_bitWiseAndRB, m_joinPanel, gbl, gbc, 1, row++, 1, 1);
        // Priority takes row 1 on its own. The custom panel spans two columns in the row below.
        UIUtil.add(m_priorityRB, m_joinPanel, gbl, gbc, 0, row++, 1, 1);
        
        // Only the custom panel gets vertical weight, so it takes the spare height of the join
        // tab.
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        
        UIUtil.add(m_customJDPanel, m_joinPanel, gbl, gbc, 0, row++, 2, 1);
        
        // A fresh layout and fresh constraints for the compliance tab, so join settings such as
        // weighty do not carry over.
        row = 0;
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();

        m_compliancePanel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.LINE_START;

        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        // Rows 0 to 3 hold one button each in column 0. The precedence panel goes in row 4, spans
        // three columns and takes the spare height.
        UIUtil.add(m_numericOrderHigherRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
        UIUtil.add(m_numericOrderLowerRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
        UIUtil.add(m_neverGenerateAlertRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
        UIUtil.add(m_alwaysGenerateAlertRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        UIUtil.add(m_caPrecedenceSeqPanel, m_compliancePanel, gbl, gbc, 0, row++, 3, 1);
    }

    /**
     * Listens to all nine buttons of both groups and recomputes the enabled states from the
     * current selection, not from the event source.
     */
    public void actionPerformed(ActionEvent e) {
        boolean jdSetting = false;
        boolean caSetting = false;
        Object src = e.getSource();

        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()",
                    " m_caPrecedenceSeqPanel.getRB()" +
                    m_caPrecedenceSeqPanel.getRB() + "src = " + src.toString());
        }
        boolean buttonSelected = false;
        // The precedence list is enabled exactly while the precedence button is selected. For
        // example, choosing never after precedence disables it.
        buttonSelected = m_caPrecedenceSeqPanel.getRB().isSelected();

        if (buttonSelected) {
            m_traceLogger.text(Level.DEBUG_MAX, this, "actionPerformed()",
                    "  ENABLING Privilege Rule Sequence Panel");
            m_caPrecedenceSeqPanel.getList().setEnabled(true);
        } else {
            m_caPrecedenceSeqPanel.getList().setEnabled(false);
        }    
        // The text area follows the state of the custom buttons, so compliance clicks leave it.
        m_customJDPanel.setEnableTA(m_customJDPanel.getJavaRB().isSelected() ||
                m_customJDPanel.getJavascriptRB().isSelected());
    }

}
