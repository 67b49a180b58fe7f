/*
 * Pairs a property name and string value with a Swing editor chosen by a type code, and turns the
 * pair into a Constraint. The int constructor picks the editor: a text field with a browse button,
 * a combo box with a browse button, a combo box, a text field, or a Yes/No combo box. The value
 * held here is only what was passed in or given to setValue; getConstraint does not read the
 * editor's current content.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Constraint;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PropertyEntry
{
   /**
    * Type codes for the int constructor; an unknown code leaves no editor, and getComponent then
    * returns null.
    */
   public static final int BROWSE = 0;
   public static final int COMBO_BROWSE = 1;
   public static final int COMBOBOX = 2;
   public static final int TEXT = 3;
   public static final int YES_NO = 4;
   
   private String name;
   private PropertyType propertyType;
   private String value;

   public PropertyEntry()
   {
   }

   public PropertyEntry( String name, int type, String value )
   {
      this.name = name;
      this.value = value;
      switch (type)
      {
         case BROWSE :
            propertyType = new PropertyTypeBrowse( value );
            break;
         case COMBO_BROWSE :
            propertyType = new PropertyTypeComboBrowse( value );
            break;
         case COMBOBOX :
        	 propertyType = new PropertyTypeCombobox( value );
        	 ((JComboBox) propertyType.getComponent()).setSelectedItem(value);
            break;
         case TEXT :
            propertyType = new PropertyTypeText( value );
            break;
         // Yes (index 0) is chosen only when value equals "true" ignoring case; any other text
         // selects No, and a null value throws a NullPointerException.
         case YES_NO :
            String data[] = {"Yes","No"};
            propertyType = new PropertyTypeCombobox( value, data );
            if(value.equalsIgnoreCase("true")){
            	((JComboBox) propertyType.getComponent()).setSelectedIndex(0);
            }else{
            	((JComboBox) propertyType.getComponent()).setSelectedIndex(1);
            }
            break;
      }
   }

   /**
    * Takes a ready-made editor; value stays null until setValue is called.
    */
   public PropertyEntry( String name, PropertyType propertyType )
   {
      this.name = name;
      this.propertyType = propertyType;
   }

   public String getName()
   {
      return name;
   }

   public void setValue( String value )
   {
      this.value = value;
   }

   public String getValue()
   {
      return value;
   }

   public JComponent getComponent()
   {
      if (propertyType != null)
      {
         return propertyType.getComponent();
      }
      else
      {
         return null;
      }
   }

   /**
    * Built from the stored name and value, e.g. name "required" with value "true" gives
    * Constraint("required", "true").
    */
   public Constraint getConstraint()
   {
      Constraint constraint = new Constraint( name, value );
      return constraint;
   }
}
