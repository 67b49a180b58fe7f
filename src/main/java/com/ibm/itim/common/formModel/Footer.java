package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.Node;

public class Footer {
	private String tagName = "footer";
	private String value;

	public void load(Node node){
		value = XMLUtil.getTextValue(node);
	}

	public String toString(){
		Tag tag = new Tag(tagName);

		StringBuffer sb = new StringBuffer();
		// If the value is not null
		if (value != null){
			// Add the open footer tag
			sb.append(tag.open()); sb.append('\n');
			sb.append(value);
			sb.append('\n');
		}
		// Add the closed footer tag
		sb.append(tag.close()); sb.append('\n');
		return sb.toString();
	}
}
