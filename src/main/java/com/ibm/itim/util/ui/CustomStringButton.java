package com.ibm.itim.util.ui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * @ibm-api
 *
 * This class creates a button (i.e. JButton) with a string.
 *
 *
 */


public class CustomStringButton extends JButton
{

	public CustomStringButton(String label,
							  Insets margin,
	                          Color background)
	{
		this(label, margin, background, null, false);
	}

	public CustomStringButton(String label,
							  Insets margin,
	                          Color background,
	                          Color foreground,
	                          boolean paintBorder)
	{
		super(label);
		m_paintBorder = paintBorder;

		// A null margin means keep the default
		if (margin != null)
		{
			setMargin(margin);
		}
		
		// Default no background indicates this button should be
		// transparent.
		if (background != null)
		{
			setOpaque(true);
			setBackground(background);
		}

		// A null foreground means keep the default
		if (foreground != null)
		{
			setForeground(foreground);
		}

		setFocusPainted(true);
		// Must come after m_paintBorder is set; the field initializer to true is replaced before
		// this runs.
		addMouseListener();
	}

	
	
	public boolean isFocusTraversable()
	{
		// Always focusable by keyboard, whatever the look and feel reports.
		return true;
	}

	private void addMouseListener()
	{
		setBorderPainted(m_paintBorder);

		if (!m_paintBorder)
		{
			addMouseListener(new MyMouseListener(this));
		}
	}

	static class MyMouseListener extends MouseAdapter
	{
		private final CustomStringButton button;
		
		MyMouseListener(CustomStringButton button)
		{
			this.button = button;
		}
		
		public void mouseEntered(MouseEvent e)
		{
			if(button.isEnabled())
			{
				button.setBorderPainted(true);
			}
		}
		public void mouseExited(MouseEvent e)
		{
			button.setBorderPainted(false);
		}
	}

	private boolean m_paintBorder = true;
}
