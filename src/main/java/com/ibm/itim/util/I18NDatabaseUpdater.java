package com.ibm.itim.util;

import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

/**
 *
 * A helper to update custom messages into the database
 *
 */
public class I18NDatabaseUpdater extends I18NMessageUpdater {
	private static final String PROFILE_COLUMN = "profile";
	private static final String KEY_COLUMN = "messagekey";
	private static final String VALUE_COLUMN = "message";
	private static final String NAME_COLUMN = "name";
	/**
	 * Table of messages keyed by name and messagekey, with an optional profile column.
	 */
	private static final String I18N_TABLE = "I18NMESSAGES";
	private static final String QUERY_STRING_INSERT = "insert into " +
									I18N_TABLE + "(" + NAME_COLUMN + ", " +
									KEY_COLUMN + ", " + VALUE_COLUMN +
									") values (?,?,?)";
	/**
	 * Sets name and messagekey to the values they are matched on, so in effect only the message
	 * changes.
	 */
	private static final String QUERY_STRING_UPDATE = "update " +
										I18N_TABLE + " set " + NAME_COLUMN +
										"=? , " + KEY_COLUMN + "=? , " +
										VALUE_COLUMN + "=? where " +
										NAME_COLUMN + "=? and "
										+ KEY_COLUMN + "=?";

	/**
	 * Gives no column list, so values must follow the table's column order: profile, name,
	 * messagekey, message.
	 */
	private static final String QUERY_STRING_INSERT_PROFILE = "insert into " +
										I18N_TABLE + " values (?,?,?,?)";

	private static final String QUERY_STRING_UPDATE_PROFILE = "update " +
		 								I18N_TABLE + " set " + PROFILE_COLUMN +
										"=? , " + NAME_COLUMN + "=? , " +
										KEY_COLUMN + "=? , " +
										VALUE_COLUMN + "=? where " +
										PROFILE_COLUMN + "=? and " +
										NAME_COLUMN + "=? and "
										+ KEY_COLUMN + "=?";

	/**
	 * Unlike the other statements, this one is qualified with the ENROLE schema.
	 */
	private static final String QUERY_STRING_DELETE_PROFILE = "DELETE FROM ENROLE."+
																I18N_TABLE+" where "+ PROFILE_COLUMN + "=?";

	private PreparedStatement query_insert;
	private PreparedStatement query_update;
	private PreparedStatement query_insert_profile;
	private PreparedStatement query_update_profile;
	private PreparedStatement query_delete_profile;
	private String messageType;
	private String name;

	/**
	 * Constructs a new updater
	 * @param name the unique message name
	 */
	public I18NDatabaseUpdater (String name) {
		this.name = name;
	} // end constructor

	/**
	 * Updates messages for the given locale into the database
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param props contains the message key -> message values
	 * @param locale the locale of the message
	 */
	public void updateMessages(Properties props, Locale locale)
			throws IOException, SQLException {

		// Empty locale parts are skipped, so Locale("en","US") gives "CustomLabels_en_US" and
		// Locale("en") gives "CustomLabels_en".
		String name = this.name;
		// check locale
		if (locale != null) {
			if (locale.getLanguage() != null &&
				!locale.getLanguage().equals(""))
				name += "_" + locale.getLanguage();
			if (locale.getCountry() != null &&
				!locale.getCountry().equals(""))
				name += "_" + locale.getCountry();
			if (locale.getVariant() != null &&
				!locale.getVariant().equals(""))
				name += "_" + locale.getVariant();
		} // end if

		int numRowsAffected = 0;
		Connection connection = null;
		try {
			// Store the message into the database
			DBConnectionFactory connectionFactory =
					DBConnectionFactory.newInstance();
			// If there is no factory, nothing is written and no error is raised.
			if (connectionFactory != null) {
				// Get a connection
				connection = connectionFactory.createConnection();
				// Go through the properties
				for (Iterator i = props.keySet().iterator(); i.hasNext();) {
					// The statement is prepared lazily on the first key, so an empty props opens a
					// connection but runs nothing.
					if (query_update == null)
						query_update = connection.prepareStatement(
									QUERY_STRING_UPDATE);
					String key = (String)i.next();
					String message = props.getProperty(key);
					query_update.setString(1, name);
					query_update.setString(2, key);
					query_update.setString(3, message);
					query_update.setString(4, name);
					query_update.setString(5, key);
					// Update first, then insert when no row matched, gives an upsert for each key;
					// the two steps are not atomic, so concurrent writers may insert duplicates.
					numRowsAffected = query_update.executeUpdate();

					if (numRowsAffected < 1) {
						if (query_insert == null)
							query_insert = connection.prepareStatement(
										QUERY_STRING_INSERT);
						query_insert.setString(1, name);
						query_insert.setString(2, key);
						query_insert.setString(3, message);
						numRowsAffected = query_insert.executeUpdate();
					} // end if
				} // end for
				if (query_update != null) {
					query_update.close();
					query_update = null;
				} // end if
				if (query_insert != null) {
					query_insert.close();
					query_insert = null;
				} // end if
			} // end if
		} catch (SQLException e1) {
			// SQL failures are rethrown as MissingResourceException, so the declared SQLException
			// never escapes from here.
			throw new MissingResourceException(e1.getMessage(),
					"updateMessages", null);
		} catch (IllegalAccessException e1) {
			throw new MissingResourceException(e1.getMessage(),
					"updateMessages", null);
		} catch (InstantiationException e1) {
			throw new MissingResourceException(e1.getMessage(),
					"updateMessages", null);
		} catch (ClassNotFoundException e1) {
			throw new MissingResourceException(e1.getMessage(),
					"updateMessages", null);
		} finally {
			// Statements belong to the connection closed below
			query_update = null;
			// The fields are cleared even on failure, so a later call never reuses a statement
			// from a closed connection.
			query_insert = null;
			// ALWAYS close this connection.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e2) {
					// Throwing from finally here replaces any exception thrown from the try block.
					throw new MissingResourceException(e2.getMessage(),
						"updateMessages", null);
				} // end catch
			} // end if
		} // end finally

	} // end method

	/**
	 * Updates messages for the given locale into the database
	 * @exception IOException if an exception occurs
	 * @exception SQLException if an sql exception occurs
	 * @param props contains the message key -> message values
	 * @param locale the locale of the message
	 * @param profileName the name of the p/p profile
	 */
	public void updateMessages(Properties props, Locale locale, String profileName)
					throws IOException, SQLException {

		// Same locale suffix rule as the method above, with the empty parts skipped.
		String name = this.name;
		// check locale
		if (locale != null) {
			if (locale.getLanguage() != null &&
				!locale.getLanguage().equals(""))
				name += "_" + locale.getLanguage();
			if (locale.getCountry() != null &&
				!locale.getCountry().equals(""))
				name += "_" + locale.getCountry();
			if (locale.getVariant() != null &&
				!locale.getVariant().equals(""))
				name += "_" + locale.getVariant();
		} // end if

		int numRowsAffected = 0;
		Connection connection = null;
		try {
			// Store the message into the database
			DBConnectionFactory connectionFactory =
					DBConnectionFactory.newInstance();
			if (connectionFactory != null) {
				// Get a connection
				connection = connectionFactory.createConnection();
				// Go through the properties
				for (Iterator i = props.keySet().iterator(); i.hasNext();) {
					if (query_update_profile == null)
						query_update_profile = connection.prepareStatement(
									QUERY_STRING_UPDATE_PROFILE);
					String key = (String)i.next();
					String message = props.getProperty(key);
					// Parameters 1 to 4 are the new values and 5 to 7 the match keys, so the order
					// must follow QUERY_STRING_UPDATE_PROFILE.
					query_update_profile.setString(1, profileName);
					query_update_profile.setString(2, name);
					query_update_profile.setString(3, key);
					query_update_profile.setString(4, message);
					query_update_profile.setString(5, profileName);
					query_update_profile.setString(6, name);
					query_update_profile.setString(7, key);
					numRowsAffected = query_update_profile.executeUpdate();

					if (numRowsAffected < 1) {
						if (query_insert_profile == null)
							query_insert_profile = connection.prepareStatement(
										QUERY_STRING_INSERT_PROFILE);
						// Positional insert: the order must match the table's column order.
						query_insert_profile.setString(1, profileName);
						query_insert_profile.setString(2, name);
						query_insert_profile.setString(3, key);
						query_insert_profile.setString(4, message);
						numRowsAffected = query_insert_profile.executeUpdate();
					} // end if
				} // end for
				if (query_update_profile != null) {
					query_update_profile.close();
					query_update_profile = null;
				} // end if
				if (query_insert_profile != null) {
					query_insert_profile.close();
					query_insert_profile = null;
				} // end if
			} // end if
		} catch (SQLException e1) {
			throw new MissingResourceException(e1.getMessage(),
					"updateMessages", null);
		} catch (IllegalAccessException e1) {
			throw new MissingResourceException(e1.getMessage(),
					"updateMessages", null);
		} catch (InstantiationException e1) {
			throw new MissingResourceException(e1.getMessage(),
						"updateMessages", null);
		} catch (ClassNotFoundException e1) {
				throw new MissingResourceException(e1.getMessage(),
						"updateMessages", null);
		} finally {
			// Statements belong to the connection closed below
			query_update_profile = null;
			query_insert_profile = null;
			// ALWAYS close this connection.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e2) {
					throw new MissingResourceException(e2.getMessage(),
						"updateMessages", null);
				} // end catch
			} // end if
		} // end finally

	} // end method


	/**
	 * Deletes the I18N messages of a profile from the database
	 * @param profileName indicates the profile directory name.
	 * This is used to ID which set of messages to delete
	 */
	public void deleteProfileFromDB(String profileName){
		Connection connection = null;
        int numRowsDeleted = 0;
        final String thisMethod = "deleteProfileFromDB";
		try {
			// Remove the profile's messages from the database
			DBConnectionFactory connectionFactory =
					DBConnectionFactory.newInstance();
			if (connectionFactory != null) {
				// Get a connection
				connection = connectionFactory.createConnection();
				// Create PreparedStatement
				query_delete_profile = connection.prepareStatement(
							QUERY_STRING_DELETE_PROFILE);
				query_delete_profile.setString(1, profileName);
				// Removes every locale and key for the profile in one statement.
				numRowsDeleted = query_delete_profile.executeUpdate();
                if (numRowsDeleted > 0)
                {
                    System.out.println(profileName+" removed successfully from database.");
                }
                else
                    System.out.println(profileName+" does not exist in the database.");
			}
		} catch (SQLException e1) {
            // Errors are printed and logged, not rethrown, so callers cannot tell failure from
            // success.
            System.out.println("Could not remove profile from database. Exception occurred:"+e1.getMessage());
            SystemLog.getInstance().logError(this,thisMethod,e1.getMessage());

		} catch (IllegalAccessException e1) {
            System.out.println(
                "Could not remove profile from database. Exception occurred:"
                + e1.getMessage());
            SystemLog.getInstance().logError(this,thisMethod,e1.getMessage());

		} catch (InstantiationException e1) {

            System.out.println(
                "Could not remove profile from database. Exception occurred:"
                + e1.getMessage());
            SystemLog.getInstance().logError(this,thisMethod,e1.getMessage());
		} catch (ClassNotFoundException e1) {

            System.out.println(
                "Could not remove profile from database. Exception occurred:"
                + e1.getMessage());
            SystemLog.getInstance().logError(this,thisMethod,e1.getMessage());
		} finally {
			// ALWAYS close this connection.
			if (connection != null){
				try {
					connection.close();
				} catch (SQLException e2) {
					System.out.println(
                        "Could not remove profile from database. Exception occurred:"
                        + e2.getMessage());
                    SystemLog.getInstance().logError(this, thisMethod, e2.getMessage());
				}
			}
			}

	}
} // end class I18NDatabaseUpdater
