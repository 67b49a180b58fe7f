package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A panel holding radio buttons that indicate whether an operation is static or not static.
 *
 */
class WfOpTypeRButtons extends JPanel {

    private JRadioButton m_staticRButton;

    private JRadioButton m_nonStaticRButton;

    /**
     * The two buttons share a ButtonGroup, so at most one is selected. Neither is selected until
     * setOpType or the user picks one.
     */
    WfOpTypeRButtons() {
        super();

        // Reused instances
        Insets inset = new Insets(0, 0, 0, 0);

        // Instantiate our radio buttons
        m_staticRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("operationType.static"), inset);
        m_nonStaticRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("operationType.nonStatic"), inset);

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(m_staticRButton);
        buttonGroup.add(m_nonStaticRButton);

        // Use gridbag to make orientation of controls easy
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        this.setLayout(gbl);

        // Equal weightx on both cells splits extra width evenly, and LINE_START keeps each button
        // at the left of its cell.
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1;
        gbc.weighty = 0;

        // A 5-pixel right inset separates the static button from the non-static one.
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(m_staticRButton, this, gbl, gbc, 0, 0, 1, 1);

        gbc.weightx = 1;

        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_nonStaticRButton, this, gbl, gbc, 1, 0, 1, 1);
    }

    /**
     * Given the work flow operation type; correctly sets the value in the GUI.
     *
     * @param wfType
     *            work flow operation type
     */
    void setOpType(String wfType) {
        // Only "SO" and "EO" are accepted. Any other value throws, and null throws
        // NullPointerException.
        if (wfType.equals("SO")) {
            m_staticRButton.setSelected(true);
        } else if (wfType.equals("EO")) {
            m_nonStaticRButton.setSelected(true);
        } else {
            throw new RuntimeException(new StringBuffer().append("Invalid wfType: ").append(wfType) // This
                    // string
                    // will
                    // never
                    // get
                    // internationalized
                    .toString());
        }
    }

    /**
     * @return String returns "SO" (static operation) if the fields was set to "SO". Returns "EO" if the field was set
     *         to "EO"
     */
    String getOpType() throws WfAppletException {
        String wfType = null;

        if (m_staticRButton.isSelected()) {
            wfType = "SO";
        } else if (m_nonStaticRButton.isSelected()) {
            wfType = "EO";
        } else {
            // Reached while neither button is selected, which is the state right after
            // construction. The message is passed as the key "operationTypeNotSelected".
            throw new WfAppletException("operationTypeNotSelected");
        }
        return wfType;
    }

    /**
     * Get the static radio button.
     */
    JRadioButton getStaticRB() {
        return m_staticRButton;
    }

    /**
     * Get the non-static radio button
     */
    JRadioButton getNonStaticRB() {
        return m_nonStaticRButton;
    }

    /**
     * Disabling a JPanel does not disable its children, so both buttons are switched explicitly.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        m_staticRButton.setEnabled(enabled);
        m_nonStaticRButton.setEnabled(enabled);
    }

}
