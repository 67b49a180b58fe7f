package com.ibm.itim.common.formModel.constraints;

/**
 * MaxLength takes a parameter indicating a max length for the input
 * string.  The input string length should not exceed this max length. ie:
 * If MAX_LENGTH takes the value "8", input string should not be
 * more than 8 characters long.
 * <P>
 * Parameters - an integer
 */

public class MaxLength extends ConstraintImpl {

    /** Constructor */
    public MaxLength() {
        paramType = "integer";
    }

    /**
     * Validates the input length to make sure no more than the specified length is allowed.
     * <LI> If input is null or empty, then the constraint must evaluate to true.
     * <LI> parameter has to be a valid integer
     * <LI> length of input should not be longer than the parameterized length
     *
     * @param  input Any string
     * @param  length the parameter represents the supposed MAX_LENGTH
     * @return true if the input length does not exceed paramter designated length.
     */
    public boolean isValid(String input, String length) {
        /* 
         *  If the input is null or empty, then the constraint must evaluate to true.
         *  Another constraint is available for that purpose (Required). 
         */
        if (input == null || input.equals("")) return true;

        IntegerOnly intonly = new IntegerOnly();

        // Should make sure parameter passed can be converted to an integer
        if (intonly.isValid(length, "true") && input.length() > Integer.parseInt(length)) {
            Object values[] = {length};
            setMessageCode(ConstraintFactory.LENGTH_SHOULD_NOT_EXCEED);
            setValues(values);
            return false;
        }

        return true;
    }

    /**
     * Returns the type code of the constraint.
     *
     * @return  the type code of the constraint.
     */
    public int getTypeCode() {
        return 111;
    }


    public String getTypeName() {
        return "MAX_LENGTH" ;
    }
}
