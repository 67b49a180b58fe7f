/*
 * Swing panel for one configuration tab where the user views and edits the app server system user
 * and EJB user, with their passwords, plus one switch for whether stored passwords are encrypted.
 * setUiDefaultData fills the fields from a SystemConfigProperty and decrypts stored credentials
 * through getSystemUserPassword and getEjbUserPassword. validateEntries checks the new and confirm
 * password fields. getUiData writes the flags, user names and credentials back, encrypting them
 * when the box is ticked. For the default server type, a changed password is first pushed to the
 * server through AppServerSecurityManager, and the old value is kept if that fails.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JPanelSecurity extends JPanel
{
	// Default app server users; the credentials are used if nothing found in properties
	private static final String DEFAULT_SYSTEM_USER = "system";
	/**
	 * Fallback credential returned by getSystemUserPassword only when nothing is stored and the
	 * server type is the default; the user name above is compared in changePwd to decide whether
	 * password.ini is rewritten.
	 */
	private static final String DEFAULT_SYSTEM_USER_CREDENTIAL = "enrole";
	private static final String DEFAULT_EJB_USER = "rasweb";
	/**
	 * Fallback credential returned by getEjbUserPassword under the same conditions as the system
	 * user fallback.
	 */
	private static final String DEFAULT_EJB_USER_CREDENTIAL = "password";
	
	// App server user properties
	private static final String SYSTEM_USER_CREDENTIALS = "enrole.appServer.systemUser.credentials";
	/**
	 * Keys read and written in the "enRole.properties" section of SystemConfigProperty.
	 */
	private static final String EJB_USER_CREDENTIALS = "enrole.appServer.ejbuser.credentials";
	private static final String SYSTEM_USER_PRINCIPAL = "enrole.appServer.systemUser";
	private static final String EJB_USER_PRINCIPAL = "enrole.appServer.ejbuser.principal";
    /**
     * getUiData writes all three flags from the one checkbox; setUiDefaultData ticks the box if
     * any of them is "true".
     */
    private static final String DATABASE_PASSWORD_ENCRYPTED_FLAG = "enrole.password.database.encrypted";
    private static final String LDAP_PASSWORD_ENCRYPTED_FLAG = "enrole.password.ldap.encrypted";
    private static final String APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG = "enrole.password.appServer.encrypted";
    /**
     * These three values are passed together to EncryptionManager.getInstance, both to encrypt in
     * getUiData and to decrypt in the two password getters.
     */
    private static final String ENCRYPTION_KEY = "enrole.encryption.password";
    private static final String DIGEST_TYPE = "enrole.encryption.passwordDigest";
    private static final String ENCRYPTION_ALGORITHM = "enrole.encryption.algorithm";

	
	/**
	 * Appended to each looked-up label text so every caption ends in a colon.
	 */
	private final static String COLON =":";
	/**
	 * Resource keys resolved to display text through Config.getLabel; the password label texts
	 * also fill the error messages in validateEntries.
	 */
	private final static String SYSTEM_USER = "SystemConfigSecSystemUser";
	private final static String SYSTEM_USER_PASSWORD = "SystemConfigSecSystemUserPassword";
	private final static String CONFIRM_SYSTEM_USER_PASSWORD = "SystemConfigSecConfirmSystemUserPassword";
	
	private final static String EJB_USER = "SystemConfigSecEjbUser";
	private final static String EJB_USER_PASSWORD = "SystemConfigSecEjbUserPassword";
	private final static String CONFIRM_EJB_USER_PASSWORD = "SystemConfigSecConfirmEjbUserPassword";
	
	private final static String CHANGE = "SystemConfigSecChange";
	private final static String CANCEL = "SystemConfigSecCancel";
	private final static String SECURITY_TAB_DESCRIPTION = "SystemConfigSecTabDesc";

	private final static String ENCRYPTION_SETTING = "SystemConfigSecEncryptionSetting";
	private final static String ENCRYPTION = "SystemConfigSecEncryption";
	private final static String ENCRYPT_PASSWORD = "SystemConfigSecEncryptPassword";		// no colon with this one
	
	private final static String APP_SERVER_USER_MANAGEMENT = "SystemConfigSecAppServerUserManagement";
	private JLabel JLabelEncryptSetting;
	private JLabel JLabelEncryption;
	
	private JTextArea jTextAreaDescription;
	private JLabel jLabelSystemUser;
	private JLabel jLabelSystemUserPassword;
	private JLabel jLabelConfirmSystemUserPassword;
	private JLabel jLabelEjbUser;
	private JLabel jLabelEjbUserPassword;
	private JLabel jLabelConfirmEjbUserPassword;
	private JLabel JLabelAppServerUserManagement;
	private JCheckBox jCheckBoxEncryptPW = new JCheckBox();
	private JTextField jTextFieldSystemUser = new JTextField();
	private JPasswordField jTextFieldSystemUserPassword = new JPasswordField();
	private JPasswordField jTextFieldConfirmSystemUserPassword = new JPasswordField();
	private JTextField jTextFieldEjbUser = new JTextField();
	private JPasswordField jTextFieldEjbUserPassword = new JPasswordField();
	private JPasswordField jTextFieldConfirmEjbUserPassword = new JPasswordField();

	/**
	 * Message keys resolved through Config.getErrorMessage, which receives an array of label texts
	 * to insert into the message.
	 */
	private static final String IS_REQUIRED = "SystemConfigProperty.IS_REQUIRED";
	private static final String NOT_MATCH = "SystemConfigProperty.NOT_MATCH";
	private static final String PASSWORD_CHANGE_SUCCESS = "SystemConfigProperty.PASSWORD_CHANGE_SUCCESS";
	private static final String PROPERTIES_FILE_NOT_FOUND = "SystemConfigProperty.PROPERTIES_FILE_NOT_FOUND";
	private static final String PROPERTIES_FILE_IO_EXCEPTION = "SystemConfigProperty.PROPERTIES_FILE_IO_EXCEPTION";

	/**
	 * Message key for the exit confirmation shown by jButtonCancel_actionPerformed.
	 */
	private static final String EXIT_APPLICATION = "JPanelSecurity.EXIT_APPLICATION";
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	/**
	 * Directory that saveIntoPropertyFile joins with "enRole.properties" to find the file it
	 * rewrites.
	 */
	private String enRoleDataHome;                   // data home directory of this deployment
	
    private SystemConfigProperty systemProperty;
	private JFrame frame;
	/**
	 * Decides the layout, the read-only user names, the required-password check, the fallback
	 * credentials and whether password changes go to the server.
	 */
	private String appServerType = "WEBLOGIC"; 

    /**
     * One listener instance shared by every input field, so any keystroke on the tab marks the
     * configuration as modified.
     */
    private SymKey lSymKey= new SymKey();
	
    /**
     * 
     * @param frame the current frame in use
     */
	public JPanelSecurity(JFrame frame, SystemConfigProperty systemProperty)
	{
		this.frame = frame;
		this.systemProperty = systemProperty;
		this.enRoleDataHome = SystemConfig.getSapphireDataDir();
		
		// The APP_SERVER_TYPE system property overrides the default; every later comparison
		// ignores case, so "weblogic" and "WEBLOGIC" act alike.
		appServerType = System.getProperty("APP_SERVER_TYPE");

		if(appServerType == null)
			appServerType = "WEBLOGIC";
		
		
		setLayout(new BorderLayout());
		// appServerType must already be settled here, since createDataPanel chooses rows and
		// editability from it.
		add(createDataPanel(), BorderLayout.CENTER);
	}

	/**
	 * 
	 * @return JPanel
	 */
	private JPanel createDataPanel()
	{
		JPanel panel=new JPanel();

		// Added to the grid only for the default server type, where it spans both columns above
		// the user rows.
		jTextAreaDescription = new JTextArea(Config.getLabel(SECURITY_TAB_DESCRIPTION));
		jTextAreaDescription.setWrapStyleWord(true);
		jTextAreaDescription.setLineWrap(true);
		jTextAreaDescription.setOpaque(false);
		jTextAreaDescription.setForeground(Color.blue);
		jTextAreaDescription.setEditable(false);
		jTextAreaDescription.setForeground(Color.red);

		JLabelEncryptSetting = new JLabel(new StringBuffer().append(Config.getLabel(ENCRYPTION_SETTING)).append(COLON).toString()
				, SwingConstants.RIGHT);
		JLabelEncryptSetting.setForeground(Color.blue);
		JLabelEncryption = new JLabel(new StringBuffer().append(Config.getLabel(ENCRYPTION)).append(COLON).toString()
				, SwingConstants.RIGHT);
		// The checkbox carries its own text, so its resource key is used without a colon.
		jCheckBoxEncryptPW.setText(Config.getLabel(ENCRYPT_PASSWORD));
		JLabelAppServerUserManagement = new JLabel(new StringBuffer().append(Config.getLabel(APP_SERVER_USER_MANAGEMENT)).append(COLON).toString()
				, SwingConstants.RIGHT);
		JLabelAppServerUserManagement.setForeground(Color.blue);
		
		// Must run before addAppServerSpecificLabels, which places these six labels and would
		// otherwise receive null components.
		initAppServerUserManagementLables();
		
		GridBagLayout       gbl = new GridBagLayout();
		GridBagConstraints  gbc = new GridBagConstraints();
		panel.setLayout(gbl);

		// layout the fixed labels
		gbc.anchor=GridBagConstraints.WEST;
		gbc.fill=GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 7,5, 0,0);
		// Column 0 rows: encryption setting heading at 0, encryption label at 1, user management
		// heading at 2; app server rows start at 3.
		int i=0;
		UIUtil.add(JLabelEncryptSetting, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( JLabelEncryption, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( JLabelAppServerUserManagement, panel, gbl, gbc, 0,i++, 1,1);
		
		addAppServerSpecificLabels(panel, gbl, gbc, i);

		// layout the fields
		UIUtil.setInsets(gbc.insets, 7,5, 0,5);
		gbc.weightx=1.0;
		// Fields go in column 1 and must line up with the labels: the checkbox takes row 1 beside
		// the encryption label, row 2 is skipped for the user management heading, and
		// addAppServerSpecificFields starts from row 3.
		i=1;
		UIUtil.add(  jCheckBoxEncryptPW, panel, gbl, gbc, 1,i++, 1,1);
		i++;
		addAppServerSpecificFields(panel, gbl, gbc, i);

		// Keystrokes on these components reach SymKey, which sets the modified flag through
		// SystemConfig.
		jCheckBoxEncryptPW.addKeyListener(lSymKey);
        jTextFieldSystemUser.addKeyListener(lSymKey);
        jTextFieldSystemUserPassword.addKeyListener(lSymKey);
        jTextFieldConfirmSystemUserPassword.addKeyListener(lSymKey);
        jTextFieldEjbUser.addKeyListener(lSymKey);
        jTextFieldEjbUserPassword.addKeyListener(lSymKey);
        jTextFieldConfirmEjbUserPassword.addKeyListener(lSymKey);
        
        if(appServerType.equalsIgnoreCase("WEBLOGIC"))
        {
            jTextFieldSystemUser.addKeyListener(lSymKey);
            jTextFieldSystemUserPassword.addKeyListener(lSymKey);
            jTextFieldConfirmSystemUserPassword.addKeyListener(lSymKey);      
        }

		
		return panel;
	}

	/**
	 * initAppServerUserManagementLables
	 */
	private void initAppServerUserManagementLables()
	{
		jLabelSystemUser = new JLabel(new StringBuffer().append(Config.getLabel(SYSTEM_USER)).append(COLON).toString()
				, SwingConstants.RIGHT);
		
		jLabelSystemUserPassword = new JLabel(new StringBuffer().append(Config.getLabel(SYSTEM_USER_PASSWORD)).append(COLON).toString()
				, SwingConstants.RIGHT);
		
		jLabelConfirmSystemUserPassword = new JLabel(new StringBuffer().append(Config.getLabel(CONFIRM_SYSTEM_USER_PASSWORD)).append(COLON).toString()
				, SwingConstants.RIGHT);
		
		jLabelEjbUser = new JLabel(new StringBuffer().append(Config.getLabel(EJB_USER)).append(COLON).toString()
				, SwingConstants.RIGHT);
		
		jLabelEjbUserPassword = new JLabel(new StringBuffer().append(Config.getLabel(EJB_USER_PASSWORD)).append(COLON).toString()
				, SwingConstants.RIGHT);
		
		jLabelConfirmEjbUserPassword = new JLabel(new StringBuffer().append(Config.getLabel(CONFIRM_EJB_USER_PASSWORD)).append(COLON).toString()
				, SwingConstants.RIGHT);
	}

	/**
	 * addAppServerSpecificLabels
	 * @param panel
	 * @param gbl
	 * @param gbc
	 * @param i
	 */
	private void addAppServerSpecificLabels(JPanel panel, GridBagLayout gbl, GridBagConstraints gbc, int i)
	{
		// For the default server type the description takes row 3, pushing the six user labels to
		// rows 4 through 9; otherwise they fill rows 3 through 8.
		if(appServerType.equalsIgnoreCase("WEBLOGIC"))
			UIUtil.add( jTextAreaDescription, panel, gbl, gbc, 0,i++, 2,1);

		UIUtil.add( jLabelSystemUser, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( jLabelSystemUserPassword, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( jLabelConfirmSystemUserPassword, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( jLabelEjbUser, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( jLabelEjbUserPassword, panel, gbl, gbc, 0,i++, 1,1);
		UIUtil.add( jLabelConfirmEjbUserPassword, panel, gbl, gbc, 0,i++, 1,1);
	}

	/**
	 * addAppServerSpecificFields
	 * @param panel
	 * @param gbl
	 * @param gbc
	 * @param i
	 */
	private void addAppServerSpecificFields(JPanel panel, GridBagLayout gbl, GridBagConstraints gbc, int i)
	{
		// Rows must match addAppServerSpecificLabels: with i arriving as 3, the extra increment
		// skips the description row so the system user field lands on row 4 beside its label.
		if(appServerType.equalsIgnoreCase("WEBLOGIC"))
		{
			i++;
			UIUtil.add( jTextFieldSystemUser, panel, gbl, gbc, 1,i++, 1,1);
			// User names are read-only for the default server type, so only passwords can change
			// there; getUiData still saves whatever the field holds.
			jTextFieldSystemUser.setEditable(false);
			UIUtil.add(jTextFieldSystemUserPassword, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add(  jTextFieldConfirmSystemUserPassword, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add(  jTextFieldEjbUser, panel, gbl, gbc, 1,i++, 1,1);
			jTextFieldEjbUser.setEditable(false);			
			UIUtil.add( jTextFieldEjbUserPassword, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add( jTextFieldConfirmEjbUserPassword, panel, gbl, gbc, 1,i++, 1,1);
		}
		else
		{
			// Without the description row, fields start at row 3, level with the labels, and every
			// field stays editable.
			UIUtil.add( jTextFieldSystemUser, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add( jTextFieldSystemUserPassword, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add(  jTextFieldConfirmSystemUserPassword, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add(  jTextFieldEjbUser, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add(  jTextFieldEjbUserPassword, panel, gbl, gbc, 1,i++, 1,1);
			UIUtil.add(  jTextFieldConfirmEjbUserPassword, panel, gbl, gbc, 1,i++, 1,1);
		}
	}
	
	/**
	 * retrieve the data and set them into the system properties data through the form
	 * @param propertiesData  The properties data
	 */
	public void getUiData(SystemConfigProperty propertiesData)
	{
		// The encryption settings are read once and reused for both credentials written below.
		String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
		String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
		String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);
		// The stored passwords are read before the flags are overwritten, because the getters
		// choose whether to decrypt from the current app server flag; reading them afterwards
		// could decrypt plain text or skip decrypting cipher text.
		String oldSystemPwd = getSystemUserPassword(propertiesData);
		String oldEjbPwd = getEjbUserPassword(propertiesData);
		String strProperty = new String();
		
		// encryption setting properties
        boolean isPwdEncrypted = jCheckBoxEncryptPW.isSelected();
        // One checkbox drives all three encryption flags, so database, directory and app server
        // passwords are marked together.
        propertiesData.setProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPTED_FLAG, new Boolean(isPwdEncrypted).toString());			
        propertiesData.setProperty("enRole.properties", LDAP_PASSWORD_ENCRYPTED_FLAG, new Boolean(isPwdEncrypted).toString());			
        propertiesData.setProperty("enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG, new Boolean(isPwdEncrypted).toString());			
	
		strProperty = jTextFieldSystemUser.getText().trim();
		// The trimmed user name is stored whether or not the field was editable.
		propertiesData.setProperty("enRole.properties", SYSTEM_USER_PRINCIPAL, strProperty);		
		
		// Passwords are trimmed, so leading or trailing spaces are never saved or sent to the
		// server.
		strProperty = jTextFieldSystemUserPassword.getText().trim();
		
		// Only for the default server type, and only when the entry differs from the stored
		// decrypted value, is the change sent to the server; if it fails the old password is kept
		// so the properties stay in step with the server.
		if (appServerType.equalsIgnoreCase("WEBLOGIC") && !strProperty.equals(oldSystemPwd))
		{
			if (!changePwd(jTextFieldSystemUser.getText().trim(), oldSystemPwd, strProperty))
				strProperty = oldSystemPwd;
		}
		
		// Encryption happens after the server change, so the server receives the plain password
		// and only the stored copy is encrypted.
		if (isPwdEncrypted)
			strProperty = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).encrypt(strProperty);
			
		propertiesData.setProperty("enRole.properties", SYSTEM_USER_CREDENTIALS, strProperty);		
		
		strProperty = jTextFieldEjbUser.getText().trim();
		// The EJB user follows the same steps as the system user: store the name, push a changed
		// password, then encrypt if required.
		propertiesData.setProperty("enRole.properties", EJB_USER_PRINCIPAL, strProperty);		
		
		strProperty = jTextFieldEjbUserPassword.getText().trim();
		
		// A failed server change for the EJB user leaves its stored credential at the old value.
		if (appServerType.equalsIgnoreCase("WEBLOGIC") && !strProperty.equals(oldEjbPwd))
		{
			if(!changePwd(jTextFieldEjbUser.getText().trim(), oldEjbPwd, strProperty))
				strProperty = oldEjbPwd;
		}
		
		if (isPwdEncrypted)
			strProperty = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).encrypt(strProperty);
		
		// When the box is unticked the credential is stored as plain text.
		propertiesData.setProperty("enRole.properties", EJB_USER_CREDENTIALS, strProperty);		

	}
	
	/**
	 * set the data for the display from the properties data into the form
	 * @param propertiesData The properties data
	 */
	public void setUiDefaultData(SystemConfigProperty propertiesData)
	{
	    // encryption update
	    String strProperty = propertiesData.getProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPTED_FLAG);			
	    // A missing flag gives false, so an absent property counts as not encrypted.
	    boolean isDBPwdEncrypted = new Boolean(strProperty).booleanValue();
	    strProperty = propertiesData.getProperty("enRole.properties", LDAP_PASSWORD_ENCRYPTED_FLAG);			
	    boolean isLdapPwdEncrypted = new Boolean(strProperty).booleanValue();
	    strProperty = propertiesData.getProperty("enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG);			
	    boolean isAppServerPwdEncrypted = new Boolean(strProperty).booleanValue();
	    boolean isPwdEncrypted = false;
	    if (isDBPwdEncrypted || isLdapPwdEncrypted || isAppServerPwdEncrypted)
	        isPwdEncrypted = true;
	    // Ticked if any one of the three flags is true, even when the others are false.
	    jCheckBoxEncryptPW.setSelected(isPwdEncrypted);

	    strProperty = propertiesData.getProperty("enRole.properties", SYSTEM_USER_PRINCIPAL);
	    jTextFieldSystemUser.setText(strProperty);

	    // default the password to the values for both new and confirm as they should be identical


	    String sysPwd = getSystemUserPassword(propertiesData);
	    // The password and confirm fields get the same value, so validateEntries sees no change
	    // and passes until the user edits one of them.
	    jTextFieldSystemUserPassword.setText(sysPwd);
	    jTextFieldConfirmSystemUserPassword.setText(sysPwd);	


	    strProperty = propertiesData.getProperty("enRole.properties", EJB_USER_PRINCIPAL);
	    jTextFieldEjbUser.setText(strProperty);

	    // default the password to the values for both new and confirm as they should be identical
	    String ejbUserPwd = getEjbUserPassword(propertiesData);
	    // Same defaulting as the system user: both EJB fields show the decrypted or fallback
	    // password.
	    jTextFieldEjbUserPassword.setText( ejbUserPwd );
	    jTextFieldConfirmEjbUserPassword.setText( ejbUserPwd );

	}



  /**
   * Marks the configuration as modified through SystemConfig.setPropertyModified; keyTyped covers
   * the six text fields and keyReleased covers the checkbox.
   */
  class SymKey implements KeyListener
  {
        public void keyPressed (KeyEvent e) { }

        public void keyReleased(KeyEvent e)
        {
            Object object = e.getSource();

            // keyReleased is used for the checkbox because it reports non-character keys such as
            // space, which toggles it.
            if(object==jCheckBoxEncryptPW)
               SystemConfig.setPropertyModified(true);
        }

        public void keyTyped(KeyEvent e)
        {
            Object object = e.getSource();

            // Only the six user and password fields are matched; keys typed elsewhere leave the
            // flag unchanged.
            if( object==jTextFieldSystemUser             ||
            	object==jTextFieldSystemUserPassword     ||
            	object==jTextFieldConfirmSystemUserPassword  ||
            	object==jTextFieldEjbUser    ||
            	object==jTextFieldEjbUserPassword		 ||
            	object==jTextFieldConfirmEjbUserPassword)
               SystemConfig.setPropertyModified(true);
        }
  }


	/**
	 * Validate the input fields.
	 * @return true if no error encountered during validation; else false
	 */
	public boolean validateEntries(SystemConfigProperty propertiesData, JTabbedPane JTabbedPaneSystem, int iTabIndex)
	{
		// Returns false at the first failed check, after selecting this tab, showing a message,
		// selecting the offending text and focusing that field; the system user is checked before
		// the EJB user.
		boolean bRet = true;
		
		// system user
		String oldStr = getSystemUserPassword(propertiesData);
		String newStr = jTextFieldSystemUserPassword.getText().trim();
		String confirmStr = jTextFieldConfirmSystemUserPassword.getText().trim();
        // Checks run only when the entry differs from the stored decrypted password; if it still
        // matches, the confirm field is not examined at all.
        if (!oldStr.equals(newStr)) 
        {    
			// An empty new password is refused only for the default server type; for other types,
			// an empty entry with an empty confirm field passes every check below.
			if(appServerType.equalsIgnoreCase("WEBLOGIC") && newStr.length()==0)
			{
				JTabbedPaneSystem.setSelectedIndex(iTabIndex);
				
				String[] strArrayExceptionMsg = new String[1];
			
				strArrayExceptionMsg[0] = Config.getLabel(SYSTEM_USER_PASSWORD);
				String strMsg = Config.getErrorMessage(IS_REQUIRED, strArrayExceptionMsg);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
				jTextFieldSystemUserPassword.setSelectionStart(0);
				jTextFieldSystemUserPassword.setSelectionEnd(newStr.length());
				jTextFieldSystemUserPassword.requestFocus();
				return false;
			}
			// An empty confirm field beside a non-empty password gets the "required" message
			// rather than a mismatch, naming the confirm field.
			if(confirmStr.length()==0 && newStr.length() > 0)
			{
				JTabbedPaneSystem.setSelectedIndex(iTabIndex);
				
				String[] strArrayExceptionMsg = new String[1];
			
				strArrayExceptionMsg[0] = Config.getLabel(CONFIRM_SYSTEM_USER_PASSWORD);
				String strMsg = Config.getErrorMessage(IS_REQUIRED, strArrayExceptionMsg);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
				jTextFieldConfirmSystemUserPassword.setSelectionStart(0);
				jTextFieldConfirmSystemUserPassword.setSelectionEnd(confirmStr.length());
				jTextFieldConfirmSystemUserPassword.requestFocus();
				
				return false;
			}
			// Otherwise both entries must match exactly after trimming; for example "abc" and "abc
			// " pass, because the trailing space is trimmed first.
			if(!newStr.equals(confirmStr))
			{
				JTabbedPaneSystem.setSelectedIndex(iTabIndex);
				
				String[] strArrayExceptionMsg = new String[2];
			
				strArrayExceptionMsg[0] = Config.getLabel(SYSTEM_USER_PASSWORD);
				strArrayExceptionMsg[1] = Config.getLabel(CONFIRM_SYSTEM_USER_PASSWORD);
				String strMsg = Config.getErrorMessage(NOT_MATCH, strArrayExceptionMsg);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
				jTextFieldSystemUserPassword.setSelectionStart(0);
				jTextFieldSystemUserPassword.setSelectionEnd(newStr.length());
				jTextFieldSystemUserPassword.requestFocus();
				return false;
		 }
        }
		
		// ejb user
		oldStr = getEjbUserPassword(propertiesData);
		// The EJB user goes through the same three checks, against its own stored password.
		newStr = jTextFieldEjbUserPassword.getText().trim();
		confirmStr = jTextFieldConfirmEjbUserPassword.getText().trim();
		 if (!oldStr.equals(newStr)) 
		 {
				if(appServerType.equalsIgnoreCase("WEBLOGIC") && newStr.length()==0)
				{
					JTabbedPaneSystem.setSelectedIndex(iTabIndex);
					
					String[] strArrayExceptionMsg = new String[1];
				
					strArrayExceptionMsg[0] = Config.getLabel(EJB_USER_PASSWORD);
					String strMsg = Config.getErrorMessage(IS_REQUIRED, strArrayExceptionMsg);
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
					jTextFieldEjbUserPassword.setSelectionStart(0);
					jTextFieldEjbUserPassword.setSelectionEnd(newStr.length());
					jTextFieldEjbUserPassword.requestFocus();
					return false;
				}
				if(confirmStr.length()==0 && newStr.length() > 0)
				{
					JTabbedPaneSystem.setSelectedIndex(iTabIndex);
					
					String[] strArrayExceptionMsg = new String[1];
				
					strArrayExceptionMsg[0] = Config.getLabel(CONFIRM_EJB_USER_PASSWORD);
					String strMsg = Config.getErrorMessage(IS_REQUIRED, strArrayExceptionMsg);
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
					jTextFieldConfirmEjbUserPassword.setSelectionStart(0);
					jTextFieldConfirmEjbUserPassword.setSelectionEnd(confirmStr.length());
					jTextFieldConfirmEjbUserPassword.requestFocus();
					
					return false;
				}
				if(!newStr.equals(confirmStr))
				{
					JTabbedPaneSystem.setSelectedIndex(iTabIndex);
					
					String[] strArrayExceptionMsg = new String[2];
				
					strArrayExceptionMsg[0] = Config.getLabel(EJB_USER_PASSWORD);
					strArrayExceptionMsg[1] = Config.getLabel(CONFIRM_EJB_USER_PASSWORD);
					String strMsg = Config.getErrorMessage(NOT_MATCH, strArrayExceptionMsg);
					String strTitle = Config.getLabel(MESSAGE_TITLE);
					JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
					jTextFieldEjbUserPassword.setSelectionStart(0);
					jTextFieldEjbUserPassword.setSelectionEnd(newStr.length());
					jTextFieldEjbUserPassword.requestFocus();
					return false;
			}		
		 }

		// Reached only when both users pass, so this is always true here.
		return bRet;
	}

	/**
	 * cancel button is pressed for this frame/form. Exit application.
	 * @param event The ActionEvent
	 */
	void jButtonCancel_actionPerformed(ActionEvent event)
	{
		// Asks for confirmation; anything but Yes, including closing the dialog, returns without
		// action.
		int iChoice = JOptionPane.showOptionDialog(this, Config.getMessage(EXIT_APPLICATION)
		,null, JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE, new ImageIcon(), null, null);

		if (iChoice== JOptionPane.YES_OPTION)
		{
			// Ends the whole JVM with status 0, without saving anything first.
			System.exit(0);
		}
	}


	/**
	 * change password
	 * @param userName
	 * @param oldPwd
	 * @param newPwd
	 * @return true if the password was changed
	 */
	private boolean changePwd(String userName, String oldPwd, String newPwd)
	{
		boolean isSuccess = false;

		// Read before the server call because the password.ini path below is built from it.
		String domainHome = System.getProperty("ITIM_DOMAIN_HOME");
		try
		{
			// Any exception from the server manager is printed and shown to the user, leaving
			// isSuccess false so the caller keeps the old password.
			AppServerSecurityManager secManager = AppServerSecurityManager.gInstance();
			isSuccess = secManager.changePassword(userName, oldPwd, newPwd);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
			
		}
		// Set password.ini if user name is system.
		if(isSuccess && userName.equals(DEFAULT_SYSTEM_USER))
		{
			// The file sits directly in the domain home directory given by the ITIM_DOMAIN_HOME
			// system property.
			String passwdIniPath = new StringBuffer().append(domainHome).append(File.separator).append("password.ini").toString();
			File passwdIni = new File(passwdIniPath);
			try 
			{
				// The file is rewritten with the new password in plain text only if it already
				// exists; a missing file still counts as success.
				if(passwdIni.exists())
				{
					FileWriter writer = new FileWriter(passwdIniPath);
					writer.write(newPwd);
					writer.close();
				}
				isSuccess = true;
			}
			catch (Exception e)
			{
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	/**
	 * save the changed password in the properties file
	 * @param propName  the name of the property that has changed
	 * @param newPropValue the new value to update
	 *
	 */
	private void saveIntoPropertyFile(String propName, String newPropValue)
	{
		// Reads every line as a StringBuffer, replaces the value of the first non-comment line
		// whose name before the first "=" equals propName (ignoring case), and writes all lines
		// back.
		String propFile = new StringBuffer().append(enRoleDataHome)
					.append(File.separator).append("enRole.properties").toString();
		
		Vector propBuffer = TextFileManipulator.readDataFile(propFile);
		StringBuffer line;
		String currPropName;
		Iterator ite = propBuffer.iterator();
		 
		 while (ite.hasNext())
		 {
		 	line = (StringBuffer)ite.next();
		 	boolean bIsComment = line.toString().startsWith("#");
		 	
		 	if (bIsComment)
		 	  continue;
		 	
		 	// Lines without "=" are skipped; the name is not trimmed, so "a.b =x" yields "a.b "
		 	// and does not match "a.b".
		 	int propEnd = line.toString().indexOf("=");
		 	
		 	if (propEnd <0)             // not a valid property
		 	  continue;
		 	  
		 	currPropName = line.substring(0, propEnd);
		 	
		 	if (currPropName.equalsIgnoreCase(propName))
		 	{
		 		// Only the text after "=" is replaced: for "a.b=old", propEnd is 3, so characters
		 		// from 4 to the end become the new value, giving "a.b=new".
		 		line.replace(propEnd +1, line.length(), newPropValue);
		 		// Only the first matching line is changed; later duplicates keep their values.
		 		break;
		 	}		 		
		 }
		
		// The file is written back even when no line matched, so its content is unchanged in that
		// case.
		TextFileManipulator.writeDataFile(propFile, propBuffer);
	}


	/**
	 * get the system user's password 
	 * @param propertiesData the properties data
	 */
	private String getSystemUserPassword(SystemConfigProperty propertiesData)
	{	
		// The app server flag alone decides whether the stored system user credential is
		// decrypted.
		String pwdEncrypted = propertiesData.getProperty( "enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG );
		boolean isPwdEncrypted = new Boolean(pwdEncrypted).booleanValue();
       	String pwd = propertiesData.getProperty( "enRole.properties", SYSTEM_USER_CREDENTIALS );

   	    // A null or empty stored value becomes the fallback credential for the default server
   	    // type; other types get the null or empty value back unchanged.
   	    if (pwd == null || pwd.length() <= 0)
   	    {
			if (appServerType.equalsIgnoreCase("WEBLOGIC"))
		        pwd = DEFAULT_SYSTEM_USER_CREDENTIAL;
   	    }
   	    else if (isPwdEncrypted)
   	    {
    	   // Decrypts with the key, digest and algorithm from the same section that getUiData uses
    	   // to encrypt.
    	   String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
    	   String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
    	   String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);
    	   
    	   pwd = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).decrypt(pwd);
   	    }		

		return pwd;
	}
	
	/**
	 * get the EJB user's password 
	 * @param propertiesData the properties data
	 */
	public String getEjbUserPassword(SystemConfigProperty propertiesData)
	{	
		// Same steps as getSystemUserPassword, applied to the EJB user's credential, and public so
		// other code can read it.
		String pwdEncrypted = propertiesData.getProperty( "enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG );
		boolean isPwdEncrypted = new Boolean(pwdEncrypted).booleanValue();
       	String pwd = propertiesData.getProperty( "enRole.properties", EJB_USER_CREDENTIALS );
		
   	    // For non-default server types a null or empty stored value is returned as is.
   	    if (pwd == null || pwd.length() <= 0)
   	    {
	   	    if (appServerType.equalsIgnoreCase("WEBLOGIC"))
		       pwd = DEFAULT_EJB_USER_CREDENTIAL;
   	    }
   	    else if (isPwdEncrypted)
   	    {
    	   String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
    	   String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
    	   String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);
    	   
    	   // Decryption uses the same three settings as encryption in getUiData, so changing them
    	   // without re-saving would break reading older stored values.
    	   pwd = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).decrypt(pwd);
   	    }

		return pwd;
	}


}
