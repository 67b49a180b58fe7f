/*
 * Lists the constraints of one Control as rows of type and parameter, and writes each change back
 * into the control's form element. loadConstraints fills the table from the element; the add and
 * remove buttons and cell edits change rows, and every table model event then rebuilds the
 * element's whole constraint list from the rows. The loading flag and a null control both stop
 * that write-back, so the panel's own filling and clearing never overwrite an element. The buttons
 * are enabled only while a control is loaded.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Constraint;
import com.ibm.itim.common.formModel.constraints.ConstraintCodes;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * The constraints tab of the property panel: the constraints of the selected
 * control, one row each with its type and parameter. Constraints may be
 * added, removed and their parameters edited; every change is written into
 * the control's form element at once.
 */
public class ConstraintEditingPanel extends JPanel implements ActionListener, TableModelListener
{
  /**
   * Created on the first getInstance call and reused for every control afterwards.
   */
  private static ConstraintEditingPanel instance = null;

  /**
   * Entries of the type combo box, in the order shown.
   */
  private static final String[] TYPES = {
    ConstraintCodes.TYPE_REQUIRED, ConstraintCodes.TYPE_ASCII_ONLY, ConstraintCodes.TYPE_ASCII7,
    ConstraintCodes.TYPE_ASCII8, ConstraintCodes.TYPE_NUMERIC, ConstraintCodes.TYPE_INTEGER_ONLY,
    ConstraintCodes.TYPE_INVALID_CHARS, ConstraintCodes.TYPE_EMAIL, ConstraintCodes.TYPE_IPV4,
    ConstraintCodes.TYPE_IPV6, ConstraintCodes.TYPE_DOMAIN_NAME, ConstraintCodes.TYPE_MAX_LENGTH,
    ConstraintCodes.TYPE_MIN_LENGTH, ConstraintCodes.TYPE_MAX_VALUE, ConstraintCodes.TYPE_MIN_VALUE,
    ConstraintCodes.TYPE_MAX_LINES, ConstraintCodes.TYPE_NO_WHITE_SPACE, ConstraintCodes.TYPE_DATE_RANGE,
    ConstraintCodes.TYPE_BOOLEAN, ConstraintCodes.TYPE_BIT_STRING };

  private Control control = null;
  /**
   * True while the panel itself adds or clears rows, so tableChanged does not write a half-filled
   * list into the element.
   */
  private boolean loading = false;

  private DefaultTableModel tableModel;
  private JTable table;
  private JComboBox cbType = new JComboBox( TYPES );
  private JButton bAdd = new JButton( MessageLibrary.getLabelText( "ADD" ) );
  private JButton bRemove = new JButton( MessageLibrary.getLabelText( "REMOVE" ) );

  public static ConstraintEditingPanel getInstance()
  {
    if ( instance == null )
      instance = new ConstraintEditingPanel();
    return instance;
  }

  private ConstraintEditingPanel()
  {
    tableModel = new DefaultTableModel( new Object[] { MessageLibrary.getLabelText( "CONSTRAINT" ),
                                                       MessageLibrary.getLabelText( "PARAMETER" ) }, 0 )
    {
      public boolean isCellEditable( int row, int column )
      {
        // Only the parameter column can be edited; to change a type the row is removed and added
        // again.
        return column == 1;
      }
    };
    tableModel.addTableModelListener( this );
    table = new JTable( tableModel );

    JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
    buttons.add( cbType );
    buttons.add( bAdd );
    buttons.add( bRemove );
    bAdd.addActionListener( this );
    bRemove.addActionListener( this );

    setLayout( new BorderLayout() );
    setOpaque( false );
    add( new JScrollPane( table ), BorderLayout.CENTER );
    add( buttons, BorderLayout.SOUTH );
    setEditable( false );
  }

  /**
   * Shows the constraints of the given control for editing.
   */
  public void loadConstraints( Control control )
  {
    // emptyPanel clears control, so the new control is stored only after it.
    emptyPanel();
    this.control = control;
    if ( control == null || control.getFormElement() == null )
      return;
    // Each addRow fires tableChanged; without the flag every row added would rewrite the element
    // with only the rows so far.
    loading = true;
    Vector constraints = control.getFormElement().getConstraints();
    if ( constraints != null )
    {
      for ( int i = 0; i < constraints.size(); i++ )
      {
        Constraint constraint = (Constraint) constraints.get( i );
        tableModel.addRow( new Object[] { constraint.getTypeName(), constraint.getParameter() } );
      }
    }
    loading = false;
    setEditable( true );
  }

  public void emptyPanel()
  {
    // Drops an unfinished cell edit so it is not stored into the rows after they are cleared.
    if ( table.isEditing() )
      table.getCellEditor().cancelCellEditing();
    loading = true;
    tableModel.setRowCount( 0 );
    loading = false;
    control = null;
    setEditable( false );
  }

  private void setEditable( boolean editable )
  {
    cbType.setEnabled( editable );
    bAdd.setEnabled( editable );
    bRemove.setEnabled( editable );
  }

  public void actionPerformed( ActionEvent e )
  {
    if ( control == null )
      return;
    if ( e.getSource() == bAdd )
    {
      // The new row fires tableChanged, which stores the constraint with an empty parameter in the
      // element at once.
      tableModel.addRow( new Object[] { cbType.getSelectedItem(), "" } );
    }
    else if ( e.getSource() == bRemove )
    {
      int row = table.getSelectedRow();
      if ( row != -1 )
        tableModel.removeRow( row );
    }
  }

  // writes the rows into the control's form element
  public void tableChanged( TableModelEvent e )
  {
    if ( loading || control == null )
      return;
    // Rows (required, "") and (max length, "20") give a new list of two constraints in that order,
    // replacing the element's list.
    Vector constraints = new Vector();
    for ( int row = 0; row < tableModel.getRowCount(); row++ )
    {
      Object param = tableModel.getValueAt( row, 1 );
      // A null parameter is stored as an empty string.
      constraints.add( new Constraint( (String) tableModel.getValueAt( row, 0 ),
                                       ( param == null ) ? "" : param.toString() ) );
    }
    control.getFormElement().setConstraints( constraints );
  }
}
