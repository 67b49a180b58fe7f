/*
 * Start node with type code 0, so it has no input port; its localized label is fixed and the node
 * cannot be deleted.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

public class ActivityDefNodeStart extends ActivityDefNode
{
    public void initialize()
    {
        initialize(0);
    }

    public String getLabelString()
    {
        return AppletUtil.getI18NLabel("start");
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(false);
    }
}
