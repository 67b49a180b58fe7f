/*
 * Abstract Swing panel that edits a join directive and a privilege rule, both kept in protected
 * fields for subclasses. initComponents creates a join panel, a compliance panel and a tabbed
 * pane, and addComponents adds the two panels as tabs and puts the pane on this panel.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;

import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

abstract class EditorPanel extends JPanel {
    
    protected JPanel m_joinPanel;
    protected JPanel m_compliancePanel;
    protected JTabbedPane m_joinAndComplianceTabbedPane;
    
    protected JoinDirectiveInfo m_jdInfo;
    protected PrivilegeRuleInfo m_prInfo;

    /**
     * Must run before addComponents, which dereferences all three fields.
     */
    protected void initComponents() {
        m_joinPanel = new JPanel();
        m_compliancePanel = new JPanel();
        m_joinAndComplianceTabbedPane = new JTabbedPane();
    }
    
    protected void addComponents() {
        m_joinAndComplianceTabbedPane.addTab(JDTool.getI18NLabel("joinDirectiveTab"), m_joinPanel);
        m_joinAndComplianceTabbedPane.addTab(JDTool.getI18NLabel("complianceAlertTab"), m_compliancePanel);
        add(m_joinAndComplianceTabbedPane);
    }
    
    abstract void setJoinDirectiveInfo(JoinDirectiveInfo jdInfo, Map allowableValuesMap);
    
    abstract JoinDirectiveInfo getJoinDirectiveInfo();

    abstract PrivilegeRuleInfo getPrivilegeRuleInfo();

    abstract void setPrivilegeRuleInfo(PrivilegeRuleInfo prInfo, Map allowableValuesMap);
    
}
