package com.ibm.itim.common.formModel.constraints;

/**
 * MinLength takes an integer indicating a minimum length of input
 * string.  For instance if the MinLength takes value 5, the length
 * has to be at least 5 characters long.
 * <P>
 * Parameters - an integer
 */

public class MinLength extends ConstraintImpl {

    public MinLength() {
        paramType = "integer";
    }

    /**
     * Validates the input length to make sure it is at least the specified value
     *
     * @param  input Any string
     * @param  length the minimum length in integer representation
     * @return true if the input is not shorter than the given length
     */
    public boolean isValid(String input, String length) {

        IntegerOnly intonly = new IntegerOnly();

        // Should make sure parameter passed can be converted to an integer
        if (intonly.isValid(length, "true") && (input == null ? 0 : input.length()) <
            Integer.parseInt(length)) {
            Object values[] = {length};
            setMessageCode(ConstraintFactory.LENGTH_SHOULD_NOT_BELOW);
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
        return 112;
    }


    public String getTypeName() {
        return "MIN_LENGTH" ;
    }
}
