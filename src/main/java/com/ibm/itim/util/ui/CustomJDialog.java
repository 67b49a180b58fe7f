package com.ibm.itim.util.ui;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * @ibm-api
 *
 * This class modifies the JDialog by allowing the user code to specify how the
 * JDialog will be closed (e.g. see closeThisDialog() in the JavaDocs).  Additionally,
 * hitting the escape key on the keyboard while this Dialog has focus will
 * call this user implemented closeThisDialog() method.  This class also provides
 * Buisy methods to indicate the JDialog is busy or ready to accept user input. 
 * 
 * Notice that setLocationRelativeTo(parent) is not called. If it is necessary to 
 * set location explicitly, provide the preferred location by override getPreferredLocation().
 *
 *
 */


public abstract class CustomJDialog extends JDialog
{
	public CustomJDialog(Frame parentFrame, boolean modal)
	{
		this(parentFrame, "", modal);
	}

	public CustomJDialog(Frame parentFrame, String title, boolean modal)
	{
		super(parentFrame, title, modal);

		// Every constructor goes through init so the close handling and parent are always set.
		init(parentFrame);
	}

	public CustomJDialog(Dialog parentDialog, boolean modal)
	{
		this(parentDialog, "", modal);
	}

	public CustomJDialog(Dialog parentDialog, String title, boolean modal)
	{
		super(parentDialog, title, modal);

		init(parentDialog);
	}

	public CustomJDialog(Applet applet, boolean modal)
	{
		this(applet, "", modal);
	}

	public CustomJDialog(Applet applet, String title, boolean modal)
	{
		// The dialog is owned by the applet's frame, but the applet itself is kept as the parent
		// for repaint and focus.
		super(UIUtil.getParentFrame(applet), title, modal);

		init(applet);
	}

	private void init(Component parent)
	{
		m_parent = parent;

		// Ensure that the closeThisDialog() method is always called.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		addWindowListener(
			new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeThisDialog();
			}
		});
	}
	
	/**
	 * Acts the same as calling setVisible(true) on this Dialog with the additional
	 * functionality of getting the preferredLocation() on the first time this
	 * Dialog is shown and then repaint the parent for visual cosmetic reasons if
	 * the parent is not null.
	 */
	public void showThisDialog()
	{
	    // Packing and positioning happen only on the first show, so a user-moved dialog keeps its
	    // place afterwards.
	    if (m_firstTime)
		{
			pack();
			// getPreferredLocation() is called after pack(), so the subclass can use the final
			// dialog size.
			setLocation(getPreferredLocation());
		    m_firstTime = false;
		}


		// Optional: the setVisible(true) moves this Dialog to the front.  However, since
		// this Dialog is modal, the peer does a small repaint on the parent and then
		// pauses for a second before actually hiding this Dialog.  This repaint causes
		// part of the parent window to show through as the default Java Background Gray
		// color.  Doing a repaint here causes the parent to be repainted so this does not
		// happen.
		if (m_parent != null)
		{
			m_parent.repaint();
		}

		setVisible(true);
	}
	
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);

		// If we are hiding a Dialog and we have a non-null parent then request
		// that the parent gets focus.  This can fix a variety of problems including
		// (but not limited to):
		//  1) when the user takes focus to something other than the parent and the
		//     Dialog, then hides the Dialog.
		//  2) the user pressing a button on the Dialog that causes the Dialog to hide
		//     immediately without the Dialog ever having taken focus
		if (!visible && m_parent != null)
		{
			// Runs after the superclass hides the dialog, because focus cannot move to the parent
			// while a modal dialog is still showing.
			m_parent.requestFocus();
		}
	}

	/**
	 * @param busy The busy state of this Dialog.
	 */
	public void setBusy(boolean busy)
	{
		if (busy)
		{
			setCursor(CustomCursor.WAIT_CURSOR);
		}
		else
		{
			setCursor(CustomCursor.DEFAULT_CURSOR);
		}
	}

	/**
	 * This is an abstract method intended to be implemented by the class extending
	 * this one.  This method will be called when the library determines the Dialog
	 * should be closed.  This is the place where the programmer will indicate
	 * how to handle (e.g. canceling any press actions, canceling any data, etc.)
	 * this Dialog when closing.
	 */
	public abstract void closeThisDialog();

	/**
	 * 
	 * This is an abstract method intended to provide preferred location of this dialog.
	 * 
	 * @return preferred location of this dialog
	 */
	public abstract Point getPreferredLocation();
	

	/**
	 * Creates the root pane with the Escape key bound to closeThisDialog().
	 */
	protected JRootPane createRootPane()
	{
		JRootPane rootPane = new JRootPane();

		// Close this Dialog when Escape is pressed anywhere in the window.
		rootPane.registerKeyboardAction(
			new EscapeKeyListener(),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}

	private class EscapeKeyListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// The ESCAPE key was pressed, so close this
			// Dialog.
			closeThisDialog();
		}
	}

	/**
	 * Field initializers run before the constructor body, so this is already true when init is
	 * called.
	 */
	private boolean m_firstTime = true;
	private Component m_parent;
	
    protected PDLogger traceLogger = JLogUtil.getTraceLogger(this);	
}
