/*
 * Base for property editors: each subclass builds its Swing widget into component and converts a
 * string value to and from it, while row records which table row the editor belongs to.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import javax.swing.JComponent;

public abstract class PropertyType
{
   protected JComponent component;
   protected int row;

   public JComponent getComponent()
   {
      return component;
   }

   public void setRow( int row )
   {
      this.row = row;
   }

   public int getRow()
   {
      return row;
   }

   public abstract void setValue( String value );

   public abstract String getValue();

}
