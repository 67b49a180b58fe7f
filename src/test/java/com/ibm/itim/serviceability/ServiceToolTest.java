/*
 * Runs the serviceability tools. The digest and manifest printers run in this JVM with System.out
 * captured, and the service tool runs in a child JVM on the same class path. For the child, each
 * test checks the exit code and the support zip it writes. The child's working folder and
 * PRODUCT_ROOT are set per test, and its combined output lands in servicetool.out under the
 * product root; failing assertions print that output.
 */
package com.ibm.itim.serviceability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.itim.test.TestDirectory;

public class ServiceToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Swaps System.out for a buffer while r runs and restores it in finally, so a throwing r does
	 * not leave later output going into the buffer. Autoflush makes each println reach the buffer
	 * at once.
	 */
	private static String out(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	/** Runs the service tool in the working folder dir. */
	private static Process serviceTool(File dir, String productRoot, String... args) throws Exception {
		// Five fixed slots: the java launcher of the running JVM, -cp, this class path, the
		// PRODUCT_ROOT property and the main class. The tool's own arguments follow from index 5.
		String[] cmd = new String[5 + args.length];
		cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = "-DPRODUCT_ROOT=" + productRoot;
		cmd[4] = ServiceTool.class.getName();
		System.arraycopy(args, 0, cmd, 5, args.length);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		// productRoot must be an existing folder, because the output file is created in it.
		// waitFor blocks until the child exits, so callers can read exitValue.
		pb.redirectOutput(new File(productRoot, "servicetool.out"));
		Process p = pb.start();
		p.waitFor();
		return p;
	}

	@Test
	public void md5sumPrintsHexDigestAndPath() throws Exception {
		final File f = tmp.newFile("abc.txt");
		Files.write(f.toPath(), "abc".getBytes());
		String printed = out(new Runnable() {
			public void run() {
				MD5sum.main(new String[] {f.getPath()});
			}
		});
		// The digest of the three bytes abc is followed by two spaces and the path; trim drops the
		// trailing line break.
		assertEquals("900150983cd24fb0d6963f7d28e17f72  " + f.getPath(), printed.trim());
	}

	@Test
	public void manifestReaderPrintsOnlyServiceabilitySections() throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getEntries().put("Serviceability-Info", new Attributes());
		mf.getAttributes("Serviceability-Info").putValue("Build-Level", "b42");
		mf.getEntries().put("Other", new Attributes());
		mf.getAttributes("Other").putValue("Hidden", "x");
		final File jar = tmp.newFile("a.jar");
		// The first jar carries the manifest and no entries. The second has an entry and no
		// manifest, so it must print the no-information line.
		new JarOutputStream(new FileOutputStream(jar), mf).close();
		final File bare = tmp.newFile("bare.jar");
		JarOutputStream jos = new JarOutputStream(new FileOutputStream(bare));
		jos.putNextEntry(new ZipEntry("x.txt"));
		jos.close();

		String printed = out(new Runnable() {
			public void run() {
				new ManifestReader().run(new String[] {jar.getPath(), bare.getPath()});
			}
		});
		// Section names are printed after one space and attributes after two; the Other section
		// must not appear.
		assertTrue(printed, printed.contains(" Serviceability-Info\n  Build-Level=b42"));
		assertTrue(printed, !printed.contains("Hidden"));
		assertTrue(printed, printed.contains("No Serviceability Information."));
	}

	@Test
	public void serviceToolPackagesLogsAndJarDigests() throws Exception {
		File inst = tmp.newFolder("inst");
		File data = new File(inst, "data");
		File logs = new File(inst, "logs");
		File ffdc = new File(inst, "ffdc");
		data.mkdirs();
		logs.mkdirs();
		ffdc.mkdirs();
		Files.write(new File(data, "enRole.properties").toPath(), "enrole.ldapserver.root=dc=com\n".getBytes());
		// the logging settings as they ship: log folders relative to the working folder
		Files.copy(ServiceToolTest.class.getResourceAsStream("/enRoleLogging.properties"),
				new File(data, "enRoleLogging.properties").toPath());
		Files.write(new File(logs, "trace.log").toPath(), "a trace line".getBytes());
		File lib = tmp.newFolder("lib");
		Files.write(new File(lib, "x.jar").toPath(), "abc".getBytes());
		File work = tmp.newFolder("work");

		// lib is the product root, so the digest file lists x.jar, whose abc contents give the
		// same digest as in the md5sum test. inst is both the working folder and the first
		// argument, and work receives the zip.
		Process p = serviceTool(inst, lib.getPath(), inst.getPath(), work.getPath(), "no");
		assertEquals(new String(Files.readAllBytes(new File(lib, "servicetool.out").toPath())), 0, p.exitValue());

		ZipFile zip = new ZipFile(new File(work, "ibm-support.zip"));
		try {
			assertTrue(zip.getEntry("Environment.txt") != null);
			// The shipped settings put log folders relative to the working folder inst, so
			// trace.log is read from inst/logs and stored below a logs prefix in the zip.
			assertEquals("a trace line", read(zip, "logs/logs/trace.log"));
			assertEquals("md5sum:\n900150983cd24fb0d6963f7d28e17f72  x.jar\n", read(zip, "enRole.ear.md5sum"));
		} finally {
			zip.close();
		}
	}

	@Test
	public void serviceToolWritesTheDirectoryFoldersIncludingOperations() throws Exception {
		// Resets the test directory before the tool runs with the settings copied from
		// target/classes.
		TestDirectory.reset();
		File inst = tmp.newFolder("ldapinst");
		File data = new File(inst, "data");
		data.mkdirs();
		for (String name : new String[] {"enRole.properties", "enRoleLDAPConnection.properties", "enRoleLogging.properties"})
			Files.copy(new File("target/classes", name).toPath(), new File(data, name).toPath());
		File work = tmp.newFolder("ldapwork");

		Process p = serviceTool(inst, inst.getPath(), inst.getPath(), work.getPath(), "secret");
		String out = new String(Files.readAllBytes(new File(inst, "servicetool.out").toPath()));
		assertEquals(out, 0, p.exitValue());
		// The output must not mention ldapEntriesToFile, and the zip must hold Operations.ldif.
		assertTrue(out, !out.contains("ldapEntriesToFile"));
		ZipFile zip = new ZipFile(new File(work, "ibm-support.zip"));
		try {
			assertTrue(zip.getEntry("Operations.ldif") != null);
		} finally {
			zip.close();
		}
	}

	@Test
	public void serviceToolRejectsMissingInstallDirectoryAndTooFewArguments() throws Exception {
		File root = tmp.newFolder("root");
		// With two arguments and a missing first folder the tool exits with 200; with one argument
		// it exits with 100.
		assertEquals(200, serviceTool(root, root.getPath(), new File(root, "none").getPath(), root.getPath()).exitValue());
		assertEquals(100, serviceTool(root, root.getPath(), root.getPath()).exitValue());
	}

	/**
	 * Fails with the entry name as message when the zip lacks that entry; contents are decoded
	 * with the platform charset.
	 */
	private static String read(ZipFile zip, String name) throws Exception {
		ZipEntry e = zip.getEntry(name);
		assertTrue(name, e != null);
		InputStream in = zip.getInputStream(e);
		try {
			return new String(in.readAllBytes());
		} finally {
			in.close();
		}
	}
}
