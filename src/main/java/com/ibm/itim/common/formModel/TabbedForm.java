/*
 * Models a tabbed form as an ordered list of Tab objects. load rebuilds that list from XML, the
 * tab methods edit it, and two renderers read it. getTemplateString wraps each tab's output in a
 * tabbedForm element. toString writes a tabSystem with every tab's menu entry, then one form
 * holding the action, an optional hidden object profile, each tab's body and any summary set
 * earlier by setValidationSummary.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TabbedForm extends FormInterface
{

  private String title;

  private String cue;

  private static String tagName = "tabbedForm";

  private ValidationSummary validationSummary;

  private List tabs = new ArrayList();

  public TabbedForm()
  {
  }

  public void load(Node node)
  {
    // A fresh list lets a second load replace the tabs; cue is not reset, so it keeps its old
    // value when the node has no cue child.
    tabs = new ArrayList();
    NodeList nodeList = node.getChildNodes();
    if (nodeList != null)
    {
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        Node n = nodeList.item(i);
        // Child names match without regard to case; other children, such as whitespace text nodes,
        // are skipped.
        if (n != null && "cue".equalsIgnoreCase(n.getNodeName()))
        {
          cue = XMLUtil.getTextValue(n);
        }
        else if (n != null && "tab".equalsIgnoreCase(n.getNodeName()))
        {
          Tab tab = new Tab();
          tab.load(n);
          tabs.add(tab);
        }
      }
    }
  }

  public String getTemplateString(Locale locale)
  {
    Tag tag = new Tag("tabbedForm");
    StringBuffer sb = new StringBuffer(tag.open());
    sb.append('\n');
    if (!tabs.isEmpty())
    {
      for (ListIterator lit = tabs.listIterator(); lit.hasNext();)
      {
        Tab tab = (Tab) lit.next();
        sb.append(tab.toString(locale));
      }
    }
    sb.append('\n');
    sb.append(tag.close());
    return sb.toString();
  }

  public String toString(Locale locale)
  {
    Tag tag = new Tag("tabSystem");
    StringBuffer sb = new StringBuffer(tag.open());

    Tag tabTag = new Tag("tab");
    if (!tabs.isEmpty())
    {
      for (ListIterator lit = tabs.listIterator(); lit.hasNext();)
      {
        Tab tab = (Tab) lit.next();
        sb.append(tab.menuToString());
      } // for all the tabs
    }

    // All menu entries were written in the pass above, so they come before the form and its tab
    // bodies.
    Tag formTag = new Tag("form");
    formTag.addAttribute("action", action);

    sb.append(formTag.open());
    sb.append('\n');
    if (objectProfile != null)
    {
      Tag objectProfileInput = new Tag("input");
      objectProfileInput.addAttribute("name", "object_profile");
      objectProfileInput.addAttribute("type", "hidden");
      objectProfileInput.addAttribute("value", objectProfile);
      sb.append(objectProfileInput.toString());
    }
    if (!tabs.isEmpty())
    {
      for (ListIterator lit = tabs.listIterator(); lit.hasNext();)
      {
        Tab tab = (Tab) lit.next();
        // Only a non-null clientTime is pushed into each tab before it renders.
        if (clientTime != null)
        {
          tab.setClientTime(clientTime);
        }
        sb.append(tab.elementToString(locale));
      } // for all the tabs
    }
    if (validationSummary != null)
    {
      sb.append(validationSummary.toString());
      sb.append('\n');
    }
    sb.append(formTag.close());
    sb.append('\n');
    sb.append(tag.close());

    return sb.toString();
  }

  public void addTab(Tab newTab)
  {
    tabs.add(newTab);
  }

  public void removeTab(int index)
  {
    // Uses list position, not Tab.getIndex; later tabs shift down one place.
    tabs.remove(index);
  }

  public List getFormElements()
  {
    return null;
  }

  public List getTabs()
  {
    return tabs;
  }

  public Tab getTabAt(int index)
  {
    return (Tab) tabs.get(index);
  }

  /**
   * Matches each tab's own getIndex value, not its list position; an index that no tab carries
   * leaves every tab deselected.
   */
  public void switchTabTo(int index)
  {
    for (ListIterator lit = tabs.listIterator(); lit.hasNext();)
    {
      Tab tab = (Tab) lit.next();
      if (tab.getIndex() == index)
      {
        tab.setSelected(true);
      }
      else
      {
        tab.setSelected(false);
      }
    }
  }

  public void setValidationSummary(Vector messages)
  {
    // A new summary on each call replaces earlier messages rather than adding to them.
    validationSummary = new ValidationSummary();
    validationSummary.load(messages);
  }

}
