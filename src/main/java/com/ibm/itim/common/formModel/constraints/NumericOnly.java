package com.ibm.itim.common.formModel.constraints;

/**
 * Checks whether the input is a numeric value.
 * The check only applies when the constraint is parametrized and the
 * input is not null, empty or all spaces.
 * 
 */

public class NumericOnly extends ConstraintImpl {


    /**
     * Returns true unless all the following conditions are met:
     * <LI>Parameter for this constraint is "true"
     * <LI>input is not null or empty
     * <LI>Input is neither an integer nor a float
     * 
     * @param input String containing the input to be validated
     * @param param optional param
     * @return true if input passes the constraint.
     */
    public boolean isValid(String input, String param) {

        //If no trigger out, then it's ok.
        if (param.equalsIgnoreCase("true")) {

            //If all spaces then it's ok.
            if (input != null && input.trim().length() > 0) {

                try {
                    // We need to catch the exception only
                    new Float(input).floatValue();

                } catch (NumberFormatException e) {
                    setMessageCode(ConstraintFactory.IS_NOT_NUMERIC);
                    return false;
                }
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
        return 104;
    }

    public String getTypeName() {
        return "NUMERIC" ;
    }
}
