/*
 * Loop activity node: type code 7 gives it a loop port beside its input and output ports, and its
 * label stays editable. The tooltip names the loop type of the bound bean, WHILE or REPEAT_UNTIL,
 * and is null for any other or missing type; outside a ProcessDefDoc it shows the add-loop hint.
 * Two flags record whether the loop's begin and end links are connected.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoDocument;

/**
 * The ActivityDefNodeLoop class represents Loop icons in the Process Designer.
 */
public class ActivityDefNodeLoop extends ActivityDefNode
{
    /**
     * Set and read only through the accessors below; nothing in this class derives them from the
     * ports.
     */
    private boolean m_loopBeginLinkConnected;
    private boolean m_loopEndLinkConnected;

    public void initialize()
    {
        initialize(7);
    }

    /**
     * Shows the loop type of the node, or the add hint when outside a process document.
     */
    public String getToolTipText()
    {
        JGoDocument currentDoc = this.getDocument();
        String tooltipText = null;
        if (currentDoc instanceof ProcessDefDoc)
        {
            // getLoopType casts the bean to ActivityDefinitionLoop and returns null when no bean
            // is bound.
            String loopType = getLoopType();
            if (loopType != null)
            {
                if (loopType.equals("WHILE"))
                    tooltipText = AppletUtil.getI18NLabel("whileLoop");
                else if (loopType.equals("REPEAT_UNTIL"))
                    tooltipText = AppletUtil.getI18NLabel("untilLoop");
            }
        }
        else
        {
            tooltipText = AppletUtil.getI18NLabel("addLoopNode");
        }
        return tooltipText;
    }


    public String getLabelString()
    {
        return AppletUtil.getI18NLabel("loop");
    }


    public void resetEditability()
    {
        if (getLabel() == null)
        {
            return;

        }
        getLabel().setEditable(true);
    }


    boolean isLoopBeginLinkConnected()
    {
        return m_loopBeginLinkConnected;
    }


    void setLoopBeginLinkConnected(boolean loopBeginLinkConnected)
    {
        this.m_loopBeginLinkConnected = loopBeginLinkConnected;
    }


    boolean isLoopEndLinkConnected()
    {
        return m_loopEndLinkConnected;
    }


    void setLoopEndLinkConnected(boolean loopEndLinkConnected)
    {
        this.m_loopEndLinkConnected = loopEndLinkConnected;
    }
}
