package com.ibm.itim.common.formModel.constraints;

import java.util.StringTokenizer;

/**
 * MaxLines takes a parameter indicating a max number of lines this input
 * string has.  The input string should not exceed this max line size.
 * <P>
 * Parameters - an integer
 */

public class MaxLines extends ConstraintImpl {

    /** Constructor */
    public MaxLines() {
        paramType = "integer";
    }

    /**
     * Validates the number of lines to make sure no more than the specified number is allowed.
     *
     * @param  input Any string
     * @param  lineNum the parameter represents the supposed MAX_LINES
     * @return true if the number of lines does not exceed paramter designated number.
     */
    public boolean isValid(String input, String lineNum) {
    	int lineSize = 0;

	// A null input throws in the tokenizer when the param is valid.
	IntegerOnly intonly = new IntegerOnly();
	// Should make sure parameter passed can be converted to an integer
    	if (intonly.isValid(lineNum, "true")) {
	    // Length of input had been validated by some other constraint, so this constraint only
	    // concerns itself with the number of lines the input has
	    java.util.StringTokenizer st = new java.util.StringTokenizer(input,"\n");
	    // Tokens are the non-empty segments, so consecutive or trailing newlines do not add to the
	    // count. This is added to the starting 0: "a\nb" gives 0 + 2 = 2.
	    lineSize += st.countTokens();
	    if (lineSize > Integer.parseInt(lineNum)) {
	    	Object values[] = {lineNum};
	    	setMessageCode(ConstraintFactory.NUM_MAX_LINES);
	    	setValues(values);
	    	return false;
	    }
	}
	return true;
    }

    /**
     * Returns the type code of the constraint.
     *
     * @return  the type code of the constraint.
     */
    public int getTypeCode() {
        return 115;
    }


    public String getTypeName() {
        return "MAX_LINES" ;
    }
}
