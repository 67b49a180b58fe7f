package com.ibm.itim.common.formModel.constraints;

/**
 * Takes a parameter input MIN_VALUE and checks whether the user
 * input is numeric and not less than the MIN_VALUE
 * <P>
 * Parameters - a float or integer representing the minimum value
 */

public class MinValue extends ConstraintImpl {

    public MinValue() {
        paramType = "integer";
    }

    /**
     * Validates the input to make sure it is not less than the specified value.
     *
     * @param  input should be a String representation of a float value
     * @param  min min value the input cannot be less than.
     * @return true if the input is not below the paramter designated value.
     */
    public boolean isValid(String input, String min) {
        /*
         * If the input is null or empty, then the constraint must evaluate to true.
         * Another constraint is available for that purpose either Required or
         * IntegerOnly. 
         */
        if (input == null || input.equals("")) return true;

        try {
            // input must be numerical
            float inputFloat = (new Float(input)).floatValue();

            // min value must be numerical
            float minValueFloat = (new Float(min)).floatValue();

            // The comparison uses float, so "NaN" is never below the limit, and an input equal to
            // min passes.
            if (inputFloat < minValueFloat) {
                Object values[] = { min };
                setMessageCode(ConstraintFactory.VALUE_SHOULD_NOT_BELOW);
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
        return 114;
    }


    public String getTypeName() {
        return "MIN_VALUE" ;
    }
}
