package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormContentFactory;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.Select;
import com.ibm.itim.common.formModel.Textarea;

import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Makes the controls of the form designer: a Control for a widget type,
 * together with the Swing component that shows it in the form's table. The
 * widget types are the designer's own names ("textfield", "dropdownbox",
 * "listbox", "moverbox", ...) and the form content types of the form model.
 */
public class ControlFactory
{
  // the designer's widget names that are no form content type
  private static final String[] UI_TYPES = { "textfield", "dropdownbox", "listbox", "moverbox" };

  /**
   * Makes a control of the given widget type; null when the type is unknown.
   */
  public Control create( String widgetType )
  {
    // A null or unknown type gives null.
    if ( !isKnownType( widgetType ) )
      return null;
    Control control = new Control( widgetType );
    // The component shows the values of the new control's own form element.
    control.setUIObject( createUIComponent( widgetType, control.getFormElement() ) );
    return control;
  }

  /**
   * Makes a control of the given widget type for an attribute.
   * @param widgetType the widget type
   * @param name the (prefixed) attribute name
   * @param properties the attribute's constraints, or null for none
   */
  public Control create( String widgetType, String name, ControlProperty properties )
  {
    Control control = create( widgetType );
    if ( control != null )
    {
      control.setName( name );
      // A null argument is replaced by an empty ControlProperty, so the control always has
      // properties.
      control.setProperties( ( properties == null ) ? new ControlProperty() : properties );
    }
    return control;
  }

  /**
   * Makes the component that shows a widget of the given type with the values
   * of the form element.
   */
  public static JComponent createUIComponent( String widgetType, FormElement formElement )
  {
    // formElement may be null. Type names are matched ignoring case.
    FormContent content = ( formElement == null ) ? null : formElement.getFormContent();
    if ( "password".equalsIgnoreCase( widgetType ) || "passwordPopup".equalsIgnoreCase( widgetType ) )
      return new JPasswordField( 10 );
    if ( "checkbox".equalsIgnoreCase( widgetType ) )
      return new JCheckBox();
    if ( "textarea".equalsIgnoreCase( widgetType ) )
    {
      JTextArea area = new JTextArea( 2, 10 );
      if ( content instanceof Textarea )
      {
        // A missing or non-numeric rows or cols value falls back to 2 rows and 10 columns.
        area.setRows( toInt( ( (Textarea) content ).getRows(), 2 ) );
        area.setColumns( toInt( ( (Textarea) content ).getCols(), 10 ) );
      }
      // Callers get the scroll pane, not the text area itself.
      return new JScrollPane( area );
    }
    if ( "dropdownbox".equalsIgnoreCase( widgetType ) )
      return new JComboBox( getOptionLabels( content ) );
    if ( "listbox".equalsIgnoreCase( widgetType ) || "moverbox".equalsIgnoreCase( widgetType ) )
    {
      JList list = new JList( getOptionLabels( content ) );
      list.setVisibleRowCount( 3 );
      return new JScrollPane( list );
    }
    // This comes after the specific types, so any remaining type without form content is shown as
    // a text field.
    if ( "textfield".equalsIgnoreCase( widgetType ) || content == null )
      return new JTextField( 10 );
    // any other form content is shown by its type
    return new JLabel( widgetType );
  }

  private static boolean isKnownType( String widgetType )
  {
    if ( widgetType == null )
      return false;
    for ( int i = 0; i < UI_TYPES.length; i++ )
    {
      if ( UI_TYPES[i].equalsIgnoreCase( widgetType ) )
        return true;
    }
    // Any type FormContentFactory can create is accepted. An instance is built just to test this.
    return FormContentFactory.create( widgetType, null ) != null;
  }

  // the labels of the options of a select; empty for other content
  private static Vector getOptionLabels( FormContent content )
  {
    Vector labels = new Vector();
    if ( content instanceof Select )
    {
      Map options = ( (Select) content ).getOptionsMap();
      // Labels follow the iteration order of the options map.
      labels.addAll( options.values() );
    }
    return labels;
  }

  private static int toInt( String value, int defaultValue )
  {
    try
    {
      // Catches the NullPointerException of a null value as well as NumberFormatException.
      return Integer.parseInt( value.trim() );
    }
    catch ( Exception e )
    {
      return defaultValue;
    }
  }
}
