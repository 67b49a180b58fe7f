package com.ibm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command-line and library helpers for plain text files. They replace text, append lines and
 * search for text. The action is chosen by the "action" system property.
 */
public class TextFileManipulator {

	private static final String CONST_STRING_LINE_SEPARATOR = "line.separator";
	private static final String ACTION = "action";
	private static final String REPLACE = "replace";
	private static final String APPEND = "append";
	private static final String CHECK_EXIST = "check.exist";

	String dataFile;

	static String strLineSeparator = System.getProperty(CONST_STRING_LINE_SEPARATOR);

	/**
	 * TextFileManipulator main
	 * @param args
	 */
	public static void main(String[] args) {
		// The action property must be set, because a missing property makes equals fail on null.
		// An unknown action prints nothing and does nothing.
		String sAction = System.getProperty(ACTION);
		System.out.println("action: " + sAction);
		
		if (sAction.equals(REPLACE)) {
			if (args.length < 3) {
				System.out.println("Usage: java TextFileManipulator -Daction=replace dataFile tag newText");
			} else {
				String dataFile = args[0];
				String tag = args[1];
				String newText = args[2];
				TextFileManipulator db = new TextFileManipulator(dataFile);

				db.replace(tag, newText);
			}
		} else if (sAction.equals(APPEND)) {
			if (args.length < 2) {
				System.out.println("Usage: java TextFileManipulator -Daction=append dataFile text1 [text2 ..... textn]");
			} else {
				String dataFile = args[0];
				Vector v = new Vector();
				// Every argument after the file name becomes its own new line at the end of the
				// file.
				for (int i=1; i<args.length; i++) {
					v.add(args[i]);
				}
				TextFileManipulator db = new TextFileManipulator(dataFile);

				db.append(v);
			}
		} else if (sAction.equals(CHECK_EXIST)) {
			if (args.length < 2) {
				System.out.println("Usage: java TextFileManipulator -Daction=check.exist dataFile text");
			} else {
				String dataFile = args[0];
				String textToSearch = args[1];
				TextFileManipulator db = new TextFileManipulator(dataFile);
				if (db.isExist(textToSearch)) {
					System.out.println(textToSearch + " exists.");
				} else {
					System.out.println(textToSearch + " does not exist.");
				}
			}
		}
	}

	/**
	 * TextFileManipulator constructor
	 * @param sDataFile
	 */
	public TextFileManipulator(String sDataFile) {
		this.dataFile = sDataFile;
	}

	/**
	 * Append to the existing data file
	 * @param valueVector
	 */
	public void append(Vector valueVector) {
		// The whole file is read and then rewritten with the new lines after the old ones. If the
		// file cannot be read, only the new lines are written.
		Vector v = readDataFile(this.dataFile);
		Vector result = new Vector();
		result.addAll(v);
		result.addAll(valueVector);
		writeDataFile(this.dataFile, result);
	}

	/**
	 * Replace the text in the existing data file
	 * @param searchText
	 * @param newText
	 */
	public void replace(String searchText, String newText) {
		// updateDataFile changes the StringBuffers inside v in place, so writing v afterwards
		// saves the edits.
		Vector v = readDataFile(this.dataFile);
		updateDataFile(v, searchText, newText);
		writeDataFile(this.dataFile, v);
	}

	/**
	 * Return converted string
	 * @param originalStr String to be converted
	 * @param oldSubStr Old substring
	 * @param newSubStr New substring
	 * @return converted string
	 */
	public static String replace(String originalStr, String oldSubStr, String newSubStr) {
		StringBuffer sb = new StringBuffer(originalStr);
		int index = originalStr.indexOf(oldSubStr);
		int toReplaceLen = oldSubStr.length();
		while (index >= 0) {
			sb.replace(index, index + toReplaceLen, newSubStr);
			// The next search starts after the inserted text, so a replacement that contains the
			// old text is not replaced again. For example, replacing "a" with "aa" in "a" gives
			// "aa": the search resumes at index 2 and finds nothing. An empty oldSubStr matches at
			// index 0, and newSubStr is then inserted at every position.
			index = sb.toString().indexOf(oldSubStr, (index + newSubStr.length()));
		}
		return sb.toString();
	}
	
	/**
	 * Return converted string
	 * @param originalStr String to be converted
	 * @param oldSubStr Old substring
	 * @param newSubStr New substring
	 * @param replaceOnce True if just perform the first replace
	 * @return converted string
	 */
	public static String replace(String originalStr, String oldSubStr, String newSubStr, boolean replaceOnce) {
		StringBuffer sb = new StringBuffer(originalStr);
		int index = originalStr.indexOf(oldSubStr);
		int toReplaceLen = oldSubStr.length();
		while (index >= 0) {
			sb.replace(index, index + toReplaceLen, newSubStr);
			index = sb.toString().indexOf(oldSubStr, (index + newSubStr.length()));
			// With replaceOnce set, only the first occurrence changes. For example, "x-x" with "x"
			// replaced by "y" gives "y-x".
			if (replaceOnce) {
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Indicate the sub string whether exist in the db or not
	 * @param searchTxt Sub text to search in the db
	 * @return true if the text is found
	 */
	public boolean isExist(String searchTxt) {
		System.out.println("Search for " + searchTxt);
		boolean result = false;
		// An unreadable file gives an empty string, so the search reports not found.
		if (readDataFileIntoString(this.dataFile).toString().indexOf(searchTxt) >= 0) {
			System.out.println(searchTxt + " is Found.");
			result = true;
		}
		return result;
	}

	/**
	 * Indicate the sub string whether exist in the db or not (case insensitive)
	 * @param searchTxt Sub text to search in the db
	 * @return true if the text is found
	 */
	public boolean isExistIgnoreCase(String searchTxt) {
		System.out.println("Search for " + searchTxt);
		boolean result = false;
		if (readDataFileIntoString(this.dataFile).toString().toUpperCase().indexOf(searchTxt.toUpperCase()) >= 0) {
			System.out.println(searchTxt + " is Found.");
			result = true;
		}
		return result;
	}

	/**
	 * Indicate the sub string whether exist in the db or not
	 * @param dataFileString File name of the db
	 * @param searchTxt Sub text to search in the db
	 * @return true if the text is found
	 */
	public static boolean isExist(String dataFileString, String searchTxt) {
		System.out.println("Search for " + searchTxt);
		boolean result = false;
		if (readDataFileIntoString(dataFileString).toString().indexOf(searchTxt) >= 0) {
			System.out.println(searchTxt + " is Found.");
			result = true;
		}
		return result;
	}

	/**
	 * Indicate the sub string whether exist in the db or not (case insensitive)
	 * @param dataFileString File name of the db
	 * @param searchTxt Sub text to search in the db
	 * @return true if the text is found
	 */
	public static boolean isExistIgnoreCase(String dataFileString, String searchTxt) {
		System.out.println("Search for " + searchTxt);
		boolean result = false;
		if (readDataFileIntoString(dataFileString).toUpperCase().indexOf(searchTxt.toUpperCase()) >= 0) {
			System.out.println(searchTxt + " is Found.");
			result = true;
		}
		return result;
	}

	/**
	 * Read data file into string
	 * @param dataFileString Data file name
	 * @return String of the data file
	 */
	public static String readDataFileIntoString(String dataFileString) {
		String result = null;
		try {
			FileInputStream fi = new FileInputStream(new File(dataFileString));
			// The buffer is sized from available() plus one byte, and a single read fills it. For
			// an empty file, read returns -1, so the String constructor throws and the catch
			// returns an empty string.
			int ava = fi.available();
			System.out.println("Bytes available: " + ava);
			byte[] x = new byte[ava+1];
			int bread = fi.read(x);
			System.out.println("Bytes read: " + bread);
			fi.close();
			result = new String(x,0,bread);
		} catch (Exception e) {
			System.out.println("Exception in readDataFileIntoString(" + dataFileString + "): " + e);
			// Any failure is logged and returns an empty string, never null.
			result = new String();
		}
		return result;
	}
	
	/**
	 * Read the text file
	 * @param filestring Full path of the file to read
	 * @return Each line of the file is contained in one element of the vector
	 */
	public static Vector readDataFile(String filestring) {
		System.out.println("readDataFile() - " + filestring);
		Vector result = new Vector();
		try {
			FileReader f = new FileReader(filestring);
			LineNumberReader r = new LineNumberReader(f);
			String line = null;
			while ((line=r.readLine()) != null) {
				// Lines are stored as StringBuffers without their terminators, so callers can edit
				// them in place. On an error, the lines read so far are returned.
				result.add(new StringBuffer(line));
			}
			r.close();
			f.close();
		} catch (Exception e) {
			System.out.println("Exception in readDataFile(" + filestring + "): " + e);
		}
		return result;
	}
	
	/**
	 * Write the Vector object to the text file
	 * @param filestring Full path of the filename to save the file
	 * @param dataVector Vector object of the data
	 */
	public static void writeDataFile(String filestring, Vector dataVector) {
		System.out.println("writeDataFile() - " + filestring);
		try {
			FileWriter f = new FileWriter(filestring);
			String line = null;
			for (int i=0; i<dataVector.size(); i++) {
				// Every element, including the last one, is written followed by the platform line
				// separator. Elements are written through toString, so both Strings and
				// StringBuffers are accepted.
				line = dataVector.elementAt(i).toString() + strLineSeparator;
				f.write(line, 0, line.length());
			}
			f.close();
		} catch (IOException e) {
			System.out.println("Exception in writeDataFile(" + filestring + "): " + e);
		}
		System.out.println("==================================================");
	}


	
	/**
	 * Update the data file
	 * @param dataVector Vector of the data file
	 * @param searchText Text to search
	 * @param newText New text
	 */
	private void updateDataFile(Vector dataVector, String searchText, String newText) {
		System.out.println("UpdateLdapDataFile() - " + searchText + " to " + newText);
		for (int i=0; i<dataVector.size(); i++) {
			StringBuffer sb = (StringBuffer)dataVector.elementAt(i);
			String str = sb.toString();

			// Only the first match in each line is replaced. For example, with "OLD" replaced by
			// "new", "a=OLD:OLD" becomes "a=new:OLD": head is "a=" and tail is ":OLD".
			int index = str.indexOf(searchText);
			if (index > -1) {
				String head = str.substring(0, index);
				String tail = str.substring(index+searchText.length());
				sb.setLength(head.length());
				sb.append(newText);
				sb.append(tail);
			}
		}
		System.out.println("==================================================");
	}

	/**
	 * Utility to write the text to the text file
	 * @param filestring Full file name
	 * @param content Content of the file
	 */
	public static void write(String filestring, String content) {
		try {
			// The file is overwritten. On failure, the stack trace is printed and nothing is
			// thrown.
			FileWriter f = new FileWriter(filestring);
			f.write(content);
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Return the first element contains search text (ignore non-value add lines)
	 * @param textCollection Collection of text
	 * @param searchText Search text
	 * @param ignoreCase Indicate to ignore case or not
	 * @return the first matching element, or null if none matches
	 */
	public static String getElementContains(Collection textCollection, String searchText, boolean ignoreCase) {
		String result = null;
		System.out.println(strLineSeparator + "call getElementContains(\"" + searchText + "\")...");
		Iterator i = textCollection.iterator();
		while (i.hasNext()) {
			String sb = i.next().toString();
			// Ignore non-value add lines
			if (sb.startsWith("#") || sb.toUpperCase().startsWith("@REM") || sb.toUpperCase().startsWith("REM")) {
				continue;
			}
			
			if (ignoreCase) {
				if (sb.toUpperCase().indexOf(searchText.toUpperCase()) >= 0) {
					result = sb;
					break;
				}
			} else {
				if (sb.indexOf(searchText) >= 0) {
					result = sb;
					break;
				}
			}
		}
		return result;
	}
}
