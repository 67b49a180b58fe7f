/*
 * Rejected node with type code 5: a fixed localized label that cannot be edited, and the node
 * cannot be deleted.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

public class ActivityDefNodeRejected extends ActivityDefNode
{
    public void initialize()
    {
        initialize(5);
    }

    public String getLabelString()
    {
        return AppletUtil.getI18NLabel("rejected");
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(false);
    }

}
