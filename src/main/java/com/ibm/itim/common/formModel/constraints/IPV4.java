package com.ibm.itim.common.formModel.constraints;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

import java.util.StringTokenizer;

/**
 * IPv4 refers to Internet Protocol Version 4. This is used to validate
 * the input string representing an IP address.
 * <P>
 * Parameters - none
 */

public class IPV4 extends ConstraintImpl {

    /**
     * Validates the input string against IPv4 syntax.  Should comply with the following syntax:
     * <LI> Must be represented by 4 different parts, each representing the decimal value ranging from 0-255 inclusive
     * <LI> Each part is separated by a period (.)
     *
     * @param input the string that is expected to be a valid IPv4 address format.
     * @param param an optional parameter enabling this constraint (paramterize or not.  Not necessary)
     * @return  true if the input (and parameter) passes the constraint.
     */
    public boolean isValid(String input, String param) {
        // A null param throws here; any value other than "true" accepts every input.
        if (param.equalsIgnoreCase("true")) {
            boolean check = true;

            String IPv4address = "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})";
            try {
                RE reg = null;
                // set(2) is made on a private copy, not on the shared RE_SYNTAX_PERL5_S object.
                RESyntax res = new RESyntax(RESyntax.RE_SYNTAX_PERL5_S);
                res.set(RESyntax.RE_CHAR_CLASSES);
                reg = new RE(IPv4address, 0, res);


                // isMatch must match the whole string, and each part has one to three digits. The
                // range is checked below.
                check = reg.isMatch(input);

                if (!check)
                    setMessageCode(ConstraintFactory.INVALID_IPV4_FORMAT);
                else {
                    java.util.StringTokenizer st = new StringTokenizer(input,".");
                    while (st.hasMoreTokens()) {
                        if (Integer.parseInt(st.nextToken()) > 255)
                            check =false;
                    }
                    if (!check)
                        setMessageCode(ConstraintFactory.INVALID_IPV4_RANGE);
                }

                return check;
            } catch (REException e) {

                System.out.println("Wrong pattern used in IPv4 checking");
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
        return 107;
    }

    public String getTypeName() {
        return "IPV4" ;
    }
}
