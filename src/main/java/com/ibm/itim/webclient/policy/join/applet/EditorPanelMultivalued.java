/*
 * Edits the join directive of a multi-valued attribute directly on this panel. Its initComponents
 * and addComponents do not call the superclass, so the base class's tabs are never built.
 * setJoinDirectiveInfo turns the stored directive type into a selected button, and
 * getJoinDirectiveInfo writes the selection back into that same object. The privilege rule is only
 * held and handed back.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Join directive editor for multi-valued attributes. Offers the union,
 * intersection, priority and custom join directives.
 */
class EditorPanelMultivalued extends EditorPanel implements ActionListener {
    
    private JoinDirectiveApplet m_applet;
    
    private ButtonGroup m_buttonGroup;
    private JRadioButton m_unionRB;
    private JRadioButton m_intersectionRB;
    private JRadioButton m_priorityRB;
    private CustomJDPanel m_customJDPanel;
    
    /**
     * m_applet is set first because initComponents passes it to CustomJDPanel. Listeners are
     * attached once the buttons exist.
     */
    EditorPanelMultivalued(JoinDirectiveApplet applet) {
        m_applet = applet;
        initComponents();
        addListeners();
        addComponents();
    }

    /**
     * Must be called before getJoinDirectiveInfo, which writes into m_jdInfo. Codes 0, 3, 4 and 12
     * select priority, union, intersection and custom, and any other code throws.
     */
    void setJoinDirectiveInfo(JoinDirectiveInfo jdInfo, Map allowableValuesMap) {
        m_jdInfo = jdInfo;

        int directiveType = m_jdInfo.getDirectiveType();

        // Set here because setSelected fires no ActionEvent, so actionPerformed never updates the
        // text area when a directive is loaded.
        m_customJDPanel.setEnableTA(directiveType == 12);
        switch (directiveType) {
        case 0:
            m_priorityRB.setSelected(true);
            break;
        case /* CUSTOM */ 12:
            m_customJDPanel.setSelected(m_jdInfo.getCustomData());
            break;
        case /* INTERSECT */ 4:
            m_intersectionRB.setSelected(true);
            break;
        case /* UNION */ 3:
            m_unionRB.setSelected(true);
            break;
        default:
            throw new RuntimeException("Invalid directive type for Multivalued");
        }
    }

    /**
     * There are no compliance controls here: the rule is kept as given and allowableValuesMap is
     * ignored.
     */
    void setPrivilegeRuleInfo(PrivilegeRuleInfo prInfo, Map allowableValuesMap) {
        m_prInfo = prInfo;
    }

    PrivilegeRuleInfo getPrivilegeRuleInfo() {
        return m_prInfo;
    }

    JoinDirectiveInfo getJoinDirectiveInfo() {
        int directiveType = JDTool.getSelectedDirectiveType(m_buttonGroup);

        // If the custom panel returns null, this returns null and leaves m_jdInfo untouched.
        // Otherwise the data and then the type are written into m_jdInfo, which is returned.
        if (directiveType == 12) {
            String customData = m_customJDPanel.getCustomData();
            if (customData == null) {
                return null;
            }
            
            m_jdInfo.setCustomData(customData);
        }
        
        m_jdInfo.setDirectiveType(directiveType);
        return m_jdInfo;
    }

    public void setEnabled(boolean enable) {
        m_unionRB.setEnabled(enable);
        m_intersectionRB.setEnabled(enable);
        m_priorityRB.setEnabled(enable);
        m_customJDPanel.setEnabled(enable);
    }

    /**
     * All five buttons share one group, so selecting custom Java, for example, clears union.
     */
    protected void initComponents() {
        m_unionRB = JDTool.createUnionRB();
        m_intersectionRB = JDTool.createIntersectionRB();
        m_priorityRB = JDTool.createPriorityRB();
        m_customJDPanel = new CustomJDPanel(m_applet);
        
        m_buttonGroup = new ButtonGroup();
        m_buttonGroup.add(m_unionRB);
        m_buttonGroup.add(m_intersectionRB);
        m_buttonGroup.add(m_priorityRB);
        m_buttonGroup.add(m_customJDPanel.getJavaRB());
        m_buttonGroup.add(m_customJDPanel.getJavascriptRB());
    }
    
    private void addListeners() {
        m_unionRB.addActionListener(this);
        m_intersectionRB.addActionListener(this);
        m_priorityRB.addActionListener(this);
        m_customJDPanel.addActionListeners(this);
    }
    
    protected void addComponents() {
        int row = 0;
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        setLayout(gbl);
        
        // Row 0 holds the three buttons in columns 0 to 2. Row 1 holds the custom panel across all
        // three columns, and its weighty of 1 gives it the spare height.
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_unionRB, this, gbl, gbc, 0, row, 1, 1);
        UIUtil.add(m_intersectionRB, this, gbl, gbc, 1, row, 1, 1);
        UIUtil.add(m_priorityRB, this, gbl, gbc, 2, row++, 1, 1);

        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        UIUtil.add(m_customJDPanel, this, gbl, gbc, 0, row++, 3, 1);
        
    }
 
    /**
     * Enables the custom text area only when the click came from a custom button. Clicking union,
     * intersection or priority disables it.
     */
    public void actionPerformed(ActionEvent e) { 
        Object src = e.getSource();
        m_customJDPanel.setEnableTA((src == m_customJDPanel.getJavaRB()) || 
                                    (src == m_customJDPanel.getJavascriptRB()));
    }
}
