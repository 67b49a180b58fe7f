/*
 * Shows a modal dialog over a control's search settings. The constructor copies the settings into
 * the fields only when the control's form content implements IFilter. OK writes the trimmed fields
 * back into that same object, and both buttons close the dialog.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.IFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits how a drop-down box, list box or mover box finds its values by a
 * search: the filter, the attribute shown, the attribute used as the value,
 * the search base and whether the values are filled in at once. OK writes
 * them into the control's search filter (or filter-based mover).
 */
public class SearchFilterDialog extends JDialog implements ActionListener
{
  private IFilter filter;
  private JTextField tfFilter = new JTextField( 25 );
  private JTextField tfAttribute = new JTextField( 25 );
  private JTextField tfSourceAttribute = new JTextField( 25 );
  private JTextField tfBase = new JTextField( 25 );
  private JCheckBox cbPrePopulate = new JCheckBox();
  private JButton bOk = new JButton( MessageLibrary.getLabelText( "OK" ) );
  private JButton bCancel = new JButton( MessageLibrary.getLabelText( "CANCEL" ) );

  public SearchFilterDialog( Frame parent, Control control )
  {
    // The true makes the dialog modal, so setVisible blocks the caller until the dialog is
    // disposed.
    super( parent, MessageLibrary.getLabelText( "SEARCH_FILTER" ), true );

    FormContent content = control.getFormElement().getFormContent();
    // Content that is not an IFilter leaves every field empty and OK disabled, so only Cancel can
    // close the dialog by button and the null filter is never written.
    if ( content instanceof IFilter )
    {
      filter = (IFilter) content;
      tfFilter.setText( filter.getFilter() );
      tfAttribute.setText( filter.getAttribute() );
      tfSourceAttribute.setText( filter.getSourceAttribute() );
      tfBase.setText( filter.getBase() );
      cbPrePopulate.setSelected( filter.prepopulate() );
    }

    // Zero rows and two columns: GridLayout adds a row for each label and field pair, in the order
    // of the addField calls.
    JPanel fields = new JPanel( new GridLayout( 0, 2, 5, 5 ) );
    addField( fields, "FILTER", tfFilter );
    addField( fields, "ATTRIBUTE", tfAttribute );
    addField( fields, "SOURCE_ATTRIBUTE", tfSourceAttribute );
    addField( fields, "BASE", tfBase );
    addField( fields, "PREPOPULATE", cbPrePopulate );

    JPanel buttons = new JPanel( new FlowLayout( FlowLayout.TRAILING ) );
    buttons.add( bOk );
    buttons.add( bCancel );
    bOk.setEnabled( filter != null );
    bOk.addActionListener( this );
    bCancel.addActionListener( this );

    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add( fields, BorderLayout.CENTER );
    getContentPane().add( buttons, BorderLayout.SOUTH );
    pack();
    setLocationRelativeTo( parent );
  }

  /**
   * Adds the label first so it lands in the left column of its row.
   */
  private void addField( JPanel panel, String labelKey, Component field )
  {
    panel.add( new JLabel( MessageLibrary.getLabelText( labelKey ) ) );
    panel.add( field );
  }

  public void actionPerformed( ActionEvent e )
  {
    if ( e.getSource() == bOk )
    {
      // Text is trimmed before it is stored, so "  abc " is saved as "abc" and a field of only
      // spaces is saved as an empty string.
      filter.setFilter( tfFilter.getText().trim() );
      filter.setAttribute( tfAttribute.getText().trim() );
      filter.setSourceAttribute( tfSourceAttribute.getText().trim() );
      filter.setBase( tfBase.getText().trim() );
      filter.setPrePopulate( cbPrePopulate.isSelected() );
    }
    // Runs for Cancel as well as OK; Cancel leaves the filter untouched.
    dispose();
  }
}
