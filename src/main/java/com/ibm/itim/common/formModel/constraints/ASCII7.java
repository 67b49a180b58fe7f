/*
 * Constraint that, when its parameter is "true" in any letter case, rejects any character with
 * code 128 or above.
 */
package com.ibm.itim.common.formModel.constraints;

public class ASCII7 extends ConstraintImpl {

	public boolean isValid(String input, String param) {
		if (param.equalsIgnoreCase("true")) {
			for (int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				// Shifting by 7 leaves a nonzero value only for codes 128 and up: 233 gives 1 and
				// fails, 127 gives 0.
				if ((ch >> 7) > 0) {
					setMessageCode(ConstraintFactory.INVALID_ASCII7);
					return false;
				}
			}
		}
		return true;
	}

	public int getTypeCode() {
		return ConstraintFactory.ASCII7;
	}

	public String getTypeName() {
		return ConstraintFactory.TYPE_ASCII7;
	}

}
