package com.ibm.itim.common.formModel.constraints;

/**
 * Required will return True as long as the input string has a value
 * <P>
 * Parameters - none
 */

public class Required extends ConstraintImpl {



    /**
     * Validates the input by checking if the value exists.
     * <LI> If input is not null and not empty and not all spaces, then the constraint return true.
     *
     * @param  input the string to be checked for a value.
     * @param  param an optional parameter enabling this constraint (parameterize or not)
     * @return true if the input passes the parameterized constraint.
     */
    public boolean isValid(String input, String param) {


        //If no trigger out, then it's ok.
        if (param.equalsIgnoreCase("true")) {
            //If null, empty or all spaces then it's not ok.
            if ((input == null) || (input.equals("")) || isEmptySpaces(input)) {
                setMessageCode(ConstraintFactory.REQUIRES_INPUT);
                return false;
            }
        }
        return true;
    }


    /**
     * Determines if a string is all spaces
     *
     * @param   input input string
     * @return  true if all spaces else return false
     */
    public boolean isEmptySpaces(String input) {
        boolean result = true;
        int length = input.length();

        for (int i = 0; i < length; i++) {
            char thisChar = input.charAt(i);
            // Only ' ' counts as blank, so input made of tabs or newlines passes. A null input
            // throws here.
            if (thisChar != ' ') {
                return false;
            }
        }
        return result;
    }


    /**
     * Returns the type code of the constraint.
     *
     * @return  the type code of the constraint.
     */
    public int getTypeCode() {
        return 100;
    }


    public String getTypeName() {
        return "REQUIRED" ;
    }
}
