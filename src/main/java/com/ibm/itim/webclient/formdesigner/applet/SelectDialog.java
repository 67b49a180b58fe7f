/*
 * Shows a modal table of value and label pairs taken from a control's Select options or Mover
 * source items. Add and Remove change only the table. OK rebuilds an ordered map from the rows,
 * stores it in the same content object, redraws the control and closes the dialog. Cancel drops
 * every change made in the table.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.Mover;
import com.ibm.itim.common.formModel.Select;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the custom values of a drop-down box, list box or mover box: a table
 * of values and their labels. OK writes them into the control's select (or
 * the mover's source items) and redraws the control.
 */
public class SelectDialog extends JDialog implements ActionListener
{
  private Control control;
  private DefaultTableModel tableModel;
  private JTable table;
  private JButton bAdd = new JButton( MessageLibrary.getLabelText( "ADD" ) );
  private JButton bRemove = new JButton( MessageLibrary.getLabelText( "REMOVE" ) );
  private JButton bOk = new JButton( MessageLibrary.getLabelText( "OK" ) );
  private JButton bCancel = new JButton( MessageLibrary.getLabelText( "CANCEL" ) );

  public SelectDialog( Frame parent, Control control )
  {
    super( parent, MessageLibrary.getLabelText( "CUSTOM_VALUES" ), true );
    this.control = control;

    tableModel = new DefaultTableModel( new Object[] { MessageLibrary.getLabelText( "VALUE" ),
                                                       MessageLibrary.getLabelText( "LABEL" ) }, 0 );
    // Null when the content is neither a Select nor a Mover, and the table then starts empty.
    Map options = getOptions();
    if ( options != null )
    {
      // Rows follow the map's own iteration order.
      for ( Iterator i = options.entrySet().iterator(); i.hasNext(); )
      {
        Map.Entry entry = (Map.Entry) i.next();
        tableModel.addRow( new Object[] { entry.getKey(), entry.getValue() } );
      }
    }
    table = new JTable( tableModel );

    JPanel buttons = new JPanel( new FlowLayout( FlowLayout.TRAILING ) );
    buttons.add( bAdd );
    buttons.add( bRemove );
    buttons.add( bOk );
    buttons.add( bCancel );
    bAdd.addActionListener( this );
    bRemove.addActionListener( this );
    bOk.addActionListener( this );
    bCancel.addActionListener( this );

    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );
    getContentPane().add( buttons, BorderLayout.SOUTH );
    setSize( 350, 250 );
    setLocationRelativeTo( parent );
  }

  // the current values of the control's select or mover
  private Map getOptions()
  {
    FormContent content = control.getFormElement().getFormContent();
    if ( content instanceof Select )
      return ( (Select) content ).getOptionsMap();
    if ( content instanceof Mover )
      return ( (Mover) content ).getSourceItems();
    return null;
  }

  public void actionPerformed( ActionEvent e )
  {
    Object src = e.getSource();
    if ( src == bAdd )
    {
      tableModel.addRow( new Object[] { "", "" } );
    }
    else if ( src == bRemove )
    {
      // Only the one selected row is removed; with no selection the row is -1 and nothing happens.
      int row = table.getSelectedRow();
      if ( row != -1 )
        tableModel.removeRow( row );
    }
    else if ( src == bOk )
    {
      // A cell that is still being typed in has not reached the model yet; stopping the edit
      // commits it so it is read below.
      if ( table.isEditing() )
        table.getCellEditor().stopCellEditing();
      // A LinkedHashMap keeps the rows' order. A repeated value keeps its first position but takes
      // the label of its last row: rows (a, ""), ("", x), (a, A) yield the single entry a=A,
      // because the second row has no value and is skipped, and the third replaces the label of
      // the first.
      Map options = new LinkedHashMap();
      for ( int row = 0; row < tableModel.getRowCount(); row++ )
      {
        String value = String.valueOf( tableModel.getValueAt( row, 0 ) ).trim();
        String label = String.valueOf( tableModel.getValueAt( row, 1 ) ).trim();
        if ( value.length() > 0 )
          options.put( value, ( label.length() == 0 ) ? value : label );
      }
      FormContent content = control.getFormElement().getFormContent();
      if ( content instanceof Select )
        ( (Select) content ).setOptions( options );
      else if ( content instanceof Mover )
        ( (Mover) content ).setSourceItems( options );
      // Runs even when the content is neither kind and nothing was stored.
      control.updateUIObject();
      dispose();
    }
    else if ( src == bCancel )
    {
      dispose();
    }
  }
}
