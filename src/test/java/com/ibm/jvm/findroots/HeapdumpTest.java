/*
 * Tests the .phd writer and reader of Heapdump against each other. A dump holding one record of
 * each kind is reopened in read mode and its totals are compared. parse then replays the dump into
 * Recorder, whose text log must equal the expected list. A second test gives the reading
 * constructor a plain text file and expects an IOException.
 */
package com.ibm.jvm.findroots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HeapdumpTest {

	/**
	 * Each temporary file is deleted when the JVM exits.
	 */
	static File temp(String suffix) throws IOException {
		File f = File.createTempFile("heapdump", suffix);
		f.deleteOnExit();
		return f;
	}

	/** records each call as text */
	static class Recorder implements HeapdumpListener {
		/**
		 * One string per callback, in the order parse delivers them.
		 */
		List calls = new ArrayList();

		public void stringDump(String s) {
			calls.add("string " + s);
		}

		public void objectDump(int id, int classIndex, int stackSerial, int size, int[] refs) {
			// The id is logged in hex but the refs in decimal, so a ref to 0x1004 appears as 4100.
			calls.add("object " + Integer.toHexString(id) + " " + classIndex + " " + size + " " + Arrays.toString(refs));
		}

		public void classDump(int id, int classIndex, int stackSerial, int size, int[] refs) {
			calls.add("class " + Integer.toHexString(id) + " " + classIndex + " " + size + " " + Arrays.toString(refs));
		}

		public void objectArrayDump(int id, int classIndex, int stackSerial, int size, int[] refs) {
			calls.add("objarray " + Integer.toHexString(id) + " " + classIndex + " " + size + " " + Arrays.toString(refs));
		}

		public void primitiveArrayDump(int id, int type, int stackSerial, int size) {
			calls.add("primarray " + Integer.toHexString(id) + " " + type + " " + size);
		}
	}

	/** byte, short and int record forms, backward deltas and far refs all read back as written */
	@Test
	public void phdRecordsReadBackInEveryEncoding() throws Exception {
		// Decimal refs: 4100 is 0x1004, 16384 is 0x4000 and 117440512 is 0x7000000.
		String[] expected = {
				"string A",
				"object 1000 0 8 [4100, 16384]", // byte form, one short ref and one far ref
				"object fa0 0 300 []", // negative delta, short form (size > 255)
				"class 7000000 0 16 [4100]", // absolute int form
				"objarray 7000010 0 70000 [117440512]", // int form for a size above 65535
				"primarray 7000100 10 40" };
		File f = temp(".phd");
		Heapdump out = new Heapdump(f.getPath(), true);
		out.stringDump("A");
		out.objectDump(0x1000, 0, 0, 8, new int[] { 0x1004, 0x4000 });
		// 0xfa0 lies below the previous id 0x1000, which is what makes the delta negative.
		out.objectDump(0xfa0, 0, 0, 300, new int[0]);
		out.classDump(0x7000000, 0, 0, 16, new int[] { 0x1004 });
		out.objectArrayDump(0x7000010, 0, 0, 70000, new int[] { 0x7000000 });
		out.primitiveArrayDump(0x7000100, 10, 0, 40);
		out.close();

		Heapdump in = new Heapdump(f.getPath(), false);
		// The five object, class and array records count, while the string record does not.
		assertEquals(5, in.totalObjects);
		// 8 + 300 + 16 + 70000 + 40 = 70364 bytes.
		assertEquals(8 + 300 + 16 + 70000 + 40, in.totalSize);
		// Two refs from the first object, plus one each from the class and the object array.
		assertEquals(4, in.totalRefs);
		Recorder r = new Recorder();
		in.parse(f.getPath(), r);
		assertEquals(Arrays.asList(expected), r.calls);
	}

	@Test
	public void notAPhdFileIsRejected() throws Exception {
		File f = temp(".phd");
		FileWriter w = new FileWriter(f);
		w.write("not a heap dump");
		w.close();
		try {
			// Read mode checks the header in the constructor itself, so the failure must come from
			// here.
			new Heapdump(f.getPath(), false);
			fail("a text file was read as a heap dump");
		} catch (IOException expected) {
			// neither a .phd header nor a gzipped one
		}
	}
}
