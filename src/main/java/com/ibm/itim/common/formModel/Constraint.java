package com.ibm.itim.common.formModel;

import com.ibm.itim.common.formModel.constraints.ConstraintFactory;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.util.xml.XMLUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Constraint represents a rule that a data element must conform to.
 * 
 *  
 */
public class Constraint {

	private String parameter;
	/**
	 * Stays -1 until a type name has been resolved through setTypeByName or set directly.
	 */
	private int type = -1;
	private String constraintName;

	/**
	 * Creates an empty Constraint
	 */
	public Constraint() {
	}

	/**
	 * Creates a Constraint object specifying a Constraint's type and its parameter
	 * 
	 * @param name the textual name of the constraint. This name is used to determine the
	 *            type.
	 * @param param the parameter to the constraint.
	 */
	public Constraint(String name, String param) {
		this();
		constraintName = name;
		parameter = param;
		// The numeric type is always derived from the name, so a name the factory does not know
		// gives whatever code it returns for unknown names.
		setTypeByName(name);
	}

	/**
	 * Loads the type and parameter from the child nodes of the given node.
	 * 
	 * @param node the constraint node
	 */
	public void load(Node node) {
		// Only direct children are read. Element names match case-insensitively, a later type or
		// parameter element overrides an earlier one, and a missing element leaves the current
		// value unchanged.
		NodeList constraintNodes = node.getChildNodes();

		for (int p = 0; p < constraintNodes.getLength(); p++) {
			Node thisNode = constraintNodes.item(p);
			if ("type".equalsIgnoreCase(thisNode.getNodeName())) {
				setTypeByName(XMLUtil.getTextValue(thisNode));
			}
			if ("parameter".equalsIgnoreCase(thisNode.getNodeName())) {
				setParameter(XMLUtil.getTextValue(thisNode));
			}
		}
	}

	/**
	 * Sets this constraint's type to the passed in type. The type is a textual name that we
	 * will use to identify the numeric type.
	 * 
	 * @param name - the name of the constraint type
	 * 
	 */
	public void setTypeByName(String name) {
		// The name must be stored first, because the lookup below reads the constraintName field
		// rather than the argument.
		setName(name);
		setType(ConstraintFactory.getTypeCode(constraintName));
	}

	/**
	 * Returns this constraint's type
	 * 
	 * @return integer representing the constraint type.
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets this constraint's type.
	 * 
	 * @param newType an integer that describes the type of the constraint.
	 */
	public void setType(int newType) {
		type = newType;
	}

	/**
	 * Retrieve a human readable name for this Constraint.
	 * 
	 * @return the human readable name for this Constraint
	 */
	public String getTypeName() {
		return constraintName;
	}

	/**
	 * Set's the name of this constraint
	 * 
	 * @param name the name of the constraint
	 */
	public void setName(String name) {
		constraintName = name;
	}

	/**
	 * Returns the constraint's parameter.
	 * 
	 * @return String the parameter to this constraint. This is null if the constraint
	 *         does not require a parameter.
	 */
	public String getParameter() {
		return parameter;
	}

	/**
	 * Sets a parameter string containing the value of the parameter of this constraint. A
	 * parameter is not needed for all constraint types.
	 * 
	 * @param parameter the parameter value
	 */
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/**
	 * Returns a string representation of this constraint according to the form xml schema
	 * specification.
	 * 
	 * @return a string formatted using the xml tags specified in the the form xml schema
	 */
	public String toString() {
		Tag constraintTag = new Tag("constraint");
		Tag typeTag = new Tag("type");
		Tag parameterTag = new Tag("parameter");
		StringBuffer sb = new StringBuffer();
		sb.append(constraintTag.open());
		sb.append(typeTag.open());
		// The type name is written as stored, while the parameter below is escaped for XML.
		sb.append(getTypeName());
		sb.append(typeTag.close());
		sb.append(parameterTag.open());
		// A null parameter is handed to escapeSpecialCharacters as is.
		sb.append(TextUtility.escapeSpecialCharacters(parameter));
		sb.append(parameterTag.close());
		sb.append(constraintTag.close());
		return sb.toString();
	}

}
