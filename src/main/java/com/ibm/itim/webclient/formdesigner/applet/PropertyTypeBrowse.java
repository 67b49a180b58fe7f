/*
 * Edits a string value in a 20-column text field with a small "..." button to its right. Both sit
 * in a BorderLayout panel that becomes the inherited component, and values are read from and
 * written to the text field.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PropertyTypeBrowse extends PropertyType
{
   private JTextField tfText = new JTextField( 20 );
   private JButton bBrowse = new JButton( "..." );

   public PropertyTypeBrowse( String value )
   {
      tfText.setText( value );
      // The 20 by 5 preferred size keeps the button narrow; in the EAST slot, BorderLayout keeps
      // that width and stretches the height to fit the row.
      bBrowse.setPreferredSize( new Dimension( 20, 5 ) );
      component = new JPanel( new BorderLayout() );
      component.add( BorderLayout.CENTER, tfText );
      component.add( BorderLayout.EAST, bBrowse );
      bBrowse.addActionListener( new ButtonActionListener() );
   }

   /**
    * Same editor, tagged with its table row.
    */
   public PropertyTypeBrowse( String value, int row )
   {
      this( value );
      setRow( row );
   }

   class ButtonActionListener implements ActionListener
   {
      public void actionPerformed( ActionEvent event )
      {
         Object source = event.getSource();
         if (source == bBrowse)
         {
            System.out.println( "browse" );
         }
      }
   }

   public void setValue( String newVal )
   {
      tfText.setText( newVal );
      tfText.updateUI();
   }

   public String getValue()
   {
      return tfText.getText();
   }

   /**
    * These listeners fire when Enter is pressed in the text field, not on each keystroke.
    */
   public void addActionListener( ActionListener listener )
   {
      tfText.addActionListener( listener );
   }
}
