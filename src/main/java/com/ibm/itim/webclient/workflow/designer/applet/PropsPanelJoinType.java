package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;

/**
 * This panel retrieves the JoinType for the node
 */
class PropsPanelJoinType extends PropsPanel
{

    private AndOrRButtons m_joinTypeRButtons;
    private ActivityDefinition m_actDef;


    PropsPanelJoinType()
    {
        // Initialize Components
        m_joinTypeRButtons = new AndOrRButtons();

        // Add Components
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbl);
        gbc.weightx = 0.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5); // top, left, bottom, right
        JLabel label = new JLabel(AppletUtil.getI18NLabel("joinType"));
        UIUtil.add(label, this, gbl, gbc, 0, 0, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0); // top, left, bottom, right
        UIUtil.add(m_joinTypeRButtons, this, gbl, gbc, 1, 0, 1, 1);
    }

    // Copies the properties from the property to local vars
    void setProperty(Object property)
    {
        // A null property keeps the previous definition and button state, and a later getProperty
        // still returns the previous object, or fails if none was ever set.
        if (property == null)
        {
            return;
        }
        // Keeps a reference, not a copy; getProperty edits and returns this same object.
        m_actDef = (ActivityDefinition)property;
        String joinType = m_actDef.getJoinType();
        m_joinTypeRButtons.setJoinType(joinType);
    }

    // Retrieves the properties and returns as an object
    Object getProperty()
    {
        // Requires a prior non-null setProperty; otherwise m_actDef is null here.
        String joinType = m_joinTypeRButtons.getJoinType();
        m_actDef.setJoinType(joinType);
        return m_actDef;
    }

}
