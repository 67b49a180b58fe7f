package com.ibm.itim.common.formModel.constraints;

/**
 * Takes a parameter input MAX_VALUE and checks whether the user
 * input is numeric and doesn't exceed the MAX_VALUE.
 * <P>
 * Parameters - a float or integer representing the maximum value
 *
 */

public class MaxValue extends ConstraintImpl {

    /** Constructor */
    public MaxValue() {
        paramType = "integer";
    }

    /**
     * Validates the input to make sure it is no more than the specified value.
     *
     * @param  input String representing a float
     * @param  max a maximum value the input cannot exceed.
     * @return true if the input does not exceed paramter designated value.
     */
    public boolean isValid(String input, String max) {
        /*
         * If the input is null or empty, then the constraint must evaluate to true.
         * Another constraint is available for that purpose either Required or
         * IntegerOnly. 
         */
        if (input == null || input.equals("")) return true;

        try {
            // input must be numerical
            float inputFloat = (new Float(input)).floatValue();

            // max value must be numerical
            float minValueFloat = (new Float(max)).floatValue();

            // The comparison uses float precision, so large values can round equal. "NaN" input
            // never exceeds the limit.
            if (inputFloat > minValueFloat) {
                Object values[] = { max };
                setMessageCode(ConstraintFactory.VALUE_SHOULD_NOT_EXCEED);
                setValues(values);
                return false;
            }
        } catch (NumberFormatException e) {
            setMessageCode(ConstraintFactory.IS_NOT_NUMERIC);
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
        return 113;
    }


    public String getTypeName() {
        return "MAX_VALUE" ;
    }
}
