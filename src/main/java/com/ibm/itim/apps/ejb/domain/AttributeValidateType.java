package com.ibm.itim.apps.ejb.domain;

/**
 * Constants distinguishing a check of an attribute's value from a check of its syntax.
 */
public class AttributeValidateType {
	
	/**
	 * Attribute value validate type 
	 */
	public static final int VALUE_TYPE = 1;
	
	/**
	 * Attribute syntax validate type
	 */
	public static final int SYNTAX_TYPE = 2;
}
