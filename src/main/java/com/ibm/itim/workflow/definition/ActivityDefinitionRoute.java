package com.ibm.itim.workflow.definition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a route node in a flow definition. An object corresponds to a ROUTE
 * element in the IMPLEMENTATION_TYPE node inside an ACTIVITY node.
 */
public class ActivityDefinitionRoute extends ActivityDefinition {

	/*
	 * implementation element name for this activity
	 */
	public static final String IMPLEMENTATION = 
		"ROUTE"; // $NON-NLS-1$
	
	/**
	 * Internal constructor
	 */
	ActivityDefinitionRoute(ProcessDefinition pd, String id, String name, String description, 
							String splitType, String joinType, String postScript){
		// The parameter order here is split then join, but the superclass receives join then
		// split.
		super(pd, id, name, description, joinType, splitType, null, null, postScript, null, null);
	}
	
	/** 
	 * Internal parsing utility
	 * @param node the root node  
	 * @param impl the associated sub-tree for our information. 
	 * @param pd the process definition which contains us. 
	 */ 
	ActivityDefinitionRoute(Node node, Node impl, 
								ProcessDefinition pd)		 
	{ 
		// impl is not read; a ROUTE element has no attributes or children of its own.
		super(node,pd); 
		// not parsing the rest as there is nothing specific about the route.		
	} 
	
	/**
	 * @see com.ibm.itim.workflow.definition.ActivityDefinition#getImplElement(org.w3c.dom.Document)
	 */
	protected Element getImplElement(Document doc)
	{
		Element implType = doc.createElement("IMPLEMENTATION_TYPE"); // $NON-NLS-1$

		// An empty ROUTE element is written, which matches the parsing side that reads nothing
		// from it.
		Element impl = doc.createElement(ActivityDefinitionRoute.IMPLEMENTATION);
		implType.appendChild(impl);

		return implType; 
	}

	public String getImplementationType() {
		return IMPLEMENTATION;
	}
}
