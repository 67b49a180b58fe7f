/*
 * Models a workflow activity that calls a named operation, either statically on an entity type or
 * on one entity, and converts it to and from the XML of its OPERATION element. The parsing
 * constructor hands the OPERATION element to parseOperation, which fills the operation name, the
 * kind and the entity fields from the first STATIC_OPERATION or ENTITY_OPERATION child. The other
 * constructor takes the same values directly. getImplElement reverses this, with
 * getOperationElement choosing the child element from typeOperation, so what is written depends on
 * which entity fields are set.
 */
package com.ibm.itim.workflow.definition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents an operation node in a flow definition. An object corresponds to an OPERATION
 * element in the IMPLEMENTATION_TYPE node.
 */
public class ActivityDefinitionOperation extends ActivityDefinition {

	// XML parsing keys
	public static final String TYPE_STATIC = "STATIC"; // $NON-NLS-1$
	public static final String TYPE_ENTITY = "ENTITY"; // $NON-NLS-1$

	public static final String IMPLEMENTATION = "OPERATION"; // $NON-NLS-1$

	/**
	 * Child element names under OPERATION; parseOperation matches them ignoring case,
	 * getOperationElement writes them in this exact case.
	 */
	public static final String IMPLEMENTATION_STATIC = "STATIC_OPERATION"; // $NON-NLS-1$
	public static final String IMPLEMENTATION_ENTITY = "ENTITY_OPERATION"; // $NON-NLS-1$

	private String nameOperation = null;
	/**
	 * Defaults to static, so an OPERATION element with neither child parses as a static operation
	 * with every entity field left null.
	 */
	private String typeOperation = TYPE_STATIC;
	// the following may all be null
	private String entityType = null;
	private String entityName = null;
	private String entityExp = null;
	// reference ID for an entity
	private String entityRefID = null;


	/**
	 * Internal parsing constructor
	 * @param node
	 * 
	 */
	ActivityDefinitionOperation(Node node, Node impl, ProcessDefinition processDef) {
		super(node, processDef);
		parseOperation(impl);
	}

	ActivityDefinitionOperation(ProcessDefinition pd, String id, String name, String description, String joinType, 
					String splitType, String postScript, String nameOperation, String typeOperaion, 
					String entityType, String entityName, String entityExp, String entityID){

		super(pd, id, name, description, joinType, 
		splitType, null, null, postScript, null, null);
		// Values are stored as given, without checks; a TYPE_ENTITY activity with no entity ID and
		// no expression is only rejected when getImplElement runs.
		this.typeOperation = typeOperaion;
		this.nameOperation = nameOperation;		
		this.entityType = entityType;
		this.entityName = entityName;
		this.entityExp = entityExp;
		this.entityRefID = entityID;

	}

	/*
	 * Parses the operation name and the first static or entity operation child
	 */
	protected void parseOperation(Node node) 
	{	
		NamedNodeMap attrs = node.getAttributes();
		// Parse the name of the operation we are calling.
		nameOperation = DOMHelper.getAttrString(attrs.getNamedItem("OPERATION_NAME")); // $NON-NLS-1$

		NodeList children = node.getChildNodes();
		Node child;
		int j = 0;

		// Stops at the first matching child, so later operation children are ignored; text nodes
		// are skipped because their names match neither constant.
		for( ; j < children.getLength(); ++j)
		{	// look through the children for the operation node
			child = children.item(j);
			String childName = child.getNodeName();
			if(childName.equalsIgnoreCase(IMPLEMENTATION_STATIC))
			{
				NamedNodeMap staticAttrs = child.getAttributes();
				entityType = DOMHelper.getAttrString(staticAttrs.getNamedItem("ENTITY_TYPE")); // $NON-NLS-1$
				entityName = DOMHelper.getAttrString(staticAttrs.getNamedItem("ENTITY_NAME")); // $NON-NLS-1$
				entityExp = DOMHelper.getAttrString(staticAttrs.getNamedItem("ENTITY_EXP")); // $NON-NLS-1$
				// When ENTITY_EXP is absent or empty, the expression is read from the child's
				// script content instead, which is where getOperationElement writes it.
				if ( (entityExp == null) || (entityExp.length() == 0) )
					entityExp = ProcessDefinitionParser.parseScript(child);
				typeOperation = TYPE_STATIC;
				break; // We have parsed. - Expecting only one Operation node
			}
			else if(childName.equalsIgnoreCase(IMPLEMENTATION_ENTITY))
			{
				NamedNodeMap entityAttrs = child.getAttributes();

				// Only the entity branch reads ENTITY_REF, so a parsed static operation keeps
				// entityRefID null.
				entityRefID = DOMHelper.getAttrString(entityAttrs.getNamedItem("ENTITY_REF")); // $NON-NLS-1$
				entityType = DOMHelper.getAttrString(entityAttrs.getNamedItem("ENTITY_TYPE")); // $NON-NLS-1$
				entityName = DOMHelper.getAttrString(entityAttrs.getNamedItem("ENTITY_NAME")); // $NON-NLS-1$
				entityExp = DOMHelper.getAttrString(entityAttrs.getNamedItem("ENTITY_EXP")); // $NON-NLS-1$
				if ( (entityExp == null) || (entityExp.length() == 0) )
					entityExp = ProcessDefinitionParser.parseScript(child);
				typeOperation = TYPE_ENTITY;
				break; // We have parsed. - Expecting only one Operation node
			}
		}
	}
	
	/**
	 * @see com.ibm.itim.workflow.definition.ActivityDefinition#getImplElement(org.w3c.dom.Document)
	 */
	protected Element getImplElement(Document doc) throws InvalidDefinitionFormat
	{
		// Builds IMPLEMENTATION_TYPE, then OPERATION with OPERATION_NAME, then the operation
		// child; a null operation name is left out because setAttrString skips null values.
		Element implType = doc.createElement("IMPLEMENTATION_TYPE"); // $NON-NLS-1$
		Element impl = doc.createElement(ActivityDefinitionOperation.IMPLEMENTATION);

		DOMHelper.setAttrString(impl, "OPERATION_NAME", nameOperation); // $NON-NLS-1$
		Element op = this.getOperationElement(doc);
		impl.appendChild(op);

		implType.appendChild(impl);
		return implType; 
	}
	
	public String getImplementationType() {
		return IMPLEMENTATION;
	}

	private Element getOperationElement(Document doc) throws InvalidDefinitionFormat 
	{
		Element op;
		// typeOperation must not be null here, because equalsIgnoreCase is called on it.
		if(typeOperation.equalsIgnoreCase(ActivityDefinitionOperation.TYPE_STATIC)) 
		{
			op = doc.createElement(ActivityDefinitionOperation.IMPLEMENTATION_STATIC);

			DOMHelper.setAttrString(op, "ENTITY_TYPE", this.entityType); // $NON-NLS-1$
			// The name wins over the expression: with entityName "x" and entityExp "y", only
			// ENTITY_NAME="x" is written and no script element is added.
			if ((entityName != null) && (entityName.length() > 0)){
				DOMHelper.setAttrString(op, "ENTITY_NAME", entityName); // $NON-NLS-1$
			} else if ( (this.entityExp != null) && (this.entityExp.length() > 0) ) {
				op.appendChild(ProcessDefinitionParser.createScriptElement(doc, this.entityExp));
			}
			return op;
		}
		else if(typeOperation.equalsIgnoreCase(ActivityDefinitionOperation.TYPE_ENTITY)) 
		{// use a referenced entity, or an entity type and name with an expression
			op = doc.createElement(ActivityDefinitionOperation.IMPLEMENTATION_ENTITY);
			// A reference ID takes precedence and suppresses type, name and expression; without
			// one, a non-empty expression is required or expressionIsEmpty is thrown.
			if (entityRefID != null && entityRefID.length() > 0){
				DOMHelper.setAttrString(op, "ENTITY_REF", entityRefID); // $NON-NLS-1$
			} else {
				DOMHelper.setAttrString(op, "ENTITY_TYPE", entityType); // $NON-NLS-1$
				DOMHelper.setAttrString(op, "ENTITY_NAME", entityName); // $NON-NLS-1$
				if ((entityExp != null) && (entityExp.length() > 0)) {
					op.appendChild(ProcessDefinitionParser.createScriptElement(doc, this.entityExp));
				}else
					throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.expressionIsEmpty", null); // $NON-NLS-1$
			}
			return op;
		}
		else{
			// Any value other than the two kinds, for example one set through setOperationType,
			// ends here, with the value passed into the message arguments.
			throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.invalidOperationType", new Object[]{typeOperation}); // $NON-NLS-1$
		}
	}
	
	public String getOperationName(){
		return nameOperation;
	}
	
	public void setOperationName(String name){
		this.nameOperation = name;
	}
	public String getOperationType(){
		return this.typeOperation;
	}

	public void setOperationType(String type){
		this.typeOperation = type;
	}
	
	public String getEntityType(){
		return this.entityType;
	}
	
	public void setEntityType(String type){
		this.entityType = type;
	}
	
	public String getEntityName(){
		return this.entityName;
	}
	
	public void setEntityName(String name){
		this.entityName = name;
	}
	
	public String getEntityExp(){
		return this.entityExp;
	}

	public void setEntityExp(String name){
		this.entityExp = name;
	}
	public String getEntityID(){
		return this.entityRefID;
	}

	/**
	 * Read only by the ENTITY_OPERATION output, where a non-empty ID replaces type, name and
	 * expression.
	 */
	public void setEntityID(String id){
		this.entityRefID = id;
	}
}
