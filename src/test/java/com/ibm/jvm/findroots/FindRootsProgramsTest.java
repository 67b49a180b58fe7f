/*
 * Writes one small .phd heap dump per class run, using Heapdump in write mode. It then runs the
 * command-line programs Print, PrintTree and PrintDomTree on that dump and checks their captured
 * standard output. run() swaps System.out for a buffer and sets findroots.prune to 0 for one
 * program only. It restores both in finally, even if the program throws, and strips carriage
 * returns so the expected strings need only \n.
 */
package com.ibm.jvm.findroots;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Print, PrintTree and PrintDomTree run on a small .phd: a class object 0x1000 holding a cycle
 * 0x2000 -> 0x2040 -> 0x2080 -> 0x2000, where 0x2000 also holds an int array 0x3000, and one
 * unreferenced object 0x900000.
 */
public class FindRootsProgramsTest {

	/**
	 * Path of the dump that writeDump creates once; every test reads this same file.
	 */
	static String phd;

	@BeforeClass
	public static void writeDump() throws Exception {
		File f = File.createTempFile("findroots", ".phd");
		f.deleteOnExit();
		phd = f.getPath();
		Heapdump h = new Heapdump(phd, true);
		// String records are written before the records that name them by class index; the output
		// shows objects with class index 1 as Node.
		h.stringDump("java/lang/Object");
		h.stringDump("Node");
		// 0x1000 reaches 0x2000 and, through it, the cycle and the array: 64 + 3 * 24 + 400 = 536,
		// the figure both tree programs print for it.
		h.classDump(0x1000, 1, 0, 64, new int[] { 0x2000 });
		h.objectDump(0x2000, 1, 0, 24, new int[] { 0x2040, 0x3000 });
		h.objectDump(0x2040, 1, 0, 24, new int[] { 0x2080 });
		h.objectDump(0x2080, 1, 0, 24, new int[] { 0x2000 });
		// Type 10 is printed as "array of int", and at 400 bytes it is the biggest object.
		h.primitiveArrayDump(0x3000, 10, 0, 400);
		h.objectDump(0x900000, 0, 0, 16, new int[0]);
		h.close();
	}

	static String run(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		// Set only for the duration of this run, so later tests see no prune setting.
		System.setProperty("findroots.prune", "0");
		try {
			program.run();
		} finally {
			System.setOut(out);
			System.clearProperty("findroots.prune");
		}
		return buf.toString().replace("\r", "");
	}

	@Test
	public void printListsObjectsAndSummaries() {
		String out = run(new Runnable() {
			public void run() {
				Print.main(new String[] { phd });
			}
		});
		// 6 objects; 5 references (one from the class, two from 0x2000, one each from 0x2040 and
		// 0x2080); and 64 + 72 + 400 + 16 = 552 bytes.
		assertTrue(out, out.contains("total count 6 total links 5 total size 552"));
		// The Node row reads 72 bytes in all, 24 bytes each, 3 objects. 12288 in the next check is
		// 0x3000 in decimal.
		assertTrue(out, out.matches("(?s).*\n72 +24 +3 +Node\n.*"));
		// the object-size summary starts with the biggest object
		assertTrue(out, out.matches("(?s).*Size +Id +Class\n400 +12288 +array of int\n64 .*"));
	}

	@Test
	public void printTreeShowsReachFromRoot() {
		String out = run(new Runnable() {
			public void run() {
				PrintTree.main(new String[] { "-root", "0x1000", phd });
			}
		});
		// Each tree level indents by three spaces. 0x2000 reaches 3 * 24 + 400 = 472, and so does
		// 0x2040, because the cycle leads back to 0x2000.
		assertTrue(out, out.contains("536 0x1000 class Node\n   472 0x2000 Node\n      472 0x2040 Node\n"));
		// Meeting 0x2000 again through the cycle prints a marker instead of expanding it, which
		// ends the descent.
		assertTrue(out, out.contains("            472 0x2000 Node (already visited)\n      400 0x3000 array of int\n"));
	}

	@Test
	public void printDomTreeFromBiggestRootAndFromGivenRoot() {
		String out = run(new Runnable() {
			public void run() {
				PrintDomTree.main(new String[] { phd });
			}
		});
		// Without -root the biggest root, 0x1000, is used. In the dominator tree, 0x2000 dominates
		// the array, and 0x2040 keeps only itself and 0x2080, giving 24 + 24 = 48.
		assertTrue(out, out.contains("536 0x1000 class Node\n   472 0x2000 Node\n      400 0x3000 array of int\n"
				+ "      48 0x2040 Node\n         24 0x2080 Node\n"));
		out = run(new Runnable() {
			public void run() {
				// The root is given without the 0x prefix and is still read as 0x2000, as the
				// output checked below shows.
				PrintDomTree.main(new String[] { "-root", "2000", phd });
			}
		});
		assertTrue(out, out.contains("472 0x2000 Node\n   400 0x3000 array of int\n   48 0x2040 Node\n"));
	}
}
