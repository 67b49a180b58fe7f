/*
 * Edits one join directive and its privilege rule in a card layout that holds one editor panel per
 * attribute schema type. setJoinDirectiveInfo shows the card for the directive's type, fills the
 * info panel, fetches allowable attribute values from the server and loads both objects into that
 * card's editor. The Save button checks the session timeout, then doSave reads the edited objects
 * back, sends them through the applet's communicator and, unless an error dialog is shown, updates
 * the applet's table and reloads the editor. The type strings used as card names, in the test
 * button and in getEditorPanel must match the values of getAttributeSchemaType.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.apps.ejb.policy.PrivilegeRuleInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.applet.ResultObj;
import com.ibm.itim.webclient.policy.join.PassbackPolicyData;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel for editing a join directive and its privilege rule.
 */
class EditorDialogPanel extends JPanel 
														implements ActionListener
{
	private JoinDirectiveApplet m_applet;
	
	/**
	 * Set by setJoinDirectiveInfo; getEditorPanel reads it, so it must be set before a save.
	 */
	private JoinDirectiveInfo	m_jdInfo;
	
	private CardLayout 			m_cardLayout;
	private JPanel 				m_cardPanel;
	
	private EditorPanelInfo 				m_infoPanel;

	private EditorPanel		  				m_editorPanelMultivalued;
	private EditorPanel		 				m_editorPanelSingleValuedNumeric;
	private EditorPanel		 				m_editorPanelSingleValuedNumericString;
	private EditorPanel		 				m_editorPanelSingleValuedString;
	private EditorPanel		 				m_editorPanelSingleValuedBoolean;
	private EditorPanel		 				m_editorPanelSingleValuedBitString;
	
	private JButton 			m_saveButton;

	protected PDLogger traceLogger = JLogUtil
	.getTraceLogger (this);			
	

	/**
	 * Shows the six cards in turn, one per click.
	 */
	private static class TestButton extends JButton implements ActionListener
	{
		private final String[]	TYPES	= {
			"MULTIVALUED", 
			"SINGLEVALUED_NUMERIC", 
			"SINGLEVALUED_NUMERIC_STRING", 
			"SINGLEVALUED_STRING", 
			"SINGLEVALUED_BOOLEAN", 
			"SINGLEVALUED_BITSTRING"
		};
		
		private int index = 0;
		private final EditorDialogPanel panel;

		private TestButton (EditorDialogPanel panel)
		{
			super ("Test");
			this.panel = panel;
			addActionListener (this);
		}
	
		public void actionPerformed (ActionEvent e)
		{
			panel.showEditorPanel (TYPES[index++]);
			// After the sixth type the index wraps to 0, so clicks keep cycling.
			if (index == TYPES.length)
			{
				index = 0;
			}		
		}
	}
	
	EditorDialogPanel (JoinDirectiveApplet applet)
	{
		m_applet	= applet;

		setBorder (BorderFactory.createEtchedBorder ());
		// initComponents must run first because the listener and layout steps use the panels and
		// button it creates; setEnabled comes last because it needs the cards already added.
		initComponents ();
		addListeners ();
		addComponents ();
		setEnabled (false);
	}

	void setJoinDirectiveInfo (JoinDirectiveInfo jdInfo,
								PrivilegeRuleInfo prInfo)
	{
		// Stored before the lookups below because getEditorPanel reads its schema type.
		m_jdInfo = jdInfo;
		
		// A type with no card leaves the current card shown, and getEditorPanel then throws.
		showEditorPanel (m_jdInfo.getAttributeSchemaType ());
		
		m_infoPanel.setJoinDirectiveInfo (m_jdInfo);
		
		Map allowableValuesMap = null;
		EditorPanel editorPanel = getEditorPanel ();
		
		// Get the attribute Values from the server
		allowableValuesMap = PrecedenceSeqPanel.getAttributeValuesMapFromServer (m_jdInfo, m_applet);
			
		// The same map of allowable values feeds both the directive and the privilege rule.
		editorPanel.setJoinDirectiveInfo (m_jdInfo, allowableValuesMap);
		editorPanel.setPrivilegeRuleInfo (prInfo, allowableValuesMap);
	}
	
	private void showEditorPanel (String which)
	{
		m_cardLayout.show (m_cardPanel, which);
	}
	
	public void setEnabled (boolean enable)
	{
		super.setEnabled (enable);
		m_infoPanel.setEnabled (enable);
		// The editor is found by visibility here rather than from m_jdInfo, so this also works
		// before any directive is loaded.
		EditorPanel currentEditorPanel = getCurrentPanel ();
		currentEditorPanel.setEnabled (enable);
		m_saveButton.setEnabled (enable);
	}

	private EditorPanel getCurrentPanel ()
	{
		EditorPanel currentPanel = null;
		String type = null;
		// CardLayout leaves only the shown card visible; at construction that is the first card
		// added, the multivalued panel, and if none is visible the result is null.
		if (m_editorPanelMultivalued.isVisible ())
		{
			currentPanel = m_editorPanelMultivalued;
			type = "Multivalued";
		} 
		else if (m_editorPanelSingleValuedNumeric.isVisible ())
		{
			currentPanel = m_editorPanelSingleValuedNumeric;
			type = "SingleValuedNumeric";
		} 
		else if (m_editorPanelSingleValuedNumericString.isVisible ())
		{
			currentPanel = m_editorPanelSingleValuedNumericString;
			type = "SingleValuedNumericString";
		} 
		else if (m_editorPanelSingleValuedString.isVisible ())
		{
			currentPanel = m_editorPanelSingleValuedString;
			type = "SingleValuedString";
		} 
		else if (m_editorPanelSingleValuedBoolean.isVisible ())
		{
			currentPanel = m_editorPanelSingleValuedBoolean;
			type = "SingleValuedBoolean";
		} 
		else if (m_editorPanelSingleValuedBitString.isVisible ())
		{
			currentPanel = m_editorPanelSingleValuedBitString;
			type = "SingleValuedBitString";
		} 

		return currentPanel;
	}
	
	private void initComponents ()
	{
		m_infoPanel = new EditorPanelInfo ();
		
		m_cardLayout							= new CardLayout (0, 0);
		m_cardPanel								= new JPanel (m_cardLayout);
	
		m_editorPanelMultivalued			= new EditorPanelMultivalued (m_applet);
		m_editorPanelSingleValuedNumeric	= new EditorPanelSingleValuedNumeric (m_applet);
		// A second instance of the numeric editor, built with an extra true argument, serves the
		// numeric string type.
		m_editorPanelSingleValuedNumericString	= 
												new EditorPanelSingleValuedNumeric (m_applet, true);
		m_editorPanelSingleValuedString		= new EditorPanelSingleValuedString (m_applet);
		m_editorPanelSingleValuedBoolean	= 
												new EditorPanelSingleValuedBoolean (m_applet);
		m_editorPanelSingleValuedBitString	= 
												new EditorPanelSingleValuedBitString (m_applet);
			
		m_saveButton 							= new JButton (JDTool.getInstance().SAVE);
	}

	private void addListeners ()
	{
		m_saveButton.addActionListener (this);
	}
	
	public void actionPerformed (ActionEvent e)
	{
		Object src = e.getSource ();
		if (src == m_saveButton)
		{
			// The session check runs before any data is read or sent.
			m_applet.checkSessionTimeout ();
			
			doSave ();
			return;
		}
	}
	
	private void doSave ()
	{
		EditorPanel editorPanel = getEditorPanel ();
		JoinDirectiveInfo jdInfo = editorPanel.getJoinDirectiveInfo ();
		PrivilegeRuleInfo prInfo = editorPanel.getPrivilegeRuleInfo ();
		
		if (traceLogger.isLoggable (Level.DEBUG_MAX))
		{
			String debugMsg = "jdInfo = " + jdInfo
			                  + "prInfo = " + prInfo + "\n";
			if (prInfo != null)
			{
				debugMsg = debugMsg 
					+ "prInfo.attributeName = " + prInfo.getAttributeName () + "\n"
					+ "prInfo.type = " + prInfo.getPrivilegeType () + "\n"
					+ "prInfo.precedenceSequence = " + prInfo.getPrecedenceSequence ();
			}
			traceLogger.text (Level.DEBUG_MAX, 
				this, 
				"doSave()", 
				debugMsg);
		}
				
		// If either object is null, nothing is sent and the editor keeps its current contents.
		if (jdInfo == null || prInfo == null)
		{
			return;
		}
		
		PassbackPolicyData pbPolicyInfo = new PassbackPolicyData ();
		pbPolicyInfo.setJdInfo (jdInfo);
		pbPolicyInfo.setPrInfo (prInfo);
		// PassbackPolicyData holds the same jdInfo reference, so the description set after
		// setJdInfo still goes with the request.
		jdInfo.setDescription (m_infoPanel.getDescription ());
		
		ResultObj resultObj = m_applet.getCommunicator ().
										modifyJoinDirective (pbPolicyInfo);
											
		// Process the error if there is
		if (resultObj.isError ())
		{
			// When isSessionTimedOut reports true, no error dialog is shown here.
			if (!JDTool.isSessionTimedOut (this, resultObj))
			{
				// Display error only if the exception is not from session timeout
				if (resultObj.showError ())
				{
					// Only a shown error returns early; otherwise the method falls through and
					// puts the locally edited objects into the table and editor.
					UIUtil.showErrorMsgDialog (m_applet, 
												resultObj.getMessage (), 
												JDTool.getLocale ());
					return;
				}
			}
		}
		else
		{
			// No error. Take the jdInfo and prInfo returned by the server
			PassbackPolicyData returnedPbPolicyInfo = 
												(PassbackPolicyData) resultObj.getReturnValue ();
		
			// The server's returned objects replace the edited ones, so the table and editor show
			// what the server sent back.
			jdInfo = returnedPbPolicyInfo.getJdInfo ();
			prInfo = returnedPbPolicyInfo.getPrInfo ();
			
			if (traceLogger.isLoggable (Level.DEBUG_MAX))
			{
				traceLogger.text (Level.DEBUG_MAX, 
					this, 
					"doSave()", 
					"jdInfo = " + jdInfo
				    + "prInfo = " + prInfo);
			}
			
			UIUtil.showMsgDialog (m_applet,
									resultObj.getMessage (),
									JDTool.getLocale ());
		}
		
		// The table row is updated before the editor reloads; setJoinDirectiveInfo then fetches
		// allowable values from the server again.
		m_applet.getTable ().updateJdInfo (jdInfo, prInfo);		
		setJoinDirectiveInfo (jdInfo, prInfo);
	}
	
	private EditorPanel getEditorPanel ()
	{
		String attributeJoinType = 
			m_jdInfo.getAttributeSchemaType ();
			
		if (traceLogger.isLoggable (Level.DEBUG_MAX))
		{
			traceLogger.text (Level.DEBUG_MAX, 
				this, 
				"getEditorPanel()", 
				"attributeJoinType = " + attributeJoinType);
		}

		EditorPanel editorPanel = null;
		
		// Unlike getCurrentPanel, the panel is picked from the directive's schema type, using the
		// same strings as the card names.
		if (attributeJoinType.equals ("MULTIVALUED")) 
		{
			editorPanel = m_editorPanelMultivalued;
		}
		else if (attributeJoinType.equals ("SINGLEVALUED_NUMERIC")) 
		{
			editorPanel = m_editorPanelSingleValuedNumeric;
		}
		else if (attributeJoinType.equals ("SINGLEVALUED_NUMERIC_STRING")) 
		{
			editorPanel = m_editorPanelSingleValuedNumericString;
		}
		else if (attributeJoinType.equals ("SINGLEVALUED_STRING")) 
		{
			editorPanel = m_editorPanelSingleValuedString;
		}
		else if (attributeJoinType.equals ("SINGLEVALUED_BOOLEAN")) 
		{
			editorPanel = m_editorPanelSingleValuedBoolean;
		}
		else if (attributeJoinType.equals ("SINGLEVALUED_BITSTRING")) 
		{
			editorPanel = m_editorPanelSingleValuedBitString;
		}
		else
		{
			// Any type outside the six throws, naming the attribute and its type.
			throw new RuntimeException ("Invalid attributeJoinType: " 
				+ m_jdInfo.getAttributeName ()
				+ ": "
				+ attributeJoinType);
		}
		
		return editorPanel;
	}
	private JPanel getButtonsPanel ()
	{
		JPanel panel = new JPanel (new FlowLayout (FlowLayout.CENTER, 5, 0));
		panel.add (m_saveButton);
		return panel;
	}
	
	private void addComponents ()
	{
		GridBagLayout gbl 			= new GridBagLayout ();
		GridBagConstraints gbc 		= new GridBagConstraints ();
		
		setLayout (gbl);

		// Row 0 
		gbc.anchor 		= GridBagConstraints.NORTHWEST;
		// Row 0 holds the info panel; both weights are zero, so it gets no extra space.
		gbc.fill 		= GridBagConstraints.BOTH;
		gbc.weightx 	= 0.0;
		gbc.weighty 	= 0.0;
		UIUtil.setInsets (gbc.insets, 5, 5, 0, 5);
		UIUtil.add (m_infoPanel, this, gbl, gbc, 0, 0, 1, 1);

		// Row 1 
		gbc.weightx 	= 1.0;
		// Row 1, the card panel, takes all extra space, so the editor grows with the dialog.
		gbc.weighty 	= 1.0;
		m_cardPanel.add (m_editorPanelMultivalued, 
			"MULTIVALUED");
		m_cardPanel.add (m_editorPanelSingleValuedNumeric, 
			"SINGLEVALUED_NUMERIC");
		m_cardPanel.add (m_editorPanelSingleValuedNumericString, 
			"SINGLEVALUED_NUMERIC_STRING");
		m_cardPanel.add (m_editorPanelSingleValuedString, 
			"SINGLEVALUED_STRING");
		m_cardPanel.add (m_editorPanelSingleValuedBoolean, 
			"SINGLEVALUED_BOOLEAN");
		m_cardPanel.add (m_editorPanelSingleValuedBitString, 
			"SINGLEVALUED_BITSTRING");

		UIUtil.setInsets (gbc.insets, 0, 5, 0, 5);
		UIUtil.add (m_cardPanel, this, gbl, gbc, 0, 1, 1, 1);

		// Row 2
		gbc.weightx 	= 0.0;
		// Row 2 keeps the Save button centred at its natural height.
		gbc.weighty 	= 0.0;
		UIUtil.setInsets (gbc.insets, 5, 5, 5, 5);
		UIUtil.add (getButtonsPanel (), this, gbl, gbc, 0, 2, 1, 1);
	}
}
