/*
 * Constraint that, when its parameter is "true", accepts only bit-string literals such as '0101'B;
 * its getMessageCode returns INVALID_BIT_STRING whatever isValid found.
 */
package com.ibm.itim.common.formModel.constraints;

import gnu.regexp.RE;
import gnu.regexp.REException;

public class BitStringType extends ConstraintImpl {

	public static String PATTERN = "'(0|1)*'B";

	public boolean isValid(String input, String param) {
		boolean check = true;

		if (param.equalsIgnoreCase("true")) {
			try{
			RE reg = new RE(PATTERN);
			check = reg.isMatch(input);
			if (!check)
				setMessageCode(ConstraintFactory.INVALID_BIT_STRING);
			}
			catch (REException e)
			{
				// A pattern that fails to compile rejects the input instead of passing it.
				check = false;
			}
		}
		return check;
	}

	public String getMessageCode() {
		return (ConstraintFactory.INVALID_BIT_STRING);
	}

	public int getTypeCode() {
		return ConstraintFactory.BIT_STRING;
	}

	public String getTypeName() {
		return ConstraintFactory.TYPE_BIT_STRING;
	}
}
