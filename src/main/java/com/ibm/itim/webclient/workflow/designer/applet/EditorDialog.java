/*
 * Shows a dialog with a scrolling text area and OK and Cancel buttons for editing one text value.
 * A caller seeds it with setValue, shows it, then reads getValue: OK leaves the trimmed text there
 * and hides the dialog, while Cancel or closeThisDialog leaves null. The constructor must run
 * initComponents first, because addListeners and addComponents both use the buttons and pane it
 * creates.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.CustomJTextArea;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

/**
 * Editor for params that have a type of "text area".
 */

class EditorDialog extends CustomJDialog implements ActionListener {

    ///////////////////////////////////////////////////////////////
    // Static inner class(es)
    ///////////////////////////////////////////////////////////////
    private static class TAPane extends JScrollPane {

        private JTextArea m_conditionTA;

        private TAPane() {

            m_conditionTA = new CustomJTextArea(5, 40);
            setViewportView(m_conditionTA);
        }



        /**
         * Only editability follows the flag; the inner text area is never disabled, so it becomes
         * read-only rather than greyed out.
         */
        @Override
        public void setEnabled(boolean enable) {

            super.setEnabled(enable);
            m_conditionTA.setEditable(enable);
        }



        void setText(String text) {

            m_conditionTA.setText(text);
        }



        /**
         * Trimmed, so whitespace-only input reads as empty and doOk rejects it.
         */
        String getText() {

            return m_conditionTA.getText().trim();
        }



        /**
         * This fixed 600 by 100 size overrides the 5-row, 40-column hint given to the text area.
         */
        @Override
        public Dimension getPreferredSize() {

            return new Dimension(600, 100);
        }
    }

    private TAPane m_taPane;
    private JButton m_okButton;
    private JButton m_cancelButton;
    private String m_retVal;
    private Dialog m_parent;



    EditorDialog(Dialog parent) {

        super(parent, true);
        m_parent = parent;
        initComponents();
        addListeners();
        addComponents();
    }



    private void initComponents() {

        m_taPane = new TAPane();
        m_okButton = UIUtil.createJButton(AppletUtil.getI18NLabel("ok"),
            AppletUtil.BIG_BUTTON_MARGIN);
        m_cancelButton = UIUtil.createJButton(AppletUtil.getI18NLabel("cancel"),
            AppletUtil.BIG_BUTTON_MARGIN);
    }



    private void addListeners() {

        m_okButton.addActionListener(this);
        m_cancelButton.addActionListener(this);
    }



    private void addComponents() {

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        Container c = getContentPane();
        c.setLayout(gbl);
        int row = 0;

        //////////////////////////////////////////////////////

        gbc.fill = GridBagConstraints.BOTH;
        // fill BOTH and the WEST anchor carry over to every later row; only the weights and insets
        // change between rows.
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0d;
        // Row 0 takes all the vertical weight, so the text area absorbs any resize; the separator
        // and button rows set weighty to 0 and keep their natural height.
        gbc.weighty = 1.0d;
        UIUtil.setInsets(gbc.insets, 5, 5, 5, 5);
        UIUtil.add(m_taPane, c, gbl, gbc, 0, row++, 1, 1);

        //////////////////////////////////////////////////////

        gbc.weightx = 1.0d;
        gbc.weighty = 0.0d;
        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        UIUtil.add(new JSeparator(JSeparator.HORIZONTAL), c, gbl, gbc, 0, row++, 1, 1);

        //////////////////////////////////////////////////////

        UIUtil.setInsets(gbc.insets, 0, 5, 5, 5);
        UIUtil.add(createButtonsPanel(), c, gbl, gbc, 0, row++, 1, 1);

        //////////////////////////////////////////////////////
    }



    private JPanel createButtonsPanel() {

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));

        // A left-to-right locale adds OK before Cancel; any other orientation adds Cancel first.
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale())
            == ComponentOrientation.LEFT_TO_RIGHT) {
            panel.add(m_okButton);
            panel.add(m_cancelButton);
        } else {
            panel.add(m_cancelButton);
            panel.add(m_okButton);
        }

        return panel;
    }



    void setValue(String txt) {

        // The result is seeded too, so getValue returns this value, possibly null, until OK or
        // Cancel replaces it.
        m_retVal = txt;
        // A null value shows as an empty area.
        m_taPane.setText(txt == null ? "" : txt);
    }



    String getValue() {

        return m_retVal;
    }



    public void actionPerformed(ActionEvent e) {

        Object src = e.getSource();
        if (src == m_okButton) {
            doOk();
        } else if (src == m_cancelButton) {
            doCancel();
        } else {
            // Only the two buttons register this listener, so any other source is treated as a
            // programming error.
            throw new RuntimeException("ActionEvent from invalid src");
        }
    }



    private void doOk() {

        m_retVal = m_taPane.getText().trim();
        // Blank input clears the result to null and returns without hiding the dialog, so the user
        // stays in it to enter a value or cancel.
        if (m_retVal.equals("")) {
            m_retVal = null;
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage("missingRequiredField"),
                AppletUtil.getLocale());
            return;
        }
        setVisible(false);
    }



    private void doCancel() {

        m_retVal = null;
        setVisible(false);
    }



    /**
     * Closes this dialog as if it had been cancelled.
     */
    public void closeThisDialog() {

        doCancel();
    }



    public Point getPreferredLocation() {

        // Centres over the parent dialog when one was given, otherwise on the screen.
        return m_parent == null ? UIUtil.getCenterPointOnScreen(this) : UIUtil.getCenterPointOnComponent(
            this, m_parent);
    }
}
