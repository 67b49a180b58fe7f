/*
 * Supplies the diagram node for a subflow activity. When the node sits in a ProcessDefDoc, its
 * tooltip names the linked subflow. If no subflow ID is set, or the name lookup fails, the tooltip
 * reads "not defined" instead. In any other document the tooltip shows the add-subflow hint. The
 * node is initialized with the subprocess node type, and its label is kept editable.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.workflow.definition.ActivityDefinitionSubFlow;
import com.nwoods.jgo.JGoDocument;

public class ActivityDefNodeSubFlow extends ActivityDefNode {

    /**
     * @see com.ibm.itim.webclient.workflow.designer.applet.ActivityDefNode#getToolTipText()
     */
    public String getToolTipText() {
        JGoDocument currentDoc = getDocument();
        String tooltipText;

        // Only a node placed in a ProcessDefDoc shows a subflow name; a node in any other
        // document, or in none, gets the add-node hint.
        if (currentDoc instanceof ProcessDefDoc) {
            tooltipText = AppletUtil.getI18NLabel("subflow") + ": ";
            String subFlowDefID = getActivityDefSubFlow().getDefID();
            // A null definition ID means no subflow has been chosen for this activity yet.
            if (subFlowDefID == null)
                tooltipText += AppletUtil.getI18NLabel("notDefined");
            else {
                try {
                    // The name is looked up through the communicator singleton; a
                    // WfAppletException is caught and shown as "not defined" rather than passed to
                    // the caller.
                    tooltipText += WfDesignerCommunicator.getInstance().getSubFlowName(subFlowDefID);
                } catch (WfAppletException e) {
                    tooltipText += AppletUtil.getI18NLabel("notDefined");
                }
            }
        } else {
            tooltipText = AppletUtil.getI18NLabel("addSubFlowNode");
        }
        return tooltipText;
    }

    /**
     * Returns the ActivityDefNode's activity definition as a subflow definition.
     *
     * @return instance of ActivityDefinitionSubFlow
     */
    private ActivityDefinitionSubFlow getActivityDefSubFlow() {
        // The cast throws ClassCastException if this node's activity definition is not an
        // ActivityDefinitionSubFlow.
        return (ActivityDefinitionSubFlow) super.getActivityDef();
    }

    /**
     * Initialize this object
     */
    public void initialize() {
        initialize(AppletUtil.OBJ_TYPE_NODE_SUBPROCESS);
    }
   
    /**
     * Sets the editable attribute to true if the label is not null
     */
    public void resetEditability() {
        // A node with no label is left alone; otherwise the label is made editable again.
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }
}
