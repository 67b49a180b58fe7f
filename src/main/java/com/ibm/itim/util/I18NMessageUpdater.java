package com.ibm.itim.util;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 *
 * A helper for persisting/updating i18n messages. It is able to handle
 * message types other then properties files.
 *
 */
public class I18NMessageUpdater {
	private Locale locale;
	private String messageType;
	/**
	 * Maps a message type to a dedicated updater; types without an entry fall back to properties
	 * files.
	 */
	private static Map updaters = new HashMap();

	/**
	 * static initializer
	 */
	static {
		// Only "CustomLabels" is written to the database.
		updaters.put("CustomLabels", new I18NDatabaseUpdater("CustomLabels"));
	} // end static initializer

	/**
	 * Constructs a new updater using the default locale.
	 */
	public I18NMessageUpdater() {
		// A null locale is replaced with the default locale by the three-argument constructor.
		this(null, "tmsMessages");
	} // end method

	/**
	 * Constructs a new updater using default locale and given messageType
	 * @param messageType the type of the message
	 */
	public I18NMessageUpdater(String messageType) {
		this(null, messageType);
	} // end constructor

	/**
	 * Create a new updater
	 */
	public I18NMessageUpdater(Locale locale, String messageType) {
		this.locale = locale;
		if (this.locale == null)
			this.locale = Locale.getDefault();
			// Always runs; its indentation suggests it belongs to the if above, but it does not.
			this.messageType = messageType;
	} // end constructor.

	/**
	 * Updates a message for the given locale
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param key contains the message key
	 * @param value contains the message
	 * @param locale the locale of the message
	 */
	public void updateMessage(String key, String value, Locale locale)
														throws IOException, SQLException {
		Properties props = new Properties();
		props.setProperty(key, value);
		updateMessages(props, locale);

	} // end method

	/**
	 * Updates a message for the default locale
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param key contains the message key
	 * @param value contains the message
	 */
	public void updateMessage(String key, String value)
					throws IOException, SQLException {
		updateMessage(key, value, this.locale);
	} // end method

	/**
	 * Updates messages for the given locale
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param props contains the message key -> message values
	 * @param locale the locale of the message
	 */
	public void updateMessages(Properties props, Locale locale)
			throws IOException, SQLException {
		// For subclasses messageType is null, so updaters.get(null) gives null; each subclass
		// overrides this method anyway.
		I18NMessageUpdater updater =
			(I18NMessageUpdater)updaters.get(messageType);

		if (updater == null)
			updater = new I18NPropertiesUpdater(messageType);

			// Runs whether or not the map had an entry.
			updater.updateMessages(props, locale);

	} // end method

	/**
	 * Updates a messages for the default locale
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param props contains the message key -> message values
	 */
	public void updateMessages(Properties props)
			throws IOException, SQLException {
		updateMessages(props, this.locale);
	} // end method

} // end class I18NMessageUpdater
