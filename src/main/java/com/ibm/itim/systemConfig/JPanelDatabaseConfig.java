/*
 * Builds a Swing tab for the database connection settings: a type list, alias, user, password and
 * three pool fields, plus a test button. setUiDefaultData fills the fields from the
 * "enRoleDatabase.properties" entries of a SystemConfigProperty, and decrypts the password when
 * "enRole.properties" marks it encrypted. validateEntries checks the fields in a fixed order, and
 * getUiData writes them back, deriving the JDBC driver class, URL and test table from the selected
 * type. The test button builds a URL the same way getUiData does for the listed types and passes
 * it to DBTester. The key and action listeners flag the configuration as modified through
 * SystemConfig.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * The widgets are fields so the listeners, loader, validator and writer all read and change the
 * same components; strStoredDbType, bTheFirstTime and strJdbcDriverType are the state they share.
 */
public class JPanelDatabaseConfig extends JPanel
{
	// UI resource bundle keys
	private static final String DATA_REQUIRED_TEST_DB = "JPanelDatabaseConfig.DATA_REQUIRED_TEST_DB";	
	private static final String DB_TYPE_NOT_CORRECT = "JPanelDatabaseConfig.DB_TYPE_NOT_CORRECT";
	private static final String DB_CONNECTION_SUCCESS = "JPanelDatabaseConfig.DB_CONNECTION_SUCCESS";
	private static final String DB_CONNECTION_FAILED = "JPanelDatabaseConfig.DB_CONNECTION_FAILED";
	private static final String CANNOT_EXCEED = "JPanelDatabaseConfig.CANNOT_EXCEED";
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";
	
    /**
     * These four names are looked up in "enRole.properties": the flag decides whether the password
     * is encrypted when saved and decrypted when loaded, and the other three are passed to
     * EncryptionManager.getInstance.
     */
    private static final String DATABASE_PASSWORD_ENCRYPT_FLAG = "enrole.password.database.encrypted";
    private static final String ENCRYPTION_KEY = "enrole.encryption.password";
    private static final String DIGEST_TYPE = "enrole.encryption.passwordDigest";
    private static final String ENCRYPTION_ALGORITHM = "enrole.encryption.algorithm";    
	/**
	 * Read from the JVM system properties when the panel is built and may be null, which the
	 * constructor replaces. A value containing "OCI" selects the oci8 URL prefix and the net
	 * service name label; anything else selects the thin prefix and the alias label.
	 */
	private String strJdbcDriverType = System.getProperty("JDBC_DRIVER_TYPE");
	/**
	 * The order sets the list's initial selection to the first entry, "ORACLE"; validateEntries
	 * and the test button accept only these three values.
	 */
	private final String[] strArrayDatabaseTypes = {"ORACLE","DB2","MS SQL SERVER"};
	private JComboBox jComboBoxDatabaseType;
        

	private JTextField jTextFieldDatabaseAlias = new JTextField();
	private JTextField jTextFieldDatabaseUser = new JTextField();
	private JPasswordField jPasswordFieldUserPassword =	new JPasswordField();
	private JTextField jTextFieldInitialCapacity = new JTextField();
	private JTextField jTextFieldMaximumCapacity = new JTextField();
	private JTextField jTextFieldLoginDelay = new JTextField();
	private JButton jButtonTestDatabase;

	private JLabel jLabelDatabaseType;
	private JLabel jLabelDatabaseAlias;
	private JLabel jLabelDatabaseUser;
	private JLabel jLabelUserPassword;
	
	/**
	 * Stays true until the first action event that is not from the test button; that event is
	 * consumed without marking the configuration modified.
	 */
	private boolean bTheFirstTime = true;
	// a stored type that the list does not name (one of the generic SQL, e.g. MARIADB): saved again as it
	// stands, with its driver and URL, until the user picks a type from the list
	private String strStoredDbType = null;

	/**
	 * One listener of each kind serves every field; each one checks event.getSource() to decide
	 * what to do.
	 */
	private SymKey lSymKey;
	private SymAction lSymAction;

    /**
     * Owns the wait cursor shown during a connection test and parents the driver-load dialogs;
     * jButtonTestDatabase_actionPerformed calls getCursor on it, so it must not be null.
     */
    private JFrame frame;

	public JPanelDatabaseConfig(JFrame frame)
	{
		// The listeners must exist before the panels are built, because createTestPanel registers
		// lSymAction on the button.
		lSymKey = new SymKey();
		lSymAction = new SymAction();

		// get frame (for the "Test DB Connection" button)
		this.frame = frame;

		jComboBoxDatabaseType = new JComboBox(strArrayDatabaseTypes);
		
		if (strJdbcDriverType == null)
		{
			// An empty string lets every indexOf("OCI") test run without null checks, and lets
			// setUiDefaultData see length zero and derive a type.
			strJdbcDriverType = new String();
		}
		this.setLayout(new BorderLayout());

		// createDbDataPanel reads strJdbcDriverType here, so the alias label reflects its value at
		// construction time.
		this.add(createDbDataPanel(), BorderLayout.CENTER);
		this.add(createTestPanel(), BorderLayout.SOUTH);

		// Attached after the combo box already holds its initial selection, so building it fires
		// no action event into SymAction.
		jComboBoxDatabaseType.addActionListener(lSymAction);
		jTextFieldDatabaseAlias.addKeyListener(lSymKey);
		jTextFieldDatabaseUser.addKeyListener(lSymKey);
		jPasswordFieldUserPassword.addKeyListener(lSymKey);
		jTextFieldInitialCapacity.addKeyListener(lSymKey);
		jTextFieldMaximumCapacity.addKeyListener(lSymKey);
		jTextFieldLoginDelay.addKeyListener(lSymKey);

		// the database user name is not editable
		jTextFieldDatabaseUser.setEnabled(false);
	}

	// database data panel
	private JPanel createDbDataPanel()
	{
		JPanel panel = new JPanel();

		jLabelDatabaseType = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbDbType")).append(":").toString(), SwingConstants.RIGHT);
		// the alias label depends on the JDBC driver type
		String strDbAlialNetServiceName = null;
		// The same "OCI" test is repeated in validateEntries, so its message uses the label text
		// chosen here.
		if (strJdbcDriverType.indexOf("OCI") > -1)
		{
			strDbAlialNetServiceName = Config.getLabel("SystemConfigDbDbNetServiceName");
		}
		else
		{
			strDbAlialNetServiceName = Config.getLabel("SystemConfigDbDbAlias");
		}
		jLabelDatabaseAlias = new JLabel(new StringBuffer().append(strDbAlialNetServiceName).append(":").toString(), SwingConstants.RIGHT);
		jLabelDatabaseUser = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbDbUser")).append(":").toString(), SwingConstants.RIGHT);
		jLabelUserPassword = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbUserPassword")).append(":").toString(), SwingConstants.RIGHT);

		JLabel jLabelLdapConnectionPool = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbDbPoolInfo")).append(":").toString(), SwingConstants.RIGHT);
		jLabelLdapConnectionPool.setForeground(Color.blue);
		JLabel jLabelInitialCapacity = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbInitialCapacity")).append(":").toString(), SwingConstants.RIGHT);
		JLabel jLabelMaximumCapacity = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbMaxCapacity")).append(":").toString(), SwingConstants.RIGHT);
		JLabel jLabelLoginDelay = new JLabel(new StringBuffer().append(Config.getLabel("SystemConfigDbLoginDelay")).append(":").toString(), SwingConstants.RIGHT);

		// set up layout
		GridBagLayout gbl = new GridBagLayout();
		// Labels go in column 0 and inputs in column 1, row by row. Row 4 holds only the blue pool
		// heading, so the pool inputs start at row 5 to line up with their labels.
		GridBagConstraints gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		// first column is for uneditable labels
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
		UIUtil.add(jLabelDatabaseType, panel, gbl, gbc, 0, 0, 1, 1);
		UIUtil.add(jLabelDatabaseAlias, panel, gbl, gbc, 0, 1, 1, 1);
		UIUtil.add(jLabelDatabaseUser, panel, gbl, gbc, 0, 2, 1, 1);
		UIUtil.add(jLabelUserPassword, panel, gbl, gbc, 0, 3, 1, 1);
		UIUtil.add(jLabelLdapConnectionPool, panel, gbl, gbc, 0, 4, 1, 1);
		UIUtil.add(jLabelInitialCapacity, panel, gbl, gbc, 0, 5, 1, 1);
		UIUtil.add(jLabelMaximumCapacity, panel, gbl, gbc, 0, 6, 1, 1);
		UIUtil.add(jLabelLoginDelay, panel, gbl, gbc, 0, 7, 1, 1);
		// second column is for dbTypes, dbAlias, ... etc.
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		// weightx is set only before the second column is added, so extra width goes to the inputs
		// while the labels keep their preferred width.
		gbc.weightx = 1.0;
		UIUtil.add(jComboBoxDatabaseType, panel, gbl, gbc, 1, 0, 1, 1);
		UIUtil.add(jTextFieldDatabaseAlias, panel, gbl, gbc, 1, 1, 1, 1);
		UIUtil.add(jTextFieldDatabaseUser, panel, gbl, gbc, 1, 2, 1, 1);
		UIUtil.add(jPasswordFieldUserPassword, panel, gbl, gbc, 1, 3, 1, 1);
		UIUtil.add(jTextFieldInitialCapacity, panel, gbl, gbc, 1, 5, 1, 1);
		UIUtil.add(jTextFieldMaximumCapacity, panel, gbl, gbc, 1, 6, 1, 1);
		UIUtil.add(jTextFieldLoginDelay, panel, gbl, gbc, 1, 7, 1, 1);

		return panel;
	}

	// Test button
	private JPanel createTestPanel()
	{
		JPanel panel = new JPanel();

		jButtonTestDatabase =
			new JButton(Config.getLabel("SystemConfigDbTest"));
		jButtonTestDatabase.setActionCommand(Config.getLabel("SystemConfigDbTest"));
		jButtonTestDatabase.setToolTipText(Config.getLabel("SystemConfigDbTest"));
		jButtonTestDatabase.setSize(100, 25);
		jButtonTestDatabase.addActionListener(lSymAction);
		panel.add(jButtonTestDatabase);

		return panel;
	}

	// marks the properties as modified when a field is edited
	class SymKey implements KeyListener
	{
		public void keyPressed(KeyEvent event)
		{
		}
		public void keyReleased(KeyEvent event)
		{
		}
		/**
		 * Only keyTyped marks a change, and the source check limits it to the six text fields;
		 * changes to the type list are handled by SymAction instead.
		 */
		public void keyTyped(KeyEvent event)
		{
			Object object = event.getSource();
			if (object == jTextFieldDatabaseAlias
					|| object == jTextFieldDatabaseUser
					|| object == jPasswordFieldUserPassword
					|| object == jTextFieldInitialCapacity
					|| object == jTextFieldMaximumCapacity
					|| object == jTextFieldLoginDelay)
			{
				SystemConfig.setPropertyModified(true);
			}
		}
	}

	// handles the test button and database type changes
	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// Any action from the combo box, including one fired by setSelectedItem in
			// setUiDefaultData, forgets a remembered unlisted type. The next getUiData then saves
			// the type shown in the list.
			if (object == jComboBoxDatabaseType)
				strStoredDbType = null;
			if (object == jButtonTestDatabase)
			{
				jButtonTestDatabase_actionPerformed(event);
			}
			else
				if (!bTheFirstTime
						&& object == jComboBoxDatabaseType)
				{
					SystemConfig.setPropertyModified(true);
				}
				else
					if (bTheFirstTime)
					{
						bTheFirstTime = false;
					}

		}
	}

	void jButtonTestDatabase_actionPerformed(ActionEvent event)
	{
		// This check returns before the cursor is changed, so this path has nothing to restore.
		if (isMissingTestData())
		{
			String strMsg = Config.getErrorMessage(DATA_REQUIRED_TEST_DB);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(
					null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);

			// no valid data to test db connection
			return;
		}

		// The cursor is saved so the finally block can put it back after success, an unsupported
		// type or an exception.
		Cursor curCursor  = this.frame.getCursor();
		this.frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

		String url = null;
		String strDbType = ((String)(jComboBoxDatabaseType.getSelectedItem())).trim();
		String strDbAlias = jTextFieldDatabaseAlias.getText().trim();
		StringBuffer strDbIp = new StringBuffer();
		StringBuffer strDbPort = new StringBuffer();
		StringBuffer strDbName = new StringBuffer();
		// For "host1:1433:appdb" the buffers become "host1", "1433" and "appdb"; any other shape
		// leaves them empty. Only the "MS SQL SERVER" branch reads them.
		parseDbAliasString(strDbAlias, strDbIp, strDbPort, strDbName);
		
		String strDbUser = jTextFieldDatabaseUser.getText().trim();
		String strUserPassword =  new String(jPasswordFieldUserPassword.getPassword());
		strUserPassword = strUserPassword.trim();

		try
		{
			boolean bDbType = true;

			if (strDbType.toUpperCase().equals("ORACLE"))
			{
				// A driver that fails to load is shown in a dialog, but the test still goes on to
				// DBTester with the URL, so a second message can follow.
				try
				{
					Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
				}
				catch (Throwable e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(frame, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
				}

				String strDbAlialNetServiceName = null;
				if (strJdbcDriverType.indexOf("OCI") > -1)
				{
					strDbAlialNetServiceName = "jdbc:oracle:oci8:@";
				}
				else
				{
					strDbAlialNetServiceName = "jdbc:oracle:thin:@";
				}
				// For example, alias "ORCL" with driver type "OCI" gives "jdbc:oracle:oci8:@ORCL";
				// otherwise it gives "jdbc:oracle:thin:@ORCL".
				url = new StringBuffer().append(strDbAlialNetServiceName).append(strDbAlias).toString();
			}
			else if(strDbType.toUpperCase().equals("MS SQL SERVER"))
			{
				try
				{
					Class.forName("com.jnetdirect.jsql.JSQLDriver").newInstance();
				}
				catch (Throwable e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(frame, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
				}

				url = new StringBuffer().append("jdbc:JSQLConnect://").append(strDbIp).append(":").append(strDbPort).append("/database=").append(strDbName).toString();
			}
			else if (strDbType.toUpperCase().equals("DB2"))
			{
				try
				{
					Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
				}
				catch (Throwable e)
				{
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(frame, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
				}

				// The alias is used as typed, so "SAMPLE" gives "jdbc:db2:SAMPLE".
				url = new StringBuffer().append("jdbc:db2:").append(strDbAlias).toString();
			}
			else
			{
				// Clearing bDbType skips the DBTester call, so only this message appears.
				bDbType = false;
				// unsupported db type
				String strMsg = Config.getErrorMessage(DB_TYPE_NOT_CORRECT);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
			}

			if (bDbType)
			{
				// A false result shows no dialog here. Failures that throw reach the catch block
				// and are reported with the exception's message.
				boolean bConnected = DBTester.databaseConnectionTest(url, strDbType.toUpperCase(), strDbAlias, strDbUser, strUserPassword);
				if (bConnected)
				{
					String[] strArrayExceptionMsg = {strDbType.toUpperCase()};
					String strMsg = Config.getErrorMessage(DB_CONNECTION_SUCCESS, strArrayExceptionMsg);
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
		catch (Exception e)
		{
			String[] strArrayExceptionMsg = {e.getMessage()};
			String strMsg = Config.getErrorMessage(DB_CONNECTION_FAILED, strArrayExceptionMsg);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		finally
		{
			// This runs on every path through the try, including the return inside the catch
			// block.
			this.frame.setCursor(curCursor);
		}
	}

	// validates if database type is valid, and pair of
	// database alias/user user/user password, should
	// be both filled
	public boolean validateEntries(SystemConfigProperty propertiesData, JTabbedPane JTabbedPaneSystem, int iTabIndex)
	{
		// Each later check runs only while bRet is still true, so the first failing field stops
		// the chain and later fields go unchecked.
		boolean bRet = true;

		bRet = 	propertiesData.validateEntry(
				JTabbedPaneSystem, iTabIndex,
				Config.getLabel("SystemConfigDbDbType"),
				jComboBoxDatabaseType);

		// This type check runs even when the call above returned false. It rejects any value
		// outside the three list entries.
		String strDatabaseType = ((String)(jComboBoxDatabaseType.getSelectedItem())).trim();
		if (!strDatabaseType.equals("ORACLE") && !strDatabaseType.equals("MS SQL SERVER") && !strDatabaseType.equals("DB2"))
		{
			bRet = false;
			String strMsg = Config.getErrorMessage(DB_TYPE_NOT_CORRECT);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		if (bRet)
		{
			String strDbAlialNetServiceName = null;
			// This is the same test createDbDataPanel uses to choose the alias label, so the
			// message names the field the way it is labelled.
			if (strJdbcDriverType.indexOf("OCI") > -1)
			{
				strDbAlialNetServiceName = Config.getLabel("SystemConfigDbDbNetServiceName");
			}
			else
			{
				strDbAlialNetServiceName = Config.getLabel("SystemConfigDbDbAlias");
			}

			bRet = 	propertiesData.validateEntry(
					JTabbedPaneSystem, iTabIndex, false,
					strDbAlialNetServiceName,
					jTextFieldDatabaseAlias, -1, -1);
		}

		if (bRet)
		{
			bRet = 	propertiesData.validateEntry(
					JTabbedPaneSystem, iTabIndex, false,
					Config.getLabel("SystemConfigDbDbUser"),
					jTextFieldDatabaseUser, -1, -1);
		}

		if (bRet)
		{
			bRet = 	propertiesData.validateEntry(
					JTabbedPaneSystem, iTabIndex, false,
					Config.getLabel("SystemConfigDbUserPassword"),
					jPasswordFieldUserPassword, -1, -1);
		}

		if (bRet)
		{
			bRet = 	propertiesData.validateEntry(
					JTabbedPaneSystem, iTabIndex, true,
					Config.getLabel("SystemConfigDbInitialCapacity"),
					jTextFieldInitialCapacity, -1, -1);
		}

		if (bRet)
		{
			bRet = 	propertiesData.validateEntry(
					JTabbedPaneSystem, iTabIndex, true,
					Config.getLabel("SystemConfigDbMaxCapacity"),
					jTextFieldMaximumCapacity, -1, -1);
		}

		// parseInt runs only after both capacity fields have passed validateEntry. For example,
		// initial 10 and maximum 5 selects the tab, shows the message, selects the initial text,
		// focuses it and returns false. Equal values pass, because the test is strictly
		// greater-than.
		if (bRet)
		{
			// initial capacity must not exceed maximum capacity
			if (Integer.parseInt(jTextFieldInitialCapacity.getText()) >
			Integer.parseInt(jTextFieldMaximumCapacity.getText()))
			{
				JTabbedPaneSystem.setSelectedIndex(iTabIndex);
				String[] strArrayExceptionMsg = {Config.getLabel("SystemConfigDbInitialCapacity"), Config.getLabel("SystemConfigDbMaxCapacity")};
				String strMsg = Config.getErrorMessage(CANNOT_EXCEED, strArrayExceptionMsg);
				String strTitle = Config.getLabel(MESSAGE_TITLE);

				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
				jTextFieldInitialCapacity.setSelectionStart(0);
				jTextFieldInitialCapacity.setSelectionEnd(jTextFieldInitialCapacity.getText().length());
				jTextFieldInitialCapacity.requestFocus();

				bRet = false;
			}
		}

		if (bRet)
		{
			// Login delay is checked last, after the capacity comparison.
			bRet = 	propertiesData.validateEntry(
					JTabbedPaneSystem, iTabIndex, true,
					Config.getLabel("SystemConfigDbLoginDelay"),
					jTextFieldLoginDelay, -1, -1);
		}

		return bRet;
	}

	// copies the UI values into the properties
	public void getUiData(SystemConfigProperty propertiesData)
	{
		// flag to check if db password is encryped or not
		boolean isDBPwdEncrypted = false;
		// new Boolean(String) is true only for "true" in any letter case; a missing or empty flag
		// leaves the password stored as plain text.
		String strProperty = propertiesData.getProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPT_FLAG);
		if (strProperty != null && strProperty.length() > 0) {
			isDBPwdEncrypted = new Boolean(strProperty).booleanValue();
		}
		System.out.println("----- is DB password encrypted: " + isDBPwdEncrypted);
		
		/*
		 * database type
		 */
		strProperty = ((String)(jComboBoxDatabaseType.getSelectedItem())).trim();
		// A remembered unlisted type overrides the list, so loading and saving without touching
		// the list keeps it.
		if (strStoredDbType != null)
			strProperty = strStoredDbType;
		propertiesData.setProperty("enRoleDatabase.properties", "database.db.type", strProperty);
		String strDbType = new String(strProperty);

		/*
		 * database alias
		 */
		strProperty = jTextFieldDatabaseAlias.getText().trim();
		propertiesData.setProperty("enRoleDatabase.properties", "database.db.server", strProperty);
		String strDbAlias = new String(strProperty);
		StringBuffer strDbIp = new StringBuffer("");
		StringBuffer strDbPort = new StringBuffer("");
		StringBuffer strDbName = new StringBuffer("");
		parseDbAliasString(strDbAlias, strDbIp, strDbPort, strDbName);
		
		// The type decides the driver class, the URL and the pool's test table: "dual" for
		// "ORACLE" and "NEXTVALUE" for the other two.
		if (strDbType.equals("ORACLE"))
		{
			String strDbAlialNetServiceName = null;
			if (strJdbcDriverType.indexOf("OCI") > -1)
			{
				strDbAlialNetServiceName = "jdbc:oracle:oci8:@";
			}
			else
			{
				strDbAlialNetServiceName = "jdbc:oracle:thin:@";
			}
			// For example, the thin driver with alias "host1:1521:ORCL" gives
			// "jdbc:oracle:thin:@host1:1521:ORCL".
			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.driverUrl", new StringBuffer().append(strDbAlialNetServiceName).append(strDbAlias).toString());

			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.driver", "oracle.jdbc.driver.OracleDriver");
			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.testTableName", "dual");
		}
		else if(strDbType.equals("MS SQL SERVER"))
		{
			String url = new StringBuffer().append("jdbc:JSQLConnect://").append(strDbIp).append(":").append(strDbPort).append("/database=").append(strDbName).toString();
			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.driverUrl", url);

			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.driver", "com.jnetdirect.jsql.JSQLDriver");
			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.testTableName", "NEXTVALUE");
		}
		else if (strDbType.equals("DB2"))
		{
			String url = new StringBuffer().append("jdbc:db2:").append(strDbAlias).toString();
			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.driverUrl", url);

			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.driver", "COM.ibm.db2.jdbc.app.DB2Driver");
			propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.testTableName", "NEXTVALUE");
		}
		else if (strStoredDbType == null)
		{
			// unsupported db type
			String strMsg = Config.getErrorMessage(DB_TYPE_NOT_CORRECT);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		/*
		 * database user
		 */
		strProperty = jTextFieldDatabaseUser.getText().trim();
		propertiesData.setProperty("enRoleDatabase.properties", "database.db.user", strProperty);

		/*
		 * database password
		 */
		strProperty = new String(jPasswordFieldUserPassword.getPassword());
		// The password is trimmed before encryption, so spaces at either end are not saved. It is
		// encrypted with the same three "enRole.properties" values setUiDefaultData uses to
		// decrypt it.
		strProperty = strProperty.trim();
		if ( isDBPwdEncrypted )
		{
			String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
			String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
			String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);
			// When the flag is true, ENCRYPTION_KEY must be present, because toCharArray is called
			// on it.
			strProperty = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).encrypt(strProperty);
		}
		propertiesData.setProperty("enRoleDatabase.properties", "database.db.password", strProperty);

		/*
		 * initial capacity, maximum capacity, login delay
		 */
		strProperty = jTextFieldInitialCapacity.getText().trim();
		propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.initialCapacity", strProperty);
		strProperty = jTextFieldMaximumCapacity.getText().trim();
		propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.maxCapacity", strProperty);
		strProperty = jTextFieldLoginDelay.getText().trim();
		propertiesData.setProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.loginDelaySecs", strProperty);
	}

	// fills the UI from the properties
	public void setUiDefaultData(SystemConfigProperty propertiesData)
	{
		// flag to check if db password is encryped or not
		boolean isDBPwdEncrypted = false;
		// This reads the flag the same way getUiData does, so loading and saving agree on whether
		// the password is encrypted.
		String strProperty = propertiesData.getProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPT_FLAG);
		if (strProperty != null && strProperty.length() > 0) {
			isDBPwdEncrypted = new Boolean(strProperty).booleanValue();
		}
		System.out.println("----- is DB password encrypted: " + isDBPwdEncrypted);
		/*
		 * database type
		 */
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.db.type");
		// setSelectedItem can fire SymAction, which clears strStoredDbType, so the type is
		// remembered only after this call. A value not in the list leaves the old selection, and
		// the mismatch check records it; an empty value is never recorded.
		jComboBoxDatabaseType.setSelectedItem(strProperty);
		if (strProperty.length() > 0 && !strProperty.equals(jComboBoxDatabaseType.getSelectedItem()))
			strStoredDbType = strProperty;
		String dbType = strProperty;

		/*
		 * database server
		 */
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.db.server");
		jTextFieldDatabaseAlias.setText(strProperty);

		// derive the driver type when it was not given
		if (strJdbcDriverType.length() == 0)
		{
			if (dbType.length() == 0)
			{
				int iIndexColon = strProperty.indexOf(":");
				if (iIndexColon < 0)
				{
					strJdbcDriverType = "OCI";
				}
			}
			else if (dbType.equals("DB2"))
			{
				strJdbcDriverType = "OCI";
			}
		}

		/*
		 * database user
		 */
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.db.user");
		jTextFieldDatabaseUser.setText(strProperty);

		/*
		 * database password
		 */
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.db.password");

		// A missing or empty stored password leaves the field as it was instead of clearing it.
		if (strProperty != null && strProperty.length() > 0) {

		    if ( isDBPwdEncrypted )
		    {
		        String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
				String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
				String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);

				// Decryption mirrors the encryption in getUiData, using the same three
				// "enRole.properties" values.
				jPasswordFieldUserPassword.setText(EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).decrypt(strProperty));
		    }
			else
		    {
		       jPasswordFieldUserPassword.setText(strProperty);
		    }
		}
		/*
		 * initial capacity, maximum capacity, login delay
		 */
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.initialCapacity");
		jTextFieldInitialCapacity.setText(strProperty);
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.maxCapacity");
		jTextFieldMaximumCapacity.setText(strProperty);
		strProperty = propertiesData.getProperty("enRoleDatabase.properties", "database.jdbc.connectionPool.loginDelaySecs");
		jTextFieldLoginDelay.setText(strProperty);

		/*
		 * disable components if ENROLE_INSTALL exists
		 */
		String strEnroleInstall = System.getProperty("ENROLE_INSTALL");
		// The property only has to exist; its value is ignored. The connection fields and the test
		// button are disabled, while the three pool fields stay editable.
		if (strEnroleInstall != null)
		{
			jLabelDatabaseType.setEnabled(false);
			jLabelDatabaseAlias.setEnabled(false);
			jLabelDatabaseUser.setEnabled(false);
			jLabelUserPassword.setEnabled(false);
			jComboBoxDatabaseType.setEnabled(false);
			jTextFieldDatabaseAlias.setEnabled(false);
			jTextFieldDatabaseUser.setEnabled(false);
			jPasswordFieldUserPassword.setEnabled(false);
			jButtonTestDatabase.setEnabled(false);
		}
	}

	// checks if all data needed exists
	private boolean isMissingTestData()
	{
		// A blank type always counts as missing. Alias, user and password are required only when
		// the type is "ORACLE", and focus moves to the first empty one. For example, "DB2" with an
		// empty password returns false, so the test goes ahead.
		boolean bRet = false;
		String strDbType = (String)jComboBoxDatabaseType.getSelectedItem();
		if (strDbType == null)
		{
			// getSelectedItem returns null when nothing is selected; that case is treated as a
			// blank type.
			strDbType = "";
		}
		else
		{
			strDbType = strDbType.trim();
		}
		String strDbAlias = jTextFieldDatabaseAlias.getText().trim();
		String strDbUser = jTextFieldDatabaseUser.getText().trim();
		String strUserPassword = new String(jPasswordFieldUserPassword.getPassword());
		strUserPassword = strUserPassword.trim();

		if (strDbType.length() == 0
				|| strDbAlias.length() == 0
				|| strDbUser.length() == 0
				|| strUserPassword.length() == 0)
		{
			if (strDbType.length() == 0)
			{
				jComboBoxDatabaseType.requestFocus();
				bRet = true;
			}
			else
				if (strDbType.equals("ORACLE")
						&& strDbAlias.length() == 0)
				{
					jTextFieldDatabaseAlias.requestFocus();
					bRet = true;
				}
				else
					if (strDbType.equals("ORACLE")
							&& strDbUser.length() == 0)
					{
						jTextFieldDatabaseUser.requestFocus();
						bRet = true;
					}
					else
						if (strDbType.equals("ORACLE")
								&& strUserPassword.length() == 0)
						{
							jPasswordFieldUserPassword.requestFocus();
							bRet = true;
						}
		}
		return bRet;
	}

	/**
	 * This disables every input and the test button but leaves the labels enabled, unlike the
	 * ENROLE_INSTALL branch of setUiDefaultData.
	 */
	public void disableUi()
	{
		jComboBoxDatabaseType.setEnabled(false);
		jTextFieldDatabaseAlias.setEnabled(false);
		jTextFieldDatabaseUser.setEnabled(false);
		jPasswordFieldUserPassword.setEnabled(false);
		jTextFieldInitialCapacity.setEnabled(false);
		jTextFieldMaximumCapacity.setEnabled(false);
		jTextFieldLoginDelay.setEnabled(false);
		jButtonTestDatabase.setEnabled(false);
	}
	
	// splits an "ip:port:name" alias into its parts
	private void parseDbAliasString(String dbAlias, StringBuffer dbIp, StringBuffer dbPort, StringBuffer dbName)
	{
		// StringTokenizer drops empty tokens, so "host1::appdb" yields two tokens and "a:b:c:d"
		// yields four; both leave the buffers unchanged. Tokens are trimmed, so "host1 : 1433 :
		// appdb" still splits cleanly.
		StringTokenizer textToken=new StringTokenizer(dbAlias, ":");
		
		Vector tokens = new Vector();
		
		while(textToken.hasMoreTokens())
		{
			String token = textToken.nextToken().trim(); 
			tokens.add(token);
		}
		
		if (tokens.size() == 3)
		{
			// replace overwrites the caller's buffers in place, which is how the three parts reach
			// the caller.
			dbIp.replace(0, dbIp.length(), (String)(tokens.elementAt(0)));
			dbPort.replace(0, dbPort.length(), (String)(tokens.elementAt(1)));
			dbName.replace(0, dbName.length(), (String)(tokens.elementAt(2)));
			System.out.println(new StringBuffer().append("IP:").append(dbIp).append(", port:").append(dbPort).append(", dbName:").append(dbName).toString());
		}
	}

}
