/*
 * Holds a textarea's name, rows, cols and body text, filled from an XML element by load or set
 * through the accessors, and writes them back as a textarea tag whose body is escaped.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Textarea extends FormContent
{
  private String rows = "";

  private String cols = "";

  public Textarea()
  {
    tagName = "textarea";
  }

  public void load(Node node)
  {
    // The node must be an element, since only elements carry an attribute map; missing attributes
    // leave the current name, rows and cols in place.
    NamedNodeMap attributes = node.getAttributes();
    value = XMLUtil.getTextValue(node);
    Node nameNode = attributes.getNamedItem("name");
    if (nameNode != null)
    {
      name = nameNode.getNodeValue();
    }
    Node rowNode = attributes.getNamedItem("rows");
    if (rowNode != null)
    {
      rows = rowNode.getNodeValue();
    }
    Node colNode = attributes.getNamedItem("cols");
    if (colNode != null)
    {
      cols = colNode.getNodeValue();
    }
  }

  public void setRows(String rows)
  {
    this.rows = rows;
  }

  public String getRows()
  {
    return rows;
  }

  public void setCols(String cols)
  {
    this.cols = cols;
  }

  public String getCols()
  {
    return cols;
  }

  public String toString()
  {
    Tag tag = new Tag(tagName);
    if (name != null)
    {
      tag.addAttribute("name", name);
    }
    // rows and cols start as empty strings, so both attributes are written unless a setter stored
    // null.
    if (rows != null)
    {
      tag.addAttribute("rows", rows);
    }
    if (cols != null)
    {
      tag.addAttribute("cols", cols);
    }

    StringBuffer sb = new StringBuffer();
    sb.append(tag.open());
    if (value != null)
    {
      sb.append(TextUtility.escapeSpecialCharacters(value));
    }
    sb.append(tag.close());
    sb.append('\n');
    return sb.toString();
  }

}
