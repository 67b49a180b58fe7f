package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.synchronization.AdhocSynchronizationUnit;
import com.ibm.itim.adhocreport.util.DateAttributeHelper;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.InitialPlatformContext;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.system.SystemRole;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.webclient.logon.LogonException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;

/**
 * This class is used to perform delta synchronization between DirectoryAttributes and EntityColumns.
 */
public class DeltaSynchronize extends Thread implements Serializable {
	private static final String STARTED = "Started";
	private static final String ABORTED = "Aborted";
	private static final String SUCCESS = "Success";
	private static final String FAILURE = "Failure";

	private static final String LOGIN_CONTEXT = "ITIM"; //$NON-NLS-1$

	private boolean m_flag;
	private long m_delay;
	private Object m_writer;
	private String m_user;
	private String m_password;
	private String m_changelogBaseDN;

	private I18NMessage adhoclabels = null;

	/**
	 * Static, so the token is shared by every instance. The last successful authenticateUser call
	 * by a system administrator decides which identity all threads use.
	 */
	private static AuthenticationObject m_signedToken = null;
	private Locale m_locale = null;

	/*********************************************************
	 * Trace and Logging Utilities
	 *********************************************************/
	private static final String CLASS_NAME = DeltaSynchronize.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DeltaSynchronize.class);
	private static SystemLog messageLogger = SystemLog.getInstance();;

	/**
	 * DeltaSynchronize constructor
	 *
	 * @param writer <code>Object</code> reference to output stream.
	 */
	public DeltaSynchronize(Object writer, Locale locale) {
		this.m_writer = writer;
		this.m_locale = locale;
		adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
	}

	/**
	 * Sets all the internal references to null for garbage collection, notifies the
	 * synchronization thread and waits until it signals back.
	 *
	 * @throws InterruptedException in case of interruption.
	 */
	public void exit() throws InterruptedException {
		m_flag = false;
		m_delay = 0;
		m_user = null;
		m_password = null;
		m_changelogBaseDN = null;
		synchronized(this) {
			this.notify();
			// Blocks until run() has ended, also when it ended before this call. The notify above
			// cuts short the timed wait between passes so the loop sees m_flag false without
			// sleeping out the delay.
			this.join();
		}
	}

	/**
	 * Sets all the internal references to null for garbage collection. Notification to the
	 * running synchronization thread is not sent.
	 */
	public void abort() {
		// Unlike exit(), the sleeping thread is not woken. It notices m_flag only after its
		// current wait times out or its current pass finishes.
		m_flag = false;
		m_delay = 0;
		m_user = null;
		m_password = null;
		m_changelogBaseDN = null;
	}

	/**
	 * Returns the flag indicating the current activity of the synchronization.
	 *
	 * @return <code>boolean</code> indicating current activity of the synchronization.
	 */
	public boolean isStarted() {
		return m_flag;
	}

	/**
	 * Logs on current user for synchronization activity.
	 *
	 * @param user User id.
	 * @param password Password
	 *
	 * @return <code>boolean</code> indicating whether the user is a system administrator.
	 *
	 * @throws AppProcessingException In case of error occurs
	 * @throws ObjectNotFoundException In case provider is not found.
	 * @throws ModelCommunicationException Model communication fails.
	 * @throws LogonException User credentials validation fails in authentication.
	 */
	public static boolean authenticateUser(String user, String password) throws AppProcessingException, ObjectNotFoundException, ModelCommunicationException, LogonException {
		final String thisMethod = "authenticateUser";
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "authenticating " + user); //$NON-NLS-1$
		AuthenticationObject token = null;
		try {
			String contextFactory = PropertiesManager.gInstance().getProperty("enrole", "enrole.platform.contextFactory");
			String appServerUrl = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.url");
			String ejbUser = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.principal");

			String ejbPswd = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.credentials");
			String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.appServer.encrypted");
			Hashtable env = new Hashtable();
			env.put("enrole.platform.contextFactory", contextFactory);
			env.put("enrole.appServer.url", appServerUrl );
			env.put("enrole.appServer.ejbuser.principal", ejbUser );
			// The value must be present, because equals is called on it. Only the exact value
			// "true" makes the stored credentials be decrypted.
			if (isPwdEncrypted.equals("true")) {
				EncryptionManager eManager = EncryptionManager.getInstance();
				env.put("enrole.appServer.ejbuser.credentials", eManager.decrypt(ejbPswd));
			}
			else
				env.put("enrole.appServer.ejbuser.credentials", ejbPswd );

			PlatformContext platform = new InitialPlatformContext(env);
			PlatformCallbackHandler handler = new PlatformCallbackHandler(user, password);
			handler.setPlatformContext(platform);
			LoginContext lc = new LoginContext(LOGIN_CONTEXT,  handler);
			lc.login();

			Subject subject = lc.getSubject();
			// The token is stored only after login succeeds and the user is a system administrator.
			// Otherwise the earlier token stays in place.
			token = AuthenticationObjectExtractor.getAuthenticationObject(subject);
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "authentication successful"); //$NON-NLS-1$
		} catch (ITIMException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId());
			// Every failure during logon is turned into a LogonException. Only ITIMException also
			// writes to the message log.
			throw new LogonException(e.getMessage());
		} catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw new LogonException(e.getMessage());
		}

		SystemUserSearch systemUserSearch = new SystemUserSearch();
		// When no default directory system exists, getDN() returns null and that null is passed to
		// the search as the base.
		SystemUserEntity systemUserEntity = systemUserSearch.searchByUserID(getDN(), user);

		boolean isAdmin = isSystemAdmin(systemUserEntity);
		if (isAdmin)
			m_signedToken = token;
		return isAdmin;
	}

	/**
	 * Starts the synchronization activity of current thread.
	 *
	 * @param user User id.
	 * @param password Password.
	 * @param changelogBaseDN Base dn to search for change logs new in directory.
	 * @param delay Delay in seconds between consecutive change-log scanning events.
	 */
	public void start(String user, String password, String changelogBaseDN, long delay) {
		this.m_flag = true;
		this.m_delay = delay;
		// Copies the arguments. A null user, password or base DN throws NullPointerException here,
		// before the thread is started.
		this.m_user = new String(user);
		this.m_password = new String(password);
		this.m_changelogBaseDN = new String(changelogBaseDN);
		// Thread.start() runs run() on a new thread. Like any Thread, one instance can be started
		// only once.
		this.start();
	}

	/**
	 * This method is responsible for starting the synchronization thread. It initializes the
	 * AdhocSynchronizationManager EJB, begins the incremental synchronization from
	 * SchemaSynchronizationController and ChangeSynchronizationController classes
	 */
	public void run() {
		final String thisMethod = "run";
		try {
			//Accessing the AdhocSynchronizationManager EJB, on the
			//application server, to acquire the lock

			InitialContext context = getITIMContext();
			Object lookupResult = context.lookup("wf_ejb.enroleejb.AdhocSynchronizationManagerHome");
			AdhocSynchronizationManagerHome syncHome = (AdhocSynchronizationManagerHome) PortableRemoteObject.narrow(lookupResult, AdhocSynchronizationManagerHome.class);
			AdhocSynchronizationManager syncManager = syncHome.create();

			//create instance of the ChangeSynchronizationController
			ChangeSynchronizationController changeSyncControl = new ChangeSynchronizationController(m_signedToken,m_locale,m_writer,m_changelogBaseDN);

			//create instance of the SchemaSynchronizationController
			SchemaSynchronizationController schemaSyncControl = new SchemaSynchronizationController(m_signedToken);

			while (m_flag) {
				//Display message to the user that the ChangeLogSynchronization process has
				//started, and write a trace entry to the log.
				Messager.displayMessage(m_writer, "---------------------------------------------------------------------\n"); //$NON-NLS-1$

				Date date = new Date(System.currentTimeMillis());
				String dateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_locale).format(date);

				String message = adhoclabels.getMessage("startingChangeLogSynchronization");

				Messager.displayMessage(m_writer, dateStr + "\n" + message + "\n");
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, message);

				//Acquire the lock from the AdhocSynchronizationManager EJB to provide
				//data integrity. Before starting the synchronization lock is being acquired
				//The lock will be released only after the synchronization is completed.

				AdhocSynchronizationUnit syncUnit = new AdhocSynchronizationUnit();
				// The current time in milliseconds is used as the ID of this sync unit, so each
				// pass gets its own ID.
				syncUnit.setID(System.currentTimeMillis());

				// User and tenant come from the static token set by authenticateUser, which must
				// have succeeded before start() is called.
				long handle = syncManager.acquireLock(m_signedToken.getUserId(), m_signedToken.getTenantDN(), syncUnit, "IDS", "Incremental Synchronization");

				// A handle of -1 means another process holds the lock. That pass is skipped and
				// the loop sleeps as usual.
				if (-1 != handle) {
					try {
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Incremental Changelog Synchronization started ...");
						// Reset before every pass, so each pass starts from an empty attribute map
						// rather than state left by the previous run.
						DateAttributeHelper.resetAttributeMap();

						changeSyncControl.startSynchronization();

						// Implicit schema sync runs only when ENTITY_COLUMN has at least one row
						// with IMPLICITLY_MAPPED = 'Y'. A SQLException here is caught below as a
						// failure of this pass.
						if (isImplicitSynchronizationRequired()) {
							schemaSyncControl.startSynchronization(true);
						}

						String enableDeltaSchemaEnforcer =  PropertiesManager.gInstance( ).getProperty( "adhoc.properties", "enableDeltaSchemaEnforcer");
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Schema Enforcer Enabled = " + enableDeltaSchemaEnforcer);

						// Only the exact string "true" enables the enforcer. A missing property or
						// any other value leaves it off.
						if ("true".equals(enableDeltaSchemaEnforcer))
							schemaSyncControl.startSynchronization(false);

						//If the synchronization has completed successfully, release the lock from the
						//AdhocSynchronizationManager EJB of the application server.

						syncManager.releaseLock(handle, syncUnit, SUCCESS, "");
						Messager.displayMessage(m_writer, adhoclabels.getMessage("syncComplete") + "\n");
						traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Incremental Synchronization Over ...");
					} catch (ITIMException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
						messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
						// The lock is released with FAILURE on every error path, so a failed pass
						// does not leave the lock held for later passes or other processes.
						syncManager.releaseLock(handle, syncUnit, FAILURE, e.getMessage());
						Messager.displayMessage(m_writer, adhoclabels.getMessage("errorCheckLog") + "\n");
					} catch (Throwable e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
						syncManager.releaseLock(handle, syncUnit, FAILURE, e.getMessage());
						Messager.displayMessage(m_writer, adhoclabels.getMessage("errorCheckLog") + "\n");
					}
				} else {
					message = adhoclabels.getMessage("syncStartedByAnotherProcess");
					Messager.displayMessage(m_writer, message + "\n");
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, message);
				}

				// Checked again after the pass, so a stop requested during the sync skips the wait
				// and the next-sync message.
				if (!m_flag)
					break;


				Messager.displayMessage(m_writer, "---------------------------------------------------------------------\n"); //$NON-NLS-1$

				// m_delay is in seconds. For example, a delay of 300 gives 300000 ms, so the next
				// pass is shown as 5 minutes ahead.
				Date nextSyncDate = new Date(System.currentTimeMillis() + m_delay * 1000);
				String nextSyncDateStr = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_locale).format(nextSyncDate);
				message = adhoclabels.getMessage("nextSynchronization") + nextSyncDateStr;

				Messager.displayMessage(m_writer, message + "\n");
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, message);

				System.gc();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, thisMethod, "Called System Garbage Collector ...");
				synchronized(this) {
					// The wait can end early through notify from exit(). A delay of 0 makes
					// wait(0) block until notified instead of returning at once, so a stop that
					// came before this point skips the wait.
					if (m_flag)
						this.wait(m_delay * 1000);
				}
			}

			// Reached only when the loop ends normally. Exceptions skip this close.
			context.close();
		} catch (ITIMException e) {
			Messager.displayMessage(m_writer, adhoclabels.getMessage("errorCheckLog") + "\n");
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() + " -Error occurred in Synchronization");
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId());
		} catch (Exception e) {
			Messager.displayMessage(m_writer, adhoclabels.getMessage("errorCheckLog") + "\n");
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage() + " -Error occurred in Synchronization");
		}

		// Wakes the caller parked in exit(). This runs after both catch blocks, so exit() is
		// released whether the loop ended normally or by an exception.
		synchronized(this) {
			this.notify();
		}
	}

	/**
	 * This method is responsible for determining if implicit synchronization is required or not.
	 *
	 * @return <code>boolean</code> True if Implicit Synchronization is required else False
	 * @throws SQLException  In case database processing fails.
	 */
	private static boolean isImplicitSynchronizationRequired() throws SQLException {
		final String thisMethod = "isImplicitSynchronizationRequired";
		boolean implicitSyncReqd = false;

		// The connection may be null. In that case the query is skipped and the result is false.
		Connection conn = DatabaseUtility.createJdbcConnection();
		Statement stmt = null;

		try {
			if (conn != null) {
				stmt = conn.createStatement();
				if (stmt != null) {
					ResultSet rs = stmt.executeQuery("SELECT COUNT(IMPLICITLY_MAPPED) FROM ENTITY_COLUMN WHERE IMPLICITLY_MAPPED = 'Y'");
					// An empty result, or a count of 0, leaves the result false.
					if (rs != null && rs.next()) {
						int countValue = rs.getInt(1);
						if (countValue > 0) {
							implicitSyncReqd = true;
						}

						// The result set is closed only on this path. The statement and connection
						// are always closed in the finally block.
						DBConnectionManager.safeClose(rs);
					}
				}
			}
		} finally {
			DBConnectionManager.safeClose(stmt);
			DatabaseUtility.closeJdbcConnection(conn);
		}

		return implicitSyncReqd;
	}

	/**
	 * This method is used to return the DN of the default directory system.
	 *
	 * @return DistinguishedName, or null if no default directory system is found.
	 *
	 * @throws ObjectNotFoundException In case when default domain is not found.
	 * @throws ModelCommunicationException Model communication fails.
	 */
	private static DistinguishedName getDN() throws ObjectNotFoundException, ModelCommunicationException {
		DirectorySystemEntity context = new DirectorySystemSearch().lookupDefault();

		if (context != null) {
			return context.getDistinguishedName();
		}

		return null;
	}

	/**
	 * This method determines if the user is a system administrator
	 *
	 * @param userDN User identified by the <code>DistinguishedName</code> to be tested for
	 *            Administrative rights.
	 * @return <code>boolean</code> Returns true if user is a system administrator else false
	 * @throws AppProcessingException In case when process fails.
	 */
	private boolean isSystemAdmin(DistinguishedName userDN) throws AppProcessingException {
		final String thisMethod = "isSystemAdmin";
		try {
			SystemUserSearch sysUserSearch = new SystemUserSearch();
			SystemUserEntity sysUser = sysUserSearch.lookup(userDN);
			return isSystemAdmin(sysUser);
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId());
			throw new AppProcessingException(e.getMessage());
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId());
			throw new AppProcessingException(e.getMessage());
		}
	}

	/**
	 * This method determines if the user is a system administrator
	 *
	 * @param sysUser User identified by the <code>SystemUserEntity</code> to be tested for
	 *            Administrative rights.
	 * @return <code>boolean</code> Returns true if user is a system administrator else false
	 * @throws AppProcessingException In case when process fails.
	 */
	private static boolean isSystemAdmin(SystemUserEntity sysUser) throws AppProcessingException {
		final String thisMethod = "isSystemAdmin";
		boolean result = false;
		try {
			Collection roles = sysUser.getRoles();
			SystemRoleEntity role;

			// The first role whose category is 3 decides the result. With no roles the result is
			// false.
			for (Iterator it = roles.iterator(); it.hasNext();) {
				role = (SystemRoleEntity) it.next();
				SystemRole roleDirObj = (SystemRole) role.getDirectoryObject();

				// category 3 marks an administrative system role
				if (roleDirObj.getCategory() == SystemRole.SYSTEMADMIN_CATEGORY) {
					result = true;
					return result;
				}
			}
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId());
			throw new AppProcessingException(e.getMessage());
		} catch (ModelIntegrityException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId());
			throw new AppProcessingException(e.getMessage());
		}

		return result;
	}

	/**
	 * This method is used to get the Application Server's InitialContext
	 *
	 * @return InitialContext.
	 * @throws IOException  in case when I/O fails.
	 * @throws NamingException  in case lookup is missed.
	 */
	private InitialContext getITIMContext() throws IOException, NamingException {
		Properties properties = new Properties();

		// Uses enrole.appServer.contextFactory, which is a different key from the platform context
		// factory used in authenticateUser.
		properties.put(InitialContext.INITIAL_CONTEXT_FACTORY, PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.contextFactory")); //$NON-NLS-1$

		String serverURL = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.url"); //$NON-NLS-1$
		properties.put(InitialContext.PROVIDER_URL, serverURL);

		String principal = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.principal");
		properties.put(InitialContext.SECURITY_PRINCIPAL, principal);
		String isPwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.appServer.encrypted");
		String ebjCredentials = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.credentials");
		// Same rule as in authenticateUser: only "true" causes decryption, and a missing property
		// throws NullPointerException.
		if (isPwdEncrypted.equals("true")) {
			EncryptionManager eManager = EncryptionManager.getInstance();
			properties.put(InitialContext.SECURITY_CREDENTIALS, eManager.decrypt(ebjCredentials));
		}
		else
			properties.put(InitialContext.SECURITY_CREDENTIALS, ebjCredentials);

		InitialContext context = new InitialContext(properties);
		return context;
	}

	/**
	 * Gets the authentication provider key for the configured required credentials.
	 *
	 * @return The <code>String</code> identifying the authentication configuration.
	 * @throws AppProcessingException if the authentication configuration cannot be found.
	 */
	private static String getRequiredCredentialType() throws AppProcessingException{
		String authenticationType = null;
		final String thisMethod = "getRequiredCredentialType";

		try {
		    //Get the required credentials from the configuration file
			PropertiesManager propertiesManager = PropertiesManager.gInstance();
			String requiredCredentials = propertiesManager.getProperty("enrole.authentication", "enrole.authentication.requiredCredentials");
			// The configured value is appended to the prefix. For example, a value of "x" gives
			// "enrole.authentication.provider.x".
			authenticationType = "enrole.authentication.provider." + requiredCredentials;
  		}
		catch (Exception e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, e, e.getMessage());
			throw new AppProcessingException(e.getMessage());
		}
		return authenticationType;
	}
}
