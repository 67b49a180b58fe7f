/*
 * RFI activity node: it initializes with type code 3, so it has input and output ports but no loop
 * port, and its label stays editable. Its tooltip shows the participant's display string, or a
 * not-defined text when there is no participant; outside a ProcessDefDoc it shows the add-RFI
 * hint.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.workflow.definition.Participant;
import com.nwoods.jgo.JGoDocument;

/**
 * The ActivityDefNodeRFI class represents RFI (Request for Information) icons in the Process
 * Designer.
 */
public class ActivityDefNodeRFI extends ActivityDefNode
{

    public void initialize()
    {
        initialize(3);
    }

    /**
     * Shows the participant of the node, or the add hint when outside a process document.
     */
    public String getToolTipText()
    {
        JGoDocument currentDoc = this.getDocument();
        String tooltipText;
        if (currentDoc instanceof ProcessDefDoc)
        {
            tooltipText = AppletUtil.getI18NLabel("participant") + ": "; //$NON-NLS-1$
            Participant participant = getParticipant();
            if (participant != null)
            {
                String participantDisplayStr = ParticipantPanel.getDisplayStringForParticipant(participant);
                // A blank display string is treated as undefined, the same as a null participant.
                if (participantDisplayStr != null && !participantDisplayStr.trim().equals("")) //$NON-NLS-1$
                {
                    tooltipText += participantDisplayStr;
                }
                else
                {
                    tooltipText += AppletUtil.getI18NLabel("notDefined");
                }
            }
            else
            {
                tooltipText += AppletUtil.getI18NLabel("notDefined");
            }
        }
        else
        {
            tooltipText = AppletUtil.getI18NLabel("addRFINode");
        }
        return tooltipText;
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }
}
