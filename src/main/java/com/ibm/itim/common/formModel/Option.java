/*
 * Holds one choice of a selection list: a value, a display label, an optional readonly marker and
 * a selected flag. It is filled either from a DOM element or from strings through the load
 * overloads. toString then writes it as an option tag with its value and label escaped.
 */
package com.ibm.itim.common.formModel;

import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Option {

	private String value;

	private String tagName;

	private String label;

	/**
	 * While this is null, toString adds no readonly attribute, and only the three-argument load
	 * sets it.
	 */
	private String isReadOnly = null;

	private boolean selected = false;

	public Option() {
		tagName = "option";
	}

	public void load(Node node) {
		label = XMLUtil.getTextValue(node);
		NamedNodeMap attributes = node.getAttributes();
		// When the element has no value attribute, the value from any earlier load or setValue
		// call stays in place.
		Node valueNode = attributes.getNamedItem("value");

		if (valueNode != null)
			value = XMLUtil.getTextValue(valueNode);
	}

	public void load(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public void load(String value, String label, String isReadOnly) {
		this.value = value;
		this.label = label;
		this.isReadOnly = isReadOnly;
	}

	/**
	 * @return Returns the selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param selected
	 *            The selected to set.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @param label
	 *            The label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Creates the string representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		Tag tag = new Tag(tagName);

		// An option whose value is null produces an empty string, whatever its label or selection.
		if (value != null) {
			tag.addAttribute("value", TextUtility.escapeSpecialCharacters(value));

			if (isSelected()) {
				tag.addAttribute("selected", "true");
			}

			if (isReadOnly != null) {
				tag.addAttribute("readonly", isReadOnly);
			}

			if (label != null) {
				sb.append(tag.open());
				sb.append(TextUtility.escapeSpecialCharacters(label));
			}

			sb.append(tag.close());
			sb.append('\n');
		}

		return sb.toString();
	}
}
