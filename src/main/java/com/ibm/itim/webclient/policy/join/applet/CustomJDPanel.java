/*
 * Builds the panel for a custom join directive: a label with Java and JavaScript radio buttons on
 * one row, and a scrollable script text area beneath. setSelected and setCustomData load a stored
 * value by choosing the button from its language prefix and showing the text without that prefix.
 * getCustomData rebuilds the stored form by putting the prefix for the selected button in front of
 * the trimmed text. expand and collapse show or hide the text area.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class CustomJDPanel extends JPanel
{
	/**
	 * May be null; getCustomData then shows no error message for empty text.
	 */
	private JoinDirectiveApplet m_applet;

	private JRadioButton 	m_javaRB;
	private JRadioButton 	m_javascriptRB;
	private JTextArea 		m_customTA;
	private JScrollPane		m_scrollPane;

	CustomJDPanel ()
	{
		this (null);
	}
	
	CustomJDPanel (JoinDirectiveApplet applet)
	{
		m_applet = applet;
		
		m_javaRB 		= JDTool.createJavaRB ();
		m_javascriptRB 	= JDTool.createJavascriptRB ();
		
		m_customTA		= JDTool.createCustomTA ();
		
		m_scrollPane	= new JScrollPane (m_customTA);

		int 	row	= 0;
		
		GridBagLayout gbl 			= new GridBagLayout ();
		GridBagConstraints gbc 		= new GridBagConstraints ();

		setLayout (gbl);
		gbc.anchor 		= GridBagConstraints.WEST;
		gbc.fill		= GridBagConstraints.NONE;
		UIUtil.setInsets (gbc.insets, 0, 0, 0, 5);

		JLabel label = new JLabel (JDTool.getInstance().CUSTOM + " : ");
		UIUtil.add (label, 		this, gbl, gbc, 0, row, 1, 1);
		// The Java and JavaScript buttons are placed side by side after the label.
		UIUtil.add (m_javaRB, 	this, gbl, gbc, 1, row, 1, 1);
		// row++ moves the scroll pane onto the next row.
		UIUtil.add (m_javascriptRB, 	this, gbl, gbc, 2, row++, 1, 1);
		
		// The text area spans all three columns and takes all extra space in both directions.
		gbc.fill 		= GridBagConstraints.BOTH;
		gbc.weightx 	= 1.0;
		gbc.weighty 	= 1.0;
		UIUtil.setInsets (gbc.insets, 0, 0, 0, 0);
		UIUtil.add (m_scrollPane, this, gbl, gbc, 0, row++, 3, 1);
	}
	
	void expand ()
	{
		// Returning early skips a needless validate when the area is already shown.
		if (m_scrollPane.isVisible ())
		{
			return;
		}
		m_scrollPane.setVisible (true);
		// validate lays the panel out again so the text area's space is given or taken back.
		validate ();
	}
	
	void collapse ()
	{
		if (!m_scrollPane.isVisible ())
		{
			return;
		}
		m_scrollPane.setVisible (false);
		validate ();
	}

	JRadioButton getJavaRB ()
	{
		return m_javaRB;
	}

	JRadioButton getJavascriptRB ()
	{
		return m_javascriptRB;
	}
	
	public void setEnabled (boolean enable)
	{
		m_javaRB.setEnabled (enable);
		m_javascriptRB.setEnabled (enable);
		setEnableTA (enable);
	}
	
	void setSelected (String customData)
	{
		// Only one button is selected here; the text itself is loaded by setCustomData.
		if (JDTool.isJava (customData))
		{
			m_javaRB.setSelected (true);
		}
		else
		{
			m_javascriptRB.setSelected (true);
		}
		setCustomData (customData);
	}
	
	void setEnableTA (boolean enable)
	{
		m_customTA.setEnabled (enable);
	}

	void setCustomData (String customData)
	{
		int index;
		
		// Null or empty input leaves the previous text in place.
		if (customData == null || customData.equals (""))
		{
			return;
		}
		// customData is expected to begin with its language prefix, since that many characters are
		// cut off without checking them.
		if (JDTool.isJava (customData))
		{
			index = JoinDirectiveInfo.PREFIX_JAVA.length ();
		}
		else
		{
			index = JoinDirectiveInfo.PREFIX_JAVASCRIPT.length ();
		}
		// Strip the language prefix before showing the script
		customData = customData.substring (index);
		m_customTA.setText (customData);
	}
	
	void addActionListeners (ActionListener al)
	{
		m_javaRB.addActionListener (al);
		m_javascriptRB.addActionListener (al);
	}
	
	String getCustomData ()
	{
		// Surrounding whitespace is trimmed, so text made only of blanks counts as empty.
		String customData = m_customTA.getText ().trim ();
		if (customData.equals (""))
		{
			if (m_applet != null)
			{
				m_applet.showErrorMsgEmptyCustomData ();
			}
			return null;
		}
		// Any state other than Java being selected is saved as JavaScript.
		if (m_javaRB.isSelected ())
		{
			customData = JoinDirectiveInfo.PREFIX_JAVA + customData;
		}
		else
		{
			customData = JoinDirectiveInfo.PREFIX_JAVASCRIPT + customData;
		}
		return customData;
	}
}
