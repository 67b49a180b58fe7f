/*
 * Edits a loop activity: the shared activity fields from the base class plus a loop type (WHILE or
 * REPEAT_UNTIL) and a loop condition script, laid out as one flat form. setProperty fills the base
 * fields first and then the loop fields. getProperty lets the base class validate and store the ID
 * and common fields before it writes the loop fields into the same object. Two nested components
 * supply the loop-type radio buttons and the scrollable condition text area.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJTextArea;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Implementation for Loop's node GUI
 */
class PropsPanelNodeLoop extends PropsPanelNodeBasic {

    private LoopTypeRButtons m_loopTypeRButtons;
    private ConditionScPane m_conditionScPane;
    /**
     * Refers to the same object as the inherited m_actDef, seen as the loop subtype. Both
     * setProperty and getProperty reassign it.
     */
    private ActivityDefinitionLoop m_actDefLoop;

    PropsPanelNodeLoop(PropertiesDialog propsDialog) {
        super(propsDialog);

        // initComponents must run first, because addComponents places the fields it creates.
        initComponents();
        addComponents();
    }

    protected void initComponents() {
        // The base call creates the shared text fields, labels and buttons before the
        // loop-specific ones are added.
        super.initComponents();

        m_loopTypeRButtons = new LoopTypeRButtons(this);
        m_conditionScPane = new ConditionScPane(this);
    }

    /**
     * Overrides the base tabbed layout with one four-column grid. From top to bottom the rows hold
     * the ID, name, description, join/split, loop type, condition label and condition pane. Only
     * the condition pane gets weighty 1, so it absorbs extra height.
     */
    protected void addComponents() {
        int row = 0;

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;

        // Id and activity name
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_idLabel, this, gbl, gbc, 0, row, 1, 1);

        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_idTF, this, gbl, gbc, 1, row++, 3, 1);

        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_activityNameLabel, this, gbl, gbc, 0, row, 1, 1);

        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_activityNameTF, this, gbl, gbc, 1, row++, 3, 1);

        // Description
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_descriptionLabel, this, gbl, gbc, 0, row, 1, 1);

        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_descriptionTF, this, gbl, gbc, 1, row++, 3, 1);

        // Join type and split type
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 5);
        UIUtil.add(m_joinTypeLabel, this, gbl, gbc, 0, row, 1, 1);

        gbc.weightx = 1.0;
        UIUtil.add(m_joinTypeRButtons, this, gbl, gbc, 1, row, 1, 1);

        gbc.weightx = 0;
        UIUtil.add(m_splitTypeLabel, this, gbl, gbc, 2, row, 1, 1);

        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_splitTypeRButtons, this, gbl, gbc, 3, row++, 1, 1);

        // Loop type
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        JLabel label = new JLabel(AppletUtil.getI18NLabel("loopType")); //$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, row, 1, 1);

        gbc.weightx = 1.0;
        UIUtil.add(m_loopTypeRButtons, this, gbl, gbc, 1, row++, 3, 1);

        // Loop condition
        gbc.weightx = 0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        label = new JLabel(AppletUtil.getI18NLabelRequired("loopCondition")); //$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, row++, 4, 1);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_conditionScPane, this, gbl, gbc, 0, row++, 4, 1);
    }

    void setProperty(Object property) {
        // A null property returns before anything changes, so the fields keep whatever they showed
        // before.
        if (property == null)
            return;

        super.setProperty(property);

        // The base call has already cast the property to ActivityDefinition. This second cast
        // throws ClassCastException unless the property is an ActivityDefinitionLoop.
        m_actDefLoop = (ActivityDefinitionLoop) property;

        // Loop type
        String loopType = m_actDefLoop.getLoopType();
        // A missing or empty loop type shows as WHILE. Any other stored value except REPEAT_UNTIL
        // makes setLoopType throw.
        if (loopType == null || loopType.equals("")) { //$NON-NLS-1$
            loopType = "WHILE"; //$NON-NLS-1$
        }
        m_loopTypeRButtons.setLoopType(loopType);

        // Loop condition
        String loopCondition = m_actDefLoop.getLoopCondition();
        m_conditionScPane.setText((loopCondition == null) ? "" //$NON-NLS-1$
                : loopCondition);
    }

    Object getProperty() throws WfAppletException {
        // If the base class throws WfAppletException for a missing, duplicate or invalid ID, the
        // method exits here and no loop fields are written.
        m_actDefLoop = (ActivityDefinitionLoop) super.getProperty();

        m_actDefLoop.setLoopType(m_loopTypeRButtons.getLoopType());

        // The text comes back trimmed, so a whitespace-only condition is stored as null.
        String loopCondition = m_conditionScPane.getText();
        m_actDefLoop.setLoopCondition((loopCondition.equals("")) ? null //$NON-NLS-1$
                : loopCondition);

        return m_actDefLoop;
    }

    /**
     * Radio buttons for loop types
     */
    static class LoopTypeRButtons extends JPanel {

        private JRadioButton m_whileRButton;
        private JRadioButton m_untilRButton;
        private final PropsPanelNodeLoop loopPanel;

        LoopTypeRButtons(PropsPanelNodeLoop loopPanel) {
            this.loopPanel = loopPanel;
            ButtonGroup buttonGroup = new ButtonGroup();
            Insets inset = new Insets(0, 0, 0, 3);
            m_whileRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("while"), inset); //$NON-NLS-1$
            m_untilRButton = UIUtil.createJRadioButton(AppletUtil.getI18NLabel("until"), inset); //$NON-NLS-1$

            // To make sure only one can be selected at any time
            buttonGroup.add(m_whileRButton);
            buttonGroup.add(m_untilRButton);

            // The buttons sit at the leading edge with 5-pixel horizontal gaps and no vertical
            // gap.
            setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
            add(m_whileRButton);
            add(m_untilRButton);
        }

        /**
         * Return "WHILE" if {@link #m_whileRButton} is selected, otherwise
         * "REPEAT_UNTIL"
         * @return the loop type 
         */
        String getLoopType() {
            String joinType = null;
            // When neither button is selected, for example before setLoopType has run, the result
            // is REPEAT_UNTIL.
            if (m_whileRButton.isSelected()) {
                return "WHILE"; //$NON-NLS-1$
            } else {
                return "REPEAT_UNTIL"; //$NON-NLS-1$
            }
        }

        /**
         * Select either one from the {@link #m_whileRButton} and the
         * {@link #m_untilRButton}
         * @param selection
         */
        void setLoopType(String selection) {
            // A null selection throws NullPointerException here. setProperty never passes null,
            // because it substitutes WHILE first.
            if (selection.equals("WHILE")) //$NON-NLS-1$
                m_whileRButton.setSelected(true);
            else if (selection.equals("REPEAT_UNTIL")) //$NON-NLS-1$
                m_untilRButton.setSelected(true);
            else
                throw new RuntimeException("Invalid selection: " + selection);
        }
    }

    /**
     * Pane for loop conditions
     */
    private static class ConditionScPane extends JScrollPane {

        private JTextArea m_conditionTA;
        private final PropsPanelNodeLoop loopPanel;

        
        private ConditionScPane(PropsPanelNodeLoop loopPanel) {
            this.loopPanel = loopPanel;
            // The area is 5 rows by 40 columns. The scroll pane wraps it so long conditions can
            // scroll.
            m_conditionTA = new CustomJTextArea(5, 40);
            setViewportView(m_conditionTA);
        }

        /**
         * Set this pane to be enabled/disabled
         * 
         * @param enable
         */
        public void setEnabled(boolean enable) {
            super.setEnabled(enable);
            // Disabling a scroll pane does not disable its viewport child, so the text area is
            // also made read-only here.
            m_conditionTA.setEditable(enable);
        }

        /**
         * Set the text to {@link #m_conditionTA}
         * @param text
         */
        void setText(String text) {
            m_conditionTA.setText(text);
        }

        /**
         * Return the text of {@link #m_conditionTA} with whitespace trimmed
         * @return the text
         */
        String getText() {
            return m_conditionTA.getText().trim();
        }

        /**
         * Return the preferred size of this pane, which is (600, 100)
         * @return the preferred size of this pane
         */
        public Dimension getPreferredSize() {
            // This fixed size replaces the size the 5x40 area would ask for. The grid still
            // stretches the pane beyond it through weighty.
            return new Dimension(600, 100);
        }
    }

    /**
     * main() for UI test only
     * @param args
     */
    public static void main(String[] args) {
        UIUtil.setLookAndFeelToSystem();
        JFrame f = new JFrame("Loop Properties"); //$NON-NLS-1$
        // The constructor only stores the dialog, so a null dialog is enough to build and show the
        // layout.
        f.getContentPane().add(new PropsPanelNodeLoop(null));
        f.pack();
        f.setVisible(true);
        f.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                // Ends the whole JVM when the test window closes.
                System.exit(0);
            }
        });
    }
}
