package com.ibm.itim.webclient.workflow.designer.applet;

import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.workflow.designer.PassbackConfigValues;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.log.Level;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Properties panel for any node with fields for 
 * Participant, Limit, Message Text.
 *
 */
abstract class PropsPanelNodeWithParticipants extends PropsPanelNodeBasic implements FocusListener {
	protected ParticipantPanel m_participantPanel;
	protected ParticipantPanel m_escParticipantPanel;
	protected LimitPanel m_limitPanel;
	protected JLabel m_participantLabel;
	protected JLabel m_escParticipantLabel;
	protected JLabel m_limitLabel;
	protected JCheckBox m_useDefaultTemplateCB;
	protected JTextArea m_subjectTA;
	protected JTextArea m_messageTextTA;
	protected JTextArea m_messageHTMLTA;

	/** checkbox controlling whether the activity should send group email */
	protected JCheckBox m_grpEmailCB;
	/** text field for group email topic */
	protected JTextField m_grpEmailTopicTA;
	/** String that stores prior content of m_idTF */
	protected String m_oldIdTF;
	/**
	 * True if this activity node is being used for a work order instead
	 * of a normal workflow. 
	 */
	private boolean m_forWorkOrder;

	/**
	 * @param propsDialog the owning properties dialog
	 */
	PropsPanelNodeWithParticipants(PropertiesDialog propsDialog) {
		this(propsDialog, false);
	}
	
	/**
	 * Construct a new PropsPanelNodeWithParticipants.
	 * @param propsDialog The owning properties dialog.
	 * @param forWorkOrder
	 * 		  True if this panel edits an activity that is used for 
	 * 		  a work order instead of a regular workflow.
	 *	  
	 */
	PropsPanelNodeWithParticipants(PropertiesDialog propsDialog, boolean forWorkOrder) {
		super(propsDialog);
		m_forWorkOrder = forWorkOrder;
	}

	/**
	 * Create the components of this panel.
	 */
	protected void initComponents() {
		super.initComponents();
		// The second argument marks this participant panel as the escalation one; the main
		// participant panel passes false and the escalation panel true.
		m_participantPanel = new ParticipantPanel(m_propsDialog, false, m_forWorkOrder );
		m_limitPanel = new LimitPanel(m_propsDialog);
		
		m_escParticipantPanel = new ParticipantPanel(m_propsDialog, true, m_forWorkOrder);
		
	    m_participantLabel = new JLabel(AppletUtil.getI18NLabelRequired("participant"));
	    m_escParticipantLabel = new JLabel(AppletUtil.getI18NLabel("escParticipant"));
		m_limitLabel = new JLabel(AppletUtil.getI18NLabel("limit"));
		// The resource key is spelled "useDefaultTEmplate"; lookups are by this exact key.
		m_useDefaultTemplateCB = new JCheckBox(AppletUtil.getI18NLabel("useDefaultTEmplate"));
		m_subjectTA = new JTextArea(3, 10);
		m_messageTextTA = new JTextArea(5, 10);
		m_messageHTMLTA = new JTextArea(5, 10);
		m_grpEmailCB = new JCheckBox(AppletUtil.getI18NLabel("groupEmail"));
		m_grpEmailTopicTA = new JTextField(20);
	}
	
	/**
	 * Set property to display in panel.
	 * @param property
	 */
	void setProperty(Object property) {
		super.setProperty(property);
		// With no property, the fields keep whatever the previous activity left in them.
		if (property == null) {
			return;
		}
		
		m_participantPanel.setParticipant(m_actDef.getParticipant());
		m_limitPanel.setLimit(m_actDef.getLimit());
		m_escParticipantPanel.setParticipant(m_actDef.getEscalationParticipant());
		// The cast assumes every activity shown by this panel is an ActivityDefinitionManual; any
		// other type throws ClassCastException here.
		ActivityDefinitionManual actDefMan = (ActivityDefinitionManual) m_actDef;		
		m_useDefaultTemplateCB.setSelected(actDefMan.isUseDefaultTemplate());
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()", "Set m_useDefaultTempalteCB to " +(new Boolean(m_useDefaultTemplateCB.isSelected())).toString());
		String val = actDefMan.getGrpEmailTopic();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "setProperty()", "notificationString for actDefMan.getGrpEmailTopic() = " + val);
		// A blank or whitespace-only topic is shown as an empty field, never as the null text.
		if (val == null || val.trim().equals("")) {
			val = "";
		}
		m_grpEmailCB.setSelected(actDefMan.isGrpEmail());
		m_grpEmailTopicTA.setText(val);
		// The topic field is editable only while group email is checked, matching the stored flag.
		m_grpEmailTopicTA.setEnabled(m_grpEmailCB.isSelected());
	}

	/*
	 * Create messageText panel
	 */
	protected JPanel createMessageTextPanel() {
		int row = 0;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = null;
		JPanel panel = new JPanel();

		panel.setBorder(AppletUtil.EMPTY_BORDER);
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets,0,0,5,5);

		/*
		 * Message for MessageText tab
		 */
	   label = new JLabel(AppletUtil.getI18NTextTemplate("messageBody"));
	   UIUtil.add(label, panel, gbl, gbc, 0, row++, 1, 1);
	  
	  // The text area has no right inset so it lines up with the panel edge. The label before it
	  // keeps a 5-pixel gap.
	  UIUtil.setInsets(gbc.insets,0,0,5,0);
	  gbc.weightx = 1.0;
	  gbc.weighty = 1.0;
	  JScrollPane scMT = new JScrollPane(m_messageTextTA);
	  // The scroll pane spans three grid columns and gets all spare width and height, so the body
	  // grows with the dialog.
	  UIUtil.add(scMT, panel, gbl, gbc, 0, row++, 3, 1);

	  return panel;
	}
	/*
	 * Create test messageText panel
	 */
	protected JPanel createMessageTextPanelTest() {
		
	   JLabel label = new JLabel("MY LABEL 1");
	  
	   JPanel panel = new JPanel();
	   JTextArea ta = new JTextArea(3, 10);
	   JScrollPane sc = new JScrollPane(ta);
	   panel.add(label);
	   panel.add(sc);
	   return panel;
	}
	
	/*
	 * Create test messageHTML panel
	 */
	protected JPanel createMessageHTMLPanelTest() {
		
	   JLabel label = new JLabel("MY LABEL 2");
	  
	   JPanel panel = new JPanel();
	   JTextArea ta = new JTextArea(3, 10);
	   JScrollPane sc = new JScrollPane(ta);
	   panel.add(label);
	   panel.add(sc);
	   return panel;
	}
	/*
	 * Create messageHTML panel
	 */
	protected JPanel createMessageHTMLPanel() {
		int row = 0;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label = null;
		JPanel panel = new JPanel();

		panel.setBorder(AppletUtil.EMPTY_BORDER);
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets,0,0,5,5);

		/*
		 * Message for HTML tab
		 */
	   label = new JLabel(AppletUtil.getI18NTextTemplate("messageBody"));
	   UIUtil.add(label, panel, gbl, gbc, 0, row++, 1, 1);
	   

	  UIUtil.setInsets(gbc.insets,0,0,5,0);
	  gbc.weightx = 1.0;
	  gbc.weighty = 1.0;
	  JScrollPane scMTHTML = new JScrollPane(m_messageHTMLTA);
	  UIUtil.add(scMTHTML, panel, gbl, gbc, 0, row++, 3, 1);

	  return panel;
	}

	/*
	 * New Notification Panel
	 */
	protected JPanel createNotificationPanel() {
		int row = 0;
		JLabel label = null;
		JTabbedPane tPane = new JTabbedPane();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JPanel panel = new JPanel();

		panel.setBorder(AppletUtil.EMPTY_BORDER);
		panel.setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets,0,0,5,0);
		UIUtil.add(m_useDefaultTemplateCB, panel, gbl, gbc, 0, row++, 1, 1);
		
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets,0,0,5,5);
		JLabel subjectLabel = new JLabel(AppletUtil.getI18NTextTemplate("subject"));
		UIUtil.add(subjectLabel, panel, gbl, gbc, 0, row++, 1, 1);
		
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets,0,0,5,0);
		JScrollPane subjectScrollPane = new JScrollPane(m_subjectTA);
		UIUtil.add(subjectScrollPane, panel, gbl, gbc, 0, row++, 3, 1);
		
		JPanel messageTextPanel = createMessageTextPanel();
		// Both tabs are added only when their builder returns a panel. A subclass may override
		// either builder to return null and drop that tab.
		if (messageTextPanel != null) {
			tPane.addTab(AppletUtil.getI18NLabel("messageTextTab"), messageTextPanel);
		}
		
		JPanel messageHTMLPanel = createMessageHTMLPanel();
		if (messageHTMLPanel != null) {
			tPane.addTab(AppletUtil.getI18NLabel("messageHTMLTab"), messageHTMLPanel);
		}
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets,0,0,5,0);
		// The tab pane spans three columns and takes the extra vertical space together with the
		// subject area.
		UIUtil.add(tPane, panel, gbl, gbc, 0, row++, 3, 1);
		
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets,0,0,5,0);
		UIUtil.add(m_grpEmailCB, panel, gbl, gbc, 0, row++, 1, 1);

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		UIUtil.setInsets(gbc.insets,0,0,5,5);
		JLabel groupEmailTopicLabel = new JLabel(AppletUtil.getI18NLabel("groupEmailTopic"));
		UIUtil.add(groupEmailTopicLabel, panel, gbl, gbc, 0, row++, 1, 1);
		
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		UIUtil.setInsets(gbc.insets,0,0,5,0);
		UIUtil.add(m_grpEmailTopicTA, panel, gbl, gbc, 0, row++, 3, 1);
		
		return panel;
	}
		
	/*
	 * handleUseDefaultTemplateDeselected() - handler for case when 
	 * a user deselects the useDefault template choice.
	 */
	protected void handleUseDefaultTemplateDeselected() {
		// The areas keep the template text that was loaded, so the user starts editing from it.
		m_subjectTA.setEnabled(true);
		m_messageTextTA.setEnabled(true);
		m_messageHTMLTA.setEnabled(true);
	}
	
	/*
	 * handleUseDefaultTemplateSelected() - handler for case when 
	 * a user selects the useDefault template choice.
	 */
	protected void handleUseDefaultTemplateSelected(String templateName) {
		PassbackConfigValues pcv = null;
		// The template values come from the designer communicator. The code below reads pcv
		// without a null check.
		pcv = WfDesignerCommunicator.getInstance().getConfigValues(this, templateName);

		String val = null;
		
		val = pcv.getSubject();
		if (val == null || val.trim().equals("")) {
			val = "";
		}
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			int len = val.length();
			// Only the first 20 characters go to the trace. A 5-character value logs all 5, and a
			// 50-character one logs 20.
			int index = len < 20 ? len : 20;
   			traceLogger.text(Level.DEBUG_MAX, this, "handleUseDefaultTemplateSelected()",
   					"setting subject from template.  val = ["+val.subSequence(0, index)+"...]");
		}
		m_subjectTA.setText(val);
		// Template text is shown read-only; handleUseDefaultTemplateDeselected re-enables these
		// three areas.
		m_subjectTA.setEnabled(false);
		
		val = null;
		val = pcv.getTextBody();
		if (val == null || val.trim().equals("")) {
			val = "";
		}
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			int len = val.length();
			int index = len < 20 ? len : 20;
   			traceLogger.text(Level.DEBUG_MAX, this, "handleUseDefaultTemplateSelected()",
   					"setting Text Message Body from template.  val = ["+val.subSequence(0, index)+"...]");
		}
		m_messageTextTA.setText(val);
		m_messageTextTA.setEnabled(false);

		val = null;
		val = pcv.getHtmlBody();
		if (val == null || val.trim().equals("")) {
			val = "";
		}
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
		{
			int len = val.length();
			int index = len < 20 ? len : 20;
   			traceLogger.text(Level.DEBUG_MAX, this, "handleUseDefaultTemplateSelected()",
   					"setting HTML Message Body from template.  val = ["+val.subSequence(0, index)+"...]");
		}
		m_messageHTMLTA.setText(val);
		m_messageHTMLTA.setEnabled(false);
	}
	
	/**
	 * Obtain updated property from panel. Panel guarantees to contain
	 * valid property.
	 *
	 * @return updated property
	 */
	Object getProperty() throws WfAppletException {
		// The base class fills in the shared fields first; this method then adds the participant,
		// limit and notification settings to the same object.
		m_actDef = (ActivityDefinition)super.getProperty();

		// Participant is required
		Participant participant = m_participantPanel.getParticipant();
		// A missing participant stops the save with the "missingParticipant" key before anything
		// below is written to the definition.
		if (participant == null) {
			throw new WfAppletException("missingParticipant");
		}
		m_actDef.setParticipant(participant);

		Participant escParticipant = m_escParticipantPanel.getParticipant();
	   	// The escalation participant is optional, so null is stored as is.
	   	m_actDef.setEscalationParticipant(escParticipant);

			long limit = m_limitPanel.getLimit();
			m_actDef.setLimit(limit);
		
		   
		ActivityDefinitionManual actDefMan = (ActivityDefinitionManual)m_actDef;
		actDefMan.setUseDefaultTemplate(m_useDefaultTemplateCB.isSelected());
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getProperty()", "set useDefaultTemplate to "+(new Boolean(actDefMan.isUseDefaultTemplate())).toString());
		
		boolean  useTemplate = actDefMan.isUseDefaultTemplate();
		// With the default template on, subject and bodies are not written, so the definition
		// keeps its earlier values and the greyed template text in the fields is never saved.
		if (!useTemplate) {
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "getProperty()", "useTemplate = "+useTemplate);

		    String subject = m_subjectTA.getText().trim();
		    if (subject == null || subject.equals("")) {
		        // An empty subject is stored as "", while empty message bodies below are stored as
		        // null.
		        subject = "";
		    }
			actDefMan.setSubject(subject);
			
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "getProperty()", "getSubject() returns "+actDefMan.getSubject());
	
		    String message = m_messageTextTA.getText().trim();
		    if (message == null || message.equals("")) {
				message = null;
		    }
			actDefMan.setMessageText(message);
	
			message = null;
			message = m_messageHTMLTA.getText().trim();
			if (message == null || message.equals("")) {
				message = null;
			}
			actDefMan.setMessageHTML(message);
		}
		
		String message = m_grpEmailTopicTA.getText().trim();
		// A blank topic is stored as null, whatever the group email flag is.
		if (message == null || message.equals("")) {
			message = null;
		}
		actDefMan.setGrpEmailTopic(message);
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getProperty()", "m_grpEmailCB.isSelected() = "+(new Boolean(m_grpEmailCB.isSelected())).toString());
		actDefMan.setGrpEmail(m_grpEmailCB.isSelected());

		return m_actDef;
	}
    
    /**
     * FocusListener method is used to record the old value of the ID text
     * field when either the ID text field or the group topic name field
     * gains focus.
     * 
     * @param e FocusEvent passed in by the system.  Contains a 
     *        pointer to the component that triggered this event.
     *        
     */
    public void focusGained( FocusEvent e ) {        
        Object src = e.getSource();
        // Both branches store the same value; m_oldIdTF is what focusLost compares the topic
        // against.
        if (src == m_idTF)
        {
            m_oldIdTF = m_idTF.getText();
        }
        else if (src == m_grpEmailTopicTA)
        {
            // Focus on the topic field also snapshots the ID text, so m_oldIdTF always holds the
            // ID as it was before the latest edit of either field.
            m_oldIdTF = m_idTF.getText();           
        }
    }

    /**
     * FocusListener method, which in this case controls the default setting
     * of the Group Topic text area after the ID text area has changed.
     * 
     * Rule: If the ID field is modified, the topic will be updated only if the
     *   group email option is set and either the topic is empty or the topic
     *   had matched the old value of the ID field.
     *    
     * @param e FocusEvent passed in by the system.  Contains a 
     *        pointer to the component that triggered this event.
     */
    public void focusLost( FocusEvent e ) {

        Object src = e.getSource();
        
        boolean grpEmailIsSelected = m_grpEmailCB.isSelected();
        
        String topicContents = m_grpEmailTopicTA.getText();
        boolean topicIsNonNull = false;
        // The flag is true when the topic is empty, despite its name; the checks below rely on
        // that meaning.
        if (topicContents == null || topicContents.equals("")) topicIsNonNull = true;
        
        String activityID = m_idTF.getText();
        
        if (src == m_idTF)
        {
            // Fires only when the ID field itself loses focus. The topic follows the new ID only
            // while group email is on, and only if the topic is empty or still equals the ID
            // captured on focus gain, compared ignoring case. So an ID "Approve" with topic
            // "approve" renamed to "Review" rewrites the topic to "Review", but a hand-typed topic
            // "Managers" is kept.
            if (grpEmailIsSelected && (topicIsNonNull || m_oldIdTF.equalsIgnoreCase(topicContents)))
            {
                m_grpEmailTopicTA.setText(activityID);              
            }
        }
        else if (src == m_grpEmailTopicTA)
        {
            // When the topic field loses focus empty and group email is on, it is refilled with
            // the current activity ID, so an enabled group email never keeps a blank topic through
            // this path.
            if (grpEmailIsSelected && (topicContents.equals("") || topicContents == null))
            {
                m_grpEmailTopicTA.setText(activityID);              
            }
        }
    }
}
