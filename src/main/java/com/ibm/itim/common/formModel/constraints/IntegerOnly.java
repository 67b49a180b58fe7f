package com.ibm.itim.common.formModel.constraints;

/**
 * IntegerOnly will return True provided that the input
 * string is actually an integer.
 */

public class IntegerOnly extends ConstraintImpl {



    /**
     * Validates the input by checking if the value is an integer
     *
     * @param  input the input string that is expected to be an integer.
     * @param  param an optional parameter enabling this constraint (parameterize or not).  Optional
     * @return true if the input and param passes the constraint
     */
    public boolean isValid(String input, String param) {
        /* 
         * A null or empty input passes; the Required constraint covers that case.
         */            
        if (input == null || input.equals("")) return true; 
        
        // A null param throws NullPointerException here, but only for non-empty input.
        if (param.equalsIgnoreCase("true")) {
            try {
                // The value must fit a 32-bit int. For example "2147483648" fails, as do "1.0" and
                // " 1".
                new Integer(input);
            } catch (NumberFormatException e) {
                setMessageCode(ConstraintFactory.IS_NOT_INTEGER);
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
        return 105;
    }


    public String getTypeName() {
        return "INTEGER_ONLY" ;
    }
}
