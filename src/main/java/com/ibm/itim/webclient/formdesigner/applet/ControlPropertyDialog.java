/*
 * Keeps a single non-modal window that holds the shared ControlPropertyPanel while the panel
 * floats outside the designer. create must run first, because it records the designer that owns
 * the window. showDialog moves the panel into the window, and closing the window hands the panel
 * back to the designer panel and disposes the window.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * The floating window of the control property panel. Closing it docks the
 * panel back into the designer.
 */
public class ControlPropertyDialog extends JDialog
{
  private static ControlPropertyDialog instance = null;
  private static FormDesigner parent = null;

  private String TITLE = MessageLibrary.getLabelText( "PROPERTY_DIALOG" );

  public static void create( FormDesigner parent )
  {
    ControlPropertyDialog.parent = parent;
    instance = new ControlPropertyDialog( parent );
  }

  //---------------------------------------------------------------------------------------------------

  public static ControlPropertyDialog getInstance()
  {
    // Returns null until create has recorded a designer.
    if ( instance == null && parent != null )
    {
      instance = new ControlPropertyDialog( parent );
    }
    return instance;
  }

  //---------------------------------------------------------------------------------------------------

  private ControlPropertyDialog( FormDesigner parent )
  {
    super( FormDesigner.getParentFrame( parent ), false );
    setTitle( TITLE );
    Container pane = getContentPane();
    setBackground( ComponentLibrary.PAGE_COLOR );
    setSize( 250, 300 );
    pane.setLayout( new BorderLayout() );
    // Adding the panel here takes it out of any container it was in, because a Swing component has
    // only one parent.
    pane.add( ControlPropertyPanel.getInstance(), BorderLayout.CENTER );
  }

  //---------------------------------------------------------------------------------------------------

  public void showDialog()
  {
    // docking may have moved the panel into another container
    getContentPane().add( ControlPropertyPanel.getInstance(), BorderLayout.CENTER );
    setVisible( true );
  }

  //---------------------------------------------------------------------------------------------------

  protected void processWindowEvent( WindowEvent e )
  {
    // JDialog's own close handling is in the superclass method, which is not called, so the
    // dispose below is what closes the window.
    if ( e.getID() == WindowEvent.WINDOW_CLOSING )
    {
      FormDesignerPanel.getInstance().dockPropertyPanel();
      dispose();
    }
  }
}
