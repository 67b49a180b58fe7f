/*
 * Shows the form template XML from EditPanel as read-only text in a scrollable, non-modal 400 by
 * 300 dialog owned by the designer's frame. create builds the single dialog for a given
 * FormDesigner. The text changes only when update is called, so it is as current as that last
 * call. Closing the window hides the dialog instead of disposing it.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public final class ViewSourceDialog extends JDialog
{
   private static ViewSourceDialog instance = null;
   private static FormDesigner parent = null;
   private static final String TITLE = MessageLibrary
		.getLabelText("VIEW_SOURCE_DIALOG_TITLE");
   private JTextArea taSource = new JTextArea();
   private JButton bClose = ComponentLibrary.getInstance().createButton(
		"Close");

   public static void create( FormDesigner parent )
   {
      instance = new ViewSourceDialog( parent );
   }

   /**
    * Returns the dialog built by create, or null when neither create nor a set parent has produced
    * one.
    */
   public static ViewSourceDialog getInstance()
   {
      if (instance == null && parent != null)
      {
         instance = new ViewSourceDialog( parent );
      }
      return instance;
   }

   private ViewSourceDialog( FormDesigner parent )
   {
      // false makes the dialog non-modal, so the designer stays usable while it is open.
      super( FormDesigner.getParentFrame( parent ), TITLE, false );
      Container pane = getContentPane();
      setSize( 400, 300 );
      pane.setLayout( new BorderLayout() );
      taSource.setBackground( ComponentLibrary.PAGE_COLOR );
      taSource.setEditable( false );
      JScrollPane scPane = new JScrollPane( taSource );
      pane.add( scPane, BorderLayout.CENTER );
      setDefaultCloseOperation( WindowConstants.HIDE_ON_CLOSE );
      bClose.addActionListener( new ButtonListener() );
   }

   public void lostOwnership( Clipboard clipboard, Transferable contents )
   {
      System.out.println("We lost ownership on the Clipboard");
   }

   /**
    * Disposes the dialog, unlike the window's close control, which only hides it.
    */
   private class ButtonListener implements ActionListener
   {
      public void actionPerformed( ActionEvent e )
      {
         ViewSourceDialog.this.dispose();
      }
   }

   /**
    * Copies EditPanel's current template XML into the text area.
    */
   public void update()
   {
      String xml = EditPanel.getInstance().getTemplateXML();
      taSource.setText( xml );
   }
}
