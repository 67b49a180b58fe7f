/*
 * End node with type code 1, so it has no output port; its localized label is fixed and it cannot
 * be deleted.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

public class ActivityDefNodeEnd extends ActivityDefNode
{

    public void initialize()
    {
        initialize(1);

    }

    public String getLabelString()
    {
        return AppletUtil.getI18NLabel("end");
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(false);
    }

}
