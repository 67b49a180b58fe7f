package com.ibm.itim.webclient.adhocreport.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads a form posted as multipart/form-data: the values of its fields, and
 * the files uploaded with it, which are saved into a directory.
 */
public class MultipartRequest {

	private static final String BOUNDARY = "boundary=";

	/**
	 * Field name to value. A field sent twice keeps its last value.
	 */
	private Hashtable parameters = new Hashtable();

	// field name -> name of the file saved for it
	private Hashtable files = new Hashtable();

	/**
	 * Names of file fields in the order they were saved. A field that sends several files is
	 * listed once per file.
	 */
	private Vector fileFields = new Vector();

	/**
	 * Reads the request and saves its files.
	 * 
	 * @param req
	 *            the request
	 * @param saveDirectory
	 *            the directory the uploaded files are saved in
	 * @param fileName
	 *            the name an uploaded file is saved under; when empty or
	 *            null, the file keeps the name it was uploaded with
	 * @throws IOException
	 *             if the request is no multipart request or cannot be read
	 */
	public MultipartRequest(HttpServletRequest req, String saveDirectory,
			String fileName) throws IOException {
		String contentType = req.getContentType();
		// A boundary parameter is required. The media type is checked case-insensitively, and
		// contentType is non-null past the index test.
		int index = (contentType == null) ? -1 : contentType.indexOf(BOUNDARY);
		if (index == -1 || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			throw new IOException("Not a multipart/form-data request: " + contentType);
		}
		// For example, multipart/form-data; boundary="abc"; x=y gives abc. Spaces are not trimmed.
		String boundary = contentType.substring(index + BOUNDARY.length());
		if (boundary.indexOf(';') != -1) {
			boundary = boundary.substring(0, boundary.indexOf(';'));
		}
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		String encoding = req.getCharacterEncoding();
		if (encoding == null) {
			// This encoding decodes part headers and field values. File contents are written as
			// raw bytes.
			encoding = "UTF-8";
		}

		// The whole body is held in memory before any part is read.
		byte[] body = readAll(req.getInputStream());
		// ISO-8859-1 maps each character to one byte, so the delimiter matches the raw body bytes.
		byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");

		int pos = indexOf(body, delimiter, 0);
		while (pos != -1) {
			int partStart = pos + delimiter.length;
			// "--" after the delimiter ends the body
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			// Skips the CRLF or bare LF that ends the delimiter line.
			partStart = skipLineEnd(body, partStart);
			int next = indexOf(body, delimiter, partStart);
			// A part with no following delimiter is dropped.
			if (next == -1) {
				break;
			}
			// the part's content ends before the line end preceding the next delimiter
			int partEnd = next;
			if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
				partEnd -= 2;
			} else if (partEnd >= 1 && body[partEnd - 1] == '\n') {
				partEnd -= 1;
			}
			readPart(body, partStart, partEnd, encoding, saveDirectory, fileName);
			// The next delimiter becomes the start of the next part.
			pos = next;
		}
	}

	/**
	 * Returns the value of a form field, or null.
	 */
	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	/**
	 * Returns the names of the file fields whose files were saved.
	 */
	public Enumeration getFileNames() {
		return fileFields.elements();
	}

	/**
	 * Returns the name the file of a file field was saved under, or null.
	 */
	public String getFilesystemName(String name) {
		return (String) files.get(name);
	}

	private void readPart(byte[] body, int start, int end, String encoding,
			String saveDirectory, String fileName) throws IOException {
		// Headers end at the first blank line. Only CRLF line ends are recognized here.
		byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");
		int headersEnd = indexOf(body, headerEnd, start);
		// A part whose headers do not end within its own bounds is skipped.
		if (headersEnd == -1 || headersEnd > end) {
			return;
		}
		String headers = new String(body, start, headersEnd - start, encoding);
		int contentStart = headersEnd + headerEnd.length;
		// Gives 0 when the content is empty or the header end runs past the part end.
		int contentLength = Math.max(0, end - contentStart);

		String disposition = null;
		int from = 0;
		while (from < headers.length()) {
			int lineEnd = headers.indexOf("\r\n", from);
			if (lineEnd == -1) {
				lineEnd = headers.length();
			}
			String line = headers.substring(from, lineEnd);
			// The header name is matched case-insensitively. If there are several
			// Content-Disposition lines, the last one wins.
			if (line.toLowerCase().startsWith("content-disposition:")) {
				disposition = line;
			}
			// The +2 skips the CRLF.
			from = lineEnd + 2;
		}
		if (disposition == null) {
			return;
		}
		String name = getAttribute(disposition, "name");
		String uploadName = getAttribute(disposition, "filename");
		if (name == null) {
			return;
		}
		// Without a filename attribute the part is a plain form field.
		if (uploadName == null) {
			parameters.put(name, new String(body, contentStart, contentLength, encoding));
			return;
		}
		// a file field left empty sends no file
		uploadName = uploadName.substring(Math.max(uploadName.lastIndexOf('/'), uploadName.lastIndexOf('\\')) + 1);
		// The directory part a client may send is dropped first, so C:\docs\a.txt gives a.txt.
		if (uploadName.length() == 0) {
			return;
		}
		// With a fixed fileName, every file of the request is saved under that name, and later
		// ones replace earlier ones.
		String savedName = (fileName == null || fileName.length() == 0) ? uploadName : fileName;
		// An existing file of that name is replaced.
		OutputStream out = new FileOutputStream(new File(saveDirectory, savedName));
		try {
			out.write(body, contentStart, contentLength);
		} finally {
			out.close();
		}
		// Recorded only after the content was written and the stream closed without error.
		files.put(name, savedName);
		fileFields.add(name);
	}

	// the value of an attribute such as name="x" in a header line
	private static String getAttribute(String header, String attribute) {
		// The attribute name is matched case-insensitively, but the value is taken from the
		// original header, keeping its case.
		String lower = header.toLowerCase();
		String key = attribute + "=";
		// The leading ';' keeps "name=" from matching inside "filename=".
		int index = lower.indexOf("; " + key);
		if (index == -1) {
			index = lower.indexOf(";" + key);
			if (index == -1) {
				return null;
			}
			// index now points just past the '='.
			index += 1 + key.length();
		} else {
			index += 2 + key.length();
		}
		if (index < header.length() && header.charAt(index) == '"') {
			int close = header.indexOf('"', index + 1);
			// A quoted value runs to the next quote, or to the end of the line if it is never
			// closed. Escaped quotes are not handled.
			return header.substring(index + 1, (close == -1) ? header.length() : close);
		}
		int close = header.indexOf(';', index);
		return header.substring(index, (close == -1) ? header.length() : close).trim();
	}

	private static int skipLineEnd(byte[] body, int pos) {
		if (pos < body.length && body[pos] == '\r') {
			pos++;
		}
		if (pos < body.length && body[pos] == '\n') {
			pos++;
		}
		return pos;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		// Returns -1 when the pattern is longer than the remaining data.
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
