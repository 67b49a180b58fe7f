/*
 * A JTextArea that sets its own colors whenever it is enabled, disabled, made editable or made
 * read-only: a white background when on, a stored disabled color when off, and black text either
 * way. The disabled color is fixed in the constructor, taken from the caller or from the UIManager
 * key "system". main opens a small frame whose Enable and Disable buttons exercise setEnabled.
 */
package com.ibm.itim.util.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * @ibm-api
 *
 * This class is a replacement for JTextArea.  This class is used simply to
 * solve a problem where the JTextArea's text doesn't change color when setEnabled()
 * gets called.
 *
 *
 */


public class CustomJTextArea extends JTextArea
{
	public CustomJTextArea(int rows, int columns)
	{
		this(rows, columns, null);
	}

	public CustomJTextArea(int rows, int columns, Color disabledColor)
	{
		super(rows, columns);

		// This is the color it is disabled.
		if (disabledColor == null)
		{
			// A null argument falls back to the look-and-feel color registered under "system".
			m_disabledColor = UIManager.getColor("system");
		}
		else
		{
			m_disabledColor = disabledColor;
		}
	}

	/**
	 * Foreground is black in both branches, so only the background tells enabled from disabled.
	 */
	public void setEnabled(boolean enable)
	{
		if (enable)
		{
			setBackground(Color.white);
			setForeground(Color.black);
		}
		else
		{
			setBackground(m_disabledColor);
			setForeground(Color.black);
		}

		super.setEnabled(enable);
	}

	/**
	 * Uses the same colors as setEnabled, so a read-only area looks like a disabled one.
	 */
	public void setEditable(boolean editable)
	{
		if (editable)
		{
			setBackground(Color.white);
			setForeground(Color.black);
		}
		else
		{
			setBackground(m_disabledColor);
			setForeground(Color.black);
		}

		super.setEditable(editable);
	}

	public static void main(String[] args)
	{
		JFrame f = new JFrame();

		Container c = f.getContentPane();
		c.setLayout(new FlowLayout());

		// Declared final so the anonymous listener below can reach it.
		final CustomJTextArea ta = new CustomJTextArea(10, 20);
		ta.setText("Testing");
		final JButton enableB = new JButton("Enable");
		final JButton disableB = new JButton("Disable");

		ActionListener acListener = new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Object src = e.getSource();

				// One listener serves both buttons and tells them apart by comparing the event
				// source's identity.
				if (src == enableB)
				{
					ta.setEnabled(true);
				}

				else if (src == disableB)
				{
					ta.setEnabled(false);
				}
			}
		};

		enableB.addActionListener(acListener);
		disableB.addActionListener(acListener);

		c.add(ta);
		c.add(enableB);
		c.add(disableB);

		f.setSize(600, 600);
		f.setVisible(true);
	}

	/**
	 * Assigned once in the constructor and read by both setEnabled(false) and setEditable(false).
	 */
	private Color m_disabledColor;
}
