/*
 * Converts any serializable object to a MIME Base64 string of its gzip-compressed Java
 * serialization, and back again. A null object becomes an empty string, and a null or empty string
 * inflates to null, so the two methods round-trip null.
 */
package com.ibm.itim.sdo.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import java.util.Base64;

public class StoreUtils {
	
	/**
	 * The MIME encoder breaks output into lines, and the MIME decoder skips those line separators
	 * when reading it back.
	 */
	private static Base64.Encoder encoder = Base64.getMimeEncoder();
	private static Base64.Decoder decoder = Base64.getMimeDecoder();
	
	public static String deflate(Object obj) throws IOException {
		if (obj == null) {
			return "";
		}		
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);
		ObjectOutputStream out = new ObjectOutputStream(zipStream);
		out.writeObject(obj);
			
		out.flush();
		// finish writes the gzip trailer; without it the captured bytes would be cut short and
		// inflate would fail.
		zipStream.finish();
		return encoder.encodeToString(byteStream.toByteArray());
	}
	
	public static Object inflate(String encoded) throws IOException, ClassNotFoundException {
		if ((encoded == null) || (encoded.length() == 0)) {
			return null;
		}
		ByteArrayInputStream reader = new ByteArrayInputStream(decoder.decode(encoded));
		GZIPInputStream zipStream = new GZIPInputStream(reader);
		
		ObjectInputStream in = new ObjectInputStream(zipStream);
		return in.readObject();
	}
}
