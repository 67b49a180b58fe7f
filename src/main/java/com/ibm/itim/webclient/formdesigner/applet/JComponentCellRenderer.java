package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a table cell (or header) that holds a Swing component, a PropertyType
 * editor or a form's Control, by that component itself; any other value as text.
 */
public class JComponentCellRenderer extends DefaultTableCellRenderer
{
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column )
   {
      // The live editor or control is returned as it is, so the isSelected and hasFocus
      // highlighting is not applied to it.
      if (value instanceof PropertyType)
      {
         return ((PropertyType) value).getComponent();
      }
      if (value instanceof JComponent)
      {
         return (JComponent) value;
      }
      if (value instanceof Control)
      {
         return ((Control) value).getUIObject();
      }
      return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
   }
}
