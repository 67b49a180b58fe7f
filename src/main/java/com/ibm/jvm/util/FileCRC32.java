package com.ibm.jvm.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The CRC-32 of a file, or of its first bytes up to a limit. A file that cannot be read gives a
 * RuntimeException.
 */
public class FileCRC32 {
	CRC32 crc = new CRC32();

	public FileCRC32(File file) {
		// Long.MAX_VALUE means the whole file.
		this(file, Long.MAX_VALUE);
	}

	public FileCRC32(File file, long howMuch) {
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(file));
			try {
				byte[] buf = new byte[8192];
				long left = howMuch;
				int n;
				// Each read asks for no more than is left, so the limit is exact. A shorter file
				// is read to its end. A limit of zero or less reads nothing, and getValue() then
				// returns 0.
				while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
					crc.update(buf, 0, n);
					left -= n;
				}
			} finally {
				// Closed even when a read fails.
				in.close();
			}
		} catch (IOException e) {
			// Unchecked, so callers need not declare IOException; the cause survives only as text.
			throw new RuntimeException("cannot checksum " + file + ": " + e);
		}
	}

	public long getValue() {
		return crc.getValue();
	}
}
