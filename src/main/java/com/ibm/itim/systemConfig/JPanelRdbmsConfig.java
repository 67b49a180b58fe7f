/*
 * A Swing panel that collects database connection details, tests them, then creates, drops or
 * upgrades the product schema and records the settings in enRoleDatabase.properties and the
 * application server configuration. The constructor reads system properties and the current and
 * backup properties files, then picks one path: an upgrade, a silent run driven by a response
 * file, or an interactive two-click flow. In that flow the first click tests an admin login and
 * the second builds the schema. Properties files are held as line buffers with a name-to-line
 * index, so edits keep comments and order. Schema scripts are split into statements and run one at
 * a time, tolerating selected vendor errors.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.adhocreport.AdhocReportTemplate;
import com.ibm.itim.adhocreport.ColumnWrapper;
import com.ibm.itim.adhocreport.InvalidReportColumnException;
import com.ibm.itim.adhocreport.QueryParser;
import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.systemConfig.was.WasClusterConfigUtil;
import com.ibm.itim.systemConfig.was.WasConfigUtil;
import com.ibm.itim.systemConfig.was.WasDomain;
import com.ibm.itim.systemConfig.weblogic.Domain;
import com.ibm.itim.systemConfig.weblogic.WeblogicConfig;
import com.ibm.itim.systemConfig.weblogic.WeblogicConfigUtil;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * All methods share state held in fields. bSystemConnected selects the stage of the interactive
 * flow, the four buffer/index pairs hold the properties files, and the version and encryption
 * fields set by the constructor decide upgrade handling and how passwords are stored. The upgrade
 * and silent paths and a completed interactive configuration end the JVM with System.exit. The
 * panel stays open only after the test stage, missing input, an exception or a retryable failure.
 */
public class JPanelRdbmsConfig extends JPanel {

	/**
	 * These are keys looked up through Config.getMessage, getErrorMessage and getLabel, and users
	 * see the resolved text rather than these strings. Several keys point at entries named after
	 * other panels, so changing a value here changes which resource entry is shown.
	 */
	private final String DATA_REQUIRED_TEST_DB = "JPanelDatabaseConfig.DATA_REQUIRED_TEST_DB";

	private final String DB_CONNECTION_SUCCESS = "JPanelDatabaseConfig.DB_CONNECTION_SUCCESS";

	private final String DB_CONNECTION_FAILED = "JPanelDatabaseConfig.DB_CONNECTION_FAILED";

	private static final String UNSUPPORTED_APPLICATION_SERVER = "JPanelRdbmsConfig.UNSUPPORTED_APPLICATION_SERVER";

	private static final String PROPERTIES_FILE_NOT_FOUND = "SystemConfigProperty.PROPERTIES_FILE_NOT_FOUND";

	private static final String PROPERTIES_FILE_IO_EXCEPTION = "SystemConfigProperty.PROPERTIES_FILE_IO_EXCEPTION";

	private static final String WASCONFIGUTIL_CHECK_CONFIG_RESULT = "SystemConfigProperty.WASCONFIGUTIL_CHECK_CONFIG_RESULT";

	private static final String ERROR_UPGRADE_NOT_SUPPORTED = "JPanelLdapConfig.ERROR_UPGRADE_NOT_SUPPORTED";

	private static final String ERROR = "JPanelLdapConfig.ERROR";

	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	private final static String CONST_STRING_JAVA_HOME = "JAVA_HOME";

	private static final String DATABASE_PASSWORD_ENCRYPT_FLAG = "enrole.password.database.encrypted";

	private static final String APPSERVER_USER_PASSWORD_ENCRYPT_FLAG = "enrole.password.appServer.encrypted";

	private static final String SYSTEM_USER_PROPERTY = "enrole.appServer.systemUser";

	private static final String SYSTEM_USER_PASSWORD_PROPERTY = "enrole.appServer.systemUser.credentials";

	private static final String ENCRYPTION_KEY = "enrole.encryption.password";

	private static final String DIGEST_TYPE = "enrole.encryption.passwordDigest";

	private static final String ENCRYPTION_ALGORITHM = "enrole.encryption.algorithm";

	private static final String ENROLE_PROPERTY = "enrole";

	private static final String PROCESS_WAIT = "JPanelRdbmsConfig.PROCESS_WAIT";

	private static final String EXIT_DB_CONFIG = "JPanelRdbmsConfig.EXIT_DB_CONFIG";

	private static final String DB_SCHEMA_UPGRADE_COMPLETE = "JPanelRdbmsConfig.DB_SCHEMA_UPGRADE_COMPLETE";

	private static final String ID_PASSWORD_REQUIRED = "JPanelRdbmsConfig.ID_PASSWORD_REQUIRED";

	private static final String DB_TABLE_EXIST = "JPanelRdbmsConfig.DB_TABLE_EXIST";

	private static final String TABLES_DROPPED_SUCCESS = "JPanelRdbmsConfig.TABLES_DROPPED_SUCCESS";

	private static final String DB_CONNECT_SUCCESS = "JPanelRdbmsConfig.DB_CONNECT_SUCCESS";

	private static final String RDBMS_CONFIG_COMPLETE = "JPanelRdbmsConfig.RDBMS_CONFIG_COMPLETE";

	private static final String CLOSE_DB2_CONTROL_CENTER = "JPanelRdbmsConfig.CLOSE_DB2_CONTROL_CENTER";

	private static final String CLEAN_UP_SPACE = "JPanelRdbmsConfig.CLEAN_UP_SPACE";

	private static final String FAIL_TO_START_WEBSPHERE = "JPanelRdbmsConfig.FAIL_TO_START_WEBSPHERE";

	private static final String DB_TABLE_EXIST_CANNOT_UPDATE_SCHEMA = "JPanelRdbmsConfig.DB_TABLE_EXIST_CANNOT_UPDATE_SCHEMA";

	private static final String SECURITY_EXCEPTION = "SECURITY_EXCEPTION";

	private static final String IO_EXCEPTION = "IO_EXCEPTION";

	private static final String EXCEPTION = "EXCEPTION";

	private static final String NOT_SUPPORTED = "JPanelRdbmsConfig.NOT_SUPPORTED";

	private static final String RESTART_DB2_FAILED = "JPanelRdbmsConfig.RESTART_DB2_FAILED";

	public static final String ERROR_SQL_MISSING_WORKITEM_ENTITY = "JPanelRdbmsConfig.ERROR_SQL_MISSING_WORKITEM_ENTITY";

	public static final String ERROR_SQL_MISSING_WI_PARTICIPANT_ENTITY = "JPanelRdbmsConfig.ERROR_SQL_MISSING_WI_PARTICIPANT_ENTITY";

	public static final String ERROR_SQL_MISSING_SCHEDULED_MESSAGE_ENTITY = "JPanelRdbmsConfig.ERROR_SQL_MISSING_SCHEDULED_MESSAGE_ENTITY";

	/**
	 * Vendor codes compared with SQLException.getErrorCode() in isErrorTypeIdenticalObject. During
	 * an upgrade, a failed CREATE whose code matches the value for the current database type is
	 * logged without a dialog.
	 */
	private static final int DB2_IDENTICAL_OBJECT_ERROR_CODE = -601;

	private static final int ORACLE_IDENTICAL_OBJECT_ERROR_CODE = 955;

	private static final int SQLSERVER_IDENTICAL_OBJECT_ERROR_CODE = 2714;

	private final String[] strArrayPropertyOracle = {
			"weblogic.jdbc.connectionPool.enrolePool.oracle.url",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.driver",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.loginDelaySecs",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.initialCapacity",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.maxCapacity",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.capacityIncrement",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.allowShrinking",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.shrinkPeriodMins",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.refreshMinutes",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.testTable",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.props",
			"weblogic.jdbc.connectionPool.enrolePool.oracle.allow" };

	/**
	 * Prefix for every key read from the silent response file. The IP is read from
	 * "dbConfigResponse.database.db.ip", the admin password from
	 * "dbConfigResponse.database.db.adminPwd", and so on.
	 */
	private static final String DB_CONFIG_RESPONSE_PREFIX = "dbConfigResponse.";

	/**
	 * Appended after every buffered line when a properties file is written back. It comes from the
	 * line.separator system property and becomes an empty string when that property is absent.
	 */
	private String strLineSeparator;

	/**
	 * Tested with indexOf("OCI") throughout. When it contains OCI, the JDBC URL uses only the net
	 * service name, the IP and port fields are disabled and the stored server alias is the name
	 * alone. It is empty when JDBC_DRIVER_TYPE is unset, and setUiUpgradeData may set it to "OCI".
	 */
	private String strJdbcDriverType;

	private String strOsArch;

	private String strOsName;

	/**
	 * Holds the UPGRADE system property, which the constructor, the button handler,
	 * saveConfiguration and getUiData compare with "YES". During an upgrade the last two skip all
	 * application server changes. It defaults to an empty string when the property is absent.
	 */
	private String strUpgrade = new String();

	private String strIsInstallUpgrade;

	private String appServerType;

	private boolean bExistUpgradeFile = false;

	/**
	 * Starts true and is cleared by CheckBakFiles when data/enRoleDatabase.bak is missing or
	 * unreadable. While it is true, the constructor reads both backup files, and the fields are
	 * prefilled from backup values decrypted with the backup encryption settings.
	 */
	boolean bExistEnroleDatabaseBak = true;

	/**
	 * Each Vector holds one StringBuffer per line of its file, comments and blank lines included,
	 * in file order. The Hashtable after it maps a property name to that line's position. Setters
	 * edit the StringBuffer in place, so writing the Vector back keeps the file's layout. The four
	 * pairs cover enRoleDatabase.bak, enRoleDatabase.properties, enRole.bak and enRole.properties,
	 * in that order.
	 */
	private Vector vectorenRoleDatabaseBakPropertiesFileBuffer = new Vector();

	private Hashtable hashtableenRoleDatabaseBakPropertiesIndex = new Hashtable();

	private Vector vectorenRoleDatabasePropertiesFileBuffer = new Vector();

	private Hashtable hashtableenRoleDatabasePropertiesIndex = new Hashtable();

	private Vector vectorenRoleBakPropertiesFileBuffer = new Vector();

	private Hashtable hashtableenRoleBakPropertiesIndex = new Hashtable();

	private Vector vectorenRolePropertiesFileBuffer = new Vector();

	private Hashtable hashtableenRolePropertiesIndex = new Hashtable();

	private JLabel jLabelTestDbConnection;

	private JLabel jLabelEnroleDbInfo;

	private JLabel jLabelIpAddress;

	private JLabel jLabelPortNumber;

	private JLabel jLabelDatabaseName;

	private JLabel jLabelAdminLogin;

	private JLabel jLabelAdminPassword;

	private JLabel jLabelEnroleUserInfo;

	private JLabel jLabelDatabaseUser;

	private JLabel jLabelUserPassword;

	private JFrame frame;

	private JTextField jTextFieldDatabaseIpAddress;

	private JTextField jTextFieldPortNumber;

	private JTextField jTextFieldDatabaseName;

	private JTextField jTextFieldSystemAdminLogin;

	private JPasswordField jPasswordSystemAdminPassword;

	private JTextField jTextFieldDatabaseUser;

	private JPasswordField jPasswordFieldUserPassword;

	private JButton jButtonContinue;

	private JButton jButtonCancel;

	private String strAppServerHome;

	private String strenRoleHome;

	private String itimDomainHome;

	private String strDbType;

	private String wlsConfigXml;

	private Domain wlsDomain = null;

	private String wasConfigXml;

	private WasDomain wasDomain = null;

	/**
	 * False until an admin test connection succeeds in jButtonContinue_actionPerformed. After that
	 * the same button creates the schema, and isMissingTestData checks the product user fields
	 * instead of the admin and server fields.
	 */
	private boolean bSystemConnected;

	private boolean bUserCurrentConnectDb = false;

	/**
	 * Loaded from bin/upgrade.properties during an upgrade. getDeltaSchemaFile looks up keys such
	 * as "DB;V" plus the old version, optionally followed by ";FP" plus a fix pack number, and the
	 * "minVersion" entry sets minUpgradeVersion. It stays null when the file is absent, and then
	 * no delta schema file is found.
	 */
	private Properties upgradeMappingProps = null;

	private static final String DB_UPGRADE_MAPPING_PREFIX = "DB";

	private static final String VERSION_PREFIX = "V";

	private static final String FP_PREFIX = "FP";

	private static final String UPGRADE_PROPERTIES_FILE = "upgrade.properties";

	/**
	 * Lowest old version that the install-driven upgrade accepts. It stays 0 when
	 * upgrade.properties is absent, so every non-negative old version passes the constructor's
	 * minimum check.
	 */
	private float minUpgradeVersion = 0; // default

	private float oldVersion = 0;

	/**
	 * A value of -1 means no OLD_FIXPACK property was given; getDeltaSchemaFile tries a fix pack
	 * key only when the number is above 0. newFixpackNumber likewise stays -1 when
	 * data/Messages.properties is absent.
	 */
	private int oldFixpackNumber = -1;

	private float newVersion = 0;

	private int newFixpackNumber = -1;

	private String sOldVersion = null;

	private String sNewVersion = null;

	/**
	 * Read from enrole.password.database.encrypted in enRole.properties. When true, database
	 * passwords are encrypted through EncryptionManager with encryptKey, digestType and algorithm
	 * before being stored, and decrypted before being shown. The Bak fields mirror this for the
	 * backup files, so old values decrypt with the settings they were written with.
	 */
	private boolean isDBPwdEncrypted = false;

	private boolean isDBPwdEncryptedBak = false;

	private boolean isAppPwdEncrypted = false;

	private boolean isAppPwdEncryptedBak = false;

	private String encryptKey = "";

	private String digestType = "";

	private String algorithm = "";

	private String encryptKeyBak = "";

	private String digestTypeBak = "";

	private String algorithmBak = "";

	/**
	 * Static, and set from IS_SILENT. In silent mode promptMessage prints instead of showing
	 * dialogs, and the constructor runs silentConfig with RESPONSE_FILE instead of building the
	 * panel.
	 */
	private static boolean isSilent = false;

	private String responseFile = null;

	private String CUSTOM_FILE_EXTENSION = ".xml";

	private String adminScriptTemplate = null;

	/**
	 * Order matters here. getAllSystemProperties must run first because every later step reads the
	 * fields it sets, and CheckBakFiles must precede the backup reads. The encryption settings
	 * must be loaded before setUiDefaultData or setUiUpgradeData decrypts a stored password.
	 * Several upgrade branches and the silent branch end in System.exit, so the constructor does
	 * not always return.
	 */
	public JPanelRdbmsConfig(JFrame frame, String strAppServerHome,
			String strenRoleHome, String strDbStatusFile, String strDbType) {
		this.frame = frame;
		this.strAppServerHome = strAppServerHome;
		this.strenRoleHome = strenRoleHome;
		this.strDbType = strDbType;

		getAllSystemProperties();
		System.out.println("in JPanelRdbmsConfig constructor ");
		System.out.println("\n" + "----- enRoleHome:   " + strenRoleHome + "\n"
				+ "----- AppServerHome: " + strAppServerHome + "\n");

		// The new version comes from data/Messages.properties under the product home. Without that
		// file, newVersion stays 0 and newFixpackNumber stays -1, and the upgrade checks below
		// compare those values with the old ones.
		String messageNew = strenRoleHome + File.separator + "data"
				+ File.separator + "Messages.properties";
		File fileTest = new File(messageNew);
		if (fileTest.exists()) {
			newVersion = GetEnroleReleaseVersion.getVersionAsNumber(messageNew);
			sNewVersion = GetEnroleReleaseVersion.getVersion(messageNew);
			newFixpackNumber = GetEnroleReleaseVersion.getFixPackNumber(messageNew);
		}
		System.out.println("----- Old version is: " + oldVersion);
		System.out.println("----- old fixpack # is: " + oldFixpackNumber);
		System.out.println("----- New version is: " + newVersion);
		System.out.println("----- New fixpack # is: " + newFixpackNumber);
		System.out.println("----- Old version in String format is: " + sOldVersion);
		System.out.println("----- New version in String format is: " + sNewVersion);

		CheckBakFiles();

		// The backup files are read only when the database backup exists. The enRole.bak
		// encryption settings are kept apart from the current ones, so passwords stored by the
		// previous install decrypt with the key, digest and algorithm they were written with.
		if (bExistEnroleDatabaseBak) {
			readenRoleDatabaseBakProperties();
			readenRoleBakProperties();
			encryptKeyBak = getenRoleBakProperty(ENCRYPTION_KEY);
			digestTypeBak = getenRoleBakProperty(DIGEST_TYPE);
			algorithmBak = getenRoleBakProperty(ENCRYPTION_ALGORITHM);
			System.out.println("----- Old digest type: " + digestTypeBak);
			System.out.println("----- Old algorithm: " + algorithmBak);

			String pwdEncrypted = getenRoleBakProperty(DATABASE_PASSWORD_ENCRYPT_FLAG);
			if (pwdEncrypted != null && pwdEncrypted.length() > 0) {
				// new Boolean(String) yields true only for "true", ignoring case, so any other
				// non-empty text sets the flag to false. A missing or empty value leaves the
				// default false untouched.
				isDBPwdEncryptedBak = new Boolean(pwdEncrypted).booleanValue();
			}
			System.out.println("----- Old database password encryption flag: "
					+ isDBPwdEncryptedBak);

			pwdEncrypted = getenRoleBakProperty(APPSERVER_USER_PASSWORD_ENCRYPT_FLAG);
			if (pwdEncrypted != null && pwdEncrypted.length() > 0) {
				isAppPwdEncryptedBak = new Boolean(pwdEncrypted).booleanValue();
			}
			System.out.println("----- Old app server password encryption flag: "
					+ isAppPwdEncryptedBak);
		}

		// The current files are always read, whether or not backups exist; saveConfiguration and
		// getUiData write back into this enRoleDatabase.properties buffer.
		readenRoleDatabaseProperties();
		readenRoleProperties();
		encryptKey = getenRoleProperty(ENCRYPTION_KEY);
		digestType = getenRoleProperty(DIGEST_TYPE);
		algorithm = getenRoleProperty(ENCRYPTION_ALGORITHM);
		System.out.println("----- digest type: " + digestType);
		System.out.println("----- algorithm: " + algorithm);

		String pwdEncrypted = getenRoleProperty(DATABASE_PASSWORD_ENCRYPT_FLAG);
		if (pwdEncrypted != null && pwdEncrypted.length() > 0) {
			isDBPwdEncrypted = new Boolean(pwdEncrypted).booleanValue();
		}
		System.out.println("----- database password encryption flag: "
				+ isDBPwdEncrypted);

		pwdEncrypted = getenRoleProperty(APPSERVER_USER_PASSWORD_ENCRYPT_FLAG);
		if (pwdEncrypted != null && pwdEncrypted.length() > 0) {
			isAppPwdEncrypted = new Boolean(pwdEncrypted).booleanValue();
		}
		System.out.println("----- app server password encryption flag: "
				+ isAppPwdEncrypted);

		if (strUpgrade.equals("YES")) {
			setLayout(new BorderLayout());
			add(createDbDataPanel(), BorderLayout.CENTER);
			add(createTestPanel(), BorderLayout.SOUTH);
			// Without INSTALL_UPGRADE=YES, the panel shows the stored values read-only and waits
			// for the OK click. With it, the upgrade runs at once only when oldVersion reaches
			// minUpgradeVersion and the version or fix pack differs. Example with
			// minUpgradeVersion 4.5: old 4.6 FP1 to new 4.6 FP2 upgrades, and old 4.6 FP2 to the
			// same exits with status 0. Old 4.2 shows the not-supported error and exits, and old
			// 3.9 exits without a message.
			if (!strIsInstallUpgrade.equals("YES")) { // manual upgrade
				setUiUpgradeData();
				disableAllControl();
			} else if (oldVersion >= minUpgradeVersion
					&& (oldVersion != newVersion || oldFixpackNumber != newFixpackNumber)) {
				setUiUpgradeData();
				disableAllControl();
				// Passing null works because the upgrade branch of the handler never reads the
				// event. That branch ends with System.exit(0), so the constructor does not return
				// from this call.
				jButtonContinue_actionPerformed(null);
			} else if (oldVersion >= 4.0f && oldVersion < minUpgradeVersion) { // less than minUpgradeVersion
				String strMsg = Config.getErrorMessage(
						ERROR_UPGRADE_NOT_SUPPORTED, new String[] { ""
								+ oldVersion, "" + newVersion });
				String strErr = Config.getErrorMessage(ERROR);
				promptMessage(isSilent, this, strMsg, strErr, JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			} else {
				System.exit(0);
			}
		} else {
			// Silent mode builds no panel. silentConfig does the whole job, and its result becomes
			// the exit status: 0 for success, 1 for failure.
			if (isSilent) {
				if (silentConfig(responseFile)) {
					System.exit(0);
				} else {
					System.exit(1);
				}
			} else {
				setLayout(new BorderLayout());
				add(createDbDataPanel(), BorderLayout.CENTER);
				add(createTestPanel(), BorderLayout.SOUTH);
				setUiDefaultData();
				// With an OCI driver the URL needs only the net service name, so the IP and port
				// inputs are disabled.
				if (strJdbcDriverType.indexOf("OCI") > -1) {
					jLabelIpAddress.setEnabled(false);
					jLabelPortNumber.setEnabled(false);
					jTextFieldDatabaseIpAddress.setEnabled(false);
					jTextFieldPortNumber.setEnabled(false);
				}
				// First interactive stage: the product user section stays disabled until a test
				// connection succeeds. The user id field is never re-enabled, so its value always
				// comes from the properties file.
				jLabelEnroleUserInfo.setEnabled(false);
				jLabelDatabaseUser.setEnabled(false);
				jLabelUserPassword.setEnabled(false);
				jTextFieldDatabaseUser.setEnabled(false);
				jPasswordFieldUserPassword.setEnabled(false);
			}
		}
	}

	/**
	 * Runs the whole configuration from a response file with no UI: build the URL, register the
	 * driver, test the admin login, drop an existing schema without asking, create the schema,
	 * then save the settings. A failed admin test returns false before anything changes. Any
	 * exception, including a missing or unreadable response file, is printed and yields false.
	 */
	private boolean silentConfig(String responseFile) {
		System.out.println("\n---- config database silently.");
		System.out.println("---- in silentConfig(): " + responseFile);
		boolean isSuccess = true;
		try {
			Properties responseProps = new Properties();
			responseProps.load(new FileInputStream(responseFile));

			String dbIP = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.ip");
			System.out.println("---- db ip: " + dbIP);
			String dbPort = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.port");
			System.out.println("---- db port: " + dbPort);
			String dbName = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.name");
			System.out.println("---- db name: " + dbName);
			String url = constructURL(dbIP, dbPort, dbName);
			System.out.println("---- db url: " + url);
			String admin = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.admin");
			System.out.println("---- db admin: " + admin);
			String adminPwd = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.adminPwd");
			String dbUser = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.user");
			System.out.println("---- db user: " + dbUser);
			String dbUserPwd = responseProps.getProperty(DB_CONFIG_RESPONSE_PREFIX
					+ "database.db.password");

			initJdbcDriver(strDbType);

			System.out.println("---- Test database connection.");
			// No alias is passed here, whereas the interactive test passes ip:port:name.
			if (!DBTester.databaseConnectionTest(url, strDbType.toUpperCase(), null,
					admin, adminPwd, isSilent)) {
				return false;
			}
			System.out.println("---- Database Connected.");

			System.out.println("---- Check if tables already exits.");
			// A silent run cannot ask, so existing tables are always dropped before the schema
			// scripts run.
			if (DBTester.hasTables(url, admin, adminPwd)) {
				System.out.println("---- tables already exists, need to drop the schema.");
				isSuccess = dropDatabase(strDbType, url, admin, adminPwd);

				System.out.println("---- schema dropped successfully.");
			}

			// configDatabase requires this out-parameter, but nothing reads it afterwards in a
			// silent run.
			StringBuffer isRetry = new StringBuffer("false");
			isSuccess = configDatabase(strDbType, url, dbName, admin, adminPwd,
					dbUser, dbUserPwd, isRetry);

			// The settings are written whether or not the schema was created; only the returned
			// flag reflects the outcome.
			saveConfiguration(dbIP, dbPort, dbName, url, dbUser, dbUserPwd);

			if (isSuccess) {
				System.out.println("---- Database configuration is completed.");
			} else {
				System.out.println("---- Database configuration failed.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return isSuccess;
	}

	private String constructURL(String dbIP, String dbPort, String dbName) {
		String url = null;
		if (strDbType.equalsIgnoreCase("ORACLE")) {
			if (strJdbcDriverType.indexOf("OCI") > -1) {
				String strDbAlialNetServiceName = "jdbc:oracle:oci8:@";
				url = strDbAlialNetServiceName + dbName;
			} else {
				String strDbAlialNetServiceName = "jdbc:oracle:thin:@";
				url = strDbAlialNetServiceName + dbIP + ":" + dbPort + ":"
						+ dbName;
			}

		} else if (strDbType.equalsIgnoreCase("MS SQL SERVER")) {
			url = "jdbc:JSQLConnect://" + dbIP + ":" + dbPort + "/database="
					+ dbName;
		} else if (strDbType.equalsIgnoreCase("DB2")) {
			String strDbAlialNetServiceName = "jdbc:db2:";
			url = strDbAlialNetServiceName + dbName;
		}

		return url;
	}

	/**
	 * Same steps as getUiData, but the values are passed in; silent runs use this path. It stores
	 * the type, server alias, user, encrypted password, driver class and URL in the
	 * enRoleDatabase.properties buffer and writes the file. Outside an upgrade it then points the
	 * application server at the database and saves any domain loaded by setWlsConfig.
	 */
	public void saveConfiguration(String dbIP, String dbPort, String dbName,
			String url, String dbUser, String dbUserPwd) {
		// The server alias has the form ip:port:name, for example "dbhost:1521:ITIM", and an OCI
		// driver keeps only the name. setUiDefaultData and setUiUpgradeData split this format back
		// into fields.
		String dbAlias = dbIP + ":" + dbPort + ":" + dbName;

		if (strJdbcDriverType.indexOf("OCI") > -1) {
			dbAlias = dbName;
		}

		// The plain password is kept for the application server settings, while the properties
		// file gets the encrypted form when isDBPwdEncrypted is set.
		String decryptedPwd = dbUserPwd;
		if (isDBPwdEncrypted) {
			dbUserPwd = EncryptionManager.getInstance(digestType, algorithm,
					encryptKey.toCharArray()).encrypt(dbUserPwd);
		}
		// Pool property string such as "user=itimuser", with a fixed suffix added for the ORACLE
		// type; only the WEBLOGIC branch uses it.
		String strWeblogicJdbcConnPoolEnrolePoolProps = "user";
		strWeblogicJdbcConnPoolEnrolePoolProps += "=";
		strWeblogicJdbcConnPoolEnrolePoolProps += dbUser;
		if (strDbType.equalsIgnoreCase("ORACLE")) {
			strWeblogicJdbcConnPoolEnrolePoolProps += ";dll=ocijdbc8;protocol=thin";
		}

		// Update enRoleDatabase.properties
		setenRoleDatabaseProperty("database.db.type", strDbType);
		// setenRoleDatabaseProperty rewrites only keys already present in the file. A key the file
		// lacks is skipped without error, so the file must already contain every key set here.
		setenRoleDatabaseProperty("database.db.server", dbAlias);
		setenRoleDatabaseProperty("database.db.user", dbUser);
		setenRoleDatabaseProperty("database.db.password", dbUserPwd);

		// Driver class and pool test table for each type. For an unrecognised type both stay empty
		// and database.jdbc.driver keeps its old value.
		String driverName = "";
		String testTable = "";
		if (strDbType.equalsIgnoreCase("ORACLE")) {
			setenRoleDatabaseProperty("database.jdbc.driver",
					"oracle.jdbc.driver.OracleDriver");
			driverName = "oracle.jdbc.driver.OracleDriver";
			testTable = "dual";
		} else if (strDbType.equalsIgnoreCase("MS SQL SERVER")) {
			setenRoleDatabaseProperty("database.jdbc.driver",
					"com.jnetdirect.jsql.JSQLDriver");
			driverName = "com.jnetdirect.jsql.JSQLDriver";
			testTable = "NEXTVALUE";
		} else if (strDbType.equalsIgnoreCase("DB2")) {
			setenRoleDatabaseProperty("database.jdbc.driver",
					"COM.ibm.db2.jdbc.app.DB2Driver");
			driverName = "COM.ibm.db2.jdbc.app.DB2Driver";
			testTable = "NEXTVALUE";
		}
		setenRoleDatabaseProperty("database.jdbc.driverUrl", url);

		// The file is written before the application server is touched, so it holds the new
		// settings even if that later step fails.
		writeenRoleDatabaseProperties();
		if (!strUpgrade.equalsIgnoreCase("YES")) {
			if (appServerType.equalsIgnoreCase("WEBLOGIC")) {
				setWlsConfig(strWeblogicJdbcConnPoolEnrolePoolProps, driverName,
						url, testTable, decryptedPwd);
			} else { // WebSphere
				// get system property: single server or cluster
				String singleServer = System.getProperty("IS_SINGLE_SERVER");

				String sysUserid = "";
				String sysPassword = "";
				String dSysPassword = "";

				// The application server admin credentials come from enRole.properties. They are
				// decrypted when enrole.password.appServer.encrypted is set, since the server
				// configuration calls take the plain password.
				sysUserid = getenRoleProperty(SYSTEM_USER_PROPERTY);
				sysPassword = getenRoleProperty(SYSTEM_USER_PASSWORD_PROPERTY);
				dSysPassword = sysPassword;
				if (isAppPwdEncrypted) {
					dSysPassword = EncryptionManager.getInstance(digestType,
							algorithm, encryptKey.toCharArray()).decrypt(sysPassword);
				}
				System.out.println("----- system userid is -> " + sysUserid);

				// Only IS_SINGLE_SERVER equal to "1" selects the single-server setup; any other
				// value, or none, takes the cluster path.
				if (singleServer != null && singleServer.equals("1")) {
					setWasConfig(url, decryptedPwd, sysUserid, dSysPassword);
				} else { // WAS cluster
					doWasClusterConfig(url, decryptedPwd, sysUserid, dSysPassword);
				}
			}
			// This has an effect only on the WEBLOGIC branch, where setWlsConfig loaded the domain
			// object.
			updateConfigXmlFile();
		}
	}

	/**
	 * Creates every label and input and lays them out in a two-column GridBagLayout: labels in
	 * column 0 on rows 1 to 9, inputs in column 1, and the red status label in row 0. Row 7 holds
	 * only the user section heading. The constructor calls this before any method that reads or
	 * disables these components, since they are null until then.
	 */
	private JPanel createDbDataPanel() {
		System.out.println("In createDbDataPanel()...");
		JPanel panel = new JPanel();

		jLabelTestDbConnection = new JLabel(Config
				.getLabel("OracleConfigInputDbInfoAndTestConnection"));
		jLabelTestDbConnection.setForeground(Color.red);
		jLabelEnroleDbInfo = new JLabel(Config
				.getLabel("OracleConfigEnroleDbInfo")
				+ ":", JLabel.RIGHT);
		jLabelEnroleDbInfo.setForeground(Color.blue);
		jLabelIpAddress = new JLabel(Config
				.getLabel("OracleConfigIpAddress")
				+ ":", JLabel.RIGHT);
		jLabelPortNumber = new JLabel(Config
				.getLabel("OracleConfigPortNumber")
				+ ":", JLabel.RIGHT);

		String strDbNameNetServiceName;
		// The label for the name field depends on the driver: OCI asks for a net service name,
		// other drivers for a database name.
		if (strJdbcDriverType.indexOf("OCI") > -1) {
			strDbNameNetServiceName = Config
					.getLabel("OracleConfigDbDbNetServiceName");
		} else {
			strDbNameNetServiceName = Config
					.getLabel("OracleConfigDbName");
		}
		jLabelDatabaseName = new JLabel(strDbNameNetServiceName + ":",
				JLabel.RIGHT);
		jLabelAdminLogin = new JLabel(Config
				.getLabel("OracleConfigAdminId")
				+ ":", JLabel.RIGHT);
		jLabelAdminPassword = new JLabel(Config
				.getLabel("OracleConfigAdminPassword")
				+ ":", JLabel.RIGHT);
		jLabelEnroleUserInfo = new JLabel(Config
				.getLabel("OracleConfigEnroleUserInfo")
				+ ":", JLabel.RIGHT);
		jLabelEnroleUserInfo.setForeground(Color.blue);
		jLabelDatabaseUser = new JLabel(Config
				.getLabel("OracleConfigUserId")
				+ ":", JLabel.RIGHT);
		jLabelUserPassword = new JLabel(Config
				.getLabel("OracleConfigUserPassword")
				+ ":", JLabel.RIGHT);

		jTextFieldDatabaseIpAddress = new JTextField();
		jTextFieldPortNumber = new JTextField();
		jTextFieldDatabaseName = new JTextField();
		jTextFieldSystemAdminLogin = new JTextField();
		jPasswordSystemAdminPassword = new JPasswordField();
		jTextFieldDatabaseUser = new JTextField();
		jPasswordFieldUserPassword = new JPasswordField();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);

		UIUtil.add(jLabelEnroleDbInfo, panel, gbl, gbc, 0, 1, 1, 1);
		UIUtil.add(jLabelIpAddress, panel, gbl, gbc, 0, 2, 1, 1);
		UIUtil.add(jLabelPortNumber, panel, gbl, gbc, 0, 3, 1, 1);
		UIUtil.add(jLabelDatabaseName, panel, gbl, gbc, 0, 4, 1, 1);
		UIUtil.add(jLabelAdminLogin, panel, gbl, gbc, 0, 5, 1, 1);
		UIUtil.add(jLabelAdminPassword, panel, gbl, gbc, 0, 6, 1, 1);
		UIUtil.add(jLabelEnroleUserInfo, panel, gbl, gbc, 0, 7, 1, 1);
		UIUtil.add(jLabelDatabaseUser, panel, gbl, gbc, 0, 8, 1, 1);
		UIUtil.add(jLabelUserPassword, panel, gbl, gbc, 0, 9, 1, 1);

		// Column 1 gets a right inset and weightx 1.0, so the inputs take the spare width while
		// labels keep their preferred size.
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		gbc.weightx = 1.00; // stretch to the edge
		UIUtil.add(jLabelTestDbConnection, panel, gbl, gbc, 1, 0, 1, 1);
		UIUtil.add(jTextFieldDatabaseIpAddress, panel, gbl, gbc, 1, 2, 1, 1);
		UIUtil.add(jTextFieldPortNumber, panel, gbl, gbc, 1, 3, 1, 1);
		UIUtil.add(jTextFieldDatabaseName, panel, gbl, gbc, 1, 4, 1, 1);
		UIUtil.add(jTextFieldSystemAdminLogin, panel, gbl, gbc, 1, 5, 1, 1);
		UIUtil.add(jPasswordSystemAdminPassword, panel, gbl, gbc, 1, 6, 1, 1);
		UIUtil.add(jTextFieldDatabaseUser, panel, gbl, gbc, 1, 8, 1, 1);
		UIUtil.add(jPasswordFieldUserPassword, panel, gbl, gbc, 1, 9, 1, 1);

		return panel;
	}

	/**
	 * Builds the button row. The first button is relabelled as the flow moves on (test, then
	 * continue, or OK during an upgrade), so SymAction identifies it by reference rather than by
	 * action command.
	 */
	private JPanel createTestPanel() {
		JPanel panel = new JPanel();
		jButtonContinue = new JButton("  "
				+ Config.getLabel("OracleConfigTest") + "  ");
		jButtonContinue.setActionCommand(Config
				.getLabel("OracleConfigTest"));
		jButtonContinue.setToolTipText(Config
				.getLabel("OracleConfigTest"));
		jButtonContinue.setSize(100, 25);

		jButtonCancel = new JButton(Config
				.getLabel("OracleConfigCancel"));
		jButtonCancel.setActionCommand(Config
				.getLabel("OracleConfigCancel"));
		jButtonCancel.setToolTipText(Config
				.getLabel("OracleConfigCancel"));
		jButtonCancel.setSize(100, 25);

		SymAction lSymAction = new SymAction();
		jButtonContinue.addActionListener(lSymAction);
		jButtonCancel.addActionListener(lSymAction);

		panel.add(jButtonContinue);
		panel.add(jButtonCancel);

		return panel;
	}

	/**
	 * Dispatches by comparing the event source with the two button references; events from any
	 * other source are ignored.
	 */
	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == jButtonContinue)
				jButtonContinue_actionPerformed(event);
			else if (object == jButtonCancel)
				jButtonCancel_actionPerformed(event);
		}
	}

	/**
	 * Only an explicit Yes exits. No, or closing the dialog, returns and leaves the panel
	 * unchanged.
	 */
	void jButtonCancel_actionPerformed(java.awt.event.ActionEvent event) {
		int iChoice = JOptionPane.showOptionDialog(this, Config
				.getMessage(EXIT_DB_CONFIG), null, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, new ImageIcon(),
				null, null);
		if (iChoice == JOptionPane.YES_OPTION) {
			System.exit(0);
		}
	}

	/**
	 * Handles the main button in three modes. During an upgrade it runs the schema upgrade and
	 * exits. Otherwise the first successful click tests the admin connection and unlocks the
	 * product user password, and a later click creates the schema and writes the settings. Each
	 * stage checks its own inputs first.
	 */
	void jButtonContinue_actionPerformed(java.awt.event.ActionEvent event) {
		if (strUpgrade.equals("YES")) {
			System.out
					.println("----- DataBase: jButtonContinue_actionPerformed()::strUpgrade.equals(\"YES\")");
			// With a backup present the fields hold the backup values. getUiData copies them into
			// the current properties buffer, and the file is written before the upgrade connects
			// with those values.
			if (bExistEnroleDatabaseBak) {
				getUiData();
				writeenRoleDatabaseProperties();
			}
			Cursor curCursor = frame.getCursor();
			frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

			upgrade();

			// The process then ends with status 0; the upgrade's outcome reaches the user only
			// through the messages it shows itself.
			frame.setCursor(curCursor);
			System.exit(0);
		}

		// isMissingTestData has already moved focus to the first empty input of the current stage;
		// the message shown depends on the stage.
		if (isMissingTestData()) {
			if (bSystemConnected) {
				promptMessage(isSilent, this,
						Config.getMessage(ID_PASSWORD_REQUIRED), Config
								.getLabel(MESSAGE_TITLE),
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				String strMsg = Config
						.getErrorMessage(DATA_REQUIRED_TEST_DB);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				promptMessage(isSilent, this, strMsg, strTitle,
						JOptionPane.INFORMATION_MESSAGE);
			}
			return;
		}

		// paintImmediately puts the status text on screen now, because this handler keeps the
		// event thread busy until the connection work finishes.
		if (bSystemConnected == false) {
			jLabelTestDbConnection
					.setText(Config
							.getLabel("OracleConfigTestDbConnection"));
			paintImmediately(getLocation().x, getLocation().y, getSize().width,
					getSize().height);
		}

		// The wait cursor is restored in the finally block below, including when the drop failure
		// path returns early.
		Cursor curCursor = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		String url = null;

		// Every input is trimmed, passwords included, so leading or trailing spaces in a password
		// are dropped before use.
		String strDbIp = jTextFieldDatabaseIpAddress.getText().trim();
		String strDbPort = jTextFieldPortNumber.getText().trim();
		String strDbName = jTextFieldDatabaseName.getText().trim();
		String strDbAlias = strDbIp + ":" + strDbPort + ":" + strDbName;
		String strAdminLogin = jTextFieldSystemAdminLogin.getText().trim();
		String strAdminPwd = new String(jPasswordSystemAdminPassword
				.getPassword());
		strAdminPwd = strAdminPwd.trim();

		String strDbUser = jTextFieldDatabaseUser.getText().trim();
		String strUserPassword = new String(jPasswordFieldUserPassword
				.getPassword());
		strUserPassword = strUserPassword.trim();
		try {
			initJdbcDriver(strDbType);
			url = constructURL(strDbIp, strDbPort, strDbName);

			boolean bConnected = false;
			// First stage: test the admin login and, if it works, look for an existing schema.
			if (bSystemConnected == false) {
				// test connection
				System.out.println("----- Test connection: url=" + url);
				bConnected = DBTester.databaseConnectionTest(url, strDbType
						.toUpperCase(), strDbAlias, strAdminLogin, strAdminPwd,
						isSilent);

				if (bConnected) {
					System.out.println("----- Connected.");
					// check if tables exist
					boolean bHasTables = DBTester.hasTables(url, strAdminLogin,
							strAdminPwd);
					// Existing tables must be removed before the scripts run. No exits the program
					// and Yes drops them; a failed drop returns and leaves the panel in the first
					// stage.
					if (bHasTables) {
						int iChoice = JOptionPane.showOptionDialog(this, Config
								.getMessage(DB_TABLE_EXIST), null,
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE, new ImageIcon(),
								null, null);
						if (iChoice == JOptionPane.NO_OPTION) {
							System.exit(0);
						} else if (iChoice == JOptionPane.YES_OPTION) {
							boolean isSuccess = dropDatabase(strDbType, url,
									strAdminLogin, strAdminPwd);
							if (!isSuccess) {
								return;
							}
						}
						promptMessage(isSilent, this, Config
								.getMessage(TABLES_DROPPED_SUCCESS), Config
								.getLabel(MESSAGE_TITLE),
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						promptMessage(isSilent, this, Config
								.getMessage(DB_CONNECT_SUCCESS), Config
								.getLabel(MESSAGE_TITLE),
								JOptionPane.INFORMATION_MESSAGE);
					}
					// On success, the status label and button switch to the wording for the second
					// stage; the stage flag itself is set just below.
					jLabelTestDbConnection
							.setText(Config
									.getLabel("OracleConfigInputUserPwd"));
					jButtonContinue
							.setText(Config
									.getLabel("OracleConfigContinue"));
					jButtonContinue
							.setActionCommand(Config
									.getLabel("OracleConfigContinue"));
					jButtonContinue
							.setToolTipText(Config
									.getLabel("OracleConfigContinue"));
				} else { // bConnected == false
					jLabelTestDbConnection
							.setText(Config
									.getLabel("OracleConfigInputDbInfoAndTestConnection"));
				}
			}

			// Stage change: the admin and server inputs are locked, so the values reused on the
			// next click are the ones just tested, and the product user password is enabled.
			if ((bConnected == true) && (!bSystemConnected)) {
				bSystemConnected = true;
				jLabelEnroleDbInfo.setEnabled(false);
				jLabelIpAddress.setEnabled(false);
				jLabelPortNumber.setEnabled(false);
				jLabelDatabaseName.setEnabled(false);
				jLabelAdminLogin.setEnabled(false);
				jLabelAdminPassword.setEnabled(false);
				jTextFieldDatabaseIpAddress.setEnabled(false);
				jTextFieldPortNumber.setEnabled(false);
				jTextFieldDatabaseName.setEnabled(false);
				jTextFieldSystemAdminLogin.setEnabled(false);
				jPasswordSystemAdminPassword.setEnabled(false);

				jLabelEnroleUserInfo.setEnabled(true);
				jLabelUserPassword.setEnabled(true);
				jPasswordFieldUserPassword.setEnabled(true);
			} else if (bSystemConnected) {
				jLabelTestDbConnection
						.setText(Config
								.getLabel("OracleConfigConfigureEnroleDb"));
				paintImmediately(getLocation().x, getLocation().y, getSize().width,
						getSize().height);
				// Outside an upgrade, getUiData updates the properties buffer and the application
				// server settings before the schema is created. The file itself is written only
				// below.
				getUiData();

				boolean isSuccess = true;
				// A mutable out-parameter. The config methods replace its text with "true" when
				// the user can correct the input and try again, for example after a login failure.
				StringBuffer isRetry = new StringBuffer("false");

				isSuccess = configDatabase(strDbType, url, strDbName,
						strAdminLogin, strAdminPwd, strDbUser, strUserPassword,
						isRetry);
				// Success writes the settings and exits with 0. A failure that cannot be retried
				// also writes them, then exits with 1. A retryable failure, such as the MS SQL
				// SERVER path seeing "Login failed", returns with the panel still open and the
				// file unwritten.
				if (isSuccess || (!Boolean.valueOf(isRetry.toString()).booleanValue())) {
					writeenRoleDatabaseProperties();
					updateConfigXmlFile();

					if (isSuccess) {
						System.exit(0);
					}
					System.exit(1);
				}
				// failed, but the user may retry
				return;
			}
		} catch (Exception e) {
			// Any exception is shown to the user, and the panel stays in its current stage.
			e.printStackTrace();
			String[] strArrayExceptionMsg = { e.getMessage() };
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		} finally {
			frame.setCursor(curCursor);
		}

		// Reached after the first stage, whether or not the test succeeded, and after an
		// exception; it resets the status text to the password prompt.
		jLabelTestDbConnection.setText(Config
				.getLabel("OracleConfigInputUserPwd"));
	}

	/**
	 * Performs no checks and always returns true.
	 */
	public boolean validateEntries() {
		boolean bRet = true;
		return bRet;
	}

	/**
	 * Copies the fields into the enRoleDatabase.properties buffer without writing the file;
	 * callers write it afterwards. Outside an upgrade it also configures the application server:
	 * the WEBLOGIC type through setWlsConfig, otherwise a single-server or cluster data source
	 * update. That update is followed by a result check that shows a message naming the file
	 * WasConfigUtil returns, if any.
	 */
	public void getUiData() {
		String strIp = jTextFieldDatabaseIpAddress.getText().trim();
		String strPort = jTextFieldPortNumber.getText().trim();
		String strDbName = jTextFieldDatabaseName.getText().trim();
		String strDbAlias = strIp + ":" + strPort + ":" + strDbName;
		if (strJdbcDriverType.indexOf("OCI") > -1) {
			strDbAlias = strDbName;
		}
		String strDbUser = jTextFieldDatabaseUser.getText().trim();

		String strDbPwd = new String(jPasswordFieldUserPassword.getPassword());
		String decryptedPwd = strDbPwd;
		if (isDBPwdEncrypted) {
			strDbPwd = EncryptionManager.getInstance(digestType, algorithm,
					encryptKey.toCharArray()).encrypt(strDbPwd);
		}
		String strWeblogicJdbcConnPoolEnrolePoolProps = "user";
		strWeblogicJdbcConnPoolEnrolePoolProps += "=";
		strWeblogicJdbcConnPoolEnrolePoolProps += strDbUser;
		if (strDbType.equalsIgnoreCase("ORACLE")) {
			strWeblogicJdbcConnPoolEnrolePoolProps += ";dll=ocijdbc8;protocol=thin";
		}

		// Update enRoleDatabase.properties
		setenRoleDatabaseProperty("database.db.type", strDbType);
		setenRoleDatabaseProperty("database.db.server", strDbAlias);
		setenRoleDatabaseProperty("database.db.user", strDbUser);
		setenRoleDatabaseProperty("database.db.password", strDbPwd);

		String driverName = "";
		String testTable = "";
		if (strDbType.equalsIgnoreCase("ORACLE")) {
			setenRoleDatabaseProperty("database.jdbc.driver",
					"oracle.jdbc.driver.OracleDriver");
			driverName = "oracle.jdbc.driver.OracleDriver";
			testTable = "dual";
		} else if (strDbType.equalsIgnoreCase("MS SQL SERVER")) {
			setenRoleDatabaseProperty("database.jdbc.driver",
					"com.jnetdirect.jsql.JSQLDriver");
			driverName = "com.jnetdirect.jsql.JSQLDriver";
			testTable = "NEXTVALUE";
		} else if (strDbType.equalsIgnoreCase("DB2")) {
			setenRoleDatabaseProperty("database.jdbc.driver",
					"COM.ibm.db2.jdbc.app.DB2Driver");
			driverName = "COM.ibm.db2.jdbc.app.DB2Driver";
			testTable = "NEXTVALUE";
		}
		String strUrl = constructURL(strIp, strPort, strDbName);
		setenRoleDatabaseProperty("database.jdbc.driverUrl", strUrl);

		if (!strUpgrade.equalsIgnoreCase("YES")) {
			if (appServerType.equalsIgnoreCase("WEBLOGIC")) {
				setWlsConfig(strWeblogicJdbcConnPoolEnrolePoolProps, driverName,
						strUrl, testTable, decryptedPwd);
			} else { // WebSphere
				// get system property: single server or cluster
				String singleServer = System.getProperty("IS_SINGLE_SERVER");

				String sysUserid = "";
				String sysPassword = "";
				String dSysPassword = "";

				sysUserid = getenRoleProperty(SYSTEM_USER_PROPERTY);
				sysPassword = getenRoleProperty(SYSTEM_USER_PASSWORD_PROPERTY);
				dSysPassword = sysPassword;
				if (isAppPwdEncrypted) {
					dSysPassword = EncryptionManager.getInstance(digestType,
							algorithm, encryptKey.toCharArray()).decrypt(sysPassword);
				}
				System.out.println("----- system userid is -> " + sysUserid);

				if (singleServer != null && singleServer.equals("1")) {
					setWasConfig(strUrl, decryptedPwd, sysUserid, dSysPassword);
				} else { // WAS cluster
					doWasClusterConfig(strUrl, decryptedPwd, sysUserid, dSysPassword);
				}
				String itimHome = System.getProperty("ENROLE_HOME");
				String returnFileName = WasConfigUtil.checkConfigResult(itimHome,
						"dbConfig");
				if (returnFileName != null) {
					String[] strArrayExceptionMsg = { returnFileName };
					String strMsg = Config
							.getErrorMessage(
									WASCONFIGUTIL_CHECK_CONFIG_RESULT, strArrayExceptionMsg);

					promptMessage(isSilent, this, strMsg, Config
							.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
				}

			}
		}
	}

	/**
	 * @param passwd -
	 *            unencrypted
	 */
	private void setWlsConfig(String props, String driverName, String strUrl,
			String testTable, String passwd) {
		// The domain configuration is parsed from config.xml under ITIM_DOMAIN_HOME on the first
		// call and cached in wlsDomain. Later calls edit that same object, and updateConfigXmlFile
		// saves it. Failures are only printed; if loading failed, wlsDomain stays null and nothing
		// is saved.
		try {
			if (wlsDomain == null) {
				wlsConfigXml = itimDomainHome + File.separator + "config.xml";
				wlsDomain = WeblogicConfig.getConfiguration(new FileInputStream(
						wlsConfigXml));
			}
			WeblogicConfigUtil.setJdbcConnectionPool(wlsDomain, props, driverName,
					strUrl, testTable, passwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setWasConfig(String strDbAlias, String driverName, String strUrl,
			String strDbUser, String strDbPwd) {
		HashMap attrValues = new HashMap(10);
		attrValues.put("databaseName", strDbAlias);
		attrValues.put("defaultUser", strDbUser);
		attrValues.put("defaultPassword", strDbPwd);
		WasConfigUtil.setDataSource(wasDomain, strenRoleHome, attrValues);
	}

	/**
	 * Collects single-server settings from system properties and passes them to
	 * WasConfigUtil.updateDataSource, together with the URL and the plain database password.
	 * Properties extends Hashtable and rejects null values, so every value put here must be
	 * present; a missing one makes put throw NullPointerException.
	 */
	private void setWasConfig(String strUrl, String strDbPwd, String sysUserid,
			String dSysPassword) {
		System.out.println("in JPanelRdbmsConfig.setWasConfig ");
		String itimHome = System.getProperty("ENROLE_HOME");
		String wasHome = SystemConfig.getAppServerDir();
		String dbHome = System.getProperty("DB2_HOME");
		String dbType = System.getProperty("DB_TYPE");
		String nodeName = System.getProperty("NODE_NAME");
		String serverName = System.getProperty("SERVER_NAME");
		String soapPort = System.getProperty("SOAP_PORT");
		// A missing or empty SERVER_NAME falls back to "server1".
		if (serverName == null || serverName.equals(""))
			serverName = "server1";

		System.out.println("----- Itim Home is --> " + itimHome);
		System.out.println("----- WAS Home is  --> " + wasHome);
		System.out.println("----- dbHome is\t--> " + dbHome);
		System.out.println("----- dbType is\t--> " + dbType);
		System.out.println("----- nodeName is  --> " + nodeName);
		System.out.println("----- serverName is --> " + serverName);

		Properties nameValuesProp = new Properties();
		nameValuesProp.put("wasHome", wasHome);
		nameValuesProp.put("itimHome", itimHome);
		nameValuesProp.put("nodeName", nodeName);
		nameValuesProp.put("wasUserid", sysUserid);
		nameValuesProp.put("wasPassword", dSysPassword);
		nameValuesProp.put("soapPort", soapPort);
		nameValuesProp.put("connType", "SOAP");
		// For repeated keys only the last put counts. The map therefore ends with serverName from
		// above, and with wasHome and itimHome set to the paths given to the constructor rather
		// than the system property values.
		nameValuesProp.put("serverName", "server1");
		nameValuesProp.put("serverName", serverName);
		nameValuesProp.put("wasHome", strAppServerHome);
		nameValuesProp.put("itimHome", strenRoleHome);
		System.out.println("----- Itim Home (strenRoleHome) is --> " + strenRoleHome);
		System.out.println("----- WAS Home (strAppServerHome) is  --> "
				+ strAppServerHome);

		WasConfigUtil.updateDataSource(nameValuesProp, strUrl, strDbPwd, dbHome,
				dbType);

	}

	/**
	 * Updates the data source on a cluster node described by system properties. With IS_CLUSTER
	 * "1", only a cluster member updates, under ITIM_CLUSTER_NAME. Otherwise, with IS_FCLUSTER
	 * "1", a UI member updates under the UI cluster name and a workflow member under the workflow
	 * cluster name, possibly both. A non-zero return code shows a message but does not stop the
	 * run. The flags tested must be set, and each value put into the map must be non-null.
	 */
	private void doWasClusterConfig(String strUrl, String strDbPwd, String sysUserid,
			String dSysPassword) {
		int rc = 0;
		String fs = File.separator;
		System.out.println("in JPanelRdbmsConfig.doWasClusterConfig ");
		String itimHome = System.getProperty("ENROLE_HOME");
		System.out.println("----- Itim Home is --> " + itimHome);
		String wasHome = SystemConfig.getAppServerDir();
		String dbHome = System.getProperty("DB2_HOME");
		String dbType = System.getProperty("DB_TYPE");
		String nodeName = System.getProperty("NODE_NAME");
		String soapPort = System.getProperty("SOAP_PORT");
		String hostname = System.getProperty("SHORT_LOCAL_HOST_NAME");
		String ipaddr = System.getProperty("LOCAL_HOST_IP_ADDR");
		String is_rCluster = System.getProperty("IS_CLUSTER");
		String is_fCluster = System.getProperty("IS_FCLUSTER");
		String is_dmNode = System.getProperty("IS_DM_NODE");
		String is_cMember = System.getProperty("IS_CLUSTER_MEMBER");
		String is_uiMember = System.getProperty("IS_UI_MEMBER");
		String is_wfMember = System.getProperty("IS_WF_MEMBER");
		String rClusterName = System.getProperty("ITIM_CLUSTER_NAME");
		String uiClusterName = System.getProperty("ITIM_UI_CLUSTER_NAME");
		String wfClusterName = System.getProperty("ITIM_WF_CLUSTER_NAME");

		Properties nameValuesProp = new Properties();
		String connType = "SOAP";

		// set default SOAP port
		if (soapPort == null || soapPort.equals("")) {
			soapPort = "8889";
			System.out.println("---- SOAP port is null; set it to 8889 **** ");
		}

		nameValuesProp.put("wasHome", wasHome);
		nameValuesProp.put("itimHome", itimHome);
		nameValuesProp.put("wasUserid", sysUserid);
		nameValuesProp.put("wasPassword", dSysPassword);
		nameValuesProp.put("soapPort", soapPort);
		nameValuesProp.put("connType", connType);
		nameValuesProp.put("hostname", hostname);
		nameValuesProp.put("ipaddr", ipaddr);
		nameValuesProp.put("clusterName", rClusterName);

		System.out.println("----  wasHome is --> " + wasHome);
		System.out.println("----  dbHome is --> " + dbHome);
		System.out.println("----  dbType is --> " + dbType);
		System.out.println("----  nodeName is --> " + nodeName);
		System.out.println("----  is_rCluster is --> " + is_rCluster);
		System.out.println("----  is_fCluster is --> " + is_fCluster);
		System.out.println("----  is_cMember is --> " + is_cMember);
		System.out.println("----  is_uiMember is --> " + is_uiMember);
		System.out.println("----  is_wfMember is --> " + is_wfMember);
		System.out.println("----  rClusterName is --> " + rClusterName);
		System.out.println("----  uiClusterName is --> " + uiClusterName);
		System.out.println("----  wfClusterName is --> " + wfClusterName);

		if (is_rCluster.equals("1")) {
			if (is_cMember.equals("1")) {
				rc = WasClusterConfigUtil.updateDataSource(nameValuesProp, strUrl,
						strDbPwd, dbHome, dbType);
				if (rc != 0) {
					promptMessage(isSilent, this, Config
							.getErrorMessage("SystemConfigProperty.WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL"),
							Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} else if (is_fCluster.equals("1")) {
			if (is_uiMember.equals("1")) {
				// The same map is reused, so the workflow update below replaces clusterName again
				// before its own call.
				nameValuesProp.put("clusterName", uiClusterName);
				rc = WasClusterConfigUtil.updateDataSource(nameValuesProp, strUrl,
						strDbPwd, dbHome, dbType);
				if (rc != 0) {
					promptMessage(isSilent, this, Config
							.getErrorMessage("SystemConfigProperty.WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL"),
							Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
			if (is_wfMember.equals("1")) {
				nameValuesProp.put("clusterName", wfClusterName);
				rc = WasClusterConfigUtil.updateDataSource(nameValuesProp, strUrl,
						strDbPwd, dbHome, dbType);
				if (rc != 0) {
					promptMessage(isSilent, this, Config
							.getErrorMessage("SystemConfigProperty.WASCLUSTERCONFIGUTIL_UPDATE_DATASOURCE_FAIL"),
							Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}

	}

	/**
	 * Prefills the fields for the interactive flow. With a backup, a non-OCI server string
	 * "dbhost:1521:ITIM" splits into IP "dbhost", port "1521" and name "ITIM"; with a single colon
	 * only the IP is set. Without a backup, only the default port for the type is filled in. User
	 * and password come from the chosen file, and the password is decrypted with that file's
	 * settings. A missing property makes trim throw, and the catch reports it in a dialog.
	 */
	public void setUiDefaultData() {
		System.out.println("----  in JPanelRdbmsConfig.setUiDefaultData ");
		try {
			if (bExistEnroleDatabaseBak) {
				String strDbServer = getenRoleDatabaseBakProperty("database.db.server");
				strDbServer = strDbServer.trim();
				int iIndexColon = strDbServer.indexOf(":");

				if (strJdbcDriverType.indexOf("OCI") == -1) { // non-OCI
					if (iIndexColon > -1) { // ip:port:db name
						String strIp = strDbServer.substring(0, iIndexColon);
						jTextFieldDatabaseIpAddress.setText(strIp);

						String strPortAndDbName = strDbServer
								.substring(iIndexColon + 1);
						iIndexColon = strPortAndDbName.indexOf(":");

						if (iIndexColon > -1) { // port:db name
							String strPort = strPortAndDbName.substring(0,
									iIndexColon);
							jTextFieldPortNumber.setText(strPort);

							String strDbName = strPortAndDbName
									.substring(iIndexColon + 1);
							jTextFieldDatabaseName.setText(strDbName);
						}
					}
				}

				// The admin login inputs get fixed default values, which the user can overwrite
				// before testing.
				jTextFieldSystemAdminLogin.setText("system");
				jPasswordSystemAdminPassword.setText("manager");

				String strDbUser = getenRoleDatabaseBakProperty("database.db.user");
				strDbUser = strDbUser.trim();
				if (strDbUser.length() > 0) {
					jTextFieldDatabaseUser.setText(strDbUser);
				}

				String strDbPwd = getenRoleDatabaseBakProperty("database.db.password");
				strDbPwd = strDbPwd.trim();
				if (strDbPwd.length() > 0) {
					if (isDBPwdEncryptedBak) {
						String decryptedPwd = EncryptionManager.getInstance(
								digestTypeBak, algorithmBak, encryptKeyBak.toCharArray())
								.decrypt(strDbPwd);
						strDbPwd = new String(decryptedPwd);
					}
					jPasswordFieldUserPassword.setText(strDbPwd);
				}
			} else {
				String strDbServer = getenRoleDatabaseProperty("database.db.server");
				strDbServer = strDbServer.trim();
				int iIndexColon = strDbServer.indexOf(":");

				// Default listener ports for non-OCI drivers. DB2 gets none because its URL
				// ignores host and port.
				if (strJdbcDriverType.indexOf("OCI") == -1) { // non-OCI
					if (strDbType.equalsIgnoreCase("ORACLE")) {
						jTextFieldPortNumber.setText("1521");
					} else if (strDbType.equalsIgnoreCase("MS SQL SERVER")) {
						jTextFieldPortNumber.setText("1433");
					}
				}

				String strDbUser = getenRoleDatabaseProperty("database.db.user");
				strDbUser = strDbUser.trim();
				if (strDbUser.length() > 0) {
					jTextFieldDatabaseUser.setText(strDbUser);
				}

				String strDbPwd = getenRoleDatabaseProperty("database.db.password");
				strDbPwd = strDbPwd.trim();
				if (strDbPwd.length() > 0) {
					if (isDBPwdEncrypted) {
						String decryptedPwd = EncryptionManager.getInstance(digestType,
								algorithm, encryptKey.toCharArray()).decrypt(strDbPwd);
						strDbPwd = new String(decryptedPwd);
					}
					jPasswordFieldUserPassword.setText(strDbPwd);
				}
			}
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Returns true, and moves focus, only when an input needed by the current stage is empty.
	 * Example: in the first stage with the admin data filled but the product password empty, the
	 * outer test is true, yet no branch matches and the result is false. OCI drivers skip the IP
	 * and port checks.
	 */
	private boolean isMissingTestData() {
		boolean bRet = false;

		String strDbIp = jTextFieldDatabaseIpAddress.getText().trim();
		String strDbPort = jTextFieldPortNumber.getText().trim();
		String strDbName = jTextFieldDatabaseName.getText().trim();
		String strAdminLogin = jTextFieldSystemAdminLogin.getText().trim();
		String strAdminPwd = new String(jPasswordSystemAdminPassword
				.getPassword());
		strAdminPwd = strAdminPwd.trim();

		String strDbUser = jTextFieldDatabaseUser.getText().trim();
		String strUserPassword = new String(jPasswordFieldUserPassword
				.getPassword());
		strUserPassword = strUserPassword.trim();

		if ((strDbIp.length() == 0) || (strDbPort.length() == 0)
				|| (strDbName.length() == 0) || (strAdminLogin.length() == 0)
				|| (strAdminPwd.length() == 0) || (strDbUser.length() == 0)
				|| (strUserPassword.length() == 0)) {
			if ((strJdbcDriverType.indexOf("OCI") == -1)
					&& (!bSystemConnected) && (strDbIp.length() == 0)) {
				jTextFieldDatabaseIpAddress.requestFocus();
				bRet = true;
			} else if ((strJdbcDriverType.indexOf("OCI") == -1)
					&& (!bSystemConnected) && (strDbPort.length() == 0)) {
				jTextFieldPortNumber.requestFocus();
				bRet = true;
			} else if ((!bSystemConnected) && (strDbName.length() == 0)) {
				jTextFieldDatabaseName.requestFocus();
				bRet = true;
			} else if ((!bSystemConnected) && (strAdminLogin.length() == 0)) {
				jTextFieldSystemAdminLogin.requestFocus();
				bRet = true;
			} else if ((!bSystemConnected) && (strAdminPwd.length() == 0)) {
				jPasswordSystemAdminPassword.requestFocus();
				bRet = true;
			} else if ((bSystemConnected) && (strDbUser.length() == 0)) {
				jTextFieldDatabaseUser.requestFocus();
				bRet = true;
			} else if ((bSystemConnected) && (strUserPassword.length() == 0)) {
				jPasswordFieldUserPassword.requestFocus();
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Writes the cached domain back only when setWlsConfig has loaded one.
	 */
	private void updateConfigXmlFile() {
		if (wlsDomain != null) {
			WeblogicConfig.saveConfiguration(wlsConfigXml, wlsDomain);
		}
	}

	/**
	 * Clears bExistEnroleDatabaseBak when data/enRoleDatabase.bak is absent or unreadable;
	 * otherwise the flag keeps its initial true.
	 */
	private void CheckBakFiles() {
		String strPathPlusFileName = strenRoleHome + File.separator + "data"
				+ File.separator + "enRoleDatabase.bak";
		File fileTest = new File(strPathPlusFileName);
		if (fileTest.exists() == false) {
			bExistEnroleDatabaseBak = false;
		} else if (fileTest.canRead() == false) {
			bExistEnroleDatabaseBak = false;
		}
	}

	/**
	 * Returns the text after the first '=' on the indexed line, untrimmed, or null when the name
	 * was never indexed. Names are stored as the text before '=' on the trimmed line, so "a.b = x"
	 * is found under "a.b " with a trailing space, and its value is " x".
	 */
	private String getenRoleDatabaseBakProperty(String strPropertyName) {
		String str = "";
		Integer index = (Integer) hashtableenRoleDatabaseBakPropertiesIndex
				.get(strPropertyName);
		if (index == null) {
			str = null;
		} else {
			String prop = ((StringBuffer) vectorenRoleDatabaseBakPropertiesFileBuffer
					.elementAt(index.intValue())).toString();
			int propValueStart = prop.indexOf("=") + 1;
			str = prop.substring(propValueStart, prop.length());
		}
		return str;
	}

	private void setenRoleDatabaseBakProperty(String strPropertyName, String value) {
		Integer index = (Integer) hashtableenRoleDatabaseBakPropertiesIndex
				.get(strPropertyName);
		if (index != null) {
			StringBuffer prop = (StringBuffer) vectorenRoleDatabaseBakPropertiesFileBuffer
					.elementAt(index.intValue());
			String propStr = prop.toString();
			int propEnd = propStr.indexOf("=");
			prop.setLength(propEnd + 1);
			prop.append(value);
		}
	}

	private void readenRoleDatabaseBakProperties() {
		String strPathPlusFileName = strenRoleHome + File.separator + "data"
				+ File.separator + "enRoleDatabase.bak";
		try {
			FileReader fr = new FileReader(strPathPlusFileName);
			LineNumberReader lr = new LineNumberReader(fr);
			String line = null;
			// Counters
			int index = hashtableenRoleDatabaseBakPropertiesIndex.size();

			// Counting starts from the size of the index table, which is 0 on the single read the
			// constructor performs, so each stored index equals the line's position in the Vector.
			while ((line = lr.readLine()) != null) {
				String strOriginalLine = new String(line);
				line = line.trim();

				boolean bIsComment = line.startsWith("#");
				int propEnd = line.indexOf("=");

				// Comments and lines without '=' are buffered but not indexed. A name that appears
				// twice is indexed at its last occurrence, so getters and setters see only that
				// line.
				if (bIsComment != true) {
					if (propEnd != -1) {
						try {
							String propertyName = line.substring(0, propEnd);
							hashtableenRoleDatabaseBakPropertiesIndex.put(
									propertyName, new Integer(index));
						} catch (NullPointerException e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
				// Always add the line.
				vectorenRoleDatabaseBakPropertiesFileBuffer
						.add(new StringBuffer(strOriginalLine));
				// Increment the index.
				index++;
			}
			lr.close();
			fr.close();
		} catch (FileNotFoundException e) {
			// When the file cannot be read, the buffer stays empty, every getter returns null and
			// every setter does nothing.
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void writeenRoleDatabaseBakProperties() {
		String strPathPlusFileName = null;
		try {
			strPathPlusFileName = strenRoleHome + File.separator + "data"
					+ File.separator + "enRoleDatabase.bak";
			FileWriter fw = new FileWriter(strPathPlusFileName);
			for (int i = 0; i < vectorenRoleDatabaseBakPropertiesFileBuffer.size(); i++) {
				StringBuffer prop = (StringBuffer) vectorenRoleDatabaseBakPropertiesFileBuffer
						.elementAt(i);
				String propOut = prop.toString() + strLineSeparator;
				fw.write(propOut, 0, propOut.length());
			}
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Same lookup rule as the backup getter, applied to enRoleDatabase.properties.
	 */
	private String getenRoleDatabaseProperty(String strPropertyName) {
		String str = "";
		Integer index = (Integer) hashtableenRoleDatabasePropertiesIndex
				.get(strPropertyName);
		if (index == null) {
			str = null;
		} else {
			String prop = ((StringBuffer) vectorenRoleDatabasePropertiesFileBuffer
					.elementAt(index.intValue())).toString();
			int propValueStart = prop.indexOf("=") + 1;
			str = prop.substring(propValueStart, prop.length());
		}
		return str;
	}

	/**
	 * Truncates the line just after the first '=' and appends the new value, keeping the name
	 * exactly as written. Example: "database.db.user=old" set to "itim" becomes
	 * "database.db.user=itim". Unknown names are ignored.
	 */
	private void setenRoleDatabaseProperty(String strPropertyName, String value) {
		Integer index = (Integer) hashtableenRoleDatabasePropertiesIndex
				.get(strPropertyName);
		if (index != null) {
			StringBuffer prop = (StringBuffer) vectorenRoleDatabasePropertiesFileBuffer
					.elementAt(index.intValue());
			String propStr = prop.toString();
			int propEnd = propStr.indexOf("=");
			prop.setLength(propEnd + 1);
			prop.append(value);
		}
	}

	/**
	 * Loads enRoleDatabase.properties into its line buffer and index by the same rules as the
	 * backup reader.
	 */
	private void readenRoleDatabaseProperties() {
		String strPathPlusFileName = strenRoleHome + File.separator + "data"
				+ File.separator + "enRoleDatabase.properties";
		try {
			FileReader fr = new FileReader(strPathPlusFileName);
			LineNumberReader lr = new LineNumberReader(fr);
			String line = null;

			// Counters
			int index = hashtableenRoleDatabasePropertiesIndex.size();

			while ((line = lr.readLine()) != null) {
				String strOriginalLine = new String(line);
				line = line.trim();
				boolean bIsComment = line.startsWith("#");
				int propEnd = line.indexOf("=");

				if (bIsComment != true) {
					if (propEnd != -1) {
						try {
							String propertyName = line.substring(0, propEnd);
							hashtableenRoleDatabasePropertiesIndex.put(
									propertyName, new Integer(index));
						} catch (NullPointerException e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
				// Always add the line.
				vectorenRoleDatabasePropertiesFileBuffer
						.add(new StringBuffer(strOriginalLine));
				// Increment the index.
				index++;
			}
			lr.close();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Rewrites the whole file from the buffer, each line followed by strLineSeparator, so
	 * untouched lines and comments come back unchanged.
	 */
	private void writeenRoleDatabaseProperties() {
		String strPathPlusFileName = null;
		try {
			strPathPlusFileName = strenRoleHome + File.separator + "data"
					+ File.separator + "enRoleDatabase.properties";
			FileWriter fw = new FileWriter(strPathPlusFileName);
			for (int i = 0; i < vectorenRoleDatabasePropertiesFileBuffer.size(); i++) {
				StringBuffer prop = (StringBuffer) vectorenRoleDatabasePropertiesFileBuffer
						.elementAt(i);
				String propOut = prop.toString() + strLineSeparator;
				fw.write(propOut, 0, propOut.length());
			}
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Update the database files. Only for Oracle and MS SQL Server. The user
	 * password in the database files should be consistent with that in the
	 * properties file.
	 */
	private void updateDbFiles(String dbName, String enRoleUser, String enRolePwd) {
		String s = null;
		// Only the ORACLE and MS SQL SERVER admin scripts are edited. DB2 returns without touching
		// any file, and any other type gets a not-supported message.
		if (strDbType.equalsIgnoreCase("ORACLE")) {
			s = strenRoleHome + File.separator
					+ OracleConfigConst.ORACLE_SQL_FILE_PATH + File.separator
					+ "enrole_admin.sql";
		} else if (strDbType.equalsIgnoreCase("MS SQL SERVER")) {
			s = strenRoleHome + File.separator
					+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH + File.separator
					+ "enrole_admin.ddl";
		} else if (strDbType.equalsIgnoreCase("DB2")) {
			return;
		} else { // not oracle, mssql or db2
			promptMessage(isSilent, this, Config.getErrorMessage(NOT_SUPPORTED,
					new String[] { strDbType }),
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Replaces the "enrolePwd" token in the admin script so the created user's password
		// matches the one saved to the properties. The original script is kept from the first
		// run and written back before each replace, so a later run uses its own password.
		if (adminScriptTemplate == null) {
			adminScriptTemplate = TextFileManipulator.readDataFileIntoString(s);
		} else {
			try {
				FileWriter fw = new FileWriter(s);
				fw.write(adminScriptTemplate, 0, adminScriptTemplate.length());
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		TextFileManipulator sqlFileManipulator = new TextFileManipulator(s);
		sqlFileManipulator.replace("enrolePwd", enRolePwd);
	}

	/**
	 * Fills the fields shown during an upgrade, preferring the backup file and its encryption
	 * settings. Unlike setUiDefaultData, it infers OCI: when JDBC_DRIVER_TYPE is empty and the
	 * server string has no colon, for example "ITIMDB", strJdbcDriverType becomes "OCI". The whole
	 * string then goes into the name field, which changes how upgrade() builds the URL.
	 */
	private void setUiUpgradeData() { // get values of properties file and display
		System.out.println("In JPanelRdbmsConfig.setUiUpgradeData");
		if (bExistEnroleDatabaseBak) {
			String strDbServer = getenRoleDatabaseBakProperty("database.db.server");
			strDbServer = strDbServer.trim();
			System.out.println("----- server: " + strDbServer);

			int iIndexColon = strDbServer.indexOf(":");

			if ((strJdbcDriverType.length() == 0) && (iIndexColon < 0)) {
				strJdbcDriverType = "OCI";
			}

			if (strJdbcDriverType.indexOf("OCI") == -1) { // non-OCI
				if (iIndexColon > -1) { // ip:port:db name
					String strIp = strDbServer.substring(0, iIndexColon);
					jTextFieldDatabaseIpAddress.setText(strIp);

					String strPortAndDbName = strDbServer.substring(iIndexColon + 1);
					iIndexColon = strPortAndDbName.indexOf(":");

					if (iIndexColon > -1) { // port:db name
						String strPort = strPortAndDbName.substring(0, iIndexColon);
						jTextFieldPortNumber.setText(strPort);

						String strDbName = strPortAndDbName
								.substring(iIndexColon + 1);
						jTextFieldDatabaseName.setText(strDbName);
					}
				}
			} else { // OCI
				jTextFieldDatabaseName.setText(strDbServer);
			}

			String strDbUser = getenRoleDatabaseBakProperty("database.db.user");
			strDbUser = strDbUser.trim();
			if (strDbUser.length() > 0) {
				jTextFieldDatabaseUser.setText(strDbUser);
			}

			String strDbPwd = getenRoleDatabaseBakProperty("database.db.password");
			strDbPwd = strDbPwd.trim();
			if (strDbPwd.length() > 0) {
				if (isDBPwdEncryptedBak) {
					String decryptedPwd = EncryptionManager.getInstance(digestTypeBak,
							algorithmBak, encryptKeyBak.toCharArray()).decrypt(strDbPwd);
					strDbPwd = new String(decryptedPwd);
				}
				jPasswordFieldUserPassword.setText(strDbPwd);
			}

			System.out.println("----- setUiUpgradedata - user: " + strDbUser);
		} else {
			String strDbServer = getenRoleDatabaseProperty("database.db.server");
			strDbServer = strDbServer.trim();
			System.out
					.println("----- setUiUpgradedata - server: " + strDbServer);

			int iIndexColon = strDbServer.indexOf(":");

			if ((strJdbcDriverType.length() == 0) && (iIndexColon < 0)) {
				strJdbcDriverType = "OCI";
			}

			if (strJdbcDriverType.indexOf("OCI") == -1) { // non-OCI
				if (iIndexColon > -1) { // ip:port:db name
					String strIp = strDbServer.substring(0, iIndexColon);
					jTextFieldDatabaseIpAddress.setText(strIp);

					String strPortAndDbName = strDbServer.substring(iIndexColon + 1);
					iIndexColon = strPortAndDbName.indexOf(":");

					if (iIndexColon > -1) { // port:db name
						String strPort = strPortAndDbName.substring(0, iIndexColon);
						jTextFieldPortNumber.setText(strPort);

						String strDbName = strPortAndDbName
								.substring(iIndexColon + 1);
						jTextFieldDatabaseName.setText(strDbName);
					}
				}
			} else { // OCI
				jTextFieldDatabaseName.setText(strDbServer);
			}

			String strDbUser = getenRoleDatabaseProperty("database.db.user");
			strDbUser = strDbUser.trim();
			if (strDbUser.length() > 0) {
				jTextFieldDatabaseUser.setText(strDbUser);
			}

			String strDbPwd = getenRoleDatabaseProperty("database.db.password");
			strDbPwd = strDbPwd.trim();
			if (strDbPwd.length() > 0) {
				if (isDBPwdEncrypted) {
					String decryptedPwd = EncryptionManager.getInstance(digestType,
							algorithm, encryptKey.toCharArray()).decrypt(strDbPwd);
					strDbPwd = new String(decryptedPwd);
				}
				jPasswordFieldUserPassword.setText(strDbPwd);
			}

			System.out.println("----- setUiUpgradedata2 - user: " + strDbUser);
		}
	}

	/**
	 * Locks every input for the upgrade and hides the admin login inputs, since upgrade() connects
	 * as the product user taken from the lower fields.
	 */
	private void disableAllControl() {
		jLabelTestDbConnection
				.setText("Click OK to upgrade database schema from enRole 4.1.x to 4.2.1");
		paintImmediately(getLocation().x, getLocation().y, getSize().width,
				getSize().height);
		jButtonContinue.setText("\tOK\t");
		jLabelEnroleDbInfo.setEnabled(false);
		jLabelIpAddress.setEnabled(false);
		jLabelPortNumber.setEnabled(false);
		jLabelDatabaseName.setEnabled(false);
		jLabelAdminLogin.setEnabled(false);
		jLabelAdminPassword.setEnabled(false);
		jTextFieldDatabaseIpAddress.setEnabled(false);
		jTextFieldPortNumber.setEnabled(false);
		jTextFieldDatabaseName.setEnabled(false);
		jTextFieldSystemAdminLogin.setEnabled(false);
		jPasswordSystemAdminPassword.setEnabled(false);
		jTextFieldSystemAdminLogin.setVisible(false);
		jPasswordSystemAdminPassword.setVisible(false);
		jLabelAdminLogin.setVisible(false);
		jLabelAdminPassword.setVisible(false);
		jLabelEnroleUserInfo.setEnabled(false);
		jLabelDatabaseUser.setEnabled(false);
		jLabelUserPassword.setEnabled(false);
		jTextFieldDatabaseUser.setEnabled(false);
		jPasswordFieldUserPassword.setEnabled(false);
	}

	/**
	 * Connects as the product user and runs the delta schema script chosen from upgrade.properties
	 * for the old version. For old versions below 4.6 it also runs the work item migration and
	 * upgrades the reporting data in one transaction. The returned flag comes from the delta
	 * script run and is cleared if the reporting step fails; all failures are reported through
	 * promptMessage.
	 */
	private boolean upgrade() {
		System.out.println("In JPanelRdbmsConfig.upgrade");
		boolean bRet = false; // default
		PropertiesManager.clear();
		Cursor curCursor = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String url = null;
		String strDbIp = jTextFieldDatabaseIpAddress.getText().trim();
		String strDbPort = jTextFieldPortNumber.getText().trim();
		String strDbName = jTextFieldDatabaseName.getText().trim();
		String strDbAlias = strDbIp + ":" + strDbPort + ":" + strDbName;
		String strAdminLogin = jTextFieldSystemAdminLogin.getText().trim();
		String strAdminPwd = new String(jPasswordSystemAdminPassword
				.getPassword());
		strAdminPwd = strAdminPwd.trim();
		String strDbUser = jTextFieldDatabaseUser.getText().trim();
		String strUserPassword = new String(jPasswordFieldUserPassword
				.getPassword());
		strUserPassword = strUserPassword.trim();
		try {
			initJdbcDriver(strDbType);
			String strUpgradeFileName = "";
			String strUpgradeFunctionName = "";
			// The URL is built here from the fields, in the same forms as constructURL, and the
			// delta file is looked up under the script directory for the type.
			// getDeltaFunctionsFile returns null, so the functions step below is skipped.
			if (strDbType.equalsIgnoreCase("ORACLE")) {
				if (strJdbcDriverType.indexOf("OCI") > -1) {
					String strDbAlialNetServiceName = "jdbc:oracle:oci8:@";
					url = strDbAlialNetServiceName + strDbName;
				} else {
					String strDbAlialNetServiceName = "jdbc:oracle:thin:@";
					url = strDbAlialNetServiceName + strDbAlias;
				}
				strUpgradeFileName = getDeltaSchemaFile(strenRoleHome + File.separator
						+ OracleConfigConst.ORACLE_SQL_FILE_PATH);
				strUpgradeFunctionName = getDeltaFunctionsFile(strenRoleHome
						+ File.separator
						+ OracleConfigConst.ORACLE_SQL_FILE_PATH);
			} else if (strDbType.equalsIgnoreCase("MS SQL SERVER")) {
				url = "jdbc:JSQLConnect://" + strDbIp + ":" + strDbPort
						+ "/database=" + strDbName;
				System.out.println("----- SQL server URL: " + url);
				strUpgradeFileName = getDeltaSchemaFile(strenRoleHome + File.separator
						+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH);
				strUpgradeFunctionName = getDeltaFunctionsFile(strenRoleHome
						+ File.separator
						+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH);
			} else if (strDbType.equalsIgnoreCase("DB2")) {
				url = "jdbc:db2:" + strDbName;
				System.out.println("----- DB2 server URL: " + url);
				strUpgradeFileName = getDeltaSchemaFile(strenRoleHome + File.separator
						+ OracleConfigConst.DB2_DDL_FILE_PATH);
				strUpgradeFunctionName = getDeltaFunctionsFile(strenRoleHome
						+ File.separator
						+ OracleConfigConst.DB2_DDL_FILE_PATH);
			}
			System.out.println("----- DB type is  -> " + strDbType);
			System.out.println("----- DB URL is   -> " + url);
			System.out.println("----- DB user is  -> " + strDbUser);
			System.out.println("----- DB alias is -> " + strDbAlias);
			System.out.println("----- delta schema File Name is -> "
					+ strUpgradeFileName);
			System.out.println("----- Test Connection......");
			boolean bConnected = false;
			bConnected = DBTester.databaseConnectionTest(url, strDbType
					.toUpperCase(), strDbAlias, strDbUser, strUserPassword,
					isSilent);
			if (bConnected) {
				System.out.println("----- Successful to connect to database.");
				boolean bHasTables = DBTester.hasTables(url, strDbUser,
						strUserPassword);
				// Without existing tables there is nothing to upgrade, so only a message is shown.
				if (bHasTables) {
					if (strUpgradeFileName != null)
						bRet = upgradeRdbms(url, strDbUser, strUserPassword,
								strUpgradeFileName);
					if (strUpgradeFunctionName != null)
						bRet = upgradeRdbmsFunctions(url, strDbUser, strUserPassword,
								strUpgradeFunctionName);
					// conditional upgrades
					if (oldVersion < 4.6f) {
						// Old versions below 4.6 need the work item migration first, then the
						// reporting data upgrade on a separate connection.
						System.out.println(" JPanelRdbmsConfig .. DB Upgrade for Workitem Migration");
						// Upgrade for Workitem Migration
						DBUpgradeTo46 DBUpgrade = new DBUpgradeTo46(url, strDbUser, strUserPassword);
						DBUpgrade.upgrade();

						// Upgrade the reporting data
						Connection con = null;
						try {
							con = DriverManager
									.getConnection(url, strDbUser, strUserPassword);
							// With auto-commit off, the report upgrade, views and custom report
							// inserts commit together. Any exception rolls them back and clears
							// the result flag.
							con.setAutoCommit(false);
							UpgradeReports upgradeReports = new UpgradeReports(con);
							upgradeReports.upgrade();
							Helper.createReportingViews(con);
							// Custom reports are inserted only when the out-of-box reports are
							// absent, so an existing set is not inserted a second time.
							if (!upgradeReports.areOutofBoxReportsPresent()) {
								insertCustomReports(con);
							}
							con.commit();
						} catch (Exception e) {
							if (con != null) {
								try {
									con.rollback();
								} catch (SQLException se) {
									System.out.println("----- Reporting data Rollback failed: " + se.getMessage());
								}
							}
							e.printStackTrace();
							bRet = false;
						} finally {
							if (con != null) {
								try {
									con.close();
								} catch (SQLException e) {
								}
								con = null;
							}
						}
					}
				} else { // !bHasTables
					promptMessage(isSilent, frame,
							Config.getErrorMessage(DB_TABLE_EXIST_CANNOT_UPDATE_SCHEMA),
							Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}

		} catch (Exception e){
				e.printStackTrace();
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				promptMessage(isSilent, this, e, strTitle,
						JOptionPane.INFORMATION_MESSAGE);
		}
		return bRet;
	}

	/**
	 * Runs each statement of the delta file as the product user. A failure is handled by the
	 * statement's first word: DROP is logged and skipped, CREATE shows a dialog unless the vendor
	 * code marks an existing object, ALTER and UPDATE show a dialog and continue. Anything else
	 * aborts with a dialog and false. Example: a CREATE failing with code -601 under the DB2 type
	 * continues without a dialog.
	 */
	private boolean upgradeRdbms(String url, String enroleUser,
			String enrolePwd, String deltaSchemaFile) {
		System.out.println("in JPanelRdbmsConfig.upgradeRdbms");
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, enroleUser, enrolePwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(deltaSchemaFile);
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL statement: " + sql);
					try {
						stat.execute(sql);
					} catch (SQLException sqle) {
						if (sql.toLowerCase().startsWith("drop")) {
							System.out.println("----- Drop statement failed: "
									+ sqle.getMessage());
							continue;
						} else if (sql.toLowerCase().startsWith("create")) {
							System.out.println("----- create statement failed: "
									+ sqle.getMessage());
							String strTitle = Config.getLabel(MESSAGE_TITLE);

							int vendorErrorCode = sqle.getErrorCode();
							if (!isErrorTypeIdenticalObject(vendorErrorCode))
								promptMessage(isSilent, this, sqle.toString(), strTitle,
										JOptionPane.INFORMATION_MESSAGE);

							continue;
						} else if (sql.toLowerCase().startsWith("alter")) {
							System.out
									.println("----- alter statement failed: "
											+ sqle.getMessage());
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, sqle.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							continue;
						} else if (sql.toLowerCase().startsWith("update")) {
							System.out
									.println("----- update statement failed: "
											+ sqle.getMessage());
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, sqle.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							continue;
						} else {
							throw sqle;
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Runs a '!'-separated functions file. A failure is ignored when "drop" appears anywhere in
	 * the lower-cased statement; any other failure aborts with a dialog and false.
	 */
	private boolean upgradeRdbmsFunctions(String url, String enroleUser,
			String enrolePwd, String deltaFunctionsFile) {
		System.out.println("in JPanelRdbmsConfig.upgradeRdbmsFunctions");
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, enroleUser, enrolePwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(deltaFunctionsFile, "!");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL statement: " + sql);
					try {
						stat.execute(sql);
					} catch (SQLException sqle) {
						sqle.printStackTrace();
						if (sql.toLowerCase().indexOf("drop") >= 0) {
						} else {
							throw sqle;
						}
					}
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	private boolean existUpgradeFile(String indicatorFileName) {
		String strFilePathName = strenRoleHome + File.separator + "data"
				+ File.separator + indicatorFileName;
		File fileTest = new File(strFilePathName);
		boolean bRet;
		if (fileTest.exists()) {
			bRet = true;
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Copies the launcher's system properties into fields. For an upgrade it also reads
	 * OLD_VERSION, OLD_FIXPACK and bin/upgrade.properties. Null text values are replaced with
	 * defaults only at the end of the method.
	 */
	private void getAllSystemProperties() {
		strLineSeparator = System.getProperty("line.separator");
		strJdbcDriverType = System.getProperty("JDBC_DRIVER_TYPE");
		strOsArch = System.getProperty("os.arch");
		strOsName = System.getProperty("os.name");
		strUpgrade = System.getProperty("UPGRADE");
		strIsInstallUpgrade = System.getProperty("INSTALL_UPGRADE");
		appServerType = System.getProperty("APP_SERVER_TYPE");
		itimDomainHome = System.getProperty("ITIM_DOMAIN_HOME");

		// IS_SILENT enables silent mode only for "true" in any letter case, and RESPONSE_FILE is
		// read only in that mode.
		String strIsSilent = System.getProperty("IS_SILENT");
		if (strIsSilent != null && strIsSilent.length() > 0) {
			isSilent = new Boolean(strIsSilent).booleanValue();
		}
		if (isSilent) {
			responseFile = System.getProperty("RESPONSE_FILE");
		}

		try {
			// Version details are loaded only when UPGRADE is "YES" in any letter case. An
			// exception here, such as a non-numeric OLD_FIXPACK, is printed and leaves the version
			// fields at their defaults.
			if (strUpgrade.equalsIgnoreCase("YES")) {
				sOldVersion = System.getProperty("OLD_VERSION");
				oldVersion = GetEnroleReleaseVersion.convertStringToFloat(sOldVersion);
				if (System.getProperty("OLD_FIXPACK") != null)
					oldFixpackNumber = Integer.parseInt(System.getProperty("OLD_FIXPACK"));

				String upgradePropertiesFile = strenRoleHome + File.separator + "bin"
						+ File.separator + UPGRADE_PROPERTIES_FILE;
				if (new File(upgradePropertiesFile).exists()) {
					upgradeMappingProps = new Properties();
					upgradeMappingProps.load(new FileInputStream(upgradePropertiesFile));
					// minVersion goes through the same converter as OLD_VERSION, so the
					// constructor compares both on one scale.
					minUpgradeVersion = GetEnroleReleaseVersion
							.convertStringToFloat(upgradeMappingProps
									.getProperty("minVersion"));
					System.out.println("The minimum upgrade version is: "
							+ minUpgradeVersion);
				} else {
					promptMessage(isSilent, null, Config
							.getErrorMessage(PROPERTIES_FILE_NOT_FOUND,
									new String[] { upgradePropertiesFile }), Config
							.getLabel(MESSAGE_TITLE), JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("OS name: " + System.getProperty("os.name"));

		// Null text properties become empty strings, so later equals and indexOf calls on them do
		// not throw.
		if (strLineSeparator == null) {
			strLineSeparator = new String();
		}
		if (strJdbcDriverType == null) {
			strJdbcDriverType = new String();
		}
		if (strOsArch == null) {
			strOsArch = new String();
		}
		if (strOsName == null) {
			strOsName = new String();
		}
		if (strUpgrade == null) {
			strUpgrade = new String();
		}
		if (strIsInstallUpgrade == null) {
			strIsInstallUpgrade = new String();
		}

		// Without APP_SERVER_TYPE, the WEBLOGIC path is taken.
		if (appServerType == null) {
			appServerType = "WEBLOGIC";
		}
	}

	/**
	 * Configure Oracle or MS SQL Server or DB2 database.
	 * 
	 * @param dbType
	 *            The database type.
	 * @param dbName
	 *            The database name.
	 * @param enroleUser
	 *            The itim username.
	 * @param enrolePwd
	 *            The itim user password.
	 * @param isRetry
	 *            Set to "true" when the configuration may be retried.
	 * @return true -- database configuration is successful. false -- database
	 *         configuration is failed.
	 */
	private boolean configDatabase(String dbType, String url, String dbName,
			String adminUser, String adminPwd, String enroleUser,
			String enrolePwd, StringBuffer isRetry) {
		// For DB2 the product user's login is tested before anything runs, and a failed test is
		// marked retryable. The other types first put the product password into their admin script
		// through updateDbFiles, then run their own setup. An unknown type returns true without
		// doing anything.
		System.out.println("In JPanelRdbmsConfig.configDatabase");

		if (dbType.equalsIgnoreCase("DB2")) {
			if (DBTester.databaseConnectionTest(url, dbType.toUpperCase(),
					dbName, enroleUser, enrolePwd, isSilent))
				return configDB2(url, dbName, adminUser, adminPwd, enroleUser,
						enrolePwd, isRetry);
			else {
				isRetry.replace(0, isRetry.length(), "true");
				return false;
			}
		} else { // not DB2
			updateDbFiles(dbName, enroleUser, enrolePwd);
			if (dbType.equalsIgnoreCase("ORACLE")) {
				return configOracle(url, dbName, adminUser, adminPwd, enroleUser,
						enrolePwd, isRetry);
			} else if (dbType.equalsIgnoreCase("MS SQL SERVER")) {
				return configMssql(url, dbName, adminUser, adminPwd, enroleUser,
						enrolePwd, isRetry);
			} else { // not oracle or mssql or db2
				return true;
			}
		}
	}

	/**
	 * Builds the schema for the DB2 type in stages. As admin, it runs the buffer pool script and
	 * the platform's configuration and restart scripts, waits 2 seconds, then reconnects for the
	 * admin script. As the product user, it runs enrole.ddl and the '!'-separated functions file,
	 * then creates the reporting tables, views and custom reports. A message with SQL0601N and
	 * "identical to the existing name" is accepted at each step; other failures show a dialog and
	 * return false.
	 */
	private boolean configDB2(String url, String dbName, String adminUser,
			String adminPwd, String enroleUser, String enrolePwd,
			StringBuffer isRetry) {
		System.out.println("In JPanelRdbmsConfig.configDB2");
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(strenRoleHome
					+ File.separator + OracleConfigConst.DB2_DDL_FILE_PATH
					+ File.separator + "enrole_buffer_pool.sql");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String emsg = e.getMessage();
						if (emsg.indexOf("SQL0601N") >= 0
								&& emsg.indexOf("identical to the existing name") >= 0) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			// The admin connection is closed before the configuration and restart scripts run, and
			// reopened after the pause below.
			con.close();
			// update db2 cfg
			System.out.println("--->> system OS Arch is -->> " + strOsArch);
			System.out.println("--->> system OS Name is -->> " + strOsName);
			// On Windows the .cmd scripts are used. Every other platform runs the .sh scripts
			// through sh.
			if (strOsName.startsWith("Windows")) { // windows
				String[] updateCfg = new String[5];
				updateCfg[0] = strenRoleHome + File.separator
						+ OracleConfigConst.ORACLE_CONFIG_CMD_FILE_PATH
						+ File.separator + "updateDB2Cfg.cmd";
				updateCfg[1] = dbName;
				updateCfg[2] = adminUser;
				updateCfg[3] = adminPwd;
				updateCfg[4] = strenRoleHome + File.separator
						+ OracleConfigConst.ORACLE_CONFIG_CMD_FILE_PATH;
				// A failed configuration script is only logged and a failed restart only shows a
				// message; setup continues either way.
				if (!execWinScript(updateCfg)) {
					System.out.println("--->> Update Db2 cfg failed.");
				}
				// restart db2 database
				String[] restartCommand = new String[4];
				restartCommand[0] = strenRoleHome + File.separator
						+ OracleConfigConst.ORACLE_CONFIG_CMD_FILE_PATH
						+ File.separator + "restartDB2Database.cmd";
				restartCommand[1] = dbName;
				restartCommand[2] = adminUser;
				restartCommand[3] = adminPwd;
				if (!execWinScript(restartCommand)) {
					promptMessage(isSilent, this, Config
							.getErrorMessage(RESTART_DB2_FAILED,
									new Object[] { dbName }),
							Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			} else { // UNIX/LINUX
				String[] updateCfg = new String[5];
				updateCfg[0] = "sh";
				updateCfg[1] = strenRoleHome
						+ File.separator
						+ OracleConfigConst.ORACLE_CONFIG_SHELL_FILE_PATH
						+ File.separator + "updateDB2Cfg.sh";
				updateCfg[2] = dbName;
				updateCfg[3] = adminUser;
				updateCfg[4] = adminPwd;
				if (!execUnixScript(updateCfg)) {
					System.out.println("--->> Update Db2 cfg failed.");
				}

				// restart db2 database
				String[] restartCommand = new String[5];
				restartCommand[0] = "sh";
				restartCommand[1] = strenRoleHome
						+ File.separator
						+ OracleConfigConst.ORACLE_CONFIG_SHELL_FILE_PATH
						+ File.separator + "restartDB2Database.sh";
				restartCommand[2] = dbName;
				restartCommand[3] = adminUser;
				restartCommand[4] = adminPwd;
				if (!execUnixScript(restartCommand)) {
					promptMessage(isSilent, this, Config
							.getErrorMessage(RESTART_DB2_FAILED,
									new Object[] { dbName }),
							Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				}
			}

			// wait 2 seconds before reconnecting
			Thread.sleep(2000);
			// If the database is not yet accepting connections, getConnection throws, and the
			// outer catch reports the error and returns false.
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			stat = con.createStatement();
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.DB2_DDL_FILE_PATH + File.separator
					+ "enrole_admin.sql");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String emsg = e.getMessage();
						// In the admin script, SQL0647N with "Bufferpool" and SQL0968C with "file
						// system is full" show advice and set isRetry, so the interactive flow
						// lets the user try again. Any other error ends without a retry.
						if (emsg.indexOf("SQL0601N") >= 0
								&& emsg.indexOf("identical to the existing name") >= 0) {
							// ok
						} else if ((emsg.indexOf("SQL0647N") >= 0 && emsg
								.indexOf("Bufferpool") >= 0)) {
							promptMessage(isSilent, this, e.toString()
									+ "\n"
									+ Config.getMessage(CLOSE_DB2_CONTROL_CENTER),
									Config.getLabel(MESSAGE_TITLE),
									JOptionPane.INFORMATION_MESSAGE);
							isRetry.replace(0, isRetry.length(), "true");
							return false;
						} else if ((emsg.indexOf("SQL0968C") >= 0 && emsg
								.indexOf("file system is full") >= 0)) {
							promptMessage(isSilent, this, e.toString()
									+ "\n "
									+ Config.getMessage(CLEAN_UP_SPACE,
											new String[] { strenRoleHome
													+ File.separator
													+ OracleConfigConst.DB2_DDL_FILE_PATH
													+ File.separator }),
									Config.getLabel(MESSAGE_TITLE),
									JOptionPane.INFORMATION_MESSAGE);
							isRetry.replace(0, isRetry.length(), "true");
							return false;
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			con.close();

			// The remaining scripts run as the product user, so the objects they create belong to
			// that user.
			con = DriverManager.getConnection(url, enroleUser, enrolePwd);
			stat = con.createStatement();
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.DB2_DDL_FILE_PATH + File.separator
					+ "enrole.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String emsg = e.getMessage();
						if (emsg.indexOf("SQL0601N") >= 0
								&& emsg.indexOf("identical to the existing name") >= 0) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.DB2_DDL_FILE_PATH + File.separator
					+ "enrole_functions.ddl", "!");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String emsg = e.getMessage();
						if (emsg.indexOf("SQL0601N") >= 0
								&& emsg.indexOf("identical to the existing name") >= 0) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			// Add the reporting tables
			createReportingRelatedDataTables(con);
			// Add the Reporting views
			Helper.createReportingViews(con);
			insertCustomReports(con);
			con.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Runs the admin script as the admin user, accepting errors whose text contains ORA-01543 or
	 * ORA-01920. As the product user it then runs jms.ddl, enrole.ddl and the '!'-separated
	 * functions file, where any failure aborts, and finally creates the reporting tables, views
	 * and custom reports. A message containing ORA-01017 marks the failure retryable.
	 */
	private boolean configOracle(String url, String dbName, String adminUser,
			String adminPwd, String enroleUser, String enrolePwd,
			StringBuffer isRetry) {
		System.out.println("In JPanelRdbmsConfig.configOracle");
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(strenRoleHome
					+ File.separator + OracleConfigConst.ORACLE_SQL_FILE_PATH
					+ File.separator + "enrole_admin.sql");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String msg = e.getMessage();
						if ((msg.indexOf("ORA-01543") >= 0)
								|| (msg.indexOf("ORA-01920") >= 0)) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}

					}
				}
			}
			con.close();
			con = DriverManager.getConnection(url, enroleUser, enrolePwd);
			stat = con.createStatement();
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.ORACLE_SQL_FILE_PATH + File.separator
					+ "jms.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL: " + sql);
					stat.execute(sql);
				}
			}
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.ORACLE_SQL_FILE_PATH + File.separator
					+ "enrole.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL: " + sql);
					stat.execute(sql);
				}
			}
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.ORACLE_SQL_FILE_PATH + File.separator
					+ "enrole_functions.ddl", "!");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL: " + sql);
					stat.execute(sql);
				}
			}
			// Add the reporting tables
			createReportingRelatedDataTables(con);
			// Add the Reporting views
			Helper.createReportingViews(con);
			insertCustomReports(con);
			con.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage().indexOf("ORA-01017") >= 0) {
				isRetry.replace(0, isRetry.length(), "true"); // retry
			}
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Follows the same sequence as configOracle, over the MS SQL SERVER script directory. Admin
	 * script errors containing "already exists" are accepted, and a message containing "Login
	 * failed" marks the failure retryable.
	 */
	private boolean configMssql(String url, String dbName, String adminUser,
			String adminPwd, String enroleUser, String enrolePwd,
			StringBuffer isRetry) {
		System.out.println("In JPanelRdbmsConfig.configMssql");
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(strenRoleHome
					+ File.separator
					+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH + File.separator
					+ "enrole_admin.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String msg = e.getMessage();
						if (msg.indexOf("already exists") >= 0) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			con.close();
			con = DriverManager.getConnection(url, enroleUser, enrolePwd);
			stat = con.createStatement();
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH + File.separator
					+ "jms.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL: " + sql);
					stat.execute(sql);
				}
			}
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH + File.separator
					+ "enrole.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL: " + sql);
					stat.execute(sql);
				}
			}
			sqlStats = parseSQLStatements(strenRoleHome + File.separator
					+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH + File.separator
					+ "enrole_functions.ddl", "!");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					sql = (String) ite.next();
					System.out.println("----- SQL: " + sql);
					stat.execute(sql);
				}
			}

			// Add the reporting tables
			createReportingRelatedDataTables(con);
			// Add the Reporting views
			Helper.createReportingViews(con);
			insertCustomReports(con);
			con.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (e.getMessage().indexOf("Login failed") >= 0) {
				isRetry.replace(0, isRetry.length(), "true");
			}
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Drop the database tables and views depending on the database type.
	 * 
	 * @param dbType -
	 *            the database type.
	 * @param url -
	 *            the database JDBC URL.
	 * @param adminUser -
	 *            the admin user of the database.
	 * @param adminPwd -
	 *            the password of the admin user.
	 * @return true -- the drop is successful. false -- the drop failed.
	 */
	private boolean dropDatabase(String dbType, String url, String adminUser,
			String adminPwd) {
		// An unrecognised type is treated as already dropped.
		System.out.println("In JPanelRdbmsConfig.dropDatabase");
		if (dbType.equalsIgnoreCase("DB2")) {
			return dropDB2(url, adminUser, adminPwd);
		} else if (dbType.equalsIgnoreCase("ORACLE")) {
			return dropOracle(url, adminUser, adminPwd);
		} else if (dbType.equalsIgnoreCase("MS SQL SERVER")) {
			return dropMssql(url, adminUser, adminPwd);
		} else { // not oracle or mssql or db2
			return true;
		}
	}

	/**
	 * Drops the reporting staging tables listed in ENTITY_COLUMN before the schema itself is
	 * dropped. The owning schema is looked up in SYSIBM.SYSTABLES, and with no row nothing is
	 * dropped. Each multi-valued column names one table; each single-valued table also has user_,
	 * user_super_ and user_self_ companions. Example: owner ITIM and table ERPERSON drop
	 * ITIM.ERPERSON, ITIM.user_ERPERSON, ITIM.user_super_ERPERSON and ITIM.user_self_ERPERSON.
	 * Query errors are only printed.
	 */
	private void deleteStagedData(Connection conn) {
		System.out.println("In JPanelRdbmsConfig.deleteStagedData");
		try {
			String user = null;
			String sqlQuery = null;
			Statement stmt = null;
			ResultSet rs = null;
			sqlQuery = "SELECT CREATOR FROM SYSIBM.SYSTABLES WHERE NAME='ENTITY_COLUMN'";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery);
			if (rs.next()) {
				user = rs.getString(1);
			} else {
				return;
			}
			System.out.println("----- user is " + user);

			// Only rows whose status is available, table_created or deleted_available have tables
			// to drop.
			sqlQuery = "SELECT "
					+ user
					+ ".ENTITY_COLUMN.TABLE_NAME FROM "
					+ user
					+ ".ENTITY_COLUMN WHERE "
					+ user
					+ ".ENTITY_COLUMN.MULTI_VALUED='Y' AND ((" + user
					+ ".ENTITY_COLUMN.AVAILABLE_FOR_REPORTING='available') OR ("
					+ user
					+ ".ENTITY_COLUMN.AVAILABLE_FOR_REPORTING='table_created') OR ("
					+ user
					+ ".ENTITY_COLUMN.AVAILABLE_FOR_REPORTING='deleted_available'))";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlQuery);
			Collection coll = new Vector();
			while (rs.next()) {
				coll.add(rs.getString(1));
			}
			rs.close();
			for (Iterator itr = coll.iterator(); itr.hasNext();) {
				String tabName = (String) itr.next();
				deleteTable(user + "." + tabName, conn);
			}

			// DISTINCT is needed because several single-valued columns share one table, which must
			// be dropped only once.
			sqlQuery = "SELECT DISTINCT "
					+ user
					+ ".ENTITY_COLUMN.TABLE_NAME FROM "
					+ user
					+ ".ENTITY_COLUMN WHERE "
					+ user
					+ ".ENTITY_COLUMN.MULTI_VALUED='N' AND ((" + user
					+ ".ENTITY_COLUMN.AVAILABLE_FOR_REPORTING='available') OR ("
					+ user
					+ ".ENTITY_COLUMN.AVAILABLE_FOR_REPORTING='table_created') OR ("
					+ user
					+ ".ENTITY_COLUMN.AVAILABLE_FOR_REPORTING='deleted_available'))";
			rs = stmt.executeQuery(sqlQuery);
			coll = new Vector();
			while (rs.next()) {
				coll.add(rs.getString(1));
			}
			rs.close();
			stmt.close();
			for (Iterator itr = coll.iterator(); itr.hasNext();) {
				String tabName = (String) itr.next();
				deleteTable(user + "." + tabName, conn);
				deleteTable(user + ".user_" + tabName, conn);
				deleteTable(user + ".user_super_" + tabName, conn);
				deleteTable(user + ".user_self_" + tabName, conn);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	/**
	 * A failed drop, for example of a table that does not exist, is printed and swallowed so the
	 * remaining drops go on. Only errors from createStatement or close propagate.
	 */
	private void deleteTable(String tableName, Connection conn)
			throws SQLException {
		System.out.println("In JPanelRdbmsConfig.deleteTable");
		Statement stmt = conn.createStatement();
		String sqlQuery = "drop table " + tableName;
		System.out.println("----- SQL: " + sqlQuery);
		try {
			stmt.executeUpdate(sqlQuery);
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			System.out.println("----- drop table failed: " + sqle.getMessage());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * As admin: drop the reporting views, ignoring errors, then drop the staging tables. Then run
	 * enrole_drop.ddl, accepting errors with SQL0204N and "undefined name" and stopping with a
	 * dialog on any other.
	 */
	private boolean dropDB2(String url, String adminUser, String adminPwd) {
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			Statement stat = con.createStatement();
			String sql = null;
			try {
				Helper.dropReportingViews(con);
			} catch (SQLException e) {
			}
			deleteStagedData(con);
			Collection sqlStats = parseSQLStatements(strenRoleHome
					+ File.separator + OracleConfigConst.DB2_DDL_FILE_PATH
					+ File.separator + "enrole_drop.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						String emsg = e.getMessage();
						if (emsg.indexOf("SQL0204N") >= 0
								&& emsg.indexOf("undefined name") >= 0) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			return true;
		} catch (SQLException se) {
			se.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, se.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Runs enrole_drop.ddl as admin, accepting errors whose text contains ORA-01918 and stopping
	 * with a dialog on any other.
	 */
	private boolean dropOracle(String url, String adminUser, String adminPwd) {
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(strenRoleHome
					+ File.separator + OracleConfigConst.ORACLE_SQL_FILE_PATH
					+ File.separator + "enrole_drop.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();

						if (e.getMessage().indexOf("ORA-01918") >= 0) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			return true;
		} catch (SQLException se) {
			se.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, se.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Runs enrole_drop.ddl as admin. Errors whose text matches one of the listed phrases, such as
	 * "Invalid object name", are accepted; any other error stops with a dialog and false.
	 */
	private boolean dropMssql(String url, String adminUser, String adminPwd) {
		Connection con = null;
		try {
			con = DriverManager.getConnection(url, adminUser, adminPwd);
			Statement stat = con.createStatement();
			String sql = null;
			Collection sqlStats = parseSQLStatements(strenRoleHome
					+ File.separator
					+ OracleConfigConst.SQLSERVER_DDL_FILE_PATH + File.separator
					+ "enrole_drop.ddl");
			if (sqlStats != null) {
				Iterator ite = sqlStats.iterator();
				while (ite.hasNext()) {
					try {
						sql = (String) ite.next();
						System.out.println("----- SQL: " + sql);
						stat.execute(sql);
					} catch (SQLException e) {
						e.printStackTrace();
						if ((e.getMessage().indexOf("Cannot drop") >= 0 && e
								.getMessage().indexOf("does not exist") >= 0)
								|| (e.getMessage().indexOf("Could not drop login") >= 0 && e
										.getMessage().indexOf("currently logged in") >= 0)
								|| (e.getMessage().indexOf("Invalid object name") >= 0)
								|| (e
										.getMessage()
										.indexOf(
												"is aliased or mapped to a user in one or more database") >= 0)
								|| (e.getMessage().indexOf("is not a constraint") >= 0)) {
							// ok
						} else {
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e.toString(), strTitle,
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
					}
				}
			}
			return true;
		} catch (SQLException se) {
			se.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, se.toString(), strTitle,
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		} finally {
			if (con != null) {
				try {
					con.close();
				} catch (SQLException e) {
				}
				con = null;
			}
		}
	}

	/**
	 * Parse the SQL statements in a file into single ones.
	 * 
	 * @param sqlFile
	 *            a file of SQL statements separated by ';'.
	 * @return the single SQL statements.
	 */
	private Collection parseSQLStatements(String sqlFile) {
		System.out.println("In JPanelRdbmsConfig.parseSQLStatements");
		System.out.println("----- SQL file: " + sqlFile);
		Collection sqlStats = new Vector(5);
		String tmpString = TextFileManipulator.readDataFileIntoString(sqlFile);
		StringTokenizer tokens = new StringTokenizer(tmpString, ";");
		while (tokens.hasMoreTokens()) {
			String sql = tokens.nextToken();
			sql = sql.trim();
			if (sql != null && sql.length() > 0)
				if (!sql.equals(strLineSeparator))
					sqlStats.add(sql.trim());
		}
		return sqlStats;
	}

	private Collection parseSQLStatements(String sqlFile, String lineSeparator) {
		System.out.println("In JPanelRdbmsConfig.parseSQLStatements");
		System.out.println("----- SQL file: " + sqlFile);
		Collection sqlStats = new Vector(5);
		String tmpString = TextFileManipulator.readDataFileIntoString(sqlFile);
		StringTokenizer tokens = new StringTokenizer(tmpString, lineSeparator);
		while (tokens.hasMoreTokens()) {
			String sql = tokens.nextToken();
			sql = sql.trim();
			if (sql != null && sql.indexOf("/*") >= 0) {
				int idx = sql.indexOf("*/");
				if (idx <= 0) {
					return null;
				}
				sql = sql.substring(idx + 2);
			}
			if (sql.length() > 0) {
				if (!sql.equals(strLineSeparator))
					sqlStats.add(sql.trim());
			}
		}
		return sqlStats;
	}

	/**
	 * Runs the command array directly, without a shell. Standard output is read to the end before
	 * waiting, so the child cannot block on a full output pipe. Returns true only for exit code 0;
	 * launch failures and interruptions are printed and return false.
	 */
	private static boolean execWinScript(String[] commands) {
		System.out.println("----- executing " + commands[0]);
		boolean isSuccess = false;
		try {
			Process process = Runtime.getRuntime().exec(commands);

			BufferedReader inputStr = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String strTmpStr = new String();
			String strTmpInputStr = new String();
			// read the input stream line by line
			while ((strTmpStr = inputStr.readLine()) != null)
			{
				strTmpInputStr = strTmpInputStr + strTmpStr + "\n";
			}
			if (process.waitFor() == 0) {
				isSuccess = true;
			} else {
				System.out.println("----- Process exits abnormally.");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * Runs the command array ("sh" plus a script and its arguments) and returns true only for exit
	 * code 0; the child's output is not read.
	 */
	private static boolean execUnixScript(String[] commands) {
		System.out.println("----- executing " + commands[0]);
		boolean isSuccess = false;
		try {
			Process process = Runtime.getRuntime().exec(commands);
			if (process.waitFor() == 0) {
				isSuccess = true;
			} else {
				System.out.println("----- Process exits abnormally.");
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * Loading a driver class registers it with DriverManager, which the later getConnection calls
	 * rely on. A failure is shown but not thrown, so the caller goes on and its connection attempt
	 * fails instead.
	 */
	private void initJdbcDriver(String dbType) {
		try {
			if (dbType.equalsIgnoreCase("ORACLE")) {
				Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			} else if (dbType.equalsIgnoreCase("MS SQL SERVER")) {
				Class.forName("com.jnetdirect.jsql.JSQLDriver").newInstance();
			} else if (dbType.equalsIgnoreCase("DB2")) {
				Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, frame, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Same lookup rule as the other getters, applied to enRole.properties, and each lookup and
	 * each miss is logged.
	 */
	private String getenRoleProperty(String strPropertyName) {
		String str = "";
		System.out.println("----- getenRoleProperty -> " + strPropertyName);
		Integer index = (Integer) hashtableenRolePropertiesIndex
				.get(strPropertyName);
		if (index == null) {
			str = null;
			System.out.println("----- getenRoleProperty -> not found property !!!");
		} else {
			String prop = ((StringBuffer) vectorenRolePropertiesFileBuffer
					.elementAt(index.intValue())).toString();
			int propValueStart = prop.indexOf("=") + 1;
			str = prop.substring(propValueStart, prop.length());
		}
		return str;
	}

	/**
	 * Looks up values in enRole.bak; these supply the encryption settings and flags of the
	 * previous install.
	 */
	private String getenRoleBakProperty(String strPropertyName) {
		String str = "";
		Integer index = (Integer) hashtableenRoleBakPropertiesIndex
				.get(strPropertyName);
		if (index == null) {
			str = null;
		} else {
			String prop = ((StringBuffer) vectorenRoleBakPropertiesFileBuffer
					.elementAt(index.intValue())).toString();
			int propValueStart = prop.indexOf("=") + 1;
			str = prop.substring(propValueStart, prop.length());
		}
		return str;
	}

	/**
	 * Loads enRole.bak by the same line-buffer rules as the other readers; if the file cannot be
	 * read, every backup lookup returns null.
	 */
	private void readenRoleBakProperties() {
		System.out.println("in JPanelRdbmsConfig.readenRoleBakProperties ");
		String strPathPlusFileName = strenRoleHome + File.separator + "data"
				+ File.separator + "enRole.bak";
		try {
			FileReader fr = new FileReader(strPathPlusFileName);
			LineNumberReader lr = new LineNumberReader(fr);
			String line = null;

			// Counters
			int index = hashtableenRoleBakPropertiesIndex.size();

			while ((line = lr.readLine()) != null) {
				String strOriginalLine = new String(line);
				line = line.trim();
				boolean bIsComment = line.startsWith("#");
				int propEnd = line.indexOf("=");

				if (bIsComment != true) {
					if (propEnd != -1) {
						try {
							String propertyName = line.substring(0, propEnd);
							hashtableenRoleBakPropertiesIndex.put(propertyName, new Integer(
									index));
						} catch (NullPointerException e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}

				vectorenRoleBakPropertiesFileBuffer.add(new StringBuffer(
						strOriginalLine));
				// Increment the index.
				index++;
			}
			lr.close();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Loads enRole.properties the same way; its values supply the current encryption settings and
	 * the application server system user.
	 */
	private void readenRoleProperties() {
		System.out.println("in JPanelRdbmsConfig.readenRoleProperties ");
		String strPathPlusFileName = strenRoleHome + File.separator + "data"
				+ File.separator + "enRole.properties";
		try {
			FileReader fr = new FileReader(strPathPlusFileName);
			LineNumberReader lr = new LineNumberReader(fr);
			String line = null;

			// Counters
			int index = hashtableenRolePropertiesIndex.size();

			while ((line = lr.readLine()) != null) {
				String strOriginalLine = new String(line);
				line = line.trim();
				boolean bIsComment = line.startsWith("#");
				int propEnd = line.indexOf("=");

				if (bIsComment != true) {
					if (propEnd != -1) {
						try {
							String propertyName = line.substring(0, propEnd);
							hashtableenRolePropertiesIndex.put(propertyName, new Integer(
									index));
						} catch (NullPointerException e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						} catch (Exception e) {
							e.printStackTrace();
							String strTitle = Config.getLabel(MESSAGE_TITLE);
							promptMessage(isSilent, this, e, strTitle,
									JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
				// Always add the line.
				vectorenRolePropertiesFileBuffer.add(new StringBuffer(strOriginalLine));
				// Increment the index.
				index++;
			}
			lr.close();
			fr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception e) {
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Get the name of the file storing SQL scripts for the upgrade from the
	 * upgrade.properties file. The old version and fix pack number are read from
	 * a system property. If no file is defined for the fix pack, the one at the
	 * closest prior fix pack, then the one at the version level, is used.
	 * 
	 * @return - - the file name, or null if no upgrade SQL file defined for the
	 *         versions.
	 */
	private String getDeltaSchemaFile(String path) {
		// Example with old version "4.5" and fix pack 3: the key "DB;V4.5;FP3" is tried first. If
		// it is absent, keys containing "DB;V4.5" with an FP number below 3 are scanned and the
		// highest wins, so FP1 and FP2 give "DB;V4.5;FP2"; if none is above 0, "DB;V4.5" is used.
		// Without a fix pack number only "DB;V4.5" is tried. An empty or missing value returns
		// null.
		System.out.println("in getDeltaSchemaFile() ");
		if (upgradeMappingProps != null) {
			String deltaFile = null;
			String keyWithVersionOnly = DB_UPGRADE_MAPPING_PREFIX + ";"
					+ VERSION_PREFIX + sOldVersion;
			String key = "";
			if (oldFixpackNumber > 0) {
				key = keyWithVersionOnly + ";" + FP_PREFIX + oldFixpackNumber;
				System.out.println("----- Database upgrade mapping key: " + key);
				deltaFile = upgradeMappingProps.getProperty(key);
				if (deltaFile == null) {
					// try to find the one at the prior fixpack level
					System.out
							.println("----- No delta file defined for the fixpack. Try the one at the prior fixpack level.");
					int closestFixPackNum = -1;
					for (Enumeration enumeration = upgradeMappingProps.keys(); enumeration
							.hasMoreElements();) {
						String theKey = (String) enumeration.nextElement();
						if (theKey.indexOf(keyWithVersionOnly) >= 0) {
							int startIdx = theKey.indexOf(FP_PREFIX);
							if (startIdx >= 0) {
								String sFixPack = theKey.substring(startIdx
										+ FP_PREFIX.length());
								int iFixPack;
								try {
									// A key whose text after "FP" is not an integer is printed and
									// ignored.
									iFixPack = Integer.parseInt(sFixPack);
									if (iFixPack > closestFixPackNum
											&& iFixPack < oldFixpackNumber) {
										closestFixPackNum = iFixPack;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					if (closestFixPackNum > 0) {
						key = keyWithVersionOnly + ";" + FP_PREFIX
								+ closestFixPackNum;
						System.out
								.println("----- Use the delta file defined at the prior fixpack level: "
										+ key);
						deltaFile = upgradeMappingProps.getProperty(key);
					} else {
						System.out
								.println("----- No delta file defined for any prior fix pack at the same version level. Try the one at the version level: "
										+ keyWithVersionOnly);
						deltaFile = upgradeMappingProps.getProperty(keyWithVersionOnly);
					}
				}
			} else {
				key = keyWithVersionOnly;
				System.out.println("Database upgrade mapping key: " + key);
				deltaFile = upgradeMappingProps.getProperty(key);
			}

			if (deltaFile != null && deltaFile.length() > 0) {
				return path + File.separator + deltaFile;
			}
		}
		return null;
	}

	/**
	 * No delta functions file is used for the upgrade.
	 * 
	 * @return always null.
	 */
	private String getDeltaFunctionsFile(String path) {
		return null;
	}

	/**
	 * Returns each entity that has at least one ENTITY_COLUMN row marked 'table_dropped';
	 * createReportingRelatedDataTables then rebuilds these entities' tables.
	 */
	private Collection getDistinctReportingEntities(Connection conn) throws SQLException
	{
		String sqlQuery = "SELECT distinct ENTITY_COLUMN.ENTITY_NAME from ENTITY_COLUMN";
		sqlQuery = sqlQuery + " WHERE ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'table_dropped'";
		Collection resultColl = new Vector();
		Statement statement = conn.createStatement();
		try 
		{
			System.out.println("In getDistinctReportingEntities");
			ResultSet resultSet = statement.executeQuery(sqlQuery);
			try	
			{
				while (resultSet.next())
				{
					resultColl.add(resultSet.getString(1));
				}
			}
			finally 	
			{
				try 
				{
					resultSet.close();
				} 
				catch (Throwable t) 
				{}
			}
		}
		finally 
		{
			try 
			{
				statement.close();
			} 
			catch (Throwable t) 
			{}
		}
		return resultColl;
	}
	
	/**
	 * Returns ColumnWrapper objects for the entity's 'table_dropped' columns other than the DN
	 * attribute. With multivalued true it keeps only columns whose MULTI_VALUED is "Y"; with
	 * false, all the others.
	 */
	private Collection getColumns(String entity, Connection conn, boolean multivalued) throws SQLException
	{
		System.out.println("In getColumns");
		Collection results = new Vector();
		String sqlQuery = "SELECT ENTITY_COLUMN.COLUMN_NAME, ENTITY_COLUMN.TABLE_NAME, " +
			"ENTITY_COLUMN.ATTRIBUTE_NAME, ENTITY_COLUMN.MULTI_VALUED, ENTITY_COLUMN.AVAILABLE_FOR_REPORTING from " +
			"ENTITY_COLUMN where ENTITY_COLUMN.ENTITY_NAME = ? AND " + 
				"ENTITY_COLUMN.ATTRIBUTE_NAME <> 'DN' AND " +
				"ENTITY_COLUMN.AVAILABLE_FOR_REPORTING = 'table_dropped'" ;
		
		PreparedStatement statement = conn.prepareStatement(sqlQuery);
		try 
		{
			System.out.println("In getColumns: " + sqlQuery + " " + entity);
			statement.setString(1, entity);
			ResultSet resultSet = statement.executeQuery();
			try	
			{
				String parentTableName = "";
				while (resultSet.next())
				{
					String colName = resultSet.getString(1);
					String tabName = resultSet.getString(2);
					String attrName = resultSet.getString(3);
					boolean mvvalue = resultSet.getString(4).equals("Y") ? true : false;
					if (mvvalue == multivalued)
					{
						ColumnWrapper colWrapper = new ColumnWrapper(tabName, colName, entity, attrName, mvvalue);
						System.out.println("In getColumns: " + colWrapper.toString());
						results.add(colWrapper);
					}
				}
			}
			finally 	
			{
				try 
				{
					resultSet.close();
				} 
				catch (Throwable t) 
				{}
			}
		}
		finally 
		{
			try 
			{
				statement.close();
			} 
			catch (Throwable t) 
			{}
		}
		return results;
	}
	
	/**
	 * For each entity from getDistinctReportingEntities: create one table per multi-valued column,
	 * then one main table for the single-valued columns, then user_, user_super_ and user_self_
	 * companions with a SMALLINT column per attribute. Finally the entity's rows are marked
	 * 'table_created'. Any SQL failure propagates to the caller, which reports it.
	 */
	private void createReportingRelatedDataTables(Connection con) throws SQLException
	{
		System.out.println("In createReportingRelatedTables");
		Statement stmt = con.createStatement();
		Collection entities = getDistinctReportingEntities(con);
		System.out.println("In createReportingRelatedTables: " + entities.toString());
		Iterator itr = entities.iterator();
		while (itr.hasNext())
		{
			String entity = (String)itr.next();
			System.out.println("In createReportingRelatedTables: for "+ entity);
			Collection columnsMV = getColumns(entity, con, true);
			Iterator columnItr = columnsMV.iterator();
			while (columnItr.hasNext())
			{
				ColumnWrapper column = (ColumnWrapper)columnItr.next();
				int sz = 255;
				String str = Helper.getStageSubstring(column.getColumnName(),sz);
				// Example: a multi-valued column stored in table ERMV gives "CREATE TABLE ERMV (DN
				// VARCHAR(255) NOT NULL, <staged column>)". The column definition comes from
				// Helper.getStageSubstring with size 255.
				String sql = "CREATE TABLE " + column.getTableName() + " (DN VARCHAR(255) NOT NULL, " + str + ")";
				System.out.println("In createReportingRelatedTables: " + sql );
				stmt.executeUpdate(sql);
			}
			
			String tableName = null;
			Collection columnsSV = getColumns(entity, con, false);
			columnItr = columnsSV.iterator();
			// The first single-valued column's table names the shared main table. With no
			// single-valued columns, neither the main table nor its three companions is created.
			if (columnItr.hasNext())
			{
				ColumnWrapper column = (ColumnWrapper)columnItr.next();
				tableName = column.getTableName();	
			}
			if (tableName != null)
			{
				String sqlQuery = 
					"create table " +tableName+"(DN VARCHAR("+255+") NOT NULL, "+
				    "CONTAINERDN VARCHAR("+255+") NOT NULL, "+
				    "SUPERVISOR VARCHAR("+255+") " ;
				
				if( Helper.customClassToBeStaged( entity ) )
					sqlQuery += ", TARGETCLASS VARCHAR(100) NOT NULL ";

				columnItr = columnsSV.iterator();
				while (columnItr.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper)columnItr.next();
					String str = Helper.getStageSubstring(column.getColumnName(),255);
					sqlQuery = sqlQuery + ", " + str;	
				}
				sqlQuery = sqlQuery +")";
				System.out.println("In createReportingRelatedTables: " + sqlQuery);
				stmt.executeUpdate(sqlQuery);

				String integerType = "SMALLINT";
				// columns is the same collection as columnsMV, so addAll extends that list. The
				// combined list gives each companion table one SMALLINT column per attribute,
				// multi- and single-valued.
				Collection columns = columnsMV;
				columns.addAll(columnsSV);
				Iterator itrColumns = columns.iterator();
				sqlQuery = "create table user_"+tableName+"("+
					"USERDN VARCHAR("+255+") NOT NULL, "+
					"ENTITYDN VARCHAR("+255+") NOT NULL, "+
					"FILTER VARCHAR("+255+") NOT NULL, "+
					"SQLFILTER VARCHAR("+2192+")" ;
				
				if( Helper.customClassToBeStaged( entity ) )
					sqlQuery += ", TARGETCLASS VARCHAR(100) NOT NULL";

				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper)itrColumns.next();
					String str = column.getColumnName();
					sqlQuery = sqlQuery + ", " + str + " " + integerType;
				}
				sqlQuery = sqlQuery +")";
				System.out.println("In createReportingRelatedTables: " + sqlQuery);
				stmt.executeUpdate(sqlQuery);

				itrColumns = columns.iterator();
				sqlQuery = "create table user_super_"+tableName+"("+
					"USERDN VARCHAR("+255+") NOT NULL, "+
					"ENTITYDN VARCHAR("+255+") NOT NULL, "+
					"ISSUPERVISOR VARCHAR(1) NOT NULL, "+
					"FILTER VARCHAR("+255+") NOT NULL, "+
					"SQLFILTER VARCHAR("+2192+")" ;
				
				if( Helper.customClassToBeStaged( entity ) )
					sqlQuery += ", TARGETCLASS VARCHAR(100) NOT NULL";

				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper)itrColumns.next();
					String str = column.getColumnName();
					sqlQuery = sqlQuery + ", " + str + " " + integerType;
				}
				sqlQuery = sqlQuery +")";
				System.out.println("In createReportingRelatedTables: " + sqlQuery);
				stmt.executeUpdate(sqlQuery);

				itrColumns = columns.iterator();
				sqlQuery = "create table user_self_"+tableName+"("+
					"USERDN VARCHAR("+255+") NOT NULL, "+
					"ENTITYDN VARCHAR("+255+") NOT NULL, "+
					"FILTER VARCHAR("+255+") NOT NULL, "+
					"SQLFILTER VARCHAR("+2192+")" ;
				
				if( Helper.customClassToBeStaged( entity ) )
					sqlQuery += ", TARGETCLASS VARCHAR(100) NOT NULL";

				while (itrColumns.hasNext())
				{
					ColumnWrapper column = (ColumnWrapper)itrColumns.next();
					String str = column.getColumnName();
					sqlQuery = sqlQuery + ", " + str + " " + integerType;
				}
				sqlQuery = sqlQuery +")";
				System.out.println("In createReportingRelatedTables: " + sqlQuery);
				stmt.executeUpdate(sqlQuery);	
			}
			
			// Switching the status to 'table_created' keeps a later run from selecting this entity
			// again.
			String sql = "UPDATE ENTITY_COLUMN set AVAILABLE_FOR_REPORTING='table_created' " +
				"WHERE AVAILABLE_FOR_REPORTING='table_dropped' AND ENTITY_NAME = ?";
			System.out.println("In createReportingRelatedTables: " + sql + " " + entity);
			PreparedStatement updateStmt = con.prepareStatement(sql);
			try
			{
				updateStmt.setString(1, entity);
				updateStmt.executeUpdate();
			}
			finally
			{
				updateStmt.close();
			}
		}
		try 
		{
			stmt.close();
			stmt = null;
		} 
		catch (SQLException sqle) 
		{}

	}
	
	/**
     * For adding the non-editable report information. These entries will be 
     * used while mapping the Non-editable reports.
     * @param con - the database connection
     */
    private void addNonEditableReport(Connection con) throws SQLException{
        
        // Inserts three fixed reports with IDs 14, 20 and 21, rebinding all nine parameters before
        // each executeUpdate. insertCustomReports maps columns to these same IDs, so the numbers
        // must stay in step.
        String queryString =
            "INSERT INTO REPORT "                    
            + "(ID, TITLE, TYPE, AUTHOR, REPORT_SIZE, STYLESHEET_NAME, EDITABLE, REPORTCATEGORY, REPORTSUBTYPE) "
            + "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        PreparedStatement stmt = con.prepareStatement(queryString);

        try 
        {
          //for "Access Control Information" Report
          stmt.setInt(1, 14);
          stmt.setString(2, "accessControlInformation");
          stmt.setString(3, "Designer");
          stmt.setString(4, "System Administrator");
          stmt.setInt(5, 0);
          stmt.setString(6, "standard");
          stmt.setString(7, "N");
          stmt.setString(8, "accessReports");
          stmt.setString(9, "outofbox");
          
          stmt.executeUpdate();
       
          // for Service Reports
          stmt.setInt(1, 20);
          stmt.setString(2, "reconciliationStatistics");
          stmt.setString(3, "Designer");
          stmt.setString(4, "System Administrator");
          stmt.setInt(5, 0);
          stmt.setString(6, "standard");
          stmt.setString(7, "N");
          stmt.setString(8, "serviceReports");
          stmt.setString(9, "outofbox");
          
          stmt.executeUpdate();

          // for Audit Events
          stmt.setInt(1, 21);
          stmt.setString(2, "auditEvents");
          stmt.setString(3, "Designer");
          stmt.setString(4, "System Administrator");
          stmt.setInt(5, 0);
          stmt.setString(6, "standard");
          stmt.setString(7, "N");
          stmt.setString(8, "customReports");
          stmt.setString(9, "outofbox");
          
          stmt.executeUpdate();

        }
        finally 
        {
	          try 
	          {
	              if (stmt != null) 
	              {
	                  stmt.close();
	                  stmt = null;
	              }
	          } 
	          catch (Throwable t) 
	          {}        
        }
    }
	
    /**
     * Inserts each template listed in extensions/examples/reports/custom/reports.txt and maps the
     * entity columns its query uses into COLUMN_REPORT. It then inserts the three fixed reports
     * and their column mappings. Exceptions, including a missing reports.txt, propagate to the
     * caller's transaction or error handling.
     */
    private void insertCustomReports(Connection con) throws IOException, InvalidReportColumnException, Exception 
    {
		String queryString =
        "INSERT INTO REPORT "                    
        + "(ID, TITLE, TYPE, AUTHOR, REPORT_SIZE, REPORT_DATA, STYLESHEET_NAME, EDITABLE, REPORTCATEGORY, REPORTSUBTYPE) "
        + "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    
    
		PreparedStatement stmt = con.prepareStatement(queryString);
		try 
		{
        	String dirPath = strenRoleHome + File.separator + "extensions"
             						+ File.separator + "examples" + File.separator
             						+ "reports" + File.separator + "custom";

        	Vector reportTemplates = getReportTemplates(dirPath, "Designer");
        	Iterator itrRepTemplates = reportTemplates.iterator();
        	while(itrRepTemplates.hasNext())
        	{
        		 AdhocReportTemplate reportTemplate = (AdhocReportTemplate) itrRepTemplates.next();
        		 if (reportTemplate == null)
        		 {	
        		 	continue;
        		 }
        		 // The XML is stored as UTF-8 bytes, and their count serves both as REPORT_SIZE
        		 // and as the stream length.
        		 byte[] report = reportTemplate.getXML().getBytes("UTF-8");
        		 addReport(reportTemplate, report, stmt);
        	    
        		 // The returned map must hold a Vector of column names for each entity, since
        		 // populateReportColumns casts every value to Vector.
        		 QueryParser qp = new QueryParser(reportTemplate.getReportXML().getQuery().toString());
        		 //  Get the entity-attribute pair from the report definition
        		 HashMap entityColumns = qp.getAllEntityColumns();
        		 populateReportColumns(reportTemplate.getId(), entityColumns, con);
        	}
		 
        	//built in report - the default report
        	addNonEditableReport(con);
        	//Reports for the access reporting
        	HashMap entityColumns = new HashMap();
        	// Column mappings for the fixed reports: each map entry pairs an entity name with the
        	// columns that report reads.
        	Vector columns = new Vector();
		 
        	//AccessControl Info::OrganizationalContainer-Name
        	columns.add("DN");
        	columns.add("name");
        	entityColumns.put("OrganizationalContainer", columns);
		 
        	populateReportColumns(14, entityColumns, con);
        
        	//SubServices Service report
        	entityColumns = new HashMap();
        	columns = new Vector();
        
        	columns.add("DN");
        	columns.add("erservicename");
        	entityColumns.put("Service", columns);
        	populateReportColumns(20, entityColumns, con);
        
        	//system audit events report
        	entityColumns = new HashMap();
        
        	//columns for the person table
        	columns = new Vector();
        	columns.add("DN");
        	columns.add("cn");
        	entityColumns.put("Person", columns);
		 
        	//columns for the account table
        	columns = new Vector();
        	columns.add("DN");
        	columns.add("owner");
        	columns.add("eruid");
        	entityColumns.put("Account", columns);
        
        	populateReportColumns(21, entityColumns, con);
	} 
	finally 
	{
		try	   
		{
			if (stmt != null) 
			{
				stmt.close();
				stmt = null;
			}
		} 
		catch (Throwable t) 
		{}
	}

    }

    /**
    * <P>
    * This method reads the report templates listed in reports.txt in the
    * specified directory
    * </P>
    * 
    * @param      - the directory of the report templates
    * @return     - a Vector of AdhocReportTemplate 
    */
    private Vector getReportTemplates(String dirPath, String type) throws IOException, InvalidReportColumnException, Exception 
    {
		String stylesheetName = "standard";
		
		Vector retval = new Vector();
		
		File file = new File(
				dirPath + File.separator + "reports.txt");
		BufferedReader br = new BufferedReader(
				new FileReader(file));
		String line = null;
		while ((line = br.readLine()) != null) 
		{
			if (line.trim().length() == 0)
				continue;
			StringTokenizer strtok = new StringTokenizer(
					line, "=");
			// Each line has the form "id=title,category,file". For example, "101=My
			// Report,customReports,my.xml" gives ID 101, that title and category, and the XML read
			// from my.xml in the same directory. A line missing a part throws
			// NoSuchElementException, and a non-numeric ID throws NumberFormatException; both
			// propagate.
			int id = Integer.parseInt(strtok.nextToken());
			String next = strtok.nextToken();

			strtok = new StringTokenizer(next, ",");
			String title = strtok.nextToken();
			String category = strtok.nextToken();
			
			String xmlfile = TextFileManipulator.readDataFileIntoString(dirPath
					+ File.separator + strtok.nextToken());

			// Every template gets the given type, "System Administrator" as author, the standard
			// stylesheet, subtype "custom" and true as the last constructor argument.
			AdhocReportTemplate repTemplate = new AdhocReportTemplate(id, title,
					type, xmlfile, "System Administrator", stylesheetName, 
					category, "custom", true);
			retval.add(repTemplate);
		}
		return retval;
	}

//add the actual XML information in the DB
 private void addReport(AdhocReportTemplate reportTemplate, byte[] report, 
         PreparedStatement stmt) throws SQLException {
     // Binds the ten REPORT columns in the order used by insertCustomReports and inserts one row.
     // REPORTSUBTYPE is always "outofbox", whatever subtype the template carries.
     ByteArrayInputStream bais = new ByteArrayInputStream(report);
     stmt.setInt(1, reportTemplate.getId());
     stmt.setString(2, reportTemplate.getTitle());
     stmt.setString(3, reportTemplate.getType());
     stmt.setString(4, reportTemplate.getAuthor());
     stmt.setInt(5, report.length);
     stmt.setBinaryStream(6, bais, report.length);
     stmt.setString(7, reportTemplate.getStylesheetName());
     stmt.setString(8, reportTemplate.getEditable());
     stmt.setString(9, reportTemplate.getCategory());
     stmt.setString(10, "outofbox");

     System.out.println(reportTemplate.getId() + ", " + reportTemplate.getTitle()
             + ", " + reportTemplate.getAuthor());

     stmt.executeUpdate();
 }
 
 /**
  * Returns true if the specified entity is a reporting entity
  * @param entity
  */
 private boolean isReportingEntity(String entity, Connection connection) throws SQLException{
     // True when ENTITY_COLUMN has any row for the entity, whatever that row's status.
     boolean retval = false;
     PreparedStatement statement = connection.prepareStatement(
             "SELECT ENTITY_COLUMN.TABLE_NAME FROM ENTITY_COLUMN " +
             "WHERE ENTITY_COLUMN.ENTITY_NAME = ?");
     try {
         statement.setString(1, entity);
         ResultSet resultSet = statement.executeQuery();
            try     {
                if (resultSet.next()) 
                {
                     retval = true;
                }
             }
             finally     {
                 try {
                     resultSet.close();
                     resultSet = null;
                 } 
                 catch (Exception e) 
                 {
                 	e.printStackTrace();
                 	System.out.println("Failed to close resource");
                 }
             }
         }
         finally     {
             try 
             {
                 statement.close();
                 statement = null;
             } 
             catch (Exception e) 
             {
             	e.printStackTrace();
             	System.out.println("Failed to close resource");
             }
         }
         return retval;
 }
 

 /**
     *
     * Creates the entries in COLUMN_REPORT table
     *
     * @param reportId
     * @param entityColumns - entity name to a Vector of column names
     * @param connection
     */
 private void populateReportColumns(int reportId, HashMap entityColumns, Connection connection) throws SQLException
 {
	 	// Inserts one COLUMN_REPORT row per entity and column for the report, skipping entities
	 	// with no ENTITY_COLUMN rows. Example: ProvisioningPolicy with [DN, member_name,
	 	// member_roledn] inserts DN and then erpolicymembership once; the second member column is
	 	// skipped by the flag.
	 	PreparedStatement statement = null;
	 	try 
	 	{
	 		statement = connection.prepareStatement("INSERT INTO COLUMN_REPORT"
	 				+ "(ENTITY_NAME, COLUMN_NAME, REPORT_ID) VALUES(?, ?, ?)");
	 		Set keys = entityColumns.keySet();
	 		Iterator itrKeys = keys.iterator();
	 		while (itrKeys.hasNext()) 
	 		{
	 			String key = (String) itrKeys.next();
	 			boolean isReporting = isReportingEntity(key, connection);
	 			if (isReporting) 
	 			{
	 				Vector columns = (Vector) entityColumns.get(key);
	 				Iterator itrColumns = columns.iterator();
	 				// ProvisioningPolicy membership columns are mapped once, to erpolicymembership
	 				boolean policyMembershipMapped = false;
	 				while (itrColumns.hasNext()) 
	 				{
	 					String column = (String) itrColumns.next();
	 					
	 					//change the key for membership
	 					if (key.equalsIgnoreCase("ProvisioningPolicy") 
	 							&& (column.equalsIgnoreCase("member_name") 
	 									|| column.equalsIgnoreCase("member_roledn")))
	 					{
	 						if (policyMembershipMapped)
	 						{
	 							continue;
	 						}
	 						key = "ProvisioningPolicy";
	 						column = "erpolicymembership";
	 					}

	 					System.out.println("in populateReportColumns: " + key + ", " + column + " " + reportId);
	 					statement.setString(1, key);
	 					statement.setString(2, column);
	 					statement.setInt(3, reportId);
	 					statement.executeUpdate();
	 					if (key.equalsIgnoreCase("ProvisioningPolicy") 
	 							&& column.equalsIgnoreCase("erpolicymembership"))
	 					{
	 						policyMembershipMapped = true;
	 					}

	 				}
	 			} 
	 			else 
	 			{
	 				System.out.println("in populateReportColumns: skipping " + key);
	 			}
	 		}
	 	}
	 	finally 
	 	{
	 		try 
	 		{
	 			if (statement != null) {
	 				statement.close();
	 			}
	 		} 
	 		catch (Throwable t) 
	 		{
	 			System.out.println("statement close problem");
	 		}

	 	}
	 
 
 }

 /**
  * In silent mode the message, whether an exception or a String, is printed through its toString.
  * Otherwise a modal dialog is shown, and the call blocks until the user dismisses it.
  */
 private static void promptMessage (boolean isSilent, Component parent, Object message, String title, int msgType)
 {
	if (isSilent)
	{
		System.out.println("---- " + message);
	}
	else
	{
		JOptionPane.showMessageDialog(parent, message, title, msgType);
		
	}
 
 }
 
	/**
	 * True only when the code equals the identical-object constant for the current type; a null or
	 * unknown type, or any other code, gives false.
	 */
	private boolean isErrorTypeIdenticalObject(int errorCode) 
	{
		if (strDbType != null) 
		{
			if (strDbType.equalsIgnoreCase("DB2") 
					&& errorCode == DB2_IDENTICAL_OBJECT_ERROR_CODE)
			{
				return true;
			}
			
			if (strDbType.equalsIgnoreCase("ORACLE") 
					&& errorCode == ORACLE_IDENTICAL_OBJECT_ERROR_CODE)
			{
				return true;
			}
			
			if (strDbType.equalsIgnoreCase("MS SQL SERVER") 
					&& errorCode == SQLSERVER_IDENTICAL_OBJECT_ERROR_CODE)
			{
				return true;
			}
		}
		else 
		{
			return false;
		}

		return false;

	}

}
