/*
 * Builds a widget description from a DOM element: the element's own name attribute, plus optional
 * Tooltip, Icon, Dialog and Model child elements whose values are trimmed into public fields with
 * plain accessors. compareTo orders widgets by name for sorting, and toString dumps the non-null
 * values between widget tags.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Widget implements Comparable {

	/**
	 * Child names match case-insensitively; Tooltip reads its text attribute while Icon, Dialog
	 * and Model read their name attribute. A repeated child overwrites the earlier value, and a
	 * missing attribute leaves the field null.
	 */
	public Widget(Node node) {
		NamedNodeMap attributes = node.getAttributes();
		Node nameNode = attributes.getNamedItem(NAME);
		if (nameNode != null) {
			setName(nameNode.getNodeValue().trim());
		}

		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Text nodes give a null map here, but their node name never matches a widget child
			// name, so the map is only used for element children.
			NamedNodeMap propertyMap = child.getAttributes();
			if (child.getNodeName().equalsIgnoreCase(TOOLTIP)) {
				Node toolTip = propertyMap.getNamedItem(TEXT);
				if (toolTip != null) {
					setTooltip(toolTip.getNodeValue().trim());
				}
			} else if (child.getNodeName().equalsIgnoreCase(ICON)) {
				Node icon = propertyMap.getNamedItem(NAME);
				if (icon != null) {
					setIcon(icon.getNodeValue().trim());
				}
			} else if (child.getNodeName().equalsIgnoreCase(DIALOG)) {
				Node dialog = propertyMap.getNamedItem(NAME);
				if (dialog != null) {
					setDialog(dialog.getNodeValue().trim());
				}
			} else if (child.getNodeName().equalsIgnoreCase(MODEL)) {
				Node model = propertyMap.getNamedItem(NAME);
				if (model != null) {
					setModel(model.getNodeValue().trim());
				}
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
	}

	public String getDialog() {
		return dialog;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}
	
	/**
	 * Uses case-sensitive String order on names and casts the argument to Widget; WidgetSet relies
	 * on this to sort its list.
	 */
	public int compareTo(Object other) {
		return getName().compareTo(((Widget)other).getName());
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<widget>");
		
		if (name != null) {
			sb.append("name = " + name + "\n");
		}
		
		if (icon != null) {
			sb.append("icon = " + icon + "\n");
		}
		
		if (tooltip != null) {
			sb.append("tooltip = " + tooltip + "\n");
		}
		
		if (dialog != null) {
			sb.append("dialog = " + dialog + "\n");
		}
		
		// Unlike the other values, model gets no trailing newline, so it runs straight into the
		// closing tag.
		if (model != null) {
			sb.append("model = " + model);
		}
		
		sb.append("</widget>\n");
		
		return sb.toString();
	}

	public static final String TOOLTIP = "Tooltip";
	public static final String ICON = "Icon";
	public static final String DIALOG = "Dialog";
	public static final String MODEL = "Model";

	public static final String TEXT = "text";
	public static final String NAME = "name";

	public String name;
	public String icon;
	public String tooltip;
	public String dialog;
	public String model;
}
