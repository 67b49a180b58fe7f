/*
 * Converts a heap dump in one of several input formats into a portable heap dump written to the
 * input name plus ".phd". The constructor parses options, picks a parser from the file name, from
 * whether the dump reader accepts the file, or from the file's first three bytes, and passes this
 * object to it as the content handler. Each handler callback turns a class name into a small
 * integer id and forwards the record to the shared Heapdump writer. The writer must exist before
 * parsing starts and is closed once parsing returns.
 */
package com.ibm.jvm.findroots;

import com.ibm.jvm.svcdump.Dump;
import com.ibm.jvm.svcdump.Jvm;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class Convert extends Base implements HeapdumpContentHandler {

	/**
	 * Maps each class name to its Integer id; the first lookup of a name writes that name as a
	 * string record, so ids follow the order of the string records in the output.
	 */
	Hashtable classNames = new Hashtable();
	int currentClassId;
	Heapdump dumpWriter;
	/**
	 * Stays -1 unless "-jvm" is given; only consulted when the dump holds more than one JVM.
	 */
	int jvmIndex = -1;

	boolean includeDead = false;

	String className() {
		return "Convert";
	}

	String[] options() {
		return new String[] {
			"-verbose", "-jvm <jvm index>"
		};
	}

	String[] optionDescriptions() {
		return new String[] {
				"\tPrint extra debugging info"
			,	"\tSpecify which jvm to use"
		};
	}
	
	/**
	 * Returns true when the option is consumed here; a non-numeric "-jvm" argument prints a
	 * message and calls usage() but still counts as consumed.
	 */
	public boolean parseOption(String option, String arg) {
		
		if ("-jvm".equals(option)) {
			try {
				jvmIndex = Integer.parseInt(arg);
			} catch (Exception e) {
				System.err.println(arg + " is not a valid number");
				usage();
			}
			return true;
		} else if ("-includedead".equals(option)) {
			includeDead = true;
			return true;
		}
		return false;
	}
	
	
	public static void main(String[] args) throws Exception {
		new Convert(args);
	}

	/**
	 * Prints each JVM with the index to pass to "-jvm", then exits with status 1.
	 */
	void printChoicesAndExit(Jvm[] jvm) {
		System.err.println("Choose a jvm from the following list:");
		for (int i = 0; i < jvm.length; i++) {
			System.err.println("\tjvm index = " + i + 
					" asid = " + hex(jvm[i].asid()) +
					" jvmp = " + hex(jvm[i].jvmp));
		}
		System.exit(1);
	}

	Convert(String[] args) throws Exception {
		parseOptions(args);
		// The input file is always the last command-line argument.
		String filename = args[args.length-1];

		if (filename.endsWith(".digraph")) {
			dumpWriter = new Heapdump(filename + ".phd", true);
			new DigraphParser(this, filename);
		} else if (Dump.isSupportedSource(filename)) {
			Dump dump = new Dump(filename);
			if (verbose) {
				Dump.verbose = true;
			}
			Jvm jvm = null;
			Jvm[] jvms = dump.jvms();
			// With several JVMs an index is required and must be below the count; with exactly one
			// it is used and any index is ignored; with none the program exits.
			if (jvms.length > 1) {
				if (jvmIndex == -1) {
					System.err.println(
							"More than one JVM found, please use the -jvm");
					System.err.println(
							"option to specify which one you want.");
					printChoicesAndExit(jvms);
				}
				if (jvmIndex >= jvms.length) {
					System.err.println(
							"Error - maximum value for jvm index = " +
							(jvms.length - 1));
					System.exit(1);
				}
				jvm = jvms[jvmIndex];
			} else if (jvms.length == 0) {
				System.err.println("No JVM's were found in this dump!");
				System.exit(1);
			} else {
				jvm = jvms[0];
			}
			dumpWriter = new Heapdump(filename + ".phd", true);
			jvm.scanHeap(this, includeDead);
		} else {
			// The first three bytes act as a signature: "JAV" selects the HPROF parser, and a line
			// starting "//" or "0x" selects the text heapdump parser.
			FileInputStream in = new FileInputStream(filename);
			int a = in.read();
			int b = in.read();
			int c = in.read();
			if (a == 'J' && b == 'A' && c == 'V') {
				// HPROF BINARY format
				dumpWriter = new Heapdump(filename + ".phd", true);
				new HprofParseFile(this, filename);
			} else if (a == '/' && b == '/' || a == '0' && b == 'x') {
				dumpWriter = new Heapdump(filename + ".phd", true);
				new HeapdumpParser(this, filename);
			} else {
				// A fresh stream is opened because the three signature bytes were already consumed
				// from the first one; the byte pattern picks ISO-8859-1 or the EBCDIC code page
				// Cp1047 for the trace reader.
				FileInputStream in2 = new FileInputStream(filename);
				BufferedInputStream bin = new BufferedInputStream(in2);
				InputStreamReader rin = null;
	
				if (a == '*' && b == '*' && c == '*') {
					rin = new InputStreamReader(bin, "8859_1");
				} else if (a == '\\' && b == '\\' && c == '\\') {
					rin = new InputStreamReader(bin, "Cp1047");
				} else if (a == 'n' && b == 'c' && c == ' ') {
					rin = new InputStreamReader(bin, "8859_1");
				} else {
					// serror throws, so an unrecognised signature never reaches the parser with a
					// null reader.
					serror("Unknown data format: " + filename);
				}
				dumpWriter = new Heapdump(filename + ".phd", true);
				new JavatraceParser(this, rin);
			}
		}
		// Closing makes the writer patch the object, size and reference totals into the file
		// header.
		dumpWriter.close();
	}

	/*
		Methods which satisfy the HeapdumpContentHandler interface for output of data ...
	*/

	int classNameIndex(String name) {
		// For example, the first call with "java/lang/String" returns 0 and emits a string record;
		// a later call with the same name returns 0 again and writes nothing.
		Integer n = (Integer) classNames.get(name);
		if (n == null) {
			n = new Integer(currentClassId++);
			classNames.put(name, n);
			dumpWriter.stringDump(name);
		}
		return n.intValue();
	}

	public void instanceDump(int address, String type, int[] refs, int size) {
		dumpWriter.objectDump(address, classNameIndex(type), 0, size, refs);
	}

	public void classDump(int address, String type, int[] refs, int size) {
		dumpWriter.classDump(address, classNameIndex(type), 0, size, refs);
	}

	public void objectArrayDump(int address, String type, int[] refs, int size) {
		dumpWriter.objectArrayDump(address, classNameIndex(type), 0, size, refs);
	}

	public void primitiveArrayDump(int address, int type, int size) {
		dumpWriter.primitiveArrayDump(address, type, 0, size);
	}

	/*
		Edges are not supported by the .phd output.
	*/
	public void addEdge(int a, int b) {
		// error() does nothing, so edges are silently dropped.
		error("Unimplemented method");
	}

	public void error(String s) {
		// input errors are ignored
	}

	/**
	 * Throws an Error rather than returning, which stops the conversion.
	 */
	static void serror(String s) {
		throw new Error(s);
	}

}
