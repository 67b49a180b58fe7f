package com.ibm.itim.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 *
 * A helper to update custom messages into a ResourceBundle.
 *
 */
public class I18NPropertiesUpdater extends I18NMessageUpdater {
	private String name;

	/**
	 * Constructs a new updater
	 * @param name The unique name of the I18N message
	 */
	I18NPropertiesUpdater (String name) {
		// Subclass construction runs the parent constructor, which leaves messageType as
		// "tmsMessages".
		this.name = name;
	} // end constructor

	/**
	 * Updates messages for the given locale
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param props contains the message key -> message values
	 * @param locale the locale of the message
	 */
	public void updateMessages(Properties props, Locale locale)
			throws IOException, SQLException {

		// The locale must not be null here. Empty parts are skipped, so Locale("en") looks for
		// "name_en.properties".
		String name = this.name;
		if (locale.getLanguage().length() > 0)
			name += "_" + locale.getLanguage();
		if (locale.getCountry().length() > 0)
			name += "_" + locale.getCountry();
    if (locale.getVariant().length() > 0)
			name += "_" + locale.getVariant();

		name += ".properties";

		// Resolved against this class's package; a missing file gives null and then a
		// NullPointerException.
		URL url = getClass().getResource(name);
		URLConnection con = null;
		// A file resource is saved through the file itself; other URL handlers, such as jar, do not
		// support output, so saving there fails with an exception.
		con = url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);

		// Read the existing properties files
		Properties fileProperties = new Properties();
		// The whole file is loaded first so that the keys not being updated are written back
		// unchanged.
		fileProperties.load(con.getInputStream());

		// Add the new properties which overwrite old ones
		for (Iterator i = props.keySet().iterator(); i.hasNext();) {
			String key = (String)i.next();
			String value = props.getProperty(key);
			fileProperties.setProperty(key, value);
		} // end for

		// Save the new properties to the file
		fileProperties.store("file".equals(url.getProtocol()) ? new FileOutputStream(new File(URI.create(url.toString()))) : con.getOutputStream(), null);
	} // end method
} // end class I18NPropertiesUpdater
