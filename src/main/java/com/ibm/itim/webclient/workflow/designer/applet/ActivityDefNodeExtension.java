/*
 * Extension activity node: type code 9, input and output ports, and an editable label showing the
 * activity id.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

/**
 * Invoked extension
 */
public class ActivityDefNodeExtension extends ActivityDefNode
{

    public void initialize()
    {
        initialize(9);
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }

}
