/*
 * Constraint that accepts only TRUE or FALSE in any letter case and ignores its parameter; it
 * never calls setMessageCode, and reports INVALID_BOOLEAN through its getMessageCode override.
 */
package com.ibm.itim.common.formModel.constraints;

public class BooleanType extends ConstraintImpl {

	public static final String TRUE = "TRUE";

	public static final String FALSE = "FALSE";

	public boolean isValid(String input, String param) {
		boolean result = false;

		if (input.equalsIgnoreCase(TRUE) || input.equalsIgnoreCase(FALSE)) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the message code for an invalid boolean value.
	 *
	 * @return java.lang.String
	 */
	public String getMessageCode() {
		return ConstraintFactory.INVALID_BOOLEAN;
	}

	public int getTypeCode() {
		return ConstraintFactory.BOOLEAN;
	}

	public String getTypeName() {
		return ConstraintFactory.TYPE_BOOLEAN;
	}
}
