/*
 * Reads a TRANSITION DOM element into an id, name, description, a kind and a from/to pair of
 * activity ids, and createElement writes the same structure back. The kind comes from the name of
 * the element nested in TRANSITION_KIND. REGULAR uses FROM, TO and CONDITION, while LOOP_BEGIN and
 * LOOP_END use FROM_LOOP and TO_LOOP and carry no condition. createElement chooses attribute names
 * by transitionType, so a transition must have been parsed with one of these three kinds before it
 * is written.
 */
package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A Transition represents a link between activities. Normally,
 * a transition defines two activity ids.
 */
public class Transition {
	private String id;
	private String name;
	private String description;
	private String fromActivity;
	private String toActivity;
	private String condition;
	/**
	 * Holds REGULAR, LOOP_BEGIN or LOOP_END, or null if no TRANSITION_KIND child held any of them.
	 */
	private String transitionType;


	static Transition parse (Node node) {
		return new Transition(node);
	}
	
	private Transition (Node node) {

		NamedNodeMap attrs = node.getAttributes();
		id = DOMHelper.getAttrString(attrs.getNamedItem("TRANSITIONID"));
		name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
		description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
		
		NodeList children = node.getChildNodes();
		for ( int i = 0; i < children.getLength(); i++ ) {
			Node child = children.item(i);
			String childName = child.getNodeName();
			if ( childName.equals("TRANSITION_KIND") ) {
				NodeList kindChildren = child.getChildNodes();
				// If TRANSITION_KIND holds several kind elements, each one overwrites the fields
				// and the last one wins.
				for ( int j = 0; j < kindChildren.getLength(); j++ ) {
					Node kindChild = kindChildren.item(j);
					String kindChildName = kindChild.getNodeName();
					if ( kindChildName.equals("REGULAR") ) {
						// attrs is reused here, so from this point it refers to the kind element's
						// attributes, not the transition's.
						attrs = kindChild.getAttributes();
						transitionType = "REGULAR"; //$NON-NLS-1$
						fromActivity = DOMHelper.getAttrString(attrs.getNamedItem("FROM"));
						toActivity = DOMHelper.getAttrString(attrs.getNamedItem("TO"));
						condition = DOMHelper.getAttrString(attrs.getNamedItem("CONDITION"));
					}
					else
					if ( kindChildName.equals("LOOP_BEGIN") ) {
						attrs = kindChild.getAttributes();
						transitionType = "LOOP_BEGIN";
						fromActivity = DOMHelper.getAttrString(attrs.getNamedItem("FROM_LOOP"));
						toActivity = DOMHelper.getAttrString(attrs.getNamedItem("TO_LOOP"));
						// The loop kinds clear condition, so a REGULAR kind read earlier leaves no
						// condition behind.
						condition = null;
					}
					else
					if ( kindChildName.equals("LOOP_END") ) {
						attrs = kindChild.getAttributes();
						transitionType = "LOOP_END";
						fromActivity = DOMHelper.getAttrString(attrs.getNamedItem("FROM_LOOP"));
						toActivity = DOMHelper.getAttrString(attrs.getNamedItem("TO_LOOP"));
						condition = null;
					}
				}
			}
		}
	}
	
	Element createElement (Document doc) {
		Element element = doc.createElement("TRANSITION"); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "TRANSITIONID", id); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "NAME", name); //$NON-NLS-1$
		DOMHelper.setAttrString(element, "DESCRIPTION", description); //$NON-NLS-1$
		Element kind = doc.createElement("TRANSITION_KIND");
		// The kind element is named after transitionType itself, which matches the element name
		// that parse read it from.
		Element implElement = doc.createElement(transitionType);
		// Only REGULAR writes CONDITION. The loop kinds write FROM_LOOP and TO_LOOP, the names
		// parse reads, so parsing and then writing keeps the attributes.
		if ( transitionType.equals("REGULAR") ) {
			DOMHelper.setAttrString(implElement, "FROM", fromActivity); //$NON-NLS-1$
			DOMHelper.setAttrString(implElement, "TO", toActivity); //$NON-NLS-1$
			DOMHelper.setAttrString(implElement, "CONDITION", condition);
		}
		else
		if ( transitionType.equals("LOOP_BEGIN") ) {
			DOMHelper.setAttrString(implElement, "FROM_LOOP", fromActivity);
			DOMHelper.setAttrString(implElement, "TO_LOOP", toActivity);
		}
		else
		if ( transitionType.equals("LOOP_END") ) {
			DOMHelper.setAttrString(implElement, "FROM_LOOP", fromActivity);
			DOMHelper.setAttrString(implElement, "TO_LOOP", toActivity);
		}
		kind.appendChild(implElement);
		element.appendChild(kind);
		return element;
	}
}
