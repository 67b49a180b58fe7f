package com.ibm.itim.common.formModel.constraints;

import gnu.regexp.RE;
import gnu.regexp.REException;
import gnu.regexp.RESyntax;

/**
 * IPv6 refers to Internet Protocol Version 6. This is used to validate
 * the input string representing an IP address.
 * <P>
 * Parameters - none
 */

public class IPV6 extends ConstraintImpl {

    /**
     * Validates the input string against IPv6 syntax.  Should comply with the following syntax:
     * <LI>  8 groups of 4 hexadecimals
     * <LI> the preferred form is x:x:x:x:x:x:x:x, where the 'x's are the hexadecimal values of the eight 16-bit pieces of the 128-bit address.
     *   However, compressibility is possible for successive groups of zeros.  Double colon (::) is used to present this case.
     * @param input the string that is expected to be a valid IPv6 address format.
     * @param param an optional parameter enabling this constraint (paramterize or not.  Not necessary)
     * @return  true if the input (and parameter) passes the constraint.
     */
    public boolean isValid(String input, String param) {
        // A null param throws here; any value other than "true" accepts every input.
        if (param.equalsIgnoreCase("true")) {
            boolean check = true;

            // The dots are unescaped, so they match any character. This pattern is never used.
            String IPv4address = "(\\d{1,3}).(\\d{1,3}).(\\d{1,3}).(\\d{1,3})";
            String hex4 = "[[:xdigit:]]{1,4}";
            String hexseq = new StringBuffer().append(hex4)
                                    .append("(:").append(hex4)
                                    .append(")*").toString();
            // The alternatives are "seq::seq?", "::seq?" and "seq", so at most one "::" is
            // accepted.
            String hexpart = new StringBuffer().append(hexseq)
                                     .append("::(").append(hexseq)
                                     .append(")?|::(").append(hexseq)
                                     .append(")?|").append(hexseq)
                                     .toString();

            try {
                RE reg = null;
                RESyntax res = new RESyntax(RESyntax.RE_SYNTAX_PERL5_S);
                res.set(RESyntax.RE_CHAR_CLASSES);

                // check if there are any ipv4 involved in the user input
                int lastComma = input.lastIndexOf(':');
                int firstPeriod = input.indexOf('.');
                boolean someIpv4 = (lastComma != -1) && (firstPeriod != -1);
                if (someIpv4 && (lastComma < firstPeriod)) {
                    // ipv4 involved; check if we need to do hex4 ':' or '::'
                    if (lastComma > 0 && input.charAt(lastComma-1) == ':') {
                        // the user input contains both 'seq ::' 'apart_ipv4'
                        reg = new RE(hexseq, 0, res);
                        // This drops both colons of "::" before matching the leading hex groups.
                        check = reg.isMatch(input.substring(0, lastComma-1));
                        if (check) {
                            check = (new IPV4()).isValid(
                                    input.substring(lastComma+1), param);
                        }
                    } else {
                        // the use input contains both 'part :' 'apart_ipv4'
                        reg = new RE(hexpart, 0, res);
                        check = reg.isMatch(input.substring(0, lastComma));
                        if (check) {
                            check = (new IPV4()).isValid(
                                    input.substring(lastComma+1), param);
                        }
                    }
                } else {
                    // no ipv4 involved;
                    reg = new RE(hexpart, 0, res);
                    check = reg.isMatch(input);
                }

                // If the IPv6 forms fail, a plain IPv4 address is accepted, and any IPV4 range
                // message is replaced.
                if (!check) {
                    // try to pass the re's as ipv4 address
                    check = (new IPV4()).isValid(input, param);
                    if (!check)
                        setMessageCode(ConstraintFactory.INVALID_IPV6_FORMAT);
                }

                return check;
            } catch (REException e) {

                System.out.println("Wrong pattern used in IPv6 checking");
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
        return 108;
    }

    public String getTypeName() {
        return "IPV6" ;
    }
}
