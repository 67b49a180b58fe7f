/*
 * Non-modal dialog that shows the shared ListControlPanel in its content pane, owned by the
 * FormDesigner's parent frame. Closing the window docks the panel back into FormDesignerPanel and
 * disposes the dialog.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public final class ListControlDialog extends JDialog
{
  private static ListControlDialog instance = null;
  /**
   * Kept statically so getInstance can rebuild the dialog after destroy; getInstance returns null
   * until create has been called.
   */
  private static FormDesigner parent = null;

  private String TITLE = MessageLibrary.getLabelText( "LIST_ATTRIBUTE_DIALOG" );

  public static void create( FormDesigner parent )
  {
    instance = new ListControlDialog( parent );
  }

  //---------------------------------------------------------------------------------------------------

  public static ListControlDialog getInstance()
  {
    if ( instance == null && parent != null )
    {
      instance = new ListControlDialog(parent);
    }
    return instance;
  }

  //---------------------------------------------------------------------------------------------------

  private ListControlDialog(FormDesigner parent)
  {
    super( FormDesigner.getParentFrame(parent), false );
    setTitle( TITLE );
    this.parent = parent;
    Container pane = getContentPane();
    setBackground( ComponentLibrary.PAGE_COLOR );
    setSize( 200, 200 );
    pane.setLayout( new BorderLayout() );
    pane.add( ListControlPanel.getInstance(), BorderLayout.CENTER );
  }

  //---------------------------------------------------------------------------------------------------  

  public void showDialog()
  {
    // The panel is added again because a Swing component has only one parent, and docking it
    // elsewhere removes it from this dialog.
    getContentPane().add( ListControlPanel.getInstance(), BorderLayout.CENTER );
    setVisible( true );
  }

  //---------------------------------------------------------------------------------------------------  

  protected void processWindowEvent( WindowEvent e )
  {
    if ( e.getID() == WindowEvent.WINDOW_CLOSING )
    {
      // Docks the panel before dispose, so it is moved back into the main panel rather than lost
      // with the dialog.
      FormDesignerPanel.getInstance().dockListControlPanel();
      dispose();
    }
  }

  //---------------------------------------------------------------------------------------------------  

  public static void destroy()
  {
    instance = null;
  }
}
