/*
 * Approval activity node: it initializes with type code 2, so it gets input and output ports but
 * no loop port, and keeps its label editable. Its tooltip shows the participant's display string,
 * or a not-defined text when there is no participant; outside a ProcessDefDoc it shows the
 * add-approval hint.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.workflow.definition.Participant;
import com.nwoods.jgo.JGoDocument;

/**
 * The ActivityDefNodeApproval class represents Approval icons in the Process Designer.
 */
public class ActivityDefNodeApproval extends ActivityDefNode
{

    /**
     * Shows the participant of the node, or the add hint when outside a process document.
     */
    public String getToolTipText()
    {
        JGoDocument currentDoc = this.getDocument();
        String tooltipText;
        if (currentDoc instanceof ProcessDefDoc)
        {
            tooltipText = AppletUtil.getI18NLabel("participant") + ": ";
            Participant participant = getParticipant();
            if (participant != null)
            {
                String participantDisplayStr = ParticipantPanel.getDisplayStringForParticipant(participant);
                // A blank display string counts as undefined, the same as a null participant.
                if (participantDisplayStr != null && !participantDisplayStr.trim().equals(""))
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
            tooltipText = AppletUtil.getI18NLabel("addApprovalNode");
        }
        return tooltipText;
    }

    public void initialize()
    {
        initialize(2);
    }

    public void resetEditability()
    {
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }

}
