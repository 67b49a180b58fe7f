/*
 * Prints an MD5 digest for each path given on the command line, as lowercase hex, then two spaces,
 * then the path. run reads each regular file in 1024-byte chunks into a fresh digest. Paths that
 * are not files, and errors for a single file, are reported on standard error, and the loop moves
 * on to the next argument.
 */
package com.ibm.itim.serviceability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A simple utility to digest the input stream and create a hex encoded string.
 * 
 */
public class MD5sum {
	public static void main(String[] args) {
		MD5sum ctx = new MD5sum();
		ctx.run(args);
	}
	
	private void run(String[] args) {
		for (int i = 0; i < args.length; i++) {
			File current = new File(args[i]);
			if (current.isFile()) {
				try {
					MessageDigest mdAlgorithm = MessageDigest.getInstance("MD5");
					byte[] buf = new byte[1024];
					
					FileInputStream fis = new FileInputStream(current);
					int len;
					while((len = fis.read(buf)) > 0) {
						mdAlgorithm.update(buf, 0, len);
					}
					fis.close();
					
					buf = mdAlgorithm.digest();					
					for (int j = 0; j < buf.length; j++) {
						// OR-ing in 0x100 forces three hex digits, so substring(1,3) keeps two
						// digits including any leading zero: byte 0x0A gives 0x10A, then "10a",
						// then "0a"; byte -1 masks to 0xFF, gives "1ff", then "ff".
						System.out.print(Integer.toHexString((0x100 | (int) buf[j] & 0xFF)).substring(1,3));
					}
					System.out.println("  " + current.toString());
				} catch (NoSuchAlgorithmException e) {
					System.err.println("MD5 algorithm not available: " + e.getMessage());
				} catch (FileNotFoundException e) {
					System.err.println("File Removed: " + e.getMessage());
				} catch (IOException e) {
					System.err.println("Unexpected I/O Exception: " + e.getMessage());
				}
			}
			else System.err.println(current.toString() + " is not a File.");
		}
	}
}
