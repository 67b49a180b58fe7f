/*
 * Holds a lifecycle rule's id, name, operation name, filter and description, and renders it in two
 * XML forms. objectToXML writes a Rule element with id and name attributes and three child
 * elements, which is the form LifecycleRuleContentHandler reads back. toXML writes an Object
 * element with one Attribute and Scalar pair per field. The String constructor parses through
 * LifecycleRuleFactory and copies the parsed fields.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.formModel.TextUtility;

import java.io.Serializable;

/**
 * The class represents a lifecycle rule.
 * 
 */
public class LifecycleRule implements Serializable {

    /**
     * These names are shared with LifecycleRuleContentHandler, so renaming one breaks the reading
     * of Rule XML written with the old name.
     */
    static final String RULE_TAG="Rule";
    static final String NAME_ATTR="name";
    static final String OPERATION_NAME_TAG="OperationName";
    static final String FILTER_TAG="Filter";
    static final String DESCRIPTION_TAG="description";
    static final String ID_ATTR="id";
    
    /**
     * Stays -1 until an id is set, and also when setID(String) gets an unparsable value.
     */
    private long id=-1;
    private String name;
    private String filter;
    private String operation;
    private String description;

    public LifecycleRule() {
    }

    /**
     * Only the field values of the factory result are kept; the parsed object itself is discarded.
     */
    public LifecycleRule(String xml) {
        LifecycleRule rule = LifecycleRuleFactory.create(xml);
        id = rule.getID();
        name = rule.getName();
        operation = rule.getOperation();
        filter = rule.getFilter();
        description = rule.getDescription();
    }
    
    public LifecycleRule(String name, String operation) {
        this.name = name;
        this.operation = operation;
    }

    public long getID() {
        return id;
    }

    /*
     * set the id
     * 
     * @param id
     */
    protected void setID(long id) {
        this.id = id;
    }
    
    /**
     * For example, "42" sets the id to 42, while "abc" or null makes parseLong throw and leaves
     * the previous id in place.
     */
    protected void setID(String id) {
        try{
            this.id = Long.parseLong(id); 
        } catch(Exception e) {
            // an unparsable id leaves the current one
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOperation() {
        return operation;
    }
    
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * For id 7, name "r", operation "op" and no filter or description, this gives <?xml
     * version="1.0"?><Rule id="7" name="r"
     * ><OperationName>op</OperationName><Filter></Filter><description></description></Rule>. A
     * null or empty field yields an empty element, and the operation is appended without escaping.
     */
    public String objectToXML() {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
        sb.append("<" + RULE_TAG + " ");
        sb.append(ID_ATTR + "=\"" + String.valueOf(id) + "\" ");
        sb.append(NAME_ATTR + "=\"" + TextUtility.escapeSpecialCharacters(name) + "\" ");
        sb.append(">");

        sb.append("<");
        sb.append(OPERATION_NAME_TAG);
        sb.append(">");
        if (operation != null && operation.length() > 0)
            sb.append(operation);
        sb.append("</");
        sb.append(OPERATION_NAME_TAG);
        sb.append(">");

        sb.append("<");
        sb.append(FILTER_TAG);
        sb.append(">");
        if (filter != null && filter.length() > 0)
            sb.append(TextUtility.escapeSpecialCharacters(filter));
        sb.append("</");
        sb.append(FILTER_TAG);
        sb.append(">");

        sb.append("<");
        sb.append(DESCRIPTION_TAG);
        sb.append(">");
        if (description != null && description.length() > 0)
            sb.append(TextUtility.escapeSpecialCharacters(description));
        sb.append("</");
        sb.append(DESCRIPTION_TAG);
        sb.append(">");
        sb.append("</" + RULE_TAG + ">");

        return sb.toString();
    }
    
	/**
	 * Only the description is checked for null or empty here. Name, operation and filter go
	 * straight to escapeSpecialCharacters.
	 */
	public String toXML() {
		StringBuffer xml = new StringBuffer();
		xml.append("<Object name=\"\">");
		
		// name
		xml.append("<Attribute name=\"lifecyclerule.name\">");
		xml.append("<Scalar>");
		xml.append(TextUtility.escapeSpecialCharacters(name));
		xml.append("</Scalar>");
		xml.append("</Attribute>");
		
		//operationName
		xml.append("<Attribute name=\"lifecyclerule.operationname\">");
		xml.append("<Scalar>");
		xml.append(TextUtility.escapeSpecialCharacters(operation));
		xml.append("</Scalar>");
		xml.append("</Attribute>");
		
		//filter
		xml.append("<Attribute name=\"lifecyclerule.filter\">");
		xml.append("<Scalar>");
		xml.append(TextUtility.escapeSpecialCharacters(filter));
		xml.append("</Scalar>");
		xml.append("</Attribute>");
		
		//description
		xml.append("<Attribute name=\"lifecyclerule.description\">");
		xml.append("<Scalar>");
		if (description != null && description.length() > 0)
			xml.append(TextUtility.escapeSpecialCharacters(description));
		xml.append("</Scalar>");
		xml.append("</Attribute>");
		 
		xml.append("</Object>");
		return xml.toString();
	}

	/**
	 * Returns the Rule form from objectToXML, not the Object form from toXML.
	 */
	public String toString() {
        return objectToXML();
    }
}
