/*
 * Wraps the applet's editor panel in a dialog titled Join Directive Editor, sized by pack to the
 * panel's preferred size.
 */
package com.ibm.itim.webclient.policy.join.applet;

import com.ibm.itim.util.ui.CustomJDialog;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;

/**
 * This class is used to display the JoinDirectiveEditor.
 */
class EditorDialog extends CustomJDialog
{
	private JoinDirectiveApplet m_applet;
		
	EditorDialog (JoinDirectiveApplet applet)
	{
		super (applet, "Join Directive Editor", false);
		m_applet = applet;
		Container c = getContentPane ();
		c.setLayout (new BorderLayout (0, 0));
		c.add (m_applet.getEditorDialogPanel (), BorderLayout.CENTER);
		pack (); 
	}
	
	/** 
	 * Closes this dialog
	 */ 
	public void closeThisDialog ()
	{	
		setVisible (false); 
		// The applet is laid out again once the dialog is hidden.
		m_applet.validate ();
	}

	public Point getPreferredLocation ()
	{
		// Centres the dialog over the applet, or on the screen when there is no applet.
		Point preferredLoc = (m_applet == null ? 
			UIUtil.getCenterPointOnScreen (this) :
			UIUtil.getCenterPointOnComponent (this, m_applet));
		return preferredLoc;
	}
}
