package com.ibm.itim.webclient.workflow.designer.applet;

import javax.swing.JComboBox;

/**
 * Combo box of the entities of the entity type chosen in an
 * EntityTypeComboBox. EntityComboBoxes fills it: index 0 is always the
 * "please select" entry, which stands for no specific entity.
 */
class EntityComboBox extends JComboBox {

    EntityComboBox() {
        // As the first item added, the placeholder takes index 0 and starts selected.
        addItem(AppletUtil.getI18NLabel("pleaseSelectEntity")); //$NON-NLS-1$
    }
}
