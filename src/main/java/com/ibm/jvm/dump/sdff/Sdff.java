package com.ibm.jvm.dump.sdff;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An SDFF file being written. Each section starts with its length as a long, which printLength
 * fills in once the section is written.
 */
public class Sdff extends RandomAccessFile {

	/** how many leading bytes of a file the archive checksums cover */
	public static final long HOW_MUCH_TO_CHECKSUM = 1024 * 1024;

	public Sdff(String name) throws IOException {
		// "rw" creates the file if it is missing and does not truncate an existing one.
		super(name, "rw");
	}

	/** write the length of the section that began at save into its first long */
	void printLength(long save) throws IOException {
		long end = getFilePointer();
		seek(save);
		// The length counts from save, so it includes the 8-byte length field. A section from 100
		// to 164 stores 64.
		writeLong(end - save);
		// The pointer goes back to the end so writing continues after the section.
		seek(end);
	}
}
