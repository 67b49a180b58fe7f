package com.ibm.itim.webclient.formdesigner.applet;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a table cell that holds a Swing component, or a PropertyType editor,
 * in that component itself. The cell keeps its value: the component holds
 * the edited state.
 */
public class JComponentCellEditor extends AbstractCellEditor implements TableCellEditor
{
   private Object value;

   /**
    * The value must be a PropertyType or a JComponent; anything else fails the cast.
    */
   public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected,
                                                 int row, int column )
   {
      this.value = value;
      if (value instanceof PropertyType)
      {
         return ((PropertyType) value).getComponent();
      }
      return (JComponent) value;
   }

   /**
    * Returns the cell's own object, so stopping an edit writes the same object back and the
    * table's value stays unchanged.
    */
   public Object getCellEditorValue()
   {
      return value;
   }
}
