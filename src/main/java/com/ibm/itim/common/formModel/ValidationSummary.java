/*
 * Collects validation messages into one buffer and writes them inside a single message tag; load
 * appends, so two calls keep both sets.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;

public class ValidationSummary
{
  private String tagName = "message";

  private StringBuffer messageSummary = new StringBuffer();

  public void load(Vector messages)
  {
    // messages must not be null; a message "a" is stored as "a\n\n".
    for (Enumeration e = messages.elements(); e.hasMoreElements();)
    {
      messageSummary.append((String) e.nextElement() + "\n\n");
    }
  }

  public void load(Node node)
  {
  }

  public String toString()
  {
    Tag tag = new Tag(tagName);
    StringBuffer sb = new StringBuffer();
    if (messageSummary != null)
    {
      sb.append(tag.open());
      sb.append('\n');
      sb.append(messageSummary);
      sb.append(tag.close());
      sb.append('\n');
    }
    return sb.toString();
  }

}
