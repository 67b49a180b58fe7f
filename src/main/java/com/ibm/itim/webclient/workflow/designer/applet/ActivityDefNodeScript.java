/*
 * Script activity node: type code 10; its validity check needs only its links and an activity id.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

/**
 * Script activity node.
 */
public class ActivityDefNodeScript extends ActivityDefNode
{

    public void initialize()
    {
        initialize(10);
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }

}
