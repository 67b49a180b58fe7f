package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.dataservices.model.ObjectProfileCategoryConstant;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.applet.I18NHashTable;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Combo box of the entity types whose life cycle a workflow may manage. It
 * shows each type's translated label; index 0 is a "please select" entry that
 * stands for no entity type.
 */
class EntityTypeComboBox extends JComboBox {

    // the entity type (category) for each item after the placeholder
    private ArrayList m_entityTypes = new ArrayList();

    EntityTypeComboBox() {
        addItem(AppletUtil.getI18NLabel("pleaseSelectEntityType")); //$NON-NLS-1$

        I18NHashTable labels = null;
        try {
            // If the request fails, labels stay null and every type shows its raw category name.
            labels = WfDesignerCommunicator.getInstance().getAvailableEntityTypes();
        } catch (WfAppletException e) {
            AppletUtil.takeCareWfAppletException(UIUtil.getParentDialog(this), e);
        }

        String[] types = ObjectProfileCategoryConstant.CATEGORIES_FOR_LIFE_CYCLE_MGT;
        for (int i = 0; i < types.length; i++) {
            // The labels are keyed by CATEGORY_PREFIX followed by the category.
            String key = WfDesignerCommunicator.CATEGORY_PREFIX + types[i];
            String label = (labels == null) ? null : (String) labels.get(key);
            // This list runs parallel to the combo items, shifted by one: item i + 1 shows type i.
            m_entityTypes.add(types[i]);
            addItem((label == null) ? types[i] : label);
        }
    }

    /**
     * Returns the selected entity type, or <code>null</code> when the
     * placeholder is selected.
     */
    String getEntityType() {
        int index = getSelectedIndex();
        if (index <= 0) {
            return null;
        }
        // The index is reduced by one because of the placeholder at index 0.
        return (String) m_entityTypes.get(index - 1);
    }

    /**
     * Selects the given entity type; <code>null</code> or an unknown type
     * selects the placeholder.
     */
    void setEntityType(String entityType) {
        int index = (entityType == null) ? -1 : m_entityTypes.indexOf(entityType);
        // For example, an unknown type gives indexOf -1, so index 0, the placeholder, is selected.
        setSelectedIndex(index + 1);
    }
}
