/*
 * Holds one data item in a process's scope. The node constructor reads it from the attributes of a
 * RELEVANT_DATA element, and createElement writes a RELEVANT_DATA element back under the same
 * eight attribute names, so an item that is parsed and then written keeps its values. setContext
 * is the only setter, which lets a caller change the context after parsing, and getId gives the
 * key that a process definition searches on.
 */
package com.ibm.itim.systemConfig.wf45to451;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Defines a piece of data that is in the scope of a process.
 */
public class RelevantDataDefinition implements java.io.Serializable {
	static public RelevantDataDefinition parse(Node node)
			throws InvalidDefinitionFormat {
		return new RelevantDataDefinition(node);
	}

	/**
	 * Builds an item without a node. Entity is not assigned here either, so it stays null like
	 * collection type, description and default value.
	 */
	RelevantDataDefinition(
			String id,
			String name,
			String context,
			String type) {
		this.id = id;
		this.name = name;
		this.context = context;
		this.type = type;
		this.collectionType = null;
		this.description = null;
		this.defaultValue = null;
	}

	private RelevantDataDefinition(Node node) throws InvalidDefinitionFormat {
		NamedNodeMap attrs = node.getAttributes();
		this.id = DOMHelper.getAttrString(attrs.getNamedItem("RELEVANT_DATA_ID"));
		this.name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
		this.context = DOMHelper.getAttrString(attrs.getNamedItem("CONTEXT"));
		this.type = DOMHelper.getAttrString(attrs.getNamedItem("TYPE"));
		this.collectionType =
				DOMHelper.getAttrString(attrs.getNamedItem("COLLECTION_TYPE"));
		this.entity = DOMHelper.getAttrString(attrs.getNamedItem("ENTITY"));
		this.description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
		this.defaultValue = DOMHelper.getAttrString(attrs.getNamedItem("VALUE"));
	}

	/**
	 * Each field maps to the attribute name that the node constructor reads it from, so parsing
	 * this element again gives the same field values.
	 */
	public Element createElement(Document doc) {
		Element el = doc.createElement("RELEVANT_DATA");
		DOMHelper.setAttrString(el, "RELEVANT_DATA_ID", this.id);
		DOMHelper.setAttrString(el, "NAME", this.name);
		DOMHelper.setAttrString(el, "CONTEXT", this.context);
		DOMHelper.setAttrString(el, "TYPE", this.type);
		DOMHelper.setAttrString(el, "COLLECTION_TYPE", this.collectionType);
		DOMHelper.setAttrString(el, "ENTITY", this.entity);
		DOMHelper.setAttrString(el, "DESCRIPTION", this.description);
		DOMHelper.setAttrString(el, "VALUE", this.defaultValue);
		return el;
	}

	/**
	 * Sets the context.
	 */
	public void setContext(String context) {
		// The value is stored as given with no check, and null is accepted.
		this.context = context;
	}

	/**
	 * Returns the relevant data id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Returns the default value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	private String id;
	private String name;
	private String context;
	private String type;
	private String collectionType;
	private String entity;
	private String description;
	private String defaultValue;
}
