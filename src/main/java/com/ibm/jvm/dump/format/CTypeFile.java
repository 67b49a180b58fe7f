/*
 * Reads a symbol type file and declares each of its entries through CType.create. The byte-array
 * constructors first clear CType's shared tables, unzip every entry whose name starts with
 * "jvmdcf" into one temporary file, pass that file to processTypes and delete it. processTypes
 * checks the header, loads the string table whole, then reads fixed 20-byte type records whose
 * name and stab are offsets into that table.
 */
package com.ibm.jvm.dump.format;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a symbol type file and declares its types as CType instances.
 */
public class CTypeFile {
	boolean verbose;

	/**
	 * Only clears the CType tables; processTypes must be called to load types.
	 */
	public CTypeFile() {
		CType.deleteAll();
	}

	public CTypeFile(byte[] fileArray) {
		this(fileArray, true);
	}

	public CTypeFile(byte[] fileArray, boolean verbose) {
		this.verbose = verbose;
		File temp = null;
		CType.deleteAll();
		try {
			// if we get a zipped type file then unzip it
			ByteArrayInputStream byteStream = new ByteArrayInputStream(fileArray);
			temp = File.createTempFile("tmp", ".types");
			FileOutputStream outputStream = new FileOutputStream(temp);
			ZipInputStream zipInputStream = new ZipInputStream(byteStream);
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				// Matching entries are appended to the same temporary file, so several entries are
				// read as one file.
				if (zipEntry.getName().startsWith("jvmdcf")) {
					byte[] bytes = new byte[1024];
					int read = 0;
					while ((read = zipInputStream.read(bytes, 0, 1024)) != -1) {
						outputStream.write(bytes, 0, read);
					}
				}
			}
			outputStream.close();
			processTypes(temp
					.getPath());
			temp.delete();
		} catch (java.io.IOException e) {
			System.err.println("Could not read typedefs :" + e);
			if (temp != null) {
				temp.delete();
			}
		}
	}

	/**
	 * Reads the NUL-terminated string at offset and drops one trailing ';', so "s4;" followed by a
	 * 0 byte gives "s4"; an empty string gives null.
	 */
	private String getString(byte[] firstString, int offset, String cvtTabName) {
		int stringLen = 0;
		int index = offset;
		// Find the string length and pick up any facets of the string
		while (firstString[index] != 0) {
			index++;
			stringLen++;
		}
		String ret;
		if (stringLen == 0) {
			return null;
		}
		if (firstString[offset + stringLen -1] == ';') {
			stringLen--;
		}
		try {
			ret = new String(firstString, offset, stringLen, cvtTabName);
		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}

		return ret;
	}

	public boolean processTypes(String fileName) {
		boolean retVal = true;
		RandomAccessFile file = null;

		try {
			byte[] proID = new byte[8];
			String cvtTabName;

			file = new java.io.RandomAccessFile(fileName, "r");
			file.read(proID, 0, 8);
			file.readInt(); // info version
			int endianness = file.readInt();
			// The endianness word chooses the charset for all strings: 1 selects Cp037, anything
			// else ascii.
			if (endianness == 1) {
				cvtTabName = "Cp037";
			} else {
				cvtTabName = "ascii"; 
			}
			if (!(new String(proID, 0, 7, cvtTabName)).equals("JVMSYMS")) {
				System.err.println("Unrecognized symbol file " + fileName);
				return false;
			}
			// Read this many type entries 
			int numOfTypes = file.readInt();
			file.readInt(); // file offset
			file.readInt(); // flags
			int stringTableOffset = file.readInt();
			int stringTableSize = file.readInt();
			// The position after the header is saved, the string table read, and the position
			// restored before the type records are read.
			long tableOffset = file.getFilePointer();
			file.seek(stringTableOffset);
			byte[] stringTable = new byte[stringTableSize];
			file.read(stringTable, 0, stringTableSize);
			file.seek(tableOffset);
			for (int i = 0; i < numOfTypes; i++) {
				int typeNum = file.readInt();
				int typeEnum = file.readInt();
				int size = file.readInt();
				int typeNameOffset = file.readInt();
				int descriptionOffset = file.readInt();
				
				String description;
				String typeName;

				// A record without a stab is skipped unless its type number is negative, in which
				// case it is declared with an empty description.
				if (descriptionOffset == 0) {
					if (typeNum >= 0) continue;
					description = "";
				} else {
					description = getString(stringTable, descriptionOffset,
						cvtTabName);
				}
				
				typeName = getString(stringTable, typeNameOffset, cvtTabName);
				// A name offset of 0 means no name, and the type is declared with an empty one.
				if (typeNameOffset == 0) {
					typeName = "";
				}

				CType.create(typeNum, typeEnum, size, typeName, description);
			}

			
		} catch (java.io.IOException e) {
			if (verbose)  {
				e.printStackTrace();
			}
			retVal = false;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					// nothing more can be done here
				}
			}
		}
		return retVal;
	}

}
