/*
 * Edits a workflow Transition: its name, description and condition, with the source and target
 * activities shown read-only. setProperty keeps the given Transition, looks up both end activities
 * in the process definition to show their names and IDs, and fills the condition text and radio
 * buttons. getProperty writes the edited fields back into that same object, so setProperty must
 * have run first. The nested ScriptRButtons panel offers approved, rejected and custom conditions.
 * It either fills the nested ConditionScPane text area with a fixed script and locks it, or
 * unlocks it for free text. Both nested classes reach back into the enclosing panel through the
 * reference passed to their constructors.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJTextArea;
import com.ibm.itim.util.ui.CustomJTextField;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.Transition;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Creates the panel for the properties of the transition.
 */
class PropsPanelTransition extends PropsPanel {

    /**
     * The prefix and postfixes are joined with no spaces into the two canned conditions, e.g.
     * activity.resultSummary==activity.APPROVED.
     */
    static final String CONDITION_PREFIX = "activity.resultSummary"; //$NON-NLS-1$

    static final String CONDITION_APPROVED_POSTFIX = "==activity.APPROVED"; //$NON-NLS-1$

    static final String CONDITION_REJECTED_POSTFIX = "==activity.REJECTED"; //$NON-NLS-1$

    private JTextField m_nameTF;

    private JTextField m_descriptionTF;

    private JTextField m_fromTF;

    private JTextField m_toTF;

    /**
     * Shows the source activity ID as (ID: x) under its name; m_toIDTF does the same for the
     * target.
     */
    private JTextField m_fromIDTF;

    private JTextField m_toIDTF;

    private ScriptRButtons m_scriptRButtons;

    private ConditionScPane m_conditionScPane;

    private PropertiesDialog m_propsDialog;

    /**
     * The transition last passed to setProperty. getProperty edits and returns this same instance,
     * and it is null until setProperty has received one.
     */
    private Transition m_transition;


    /**
     * Constructor
     * 
     * @param propsDialog The properties dialog that contains this panel.
     */
    PropsPanelTransition(PropertiesDialog propsDialog) {
        m_propsDialog = propsDialog;

        initComponents();
        addComponents();
    }


    /**
     * Initializes panel components.
     * 
     */
    private void initComponents() {
        // general components
        m_nameTF = new CustomJTextField(20);
        m_descriptionTF = new CustomJTextField();
        m_conditionScPane = new ConditionScPane(this);
        m_scriptRButtons = new ScriptRButtons(this);
        m_fromTF = new CustomJTextField();
        m_toTF = new CustomJTextField();
        m_fromIDTF = new CustomJTextField();
        m_toIDTF = new CustomJTextField();

        // The four endpoint fields are read-only and borderless, so they read as plain text rather
        // than as inputs.
        m_fromTF.setEditable(false);
        m_fromTF.setBorder(null);
        m_toTF.setEditable(false);
        m_toTF.setBorder(null);
        m_fromIDTF.setEditable(false);
        m_fromIDTF.setBorder(null);
        m_toIDTF.setEditable(false);
        m_toIDTF.setBorder(null);
    }


    /**
     * Puts panel components into a View.
     * 
     */
    private void addComponents() {
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Rows are 0 name, 1 description, 2 source name, 3 source ID, 4 target name, 5 target ID,
        // 6 condition label with radio buttons, and 7 condition editor. The ID rows have no label
        // of their own, so each ID appears under its activity name.
        this.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);

        // name, description, from, to, condition labels
        JLabel label = new JLabel(AppletUtil.getI18NLabel("name"));//$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, 0, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("description"));//$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, 1, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("from"));//$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, 2, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("to"));//$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, 4, 1, 1);
        label = new JLabel(AppletUtil.getI18NLabel("condition"));//$NON-NLS-1$
        UIUtil.add(label, this, gbl, gbc, 0, 6, 1, 1);

        // text fields, buttons, and condition pane
        UIUtil.setInsets(gbc.insets, 0, 5, 0, 0);
        gbc.weightx = 1.0;
        UIUtil.add(m_nameTF, this, gbl, gbc, 1, 0, 1, 1);
        UIUtil.add(m_descriptionTF, this, gbl, gbc, 1, 1, 1, 1);
        UIUtil.add(m_fromTF, this, gbl, gbc, 1, 2, 1, 1);
        UIUtil.add(m_fromIDTF, this, gbl, gbc, 1, 3, 1, 1);
        UIUtil.add(m_toTF, this, gbl, gbc, 1, 4, 1, 1);
        UIUtil.add(m_toIDTF, this, gbl, gbc, 1, 5, 1, 1);
        UIUtil.add(m_scriptRButtons, this, gbl, gbc, 1, 6, 1, 1);
        gbc.weightx = 1.0;
        // The condition editor spans both columns and is the only component given weighty, so it
        // takes all extra height.
        gbc.weighty = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
        UIUtil.add(m_conditionScPane, this, gbl, gbc, 0, 7, 2, 1);
    }


    void setProperty(Object property) {
        // catch invalid inputs
        if (property == null) {
            return;
        }
        // Anything other than a Transition is rejected with IllegalArgumentException, whereas null
        // is simply ignored.
        if (!(property instanceof Transition)) {
            throw new IllegalArgumentException("property is not Transition instance");//$NON-NLS-1$
        }

        // set the component values
        m_transition = (Transition)property;
        m_nameTF.setText(m_transition.getName());
        m_descriptionTF.setText(m_transition.getDescription());

        m_propsDialog.getApplet();
        // Activity names are looked up in the process definition held statically by
        // WfDesignerApplet.
        ProcessDefinition pd = WfDesignerApplet.getPD();

        String fromActivityDefID = m_transition.getFromActivity();
        ActivityDefinition fromActDef = pd.getActivity(fromActivityDefID);
        String fromActivityDefName = (fromActDef == null) ? null : fromActDef.getName();

        // The START marker gets the localized start label whatever the lookup returned. Any other
        // ID with no matching activity, or with an unnamed one, gets the noActivityName label. For
        // example, ID A7 missing from the definition shows that label above (ID: A7).
        if (fromActivityDefID != null && fromActivityDefID.equals("START")) {//$NON-NLS-1$
            fromActivityDefName = AppletUtil.getI18NLabel("start");//$NON-NLS-1$
        } else if (fromActivityDefName == null) {
            fromActivityDefName = AppletUtil.getI18NLabel("noActivityName"); //$NON-NLS-1$
        }
        m_fromTF.setText(fromActivityDefName);
        m_fromIDTF.setText("(ID: " + fromActivityDefID + ")");//$NON-NLS-1$//$NON-NLS-2$

        String toActivityDefID = m_transition.getToActivity();
        ActivityDefinition toActDef = pd.getActivity(toActivityDefID);
        String toActivityDefName = (toActDef == null) ? null : toActDef.getName();
        // Same rule for the target, with END as the marker.
        if (toActivityDefID != null && toActivityDefID.equals("END")) {//$NON-NLS-1$
            toActivityDefName = AppletUtil.getI18NLabel("end");//$NON-NLS-1$
        } else if (toActivityDefName == null) {
            toActivityDefName = AppletUtil.getI18NLabel("noActivityName"); //$NON-NLS-1$
        }
        m_toTF.setText(toActivityDefName);
        m_toIDTF.setText("(ID: " + toActivityDefID + ")");//$NON-NLS-1$//$NON-NLS-2$

        String condition = m_transition.getCondition();
        // setSelection only picks the radio button and the lock state. The text is then set from
        // the stored condition, so a matched condition keeps its original spelling rather than the
        // canned string. A null condition shows as empty text with custom selected.
        m_scriptRButtons.setSelection(condition);
        m_conditionScPane.setText(condition == null ? "" : condition);//$NON-NLS-1$

        this.validate();
    }


    /**
     * Writes the panel values back to the transition; empty values become null.
     */
    Object getProperty() {
        // Each field is trimmed and a blank result is stored as null; for example, a name of "  "
        // becomes null on the transition.
        String name = m_nameTF.getText().trim();
        m_transition.setName((name == null || name.equals("")) ? null : name);//$NON-NLS-1$
        String description = m_descriptionTF.getText().trim();
        m_transition.setDescription((description == null || description.equals("")) ? null : description);//$NON-NLS-1$
        String condition = m_conditionScPane.getText().trim();
        m_transition.setCondition((condition == null || condition.equals("")) ? null : condition);//$NON-NLS-1$

        return m_transition;
    }


    private String getApprovedCondition() {
        return CONDITION_PREFIX + CONDITION_APPROVED_POSTFIX;
    }


    private String getRejectedCondition() {
        return CONDITION_PREFIX + CONDITION_REJECTED_POSTFIX;
    }


    // private class
    private static class ConditionScPane extends JScrollPane {
        private JTextArea m_conditionTA;

        private final PropsPanelTransition propsPanel;


        private ConditionScPane(PropsPanelTransition propsPanel) {
            this.propsPanel = propsPanel;
            // A 5-row by 40-column text area; the scroll pane's fixed preferred size below decides
            // how much of it is visible.
            m_conditionTA = new CustomJTextArea(5, 40);
            this.setViewportView(m_conditionTA);
        }


        /**
         * Disabling also makes the text area read-only, which is how the approved and rejected
         * choices lock the condition.
         */
        public void setEnabled(boolean enable) {
            super.setEnabled(enable);
            m_conditionTA.setEditable(enable);
        }


        void setText(String text) {
            m_conditionTA.setText(text);
        }


        String getText() {
            return m_conditionTA.getText();
        }


        // give preferred size the component so that it will have scroll bars
        public Dimension getPreferredSize() {
            // Fixed at 600 by 100 whatever the text, so longer conditions scroll instead of
            // enlarging the dialog.
            return new Dimension(600, 100);
        }
    }

    // private class
    private static class ScriptRButtons extends JPanel implements ActionListener {

        private JRadioButton m_approvedRButton;

        private JRadioButton m_rejectedRButton;

        private JRadioButton m_customRButton;

        private final PropsPanelTransition propsPanel;


        private ScriptRButtons(PropsPanelTransition propsPanel) {
            this.propsPanel = propsPanel;

            m_approvedRButton = new JRadioButton(AppletUtil.getI18NLabel("approved"));//$NON-NLS-1$
            m_rejectedRButton = new JRadioButton(AppletUtil.getI18NLabel("rejected"));//$NON-NLS-1$
            // This is the one that makes the condition text area editable:
            m_customRButton = new JRadioButton(AppletUtil.getI18NLabel("custom"));//$NON-NLS-1$

            m_approvedRButton.addActionListener(this);
            m_rejectedRButton.addActionListener(this);
            m_customRButton.addActionListener(this);

            // The group makes the three buttons mutually exclusive.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(m_approvedRButton);
            buttonGroup.add(m_rejectedRButton);
            buttonGroup.add(m_customRButton);

            // Buttons run from the leading edge, 5 pixels apart, with no vertical gap.
            this.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
            this.add(m_approvedRButton);
            this.add(m_rejectedRButton);
            this.add(m_customRButton);
        }


        /**
         * Each click rewrites the condition text. Approved and rejected insert their canned script
         * and lock the area, while custom unlocks it and replaces any previous text with true, so
         * switching to custom discards the old condition.
         */
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src == m_approvedRButton) {
                propsPanel.m_conditionScPane.setEnabled(false);
                propsPanel.m_conditionScPane.setText(propsPanel.getApprovedCondition());
            } else if (src == m_rejectedRButton) {
                propsPanel.m_conditionScPane.setEnabled(false);
                propsPanel.m_conditionScPane.setText(propsPanel.getRejectedCondition());
            } else if (src == m_customRButton) {
                propsPanel.m_conditionScPane.setEnabled(true);
                propsPanel.m_conditionScPane.setText("true");//$NON-NLS-1$
            } else {
                // Only the three buttons register this listener, so any other source is treated as
                // an error.
                throw new RuntimeException("ActionEvent from the wrong src: " + src);//$NON-NLS-1$
            }
        }


        // Anything other than the approved or rejected condition counts as custom
        void setSelection(String condition) {
            // Matching trims and ignores case but is otherwise exact. For example, "
            // ACTIVITY.resultSummary==activity.approved " selects approved, while
            // activity.resultSummary == activity.APPROVED, written with spaces, falls to custom.
            if (condition == null) {
                m_customRButton.setSelected(true);
                propsPanel.m_conditionScPane.setEnabled(true);
            } else if (condition.trim().equalsIgnoreCase(propsPanel.getApprovedCondition())) {
                m_approvedRButton.setSelected(true);
                propsPanel.m_conditionScPane.setEnabled(false);
            } else if (condition.trim().equalsIgnoreCase(propsPanel.getRejectedCondition())) {
                m_rejectedRButton.setSelected(true);
                propsPanel.m_conditionScPane.setEnabled(false);
            } else {
                m_customRButton.setSelected(true);
                propsPanel.m_conditionScPane.setEnabled(true);
            }
        }
    }
}
