package com.ibm.itim.util.ui;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * @ibm-api
 *
 * This class creates a button (i.e. JButton) with only images.  No text is rendered
 * on the button.  There is a JButton constructor that accepts an Action object.
 * The Action object allows you to set up the images you want as well as a tool tip
 * for the button.
 *
 * PLEASE NOTE:  You are passing in resource names caluclated like this:
 * resource = "/com/ibm/itim/someFile.gif"
 *							not
 * resource = "com/ibm/itim/someFile.gif"
 *
 *
 */


public class CustomImageButton extends JButton
{

	/**
	 * Overwritten in the constructor; when false, the border appears only while the mouse is over
	 * an enabled button.
	 */
	private boolean m_paintBorder = true;

	public CustomImageButton(String regularImage,
	                         String rolloverImage,
	                         String disabledImage,
	                         String tooltipText)
	{
		// The short form defaults to showing the border only on rollover.
		this(regularImage, rolloverImage, disabledImage, tooltipText, false);
	}

	public CustomImageButton(String regularImage,
	                         String rolloverImage,
	                         String disabledImage,
	                         String tooltipText,
	                         boolean paintBorder)
	{
		// The regular image is required; the rollover, disabled and tooltip values may each be
		// null and are then skipped.
		if (regularImage == null)
		{
			throw new IllegalArgumentException("regularImage is null");
		}

		ImageIcon imageIcon = UIUtil.getImageIcon(regularImage);

		setIcon(imageIcon);

		if (rolloverImage != null)
		{
			ImageIcon rolloverIcon = UIUtil.getImageIcon(rolloverImage);
			setRolloverIcon(rolloverIcon);
			// The rollover image is also used while pressed, so pressing shows no separate state.
			setPressedIcon(rolloverIcon);
		}

		if (disabledImage != null)
		{
			setDisabledIcon(UIUtil.getImageIcon(disabledImage));
		}

		if (tooltipText != null)
		{
			setToolTipText(tooltipText);
		}
		
		// Zero margins keep the button sized to its image.
		setMargin(new Insets(0, 0, 0, 0));

		setFocusPainted(false);
		
		m_paintBorder = paintBorder;
		addMouseListener();
	}

	/**
	 * Must run after m_paintBorder is set, since it decides whether the hover listener is added.
	 */
	private void addMouseListener()
	{
		// toggle border to indicate rollover
		setBorderPainted(m_paintBorder);

		// If painting border, all rollover indication is painted by peer.  Otherwise,
		// add mouse listener to toggle border painting
		if (!m_paintBorder)
		{
			addMouseListener(new MyMouseListener(this));
		}
	}
	

	private static class MyMouseListener extends MouseAdapter
	{
		private final CustomImageButton button;
		
		private MyMouseListener(CustomImageButton button)
		{
			this.button = button;
		}
		
		public void mouseEntered(MouseEvent e)
		{
			// A disabled button never gains a border on hover, but exiting always clears it.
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

	public static void main(String[] args)
	{
		UIUtil.setLookAndFeelToSystem();
		JFrame f = new JFrame();

		Container c = f.getContentPane();
		c.setLayout(new FlowLayout());

		c.add(new CustomImageButton("/com/ibm/itim/webclient/workflow/designer/applet/images/save.gif",
		             null, // rollover
		             null, // disabled
		             null));

		f.setSize(100, 100);
		f.setVisible(true);
	}
}
