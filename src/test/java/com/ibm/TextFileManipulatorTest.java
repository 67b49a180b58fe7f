/*
 * Runs TextFileManipulator through main on a temporary file, replacing a placeholder and then
 * appending a line, and checks both the resulting text and isExist.
 */
package com.ibm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TextFileManipulatorTest {

	private static void run(String action, String... args) throws Exception {
		// main takes the action from a system property; clearing it in finally keeps it from
		// leaking into other tests.
		System.setProperty("action", action);
		try {
			TextFileManipulator.main(args);
		} finally {
			System.clearProperty("action");
		}
	}

	@Test
	public void replaceAndAppendFromMain() throws Exception {
		File f = File.createTempFile("tfm", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "host=$HOST$\nport=9080\n".getBytes());
		run("replace", f.getPath(), "$HOST$", "localhost");
		run("append", f.getPath(), "user=admin");
		// Rewritten lines end with the platform separator, including the appended one.
		String sep = System.getProperty("line.separator");
		assertEquals("host=localhost" + sep + "port=9080" + sep + "user=admin" + sep,
				new String(Files.readAllBytes(f.toPath())));
		assertEquals(true, TextFileManipulator.isExist(f.getPath(), "user=admin"));
	}
}
