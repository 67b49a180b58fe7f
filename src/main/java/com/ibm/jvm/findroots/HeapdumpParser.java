/*
 * Parses the text heapdump format line by line and reports each object to a
 * HeapdumpContentHandler. A record line holds "0x" and an eight-digit hex address, an optional
 * "<flags>" block, a bracketed size and a type name; primitive arrays are reported from that line
 * alone, and other objects take their references from the following tab-indented line. Lines
 * starting "//" are skipped, and malformed lines are reported on standard error and skipped rather
 * than stopping the parse.
 */
package com.ibm.jvm.findroots;

import com.ibm.jvm.util.IntegerArray;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

/**
 * future work:<BR>
 * <BR>
 *	 - detect EOF<BR>
 *	 - trap bad input and flag an error<BR>
 * <BR>
 * especially for the <CODE>\printall</CODE> format (should be more tolerant<BR>
 * of errors but needs to be able to skip to next <CODE>0x</CODE> when parsing<BR>
 * gets thrown off).
 */

public class HeapdumpParser {

	/**
	 * this is where the content goes ...
	 */
	HeapdumpContentHandler handler;

	LineNumberReader rin;
	String line;

	/**
	 * Its only use here is to report whether record lines carry the "<flags>" block.
	 */
	VersionDetector dt;

	HeapdumpParser(HeapdumpContentHandler hch, String filename) throws Exception {
		handler = hch;
		parse(filename);
	}

	void parse(String filename) throws Exception {
		// The detector reads through its own reader, so the reader used for parsing still starts
		// at the first line.
		dt = new VersionDetector(new LineNumberReader(new FileReader(filename)));
		FileReader fr = new FileReader(filename);
		rin = new LineNumberReader(fr);
		// Index where the size digits begin: after "0x", eight hex digits, a space and "[" that is
		// 12.
		int mark = 12;

		boolean hasFlags = dt.hasFlags();

		while ((line = rin.readLine()) != null) {
			if (line.startsWith("//")) {
				continue;
			}
			if (line.startsWith("0x")) {
				// Takes exactly the eight hex digits after "0x"; the address is later cast to int,
				// so values above 0x7FFFFFFF become negative.
				long addr = Long.parseLong(line.substring(2, 10), 16);
				if (hasFlags) {
					// With flags the layout is "0x12345678 <flags> [size] type": "<" must sit at
					// index 11.
					if (line.charAt(11) != '<') {
						System.err.println("Missing flags marker '<' on line " + rin.getLineNumber() + " in: " + line);
						continue;
					}
					mark = 12;
					while (line.charAt(mark) != '>') {
						mark++;
					}
					String flagstr = line.substring(12, mark);
					// Skips ">", the space and "[" so mark points at the first size digit, keeping
					// the "[" check below valid for both layouts.
					mark = mark + 3;
				}
				if (line.charAt(mark - 1) != '[') {
					System.err.println("Missing size marker '[' on line,position: " + rin.getLineNumber() + "," + (mark - 1) + " in: "
							+ line);
					continue;
				}
				int sb = mark;
				while (line.charAt(sb) != ']') {
					sb++;
				}
				// The type starts two characters after "]", skipping the bracket and the following
				// space.
				int size = Integer.parseInt(line.substring(mark, sb));
				String type = line.substring(sb + 2);

				// Every primitive array type is reported with the same code 1, so the element type
				// is not kept.
				if (type.startsWith("primitive array")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("byte[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("char[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("short[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("int[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("long[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("float[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("double[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				} else if (type.startsWith("bool[]")) {
					handler.primitiveArrayDump((int) addr, 1, size);
					continue;
				}

				IntegerArray ia = new IntegerArray();
				line = rin.readLine();
				// The line after a record must start with a tab; if it does not, a message is
				// printed and the object is still reported with no references.
				if (line != null && line.startsWith("\t")) {
					StringTokenizer st = new StringTokenizer(line);
					while (st.hasMoreTokens()) {
						String ref = st.nextToken();
						if (ref.equals("ignoring")) {
							// ignore the rest of this for now
							break;
						}
						// Drops the "0x" prefix; a token that does not parse is reported and
						// skipped while the rest of the line is still read.
						ref = ref.substring(2);
						try {
							int address = (int) Long.parseLong(ref, 16);
							ia.add(address);
						} catch (Exception e) {
							e.printStackTrace();
							System.err.println("something dodgy here on line " + rin.getLineNumber() + " in: " + line);
						}
					}
				} else {
					System.err.println("Expected \\t... on line " + rin.getLineNumber() + " but got: " + line);
				}
				// The "class " or "array of " prefix is removed before the name is passed on; any
				// other type is reported as a plain instance.
				if (type.startsWith("class ")) {
					handler.classDump((int) addr, type.substring(6), ia.toArray(), size);
				} else if (type.startsWith("array of ")) {
					handler.objectArrayDump((int) addr, type.substring(9), ia.toArray(), size);
				} else {
					handler.instanceDump((int) addr, type, ia.toArray(), size);
				}
			} else {
				System.err.println("Expected 0x... on line " + rin.getLineNumber() + " but got: " + line);
			}
		}

	}	// end of parse() method
}	// end of HeapdumpParser class
