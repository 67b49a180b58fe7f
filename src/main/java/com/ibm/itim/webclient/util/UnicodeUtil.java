package com.ibm.itim.webclient.util;

import com.ibm.itim.util.UnicodeHelper;

/**
 * Thin wrapper over UnicodeHelper; the MAX_ASCII constant is not read here.
 */
public class UnicodeUtil {
    
	private UnicodeUtil() {
		//private constructor
	}
	/**
	 * All graphic ascii characters have values less than this.
	 * Characters less than this value should not be escaped.
	 */
	private static final char MAX_ASCII = 127;

	public static String escapeUnicode(String input) {
	    return UnicodeHelper.escapeUnicode(input);
	}
  
}
