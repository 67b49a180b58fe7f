/*
 * Builds a one-row panel of two radio buttons, And and Or, for choosing a join or split type
 * stored as the strings "AND" and "XOR". The join and split accessors share the same buttons and
 * the same mapping, so the panel holds a single value that serves as either. A main method shows
 * the panel alone in a frame.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class AndOrRButtons extends JPanel {

    private JRadioButton m_andRButton;
    private JRadioButton m_orRButton;

    AndOrRButtons() {

        // radio buttons
        ButtonGroup buttonGroup = new ButtonGroup();
        Insets inset = new Insets(0, 0, 0, 0);
        m_andRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("and"), inset);
        m_orRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("or"), inset);
        buttonGroup.add(m_andRButton);
        buttonGroup.add(m_orRButton);

        // layout
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        this.setLayout(gbl);

        // LINE_START follows the component orientation, so the buttons sit at the left in
        // left-to-right layouts.
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;
        gbc.weighty = 0;

        // add radio buttons
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(m_andRButton, this, gbl, gbc, 0, 0, 1, 1);

        // Giving the last column all the horizontal weight keeps both buttons packed at the start
        // of the row.
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_orRButton, this, gbl, gbc, 1, 0, 1, 1);
    }

    /**
     * Any state other than And selected returns "XOR", including no selection at all, so this
     * never throws.
     */
    String getJoinType() {
        if (m_andRButton.isSelected())
            return "AND";
        else
            return "XOR";
    }

    /**
     * Join and split setters share one routine and one pair of buttons, so setting one also
     * changes what the other getter returns.
     */
    void setJoinType(String selection) {
        setSelection(selection);
    }

    String getSplitType() {
        if (m_andRButton.isSelected())
            return "AND";
        else
            return "XOR";
    }

    void setSplitType(String selection) {
        setSelection(selection);
    }

    private void setSelection(String selection) {
        // Matching is exact and case-sensitive: "and" throws RuntimeException, and a null
        // selection throws NullPointerException.
        if (selection.equals("AND") || selection.equals("AND"))
            m_andRButton.setSelected(true);
        else if (selection.equals("XOR") || selection.equals("XOR"))
            m_orRButton.setSelected(true);
        else
            throw new RuntimeException("Invalid selection: " + selection);
    }

    /**
     * Standalone entry point that shows the panel at the top of a 300 by 300 frame placed at (200,
     * 200).
     */
    public static void main(String args[]) {
        JFrame f = new JFrame();
        AndOrRButtons andOrRB = new AndOrRButtons();
        f.getContentPane().add(andOrRB, BorderLayout.NORTH);
        f.setBounds(200, 200, 300, 300);
        f.setVisible(true);
    }
}
