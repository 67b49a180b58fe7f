package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Choice editor: a combo box of the given values, the given value selected.
 */
public class PropertyTypeCombobox extends PropertyType
{
   private JComboBox comboBox;

   public PropertyTypeCombobox( String value )
   {
      this( value, new Object[0] );
   }

   public PropertyTypeCombobox( String value, Object[] data )
   {
      comboBox = new JComboBox( data );
      // The combo box is not editable, so a value not among the data leaves the first item
      // selected, or nothing when data is empty.
      comboBox.setSelectedItem( value );
      component = comboBox;
      component.setOpaque( false );
   }

   public void setValue( String newVal )
   {
      comboBox.setSelectedItem( newVal );
   }

   /**
    * The items must be Strings; any other selected object fails the cast.
    */
   public String getValue()
   {
      // null when nothing is selected
      return (String) comboBox.getSelectedItem();
   }

   public void addItemListener( ItemListener listener )
   {
      comboBox.addItemListener( listener );
   }
}
