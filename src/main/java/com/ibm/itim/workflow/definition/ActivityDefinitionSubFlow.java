package com.ibm.itim.workflow.definition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a sub flow node in a flow definition.
 * An object corresponds to a SUBFLOW element in the IMPLEMENTATION_TYPE node.
 */
public class ActivityDefinitionSubFlow extends ActivityDefinition {

	/*
	 * implementation element name for this activity
	 */
	public static final String IMPLEMENTATION = 
		"SUBFLOW"; // $NON-NLS-1$
	
	/**
	 * Creates a new synchronous sub flow activity.
	 * @param pd the process definition containing this activity
	 * @return the newly created sub flow activity.
	 */
	public static ActivityDefinitionSubFlow create(ProcessDefinition pd) {
		
		ActivityDefinitionSubFlow subFlowActivity = 
				new ActivityDefinitionSubFlow(pd,null, "SYNC");

		return subFlowActivity;
	}
 
	// Internal fields. 
	private String defId; 
	private String subflowId;
	private String expression;
	/**
	 * Internal constructor
	 */
	private ActivityDefinitionSubFlow(ProcessDefinition pd, String id, String process){
		
		// Every descriptive field is null; only the process type, "SYNC" when made through
		// create(), is set.
		super(pd, id, null, null, null, null, null , process, null, null, null);
		
		defId = null; 
		subflowId = null;
		expression = null;
	}
	
	/** 
	 * Internal parsing utility
	 * @param node the root node  
	 * @param impl the associated sub-tree for our information. 
	 * @param pd the process definition which contains us. 
	 */ 
	ActivityDefinitionSubFlow(Node node, Node impl, 
								ProcessDefinition pd)		 
	{ 
		// impl is the SUBFLOW element; each of the three attributes may be absent and then stays
		// null.
		super(node,pd); 

		// Define the attributes that can be applied to the subflow node.
        NamedNodeMap attrs = impl.getAttributes();

        defId = DOMHelper.getAttrString(attrs.getNamedItem("DEF_ID")); // $NON-NLS-1$
        subflowId = DOMHelper.getAttrString(attrs.getNamedItem("NAME_ID")); // $NON-NLS-1$
        expression = DOMHelper.getAttrString(attrs.getNamedItem("EXPRESSION")); // $NON-NLS-1$

        // Now the parameters are specified.
        NodeList children = impl.getChildNodes(); 
		for (int i = 0; i < children.getLength(); ++i)
		{
		  Node child = children.item(i);
		  String childName = child.getNodeName();
		  if (childName.equals("PARAMETERS"))
		  {
			  NodeList parameterElements = child.getChildNodes();
			  for (int j = 0; j < parameterElements.getLength(); ++j)
			  {
				Node parameterElement = parameterElements.item(j);
				String parameterTypeName = parameterElement.getNodeName();
				// Parameter kinds are matched ignoring case; other children of PARAMETERS are
				// skipped.
				if (parameterTypeName.equalsIgnoreCase("IN_PARAMETERS"))
					addInputParameter(Parameter.parse(parameterElement));
				else if (parameterTypeName.equalsIgnoreCase("OUT_PARAMETERS"))
					addOutputParameter(Parameter.parse(parameterElement));
			  }
		  }
		}
		
	} 
	
	/**
	 * get the corresponding XML representation of this activity node.
	 */
	protected Element getImplElement(Document doc)
	{
		Element implType = doc.createElement("IMPLEMENTATION_TYPE");
		
		Element impl = doc.createElement(ActivityDefinitionSubFlow.IMPLEMENTATION);
		
		// Null attributes are left out, because setAttrString writes nothing for null.
		DOMHelper.setAttrString(impl, "DEF_ID",defId);
		DOMHelper.setAttrString(impl, "NAME_ID",subflowId);
		// Parameters read during parsing are not written back by this method.
		DOMHelper.setAttrString(impl, "EXPRESSION",expression);
		
		implType.appendChild(impl); 
		return implType; 	
	}
		
	public String getImplementationType() {
		return IMPLEMENTATION;
	}
	
	public String getDefID() {
		return this.defId;
	}

	public void setDefID(String defId) {
		this.defId = defId;
	}
	
	
	public String getSubFlowNameID() {
		return this.subflowId;
	}

	public void setSubFlowNameID(String subflowId) {
		this.subflowId = subflowId;
	}
	
	
	public String getExpression() {
		return this.expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}
}
