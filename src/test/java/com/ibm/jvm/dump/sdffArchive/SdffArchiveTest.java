package com.ibm.jvm.dump.sdffArchive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jvm.dump.format.DvUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SdffArchiveTest {

	static File write(File dir, String name, String content) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	/** an archive of header and dump is extracted with its checks; a changed file is not overwritten */
	@Test
	public void archiveRoundTripAndChecks() throws Exception {
		File dir = Files.createTempDirectory("sdff").toFile();
		File header = write(dir, "core.sdff", "SDFF header bytes");
		File dump = write(dir, "core.dmp", "original dump bytes");
		File archive = new File(dir, "core.sdff.jar");

		SdffArchiveOutputStream out = new SdffArchiveOutputStream(archive.getPath(), header, dump);
		out.putFile(header, "SDFF Header");
		out.putFile(dump, "Original Dump");
		out.close();

		File outDir = new File(dir, "out");
		outDir.mkdir();
		DvUtils.setValue("SdffDir", outDir.getPath());
		DvUtils.setValue("DumpDir", outDir.getPath());
		SdffArchiveInputStream in = new SdffArchiveInputStream(archive.getPath());
		assertEquals("core.sdff", in.getExtractSdffHeaderName());
		in.extractHeader(true);
		in.close();
		assertEquals("SDFF header bytes", new String(Files.readAllBytes(new File(outDir, "core.sdff").toPath()), "UTF-8"));
		assertEquals("original dump bytes", new String(Files.readAllBytes(new File(outDir, "core.dmp").toPath()), "UTF-8"));

		// an existing file with other content stops the extraction (no force option)
		write(outDir, "core.sdff", "something else");
		in = new SdffArchiveInputStream(archive.getPath());
		try {
			in.extractHeader(false);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("wrong checksum or size"));
		} finally {
			in.close();
		}
	}
}
