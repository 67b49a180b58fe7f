package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;

class EntityComboBoxes implements ItemListener {

    ///////////////////////////////////////////////////////////////////
    // Data members (non static)
    ///////////////////////////////////////////////////////////////////
    private EntityTypeComboBox m_entityTypeComboB;
    private EntityComboBox m_entityComboB;



    /**
     * Creates the entity type and entity combo boxes.
     */
    EntityComboBoxes() {

        // The listener is added before populating, so later type selections refresh the entity
        // list.
        m_entityTypeComboB = new EntityTypeComboBox();
        m_entityTypeComboB.addItemListener(this);

        m_entityComboB = new EntityComboBox();

        // Filled once at construction for whatever type is initially selected; with no type only
        // the placeholder entry is present.
        populateEntityComboBox();
    }



    ///////////////////////////////////////////////////////////////////
    // Methods (non static)
    ///////////////////////////////////////////////////////////////////
    void setEnabled(boolean enable) {

        m_entityTypeComboB.setEnabled(enable);
        m_entityComboB.setEnabled(enable);
    }



    JComboBox getEntityTypeCB() {

        return m_entityTypeComboB;
    }



    JComboBox getEntityCB() {

        return m_entityComboB;
    }



    String getEntityType() {

        return m_entityTypeComboB.getEntityType();
    }



    void setEntityType(String entityType) {

        m_entityTypeComboB.setEntityType(entityType);
    }



    /**
     * Returns <code>null</code> if no entity is selected to denote that the
     * role doesn't map to any specific entity. Returns the entity name
     * otherwise.
     */
    String getEntity() {

        // Index 0 is always the "please select" placeholder, so selecting it means no specific
        // entity.
        int selectedIndex = m_entityComboB.getSelectedIndex();
        if (selectedIndex == 0) {
            return null;
        }

        return (String)m_entityComboB.getSelectedItem();
    }



    void setEntity(String entity) {

        if (entity == null) {
            // Null maps back to the placeholder at index 0, mirroring getEntity().
            m_entityComboB.setSelectedIndex(0);
        } else {
            // If the name is not in the list, the selection is left unchanged by JComboBox.
            m_entityComboB.setSelectedItem(entity);
        }
    }



    ///////////////////////////////////////////////////////////////////
    // Implementation of interface ItemListener
    ///////////////////////////////////////////////////////////////////
    public void itemStateChanged(ItemEvent e) {

        // Deselection events fire too when the selection changes; only the new selection triggers
        // a reload.
        if (e.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        Object src = e.getSource();
        if (src == m_entityTypeComboB) {
            populateEntityComboBox();
            return;
        }
        // This listener is only registered on the type combo box, so another source indicates a
        // wiring error.
        throw new RuntimeException("ActionEvent from invalid src: " + src);
    }



    ///////////////////////////////////////////////////////////////////
    // Private methods (non static)
    ///////////////////////////////////////////////////////////////////
    /**
     * Populates the entity combo box by clearing all previous entities, getting
     * a list of all entities that reside under the currently selected entity
     * type, and adds them to the combo box.
     */
    private void populateEntityComboBox() {

        String entityType = m_entityTypeComboB.getEntityType();
        if (entityType == null) {
            // With no type chosen the list holds only the placeholder, keeping index 0 reserved
            // for it.
            m_entityComboB.removeAllItems();
            m_entityComboB.addItem(AppletUtil.getI18NLabel("pleaseSelectEntity"));
            return;
        }

        ArrayList entityList = null;

        try {
            entityList = WfDesignerCommunicator.getInstance()
                .getEntityNamesByEntityType(AppletUtil.getTenantDN(), entityType);
        } catch (WfAppletException e) {
            AppletUtil.takeCareWfAppletException(UIUtil.getParentDialog(m_entityTypeComboB), e);
            return;
        }

        synchronized (m_entityComboB) {
            // Clearing and refilling happen under one lock so no other synchronized filler
            // interleaves entries.
            m_entityComboB.removeAllItems();

            // The placeholder must be added first so it stays at index 0 as getEntity() and
            // setEntity() expect.
            m_entityComboB.addItem(AppletUtil.getI18NLabel("pleaseSelectEntity"));

            Object item;
            // The increment clause adds each item after the body fetches it, so every entity is
            // added once in list order.
            for (Iterator i = entityList.iterator(); i.hasNext();
                m_entityComboB.addItem(item)) {
                item = i.next();
            }
        }
    }
}
