/*
 * Edits and searches plain text files from the command line or from other code. The main entry
 * reads the action system property and dispatches to replace, append or check.exist, each of which
 * builds an instance bound to one file path. The instance edit methods load the file as a vector
 * of StringBuffer lines through readDataFile, change that vector, then rewrite the whole file with
 * writeDataFile. The static helpers work on the whole file as one string instead. Calls share no
 * state except the platform line separator read once at class load.
 */
package com.ibm.itim.systemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

public class TextFileManipulator {

	private static final String CONST_STRING_LINE_SEPARATOR = "line.separator";

	//Commands
	private static final String ACTION = "action";
	private static final String REPLACE = "replace";
	private static final String APPEND = "append";
	private static final String CHECK_EXIST = "check.exist";

	String dataFile;

	/**
	 * Read once at class load; writeDataFile adds it after every line, so a rewritten file uses
	 * this platform's line endings whatever the input used.
	 */
	static String strLineSeparator = System.getProperty(CONST_STRING_LINE_SEPARATOR);

	public static void main(String[] args) {
		String action = System.getProperty(ACTION);
		System.out.println("action: " + action);
		// Arguments are positional: the data file comes first, then the tag and replacement or the
		// texts. An action matching none of the three branches only prints the action and returns.
		if(action.equals(REPLACE)) {
			if(args.length < 3) {
				System.out.println("Usage: java TextFileManipulator -Daction=replace dataFile tag newText");
				return;
			}

			String aDataFile = args[0];
			String aTag = args[1];
			String aText = args[2];

			TextFileManipulator textFileManipulator = new TextFileManipulator(aDataFile);
			textFileManipulator.replace(aTag, aText);

		} else if(action.equals(APPEND)) {
			if(args.length < 2) {
				System.out.println("Usage: java TextFileManipulator -Daction=append dataFile text1 [text2 ..... textn]");
				return;
			}

			String aDataFile = args[0];
			Vector newTextBuffers = new Vector();
			// Every argument after the file path becomes one new line, kept in order.
			for(int i=1; i < args.length; i++) {
				newTextBuffers.add(args[i]);
			}

			TextFileManipulator textFileManipulator = new TextFileManipulator(aDataFile);
			textFileManipulator.append(newTextBuffers);

		} else if(action.equals(CHECK_EXIST)) {
			if(args.length < 2) {
				System.out.println("Usage: java TextFileManipulator -Daction=check.exist dataFile text");
				return;
			}

			String aDataFile = args[0];
			String text = args[1];

			TextFileManipulator textFileManipulator = new TextFileManipulator(aDataFile);
			if(textFileManipulator.isExist(text)) {
				System.out.println(text + " exists.");
			} else {
				System.out.println(text + " does not exist.");
			}
		}
	} //end main

	public TextFileManipulator(String aDataFile) {
		this.dataFile = aDataFile;
	}//end TextFileManipulator()

	/**
	 * The new texts go after the last existing line, and each is written as its toString followed
	 * by the line separator.
	 */
	public void append(Vector newTexts) {
		Vector textBuffer = readDataFile(this.dataFile);
		textBuffer.addAll(newTexts);
		writeDataFile(this.dataFile, textBuffer);
	}


	/**
	 * Only the first occurrence of tag on each line is replaced, because updateDataFile edits each
	 * line once.
	 */
	public void replace(String tag, String text) {
		Vector textBuffer = readDataFile(this.dataFile);
		updateDataFile(textBuffer, tag, text);
		writeDataFile(this.dataFile, textBuffer);
	}//end replace()


	public static String replace(String input, String tag, String value)
	{
		StringBuffer inputBuffer = new StringBuffer(input);
		int startIdx = input.indexOf(tag);
		int tagLen = tag.length();

		// Searching resumes just after the inserted value, so a value that contains the tag is not
		// scanned again; for example input a$T$b$T$ with tag $T$ and value 1 gives a1b$T$ and then
		// a1b1.
		while(startIdx >= 0)
		{
			int endIdx = startIdx + tagLen;
			inputBuffer.replace(startIdx, endIdx, value);
			input = inputBuffer.toString();
			startIdx = input.indexOf(tag, startIdx + value.length());
		}

		return inputBuffer.toString();
	}

	/**
	 * replace every tag occurrance in input with value
	 * if isFirstOccurance, then tag is replaced only at the first occurrance 
	 **/
	public static String replace(String input, String tag, String value, boolean isFirstOccurance)
	{
		StringBuffer inputBuffer = new StringBuffer(input);
		int startIdx = input.indexOf(tag);
		int tagLen = tag.length();

		while(startIdx >= 0)
		{
			int endIdx = startIdx + tagLen;
			inputBuffer.replace(startIdx, endIdx, value);
			// With isFirstOccurance set, the loop stops after the first replacement and later tags
			// stay as they are.
			if(isFirstOccurance)
				break;
			input = inputBuffer.toString();
			startIdx = input.indexOf(tag, startIdx + value.length());
		}

		return inputBuffer.toString();
	}


	public boolean isExist(String text)
	{
		System.out.println("Search for " + text);
		String textBuffer = readDataFileIntoString(this.dataFile);
		// This is a plain substring search over the whole file, so the text may span line breaks
		// and matches inside longer words also count.
		if(textBuffer.toString().indexOf(text) >= 0)
		{
			System.out.println(text + " is Found.");
			return true;
		}
		return false;
	}

	public boolean isExistIgnoreCase(String text)
	{
		System.out.println("Search for " + text);
		String textBuffer = readDataFileIntoString(this.dataFile);
		// Both sides are upper-cased with the default locale before the search.
		if(textBuffer.toString().toUpperCase().indexOf(text.toUpperCase()) >= 0)
		{
			System.out.println(text + " is Found.");
			return true;
		}
		return false;
	}

	public static boolean isExist(String dataFile, String text)
	{
		System.out.println("Search for " + text);
		String textBuffer = readDataFileIntoString(dataFile);
		if(textBuffer.toString().indexOf(text) >= 0)
		{
			System.out.println(text + " is Found.");
			return true;
		}
		return false;
	}

	public static boolean isExistIgnoreCase(String dataFile, String text)
	{
		System.out.println("Search for " + text);
		String textBuffer = readDataFileIntoString(dataFile);
		if(textBuffer.toUpperCase().indexOf(text.toUpperCase()) >= 0)
		{
			System.out.println(text + " is Found.");
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole file in one read sized by available(). A zero-length file, or any exception,
	 * yields an empty string rather than null.
	 */
	public static String readDataFileIntoString(String dataFile) {
		FileInputStream is = null;
		try {
			is = new FileInputStream( new File( dataFile ) );
			int bytes = is.available();
			if( bytes <= 0 ) return new String();
			byte[] inputBlock = new byte[ bytes + 1 ];
			bytes = is.read( inputBlock );
			return new String( inputBlock, 0, bytes );
		} catch( Exception e ) {
			System.out.println( "Exception in readDataFileIntoString(" + dataFile + "): " + e );
			return new String();
		} finally {
			try {
				if( is != null )is.close();
			} catch( IOException e ) {
				System.out.println( "Exception while closing FileInputStream" +
						         "in readDataFileIntoString(" + dataFile + "): " + e );
			}
		}
	}

	/**
	 * Each line, without its terminator, becomes one StringBuffer so that updateDataFile can edit
	 * it in place. On any exception the message is printed and the lines read so far are returned,
	 * which is an empty vector if the file cannot be opened.
	 */
	public static Vector readDataFile(String dataFile) {
		System.out.println("readDataFile() - " + dataFile);
		Vector textBuffer = new Vector();
		try {
			FileReader fr = new FileReader(dataFile );
			LineNumberReader lr = new LineNumberReader(fr);

			String line = null;
			while((line = lr.readLine()) != null) {
				textBuffer.add(new StringBuffer(line));
			}
			lr.close();
			fr.close();
		} catch(Exception e) {
			System.out.println("Exception in readDataFile(" + dataFile + "): " + e);
		}

		return textBuffer;
	}

	/**
	 * The existing content is trimmed, dropping leading and trailing whitespace including a final
	 * line break, and strToBeAppended is joined directly to it. The caller must therefore supply
	 * any separator; for example a file holding a=1 and a line break, plus b=2, gives a=1b=2.
	 */
	public static void append(String fileName, String strToBeAppended) {
		String value = readDataFileIntoString(fileName);
		if(value != null) {
			value = value.trim() + strToBeAppended;
			write(fileName, value);
		}
	}

	/**
	 * Truncates and rewrites the file, writing each element's toString plus the line separator, so
	 * the result ends with a separator unless the vector is empty.
	 */
	public static void writeDataFile(String dataFile, Vector textBuffer) {
		System.out.println("writeDataFile() - " + dataFile);
		try {
			FileWriter fw = new FileWriter(dataFile );
			for(int i =0; i < textBuffer.size();i++)
			{
				String line = textBuffer.elementAt(i).toString();
				line += strLineSeparator;
				fw.write(line , 0, line.length());
			}

			fw.close();
		} catch(IOException e) {
			System.out.println("Exception in writeDataFile(" + dataFile + "): " + e);
		}
		System.out.println("==================================================");
	}

	private void updateDataFile(Vector textBuffer, String tag, String text) {
		System.out.println("UpdateLdapDataFile() - " + tag + " to " + text);

		for(int i =0; i < textBuffer.size();i++)
		{
			int indexOriginal = -1;

			// The cast needs every element to be a StringBuffer, which readDataFile provides. The
			// buffer is changed in place, so the caller's vector sees the edit.
			StringBuffer strBufLine = (StringBuffer) textBuffer.elementAt(i);
			String propStr = strBufLine.toString();

			if (( indexOriginal = propStr.indexOf( tag )) > -1)
			{
				String strTmp_1 = propStr.substring(0,indexOriginal);
				String strTmp_2 = propStr.substring(indexOriginal + tag.length());

				// Cutting to the prefix length and appending rebuilds the line; for example
				// url=TAG:TAG with tag TAG and text x becomes url=x:TAG.
				strBufLine.setLength(strTmp_1.length());
				strBufLine.append(text);
				strBufLine.append(strTmp_2);
			}
		}
		System.out.println("==================================================");
	}

	/**
	 * Overwrites outFile with buffer exactly and adds no line separator; failures are only
	 * printed.
	 */
	public static void write(String outFile, String buffer) {
		try {
			FileWriter fw = new FileWriter(outFile );
			fw.write(buffer);
			fw.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}//end TextFileManipulator
