package com.ibm.itim.common.formModel.constraints;

import com.ibm.itim.common.formModel.TextUtility;

/**
 * Mkes sure the input contains none of the invalid characters as
 * specified in the parameter.
 * It also makes sure the parameters are valid Strings
 * <P>
 * Parameters - a string of invalid chars designated by the user
 */

public class InvalidChars extends ConstraintImpl {




    /** Constructor */
    public InvalidChars() {
        paramType = "string";
    }


    /**
     * isValid makes sure the input does not contain any invalid characters
     * both the input and parameter have to be valid Strings
     *
     * @param  input the user input to be checked with the params of invalid characters
     * @param  param a parameter that is a string of invalid chars as designated by the user
     * @return true if no invalid chars are found.
     */
    public boolean isValid(String input, String param) {
        boolean check = true;
        // A null or empty param disables the check, and the input is then accepted.
        if (param != null && !param.equals("")) {
            // remove the escape characters, if any
            param = TextUtility.unEscapeSpecialCharacters(param);
            /* 
            *  If the input is null or empty, then the constraint must evaluate to true.
            * Another constraint is available for that purpose (Required). 
            */
            if (input == null ||
                (input.equals(""))) {  
                return check;
            }
        
            // input contains invalid chars?
        
            if (containsInvalidChars(input, param)) {
                setMessageCode(ConstraintFactory.CONTAINS_INVALID_CHARS);
                check = false;
                return check;
            }
            
           
        }
        return check;
    }


    /**
     * Checks if contains invalid characters
     *
     * @param  input An input to be checked with the allowable chars
     * @param  param the specified invalid characters
     * @return true if the input has any of the invalid characters
     */
    public boolean containsInvalidChars(String input, String param) {
        boolean result = false;
        try {
            // A null input throws here and is caught as containing invalid characters.
            for (int i = 0; i < param.length(); i++) {
                char invalidChar = param.charAt(i);

                if (input.indexOf(invalidChar) != -1){
                    return true;
                }
            }
        } catch (Exception e) {
            result = true;
        }
        return result;
    }


    /**
     * Returns the type code of the constraint.
     *
     * @return  the type code of the constraint.
     */
    public int getTypeCode() {
        return 110;
    }


    public String getTypeName() {
        return "INVALID_CHARS" ;
    }
}
