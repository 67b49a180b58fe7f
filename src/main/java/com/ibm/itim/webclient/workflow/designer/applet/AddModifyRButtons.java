/*
 * Builds a one-row panel of two mutually exclusive radio buttons, Add and Modify. It maps the
 * selection to and from the ints AppletUtil.ADD and AppletUtil.MODIFY. Neither button is selected
 * after construction, so getType throws until setType or a user click picks one. The two getters
 * hand out the button objects themselves to callers.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class AddModifyRButtons extends JPanel {

    private JRadioButton m_addRButton;
    private JRadioButton m_modifyRButton;

    AddModifyRButtons() {

        // radio buttons
        ButtonGroup buttonGroup = new ButtonGroup();
        // Zero insets shared by both buttons, so they take no extra padding inside themselves.
        Insets inset = new Insets(0, 0, 0, 0);
        m_addRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("add"), inset);
        m_modifyRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("modify"), inset);
        // The group keeps at most one button selected, but it starts with none selected.
        buttonGroup.add(m_addRButton);
        buttonGroup.add(m_modifyRButton);

        // layout
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout(gbl);

        // A WEST anchor with no fill keeps each button at its natural size, pinned to the left of
        // its cell.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;

        // add radio buttons
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(m_addRButton, this, gbl, gbc, 0, 0, 1, 1);

        // Only the second column gets weight 1.0, so it absorbs all spare width and both buttons
        // stay packed to the left.
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_modifyRButton, this, gbl, gbc, 1, 0, 1, 1);
    }

    /**
     * Returns ADD (1) or MODIFY (2); throws RuntimeException when neither is selected, which is
     * the state straight after construction.
     */
    int getType() {
        if (m_addRButton.isSelected())
            return AppletUtil.ADD;
        else if (m_modifyRButton.isSelected())
            return AppletUtil.MODIFY;
        else
            throw new RuntimeException("Nothing is selected yet");
    }

    void setType(int selection) {
        // Any value other than ADD or MODIFY throws, so setType(3) fails without changing the
        // selection.
        if (selection == AppletUtil.ADD)
            m_addRButton.setSelected(true);
        else if (selection == AppletUtil.MODIFY)
            m_modifyRButton.setSelected(true);
        else
            throw new RuntimeException("Invalid selection: " + selection);
    }
    
    /**
     * Getter method to retrieve the add option radio button
     * 
     * @return JRadioButton set as add radio button
     */
    JRadioButton getAddButton(){
        return m_addRButton;
    }

    /**
     * Getter method to retrieve the modify option radio button
     * 
     * @return JRadioButton set as modify radio button
     */
    JRadioButton getModifyButton(){
        return m_modifyRButton;
    }    
}
