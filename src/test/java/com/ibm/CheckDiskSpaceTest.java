package com.ibm;

import org.junit.Test;

public class CheckDiskSpaceTest {

	@Test
	public void freeSpaceIsANumberOnAnyOS() {
		// on an OS whose df columns are not known, e.g. Linux, no free space is read
		Long.parseLong(new CheckDiskSpace().runCmd(new String[] {"df", "-k", "/tmp"}).trim());
	}
}
