package com.ibm.itim.common.formModel.constraints;

/**
 * Makes sure the input contains no white space.
 * <P>
 * Parameters - "true" turns the check on
 */
public class NoWhiteSpace extends ConstraintImpl {

    public boolean isValid(String input, String param) {
        // A null param throws NullPointerException. A null input passes, and so does an empty one
        // because the loop never runs. Example: "a b" fails.
        if (param.equalsIgnoreCase("true") && input != null) {
            for (int i = 0; i < input.length(); i++) {
                if (Character.isWhitespace(input.charAt(i))) {
                    setMessageCode(ConstraintFactory.SHOULD_NOT_CONTAIN_SPACE);
                    return false;
                }
            }
        }
        return true;
    }

    public int getTypeCode() {
        return ConstraintFactory.NO_WHITE_SPACE;
    }

    public String getTypeName() {
        return ConstraintFactory.TYPE_NO_WHITE_SPACE;
    }
}
