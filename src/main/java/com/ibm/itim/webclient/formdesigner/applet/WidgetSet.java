/*
 * Holds one shared catalogue of widgets read from a DOM document: load builds a Widget for every
 * Widget element under a top-level Widgets element and stores it in a name-keyed map, a
 * document-order list and a name-sorted list. The collections are null until load runs and are
 * replaced on each load, so load must come before the getters, getWidget or toString can return
 * data.
 */
package com.ibm.itim.webclient.formdesigner.applet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WidgetSet {

	private static WidgetSet instance = null;

	private WidgetSet() {
	}

	public static WidgetSet getInstance() {
		if (instance == null) {
			instance = new WidgetSet();
		}

		return instance;
	}

	/**
	 * A null document keeps any earlier collections. Duplicate names keep only the last widget in
	 * the map but every widget in both lists, e.g. two named "a" give a map of one and lists of
	 * two.
	 */
	public void load(Document doc) {
		if (doc != null) {
			widgets = new HashMap();
			sortedWidgets = new Vector();
			originalWidgets = new Vector();
			NodeList children = doc.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// Only direct children of the document are checked, so Widgets must be the root
				// element.
				if (child.getNodeName().equalsIgnoreCase(WIDGETS)) {
					NodeList grandChildren = child.getChildNodes();
					for (int j = 0; j < grandChildren.getLength(); j++) {
						Node grandChild = grandChildren.item(j);
						if (grandChild.getNodeName().equalsIgnoreCase(WIDGET)) {
							Widget widget = new Widget(grandChild);
							widgets.put(widget.getName(), widget);
							sortedWidgets.add(widget);
							originalWidgets.add(widget);
						}
					}
				}
			}
			// Sorting happens after all widgets are added; originalWidgets keeps document order.
			Collections.sort(sortedWidgets);
		} else {
			System.out.println("no widgets document");
		}
	}

	public Collection getOriginalWidgets() {
		return originalWidgets;
	}

	public Collection getSortedWidgets() {
		return sortedWidgets;
	}
	
	/**
	 * Scans keys for a case-insensitive match, so "button" finds "Button"; returns null when
	 * nothing matches.
	 */
	public Widget getWidget(String name) {
		Iterator itr = widgets.keySet().iterator();
		while(itr.hasNext()) {
			String key =(String) itr.next();
			if (key.equalsIgnoreCase(name)) {
				return (Widget)widgets.get(key);
			}
		}
		
		System.out.println("cannot find widget " + name);
		
		return null;
	}
	
	/**
	 * Gives an empty string before load; entries follow HashMap iteration order, not either list.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (widgets != null) {
			sb.append("<Widgets>");
			Iterator itr = widgets.keySet().iterator();
			while (itr.hasNext()) {
				String n = (String) itr.next();
				Widget w = (Widget) widgets.get(n);
				sb.append(w.toString());
			}
			sb.append("</Widgets>\n");
		}
		return sb.toString();
	}

	public static final String WIDGETS = "Widgets";
	public static final String WIDGET = "Widget";

	private HashMap widgets;
	private Vector originalWidgets;
	private Vector sortedWidgets;
}
