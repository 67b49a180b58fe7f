package com.ibm.itim.webclient.workflow.designer.applet;

public class ActivityDefNodeWorkOrder extends ActivityDefNode {

    /**
     * Initialize this object
     */
    public void initialize() {
        // This work order node is drawn with the email node type constant.
        initialize(AppletUtil.OBJ_TYPE_NODE_EMAIL);
    }
    
    /**
     * Sets the editable attribute to true if the label is not null
     */
    public void resetEditability() {
        if (getLabel() == null)
            return;
        getLabel().setEditable(true);
    }
}
