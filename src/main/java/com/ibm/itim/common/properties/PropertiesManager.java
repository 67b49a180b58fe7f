package com.ibm.itim.common.properties;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EncryptionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *  PropertiesManager is a singleton class that contains all the Enrole properties
 *  files.
 *
 */
public class PropertiesManager {

	/* singleton instance */
	public static PropertiesManager gInstance = null;

	/* Enrole data directory */
	private String enRoleDataDir = null;

	/* MAP of all the Enrole properties files */
	private HashMap propertiesList = new HashMap(10);

	/* how often properties files should be checked if they are stale:
	 * 30 seconds */
	private int stalePropertiesInterval = 30000;

	/* name of the container properties file */
	private static final String PROPERTIES_PROPERTIES_FILE = "Properties.properties";

	/**
	 *  Constructor. Specifies the list of all Enrole properties files that
	 *  are to be managed by the Properties Manager. The list is read from
	 *  the "Properties.properties" file.
	 *
	 *  For each name pair, the first name is child name, which is used as
	 *  a reference to the properties file, and the second name is the name of
	 *  the properties file. The properties files are located in the Enrole
	 *  data directory found on the class path. Files that cannot be loaded
	 *  are skipped.
	 *
	 *
	 */
	private PropertiesManager()
		throws IOException, FileNotFoundException
	{
		// get the Enrole data directory
		enRoleDataDir = findDataDir();

		// create a containers properties instance
		Properties propertiesProperties = new Properties();
		// Unlike the entries it lists, a missing or unreadable container file is not caught here,
		// so the constructor and gInstance() throw and no instance is kept.
		propertiesProperties.load(new FileInputStream(
			findPropertiesFile(PROPERTIES_PROPERTIES_FILE)));

		// initialize all containers
		Enumeration e = propertiesProperties.propertyNames();
		// Each entry maps a reference name to a file name. Any failure for one entry, including a
		// missing file, skips only that entry, so later lookups by its name find no holder.
		while (e.hasMoreElements()) {
			try {
				String propertiesName = (String) e.nextElement();
				String propertiesFileName = propertiesProperties
					.getProperty(propertiesName);

				// create and initialize the properties holder,
                PropertiesHolder propsHolder = new PropertiesHolder(
                    findPropertiesFile(propertiesFileName).getAbsolutePath());

				// add the container to the properties manager
				propertiesList.put(propertiesName, propsHolder);
			}
			catch (Exception fileE) {
			}
		}
	}

	/**
	 *  Returns the singleton instance of the Properties Manager.
	 *
	 */
	public static PropertiesManager gInstance()
		throws IOException, FileNotFoundException {

		// The check and the assignment are not synchronized, so two first callers may each build a
		// manager and the last assignment wins.
		if (gInstance == null) {
			gInstance = new PropertiesManager();
		}

		return gInstance;

	}

	/**
	 *  Clears this singleton instance.
	 *
	 */
	public static void clear() {
		// The next gInstance() call rereads the data directory and every listed file from scratch.
		gInstance = null;
	}

	/**
	 *  Returns the properties of the specified properties file.
	 *
	 *   @param  propertiesName  Name of the properties file.
	 *   @return Properties   Properties of the given properties file.
	 */
	public Properties getProperties(String propertiesName) {
		// An unknown or skipped name gives a null holder, and the next line then throws
		// NullPointerException.
		PropertiesHolder holder = (PropertiesHolder) propertiesList
			.get(propertiesName);
		return holder.getProperties();
	}

	/**
	 *  Returns a property in the specified properties file.
	 *
	 *   @param  propertiesName  Name of the properties file.
	 *   @param  propName  Name of the property.
	 *   @return String  Value of the given property.
	 */
	public String getProperty(String propertiesName, String propName) {
		PropertiesHolder holder = (PropertiesHolder) propertiesList
			.get(propertiesName);
		// Reading through the holder may first reload the file if it changed, and the value comes
		// back trimmed. A missing key stays null.
		String propValue = holder.getProperty(propName);
		if (propValue != null) {
			return (propValue.trim());
		}
		else {
			return propValue;
		}

	}

    /**
     *  Returns a decrypted property in the specified properties file.
     *      Assumes the property value is encrypted.
     *
     *
     *   @param  propertiesName  Name of the properties file.
     *   @param  propName  Name of the property.
     *
     *   @return String Decrypted value of the given property. Returns null
     *          when the property is missing or empty, or when an exception
     *          occurred.
     */
	public String getEncryptedProperty(String propertiesName, String propName) {

        try {
    	    String property = getProperty(propertiesName, propName);

            // An empty or whitespace-only value is trimmed to empty and returns null without
            // calling the decryptor.
            if(null == property || property.length() == 0)
                return null;
            else
                return new String(EncryptionManager.getInstance().decrypt(property.getBytes()), "UTF-8");
        }
        catch(Exception e) {
            // Any failure, including an unknown properties name, is logged and turned into a null
            // return, so callers cannot tell it from a missing value.
            SystemLog.getInstance().logError(
                PropertiesManager.class.getName(), e.getMessage(), e);
            return null;

        }
    }

	/**
	 *  Returns the path of a properties file.
	 *
	 *   @param  propertiesName  Name of the properties file.
	 *   @return String  Path of the given properties file.
	 */
	public String getPropertyFilePath(String propertiesName) {
	    // Throws NullPointerException for a name that was never loaded.
	    PropertiesHolder holder = (PropertiesHolder) propertiesList
		.get(propertiesName);
	    return holder.getPropertyFilePath();
	}


	/**
	 *  This method looks for the properties file in the Enrole data
	 *  directory. If the properties file is found there return the
	 *  File instance otherwise throw an exception.
	 *
	 *  @param  fileName   The properties file name to look for.
	 *  @return File  The properties file instance
	 *  @exception FileNotFoundException  If properties file doesn't exist
	 */
	public File findPropertiesFile(String fileName)
		throws FileNotFoundException {

		//if we have a data directory first look in there
		if (enRoleDataDir != null) {
			File file = new File(enRoleDataDir, fileName);
			// Only a regular file counts. A directory of the same name is rejected.
			if (file.isFile()) {
				return file;
			}
		}

		//otherwise something is wrong
		throw new FileNotFoundException(fileName);
	}

	/**
	 * This method looks for the Enrole data directory using the JVMs classpath.
	 *
	 * @return String the Enrole data directory or null if it cannot be found.
	 */
	public String findDataDir() {
		// This version searches for a data directory using the java class path
		try {
			// search java.class.path for properties file
			{
				// The first class path entry holding Properties.properties wins, so entry order
				// decides which data directory is used.
				String classPath = System.getProperty("java.class.path");
				StringTokenizer st = new StringTokenizer(classPath,
					File.pathSeparator);
				while (st.hasMoreTokens()) {
					String dirName = st.nextToken();
					File file = new File(dirName, PROPERTIES_PROPERTIES_FILE);

					if (file.isFile()) {
						return dirName;
					}
				}
			}
		}
		catch (Exception e) {
		}
		// A missing weblogic.class.path makes the tokenizer throw on null, and the empty catch
		// then falls through to return null.
		try {
			// search weblogic.class.path for properties file
			{
				String classPath = System.getProperty("weblogic.class.path");
				StringTokenizer st = new StringTokenizer(classPath,
					File.pathSeparator);
				while (st.hasMoreTokens()) {
					String dirName = st.nextToken();
					File file = new File(dirName, PROPERTIES_PROPERTIES_FILE);

					if (file.isFile()) {
						return dirName;
					}
				}
			}
		}
		catch (Exception e) {
		}

		// With no data directory, findPropertiesFile always throws FileNotFoundException.
		return null;
	}

	/**
	 *  This class holds an Enrole properties file, and checks
	 *  (on the interval specified by the <i>stalePropertiesInterval</i> field
	 *  in PropertiesManager) to see if the properties file is stale, and if
	 *  so reloads it.
	 *
	 */
	private class PropertiesHolder {
		/*
		 * last time the properties file was read
		 */
		private long lastReadTime = 0;

		/*
		 * last time it was checked if the properties file was stale
		 */
		private long lastCheckTime = 0;

		/*
		 * name of the properties file
		 */
		private String fileName = null;

		/*
		 * loaded Properties file
		 */
		private Properties properties = null;

		/**
		 *    Constructor.
		 *      Saves the file name and loads the properties.
		 *
		 */
		public PropertiesHolder(String fileName)
			throws IOException, FileNotFoundException {
			this.fileName = fileName;

			loadProperties();
		}

        /**
         * Returns a Properties instance.
         *
         *  @return Properties  Properties instance
         *
         */
		public Properties getProperties() {
			// The returned object is the live instance. A later reload replaces it rather than
			// changing it, so callers holding it keep the old values.
			checkStale();
			return properties;
		}

        /**
         * Returns a property from the Properties file.
         *
         * @param propName Name of the property to return.
         *
         * @return  String   Value of the property.
         */
		public String getProperty(String propName) {
			checkStale();
			return properties.getProperty(propName);
		}

		/**
		 * Returns the path of the properties file.
		 *
		 * @return String Path of the properties file.
		 */
		public String getPropertyFilePath() {
			return fileName;
		}

		/**
		 * Checks if the Properties file is stale and reloads it if it is.
		 */
		private void checkStale() {
			// With the 30000 ms interval, a holder checked at t=0 looks at the file again only
			// after t=30000, so edits can take up to 30 seconds to show.
			long now = System.currentTimeMillis();
			// has enough time elapsed since the last time we checked whether
			// the container was stale? We don't want to do this every time
			// the container properties are read!
			if (now > lastCheckTime + stalePropertiesInterval) {
				try {
					File propFile = new File(fileName);
					// has the container changed since the last read?
					if (propFile.lastModified() > lastReadTime) {
						// A file stamped earlier than the last read, such as one restored from a
						// backup, is not reloaded.
						loadProperties();
					}

				}
				catch (Exception e) {
					// something went wrong trying to determine if the
					// property file is stale, best present the old one
				}
				// This is set even when the check failed, so a failure is not retried until the
				// next interval.
				lastCheckTime = now;
			}
		}

		/**
		 * Loads the Properties file and saves the lastReadTime.
		 */
		private void loadProperties() throws IOException, FileNotFoundException {
			// A new object is loaded first and assigned only after loading succeeds, so a failed
			// reload keeps the old values. The input stream is never closed here.
			Properties newProperties = new Properties();

			newProperties.load(new FileInputStream(fileName));
			properties = newProperties;
			lastReadTime = System.currentTimeMillis();

		}

	}

}
