/*
 * Command-line entry point that takes four arguments (user, password, changelog base DN and
 * interval), authenticates the user, starts a DeltaSynchronize run and stops it when a key is
 * pressed. main resolves the locale from properties, loads localized messages into the instance
 * fields, then passes the arguments through setters that reject empty strings and intervals below
 * one. Bad input, failed authentication or any error prints a console message, writes a trace
 * entry and ends main without starting synchronization. No exception escapes main, because its
 * outer handlers catch Exception.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.SSLHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Locale;
import java.util.StringTokenizer;

public class DeltaSynchronizeCMD {

	private static final String ENROLE_PROPERTY = "enrole";

	private static final String LOCALE = "locale";

	private static final String LOGIN_ERROR_LABEL = "loginError";

	private static final String START_SYNC_LABEL = "startingChangeLogSynchronization";

	private static final String ABORT_INST_LABEL = "abortInstruction";

	private static final String AUTH_SUCCESS_LABEL = "authenticationSuccess";

	private static final String USER_NOTEXIST_LABEL = "userNotExist";

	/**
	 * Null until main assigns it; setUser concatenates it into its exception text, so it must be
	 * set before setUser runs.
	 */
	private String INVALID_INPUTS_MESSAGE = null;

	private String INVALID_TIME_INTERVAL_MESSAGE = null;

	private String USAGE_MESSAGE = null;

	private String m_user;

	private String m_password;

	private String m_changelogBaseDN;

	/**
	 * Kept at 1 or more by setTimeInterval; getTimeInterval widens it to long for
	 * DeltaSynchronize.start.
	 */
	private int m_timeInterval;

	private static final String CLASS_NAME = DeltaSynchronizeCMD.class
			.getName();

	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(DeltaSynchronizeCMD.class);

	/**
	 * Rejects a null or empty user. The exception carries the localized message plus usage text,
	 * while the other setters carry a bundle key.
	 */
	private void setUser(String user) throws InvalidInputsException {
		if (user != null && user.length() != 0) {
			m_user = user;
		} else {
			throw new InvalidInputsException(INVALID_INPUTS_MESSAGE + "\n\n"
					+ USAGE_MESSAGE);
		}
	}

	private String getUser() {
		return m_user;
	}

	/**
	 * Same null-or-empty rule as setUser, but the exception carries the INVALID_INPUTS key.
	 */
	private void setPassword(String password) throws InvalidInputsException {
		if (password != null && password.length() != 0) {
			m_password = password;
		} else {
			String key = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.INVALID_INPUTS";
			throw new InvalidInputsException(key);
		}
	}

	private String getPassword() {
		return m_password;
	}

	private void setChangelogBaseDN(String changelogBaseDN)
			throws InvalidInputsException {
		if (changelogBaseDN != null && changelogBaseDN.length() != 0) {
			m_changelogBaseDN = changelogBaseDN;
		} else {
			String key = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.INVALID_INPUTS";
			throw new InvalidInputsException(key);
		}
	}

	private String getChangelogBaseDN() {
		return m_changelogBaseDN;
	}

	/**
	 * Zero and negative values throw. For example, "0" parses to 0 and is rejected here, while
	 * "abc" fails earlier in Integer.parseInt.
	 */
	private void setTimeInterval(int timeInterval)
			throws InvalidInputsException {

		if (timeInterval < 1) {
			String key = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.INVALID_TIME_INTERVAL";
			throw new InvalidInputsException(key);
		}
		m_timeInterval = timeInterval;
	}

	private long getTimeInterval() {
		return m_timeInterval;
	}

	public static void main(String[] args) {
		final String thisMethod = "main";
		try {
			Locale currentLocale = null;

			// Get locale from properties.
			String localeString = PropertiesManager.gInstance().getProperty(
					ENROLE_PROPERTY, LOCALE);

			// Initialize locale.
			if (localeString == null) {
				currentLocale = Locale.US;
			} else {
				// Splits on underscores, so "fr_CA" gives language fr, country CA and an empty
				// variant. An empty property value has no first token, so nextToken throws; the
				// outer handler traces it and main returns.
				StringTokenizer st = new StringTokenizer(localeString, "_");
				String language = st.nextToken();
				String country = "";
				String variant = "";
				if (st.hasMoreTokens()) {
					country = st.nextToken();
				}
				if (st.hasMoreTokens()) {
					variant = st.nextToken();
				}
				currentLocale = new Locale(language, country, variant);
			}
			// Sets the JVM-wide default, which is read back as the locale for the message bundle
			// and for DeltaSynchronize.
			Locale.setDefault(currentLocale);
			Locale locale = Locale.getDefault();

			I18NMessage adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
			// With ACI enforcement off, main only traces a debug message and returns before
			// reading any arguments, so nothing reaches the console.
			if (!Helper.enforceACIs()) {
				String msg = adhoclabels.getMessage("aciEnforcementOff");
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, msg);
				return;
			}

			SSLHelper.updateSystemSSLProperties();

			DeltaSynchronizeCMD synchronizeCMD = new DeltaSynchronizeCMD();
			// These fields are assigned before the setters run, because setUser and the catch
			// blocks below print them.
			synchronizeCMD.USAGE_MESSAGE = adhoclabels.getMessage("usageCommand");
			synchronizeCMD.INVALID_INPUTS_MESSAGE = adhoclabels.getMessage("invalidInputs");
			synchronizeCMD.INVALID_TIME_INTERVAL_MESSAGE = adhoclabels.getMessage("invalidTimeInterval");

			try {
				// Fewer than four arguments surface as ArrayIndexOutOfBoundsException here; a
				// non-numeric interval throws NumberFormatException, which is reported below.
				synchronizeCMD.setUser(args[0]);
				synchronizeCMD.setPassword(args[1]);
				synchronizeCMD.setChangelogBaseDN(args[2]);
				synchronizeCMD.setTimeInterval(Integer.parseInt(args[3]));
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println(synchronizeCMD.INVALID_INPUTS_MESSAGE + "\n\n"
						+ synchronizeCMD.USAGE_MESSAGE);
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage());
				String key = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.INVALID_INPUTS";
				// Rethrown after printing, so the outer handlers trace it and main returns.
				throw new InvalidInputsException(key);
			} catch (NumberFormatException e) {
				System.out.println(synchronizeCMD.INVALID_TIME_INTERVAL_MESSAGE + "\n\n"
						+ synchronizeCMD.USAGE_MESSAGE);
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage());
				String key = "com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.INVALID_TIME_INTERVAL";
				throw new InvalidInputsException(key);
			} catch (InvalidInputsException e) {
				// The base DN is only set once the first three arguments are valid, so a failure
				// after that point is the interval.
				String invalidMsg = synchronizeCMD.getChangelogBaseDN() != null
						? synchronizeCMD.INVALID_TIME_INTERVAL_MESSAGE
						: synchronizeCMD.INVALID_INPUTS_MESSAGE;
				System.out.println(invalidMsg + "\n\n" + synchronizeCMD.USAGE_MESSAGE);
				throw e;
			}

			try {
				// A false result means the user does not exist: the message is printed and main
				// returns without starting synchronization.
				if (!DeltaSynchronize.authenticateUser(synchronizeCMD.getUser(),
						synchronizeCMD.getPassword())) {
					String msg = adhoclabels.getMessage(USER_NOTEXIST_LABEL);
					System.out.println(msg);
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
							msg);
					return;
				} else {
					String authSuccess = adhoclabels.getMessage(AUTH_SUCCESS_LABEL);
					System.out.println(authSuccess);
				}
			} catch (ITIMException e) {
				System.out.println(adhoclabels.getMessage(LOGIN_ERROR_LABEL));
				String errMsg = adhoclabels.getMessage(LOGIN_ERROR_LABEL);
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage() + " - " + errMsg);
				return;
			} catch (Exception e) {
				String errMsg = adhoclabels.getMessage(LOGIN_ERROR_LABEL);
				System.out.println(adhoclabels.getMessage(LOGIN_ERROR_LABEL));
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod,
						e, e.getMessage() + " - " + errMsg);
				return;
			}

			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod,
					synchronizeCMD.getUser());

			String startNotification = adhoclabels
					.getMessage(START_SYNC_LABEL);
			System.out.println(startNotification);

			// Reached only after authentication succeeds. The credentials are passed again to
			// start along with the base DN and interval.
			DeltaSynchronize dSynchronize = new DeltaSynchronize(null, locale);
			dSynchronize.start(synchronizeCMD.getUser(), synchronizeCMD
					.getPassword(), synchronizeCMD.getChangelogBaseDN(),
					synchronizeCMD.getTimeInterval());

			String abortMessage = adhoclabels.getMessage(ABORT_INST_LABEL);
			System.out.println("");
			System.out.println(abortMessage);
			// Block until the user presses a key, then stop synchronizing.
			System.in.read();
			// Runs after any return from System.in.read, including end of stream (-1), so empty
			// piped input stops synchronization at once.
			dSynchronize.exit();

		} catch (ITIMException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage());
			return;
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e
					.getMessage());
			return;
		}
	}
}
