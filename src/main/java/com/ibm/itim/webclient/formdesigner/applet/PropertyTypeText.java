/*
 * Edits a string value in a plain, non-opaque text field that is itself the inherited component.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentListener;

public class PropertyTypeText extends PropertyType
{
   private JTextField tfText = new JTextField();

   public PropertyTypeText( String value )
   {
      tfText.setText( value );
      component = tfText;
      component.setOpaque( false );
   }

   public PropertyTypeText( String value, int row )
   {
      this( value );
      setRow( row );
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
    * Action listeners fire on Enter, whereas document listeners added below fire on every edit of
    * the text, including those made by setValue.
    */
   public void addActionListener( ActionListener listener )
   {
      tfText.addActionListener( listener );
   }

   public void addDocumentListener( DocumentListener listener )
   {
      tfText.getDocument().addDocumentListener( listener );
   }

}
