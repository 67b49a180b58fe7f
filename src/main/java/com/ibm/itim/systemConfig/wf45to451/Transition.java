/*
 * Models a transition between two activities. It is read from a TRANSITION element whose
 * TRANSITION_KIND child holds one REGULAR, LOOP_BEGIN or LOOP_END element, and written back in
 * that same nested shape. The kind decides which attribute names carry the endpoints: FROM and TO
 * for a regular transition, FROM_LOOP and TO_LOOP for both loop kinds. Only a regular transition
 * carries a condition, and ProcessDefinitionParser's script helpers read and write it.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defines the transition between Activities within a Process Definition.
 */
public class Transition implements java.io.Serializable {

	static Transition parse(Node node) {
		return new Transition(node);
	}

	/**
	 * Stores every value as given. transitionType is not checked against the three type constants,
	 * and createElement uses it as an element name.
	 */
	private Transition(
			String id,
			String name,
			String description,
			String fromActivity,
			String toActivity,
			String condition,
			String transitionType) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.fromActivity = fromActivity;
		this.toActivity = toActivity;
		this.condition = condition;
		this.transitionType = transitionType;
	}

	private Transition(Node node) {
		NamedNodeMap attrs = node.getAttributes();
		this.id = DOMHelper.getAttrString(attrs.getNamedItem("TRANSITIONID"));
		this.name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
		this.description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));

		// Only TRANSITION_KIND children are examined, and any other child of TRANSITION is
		// ignored.
		NodeList n = node.getChildNodes();
		for (int i = 0; i < n.getLength(); i++) {
			Node n1 = n.item(i);
			String s = n1.getNodeName();

			if (s.equals("TRANSITION_KIND")) {
				NodeList n2 = n1.getChildNodes();
				// Each kind branch overwrites the type, both endpoints and the condition. If
				// several kind elements are present, the last one read decides all four.
				for (int j = 0; j < n2.getLength(); j++) {
					Node n3 = n2.item(j);
					String kindName = n3.getNodeName();
					if (kindName.equals("REGULAR")) {
						// attrs is reused, so from here on it refers to the kind element's
						// attributes and no longer to the TRANSITION element's.
						attrs = n3.getAttributes();
						this.transitionType = TRAN_TYPE_REGULAR;
						this.fromActivity =
								DOMHelper.getAttrString(attrs.getNamedItem("FROM"));
						this.toActivity =
								DOMHelper.getAttrString(attrs.getNamedItem("TO"));
						this.condition =
								DOMHelper.getAttrString(attrs.getNamedItem("CONDITION"));
						// If the CONDITION attribute is missing or empty, the text of a SCRIPT
						// child is used instead. For example, REGULAR with FROM="A", TO="B" and a
						// SCRIPT child holding x gives condition "x". With no SCRIPT child,
						// parseScript returns null.
						if ((this.condition == null) || (this.condition.length() == 0))
							this.condition = ProcessDefinitionParser.parseScript(n3);
					}
					else if (kindName.equals("LOOP_BEGIN")) {
						attrs = n3.getAttributes();
						this.transitionType = TRAN_TYPE_LOOP_BEGIN;
						this.fromActivity =
								DOMHelper.getAttrString(attrs.getNamedItem("FROM_LOOP"));
						this.toActivity =
								DOMHelper.getAttrString(attrs.getNamedItem("TO_LOOP"));
						// Loop transitions carry no condition, so any value left by an earlier
						// kind element is cleared.
						this.condition = null;
					}
					else if (kindName.equals("LOOP_END")) {
						attrs = n3.getAttributes();
						this.transitionType = TRAN_TYPE_LOOP_END;
						this.fromActivity =
								DOMHelper.getAttrString(attrs.getNamedItem("FROM_LOOP"));
						this.toActivity =
								DOMHelper.getAttrString(attrs.getNamedItem("TO_LOOP"));
						this.condition = null;
					}
				}
			}
		}

	}

	Element createElement(Document doc) {
		Element el = doc.createElement("TRANSITION");
		DOMHelper.setAttrString(el, "TRANSITIONID", this.id);
		DOMHelper.setAttrString(el, "NAME", this.name);
		DOMHelper.setAttrString(el, "DESCRIPTION", this.description);

		Element e1 = doc.createElement("TRANSITION_KIND");

		Element e2 = doc.createElement(this.transitionType);
		// A condition is always written as a CDATA SCRIPT child, even if it was read from a
		// CONDITION attribute. The output form can therefore differ from the input.
		if (this.transitionType.equals(TRAN_TYPE_REGULAR)) {
			DOMHelper.setAttrString(e2, "FROM", this.fromActivity);
			DOMHelper.setAttrString(e2, "TO", this.toActivity);

			// No SCRIPT element is added when there is no condition
			Element e3 = ProcessDefinitionParser.createScriptElement(
					doc, this.condition);

			if (e3 != null)
				e2.appendChild(e3);
		}
		else if (this.transitionType.equals(TRAN_TYPE_LOOP_BEGIN)) {
			// Both loop kinds use the same endpoint attribute names that the constructor reads for
			// them.
			DOMHelper.setAttrString(e2, "FROM_LOOP", this.fromActivity);
			DOMHelper.setAttrString(e2, "TO_LOOP", this.toActivity);
		}
		else if (this.transitionType.equals(TRAN_TYPE_LOOP_END)) {
			DOMHelper.setAttrString(e2, "FROM_LOOP", this.fromActivity);
			DOMHelper.setAttrString(e2, "TO_LOOP", this.toActivity);
		}
		e1.appendChild(e2);

		el.appendChild(e1);
		return el;
	}

	private String id;
	private String name;
	private String description;
	private String fromActivity;
	private String toActivity;
	private String condition;
	private String transitionType;
	// transition types
	public static final String TRAN_TYPE_REGULAR = "REGULAR";
	public static final String TRAN_TYPE_LOOP_BEGIN = "LOOP_BEGIN";
	public static final String TRAN_TYPE_LOOP_END = "LOOP_END";
	/**
	 * Fixes the serialization identity so that serialized Transition objects stay compatible as
	 * long as this value is kept.
	 */
	private static final long serialVersionUID = 4199924238132838292L;
}
