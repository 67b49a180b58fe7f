/*
 * Builds a permission-mask widget as a grid of nine checkboxes: for each access class user, group
 * and other, in that order, one checkbox for each permission r, w and x. toString resets a shared
 * position counter and then walks the classes and permissions, so checkbox ids run 0 to 8 in that
 * order. The inherited value, read-only flag and labels decide which boxes are checked, the hidden
 * fields and the captions. With isTemplate set, only a bare uMask tag is produced.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Node;

public class UMask extends WidgetImpl
{
  private static String tagName = "uMask";
  List permission;
  List accessClass;
  /**
   * Last position handed out; -1 means none yet, so the first nextPosition call yields 0.
   */
  int position = -1;
  
  public UMask()
  {
    super();
    // The constructor fills the class and permission lists because load(Node) does nothing;
    // getLength returns 0 while they are null.
    load();
  }
  
  public void load(Node node)
  {
  }

  public void load()
  {
    permission = new ArrayList();
    // List order fixes the checkbox order inside each group: r, w, x.
    permission.add(0, R);
    permission.add(1, W);
    permission.add(2, X);
    accessClass = new ArrayList();
    accessClass.add(0, USER);
    accessClass.add(1, GROUP);
    accessClass.add(2, OTHER);
  }

  public void setValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public String templateToString()
  {
    Tag umaskTag = new Tag(tagName);
    StringBuffer buff = new StringBuffer(umaskTag.open(true));
    return buff.toString();
  }

  public String toString()
  {
    if (isTemplate)
    {
      return templateToString();
    }
    // Resetting here keeps ids the same on every render; for example, the group row's w box is
    // always position 4 (class 1 times 3, plus permission 1).
    position = -1;
    Tag umaskTag = new Tag(tagName);
    StringBuffer buff = new StringBuffer();
    umaskTag.addAttribute("anchor", getPopupScript());
    buff.append(umaskTag.open() + "\n");
    Tag cueTag = new Tag("cue");
    buff.append(cueTag.open() + cueString + cueTag.close() + "\n");
    buff.append(getCheckBoxGroups());
    buff.append(getHiddenFields());
    buff.append(getButtons());
    buff.append(umaskTag.close() + "\n");
    return buff.toString();
  }

  private String getCheckBoxGroups()
  {
    StringBuffer buff = new StringBuffer();
    ListIterator literator = accessClass.listIterator();
    while (literator.hasNext())
    {
      buff.append(getGroup((String) literator.next()));
    }
    return buff.toString();
  }

  private String getGroup(String groupName)
  {
    StringBuffer buff = new StringBuffer();
    Tag groupTag = new Tag("group");
    groupTag.addAttribute("name", groupName);
    // A missing label falls back to the raw class name, so the group still shows "user", "group"
    // or "other".
    String label = (String) labels.get(groupName);
    if (label != null)
    {
      groupTag.addAttribute(LABEL, label);
    }
    else
    {
      groupTag.addAttribute(LABEL, groupName);
    }
    buff.append(groupTag.open() + "\n");
    buff.append(getCheckBoxes(groupName));
    buff.append(groupTag.close() + "\n");
    return buff.toString();
  }

  private String getCheckBoxes(String groupName)
  {
    StringBuffer buff = new StringBuffer();
    ListIterator literator = permission.listIterator();
    while (literator.hasNext())
    {
      Tag elementTag = new Tag("element");
      buff.append(elementTag.open());
      buff.append(getCheckBox(groupName, (String) literator.next()));
      buff.append(elementTag.close());
    }
    return buff.toString();
  }

  /**
   * Called outside toString, this continues from the last position handed out, so the id depends
   * on how many boxes came before.
   */
  public String getCheckBox(String groupName, String permission)
  {
    StringBuffer buff = new StringBuffer();
    Tag checkbox = new Tag("input");
    checkbox.addAttribute("type", "checkbox");
    checkbox.addAttribute("name", name);
    // Each call takes the next position; toString restarts it at 0 for each grid.
    String item = LoginHours.stringValueOf(nextPosition());
    checkbox.addAttribute("id", item);
    checkbox.addAttribute("onClick", this.getOnClickScript(item));
    checkbox.addAttribute(VALUE, item);
    // The checked state comes from LoginHours.isOn applied to the current value and this box's id
    // string.
    boolean isOn = LoginHours.isOn(value, item);
    if (isOn)
    {
      checkbox.addAttribute("checked", "true");
    }
    buff.append(checkbox.toString());
    buff.append(getInnerLabel(permission));
    return buff.toString();
  }

  public String getInnerLabel(String labelKey)
  {
    StringBuffer buff = new StringBuffer();
    Tag quoteTag = new Tag("quote");
    String quote = (String) labels.get(labelKey);
    if (quote != null)
    {
      buff.append(quoteTag.open() + quote + quoteTag.close());
    }
    else
    {
      buff.append(quoteTag.open() + labelKey + quoteTag.close());
    }
    return buff.toString();
  }

  public String getHiddenFields()
  {
    StringBuffer buff = new StringBuffer();
    Input input = new Input("hidden", name);
    if (value != null)
    {
      input.setValue(value);
    }
    buff.append(input.toString());    
    Tag hidden = new Tag("hidden");
    hidden.addAttribute("name", "readonly");
    // The readonly hidden field always carries an explicit "true" or "false" rather than being
    // left out.
    if (this.isReadOnly())
    {
      hidden.addAttribute(VALUE, "true");
    }
    else
    {
      hidden.addAttribute(VALUE, "false");
    }
    buff.append(hidden.toString());
    hidden = new Tag("hidden");
    hidden.addAttribute("name", "fieldname");
    hidden.addAttribute(VALUE, name);
    buff.append(hidden.toString());
    return buff.toString();
  }

  public int getLength()
  {
    int result = 0;
	if (permission != null && accessClass != null)
	{
	  // Three permissions times three classes gives 9, matching the ids 0 to 8 that toString hands
	  // out.
	  result = permission.size() * accessClass.size();
	}
	return result;
  }
  
  private int nextPosition()
  {
    return ++position;
  }
  



}
