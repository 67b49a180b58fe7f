package com.ibm.itim.common.formModel.constraints;

/**
 * Makes sure the input is an e-mail address: a local part, one "@" and a domain of
 * at least two labels, with no white space.
 * <P>
 * Parameters - "true" turns the check on
 */
public class EMail extends ConstraintImpl {

    /**
     * Validates the syntax of an e-mail address. An empty input passes; presence is
     * left to the Required constraint.
     */
    public boolean isValid(String input, String param) {
        // A null param throws NullPointerException. Any value other than "true" (case ignored)
        // turns the check off.
        if (param.equalsIgnoreCase("true")) {
            if (input == null || input.equals(""))
                return true;

            int at = input.indexOf('@');
            String domain = at < 0 ? "" : input.substring(at + 1);
            boolean check = at > 0 && domain.indexOf('@') < 0
                    && domain.indexOf('.') > 0 && !domain.endsWith(".")
                    && domain.indexOf("..") < 0;
            // Stops at the first white space, and is skipped when the syntax check already failed.
            for (int i = 0; check && i < input.length(); i++) {
                if (Character.isWhitespace(input.charAt(i)))
                    check = false;
            }
            if (!check) {
                setMessageCode(ConstraintFactory.INVALID_EMAIL_FORMAT);
                return false;
            }
        }
        return true;
    }

    public int getTypeCode() {
        return ConstraintFactory.EMAIL;
    }

    public String getTypeName() {
        return ConstraintFactory.TYPE_EMAIL;
    }
}
