/*
 * Configures a directory server for the application, or upgrades one already configured, and keeps
 * data/enRole.properties and data/enRoleLDAPConnection.properties in step with what was applied.
 * The constructor reads launch options from system properties and loads the backup and current
 * property files into per-line buffers. It then takes one of four routes: a read-only upgrade
 * form, an immediate upgrade, a silent configuration from a response file, or a two-stage form. In
 * that form one button first tests the connection and detects the vendor, and on the next press
 * loads schema, indexes, integrity settings and template data under the chosen root DN. Every
 * property change goes through the line buffers and their name-to-line indexes, so comments and
 * line order survive rewriting, and the routes finish with System.exit.
 */
package com.ibm.itim.systemConfig;

import com.ibm.dsml.xml.DSMLSAXParser;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.AccessRight;
import com.ibm.itim.dataservices.model.AccessRightFactory;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.systemConfig.exception.LdapConfigException;
import com.ibm.itim.util.DSML2JNDI;
import com.ibm.itim.util.DataLoaderUtil;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.SchemaLoaderUtil;
import com.ibm.itim.util.ui.UIUtil;
import com.ibm.itim.webclient.util.UnicodeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * All configuration state lives in instance fields shared by the constructor, the button handler
 * and the helpers, so the order in which methods run decides which values they see;
 * LdapConfigConst supplies constants such as LDAP_DSML_FILE_PATH.
 */
public class JPanelLdapConfig extends JPanel implements LdapConfigConst
{
	// ////////////////////////////////////////////////////////////////////////////
	// Locale-specific messages
	// ////////////////////////////////////////////////////////////////////////////
	private static final String DATA_REQUIRED_TEST_DIR = "JPanelDirectoryConfig.DATA_REQUIRED_TEST_DIR";

	private static final String DIR_CONNECTION_SUCCESS = "JPanelDirectoryConfig.DIR_CONNECTION_SUCCESS";

	private static final String DIR_CONFIG_CONTINUE = "JPanelLdapConfig.DIR_CONFIG_CONTINUE";

	private static final String DIR_DRIVER_MISSING_IN_PROPERTIES_FILE = "JPanelDirectoryConfig.DIR_DRIVER_MISSING_IN_PROPERTIES_FILE";

	private static final String DATA_REQUIRED_ENROLE_DIR_CONFIG = "JPanelLdapConfig.DATA_REQUIRED_ENROLE_DIR_CONFIG";

	private static final String INPUT_VALID_DN = "JPanelLdapConfig.INPUT_VALID_DN";

	private static final String LDAP_CONFIG_SUCCESS = "JPanelLdapConfig.LDAP_CONFIG_SUCCESS";

	private static final String ERROR_LOADING_INDEX_INTEGRITY = "JPanelLdapConfig.ERROR_LOADING_INDEX_INTEGRITY";

	private static final String ERROR_LOADING_SCHEMA = "JPanelLdapConfig.ERROR_LOADING_SCHEMA";

	private static final String ERROR_LOADING_DATA_CONSTRAINTS = "JPanelLdapConfig.ERROR_LOADING_DATA_CONSTRAINTS";

	private static final String ERROR_SELECT_DATABASE = "JPanelLdapConfig.ERROR_SELECT_DATABASE";

	private static final String ERROR_NO_DATABASE_FOUND = "JPanelLdapConfig.ERROR_NO_DATABASE_FOUND";

	private static final String ERROR_TENANT_ID_WITH_COMMA = "JPanelLdapConfig.ERROR_TENANT_ID_WITH_COMMA";

	private static final String ERROR_UPGRADE_NOT_SUPPORTED = "JPanelLdapConfig.ERROR_UPGRADE_NOT_SUPPORTED";

	private static final String ERROR = "JPanelLdapConfig.ERROR";

	private static final String EXIT_LDAP_CONFIG = "JPanelLdapConfig.EXIT_LDAP_CONFIG";

	private static final String DIR_CONNECTION_FAILED = "DirectoryTester.DIR_CONNECTION_FAILED";

	private static final String ERROR_UPGRADING_DATA = "JPanelLdapConfig.ERROR_UPGRADING_DATA";

	private static final String MISSING_PROPERTIES = "JPanelLdapConfig.MISSING_PROPERTIES";

	private static final String INVALID_UPGRADE_OPTION = "JPanelLdapConfig.INVALID_UPGRADE_OPTION";

	private static final String INVALID_TENANT_NAME = "JPanelLdapConfig.INVALID_TENANT_NAME";

	private static final String LDAP_UPGRADE = "JPanelLdapConfig.LDAP_UPGRADE";

	private static final String LDAP_UPGRADE_IN_PROCESS = "JPanelLdapConfig.LDAP_UPGRADE_IN_PROCESS";

	private static final String RUN_LDAP_UPDATE_PGM = "JPanelLdapConfig.RUN_LDAP_UPDATE_PGM";

	private static final String LDAP_UPGRADE_SUCCESSFUL = "JPanelLdapConfig.LDAP_UPGRADE_SUCCESSFUL";

	private static final String LDAP_PARTIAL_UPGRADE_SUCCESSFUL = "JPanelLdapConfig.LDAP_PARTIAL_UPGRADE_SUCCESSFUL";

	private static final String APPLY_44_CHANGES = "JPanelLdapConfig.APPLY_44_CHANGES";

	private static final String PROPERTIES_FILE_NOT_FOUND = "SystemConfigProperty.PROPERTIES_FILE_NOT_FOUND";

	private static final String PROPERTIES_FILE_IO_EXCEPTION = "SystemConfigProperty.PROPERTIES_FILE_IO_EXCEPTION";

	private static final String OK = "JPanelLdapConfig.OK";

	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	private static final String LDAP_VERSION = "JPanelLdapConfig.LDAP_VERSION";

	/**
	 * Keys read from enRole.properties and enRole.bak in the constructor; together they decide
	 * whether stored LDAP and keystore passwords are encrypted and with which key, digest and
	 * algorithm.
	 */
	private static final String LDAP_PASSWORD_ENCRYPT_FLAG = "enrole.password.ldap.encrypted";

	private static final String ENCRYPTION_KEY = "enrole.encryption.password";

	private static final String DIGEST_TYPE = "enrole.encryption.passwordDigest";

	private static final String ENCRYPTION_ALGORITHM = "enrole.encryption.algorithm";

	/**
	 * Directory names joined into paths under strEnroleHome (data for the property files,
	 * config/ldap/<vendor> for index and integrity files), plus vendor tags compared
	 * case-insensitively with ldapVendor.
	 */
	private final String CONST_STRING_DIR_DATA = "data";

	private final String CONST_STRING_DIR_CONFIG = "config";

	private final String CONST_STRING_DIR_LDAP = "ldap";

	private final String CONST_STRING_DIR_IPLANET = "iplanet";

	private final String CONST_STRING_DIR_SUN = "Sun";

	private final String CONST_STRING_DIR_NETSCAPE = "Netscape";

	private final String CONST_STRING_DIR_IBM = "ibm";

	/**
	 * File names of the per-vendor index and referential-integrity configuration that
	 * loadIndexAndIntegrity resolves under config/ldap.
	 */
	private final String ER_INDEXES_CONF = "er-indexes.conf";

	private final String ER_INTEGRITY_CONF = "er-integrity.conf";

	private final String DIRECTORY4 = "Directory/4";

	private final String DIRECTORY5 = "Directory/5";

	/**
	 * Prefix of every key in the silent-mode response file, for example
	 * ldapConfigResponse.enrole.ldapserver.port.
	 */
	private static final String LDAP_CONFIG_RESPONSE_PREFIX = "ldapConfigResponse.";

 	/**
 	 * Values copied from JVM system properties by getAllSystemProperties; that method resets
 	 * missing ones to empty strings so later equals calls never meet null, while ldifFileIn and
 	 * ldifFileOut may stay null.
 	 */
 	private String strOSName, strLineSeparator, strMultiTenant, strUpgrade = new String(), strIsInstallUpgrade, ldifFileIn, ldifFileOut, upgradeOption;

 	/**
 	 * JNDI environment shared by every connection the class opens (vendor detection, bucket count,
 	 * schema and index loading, upgrade); silentConfig and the connection test replace it, and the
 	 * setUi methods fill it in place.
 	 */
 	Hashtable ldapEnv = new Hashtable();

 	/**
 	 * Both start true and are cleared by CheckBakFiles when enRole.bak or enRoleLDAPConnection.bak
 	 * is missing or unreadable; only when both stay true are the forms prefilled from the backups.
 	 */
 	boolean bExistEnroleBak = true, bExistEnroleLdapConnectionBak = true;

 	/**
 	 * Each Vector holds one StringBuffer per line of a property file, comments and blank lines
 	 * included, in file order; writeProperties writes them back unchanged apart from edited
 	 * values.
 	 */
 	private Vector vectorenRoleBakPropertiesFileBuffer = new Vector(), vectorenRolePropertiesFileBuffer = new Vector(), vectorenRoleLDAPConnectionBakPropertiesFileBuffer = new Vector(), vectorenRoleLDAPConnectionPropertiesFileBuffer = new Vector();

 	/**
 	 * Each Hashtable maps a property name to the Integer position of its line in the matching
 	 * Vector; readProperties fills a table and its Vector together, and every get and set relies
 	 * on that pairing.
 	 */
 	private Hashtable hashtableenRoleBakPropertiesIndex = new Hashtable(), hashtableenRolePropertiesIndex = new Hashtable(), hashtableenRoleLDAPConnectionBakPropertiesIndex = new Hashtable(), hashtableenRoleLDAPConnectionPropertiesIndex = new Hashtable();

 	/**
 	 * EstimateManagedAcct holds the hash bucket count as text, defaulting to 1; strOrganization
 	 * and strTenantID stay null until taken from the properties, the response file or the form.
 	 */
 	private String strDirectoryDriver, strPrincipalDN, strSecurityCredentials, strLdapConnectionUrl, strDnLocation, strSecurityProtocol, EstimateManagedAcct = "1", strOrganization = null, strTenantID = null;

 	/**
 	 * Names of the directory databases that receive indexes; silentConfig stores one name,
 	 * getUiData replaces the array with the list selection, and loadIndexAndIntegrity maps each
 	 * name to a DN through dbHashMap.
 	 */
 	private Object dbSelectedArray[] = new Object[1];

 	/**
 	 * Value of enrole.ldapserver.home, taken from enRole.bak when present and otherwise from
 	 * enRole.properties; used as the leading RDN when checking tenant names and when locating
 	 * lifecycle rules.
 	 */
 	private String ITIMHome = null;

 	// for SSL
 	private String strSSLTrustStore;

 	/**
 	 * The four SSL values come from a connection property file or the response file, are held
 	 * decrypted once the setUi methods run, and initializeSSLProperties pushes them into JVM-wide
 	 * javax.net.ssl properties.
 	 */
 	private String strSSLTrustStorePassword;

 	private String strSSLKeyStore;

 	private String strSSLKeyStorePassword;

 	/**
 	 * Initial contents of the database list; after connecting to the CONST_STRING_DIR_IPLANET
 	 * vendor the list is replaced by the database names the server reports.
 	 */
 	private final String[] strArrayTestDbType = { "DB2", "Informix", "Ingres", "Interbase", "NonStop SQL", "Oracle", "Progress", "Quadbase-SQL", "SQL Anywhere", "SQLBase", "SQL Server", "Supra", "Sybase", "XDB" };

 	private JFrame frame;

 	private JButton jButtonContinue;

 	private JButton jButtonCancel;

 	private JTextField jTextFieldPrincipalDN;

 	private JPasswordField jTextFieldPassword;

 	private JTextField jTextFieldHostName;

 	private JTextField jTextFieldPort;

 	/**
 	 * Maps each database name reported by NSLdapConfig.getLdapDatabases to the DN used when adding
 	 * indexes; null until a connection to that vendor has listed its databases.
 	 */
 	private HashMap dbHashMap;

 	private JList jListDbType;

 	/**
 	 * Wraps jListDbType; hidden until a connection finds a vendor that needs a database choice.
 	 */
 	JScrollPane jScrollPaneDbType;

 	private JTextField jTextFieldEstimateManagedAcct;

 	private JTextField jTextFieldOrganization;

 	private JTextField jTextFieldTenantID;

 	private JTextField jTextFieldEnroleDn;

 	private JRadioButton jRadioButtonIBMDirServer;

 	private JRadioButton jRadioButtonSunDirServer_5;

 	/**
 	 * Status line at the top of the form; its text follows the current stage (input prompt,
 	 * testing, configuring, upgrading, failure).
 	 */
 	private JLabel jLabelTestlDAPConnection;

 	private JLabel JLabelLdapVersion;

 	private JLabel JLabelLdapInfo;

 	private JLabel JLabelPrincipalDN;

 	private JLabel JLabelPassword;

 	private JLabel JLabelHostName;

 	private JLabel JLabelPort;

 	private JLabel JLabelEnroleInfo;

 	private JLabel JLabelDbType;

 	private JLabel JLabelEstimateManagedAcct;

 	private JLabel JLabelOrganization;

 	private JLabel JLabelTenantID;

 	private JLabel JLabelEnroleDn;

 	private String strEnroleHome;

 	private String strLdafStatusFile;

 	/**
 	 * False until the first successful connection test; it picks which stage the main button runs
 	 * and which fields isMissingTestData checks.
 	 */
 	private boolean bLdapConnected;

 	/**
 	 * Contents of bin/upgrade.properties: a minVersion key plus LDAP;V<version> and
 	 * LDAP;V<version>;FP<n> keys naming delta data files; null when not upgrading or when the file
 	 * is missing.
 	 */
 	private Properties upgradeMappingProps = null;

 	private static final String LDAP_UPGRADE_MAPPING_PREFIX = "LDAP";

 	private static final String VERSION_PREFIX = "V";
 	private static final String FP_PREFIX = "FP";

 	private static final String UPGRADE_PROPERTIES_FILE
 		= "upgrade.properties";

 	/**
 	 * minUpgradeVersion stays 0 when upgrade.properties is absent, so every old version then
 	 * passes the >= minimum checks.
 	 */
 	private float minUpgradeVersion = 0;

 	private boolean isUpgrade = false;

 	private String sOldVersion = null;

 	private float oldVersion = 0;

 	/**
 	 * -1 means no OLD_FIXPACK or no fixpack in Messages.properties; getDeltaDataFile tries fixpack
 	 * keys only when the old value is above 0.
 	 */
 	private int oldFixpackNumber = -1;

 	private float newVersion = 0;

 	private int newFixpackNumber = -1;

 	/**
 	 * Encryption flag and settings of the current enRole.properties, used whenever credentials are
 	 * written back to the current files.
 	 */
 	boolean isLdapPwdEncrypted = false;

 	private String encryptKey = "", digestType = "", algorithm = "";

 	/**
 	 * Same settings read from enRole.bak, used only to decrypt credentials taken from the backups;
 	 * combined with the current settings this lets an upgrade decrypt with the old setup and
 	 * encrypt again with the new one.
 	 */
 	boolean isLdapPwdEncryptedBak = false;

 	private String encryptKeyBak = "", digestTypeBak = "", algorithmBak = "";

 	String ldapVendor = ""; // ibm, iplanet or Sun

 	// Created by loadSchema and reused when adding the IBM indexes.
 	SchemaLoaderUtil schemaLoader = null;

 	/**
 	 * One listener for the radio buttons and both push buttons; it dispatches on the event source.
 	 */
 	private SymAction lSymAction = new SymAction();

 	/**
 	 * Read from IS_SILENT; when true promptMessage prints to standard output instead of opening
 	 * dialogs, and a fresh configuration takes the headless silentConfig route.
 	 */
 	private static boolean isSilent = false;

 	/**
 	 * Path taken from RESPONSE_FILE, read only in silent mode.
 	 */
 	private String responseFile = null;

	/**
	 * Does all setup in the constructor: reads launch options and property files, then picks the
	 * upgrade form, an immediate upgrade, silent configuration or the interactive fresh form.
	 * Several routes call System.exit before the constructor returns.
	 */
	public JPanelLdapConfig(JFrame frame, String strWeblogicHome, String strEnroleHome, String strLdafStatusFile)
	{
		// These fields must be set before getAllSystemProperties, which builds the
		// upgrade.properties path from strEnroleHome, and frame must be set before an immediate
		// upgrade changes its cursor.
		this.frame = frame;
		this.strEnroleHome = strEnroleHome;
		this.strLdafStatusFile = strLdafStatusFile;

		getAllSystemProperties();

		//Get the version# from new enRole
		String messageNew = strEnroleHome + File.separator + CONST_STRING_DIR_DATA + File.separator + "Messages.properties";

		System.out.println("----- Old Version=" + oldVersion);

		System.out.println("----- old fixpack # is: " + oldFixpackNumber);

		// The new release's version and fixpack come from data/Messages.properties; if that file
		// is missing both keep their initial 0 and -1, so any other old version counts as
		// different below.
		File fileTest = new File(messageNew);
		if (fileTest.exists())
		{
			newVersion = GetEnroleReleaseVersion.getVersionAsNumber(messageNew);
			newFixpackNumber = GetEnroleReleaseVersion.getFixPackNumber(messageNew);
			System.out.println("----- New Version=" + newVersion);
			System.out.println("----- New fixpack # is: " + newFixpackNumber);
		}

		// Must run before the reads below, because it clears the flags that decide whether the
		// backups are read.
		CheckBakFiles();

		//Read properties
		String ldapPwdEncryptedBak;
		if (bExistEnroleBak)
		{
			readenRoleBakProperties();

			//Get the encrypt flag
			ldapPwdEncryptedBak = getenRoleBakProperty(LDAP_PASSWORD_ENCRYPT_FLAG);

			// An absent or empty flag leaves the default false; otherwise Boolean parsing makes
			// only the text true, in any case, count as encrypted.
			if (ldapPwdEncryptedBak != null && ldapPwdEncryptedBak.length() > 0)
			{
				isLdapPwdEncryptedBak = (new Boolean(ldapPwdEncryptedBak)).booleanValue();
			}

			System.out.println("----- old encryption flag: " + isLdapPwdEncryptedBak);

			encryptKeyBak = getenRoleBakProperty(ENCRYPTION_KEY);

			digestTypeBak = getenRoleBakProperty(DIGEST_TYPE);

			algorithmBak = getenRoleBakProperty(ENCRYPTION_ALGORITHM);

			// Vendor and directory home come from the backup first; the current file is consulted
			// below only when these are null or empty.
			ldapVendor = getenRoleBakProperty("enrole.ldap.provider");

			ITIMHome = getenRoleBakProperty("enrole.ldapserver.home");

			System.out.println("----- Old key: <not shown>");
			System.out.println("----- Old digest type: " + digestTypeBak);
			System.out.println("----- Old algorithm: " + algorithmBak);
			System.out.println("----- Old ldapVendor: " + ldapVendor);
			System.out.println("----- Old algorithm: " + ITIMHome);
		}

		if (bExistEnroleLdapConnectionBak)
		{
			readenRoleLDAPConnectionBakProperties();
		}

		readenRoleProperties();
		readenRoleLDAPConnectionProperties();

		//Get the encrypt flag
		String ldapPwdEncrypted = getenRoleProperty(LDAP_PASSWORD_ENCRYPT_FLAG);

		//Default to _ignore_if it is empty (backward compatible)
		if (ldapPwdEncrypted != null && ldapPwdEncrypted.length() > 0)
		{
			isLdapPwdEncrypted = (new Boolean(ldapPwdEncrypted)).booleanValue();
		}

		System.out.println("----- encryption falg: " + isLdapPwdEncrypted);

		encryptKey = getenRoleProperty(ENCRYPTION_KEY);

		digestType = getenRoleProperty(DIGEST_TYPE);

		algorithm = getenRoleProperty(ENCRYPTION_ALGORITHM);

		if (ldapVendor == null || ldapVendor.length() == 0) //not retrieved from enRole.bak
			ldapVendor = getenRoleProperty("enrole.ldap.provider");

		if (ITIMHome == null || ITIMHome.length() == 0)
			ITIMHome = getenRoleProperty("enrole.ldapserver.home");

		System.out.println("----- key: <not shown>");
		System.out.println("----- digest type: " + digestType);
		System.out.println("----- algorithm: " + algorithm);
		System.out.println("----- ldapVendor: " + ldapVendor);
		System.out.println("----- algorithm: " + ITIMHome);

		if (ldifFileIn != null)
			System.out.println("Input LDIF file=" + ldifFileIn);
		if (ldifFileOut != null)
			System.out.println("Output LDIF file=" + ldifFileOut);
		System.out.println("UgradeOption=" + upgradeOption);

		// getAllSystemProperties guarantees strUpgrade is non-null; only the exact text YES
		// selects the upgrade routes.
		if (strUpgrade.equals("YES"))
		{
			setLayout(new BorderLayout());
			add(createDirDataPanel(), BorderLayout.CENTER);
			add(createTestPanel(), BorderLayout.SOUTH);
			// Outside an install-driven upgrade the form is shown read-only and the upgrade runs
			// when the user presses the OK button, which reaches jButtonContinue_actionPerformed.
			if (!strIsInstallUpgrade.equals("YES"))
			{
				setUiUpgradeData();
				disableAllControl();
			}
			else if (oldVersion >= minUpgradeVersion && (oldVersion != newVersion || oldFixpackNumber != newFixpackNumber))
			{
				// Install-driven upgrade from a supported version whose version or fixpack differs
				// runs at once through the button handler with a null event; for example minimum
				// 4.5, old 4.6 FP2 and new 4.6 FP3 qualifies.
				setUiUpgradeData();
				disableAllControl();

				jButtonContinue_actionPerformed(null);
			}
			else if (oldVersion >= 4.0F && oldVersion < minUpgradeVersion)
			{
				// no way to upgrade from the old version
				String strMsg = Config.getErrorMessage(ERROR_UPGRADE_NOT_SUPPORTED,
					new String[] { oldVersion + "", newVersion + "" });
				String strErr = Config.getErrorMessage(ERROR);
				promptMessage(isSilent, this, strMsg, strErr, 0);
				System.exit(0);
			}
			else
			{
				// Remaining cases, such as an identical version and fixpack or an old version
				// below 4.0, exit without touching the directory.
				System.exit(0);
			}
		}
		else
		{
			System.out.println("This is fresh configuration...");

			if (isSilent) //Silently configuring; no need to show the panel
			{
				// The exit status 0 or 1 mirrors silentConfig's result so the calling process can
				// test it.
				if (silentConfig(responseFile))
					System.exit(0);
				else
					System.exit(1);
			}
			else
			{
				setLayout(new BorderLayout());
				add(createDirDataPanel(), BorderLayout.CENTER);
				add(createTestPanel(), BorderLayout.SOUTH);

				// Prefills the first-stage fields, then disables the second-stage ones until a
				// connection test succeeds; the database list stays hidden until a vendor that
				// needs it is found.
				setUiDefaultData();
				JLabelEnroleInfo.setEnabled(false);
				JLabelEnroleDn.setEnabled(false);
				JLabelDbType.setVisible(false);
				jScrollPaneDbType.setVisible(false);
				if (!strMultiTenant.equals("MULTI_TENANT"))
				{
					JLabelEstimateManagedAcct.setEnabled(false);
					JLabelOrganization.setEnabled(false);
					JLabelTenantID.setEnabled(false);
				}

				jTextFieldEnroleDn.setEnabled(false);
				if (!strMultiTenant.equals("MULTI_TENANT"))
				{
					jTextFieldEstimateManagedAcct.setEnabled(false);
					jTextFieldOrganization.setEnabled(false);
					jTextFieldTenantID.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Performs the whole fresh configuration without UI from a response file whose keys carry
	 * LDAP_CONFIG_RESPONSE_PREFIX. Returns false when reading the file, parsing the bucket count,
	 * building the environment, connecting or finding the root DN fails; otherwise returns
	 * configenRoleDirectory's result, and the property files are written whether that result is
	 * true or false.
	 */
	private boolean silentConfig(String responseFile)
	{
		System.out.println("\n---- Silently config the ldap directory server. ");
		System.out.println("---- in silentConfig(): " + responseFile);

		boolean isSuccess = true;

		try
		{
			Properties responseProps = new Properties();
			responseProps.load(new FileInputStream(responseFile));

			strPrincipalDN = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX + "java.naming.security.principal");
			System.out.println("---- principle: " + strPrincipalDN);

			strSecurityCredentials = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX + "java.naming.security.credentials");
			System.out.println("---- credential: <not shown>");

			strTenantID = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.defaulttenant.id");
			System.out.println("---- tenant ID: " + strTenantID);

			strOrganization = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.organization.name");
			System.out.println("---- org Name: " + strOrganization);

			strDnLocation = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.ldapserver.root");
			System.out.println("---- root DN: " + strDnLocation);

			String hashBuckets = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.ldapserver.hashBuckets");
			System.out.println("---- hash buckets: " + hashBuckets);
			// A missing or non-numeric bucket value throws here and the outer catch returns false.
			EstimateManagedAcct = roundHashBuckets(hashBuckets);

			String dbName = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.ldapserver.dbname");
			System.out.println("---- db Name: " + dbName);
			// Matters only for the CONST_STRING_DIR_IPLANET vendor: the name must be a key that
			// initializeDBList puts into dbHashMap, or the lookup in loadIndexAndIntegrity yields
			// null for it.
			dbSelectedArray[0] = dbName;

			String ip = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.ldapserver.ip");
			System.out.println("---- ip: " + ip);

			String port = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "enrole.ldapserver.port");
			System.out.println("---- port: " + port);

			// for SSL
			strSecurityProtocol = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "java.naming.security.protocol");
			System.out.println("---- Security Protocol: " + strSecurityProtocol);

			strSSLTrustStore = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "javax.net.ssl.trustStore");
			System.out.println("---- trustStore location: " + strSSLTrustStore);

			strSSLTrustStorePassword = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "javax.net.ssl.trustStorePassword");
			System.out.println("---- trustStore Password: <not shown>");

			strSSLKeyStore = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "javax.net.ssl.keyStore");
			System.out.println("---- keyStore location: " + strSSLKeyStore);

			strSSLKeyStorePassword = responseProps.getProperty(LDAP_CONFIG_RESPONSE_PREFIX
				+ "javax.net.ssl.keyStorePassword");
			System.out.println("---- keyStore Password: <not shown>");

			//Hard code the url
			strLdapConnectionUrl = "ldap://" + ip + ":" + port;

			// The factory class comes from the current enRoleLDAPConnection.properties, not from
			// the response file; it is null when that key is absent.
			strDirectoryDriver = getenRoleLDAPConnectionProperty("java.naming.factory.initial");

			System.out.println("---- Driver initial: " + strDirectoryDriver);

			// Hashtable rejects null values, so a missing driver, principal or credential throws
			// here and silentConfig returns false; a missing ip or port only produces the text
			// null in the URL.
			ldapEnv = new Hashtable();
			ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, strDirectoryDriver);
			ldapEnv.put(Context.PROVIDER_URL, strLdapConnectionUrl);
			ldapEnv.put(Context.SECURITY_PRINCIPAL, strPrincipalDN);
			ldapEnv.put(Context.SECURITY_CREDENTIALS, strSecurityCredentials);

			// SSL is used only when the protocol reads ssl in any case; the keystore settings then
			// go into JVM system properties before the connection test opens a socket.
			if (strSecurityProtocol != null && strSecurityProtocol.equalsIgnoreCase("ssl"))
			{
				ldapEnv.put(Context.SECURITY_PROTOCOL, strSecurityProtocol);
				initializeSSLProperties();
			}

			if (DirectoryTester.DirectoryConnectionTest(ldapEnv, isSilent))
			{
				// The vendor is detected from the server, overriding any value read from the
				// property files, and it decides the index and integrity steps.
				ldapVendor = getLdapVendor();

				System.out.println("---- Connection successful. Vendor=" + ldapVendor);
				DirContext ctx = new InitialDirContext(ldapEnv);
				if (ctx != null)
				{
					try
					{
						// A root DN that does not exist aborts before anything is written to the
						// directory or the property files.
						ctx.lookup(strDnLocation);
					}
					catch (NameNotFoundException e)
					{
						System.out.println("---- Invalid root DN: " + strDnLocation);
						return false;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						return false;
					}

					// Only this vendor needs the database map that loadIndexAndIntegrity uses to
					// place indexes.
					if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IPLANET))
						initializeDBList(ldapEnv);

					System.out.println("---- Configuring enRole Directory.  Be patient ...");
					isSuccess = configenRoleDirectory(ctx, strDnLocation);
					saveConfiguration(strPrincipalDN, strSecurityCredentials, strLdapConnectionUrl, strDnLocation, strOrganization,
						strTenantID);

					if (isSuccess)
						System.out.println("---- LDAP directory configuration is complete.");
					else
						System.out.println("---- LDAP directory configuration failed.");
				}
			}
			else
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return isSuccess;
	}

	/**
	 * Splits buf on any of the delim characters into an Object array, dropping empty tokens; for
	 * example a,,b with delimiter comma gives the two elements a and b.
	 */
	private Object[] toArray(String buf, String delim)
	{
		StringTokenizer tokens = new StringTokenizer(buf, delim);
		Vector v = new Vector(tokens.countTokens());

		while (tokens.hasMoreTokens())
		{
			v.add(tokens.nextToken());
		}
		return v.toArray();
	}

	/**
	 * Rounds a numeric string up to a whole number: 2.3 truncates to 2 and its remainder 0.3 is
	 * above zero, so the result is 3, while 5 stays 5. For negative input the remainder is
	 * negative, so -2.5 gives -2. Null or non-numeric input throws.
	 */
	private String roundHashBuckets(String buckets)
	{
		float fEntryValue = Float.valueOf(buckets).floatValue();
		int iEntryValue = Float.valueOf(buckets).intValue();
		if (fEntryValue % 1.0 > 0.0)
			iEntryValue++;
		return Integer.toString(iEntryValue);
	}

	/**
	 * Fills dbHashMap through a separate NSLdapConfig connection built from env and returns early
	 * if connecting fails. An empty result is still stored and reported to the user. The
	 * connection is closed except on HP-UX, and exceptions are printed and swallowed.
	 */
	private void initializeDBList(Hashtable env)
	{
		try
		{
			NSLdapConfig ldap = new NSLdapConfig();

			if (!ldap.connect(env))
				return;

			dbHashMap = new HashMap(ldap.getLdapDatabases());
			//////////////////////////////////////////////////////////////////
			if (dbHashMap.size() == 0)
			{
				if (!strOSName.equalsIgnoreCase("HP-UX"))
				{
					ldap.disconnect();
				}
				promptMessage(isSilent, this, Config.getErrorMessage(
					ERROR_NO_DATABASE_FOUND, null), Config.getLabel(MESSAGE_TITLE),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			if (!strOSName.equalsIgnoreCase("HP-UX"))
			{
				ldap.disconnect();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies connection and tenant settings into the line buffers and writes both current property
	 * files. Passwords are encrypted with the current file's settings only when isLdapPwdEncrypted
	 * is true, and the SSL password fields themselves are replaced by their encrypted form. SSL
	 * entries are written only when non-null, and setProperty skips keys the file lacks.
	 */
	public void saveConfiguration(String dirManager, String managerPwd,
		String url, String rootDN, String organization, String tenantID)
	{
		setenRoleLDAPConnectionProperty("java.naming.security.principal", dirManager);

		EncryptionManager eManager = null;

		if (isLdapPwdEncrypted)
		{
			eManager = EncryptionManager.getInstance(digestType, algorithm, encryptKey
				.toCharArray());
			managerPwd = eManager.encrypt(managerPwd);
		}

		if (strSecurityProtocol != null)
			setenRoleLDAPConnectionProperty("java.naming.security.protocol", strSecurityProtocol);
		if (strSSLTrustStore != null)
			setenRoleLDAPConnectionProperty("javax.net.ssl.trustStore", strSSLTrustStore);

		// An empty password is written as empty instead of being encrypted.
		if (strSSLTrustStorePassword != null)
		{
			if (isLdapPwdEncrypted && strSSLTrustStorePassword.length() > 0)
			{
				strSSLTrustStorePassword = eManager.encrypt(strSSLTrustStorePassword);
			}
			setenRoleLDAPConnectionProperty("javax.net.ssl.trustStorePassword", strSSLTrustStorePassword);
		}

		if (strSSLKeyStore != null)
			setenRoleLDAPConnectionProperty("javax.net.ssl.keyStore", strSSLKeyStore);

		if (strSSLKeyStorePassword != null)
		{
			if (isLdapPwdEncrypted && strSSLKeyStorePassword.length() > 0)
			{
				strSSLKeyStorePassword = eManager.encrypt(strSSLKeyStorePassword);
			}
			setenRoleLDAPConnectionProperty("javax.net.ssl.keyStorePassword", strSSLKeyStorePassword);
		}

		setenRoleLDAPConnectionProperty("java.naming.security.credentials", managerPwd);
		setenRoleLDAPConnectionProperty("java.naming.provider.url", url);
		setenRoleProperty("enrole.ldapserver.root", rootDN);

		// In multi-tenant mode organization and tenant are blanked whatever the caller passed.
		if (strMultiTenant.equals("MULTI_TENANT"))
		{
			organization = "";
			tenantID = "";
		}
		setenRoleProperty("enrole.organization.name", organization);
		setenRoleProperty("enrole.defaulttenant.id", tenantID);

		setenRoleProperty("enrole.ldap.provider", ldapVendor);

		updatePropertiesFiles();
	}

	/**
	 * Builds a two-column GridBagLayout: labels in column 0, inputs in column 1, with rows 0 and 1
	 * holding the status line and the vendor radios. Outside multi-tenant mode buckets,
	 * organization, tenant and root DN take rows 9 to 12; in multi-tenant mode only the root DN is
	 * placed, at row 9, and the other three widgets are created but not added here.
	 */
	private JPanel createDirDataPanel()
	{
		JPanel panel = new JPanel();
		jLabelTestlDAPConnection = new JLabel(Config.getLabel("LdapConfigInputLdapServiceInfo"));
		jLabelTestlDAPConnection.setForeground(Color.red);

		JLabelLdapVersion = new JLabel(Config.getLabel(LDAP_VERSION)
			+ ':', JLabel.RIGHT);

		JLabelLdapInfo = new JLabel(
			Config.getLabel("LdapConfigLdapServiceInfo") + ":", JLabel.RIGHT);
		JLabelLdapInfo.setForeground(Color.blue);

		JLabelPrincipalDN = new JLabel(Config.getLabel("LdapConfigPrincipalDN")
			+ ":", JLabel.RIGHT);
		JLabelPassword = new JLabel(Config.getLabel("LdapConfigPassword") + ":",
			JLabel.RIGHT);
		JLabelHostName = new JLabel(Config.getLabel("LdapConfigHostName") + ":",
			JLabel.RIGHT);
		JLabelPort = new JLabel(Config.getLabel("LdapConfigPort") + ":",
			JLabel.RIGHT);
		JLabelEnroleInfo = new JLabel(Config.getLabel("LdapConfigEnroleDirInfo")
			+ ":", JLabel.RIGHT);
		JLabelEnroleInfo.setForeground(Color.blue);
		JLabelDbType = new JLabel(Config.getLabel("LdapConfigSelectDatabase") + ":",
			JLabel.RIGHT);
		JLabelEstimateManagedAcct = new JLabel(Config.getLabel("LdapConfigNumberHashedBuckets")
			+ ":", JLabel.RIGHT);
		JLabelOrganization = new JLabel(
			Config.getLabel("LdapConfigOrganization") + ":", JLabel.RIGHT);
		JLabelTenantID = new JLabel(Config.getLabel("LdapConfigTenantID") + ":",
			JLabel.RIGHT);
		JLabelEnroleDn = new JLabel(
			Config.getLabel("LdapConfigDnToInstallEnrole") + ":", JLabel.RIGHT);
		jTextFieldPrincipalDN = new JTextField();
		jTextFieldPassword = new JPasswordField();
		jTextFieldHostName = new JTextField();
		jTextFieldPort = new JTextField();
		jTextFieldEstimateManagedAcct = new JTextField();
		jTextFieldOrganization = new JTextField();
		jTextFieldTenantID = new JTextField();
		jTextFieldEnroleDn = new JTextField();
		jListDbType = new JList(strArrayTestDbType);
		jScrollPaneDbType = new JScrollPane(jListDbType);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		panel.setLayout(gbl);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);

		// Rows 2 and 7 carry only a section heading in column 0; row 8 pairs the database label
		// with the scroll pane.
		UIUtil.add(JLabelLdapInfo, panel, gbl, gbc, 0, 2, 1, 1);
		UIUtil.add(JLabelPrincipalDN, panel, gbl, gbc, 0, 3, 1, 1);
		UIUtil.add(JLabelPassword, panel, gbl, gbc, 0, 4, 1, 1);
		UIUtil.add(JLabelHostName, panel, gbl, gbc, 0, 5, 1, 1);
		UIUtil.add(JLabelPort, panel, gbl, gbc, 0, 6, 1, 1);
		UIUtil.add(JLabelEnroleInfo, panel, gbl, gbc, 0, 7, 1, 1);
		UIUtil.add(JLabelDbType, panel, gbl, gbc, 0, 8, 1, 1);
		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			UIUtil.add(JLabelEstimateManagedAcct, panel, gbl, gbc, 0, 9, 1, 1);
			UIUtil.add(JLabelOrganization, panel, gbl, gbc, 0, 10, 1, 1);
			UIUtil.add(JLabelTenantID, panel, gbl, gbc, 0, 11, 1, 1);
			UIUtil.add(JLabelEnroleDn, panel, gbl, gbc, 0, 12, 1, 1);
		}
		else
		{
			UIUtil.add(JLabelEnroleDn, panel, gbl, gbc, 0, 9, 1, 1);
		}

		// Column 1 components are added with weightx 1.0, so extra width goes to the inputs while
		// the label column keeps its preferred width.
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);

		// /////////////////////////    Second Column /////////////////////////////////////////
		gbc.weightx = 1.0;
		UIUtil.add(jLabelTestlDAPConnection, panel, gbl, gbc, 1, 0, 1, 1);
		UIUtil.add(createRadioButtonPanel(), panel, gbl, gbc, 1, 1, 1, 1);

		UIUtil.add(jTextFieldPrincipalDN, panel, gbl, gbc, 1, 3, 1, 1);
		UIUtil.add(jTextFieldPassword, panel, gbl, gbc, 1, 4, 1, 1);
		UIUtil.add(jTextFieldHostName, panel, gbl, gbc, 1, 5, 1, 1);
		UIUtil.add(jTextFieldPort, panel, gbl, gbc, 1, 6, 1, 1);
		UIUtil.add(jScrollPaneDbType, panel, gbl, gbc, 1, 8, 1, 1);
		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			UIUtil.add(jTextFieldEstimateManagedAcct, panel, gbl, gbc, 1, 9, 1, 1);
			UIUtil.add(jTextFieldOrganization, panel, gbl, gbc, 1, 10, 1, 1);
			UIUtil.add(jTextFieldTenantID, panel, gbl, gbc, 1, 11, 1, 1);
			UIUtil.add(jTextFieldEnroleDn, panel, gbl, gbc, 1, 12, 1, 1);
		}
		else
		{
			UIUtil.add(jTextFieldEnroleDn, panel, gbl, gbc, 1, 9, 1, 1);
		}
		return panel;
	}

	/**
	 * The radios share a ButtonGroup so at most one is selected, and both are disabled: they only
	 * display the vendor the code detected, selected programmatically after connecting or when
	 * loading upgrade data.
	 */
	private JPanel createRadioButtonPanel()
	{
		JPanel panel = new JPanel();
		jRadioButtonIBMDirServer = new JRadioButton("IBM Directory Server");
		jRadioButtonIBMDirServer.setActionCommand("IBM Directory Server");

		jRadioButtonSunDirServer_5 = new JRadioButton("Sun ONE Directory Server");
		jRadioButtonSunDirServer_5.setActionCommand("Sun ONE Directory Server");

		jRadioButtonIBMDirServer.addActionListener(lSymAction);
		jRadioButtonSunDirServer_5.addActionListener(lSymAction);
		ButtonGroup groupEnableTrace = new ButtonGroup();
		groupEnableTrace.add(jRadioButtonIBMDirServer);
		groupEnableTrace.add(jRadioButtonSunDirServer_5);
		panel.setLayout(new GridLayout());
		panel.add(jRadioButtonIBMDirServer);
		panel.add(jRadioButtonSunDirServer_5);
		jRadioButtonIBMDirServer.setEnabled(false);
		jRadioButtonSunDirServer_5.setEnabled(false);
		return panel;
	}

	/**
	 * The first button serves every stage; its label changes between test, continue and OK, but
	 * the handler decides what to do from strUpgrade and bLdapConnected rather than from the
	 * action command.
	 */
	private JPanel createTestPanel()
	{
		JPanel panel = new JPanel();
		jButtonContinue = new JButton(
			"  " + Config.getLabel("LdapConfigTest") + "  ");
		jButtonContinue.setActionCommand(Config.getLabel("LdapConfigTest"));
		jButtonContinue.setToolTipText(Config.getLabel("LdapConfigTest"));
		jButtonContinue.setSize(100, 25);

		jButtonCancel = new JButton(Config.getLabel("LdapConfigCancel"));
		jButtonCancel.setActionCommand(Config.getLabel("LdapConfigCancel"));
		jButtonCancel.setToolTipText(Config.getLabel("LdapConfigCancel"));
		jButtonCancel.setSize(100, 25);

		jButtonContinue.addActionListener(lSymAction);
		jButtonCancel.addActionListener(lSymAction);
		panel.add(jButtonContinue);
		panel.add(jButtonCancel);
		return panel;
	}

	/**
	 * Dispatches by event source; radio events do nothing because the radios are display-only.
	 */
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == jRadioButtonIBMDirServer
				|| object == jRadioButtonSunDirServer_5)
			{
				;
			}
			else if (object == jButtonContinue)
				jButtonContinue_actionPerformed(event);
			else if (object == jButtonCancel)
				jButtonCancel_actionPerformed(event);
		}
	}

	/**
	 * Drives every stage from one button. In upgrade mode it tests the saved connection, rewrites
	 * the property files, runs upgrade() and exits. Otherwise the first successful press connects
	 * and detects the vendor, switching the form to its second stage; the next press checks the
	 * root DN, loads schema, indexes and data, writes the files and exits. Validation failures
	 * return early so the user can correct the form.
	 */
	void jButtonContinue_actionPerformed(ActionEvent event)
	{
		if (strUpgrade.equals("YES"))
		{
			// The constructor's null-event call also reaches here, so frame must already be set;
			// the wait cursor covers the connection test.
			Cursor curCursor = frame.getCursor();
			frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			boolean b = testLdapConnection();
			frame.setCursor(curCursor);

			if (b)
			{
				curCursor = frame.getCursor();
				frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

				// Credentials decrypted by setUiUpgradeData are encrypted again with the current
				// settings before the files are rewritten.
				updateProperties();

				System.out
					.println("********** update property files **********");
				updatePropertiesFiles();

				int rc = upgrade();
				frame.setCursor(curCursor);

				// rc 1 reports a partial upgrade together with the output LDIF path, any other
				// non-zero code asks the user to run the update program from bin, and 0 exits
				// without a message.
				if (rc == 1)
					promptMessage(isSilent, this, Config.getMessage(
						LDAP_PARTIAL_UPGRADE_SUCCESSFUL,
						new String[] { ldifFileOut,
							strEnroleHome + File.separator + "bin" }),
						Config.getLabel(MESSAGE_TITLE),
						JOptionPane.INFORMATION_MESSAGE);
				else if (rc != 0)
					promptMessage(isSilent, this, Config.getMessage(
						RUN_LDAP_UPDATE_PGM,
						new String[] { strEnroleHome + File.separator + "bin" }),
						Config.getLabel(MESSAGE_TITLE),
						JOptionPane.INFORMATION_MESSAGE);

				System.exit(0);
			}
			else
			{
				// The status text is repainted at once because the process exits right after the
				// dialog.
				jLabelTestlDAPConnection.setText(Config.getErrorMessage(DIR_CONNECTION_FAILED));
				paintImmediately(getLocation().x, getLocation().y,
					getSize().width, getSize().height);

				promptMessage(isSilent, this, Config.getMessage(
					RUN_LDAP_UPDATE_PGM,
					new String[] { strEnroleHome + File.separator + "bin" }),
					Config.getLabel(MESSAGE_TITLE),
					JOptionPane.INFORMATION_MESSAGE);

				System.exit(0);
			}
			return;
		}

		// Database selection is checked only in the second stage; before connecting bLdapConnected
		// is false and the list is hidden.
		if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IPLANET))
		{
			try
			{
				if (bLdapConnected)
				{
					Object[] dbSelectedArray = jListDbType
						.getSelectedValues();
					if (dbSelectedArray.length == 0)
					{
						String strMsg = Config.getErrorMessage(ERROR_SELECT_DATABASE, null);
						String strTitle = Config.getLabel(MESSAGE_TITLE);
						promptMessage(isSilent, this, strMsg, strTitle,
							JOptionPane.INFORMATION_MESSAGE);
						jListDbType.requestFocus();
						// Focus moves to the list, and selecting then clearing index 0 leaves it
						// with no selection.
						jListDbType.setSelectedIndex(0);
						jListDbType.removeSelectionInterval(0, 0);
						return;
					}
				}
			}
			catch (Exception e)
			{
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		// Same database check for the CONST_STRING_DIR_NETSCAPE vendor tag.
		if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_NETSCAPE))
		{
			try
			{
				if (bLdapConnected)
				{
					Object[] dbSelectedArray = jListDbType
						.getSelectedValues();
					if (dbSelectedArray.length == 0)
					{
						String strMsg = Config.getErrorMessage(ERROR_SELECT_DATABASE, null);
						String strTitle = Config.getLabel(MESSAGE_TITLE);
						promptMessage(isSilent, this, strMsg, strTitle,
							JOptionPane.INFORMATION_MESSAGE);
						jListDbType.requestFocus();
						jListDbType.setSelectedIndex(0);
						jListDbType.removeSelectionInterval(0, 0);
						return;
					}
				}
			}
			catch (Exception e)
			{
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				promptMessage(isSilent, this, e, strTitle,
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		// Which fields are required depends on the stage, and the message shown differs
		// accordingly.
		if (isMissingTestData())
		{
			if (!bLdapConnected)
				promptMessage(isSilent, this, Config.getErrorMessage(DATA_REQUIRED_TEST_DIR),
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
			else
				promptMessage(isSilent, this, Config.getErrorMessage(
					DATA_REQUIRED_ENROLE_DIR_CONFIG), Config.getLabel(MESSAGE_TITLE),
						JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Outside multi-tenant mode, rejects a tenant ID equal to the value part of ITIMHome,
		// compared trimmed and lower-cased: ITIMHome ou=Home yields home, so a tenant of HOME is
		// refused. When ITIMHome has no = after its first character it is compared whole.
		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			String strTenant = jTextFieldTenantID.getText();

			if (strTenant.length() > 0 && ITIMHome != null)
			{
				strTenant = strTenant.trim().toLowerCase();

				String itim_home = ITIMHome.toLowerCase();

				int equals = itim_home.indexOf("=");
				if (equals > 0)
					itim_home = itim_home.substring(equals + 1);

				// can't have the tenant ID equal to ITIM HOME
				if (itim_home.equals(strTenant))
				{
					promptMessage(isSilent, this, Config.getErrorMessage(INVALID_TENANT_NAME,
						new String[] { itim_home }), Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
					jTextFieldTenantID.requestFocus();
					return;
				}
			}
		}

		// Rejects commas in the tenant ID; see validateEntries.
		if (!validateEntries())
			return;

		if (!bLdapConnected)
		{
			jLabelTestlDAPConnection.setText(Config.getLabel("LdapConfigTestLdapConnection"));
			paintImmediately(getLocation().x, getLocation().y,
				getSize().width, getSize().height);
		}

		// The factory class comes only from the property files; without it no connection can be
		// attempted.
		if (strDirectoryDriver == null)
		{
			promptMessage(isSilent, this, Config.getErrorMessage(DIR_DRIVER_MISSING_IN_PROPERTIES_FILE, null),
				Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		Cursor curCursor = frame.getCursor();
		frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String strDirManager = jTextFieldPrincipalDN.getText()
			.trim();
		String strManagerPassword = new String(jTextFieldPassword
			.getPassword());
		strManagerPassword = strManagerPassword.trim();
		String strDirIpAddress = "ldap://" + jTextFieldHostName.getText().trim()
			+ ":" + jTextFieldPort.getText().trim();
		String strHostName = jTextFieldHostName.getText()
			.trim();
		String strPort = jTextFieldPort.getText().trim();

		try
		{
			boolean bSuccess = false;
			// First stage: build a fresh environment from the form, test it and detect the vendor.
			if (!bLdapConnected)
			{
				// Connect to the Directory specified
				System.out.println("Connecting to Directory Server");

				boolean b = false;
				Hashtable env = new Hashtable();

				try
				{
					env.put(Context.INITIAL_CONTEXT_FACTORY,
						strDirectoryDriver);
					env.put(Context.PROVIDER_URL, strDirIpAddress);
					env.put(Context.SECURITY_PRINCIPAL, strDirManager);
					env.put(Context.SECURITY_CREDENTIALS, strManagerPassword);

					// for SSL
					if (strSecurityProtocol != null
						&& strSecurityProtocol.equalsIgnoreCase("ssl"))
					{
						env.put(Context.SECURITY_PROTOCOL, strSecurityProtocol);
						initializeSSLProperties();
					}

					// ldapEnv must be set before getLdapVendor, which connects with ldapEnv rather
					// than with env.
					ldapEnv = env;

					b = DirectoryTester.DirectoryConnectionTest(env, isSilent);

					// getLdapVendor also runs after a failed test; an exception from it is shown
					// by the catches below while b keeps whatever the test returned.
					ldapVendor = getLdapVendor();

					System.out.println("Connection successful. Vendor=" + ldapVendor);
				}
				catch (NullPointerException e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					promptMessage(isSilent, this, e, strTitle,
						JOptionPane.INFORMATION_MESSAGE);
				}
				catch (Exception e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					promptMessage(isSilent, this, e, strTitle,
						JOptionPane.INFORMATION_MESSAGE);
				}

				if (b)
				{
					// For this vendor the database list is rebuilt from the server; with no
					// databases the method returns before bLdapConnected is set, so the next press
					// repeats the first stage.
					if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IPLANET))
					{
						jRadioButtonSunDirServer_5.setSelected(true);

						jListDbType.removeAll();
						NSLdapConfig ldap = new NSLdapConfig();
						if (ldap.connect(env))
						{
							dbHashMap = new HashMap(ldap
								.getLdapDatabases());
							if (dbHashMap.size() == 0)
							{
								if (!strOSName.equalsIgnoreCase("HP-UX"))
								{
									ldap.disconnect();
								}
								promptMessage(isSilent, this,
									Config.getErrorMessage(
										ERROR_NO_DATABASE_FOUND,
										null),
									Config.getLabel(MESSAGE_TITLE),
									JOptionPane.INFORMATION_MESSAGE);
								return;
							}
							// Names come from the map's keys, copied into a set and sorted in
							// natural String order for display.
							HashSet dbHashSet = new HashSet(dbHashMap
								.keySet());
							Object[] dbArray = dbHashSet.toArray();
							Arrays.sort(dbArray);
							jListDbType.setListData(dbArray);
							if (!strOSName.equalsIgnoreCase("HP-UX"))
							{
								ldap.disconnect();
							}
						}
					}
					else if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_SUN))
					{
						jRadioButtonSunDirServer_5.setSelected(true);
					}
					else
						jRadioButtonIBMDirServer.setSelected(true);

					// Second stage begins: ldapEnv keeps this environment for the directory work,
					// the connection fields are locked and the tenant and root DN fields unlocked.
					bLdapConnected = true;
					ldapEnv = env;

					String strMsg = Config.getErrorMessage(DIR_CONNECTION_SUCCESS, null);
					strMsg = strMsg + "\n";
					strMsg = strMsg
						+ Config.getErrorMessage(DIR_CONFIG_CONTINUE, null);
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					promptMessage(isSilent, this, strMsg, strTitle,
						JOptionPane.INFORMATION_MESSAGE);

					JLabelLdapVersion.setEnabled(false);
					JLabelLdapInfo.setEnabled(false);
					JLabelPrincipalDN.setEnabled(false);
					JLabelPassword.setEnabled(false);
					JLabelHostName.setEnabled(false);
					JLabelPort.setEnabled(false);
					if (jRadioButtonIBMDirServer != null)
						jRadioButtonIBMDirServer.setEnabled(false);
					if (jRadioButtonSunDirServer_5 != null)
						jRadioButtonSunDirServer_5.setEnabled(false);
					jTextFieldPrincipalDN.setEnabled(false);
					jTextFieldPassword.setEnabled(false);
					jTextFieldHostName.setEnabled(false);
					jTextFieldPort.setEnabled(false);

					JLabelEnroleInfo.setEnabled(true);
					JLabelEnroleDn.setEnabled(true);
					if (!strMultiTenant.equals("MULTI_TENANT"))
					{
						JLabelEstimateManagedAcct.setEnabled(true);
						JLabelOrganization.setEnabled(true);
						JLabelTenantID.setEnabled(true);
					}

					// Showing the database row needs the frame resized to its new preferred size
					// and revalidated so the extra row fits.
					if (ldapVendor
						.equalsIgnoreCase(CONST_STRING_DIR_IPLANET))
					{
						JLabelDbType.setVisible(true);
						jScrollPaneDbType.setVisible(true);
						frame
							.setSize(frame.getPreferredSize().width,
								frame.getPreferredSize().height);
						frame.validate();
					}

					if (ldapVendor
						.equalsIgnoreCase(CONST_STRING_DIR_NETSCAPE))
					{
						JLabelDbType.setVisible(true);
						jScrollPaneDbType.setVisible(true);
						frame
							.setSize(frame.getPreferredSize().width,
								frame.getPreferredSize().height);
						frame.validate();
					}

					jTextFieldEnroleDn.setEnabled(true);
					if (!strMultiTenant.equals("MULTI_TENANT"))
					{
						jTextFieldEstimateManagedAcct.setEnabled(true);
						jTextFieldOrganization.setEnabled(true);
						jTextFieldTenantID.setEnabled(true);
					}

					jLabelTestlDAPConnection
						.setText(Config.getLabel("LdapConfigInputDirectoryInfo"));
					jButtonContinue.setText(Config
						.getLabel("LdapConfigContinue"));
					jButtonContinue.setActionCommand(Config
						.getLabel("LdapConfigContinue"));
					jButtonContinue.setToolTipText(Config
						.getLabel("LdapConfigContinue"));
					return;
				}

				// Connection failed: stay in the first stage and restore the input prompt.
				jLabelTestlDAPConnection
					.setText(Config.getLabel("LdapConfigInputLdapServiceInfo"));
				return;
			}

			// Second stage: open a context with the stored environment and confirm that the root
			// DN exists before changing anything.
			DirContext ctx = new InitialDirContext(ldapEnv);
			if (ctx != null)
			{
				String strRootDN = jTextFieldEnroleDn.getText().trim();
				strDnLocation = jTextFieldEnroleDn.getText().trim();
				try
				{
					ctx.lookup(strRootDN);
				}
				catch (NameNotFoundException e)
				{
					promptMessage(isSilent, this, Config.getErrorMessage(INPUT_VALID_DN, null),
						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
					jLabelTestlDAPConnection.setText(Config.getLabel("LdapConfigInputDirectoryInfo"));
					jTextFieldEnroleDn.requestFocus();
					return;
				}
				catch (Exception e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					promptMessage(isSilent, this, e, strTitle,
						JOptionPane.INFORMATION_MESSAGE);
					jLabelTestlDAPConnection.setText(Config.getLabel("LdapConfigInputDirectoryInfo"));
					return;
				}

				jLabelTestlDAPConnection
					.setText(Config.getLabel("LdapConfigConfigureEnroleDirectory"));
				paintImmediately(getLocation().x, getLocation().y,
					getSize().width, getSize().height);
				// getUiData copies the form into the buffers and the fields configenRoleDirectory
				// reads (buckets, organization, tenant, database selection), so it must run first.
				getUiData();
				// Failures inside configenRoleDirectory are reported by its helpers through
				// showMessage; the property files are written and the process exits whatever it
				// returns.
				configenRoleDirectory(ctx, strRootDN);
				updatePropertiesFiles();
			}
			System.exit(0);
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		finally
		{
			frame.setCursor(curCursor);
		}

		return;
	}

	/**
	 * Asks for confirmation with option type 0, a yes/no dialog; OK_OPTION has the same value as
	 * YES_OPTION, so choosing the first option exits, while the other option or closing the dialog
	 * keeps the form open.
	 */
	void jButtonCancel_actionPerformed(ActionEvent event)
	{
		int iChoice = JOptionPane.showOptionDialog(this, Config.getErrorMessage(EXIT_LDAP_CONFIG, null), null, 0, JOptionPane.QUESTION_MESSAGE, new ImageIcon(), null, null);
		if (iChoice == JOptionPane.OK_OPTION)
			System.exit(0);
	}

	public void getUiData()
	{
		String strProperty = jTextFieldPrincipalDN.getText().trim();
		setenRoleLDAPConnectionProperty("java.naming.security.principal", strProperty);

		strProperty = new String(jTextFieldPassword.getPassword());
		strProperty = strProperty.trim();
		if (isLdapPwdEncrypted)
		{
			strProperty = EncryptionManager.getInstance(
				digestType,
				algorithm,
				encryptKey.toCharArray()).encrypt(strProperty);
		}
		setenRoleLDAPConnectionProperty("java.naming.security.credentials", strProperty);

		strProperty = "ldap://" + jTextFieldHostName.getText().trim() + ":"
			+ jTextFieldPort.getText().trim();
		setenRoleLDAPConnectionProperty("java.naming.provider.url", strProperty);

		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			strProperty = jTextFieldEstimateManagedAcct.getText()
				.trim();
			float fEntryValue = Float.valueOf(strProperty).floatValue();
			int iEntryValue = Float.valueOf(strProperty).intValue();
			if (fEntryValue % 1.0 > 0.0)
				iEntryValue++;
			strProperty = Integer.toString(iEntryValue);
			jTextFieldEstimateManagedAcct.setText(strProperty);
			EstimateManagedAcct = strProperty;
		}

		strProperty = jTextFieldEnroleDn.getText().trim();
		setenRoleProperty("enrole.ldapserver.root", strProperty);
		// Multi-tenant mode writes empty organization and tenant values.
		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			strOrganization = jTextFieldOrganization.getText().trim();
			strTenantID = jTextFieldTenantID.getText().trim();
		}
		else
		{
			strOrganization = "";
			strTenantID = "";
		}
		setenRoleProperty("enrole.organization.name", strOrganization);
		setenRoleProperty("enrole.defaulttenant.id", strTenantID);

		setenRoleProperty("enrole.ldap.provider", ldapVendor);

		// Only this vendor uses a database selection; for others dbSelectedArray keeps its earlier
		// content.
		if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IPLANET))
		{
			dbSelectedArray = jListDbType.getSelectedValues();
		}
	}

	/**
	 * Prefills the first-stage form for a fresh configuration. With both backup files present it
	 * restores the full earlier setup, decrypting with the backup's settings and filling ldapEnv;
	 * otherwise it reads only the driver, protocol, SSL settings, principal and port from the
	 * current files and leaves ldapEnv as it was.
	 */
	public void setUiDefaultData()
	{
		if (bExistEnroleBak && bExistEnroleLdapConnectionBak)
		{
			strDirectoryDriver = getenRoleLDAPConnectionBakProperty("java.naming.factory.initial");
			strSecurityProtocol = getenRoleLDAPConnectionBakProperty("java.naming.security.protocol");
			strPrincipalDN = getenRoleLDAPConnectionBakProperty("java.naming.security.principal");
			readSSLProperties(true);
			strSecurityCredentials = getenRoleLDAPConnectionBakProperty("java.naming.security.credentials");

			// Decryption happens before initializeSSLProperties, so the JVM receives plaintext
			// keystore passwords and the password field shows the clear value.
			if (isLdapPwdEncryptedBak)
			{
				EncryptionManager eManager = EncryptionManager.getInstance(
					digestTypeBak,
					algorithmBak,
					encryptKeyBak.toCharArray());

				String decryptedPwd = eManager.decrypt(strSecurityCredentials);

				strSecurityCredentials = new String(decryptedPwd);

				if (strSSLTrustStorePassword != null && strSSLTrustStorePassword.length() > 0)
					strSSLTrustStorePassword = eManager.decrypt(strSSLTrustStorePassword);

				if (strSSLKeyStorePassword != null && strSSLKeyStorePassword.length() > 0)
					strSSLKeyStorePassword = eManager.decrypt(strSSLKeyStorePassword);
			}

			strLdapConnectionUrl = getenRoleLDAPConnectionBakProperty("java.naming.provider.url");
			strDnLocation = getenRoleBakProperty("enrole.ldapserver.root");
			strOrganization = getenRoleBakProperty("enrole.organization.name");
			strTenantID = getenRoleBakProperty("enrole.defaulttenant.id");
			// Without an organization name the tenant ID is reused as the organization.
			if (strOrganization == null)
				strOrganization = strTenantID;

			ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, strDirectoryDriver);
			ldapEnv.put(Context.PROVIDER_URL, strLdapConnectionUrl);
			ldapEnv.put(Context.SECURITY_PRINCIPAL, strPrincipalDN);
			ldapEnv.put(Context.SECURITY_CREDENTIALS, strSecurityCredentials);

			if (strSecurityProtocol != null && strSecurityProtocol.equalsIgnoreCase("ssl"))
			{
				ldapEnv.put(Context.SECURITY_PROTOCOL, strSecurityProtocol);
				initializeSSLProperties();
			}

			jTextFieldPrincipalDN.setText(strPrincipalDN);
			jTextFieldPassword.setText(strSecurityCredentials);
			String strProperty = strLdapConnectionUrl;
			String strHostName = null;
			String strPort = null;
			int iIndexColon = -1;
			int iIndexLdap = strProperty.indexOf("ldap://");
			if (iIndexLdap > -1)
			{
				strProperty = strProperty.substring(7);
				iIndexColon = strProperty.indexOf(":");
				if (iIndexColon > -1)
				{
					strHostName = strProperty.substring(0, iIndexColon);
					strPort = strProperty.substring(iIndexColon + 1);
				}
			}
			jTextFieldHostName.setText(strHostName);
			jTextFieldPort.setText(strPort);
			// A fresh configuration always starts with a bucket count of 1.
			jTextFieldEstimateManagedAcct.setText("1");
			jTextFieldOrganization.setText(strOrganization);
			jTextFieldTenantID.setText(strTenantID);
			jTextFieldEnroleDn.setText(strDnLocation);
		}
		else
		{
			strDirectoryDriver = getenRoleLDAPConnectionProperty("java.naming.factory.initial");
			strSecurityProtocol = getenRoleLDAPConnectionProperty("java.naming.security.protocol");
			readSSLProperties(false);
			if (isLdapPwdEncrypted)
			{
				EncryptionManager eManager = EncryptionManager.getInstance(
					digestType,
					algorithm,
					encryptKey.toCharArray());
				if (strSSLTrustStorePassword != null && strSSLTrustStorePassword.length() > 0)
					strSSLTrustStorePassword = eManager.decrypt(strSSLTrustStorePassword);

				if (strSSLKeyStorePassword != null && strSSLKeyStorePassword.length() > 0)
					strSSLKeyStorePassword = eManager.decrypt(strSSLKeyStorePassword);
			}
			String strProperty = getenRoleLDAPConnectionProperty("java.naming.security.principal");
			jTextFieldPrincipalDN.setText(strProperty);

			strProperty = getenRoleLDAPConnectionProperty("java.naming.security.credentials");
			strProperty = getenRoleLDAPConnectionProperty("java.naming.provider.url");
			String strHostName = null;
			String strPort = null;
			int iIndexColon = -1;
			int iIndexLdap = strProperty.indexOf("ldap://");
			if (iIndexLdap > -1)
			{
				strProperty = strProperty.substring(7);
				iIndexColon = strProperty.indexOf(":");
				if (iIndexColon > -1)
				{
					strHostName = strProperty.substring(0, iIndexColon);
					strPort = strProperty.substring(iIndexColon + 1);
				}
			}
			jTextFieldPort.setText(strPort);
			jTextFieldEstimateManagedAcct.setText("1");
		}
	}

	/**
	 * Loads the earlier connection and tenant settings for an upgrade, from the backups when both
	 * exist or else from the current files, decrypting with the matching settings. It fills
	 * ldapEnv, reads the tenant's bucket count from the directory (defaulting to 1) and selects
	 * the vendor radio, querying the server when no vendor was stored.
	 */
	private void setUiUpgradeData()
	{
		if (bExistEnroleBak && bExistEnroleLdapConnectionBak)
		{
			strDirectoryDriver = getenRoleLDAPConnectionBakProperty("java.naming.factory.initial");
			strSecurityProtocol = getenRoleLDAPConnectionBakProperty("java.naming.security.protocol");
			strPrincipalDN = getenRoleLDAPConnectionBakProperty("java.naming.security.principal");
			strSecurityCredentials = getenRoleLDAPConnectionBakProperty("java.naming.security.credentials");
			readSSLProperties(true);

			if (isLdapPwdEncryptedBak)
			{
				EncryptionManager eManager = EncryptionManager.getInstance(
					digestTypeBak,
					algorithmBak,
					encryptKeyBak.toCharArray());

				String decryptedPwd = eManager.decrypt(strSecurityCredentials);

				strSecurityCredentials = new String(decryptedPwd);

				if (strSSLTrustStorePassword != null && strSSLTrustStorePassword.length() > 0)
					strSSLTrustStorePassword = eManager.decrypt(strSSLTrustStorePassword);

				if (strSSLKeyStorePassword != null && strSSLKeyStorePassword.length() > 0)
					strSSLKeyStorePassword = eManager.decrypt(strSSLKeyStorePassword);
			}

			strLdapConnectionUrl = getenRoleLDAPConnectionBakProperty("java.naming.provider.url");
			strDnLocation = getenRoleBakProperty("enrole.ldapserver.root");
			strOrganization = getenRoleBakProperty("enrole.organization.name");
			strTenantID = getenRoleBakProperty("enrole.defaulttenant.id");
			if (strOrganization == null)
				strOrganization = strTenantID;
			ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, strDirectoryDriver);
			ldapEnv.put(Context.PROVIDER_URL, strLdapConnectionUrl);
			ldapEnv.put(Context.SECURITY_PRINCIPAL, strPrincipalDN);
			ldapEnv.put(Context.SECURITY_CREDENTIALS, strSecurityCredentials);

			if (strSecurityProtocol != null && strSecurityProtocol.equalsIgnoreCase("ssl"))
			{
				ldapEnv.put(Context.SECURITY_PROTOCOL, strSecurityProtocol);
				initializeSSLProperties();
			}

			jTextFieldPrincipalDN.setText(strPrincipalDN);
			jTextFieldPassword.setText(strSecurityCredentials);
			String strProperty = strLdapConnectionUrl;
			String strHostName = null;
			String strPort = null;
			int iIndexColon = -1;
			int iIndexLdap = strProperty.indexOf("ldap://");
			if (iIndexLdap > -1)
			{
				strProperty = strProperty.substring(7);
				iIndexColon = strProperty.indexOf(":");
				if (iIndexColon > -1)
				{
					strHostName = strProperty.substring(0, iIndexColon);
					strPort = strProperty.substring(iIndexColon + 1);
				}
			}
			jTextFieldHostName.setText(strHostName);
			jTextFieldPort.setText(strPort);
			jTextFieldOrganization.setText(strOrganization);
			jTextFieldTenantID.setText(strTenantID);
			jTextFieldEnroleDn.setText(strDnLocation);
		}
		else
		{
			strDirectoryDriver = getenRoleLDAPConnectionProperty("java.naming.factory.initial");
			strSecurityProtocol = getenRoleLDAPConnectionProperty("java.naming.security.protocol");
			strPrincipalDN = getenRoleLDAPConnectionProperty("java.naming.security.principal");
			strSecurityCredentials = getenRoleLDAPConnectionProperty("java.naming.security.credentials");
			readSSLProperties(false);

			if (isLdapPwdEncrypted)
			{
				EncryptionManager eManager = EncryptionManager.getInstance(
					digestType,
					algorithm,
					encryptKey.toCharArray());

				String decryptedPwd = eManager.decrypt(strSecurityCredentials);

				strSecurityCredentials = new String(decryptedPwd);

				if (strSSLTrustStorePassword != null && strSSLTrustStorePassword.length() > 0)
					strSSLTrustStorePassword = eManager.decrypt(strSSLTrustStorePassword);

				if (strSSLKeyStorePassword != null && strSSLKeyStorePassword.length() > 0)
					strSSLKeyStorePassword = eManager.decrypt(strSSLKeyStorePassword);
			}

			strLdapConnectionUrl = getenRoleLDAPConnectionProperty("java.naming.provider.url");
			strDnLocation = getenRoleProperty("enrole.ldapserver.root");
			strOrganization = getenRoleProperty("enrole.organization.name");
			strTenantID = getenRoleProperty("enrole.defaulttenant.id");
			if (strOrganization == null)
				strOrganization = strTenantID;
			ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, strDirectoryDriver);
			ldapEnv.put(Context.PROVIDER_URL, strLdapConnectionUrl);
			ldapEnv.put(Context.SECURITY_PRINCIPAL, strPrincipalDN);
			ldapEnv.put(Context.SECURITY_CREDENTIALS, strSecurityCredentials);

			if (strSecurityProtocol != null && strSecurityProtocol.equalsIgnoreCase("ssl"))
			{
				ldapEnv.put(Context.SECURITY_PROTOCOL, strSecurityProtocol);
				initializeSSLProperties();
			}

			jTextFieldPrincipalDN.setText(strPrincipalDN);
			jTextFieldPassword.setText(strSecurityCredentials);
			String strProperty = strLdapConnectionUrl;
			String strHostName = null;
			String strPort = null;
			int iIndexColon = -1;
			int iIndexLdap = strProperty.indexOf("ldap://");
			if (iIndexLdap > -1)
			{
				strProperty = strProperty.substring(7);
				iIndexColon = strProperty.indexOf(":");
				if (iIndexColon > -1)
				{
					strHostName = strProperty.substring(0, iIndexColon);
					strPort = strProperty.substring(iIndexColon + 1);
				}
			}
			jTextFieldHostName.setText(strHostName);
			jTextFieldPort.setText(strPort);
			jTextFieldOrganization.setText(strOrganization);
			jTextFieldTenantID.setText(strTenantID);
			jTextFieldEnroleDn.setText(strDnLocation);
		}

		// Needs ldapEnv and strDnLocation set above; any naming failure yields an empty string and
		// so the default of 1.
		String bucket = getTenantBucketCount();
		if (bucket != null && bucket.length() > 0)
			EstimateManagedAcct = bucket;
		else
			EstimateManagedAcct = "1";

		jTextFieldEstimateManagedAcct.setText(EstimateManagedAcct);

		try
		{
			if (ldapVendor == null || ldapVendor.length() == 0)
				ldapVendor = getLdapVendor();

			// Any vendor other than the CONST_STRING_DIR_IBM tag selects the second radio.
			if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IBM))
				jRadioButtonIBMDirServer.setSelected(true);
			else
				jRadioButtonSunDirServer_5.setSelected(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns the form into a read-only summary for an upgrade: the status line shows old and new
	 * versions, using the APPLY_44_CHANGES text only when an input LDIF is given with that option,
	 * and the main button becomes OK.
	 */
	private void disableAllControl()
	{
		if (ldifFileIn != null && !ldifFileIn.equals("")
			&& upgradeOption.equals("APPLY_44_CHANGES"))
			jLabelTestlDAPConnection.setText(Config.getMessage(
				APPLY_44_CHANGES, new String[] { oldVersion + "",
					newVersion + "" }));
		else
			jLabelTestlDAPConnection.setText(Config.getMessage(
				LDAP_UPGRADE, new String[] { oldVersion + "",
					newVersion + "" }));

		jButtonContinue.setText(Config.getLabel(OK));

		//disable all labels & text fields
		JLabelLdapVersion.setEnabled(false);
		JLabelLdapInfo.setEnabled(false);
		JLabelPrincipalDN.setEnabled(false);
		JLabelPassword.setEnabled(false);
		JLabelHostName.setEnabled(false);
		JLabelPort.setEnabled(false);
		jRadioButtonIBMDirServer.setEnabled(false);
		jRadioButtonSunDirServer_5.setEnabled(false);

		jTextFieldPrincipalDN.setEnabled(false);
		jTextFieldPassword.setEnabled(false);
		jTextFieldHostName.setEnabled(false);
		jTextFieldPort.setEnabled(false);

		JLabelEnroleInfo.setEnabled(false);
		JLabelEnroleDn.setEnabled(false);
		JLabelDbType.setVisible(false);
		jScrollPaneDbType.setVisible(false);
		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			JLabelEstimateManagedAcct.setEnabled(false);
			JLabelOrganization.setEnabled(false);
			JLabelTenantID.setEnabled(false);
		}

		jTextFieldEnroleDn.setEnabled(false);
		if (!strMultiTenant.equals("MULTI_TENANT"))
		{
			jTextFieldEstimateManagedAcct.setEnabled(false);
			jTextFieldOrganization.setEnabled(false);
			jTextFieldTenantID.setEnabled(false);
		}
	}

	/**
	 * Rejects a tenant ID containing a comma, since the tenant ID is placed into DNs such as
	 * ou=<tenant>,<root> in upgradeDirectory and upgradeReportingACI, where a comma would start a
	 * new RDN. Anything else passes, including an empty ID.
	 */
	public boolean validateEntries()
	{
		String strTenant = jTextFieldTenantID.getText().trim();

		if (strTenant.indexOf(',') >= 0)
		{
			jTextFieldTenantID.requestFocus();
			promptMessage(isSilent, this, Config.getErrorMessage(ERROR_TENANT_ID_WITH_COMMA, null),
				Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Returns true and focuses the first empty required field. Before connecting it checks
	 * principal, password, host and port; afterwards it checks buckets, organization, tenant and
	 * root DN, but in multi-tenant mode the first three keep their non-empty initial text, so only
	 * the root DN can fail the check.
	 */
	private boolean isMissingTestData()
	{
		boolean bRet = false;
		if (!bLdapConnected)
		{
			String strDirManager = jTextFieldPrincipalDN.getText()
				.trim();
			String strManagerPassword = new String(jTextFieldPassword
				.getPassword());
			strManagerPassword = strManagerPassword.trim();
			String strHostName = jTextFieldHostName.getText()
				.trim();
			String strPort = jTextFieldPort.getText().trim();
			if (strDirManager.length() == 0
				|| strManagerPassword.length() == 0
				|| strHostName.length() == 0 || strPort.length() == 0)
			{
				if (strDirManager.length() == 0)
					jTextFieldPrincipalDN.requestFocus();
				else if (strManagerPassword.length() == 0)
					jTextFieldPassword.requestFocus();
				else if (strHostName.length() == 0)
					jTextFieldHostName.requestFocus();
				else if (strPort.length() == 0)
					jTextFieldPort.requestFocus();
				bRet = true;
			}
		}
		else
		{
			String strbuckets = "junk", strOrg = "junk", strTenant = "junk", strDN = jTextFieldEnroleDn
			.getText().trim();
			if ( !strMultiTenant.equals( "MULTI_TENANT" ) )
			{
				strbuckets = jTextFieldEstimateManagedAcct.getText()
				.trim();
				strOrg = jTextFieldOrganization.getText().trim();
				strTenant = jTextFieldTenantID.getText().trim();
			}
			if (strbuckets.length() == 0 || strOrg.length() == 0
				|| strTenant.length() == 0 || strDN.length() == 0)
			{
				if ( !strMultiTenant.equals( "MULTI_TENANT" ) )
				{
					if (strbuckets.length() == 0)
						jTextFieldEstimateManagedAcct.requestFocus();
					else if (strOrg.length() == 0)
						jTextFieldOrganization.requestFocus();
					else if (strTenant.length() == 0)
						jTextFieldTenantID.requestFocus();
					else if (strDN.length() == 0)
						jTextFieldEnroleDn.requestFocus();
				}
				else
				{
					if (strDN.length() == 0)
						jTextFieldEnroleDn.requestFocus();
				}
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * Looks for data/enRole.bak and data/enRoleLDAPConnection.bak under strEnroleHome; a missing
	 * or unreadable file clears its flag, and nothing sets a flag back to true.
	 */
	private void CheckBakFiles()
	{
		String strPathPlusFileName = strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator + "enRole.bak";
		File fileTest = new File(strPathPlusFileName);
		if (!fileTest.exists())
		{
			bExistEnroleBak = false;
		}
		else
		{
			if (!fileTest.canRead())
			{
				bExistEnroleBak = false;
			}
		}

		strPathPlusFileName = strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRoleLDAPConnection.bak";
		fileTest = new File(strPathPlusFileName);
		if (!fileTest.exists())
		{
			bExistEnroleLdapConnectionBak = false;
		}
		else
		{
			if (!fileTest.canRead())
			{
				bExistEnroleLdapConnectionBak = false;
			}
		}
	}

	/**
	 * Looks up the line index for a name and returns everything after the first = of the stored
	 * original line, or null when the name was never indexed. For a=b=c the value is b=c; for a=
	 * it is empty. Names come from the trimmed line up to =, so a = b is indexed under a followed
	 * by a space and yields a leading-space b.
	 */
	private String getProperty(String strPropertyName,
		Hashtable hashtablePropertiesIndex,
		Vector vectorPropertiesFileBuffer)
	{
		String result = "";
		Integer index = (Integer) hashtablePropertiesIndex.get(strPropertyName);

		if (index == null)
			result = null;
		else
		{
			String prop = ((StringBuffer) vectorPropertiesFileBuffer
				.elementAt(index.intValue())).toString();
			int propValueStart = prop.indexOf("=") + 1;
			result = prop.substring(propValueStart, prop.length());
		}

		return result;
	}

	private String getenRoleBakProperty(String strPropertyName)
	{
		return getProperty(strPropertyName, hashtableenRoleBakPropertiesIndex,
			vectorenRoleBakPropertiesFileBuffer);
	}

	/**
	 * Replaces the value part of an existing line, keeping the name and first = as written.
	 * Unknown names are ignored, so a key absent from the file is never added. A null value is
	 * appended by StringBuffer as the text null.
	 */
	private void setProperty(String strPropertyName,
		String value,
		Hashtable hashtablePropertiesIndex,
		Vector vectorPropertiesFileBuffer)
	{
		Integer index = (Integer) hashtablePropertiesIndex.get(strPropertyName);
		if (index != null)
		{
			StringBuffer prop = (StringBuffer) vectorPropertiesFileBuffer
				.elementAt(index.intValue());
			String propStr = prop.toString();
			int propEnd = propStr.indexOf("=");
			prop.setLength(propEnd + 1);
			prop.append(value);
		}
	}

	private void setenRoleBakProperty(String strPropertyName, String value)
	{
		setProperty(strPropertyName, value, hashtableenRoleBakPropertiesIndex,
			vectorenRoleBakPropertiesFileBuffer);
	}

	/**
	 * Buffers every line, comments and blanks included, in its original form so writeProperties
	 * can reproduce the file, and indexes each non-comment line containing = under the text before
	 * the first =. The counter starts at the table's size, which is 0 for the empty tables passed
	 * in. A later duplicate name overwrites the earlier index, so gets and sets act on the last
	 * occurrence. Read errors are shown and keep the lines read so far.
	 */
	private void readProperties(String propFileName,
		Hashtable hashtablePropertiesIndex,
		Vector vectorPropertiesFileBuffer)
	{
		try
		{
			FileReader fr = new FileReader(propFileName);
			LineNumberReader lr = new LineNumberReader(fr);
			String line = null;
			int index = hashtablePropertiesIndex.size();

			while ((line = lr.readLine()) != null)
			{
				String strOriginalLine = new String(line);
				line = line.trim();

				boolean bIsComment = line.startsWith("#");

				int propEnd = line.indexOf("=");

				if (!bIsComment && propEnd != -1)
				{
					try
					{
						String propertyName = line.substring(0, propEnd);
						hashtablePropertiesIndex.put(propertyName, new Integer(index));
					}
					catch (NullPointerException e)
					{
						String strTitle = Config.getLabel(MESSAGE_TITLE);
						promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
					}
					catch (Exception e)
					{
						String strTitle = Config.getLabel(MESSAGE_TITLE);
						promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
					}
				}

				vectorPropertiesFileBuffer.add(new StringBuffer(strOriginalLine));
				index++;
			}
			lr.close();
			fr.close();
		}
		catch (FileNotFoundException e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * After the raw read, reloads the file with java.util.Properties, which decodes unicode
	 * escapes, and stores the decoded root DN, organization and tenant in the buffer;
	 * writeenRoleBakProperties escapes those three again before writing.
	 */
	private void readenRoleBakProperties()
	{
		String enroleBakPropFile = strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRole.bak";

		readProperties(enroleBakPropFile, hashtableenRoleBakPropertiesIndex,
			vectorenRoleBakPropertiesFileBuffer);
		try
		{
			Properties prop = new Properties();
			prop.load(new FileInputStream(enroleBakPropFile));
			String val = prop.getProperty("enrole.ldapserver.root");
			if (val != null)
				setenRoleBakProperty("enrole.ldapserver.root", val);
			val = prop.getProperty("enrole.organization.name");
			if (val != null)
				setenRoleBakProperty("enrole.organization.name", val);
			val = prop.getProperty("enrole.defaulttenant.id");
			if (val != null)
				setenRoleBakProperty("enrole.defaulttenant.id", val);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the file with every buffered line followed by the system line separator, keeping
	 * order and comments; errors are shown in a message.
	 */
	private void writeProperties(String propFileName,
		Vector vectorPropertiesFileBuffer)
	{
		try
		{
			FileWriter fw = new FileWriter(propFileName);

			for (int i = 0; i < vectorPropertiesFileBuffer.size(); i++)
			{
				StringBuffer prop = (StringBuffer) vectorPropertiesFileBuffer
					.elementAt(i);
				String propOut = prop.toString() + strLineSeparator;
				fw.write(propOut, 0, propOut.length());
			}

			fw.close();
		}
		catch (Exception e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Converts a decoded value back to escaped form in the buffer; an absent key is left alone.
	 */
	private void setenRoleBakPropertyUnicode(String strPropertyName)
	{
		String val = getenRoleBakProperty(strPropertyName);
		if (val != null)
			setenRoleBakProperty(strPropertyName, UnicodeUtil.escapeUnicode(
				val));
	}

	/**
	 * Escapes the three values decoded during reading, then rewrites data/enRole.bak.
	 */
	private void writeenRoleBakProperties()
	{
		setenRoleBakPropertyUnicode("enrole.ldapserver.root");
		setenRoleBakPropertyUnicode("enrole.organization.name");
		setenRoleBakPropertyUnicode("enrole.defaulttenant.id");

		writeProperties(strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRole.bak",
			vectorenRoleBakPropertiesFileBuffer);
	}

	private String getenRoleProperty(String strPropertyName)
	{
		return getProperty(strPropertyName, hashtableenRolePropertiesIndex,
			vectorenRolePropertiesFileBuffer);
	}

	private void setenRoleProperty(String strPropertyName, String value)
	{
		setProperty(strPropertyName, value, hashtableenRolePropertiesIndex,
			vectorenRolePropertiesFileBuffer);
	}

	/**
	 * Same two-pass read as readenRoleBakProperties, for data/enRole.properties.
	 */
	private void readenRoleProperties()
	{
		String enrolePropFile = strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRole.properties";

		readProperties(enrolePropFile, hashtableenRolePropertiesIndex,
			vectorenRolePropertiesFileBuffer);
		try
		{
			Properties prop = new Properties();
			prop.load(new FileInputStream(enrolePropFile));
			String val = prop.getProperty("enrole.ldapserver.root");
			if (val != null)
				setenRoleProperty("enrole.ldapserver.root", val);
			val = prop.getProperty("enrole.organization.name");
			if (val != null)
				setenRoleProperty("enrole.organization.name", val);
			val = prop.getProperty("enrole.defaulttenant.id");
			if (val != null)
				setenRoleProperty("enrole.defaulttenant.id", val);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setenRolePropertyUnicode(String strPropertyName)
	{
		String val = getenRoleProperty(strPropertyName);
		if (val != null)
			setenRoleProperty(strPropertyName, UnicodeUtil.escapeUnicode(val));
	}

	/**
	 * Pairs with the decode in readenRoleProperties: the three values are escaped in the buffer
	 * itself before the file is rewritten.
	 */
	private void writeenRoleProperties()
	{
		setenRolePropertyUnicode("enrole.ldapserver.root");
		setenRolePropertyUnicode("enrole.organization.name");
		setenRolePropertyUnicode("enrole.defaulttenant.id");

		writeProperties(strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRole.properties",
			vectorenRolePropertiesFileBuffer);
	}

	private String getenRoleLDAPConnectionBakProperty(String strPropertyName)
	{
		return getProperty(strPropertyName,
			hashtableenRoleLDAPConnectionBakPropertiesIndex,
			vectorenRoleLDAPConnectionBakPropertiesFileBuffer);
	}

	private void setenRoleLDAPConnectionBakProperty(String strPropertyName,
		String value)
	{
		setProperty(strPropertyName, value,
			hashtableenRoleLDAPConnectionBakPropertiesIndex,
			vectorenRoleLDAPConnectionBakPropertiesFileBuffer);
	}

	private void readenRoleLDAPConnectionBakProperties()
	{
		readProperties(strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRoleLDAPConnection.bak",
			hashtableenRoleLDAPConnectionBakPropertiesIndex,
			vectorenRoleLDAPConnectionBakPropertiesFileBuffer);
	}

	private void writeenRoleLDAPConnectionBakProperties()
	{
		writeProperties(strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRoleLDAPConnection.bak",
			vectorenRoleLDAPConnectionBakPropertiesFileBuffer);
	}

	private String getenRoleLDAPConnectionProperty(String strPropertyName)
	{
		return getProperty(strPropertyName,
			hashtableenRoleLDAPConnectionPropertiesIndex,
			vectorenRoleLDAPConnectionPropertiesFileBuffer);
	}

	private void setenRoleLDAPConnectionProperty(String strPropertyName,
		String value)
	{
		setProperty(strPropertyName, value,
			hashtableenRoleLDAPConnectionPropertiesIndex,
			vectorenRoleLDAPConnectionPropertiesFileBuffer);
	}

	private void readenRoleLDAPConnectionProperties()
	{
		readProperties(strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRoleLDAPConnection.properties",
			hashtableenRoleLDAPConnectionPropertiesIndex,
			vectorenRoleLDAPConnectionPropertiesFileBuffer);
	}

	private void writeenRoleLDAPConnectionProperties()
	{
		writeProperties(strEnroleHome + File.separator
			+ CONST_STRING_DIR_DATA + File.separator
			+ "enRoleLDAPConnection.properties",
			vectorenRoleLDAPConnectionPropertiesFileBuffer);
	}

	/**
	 * Configures a fresh directory in a fixed order: schema first, because the
	 * CONST_STRING_DIR_IBM index step reuses the schemaLoader that loadSchema creates, then
	 * indexes and integrity, then template data written with overwrite on. Stops at the first
	 * failing step and returns false without disconnecting.
	 */
	private boolean configenRoleDirectory(DirContext ctx, String strRootDN)
	{
		NSLdapConfig ldap = new NSLdapConfig();
		ldap.setContext(ctx);

		if (!loadSchema(ctx))
			return false;

		if (!loadIndexAndIntegrity(ldap))
			return false;

		if (!loadDataAndConstraints(ctx, ldap, strRootDN, true))
			return false;

		// As elsewhere in the class, the NSLdapConfig connection is not disconnected on HP-UX.
		if (!strOSName.equalsIgnoreCase("HP-UX"))
		{
			ldap.disconnect();
		}

		return true;
	}

	/**
	 * Prints the stack trace and shows the message for key with the exception message as its
	 * single token, or an empty token when e is null.
	 */
	private void showMessage(String key, Exception e)
	{
		if (e != null)
			e.printStackTrace();
		String[] strArrayExceptionMsg = { (e == null) ? "" : e.getMessage() };
		String strMsg = Config.getErrorMessage(key, strArrayExceptionMsg);
		String strTitle = Config.getLabel(MESSAGE_TITLE);
		promptMessage(isSilent, this, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Variant for LdapConfigException, whose message id and tokens are passed through unchanged.
	 */
	private void showMessage(String key, Object[] tokens, Throwable e)
	{
		if (e != null)
			e.printStackTrace();
		String strMsg = Config.getErrorMessage(key, tokens);
		String strTitle = Config.getLabel(MESSAGE_TITLE);
		promptMessage(isSilent, this, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Reads er-schema.dsml from LDAP_DSML_FILE_PATH under strEnroleHome and writes its schema to
	 * the directory, keeping the SchemaLoaderUtil in schemaLoader for the index step. Any failure
	 * is shown and returns false.
	 */
	private boolean loadSchema(DirContext ctx)
	{
		try
		{
			String dsmlFileName = strEnroleHome + File.separator + LdapConfigConst.LDAP_DSML_FILE_PATH
				+ File.separator + "er-schema.dsml";

			System.out.println("\nLoading schema from " + dsmlFileName);

			Vector schemaFile = new Vector();
			schemaFile.add(new FileInputStream(new File(dsmlFileName)));

			schemaLoader = new SchemaLoaderUtil(ctx, schemaFile);

			schemaLoader.writeSchemaToDirectory(schemaLoader.getSchema());
		}
		catch (Exception e)
		{
			showMessage(ERROR_LOADING_SCHEMA, e);
			return false;
		}

		return true;
	}

	/**
	 * Adds indexes, and for some vendors referential integrity, from files under config/ldap. The
	 * CONST_STRING_DIR_IBM tag opens its own IBMLdapConfig connection from ldapEnv;
	 * CONST_STRING_DIR_IPLANET indexes each selected database; CONST_STRING_DIR_SUN indexes by
	 * root DN but reads the CONST_STRING_DIR_IPLANET files. Any other vendor tag does nothing and
	 * returns true.
	 */
	private boolean loadIndexAndIntegrity(NSLdapConfig ldap)
	{
		try
		{
			String ldapCfgDir = strEnroleHome + File.separator
				+ CONST_STRING_DIR_CONFIG + File.separator
				+ CONST_STRING_DIR_LDAP + File.separator;
			if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IBM))
			{
				String strErIndexesConfFile = ldapCfgDir
					+ CONST_STRING_DIR_IBM + File.separator
					+ ER_INDEXES_CONF;

				IBMLdapConfig ibmLdap = new IBMLdapConfig();
				if (!ibmLdap.connect(ldapEnv))
					return false;

				System.out.println("Adding index for IBM Directory Server from " + strErIndexesConfFile);
				ibmLdap.addIndex(schemaLoader, strErIndexesConfFile);
			}
			else
			{
				if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_IPLANET))
				{
					String strErIndexesConfFile = ldapCfgDir
						+ CONST_STRING_DIR_IPLANET
						+ File.separator + ER_INDEXES_CONF;
					String strErIntegrityConfFile = ldapCfgDir
						+ CONST_STRING_DIR_IPLANET
						+ File.separator + ER_INTEGRITY_CONF;

					// Without both a selection and the name-to-DN map no index is added; integrity
					// is still added.
					if (dbSelectedArray != null && dbHashMap != null)
					{
						for (int i = 0; i < dbSelectedArray.length; i++)
						{
							String strDbDn = (String) dbHashMap
								.get(dbSelectedArray[i]);

							ldap.addIndexIP5(strDbDn,
								strErIndexesConfFile);
						}
					}
					ldap.addIntegrity(strErIntegrityConfFile);
				}
				else
				{
					if (ldapVendor.equalsIgnoreCase(CONST_STRING_DIR_SUN))
					{
						String strErIndexesConfFile = ldapCfgDir
							+ CONST_STRING_DIR_IPLANET
							+ File.separator + ER_INDEXES_CONF;
						String strErIntegrityConfFile = ldapCfgDir
							+ CONST_STRING_DIR_IPLANET
							+ File.separator + ER_INTEGRITY_CONF;

						ldap.addIndexSunOne5(strDnLocation,
							strErIndexesConfFile);
						ldap.addIntegrity(strErIntegrityConfFile);
					}
				}
			}
		}
		catch (Exception e)
		{
			showMessage(ERROR_LOADING_INDEX_INTEGRITY, e);
			return false;
		}

		return true;
	}

	/**
	 * Writes root-level data from er-enrole.tmpl filled with the root DN, then, outside
	 * multi-tenant mode, tenant data from er-tenant.tmpl with the tenant ID, organization and
	 * bucket count. overWrite is true for fresh configuration and false during upgrade. A null
	 * ldap is replaced by one bound to ctx, which getTenantID needs.
	 */
	private boolean loadDataAndConstraints(DirContext ctx, NSLdapConfig ldap, String strRootDN, boolean overWrite)
	{
		try
		{
			if (ldap == null)
			{
				ldap = new NSLdapConfig();
				ldap.setContext(ctx);
			}
			// load er-enrole.tmpl
			String tmplFileName = strEnroleHome + File.separator + LdapConfigConst.LDAP_DSML_FILE_PATH
				+ File.separator + "er-enrole.tmpl";
			System.out.println("\nLoading template from " + tmplFileName);

			File erEnroleTmplFile = new File(tmplFileName);

			String documentEnroleData = LdapInstallUtil.createEnroleData(erEnroleTmplFile, strRootDN, null);

			System.out.println("EnroleData=" + documentEnroleData);

			Vector streamsEnroleData = new Vector();
			// The generated document text is handed to the loader as UTF-8 bytes.
			streamsEnroleData.add(new ByteArrayInputStream(documentEnroleData.getBytes("UTF-8")));
			DataLoaderUtil dataLoaderEnroleData = new DataLoaderUtil(ctx, streamsEnroleData);

			dataLoaderEnroleData.writeDataToDirectory(overWrite);

			// load er-tenant.tmpl
			if (!strMultiTenant.equals("MULTI_TENANT"))
			{
				tmplFileName = strEnroleHome + File.separator + LdapConfigConst.LDAP_DSML_FILE_PATH
				+ File.separator + "er-tenant.tmpl";
	            System.out.println("\nLoading template from " + tmplFileName);

	            File erTenantTmplFile = new File(tmplFileName);
	            // getTenantID may replace the tenant ID with one already in the directory, and it
	            // writes the result into the enRole.properties buffer.
	            String documentTenantData = LdapInstallUtil.createTenantData(
	            		erTenantTmplFile, strRootDN, getTenantID(ldap, strRootDN, strTenantID), strOrganization,
	            		true, true, true, EstimateManagedAcct, null);

	            System.out.println("TenantData=" + documentTenantData);

	    		Vector streamsTenantData = new Vector();
				streamsTenantData.add( new ByteArrayInputStream( documentTenantData.getBytes( "UTF-8" ) ) );
				DataLoaderUtil dataLoaderTenantData = new DataLoaderUtil ( ctx, streamsTenantData );

				dataLoaderTenantData.writeDataToDirectory(overWrite);
			}
		}
		catch (Exception e)
		{
			showMessage(ERROR_LOADING_DATA_CONSTRAINTS, e);
			return false;
		}

		return true;
	}

	/**
	 * Runs the directory upgrade with the saved ldapEnv and returns 0 when the root DN was found
	 * and no exception escaped, -1 otherwise. It clears cached component properties, confirms the
	 * root DN, upgrades reporting ACIs plus schema, indexes and delta data when the old version
	 * meets the minimum, applies custom steps, then rewrites the property files. The context is
	 * closed afterwards except on HP-UX.
	 */
	private int upgrade()
	{
		int rc = -1;
		DirContext ctx = null;
		try
		{
			ctx = new InitialDirContext(ldapEnv);

			// Clear the cached component properties
			PropertiesManager.gInstance();
			PropertiesManager.clear();

			if (ctx != null)
			{
				try
				{
					ctx.lookup(strDnLocation);
					rc = 0;
				}
				catch (NameNotFoundException e)
				{
					promptMessage(isSilent, this, Config.getErrorMessage(INPUT_VALID_DN, null),
						Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
				}
				catch (Exception e)
				{

					promptMessage(isSilent, this, e, Config.getLabel(MESSAGE_TITLE),
						JOptionPane.INFORMATION_MESSAGE);
				}

				if (rc == 0)
				{
					long start = System.currentTimeMillis();
					// The reported time covers the ACI, directory and custom steps.
					if (oldVersion >= minUpgradeVersion)
					{
						//Upgrade the Reporting ACIs
						if (strDnLocation != null && strTenantID != null && ITIMHome != null)
						{
							upgradeReportingACI(ctx, strDnLocation, strTenantID, ITIMHome);
						}

				        //Upgrade the schema, indexes and data
						upgradeDirectory(ctx, true, true, true, getDeltaDataFile());
					}

					// process custom upgrade
					processCustomUpgrade(ctx);

					if (rc != -1)
					{
						long end = System.currentTimeMillis();
						long time = end - start;

						System.out.println("\nTotal time (milliseconds) it took to upgrade: " + time);

						updatePropertiesFiles();
					}
				}
			}
		}
		catch (Exception e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
			rc = -1;
		}
		finally
		{
           if( !strOSName.equalsIgnoreCase( "HP-UX" ) )
           {
               try
               {
                   if( null != ctx )
                   {
                       ctx.close();
                   }
               }
               catch( Exception e )
               {

               }
           }
		}

		return rc;
	}

	/**
	 * Reapplies schema, indexes and data (data without overwrite) as flagged, returning -1 at the
	 * first failure, then applies the delta file named by dataChangeDSMLFile if it exists under
	 * LDAP_DSML_FILE_PATH. A null name or missing file skips the delta and returns 0.
	 */
	private int upgradeDirectory(DirContext ctx,
		boolean isUpgradeSchema,
		boolean isUpgradeIndex,
		boolean isUpgradeData,
		String dataChangeDSMLFile)
	{
		System.out.println("Upgrading Directory ...");

		NSLdapConfig ldap = new NSLdapConfig();
		ldap.setContext(ctx);

		if (isUpgradeSchema && !loadSchema(ctx))
			return -1;

		if (isUpgradeIndex && !loadIndexAndIntegrity(ldap))
			return -1;

		if (isUpgradeData && !loadDataAndConstraints(ctx, null, strDnLocation, false))
			return -1;

		if (dataChangeDSMLFile != null)
		{
			try
			{
				File dsmlFile = new File(strEnroleHome + File.separator
					+ LdapConfigConst.LDAP_DSML_FILE_PATH
					+ File.separator + dataChangeDSMLFile);

				if (dsmlFile.exists())
				{
					System.out.println("Upgrading modified data from " + dsmlFile);

					Collection fileNames = new Vector();
					fileNames.add(dsmlFile.getPath());

					// LdapInstallUtil.allProps serves as defaults and the tenant values set below
					// take precedence; with tenant t1 and root o=org, tenant.dn becomes
					// ou=t1,o=org.
					Properties props = new Properties(LdapInstallUtil.allProps);

					System.out.println("All Properties:" + props);

					// parse tenant dn & set property
					String orgId = "00000000000000000000";
					String dnTenant = "ou=" + strTenantID + ","
						+ strDnLocation;
					props.setProperty("enrole.ldapserver.root",
						strDnLocation);
					props.setProperty("tenant.dn", dnTenant);
					props.setProperty("tenant.name",
						strTenantID);
					props.setProperty("rootorg.id", orgId);
					props.setProperty("rootorg.name",
						strOrganization);

					System.out.println("Upgrading Directory Data using following properties:" + props);

					DSML2JNDI dsml2jndi = new DSML2JNDI(ctx, fileNames,
						props);
					dsml2jndi.processData();
				}
			}
			catch (Exception e)
			{
				showMessage(ERROR_UPGRADING_DATA, e);
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Removes an object class definition through the JNDI schema tree of the root context;
	 * failures propagate to the caller.
	 */
	private void deleteObjectClass(DirContext ctx, String ocName) throws Exception
	{
		System.out.print("deleting object class " + ocName + "...");
		ctx.getSchema("").destroySubcontext("ClassDefinition/" + ocName);
		System.out.println("deleted");
	}

	/**
	 * Writes the two current property files from their buffers, leaving the backups untouched;
	 * enRole.properties is written first and escapes its three decoded values in the buffer as it
	 * goes.
	 */
	public void updatePropertiesFiles()
	{
		System.out.println("Update enrole properties....");
		writeenRoleProperties();
		System.out.println("Update ldap connection properties....");
		writeenRoleLDAPConnectionProperties();
	}

	// --------------------- process custom upgrade --------------------------
	private int processCustomUpgrade(DirContext ctx)
	{
		// Runs custom upgrade steps only when the old version meets the minimum and is strictly
		// older than the new one, so a fixpack-only upgrade skips them. It regenerates tenant data
		// from er-tenant.tmpl, parses it with DSMLSAXParser and passes the parsed directory to
		// upgrade45To46. Returns 0 on success or when skipped, and -1 after showing an error.
		try
		{
			if (oldVersion >= minUpgradeVersion && oldVersion < newVersion)
			{
				System.out.println("Upgrade ITIM Custom data...");
				LdapDataConfig ldap = new LdapDataConfig(ctx);

				// load er-tenant.tmpl
				String tmplFileName = strEnroleHome + File.separator + LdapConfigConst.LDAP_DSML_FILE_PATH
					+ File.separator
					+ "er-tenant.tmpl";

				File erTenantTmplFile = new File(tmplFileName);
				System.out.println("----- Loading template from "
					+ tmplFileName);
				System.out.println("----- root DN: " + strDnLocation);
				System.out.println("----- tanant ID: " + strTenantID);

				String documentTenantData = LdapInstallUtil.createTenantData(erTenantTmplFile, strDnLocation, getTenantID(new NSLdapConfig(ctx), strDnLocation, strTenantID),
					strOrganization, true, true, true, EstimateManagedAcct, null);

				DSMLSAXParser temp = new DSMLSAXParser(
												new BufferedInputStream(
												new ByteArrayInputStream( documentTenantData.getBytes() ) ) );
				temp.parse();
				ldap.upgrade45To46(strDnLocation, temp.getDirectory());
			}

			// -------------- add new upgrade code above this line -----------
			return 0;
		}
		catch (LdapConfigException e)
		{
			showMessage(e.getMessageId(), e.getTokens(), e.getThrowable());
			return -1;
		}
		catch (Exception e)
		{
			showMessage(ERROR_UPGRADING_DATA, e);
			return -1;
		}
	}

	/**
	 * Tests the environment that setUiUpgradeData placed in ldapEnv; on success the status line is
	 * repainted at once so its text shows before the long upgrade runs. Errors are shown and yield
	 * false.
	 */
	private boolean testLdapConnection()
	{
		boolean bRet = false;

		try
		{
			bRet = DirectoryTester.DirectoryConnectionTest(ldapEnv, isSilent);

			if (bRet)
			{
				System.out.println("Directory connection successful.");
				jLabelTestlDAPConnection.setText(Config.getMessage(LDAP_UPGRADE_IN_PROCESS, null));
				paintImmediately(getLocation().x, getLocation().y, getSize().width, getSize().height);
			}
		}
		catch (NullPointerException e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(isSilent, this, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		return bRet;
	}

	/**
	 * Copies the upgrade settings into the current property buffers. The credential decrypted by
	 * setUiUpgradeData, with backup settings when both backups exist, is encrypted again with the
	 * current file's settings when required, so the stored password follows the new encryption
	 * setup. The root DN is written only outside multi-tenant mode, where organization and tenant
	 * are blanked instead.
	 */
	public void updateProperties()
	{
		setenRoleLDAPConnectionProperty("java.naming.security.principal", strPrincipalDN);

		// encrypt the credential if required
		String credential = strSecurityCredentials;
		if (isLdapPwdEncrypted)
		{
			credential = EncryptionManager.getInstance(
				digestType,
				algorithm,
				encryptKey.toCharArray()).encrypt(credential);
		}
		setenRoleLDAPConnectionProperty("java.naming.security.credentials", credential);

		setenRoleLDAPConnectionProperty("java.naming.provider.url", strLdapConnectionUrl);
		if ( !strMultiTenant.equals( "MULTI_TENANT" ) )
		{
			setenRoleProperty("enrole.ldapserver.root", strDnLocation);
		}

		if (strMultiTenant.equals("MULTI_TENANT"))
		{
			strOrganization = "";
			strTenantID = "";
		}
		setenRoleProperty("enrole.organization.name", strOrganization);
		setenRoleProperty("enrole.defaulttenant.id", strTenantID);

	}

	/**
	 * Loads launch options from JVM system properties. For upgrades it parses OLD_VERSION and
	 * OLD_FIXPACK and loads bin/upgrade.properties for minVersion, printing errors and keeping
	 * defaults. Missing values become empty strings. UPGRADE_OPTION is trimmed and upper-cased,
	 * and anything other than empty, DO_NOT_ADD or APPLY_44_CHANGES ends the process.
	 */
	private void getAllSystemProperties()
	{
		strOSName = System.getProperty("os.name");
		strLineSeparator = System.getProperty("line.separator");
		strMultiTenant = System.getProperty("MULTI_TENANT");
		strUpgrade = System.getProperty("UPGRADE");
		strIsInstallUpgrade = System.getProperty("INSTALL_UPGRADE");

		ldifFileIn = System.getProperty("LDIF_FILE_IN");
		ldifFileOut = System.getProperty("LDIF_FILE_OUT");
		upgradeOption = System.getProperty("UPGRADE_OPTION");

		String strIsSilent = System.getProperty("IS_SILENT");
		if (strIsSilent != null && strIsSilent.length() > 0)
		{
			// Boolean parsing: only the text true, in any case, enables silent mode.
			isSilent = (new Boolean(strIsSilent)).booleanValue();
		}

		//Get the response file
		if (isSilent)
			responseFile = System.getProperty("RESPONSE_FILE");

		try
		{
			// OLD_FIXPACK must be an integer; otherwise parseInt throws and the rest of the block,
			// including loading upgrade.properties, is skipped.
			if (strUpgrade != null && strUpgrade.equalsIgnoreCase("YES"))
			{
				sOldVersion = System.getProperty("OLD_VERSION");
				oldVersion = GetEnroleReleaseVersion.convertStringToFloat(sOldVersion);
				if (System.getProperty("OLD_FIXPACK") != null)
				{
					oldFixpackNumber = Integer.parseInt(System.getProperty("OLD_FIXPACK"));
				}

				String upgradePropertiesFile = strEnroleHome + File.separator + "bin" + File.separator + UPGRADE_PROPERTIES_FILE;
				if (new File(upgradePropertiesFile).exists())
				{
					upgradeMappingProps = new Properties();
					upgradeMappingProps.load(new FileInputStream(upgradePropertiesFile));
					minUpgradeVersion = GetEnroleReleaseVersion.convertStringToFloat(upgradeMappingProps.getProperty("minVersion"));
					System.out.println("The minimum upgrade version is: " + minUpgradeVersion);
				}
				else
				{
					promptMessage(isSilent, null, Config.getErrorMessage(
						PROPERTIES_FILE_NOT_FOUND,
						new String[] { upgradePropertiesFile }),
						Config.getLabel(MESSAGE_TITLE), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (strOSName == null)
		{
			strOSName = new String();
			System.out.println("missing system property: OS name");
		}

		if (strLineSeparator == null)
		{
			strLineSeparator = new String();
			System.out.println("missing system property: Line Separator");
		}

		if (strMultiTenant == null)
		{
			strMultiTenant = new String();
			System.out.println("missing system property: MULTI_TENANT");
		}

		if (strUpgrade == null)
		{
			strUpgrade = new String();
			System.out.println("missing system property: UPGRADE");
		}

		if (strIsInstallUpgrade == null)
		{
			strIsInstallUpgrade = new String();
			System.out.println("missing system property: INSTALL_UPGRADE");
		}

		if (upgradeOption == null)
		{
			upgradeOption = new String();
		}
		else
		{
			upgradeOption = upgradeOption.trim().toUpperCase();
			if (!upgradeOption.equals("") && !upgradeOption.equals("DO_NOT_ADD") && !upgradeOption.equals("APPLY_44_CHANGES"))
			{
				promptMessage(isSilent, this, Config.getMessage(
					INVALID_UPGRADE_OPTION,
					new String[] { upgradeOption }),
					Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
				System.exit(0);
			}
		}
	}

	/**
	 * Chooses the delta data file for the old release from upgrade.properties. With a fixpack
	 * above 0 it tries LDAP;V<old>;FP<n>, then the highest listed fixpack below n for the same
	 * version, then the version-only key; for old 4.6 FP3 with only FP1 and FP2 keys, the FP2 file
	 * is used. Returns null when nothing matches or the value is empty.
	 */
	private String getDeltaDataFile()
	{
		System.out.println("In getDeltaDataFile()");
		if (upgradeMappingProps != null)
		{
			String deltaFile = null;
			String keyWithVersionOnly = LDAP_UPGRADE_MAPPING_PREFIX + ";" + VERSION_PREFIX + sOldVersion;
			String key = "";

			//First try to find the exact Fixpack delta file.
			if (oldFixpackNumber > 0)
			{
				key = keyWithVersionOnly + ";" + FP_PREFIX + oldFixpackNumber;
				System.out.println("----- LDAP upgrade mapping key: " + key);
				deltaFile = upgradeMappingProps.getProperty(key);

				//If no delta file is defined for this fixpack, use the one of the closest
				//lower fixpack of the same version; failing that, the one of the version itself.
				if (deltaFile == null)
				{
					System.out.println("----- No delta file defined for the fixpack. Try the one at the prior fixpack level.");
					int closestFixPackNum = -1;
					Enumeration enumeration = upgradeMappingProps.keys();
					while (enumeration.hasMoreElements())
					{
						String theKey = (String) enumeration.nextElement();
						if (theKey.indexOf(keyWithVersionOnly) >= 0)
						{
							int startIdx = theKey.indexOf(FP_PREFIX);
							if (startIdx >= 0)
							{
								String sFixPack = theKey.substring(startIdx + FP_PREFIX.length());
								try
								{
									int iFixPack = Integer.parseInt(sFixPack);
									// Only fixpacks above the best so far and below the old
									// fixpack qualify; a key whose FP suffix is not a number is
									// printed and skipped.
									if (iFixPack > closestFixPackNum && iFixPack < oldFixpackNumber)
										closestFixPackNum = iFixPack;
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
					}

					// closestFixPackNum stays -1 when no lower fixpack exists, and a listed FP0 is
					// never chosen because the test is greater than 0.
					if (closestFixPackNum > 0)
					{
						key = keyWithVersionOnly + ";" + FP_PREFIX + closestFixPackNum;
						System.out.println("----- Use the delta file defined at the prior fixpack level: " + key);
						deltaFile = upgradeMappingProps.getProperty(key);
					}
					else
					{
						System.out.println("----- No delta file defined for any prior fix pack at the same version level. Try the one at the version level: " + keyWithVersionOnly);
						deltaFile = upgradeMappingProps.getProperty(keyWithVersionOnly);
					}
				}
			}
			else
			{
				key = keyWithVersionOnly;
				System.out.println("----- LDAP upgrade mapping key: " + key);
				deltaFile = upgradeMappingProps.getProperty(key);
			}

			if (deltaFile != null && deltaFile.length() > 0)
				return deltaFile;
		}

		return null;
	}

	/**
	 * Reads vendorname from the root DSE (empty base at object scope) using ldapEnv. Names
	 * starting with INTERNATIONAL map to the upper-cased CONST_STRING_DIR_IBM tag, and names
	 * starting with the CONST_STRING_DIR_NETSCAPE or CONST_STRING_DIR_SUN text map to
	 * CONST_STRING_DIR_IPLANET or CONST_STRING_DIR_SUN; other names return upper-cased. Without
	 * vendorname, a cn=monitor version starting with the iplanet tag selects that vendor;
	 * otherwise the result is empty. Callers compare with equalsIgnoreCase.
	 */
	private String getLdapVendor() throws NamingException
	{
		String vendor = "";
		DirContext ctx = new InitialDirContext(ldapEnv);

		SearchControls ctls = new SearchControls();
		ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
		ctls.setDerefLinkFlag(false);

		NamingEnumeration result = ctx.search("", "(objectclass=*)", ctls);

		while (result.hasMore())
		{
			SearchResult sr = (SearchResult) result.next();

			Attributes attrs = sr.getAttributes();

			Attribute attribute = attrs.get("vendorname");

			if (attribute == null)
				continue;

			vendor = ((String) attribute.get()).trim().toUpperCase();

			if (vendor.startsWith("INTERNATIONAL"))
				vendor = ( CONST_STRING_DIR_IBM ).toUpperCase();
			else if ( vendor.toUpperCase().startsWith(CONST_STRING_DIR_NETSCAPE.toUpperCase() ) )
				vendor = CONST_STRING_DIR_IPLANET;
			else if ( vendor.toUpperCase().startsWith(CONST_STRING_DIR_SUN.toUpperCase() ) )
				vendor = CONST_STRING_DIR_SUN;

			break;
		}

		//No vendor name: check the monitor entry for an iPlanet version
		if (vendor.length() == 0)
		{
			try
			{
				Attributes attrs = ctx.getAttributes("cn=monitor");

				Attribute attribute = attrs.get("version");

				String ver = (String) attribute.get();

				if (ver.toUpperCase().startsWith(CONST_STRING_DIR_IPLANET.toUpperCase()))
					vendor = CONST_STRING_DIR_IPLANET;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		System.out.println("getLdapVendor: Vendor=" + vendor);

		return vendor;
	}

	/**
	 * Delegates to NSLdapConfig for the database instance holding rootDN.
	 */
	private String getLdapDatabaseDN(NSLdapConfig ldap, String rootDN) throws NamingException
	{
		return ldap.getIP5DBInstance(rootDN);
	}

	/**
	 * Opens a new context from ldapEnv and asks LdapDataConfig for the bucket count under
	 * strDnLocation; a NamingException yields an empty string.
	 */
	private String getTenantBucketCount()
	{
		try
		{
			DirContext ctx = new InitialDirContext(ldapEnv);
			LdapDataConfig ldapConfig = new LdapDataConfig(ctx);
			return ldapConfig.getBucketCount(strDnLocation);
		}
		catch (NamingException e)
		{
			return "";
		}
	}

	/**
	 * Delegates to NSLdapConfig for the tenant IDs under rootDN.
	 */
	public Collection getAllTenantIDs(NSLdapConfig ldap, String rootDN) throws NamingException
	{
		return ldap.getTenantIDs(rootDN);
	}

	/**
	 * Asks the directory for the tenant ID under rootDN matching the given one, falling back to
	 * the input when the answer is null or empty. The result is also written into the
	 * enRole.properties buffer and reaches disk at the next updatePropertiesFiles.
	 */
	public String getTenantID(NSLdapConfig ldap, String rootDN, String tenantID) throws NamingException
	{
		System.out.println("********* User-input tenant (or retrieved from property file): " + tenantID);

		String retTenantID = ldap.getTenantID(rootDN, tenantID);

		if (retTenantID == null || retTenantID.length() == 0)
        	        retTenantID = tenantID;

		//Update enRole.properties
		setenRoleProperty("enrole.defaulttenant.id", retTenantID);

		System.out.println("********* tenant id retrieved from the directory: " + retTenantID);

		return retTenantID;
	}

	/**
	 * Single path for user messages: silent mode prints four dashes and the message's string form,
	 * so exceptions appear through toString; otherwise a modal dialog with the given title and
	 * type.
	 */
	private static void promptMessage(boolean isSilent, Component parent, Object message, String title, int msgType)
	{
		if (isSilent)
			System.out.println("---- " + message);
		else
			JOptionPane.showMessageDialog(parent, message, title, msgType);
	}

	/**
	 * Copies non-empty SSL settings into JVM-wide javax.net.ssl system properties read by JSSE, so
	 * they apply to every later SSL connection in the process; null or empty values leave existing
	 * properties unchanged.
	 */
	private void initializeSSLProperties()
	{
		if (strSSLTrustStore != null && strSSLTrustStore.length() > 0)
			System.setProperty("javax.net.ssl.trustStore", strSSLTrustStore);

		if (strSSLTrustStorePassword != null && strSSLTrustStorePassword.length() > 0)
			System.setProperty("javax.net.ssl.trustStorePassword", strSSLTrustStorePassword);

		if (strSSLKeyStore != null && strSSLKeyStore.length() > 0)
			System.setProperty("javax.net.ssl.keyStore", strSSLKeyStore);

		if (strSSLKeyStorePassword != null && strSSLKeyStorePassword.length() > 0)
			System.setProperty("javax.net.ssl.keyStorePassword", strSSLKeyStorePassword);
	}

	/**
	 * Reads the four SSL entries from the backup or current connection file; passwords arrive as
	 * stored, possibly encrypted, and the callers decrypt them.
	 */
	private void readSSLProperties(boolean readFromBak)
	{
		if (readFromBak)
		{
			strSSLTrustStore = getenRoleLDAPConnectionBakProperty( "javax.net.ssl.trustStore" );

			strSSLTrustStorePassword = getenRoleLDAPConnectionBakProperty( "javax.net.ssl.trustStorePassword" );

			strSSLKeyStore = getenRoleLDAPConnectionBakProperty( "javax.net.ssl.keyStore" );

			strSSLKeyStorePassword = getenRoleLDAPConnectionBakProperty( "javax.net.ssl.keyStorePassword" );
		}
		else
		{
			strSSLTrustStore = getenRoleLDAPConnectionProperty( "javax.net.ssl.trustStore" );

			strSSLTrustStorePassword = getenRoleLDAPConnectionProperty( "javax.net.ssl.trustStorePassword" );

			strSSLKeyStore = getenRoleLDAPConnectionProperty( "javax.net.ssl.keyStore" );

			strSSLKeyStorePassword = getenRoleLDAPConnectionProperty( "javax.net.ssl.keyStorePassword" );
		}
	}

	/**
	 * Updates access rights on the tenant's container only when no ou=LifecycleProfile entry
	 * exists below ITIMHome; with ITIMHome ou=home, tenant t1 and root o=org the search base is
	 * ou=home,ou=t1,o=org. Each right whose target parses as an integer gets 50 added, so 3
	 * becomes 53; others are carried over unchanged. The container is written only if at least one
	 * target was numeric. Model and naming errors are printed and swallowed so the upgrade
	 * continues.
	 */
	private void upgradeReportingACI(DirContext ctx, String rootDN, String tenantDN, String ITIMHome)
	{
		String filter = "(ou=LifecycleProfile)";
        String containerDN="erglobalid=00000000000000000000,ou="+tenantDN+","+rootDN;
        SearchControls searchControl = new SearchControls();
        String itimHomeDN = ITIMHome +",ou="+tenantDN+","+rootDN;

        // Existing container ACLs
        Collection containerACL = new ArrayList();
        // Updated ACLs to be written back to the container
        Collection updatedAccessRights = new ArrayList();
		NamingEnumeration lifeCycleRules = null;

        try
        {
        	searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
			lifeCycleRules = ctx.search(itimHomeDN, filter, searchControl);

			if (!lifeCycleRules.hasMore())
			{
                // Find the container ACIs and shift their targets by 50

                boolean isReportACIPresent = false;
                OrganizationalContainerSearch containerSearch = new OrganizationalContainerSearch();
                DirectoryObjectEntity containerEntity = containerSearch.lookup(new DistinguishedName(containerDN));
                if (containerEntity != null)
                {
                	DirectoryObject container = containerEntity.getDirectoryObject();
                	containerACL = container.getAccessRights();

                	if (containerACL != null)
                	{
                		for (Iterator it = containerACL.iterator(); it.hasNext();)
                		{
                			// Rights are stored as strings and parsed by AccessRightFactory; a
                			// non-numeric target raises NumberFormatException, which is ignored so
                			// the right is still carried over.
                			AccessRight ar = AccessRightFactory.create((String)it.next());
                			try
                			{
                				if (ar != null)
                            	{
                					int iTarget = Integer.parseInt(ar.getTarget());

                					isReportACIPresent = true;

                					iTarget = iTarget + 50;
                					ar.setTarget(Integer.toString(iTarget));
                            	}
                			}
                			catch (NumberFormatException nfe)
                			{
                			}

                			updatedAccessRights.add(ar);
                			// Removing each processed entry through the iterator empties
                			// containerACL while updatedAccessRights fills.
                			it.remove();
                		}

                		if (isReportACIPresent)
            			{
                			// containerACL is now empty; write the updated rights back
                			container.setAccessRights(updatedAccessRights);
                           	containerEntity.update(container);
            			}
                	}
                }
			} // end if
        } // end try
        catch (ModelCommunicationException e)
        {
            e.printStackTrace();
        }
        catch (ObjectNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NamingException e)
        {
            e.printStackTrace();
        }
        finally
        {
        	// Cleanup closes the search results and clears both collections even after an error.
        	try
			{
        		if (lifeCycleRules != null)
					lifeCycleRules.close();
        		if (containerACL != null)
        			containerACL.clear();
        		if (updatedAccessRights != null)
        			updatedAccessRights.clear();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        }

	}
}
