package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.PassbackConfigValues;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Transition;
import com.ibm.log.Level;
import com.nwoods.jgo.JGoObject;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * This Dialog is used to display the properties of
 * an Activity or Transition.
 */
class PropertiesDialog extends CustomJDialog {

    private WfDesignerApplet m_applet;
    /**
     * Set only through setJGoObject; null until then, so selectPropsPanel leaves m_propsPanel
     * unset and updatePropsPanel must not be reached with a null object.
     */
    private JGoObject m_jgoObj; // The JGoObject to whose properties this dialog reflects

    /* All the components in this dialog */
    private JButton m_okButton;
    private JButton m_cancelButton;
    private JButton m_applyButton;
    private PropsPanel m_propsPanel;
    private PropsPanelNodeApproval 		m_propsPanelNodeApproval;
    private PropsPanelNodeRFI      		m_propsPanelNodeRFI;
    private PropsPanelNodeSubFlow  		m_propsPanelNodeSubFlow;
    private PropsPanelNodeLoop     		m_propsPanelNodeLoop;
    private PropsPanelNodeOperation		m_propsPanelNodeOperation;
    private PropsPanelNodeExtension		m_propsPanelNodeExtension;
    private PropsPanelNodeJavascript    	m_propsPanelNodeScript;
    private PropsPanelNodeWorkOrder		m_propsPanelNodeWorkOrder;
    private PropsPanelNoProperties 		m_propsPanelNoProperties;
    private PropsPanelTransition   		m_propsPanelTransition;

    // The property confirmed by the user
    private Object m_prop;
    // Flag in the passbackconfigval to determine if the user
    // has the role to configure Notification Factory options
    private boolean m_notificationFactory46Enabled = true;
    // true = there were no existing XTTL field entries
    // false = there were XTTL field entries that might get overwritten
    private boolean m_areXTTLFieldsEmpty = true;
    // true = use default was checked
    // false = default not checked
    private boolean m_isUseDefaultTemplateChecked = false;

    /* For easy manipulation of labels added to the panel */
    private JLabel m_requiredPropsLabel;
    private JLabel m_textTemplateLabel;

    // The old ActivityDefinition is used in updating designer config state
    private ActivityDefinition m_oldActDef;

    /**
     * Builds the dialog with no object; setJGoObject must be called before it is shown, or no
     * properties panel is laid out.
     */
    PropertiesDialog(WfDesignerApplet processDefApplet) {
        this(processDefApplet, null);

    }

    /**
     * The obj argument is ignored here; the object only takes effect through setJGoObject.
     */
    PropertiesDialog(WfDesignerApplet processDefApplet, JGoObject obj) {
        super(processDefApplet, null, true);
        m_applet = processDefApplet;

        // Panels, buttons and labels must exist before addComponents lays them out, so this order
        // is fixed.
        initComponents();
        addComponents();
    }

    /**
     * Sets this JGoObject for this dialog
     */
    void setJGoObject(JGoObject obj) {
        m_jgoObj = obj;
        // Swaps the visible panel and reloads a clone of the object's property, discarding any
        // unconfirmed edits in the previous panel.
        updatePropsPanel();
    }

    /**
     * Gets this JGoObject for this dialog
     */
    JGoObject getJGoObj() {
        return m_jgoObj;
    }

    // ******************************************************************
    // Initialize components
    // ******************************************************************        
    private void initComponents() {
        // One panel instance per node type is kept for the dialog's life and reused for every
        // object, so each setProperty call must fully reset a panel's fields.
        m_propsPanelNodeApproval = new PropsPanelNodeApproval(this);
        m_propsPanelNodeRFI = new PropsPanelNodeRFI(this);
        m_propsPanelTransition = new PropsPanelTransition(this);
        m_propsPanelNodeSubFlow = new PropsPanelNodeSubFlow(this);
        m_propsPanelNodeLoop = new PropsPanelNodeLoop(this);
        // This panel takes no dialog reference; it never reads or writes a property.
        m_propsPanelNoProperties = new PropsPanelNoProperties();
        m_propsPanelNodeOperation = new PropsPanelNodeOperation(this);
        m_propsPanelNodeExtension = new PropsPanelNodeExtension(this);
        m_propsPanelNodeScript = new PropsPanelNodeJavascript(this);
        m_propsPanelNodeWorkOrder = new PropsPanelNodeWorkOrder(this);

        // Only OK and Cancel are placed in the buttons panel, so Apply is wired but never shown;
        // doApply is reachable only if the button is added somewhere.
        m_okButton = UIUtil.createJButton(AppletUtil.getI18NLabel("ok"), AppletUtil.BIG_BUTTON_MARGIN); //Ok button
        m_cancelButton = UIUtil.createJButton(AppletUtil.getI18NLabel("cancel"), AppletUtil.BIG_BUTTON_MARGIN); //Cancel button
        m_applyButton = UIUtil.createJButton(AppletUtil.getI18NLabel("apply"), AppletUtil.BIG_BUTTON_MARGIN); //Apply button

        // For easy manipulation of labels added to the panel
        m_requiredPropsLabel = new JLabel(getReqPropLabelStr());
        // Stored as fields so updatePropsPanel can blank or restore their text per panel.
        m_textTemplateLabel = new JLabel(getTextTemplateStr());

        ActionListener myActionListener = new MyActionListener();
        m_okButton.addActionListener(myActionListener);
        m_cancelButton.addActionListener(myActionListener);
        m_applyButton.addActionListener(myActionListener);
    }

    private String getReqPropLabelStr () {
        return (AppletUtil.getI18NLabelRequired("requiredProperty"));
    }

    private String getTextTemplateStr () {
        return (AppletUtil.getI18NTextTemplate("acceptsTextTemplate"));
    }

    // ******************************************************************
    // Add components
    // ******************************************************************        
    private void addComponents() {
        Container c = getContentPane();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        c.setLayout(gbl);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        UIUtil.setInsets(gbc.insets, 5, 5, 0, 5); // top, left, bottom, right

        int row = 0;
        // Always false when called from the constructor, since m_propsPanel is first set by
        // setJGoObject; updatePropsPanel adds the panel at row 0 later.
        if (m_propsPanel != null) { // no panel is selected until a JGoObject is set
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            UIUtil.add(m_propsPanel, c, gbl, gbc, 0, row++, 1, 1);
        }

        // Forced to 1 even when no panel was added, so the separator, buttons and labels keep rows
        // 1, 2 and 3 and the panel can later be inserted at row 0.
        row = 1; // row 0 is reserved for the props panel
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        UIUtil.add(new JSeparator(JSeparator.HORIZONTAL), c, gbl, gbc, 0, row++, 1, 1);

        gbc.weightx = 0.0;
        UIUtil.setInsets(gbc.insets, 5, 5, 5, 5); // top, left, bottom, right
        UIUtil.add(createButtonsPanel(), c, gbl, gbc, 0, row++, 1, 1);

        JPanel labelsPanel = new JPanel();
        // Label order is swapped for right-to-left locales so the reading order stays the same.
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            labelsPanel.add(m_requiredPropsLabel);
            labelsPanel.add(m_textTemplateLabel);
        } else {
            labelsPanel.add(m_textTemplateLabel);
            labelsPanel.add(m_requiredPropsLabel);
        }
        gbc.weightx = 0.0;
        UIUtil.setInsets(gbc.insets, 0, 0, 5, 5); // top, left, bottom, right
        UIUtil.add(labelsPanel, c, gbl, gbc, 0, row, 1, 1);
    }

    /**
     * Closes this dialog as if cancelled.
     */
    public void closeThisDialog() {
        // Clears m_prop, so getProperty returns null after this call.
        doCancel();
    }

    /**
     * Overriding this method is necessary only if you wish to choose
     * a location relative to the applet, tool or desktop.
     */
    public Point getPreferredLocation() {
        // Centers on the applet when there is one, otherwise on the screen.
        return (m_applet==null)? UIUtil.getCenterPointOnScreen(this) :        	UIUtil.getCenterPointOnComponent(this, m_applet);
    }

    /**
     * Gets the object that was confirmed by the user by clicking
     * OK.
     */
    Object getProperty() {
        // Null after Cancel; after OK or Apply it is the cloned and edited ActivityDefinition or
        // Transition, or null for the no-properties panel.
        return m_prop;
    }

    /**
     * Gets the applet that is containing these dialogs
     */
    WfDesignerApplet getApplet() {
        return m_applet;
    }

    /**
     * selectPropsPanel determines which type of properties panel
     * should appear in this dialog.
     */
    private void selectPropsPanel() {
        // Leaves m_propsPanel unchanged, so updatePropsPanel re-adds the previous panel, or passes
        // null to UIUtil.add if none was ever set.
        if (m_jgoObj == null) {
            return;
        }

        // check we are in the read only mode or not
        // if read only mode no properties are shown
        if (m_jgoObj instanceof ProcessDefObject &&
                !((ProcessDefObject) m_jgoObj).isPropertiesEditable()) {

            // Read-only objects get a blank title and the empty panel; this check must come first
            // because editable-type checks below would otherwise pick an editing panel.
            setTitle(""); // overwrite "Properties Title"
            m_propsPanel = m_propsPanelNoProperties;

        }
        else if (m_jgoObj instanceof ActivityDefNodeStart || m_jgoObj instanceof ActivityDefNodeEnd) {
            // Start and end nodes share the script panel with ActivityDefNodeScript; the
            // instanceof order matters if these classes extend one another.
            setPropsPanelForNode(m_propsPanelNodeScript, "propsTitleScript");
        }
        else if (m_jgoObj instanceof ActivityDefNodeApproval) {
            setPropsPanelForNode(m_propsPanelNodeApproval, "propsTitleApproval");
        }
        else if (m_jgoObj instanceof ActivityDefNodeRFI) {
            setPropsPanelForNode(m_propsPanelNodeRFI, "propsTitleRFI");
        }
        else if (m_jgoObj instanceof ActivityDefNodeSubFlow) {
            setPropsPanelForNode(m_propsPanelNodeSubFlow, "propsTitleSubflow");
        }
        else if (m_jgoObj instanceof ActivityDefNodeLoop) {
            setPropsPanelForNode(m_propsPanelNodeLoop, "propsTitleLoop");
        }
        else if (m_jgoObj instanceof ActivityDefNodeOperation) {
            setPropsPanelForNode(m_propsPanelNodeOperation, "propsTitleOperation");
        }
        else if (m_jgoObj instanceof ActivityDefNodeExtension) {
            setPropsPanelForNode(m_propsPanelNodeExtension, "propsTitleExtension");
        }
        else if (m_jgoObj instanceof ActivityDefNodeScript) {
            setPropsPanelForNode(m_propsPanelNodeScript, "propsTitleScript");
        }
        else if (m_jgoObj instanceof ActivityDefNodeWorkOrder) {
            setPropsPanelForNode(m_propsPanelNodeWorkOrder, "propsTitleWorkOrder");
        }
        else if (m_jgoObj instanceof TransitionLink) {
            setPropsPanelForNode(m_propsPanelTransition, "propsTitleTransition");
        }
        else
            // Should never be here.
            // If we reach here, need to add a JGoObject/Panel to this if-else if-...
            throw new RuntimeException("Trying to create properties dialog on invalid obj: " + m_jgoObj);

    }

    PropsPanel getSelectedPropsPanel() {
        return m_propsPanel;
    }

    /**
     * The title key is looked up through AppletUtil.getI18NLabel, so it must exist in the label
     * resources.
     */
    private void setPropsPanelForNode(PropsPanel propsPanel, String titleKey) {
        m_propsPanel = propsPanel;
        Object property = null;
        if (m_jgoObj instanceof ActivityDefNode) {
            property = ((ActivityDefNode) m_jgoObj).getActivityDef();
        }
        else if (m_jgoObj instanceof TransitionLink) {
            property = ((TransitionLink) m_jgoObj).getTransition();
        }
        else {
            throw new RuntimeException("Invalid m_jgoObj: " + m_jgoObj);
        }

        // Clones the property so that cancelling will have zero effect on this object
        m_propsPanel.setProperty(AppletUtil.cloneObject(property));
        setTitle(AppletUtil.getI18NLabel(titleKey));
        // Ensures the propsPanels will appear according to the Locale's Orientation
        m_propsPanel.applyComponentOrientation(ComponentOrientation.getOrientation(AppletUtil.getLocale()));
    }

    /**
     * This method is called whenever a particular props panel
     * is to be shown based on some specific node type.
     */
    private void updatePropsPanel() {
        Container c = getContentPane();
        GridBagLayout gbl = (GridBagLayout) c.getLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Remove the current propsPanel
        if (m_propsPanel != null) {
            // Removing first keeps two panels from occupying grid cell 0,0 at once.
            c.remove(m_propsPanel);
        }

        // Get the new propsPanel to be added
        selectPropsPanel();

        // Configure the new propsPanel and add it
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        UIUtil.setInsets(gbc.insets, 5, 5, 0, 5); // top, left, bottom, right
        // Row 0 matches the slot addComponents reserves above the separator.
        UIUtil.add(m_propsPanel, c, gbl, gbc, 0, 0, 1, 1);

        // Check whether we need to enable or disable the labels
        if (m_propsPanel == m_propsPanelNoProperties) {
            // The required and text-template hints are blanked for read-only objects, where no
            // field can be edited.
            m_requiredPropsLabel.setText("");
            m_textTemplateLabel.setText("");
        } else {
            m_requiredPropsLabel.setText(getReqPropLabelStr());
            m_textTemplateLabel.setText(getTextTemplateStr());
        }

        // Repacks because panels differ in size between node types.
        pack();
    }

    private JPanel createButtonsPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
        if (ComponentOrientation.getOrientation(AppletUtil.getLocale()) == ComponentOrientation.LEFT_TO_RIGHT) {
            panel.add(m_okButton);
            panel.add(m_cancelButton);
        } else {
            panel.add(m_cancelButton);
            panel.add(m_okButton);
        }
        return panel;
    }

    private void doOk() {
        // Captures the node's current definition before the panel result replaces it, so
        // updateActivityDef gets both old and new.
        saveOldActDef();

        if (m_jgoObj instanceof ActivityDefNodeApproval || m_jgoObj instanceof ActivityDefNodeRFI ||
                m_jgoObj instanceof ActivityDefNodeWorkOrder)
        {
            // Runs before validation, so the warning can appear even when getProperty then fails
            // and the dialog stays open.
            warnUserAboutNotificationFactory();
        }

        // Get the result from the propsPanel.
        // If the result is wrong for some reason an error will be thrown
        try {
            m_prop = m_propsPanel.getProperty();
        } catch (WfAppletException e) {
            Object[] tokens = e.getTokens();
            // Only the first token is appended to the message; further tokens are ignored.
            if (tokens != null && tokens.length != 0) {
                UIUtil.showErrorMsgDialog(this,
                                          AppletUtil.getI18NErrorMessage(e.getErrorKey()) + tokens[0],
                                          AppletUtil.getLocale());
            } else {
                UIUtil.showErrorMsgDialog(this,
                                          AppletUtil.getI18NErrorMessage(e.getErrorKey()),
                                          AppletUtil.getLocale());
            }
            // Leaves the dialog open with the node unchanged so the user can correct the input.
            return;
        }

        // Marks the definition modified even when the read-only panel returned null and nothing is
        // written back.
        getApplet().getTool().setWfDefModified(true);

        // the property on the JGoObject needs to have the new property
        updatePropertyOnJGoObj();

        // close the dialog
        setVisible(false);
    }

    // Only a Notification Factory has the ability to fill the XTTL fields.
    private void setVarsToDetermineWarning()
    {
        PassbackConfigValues pcv = null;

        // each evaluation starts with no existing entries
        m_areXTTLFieldsEmpty = true;

        if (m_jgoObj instanceof ActivityDefNodeApproval)
        {
            // Retrieve the ConfigValues - the configValues hold information about
            // what is present in the current process model - it also contains
            // information about whether the user has permission to enable this factory
            pcv = WfDesignerCommunicator.getInstance().getConfigValues(this, "ManualActivityApproval");

            // A hierarchy check is necessary, if the display is true then the user
            // has permission to display this panel, if not it does not 
            m_notificationFactory46Enabled = pcv.isRfiApprovalFactoryEnabled();
            // Reads the panel's checkbox directly, so this must run while the panel still holds
            // the user's edits.
            m_isUseDefaultTemplateChecked =  m_propsPanelNodeApproval.m_useDefaultTemplateCB.isSelected();

            // determine whether there previously existed values in these fields
            // Only if the subject, message or description boxes are filled then do we need to warn. 
            if (!m_propsPanelNodeApproval.m_subjectTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionApproval");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeApproval.m_messageTextTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionApproval");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeApproval.m_messageHTMLTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionApproval");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeApproval.m_descriptionTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionApproval");
                }
                m_areXTTLFieldsEmpty = false;
            }

        }
        else if (m_jgoObj instanceof ActivityDefNodeRFI)
        {
            // Retrieve the ConfigValues - the configValues hold information about
            // what is present in the current process model - it also contains
            // information about whether the user has permission to enable this factory
            pcv = WfDesignerCommunicator.getInstance().getConfigValues(this, "ManualActivityRFI");

            // A hierarchy check is necessary, if the display is true then the user
            // has permission to display this panel, if not it does not 
            m_notificationFactory46Enabled = pcv.isRfiApprovalFactoryEnabled();
            m_isUseDefaultTemplateChecked =  m_propsPanelNodeRFI.m_useDefaultTemplateCB.isSelected();

            // determine whether there previously existed values in these fields
            // Only if the subject, message or description boxes are filled then do we need to warn. 
            if (!m_propsPanelNodeRFI.m_subjectTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionRFI");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeRFI.m_messageTextTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionRFI");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeRFI.m_messageHTMLTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionRFI");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeRFI.m_descriptionTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionRFI");
                }
                m_areXTTLFieldsEmpty = false;
            }
        }
        else if (m_jgoObj instanceof ActivityDefNodeWorkOrder)
        {
            // Retrieve the ConfigValues - the configValues hold information about
            // what is present in the current process model - it also contains
            // information about whether the user has permission to enable this factory
            pcv = WfDesignerCommunicator.getInstance().getConfigValues(this, "ManualActivityWorkOrder");

            // A hierarchy check is necessary, if the display is true then the user
            // has permission to display this panel, if not it does not 
            m_notificationFactory46Enabled = pcv.isWorkOrderFactoryEnabled();
            m_isUseDefaultTemplateChecked =  m_propsPanelNodeWorkOrder.m_useDefaultTemplateCB.isSelected();

            // determine whether there previously existed values in these fields
            // Only if the subject or message boxes are filled then do we need to warn. 
            if (!m_propsPanelNodeWorkOrder.m_subjectTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionWorkOrder");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeWorkOrder.m_messageTextTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionWorkOrder");
                }
                m_areXTTLFieldsEmpty = false;
            } else if (!m_propsPanelNodeWorkOrder.m_messageHTMLTA.getText().equals(""))
            {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "setVarsToDetermine()",
                                     "Setting m_areXTTLFieldsEmpty = false for instanceof ActivityDefinitionWorkOrder");
                }
                m_areXTTLFieldsEmpty = false;
            }
        }
    }

    /**
     * Shows a message only; the OK action continues whatever the user does with it.
     */
    private void warnUserAboutNotificationFactory()
    {
        boolean warnUser = false;

        setVarsToDetermineWarning();

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "warnUserAboutNotificationFactory()",
                             "notificationFactory46Enabled = " + m_notificationFactory46Enabled + "\n" +
                             "areXTTLFieldsEmpty = " + m_areXTTLFieldsEmpty + "\n" +
                             "isUseDefulatTemplateChecked = " + m_isUseDefaultTemplateChecked);
        }

        // This block triggers the warning
        if (!m_notificationFactory46Enabled)
        {
            // There were no existing entries in the field, so there is no reason to warn user
            if ((m_areXTTLFieldsEmpty) && (!m_isUseDefaultTemplateChecked))
            {
                warnUser = false;
                // However if there were entries in the text fields, warn the user
            } else
            {
                warnUser = true;
            }

        }

        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "warnUserAboutNotificationFactory()",
                             "warnUser = " + warnUser);
        }

        if (warnUser)
        {
            UIUtil.showMsgDialog(this, AppletUtil.getI18NMessage("notificationFactoryWarning"), AppletUtil.getLocale());
        }

    }

    private void doApply() {
        saveOldActDef();

        // Get the result from the propsPanel.
        // If the result is wrong for some reason an error will be thrown
        try {
            // Unlike doOk, error tokens are not appended here, and the dialog stays open on
            // success.
            m_prop = m_propsPanel.getProperty();
        } catch (WfAppletException e) {
            UIUtil.showErrorMsgDialog(this, AppletUtil.getI18NErrorMessage(e.getErrorKey()), AppletUtil.getLocale());
            return;
        }

        getApplet().getTool().setWfDefModified(true);

        // the property on the JGoObject needs to have the new property
        updatePropertyOnJGoObj();
    }

    private void doCancel() {
        // close the dialog
        m_prop = null;
        setVisible(false);
    }

    private void saveOldActDef() {
        // Save Old ActivityDefinition before updating the Objects associated with it
        if (m_jgoObj instanceof ActivityDefNode) {
            // This is the node's live definition, not the clone being edited, so it still holds
            // the pre-edit values.
            m_oldActDef = ((ActivityDefNode) m_jgoObj).getActivityDef();
        } else
            // If the JGoObject is Transition link, then this ActDef is null
            m_oldActDef = null;
    }

    public void setVisible(boolean b) {
        super.setVisible(b);

        // Focus returns on every hide, whether by OK, Cancel or closeThisDialog; m_applet must not
        // be null here.
        if (!b) {
            // Give back the focus to the View window so that
            // the selection box is shown around the activity.
            m_applet.getView().requestFocus();
        }
    }

    private void updatePropertyOnJGoObj() {
        // Read-only objects are skipped, so a null m_prop from the no-properties panel is never
        // cast or installed.
        if (m_jgoObj instanceof ProcessDefObject &&
                !((ProcessDefObject) m_jgoObj).isPropertiesEditable()) {

            // the properties are not editable so there is nothing to do. 
            return;
        }

        if (m_jgoObj instanceof ActivityDefNode) {

            // change config values
            ActivityDefNode activityDefNode = (ActivityDefNode) m_jgoObj;
            ActivityDefinition newActivityDef = (ActivityDefinition) m_prop;
            activityDefNode.setActivityDef(newActivityDef);
            // The node is refreshed after its definition changes, before the tool is told of old
            // and new definitions.
            activityDefNode.update();
            getApplet().getTool().updateActivityDef(activityDefNode, WfDesignerApplet.getPD(), m_oldActDef, newActivityDef);
        }
        else if (m_jgoObj instanceof TransitionLink) {

            // change config values
            TransitionLink link = (TransitionLink) m_jgoObj;
            Transition transition = (Transition) m_prop;
            link.setTransition(transition);
            // The transition is written to both the link and the process definition so they stay
            // in step.
            WfDesignerApplet.getPD().updateTransition(transition);
        }
        else {
            throw new RuntimeException("Trying to update a property of Invalid JGoObj");
        }

    }

    private class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object src = e.getSource();
            if (src == m_okButton) {
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "MyActionListener()",
                                     "e.paramString = " + e.paramString() + "\n" +
                                     "e.toString = " + e.toString() + "\n" +
                                     "src.getClass() = " + src.getClass() + "\n" +
                                     "src.toString() = " + src.toString());
                }
                doOk();
            } else if (src == m_cancelButton) {
                doCancel();
            } else if (src == m_applyButton) {
                doApply();
            } else {
                // Only the three dialog buttons register this listener.
                throw new RuntimeException("ActionEvent from the wrong src");
            }
        }
    }
}
