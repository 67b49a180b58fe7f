/*
 * Keeps a list of property files from the data directory in memory, one buffer of editable lines
 * per file, plus a table that maps each property name to its line position. Callers read and
 * change values, then call writeProperty to rewrite the files. The constructor reads the file
 * list, which fileMerge.properties may replace, and parses each file that exists. It then merges
 * matching .bak files into the buffers, except excluded names, and saves at once. Saving also
 * pushes database pool, port and credential settings into the app server: a parsed config.xml
 * domain on the WEBLOGIC path, or WasConfigUtil/WasClusterConfigUtil steps otherwise.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.systemConfig.was.WasClusterConfigUtil;
import com.ibm.itim.systemConfig.was.WasConfigUtil;
import com.ibm.itim.systemConfig.was.WasDomain;
import com.ibm.itim.systemConfig.weblogic.Domain;
import com.ibm.itim.systemConfig.weblogic.WeblogicConfig;
import com.ibm.itim.systemConfig.weblogic.WeblogicConfigUtil;
import com.ibm.itim.util.EncryptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

/**
 * Instances hold the per-file buffers and index tables, but the file-name arrays, their count and
 * the silent flag are static. A constructor call that reloads the list or reads IS_SILENT
 * therefore changes them for every instance in the JVM.
 */
public class SystemConfigProperty
{
	/**
	 * These strings are lookup keys passed to Config.getErrorMessage, not the text the user sees;
	 * the message arguments are supplied as String arrays at each call site.
	 */
	private final static String PROPERTIES_FILE_NOT_FOUND = "SystemConfigProperty.PROPERTIES_FILE_NOT_FOUND";
	private final static String INVALID_PROPERTIES_FILE_NAME = "SystemConfigProperty.INVALID_PROPERTIES_FILE_NAME";
	private final static String PROPERTIES_FILE_IO_EXCEPTION = "SystemConfigProperty.PROPERTIES_FILE_IO_EXCEPTION";
	private final static String PROPERTIES_FILE_EXCEPTION = "SystemConfigProperty.PROPERTIES_FILE_EXCEPTION";
	private final static String PROPERTIES_FILE_ACCESS_DENIED = "SystemConfigProperty.PROPERTIES_FILE_ACCESS_DENIED";
	private final static String DATA_REQUIRED = "SystemConfigProperty.DATA_REQUIRED";
	private final static String CANNOT_BE_NEGATIVE = "SystemConfigProperty.CANNOT_BE_NEGATIVE";
	private final static String DATA_MUST_BE_IN_RANGE = "SystemConfigProperty.DATA_MUST_BE_IN_RANGE";
	private final static String DATA_MUST_BE_INTEGER = "SystemConfigProperty.DATA_MUST_BE_INTEGER";
	private final static String DATA_OUT_OF_LOWER_BOUND = "SystemConfigProperty.DATA_OUT_OF_LOWER_BOUND";
	private final static String DATA_OUT_OF_UPPER_BOUND = "SystemConfigProperty.DATA_OUT_OF_UPPER_BOUND";
	private final static String CANNOT_CONTAIN_CHARS = "SystemConfigProperty.CANNOT_CONTAIN_CHARS";
	private final static String CANNOT_CONTAIN_SPACES = "SystemConfigProperty.CANNOT_CONTAIN_SPACES";
	private final static String FAIL_INSTALL_WAS = "SystemConfigProperty.FAIL_INSTALL_WAS";
	private final static String FAILED = "SystemConfigProperty.FAILED";
	private final static String DB_TYPE_NOT_DEFINED = "SystemConfigProperty.DB_TYPE_NOT_DEFINED";
	private final static String START_STOP_JMS_TIMEOUT = "SystemConfigProperty.START_STOP_JMS_TIMEOUT";

	/**
	 * Keys for failures of the single-server steps in the eight-argument setWasConfig; each
	 * failure is reported and the remaining steps still run.
	 */
	private final static String WASCONFIGUTIL_SET_ITIM_HOME_FAIL = "SystemConfigProperty.WASCONFIGUTIL_SET_ITIM_HOME_FAIL";
	private final static String WASCONFIGUTIL_DB_TYPE_UNDEFINED = "SystemConfigProperty.WASCONFIGUTIL_DB_TYPE_UNDEFINED";
	private final static String WASCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL = "SystemConfigProperty.WASCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL";
	private final static String WASCONFIGUTIL_UPDATE_JVM_PATH = "SystemConfigProperty.WASCONFIGUTIL_UPDATE_JVM_PATH";
	private final static String WASCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL = "SystemConfigProperty.WASCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL";
	private final static String WASCONFIGUTIL_UPDATE_DATASOURCE_FAIL = "SystemConfigProperty.WASCONFIGUTIL_UPDATE_DATASOURCE_FAIL";
	private final static String WASCONFIGUTIL_SET_JMS_QUEUE_FAIL = "SystemConfigProperty.WASCONFIGUTIL_SET_JMS_QUEUE_FAIL";
	private final static String WASCONFIGUTIL_SET_SHARED_JMS_QUEUE_FAIL = "SystemConfigProperty.WASCONFIGUTIL_SET_SHARED_JMS_QUEUE_FAIL";
	private final static String WASCONFIGUTIL_SET_JAAS_FAIL = "SystemConfigProperty.WASCONFIGUTIL_SET_JAAS_FAIL";
	private final static String WASCONFIGUTIL_CHECK_CONFIG_RESULT = "SystemConfigProperty.WASCONFIGUTIL_CHECK_CONFIG_RESULT";

	/**
	 * Keys for the same steps when run through WasClusterConfigUtil in doWasClusterConfig.
	 */
	protected final static String WASCLUSTERCONFIGUTIL_SET_ITIM_HOME_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_SET_ITIM_HOME_FAIL";
	protected final static String WASCLUSTERCONFIGUTIL_DB_TYPE_UNDEFINED = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_DB_TYPE_UNDEFINED";
	protected final static String WASCLUSTERCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL";
	protected final static String WASCLUSTERCONFIGUTIL_UPDATE_JVM_PATH = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_UPDATE_JVM_PATH";
	protected final static String WASCLUSTERCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL";
	protected final static String WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL";
	protected final static String WASCLUSTERCONFIGUTIL_SET_JMS_QUEUE_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_SET_JMS_QUEUE_FAIL";
	protected final static String WASCLUSTERCONFIGUTIL_SET_SHARED_JMS_QUEUE_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_SET_SHARED_JMS_QUEUE_FAIL";
	protected final static String WASCLUSTERCONFIGUTIL_SET_JAAS_FAIL = "SystemConfigProperty.WASCLUSTERCONFIGUTIL_SET_JAAS_FAIL";
	/**
	 * Both JMS keys are formatted with the number 600 as their only argument when the stop or
	 * start call returns non-zero.
	 */
	private final static String STOP_JMS_FAIL = "SystemConfigProperty.STOP_JMS_FAIL";
	private final static String START_JMS_FAIL = "SystemConfigProperty.START_JMS_FAIL";

	/**
	 * Label key resolved with Config.getLabel to give the title of every dialog shown by
	 * promptMessage.
	 */
	private final static String MESSAGE_TITLE = "MESSAGE_TITLE";

	/**
	 * Appended to each base name read from file.merge.list to build the .properties name and the
	 * matching .bak name.
	 */
	private final static String PROPERTY_FILE_EXTENSION = ".properties";
	private final static String PROPERTY_BAK_FILE_EXTENSION = ".bak";

	/**
	 * Read from the bin directory beside the data directory (parent of the data dir plus "bin");
	 * its file.merge.list property can replace the default file list.
	 */
	private final static String CONFIG_PROPERTIES_FILE = "fileMerge.properties";
	private final static String FILE_MERGE_LIST_PROPERTY = "file.merge.list";

	/**
	 * Property names looked up in the in-memory buffers by updateConfigXmlFile to collect
	 * credentials and encryption settings.
	 */
	private final static String DATABASE_PASSWORD_PROPERTY = "database.db.password";
	private final static String LDAP_PASSWORD_PROPERTY = "java.naming.security.credentials";
	private final static String EJB_USER_PROPERTY = "enrole.appServer.ejbuser.principal";
	private final static String EJB_USER_PASSWORD_PROPERTY = "enrole.appServer.ejbuser.credentials";
	private final static String SYSTEM_USER_PROPERTY = "enrole.appServer.systemUser";
	private final static String SYSTEM_USER_PASSWORD_PROPERTY = "enrole.appServer.systemUser.credentials";
	private final static String ENCRYPTION_KEY_PROPERTY = "enrole.encryption.password";
	private final static String DIGEST_TYPE_PROPERTY = "enrole.encryption.passwordDigest";
	private final static String ENCRYPTION_ALGORITHM_PROPERTY = "enrole.encryption.algorithm";
	/**
	 * Flag properties in enRole.properties; when missing or empty the matching passwords are
	 * treated as encrypted and decrypted before use.
	 */
	private final static String DATABASE_PASSWORD_ENCRYPT_FLAG = "enrole.password.database.encrypted";
	private final static String APPSERVER_USER_PASSWORD_ENCRYPT_FLAG = "enrole.password.appServer.encrypted";

	private final static String CONFIG_XML = "config.xml";
	private final static String ENROLE_CONFIG_XML = "enroleConfig.xml";
	/**
	 * Lives in the data directory; each line has the form "file;property" and names a property
	 * whose current value must survive a .bak merge.
	 */
	private static final String MERGE_EXCLUDED_PROPERTIES_FILE_NAME = "mergeExcludedProperties.txt";

	private static final String WAS_CONFIG_XML = "server-cfg.xml";

	/**
	 * Set to true by readProperty when any property name in enRoleMail.properties contains SMTP in
	 * any case; nothing in this class sets it back to false.
	 */
	boolean bMailSmtp;

	/**
	 * Default list of managed files; the position of a name here is the index into
	 * vectorPropertyFileBuffer and hashtablePropertyIndex.
	 */
	static String[] strArrayPropertyFile = { "enRole.properties",
			"enRoleLDAPConnection.properties", "enRoleDatabase.properties",
			"enRoleLogging.properties", "enRoleMail.properties",
			"ui.properties" };

	/**
	 * Size of the buffer arrays; loadPropertyFileNameList recomputes it when it replaces the list,
	 * which happens before the arrays are created.
	 */
	private static int CONST_INT_PROPERTIES_FILE_COUNT = strArrayPropertyFile.length;

	/**
	 * Each .bak name is turned into its .properties name by dropping the last three characters and
	 * appending "properties", so every entry must end in "bak".
	 */
	static String[] strArrayPropertyBak = { "enRole.bak",
			"enRoleLDAPConnection.bak", "enRoleDatabase.bak",
			"enRoleLogging.bak", "enRoleMail.bak", "ui.bak" };

	/**
	 * Scratch buffer reused for each .bak file; it is cleared before every file so lines never
	 * carry over between files.
	 */
	Vector vectorPropertiesBakBuffer = new Vector();

	// [WLS only]
	private Domain wlsConfigDomain = null;
	/**
	 * Full path of config.xml under ITIM_DOMAIN_HOME; set only on the WEBLOGIC path and used again
	 * when the domain is saved.
	 */
	private String wlsConfigXml;
	// [WAS only]
	private WasDomain wasDomain = null;
	private String wasConfigXml;
	/**
	 * Install mode from the constructor. It turns on the one-time WAS steps (environment
	 * variables, JDBC driver, JMS, JAAS) and is cleared after the first WAS update in
	 * updateConfigXmlFile.
	 */
	private boolean itsInstall = false;

	/**
	 * One buffer per managed file, each element a StringBuffer holding a single line, comments and
	 * blank lines included, so files keep their layout when written. The slot stays null for a
	 * file that did not exist at construction.
	 */
	Vector[] vectorPropertyFileBuffer;
	/**
	 * Per-file map from trimmed property name to the Integer position of its line in the matching
	 * buffer; setProperty and replaceExistingProperty keep both in step.
	 */
	Hashtable[] hashtablePropertyIndex;

	// properties, per property file, that are not merged from the .bak files
	Map mergeExcludedPropMap = new HashMap();
	// properties whose values get merged from multiple lines into 1
	Collection propsWithMultiLineValue = new Vector(10);

	/**
	 * Set from Messages.bak by loadPropertiesBak through
	 * GetEnroleReleaseVersion.getVersionAsNumber.
	 */
	private float oldVersion = 0;

	/**
	 * Platform line separator appended to every line in writeProperty.
	 */
	String strLineSeparator = System.getProperty("line.separator");
	/**
	 * From the APP_SERVER_TYPE system property; defaults to WEBLOGIC when the property is not set.
	 */
	private String appServerType = null;
	/**
	 * When true, promptMessage prints to stdout instead of showing dialogs; read from IS_SILENT in
	 * the constructor.
	 */
	private static boolean isSilent = false;

	/**
	 * Result of the .bak merge at construction; reported by isPropertyFileMergeTriggered.
	 */
	boolean isBakPropertyFilesExist = false;

	/**
	 * Call order matters here: the file list is loaded first, then the app server config is
	 * parsed, the buffers are sized and filled, and last the .bak files are merged over them.
	 */
	public SystemConfigProperty(boolean install)
	{
		itsInstall = install;
		appServerType = System.getProperty("APP_SERVER_TYPE");
		if (appServerType == null)
			appServerType = "WEBLOGIC";

		// Parsed with Boolean, so only "true" in any case turns silent mode on; any other
		// non-empty value sets it false.
		String strIsSilent = System.getProperty("IS_SILENT");
		if ((strIsSilent != null) && (strIsSilent.length() > 0))
			isSilent = new Boolean(strIsSilent).booleanValue();

		// Must run before the buffer arrays are created, because it may replace
		// strArrayPropertyFile and CONST_INT_PROPERTIES_FILE_COUNT.
		loadPropertyFileNameList();

		try
		{
			// On the WEBLOGIC path the domain is parsed from config.xml. If parsing throws, the
			// exception is only reported and wlsConfigDomain stays null, so updateConfigXmlFile
			// then takes its non-WLS branch.
			if (appServerType.equalsIgnoreCase("WEBLOGIC"))
			{
				String itimDomainHome = System.getProperty("ITIM_DOMAIN_HOME");
				wlsConfigXml = new StringBuffer().append(itimDomainHome).append(
						File.separator).append(CONFIG_XML).toString();
				wlsConfigDomain = WeblogicConfig
						.getConfiguration(new FileInputStream(wlsConfigXml));
			} else if (appServerType.equalsIgnoreCase("WEBSPHERE"))
				;
		} catch (Exception e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		// Sized from the count as it stands after loadPropertyFileNameList.
		vectorPropertyFileBuffer = new Vector[CONST_INT_PROPERTIES_FILE_COUNT];
		hashtablePropertyIndex = new Hashtable[CONST_INT_PROPERTIES_FILE_COUNT];

		// Only files present in the data directory get a buffer and an index table; missing files
		// leave null entries at their positions.
		for (int i = 0; i < strArrayPropertyFile.length; i++)
		{
			String strPropertyFileName = strArrayPropertyFile[i];
			if (isFileExist(new StringBuffer().append(SystemConfig.getSapphireDataDir())
					.append(strPropertyFileName).toString()))
			{
				int iPropertyFileIndex = getPropertyFileIndex(strPropertyFileName);
				//create the vector to store the elements.
				vectorPropertyFileBuffer[iPropertyFileIndex] = new Vector();
				//create the hashtable to lookup the index.
				hashtablePropertyIndex[iPropertyFileIndex] = new Hashtable();
				readProperty(iPropertyFileIndex, strPropertyFileName);
			}
		}

		System.getProperty("ENROLE_INSTALL");

		// If any .bak file was merged, the merged buffers are saved at once with updateWas false,
		// so the WAS branch of updateConfigXmlFile does no server work here.
		isBakPropertyFilesExist = loadPropertiesBak();

		if (isBakPropertyFilesExist)
		{
			System.out
					.println("----- the value of itsInstall before  writeProperty "
							+ itsInstall);
			writeProperty(false);
		}
	}

	/**
	 * Method to see if a file exits in the file system
	 * 
	 * @param strFileName
	 * @return true if the file exists
	 */
	private boolean isFileExist(String strFileName)
	{
		return new File(strFileName).exists();
	}

	/**
	 * Get the index number of the file name.
	 * 
	 * @param propertyFileName --
	 *            the property file name.
	 * @return the index number of the property file.
	 */
	private int getPropertyFileIndex(String propertyFileName)
	{
		// Linear search over the current list; returns -1 when the name is not listed, and the
		// first match when a name is listed twice.
		int iRet = -1;
		for (int i=0; i<strArrayPropertyFile.length; ++i)
		{
			if (strArrayPropertyFile[i].equals(propertyFileName))
			{
				iRet = i;
				break;
			}
		}
		return iRet;
	} // getPropertyFileIndex.

	
	/**
	 * Find the proerty file by property name
	 * 
	 * @param propName --
	 *            the property name
	 * @return the name of property file.
	 */
	public String findPropertyFileByPropertyName(String propName)
	{
		// Returns the first file, in list order, whose index table holds the name, or null when no
		// table does.
		for (int i = 0; i < strArrayPropertyFile.length; i++)
		{
			int iPropertyFileIndex = getPropertyFileIndex(strArrayPropertyFile[i]);
			if (iPropertyFileIndex > -1)
			{
				Integer index = (Integer) hashtablePropertyIndex[iPropertyFileIndex]
						.get(propName);
				if (index != null)
					return strArrayPropertyFile[i];
			}
		}
		return null;
	}

	/**
	 * Get the property from loaded entries.
	 * 
	 * @param name --
	 *            the name of property
	 * @return String -- the value of the property.
	 */
	public String getProperty(String strPropertyFileName, String name)
	{
		// The value is everything after the first '=' of the stored line, trimmed. A name-only
		// line, or a name not in the table, gives "". An unknown file name shows a message and
		// also gives "", so callers never receive null from here.
		int iPropertyFileIndex = getPropertyFileIndex(strPropertyFileName);
		if (iPropertyFileIndex > -1)
		{
			Integer index = (Integer) hashtablePropertyIndex[iPropertyFileIndex]
					.get(name);
			if (index == null)
			{
				return "";
			}
			String prop = ((StringBuffer) vectorPropertyFileBuffer[iPropertyFileIndex]
					.elementAt(index.intValue())).toString();
			// indexOf returns -1 when there is no '=', so propValueStart is 0 in that case and the
			// whole line is the name.
			int propValueStart = prop.indexOf("=") + 1;
			String propName = "";
			if (propValueStart >= 1)
				propName = prop.substring(0, propValueStart - 1).trim();
			else
				propName = prop.trim();

			String propValue = "";
			if (propValueStart >= 1)
				propValue = prop.substring(propValueStart, prop.length());
			// Only names that convert recorded as multi-line are joined. Example: the stored line
			// "list=a,\  b" gives the value "a,\  b"; splitting on backslash yields "a," and "
			// b", which are joined as " a, b" and trimmed to "a, b".
			if (propsWithMultiLineValue.contains(propName)
					&& propValue.indexOf("\\") >= 0)
			{
				System.out
						.println("Property "
								+ propName
								+ " has multiple line value. Needs to get rid of continuation character before displaying to UI.");
				// remove the continuation character and join different lines
				StringTokenizer tokens = new StringTokenizer(propValue, "\\");
				propValue = "";
				while (tokens.hasMoreTokens())
				{
					propValue += " " + tokens.nextToken().trim();
				}

			}
			return propValue.trim();
		} else
		{
			String[] strArrayExceptionMsg = { strPropertyFileName };
			String strMsg = Config.getErrorMessage(INVALID_PROPERTIES_FILE_NAME,
					strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, null, strMsg, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return "";
		}
	} // getProperty.

	/**
	 * Set the property to the memory list.
	 * 
	 * @param strPropertyFileName --
	 *            the file name
	 * @param name --
	 *            the name of property
	 * @param value --
	 *            the value of property
	 */
	public void setProperty(String strPropertyFileName, String name,
			String value)
	{
		// An existing line is edited in place at its position; an unknown name is appended as a
		// new line at the end. An unknown file only shows a message.
		int iPropertyFileIndex = getPropertyFileIndex(strPropertyFileName);
		if (iPropertyFileIndex > -1)
		{
			//find the index of the data entry.
			Integer index = (Integer) hashtablePropertyIndex[iPropertyFileIndex]
					.get(name);
			if (index != null)
			{
				StringBuffer prop = (StringBuffer) vectorPropertyFileBuffer[iPropertyFileIndex]
						.elementAt(index.intValue());
				if (value == null)
				{
					//Clear the data . left is the name of property.
					prop.replace(0, prop.length(), name);
				} else
				{
					int propEnd = prop.indexOf("=");
					if (propEnd >= 0)
					{
						// Only the text after the first '=' is replaced, and the value is not
						// trimmed. Example: "a.b = old" with value "new" becomes "a.b =new".
						prop.replace(propEnd + 1, prop.length(), value);
					} else
					{
						//there is no "=" found. append to the end.
						prop.append(new StringBuffer("=").append(value)
								.toString());
					}
				}
			} else
			{
				// The new position equals the buffer size before the add, so the index entry
				// points at the line appended just below.
				int iLocalIndex = vectorPropertyFileBuffer[iPropertyFileIndex]
						.size();
				hashtablePropertyIndex[iPropertyFileIndex].put(name,
						new Integer(iLocalIndex));
				String strProptLine = name;
				if (value != null)
					strProptLine = new StringBuffer().append(name).append("=").append(
							value).toString();
				vectorPropertyFileBuffer[iPropertyFileIndex]
						.add(new StringBuffer(strProptLine));
			}
		} else
		{
			String[] strArrayExceptionMsg = { strPropertyFileName };
			String strMsg = Config.getErrorMessage(INVALID_PROPERTIES_FILE_NAME,
					strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, null, strMsg, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	} // setProperty.


	/**
	 * Read the property file into memory. Create the index for each
	 * property name..
	 * 
	 * @param strFileName
	 * @return true if load successfully.
	 */
	private boolean readProperty(int iPropertyFileIndex, String strFileName)
	{
		// Always returns true; read failures are reported inside loadPropertyFile and simply leave
		// fewer lines.
		boolean bRet = true;
		String strPathPlusFileName = new StringBuffer().append(
				SystemConfig.getSapphireDataDir()).append(strFileName)
				.toString();

		//load the property file.
		Vector props = convert(loadPropertyFile(strPathPlusFileName, false),
				true);

		Iterator ite = props.iterator();
		String line = null;
		//add the entries to the vector.
		int index = hashtablePropertyIndex[iPropertyFileIndex].size();
		while (ite.hasNext())
		{
			line = ite.next().toString();
			// Comment and empty lines are still added to the buffer below, but they get no index
			// entry.
			if (line.startsWith("#") || line.length() <= 0)
			{
				//ignore the comments and empty line.
			} else
			{
				int propEnd = line.indexOf("=");
				String propertyName = "";
				// The key is the text before the first '=', trimmed when stored. A line without
				// '=' is indexed under its whole trimmed text. A name seen twice keeps the
				// position of its later line, since put replaces the earlier entry.
				if (propEnd != -1)
					propertyName = line.substring(0, propEnd);
				else
					propertyName = line.trim();
				//create the hash table after create the vector.
				try
				{
					hashtablePropertyIndex[iPropertyFileIndex].put(propertyName
							.trim(), new Integer(index));
				} catch (NullPointerException e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					promptMessage(isSilent, null, e, strTitle,
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					promptMessage(isSilent, null, e, strTitle,
							JOptionPane.INFORMATION_MESSAGE);
				}

				//Check the mail smtp mail or relay
				if (strFileName.equals("enRoleMail.properties"))
				{
					String strTmp = propertyName.toUpperCase();
					if (strTmp.indexOf("SMTP") > -1)
					{
						bMailSmtp = true;
					}
				}

			}
			vectorPropertyFileBuffer[iPropertyFileIndex]
					.add(new StringBuffer(line));
			index++;
		}

		return bRet;
	}

	/**
	 * Generate the property file according the memory list.
	 * 
	 * @return true if saves successfully
	 */
	public boolean writeProperty(boolean updateWas)
	{
		// Writes the app server config first, then rewrites every managed file that currently
		// exists. Returns true only if no exception was thrown during the file loop.
		System.out.println("Save all the properties... in WriteProperty ");
		// [WLS only]
		// Save the password in the Weblogic server by setting it in the
		// config.xml
		boolean bRet = false;
		// The app server update runs only when SystemConfig reports the main or the database
		// component as present; its result is ignored.
		if ((SystemConfig.isExistEnrole()) || (SystemConfig.isExistEnroleDatabase()))
			updateConfigXmlFile(updateWas);

		String strPath = null;
		String strPathPlusFileName = null;
		try
		{
			strPath = SystemConfig.getSapphireDataDir();
			// A file that does not exist on disk is skipped, so this never creates a managed file.
			for (int i = 0; i < strArrayPropertyFile.length; i++)
			{
				//Append the file name to the path.
				System.out.println("Save Property file: "
						+ strArrayPropertyFile[i]);
				strPathPlusFileName = new StringBuffer().append(strPath).append(
						strArrayPropertyFile[i]).toString();
				if (isFileExist(strPathPlusFileName))
				{
					// FileWriter truncates the existing file; the whole buffer is then written
					// back, with multi-line values split again by convert.
					FileWriter fw = new FileWriter(strPathPlusFileName);
					Vector props = convert(vectorPropertyFileBuffer[i], false);
					for (int j = 0; j < props.size(); j++)
					{
						String propOut = new StringBuffer(props.elementAt(j)
								.toString()).append(strLineSeparator)
								.toString();
						fw.write(propOut, 0, propOut.length());
					}
					fw.close();
				}
			}
			// The first IOException ends the loop, so later files in the list keep their previous
			// content; strPathPlusFileName then names the file that failed.
			bRet = true;
		} catch (IOException e)
		{
			e.printStackTrace();
			bRet = false;
			String[] strArrayExceptionMsg = { strPathPlusFileName };
			String strMsg = Config.getErrorMessage(PROPERTIES_FILE_ACCESS_DENIED,
					strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, null, strMsg, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e)
		{
			e.printStackTrace();
			bRet = false;
			String[] strArrayExceptionMsg = { strPathPlusFileName,
					e.getMessage() };
			String strMsg = Config.getErrorMessage(PROPERTIES_FILE_EXCEPTION,
					strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, null, strMsg, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
		return bRet;
	} // writeProperty.

	/**
	 * Set the desired parms in configxml file.
	 * 
	 */

	private boolean updateConfigXmlFile(boolean updateWas)
	{
		// Every value comes from the in-memory buffers, not from disk, so edits made through
		// setProperty before writeProperty are used even though the files are written afterwards.
		String encryptionKey = getProperty( "enRole.properties", ENCRYPTION_KEY_PROPERTY );
		System.out.println( "----- key -> ********" );

		String digestType = getProperty(
				"enRole.properties", DIGEST_TYPE_PROPERTY );
		System.out.println( "----- digest type -> " + digestType  );

		String algorithm = getProperty(
				"enRole.properties", ENCRYPTION_ALGORITHM_PROPERTY );
		System.out.println( "----- algorithm -> " + algorithm  );

		final boolean changed=false;
		
        String dbUser = getProperty( "enRoleDatabase.properties", "database.db.user" );
        
        String dbPwd = getProperty( "enRoleDatabase.properties", DATABASE_PASSWORD_PROPERTY );
        String decryptedPwd = dbPwd ;
        // Defaults to encrypted. Parsing with Boolean means "true" in any case keeps decryption on
        // and any other non-empty value turns it off.
        boolean isDBPwdEncrypted = true;
        String dbEncryptedFlag = getProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPT_FLAG);
        if ( dbEncryptedFlag != null && dbEncryptedFlag.length() > 0 )
        {
        	isDBPwdEncrypted = new Boolean( dbEncryptedFlag ).booleanValue();
        }
        if ( isDBPwdEncrypted )
        {
        	// The database password is decrypted with the digest, algorithm and key read from
        	// enRole.properties.
        	decryptedPwd =
			EncryptionManager.getInstance( digestType, algorithm, encryptionKey.toCharArray()).decrypt( dbPwd ) ;
        }
        
        String sysUserid = getProperty( "enRole.properties", SYSTEM_USER_PROPERTY );
        String sysPassword = getProperty("enRole.properties", SYSTEM_USER_PASSWORD_PROPERTY );
        String decryptSysPassword = sysPassword;
        
        String ejbUserid = getProperty( "enRole.properties", EJB_USER_PROPERTY );
        String ejbPassword = getProperty("enRole.properties", EJB_USER_PASSWORD_PROPERTY );
        String decryptEjbPassword = ejbPassword;
        // One flag governs both the system user and the EJB user passwords, so either both are
        // decrypted or neither is.
        boolean isSysPwdEncrypted = true;
        String appServerEncryptedFlag = getProperty("enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPT_FLAG);
        if ( appServerEncryptedFlag != null && appServerEncryptedFlag.length() > 0 )
        {
        	isSysPwdEncrypted = new Boolean( appServerEncryptedFlag ).booleanValue();
        }
        if ( isSysPwdEncrypted )
        {
			decryptSysPassword = EncryptionManager
					.getInstance( digestType, algorithm,
							encryptionKey.toCharArray() ).decrypt(
							sysPassword );
			decryptEjbPassword = EncryptionManager
					.getInstance( digestType, algorithm,
							encryptionKey.toCharArray() ).decrypt(
							ejbPassword );
        }
 
        // getProperty returns "" rather than null for a missing name, so an absent EJB user id
        // leads here. Both the id and the password are then set to the literal "empty".
        if (ejbUserid == null || ejbUserid.equals(""))
        {
        	ejbUserid = "empty";
        	decryptEjbPassword = "empty";
        }

            System.out.println( "----- system user id -> " + sysUserid  );
            System.out.println( "----- system user id -> " + ejbUserid  );

        // Pool sizes, driver, URL, targets and ports are read as strings and passed on unchanged;
        // no numeric check happens here.
        String dbServer = getProperty( "enRoleDatabase.properties", "database.db.server" );
        String initCapacity = getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.initialCapacity" );
        String maxCapacity = getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.maxCapacity" );
        String capacityIncrement = getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.capacityIncrement" );
        String shrinkPeriodMinutes =  getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.ShrinkPeriodMinutes" );
        String shrinkingEnabled =  getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.ShrinkingEnabled" );

        String driverName =  getProperty( "enRoleDatabase.properties", "database.jdbc.driver" );
        String url =  getProperty( "enRoleDatabase.properties", "database.jdbc.driverUrl" );

        String target =  getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.Targets" );
        String testTable =  getProperty( "enRoleDatabase.properties", "database.jdbc.connectionPool.testTableName");
        String listenPort =  getProperty( "enRole.properties", "enrole.system.listenPort" );
        String sslListenPort =  getProperty( "enRole.properties", "enrole.system.SSLlistenPort" );

        // A parsed WLS domain selects the WLS path; otherwise the WAS path below is taken.
        if (wlsConfigDomain != null)
		{

			// Builds the pool properties string. Example: user "dbadmin" with type "oracle"
			// (matched ignoring case) gives "user=dbadmin;dll=ocijdbc8;protocol=thin"; other types
			// give just "user=dbadmin".
			String strWeblogicJdbcConnPoolEnrolePoolProps = "user";
			strWeblogicJdbcConnPoolEnrolePoolProps = (new StringBuffer(
					strWeblogicJdbcConnPoolEnrolePoolProps)).append("=")
					.toString();
			strWeblogicJdbcConnPoolEnrolePoolProps = (new StringBuffer(
					strWeblogicJdbcConnPoolEnrolePoolProps)).append(dbUser)
					.toString();
			String strDbType = getProperty("enRoleDatabase.properties",
					"database.db.type");
			if (strDbType.equalsIgnoreCase("ORACLE"))
				strWeblogicJdbcConnPoolEnrolePoolProps = (new StringBuffer(
						strWeblogicJdbcConnPoolEnrolePoolProps)).append(
						";dll=ocijdbc8;protocol=thin").toString();

			setWlsConfig(driverName, strWeblogicJdbcConnPoolEnrolePoolProps, url, 
					testTable, decryptedPwd, initCapacity,
					maxCapacity, capacityIncrement, shrinkPeriodMinutes,
					shrinkingEnabled, target, listenPort, sslListenPort);

			System.out.println("Saving config.xml");
			// The domain edited by setWlsConfig is written back to the same config.xml path it was
			// read from.
			WeblogicConfig.saveConfiguration(wlsConfigXml, wlsConfigDomain);

		} else
		{
			System.out
					.println("----- the value of itsInstall before setWasConfig "
							+ itsInstall);

			// With updateWas false, as in the constructor's save, no WAS work is done and
			// itsInstall is left unchanged.
			if (updateWas)
			{
				// Outside install mode the WAS steps run only when parmChanged finds a difference
				// in password, URL or pool sizes.
				if ((itsInstall != true)
						&& (!parmChanged(url, decryptedPwd, initCapacity,
								maxCapacity)))
					System.out
							.println("----- no db parm changed, and not install.  WAS config will not be run. ");
				else
				{
					// IS_SINGLE_SERVER equal to "1" selects the single-server steps; any other
					// value selects the cluster steps.
					String singleServer = System.getProperty("IS_SINGLE_SERVER");
					if (singleServer.equals("1"))
						setWasConfig(url, decryptedPwd, initCapacity, maxCapacity, sysUserid, decryptSysPassword, ejbUserid, decryptEjbPassword);
					else
						doWasClusterConfig(url, decryptedPwd, initCapacity, maxCapacity, sysUserid, decryptSysPassword, ejbUserid, decryptEjbPassword);

					// check for config error
					String itimHome = new File(SystemConfig.getSapphireDataDir())
							.getParent();

					// After either path, the runConfig result is checked under the home directory;
					// a non-null file name is reported to the user as an error.
					String returnFileName = WasConfigUtil.checkConfigResult(
							itimHome, "runConfig");
					if (returnFileName != null)
					{
						String[] strArrayExceptionMsg = { returnFileName };
						String strMsg = Config
								.getErrorMessage(
										WASCONFIGUTIL_CHECK_CONFIG_RESULT,
										strArrayExceptionMsg);
						System.out
								.println("----- the error message is -> "
										+ strMsg);
						promptMessage(isSilent, this, strMsg, Config
								.getLabel(MESSAGE_TITLE),
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
				// Cleared after any WAS update attempt, so the install-only steps run at most once
				// per instance.
				itsInstall = false;
			}
		}

		// Always returns true, whichever branch ran.
		return true;
	}

	/**
	 * Compares the values about to be pushed with those returned by PropertiesManager, in the
	 * order password, URL, initial capacity, maximum capacity. The first difference returns true.
	 */
	private boolean parmChanged(String url, String decryptedPwd,
			String initCapacity, String maxCapacity)
	{
		try
		{
			// The stored password is decrypted with the no-argument EncryptionManager instance,
			// unlike updateConfigXmlFile, which passes digest, algorithm and key.
			String dbPwdOrg = PropertiesManager.gInstance().getProperty("enrole.database", DATABASE_PASSWORD_PROPERTY);
			boolean isDBPwdEncrypted = true;
	        String dbEncryptedFlag = PropertiesManager.gInstance().getProperty("enrole", DATABASE_PASSWORD_ENCRYPT_FLAG);
	        if ( dbEncryptedFlag != null && dbEncryptedFlag.length() > 0 )
	        {
	        	isDBPwdEncrypted = new Boolean( dbEncryptedFlag ).booleanValue();
	        }
	        String decryptedDbPwdOrg;
	        if ( isDBPwdEncrypted )
	        {
	        	decryptedDbPwdOrg = EncryptionManager.getInstance().decrypt(dbPwdOrg) ;
	        }
	        else
	        {
	        	decryptedDbPwdOrg=dbPwdOrg;
	        }
			
			// Comparisons are exact string matches, so "10" and "010" count as changed.
			if (!decryptedPwd.equals(decryptedDbPwdOrg))
			{
				System.out.println("----- db password changed ");
				return true;
			}
			String urlOrg = PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.driverUrl");
			if (!url.equals(urlOrg))
			{
				System.out.println("----- db url changed ");				
				return true;
			}
		
			String initCapacityOrg = PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.connectionPool.initialCapacity");
			if (!initCapacity.equals(initCapacityOrg))
				{
					System.out.println("----- db init capacity  changed ");				
					return true;
				}
		
			String maxCapacityOrg = PropertiesManager.gInstance().getProperty("enrole.database", "database.jdbc.connectionPool.maxCapacity");
			if (!maxCapacity.equals(maxCapacityOrg))
			{
				System.out.println("----- db max capacity changed ");				
				return true;
			}
			return false;
		} catch (IOException e)
		{
			System.out.println("----- in SystemConfigProperty.parmChanged - property is not defined in enrole.database properties file");
			return false;
		}
	}

	/**
	 * Set the desired parms in configxml file.
	 * 
	 * [WLS only]
	 */
	private void setWlsConfig(String driverName, String props,
			String url, String testTable, String dbPwd, String initCapacity,
			String maxCapacity, String capacityIncrement,
			String shrinkPeriodMinutes, String shrinkingEnabled,
			String target, String listenPort, String sslListenPort)
	{
		// Writes the JDBC pool first, then the listen ports, into the parsed domain; nothing is
		// saved here, since updateConfigXmlFile saves afterwards.
		if (wlsConfigDomain != null)
		{
			WeblogicConfigUtil.setJdbcConnectionPool(wlsConfigDomain,
					props, driverName, url, testTable, dbPwd, initCapacity,
					maxCapacity, capacityIncrement, shrinkPeriodMinutes,
					shrinkingEnabled, target);
			WeblogicConfigUtil.setListenPorts(wlsConfigDomain, listenPort,
					sslListenPort);
		}
	}

	/**
	 * Set the WAS configure parms in server-cfg.xml file.
	 */
	private void setWasConfig(String strDbAlias, String driverName, String strUrl, String strDbUser ,String strDbPwd, String initCapacity, String maxCapacity)
	{
		// Set up the WAS data sources

		if (wasDomain != null)
		{

			// Attribute names and values handed to WasConfigUtil.setDataSource for the data
			// source.
			HashMap attrValues = new HashMap(10);
			attrValues.put("databaseName", strDbAlias);
			attrValues.put("defaultUser", strDbUser);
			attrValues.put("defaultPassword", strDbPwd);
			attrValues.put("minimumPoolSize", initCapacity);
			attrValues.put("maximumPoolSize", maxCapacity);

			String itimHome = new File(SystemConfig.getSapphireDataDir())
					.getParent();
			System.out.println("Itim Home: " + itimHome);

			WasConfigUtil.setDataSource(wasDomain, itimHome, attrValues);

			// JMS and DB2 homes come from system properties and may be null when not set.
			String jmsHome = System.getProperty("JMS_PACK_HOME");
			WasConfigUtil.setServerSetting(wasDomain, itimHome, jmsHome);

			String db2Home = System.getProperty("DB2_HOME");
			WasConfigUtil.setInstalledDB2Resource(wasDomain, itimHome, db2Home);
		}

	}
	
	
	/**
	 * Starts the server, then runs the install-only steps, always updates the data source, and
	 * finally runs the install-only JMS and JAAS steps. A failed step shows a message and the
	 * sequence continues, except a failed server start, which ends the method.
	 */
	private void setWasConfig(String strUrl, String strDbPwd, String initCapacity, String maxCapacity, String sysUserid, String dSysPassword, String ejbUserid, String dEjbPassword)
	{
		int rc = 0;		
		Properties nameValuesProp = new Properties();
		String fs = File.separator;
		System.out.println("----  in SystemConfigProperty.setWasConfig ");				

		String itimHome = new File(SystemConfig.getSapphireDataDir())
					.getParent();
		System.out.println( "----- Itim Home is --> " + itimHome );			

		// Server and database locations come from SystemConfig and JVM system properties set by
		// the caller's environment.
		String wasHome = SystemConfig.getAppServerDir();
        String dbHome = System.getProperty( "DB2_HOME" );
		String dbType = System.getProperty( "DB_TYPE" );
        String nodeName = System.getProperty("NODE_NAME");
        String serverName = System.getProperty("SERVER_NAME");
        String soapPort = System.getProperty( "SOAP_PORT" );
        String connType = "SOAP";
        
        // A missing or empty SERVER_NAME falls back to "server1".
        if ( serverName == null || serverName.equals(""))
               serverName	= "server1";
        
        System.out.println( "----  wasHome is --> " + wasHome );
        System.out.println( "----  dbHome is   --> " + dbHome );
        System.out.println( "----  dbType is   --> " + dbType );
        System.out.println( "----  nodeName is --> " + nodeName );
        System.out.println( "----  serverName is --> " + serverName );
        System.out.println( "----  soapPort is --> " + soapPort );
        
        nameValuesProp.put("wasHome", wasHome);
		nameValuesProp.put("itimHome", itimHome);
        nameValuesProp.put("nodeName", nodeName);
        nameValuesProp.put("wasUserid", sysUserid);
        nameValuesProp.put("wasPassword", dSysPassword);
        nameValuesProp.put("soapPort", soapPort);
        nameValuesProp.put("connType", connType);
        // The start call always sees "server1"; the configured server name is put into the map
        // only after the start succeeds.
        nameValuesProp.put("serverName", "server1");
        
        // start the WAS server
        rc = WasConfigUtil.startWasServer(nameValuesProp);
		// A non-zero return code means the start failed; nothing else runs after the message.
		if ( rc != 0)
		{
			promptMessage(isSilent, this, Config.getErrorMessage(FAIL_INSTALL_WAS, new String[] { serverName } ), 
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
        
        nameValuesProp.put("serverName", serverName);
		
		System.out.println( "----- the value of itsInstall in setWasConfig " + itsInstall );			

		if (itsInstall)
		{
		                String itimHomeVar = "ITIM_HOME";
		                rc = WasConfigUtil.setEnvironmentVariable(nameValuesProp, itimHomeVar, itimHome, "ITIM 4.5 home directory");        
		                if ( rc != 0)
        				promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_SET_ITIM_HOME_FAIL), 
        						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		                		        
		                //the following code is for IBMDB as the database.
		    			if (dbType.equals("IBM_DB"))
				{
		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			String jdbcPath = dbHome + fs + "java12"; 
		        			if((System.getProperty("os.name")).startsWith("Windows"))
		        			    jdbcPath = dbHome + fs + "java";
		        			rc = WasConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, jdbcPath, "Absolute path of IBM DB2 JDBC driver");
				}
		    			else if (dbType.equals("ORACLE_DB"))
		        		{
		        			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			rc = WasConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of Oracle JDBC driver");
		        		}
		    			else if (dbType.equals("MS_DB"))
				{
		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			rc = WasConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of user defined MS SQL JDBC driver");
				}
		    			else
		    			{
		    				promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_DB_TYPE_UNDEFINED), 
		    							Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);				    		    		
		    			}
		    			if ( rc != 0)
		    				promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL), 
		    						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		        
		        
			// The path is written with an unresolved ${ITIM_HOME} variable, which the server
			// resolves using the environment variable set above.
			rc = WasConfigUtil.updateJvmPath(nameValuesProp,"${"+"ITIM_HOME}/data");
			if ( rc != 0)
				promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_UPDATE_JVM_PATH), 
    						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		            			
			 
			rc = WasConfigUtil.createJDBCDriver(nameValuesProp, dbHome, dbType);
			if (rc != 0) 
				promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL), 
    						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
		}
		// Runs on every call, install or not, so changed URL, password and pool sizes reach the
		// data source.
		rc = WasConfigUtil.updateDataSource(nameValuesProp, strUrl, strDbPwd, dbHome, dbType, initCapacity, maxCapacity);
		if (rc != 0) 
			promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_UPDATE_DATASOURCE_FAIL), 
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
		// JMS queue, shared JMS queue and JAAS setup are done only during install; the shared
		// queue uses the EJB user id and password.
		if (itsInstall)
		{
                    rc = WasConfigUtil.setJMSQueue(nameValuesProp);
                    if (rc != 0) 
                        promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_SET_JMS_QUEUE_FAIL), 
                        		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
                    rc = WasConfigUtil.setSharedJMSQueue(nameValuesProp, ejbUserid, dEjbPassword);
                    if (rc != 0) 
                        promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_SET_SHARED_JMS_QUEUE_FAIL), 
                        		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
                    rc = WasConfigUtil.setJAAS(nameValuesProp);
                    if (rc != 0) 
                        promptMessage(isSilent, this, Config.getErrorMessage(WASCONFIGUTIL_SET_JAAS_FAIL), 
                        		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
		}			
	}

	/**
	 * Selects the steps from IS_* system properties. A "1" in IS_CLUSTER with IS_CLUSTER_MEMBER
	 * runs member steps under ITIM_CLUSTER_NAME. Otherwise IS_FCLUSTER runs UI or workflow member
	 * steps under their own cluster names. A deployment manager node then runs JAAS and
	 * shared-queue setup during install.
	 */
	private void doWasClusterConfig(String strUrl, String strDbPwd, String initCapacity, String maxCapacity, String sysUserid, String dSysPassword, String ejbUserid, String dEjbPassword)
	{
		int rc = 0;		
		String fs = File.separator;
		System.out.println("----  in SystemConfigProperty.doWasClusterConfig ");				

		String itimHome = new File(SystemConfig.getSapphireDataDir()).getParent();
		System.out.println("----- Itim Home is --> " + itimHome);			

		String wasHome = SystemConfig.getAppServerDir();
		String wasDmHome = SystemConfig.getWasDmDir();
        String dbHome = System.getProperty( "DB2_HOME" );
		String dbType = System.getProperty( "DB_TYPE" );
        String hostname = System.getProperty("SHORT_LOCAL_HOST_NAME");
        String ipaddr = System.getProperty("LOCAL_HOST_IP_ADDR");
        String q_suffix = System.getProperty("QUEUE_SUFFIX");
        String soapPort = System.getProperty( "SOAP_PORT" );
        
        // node or cluster types
        String is_rCluster = System.getProperty("IS_CLUSTER");
        String is_fCluster = System.getProperty("IS_FCLUSTER");
        String is_dmNode = System.getProperty("IS_DM_NODE");
        String is_cMember = System.getProperty("IS_CLUSTER_MEMBER");
        String is_uiMember = System.getProperty("IS_UI_MEMBER");
        String is_wfMember = System.getProperty("IS_WF_MEMBER");
        // node or cluster names
        String rClusterName = System.getProperty("ITIM_CLUSTER_NAME");
        String uiClusterName = System.getProperty("ITIM_UI_CLUSTER_NAME");
        String wfClusterName = System.getProperty("ITIM_WF_CLUSTER_NAME");
        
        // QUEUE_SUFFIX defaults to "myserver" and is passed to setJMSQueue.
        if (q_suffix == null)
        	q_suffix="myserver";
        
        Properties nameValuesProp = new Properties();
        String connType = "SOAP";
        
        // A missing or empty SOAP_PORT falls back to 8889.
        if (soapPort == null || soapPort.equals(""))
        { 
        	// fall back to the default SOAP port
        	soapPort = "8889";
        	System.out.println("---- SOAP port is null; set it to 8889 **** ");
        }

        nameValuesProp.put("wasHome", wasHome);
		nameValuesProp.put("itimHome", itimHome);
        nameValuesProp.put("wasUserid", sysUserid);
        nameValuesProp.put("wasPassword", dSysPassword);
        nameValuesProp.put("soapPort", soapPort);
        nameValuesProp.put("connType", connType);
        nameValuesProp.put("wasDmHome", wasDmHome);
        nameValuesProp.put("hostname", hostname);
        nameValuesProp.put("ipaddr", ipaddr);
        // ITIM_CLUSTER_NAME is the default cluster name; the IS_FCLUSTER branches overwrite it
        // with the UI or workflow cluster name.
        nameValuesProp.put("clusterName", rClusterName);

            System.out.println( "----  wasHome is --> " + wasHome );
            System.out.println( "----  wasDmHome is --> " + wasDmHome );
            System.out.println( "----  dbHome is --> " + dbHome );
            System.out.println( "----  dbType is --> " + dbType );
            System.out.println( "----  hostname is --> " + hostname );
            System.out.println( "----  ipaddr is --> " + ipaddr );
            System.out.println( "----  queue suffix is --> " + q_suffix );
            
            System.out.println( "----  is_rCluster is --> " + is_rCluster );
            System.out.println( "----  is_fCluster is --> " + is_fCluster );
            System.out.println( "----  is_cMember is --> " + is_cMember );
            System.out.println( "----  is_uiMember is --> " + is_uiMember );
            System.out.println( "----  is_wfMember is --> " + is_wfMember );
            System.out.println( "----  rClusterName is --> " + rClusterName );
            System.out.println( "----  uiClusterName is --> " + uiClusterName );
            System.out.println( "----  wfClusterName is --> " + wfClusterName );

            // Flags are compared with "1"; IS_CLUSTER is tested first, so IS_FCLUSTER is looked at
            // only when IS_CLUSTER is not "1".
            if (is_rCluster.equals("1"))
            {
            	if (is_dmNode.equals("1"))
            	{
            		
            	}
            	// Install-only setup, then the data source update, then install-only JMS work; the
            	// same order as the single-server path.
            	if (is_cMember.equals("1"))
            	{           		
            		if (itsInstall)
            		{
		                String itimHomeVar = "ITIM_HOME";
		                rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, itimHomeVar, itimHome, "ITIM 4.5 home directory");        
		                if ( rc != 0)
        					promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_ITIM_HOME_FAIL), 
        							Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		                		        
		                //the following code is for IBMDB as the database.
		    			if (dbType.equals("IBM_DB"))
				{
		           			// Same driver path rule as the single-server path: dbHome plus
		           			// "java12", or plus "java" on Windows, for IBM_DB.
		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			String jdbcPath = dbHome + fs + "java12"; 
		        			if((System.getProperty("os.name")).startsWith("Windows"))
		        				jdbcPath = dbHome + fs + "java";
		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, jdbcPath, "Absolute path of IBM DB2 JDBC driver");
				}
		    			else if (dbType.equals("ORACLE_DB"))
		        		{
		        			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of Oracle JDBC driver");
		        		}
		    			else if (dbType.equals("MS_DB"))
				{
		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of user defined MS SQL JDBC driver");
				}
		    			else
		    			{
		    				promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_DB_TYPE_UNDEFINED), 
		    						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);				    		    		
		    			}
		    			if ( rc != 0)
		    				promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL), 
		    						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		        
		        
			
		    			// The JVM path keeps an unresolved ${ITIM_HOME} variable for the server to
		    			// resolve.
		    			rc = WasClusterConfigUtil.updateJvmPath(nameValuesProp,"${"+"ITIM_HOME}/data");
					if ( rc != 0)
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_UPDATE_JVM_PATH), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		            			
			 
					rc = WasClusterConfigUtil.createJDBCDriver(nameValuesProp, dbHome, dbType);
					if (rc != 0) 
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
            		}
            		// The data source is updated on every run for a cluster member.
            		rc = WasClusterConfigUtil.updateDataSource(nameValuesProp, strUrl, strDbPwd, dbHome, dbType, initCapacity, maxCapacity);
					if (rc != 0) 
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
                    if (itsInstall)
                    {
	                    // The JMS servers are stopped and started again only when the queue setup
	                    // succeeds; a failed stop still goes on to the start.
	                    rc = WasClusterConfigUtil.setJMSQueue(nameValuesProp, q_suffix);
	                    if (rc != 0) 
	                        promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_JMS_QUEUE_FAIL), 
	                        		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
	                    else {
	                    	// stop and start the JMS servers
	                        rc = WasClusterConfigUtil.stopJMSServers(nameValuesProp);
	                        if (rc != 0) 
	                            promptMessage(isSilent, this, Config.getErrorMessage(STOP_JMS_FAIL, new String[] { String.valueOf(600) } ), 
	                            		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                            
	                        rc = WasClusterConfigUtil.startJMSServers(nameValuesProp);
	                        if (rc != 0) 
	                        	promptMessage(isSilent, this, Config.getErrorMessage(START_JMS_FAIL, new String[] { String.valueOf(600) } ), 
	                            		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                            
	                    }
                    }
            	}
            } 
            else if (is_fCluster.equals("1"))
            {
            	if (is_dmNode.equals("1"))
            	{
            		
            	}
                // A UI member gets no JMS queue work, unlike the workflow member below.
                if (is_uiMember.equals("1"))
                {
                	// Replaces the default cluster name so every step in this branch targets the
                	// UI cluster.
                	nameValuesProp.put("clusterName", uiClusterName);
                              		            	
            		if (itsInstall)
            		{
        		        String itimHomeVar = "ITIM_HOME";
        		        rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, itimHomeVar, itimHome, "ITIM 4.5 home directory");        
        		        if ( rc != 0)
        					promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_ITIM_HOME_FAIL), 
        							Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		                		    
        		        //the following code is for IBMDB as the database.
        		    			if (dbType.equals("IBM_DB"))
				{
        		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
        		        			String jdbcPath = dbHome + fs + "java12"; 
        		        			if((System.getProperty("os.name")).startsWith("Windows"))
        		        				jdbcPath = dbHome + fs + "java";
        		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, jdbcPath, "Absolute path of IBM DB2 JDBC driver");
				}
        		    			else if (dbType.equals("ORACLE_DB"))
        		    			{
        		        			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
        		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of Oracle JDBC driver");
        		    			}
        		    			else if (dbType.equals("MS_DB"))
				{
        		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of user defined MS SQL JDBC driver");
				}
        		    			else
        		    			{
        	        				promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_DB_TYPE_UNDEFINED), 
        	        						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);				    		    		
        		    			}
        	        			if ( rc != 0)
        	        				promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL), 
        	        						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		        
        	        
        			
        			rc = WasClusterConfigUtil.updateJvmPath(nameValuesProp,"${"+"ITIM_HOME}/data");        	        			
					if ( rc != 0)
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_UPDATE_JVM_PATH), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		            			
        			 
					rc = WasClusterConfigUtil.createJDBCDriver(nameValuesProp, dbHome, dbType);
					if (rc != 0) 
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
            		}
            		// Data source update for the UI member runs on every call.
            		rc = WasClusterConfigUtil.updateDataSource(nameValuesProp, strUrl, strDbPwd, dbHome, dbType, initCapacity, maxCapacity);
					if (rc != 0) 
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
                }
                else if (is_wfMember.equals("1"))
                {
                	// Replaces the default cluster name so every step in this branch targets the
                	// workflow cluster.
                	nameValuesProp.put("clusterName", wfClusterName);
                              		            	
            		if (itsInstall)
            		{
        		        String itimHomeVar = "ITIM_HOME";
        		        rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, itimHomeVar, itimHome, "ITIM 4.5 home directory");        
        		        if ( rc != 0)
        					promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_ITIM_HOME_FAIL), 
        							Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		                		    
        		        //the following code is for IBMDB as the database.
        		    			if (dbType.equals("IBM_DB"))
				{
        		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
        		        			String jdbcPath = dbHome + fs + "java12"; 
        		        			if((System.getProperty("os.name")).startsWith("Windows"))
        		        				jdbcPath = dbHome + fs + "java";
        		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, jdbcPath, "Absolute path of IBM DB2 JDBC driver");
				}
        		    			else if (dbType.equals("ORACLE_DB"))
        		    			{
        		        			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
        		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of Oracle JDBC driver");
        		    			}
        		    			else if (dbType.equals("MS_DB"))
				{
        		           			String ddi = "ITIM_DB_JDBC_DRIVER_PATH";
		        			rc = WasClusterConfigUtil.setEnvironmentVariable(nameValuesProp, ddi, dbHome, "Absolute path of user defined MS SQL JDBC driver");
				}
        		    			else
        		    			{
        	        				promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_DB_TYPE_UNDEFINED), 
        	        						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);				    		    		
        		    			}
        	        			
        	        			if ( rc != 0)
        	        				promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_DB_DRIVER_PATH_FAIL), 
        	        						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		        
        	        
        			
        			rc = WasClusterConfigUtil.updateJvmPath(nameValuesProp,"${"+"ITIM_HOME}/data");        	        			
					if ( rc != 0)
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_UPDATE_JVM_PATH), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                		            			
        			 
					rc = WasClusterConfigUtil.createJDBCDriver(nameValuesProp, dbHome, dbType);
					if (rc != 0) 
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_CREATE_JDBC_DRIVER_FAIL), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
            		}
            		// Data source update for the workflow member runs on every call.
            		rc = WasClusterConfigUtil.updateDataSource(nameValuesProp, strUrl, strDbPwd, dbHome, dbType, initCapacity, maxCapacity);
					if (rc != 0) 
						promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL), 
								Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
                    if (itsInstall)
                    {
        		     // The workflow member sets up the JMS queue with the suffix and, on success,
        		     // restarts the JMS servers.
        		     rc = WasClusterConfigUtil.setJMSQueue(nameValuesProp, q_suffix);
        		     if (rc != 0) 
	                        promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_JMS_QUEUE_FAIL), 
	                        		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                						
	                    else {
	                    	// stop and start the JMS servers
	                        rc = WasClusterConfigUtil.stopJMSServers(nameValuesProp);
	                        if (rc != 0) 
	                            promptMessage(isSilent, this, Config.getErrorMessage(STOP_JMS_FAIL, new String[] { String.valueOf(600) } ), 
	                            		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                            
	                        rc = WasClusterConfigUtil.startJMSServers(nameValuesProp);
	                        if (rc != 0) 
	                        	promptMessage(isSilent, this, Config.getErrorMessage(START_JMS_FAIL, new String[] { String.valueOf(600) } ), 
	                            		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);									                            
	                    }                      
                 }
        	}
    	}
            
            // only do this for dmNode
         if (is_dmNode.equals("1") )
         {	
            // and only when installing
            if (itsInstall)
           	{
            	// The map's wasHome is swapped for the deployment manager home, so JAAS and the
            	// shared queue are set up there; this runs after any member steps that used the
            	// original home.
            	nameValuesProp.put("wasHome", wasDmHome);
                rc = WasConfigUtil.setJAAS(nameValuesProp);
                if (rc != 0) 
                    promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_JAAS_FAIL), 
                    		Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
            	rc = WasClusterConfigUtil.setSharedJMSQueue(nameValuesProp, ejbUserid, dEjbPassword);
            	if (rc != 0) 
            		promptMessage(isSilent, this, Config.getErrorMessage(WASCLUSTERCONFIGUTIL_SET_SHARED_JMS_QUEUE_FAIL), 
            				Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
           	}                    
         }  
        
	}

	/**
	 * A disabled field always passes. An empty value fails as required. Integer fields must parse,
	 * be non-negative and respect the bounds, where -1 means no bound. Example: minimum 1 and
	 * maximum -1 with value "0" gives the lower-bound message.
	 */
	public boolean validateEntry( JTabbedPane JTabbedPaneSystem, int iTabIndex, boolean bIsInt, String strEntryDesc, JTextComponent jTextComponent, int iMinimum, int iMaximum )
	{
		boolean bRet = true;

		if ( jTextComponent.isEnabled() == false )
			return true;
			
		String strEntryValue = jTextComponent.getText().trim();

		if ( strEntryValue.length() == 0 )
		{
			// The tab holding the field is selected before the message so the user sees the field
			// being reported.
			JTabbedPaneSystem.setSelectedIndex( iTabIndex );
			String[] strArrayExceptionMsg = { strEntryDesc };
			String strMsg = Config.getErrorMessage( DATA_REQUIRED, strArrayExceptionMsg);
			String strTitle = Config.getLabel( MESSAGE_TITLE );							
			promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
			bRet = false;
		}
		else
		{
			if ( bIsInt )
			{
				int iEntryValue = -1;
				try
				{
					iEntryValue = Integer.parseInt( strEntryValue );
			
					// The negative check comes before the bounds, so a negative value gets this
					// message even when a range is also given.
					if ( iEntryValue < 0 )
					{
						JTabbedPaneSystem.setSelectedIndex( iTabIndex );
						String[] strArrayExceptionMsg = { strEntryDesc };
						String strMsg = Config.getErrorMessage( CANNOT_BE_NEGATIVE, strArrayExceptionMsg);
						String strTitle = Config.getLabel( MESSAGE_TITLE );					
						promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
						bRet = false;
					}		
					else if ( iMinimum > -1 && iMaximum == -1 )
					{
						// Only minimum is specified
						if ( iEntryValue < iMinimum )
						{
							JTabbedPaneSystem.setSelectedIndex( iTabIndex );						
							String[] strArrayExceptionMsg = { strEntryDesc, (new Integer( iMinimum )).toString() };
							String strMsg = Config.getErrorMessage( DATA_OUT_OF_LOWER_BOUND, strArrayExceptionMsg);
							String strTitle = Config.getLabel( MESSAGE_TITLE );							
							promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
							bRet = false;
						}					
					}		
					else if ( iMinimum == -1 && iMaximum > -1 )
					{
						// only maximum is specified
						if ( iEntryValue > iMaximum )
						{
							JTabbedPaneSystem.setSelectedIndex( iTabIndex );
							String[] strArrayExceptionMsg = { strEntryDesc, (new Integer( iMaximum )).toString() };
							String strMsg = Config.getErrorMessage( DATA_OUT_OF_UPPER_BOUND, strArrayExceptionMsg);
							String strTitle = Config.getLabel( MESSAGE_TITLE );													
							promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
							bRet = false;
						}					
					}
					else if ( iMinimum > -1 && iMaximum > -1 )
					{
						// Both bounds set: example minimum 1, maximum 65535, value 70000 gives the
						// range message with both limits.
						if ( iEntryValue < iMinimum || iEntryValue > iMaximum )
						{
							JTabbedPaneSystem.setSelectedIndex( iTabIndex );
							String[] strArrayExceptionMsg = { strEntryDesc, (new Integer( iMinimum )).toString(), (new Integer( iMaximum )).toString() };
							String strMsg = Config.getErrorMessage( DATA_MUST_BE_IN_RANGE, strArrayExceptionMsg);
							String strTitle = Config.getLabel( MESSAGE_TITLE );													
							promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
							bRet = false;
						}
					}
				}
				catch (Exception e)
				{
					JTabbedPaneSystem.setSelectedIndex( iTabIndex );
					String[] strArrayExceptionMsg = { strEntryDesc };
					String strMsg = Config.getErrorMessage( DATA_MUST_BE_INTEGER, strArrayExceptionMsg);
					String strTitle = Config.getLabel( MESSAGE_TITLE );							
					promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
					bRet = false;
				}
			}					
		}

		// On any failure the whole text is selected and the field takes focus so the user can
		// retype it.
		if ( bRet == false )
		{
			jTextComponent.setSelectionStart( 0 );
			jTextComponent.setSelectionEnd( jTextComponent.getText().length() );
			jTextComponent.requestFocus();
		}

		return bRet;
	}
	
	
	// charsNotAllowed - characters the entry may not contain; a blank string rejects spaces
	public boolean validateEntry( JTabbedPane JTabbedPaneSystem, int iTabIndex, boolean bIsInt, String strEntryDesc, JTextComponent jTextComponent, String charsNotAllowed)
	{
		// A disabled field always passes and an empty value fails as required. Character checks
		// run only for non-integer fields with a non-empty charsNotAllowed. Because the value is
		// trimmed, leading and trailing spaces never count.
		boolean bRet = true;

		if ( jTextComponent.isEnabled() == false )
			return true;
			
		String strEntryValue = jTextComponent.getText().trim();

		if ( strEntryValue.length() == 0 )
		{
			JTabbedPaneSystem.setSelectedIndex( iTabIndex );
			String[] strArrayExceptionMsg = { strEntryDesc };
			String strMsg = Config.getErrorMessage( DATA_REQUIRED, strArrayExceptionMsg);
			String strTitle = Config.getLabel( MESSAGE_TITLE );							
			promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
			bRet = false;
		}
		else
		{
			if ( bIsInt == false && charsNotAllowed != null && charsNotAllowed.length() > 0 )
			{
				// A charsNotAllowed made only of whitespace means "no spaces"; the first space
				// found gives the spaces message.
				if ( charsNotAllowed.trim().length() == 0 )
				{
					for ( int i=0; i < charsNotAllowed.length(); i++ )
					{
						if ( strEntryValue.indexOf(" ") >= 0 )
						{
							JTabbedPaneSystem.setSelectedIndex( iTabIndex );
							String[] strArrayExceptionMsg = { strEntryDesc };
							String strMsg = Config.getErrorMessage( CANNOT_CONTAIN_SPACES, strArrayExceptionMsg);
							String strTitle = Config.getLabel( MESSAGE_TITLE );
							promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
							bRet = false;
							break;
						}
					}						
				}					
				else
				{
					// Each listed character is searched for in turn; the first hit reports the
					// whole list. Example: charsNotAllowed ";," and value "a,b" fails on ',' with
					// ";," in the message.
					for ( int i=0; i < charsNotAllowed.length(); i++ )
					{
						if ( strEntryValue.indexOf(charsNotAllowed.charAt(i)) >= 0 )
						{
							JTabbedPaneSystem.setSelectedIndex( iTabIndex );
							String[] strArrayExceptionMsg = { strEntryDesc, charsNotAllowed };
							String strMsg = Config.getErrorMessage( CANNOT_CONTAIN_CHARS, strArrayExceptionMsg);
							String strTitle = Config.getLabel( MESSAGE_TITLE );													
							promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
							bRet = false;
							break;
						}
					}
				}						
			}					
		}

		if ( bRet == false )
		{
			jTextComponent.setSelectionStart( 0 );
			jTextComponent.setSelectionEnd( jTextComponent.getText().length() );
			jTextComponent.requestFocus();
		}

		return bRet;
	}

	/**
	 * A disabled combo always passes; a selected index below 0 means nothing is chosen, which
	 * fails as required and focuses the combo.
	 */
	public boolean validateEntry( JTabbedPane JTabbedPaneSystem, int iTabIndex, String strEntryDesc, JComboBox jComboBox )
	{
		boolean bRet = true;

		if ( jComboBox.isEnabled() == false )
			return true;

		if ( jComboBox.getSelectedIndex() < 0 )
		{
			JTabbedPaneSystem.setSelectedIndex( iTabIndex );
			String[] strArrayExceptionMsg = { strEntryDesc };
			String strMsg = Config.getErrorMessage( DATA_REQUIRED, strArrayExceptionMsg);
			String strTitle = Config.getLabel( MESSAGE_TITLE );													
			promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE );
			jComboBox.requestFocus();
			bRet = false;
		}
		
		return bRet;
	}

	public boolean isMailSmtp()
	{
		return bMailSmtp;
	}

	/**
	 * Reads each readable .bak file in list order and merges it into the buffer of its .properties
	 * file. Returns true when at least one .bak file was found.
	 */
	private boolean loadPropertiesBak()
	{
		boolean isBakFileExists = false;
		oldVersion = GetEnroleReleaseVersion
			.getVersionAsNumber(SystemConfig.getSapphireDataDir()
					+ "Messages.bak");
		//load the merge-excluded properties into memory.
		loadMergeExcludedProperties();

		for (int i = 0; i < strArrayPropertyBak.length; i++)
		{
			vectorPropertiesBakBuffer.removeAllElements();
			String strFileName = new StringBuffer().append(SystemConfig
					.getSapphireDataDir()).append(
					strArrayPropertyBak[i]).toString();
			File fileTest = new File(strFileName);
			if (fileTest.exists() && fileTest.canRead())
			{
				isBakFileExists = true;
				readBakFile(strFileName);
				// Swaps the "bak" ending for "properties". Example: "<dataDir>enRole.bak" becomes
				// "<dataDir>enRole." and then "<dataDir>enRole.properties".
				strFileName = strFileName
						.substring(0, strFileName.length() - 3);
				strFileName = new StringBuffer(strFileName).append(
						"properties").toString();
				updatePropertyFile(strFileName);
			}
		}
		return isBakFileExists;
	}
	
	/**
	 * Read and convert the .bak file into memory buffer. If an old old
	 * property has a value in multiple lines, merge all to one line.
	 * Ignore all comments. 
	 * @param strFileName
	 */
	private void readBakFile(String strFileName)
	{
		// Comments are dropped (true) and continuation lines are joined; multi-line names found
		// here are added to propsWithMultiLineValue, so they also change how the main file is
		// saved.
		vectorPropertiesBakBuffer.removeAllElements();
		Vector propLines = loadPropertyFile(strFileName, true);
		vectorPropertiesBakBuffer.addAll(convert(propLines, true));
	}

	private void updatePropertyFile(String strFileName)
	{
		// Reduced to the bare file name because getPropertyFileIndex and the exclusion map use
		// bare names, not paths.
		strFileName = new File(strFileName).getName();
		System.out.println("update property file: " + strFileName);
		
		for (int i = 0; i < vectorPropertiesBakBuffer.size(); ++i)
		{
			String strProptLine = ((StringBuffer) vectorPropertiesBakBuffer
					.elementAt(i)).toString();
			int iValueStart = strProptLine.indexOf("=") + 1;
			String strProptName = "";
			if (iValueStart >= 1)
				strProptName = strProptLine.substring(0, iValueStart - 1);
			else
			{
				// A .bak line without '=' keeps a null value, which makes setProperty cut an
				// existing line down to its bare name.
				strProptName = strProptLine;
				System.out.println("----- Property without value: "
						+ strProptName);
			}

			if ((strProptName != null) && (strProptName.length() > 0))
				strProptName = strProptName.trim();

			String strProptValue = null;
			if (iValueStart >= 1)
				strProptValue = strProptLine.substring(iValueStart,
						strProptLine.length());

			// Each non-excluded .bak value overwrites the current value, names missing from the
			// file are appended, and excluded names keep their current value. The value is not
			// trimmed, so spacing after '=' is kept.
			if (strProptName.length() > 0 && !isMergeExcluded(strFileName, strProptName))
			{
				setProperty(strFileName, strProptName, strProptValue);
			}
		}
	}
	
	/**
	 * Rename a property and clear its value. If the old name is not
	 * present, the new name is appended with an empty value.
	 * 
	 * @param strPropertyFileName
	 * @param name
	 * @param newName
	 */
	public void replaceExistingProperty(String strPropertyFileName,
			String name, String newName)
	{
		int iPropertyFileIndex = getPropertyFileIndex(strPropertyFileName);
		if (iPropertyFileIndex > -1)
		{
			//find the index of the data entry.
			Integer index = (Integer) hashtablePropertyIndex[iPropertyFileIndex]
					.get(name);
			if (index != null)
			{
				StringBuffer prop = (StringBuffer) vectorPropertyFileBuffer[iPropertyFileIndex]
						.elementAt(index.intValue());
				//Clear the data . only keep the name of property(i.e., clear its value.)
				prop.setLength(0);
				prop.append(new StringBuffer().append(newName).append("=")
						.toString());
				//update hashtable.
				hashtablePropertyIndex[iPropertyFileIndex].remove(name);
				hashtablePropertyIndex[iPropertyFileIndex]
						.put(newName, index);
			} else
			{
				// When the old name is absent, the new name is appended with an empty value at the
				// next position.
				int iLocalIndex = vectorPropertyFileBuffer[iPropertyFileIndex]
						.size();
				hashtablePropertyIndex[iPropertyFileIndex].put(newName,
						new Integer(iLocalIndex));
				String strProptLine = new StringBuffer().append(newName)
						.append("=").toString();
				vectorPropertyFileBuffer[iPropertyFileIndex]
						.add(new StringBuffer(strProptLine));
			}
		} else
		{
			String[] strArrayExceptionMsg = { strPropertyFileName };
			String strMsg = Config.getErrorMessage(
						INVALID_PROPERTIES_FILE_NAME, strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private String constructJDBCPoolProperties()
	{
		// Builds "user=<database user>" and appends the driver options only when the type is
		// exactly "ORACLE"; this match is case-sensitive, unlike the one in updateConfigXmlFile.
		String strWeblogicJdbcConnPoolEnrolePoolProps = "user";
		strWeblogicJdbcConnPoolEnrolePoolProps = (new StringBuffer(
				strWeblogicJdbcConnPoolEnrolePoolProps)).append("=")
				.toString();
		String strProperty = getProperty("enRoleDatabase.properties",
				"database.db.user");
		strWeblogicJdbcConnPoolEnrolePoolProps = (new StringBuffer(
				strWeblogicJdbcConnPoolEnrolePoolProps)).append(
				strProperty).toString();
		String strDbType = getProperty("enRoleDatabase.properties",
				"database.db.type");
		if (strDbType.equals("ORACLE"))
			strWeblogicJdbcConnPoolEnrolePoolProps = (new StringBuffer(
					strWeblogicJdbcConnPoolEnrolePoolProps)).append(
					";dll=ocijdbc8;protocol=thin").toString();
		return strWeblogicJdbcConnPoolEnrolePoolProps;
	}
	
	/**
	 * Load the merge excluded property names from the text file.
	 * Each map entry is a collection of properties from a property file. 
	 */
	private void loadMergeExcludedProperties(){
		// Fills mergeExcludedPropMap from the exclusion file; a missing or unreadable file leaves
		// the map empty, so nothing is excluded.
		System.out.println("Loading " + MERGE_EXCLUDED_PROPERTIES_FILE_NAME);
		String fileName = new StringBuffer().append(
				SystemConfig.getSapphireDataDir()).append(MERGE_EXCLUDED_PROPERTIES_FILE_NAME).toString();
		try
		{
		FileReader fr=new FileReader(fileName);
		LineNumberReader lr=new LineNumberReader(fr);
		String line=null;

		// Lines starting with '#' are skipped, and lines with no ';' (blank lines included) are
		// ignored. Otherwise the text before the first ';' is the file key and the trimmed rest is
		// the property name. Example: "enRole.properties;a.b" adds "a.b" under
		// "enRole.properties".
		while((line=lr.readLine()) != null)
		{
			line = line.trim();
			boolean bIsComment = line.startsWith("#"); 

			if(!bIsComment)
			{
				int propEnd = line.indexOf(";");
				
				if(propEnd != -1)
				{
					String propFileName = line.substring(0, propEnd).trim();
					
					String propName = line.substring(propEnd + 1, line.length());
					
					if (propName != null && propName.length() > 0)
						propName = propName.trim();
					
					//now add the property name to the file map.
					if(mergeExcludedPropMap.get(propFileName) == null)
					{
						Collection props = new Vector(5);
						props.add(propName);
						mergeExcludedPropMap.put(propFileName, props);
					}
					else
						((Collection)mergeExcludedPropMap.get(propFileName)).add(propName);
				}
			}
		}
		
		lr.close();
		fr.close();
		}
		catch(FileNotFoundException fe)
		{
			//File not exists. do nothing.
		}
		catch(IOException ioe)
		{
			//io issue. do nothing.
		}
	}
	
	/**
	 * @param propFile
	 * @param propName
	 * @return boolean - true if the property is in the merge-exluded list; otherwise false.
	 */
	private boolean isMergeExcluded(String propFile, String propName){
		// Looks up the exact file name first, then the part before its first '.'. Example:
		// "enRole.properties" also matches entries keyed "enRole". The idx > 0 test skips names
		// that start with a dot.
		Collection props = (Collection)mergeExcludedPropMap.get(propFile);
		
		if (props == null){
			int idx = propFile.indexOf('.');
			
			if (idx > 0)
			{
				props = (Collection)mergeExcludedPropMap.get(propFile.substring(0, idx));
			}
		}
		
		if (props != null && props.contains(propName))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Load the property file name list from the built-in properties file.
	 * If the property is defined, overwrite the built-in default file list.
	 */
	private void loadPropertyFileNameList() {
		// Replaces the static file lists from file.merge.list when that property names at least
		// one file; otherwise the built-in defaults stay in place.
		System.out.println("Loading property file name list. ");
		
		String itimHome = new File(SystemConfig.getSapphireDataDir())
		.getParent();
		
		String fileName = new StringBuffer().append(itimHome).append(File.separator)
		.append("bin").append(File.separator).append(
				CONFIG_PROPERTIES_FILE).toString();
		
		// No fileMerge.properties means the defaults are kept and nothing is printed as an error.
		if (!new File(fileName).exists())
			return;
		
		try
		{
			Properties prop = new Properties();
			
			prop.load(new FileInputStream(fileName));
			
			String propFileList = prop.getProperty(FILE_MERGE_LIST_PROPERTY);
			
			// The list is split on whitespace. Example: "enRole ui" gives enRole.properties and
			// ui.properties, plus enRole.bak and ui.bak, in the same order.
			StringTokenizer tokens = new StringTokenizer(propFileList);
			
			Vector v1 = new Vector(10);
			Vector v2 = new Vector(10);
			
			while (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				System.out.println("\t-- "+ token);
				v1.add(new StringBuffer(token).append(PROPERTY_FILE_EXTENSION).toString());
				v2.add(new StringBuffer(token).append(PROPERTY_BAK_FILE_EXTENSION).toString());
			}
			
			// The static arrays and count are replaced together so buffer sizing and the .bak loop
			// see matching lists.
			if (v1.size() > 0)
			{
				strArrayPropertyFile = (String[])v1.toArray(new String[v1.size()]);
				strArrayPropertyBak = (String[])v2.toArray(new String[v2.size()]);
				CONST_INT_PROPERTIES_FILE_COUNT = strArrayPropertyFile.length;
				System.out.println("# of properties files to be processed: "+ CONST_INT_PROPERTIES_FILE_COUNT);
			}
		}catch(IOException ioe){
			System.out.println("Error when loading "+ fileName);
		}
	}
	
	/**
	 * Returns the raw lines as Strings. Lines starting with '#' in column 0, and whitespace-only
	 * lines, are dropped when isSkipComment is true and kept otherwise. On a read error a message
	 * is shown and the lines read so far are returned.
	 */
	private Vector loadPropertyFile(String propFile, boolean isSkipComment)
	{
		System.out.println(new StringBuffer().append("\nloadPropertyFile: ").append(propFile).toString());
		
		Vector propBuffer = new Vector(50);
		
		try
		{
			FileReader fr = new FileReader(propFile);
			LineNumberReader lr = new LineNumberReader(fr);
			String line = null;
			String nextLine = null;
			
			while ((line = lr.readLine()) != null)
			{
				// Only a '#' in the first column marks a comment; an indented '#' line is kept as
				// a property line.
				boolean bIsComment = line.startsWith("#")
						|| line.trim().length() == 0;

				if (bIsComment)
				{
					if (!isSkipComment)
						propBuffer.add(line);
				} else
				{
						propBuffer.add(line);
				}
			}
			
			lr.close();
			fr.close();
		} catch (FileNotFoundException e)
		{
			String[] strArrayExceptionMsg = { propFile };
			String strMsg = Config.getErrorMessage(
						PROPERTIES_FILE_NOT_FOUND, strArrayExceptionMsg);
			// A missing file is reported without a title and gives an empty Vector, so the caller
			// buffers nothing for it.
			promptMessage(isSilent, null, strMsg, null, JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e)
		{
			String[] strArrayExceptionMsg = { propFile, e.getMessage() };
			String strMsg = Config.getErrorMessage(
						PROPERTIES_FILE_IO_EXCEPTION, strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);												
			promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e)
		{
			String[] strArrayExceptionMsg = { propFile, e.getMessage() };
			String strMsg = Config.getErrorMessage(
						PROPERTIES_FILE_EXCEPTION, strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);			
			promptMessage(isSilent, null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		
		return propBuffer;
	}
	
	/**
	 * In read mode (isRead) lines ending with a backslash are joined with the lines after them,
	 * and the name is recorded as multi-line. In write mode the values of recorded names are split
	 * back into backslash-ended lines. Both modes return new StringBuffers, so callers can edit
	 * lines in place.
	 */
	private Vector convert(Vector propLines, boolean isRead)
	{
		String line = null;
		String nextLine = null;
		Enumeration e = null;
		Vector retPropLines = new Vector(propLines.size());

		if (isRead)
		{
			System.out.println("\nConvert when loading. ");

			e = propLines.elements();
			// continuation line which ends with "\"

			while (e.hasMoreElements())
			{
				line = e.nextElement().toString();
				boolean bIsComment = line.startsWith("#") || line.length() == 0;

				// Comment lines are never joined, even when they end with a backslash.
				if (!bIsComment && line.endsWith("\\"))
				{
					System.out.println("line: " + line);
					// merge the continuation lines into 1
					while (e.hasMoreElements()
							&& (nextLine = (String) e.nextElement())
									.endsWith("\\"))
					{
						System.out.println("continuation line: " + nextLine);
						line += nextLine;
					}
					line += nextLine;
					System.out.println("continuation line: " + nextLine);
					// use indexed property name to record which property
					// values are in multiple lines
					if (line.indexOf("=") >= 0)
					{
						String propName = line.substring(0, line.indexOf("="))
								.trim();
						propsWithMultiLineValue.add(propName);
						System.out
								.println("Property with value in multiple lines: "
										+ propName);
					}
				}
				retPropLines.add(new StringBuffer(line));
			}
		} else
		{
			System.out.println("\nConvert when saving. ");
			e = propLines.elements();
			while (e.hasMoreElements())
			{
				line = e.nextElement().toString();
				boolean bIsComment = line.startsWith("#") || line.length() == 0;
				// Elements are read with toString, so both the String lines of read input and the
				// StringBuffers of the property buffers work here.
				if (!bIsComment && line.indexOf("=") >= 0)
				{
					String propName = line.substring(0, line.indexOf("="))
							.trim();
					if (propsWithMultiLineValue.contains(propName))
					{
						System.out
								.println("Property with value in multiple lines: "
										+ propName);
						String propValue = line
								.substring(line.indexOf("=") + 1);
						// Splits the value on backslashes. Example: "x,\  y\  z" gives "x,", "  y"
						// and "  z", written as "a=x,\", "  y\" and "  z", which matches the lines
						// read in.
						StringTokenizer tokens = new StringTokenizer(propValue,
								"\\");
						if (tokens.countTokens() > 1)
						{
							// if the token count is greater than 1, that means
							// that the property value doesn't only have one
							// line.
							line = propName + "=" + tokens.nextToken() + "\\";
							System.out.println("first line: "
									+ line);
							retPropLines.add(new StringBuffer(line));
							// With three tokens, two remain after the first; crt is 1, so one
							// middle line ends with a backslash and the last is written below
							// without one.
							int crt = tokens.countTokens() - 1;
							while (crt >= 1)
							{
								line = tokens.nextToken() + "\\";
								System.out.println("continuation line: "
										+ line);
								retPropLines.add(new StringBuffer(line));
								crt--;
							}
							line = tokens.nextToken();
							System.out.println("last line: " + line);
							retPropLines.add(new StringBuffer(line));
						} else
						{
							// single value: write it on its own continuation line
							line = propName + "=" + "\\";
							System.out.println("first line: "
									+ line);
							retPropLines.add(new StringBuffer(line));
							// An empty value gives no token here, so the last line is left blank.
							line = "    " + (tokens.hasMoreTokens() ? tokens.nextToken().trim() : "");
							System.out.println("last line: " + line);
							retPropLines.add(new StringBuffer(line));
						}
					} else
						retPropLines.add(new StringBuffer(line));
				} else
					retPropLines.add(new StringBuffer(line));
			}
		}
		return retPropLines;
	}

	/**
	 * In silent mode the message is printed with a "---- " prefix; otherwise a modal dialog is
	 * shown with no parent component, so the call blocks until the user closes it.
	 */
	private static void promptMessage(boolean isSilent, Object parent, Object message, String title, int msgType)
	{
		if (isSilent)
		{
			// log the message if silent.
			System.out.println("---- "+ message);
		}
		else
		{
			JOptionPane.showMessageDialog(null, message, title, msgType);
		}
	}
	
	/**
	 * Indicate if the property file merging get triggered.
	 * 
	 * @return true if any .bak property file was found and merged
	 */
	public boolean isPropertyFileMergeTriggered()
	{
		// Fixed when the constructor runs; later writes do not change it.
		return isBakPropertyFilesExist;
	}
	
} // SystemConfigProperty.java.
