/*
 * Edits a string value with a combo box and a narrow "..." button to its right, both in one
 * BorderLayout panel that becomes the inherited component. Values are set and read through the
 * combo box's selected item.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class PropertyTypeComboBrowse extends PropertyType
{
   private JComboBox comboBox = new JComboBox();
   private JButton bBrowse = new JButton( "..." );

   public PropertyTypeComboBrowse( String value )
   {
      comboBox.setSelectedItem( value );
      bBrowse.setPreferredSize( new Dimension( 20, 5 ) );
      component = new JPanel( new BorderLayout() );
      component.add( BorderLayout.CENTER, comboBox );
      component.add( BorderLayout.EAST, bBrowse );
      bBrowse.addActionListener( new ButtonActionListener() );
   }

   public PropertyTypeComboBrowse( String value, int row )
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
      comboBox.setSelectedItem( newVal );
      comboBox.updateUI();
   }

   /**
    * Returns null when nothing is selected.
    */
   public String getValue()
   {
      return (String) comboBox.getSelectedItem();
   }

   /**
    * Item listeners are told of selection changes in the combo box.
    */
   public void addItemListener( ItemListener listener )
   {
      comboBox.addItemListener( listener );
   }
}
