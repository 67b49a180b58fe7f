/*
 * Builds and drives the property panel for a manual work-order activity, adding a
 * wait-for-completion check box and a cue text field to the inherited activity-with-participants
 * panel. The constructor creates the components, wires listeners onto inherited check boxes and
 * text areas, and then lays everything out, while createGeneralPanel supplies the grid of general
 * fields. setProperty copies an ActivityDefinitionManualWorkOrder into the widgets and switches
 * the email template area between default and custom. getProperty lets the superclass build the
 * definition and then writes the check box state and the trimmed cue onto it. itemStateChanged
 * keeps the group-email topic area and the template controls in step with their check boxes.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualWorkOrder;
import com.ibm.log.Level;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Creates the panel for the manual workorder node type's properties.
 * 
 */
class PropsPanelNodeWorkOrder extends PropsPanelNodeWithParticipants implements ItemListener {

    private JCheckBox m_waitForResponseCB; // the wait for response check box


    private JTextField m_cueTF; // the checklist/cue text field

    /**
     * Template name handed to handleUseDefaultTemplateSelected both from itemStateChanged and from
     * setProperty, so ticking the box and loading a definition put the panel into the same state.
     */
    private static final String WORKORDER_TEMPLATE = "ManualActivityWorkOrder";


    /**
     * Constructor
     * 
     * @param propsDialog The properties dialog that contains this panel.
     * 
     */
    PropsPanelNodeWorkOrder(PropertiesDialog propsDialog) {
        super(propsDialog, true);

        // init, add, and initialize components
        initComponents();
        // Must follow initComponents: the listeners go onto inherited check boxes and text fields,
        // which have to exist before addItemListener or addFocusListener is called on them.
        addListeners();
        addComponents();
    }


    /**
     * Initializes components for the Workflow definition general panel.
     * 
     */
    protected void initComponents() {
        // Runs the inherited setup first so that its components exist alongside the two created
        // here.
        super.initComponents();
        m_waitForResponseCB = new JCheckBox(AppletUtil.getI18NLabel("waitForCompletion"));

        // Fifty columns sets the field's preferred width; the general grid later stretches it
        // across three columns.
        m_cueTF = new JTextField(50);
    }


    /**
     * Adds listeners for components other than its sub-panels.
     * 
     */
    private void addListeners() {
        // Both check boxes are handled by this panel's itemStateChanged, which tells them apart by
        // comparing the event source.
        m_grpEmailCB.addItemListener(this);
        m_useDefaultTemplateCB.addItemListener(this);

        m_idTF.addFocusListener(this);
        m_grpEmailTopicTA.addFocusListener(this);
    }


    /**
     * ItemListener for check boxes
     * 
     */
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED and DESELECTED changes are handled, and each branch dispatches on which of
        // the two registered check boxes fired.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Enable the textbox for the custom messages
            if (e.getItemSelectable() == m_grpEmailCB) {
                boolean selected = m_grpEmailCB.isSelected();
                m_grpEmailTopicTA.setEnabled(selected);

                // If the topic text box was empty/uninitialzed, add default text:
                String activityID = m_idTF.getText();
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()",//$NON-NLS-1$
                            "m_grpEmailTopicTA = " + m_grpEmailTopicTA.getText());//$NON-NLS-1$
                }

                // Seeds an empty topic with the current activity ID. For example, ID field
                // approve1 and a blank topic gives the topic approve1. A topic the user has
                // already typed is left untouched.
                if (m_grpEmailTopicTA.getText().equals("")) {//$NON-NLS-1$
                    m_grpEmailTopicTA.setText(activityID);

                }
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()",//$NON-NLS-1$
                            "m_grpEmailTopicTA.isEnabled = "//$NON-NLS-1$
                                    + (new Boolean(m_grpEmailTopicTA.isEnabled()).toString()));
                }

            } else if (e.getItemSelectable() == m_useDefaultTemplateCB) {
                handleUseDefaultTemplateSelected(WORKORDER_TEMPLATE);
            }

        } else if (e.getStateChange() == ItemEvent.DESELECTED) {
            if (e.getItemSelectable() == m_grpEmailCB) {
                boolean selected = m_grpEmailCB.isSelected();
                // On deselect the topic area is only disabled and its text is kept, so selecting
                // again does not re-seed it.
                m_grpEmailTopicTA.setEnabled(selected);
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()",//$NON-NLS-1$
                            "m_grpEmailTopicTA.isEnabled = "//$NON-NLS-1$
                                    + (new Boolean(m_grpEmailTopicTA.isEnabled()).toString()));
                }

            } else if (e.getItemSelectable() == m_useDefaultTemplateCB) {
                // Reverts the message areas to custom editing, mirroring the non-template branch
                // of setProperty.
                handleUseDefaultTemplateDeselected();
            }
        }
    }

    /**
     * Creates the general panel for the workflow definition.
     */
    protected JPanel createGeneralPanel() {
        // Rows start at zero and row++ advances after each value component: ID 0, name 1, cue 2,
        // participants 3, escalation participants 4, limit 5, join and split 6, wait for
        // completion 7. Labels sit in column 0 with zero weight and values span columns 1 to 3
        // with weightx 1.0, so only the value side grows when the panel widens.
        int row = 0;
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel panel = new JPanel();
        panel.setBorder(AppletUtil.EMPTY_BORDER);
        panel.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;

        // ID
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_idLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_idTF, panel, gbl, gbc, 1, row++, 3, 1);
        gbc.weightx = 0.0;

        // name
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_activityNameLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_activityNameTF, panel, gbl, gbc, 1, row++, 3, 1);
        gbc.weightx = 0.0;

        // cue text
        JLabel label = new JLabel(AppletUtil.getI18NLabel("cueText"));//$NON-NLS-1$
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_cueTF, panel, gbl, gbc, 1, row++, 3, 1);
        gbc.weightx = 0.0;

        // participants
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_participantLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_participantPanel, panel, gbl, gbc, 1, row++, 3, 1);
        gbc.weightx = 0.0;

        // escalation participants
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_escParticipantLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_escParticipantPanel, panel, gbl, gbc, 1, row++, 3, 1);
        gbc.weightx = 0.0;

        // activity limit
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
        UIUtil.add(m_limitLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
        UIUtil.add(m_limitPanel, panel, gbl, gbc, 1, row++, 3, 1);
        gbc.weightx = 0.0;

        // join and split type
        UIUtil.setInsets(gbc.insets, 0, 0, 3, 5);
        // Only this row uses all four columns one cell each: join label and buttons in columns 0
        // and 1, split label and buttons in 2 and 3.
        UIUtil.add(m_joinTypeLabel, panel, gbl, gbc, 0, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.add(m_joinTypeRButtons, panel, gbl, gbc, 1, row, 1, 1);
        gbc.weightx = 0.0;
        UIUtil.add(m_splitTypeLabel, panel, gbl, gbc, 2, row, 1, 1);
        gbc.weightx = 1.0;
        UIUtil.add(m_splitTypeRButtons, panel, gbl, gbc, 3, row++, 1, 1);
        gbc.weightx = 1.0;

        // Wait for completion
        gbc.weightx = 1.0;
        // Fill NONE keeps the check box at its natural size instead of stretching it over the
        // cell; fill is set back to BOTH right after.
        gbc.fill = GridBagConstraints.NONE;
        UIUtil.setInsets(gbc.insets, 0, 0, 3, 0);
        UIUtil.add(m_waitForResponseCB, panel, gbl, gbc, 0, row++, 1, 1);
        gbc.fill = GridBagConstraints.BOTH;

        return panel;
    }


    /**
     * Initializes UI with the given data.
     */
    void setProperty(Object property) {
        // A null property leaves every widget as it is.
        if (property == null) {
            return;
        }

        // first initialize the general properties
        super.setProperty(property);

        // now we know that it is an ActivityDefinitionManualWorkOrder
        ActivityDefinitionManualWorkOrder actDefWO = (ActivityDefinitionManualWorkOrder)m_actDef;
        // m_actDef, cast just above, is filled by super.setProperty, so that call has to come
        // first; an m_actDef of another activity type makes the cast throw ClassCastException.
        m_waitForResponseCB.setSelected(actDefWO.waitForCompletion());

        boolean useTemplate = actDefWO.isUseDefaultTemplate();
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "setProperty()",//$NON-NLS-1$
                    "useDefaultTemplate = "//$NON-NLS-1$
                            + new Boolean(actDefWO.isUseDefaultTemplate()).toString());
        }

        // With the default template, the custom subject and message fields are not loaded from the
        // definition. Only the custom branch copies subject, plain text and HTML into their areas,
        // after switching them to custom mode.
        if (useTemplate) {
            handleUseDefaultTemplateSelected(WORKORDER_TEMPLATE);
        } else {
            handleUseDefaultTemplateDeselected();

            // custom subject, message text and message HTML
            String val = actDefWO.getSubject();
            m_subjectTA.setText(val);
            val = null;
            val = actDefWO.getMessageText();
            m_messageTextTA.setText(val);
            val = null;
            val = actDefWO.getMessageHTML();
            m_messageHTMLTA.setText(val);
        }

        // The cue is loaded whichever template mode applies.
        String tempString = actDefWO.getCue();
        m_cueTF.setText(tempString);
    }


    /**
     * Returns the properties from the panel as a ActivityDefinitionManualWorkOrder object.
     */
    Object getProperty() throws WfAppletException {
        // The superclass builds and fills the activity definition; this method only adds the two
        // work-order fields to that same object.
        ActivityDefinitionManualWorkOrder actDefWO = (ActivityDefinitionManualWorkOrder)super
                .getProperty();
        // for wait for completion checkbox
        actDefWO.setWaitForCompletion(m_waitForResponseCB.isSelected());

        String tempString; // temp String

        // cue text
        tempString = m_cueTF.getText().trim();
        actDefWO.setCue(tempString);

        return actDefWO;
    }


    /**
     * For debugging
     */
    public static void main(String[] args) {

        // the locale that the applet sets from its page
        AppletUtil.setLocale(java.util.Locale.getDefault());
        UIUtil.setLookAndFeelToSystem();
        // Stand-alone harness that shows the panel in a frame with no properties dialog behind it.
        JFrame frame = new JFrame();

        frame.getContentPane().add(new PropsPanelNodeWorkOrder(null));

        frame.pack();
        frame.setLocation(400, 400);
        frame.setVisible(true);

        // Closing the frame ends the JVM, since it is the only window of this stand-alone run.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
}
