package com.ibm.security.jgss;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.PropertyResource;

import java.io.PrintStream;
import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Debug {

	public static final int OPTS_ALL = 1;
	public static final int OPTS_OFF = 2;
	public static final int OPTS_CAT_APPLICATION = 3;
	public static final int OPTS_CAT_CONTEXT = 4;
	public static final int OPTS_CAT_CREDENTIAL = 5;
	public static final int OPTS_CAT_MARSHAL = 6;
	public static final int OPTS_CAT_MIC = 7;
	public static final int OPTS_CAT_PROVIDER = 8;
	public static final int OPTS_CAT_WRAP = 9;
	public static final int OPTS_CAT_UNMARSHAL = 10;
	public static final int OPTS_CAT_QOP = 11;

	private final int optionCount = 12;

	private BitSet options = new BitSet(optionCount);

	private PrintStream printStream = System.out;

	private HexDumpEncoder hexEncoder = new HexDumpEncoder();

	// value of the debug property that controls debugging; it is
	// read only once, when the class is loaded.
	private static String property = null;

	// This is the exitMessage that is printed if the debug option
	// for exiting as been enabled.
	private static String exitMessage = null;

	static {
		try {
			property = (String) AccessController.doPrivileged(new DebugPropertyAction());
		} catch (Exception e) {
			// print out the entire exception
			System.err.println(decodeString("") +
					e.toString());

			property = null;

		}
		exitMessage = decodeString("");

	} // end static block

	private static final String[] categoryPrefixes =
			{
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
					decodeString(""),
			};

	/**
	 * Create a Debug object that reads the debug property to determine
	 * which categories to print debug information for.
	 */
	public Debug() {
		try {
			loadOptions();
		} catch (Exception e) {
			// print out the entire exception
			System.out.println(decodeString("") +
					e.toString());

			options = new BitSet(optionCount);
		}
	}

	/**
	 * Create a Debug object that prints out the categories which
	 * are set in the BitSet.
	 */
	public Debug(BitSet options) {
		try {
			if (options != null) {
				this.options = options;
			} else
				loadOptions();

		} catch (Exception e) {
			// print out the entire exception
			System.out.println(decodeString("") +
					e.toString());

			options = new BitSet(optionCount);
		} // end catch block

	}

	/**
	 * Prints message to System.out with the category prefix.
	 */
	public void out(int category, String message) {
		if (category == OPTS_ALL || category == OPTS_OFF)
			return;
		try {
			if (on(category)) {
				System.out.println(categoryPrefixes[category] + message);
				System.out.flush();
			}
		} catch (Exception e) {
			// print out the entire exception
			System.out.println(decodeString("") +
					e.toString());

			options = new BitSet(optionCount);
		} // end catch block
	}

	/**
	 * Output a buffer to System.out with the category prefix.
	 * The buffer is output in hexadecimal.
	 */
	public void out(int category, byte[] buffer) {
		if (category == OPTS_ALL || category == OPTS_OFF)
			return;
		try {
			if (!on(category))
				return;
			if (buffer != null) {
				String bufferAsString = hexEncoder.encodeBuffer(buffer);
				System.out.println(categoryPrefixes[category] + bufferAsString);
				System.out.flush();
			} else {
				System.out.println(categoryPrefixes[category] + decodeString(""));
				System.out.flush();
			}
		} catch (Exception e) {
			// print out the entire exception
			System.out.println(decodeString("") +
					e.toString());

			options = new BitSet(optionCount);
		} // end catch block
	}

	void outWithTag(int category, byte[] buffer, String s) {
		out(category, buffer);
	}

	/**
	 * return true if the debugging control has been enabled for any of
	 * the message categories
	 */
	public boolean on() {

		return (options.get(OPTS_ALL) || options.get(OPTS_CAT_APPLICATION)
				|| options.get(OPTS_CAT_CONTEXT) || options.get(OPTS_CAT_CREDENTIAL)
				|| options.get(OPTS_CAT_MARSHAL) || options.get(OPTS_CAT_MIC)
				|| options.get(OPTS_CAT_PROVIDER) || options.get(OPTS_CAT_WRAP)
				|| options.get(OPTS_CAT_UNMARSHAL) || options.get(OPTS_CAT_QOP));
	}

	/**
	 * Checks to see whether the caller wants output or not. Usually, the
	 * method is called before the out() method, to see if printing is
	 * necessary. This usually avoids building the actual logging string
	 * only to discover that it is not needed.
	 *
	 * @param category The option number of the group. See the constants
	 * @return true if tracing is needed for the category.
	 */
	public boolean on(int category) {

		return (options.get(category) || options.get(OPTS_ALL));
	}

	/**
	 * used to specify which categories the debugging is to be output for
	 */
	public void set(int category) {

		if (category == OPTS_OFF)
			options = new BitSet(optionCount);
		else
			options.set(category);
	}

	/**
	 * used to specify which categories the debugging is to be turned off for
	 */
	public void unset(int category) {

		if (category == OPTS_OFF)
			return;
		else if (category != OPTS_ALL)
			options.clear(category);
		else
			options = new BitSet(optionCount);
	}

	/**
	 * Describes which categories the Debug object is set to output
	 */
	public String toString() {

		String resultString = getClass().getName() + "";

		if (options.get(OPTS_ALL)) {
			PropertyResource pr = PropertyResource.getGeneralInstance();
			resultString += pr.getString(decodeString("")) + "";
		} else if (on()) {
			if (options.get(OPTS_CAT_APPLICATION))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_CONTEXT))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_CREDENTIAL))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_MARSHAL))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_MIC))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_PROVIDER))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_WRAP))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_UNMARSHAL))
				resultString += decodeString("");

			if (options.get(OPTS_CAT_QOP))
				resultString += decodeString("");
		} else {
			PropertyResource pr = PropertyResource.getGeneralInstance();
			resultString += pr.getString(decodeString("")) + "";
		}

		return resultString + "";
	}

	private void loadOptions() {
		if (property == null) {
			options.set(OPTS_CAT_APPLICATION);

			return;
		}

		String substring = null;

		for (StringTokenizer optionStringsEnumerator = new StringTokenizer(property, decodeString("")); optionStringsEnumerator.hasMoreTokens(); ) {

			substring = optionStringsEnumerator.nextToken();

			if (substring.equalsIgnoreCase(decodeString(""))) {

				options = new BitSet(optionCount);

				return;
			} else if (substring.equalsIgnoreCase(decodeString(""))) {

				options.set(OPTS_ALL);

				return;
			} else if (substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_APPLICATION);
			else if (substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_CONTEXT);
			else if (substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_WRAP);
			else if (substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_MIC);
			else if (substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_MARSHAL);
			else if (substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_UNMARSHAL);
			else if (substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")) ||

					substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_PROVIDER);
			else if (substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")) ||

					substring.equalsIgnoreCase(decodeString("")) || substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_CREDENTIAL);
			else if (substring.equalsIgnoreCase(decodeString("")))

				options.set(OPTS_CAT_QOP);
			else if (substring.equalsIgnoreCase(decodeString("")))

			{
				System.out.println(exitMessage);
				System.out.flush();
				System.exit(1);
			}
		} // end for loop

		// size() is the BitSet's capacity, so this only applies to a BitSet
		// without room for any bit
		if (options.size() == 0) {
			// set the option to print out only application debug info
			options.set(OPTS_CAT_APPLICATION);
		}
	} // end loadOptions() method

	private static String decodeString(String s) {
		char ac[] = s.toCharArray();
		int i = 0;
		int n = ac.length;
		// XOR each character with a key chosen by its index
		do {
			ac[i] = ((char) (ac[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '\u0006' : '\u0013' : '7' : '`' : '0'))
			);
			i++;
		} while (i < n);
		return new String(ac);
	}

}
