package com.ibm.jvm.findroots;

import com.ibm.jvm.util.SvcdumpProperties;

import java.util.Date;

/**
 * Shared helpers of the findroots programs and graphs: command-line options and usage, hex
 * formatting, assertions and progress logging (on standard error, with -verbose or
 * findroots.verbose=true).
 */
public abstract class Base {

	/** log progress; set by -verbose or the findroots.verbose property */
	static boolean verbose = SvcdumpProperties.getBooleanProperty("findroots.verbose", false);

	/** trace every step; set by the findroots.debug property */
	static boolean debug = SvcdumpProperties.getBooleanProperty("findroots.debug", false);

	/** the name of the program, for usage and log lines */
	abstract String className();

	/** the options the program takes, with "<...>" after those that take a value */
	String[] options() {
		// With no options declared, every option except -verbose prints the usage.
		return new String[0];
	}

	/** a description for each of options() */
	String[] optionDescriptions() {
		return new String[0];
	}

	/**
	 * handle one option; value is the argument after it (or null). Returns false for an option
	 * the program does not know.
	 */
	public boolean parseOption(String option, String value) {
		return false;
	}

	/**
	 * Hands each argument that starts with "-", except the last argument (the file), to
	 * parseOption with the argument after it; an unknown option prints the usage.
	 */
	void parseOptions(String[] args) {
		// The last argument is taken to be the file name, so an option in last place is never
		// parsed, and args[i + 1] always exists.
		for (int i = 0; i < args.length - 1; i++) {
			String option = args[i];
			if (!option.startsWith("-")) {
				continue;
			}
			if ("-verbose".equals(option)) {
				// Handled here so every program accepts -verbose; it takes no value.
				verbose = true;
				continue;
			}
			// The value is not skipped: the next pass sees it again and passes over it only
			// because it does not start with "-". An option without a value still gets the next
			// argument.
			String value = args[i + 1];
			if (!parseOption(option, value)) {
				System.err.println("Unknown option: " + option);
				// usage() exits, so parsing stops at the first unknown option.
				usage();
			}
		}
	}

	/** print how to run the program and exit */
	void usage() {
		// The full runtime class name, not className().
		System.err.println("usage: java " + getClass().getName() + " [options] <filename>");
		String[] options = options();
		String[] descriptions = optionDescriptions();
		if (options.length > 0) {
			System.err.println("options:");
		}
		for (int i = 0; i < options.length; i++) {
			// The description is joined directly to the option, so it must carry its own leading
			// space. A missing description prints the option alone.
			System.err.println("  " + options[i] + (i < descriptions.length ? descriptions[i] : ""));
		}
		System.exit(1);
	}

	static String hex(int n) {
		// Negative numbers print in two's complement, e.g. -1 gives "ffffffff".
		return Integer.toHexString(n);
	}

	static void Assert(boolean condition) {
		if (!condition) {
			// An Error, so catch (Exception) blocks do not stop it. It runs whether or not Java
			// assertions are enabled.
			throw new Error("assertion failed");
		}
	}

	boolean verbose() {
		return verbose;
	}

	void log(String s) {
		if (verbose) {
			System.err.println(new Date() + " " + className() + ": " + s);
		}
	}

	void trace(String s) {
		if (debug) {
			System.err.println(className() + ": " + s);
		}
	}
}
