/*
 * Panel that shows a join directive's attribute name, which is always read-only, and its
 * description, which stays editable unless setEnabled(false) is called. getDescription reads the
 * edited text back.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.ui.CustomJTextField;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class EditorPanelInfo
        extends JPanel {
    
    private CustomJTextField m_attributeNameTF;
    private CustomJTextField m_descriptionTF;

    EditorPanelInfo() {
        initComponents();
        addComponents();
    }
    
    /* (non-Javadoc)
     * @see java.awt.Component#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        m_descriptionTF.setEditable(enabled);
    }

    private void initComponents() {
        m_attributeNameTF = new CustomJTextField(10);
        m_attributeNameTF.setEditable(false);
        m_descriptionTF = new CustomJTextField(10);
    }
    
    private void addComponents() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);

        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;

        // Labels go in column 0 and fields in column 1. Row advances after each field, so the
        // attribute name pair sits in row 0 and the description pair in row 1.
        int row= 0;
        
        JLabel label = new JLabel(JDTool.getInstance().ATTRIBUTE_NAME);
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(label, this, gbl, gbc, 0, row, 1, 1);
        
        // Only the field columns get horizontal weight, so extra width goes to the text fields and
        // the labels keep their preferred size.
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_attributeNameTF, this, gbl, gbc, 1, row++, 1, 1);
        
        label = new JLabel(JDTool.getInstance().DESCRIPTION);
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(label, this, gbl, gbc, 0, row, 1, 1);
        
        gbc.weightx = 1;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_descriptionTF, this, gbl, gbc, 1, row++, 1, 1);
    }
    
    void setJoinDirectiveInfo(JoinDirectiveInfo joinDirectiveInfo) {
        String attributeName = joinDirectiveInfo.getAttributeName();
        String description = joinDirectiveInfo.getDescription();
        
        // A null value from the directive is shown as an empty field.
        m_attributeNameTF.setText(attributeName == null ? "" : attributeName);
        m_descriptionTF.setText(description == null ? "" : description);
    }
    
    String getDescription() {
        String description = m_descriptionTF.getText().trim();
        
        // Blank input maps back to null: "   " trims to "" and gives null, while " note " gives
        // "note".
        if (description.equals("")) {
            return null;
        } else {
            return description;
        }
    }
    
    public static void main(String[] args) {
        JFrame f = new JFrame();
        
        EditorPanelInfo panel = new EditorPanelInfo();
        
        f.getContentPane().add(panel, BorderLayout.CENTER);
        f.pack();
        f.setVisible(true);
    }
    
}
