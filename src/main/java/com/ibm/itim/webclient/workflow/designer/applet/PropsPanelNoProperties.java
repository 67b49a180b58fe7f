package com.ibm.itim.webclient.workflow.designer.applet;

import javax.swing.JLabel;

/**
 * This panel is displayed for objects whose properties
 * are not editable.
 */
class PropsPanelNoProperties extends PropsPanel
{

    PropsPanelNoProperties()
    {
        // Initialize Components
        JLabel label = new JLabel(AppletUtil.getI18NMessage("noProperties"));

        // Add Components
        add(label);
    }

    /**
     * Nothing to edit, so the property is ignored.
     */
    void setProperty(Object property) {}

    /**
     * Returns null, which PropertiesDialog never writes back because read-only objects are
     * skipped.
     */
    Object getProperty()
    {
        return null;
    }
}
