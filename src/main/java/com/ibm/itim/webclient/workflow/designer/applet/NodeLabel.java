package com.ibm.itim.webclient.workflow.designer.applet;

import com.nwoods.jgo.JGoText;

/**
 * The label under an activity node's icon. It shows the activity id and may be
 * edited in place with a single click; ProcessDefView then takes the edited
 * text as the node's new activity id. The node's resetEditability decides
 * whether the label may be edited at all.
 */
class NodeLabel extends JGoText {

    NodeLabel(String text, ActivityDefNode node) {
        super(text);
        // The label is not selectable on its own. Its text can still be edited in place.
        setSelectable(false);
        setEditable(true);
    }

    /**
     * Returning true makes one click, rather than the usual gesture, start editing.
     */
    public boolean isEditOnSingleClick() {
        return true;
    }
}
