package com.ibm.itim.apps.ejb.bundles;

import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.MissingResourceException;

import javax.naming.NamingException;

/**
 * Session Bean implementation class for I18NMessageManager
 */

public class I18NMessageManagerBean extends StatelessSessionBeanBase {

    private PDLogger traceLogger = JLogUtil.getTraceLogger(this);
	private static final String KEY_COLUMN   = "messagekey";	// Key
    private static final String VALUE_COLUMN = "message";       // Message
    private static final String NAME_COLUMN  = "name";          // Bundle Name
    private static final String I18N_TABLE   = "i18nmessages";  // I18N Table
    private static final String PROFILE_COLUMN ="profile";      // Profile Column
    private static final String QUERY_STRING= "select " + KEY_COLUMN + "," + VALUE_COLUMN + " from " + I18N_TABLE + " where " + NAME_COLUMN + " = ?";
    private static final String QUERY_STRING_PROFILE = "select " + NAME_COLUMN + "," + KEY_COLUMN + "," + VALUE_COLUMN + " from "
			+ I18N_TABLE + " where " + PROFILE_COLUMN + "= ?";


    /**
     * Loads the messages of the given bundle from the database.
     *
     * @param bundleName
     *
     * @return map of message key to message
     *
     */
    public Hashtable loadResourceBundle(
        String bundleName) throws java.rmi.RemoteException ,MissingResourceException
    {

        Hashtable bundle = null;

        Connection connection = null;
        PreparedStatement pStmt = null;
        ResultSet result = null;


        try {

            connection = DBConnectionManager.getConnection();

            // pStmt was just set to null, so this check always passes and every call prepares a
            // fresh statement.
            if (pStmt == null) {
                pStmt = connection.prepareStatement(QUERY_STRING);
            }

            //set parameters
            pStmt.setString(1, bundleName);

            // execute and create resource bundle from the result
            result = pStmt.executeQuery();
            // An empty result gives an empty map, not null; a missing bundle name is therefore not
            // reported as MissingResourceException.
            bundle = createResourceBundle(result);
            result.close();

        } catch (SQLException e) {
            traceLogger.exception(Level.DEBUG_MIN,this,"loadResourceBundle",e);
            // Database failures are reported as a missing bundle, so callers only need to handle
            // MissingResourceException; the cause is kept only in the trace log.
            throw new MissingResourceException(e.getMessage(), bundleName, null);
        } catch (NamingException e) {
            traceLogger.exception(Level.DEBUG_MIN,this,"loadResourceBundle",e);
            throw new MissingResourceException(e.getMessage(), bundleName, null);
        } finally
        {
            // Runs on both success and failure, so the connection, statement and result set are
            // released even when the query throws.
            DBConnectionManager.safeClose(connection, pStmt, result);
        }
        // Null only if an exception escaped, which both catch blocks prevent by rethrowing.
        return bundle;
    }


    /**
     * This method will produce the messages of the given profile, grouped by bundle name,
     * optionally restricted to the given bundle.
     * @param profileName
     * @param bundleToLoad
     * @return map of bundle name to a map of message key to message
     */
    public Hashtable loadProfileResourceBundle(String profileName,String bundleToLoad)
			throws RemoteException, MissingResourceException {
		Hashtable bundle = null;
		Connection connection = null;
		PreparedStatement pStmt = null;
		ResultSet result = null;
		try {
			connection = DBConnectionManager.getConnection();

			String queryString = QUERY_STRING_PROFILE;
			// A null or empty bundle name means "all bundles of the profile"; only a non-empty
			// name adds the second placeholder.
			if (bundleToLoad != null && bundleToLoad.length() >= 1)
				queryString += "and " + NAME_COLUMN + " = ?";

			// The statement is prepared before the empty-profile check, so a blank profile still
			// opens a connection and prepares a statement before returning.
			if (pStmt == null)
				pStmt = connection.prepareStatement(queryString);

			// set parameters
			if (profileName == null || profileName.equals(""))
			{
				// A null or empty profile returns an empty map without querying; the finally block
				// still closes the connection.
				return new Hashtable();
			}
			// based on the query
			pStmt.setString(1, profileName);
			// Must match the test that added the second placeholder, otherwise parameter 2 is
			// either unbound or out of range.
			if (bundleToLoad != null && bundleToLoad.length() >= 1)
			{
				pStmt.setString(2, bundleToLoad);
			}
			// execute and create resource bundle from the result
			result = pStmt.executeQuery();
			bundle = createProfileResourceBundle(result);
		} catch (NamingException e) {
			traceLogger.exception(Level.DEBUG_MIN,this,"loadProfileResourceBundle",e);
			// The bundle name given here may be null when no bundle filter was requested.
			throw new MissingResourceException(e.getMessage(), bundleToLoad,
					null);
		} catch (SQLException e) {
			traceLogger.exception(Level.DEBUG_MIN,this,"loadProfileResourceBundle",e);
			throw new MissingResourceException(e.getMessage(), bundleToLoad,
					null);
		} finally {
			DBConnectionManager.safeClose(connection, pStmt, result);
		}
		return bundle;
	}

    /**
     * Builds a map of message key to message from the result set.
     *
     * @param rs
     *
     * @return map of message key to message
     *
     */
    private Hashtable createResourceBundle(
        ResultSet   rs) throws SQLException
    {
        Hashtable messages = new Hashtable();

        while (rs.next()) {
            String key = rs.getString(KEY_COLUMN);
            String message = rs.getString(VALUE_COLUMN);
            // Hashtable rejects null keys and values, so a row with a null messagekey or message
            // column throws NullPointerException.
            messages.put(key, message);
        }

        return messages;
    }

    /*
     * This method will construct the resource bundle from the resultSet provided
     * The format should be
     * BundleName<Key,Message>
     */
	private Hashtable createProfileResourceBundle(ResultSet result)
			throws SQLException {

		// Groups rows by bundle name; e.g. rows (A,k1,m1),(B,k2,m2),(A,k3,m3) give
		// {A={k1=m1,k3=m3}, B={k2=m2}}.
		Hashtable<String, HashMap<String, String>> nameKeyMessageHash = new Hashtable<String, HashMap<String, String>>();
		HashMap<String, String> keyMessageMap = null;

		while (result.next()) {
			String name = result.getString(NAME_COLUMN);
			String key = result.getString(KEY_COLUMN);
			String message = result.getString(VALUE_COLUMN);
			// A null bundle name makes containsKey or put throw NullPointerException, because this
			// is a Hashtable; null keys and messages are allowed in the inner HashMap.
			if (nameKeyMessageHash.containsKey(name)) {
				keyMessageMap = nameKeyMessageHash.get(name);
				keyMessageMap.put(key, message);
			} else {
				keyMessageMap = new HashMap<String, String>();
				keyMessageMap.put(key, message);
			}
			// Re-putting an existing inner map is harmless; it is needed only for the first row of
			// a bundle.
			nameKeyMessageHash.put(name, keyMessageMap);
		}
		return nameKeyMessageHash;
	}
}
