/*
 * Static tests on single characters that the DN parser uses to find separators, characters that
 * must be escaped, and hex digits. Each one looks only at its argument and keeps no state.
 */
package com.ibm.ldap.util;

/**
 * <p>
 *
 * Class containing several utility methods
 * used by DN handling methods.
 *
 * <p>
 *
 */

class DNUtilities implements DNParserDefines {

  public DNUtilities() {

  }

  public static boolean isSeparator(char inputChar) {
    return ((inputChar == COMMA) ||
            (inputChar == SEMICOLON) ||
            (inputChar == PLUS));
  }

  public static boolean canEscape(char inputChar) {
    // Adds whitespace to the needEscape set. The parser also allows '=' as an escaped character on
    // its own.
    return ((needEscape(inputChar)) || (Character.isWhitespace(inputChar)));
  }

  public static boolean needEscape(char inputChar) {

            // The separators ',', ';' and '+' are part of this set, so the parser checks
            // isSeparator first.
            return ((inputChar == BACKSLASH)    ||
                    (inputChar == DOUBLEQUOTE)  ||
                    (inputChar == GREATER_THAN) ||
                    (inputChar == LESS_THAN)    ||
                    (inputChar == COMMA )       ||
                    (inputChar == SEMICOLON)    ||
                    (inputChar == PLUS)         ||
                 (inputChar == POUND_SIGN));

  }

  public static boolean isSpecial(char inputChar) {

            return ((inputChar == BACKSLASH)    ||
                    (inputChar == DOUBLEQUOTE)  ||
                    (inputChar == GREATER_THAN) ||
                    (inputChar == LESS_THAN)    ||
                    (inputChar == COMMA )       ||
                    (inputChar == SEMICOLON)    ||
                    (inputChar == PLUS)         ||
                 (inputChar == POUND_SIGN));

  }


  public static boolean isHex(char inputChar) {
      boolean returnValue = false;

    try {
        // parseInt with radix 16 accepts 0-9, a-f and A-F. A lone '+' or '-' throws
        // NumberFormatException, so signs count as not hex.
        Integer.parseInt((new Character(inputChar)).toString(), 16);

        returnValue = true;
    }
    catch (NumberFormatException toCatch){
      returnValue = false;
    }

    return returnValue;
  }


}
