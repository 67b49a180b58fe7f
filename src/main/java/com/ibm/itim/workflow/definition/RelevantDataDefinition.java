/*
 * Holds one relevant data definition of a workflow and converts it to and from a RELEVANT_DATA DOM
 * element. parse reads the eight fields from named attributes, and create sets them from
 * arguments. createElement writes the fields back under the same attribute names, so parsing and
 * writing keeps each attribute in place. The name has no setter: only create or parse sets it.
 */
package com.ibm.itim.workflow.definition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Defines a piece of data that is in the scope of a process: its id, name,
 * context, type, collection type, entity, description and default value.
 */
public class RelevantDataDefinition implements java.io.Serializable {
	/**
	 * Parses one RELEVANT_DATA node.
	 */
	static public RelevantDataDefinition parse(Node node)
			throws InvalidDefinitionFormat {
		// Instances come only from here or from create, since both constructors are private.
		return new RelevantDataDefinition(node);
	}

	/**
	 * Creates a relevant data definition with no entity.
	 */
	static public RelevantDataDefinition create(String id, String name, String type,
			String collectionType, String description, String defaultValue, String context) {
		// Passes null as the entity; the other values are stored unchanged.
		return create(id, name, type, collectionType, null, description, defaultValue, context);
	}

	/**
	 * Nothing is checked, so any argument may be null. Mind the order: context is last here,
	 * although it is the third attribute on the element.
	 */
	static public RelevantDataDefinition create(String id, String name, String type,
			String collectionType, String entity, String description, String defaultValue,
			String context) {
		RelevantDataDefinition data = new RelevantDataDefinition();
		data.id = id;
		data.name = name;
		data.type = type;
		data.collectionType = collectionType;
		data.entity = entity;
		data.description = description;
		data.defaultValue = defaultValue;
		data.context = context;
		return data;
	}

	/**
	 * Leaves every field null until create fills them.
	 */
	private RelevantDataDefinition() {
	}

	/**
	 * The node must be an element, since DOM returns null attributes for other node types and the
	 * next lookups would then fail.
	 */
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
		// The default value lives in the VALUE attribute, not in one named after the field.
		this.defaultValue = DOMHelper.getAttrString(attrs.getNamedItem("VALUE"));
	}

	/**
	 * The element is created by doc but not inserted; the caller must append it.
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(String collectionType) {
		this.collectionType = collectionType;
	}

	public String getEntity() {
		return entity;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * All fields are plain strings, serialized along with the object.
	 */
	private String id;
	private String name;
	private String context;
	private String type;
	private String collectionType;
	private String entity;
	private String description;
	private String defaultValue;
}
