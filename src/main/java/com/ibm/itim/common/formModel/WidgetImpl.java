/*
 * Base for grid widgets such as UMask: it holds the label map and cue text and builds the
 * javascript strings for the popup link, checkbox clicks and button bars, each from the widget's
 * field name.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class WidgetImpl extends FormContent implements WidgetConstants
{
  public Map labels = new HashMap();

  public String cueString = new String();

  public WidgetImpl()
  {
  }

  public void setLabels(Map labels)
  {
    this.labels = labels;
  }

  public String getPopupScript()
  {
    return new StringBuffer().append(JS).append("showWidget('").append(
        FieldName.unPrefix(name)).append("')").toString();
  }

  public void load(Node node)
  {
  }

  public String getOnClickScript(String parameter)
  {
    // The parameter goes in unquoted, so an id "4" gives "javascript:checkMe(4);".
    return new StringBuffer().append(JS).append("checkMe(").append(parameter)
        .append(");").toString();
  }

  public void setCue(String cue)
  {
    cueString = cue;
  }

  public String getButtons()
  {
    StringBuffer buff = new StringBuffer();
    // A read-only widget gets only the done button; select-all, clear and reset are added only
    // when it can be edited.
    if (!isReadOnly())
    {
      buff.append(getButton(JS_SELECT_ALL, name, BUTTON_SELECT_ALL));
      buff.append(getButton(JS_CLEAR_GRID, name, BUTTON_CLEAR_ALL));
      buff.append(getButton(JS_RESET, name, BUTTON_RESET));
    }
    buff.append(getButton(JS_BIT_STRING, name, BUTTON_DONE));
    return buff.toString();
  }

  public String getDoneAndCancelButtons()
  {
    StringBuffer buff = new StringBuffer();
    Tag buttonBar = new Tag("buttonBar");
    buff.append(buttonBar.open());
    if (!isReadOnly())
    {
      buff.append(getButton(JS_SET_VALUE, name, BUTTON_DONE));
    }
    // Cancel passes an empty name, giving "javascript:done('')".
    buff.append(getButton(JS_DONE, "", BUTTON_CANCEL));
    buff.append(buttonBar.close());
    return buff.toString();
  }

  public String getButton(String script, String name, String image)
  {
    // The closing "')" matches JS_CLOSE and completes a prefix such as JS_RESET into
    // "javascript:resetWidgetForm('name')".
    Button button = new Button(new StringBuffer().append(script).append(name)
        .append("')").toString(), "", image);
    return new StringBuffer(button.toString()).toString();
  }

}
