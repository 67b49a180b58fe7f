package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class displays the about dialog.
 */
public class AboutDialog extends JDialog
{
	private final static String SAPPHIRE_FORM_DESIGNER = MessageLibrary.getLabelText("SAPPHIRE_FORM_DESIGNER");
	private final static String COPYRIGHT = MessageLibrary.getLabelText("COPYRIGHT");
	private final static String LOGO_TRADEMARK = MessageLibrary.getLabelText("LOGO_TRADEMARK");
	private final static String CLOSE = MessageLibrary.getLabelText("CLOSE");
	/**
	 * Set on the first getInstance call and never cleared, so it still holds the dialog after
	 * dispose.
	 */
	private static AboutDialog instance = null;

	/**
	 * Constructor.
	 */
	private AboutDialog()
	{
		JLabel lbLogo = new JLabel(new ImageIcon(ComponentLibrary.getImage("logo")));
		JLabel lbProduct = new JLabel(SAPPHIRE_FORM_DESIGNER, JLabel.CENTER);
		JLabel lbCopyright = new JLabel(COPYRIGHT, JLabel.CENTER);
		JLabel lbNotice = new JLabel(LOGO_TRADEMARK, JLabel.CENTER);
		JPanel pNote = new JPanel(new BorderLayout());
		pNote.add(lbProduct, BorderLayout.NORTH);
		pNote.add(lbCopyright, BorderLayout.CENTER);
		pNote.add(lbNotice, BorderLayout.SOUTH);
		JButton bClose = new JButton(CLOSE);
		JPanel pBottom = new JPanel(new BorderLayout());
		pBottom.add(pNote, BorderLayout.CENTER);
		JPanel pClose = new JPanel();
		pClose.add(bClose);
		pBottom.add(pClose, BorderLayout.SOUTH);
		getContentPane().add(pBottom, BorderLayout.SOUTH);
		this.setSize(430, 150);
		this.setVisible(false);
		// Centers the dialog over the panel: the applet's screen x plus half the free width. For
		// example, an 830-pixel-wide panel gives (830 - 430) / 2 = 200 pixels. The applet must be
		// showing on screen here.
		this.setLocation(
			(int) FormDesignerPanel.getInstance().getParentApplet().getLocationOnScreen().getX()
				+ (FormDesignerPanel.getInstance().getWidth() - this.getWidth()) / 2,
			(int) FormDesignerPanel.getInstance().getParentApplet().getLocationOnScreen().getY()
				+ (FormDesignerPanel.getInstance().getHeight() - this.getHeight()) / 2);
		bClose.addMouseListener(new MouseActionListener(this));
	}

	/**
	 * Get the only instance of this class.
	 */
	public static AboutDialog getInstance()
	{
		// Only the first call builds the dialog; later calls return the same object.
		if (instance == null)
		{
			instance = new AboutDialog();
		}
		return instance;
	}
	public static class MouseActionListener extends MouseAdapter
	{
		private final AboutDialog dialog;
		public MouseActionListener(AboutDialog dialog)
		{
			this.dialog = dialog;
		}
		public void mouseClicked(MouseEvent event)
		{
			dialog.dispose();
		}
	}
}
