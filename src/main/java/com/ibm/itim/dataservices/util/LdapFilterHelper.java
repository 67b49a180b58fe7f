package com.ibm.itim.dataservices.util;

/**
 * This Class helps in creating the Ldap Search Filter.
 */

public class LdapFilterHelper {

    /*  Hidden Constructor  */
    private LdapFilterHelper() {
    }

    /*
	 * This method takes a String parameter and replaces the special characters given below.
	 * it replaces '\' with "\5C" , '(' with "\28" , ')' with "\29" and '*' with '\2A'.
	 *@param newStr String to be escaped.
     */
    public static String escapeSpecialCharactersForLDAPSearchFilter(String newStr) {

        StringBuffer str = new StringBuffer();
        // A null argument fails here with NullPointerException.
        int len = newStr.length();
        char ch;

        for (int i = 0; i < len; i++) {

            ch = newStr.charAt(i);

            // Only backslash, parentheses and asterisk are escaped, e.g. "a(b)*" becomes
            // "a\28b\29\2A"; every other character, NUL included, passes through unchanged.
            switch (ch) {
            case '\\':
                str.append("\\5C");
                break;
            case '(':
                str.append("\\28");
                break;
            case ')':
                str.append("\\29");
                break;
            case '*':
                str.append("\\2A");
                break;
            default:
                str.append(ch);
                break;
            }

        }
        return str.toString();
    }
}
