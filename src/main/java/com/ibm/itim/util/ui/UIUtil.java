package com.ibm.itim.util.ui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Miscellaneous utility methods used by UI applications.
 *  
 */
public class UIUtil {

	/**
	 * Gets the parent frame for the specified component.
	 * @param c comonent who's parent frame will be returned.
	 * @return the parent
	 */
	public static Frame getParentFrame(Component c) {
		
		// Null in gives null out, so callers must null-check the result as well.
		if (c == null)
			return null;
		
		if (c instanceof Frame)
			return (Frame)c;
		
		Container parent = c.getParent();

		// The walk follows getParent() only, so a component inside a Dialog owned by a Frame
		// yields null; a Dialog is a Window, not a Frame.
		while ((parent != null) && !(parent instanceof Frame)) {
			parent = parent.getParent();
		}

		return (Frame)parent;
	}

	/**
	 * Gets the parent dialog for the specified component.
	 * @param c comonent who's parent dialog will be returned.
	 * @return the parent
	 */
	public static Dialog getParentDialog(Component c) {

		if (c == null)
			return null;
		
		if (c instanceof Dialog)
			return (Dialog)c;

		Container parent = c.getParent();

		// Stops at the nearest Dialog; returns null when the top-level ancestor is a Frame or the
		// component is not yet added to any container.
		while ((parent != null) && !(parent instanceof Dialog)) {
			parent = parent.getParent();
		}

		return (Dialog)parent;
	}
		
	/**
	 * Gets the parent Window for the specified component.
	 * @param c comonent who's parent Window will be returned.
	 * @return the parent
	 */
	public static Window getParentWindow(Component c) {
		
		if (c == null)
			return null;

		if (c instanceof Window)
			return (Window)c;

		Container parent = c.getParent();

		// Frame and Dialog both extend Window, so this finds whichever top-level container is
		// nearest.
		while ((parent != null) && !(parent instanceof Window)) {
			parent = parent.getParent();
		}

		return (Window)parent;
	}

	/**
	 * Loads and returns the image specified by path.
	 * @param codeBase    url that the image path is relative to.  If codebase
	 *                    is null, then imagePath will be treated as a file path.
	 * @param imagePath   image file path or url
	 * @return the image object.
	 */
	public static Image getLoadedImage(URL codeBase, String imagePath) {
		
		ImageIcon imageIcon = null;
		
		// With no base URL the path goes straight to ImageIcon as a file name, not through getURL,
		// so relative paths resolve against the working directory rather than the class path.
		if (codeBase == null) {
		
			imageIcon = new ImageIcon(imagePath);
			
		} else {
		
			URL url = getURL(codeBase, imagePath);
			
			// A malformed codeBase/imagePath combination makes getURL return null, which is passed
			// on here as null.
			if (url == null)
				return null;
				
			imageIcon = new ImageIcon(url);
		}

		return ((imageIcon == null) ? null : imageIcon.getImage());
	}

	/**
	 * Gets the image identified by the imagePath.
	 * @param imagePath image file path
	 * @return the image object
	 */
	public static Image getImage(String imagePath) {

		if (imagePath == null)
			throw new IllegalArgumentException("imagePath is null");

		Image image = null;
		// The lookup goes through this class (Object's class finds only the JDK's own resources):
		// an absolute path starting with "/" names a resource on the class path.
		InputStream in = UIUtil.class.getResourceAsStream(imagePath);
		
		if (in == null) {
		
			// A missing image shows a modal error dialog on a fresh Frame before returning null,
			// so this blocks the calling thread until dismissed.
			showErrorMsgDialog(new Frame(), "Image not found: " + imagePath, null);
			
			return null;
		}
		
		try {
			
			// available() is only an estimate and a single read() may fill less than the buffer,
			// so the stream is read until its end.
			int size = in.available();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				bytes.write(buf, 0, n);
			image = Toolkit.getDefaultToolkit().createImage(bytes.toByteArray());
			
		} 
		catch (IOException e) {
			// On a read failure the method returns null and the stream is still closed by the
			// finally block.
			image = null;
			e.printStackTrace();
		} 
		finally {
		
			try {
				
				in.close();
				
			} catch (IOException ignore) {}
		}

		return image;
	}
    
	/**
	 * Gets the imageIcon identified by the imagePath.
	 * @param imagePath image file path
	 * @return the imageIcon object
	 */
	public static ImageIcon getImageIcon(String imagePath) {

		Image image = getImage(imagePath);

		return (image == null) ? null : new ImageIcon(image);
	}

	/**
	 * Adds the specified component to the container using the container's GridBagLayout.
	 *
	 * <p>The method will initialize the GridBagConstraints x and y position to the 
	 * specified x and y location and the width and height to the specified width and height.
	 *
	 * <p>The method will call gbl.setConstraints(component, gbc), then add the
	 * component to the specified container.
	 *
	 * @param component the component to add to the container
	 * @param container         the container to add to
	 * @param gbl               the container's gridBagLayout
	 * @param gbc               gridBagConstraints
	 * @param x                 the x position
	 * @param y                 the y position
	 * @param w                 the width in number of component columns
	 * @param h                 the height in number of component rows
	 */
	public static void add(Component component, Container container, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
		
		if (container == null)
			throw new IllegalArgumentException("container is null");
        
		if (component == null)
			throw new IllegalArgumentException("component is null");

		if (gbl == null)
			throw new IllegalArgumentException("gbl is null");
			
		if (gbc == null)
			throw new IllegalArgumentException("gbc is null");
		
		// The passed constraints object is modified in place; its gridx, gridy, gridwidth and
		// gridheight keep these values for the caller's next use.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		// Constraints must be registered before add(); GridBagLayout copies gbc, so reusing it for
		// the next component is fine.
		gbl.setConstraints(component, gbc);

		container.add(component);
	}

	/**
	 * Add an Action to this container.
	 *
	 * <p>NOTE: Only JToolBar, JMenu, and JPopupMenu containers are supported; any
	 * other container causes an IllegalArgumentException.
	 * @param action Action to add to this
	 * @param container         the container to add to
	 * @param gbl               the container's gridBagLayout
	 * @param gbc               gridBagConstraints
	 * @param x                 the x position
	 * @param y                 the y position
	 * @param w                 the width in number of component columns
	 * @param h                 the height in number of component rows
	 */
	public static AbstractButton add(Action action, Container container, GridBagLayout gbl, GridBagConstraints gbc, int x, int y, int w, int h) {
		
		// The container is not null-checked; a null container falls through to the
		// IllegalArgumentException below.
		if (action == null)
			throw new IllegalArgumentException("action is null");
						
		if (gbl == null)
			throw new IllegalArgumentException("gbl is null");
			
		if (gbc == null)
			throw new IllegalArgumentException("gbc is null");
		
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		AbstractButton button = null;
		
		if (container instanceof JToolBar) {
			button = ((JToolBar)container).add(action);
		} else if (container instanceof JPopupMenu) {
			button = ((JPopupMenu)container).add(action);
		} else if (container instanceof JMenu) {
			button = ((JMenu)container).add(action);
		} else {
			throw new IllegalArgumentException("container is not a instanceof JMenu"
												+ ", JPopupMenu, nor JToolBar");
		}
		
		// The button is already added by the container's own add(Action), so these constraints
		// only matter if that container uses this gbl.
		gbl.setConstraints(button, gbc);
	
		return button;
	}

	/**
	 * Sets the Look and Feel to the system default.
	 */
	public static void setLookAndFeelToSystem() {
		
		// Every failure is swallowed, leaving the current Look and Feel in place.
		try {
		
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		} catch(InstantiationException e){
		
		} catch(IllegalAccessException iae){
		
		} catch(UnsupportedLookAndFeelException ulafe){
		
		} catch(ClassNotFoundException cnfe) {}
	}

	/**
	 * Sets the insets.
	 * @param insets the insets object to set.
	 * @param left the left padding.
	 * @param top the top padding.
	 * @param right the right padding.
	 * @param bottom the bottom padding.
	 */
	public static void setInsets(Insets insets, int top, int left, int bottom, int right) {

		// The argument order is top, left, bottom, right, matching the Insets constructor rather
		// than the javadoc list.
		if (insets == null)
			throw new IllegalArgumentException("insets is null");
	
		insets.top = top;
		insets.left = left;
		insets.bottom = bottom;
		insets.right = right;
	}
			
	/**
	 * Gets the top-left location that centers the component on the screen.
	 * @param c the component
	 * @return the top-left location that centers the component on the screen.
	 */
	public static Point getCenterPointOnScreen(Component c) {
	
		if (c == null)
			throw new IllegalArgumentException("c is null");
							
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();      
		int width = c.getSize().width;
		int height = c.getSize().height;                
		// Example: a 1920x1080 screen and a 400x300 component give (760, 390); a component larger
		// than the screen gives negative coordinates.
		int x = (screenSize.width - width) / 2;
		int y = (screenSize.height - height) / 2;
		
		return new Point(x, y);
	}

	/**
	 * Gets the upper-left location for Component c1 that centers it on top
	 * of Component c2.  If c1 would be partially off-screen at that
	 * location, the location is adjusted so that c1 is visible
	 * (see getVisibleLocationOnScreen).
	 */ 
	public static Point getCenterPointOnComponent(Component c1, Component c2) {
	
		if (c1 == null)
			throw new IllegalArgumentException("c1 is null");
      
		if (c2 == null)
			throw new IllegalArgumentException("c2 is null");
      
		// getLocationOnScreen throws IllegalComponentStateException if c2 is not showing.
		Point locationC2 = c2.getLocationOnScreen();

		// Get the center point of C2
		int centerXc2 = locationC2.x + (c2.getWidth() / 2);
		int centerYc2 = locationC2.y + (c2.getHeight() / 2);

		// Determine the upper-left point's position for C1
		int x = centerXc2 - (c1.getWidth() / 2);
		int y = centerYc2 - (c1.getHeight() / 2);

		// Return the displayable upper left point, which may have been adjusted
		return getVisibleLocationOnScreen(x, y, c1.getWidth(), c1.getHeight());
	}
    
	/**
	 * Gets a visible location for the top-left of the specified component.
	 * 
	 * @param c the component to get the visible location for.
	 * @return the visible location.
	 */
	public static Point getVisibleLocationOnScreen(Component c) {

		// Uses getBounds, which is relative to the parent, so this is screen-accurate only for
		// top-level windows.
		Rectangle componentBounds = c.getBounds();
		return getVisibleLocationOnScreen(componentBounds.x, componentBounds.y, componentBounds.width, componentBounds.height);
	}
	
	/**
	 *  Returns a top-left point for a component of the specified coordinates and
	 *  dimensions.  The coordinates are not changed if the screen fully contains
	 *  the component; otherwise an off-screen side is moved back onto the screen,
	 *  leaving extraSpace pixels from the screen edge.
	 *
	 *  This is useful in placing components on the screen.  For example, check if 
	 *  a window or dialog frame will fall on the screen when placed at the specified 
	 *  coordinates.
	 *
	 *  @param  x    
	 *             horizontal pixel location
	 *  @param  y    
	 *             vertical pixel location
	 *  @param  width  
	 *             width (horizontal) in pixels
	 *  @param  height
	 *             height (vertical) in pixels
	 *  
	 *  @return visible location 
	 */
	public static Point getVisibleLocationOnScreen(int x, int y, int width, int height) {
    
		Rectangle componentBounds = new Rectangle(x, y, width, height);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle screenBounds = new Rectangle(0, 0, screenSize.width, screenSize.height);

		// Only the primary screen size from the Toolkit is considered, with its origin at 0,0.
		if (!screenBounds.contains(componentBounds)){    
    
			// Example on a 1920-wide screen: x=1800, width=400 gives x1=2200, so x becomes
			// 1800-(280+60)=1460, leaving 60 pixels free at the right edge.
			final int extraSpace = 60;
			int x1 = x + width;                        // BR corner x-pixel coordinate.
			int y1 = y + height;                       // BR corner y-pixel coordinate.
      
			// The componentBounds upper-left corner is off-screen to the left and/or the top.
			if (x < 0)                                 // UL corner x-pixel coordinate.
				x = extraSpace;                          // Not enough space, primary side.
			else if (x1 > screenSize.width)            // Is x1 off-screen to the right.
				x -= x1 - screenSize.width + extraSpace; // Not enough space, secondary side.
        
			// Each axis is corrected independently; a component larger than the screen is still
			// partly off-screen afterwards.
			if (y < 0)                                 // UL corner y-pixel coordinate.
				y = extraSpace;                          // Not enough space, primary side.
			else if (y1 > screenSize.height)           // Is y1 off-screen to the bottom.
				y -= y1 - screenSize.height + extraSpace; // Not enough space, secondary side.
		}

		return new Point(x, y);
	}

	/**
	 * Shows a message dialog.
	 *
	 * @param parentComponent a component who's Frame to use as this JDialog's parent.
	 * @param msg message to display
	 * @param locale to display the dialog.
	 */
	public static void showMsgDialog(Component parentComponent, String msg, Locale locale) {
		
		// Orientation is applied to the parent before showing, so the dialog inherits
		// right-to-left layout for such locales.
		if (parentComponent != null && locale != null)
			parentComponent.applyComponentOrientation(ComponentOrientation.getOrientation(locale));

		// The call blocks until the user closes the dialog; the repaint and focus request
		// afterwards restore the parent.
		JOptionPane.showMessageDialog(parentComponent, msg, "", JOptionPane.INFORMATION_MESSAGE);
		
		if (parentComponent != null) {
			parentComponent.repaint();
			parentComponent.requestFocus();
		}
	}
    
	/**
	 * Shows an error message dialog.
	 *
	 * @param parentComponent a component who's Frame to use as this JDialog's parent.
	 * @param msg error message to display
	 */
	public static void showErrorMsgDialog(Component parentComponent, String msg, Locale locale) {

		beep();
		
		if (parentComponent != null && locale != null)
			parentComponent.applyComponentOrientation(ComponentOrientation.getOrientation(locale));

		JOptionPane.showMessageDialog(parentComponent, msg, "", JOptionPane.ERROR_MESSAGE);
		
		if (parentComponent != null) {
			parentComponent.repaint();
			parentComponent.requestFocus();
		}
	}
	
	/**
	 * Shows a yes no confirm message dialog.
	 *
	 * @param parentComponent a component who's Frame to use as this JDialog's parent.
	 * @param msg message to display
	 * @param title title of dialog
	 */
	public static boolean showYesNoConfirmMsgDialog(Component parentComponent, String msg, String title) {
	
		beep();
	
		// Closing the dialog without choosing returns CLOSED_OPTION, which counts as "no" here.
		int retVal = JOptionPane.showConfirmDialog(parentComponent, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        
		if (parentComponent != null) {
			parentComponent.repaint();
			parentComponent.requestFocus();
		}
        
		return (retVal == JOptionPane.YES_OPTION);
	}
    
	/**
	 * Shows a yes no cancel confirm message dialog.
	 *
	 * @param parentComponent a component who's Frame to use as this JDialog's parent.
	 * @param msg message to display
	 * @param locale to display the dialog.
	 */
	public static int showYesNoCancelConfirmMsgDialog(Component parentComponent, String msg, String title, Locale locale) {
	
		beep();
		
		if (parentComponent != null && locale != null)
			parentComponent.applyComponentOrientation(ComponentOrientation.getOrientation(locale));
		
		int retVal = JOptionPane.showConfirmDialog(parentComponent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        
		if (parentComponent != null) {
			parentComponent.repaint();
			parentComponent.requestFocus();
		}
        
		// The raw JOptionPane result is returned, including CLOSED_OPTION when the window is
		// closed.
		return retVal;
	}
	
	/**
	 * Beeps the default beep.
	 */
	public static void beep() {
		
		Toolkit.getDefaultToolkit().beep();
	}
    
	/**
	 * Instantiates a JRadioButton using the specified text with the specified margin insets.
	 * @param label    the button's text/label.
	 * @param margin   the insets to display around the button.
	 * @return the newly instantiated JRadioButton.
	 */
	public static JRadioButton createJRadioButton(String label, Insets margin) {
		
		JRadioButton button = new JRadioButton(label);
		button.setMargin(margin);
		// The label doubles as the action command, so a ButtonGroup selection can be identified by
		// its text.
		button.setActionCommand(label);

		return button;
	}        

	/**
	 * Instantiates a JButton using the specified text with the specified margin insets.
	 * @param label    the button's text/label.
	 * @param margin   the insets to display around the button.
	 * @return the newly instantiated JButton.
	 */
	public static JButton createJButton(String label, Insets margin) {
		
		JButton button = new JButton(label);
		button.setMargin(margin);

		return button;
	}        

	/**
	 * Instantiates a JButton using the specified text with the specified margin insets.
	 * @param label    the button's text/label.
	 * @param margin   the insets to display around the button.
	 * @param toolTipText the toolTipText for this button.
	 * @return the newly instantiated JButton.
	 */
	public static JButton createJButton(String label, Insets margin, String toolTipText) {
		
		JButton button = createJButton(label, margin);
		button.setToolTipText(toolTipText);

		return button;
	}
    
	/**
	 * Returns the width of a String when displayed using the specified
	 * graphics context and using the graphics context font for the String.
	 *
	 * @return width width string width on the specified graphics context.
	 */
	public static int getTextWidth(Graphics g, String text) {
	
		if (g == null)
			throw new IllegalArgumentException("g is null");

		if (text == null)
			throw new IllegalArgumentException("text isnull");
      
		return g.getFontMetrics().stringWidth(text);
	}
    
	/**
	 * Sleeps the current thread.  Uses Thread.sleep(miliSec);
	 * 
	 * @param miliSec -- milliseconds to sleep
	 */
	public static void sleep(long miliSec) {

		try {
			
			// An interruption ends the sleep early and the interrupt status is not restored.
			Thread.sleep(miliSec);
			
		} catch (InterruptedException e) {}
	}

	/**
	 * Gets URL from a base codebase URL and a relative filePath.
	 * 
	 * @param codeBase base URL.  If codebase is null, then
	 *                 filePath will be treated as a file system path.
	 * @param filePath
	 */
	public static URL getURL(URL codeBase, String filePath) { 

		if (codeBase == null)
			return getURL(filePath);

		URL url = null;
		
		try { 
			
			// A relative filePath resolves against codeBase per URL rules; if codeBase does not
			// end in "/", its last segment is replaced.
			url = new URL(codeBase, filePath);
			
		} catch (MalformedURLException e) {
			
			e.printStackTrace();
			
			return null;
		}

		return url;
	}

	/**
	 * Gets URL from a path.  An absolute path is converted to a file URL;
	 * a relative path is looked up as a system resource.
	 * 
	 * @param path the path
	 */
	public static URL getURL(String path) { 

		File file = new File(path);
		URL retVal = null;
		
		if (file.isAbsolute()) {

			try {

				retVal = file.toURL();
				
			} catch (MalformedURLException e) {
				
				e.printStackTrace();
				
				return null;
			}
			
		} else {
			
			// Relative paths are looked up through the system class loader, so resources visible
			// only to other loaders are not found and null is returned.
			retVal = ClassLoader.getSystemResource(path);
		}
				
		return retVal;
	}

	public static void main(String[] args) {
		
		Locale locale = null;
		
		JFrame f = new JFrame();
		f.setBounds(500, 500, 100, 100);
		f.setVisible(true);

		UIUtil.showErrorMsgDialog(f, "This workflow design is already opened by other user:\n        jdoe", locale);
	}
}
