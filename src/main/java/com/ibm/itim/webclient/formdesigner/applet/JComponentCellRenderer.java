package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table cell (or header) that holds a Swing component, or a
 * PropertyType editor, by that component itself; any other value as text.
 */
public class JComponentCellRenderer extends DefaultTableCellRenderer
{
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column )
   {
      if (value instanceof PropertyType)
      {
         return ((PropertyType) value).getComponent();
      }
      if (value instanceof JComponent)
      {
         return (JComponent) value;
      }
      return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
   }
}
