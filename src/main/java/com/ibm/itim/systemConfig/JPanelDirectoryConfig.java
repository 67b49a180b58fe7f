/*
 * Swing panel that edits LDAP directory connection settings and connection pool sizes, moving
 * values between its text fields and a SystemConfigProperty store. setUiDefaultData fills the
 * fields and caches the driver, security protocol and SSL store values. getUiData writes the
 * fields back, encrypting passwords when the encrypted flag is set, and validateEntries checks the
 * fields before that. In all three, the iTabIndex argument chooses which half is handled: 2 for
 * connection fields, 1 for pool fields. The test button builds a JNDI environment from the fields
 * and the cached values and passes it to DirectoryTester, so setUiDefaultData with index 2 must
 * run first or the test stops at the missing-driver message.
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
import java.util.Hashtable;

import javax.naming.Context;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class JPanelDirectoryConfig extends JPanel
{
    /**
     * Message keys resolved through Config; the first two go to getErrorMessage, the success key
     * to getMessage.
     */
    private static final String DATA_REQUIRED_TEST_DIR = "JPanelDirectoryConfig.DATA_REQUIRED_TEST_DIR";
    private static final String DIR_CONNECTION_SUCCESS = "JPanelDirectoryConfig.DIR_CONNECTION_SUCCESS";
    private static final String DIR_DRIVER_MISSING_IN_PROPERTIES_FILE  =  "JPanelDirectoryConfig.DIR_DRIVER_MISSING_IN_PROPERTIES_FILE" ;

    /**
     * Key for the "initial pool size exceeds maximum" error, formatted with the two field labels
     * as arguments.
     */
    private static final String CANNOT_EXCEED = "JPanelDatabaseConfig.CANNOT_EXCEED";
    
    private static final String MESSAGE_TITLE = "MESSAGE_TITLE";
    
    /**
     * Key in enRole.properties whose text decides whether stored LDAP and SSL store passwords are
     * encrypted; a missing or empty value means not encrypted.
     */
    private static final String LDAP_PASSWORD_ENCRYPT_FLAG = "enrole.password.ldap.encrypted";
    
    /**
     * Keys in enRole.properties read to build the EncryptionManager; the password key must be
     * present when the flag is true, because toCharArray is called on it.
     */
    private static final String ENCRYPTION_KEY = "enrole.encryption.password";
    private static final String DIGEST_TYPE = "enrole.encryption.passwordDigest";
    private static final String ENCRYPTION_ALGORITHM = "enrole.encryption.algorithm";
    
    /**
     * Initial context factory class name, set only by setUiDefaultData with index 2; while null,
     * the test button shows the missing-driver message instead of connecting.
     */
    String strDirectoryDriver;
    /**
     * Only the value "ssl", in any case, makes the test add the SSL protocol and store system
     * properties.
     */
    String strSecurityProtocol = null;
    
    /**
     * SSL store values cached from the properties; when encryption is on, setUiDefaultData holds
     * the passwords decrypted and getUiData encrypts them again before writing.
     */
    private String strSSLTrustStore;
    private String strSSLTrustStorePassword;
    
    private String strSSLKeyStore;
    private String strSSLKeyStorePassword;
    
	/**
	 * Frame whose cursor switches to the wait cursor for the length of a connection test.
	 */
	private JFrame  frame;

    //-------------------------------------------------
    //directory config ui widgets & labels
    
    private JButton jButtonTestDirectory;
   
    /**
     * Connection fields, created here so the constructor can attach listeners before any data is
     * loaded.
     */
    private JTextField jTextFieldPrincipalDN = new JTextField();
    private JPasswordField jTextFieldPassword = new JPasswordField();
    private JTextField jTextFieldHostName = new JTextField();
    private JTextField jTextFieldPort = new JTextField();

    /**
     * Pool size fields; they are saved and loaded only when the tab index is 1.
     */
    private JTextField jTextFieldMaxPoolSize = new JTextField();
    private JTextField jTextFieldInitPoolSize = new JTextField();
    private JTextField jTextFieldIncrementCount = new JTextField();

    /**
     * Kept as fields rather than locals so setUiDefaultData can grey them out with their inputs.
     */
    private JLabel JLabelPrincipalDN;
    private JLabel JLabelPassword;
    private JLabel JLabelHostName;
    private JLabel JLabelPort;
    
    //-------------------------------------------------

    // main object instances
    private SymKey lSymKey = new SymKey();
    /**
     * Single key and action listener instances shared by all fields and the button.
     */
    private SymAction lSymAction = new SymAction();


    /**
    *  Constructor
    *  
    * @param  jFrame  the frame whose cursor is changed while testing the connection
    */
   public JPanelDirectoryConfig(JFrame  jFrame)
   {
	   // The frame is stored before the panels are built, and the test handler relies on it being
	   // non-null.
	   this.frame = jFrame;
	   
       setLayout(new BorderLayout());
       add(createDirDataPanel(), BorderLayout.CENTER);
       add(createTestPanel(), BorderLayout.SOUTH);
       
       // Every input field gets the same key listener, so typing in any of them flags the
       // configuration as modified.
       jTextFieldPrincipalDN.addKeyListener(lSymKey);
       jTextFieldPassword.addKeyListener(lSymKey);
       jTextFieldHostName.addKeyListener(lSymKey);
       jTextFieldPort.addKeyListener(lSymKey);
       jTextFieldMaxPoolSize.addKeyListener(lSymKey);
       jTextFieldInitPoolSize.addKeyListener(lSymKey);
       jTextFieldIncrementCount.addKeyListener(lSymKey);
   }

   /**
    *  Creates and returns the data panel with all the directory server data.
    *
    * @return    the directory data panel
    */
   private JPanel createDirDataPanel()
   {
       //create panel and set layout
       JPanel panel = new JPanel();
       JLabel JLabelLdapConnectionPool;
       JLabel JLabelMaxPoolSize;
       JLabel JLabelInitPoolSize;
       JLabel JLabelIncrementCount;
       
       
       JLabelPrincipalDN = new JLabel(Config.getLabel("SystemConfigDirPrincipalDN") + ":", JLabel.RIGHT);
       JLabelPassword = new JLabel(Config.getLabel("SystemConfigDirPassword") + ":", JLabel.RIGHT);
       JLabelHostName = new JLabel(Config.getLabel("SystemConfigDirHostName") + ":", JLabel.RIGHT);
       JLabelPort = new JLabel(Config.getLabel("SystemConfigDirport") + ":", JLabel.RIGHT);

       // Heading for the pool section, drawn in blue; it sits alone in its row with no input
       // beside it.
       JLabelLdapConnectionPool = new JLabel(Config.getLabel("SystemConfigDirLdapConnPoolInfo") + ":", JLabel.RIGHT);
       JLabelLdapConnectionPool.setForeground(Color.blue);

       JLabelMaxPoolSize = new JLabel(Config.getLabel("SystemConfigDirMaxPoolSize") + ":", JLabel.RIGHT);

       JLabelInitPoolSize = new JLabel(Config.getLabel("SystemConfigDirInitialPoolSize") + ":", JLabel.RIGHT);

       JLabelIncrementCount = new JLabel(Config.getLabel("SystemConfigDirIncrementCount") + ":", JLabel.RIGHT);

       GridBagLayout gbl = new GridBagLayout();
       GridBagConstraints gbc = new GridBagConstraints();
       panel.setLayout(gbl);
       // Shared constraints: components hug the left edge and fill their cell in both directions.
       gbc.anchor = GridBagConstraints.WEST;
       gbc.fill = GridBagConstraints.BOTH;

       //add labels to panel
       UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
       // Labels get 0 as the first position argument and fields get 1; the second argument pairs
       // each label with the field that shares it, and 4 is used only by the pool heading.
       UIUtil.add(JLabelPrincipalDN, panel, gbl, gbc, 0, 0, 1, 1);
       UIUtil.add(JLabelPassword, panel, gbl, gbc, 0, 1, 1, 1);
       UIUtil.add(JLabelHostName, panel, gbl, gbc, 0, 2, 1, 1);
       UIUtil.add(JLabelPort, panel, gbl, gbc, 0, 3, 1, 1);
       UIUtil.add(JLabelLdapConnectionPool, panel, gbl, gbc, 0, 4, 1, 1);
       UIUtil.add(JLabelMaxPoolSize, panel, gbl, gbc, 0, 5, 1, 1);
       UIUtil.add(JLabelInitPoolSize, panel, gbl, gbc, 0, 6, 1, 1);
       UIUtil.add(JLabelIncrementCount, panel, gbl, gbc, 0, 7, 1, 1);
       
       //add fields to panel
       UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
       // weightx is set after the labels are placed, so only the fields take extra horizontal
       // space while labels keep their width.
       gbc.weightx = 1.0;
       UIUtil.add(jTextFieldPrincipalDN, panel, gbl, gbc, 1, 0, 1, 1);
       UIUtil.add(jTextFieldPassword, panel, gbl, gbc, 1, 1, 1, 1);
       UIUtil.add(jTextFieldHostName, panel, gbl, gbc, 1, 2, 1, 1);
       UIUtil.add(jTextFieldPort, panel, gbl, gbc, 1, 3, 1, 1);

       UIUtil.add(jTextFieldMaxPoolSize, panel, gbl, gbc, 1, 5, 1, 1);
       UIUtil.add(jTextFieldInitPoolSize, panel, gbl, gbc, 1, 6, 1, 1);
       UIUtil.add(jTextFieldIncrementCount, panel, gbl, gbc, 1, 7, 1, 1);

       //return new panel
       return panel;
   }

   /**
    *  Creates and returns the panel holding the test connection button.
    */
   private JPanel createTestPanel()
   {
      JPanel panel = new JPanel();

      // The localized test label is the button text, its action command and its tooltip; the
      // action listener matches on the source object, not on this command.
      jButtonTestDirectory = new JButton(Config.getLabel("SystemConfigDirTest"));
      jButtonTestDirectory.setActionCommand(Config.getLabel("SystemConfigDirTest"));
      jButtonTestDirectory.setToolTipText(Config.getLabel("SystemConfigDirTest"));
      jButtonTestDirectory.setSize(100, 25);
      jButtonTestDirectory.addActionListener(lSymAction);

      panel.add(jButtonTestDirectory);
      return panel;

   }
   /**
    *  *  Inner class for handling keystrokes on the panel fields
    *
    **/
   //inner class for Keyboard handling
   class SymKey implements KeyListener
   {

      /**
       * Empty on purpose; only keyTyped matters here, but KeyListener requires all three methods.
       */
      public void keyPressed(KeyEvent event)
      {
		 //do nothing
      }

      public void keyReleased(KeyEvent event)
      {
		 //do nothing
      }

      /**
       * keyTyped
       * 
       * @param event
       **/
      public void keyTyped(KeyEvent event)
      {
         // keyTyped fires for character input, not for keys such as arrows or Shift, so moving
         // around the fields does not mark the configuration as modified.
         Object object = event.getSource();
         if (object == jTextFieldPrincipalDN
         	|| object == jTextFieldPassword 
         	|| object == jTextFieldHostName
         	|| object == jTextFieldPort
         	|| object == jTextFieldMaxPoolSize
         	|| object == jTextFieldInitPoolSize
         	|| object == jTextFieldIncrementCount)
         {
			SystemConfig.setPropertyModified(true);
		 }
      }

   }
   //end of inner class for Keyboard handling
   

   /**
	 *  *   Inner Class for handling action on the buttons
	 *
	 **/
   class SymAction implements ActionListener
   {
	   /**
	    * actionPerformed
	    * 
	    * @param event
	    **/
	   public void actionPerformed(ActionEvent event)
      {
         // Only the test button is handled; events from any other source are ignored.
         Object object = event.getSource();
         if (object == jButtonTestDirectory)
			jButtonTestDirectory_actionPerformed(event);
      }
   }
   /**
    * Test the connection to the directory server.
    *
    */
   void jButtonTestDirectory_actionPerformed(ActionEvent event)
   {

		// Both checks run before the cursor changes, so their early returns never leave the wait
		// cursor showing.
		if (isMissingTestData())
		{
			String strMsg = Config.getErrorMessage(DATA_REQUIRED_TEST_DIR);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		if ( strDirectoryDriver == null )
			{
				String strMsg = Config.getErrorMessage(DIR_DRIVER_MISSING_IN_PROPERTIES_FILE);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
				return;
			}

          // The previous cursor is saved and restored at the end; since all exceptions are caught
          // below, the restore runs after failures too.
          Cursor curCursor = frame.getCursor();
		  frame.setCursor(new  Cursor(Cursor.WAIT_CURSOR));

       String  strDirManager = jTextFieldPrincipalDN.getText().trim();
       // The password is read as characters and trimmed, so leading and trailing spaces are
       // dropped before it is sent.
       String  strManagerPassword = new String(jTextFieldPassword.getPassword());
       strManagerPassword = strManagerPassword.trim();
       String  strDirIpAddress = new StringBuffer().append("ldap://").append(jTextFieldHostName.getText().trim())
                       .append(":").append(jTextFieldPort.getText().trim()).toString();

		// b stays false when an exception is thrown, so no success dialog appears; when the tester
		// returns false, this method shows no message.
		boolean b = false;
		Hashtable env = new Hashtable();
		try
		{
			env.put(Context.INITIAL_CONTEXT_FACTORY, strDirectoryDriver);
			env.put(Context.PROVIDER_URL, strDirIpAddress);
			env.put(Context.SECURITY_PRINCIPAL, strDirManager);

			env.put(Context.SECURITY_CREDENTIALS, strManagerPassword);
			// The SSL keys are only added when the protocol is ssl; empty cached values are
			// skipped, not cleared.
			if( ( strSecurityProtocol != null ) && ( strSecurityProtocol.equalsIgnoreCase("ssl") ) )
			{
				env.put(Context.SECURITY_PROTOCOL,strSecurityProtocol);
				// These are JVM-wide system properties, so once set they stay in force for later
				// connections made in this process.
				if( ( strSSLTrustStore != null ) && ( strSSLTrustStore.length() > 0 ) )
					System.setProperty("javax.net.ssl.trustStore",strSSLTrustStore);
				if( ( strSSLTrustStorePassword != null ) && ( strSSLTrustStorePassword.length() > 0 ) )
					System.setProperty("javax.net.ssl.trustStorePassword",strSSLTrustStorePassword);
				if( ( strSSLKeyStore != null ) && ( strSSLKeyStore.length() > 0 ) )
					System.setProperty("javax.net.ssl.keyStore",strSSLKeyStore);
				if( ( strSSLKeyStorePassword != null ) && ( strSSLKeyStorePassword.length() > 0 ) )
					System.setProperty("javax.net.ssl.keyStorePassword",strSSLKeyStorePassword);
			}
			b = DirectoryTester.DirectoryConnectionTest(env);
		}
		catch (NullPointerException e)
		{
         // NullPointerException and other exceptions are handled the same way: the dialog shows
         // the exception object itself.
         String strTitle = Config.getLabel(MESSAGE_TITLE);
         JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception e)
		{
         String strTitle = Config.getLabel(MESSAGE_TITLE);
         JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		if (b)
		{
			String strMsg = Config.getMessage(DIR_CONNECTION_SUCCESS);
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		// The saved cursor is restored whether the test passed, failed or threw.
		frame.setCursor(curCursor);

   }


   /**
    *  getUiData
    *
    * @param  propertiesData  the properties to store the ui values in
    * @param  iTabIndex       2 for the directory connection tab, 1 for the connection pool tab
    */
   public void getUiData(SystemConfigProperty  propertiesData , int iTabIndex)
   {
       String  strProperty = null;
       
       boolean isLdapPwdEncrypted = false;
       // Boolean parsing gives true only for "true" in any case; any other non-empty text counts
       // as false.
       strProperty = propertiesData.getProperty("enRole.properties",LDAP_PASSWORD_ENCRYPT_FLAG );
       if ( strProperty != null && strProperty.length() > 0 )
	       isLdapPwdEncrypted  = new Boolean( strProperty ).booleanValue();
       System.out.println("----- is ldap password encrypted; " + isLdapPwdEncrypted );	

       // Index 2 writes the principal, password, optional SSL store passwords and provider URL to
       // the LDAP connection file.
       if ( iTabIndex == 2 )
       {
	       strProperty = jTextFieldPrincipalDN.getText().trim();
	       propertiesData.setProperty("enRoleLDAPConnection.properties", Context.SECURITY_PRINCIPAL, strProperty);
	       strProperty = new String(jTextFieldPassword.getPassword());
	       strProperty = strProperty.trim();
	       // The manager stays null unless the flag is true; it is used below only under that same
	       // flag, so it is never used while null.
	       EncryptionManager eManager = null;
	       if ( isLdapPwdEncrypted )
	       {
		   	 String encryptionKey = propertiesData.getProperty("enRole.properties",ENCRYPTION_KEY);
		     String digestType = propertiesData.getProperty("enRole.properties",DIGEST_TYPE);
		     String algorithm = propertiesData.getProperty("enRole.properties",ENCRYPTION_ALGORITHM);
		     eManager = EncryptionManager.getInstance(digestType,algorithm,encryptionKey.toCharArray());
	       	 strProperty = eManager.encrypt( strProperty );
	       }
	       propertiesData.setProperty("enRoleLDAPConnection.properties", Context.SECURITY_CREDENTIALS, strProperty);
	       
	       // The SSL store passwords come from the values cached by setUiDefaultData, not from any
	       // field, and are written back only when non-empty.
	       if( ( strSSLTrustStorePassword != null ) && ( strSSLTrustStorePassword.length() > 0 ) )
	       {
	       	   strProperty = strSSLTrustStorePassword;
		       if ( (isLdapPwdEncrypted) && (strSSLTrustStorePassword.length() > 0 ) )
		       	   strProperty = eManager.encrypt( strProperty );
		   	   propertiesData.setProperty("enRoleLDAPConnection.properties", "javax.net.ssl.trustStorePassword", strProperty);
	       }
	       if( ( strSSLKeyStorePassword != null ) && ( strSSLKeyStorePassword.length() > 0 ) )
	       {
	       	   strProperty = strSSLKeyStorePassword;
		       if ( (isLdapPwdEncrypted) && (strSSLKeyStorePassword.length() > 0 ) )
		       	   strProperty = eManager.encrypt( strProperty );
		   	   propertiesData.setProperty("enRoleLDAPConnection.properties", "javax.net.ssl.keyStorePassword", strProperty);
	       }
	       
	       // Rebuilt the same way as in the test, so a host and port saved here round-trip through
	       // the URL parsing in setUiDefaultData.
	       strProperty = new StringBuffer().append("ldap://").append(jTextFieldHostName.getText().trim())
                      .append(":").append(jTextFieldPort.getText().trim()).toString();
	       propertiesData.setProperty("enRoleLDAPConnection.properties", Context.PROVIDER_URL, strProperty);
       }


       // Pool values are stored as trimmed text with no numeric check here; validateEntries does
       // that checking.
       if ( iTabIndex == 1 )
       {
	       strProperty = jTextFieldMaxPoolSize.getText().trim();
	       propertiesData.setProperty("enRole.properties", "enrole.connectionpool.maxpoolsize", strProperty);
	       strProperty = jTextFieldInitPoolSize.getText().trim();
	       propertiesData.setProperty("enRole.properties", "enrole.connectionpool.initialpoolsize", strProperty);
	       strProperty = jTextFieldIncrementCount.getText().trim();
	       propertiesData.setProperty("enRole.properties", "enrole.connectionpool.incrementcount", strProperty);
       }
   }


   /**
    *  setUIDefaultData
    *
    * @param  propertiesData  the properties to load the ui values from
    * @param  iTabIndex       2 for the directory connection tab, 1 for the connection pool tab
    */
   public void setUiDefaultData(SystemConfigProperty  propertiesData, int iTabIndex)
   {
       String  strProperty = null;

       boolean isLdapPwdEncrypted = false;
       strProperty = propertiesData.getProperty("enRole.properties",LDAP_PASSWORD_ENCRYPT_FLAG );
       if ( strProperty != null && strProperty.length() > 0 )
	       isLdapPwdEncrypted  = new Boolean( strProperty ).booleanValue();
       System.out.println("----- is ldap password encrypted; " + isLdapPwdEncrypted );	

       if ( iTabIndex == 2 )
       {
	       // Cached for later use by the test button and getUiData, since this panel has no fields
	       // for them.
	       strDirectoryDriver = propertiesData.getProperty("enRoleLDAPConnection.properties", Context.INITIAL_CONTEXT_FACTORY);
	       strSecurityProtocol = propertiesData.getProperty("enRoleLDAPConnection.properties",Context.SECURITY_PROTOCOL);
	       strSSLTrustStore = propertiesData.getProperty("enRoleLDAPConnection.properties","javax.net.ssl.trustStore");
	       strSSLTrustStorePassword = propertiesData.getProperty("enRoleLDAPConnection.properties","javax.net.ssl.trustStorePassword");
	       strSSLKeyStore = propertiesData.getProperty("enRoleLDAPConnection.properties","javax.net.ssl.keyStore");
	       strSSLKeyStorePassword = propertiesData.getProperty("enRoleLDAPConnection.properties","javax.net.ssl.keyStorePassword");
	                	   
	       strProperty = propertiesData.getProperty("enRoleLDAPConnection.properties", Context.SECURITY_PRINCIPAL);
	       jTextFieldPrincipalDN.setText(strProperty);
	       
	       strProperty = propertiesData.getProperty("enRoleLDAPConnection.properties", Context.SECURITY_CREDENTIALS);
	       // A null or empty stored password leaves the password field unchanged in both branches.
	       if ( isLdapPwdEncrypted )
	       {
		   	 String encryptionKey = propertiesData.getProperty("enRole.properties",ENCRYPTION_KEY);
		     String digestType = propertiesData.getProperty("enRole.properties",DIGEST_TYPE);
		     String algorithm = propertiesData.getProperty("enRole.properties",ENCRYPTION_ALGORITHM);
		     EncryptionManager eManager = EncryptionManager.getInstance(digestType,algorithm,encryptionKey.toCharArray());
	       	 if ( strProperty != null && strProperty.length() > 0 )
		    	   jTextFieldPassword.setText(eManager.decrypt(strProperty));
		     // Store passwords are decrypted in place so the cache holds plaintext; getUiData
		     // encrypts them again when saving.
		     if ( ( strSSLTrustStorePassword != null ) && ( strSSLTrustStorePassword.length() > 0 ) )
		     	   strSSLTrustStorePassword = eManager.decrypt(strSSLTrustStorePassword);
		     if ( ( strSSLKeyStorePassword != null ) && ( strSSLKeyStorePassword.length() > 0 ) )
		     	   strSSLKeyStorePassword = eManager.decrypt(strSSLKeyStorePassword);
	       } else
       	   if ( strProperty != null && strProperty.length() > 0 )
	    	   jTextFieldPassword.setText(strProperty);
	       
	       strProperty = propertiesData.getProperty("enRoleLDAPConnection.properties", Context.PROVIDER_URL);
	       String strHostName = null, strPort = null;
	       int iIndexColon = -1;
	       int iIndexLdap = strProperty.indexOf("ldap://");
	       if ( iIndexLdap > -1 ){
	          strProperty = strProperty.substring(7);
	          iIndexColon = strProperty.indexOf(":");
	          if (iIndexColon > -1) {
		        strHostName = strProperty.substring(0, iIndexColon);
		        strPort = strProperty.substring(iIndexColon + 1);
		      }
	       }   
	       // setText with null empties the field, so an unparsable URL shows blank host and port.
	       jTextFieldHostName.setText(strHostName);
	       jTextFieldPort.setText(strPort);
	       
	       // When the ENROLE_INSTALL system property is set to any value, the connection labels,
	       // fields and test button are disabled; the pool fields are left alone.
	       String strEnroleInstall = System.getProperty( "ENROLE_INSTALL" );
	       if (strEnroleInstall != null) {
	       	 	JLabelPrincipalDN.setEnabled(false);
	       		JLabelPassword.setEnabled(false);
	       		JLabelHostName.setEnabled(false);
	       		JLabelPort.setEnabled(false);
	       		jTextFieldPrincipalDN.setEnabled(false);
				jTextFieldPassword.setEnabled(false);
				jTextFieldHostName.setEnabled(false);
				jTextFieldPort.setEnabled(false);
				jButtonTestDirectory.setEnabled(false);
	       }
       }

       // Index 1 loads the three pool values as plain text; a missing property clears its field.
       if ( iTabIndex == 1 )
       {
	       strProperty = propertiesData.getProperty("enRole.properties", "enrole.connectionpool.maxpoolsize" );
	       jTextFieldMaxPoolSize.setText(strProperty);
	       strProperty = propertiesData.getProperty("enRole.properties", "enrole.connectionpool.initialpoolsize" );
	       jTextFieldInitPoolSize.setText(strProperty);
	       strProperty = propertiesData.getProperty("enRole.properties", "enrole.connectionpool.incrementcount" );
	       jTextFieldIncrementCount.setText(strProperty);
       }
   }

   /**
    *  validateEntries
    *
    * @param  propertiesData     the properties used to validate each entry
    * @param  JTabbedPaneSystem  the tabbed pane holding this panel
    * @param  iTabIndex          index of the tab holding this panel
    * @return                    true if all entries are valid
    */
   public boolean validateEntries(SystemConfigProperty  propertiesData , JTabbedPane JTabbedPaneSystem, int iTabIndex )
   {

      boolean	bRet = true;

      // Each check runs only if all earlier ones passed, so only the first invalid field is
      // reported; the third argument is true only for the port and pool fields.
      bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
			                			  false,
                                          Config.getLabel("SystemConfigDirPrincipalDN"),
		                                  jTextFieldPrincipalDN,
		                                  -1,
		                                  -1);

      if ( bRet )
	   bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
		                			     false,
                                         Config.getLabel("SystemConfigDirPassword"),
                                         jTextFieldPassword ,
                                         -1,
                                         -1);
      if ( bRet )
	  bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
		                			    false,
                                        Config.getLabel("SystemConfigDirHostName"),
                                        jTextFieldHostName,
                                        -1,
                                        -1);
      if ( bRet )
	  bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
		                			    true,
                                        Config.getLabel("SystemConfigDirport"),
                                        jTextFieldPort,
                                        -1,
                                        -1);

      // The pool fields, and the rule that initial size must not exceed maximum, are checked only
      // when SystemConfig.isExistEnrole() is true.
      if( SystemConfig.isExistEnrole() )
      {
		  // Validate the numeric connection pool settings
		  if ( bRet ) {
	      	bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
                  								true,
                                  				Config.getLabel("SystemConfigDirMaxPoolSize"),
                                  				jTextFieldMaxPoolSize,
                                  				-1,
                                  				-1);
	      }
		  
		  if( bRet ) {
	              bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
				                			    true,
	                                        Config.getLabel("SystemConfigDirInitialPoolSize"),
	                                        jTextFieldInitPoolSize,
	                                        -1,
	                                        -1);
		  }
          if( bRet ) {
              bRet = propertiesData.validateEntry(JTabbedPaneSystem,  iTabIndex,
	                			    true,
                                 Config.getLabel("SystemConfigDirIncrementCount"),
                                 jTextFieldIncrementCount,
                                 -1,
                                 -1);
	      }

		  
	      if ( bRet  )
	      {
	  	 	// Runs only after the pool fields passed validateEntry, which the parse relies on.
	  	 	// Example: initial 10 with maximum 5 fails, while equal values pass.
	  	 	if ( Integer.parseInt(jTextFieldInitPoolSize.getText()) > Integer.parseInt(jTextFieldMaxPoolSize.getText()) )
		 	{
				// The panel's tab is selected first so the highlighted field is visible when the
				// dialog closes.
				JTabbedPaneSystem.setSelectedIndex(iTabIndex);
				String[] strArrayExceptionMsg =
						   {Config.getLabel("SystemConfigDirInitialPoolSize"),
							Config.getLabel("SystemConfigDirMaxPoolSize")};

				String strMsg = Config.getErrorMessage(CANNOT_EXCEED, strArrayExceptionMsg);
				String strTitle = Config.getLabel(MESSAGE_TITLE);
				JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);

				jTextFieldInitPoolSize.setSelectionStart(0);
				jTextFieldInitPoolSize.setSelectionEnd(jTextFieldInitPoolSize.getText().length());
				jTextFieldInitPoolSize.requestFocus();
				bRet = false;
			}
	      }
      }

      return bRet;
   }

   
   /**
    * Returns true when the principal, password, host or port is blank after trimming; a
    * whitespace-only password counts as blank.
    */
   private boolean isMissingTestData()
   {
		boolean bRet = false;

		String  strDirManager = jTextFieldPrincipalDN.getText().trim();
		String  strManagerPassword = new String(jTextFieldPassword.getPassword());
		strManagerPassword = strManagerPassword.trim();
		String strHostName = jTextFieldHostName.getText().trim();
		String strPort = jTextFieldPort.getText().trim();
 
		if ( (strDirManager.length() == 0) ||
			 (strManagerPassword.length() == 0) ||
			 (strHostName.length() == 0) ||
			 (strPort.length() == 0) )
		{
			// Focus goes to the first blank field in screen order, so the user fixes them top to
			// bottom.
			if ( strDirManager.length() == 0)
				jTextFieldPrincipalDN.requestFocus();
			else if ( strManagerPassword.length() == 0)
				jTextFieldPassword.requestFocus();
			else if ( strHostName.length() == 0)
				 jTextFieldHostName.requestFocus();
			else if ( strPort.length() == 0)
				 jTextFieldPort.requestFocus();

			bRet = true;
		}

		return bRet;

	}

	   
	 /**
	  * Index 2 disables the connection fields and test button; any other index disables the pool
	  * fields. Unlike setUiDefaultData, labels stay enabled.
	  */
	 public void disableUi(int iTabIndex)
     {
	 	if (iTabIndex == 2)
	 	{
		 	jButtonTestDirectory.setEnabled(false);
		 	jTextFieldPrincipalDN.setEnabled(false);
		 	jTextFieldPassword.setEnabled(false);
		 	jTextFieldHostName.setEnabled(false);
		 	jTextFieldPort.setEnabled(false);
	 	}
	 	else
	 	{
		 	jTextFieldMaxPoolSize.setEnabled(false);
		 	jTextFieldInitPoolSize.setEnabled(false);
		 	jTextFieldIncrementCount.setEnabled(false);
		}
     }

}
