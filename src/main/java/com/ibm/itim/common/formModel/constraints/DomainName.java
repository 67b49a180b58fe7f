package com.ibm.itim.common.formModel.constraints;

/**
 * Makes sure the input for a Domain Name to follow the following syntax
 * <LI> It begins with "\\"
 * <LI> The part after the leading characters is at most 15 characters long
 * <LI> Cannot contain any of the invalid characters (" / \ [ ] : ; | = , + * ?  <  >)
 * <LI> It cannot be all spaces or dots
 */

public class DomainName extends ConstraintImpl {

    /* Constants */
    protected  static String LEADING_CHARS = "\\\\";
    protected  static String INVALID_CHARS = "\"/\\[]:;|=,+*?<>";
    protected  static String MAX_LENGTH = "15";



    /* Constructor */
    public DomainName() {

    }



    /**
     * Validates the syntax of the input for domain name violations
     *
     * @param  input A domain name
     * @param  param optional param
     * @return true if the input follows the syntax limitations of a domain name
     */
    public boolean isValid(String input, String param) {

        boolean check = true;

        // A null param throws here. Any value other than "true" turns the whole check off.
        if (param.equalsIgnoreCase("true")) {

            // check if the input is null or empty (which means no constraint)
            if (input == null ||
                input.trim().equals("")) {
                // Empty or blank input passes, leaving presence to the Required constraint.
                return check;
            }

            // Trimming the input
            input = input.trim();

            // check if it is accompanied by the leading characters
            if (!(input.startsWith(LEADING_CHARS))) {
                setMessageCode(ConstraintFactory.INVALID_SYNTAX);
                check = false;
                return check;
            }

            // Acquire only the suffix after the leading characters
            input = input.substring(2, input.length());

            // check if it exceeds maximum length
            if (exceedsMaxLength(input)) {
                Object values[] = {MAX_LENGTH};
                setMessageCode(ConstraintFactory.LENGTH_SHOULD_NOT_EXCEED);
                setValues(values);
                check = false;
                return check;
            }

            // check if it contains invalid characters
            if (containsInvalidChars(input)) {
                setMessageCode(ConstraintFactory.CONTAINS_INVALID_CHARS);
                check = false;
                return check;
            }


            // check if it only consists of periods or spaces

            if (isAllSpace(input) || isAllDots(input)) {
                setMessageCode(ConstraintFactory.INVALID_SYNTAX);
                check = false;
                return check;
            }

        }
        return check;
    }




    /**
     * Checks if the input exceeds the maximum length for a computer name
     *
     * @param  input An input to be checked against the maximum length
     * @return true if the input is longer than 15 characters
     */
    public boolean exceedsMaxLength(String input) {
        boolean result = false;

        // The limit is hard-coded and must stay in step with MAX_LENGTH, which is only used for
        // the message text.
        if (input.length() > 15) {
            return true;
        }

        return result;
    }

    /**
     * Checks if contains invalid characters
     *
     * @param  input An input to be checked with the allowable chars
     * @return true if the input has invalid characters hence not following the syntax for domain name
     */
    public boolean containsInvalidChars(String input) {
        InvalidChars invalidChars = new InvalidChars();
        boolean result = false;
        // The result is inverted because InvalidChars.isValid returns true when no listed
        // character is present.
        result = invalidChars.isValid(input, INVALID_CHARS);
        if (result)
            return false;
        else
            return true;
    }

    /**
     * Checks if the user input for domain name is full of spaces
     *
     * @param  input a user input
     * @return true if the input is full of spaces
     */
    public boolean isAllSpace(String input) {
        boolean result = false;
        Required reqd = new Required();
        // Only the ' ' character counts, not tabs; an empty string returns true.
        result = reqd.isEmptySpaces(input);
        return result;
    }

    /**
     * Checks if input is all dots
     *
     * @param   input String representing computername only
     * @return  true if it is all dots
     */
    public boolean isAllDots(String input) {
        boolean result = true;
        int length = input.length();

        // An empty string returns true.
        for (int i = 0; i < length; i++) {
            char thisChar = input.charAt(i);
            if (thisChar != '.') {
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
        return 109;
    }

    public String getTypeName() {
        return "DOMAIN_NAME" ;
    }
}
