package com.ibm.itim.systemConfig.wf44;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <P>This is a relevant data definition of a workflow process.
 * It holds the id, name, context, type, collection type,
 * description and default value of the relevant data.</P>
 */
public class RelevantDataDefinition {
	private String id;
	private String name;
	private String context;
	private String type;
	private String collectionType;
	private String description;
	private String defaultValue;

	/**
	 * Create an instance of this class from an XML DOM Node.
	 * @param node Node representing a &lt;RELEVANT_DATA&gt; element.
	 */
	public static RelevantDataDefinition parse(Node node) throws InvalidDefinitionFormat {
		return new RelevantDataDefinition(node);
	}
	
	/**
	 * Builds a definition in code; collection type, description and default value start as null.
	 */
	RelevantDataDefinition (String id,String name,String context,String type) {
		this.id = id;
		this.name = name;
		this.context = context;
		this.type = type;
		collectionType = null;
		description = null;
		defaultValue = null;
	}
	
	/**
	 * Every attribute is read by name; a missing attribute is passed to DOMHelper as a null node.
	 */
	private RelevantDataDefinition (Node node) throws InvalidDefinitionFormat {
		NamedNodeMap attrs = node.getAttributes();
		id = DOMHelper.getAttrString(attrs.getNamedItem("RELEVANT_DATA_ID"));
		name = DOMHelper.getAttrString(attrs.getNamedItem("NAME"));
		context = DOMHelper.getAttrString(attrs.getNamedItem("CONTEXT"));
		type = DOMHelper.getAttrString(attrs.getNamedItem("TYPE"));
		collectionType = DOMHelper.getAttrString(attrs.getNamedItem("COLLECTION_TYPE"));
		description = DOMHelper.getAttrString(attrs.getNamedItem("DESCRIPTION"));
		defaultValue = DOMHelper.getAttrString(attrs.getNamedItem("VALUE"));
	}
	
	/**
	 * Create an XML DOM Element for the relevant data definition. 
	 * @param doc DOM Document that this element will be attached to.
	 * @return Element containing the document tree of the relevant data definition.
	 */
	public Element createElement(Document doc) {
		Element element = doc.createElement("RELEVANT_DATA"); //$NON-NLS-1$
		// All seven fields are written back under the same attribute names parse reads, so a
		// parsed definition round-trips.
		DOMHelper.setAttrString(element,"RELEVANT_DATA_ID",id);
		DOMHelper.setAttrString(element,"NAME",name);
		DOMHelper.setAttrString(element,"CONTEXT",context);
		DOMHelper.setAttrString(element,"TYPE",type);
		DOMHelper.setAttrString(element,"COLLECTION_TYPE",collectionType);
		DOMHelper.setAttrString(element,"DESCRIPTION",description);
		DOMHelper.setAttrString(element,"VALUE",defaultValue);
		return element;
	}

	/**
	 * This method returns the id of this relevant data definition.
	 * @return String id of relevant data.
	 */
	public String getId() {
		return id;
	}

	/**
	 * This method returns the default value of this relevant
	 * data definition.
	 * @return String with the default value.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}
}
