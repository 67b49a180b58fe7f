/*
 * Sets the enrole.appServer.url entry in ENROLE_HOME/data/enRole.properties to the value of the
 * APP_SERVER_URL system property. main first checks that both system properties are non-empty.
 * readenRoleProperties then loads every line into a shared vector and records the line position of
 * each property name in a shared table. setenRoleProperty rewrites the value on the matching line,
 * and writeenRoleProperties writes all lines back. The calls must come in that order, because the
 * setter and the writer work only on the buffers the reader fills; problems are shown in message
 * dialogs with texts looked up through Config.
 */
package com.ibm.itim.systemConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

public class UpdateAppServerUrl
{
	//Message constants
	private static final String MISSING_COMMAND_LN_OPTION_ENROLE_HOME = "UpdateAppServerUrl.MISSING_COMMAND_LN_OPTION_ENROLE_HOME";
	private static final String MISSING_COMMAND_LN_OPTION_APP_SERVER_URL = "UpdateAppServerUrl.MISSING_COMMAND_LN_OPTION_APP_SERVER_URL";
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	private static final int CONST_INT_MINUS_1 = -1;
	private static final int CONST_INT_0 = 0;
	private static final int CONST_INT_1 = 1;

	private static final String CONST_STRING_EQUAL = "=";
	private static final String CONST_STRING_POUND = "#";

	private static final String CONST_STRING_DIR_DATA = "data";
	private static final String CONST_STRING_LINE_SEPARATOR = "line.separator";
	private static final String CONST_STRING_ENROLE_HOME = "ENROLE_HOME";
	private static final String CONST_STRING_APP_SERVER_URL = "APP_SERVER_URL";
	private static final String CONST_STRING_ENROLE_PROPERTIES_FILE = "enRole.properties";
	private static final String CONST_STRING_ENROLE_APPSERVER_URL = "enrole.appServer.url";

	// Commond Line Parameters
	private static String strEnroleHome = System.getProperty(CONST_STRING_ENROLE_HOME);
	private static String strAppServerUrl = System.getProperty(CONST_STRING_APP_SERVER_URL);

	// System level properties
	private static String strLineSeparator = System.getProperty(CONST_STRING_LINE_SEPARATOR);

	// local variables
	private static Vector vectorenRolePropertiesFileBuffer = new Vector();
	/**
	 * Maps a property name to its position in the line vector.
	 */
	private static Hashtable hashtableenRolePropertiesIndex = new Hashtable();

	public static void main(String[] args) {

		try {
			//Make sure enrole home is set
			if( (strEnroleHome != null) && (strEnroleHome.length() != CONST_INT_0) ){
				//Make sure app server url is set
				if( (strAppServerUrl != null) && (strAppServerUrl.length() != CONST_INT_0) ){

					readenRoleProperties();

					//set enrole.appServer.url
					setenRoleProperty(CONST_STRING_ENROLE_APPSERVER_URL, strAppServerUrl);

					writeenRoleProperties();

				}
				else {
					JOptionPane.showMessageDialog(null, Config.getErrorMessage(MISSING_COMMAND_LN_OPTION_APP_SERVER_URL), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
				}
			}
			else {
				JOptionPane.showMessageDialog(null, Config.getErrorMessage(MISSING_COMMAND_LN_OPTION_ENROLE_HOME), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch( Exception e ){
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, e.getMessage(), strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		// Exits explicitly once any dialog has been shown, so the program ends whether or not the
		// update succeeded.
		System.exit(0);
	}

	private static void readenRoleProperties() {
		String strPathPlusFileName = null;

		try{
			strPathPlusFileName = new StringBuffer().append(strEnroleHome).append(File.separator).append(CONST_STRING_DIR_DATA).append(File.separator).append(CONST_STRING_ENROLE_PROPERTIES_FILE).toString();

			FileReader fr = new FileReader(strPathPlusFileName);
			LineNumberReader lr = new LineNumberReader(fr);

			String line = null;
			//Read in properties
			boolean bIsComment = false;
			int propEnd = CONST_INT_MINUS_1;
			// Starts from the table's size, which is zero on the single call from main, so each
			// stored position equals the line's index in the vector, counting comment and blank
			// lines.
			int index = hashtableenRolePropertiesIndex.size();

			while ((line = lr.readLine()) != null)
			{
				String strOriginalLine = new String(line);

				line = line.trim();

				//Is this a comment
				bIsComment = line.startsWith(CONST_STRING_POUND);

				// index only non-comment lines that contain '='
				if( !bIsComment && (( propEnd = line.indexOf(CONST_STRING_EQUAL)) != CONST_INT_MINUS_1) ){
					try {
						// The name is the trimmed line up to the first '=', with its end left
						// untrimmed. A line written as name = value is therefore keyed by the name
						// with a trailing space and will not match an exact name, and a name that
						// appears twice maps to its last line.
						String propertyName = line.substring(CONST_INT_0,propEnd);
						hashtableenRolePropertiesIndex.put(propertyName,new Integer(index) );
					}
					catch (NullPointerException e){
						String strTitle = Config.getLabel(MESSAGE_TITLE);
						JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
					}
					catch (Exception e){
						String strTitle = Config.getLabel(MESSAGE_TITLE);
						JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
					}
				}

				//Add all lines to vector
				vectorenRolePropertiesFileBuffer.add( new StringBuffer(strOriginalLine) );
				++index;
			}
			lr.close();
			fr.close();
		}
		catch (FileNotFoundException e) {
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
			// Exiting here means writeenRoleProperties never runs on an empty buffer.
			System.exit(0);
		}
		catch(Exception e) {
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
			System.exit(0);
		}
	}

	private static void writeenRoleProperties() {
		String strPathPlusFileName = null;

		try	{
			strPathPlusFileName = new StringBuffer().append(strEnroleHome).append(File.separator).append(CONST_STRING_DIR_DATA).append(File.separator).append(CONST_STRING_ENROLE_PROPERTIES_FILE).toString();

			FileWriter fw = new FileWriter(strPathPlusFileName );

			for(int i = 0; i < vectorenRolePropertiesFileBuffer.size();i++)
			{
				StringBuffer prop = (StringBuffer) vectorenRolePropertiesFileBuffer.elementAt(i);
				// Each line is written with the platform separator, so the rewritten file uses
				// local line endings.
				String propOut = new StringBuffer().append(prop.toString()).append(strLineSeparator).toString();
				fw.write(propOut , CONST_INT_0, propOut.length());
			}

			fw.close();
		} catch(Exception e) {
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private static void setenRoleProperty(String strPropertyName, String value) {
		StringBuffer prop;
		// A property name not found in the file changes nothing, and no new line is added.
		Integer index = (Integer) hashtableenRolePropertiesIndex.get(strPropertyName);

		if(index != null) {
			prop = (StringBuffer) vectorenRolePropertiesFileBuffer.elementAt( index.intValue() );
			String propStr = prop.toString();
			int propEnd = propStr.indexOf(CONST_STRING_EQUAL);
			prop.setLength(propEnd + CONST_INT_1);  //Position after '='
			prop.append(value);
		}
	}
}
