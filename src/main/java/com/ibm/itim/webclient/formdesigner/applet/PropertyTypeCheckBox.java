/*
 * Edits a boolean as a check box, exchanging it with callers as the strings "true" and "false".
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class PropertyTypeCheckBox extends PropertyType
{
   private JCheckBox checkbox = new JCheckBox();

   public PropertyTypeCheckBox( boolean setting )
   {
      checkbox.setSelected( setting );
      component = checkbox;
      // Not opaque, so the white background is not painted and the parent shows through.
      component.setOpaque( false );
      component.setBackground( Color.white );
   }

   public PropertyTypeCheckBox( boolean setting, int row )
   {
      this( setting );
      setRow( row );
   }

   /**
    * Any text other than "true" in any case, including null, clears the box.
    */
   public void setValue( String setting )
   {
      checkbox.setSelected( new Boolean( setting ) );
      checkbox.updateUI();
   }

   public String getValue()
   {
      return new Boolean( checkbox.isSelected() ).toString();
   }

   public void addActionListener( ActionListener listener )
   {
      checkbox.addActionListener( listener );
   }
}
