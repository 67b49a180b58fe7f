package com.ibm.itim.util.ui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * @ibm-api
 *
 * This control serves simply to solve some problems that JTextField has.
 * 1) when setEnabled() is invoked and then setEditable(true) gets invoked
 *    the background doesn't really re-paint correctly
 *
 *
 *
 */


public class CustomJTextField extends JTextField
{
    public CustomJTextField()
    {
	this(null, 0);
    }

    public CustomJTextField(int column)
    {
	this(null, column);
    }

    public CustomJTextField(String text)
    {
	this(text, 0);
    }

    public CustomJTextField(String text, int column)
    {
	super(text, column);

	// Opaque is needed so the background set in setEditable and setEnabled is actually painted.
	setOpaque(true);
    }

    public void setEditable(boolean b)
    {
	super.setEditable(b);

	if (b)
	{
	    setBackground(Color.white);
	}
	else
	{
	    setBackground(UIManager.getColor("system"));
	}
    }


    public void setEnabled(boolean b)
    {
	super.setEnabled(b);

	if (b)
	{
	    setBackground(Color.white);
	    setForeground(Color.black);
	}
	else
	{
	    setBackground(UIManager.getColor("system"));
	    // The disabled text is white on the "system" background, unlike CustomJTextArea, which
	    // keeps it black.
	    setForeground(Color.white);
	}
    }
}
