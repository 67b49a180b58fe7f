/*
 * Shared constants for the DN parser: state codes that say where parseDN is within a type, a value
 * or an escape, and the characters it tests for. DNParserImpl and DNUtilities implement this
 * interface so they can use the names without qualifying them.
 */
package com.ibm.ldap.util;

/**
 * <p>
 *
 * Interface containing the defines which are used
 * the by DNParsers.
 *
 * <p>
 *
 *
 */

interface DNParserDefines  {

  /*
    STATES used by the parser.
  */

  static final int BEFOREATTRTYPE = 0;
  static final int INATTRTYPE = 1;
  static final int INOIDDIGIT = 2;
  static final int INDIGITS = 3;
  static final int AFTERATTRTYPE = 4;
  static final int BEFOREATTRVALUE = 5;
  static final int INATTRVALUE = 6;
  static final int INQUOTES = 7;
  static final int INHEXCHAR = 8;
  static final int INHEXSTRING = 9;
  static final int INESCPAIR = 10;
  static final int BEFORESEPARATOR = 11;
  /**
   * Matches the case -1 label in parseDN, so once it is set every remaining character is skipped
   * and the DN ends up marked invalid.
   */
  static final int INVALID = -1;

  /*
   special characters for parsing
  */

  static final char POUND_SIGN = '#';
  static final char BACKSLASH = '\\';
  static final char EQUALS = '=';
  static final char LESS_THAN = '<';
  static final char GREATER_THAN = '>';
  static final char COMMA = ',';
  static final char SEMICOLON = ';';
  static final char PLUS = '+';
  static final char MINUS = '-';
  static final char DOUBLEQUOTE = '"';
  static final char SPACE = ' ';
  static final char NEWLINE = '\n';
  static final char TAB = '\t';
  static final char RETURN = '\r';

  /*
   message strings.
  */

  static final String MSG_INVALID = new String("INVALID INPUT.");
}
