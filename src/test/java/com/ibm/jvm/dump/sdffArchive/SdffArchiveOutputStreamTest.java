package com.ibm.jvm.dump.sdffArchive;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class SdffArchiveOutputStreamTest {

	/** an archive path in a folder that does not exist is reported, not left as a null stream */
	@Test(expected = IOException.class)
	public void archiveInMissingFolderFails() throws Exception {
		File dump = File.createTempFile("dump", ".dmp");
		dump.deleteOnExit();
		new SdffArchiveOutputStream(new File(dump.getParentFile(), "missing/dump.sdff").getPath(), dump, dump);
	}
}
