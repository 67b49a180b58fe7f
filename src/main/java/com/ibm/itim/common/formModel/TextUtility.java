package com.ibm.itim.common.formModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *  Helpers for escaping and unescaping special characters in text.
 */
public class TextUtility {

    public static final String ENROLE_UI = "enrole.ui";

    public static final String CHAR_PROP_PREFIX = "charmap.";

    // delimiter between a character and its character reference in a
    // character map entry
    public static final String DELIM = "$";

    public static final String AMP = "&";

    public static final String QUOTE = "\"";

    public static final String GT = ">";

    public static final String LT = "<";

    public static final String EQUALS = "=";

    public static final char CR = '\r';

    public static final char LF = '\n';

    public static final String ZWNJ = "&zwnj;";

    public static final String ZWJ = "&zwj;";

    public static final String LRM = "&lrm;";

    public static final String RLM = "&rlm;";

    // Character References
    public static final String AMP_REF = "&amp;";

    public static final String QUOTE_REF = "&quot;";

    public static final String GT_REF = "&gt;";

    public static final String LT_REF = "&lt;";

    public static final String EQUALS_REF = "&#61;";

    public static final String CR_REF = "&#013;";

    public static final String LF_REF = "&#010;";

    public static final String ZWNJ_REF = "&amp;zwnj;";

    public static final String ZWJ_REF = "&amp;zwj;";

    public static final String LRM_REF = "&amp;lrm;";

    public static final String RLM_REF = "&amp;rlm;";

    public final static String QUOTATION_REGEX = "\\Q\\E";

    /**
     * escape the special character in the specified Form Builder Data Source or
     * Form tree according to the character map
     * 
     * @param text
     *            the specified text which need to be escaped
     * @param sourceTree -
     *            true: for FBDSTree translate to file Text false: for File Text
     *            translate to tree
     * @return string with escaped characters
     */
    static public String escapeText(String text, boolean sourceTree) {

        // With the empty map below the loop in parseForCharactersToEscape never runs, so the text
        // comes back unchanged; any exception also falls back to the input.
        String escapedText = text;
        try {
            // no character mappings are loaded
            Map characterMap = new HashMap();

            escapedText = parseForCharactersToEscape(text, characterMap,
                    sourceTree);
        } catch (Exception exc) {
            // fall back to the original text
        }
        return escapedText;

    }

    /**
     * 
     * unescape the special character in the specified text (file text to
     * tree direction) according to the character map
     * 
     * @param text
     *            the specified text which need to be unescaped
     * @return string with unescaped characters
     */
    static public String unescapeText(String text) {
        // Same as escapeText with sourceTree false, so each map entry is applied
        // reference-to-character.
        return escapeText(text, false);
    }

    /**
     * Parse the text string to check for escaped characters. Base on the
     * sourceTree(true:FBDSTree-> File;false:File ->FBDSTree) convert the
     * character and the escaped character mutually
     * 
     * @param text
     *            the text to be checked
     * @param characterMap
     *            map with key and change string
     * @param sourceTree
     *            convert direction indicator
     * @return converted text string
     */
    public static String parseForCharactersToEscape(String text,
            Map characterMap, boolean sourceTree) {

        // Each map value is a DELIM-separated list of alternating character and reference, for
        // example "<$&lt;$>$&gt;". An odd token count makes the second nextToken throw
        // NoSuchElementException. Entries are applied in HashMap iteration order, which is
        // unspecified.
        String nextXML = text;

        Set keySet = characterMap.keySet();

        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            String charMap = (String) characterMap.get(key);

            StringTokenizer tokenizer = new StringTokenizer(charMap, DELIM);
            while (tokenizer.hasMoreTokens()) {

                String character = tokenizer.nextToken();
                String characterReference = tokenizer.nextToken();
                // true replaces characters with references; false replaces references with
                // characters.
                if (sourceTree) {
                    nextXML = escapeCharacter(nextXML, character,
                            characterReference);
                } else {
                    nextXML = escapeCharacter(nextXML, characterReference,
                            character);
                }
            }
        }

        return nextXML;
    }

    /**
     * Returns null and "" unchanged. Example: "a<b" becomes "a&lt;b". Ampersands are escaped
     * first, so the & of references added by later steps is not escaped again.
     */
    public static String escapeSpecialCharacters(String value) {
        if (value != null && value.length() > 0) {

            if (value.indexOf(AMP) != -1) {
                value = escapeCharacter(value, AMP, AMP_REF);
            }

            if (value.indexOf(QUOTE) != -1) {
                value = escapeCharacter(value, QUOTE, QUOTE_REF);
            }

            if (value.indexOf(GT) != -1) {
                value = escapeCharacter(value, GT, GT_REF);
            }

            if (value.indexOf(LT) != -1) {
                value = escapeCharacter(value, LT, LT_REF);
            }

            if (value.indexOf(EQUALS) != -1) {
                value = escapeCharacter(value, EQUALS, EQUALS_REF);
            }

            if (value.indexOf(CR) != -1) {
                value = escapeCharacter(value, CR + "", CR_REF);
            }

            if (value.indexOf(LF) != -1) {
                value = escapeCharacter(value, LF + "", LF_REF);
            }

            // A CRLF pair collapses to a single LF reference: "x\r\ny" ends as "x&#010;y".
            // Unescaping then yields "x\ny", so the CR does not come back.
            if (value.indexOf("&#013;&#010;") != -1) {
                value = replaceLiteral(value /* source */,
                                        /* original */"&#013;&#010;",
                                         /* replacement */"&#010;");
            }
        }
        return value;
    }

    /**
     * Replaces only the seven references escapeSpecialCharacters emits, in this order; any other
     * entity passes through unchanged.
     */
    public static String unEscapeSpecialCharacters(String value) {
        if (value != null && value.length() > 0) {
            if (value.indexOf(AMP_REF) != -1) {
                value = unEscapeCharacter(value, AMP_REF, AMP);
            }

            if (value.indexOf(QUOTE_REF) != -1) {
                value = unEscapeCharacter(value, QUOTE_REF, QUOTE);
            }

            if (value.indexOf(GT_REF) != -1) {
                value = unEscapeCharacter(value, GT_REF, GT);
            }

            if (value.indexOf(LT_REF) != -1) {
                value = unEscapeCharacter(value, LT_REF, LT);
            }

            if (value.indexOf(EQUALS_REF) != -1) {
                value = unEscapeCharacter(value, EQUALS_REF, EQUALS);
            }

            if (value.indexOf(CR_REF) != -1) {
                value = unEscapeCharacter(value, CR_REF, CR + "");
            }

            if (value.indexOf(LF_REF) != -1) {
                value = unEscapeCharacter(value, LF_REF, LF + "");
            }
        }
        return value;
    }

    /**
     * Plain literal replace, left to right, without overlap: every occurrence of character becomes
     * characterReference. character must be non-empty, because the loop advances by its length.
     */
    public static String unEscapeCharacter(String inputString, String character,
            String characterReference) {
        StringBuffer result = new StringBuffer();

        int startIdx = 0;
        int idxOld = 0;
        while ((idxOld = inputString.indexOf(character, startIdx)) >= 0) {

            // grab a part of input which isn't the character
            result.append(inputString.substring(startIdx, idxOld));
            // add the replacement text(character reference)
            result.append(characterReference);

            // reset the index which points at the character
            startIdx = idxOld + character.length();
        }

        result.append(inputString.substring(startIdx));

        return result.toString();
    }

    /**
     * escape the specified character associated with a given string
     * 
     * @param sourceString
     *            the string to which the search is done
     * @param character
     *            the specified character to search for and escape
     * @param characterReference
     *            the used to escape character
     * @return return the escaped string
     */
    public static String escapeCharacter(String sourceString, String character,
            String characterReference) {

        // Each occurrence is tested in turn. If it begins a known reference, or sits where
        // characterReference starts, it is kept and the search continues after it.
        // Example: ("&amp;&", "&", "&amp;") returns "&amp;&amp;".
        StringBuffer sb = new StringBuffer();
        int startIndex = 0;

        // get the length of the source string
        int sourceStringLength = sourceString.length();

        while (startIndex < sourceStringLength) {
            String remainingString = sourceString.substring(startIndex);

            int i = remainingString.indexOf(character);
            // Example of the replace path: ("<&lt;<", "<", "&lt;") gives "&lt;&lt;&lt;", because
            // the < inside no reference is replaced twice and "&lt;" is kept.
            if (i != -1 && !isStartWithCharRef(remainingString.substring(i))) {
                int n = remainingString.indexOf(characterReference);
                int oldCharLength = character.length();

                if (i != -1 & (i != n)) {

                    sb.append(remainingString.substring(0, i));
                    sb.append(characterReference);

                    // set the startIndex for the next search
                    startIndex = startIndex + i + oldCharLength;
                } else {
                    // If the character is already escaped, keep the original
                    // sub-string, and continue the search
                    int end = i + Math.max(oldCharLength, characterReference.length());
                    sb.append(remainingString.substring(0, end));
                    startIndex = startIndex + end;
                }
            }
            // keep an occurrence that begins a char reference; if none is found, copy to the end.
            else {
                int end = (i == -1) ? remainingString.length() : i + character.length();
                sb.append(remainingString.substring(0, end));
                startIndex = startIndex + end;
            }
        }
        // sb is empty only when the source is empty.
        if (sb.length() == 0) {
            // if no match is found, return the source string
            return sourceString;
        } else {
            return sb.toString();
        }

    }

    /**
     * Checks the seven references escapeSpecialCharacters produces; the bidirectional references
     * are not in this list.
     */
    static public boolean isStartWithCharRef(String string) {
        if ((string.startsWith(GT_REF)) || (string.startsWith(LT_REF))
                || (string.startsWith(AMP_REF))
                || (string.startsWith(EQUALS_REF))
                || (string.startsWith(QUOTE_REF))
                || (string.startsWith(CR_REF)) || (string.startsWith(LF_REF))) {
            return true;
        }
        return false;
    }

    /**
     * Running past the end of string makes substring throw, which counts as no match. Unlike
     * isStartWithCharRef, CR and LF references are not checked.
     */
    static public boolean isInCharRef(int index, String string) {

        try {
            String charRef = string.substring(index, index + GT_REF.length());
            if (charRef.equals(GT_REF)) {
                return true;
            }
            charRef = string.substring(index, index + LT_REF.length());
            if (charRef.equals(LT_REF)) {
                return true;
            }
            charRef = string.substring(index, index + AMP_REF.length());
            if (charRef.equals(AMP_REF)) {
                return true;
            }
            charRef = string.substring(index, index + EQUALS_REF.length());
            if (charRef.equals(EQUALS_REF)) {
                return true;
            }
            charRef = string.substring(index, index + QUOTE_REF.length());
            if (charRef.equals(QUOTE_REF)) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Escapes the specified LDAP string with ( ) * and \ characters so that the
     * resulting string can be used as a filter in an LDAP search.
     * 
     * @param newStr
     *            the string to evaluate for replacement of characters
     * 
     * @return String the LDAP string with any searchable characters escaped
     */
    public static String escapeSpecialCharactersForLDAPSearchFilter(
            String newStr) {
        // Uses hex escapes for LDAP search filters. Example: "a(b*)" becomes "a\28b\2A\29". A null
        // argument throws NullPointerException.
        StringBuffer str = new StringBuffer();
        int len = newStr.length();

        for (int i = 0; i < len; i++) {
            char ch = newStr.charAt(i);

            switch (ch) {
            case '(':
                str.append("\\28");
                break;
            case ')':
                str.append("\\29");
                break;
            case '*':
                str.append("\\2A");
                break;
            case '\\':
                str.append("\\5C");
                break;
            default:
                str.append(ch);
                break;
            }
        }
        return str.toString();
    }

    /**
     * Replace all occurrences of an original string with a given string. This
     * is the same as String.replaceAll() except that searching is literal
     * instead of regular-expression based.
     * 
     * @param source
     *            the source string to search
     * @param original
     *            the string to find
     * @param replacement
     *            the string to replace it with
     * @return the source string with original replaced with desired
     *         replacement
     */
    public static String replaceLiteral(String source, String original,
            String replacement) {

        // Any null argument returns source unchanged.
        if (source == null || original == null || replacement == null)
            return source;

        // backslash and dollar-sign are regex control characters and must be
        // escaped in
        // regex-space if you are searching them literally
        StringBuffer literalRegex = new StringBuffer(QUOTATION_REGEX);
        // Places original between \Q and \E so the pattern matches it literally.
        literalRegex.insert(2, original);
        // Backslashes are doubled before dollars are escaped. Otherwise the backslash added in
        // front of each $ would be doubled as well. Example: "a$b" becomes "a\$b" for Matcher.
        replacement = replacement.replaceAll("\\\\", "\\\\\\\\");
        replacement = replacement.replaceAll("\\Q$\\E", "\\\\\\$"); // search
                                                                    // literal
                                                                    // dollar
                                                                    // signs
        return source.replaceAll(literalRegex.toString(), replacement);
    }

    /**
     * @param inputString
     *            - input string with bi-directional characters
     * @return a sting with updated character references for bi-directional
     *         characters
     */
    public static String escapeDirectionalCharacters(String inputString) {

        // These constants are entity text, not the raw characters. Example: "&lrm;" becomes
        // "&amp;lrm;".
        inputString = escapeCharacter(inputString, ZWNJ, ZWNJ_REF);
        inputString = escapeCharacter(inputString, ZWJ, ZWJ_REF);
        inputString = escapeCharacter(inputString, LRM, LRM_REF);
        inputString = escapeCharacter(inputString, RLM, RLM_REF);

        return inputString;
    }

    /**
     * @param inputString
     *            - input string with bi-directional characters
     * @return a sting with updated character references for bi-directional
     *         characters
     */
    public static String unescapeDirectionalCharacters(String inputString) {

        // Reverses escapeDirectionalCharacters: "&amp;lrm;" becomes "&lrm;".
        inputString = unEscapeCharacter(inputString, ZWNJ_REF, ZWNJ);
        inputString = unEscapeCharacter(inputString, ZWJ_REF, ZWJ);
        inputString = unEscapeCharacter(inputString, LRM_REF, LRM);
        inputString = unEscapeCharacter(inputString, RLM_REF, RLM);

        return inputString;
    }

}
