package com.ibm.itim.util;

public class UnicodeHelper {
	// private constructor so this class cannot be instantiated
	private UnicodeHelper() {
	}

	/**
	 * Replaces non-ASCII characters with the {@code \\uXXXX} escape sequence where each X is a
	 * hexadecimal character. If there are no characters greater than 127 in the string, the same
	 * string is returned. Otherwise a new string is returned.
	 * 
	 * @param rawText
	 *            the characters to escape
	 * @return the escapedText, this is null only if rawText is null
	 */
	public static String escapeUnicode(String rawText) {

		if (rawText == null)
			return null;

		StringBuffer escapedText = null;

		for (int i = 0; i < rawText.length(); i++) {
			char c = rawText.charAt(i);

			if (c > MAX_ASCII) {

				// The buffer is created lazily from the prefix that has not yet been copied. This
				// lets a string that needs no escapes be returned as the same instance.
				if (escapedText == null)
					escapedText = new StringBuffer(rawText.substring(0, i));

				escapedText.append('\\');
				escapedText.append('u');

				StringBuffer val = new StringBuffer(Integer.toHexString(c));

				while (val.length() < 4)
					val.insert(0, '0');

				escapedText.append(val.toString());
			} else if (escapedText != null) {
				escapedText.append(c);
			}
		}

		if (escapedText == null) {
			return rawText;
		} else {
			return escapedText.toString();
		}
	}

	private static final char MAX_ASCII = 127;
}
