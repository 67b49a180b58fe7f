package com.ibm.itim.webclient.formdesigner.applet;

import com.ibm.itim.common.formModel.Constraint;
import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.common.formModel.FormElement;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * This class represents a widget in the Form Designer.  It is an interface
 * between the UI and formModel for the widget which is represented by
 * this control.
 * 
 */
public class Control
{
  private String name = null;
  /** A reference to the UI widget which is represented.**/
  private JComponent uiObject = null;
  private String widgetType = null;
  private ControlProperty controlProperties = null;
  private Vector dataVec = null;
  private boolean isDefaultRequired = false;
  private boolean editable = false;

  private FormElement formElement = null;

  /**
   * Used only internally to initialize the form element.
   */
  private Control()
  {
    super();

    // initialize the core fragment of this form element
    // if there is widgetType (widget), then if may add other properties
    // of this widget into the constraint list
    formElement = new FormElement();
    // Every element built by a Control is marked as a template; setFormElement expects
    // replacements to carry the same flag.
    formElement.setIsTemplate(true);
  }


  /**
   * If using this constructor, then the caller must set the name. 
   * @param widgetType
   */
  public Control(String widgetType)
  {
    this();
    this.widgetType = widgetType;
    // Also switches the form element's content type, so a null widgetType fails here with
    // NullPointerException.
    setWidgetType(widgetType);
  }



  /**
   * If we have the name at the construction time, we can use this constructor.
   * name is the name of the formElement.
   * @param name
   * @param widgetType
   */
  public Control(String name, String widgetType)
  {
    this(widgetType);
    this.widgetType = widgetType;

    if (name != null)
      setName(name);
  }

  /**
   * This method is for UI to request a change on the uiWidget which is 
   * represented by this Control.
   * 
   * @param widgetType
   */
  public void changeUITo(String widgetType)
  {
    setWidgetType(widgetType);
    // The type must be switched first so the new UI component is built from the element's new
    // content.
    JComponent uiWidget = ControlFactory.createUIComponent(widgetType, formElement);
    this.setUIObject(uiWidget);
  }

  public String getWidgetType()
  {
    return widgetType;
  }

  public void setWidgetType(String widgetType)
  {
    this.widgetType = widgetType;

    // the form content object of this form element should also be changed
    // to the corresponding fragment class
    String ftType = widgetType;
    // "textfield" is the only UI name renamed; every other widget type is used directly as the
    // content type name.
    if (ftType.equalsIgnoreCase("textfield"))
      ftType = "input";
    formElement.changeFormContent(ftType);
  }

  /**
   * Stores the unprefixed name and passes the given name to the form element.
   * @param name
   */
  public void setName(String name)
  {
      if (name != null)
          this.name = FieldName.unPrefix(name);
    if(formElement != null && name != null)
        formElement.setName(name);
  }

  public String getName()
  {
    return name;
  }

  /**
   * @param uiWidget
   */
  public void setUIObject(JComponent uiWidget)
  {
    this.uiObject = uiWidget;
    // Passing null throws NullPointerException after the field has already been set to null.
    uiWidget.setOpaque(true);
  }

  /**
   * for dropdown or list box to update the values.
   */
  public void updateUIObject()
  {
    // Only these two types are rebuilt, since their display depends on the element's value list;
    // other widgets keep their current component.
    if (widgetType.equalsIgnoreCase("dropdownbox")
      || widgetType.equalsIgnoreCase("listbox"))
    {
      JComponent uiWidget = ControlFactory.createUIComponent(widgetType, formElement); 
      setUIObject(uiWidget);
    }
  }

  public JComponent getUIObject()
  {
    return uiObject;
  }
  
  /**
   * set the possible data values of this form element.
   * 
   * @param vec
   */
  public void setData(Vector vec)
  {
    dataVec = vec;
  }


  /**
   * get the possible data of this form element.
   * 
   * @return List of possible values.
   */
  public Vector getData()
  {
    return dataVec;
  }

  public ControlProperty getProperties()
  {
    return controlProperties;
  }

  public void setProperties(ControlProperty property )
  {
    // Constraints are copied into the element before the property is stored; a null property
    // throws before anything changes.
    formElement.setConstraints( property.getConstraints() );
    controlProperties = property;
  }

  /**
   * Sets the size to the formContent specific to the type of widget this Control represents.
   */
  public void setSize(String value) {
    try {
          // Reflection is used because only some content types have these accessors; setting
          // silently does nothing and getting returns "" when the content lacks the method or the
          // call fails.
          Class className = formElement.getFormContent().getClass();
          Class[] args = new Class[1];
          args[0] = Class.forName("java.lang.String");

          // getMethod throws NoSuchMethodException rather than returning null, so the null check
          // below never triggers; the catch covers that case.
          Method method = className.getMethod("setSize", args);
          Object appletArgs[] = new Object[1];
          appletArgs[0] = value;
          if (method != null) {
              method.invoke(formElement.getFormContent(), appletArgs);
          }      
    } catch (Exception e) {  }
  }
  
  /**
   * Returns the size that is stored in the formContent specific to the type of widget this 
   * Control represents.
   */
  public String getSize() {
    try {
          Class className = formElement.getFormContent().getClass();
          // Passing null as the parameter type array means a no-argument method.
          Method method = className.getMethod("getSize", null);
          if (method == null) {
              return "";
          } else {
              return (String) method.invoke(formElement.getFormContent(), null);
          }
    } catch (Exception e) {  }
    return "";
  }
  
  /**
   * Sets the rows to the formContent specific to the type of widget this Control represents.
   */
  public void setRows(String value) {
    try {
          Class className = formElement.getFormContent().getClass();
          Class[] args = new Class[1];
          args[0] = Class.forName("java.lang.String");

          Method method = className.getMethod("setRows", args);
          Object appletArgs[] = new Object[1];
          appletArgs[0] = value;
          if (method != null) {
              method.invoke(formElement.getFormContent(), appletArgs);
          }      
    } catch (Exception e) {  }
  }
  
  /**
   * Returns the rows that is stored in the formContent specific to the type of widget this 
   * Control represents.
   */
  public String getRows() {
    try {
          Class className = formElement.getFormContent().getClass();
          Method method = className.getMethod("getRows", null);
          if (method == null) {
              return "";
          } else {
              return (String) method.invoke(formElement.getFormContent(), null);
          }
    } catch (Exception e) {  }
    return "";
  }
  
  /**
   * Sets the cols to the formContent specific to the type of widget this Control represents.
   */
  public void setCols(String value) {
    try {
          Class className = formElement.getFormContent().getClass();
          Class[] args = new Class[1];
          args[0] = Class.forName("java.lang.String");

          Method method = className.getMethod("setCols", args);
          Object appletArgs[] = new Object[1];
          appletArgs[0] = value;
          if (method != null) {
              method.invoke(formElement.getFormContent(), appletArgs);
          }      
    } catch (Exception e) {  }
  }
  
  /**
   * Returns the cols that is stored in the formContent specific to the type of widget this 
   * Control represents.
   */
  public String getCols() {
    try {
          Class className = formElement.getFormContent().getClass();
          Method method = className.getMethod("getCols", null);
          if (method == null) {
              return "";
          } else {
              return (String) method.invoke(formElement.getFormContent(), null);
          }
    } catch (Exception e) {  }
    return "";
  }
  
  /**
   * Sets the width to the formContent specific to the type of widget this Control represents.
   */
  public void setWidth(String value) {
    try {
          Class className = formElement.getFormContent().getClass();
          Class[] args = new Class[1];
          args[0] = Class.forName("java.lang.String");

          Method method = className.getMethod("setWidth", args);
          Object appletArgs[] = new Object[1];
          appletArgs[0] = value;
          if (method != null) {
              method.invoke(formElement.getFormContent(), appletArgs);
          }      
    } catch (Exception e) {  }
  }
  
  /**
   * Returns the width that is stored in the formContent specific to the type of widget this 
   * Control represents.
   */
  public String getWidth() {
    try {
          Class className = formElement.getFormContent().getClass();
          Method method = className.getMethod("getWidth", null);
          if (method == null) {
              return "";
          } else {
              return (String) method.invoke(formElement.getFormContent(), null);
          }
    } catch (Exception e) {  }
    return "";
  }
  
  /**
   * Sets the height to the formContent specific to the type of widget this Control represents.
   */
  public void setHeight(String value) {
    try {
          Class className = formElement.getFormContent().getClass();
          Class[] args = new Class[1];
          args[0] = Class.forName("java.lang.String");

          Method method = className.getMethod("setHeight", args);
          Object appletArgs[] = new Object[1];
          appletArgs[0] = value;
          if (method != null) {
              method.invoke(formElement.getFormContent(), appletArgs);
          }      
    } catch (Exception e) {  }
  }
  
  /**
   * Returns the height that is stored in the formContent specific to the type of widget this 
   * Control represents.
   */
  public String getHeight() {
    try {
          Class className = formElement.getFormContent().getClass();
          Method method = className.getMethod("getHeight", null);
          if (method == null) {
              return "";
          } else {
              return (String) method.invoke(formElement.getFormContent(), null);
          }
    } catch (Exception e) {  }

    return "";
  }
    
  /**
   * Sets readOnlyOnModify to the formContent specific to the type of widget this 
   * Control represents.
   */
  public void setReadOnlyOnModify(boolean value)
  {
    formElement.getFormContent().setReadOnlyOnModify(value);
  }

  /**
   * Returns the boolean value that is stored in the formContent specific to the 
   * type of widget this Control represents
   */
  public boolean getReadOnlyOnModify()
  {
    return (formElement.getFormContent()).isReadOnlyOnModify();
  }

  /**
   * Sets hiddenOnModify to the formContent specific to the type of widget this 
   * Control represents.
   */
  public void setHiddenOnModify(boolean value)
  {
    formElement.getFormContent().setHiddenOnModify(value);
  }

  /**
   * Returns the boolean value that is stored in the formContent specific to the 
   * type of widget this Control represents
   */
  public boolean getHiddenOnModify()
  {
    return (formElement.getFormContent()).isHiddenOnModify();
  } 
  
  /**
   * Sets direction to the formContent specific to the type of widget this 
   * Control represents.
   */
  public void setDirection(String value)
  {
    formElement.getFormContent().setDirection(value); 
  }
  
  /**
   * Returns the direction that is stored in the formContent specific to the 
   * type of widget this Control represents
   */
  public String getDirection()
  {
    return formElement.getFormContent().getDirection(); 
  } 
  
  

  /**
   * Sets whether this control's data may be edited.
   */
  public void setEditable(boolean editable)
  {
    this.editable = editable;
  }

  public boolean isEditable()
  {
    return this.editable;
  }

  /**
   * replace the old formElement with the given formElement.
   * The given formElement is assumed to have another property:isTemplate=true.
   * 
   * @param formElement
   */
  public void setFormElement(FormElement formElement)
  {
    this.formElement = formElement;
  }

  /**
   * Default required is an internal setting; when set, 'required' cannot be
   * removed by setRequired("false").
   * @param defaultReq
   */
  public void setDefaultRequired(boolean defaultReq)
  {
    isDefaultRequired = defaultReq;    
  }
  
  public boolean isDefaultRequired()
  {
    return isDefaultRequired;
  }

  /**
   * Sets the 'required' property: "true" adds a required constraint to the
   * formElement if it is not required yet, "false" removes it unless this
   * control is default required.
   *  
   * @param required
   */  
  public void setRequired(String required)
  {
    // A null argument throws NullPointerException. Values other than "true" or "false" change
    // nothing, and "true" is skipped when the element already counts as required.
    if (required.equalsIgnoreCase("true") && !formElement.isRequired())
    { // required is only added to the constraint list of formElement
      formElement.addConstraint(new Constraint("required", "true"));
    }
    else if (required.equalsIgnoreCase("false") && !isDefaultRequired())
    {
      // remove 'required' from the formElement
      formElement.removeConstraint("required");
    }
    // if false and this control is 'defaultRequired', which means we prevent user 
    // from changing required, then we don't do it.
  }
  
  /**
   * Returns whether the formElement has a 'required' constraint.
   */
  public boolean isCustomRequired()
  {
    // Unlike isRequired, this reports only an explicit 'required' constraint on the element.
    return formElement.hasRequiredConstraint();
  }

  public boolean isRequired()
  {
    return formElement.isRequired();
  }

  /**
   * expose the formElement of this control.
   * @return the form element
   */
  public FormElement getFormElement()
  {
    return formElement;
  }

}
