/*
 * Operation activity node: type code 8, input and output ports, and an editable label.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

public class ActivityDefNodeOperation extends ActivityDefNode
{

    public void initialize()
    {
        initialize(8);
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }


}
