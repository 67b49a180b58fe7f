/*
 * Parses RFC 2253 style DN strings into DN objects, one character at a time, with a state machine,
 * and builds the other DN operations on top of it. isDN, createDN and addRDNtoDN all go through
 * parseDN. isDescendant and getRDNWithinDN work only on a DN's string and RDN list. Most public
 * methods catch RuntimeException and return a fallback (false, an empty DN or an empty RDN).
 * createRFCDN and separateDN have no such guard and call straight through to the DN.
 */
package com.ibm.ldap.util;

import java.util.ArrayList;

/**
 * <p>
 *
 * Class containing the methods necessary
 * to work with RFC 2253 DNs.
 *
 * <p>
 *
 */

class DNParserImpl
    implements DNParserInterface, DNParserDefines {

  /**
   * The class has no fields and parseDN keeps its state in locals, so the one instance that
   * DNParserFactory creates can be shared between calls.
   */
  protected DNParserImpl() {

  }

  /**
   *
   * Indicates if the name provided is an RFC2253 DN.
   *
   * @return true if the name is an RFC 2253 DN, false if it is not.
   *
   */

  public boolean isDN(
                     String inputName) {
    boolean returnValue = true;

    try {
        // Only a null name fails here, and that ends in false. An empty or all-whitespace string
        // passes, and parseDN marks it valid because the state stays BEFOREATTRTYPE with nothing
        // left after trim.
        validateDN(inputName);

        /*
         toUse is just used to check validity, the rest of the data is
          not used.
        */

        DN toUse = parseDN(inputName);

        returnValue = toUse.getValid();

    } catch (RuntimeException toCatch) {

        returnValue = false;
    }

    return returnValue;

  }

  /**
   *
   * Indicates if the childDN is a descendant of
   * the parentDN.
   *<p>
   *
   * @return true if the childDN is a descendant of
   * the parentDN, false if it is not.
   *
   */

  public boolean isDescendant(
               DN inputChildDN,
               DN inputParentDN) {
    boolean returnValue = true;

    try {
      String parsedChildDN = inputChildDN.getDN();
      String parsedParentDN = inputParentDN.getDN();
      // This is a plain case-insensitive suffix test on the getDN strings, so equal DNs count as
      // descendants. For example, a child "cn=Al,ou=Sales" and a parent "OU=sales" give true.
      if (parsedChildDN.toLowerCase().endsWith(parsedParentDN.toLowerCase())){
        returnValue = true;
      }
      else {
        returnValue = false;
      }
    } catch (RuntimeException toCatch) {

        // A null child or parent throws NullPointerException on getDN, which ends up here as
        // false.
        returnValue = false;
    }

    return returnValue;
  }

  /**
   *
   * Returns the RFC 2253 RDN, as a RDN object, at the
   * input level.
   *
   * @return RFC 2253 DN that is at the input level.
   * If inputLevel is out of range then an empty RDN
   * is returned.
   *
   */

  public RDN getRDNWithinDN(
       DN inputDN,
       int inputLevel) {
    RDN returnValue = null;

    try {
      // Accepts levels 0 to size-1. For a list of 3 RDNs, a level of 3 or -1 throws, and the catch
      // below returns an empty RDN.
      validateIndex(inputLevel, inputDN.getRDNList().size());

      ArrayList ofRDN = inputDN.getRDNList();

      returnValue = (RDN)ofRDN.get(inputLevel);

    } catch (RuntimeException toCatch) {

        returnValue = new RDN();
    }

    return returnValue;
  }

  /**
   *
   * Creates a RFC 2253 compliant DN string from the
   * DN object passed in.
   *
   * @return RFC2253 compliant DN.
   *
   */

  public String createRFCDN(DN inputDN) {
    String returnValue = "";

      // There is no try block, so a null DN throws NullPointerException to the caller instead of
      // returning the empty string.
      returnValue = inputDN.getDN();

    return returnValue;

  }

  /**
   *
   * Creates a DN object from an RFC compliant DN string.
   *
   * @return DN object.
   * Empty DN if not valid,
   * or conversion fails.
   *
   */

  public DN createDN(
                    String inputName
    ) {
    DN returnValue = null;

    try {

      validateDN(inputName);

      returnValue = parseDN(inputName);

      // An invalid parse is swapped for a fresh DN, so callers never see the partly filled DN that
      // parseDN builds for bad input.
      if (returnValue.getValid() == false) {
         returnValue = new DN();
      }
    } catch (RuntimeException toCatch) {

        returnValue = new DN();
    }

    return returnValue;

  }

  /**
   * Separates the DN into an ArrayList of RDN Objects.
   *<p>
   * Separates the DN into an ArrayList of RDN Objects.
   *
   * @param inputDN to be separated.
   *
   * @return an ArrayList of RDN Objects.
   *
   */

  public ArrayList separateDN(DN inputDN) {
    // Delegates to the DN's own list with no null check.
    return inputDN.getRDNList();
  }

  /**
   * Adds the given RDN to the top of the given DN
   * @param inputRDN an RDN object to be added to the given DN
   * @param inputDN the DN object to get the given RDN added to
   *
   * @return a DN object based on the combination of the input RDN added
   * to the given DN object.
   */

  public DN addRDNtoDN(
                      RDN inputRDN,
                      DN inputDN ) {

    DN returnValue = null;

    try {

      // Joins the two as text and reparses: "cn=a" and "ou=b" become "cn=a,ou=b". Unlike createDN,
      // an invalid result is returned as parsed and not replaced with an empty DN.
      returnValue = parseDN(inputRDN.getRDN()+ COMMA +inputDN.getDN());

    } catch (RuntimeException toCatch) {

      returnValue = new DN();
    }

    return returnValue;

  }

  /*
   private methods.
  */

  private void validateDN(String inputName) throws RuntimeException {
    // Rejects only null. Empty and blank names go on to parseDN.
    if (inputName == null) {
      throw new RuntimeException(MSG_INVALID);
    }
  }

  private void validateIndex(int inputIndex, int inputSize) throws RuntimeException {
    // The valid range is 0 up to but not including inputSize.
    if ((inputIndex < 0) || (inputIndex >= inputSize)) {
      throw new RuntimeException(MSG_INVALID);
    }
  }

  /**
   * Type characters are lowercased into the DN's current attribute type, and value characters are
   * appended to the current value. '+' commits one type/value pair within the same RDN. ',' or ';'
   * also commits the RDN. prevState records which value state to return to after an escape or a
   * hex pair.
   */
  private DN parseDN(String inputName) {

    int state = BEFOREATTRTYPE;

    int prevState = BEFOREATTRTYPE;

    DN returnValue = new DN();

    char chari;

        // inputName is not checked for null here; callers run validateDN first.
        int inputNameLength = inputName.length();

        for(int i = 0; i < inputNameLength; i++) {

                chari = inputName.charAt(i);

                switch(state) {

                       case -1:

                               break;

                    case BEFOREATTRTYPE:

                               // Whitespace before a type, including after a separator, is skipped
                               // and not stored.
                               if(Character.isWhitespace(chari)) {
                                  break;
                               }
                               else if(Character.isDigit(chari)) {
                                       returnValue.addCharacterToAttributeType(chari);
                                       state = INDIGITS;
                                       break;
                               } else if((inputNameLength) > (i+3)) {
                                       if (inputName.substring(i, i+4).equalsIgnoreCase("OID.")) {
                                          for (int j = i; j <= i+3; j++) {
                                              returnValue.addCharacterToAttributeType(
                                                  Character.toLowerCase(
                                                              inputName.charAt(j)));
                                          }

                                          i+=3;

                                          state = INOIDDIGIT;
                                          break;
                                       }
                               } if(Character.isLetter(chari)) {
                                       returnValue.addCharacterToAttributeType(Character.toLowerCase(chari));

                                       state = INATTRTYPE;
                                       break;
                                }
                                // Anything else, such as a leading '=' or '+', rejects the whole
                                // name.
                                state = INVALID;
                                break;

                case INATTRTYPE:

                               if(Character.isLetterOrDigit(chari) || chari == MINUS) {
                                       returnValue.addCharacterToAttributeType(Character.toLowerCase(chari));

                                       state = INATTRTYPE;
                                       break;
                               } else if (inputName.charAt(i) == EQUALS) {
                                       state = BEFOREATTRVALUE;
                                       break;
                               }

                               state = AFTERATTRTYPE;
                               break;

                case INOIDDIGIT:

                               // A digit must follow "OID." and each '.', so "2..5" and "2.=x" are
                               // invalid.
                               if(Character.isDigit(chari)) {
                                       returnValue.addCharacterToAttributeType(chari);

                                       state = INDIGITS;
                                       break;
                               }

                               state = INVALID;
                               break;

                case INDIGITS:

                               if((chari == '.')) {
                                       returnValue.addCharacterToAttributeType(chari);
                                       state = INOIDDIGIT;
                                       break;
                               } else if (chari == EQUALS) {
                                       state = BEFOREATTRVALUE;
                                       break;
                               }
                               else if((Character.isDigit(chari))) {
                                       returnValue.addCharacterToAttributeType(chari);
                                       break;
                               }
                               // A space after the digits moves on, and only more whitespace or
                               // '=' may follow.
                               state = AFTERATTRTYPE;
                               break;

                case AFTERATTRTYPE:

                               if(chari == EQUALS) {
                                       state = BEFOREATTRVALUE;
                                       break;
                               } else if(Character.isWhitespace(chari)) {
                                       break;
                               }

                               state = INVALID;
                               break;

                case BEFOREATTRVALUE:

                               // Whitespace between '=' and the value is skipped and not stored.
                               if(Character.isWhitespace(chari)) {
                                  break;
                               }
                               else if(chari == DOUBLEQUOTE) {
                                       returnValue.addCharacterToAttributeValue(chari);

                                       state = INQUOTES;
                                       break;
                               } else if(chari == POUND_SIGN) {
                                       returnValue.addCharacterToAttributeValue(chari);

                                       state = INHEXSTRING;
                                       break;
                               } else if(chari == BACKSLASH) {
                                       returnValue.addCharacterToAttributeValue(chari);

                                       prevState = INATTRVALUE;
                                       state = INESCPAIR;
                                       break;
                               } else if(DNUtilities.needEscape(chari)) {
                                       state = INVALID;
                                       break;
                               }

                               returnValue.addCharacterToAttributeValue(chari);

                               state = INATTRVALUE;
                               break;

                case INATTRVALUE:

                               if(chari == BACKSLASH) {
                                       returnValue.addCharacterToAttributeValue(chari);

                                       prevState = INATTRVALUE;
                                       state = INESCPAIR;
                                       break;
                               } else if(DNUtilities.isSeparator(chari)) {
                                       if (chari == COMMA || chari == SEMICOLON) {
                                          returnValue.commitAttributeTypeAndValue(false);
                                          returnValue.commitRDN();
                                       }
                                       else {

                                          returnValue.commitAttributeTypeAndValue(false);
                                       }

                                       state = BEFOREATTRTYPE;
                                       break;
                               } else if((chari == '#') && (state == INATTRVALUE)) {
                                       returnValue.addCharacterToAttributeValue(chari);

                                       state = INATTRVALUE;
                                       break;
                               } else if(DNUtilities.needEscape(chari)) {

                                       state = INVALID;
                                       break;
                               }

                               returnValue.addCharacterToAttributeValue(chari);

                               state = INATTRVALUE;
                               break;

                case INQUOTES:

                               // Inside quotes every character except '\' and '"' is stored as is,
                               // separators included. An escape returns here through prevState.
                               if(chari == BACKSLASH) {
                                    returnValue.addCharacterToAttributeValue(chari);

                                    prevState = INQUOTES;
                                    state = INESCPAIR;
                                    break;
                               } else if(chari == DOUBLEQUOTE) {
                                    returnValue.addCharacterToAttributeValue(chari);

                                    // After the closing quote, only whitespace or a separator may
                                    // follow.
                                    state = BEFORESEPARATOR;
                                    break;
                            }

                            returnValue.addCharacterToAttributeValue(chari);

                            state = INQUOTES;
                            break;

                case INHEXCHAR:

                               // This is the second digit of a hex pair. In "\4a", '\' leads to
                               // INESCPAIR, '4' to INHEXCHAR, and 'a' returns to prevState.
                               if(DNUtilities.isHex(chari)) {
                                       returnValue.addCharacterToAttributeValue(Character.toLowerCase(chari));

                                       state = prevState;
                                       break;
                               }
                               state = INVALID;
                               break;

                case INHEXSTRING:

                               // A hex string ends at a separator, or at whitespace, which then
                               // allows only a separator to follow.
                               if(DNUtilities.isSeparator(chari)) {
                                          returnValue.commitAttributeTypeAndValue(false);
                                          if (chari == COMMA || chari == SEMICOLON) {
                                             returnValue.commitRDN();
                                          }
                                          state = BEFOREATTRTYPE;
                                          break;
                               }
                               else if(Character.isWhitespace(chari)) {
                                       state = BEFORESEPARATOR;
                                       break;
                               } else if(DNUtilities.isHex(chari)) {
                                       returnValue.addCharacterToAttributeValue(Character.toLowerCase(chari));

                                       // Hex digits after '#' are taken in pairs, so "#04" ends
                                       // back in INHEXSTRING and "#0" ends in INHEXCHAR, which is
                                       // invalid.
                                       prevState = INHEXSTRING;
                                       state = INHEXCHAR;
                                       break;
                               }
                               state = INVALID;
                               break;

                case INESCPAIR:

                               // A hex digit starts a two-digit pair. A special character,
                               // whitespace or '=' is a complete one-character escape. Any other
                               // character, such as in "\x", rejects the name. Lowercasing changes
                               // only hex letters: "\4A" is stored as "\4a".
                               if(DNUtilities.isHex(chari)) {
                                       returnValue.addCharacterToAttributeValue(Character.toLowerCase(chari));

                                       state = INHEXCHAR;
                                       break;
                               } else if (DNUtilities.canEscape(chari) || chari == EQUALS) {

                                       returnValue.addCharacterToAttributeValue(Character.toLowerCase(chari));

                                       state = prevState;
                                       break;
                               }
                               state = INVALID;
                               break;

                case BEFORESEPARATOR:

                               // Whitespace after a quoted value or hex string is skipped until
                               // the separator.
                               if(Character.isWhitespace(chari)) {
                                       break;
                               } else if(DNUtilities.isSeparator(chari)) {
                                          returnValue.commitAttributeTypeAndValue(false);
                                          if (chari == COMMA || chari == SEMICOLON) {
                                             returnValue.commitRDN();
                                          }

                                          state = BEFOREATTRTYPE;
                                          break;
                               }

                               state = INVALID;
                               break;

                default:

                               // Any state without its own case is treated as invalid.
                               state = INVALID;
                               break;

                }

        }

    // Input ending in the middle of a type, right after "=", between hex digits, inside quotes,
    // inside an escape or right after a separator is invalid; ending in a hex string passes.
    if ((state == INHEXCHAR) ||
        (state == INQUOTES) ||
        (state == INESCPAIR) ||
        ((state == BEFOREATTRTYPE) && (inputName.trim().length() > 0)) ||
        (state == INATTRTYPE) ||
        (state == INOIDDIGIT) ||
        (state == INDIGITS) ||
        (state == AFTERATTRTYPE) ||
        (state == BEFOREATTRVALUE) ||
        (state == INVALID)){

      // The flag is set from the state after the last character, before the final commits below.
      returnValue.setValid(false);
    }
    else {
      returnValue.setValid(true);
    }

    // The last type/value pair and RDN have no trailing separator, so they are committed here.
    // This also runs for invalid input, which is why createDN throws such a DN away.
    returnValue.commitAttributeTypeAndValue(false);

    returnValue.commitRDN();

    return returnValue;

  }
}
