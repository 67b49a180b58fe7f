package com.ibm.jvm.findroots;

import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Looks at the first object line of a text heapdump to tell whether its lines carry a
 * "&lt;flags&gt;" field after the address ("0xAAAAAAAA &lt;flags&gt; [size] type").
 */
public class VersionDetector {
	boolean hasFlags;

	VersionDetector(LineNumberReader in) throws IOException {
		String line;
		try {
			while ((line = in.readLine()) != null) {
				if (line.startsWith("0x")) {
					// "0x" and 8 hex digits fill columns 0 to 9, and column 10 is a space, so '<'
					// at column 11 starts the flags. The length check keeps short lines from
					// throwing.
					hasFlags = line.length() > 11 && line.charAt(11) == '<';
					// Only the first "0x" line decides; with none, hasFlags stays false.
					break;
				}
			}
		} finally {
			// The reader is always closed, so parsing needs a fresh one.
			in.close();
		}
	}

	boolean hasFlags() {
		return hasFlags;
	}
}
