package com.ibm.itim.xttl.util;

import com.ibm.itim.common.formModel.TextUtility;

/**
 * Utility class for String manipulation.
 */
public class StringUtil {
    public static final char RETURN = '\r';
    public static final char TAB = '\t';
    public static final char NEW_LINE = '\n';
    public static final String EMPTY = "";
    public static final String NULL = "null";

    public static final String AMP = "&";
    public static final String QUOTE = "\"";
    public static final String GT = ">";
    public static final String LT = "<";
    public static final String AMP_ENTITY = "&amp;";
    public static final String QUOTE_ENTITY = "&quot;";
    public static final String GT_ENTITY = "&gt;";
    public static final String LT_ENTITY = "&lt;";
    /**
     * These bracketed forms hold no "&", quote, "<" or ">", so the text passes through XML output
     * unchanged until it is denormalized.
     */
    public static final String AMP_NORMALIZED = "[46_amp]";
    public static final String QUOTE_NORMALIZED = "[46_quot]";
    public static final String GT_NORMALIZED = "[46_gt]";
    public static final String LT_NORMALIZED = "[46_lt]";

    

    /**
     * Replaces special characters with their corresponding HTML entity.
     * <ul>
     * <li>
     * &amp; -> &amp;amp;
     * <li>
     * " -> &amp;quot;
     * <li>
     * &gt;  - &gt; &amp;gt;
     * <li>
     * &lt; -> &amp;lt;
     * </ul>
     */
    public static final String escapeSpecialCharactersToEntities (String text) {
	// Null and empty input are returned as they are.
	if (text != null && text.length() > 0) {
	    // ampersand first cause it's included in the other entities
	    text = TextUtility.replaceLiteral(text, AMP, AMP_ENTITY);
	    text = TextUtility.replaceLiteral(text, QUOTE, QUOTE_ENTITY);
	    text = TextUtility.replaceLiteral(text, GT, GT_ENTITY);
	    text = TextUtility.replaceLiteral(text, LT, LT_ENTITY);
	}
	return text;
    }

    /**
     * Replaces Entity representations with their corresponding special characters.
     * <ul>
     * <li>
     * &amp;amp; -> &
     * <li>
     * &amp;quot; -> "
     * <li>
     * &amp;gt;  - > 
     * <li>
     * &amp;lt; -> &lt;
     * </ul>
     */
    public static final String unescapeEntitiesToSpecialCharacters (String text) {
	if (text != null && text.length() > 0) {
	    text = TextUtility.replaceLiteral(text, QUOTE_ENTITY, QUOTE);
	    text = TextUtility.replaceLiteral(text, GT_ENTITY, GT);
	    text = TextUtility.replaceLiteral(text, LT_ENTITY, LT);
	    // ampersand last so the ampersands it produces are not unescaped again
	    text = TextUtility.replaceLiteral(text, AMP_ENTITY, AMP);
	}
	return text;
    }

    /**
     * Replace "&", """, ">", "<" with their text normalized representation.
     */
    public static final String normalizeSpecialCharacters (String text) {
	if (text != null && text.length() > 0) {
	    // The "&" replacement runs first; the later replacements add no "&", so nothing is
	    // replaced twice.
	    text = TextUtility.replaceLiteral(text, AMP, AMP_NORMALIZED);
	    text = TextUtility.replaceLiteral(text, QUOTE, QUOTE_NORMALIZED);
	    text = TextUtility.replaceLiteral(text, GT, GT_NORMALIZED);
	    text = TextUtility.replaceLiteral(text, LT, LT_NORMALIZED);	    
	}
	return text;
    }

    /**
     * Replace text normalized representation with their special characters.
     */
    public static final String denormalizeSpecialCharacters (String text) {
	if (text != null && text.length() > 0) {
	    // The reverse of normalizeSpecialCharacters; text that already held "[46_amp]" also turns
	    // into "&".
	    text = TextUtility.replaceLiteral(text, AMP_NORMALIZED, AMP);
	    text = TextUtility.replaceLiteral(text, QUOTE_NORMALIZED, QUOTE);
	    text = TextUtility.replaceLiteral(text, GT_NORMALIZED, GT);
	    text = TextUtility.replaceLiteral(text, LT_NORMALIZED, LT);
	}
	return text;
    }

    /**
     * Replaces special whitespace characters with their string representations. 
     * <ul>
     * <li>
     * '\n' -> "\n"
     * <li>
     * '\r' - "\r"
     * <li>
     * '\t' - "\t"
     * </ul>
     * 
     * @param text the text in which to replace whitespace characters
     * @return <code>String</code> with whitespace characters replaced with their string representations.
     */
    public static final String insertWhitespaceCharacters (String text) {
	// A null text throws NullPointerException, unlike the other methods here, which return null.
	StringBuffer value = new StringBuffer();
	for (int i = 0; i < text.length(); i++) {
	    char currentChar = text.charAt(i);
	    switch (currentChar) {
	    case '\n':
		// Two characters, a backslash and 'n', replace the single newline character.
		value.append("\\n");
		break;
	    case '\r':
		value.append("\\r");
		break;
	    case '\t':
		value.append("\\t");
		break;
	    default:
		value.append(currentChar);
		break;
	    }
	}
	return value.toString();
    }
}
