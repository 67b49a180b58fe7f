/*
 * Edits a join directive and a privilege rule through two independent radio-button groups, one
 * laid out on m_joinPanel and the other on m_compliancePanel. The set methods load a stored
 * JoinDirectiveInfo or PrivilegeRuleInfo into the buttons and precedence lists. The get methods
 * read the selection back, write it into that same stored object and return it, or return null
 * when a precedence sequence or custom data is incomplete. actionPerformed handles every button
 * and keeps each precedence list and the custom text area enabled only while its own button is
 * selected. The constructor must create the components before it attaches listeners or lays
 * anything out.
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

class EditorPanelSingleValuedString extends EditorPanel implements ActionListener {
    
    /**
     * Owning applet. It supplies the trace logger and is passed to every precedence and custom
     * panel, so it must be assigned before initComponents runs.
     */
    private JoinDirectiveApplet m_applet;
 
    // Disjunctive sets of Attributes
    private ButtonGroup m_buttonGroup;
     
    /**
     * These nine fixed-type buttons, the precedence-sequence button and both custom-panel buttons
     * are the twelve members of m_buttonGroup, so at most one join type is selected at a time.
     */
    private JRadioButton m_highestRB;
    private JRadioButton m_lowestRB;
    private JRadioButton m_averageRB;

    private JRadioButton m_andRB;
    private JRadioButton m_orRB;
    private JRadioButton m_bitWiseOrRB;
    private JRadioButton m_bitWiseAndRB;
    private JRadioButton m_priorityRB;
    private JRadioButton m_appendRB;
    
    /**
     * Precedence list for join directives. Its list is enabled only while its own radio button is
     * selected.
     */
    private PrecedenceSeqPanel m_precedenceSeqPanel;
    /**
     * Supplies two buttons in m_buttonGroup and a text area that is enabled only while one of
     * those two buttons is selected.
     */
    private  CustomJDPanel m_customJDPanel;
    
    // Disjunctive elements in the radio box 
    private JRadioButton m_numericOrderHigherRB;
    /**
     * These four buttons and the precedence button of m_caPrecedenceSeqPanel form m_caButtonGroup.
     * That group is independent of m_buttonGroup, so a join choice and a privilege choice can both
     * be selected at once.
     */
    private JRadioButton m_numericOrderLowerRB;
    private JRadioButton m_neverGenerateAlertRB;
    private JRadioButton m_alwaysGenerateAlertRB;

    /**
     * A second precedence panel, for privilege rules only. It shares no state with
     * m_precedenceSeqPanel.
     */
    private PrecedenceSeqPanel m_caPrecedenceSeqPanel;
            
    private ButtonGroup m_caButtonGroup;
    
    protected PDLogger m_traceLogger;

    /**
     * The order matters: initComponents creates the buttons and panels, and addListeners and
     * addComponents both use them, so either one would hit null fields if it ran first.
     */
    EditorPanelSingleValuedString(JoinDirectiveApplet applet) {
        m_applet = applet;
        m_traceLogger = m_applet.getTraceLogger();
        initComponents();
        addListeners();
        addComponents();
    }
    
    /**
     * Method for displaying a Join Directive
     **/ 
    void setJoinDirectiveInfo(JoinDirectiveInfo jdInfo,Map allowableValuesMap) {
        
        // The stored object is filled in place later by getJoinDirectiveInfo, so the object
        // returned there is this same instance.
        m_jdInfo = jdInfo;

        int directiveType = m_jdInfo.getDirectiveType();
     
        // Enable states are set here directly because a programmatic setSelected does not fire an
        // ActionEvent, so actionPerformed will not run to update them.
        m_precedenceSeqPanel.getList().setEnabled(directiveType == JoinDirectiveInfo.PRECEDENCE_SEQUENCE); 
        m_customJDPanel.setEnableTA(directiveType == JoinDirectiveInfo.CUSTOM);    
           
        // Fill out the list of precedence attributes when a new service/account
        // class is selected 
        m_precedenceSeqPanel.fillOutPrecedenceSeq(jdInfo,allowableValuesMap);

        // Each case selects one button, which deselects the rest of m_buttonGroup, and returns.
        // Types with no button here, such as UNION or INTERSECTION, reach the default and throw
        // after m_jdInfo and the list above have already been updated.
        switch (directiveType) {
                
            case JoinDirectiveInfo.PRIORITY:
                m_priorityRB.setSelected(true);
                return; 
                
            case JoinDirectiveInfo.OR:                
                m_orRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.AND:          
                m_andRB.setSelected(true);
                return;
                    
            case JoinDirectiveInfo.HIGHEST:
                m_highestRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.LOWEST:             
                m_lowestRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.AVERAGE:       
                m_averageRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.PRECEDENCE_SEQUENCE :   
                m_precedenceSeqPanel.getRB().setSelected(true);
                return;
                
            case JoinDirectiveInfo.BITWISE_OR :            
                m_bitWiseOrRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.BITWISE_AND :
                m_bitWiseAndRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.APPEND:
                m_appendRB.setSelected(true);
                return;
                
            case JoinDirectiveInfo.CUSTOM :
                // Set the radio box type for this m_jdInfo
                // Get the javascript custom data  
                m_customJDPanel.setSelected( m_jdInfo.getCustomData() );
                return;
             
            default:
               throw new RuntimeException("Invalid directive type for Multivalued");                       
        }      
    }
    
    /**
     * Returns the join directive for the selected options, or null if the
     * selection is incomplete.
     **/
    JoinDirectiveInfo getJoinDirectiveInfo() {

        // The type comes from whichever m_buttonGroup button is currently selected.
        int directiveType = JDTool.getSelectedDirectiveType( m_buttonGroup );    
        // Get the precedence sequence from the list box 
        if (directiveType == JoinDirectiveInfo.PRECEDENCE_SEQUENCE) {

            ArrayList seqList = m_precedenceSeqPanel.getPrecedenceSeqFromList();

            // A null sequence counts as incomplete. Returning here, before any setter runs, leaves
            // m_jdInfo unchanged.
            if (seqList == null) {
                 return null;
            }

            m_jdInfo.setPrecedenceSequence(seqList);
        }

        // For CUSTOM, null custom data also means incomplete, and the method returns before
        // m_jdInfo is touched.
        if (directiveType == JoinDirectiveInfo.CUSTOM) {
            String customData = m_customJDPanel.getCustomData();  
            if (customData == null) {
                return null;
            }

            m_jdInfo.setCustomData(customData);
        }

        // The type is written last, only after any required sequence or custom data has been
        // accepted. For example, choosing PRECEDENCE_SEQUENCE with a list that yields null keeps
        // the old directive type.
        m_jdInfo.setDirectiveType(directiveType);
        return m_jdInfo;
    }
    
    /**
     * Method for displaying a Privilege Rule
     **/ 
   void setPrivilegeRuleInfo(PrivilegeRuleInfo prInfo,Map allowableValuesMap) {
        
        // Same in-place pattern as the join directive: getPrivilegeRuleInfo writes the selection
        // back into this same object.
        m_prInfo = prInfo;
        int privilegeType = m_prInfo.getPrivilegeType();
     
        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text( Level.DEBUG_MAX, this, "getByService()", 
                        "  privilegeType = " + privilegeType + " PrivilegeRuleInfo.PRECEDENCE = " + PrivilegeRuleInfo.PRECEDENCE );
        }
     
        // As for join directives, the list is enabled here because setSelected below fires no
        // ActionEvent.
        m_caPrecedenceSeqPanel.getList().setEnabled(privilegeType == PrivilegeRuleInfo.PRECEDENCE); 
           
        // Fill out the list of precedence attributes when a new service/account
        // class is selected 
        m_caPrecedenceSeqPanel.fillOutPrecedenceSeq(m_prInfo,allowableValuesMap);

        // Any type outside these five buttons throws, but only after the precedence list has
        // already been filled.
        switch (privilegeType) {
                
            case PrivilegeRuleInfo.NEVER_GENERATE_ALERT:
                m_neverGenerateAlertRB.setSelected(true);
                return; 
                
            case PrivilegeRuleInfo.ALWAYS_GENERATE_ALERT:                
                m_alwaysGenerateAlertRB.setSelected(true);
                return;
                
            case PrivilegeRuleInfo.NUMERIC_ORDER_HIGHER:          
                m_numericOrderHigherRB.setSelected(true);
                return;
                    
            case PrivilegeRuleInfo.NUMERIC_ORDER_LOWER:
                m_numericOrderLowerRB.setSelected(true);
                return;
                        
            case PrivilegeRuleInfo.PRECEDENCE:   
                m_caPrecedenceSeqPanel.getRB().setSelected(true);
                return;
                                               
            default:
               throw new RuntimeException("Invalid privilege rule type");                       
        }      
    }
   
    /**
     * Returns the privilege rule for the selected options, or null if the
     * selection is incomplete.
     **/
    PrivilegeRuleInfo getPrivilegeRuleInfo() {

        // Read from m_caButtonGroup only, so the join selection never affects the privilege type.
        int privilegeType = JDTool.getSelectedPrivilegeType( m_caButtonGroup );
     
        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text( Level.DEBUG_MAX, this, "getPrivilegeRuleInfo()", 
                    "  privilegeType = " + privilegeType );
        }

        // Get the selected alerting privilege type    
        if (privilegeType == PrivilegeRuleInfo.PRECEDENCE) {

            ArrayList seqList = m_caPrecedenceSeqPanel.getPrecedenceSeqFromList();

            // A null sequence returns before any setter runs, leaving m_prInfo as it was.
            if (seqList == null) {
                 return null;
            }

            m_prInfo.setPrecedenceSequence(seqList);
        }


        // Set after the sequence check. For types other than PRECEDENCE, an earlier sequence stays
        // stored in m_prInfo.
        m_prInfo.setPrivilegeType(privilegeType);
 
        return m_prInfo;
    }
    
    
    /**
     * Switches both groups as a whole: all thirteen buttons created in this class plus the three
     * sub-panels.
     */
    public void setEnabled(boolean isEnabled) {
        // Disjunctive radio button boxes 
        m_highestRB.setEnabled( isEnabled );
        m_lowestRB.setEnabled( isEnabled );
        m_averageRB.setEnabled( isEnabled );
        m_andRB.setEnabled( isEnabled );
        m_orRB.setEnabled( isEnabled );
        m_bitWiseOrRB.setEnabled( isEnabled );    
        m_bitWiseAndRB.setEnabled( isEnabled );
        m_priorityRB.setEnabled( isEnabled );  
        m_appendRB.setEnabled( isEnabled );
        m_precedenceSeqPanel.setEnabled( isEnabled );
        m_customJDPanel.setEnabled( isEnabled );

        m_numericOrderHigherRB.setEnabled( isEnabled );
        m_numericOrderLowerRB.setEnabled( isEnabled );
        m_neverGenerateAlertRB.setEnabled( isEnabled );
        m_alwaysGenerateAlertRB.setEnabled( isEnabled );
        m_caPrecedenceSeqPanel.setEnabled( isEnabled );
    }
    
    protected void initComponents() {

        // super.initComponents() runs before the buttons and groups built here.
        super.initComponents();

        m_highestRB    = JDTool.createHighestRB();
        m_lowestRB     = JDTool.createLowestRB();    
        m_averageRB    = JDTool.createAverageRB();    
        m_andRB        = JDTool.createAndRB();    
        m_orRB         = JDTool.createOrRB();    
        m_bitWiseOrRB  = JDTool.createBitWiseOrRB();    
        m_bitWiseAndRB = JDTool.createBitWiseAndRB();
        m_priorityRB   = JDTool.createPriorityRB();  
        m_appendRB     = JDTool.createAppendRB();
        m_precedenceSeqPanel = new PrecedenceSeqPanel(m_applet);
        m_customJDPanel = new CustomJDPanel(m_applet);
         
        // Add all radio buttons to a buttongroup
        m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(m_highestRB);
        m_buttonGroup.add(m_lowestRB);        
        m_buttonGroup.add(m_averageRB);        
        m_buttonGroup.add(m_andRB);        
        m_buttonGroup.add(m_orRB);        
        m_buttonGroup.add(m_bitWiseOrRB);            
        m_buttonGroup.add(m_bitWiseAndRB);     
        m_buttonGroup.add(m_priorityRB);
        m_buttonGroup.add(m_appendRB);
        // The precedence button and both custom buttons share this group, so choosing any of them
        // deselects any fixed directive button.
        m_buttonGroup.add(m_precedenceSeqPanel.getRB());
        m_buttonGroup.add(m_customJDPanel.getJavaRB());
        m_buttonGroup.add(m_customJDPanel.getJavascriptRB());
     
        m_numericOrderHigherRB  = JDTool.createCaNumericOrderHigherRB();
        m_numericOrderLowerRB   = JDTool.createCaNumericOrderLowerRB();
        m_neverGenerateAlertRB  = JDTool.createCaNeverGenerateAlertRB();
        m_alwaysGenerateAlertRB = JDTool.createCaAlwaysGenerateAlertRB();
        m_caPrecedenceSeqPanel = new PrecedenceSeqPanel(m_applet);
            
        // A separate group, so selections are exclusive only within their own group.
        m_caButtonGroup = new ButtonGroup();
        m_caButtonGroup.add(m_numericOrderHigherRB);
        m_caButtonGroup.add(m_numericOrderLowerRB);
        m_caButtonGroup.add(m_neverGenerateAlertRB);
        m_caButtonGroup.add(m_alwaysGenerateAlertRB);
        m_caButtonGroup.add(m_caPrecedenceSeqPanel.getRB());
    }
    
    /**
     * This panel is the single listener for every button in both groups, including the custom
     * panel's buttons, which are attached through addActionListeners.
     */
    private void addListeners(){
        // Disjunctive Join Directive objects
        m_highestRB.addActionListener( this );
        m_lowestRB.addActionListener( this );
        m_averageRB.addActionListener( this );
        m_andRB.addActionListener( this );
        m_orRB.addActionListener( this );
        m_bitWiseOrRB.addActionListener( this );    
        m_bitWiseAndRB.addActionListener( this );
        m_priorityRB.addActionListener( this );
        m_appendRB.addActionListener( this );
        m_precedenceSeqPanel.getRB().addActionListener( this );   
        m_customJDPanel.addActionListeners( this );
     
        m_numericOrderHigherRB.addActionListener( this );
        m_numericOrderLowerRB.addActionListener( this );
        m_neverGenerateAlertRB.addActionListener( this );
        m_alwaysGenerateAlertRB.addActionListener( this ); 
        m_caPrecedenceSeqPanel.getRB().addActionListener( this );
    }
    
    protected void addComponents() {

        super.addComponents();
     
        // The join layout is a three-column grid. row++ passes the current row and then advances
        // it: for example, the and button lands in row 0, column 2, and the next call uses row 1.
        int row = 0; // Row
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        m_joinPanel.setLayout( gbl );
     
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;        
        gbc.weightx = 1.0; // Give this a Weight
        gbc.weighty = 0.0;
        UIUtil.setInsets( gbc.insets, 0, 0, 0, 0);
     
        // Insert the components based on the order of the radio buttons
     
        // Row 0 - priority, or, and
        UIUtil.add( m_priorityRB, m_joinPanel, gbl, gbc, 0, row, 1, 1);
        UIUtil.add( m_orRB, m_joinPanel, gbl, gbc, 1, row, 1, 1);
        UIUtil.add( m_andRB, m_joinPanel, gbl, gbc, 2, row++, 1, 1);

        // Row 1 - append, bitwise or, bitwise and
        UIUtil.add( m_appendRB, m_joinPanel, gbl, gbc, 0, row, 1, 1);
   
        UIUtil.add( m_bitWiseOrRB, m_joinPanel, gbl, gbc, 1, row, 1, 1);
        UIUtil.add( m_bitWiseAndRB, m_joinPanel, gbl, gbc, 2, row++, 1, 1);
     
        // Row 2 - highest, lowest, average
        UIUtil.add( m_highestRB, m_joinPanel, gbl, gbc, 0, row, 1, 1);
        UIUtil.add( m_lowestRB, m_joinPanel, gbl, gbc, 1, row, 1, 1);
        UIUtil.add( m_averageRB, m_joinPanel, gbl, gbc, 2, row++, 1, 1);

        // Custom Join Disjunctive sets
        gbc.weighty = 1.0; 
        // The two panels below span all three columns and, with fill BOTH and weighty 1.0, take
        // the spare height. The buttons above keep weighty 0 and their natural size.
        gbc.fill = GridBagConstraints.BOTH;  

        // The precedence panel goes in row 3 and the custom panel in row 4.
        UIUtil.add( m_precedenceSeqPanel, m_joinPanel, gbl, gbc, 0, row++, 3, 1);
        UIUtil.add( m_customJDPanel, m_joinPanel, gbl, gbc, 0, row++, 3, 1);

        // Create the objects for the Custom Compliance Alerts   
        row = 0; // Row
        // New layout and constraints, so the join panel's settings do not carry over, and row
        // restarts at 0.
        gbl = new GridBagLayout();
        gbc = new GridBagConstraints();
        m_compliancePanel.setLayout( gbl );

        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;        
        gbc.weightx = 1.0; // Give this a Weight
        gbc.weighty = 0.0;
        UIUtil.setInsets( gbc.insets, 0, 0, 0, 0);

        // Disjunctive 
        UIUtil.add( m_numericOrderHigherRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
        UIUtil.add( m_numericOrderLowerRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
 
        UIUtil.add( m_neverGenerateAlertRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);
        UIUtil.add( m_alwaysGenerateAlertRB, m_compliancePanel, gbl, gbc, 0, row++, 1, 1);        

        gbc.weighty = 1.0; 
        gbc.fill = GridBagConstraints.BOTH;  
        UIUtil.add( m_caPrecedenceSeqPanel, m_compliancePanel, gbl, gbc, 0, row++, 3, 1);
    }
    
    public void actionPerformed( ActionEvent e) {

        boolean jdSetting = false;
        boolean caSetting = false;

        // The source is used only in the trace message. The enable logic below does not depend on
        // which button fired.
        Object src = e.getSource();
     
        if (m_traceLogger.isLoggable(Level.DEBUG_MAX)) {
            m_traceLogger.text( Level.DEBUG_MAX, this, "actionPerformed()", 
                " m_precedenceSeqPanel.getRB() = " + m_precedenceSeqPanel.getRB()
                + " m_caPrecedenceSeqPanel.getRB()" + m_caPrecedenceSeqPanel.getRB() + 
            "src = " + src.toString() );
        }
    
        boolean buttonSelected = false;
     
        // Enable state follows the current selection, so any click in either group recomputes both
        // precedence lists.
        buttonSelected = m_precedenceSeqPanel.getRB().isSelected();

        if (buttonSelected) {
            m_traceLogger.text( Level.DEBUG_MAX, this, "actionPerformed()", 
            "  ENABLING Join Directive Sequence Panel" ); 
            m_precedenceSeqPanel.getList().setEnabled( true ); 
        } else {
                m_precedenceSeqPanel.getList().setEnabled( false );
        }
        buttonSelected = m_caPrecedenceSeqPanel.getRB().isSelected();
     
        if (buttonSelected) {
            m_traceLogger.text( Level.DEBUG_MAX, this, "actionPerformed()", 
            "  ENABLING Privilege Rule Sequence Panel" );
            m_caPrecedenceSeqPanel.getList().setEnabled( true );         
        } else {
                m_caPrecedenceSeqPanel.getList().setEnabled( false);  
        }
     
        // Like the precedence lists, the custom text area follows the state of the custom buttons,
        // so a click on the compliance buttons leaves it as it is.
        m_customJDPanel.setEnableTA( m_customJDPanel.getJavaRB().isSelected() || m_customJDPanel.getJavascriptRB().isSelected() );

    }
}
