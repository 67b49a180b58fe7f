package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.template.WfTemplate;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualApproval;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.log.Level;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * This class is the properties panel for a ActivityDefinitionManualApproval
 * node.
 * 
 * The input parameters are generated from the entity type selected in the
 * entity type combo box.
 */
class PropsPanelNodeApproval extends PropsPanelNodeWithParticipants implements
		ItemListener {
	
	private EntityTypeComboBox m_entityTypeCB;
	private ParamsTablePanel m_inputParamsPanel;
	
	private JTextField m_approvalTF;
	private JTextField m_rejectionTF;
	private JTextField m_cueTF;
	
	private JCheckBox m_useNotificationCB;
	protected JTextArea m_descriptionTA;
	
	private static final String APPROVAL_TEMPLATE = "ManualActivityApproval";
	
	PropsPanelNodeApproval(PropertiesDialog propsDialog) {
		super(propsDialog);
	
		initComponents();
		addListeners();
		addComponents();
	}
	
	/**
	 * This method creates the panel to be displayed as the "Action Text" section
	 * on the PropertiesDialog.
	 * It displays the approval code, rejection code, cue text, notification
	 * check box and action text fields.
	 * 
	 * This method overrides the default behavior defined by the superclass.
	 * 
	 * @return the panel displaying the actionText sub panel
	 */
	protected JPanel createActionTextPanel() {
		int row = 0;
		JScrollPane sc = null;
		JLabel label = null;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel();
		JTabbedPane tabbedPane = new JTabbedPane();
		
		panel.setBorder(AppletUtil.EMPTY_BORDER);
		panel.setLayout(gbl);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 0;
		
		label = new JLabel(AppletUtil.getI18NLabelRequired("approvalCode"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_approvalTF, panel, gbl, gbc, 1, row++, 3, 1);
		
		gbc.weightx = 0;
		label = new JLabel(AppletUtil.getI18NLabelRequired("rejectionCode"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_rejectionTF, panel, gbl, gbc, 1, row++, 3, 1);
		
		gbc.weightx = 0;
		label = new JLabel(AppletUtil.getI18NLabel("cueText"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_cueTF, panel, gbl, gbc, 1, row++, 3, 1);
		
		gbc.weightx = 0;
		label = new JLabel(AppletUtil.getI18NTextTemplate("actionText"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row++, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 3, 0);
		// The notification check box sits in column 3, under the right end of the action text
		// label row, with the text area on the next row.
		UIUtil.add(m_useNotificationCB, panel, gbl, gbc, 3, row++, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		sc = new JScrollPane(m_descriptionTA);
		UIUtil.add(sc, panel, gbl, gbc, 1, row++, 3, 1);
		
		return panel;
	}
	
	/**
	 * Override the parent method.
	 * First the parent method is called; the code in this method
	 * extends the PropsPanelNodeWithParticipants behavior.
	 * <p>
	 * This method does the following:<br>
	 * 1. Update the m_actDef with all the necessary changes made in the
	 * properties panel.
	 * 2. If all properties are valid, return the m_actDef object.
	 * 3. If the approval or rejection code is missing, throw an exception,
	 * pointing out the invalid property.
	 * 
	 * @return the ActivityDefinition object m_actDef
	 * 
	 * @exception WfAppletException if the properties panel
	 * contents are invalid.
	 */
	Object getProperty() throws WfAppletException {
		m_actDef = (ActivityDefinition) super.getProperty();
		
		List inputParams = m_inputParamsPanel.getParams();
		m_actDef.setInputParameters(inputParams);

		ActivityDefinitionManualApproval actDefApp =
				(ActivityDefinitionManualApproval) m_actDef;
		
		// getText() never returns null here, so only the empty check matters; trim() means a code
		// of only spaces counts as missing.
		String tempString = m_approvalTF.getText().trim();
		if (tempString == null || tempString.equals("")) {
			// Input parameters are already written to m_actDef before this throws, so a failed
			// validation still leaves the new parameter list on the definition.
			throw new WfAppletException("missingApprovalCode");
		}
		actDefApp.setApprovalCode(tempString);
		
		tempString = m_rejectionTF.getText().trim();
		if (tempString == null || tempString.equals("")) {
			throw new WfAppletException("missingRejectionCode");
		}
		actDefApp.setRejectionCode(tempString);
		
		tempString = m_cueTF.getText().trim();
		actDefApp.setCue(tempString);
		
		boolean tempSetting = m_useNotificationCB.isSelected();
		actDefApp.setUseNotification(tempSetting);
		
		tempString = m_descriptionTA.getText().trim();
		actDefApp.setDescription(tempString);
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			String desc = actDefApp.getDescription();
			int len = desc.length();
			// Caps the logged preview at 20 characters; a 7 character description logs all 7, a 50
			// character one logs the first 20.
			int index = (len < 20) ? len : 20;
			
			traceLogger.text(Level.DEBUG_MAX, this, "getProperty()",
					"ACTION TEXT actDefApp.description = \n"
					+ desc.subSequence(0, index) + "...]");
		}
				
		return m_actDef;
	}
	
	/**
	 * This method is implemented so the ActivityDefinitionManualApproval values
	 * can be set.
	 * The super class method is called first. Then the entity type and input
	 * parameters are set. If the default template is used, the template fields
	 * are set from the template; otherwise the subject, message text and
	 * message HTML are set from the definition. Finally the approval code,
	 * rejection code, cue, notification setting and action text are set.
	 * 
	 * @param property the activityDefinition to display.
	 */
	void setProperty(Object property) {
		super.setProperty(property);
		
		if (property == null) {
			return;
		}
		
		// Relies on super.setProperty having stored the argument in m_actDef; the null check above
		// must stay before this cast.
		ActivityDefinitionManualApproval actDefApp =
				(ActivityDefinitionManualApproval) m_actDef;
		
		List inputParams = m_actDef.getInputParameters();
		
		// With no stored parameters the combo box is cleared and the table regenerated, which
		// leaves it empty because updateInputParams passes null when no entity type is set.
		if (inputParams == null || inputParams.size() == 0) {
			m_entityTypeCB.setEntityType(null);
			updateInputParams();
			
		} else {
			int count = inputParams.size();
			// The first input parameter is taken as the entity parameter, so its type drives the
			// combo box; the order of the stored list matters.
			Parameter entityParam = (Parameter) inputParams.get(0);
			String entityType = entityParam.getType();
			// Setting the entity type may fire itemStateChanged and regenerate the table, so the
			// stored parameters are set afterwards to overwrite any generated ones.
			m_entityTypeCB.setEntityType(entityType);
			m_inputParamsPanel.setParams(inputParams);
		}

		boolean useTemplate = actDefApp.isUseDefaultTemplate();
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {	
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()",
					"useDefaultTemplate = " + new Boolean(actDefApp.isUseDefaultTemplate()).toString());
		}
		// When the default template is used the subject and message fields are left to the
		// template handler and the stored values are not shown.
		if (useTemplate) {
			handleUseDefaultTemplateSelected(APPROVAL_TEMPLATE);
		} else {
			handleUseDefaultTemplateDeselected();
			// set message details
			String val = actDefApp.getSubject();
			m_subjectTA.setText(val);
			val = null;

			val = actDefApp.getMessageText();
			m_messageTextTA.setText(val);
			val = null;

			val = actDefApp.getMessageHTML();
			m_messageHTMLTA.setText(val);	
		}
		
		String string = actDefApp.getApprovalCode();
		m_approvalTF.setText(string);
		
		string = actDefApp.getRejectionCode();
		m_rejectionTF.setText(string);
		
		string = actDefApp.getCue();
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {	
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()",
					"actDefApp.getCue() = " + actDefApp.getCue());
		}
		m_cueTF.setText(string);

		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {	
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()",
					"m_cueTF.getText() = " + m_cueTF.getText());
		}
		
		boolean setting = actDefApp.isUseNotification();
		m_useNotificationCB.setSelected(setting);
		
		String descriptionString = actDefApp.getDescription();
		m_descriptionTA.setText(descriptionString);
		if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()",
					"Set m_descriptionTA (ACTION TEXT) to \n" + m_descriptionTA.getText());
		}
	}
	
	/**
	 * Group email, default template and focus handling are wired here rather than in the parent,
	 * so this panel reacts to controls it does not create.
	 */
	private void addListeners() {
		m_entityTypeCB.addItemListener(this);
		m_grpEmailCB.addItemListener(this);
		m_useNotificationCB.addItemListener(this);
		m_useDefaultTemplateCB.addItemListener(this);
		m_idTF.addFocusListener(this);
		m_grpEmailTopicTA.addFocusListener(this);
	}
	
	/**
	 * This method is an implementation of ItemListener.
	 * It handles the cases for the entity type combo box, the group email
	 * check box, the notification check box and the default template check box.
	 * 
	 * @param e the item event calling this method
	 */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		String entityType = null;

		// Only SELECTED and DESELECTED are handled; the entity type combo box reacts to selection
		// only, since a deselect is always followed by a select of the new item.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "e.getStateChange() = " + e.getStateChange());
			}
			if (src == m_entityTypeCB) {
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					traceLogger.text(Level.DEBUG_MAX, this,
						      "itemStateChanged()",
						      "src == m_entityTypeCB");
				}
				// This value is not used; updateInputParams reads the type back from the combo
				// box.
				entityType = (String) e.getItem();
			    updateInputParams();
			    
			} else if (e.getItemSelectable() == m_grpEmailCB) {
				boolean selected = m_grpEmailCB.isSelected();
				m_grpEmailTopicTA.setEnabled(selected);
			    
			    String activityID = m_idTF.getText();
			    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				    traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "m_grpEmailTopicTA = " + m_grpEmailTopicTA.getText());
			    }
			    // The topic is filled from the activity ID only when empty, so a topic the user
			    // typed is never overwritten.
			    if (m_grpEmailTopicTA.getText().equals("")) {
			    	m_grpEmailTopicTA.setText(activityID);
			    }
			    
			    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				    traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "m_grpEmailTopicTA.isEnabled = "
					      + new Boolean(m_grpEmailTopicTA.isEnabled()).toString());
			    }

			} else if (e.getItemSelectable() == m_useNotificationCB) {
				boolean selected = m_useNotificationCB.isSelected();
				// The action text is editable only while notification is off; the same rule is
				// applied on deselect below.
				m_descriptionTA.setEnabled(!selected);
				
			    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				    traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "m_descriptionTA.isEnabled = "
					      + new Boolean(m_descriptionTA.isEnabled()).toString());
			    }
			    
			} else if (e.getItemSelectable() == m_useDefaultTemplateCB) {
				// Selecting the default template reloads the template named by APPROVAL_TEMPLATE
				// into the message fields.
				handleUseDefaultTemplateSelected(APPROVAL_TEMPLATE);
			}
		}
		else if (e.getStateChange() == ItemEvent.DESELECTED) {
			if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "e.getStateChange() = " + e.getStateChange());
			}
			if (e.getItemSelectable() == m_grpEmailCB) {
				boolean selected = m_grpEmailCB.isSelected();
				m_grpEmailTopicTA.setEnabled(selected);
			    
			    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				    traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "m_grpEmailTopicTA.isEnabled = "
					      + new Boolean(m_grpEmailTopicTA.isEnabled()).toString());
			    }
			    
			} else if (e.getItemSelectable() == m_useNotificationCB) {
				boolean selected = m_useNotificationCB.isSelected();
				m_descriptionTA.setEnabled(!selected);
				
			    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
				    traceLogger.text(Level.DEBUG_MAX, this,
					      "itemStateChanged()",
					      "m_descriptionTA.isEnabled = "
					      + new Boolean(m_descriptionTA.isEnabled()).toString());
			    }
			    
			} else if (e.getItemSelectable() == m_useDefaultTemplateCB) {
				handleUseDefaultTemplateDeselected();
			}
		}

	}
	
	/**
	 * Rebuilds the input parameter table from the selected entity type; with no type the table
	 * gets null and any edits in it are discarded.
	 */
	private void updateInputParams() {
		String entityType = m_entityTypeCB.getEntityType();
		String entity = null;  //entity for input parameter is null
		List paramsList = null;
		if (entityType != null) {
			paramsList = 
				WfTemplate.generateInputParamsForApprovalAndRFI(entityType, entity,
						AppletUtil.isEntitlementWf());
		}
		m_inputParamsPanel.setParams(paramsList);
	}

	
	//***************************UI JCOMPONENTS***********************************
	protected void initComponents() {
		// The parent creates the shared fields first; the fields here must exist before
		// addListeners and the panel builders run in the constructor.
		super.initComponents();
		
		m_entityTypeCB = new EntityTypeComboBox();
		m_inputParamsPanel = new ParamsTablePanel(0);
		m_approvalTF = new JTextField(5);
		// Approval and rejection codes are limited by FixedLengthDocument with the arguments 5 and
		// 1; the text field width of 5 matches that limit.
		m_approvalTF.setDocument(new FixedLengthDocument(5, 1));
		m_rejectionTF = new JTextField(5);
		m_rejectionTF.setDocument(new FixedLengthDocument(5, 1));
		m_cueTF = new JTextField(20);
		
		m_useNotificationCB = new JCheckBox(AppletUtil.getI18NLabel("useNotification"));
		m_descriptionTA = new JTextArea(10, 10);
	}
	
	protected JPanel createGeneralPanel() {
		int row = 0;
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel();
		panel.setBorder(AppletUtil.EMPTY_BORDER);
		panel.setLayout(gbl);
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		// ID
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_idLabel, panel, gbl, gbc, 0, row, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_idTF, panel, gbl, gbc, 1, row++, 3, 1);
		
		// name
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_activityNameLabel, panel, gbl, gbc, 0, row, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_activityNameTF, panel, gbl, gbc, 1, row++, 3, 1);
		 
		// participant
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_participantLabel, panel, gbl, gbc, 0, row, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_participantPanel, panel, gbl, gbc, 1, row++, 3, 1);
		
		// escalation participant
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_escParticipantLabel, panel, gbl, gbc, 0, row, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_escParticipantPanel, panel, gbl, gbc, 1, row++, 3, 1);
		
		// limit
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_limitLabel, panel, gbl, gbc, 0, row, 1, 1);
				
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_limitPanel, panel, gbl, gbc, 1, row++, 3, 1);
		
		// join/split type
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_joinTypeLabel, panel, gbl, gbc, 0, row, 1, 1);
		
		gbc.weightx = 1;
		// The join and split controls share one row across four columns; only the last cell clears
		// the right inset.
		UIUtil.add(m_joinTypeRButtons, panel, gbl, gbc, 1, row, 1, 1);
		
		gbc.weightx = 0;
		UIUtil.add(m_splitTypeLabel, panel, gbl, gbc, 2, row, 1, 1);

		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_splitTypeRButtons, panel, gbl, gbc, 3, row++, 1, 1);

		// entity Type combo box and panel for input params
		JLabel label = new JLabel(AppletUtil.getI18NLabel("entityType"));
		
		gbc.weightx = 0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
		
		gbc.weightx = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_entityTypeCB, panel, gbl, gbc, 1, row++, 3, 1);
		
		// input param table panel
		gbc.weightx = 1;
		// Only the parameter table gets vertical weight, so extra height goes to it and it spans
		// all four columns.
		gbc.weighty = 1;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		UIUtil.add(m_inputParamsPanel, panel, gbl, gbc, 0, row, 4, 1);
		
		return panel;
	}
	
	public static void main(String [] args) {
		// the locale that the applet sets from its page
		AppletUtil.setLocale(java.util.Locale.getDefault());
		UIUtil.setLookAndFeelToSystem();
		JFrame f = new JFrame();
		// Builds the panel with a null dialog to view the layout on its own; this works only if
		// the parent accepts a null dialog.
		f.getContentPane().add(new PropsPanelNodeApproval(null));
		f.pack();
		f.setVisible(true);
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); };
		});
	}

}
