/*
 * Approved node with type code 4: a fixed localized label that cannot be edited, and the base
 * class forbids deleting it.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

public class ActivityDefNodeApproved extends ActivityDefNode
{
    public void initialize()
    {
        initialize(4);
    }

    public String getLabelString()
    {
        return AppletUtil.getI18NLabel("approved");
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(false);
    }

}
