package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.formModel.TextUtility;

import java.io.Serializable;

/**
 * Defines a custom operation with static/dynamic definitions
 * for all objects of a particular type. The operation may 
 * or may not depend upon other objects for it's complete definition.
 *  
 */
public class ObjectProfileOperation implements Serializable {

    /** The WORKFLOW type */
    public static final String TYPE_WORKFLOW = "WORKFLOW";

    /** The ObjectProfileOperation element */
    public static final String OBJECT_PROFILE_OPERATION = "ObjectProfileOperation";    
    /** The OperationParameter element */
    public static final String OPERATION_PARAMETER = "OperationParameter";        
    /** The name of the operation */
    public static final String NAME = "name";
    /** Distinguished name of the workflow process definition */
    public static final String DEFINITION_DN = "definitionDN";
    /** The isStatic of the workflow */
    public static final String IS_STATIC = "isStatic";
    /** The isSystem of the workflow */
    public static final String IS_SYSTEM = "isSystem";
    /** The type of the workflow */
    public static final String TYPE = "type";
    /** The description of the workflow */
    public static final String DESCRIPTION = "description";

	/**
	 * A new operation defaults to a system-level workflow with no parameters and no definition DN.
	 * The constructors leave the type at WORKFLOW.
	 */
	private String name = null;
	private OperationParameter[] inParameters = null;
	private DistinguishedName defDN = null;
	private boolean isStatic = false;
	private boolean isSystem = true;
	private String type = TYPE_WORKFLOW; // default type;
	
	
	/**
	 * Constructor
	 */
	public ObjectProfileOperation() {
	}

	/**
	 * Constructor 
	 * @param name name of the operation
	 * @param isStatic static flag
	 * @param isSystem system flag. Set up to false if property was created at tenant level.
	 * @param defDN distinguished name of the process definition object
	 */
	public ObjectProfileOperation(String name, boolean isStatic, boolean isSystem, DistinguishedName defDN) {
		this.name = name;
		this.isStatic = isStatic;
		this.isSystem = isSystem;
		this.defDN = defDN;
	}
	
	/**
	 * Constructor 
	 * @param name
	 * @param isStatic
	 * @param isSystem
	 * @param inParams
	 * @param defDN
	 */
	public ObjectProfileOperation(String name, boolean isStatic, boolean isSystem, OperationParameter[] inParams, DistinguishedName defDN) {
	    this.name = name;
	    this.isStatic = isStatic;
	    this.isSystem = isSystem;
	    this.inParameters = inParams;
	    this.defDN = defDN;
	}
	
	/**
	 * Gets the name of the operation
	 * @return operation name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of the operation
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the input parameters for the operation
	 * @return parameters for operations
	 */
	public OperationParameter[] getInParameters() {
		return inParameters;
	}
	
	/**
	 * Sets the input parameters for the operation
	 * @param params
	 */
	public void setInParameters(OperationParameter[] params) {
		this.inParameters = params;
	}
	
	/**
	 * Gets the type of the operation
	 * @return operation type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Sets the operation type
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Gets the distinguished name of the process definition
	 * @return distinguished name of the workflow
	 */
	public DistinguishedName getDefinitionDN() {
		return defDN;
	}
	
	/**
	 * Sets the distinguished name of the process definition
	 * @param dn
	 */
	public void setDefinitionDN(DistinguishedName dn) {
		this.defDN = dn;
	}
	
	/**
	 * Get the flag for static or dynamic operation
	 * @return static flag
	 */
	public boolean isStatic() {
		return isStatic;
	}
	
	/**
	 * Set the flag for static or dynamic operation
	 * @param ibl true or false
	 */
	public void setStatic(boolean ibl) {
		this.isStatic = ibl;
	}
	
	/**
	 * Get the flag for system or tenant operation
	 * @return system flag
	 */
	public boolean isSystem() {
		return isSystem;
	}
	
	/**
	 * Sets the flag for system operation.
	 * Set to true if property was created by system.
	 */
	public void setIsSystem() {
		this.isSystem = true;
	}
	
	/**
	 * Sets the flag for system or tenant operation.
	 * Set to false if property was created at tenant level.
	 * @param ibl
	 */
	public void setIsSystem(boolean ibl) {
		this.isSystem = ibl;
	}
	
	/**
	 * Convert the object to XML
	 * @return operation as an XML string
	 */
	public String toXML() {
	    // The operation name and the parameter name, type and description are escaped. The
	    // definition DN is inserted as it is, so a quote or angle bracket in it ends up
	    // unescaped in the output.
	    StringBuffer sb = new StringBuffer();

        sb.append("<" + OBJECT_PROFILE_OPERATION + " ");
        String opName = TextUtility.escapeSpecialCharacters(name);
        sb.append(NAME + "=\"" + opName + "\" ");
        sb.append(IS_STATIC + "=\"" + isStatic + "\" ");
        sb.append(IS_SYSTEM + "=\"" + isSystem + "\" ");
        // When there is no definition DN, the attribute is still written as an empty string so
        // that the output always carries definitionDN.
        if (defDN != null) {
            sb.append(DEFINITION_DN + "=\"" + defDN.toString() + "\">");
        } else {
            sb.append(DEFINITION_DN + "=\"" + "\">");
        }
        // A null parameter array and an empty one both produce an element with no children. A null
        // entry inside the array throws NullPointerException.
        if (inParameters != null) {
            for (int i = 0; i < inParameters.length; i++) {
                OperationParameter op = inParameters[i];
                sb.append("<" + OPERATION_PARAMETER + " ");
                // A null name, type or description from a parameter is written as the literal text
                // "null".
                sb.append(NAME + "=\"" + TextUtility.escapeSpecialCharacters(String.valueOf(op.getName())) + "\" ");
                sb.append(TYPE + "=\"" + TextUtility.escapeSpecialCharacters(String.valueOf(op.getType())) + "\" ");
                sb.append(DESCRIPTION + "=\"" + TextUtility.escapeSpecialCharacters(String.valueOf(op.getDescription())) + "\"/>");
            }
        }
        sb.append("</" + OBJECT_PROFILE_OPERATION + ">");
        return sb.toString();
    }

}
