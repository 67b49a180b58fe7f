package com.ibm.itim.util.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * @ibm-api
 *
 * This majority of our labels are identical with respect to background color, 
 * empty border, etc. so use this class instead of defaulting them all over 
 * the place.
 *
 *
 */


public class CustomJLabel extends JLabel
{
	public CustomJLabel(String label)
	{
		// -1 is the sentinel for keeping the current font size; null colors keep the look-and-feel
		// defaults.
		this(label, null, null, -1);
	}

	public CustomJLabel(String label, Color background)
	{
		this(label, background, null, -1);
	}

	public CustomJLabel(String label,
	                    Color background,
	                    Color foreground,
	                    int fontSize)
	{

		super(label);

		// Default an empty border
		setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));

		// Default no background indicates this label should be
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

		// Fontsize of -1 means keep the default
		if (fontSize != -1)
		{
			Font font = getFont();
			// Only the size changes; the family and style of the current font are kept.
			Font newFont = new Font(font.getName(), font.getStyle(), fontSize);
			setFont(newFont);
		}
	}
}
