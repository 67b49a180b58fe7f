/*
 * Shows and edits the properties of a request-for-information (RFI) workflow node, inside the
 * Properties dialog. setProperty copies an ActivityDefinitionManualRFI into the widgets: the
 * entity boxes, the input-parameter table, the template and notification text, and the attribute
 * lists. getProperty validates the widgets and writes them back into that definition.
 * itemStateChanged keeps dependent widgets in step as the user works: it regenerates the input
 * parameters when the entity type changes, refetches the attribute list when the entity changes,
 * and toggles text areas when the check boxes change. The field map fetched by
 * populateAttributeList is shared state: the lists show its values, and its keys are what is
 * stored on the definition.
 */
package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.SelectListsPanel;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.webclient.workflow.designer.template.WfTemplate;
import com.ibm.itim.workflow.definition.ActivityDefinitionManualRFI;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.log.Level;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * RFI Properties panel on the Properties dialog for RFI Nodes
 */
class PropsPanelNodeRFI extends PropsPanelNodeWithParticipants
							 implements ItemListener {

	/**
	 * Reference to the parent Properties dialog
	 */
	private PropertiesDialog m_propsDialog;

	/**
	 * Input Parameters Panel components
	 */
	private EntityComboBoxes m_entityComboBs;        
	/**
	 * Dual available/selected lists of the current entity's form attributes; what ends up selected
	 * becomes the definition's RFI field names.
	 */
	private SelectListsPanel m_selectListsPanel;
	/**
	 * Table of input parameters; its first row is treated as the entity parameter by both
	 * setProperty and getProperty.
	 */
	private ParamsTablePanel m_inputParamsPanel;

	/**
	 * Action Text panel components
	 */
	private JTextField m_infoRequestTF;
	private JTextField m_cueTF;
	private JCheckBox m_useNotificationCB;
	/**
	 * When the use-notification box is ticked, this area is disabled, so description text and
	 * notification are mutually exclusive in the UI.
	 */
	protected JTextArea m_descriptionTA;

	/**
	 * Template for action text for this node
	 */												 
	private static final String RFI_TEMPLATE = "ManualActivityRFI";

	/**
	 * RFI Activity Definition
	 */
	private ActivityDefinitionManualRFI m_actDefRFI;

	/**
	 * Field map fetched for the current entity by populateAttributeList. Its values are what the
	 * select lists display, and getProperty maps the selected values back to its keys. A failed
	 * fetch leaves the previous map in place.
	 */
	private Map m_schemaAttributesHashMap;

	/**
	 * Constructor
	 */
	PropsPanelNodeRFI(PropertiesDialog propsDialog) {
		// The parent constructor runs first, so inherited components such as m_idTF and
		// m_grpEmailCB exist before this class wires listeners to them.
		super(propsDialog);
		m_propsDialog = propsDialog;

		// Lay out the components
		initComponents();
	   // Must follow initComponents, because every listener is attached to a component created
	   // there.
	   addListeners();
		addComponents();
	}

	/**
	 * Create the components of this panel.
	 */
	protected void initComponents() {
		// Builds the inherited components first; this class's own widgets are added after them.
		super.initComponents();

		m_entityComboBs = new EntityComboBoxes();
		m_selectListsPanel = new SelectListsPanel(AppletUtil.getI18NLabel("ADD"), 
				AppletUtil.getI18NLabel("SelectListsPanelRemove"),
                            AppletUtil.getI18NLabel("SelectListsPanelAddAll"),
                            AppletUtil.getI18NLabel("SelectListsPanelRemoveAll"), AppletUtil.getLocale());
								
		m_inputParamsPanel = new ParamsTablePanel(0);
      m_infoRequestTF = new JTextField(20);
		m_cueTF = new JTextField(20);

		m_useNotificationCB = new JCheckBox(AppletUtil.getI18NLabel("useNotification"));
		m_descriptionTA  = new JTextArea(10,10);
   }

	/**
	 * Attach listeners for this dialog
	 */
	private void addListeners() {
		// Entity type and entity changes drive updateInputParams and populateAttributeList through
		// itemStateChanged.
		m_entityComboBs.getEntityTypeCB().addItemListener(this);                            
		m_entityComboBs.getEntityCB().addItemListener(this);  
		m_grpEmailCB.addItemListener(this);
		m_useNotificationCB.addItemListener( this );
		m_useDefaultTemplateCB.addItemListener(this);

		// Focus events go to the inherited focus handling; only item events are handled in this
		// class.
		m_idTF.addFocusListener(this);
		m_grpEmailTopicTA.addFocusListener(this);
	}

	/**
	 * Refreshes the available attribute list for the entity currently chosen in the combo box, and
	 * caches the returned map in m_schemaAttributesHashMap.
	 */
	private void populateAttributeList() {

		String entity = m_entityComboBs.getEntity();
		// With no entity chosen, both lists are emptied and the cached map is left untouched.
		if (entity == null) {
			m_selectListsPanel.setAvailableData(null);
			m_selectListsPanel.setSelectedData(null);
			return;
		}

		Object val = WfDesignerCommunicator.getInstance().
			getFormFieldNamesAndLabels(entity);
		// On a server error, the error dialog is shown only when the session check reports no
		// timeout; in either case the lists and map keep their old contents.
		if (val instanceof ErrorObject) {
			// VALIDATE SESSION
			if (!AppletUtil.checkSessionTimedOut(m_propsDialog, (ErrorObject)val)) {
				UIUtil.showErrorMsgDialog(m_propsDialog,
					((ErrorObject)val).getErrorMsg(), AppletUtil.getLocale());
			}
			return;
		}

		// Only the map's values go into the list, so the keys must be recovered later via
		// AppletUtil.getKeys.
		m_schemaAttributesHashMap = (HashMap)val;
		m_selectListsPanel.setAvailableData(m_schemaAttributesHashMap.values());
	}

	/**
	 * Override to specify your own Action Text panel.
	 * Currently putting the RFI fields/buttons not on
	 * the "General" tab.
	 */
	protected JPanel createActionTextPanel() {

		// The rows are laid out as info request (0), cue (1), action-text label (2), notification
		// check box (3) and description (4); row++ on a field call moves the next pair down a row.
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
      // Each label goes in column 0 with weightx 0 and its field in column 1 spanning three
      // columns with weightx 1, so only the fields widen when the dialog grows.
      gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 0.0;

		label = new JLabel(AppletUtil.getI18NLabel("infoRequestText"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_infoRequestTF, panel, gbl, gbc, 1, row++, 3, 1);

		gbc.weightx = 0.0;
		label = new JLabel(AppletUtil.getI18NLabel("cueText"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);

		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_cueTF, panel, gbl, gbc, 1, row++, 3, 1);

		// add the action text label
		gbc.weightx = 0.0;
		label = new JLabel(AppletUtil.getI18NTextTemplate("actionText"));
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		// The label takes row 2 by itself (row++ here), so the check box and description below it
		// start in column 1 and line up under the fields.
		UIUtil.add(label, panel, gbl, gbc, 0, row++, 1, 1);
      gbc.weightx = 1.0;

		// add the use notification CB here
		UIUtil.setInsets( gbc.insets, 0, 0, 3, 0 );
		UIUtil.add( m_useNotificationCB, panel, gbl, gbc, 1, row++, 1, 1 );

		// add the description text area here
		gbc.weightx = 1.0;
		UIUtil.setInsets( gbc.insets, 0, 0, 5, 0 );
		sc = new JScrollPane(m_descriptionTA);
		UIUtil.add(sc, panel, gbl, gbc, 1, row++, 3, 1);

		return panel;
	}

	/**
	 * Put the activity fields, the Entity Type and Entity combo boxes
	 * and the attribute selection lists on the "General" tab.
	 */
	protected JPanel createGeneralPanel() {

		// Uses the same two-column pattern as the action text panel: label in column 0, a
		// component spanning columns 1–3.
		int row = 0;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		JPanel panel = new JPanel();
		panel.setBorder(AppletUtil.EMPTY_BORDER);
		panel.setLayout(gbl);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;

		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_idLabel, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_idTF, panel, gbl, gbc, 1, row++, 3, 1);

      gbc.weightx = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_activityNameLabel, panel, gbl, gbc, 0, row, 1, 1);
      gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_activityNameTF, panel, gbl, gbc, 1, row++, 3, 1);

		gbc.weightx = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_participantLabel, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_participantPanel, panel, gbl, gbc, 1, row++, 3, 1);

		gbc.weightx = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_escParticipantLabel, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_escParticipantPanel, panel, gbl, gbc, 1, row++, 3, 1);

		gbc.weightx = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_limitLabel, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_limitPanel, panel, gbl, gbc, 1, row++, 3, 1);

		gbc.weightx = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(m_joinTypeLabel, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		// Join and split types share one row and use all four columns: label, buttons, label,
		// buttons.
		UIUtil.add(m_joinTypeRButtons, panel, gbl, gbc, 1, row, 1, 1);
		gbc.weightx = 0.0;
		UIUtil.add(m_splitTypeLabel, panel, gbl, gbc, 2, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_splitTypeRButtons, panel, gbl, gbc, 3, row++, 1, 1);

		// entity type and entity comboboxes don't stretch vertically
		JLabel label = new JLabel(AppletUtil.getI18NLabelRequired("entityType"));
		gbc.weightx = 0.0;
		// weighty is set to 0 so that these rows stay at their preferred height and the leftover
		// vertical space falls to the select lists.
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_entityComboBs.getEntityTypeCB(), panel, gbl, gbc, 1, row++, 3, 1);

		label = new JLabel(AppletUtil.getI18NLabelRequired("entity"));
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 5);
		UIUtil.add(label, panel, gbl, gbc, 0, row, 1, 1);
		gbc.weightx = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 5, 0);
		UIUtil.add(m_entityComboBs.getEntityCB(), panel, gbl, gbc, 1, row++, 3, 1);

		// the select lists take up the remaining vertical space
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);

		// Spans all four columns with no insets and takes all extra vertical space.
		UIUtil.add(m_selectListsPanel, panel, gbl, gbc, 0, row++, 4, 1);

		return panel;
	}

	/**
	 * Wraps the input-parameter table so that it fills its tab in both directions.
	 */
	protected JPanel createParamsPanel() {

		JPanel panel = new JPanel();
		panel.setBorder(AppletUtil.EMPTY_BORDER);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;

		int row = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets, 0, 0, 0, 0);
		UIUtil.add(m_inputParamsPanel, panel, gbl, gbc, 0, row++, 1, 1);
		return panel;
	}

   /**
    * Put the received Activity Definition
    * in the defined fields.
    */
   void setProperty(Object property) {

		// A null property leaves every field as it was.
		if (property == null)
			return;

		m_actDefRFI = (ActivityDefinitionManualRFI) property;
		// The parent fills the inherited widgets (id, name, participants, limits, join/split,
		// template fields) before the RFI-specific ones are set here.
		super.setProperty(m_actDefRFI);

		// populate entity and entity type combo boxes from 
		// the first input parameter
		List inputParams = m_actDefRFI.getInputParameters();
		// With no stored parameters, both boxes are cleared and updateInputParams clears the
		// table, because a null entity type leads to setParams(null).
		if (inputParams == null || inputParams.size() == 0) {
			m_entityComboBs.setEntityType(null);
			m_entityComboBs.setEntity(null);
			updateInputParams();
		} else {
			int totalParams = inputParams.size();

			// set the type and entity boxes
			Parameter entityParam = (Parameter)inputParams.get(0);
			String entityType = entityParam.getType();

			String entity = entityParam.getEntity();
			// if no entity set on the entity parameter in the wf,
			// then assume that it is the wf's entity if running 
			// in an entitlement context
			if (AppletUtil.isEntitlementWf() &&
					entityType != null && entity == null) {
				// For example, in an entitlement workflow a first parameter that has a type but no
				// entity shows the applet's own entity name in the entity box.
				entity = AppletUtil.getApplet().getEntityName();
			}

			m_entityComboBs.setEntityType(entityType);
			m_entityComboBs.setEntity(entity);

			// Applied after the boxes are set, so the table ends up holding the definition's
			// stored parameters even if setting the boxes fires item events that regenerate them.
			m_inputParamsPanel.setParams(inputParams);
		}

		boolean useTemplate = m_actDefRFI.isUseDefaultTemplate();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()",
				"useDefaultTemplate = "+Boolean.toString(m_actDefRFI.isUseDefaultTemplate()));

		if (useTemplate) {
			// With the default template in use, the template handler fills the message areas from
			// RFI_TEMPLATE instead of from the definition's stored subject and messages.
			handleUseDefaultTemplateSelected(RFI_TEMPLATE);
		} else {
			handleUseDefaultTemplateDeselected();

			String val = m_actDefRFI.getSubject(); 
			m_subjectTA.setText(val);

			val = null;
			val = m_actDefRFI.getMessageText(); 
			m_messageTextTA.setText(val);

			val = null;
			val = m_actDefRFI.getMessageHTML();
			m_messageHTMLTA.setText(val);
		}

		String string = m_actDefRFI.getInfoRequest();
		m_infoRequestTF.setText(string);

		string = m_actDefRFI.getCue();
		m_cueTF.setText(string);

      boolean setting = m_actDefRFI.isUseNotification();
      m_useNotificationCB.setSelected( setting );
      
		String descriptionString = m_actDefRFI.getDescription();
      m_descriptionTA.setText( descriptionString );

		// Must run after the entity box is set above, so that the map refetched here belongs to
		// that entity before it is used to translate the stored field names.
		populateAttributeList();

		Collection rfiFieldNames = m_actDefRFI.getRFIFieldNames();

		List selectedVals = AppletUtil.getValues(m_schemaAttributesHashMap, rfiFieldNames);
		// Stored field names are converted to their display values through the map; an empty
		// result is passed as null to the selected list.
		m_selectListsPanel.setSelectedData(selectedVals.size() == 0 ? null : selectedVals);
   }


   /**
    * Get the Activity Definition back from the dlg.
    */
   Object getProperty() throws WfAppletException {

		// An error object from the parent is returned unchanged, and none of the RFI fields below
		// are written.
		Object property = super.getProperty();
		if (property instanceof ErrorObj)
			return property;

		m_actDefRFI = (ActivityDefinitionManualRFI) property;

		String val = null;
		String entityType = m_entityComboBs.getEntityType();
		// Entity type and entity are both required; a missing one aborts with an exception
		// carrying a message key, and nothing after it is written to the definition.
		if (entityType == null)
			throw new WfAppletException("missingEntityType");

		val = m_entityComboBs.getEntity();
		if (val == null)
			throw new WfAppletException("missingEntity");
		String entity = val;

      //set the info request
      String tempString = m_infoRequestTF.getText().trim();
      boolean tempSetting;
      m_actDefRFI.setInfoRequest(tempString);

      //set the cue
		tempString = m_cueTF.getText().trim();
		m_actDefRFI.setCue(tempString);

      //set useNofication
      tempSetting = m_useNotificationCB.isSelected();
      m_actDefRFI.setUseNotification(tempSetting);

		tempString = m_descriptionTA.getText().trim();
		m_actDefRFI.setDescription(tempString);

		if (traceLogger.isLoggable( Level.DEBUG_MAX )) {
			String desc = m_actDefRFI.getDescription();
			int len = desc.length();
			// The log shows at most the first 20 characters: a 35-character description logs
			// characters 0–19, while an 8-character one logs all 8.
			int index = (len < 20) ? len : 20;
			traceLogger.text(Level.DEBUG_MAX, this, "getProperty()", "ACTION TEXT m_actDefRFI.description = \n"
			             + desc.subSequence(0, index) + "...]");
		}

		// set entity in input params
		List inputParams = m_inputParamsPanel.getParams();
		// The chosen entity is written onto the first parameter, mirroring setProperty, which
		// reads the entity from that same position.
		Parameter entityParam = (Parameter)inputParams.get(0);
		entityParam.setEntity(entity);

		m_actDef.setInputParameters(inputParams);

		Collection selectedData = m_selectListsPanel.getSelectedData();
		// Converts the selected display values back to map keys, and those keys are saved as the
		// RFI field names.
		Collection selectedKeys = AppletUtil.getKeys(m_schemaAttributesHashMap, selectedData);
		m_actDefRFI.setRFIFieldNames(selectedKeys);

		return m_actDefRFI;
	}

   /**
    * ItemListener method
    * 
    * Reacts to changes of the entity combo boxes and
    * the check boxes of this panel.
    */
   public void itemStateChanged(ItemEvent e) {

      Object src = e.getSource();

      // SELECTED and DESELECTED are handled in separate branches. Each combo-box change also fires
      // a DESELECTED event for the old item, which this method ignores for the combo boxes.
      if (e.getStateChange() == ItemEvent.SELECTED) {
         if (traceLogger.isLoggable(Level.DEBUG_MAX))
            traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()", "e.getStateChange() = " + e.getStateChange());

         if (src == m_entityComboBs.getEntityTypeCB()) {
            String entityType = (String)e.getItem();
            // Regenerates the parameter table for the new type, which replaces any edits the user
            // made in the table.
            updateInputParams();
         } else if (src == m_entityComboBs.getEntityCB()) {
				populateAttributeList();
			} else if (e.getItemSelectable() == m_grpEmailCB) {
            boolean selected = m_grpEmailCB.isSelected();
            m_grpEmailTopicTA.setEnabled(selected);
            String activityID = m_idTF.getText();
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()", 
					"m_grpEmailTopicTA = "+m_grpEmailTopicTA.getText());
	    // When group email is switched on and the topic is empty, the topic defaults to the
	    // activity id.
	    if (m_grpEmailTopicTA.getText().equals("")) m_grpEmailTopicTA.setText(activityID);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()",
					"m_grpEmailTopicTA.isEnabled = "+Boolean.toString(m_grpEmailTopicTA.isEnabled()));
	 } else if (e.getItemSelectable() == m_useNotificationCB) {
	    boolean selected = m_useNotificationCB.isSelected();
	    // Description editing is disabled while notification is on, and enabled again in the
	    // DESELECTED branch.
	    m_descriptionTA.setEnabled(!selected);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()", 
					"m_descriptionTA.isEnabled = "+Boolean.toString(m_descriptionTA.isEnabled()));
			} else if (e.getItemSelectable() == m_useDefaultTemplateCB) {
				boolean selected = m_useDefaultTemplateCB.isSelected();
            // Ticking the default-template box reloads the message areas from RFI_TEMPLATE.
            handleUseDefaultTemplateSelected(RFI_TEMPLATE);
			}
		} else if (e.getStateChange() == ItemEvent.DESELECTED) {
         if (traceLogger.isLoggable(Level.DEBUG_MAX))
            traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()", "e.getStateChange() = " + e.getStateChange());
			if (e.getItemSelectable() == m_grpEmailCB) {
				boolean selected = m_grpEmailCB.isSelected();
				m_grpEmailTopicTA.setEnabled(selected);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()",
					"m_grpEmailTopicTA.isEnabled = "+Boolean.toString(m_grpEmailTopicTA.isEnabled()));
	 } else if (e.getItemSelectable() == m_useNotificationCB) {
	    boolean selected = m_useNotificationCB.isSelected();
	    m_descriptionTA.setEnabled(!selected);
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "itemStateChanged()", 
					"m_descriptionTA.isEnabled = "+Boolean.toString(m_descriptionTA.isEnabled()));
	 } else if (e.getItemSelectable() == m_useDefaultTemplateCB) {
				// Unticking the box leaves the template's text to the handler for deselection, so
				// the user can then edit the messages.
				handleUseDefaultTemplateDeselected();
			}
		}
	}

	/**
	 * Rebuilds the input parameters from the current entity type and entity via WfTemplate; with
	 * no entity type, the table is cleared by passing null.
	 */
	private void updateInputParams() {

		String entityType = m_entityComboBs.getEntityType();
		String entity = m_entityComboBs.getEntity();
		List paramsList = null;
		if (entityType != null)
			paramsList = WfTemplate.generateInputParamsForApprovalAndRFI(entityType, entity, AppletUtil.isEntitlementWf());
		m_inputParamsPanel.setParams(paramsList);
	 }

   //
   // Main method for test purposes only
   //
    public static void main(String[] args) {
      // the locale that the applet sets from its page
      AppletUtil.setLocale(java.util.Locale.getDefault());
      // Standalone harness that shows the panel in a frame with a null parent dialog, so any path
      // that reports errors through m_propsDialog has no owner window.
      UIUtil.setLookAndFeelToSystem();
      JFrame f = new JFrame("RFI Properties");
      f.getContentPane().add(
                          new PropsPanelNodeRFI(null));
      f.pack();
      f.setVisible(true);

      f.addWindowListener(
                          new WindowAdapter() {
                             public void windowClosing(WindowEvent e) {
                                // Closing the frame ends the JVM, since nothing else keeps the
                                // test harness running.
                                System.exit(0);
                             }
                          });
   }
}
