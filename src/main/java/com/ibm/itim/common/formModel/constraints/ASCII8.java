/*
 * Constraint that, when its parameter is "true" in any letter case, rejects any character with
 * code 256 or above.
 */
package com.ibm.itim.common.formModel.constraints;

public class ASCII8 extends ConstraintImpl {

	public boolean isValid(String input, String param) {
		if (param.equalsIgnoreCase("true")) {
			for (int i = 0; i < input.length(); i++) {
				char ch = input.charAt(i);
				// Shifting by 8 leaves a nonzero value only for codes 256 and up: 300 gives 1 and
				// fails, 255 gives 0.
				if ((ch >> 8) > 0) {
					setMessageCode(ConstraintFactory.INVALID_ASCII8);
					return false;
				}
			}
		}
		return true;
	}

	public int getTypeCode() {
		return ConstraintFactory.ASCII8;
	}

	public String getTypeName() {
		return ConstraintFactory.TYPE_ASCII8;
	}

}
