/*
 * Reads a title from an XML node and renders a head tag, with a title element inside it only when
 * a title was found.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.Node;

public class Head 
{
	private String tagName = "head";
	private String title;
	
	public Head()
	{
	}
	
	public void load(Node node)
	{
		// The title stays null when the node has none, and toString then skips the title element.
		title = XMLUtil.getTextValue(node, "title");
	}
	
	public String toString()
	{
		Tag tag = new Tag(tagName);
		StringBuffer sb = new StringBuffer();
		
		sb.append(tag.open());
		
		if(title != null)
		{
			Tag titleTag = new Tag("title");
			sb.append(titleTag.open());
			sb.append('\n');
			sb.append(title);
			sb.append('\n');
			sb.append(titleTag.close());
		}
		
		sb.append(tag.close());
		sb.append('\n');
		
		return sb.toString();
	}

}
