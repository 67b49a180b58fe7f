package com.ibm.itim.workflow.definition;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class represents either an input parameter or an output parameter
 * of an activity.
 */
public class Parameter implements Serializable
{
    // tag name of an input parameter
    public final static String INPUT_PARAMETER = "IN_PARAMETERS";
    // tag name of an output parameter
    public final static String OUTPUT_PARAMETER = "OUT_PARAMETERS";
    
   
    private String tagName = null;
    private String id = null;
    private String name = null;
    private String description = null;
    private String relDataId = null;
    private String type = null;
    private String collectionType = null;
    private String entity = null;
    /**
     * Set only for expression-based input parameters. The variable-based factories leave it null
     * and keep relDataId instead.
     */
    private String expression = null; // used by expression-based input parameters
    /**
     * Both flags default to false. createElement writes them only when true, so an absent
     * attribute and false read back the same.
     */
    private boolean indexed = false; // application specific
    private boolean audited = false; // application specific
    
    
    /**
     * Fixed so that serialized instances stay readable while the field set is unchanged. Adding or
     * retyping a field needs a deliberate decision on this value.
     */
    private static final long serialVersionUID = 6720100438705106992L;
    
    
    /**
     * Parses out the DOM node and creates a new parameter object.
     *
     * @param parameterNode the DOM node.
     * @return the parameter object.
     */
    static Parameter
    parse(Node parameterNode)
    {
        return new Parameter(parameterNode);
    }
    
    /**
     * Creates an expression-based input parameter.
     *
     * @param id the paramter ID.
     * @param description the parameter description.
     * @param dataType the parameter data type.
     * @param collectType the collection type.
     * @param expression the expression.
     * @param indexed indicate if the parameter is an indexed field.
     * @param audited indicate if the parameter is an audited field.
     * @return an expression-based input parameter.
     */
    public static Parameter
    createExpressionInputParameter(String id, String description, String dataType, String collectType, 
        String expression, boolean indexed, boolean audited)
    {
        // An expression input carries no variable, so relDataId is null. The expression and the
        // variable are exclusive across the factories.
        return new Parameter(INPUT_PARAMETER, id, description, null, dataType,
            collectType, expression, indexed, audited);
    }   
    
    /**
     * Creates a variable-based input parameter.
     *
     * @param id the paramter ID.
     * @param description the parameter description.
     * @param dataType the parameter data type.
     * @param collectType the collection type.
     * @param variable the variable name.
     * @param indexed indicate if the parameter is an indexed field.
     * @param audited indicate if the parameter is an audited field.
     * @return an variable-based input parameter.
     */
    public static Parameter
    createInputParameter(String id, String description, String dataType, String collectType, 
        String variable, boolean indexed, boolean audited)
    {
        // A variable input carries no expression, so expression stays null.
        return new Parameter(INPUT_PARAMETER, id, description, variable, dataType,
            collectType, null, indexed, audited);
    }
   

    /**
     * Creates an output parameter.
     *
     * @param id the paramter ID.
     * @param description the parameter description.
     * @param dataType the parameter data type.
     * @param collectType the collection type.
     * @param variable the variable name.
     * @param indexed indicate if the parameter is an indexed field.
     * @param audited indicate if the parameter is an audited field.
     * @return an output parameter.
     */
    public static Parameter
    createOutputParameter(String id, String description, String dataType, String collectType, 
        String variable, boolean indexed, boolean audited)
    {
        // Output parameters never take an expression. They only bind to a variable through
        // relDataId.
        return new Parameter(OUTPUT_PARAMETER, id, description, variable, dataType,
            collectType, null, indexed, audited);
    }
       
  
    /**
     * Creates a new parameter object.
     *
     * @param tagName the tag name.
     * @param id the parameter ID.
     * @param description the parameter description.
     * @param relDataId the relevant data ID.
     * @param type the parameter type.
     * @param collectionType the collection type.
     * @param expression the expression.
     * @param indexed the indicator for indexed parameter.
     * @param audited the indicator for audited parameter.
     */
    private
    Parameter(String tagName, String id, String description, String relDataId, String type,
        String collectionType, String expression, boolean indexed, boolean audited)
    {
        super();
        this.tagName = tagName;
        this.id = id;
        // Without this, a programmatically built parameter would write no EXTENDED_ATTRIBUTE.
        // Parsed parameters do not get this default and keep whatever the attribute holds.
        this.name = id; // the name defaults to the ID
        this.description = description;
        this.relDataId = relDataId;
        this.type = type;
        this.collectionType = collectionType;
        this.expression = expression;
        this.indexed = indexed;
        this.audited = audited;
    }

    
    /**
     * Creates a new parameter object.
     *
     * @param parameterNode the DOM node.
     */
    private
    Parameter(Node parameterNode)
    {
    	super();
    	// The element's own tag (IN_PARAMETERS or OUT_PARAMETERS) decides input versus output.
    	// createElement writes it back unchanged, so a round trip keeps the direction.
    	this.tagName = parameterNode.getNodeName();

        // parse out the necessary attributes.
        NamedNodeMap attributes = parameterNode.getAttributes();
        // Every field is read from a named attribute, and createElement writes the same names.
        // Keep both lists in step, or a parse-then-write round trip loses data.
        id = DOMHelper.getAttrString(attributes.getNamedItem("PARAM_ID"));
        name = DOMHelper.getAttrString(attributes.getNamedItem("EXTENDED_ATTRIBUTE"));
        description = DOMHelper.getAttrString(attributes.getNamedItem("ATTRIBUTE_DESCRIPTION"));
        relDataId = DOMHelper.getAttrString(attributes.getNamedItem("RELEVANT_DATA_ID"));
        type = DOMHelper.getAttrString(attributes.getNamedItem("TYPE"));
        collectionType = DOMHelper.getAttrString(attributes.getNamedItem("COLLECTION_TYPE"));
        entity = DOMHelper.getAttrString(attributes.getNamedItem("ENTITY"));
        expression = DOMHelper.getAttrString(attributes.getNamedItem("EXPRESSION"));
        // The boolean flags go through getAttrBoolean rather than getAttrString, matching the
        // setAttrBoolean calls in createElement.
        indexed = DOMHelper.getAttrBoolean(attributes.getNamedItem("INDEXED"));
	    audited = DOMHelper.getAttrBoolean(attributes.getNamedItem("AUDITED"));
    }
   

    /**
     * Creates the DOM representation.
     *
     * @param document the document context.
     * @return the DOM element.
     */
    Element
    createElement(Document document)
    {
        // create the parameter element
        Element parameterElement = document.createElement(tagName);
        
        // set attributes
        DOMHelper.setAttrString(parameterElement, "PARAM_ID", id);
        // Writing a null name relies on DOMHelper.setAttrString's handling of null values. The
        // same holds for every optional string field below.
        DOMHelper.setAttrString(parameterElement, "EXTENDED_ATTRIBUTE", name);
        DOMHelper.setAttrString(parameterElement, "ATTRIBUTE_DESCRIPTION", description);
        DOMHelper.setAttrString(parameterElement, "RELEVANT_DATA_ID", relDataId);
        DOMHelper.setAttrString(parameterElement, "TYPE", type);
        DOMHelper.setAttrString(parameterElement, "COLLECTION_TYPE", collectionType);
        DOMHelper.setAttrString(parameterElement, "ENTITY", entity);
        DOMHelper.setAttrString(parameterElement, "EXPRESSION", expression);
        // Only true values are emitted, which keeps false flags out of the serialized XML.
        if (indexed)
        	DOMHelper.setAttrBoolean(parameterElement, "INDEXED", true);
        if (audited)
        	DOMHelper.setAttrBoolean(parameterElement, "AUDITED", true);
        
        return parameterElement;
    }

    
    /**
     * Validates the parameter object.
     *
     * @throws InvalidDefinitionFormat - if the parameter definition is invalid.
     */
    private void
    validate()
        throws InvalidDefinitionFormat
    {
        // PARAM_ID is required
        if((id == null) || (id.length() == 0))
        {
            // The check covers both a null and an empty PARAM_ID. A parameter without an
            // identifier cannot be referenced, so it is rejected before use.
            throw new InvalidDefinitionFormat(InvalidDefinitionFormat.MISSING_PARAMETER_ID, null);
        }        
    }
    

    /**
     * The parameter ID.
     *
     * @return the parameter ID.
     */
    public String
    getId()
    {
        return id;
    }
    
    
    /**
     * Sets the ID.
     *
     * @param id the ID.
     */
    public void
    setId(String id)
    {
        this.id = id;
    }
    
    
    /**
     * Gets the name.
     *
     * @return the name.
     */
    public String
    getAttName()
    {
        return name;
    }
    
    
    /**
     * Sets the name.
     *
     * @param name the name.
     */
    public void
    setAttName(String name)
    {
        this.name = name;
    }
    
    
    /**
     * Gets the description.
     *
     * @return the description.
     */
    public String
    getAttDescription()
    {
        return description;
    }
    
    
    /**
     * Sets the description.
     *
     * @param description the description.
     */
    public void
    setAttDescription(String description)
    {
        this.description = description;
    }
 

    /**
     * The relevant data ID.
     *
     * @return the relevant data ID.
     */
    public String
    getRelevantDataID()
    {
        return relDataId;
    }
    
    
    /**
     * Sets the relevant data ID.
     *
     * @param relDataId the relevant data ID.
     */
    public void
    setRelevantDataID(String relDataId)
    {
        this.relDataId = relDataId;
    }
    
    
    /**
     * The parameter data type.
     *
     * @return the data type.
     */
    public String
    getType()
    {
        return type;
    }


    /**
     * Sets the data type.
     *
     * @param type the data type.
     */
    public void
    setType(String type)
    {
        this.type = type;
    }

    /**
     * The parameter array type.
     *
     * @return the collection type.
     */
    public String
    getCollectionType()
    {
        return collectionType;
    }


    /**
     * Sets the collection type.
     *
     * @param collectType the collection type.
     */
    public void
    setCollectionType(String collectType)
    {
        this.collectionType = collectType;
    }
    
    /**
     * Gets the entity.
     *
     * @return the entity.
     */
    public String
    getEntity()
    {
        return entity;
    }
    
    
    /**
     * Sets the entity.
     *
     * @param entity the entity.
     */
    public void
    setEntity(String entity)
    {
        this.entity = entity;
    }
    
    
    /**
     * The expression of the parameter.
     *
     * @return the expression.
     */
    public String
    getExpression()
    {
        return expression;
    }
    
    /**
     * Sets the expression of the parameter.
     *
     * @param expression the expression.
     */
    public void
    setExpression(String expression)
    {
        this.expression = expression;
    }
   
    
    /**
     * Gets the indexed field indicator.
     *
     * @return true if indexed field, otherwise false.
     */
    public boolean
    isIndexed()
    {
        return this.indexed;
    }

    
    /**
     * Gets the audited field indicator.
     *
     * @return true if audited field, otherwise false.
     */
    public boolean
    isAudited()
    {
        return this.audited;
    }
    
}
