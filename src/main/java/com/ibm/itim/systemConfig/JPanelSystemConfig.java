/*
 * Edits system configuration that is spread over several properties files. It works either as a
 * Swing panel or, when the IS_SILENT system property is true, as a one-shot batch run that exits
 * before any component is built. The constructor reads JVM system properties into per-tab disable
 * flags and then loads one shared SystemConfigProperty model. In silent mode it decrypts flagged
 * passwords, applies the prefixed entries of a response file, re-encrypts and writes. Otherwise it
 * builds seven tabs over that model and disables the tabs whose file is absent or switched off.
 * Apply validates the tabs in order, copies the UI values into the model, writes it, and records
 * the result in SystemConfig's static modified flag, which OK consults before exiting.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.EncryptionManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * JPanelSystemConfig: Main panel for the System Configuration Tool.
 */
public class JPanelSystemConfig extends JPanel
{
	/**
	 * Keys that Config resolves to the message or label text shown to the user; the strings are
	 * lookup keys, not the displayed text.
	 */
	private static final String PROPERTIES_SAVED = "JPanelSystemConfig.PROPERTIES_SAVED";
   private static final String PROPERTIES_SAVED_EXCEPT_WEBLOGIC = "JPanelSystemConfig.PROPERTIES_SAVED_EXCEPT_WEBLOGIC";
	private static final String FAIL_TO_SAVE_PROPERTIES = "JPanelSystemConfig.FAIL_TO_SAVE_PROPERTIES";
	private static final String SURE_TO_SAVE_CONFIGURATION = "JPanelSystemConfig.SURE_TO_SAVE_CONFIGURATION";
	private static final String EXIT_SYTEM_CONFIG = "JPanelSystemConfig.EXIT_SYTEM_CONFIG";
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";
   
   /**
    * Only response-file entries whose names start with this prefix are applied, with the prefix
    * removed: "sysConfigResponse.database.db.password" is stored as "database.db.password".
    */
   private static final String SYS_CONFIG_RESPONSE_PREFIX = "sysConfigResponse.";
   
   /**
    * Names of the secret properties that silent mode decrypts before applying a response file and
    * encrypts again afterwards; each is read from the one file named next to it in the encrypt and
    * decrypt methods.
    */
   private static final String DATABASE_DB_PASSWORD = "database.db.password";
   private static final String LDAP_USER_PASSWORD = "java.naming.security.credentials";
   private static final String SSL_TRUSTSTORE_PASSWORD = "javax.net.ssl.trustStorePassword";
   private static final String SSL_KEYSTORE_PASSWORD = "javax.net.ssl.keyStorePassword";
   private static final String APPSERVER_SYSUSER_PASSWORD = "enrole.appServer.systemUser.credentials";
   private static final String APPSERVER_EJBUSER_PASSWORD = "enrole.appServer.ejbuser.credentials";
   /**
    * Flags read from enRole.properties; each decides whether its group of passwords is decrypted
    * and re-encrypted. They are parsed with Boolean.valueOf, so only "true" in any letter case
    * turns a group on.
    */
   private static final String DATABASE_PASSWORD_ENCRYPTED_FLAG = "enrole.password.database.encrypted";
   private static final String LDAP_PASSWORD_ENCRYPTED_FLAG = "enrole.password.ldap.encrypted";
   private static final String APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG = "enrole.password.appServer.encrypted";
   /**
    * Key, digest type and algorithm are read from enRole.properties and passed to
    * EncryptionManager.getInstance for every encrypt and decrypt call.
    */
   private static final String ENCRYPTION_KEY = "enrole.encryption.password";
   private static final String DIGEST_TYPE = "enrole.encryption.passwordDigest";
   private static final String ENCRYPTION_ALGORITHM = "enrole.encryption.algorithm";


   /**
    * Owner handed to each child panel; its cursor is switched to a wait cursor while Apply or OK
    * runs.
    */
   private JFrame frame;
   /**
    * Tab positions 0 to 6 are fixed by the order of the add calls in the constructor, and
    * validateEntries, setUiDefaultData and disableTab all use those raw indices.
    */
   private JTabbedPane jTabbedPaneSystem;
   private JPanelGeneralConfig jpGeneralConfig;
   /**
    * Serves two sections selected by an index argument: 1 is loaded and saved together with the
    * general settings, and 2 together with the LDAP connection file.
    */
   private JPanelDirectoryConfig jpDirectoryConfig;
   private JPanelDatabaseConfig jpDatabaseConfig;
   private JPanelLogging jpLogging;
   private JPanelMailConfig jpMailConfig;
   private JPanelUiConfig jpUiConfigu;
   private JPanelSecurity jpSecurity;

   private JButton jButtonOK;
   private JButton jButtonCancel;
   private JButton jButtonApply;

   /**
    * Single in-memory model of every properties file; panels read defaults from it and write user
    * entries into it, and writeProperty persists it.
    */
   private SystemConfigProperty propertiesData;
   
   // variables to disable certain Tab Panel and buttons
   private static final String DISABLE_ALL = "DISABLE_ALL";
   private static final String DISABLE_GENERAL = "DISABLE_GENERAL";
   private static final String DISABLE_DIRECTORY = "DISABLE_DIRECTORY";
   private static final String DISABLE_DATABASE = "DISABLE_DATABASE";
   private static final String DISABLE_LOGGING = "DISABLE_LOGGING";
   private static final String DISABLE_MAIL = "DISABLE_MAIL";
   private static final String DISABLE_UI = "DISABLE_UI";
   private static final String DISABLE_SECURITY = "DISABLE_SECURITY";

   /**
    * Default false and set once in getAllSystemProperties before any panel exists; a true flag
    * skips that tab's loading, validation and saving.
    */
   private boolean isDisableAll = false;
   private boolean isDisableGeneral = false;
   private boolean isDisableDirectory = false;
   private boolean isDisableDatabase = false;
   private boolean isDisableLogging = false;
   private boolean isDisableMail = false;
   private boolean isDisableUI = false;
   private boolean isDisableSecurity = false;
   /**
    * Static, so the value read from IS_SILENT is shared by all instances of this panel.
    */
   private static boolean isSilent = false;
   
   /**
    * Set only in silent mode, from the RESPONSE_FILE system property; stays null otherwise.
    */
   private String responseFile = null;
   
   /**
    * Constructor
    * @param frame
    * @param install
    * @throws java.io.FileNotFoundException
    * @throws java.io.IOException
    */
   public JPanelSystemConfig(JFrame frame, boolean install) throws FileNotFoundException,
         IOException
   {
      this.frame = frame;

      // get properties
      getAllSystemProperties();

      // load SystemConfigProperty
      boolean init = true;
      // The disable and silent flags are already read at this point, because the silent branch
      // below and the tab setup both depend on them.
      propertiesData = new SystemConfigProperty(install);
      // silent configuration
      if (isSilent)
      {
         boolean bSilentSuccess;
         // When SystemConfigProperty reports a merge, silentConfig(null) only prints a notice and
         // returns true, so the process exits with status 0 without applying the response file.
         if (propertiesData.isPropertyFileMergeTriggered())
            // a property file merge was triggered; no response file is applied
            bSilentSuccess = silentConfig(null); 
         else
            bSilentSuccess = silentConfig(responseFile);
         
         // Any failure inside silentConfig ends the process with status 1 before anything else
         // runs.
         if (!bSilentSuccess)
         {
            System.out.println ("---- silent configuration failed.");
            System.exit(1);
         }
         
         // Done.
         System.out.println ("---- silent configuration is complete.");
         
         // Silent mode ends the process here, so no Swing component is ever built and the exit
         // status is 0 only on success.
         System.exit(0);
      }
      init = false; 
      
      // stop here.  Do not bring up the GUI
      if (isDisableAll)
         System.exit(0);
      
      // create each  panel
      jpGeneralConfig = new JPanelGeneralConfig(frame, propertiesData);
      // General, security and mail panels receive model data at construction; the rest receive
      // theirs later in setUiDefaultData.
      jpDirectoryConfig = new JPanelDirectoryConfig(frame);
      jpDatabaseConfig = new JPanelDatabaseConfig(frame);
      jpLogging = new JPanelLogging(frame);
      jpMailConfig = new JPanelMailConfig(frame, propertiesData.isMailSmtp());
      jpUiConfigu = new JPanelUiConfig(frame);
      jpSecurity = new JPanelSecurity(frame, propertiesData);

      // create JTabbedPane
      jTabbedPaneSystem = new JTabbedPane();
      // The order of these adds defines the tab indices 0 to 6 used everywhere else in this class.
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabGeneral"), jpGeneralConfig);
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabDir"), jpDirectoryConfig);
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabDb"), jpDatabaseConfig);
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabLogging"), jpLogging);
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabMail"), jpMailConfig);
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabUi"), jpUiConfigu);
      jTabbedPaneSystem.add(Config.getLabel("SystemConfigTabSecurity"), jpSecurity);

      // Starts on the first tab; setUiDefaultData may move the selection to the first tab it
      // leaves enabled.
      jTabbedPaneSystem.setSelectedIndex(0);
      jTabbedPaneSystem.setSelectedComponent(jpGeneralConfig);
      
      // create buttons
      jButtonOK = new JButton("    " + Config.getLabel("SystemConfigAppOK") + "    ");
      // The action command is set, but SymAction dispatches by event source, so the command string
      // is not consulted here.
      jButtonOK.setActionCommand(Config.getLabel("SystemConfigAppOK"));
      jButtonOK.setToolTipText(Config.getLabel("SystemConfigAppOK"));
      jButtonOK.setSize(100, 25);

      jButtonCancel = new JButton(Config.getLabel("SystemConfigAppCancel"));
      jButtonCancel.setActionCommand(Config.getLabel("SystemConfigAppCancel"));
      jButtonCancel.setToolTipText(Config.getLabel("SystemConfigAppCancel"));
      jButtonCancel.setSize(100, 25);

      // The padding spaces around the OK and Apply labels make those buttons wider than the bare
      // text.
      jButtonApply = new JButton(" " + Config.getLabel("SystemConfigAppApply") + " ");
      jButtonApply.setActionCommand(Config.getLabel("SystemConfigAppApply"));
      jButtonApply.setToolTipText(Config.getLabel("SystemConfigAppApply"));
      jButtonApply.setSize(100, 25);

      // Must run after the tab pane and the buttons exist, since it disables tabs and changes the
      // selected index.
      setUiDefaultData();

      // add listener for each button
      SymAction lSymAction = new SymAction();
      // One listener instance serves all three buttons and tells them apart by source.
      jButtonOK.addActionListener(lSymAction);
      jButtonCancel.addActionListener(lSymAction);
      jButtonApply.addActionListener(lSymAction);

      // add Tab pane to the each parent
      setLayout(new BorderLayout());

      add(jTabbedPaneSystem, BorderLayout.CENTER);

      // OK, Cancel and Apply sit in a strip under the tabs.
      add(createSaveClosePanel(), BorderLayout.SOUTH);
      // Apply starts disabled until enableSaveButton(true) is called; OK still runs the full apply
      // path whatever Apply's state is.
      enableSaveButton(false);
   }
   
   
   /**
    * Returns true with no action for a null file and false on any exception. Passwords are
    * decrypted first so the model holds plain text while response values, which are taken as plain
    * text, are written in. The encrypt pass then covers both kinds of value; without the decrypt
    * pass, stored values the response does not replace would be encrypted a second time.
    */
   private boolean silentConfig(String responseFile) {
     System.out.println("---- in silentConfig()" + ": " + responseFile);
     boolean isSuccess = true;
     
     if (responseFile == null)
     {
       System.out.println("---- No repsonse file specified. No action is taken.");
       
     }
     else
     {
       // Any exception, such as an unreadable response file or a failed decryption, returns false
       // before writeProperty, so no file is written.
       try {
  
          // Decrypt required passwords if the flags are set to true;
          decryptPwdsAsNeeded(propertiesData);
        
         
          // load response file
          System.out.println("SilentConfig: Load response file and update the properties values.");
          
          // Read in standard java.util.Properties format; if a name appears twice, the later value
          // wins.
          Properties responseProps = new Properties();
          responseProps.load(new FileInputStream(responseFile));

          // Apply the prefixed response values to the properties
          Enumeration enumeration = responseProps.propertyNames();
          // propertyNames yields names in hash order, not file order; order does not matter
          // because each name is applied once.
          while (enumeration.hasMoreElements())
          {
            String propName = (String) enumeration.nextElement();
                     
            if (propName != null)
            {
              // remove the prefix
              if (propName.startsWith(SYS_CONFIG_RESPONSE_PREFIX))
              {
                 // The value is fetched with the full prefixed name before the prefix is stripped.
                 String value = responseProps.getProperty(propName);
                 propName = propName.substring(SYS_CONFIG_RESPONSE_PREFIX.length());
                 // Maps the bare property name to the properties file that holds it; a null result
                 // means no known file has that name.
                 String propFileName = propertiesData.findPropertyFileByPropertyName(propName);
                 // The real value is hidden on the console for any name ending in "password" or
                 // "credentials" in any letter case, such as "java.naming.security.credentials".
                 if (propName.toLowerCase().endsWith("password") || propName.toLowerCase().endsWith("credentials"))
                    System.out.println("---- " + propFileName + ": " +  propName + ": <not shown>");
                 else
                    System.out.println("---- " + propFileName + ": " +  propName + ": " + value);
                 
                 // Names that map to no file are printed but otherwise ignored.
                 if (propFileName != null)
                 {
                    propertiesData.setProperty(propFileName, propName, value);
                 }              
              }
              
            }
          }

          // Re-encrypts flagged passwords after every response value is in place, then writes all
          // files in one call.
          encryptPwdsAsNeeded(propertiesData);
          
          // write the properties files
          propertiesData.writeProperty(true);
        }    // end try
       catch(Exception e)
       {
          e.printStackTrace();
          
          return false;
        }
    }  // end if responseFile
     
     return isSuccess;

   }


   // Encrypt the passwords whose encrypted flags in enRole.properties are true
  private void encryptPwdsAsNeeded(SystemConfigProperty propertiesData)
  {
     // Mirrors decryptPwdsAsNeeded over the same three groups and the same flags, but turns plain
     // text back into encrypted form. A missing encryption key raises a NullPointerException at
     // the first enabled group; silentConfig catches it and reports failure.
     String propValue = null;
     
     System.out.println("SilentConfig: encryptPwdsAsNeeded()...");
     
     String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
     System.out.println("---- key: <not shown>");
     String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
     System.out.println("---- digest type: " + digestType);
     String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);
     System.out.println("---- algorithm: " + algorithm);
     
     // Encrypt the database password
     boolean isDBPwdEncrypted = false;
     // A missing or empty flag leaves the group off; "TRUE" turns it on, while "yes" or "1" does
     // not.
     String strProperty = propertiesData.getProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPTED_FLAG);
     if (strProperty != null && strProperty.length() > 0)
        isDBPwdEncrypted = Boolean.valueOf(strProperty).booleanValue();
     System.out.println("---- is DB pwd encrypted: " + isDBPwdEncrypted);
     
     propValue = null;
     // Rewrites the database password in enRoleDatabase.properties with the encrypted form of its
     // current value.
     if (isDBPwdEncrypted)
     {
        // Encrypt the db password in the enRoleDatabase.properties
        propValue = propertiesData.getProperty("enRoleDatabase.properties", DATABASE_DB_PASSWORD);
        System.out.println("---- Encrypt DB pwd.");
        propertiesData.setProperty("enRoleDatabase.properties", DATABASE_DB_PASSWORD,
            EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).encrypt(propValue));
     }
     
     // Encrypt the ldap password
     boolean isLdapPwdEncrypted = false;
     strProperty = propertiesData.getProperty("enRole.properties", LDAP_PASSWORD_ENCRYPTED_FLAG);
     if (strProperty != null && strProperty.length() > 0)
        isLdapPwdEncrypted = Boolean.valueOf(strProperty).booleanValue();
     System.out.println("---- is LDAP pwd encrypted: " + isLdapPwdEncrypted);
     
     if ( isLdapPwdEncrypted)
     {
        // One manager instance is reused for the LDAP password and both certificate passwords.
        EncryptionManager eManager = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray());

        // Encrypt Ldap password in the enRoleLDAPConnection.properties file
        propValue = propertiesData.getProperty("enRoleLDAPConnection.properties", LDAP_USER_PASSWORD);
        System.out.println("---- Encrypt Ldap pwd.");
        propertiesData.setProperty("enRoleLDAPConnection.properties", LDAP_USER_PASSWORD, 
           eManager.encrypt(propValue));
        
        // Need to update the certificate password as well if they exist.
        propValue = propertiesData.getProperty("enRoleLDAPConnection.properties", SSL_TRUSTSTORE_PASSWORD);
        // Certificate passwords are handled only when present and non-empty; an empty value is
        // left as it is.
        if (propValue != null && propValue.length() > 0)
        {
           System.out.println("---- Encrypt certificate trust store password.");
           propertiesData.setProperty("enRoleLDAPConnection.properties", SSL_TRUSTSTORE_PASSWORD,
              eManager.encrypt(propValue));
        }
        
        propValue = propertiesData.getProperty("enRoleLDAPConnection.properties", SSL_KEYSTORE_PASSWORD);
        if (propValue != null && propValue.length() > 0)
        {
           System.out.println("---- Encrypt certificate keyStore password.");
           propertiesData.setProperty("enRoleLDAPConnection.properties", SSL_KEYSTORE_PASSWORD,
              eManager.encrypt(propValue));    
        }
     }
     
     // Encrypt AppServer 
     boolean isAppServerPwdEncrypted = false;
     strProperty = propertiesData.getProperty("enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG);
     if (strProperty != null && strProperty.length() > 0)
        isAppServerPwdEncrypted = Boolean.valueOf(strProperty).booleanValue();
     System.out.println("---- is appserver user pwd encrypted: " + isAppServerPwdEncrypted);
     
     // Both application-server user passwords live in enRole.properties and share the one flag.
     if (isAppServerPwdEncrypted)
     {
        // Encrypt sys user password in the enRole.properties
        propValue = propertiesData.getProperty("enRole.properties", APPSERVER_SYSUSER_PASSWORD);
        System.out.println("---- Encrypt appserver sys user pwd.");
        propertiesData.setProperty("enRole.properties", APPSERVER_SYSUSER_PASSWORD, 
           EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).encrypt(propValue));
        propValue = propertiesData.getProperty("enRole.properties", APPSERVER_EJBUSER_PASSWORD);
        System.out.println("---- Encrypt appserver ejb user pwd.");
        propertiesData.setProperty("enRole.properties", APPSERVER_EJBUSER_PASSWORD,
           EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).encrypt(propValue));  
     }

  }



   // Decrypt the passwords if it is encrypted and save it to the propertiesData
   private void decryptPwdsAsNeeded(SystemConfigProperty propertiesData)
   {
      // Called before response values are applied, so each flagged password is held as plain text
      // in the model. Null values are skipped, and certificate passwords must also be non-empty.
      String propValue = null;
      
      System.out.println("SilentConfig: decryptPwdsAsNeeded()...");
      
      String encryptionKey = propertiesData.getProperty("enRole.properties", ENCRYPTION_KEY);
      System.out.println("---- key: <not shown>");
      String digestType = propertiesData.getProperty("enRole.properties", DIGEST_TYPE);
      System.out.println("---- digest type: " + digestType);
      String algorithm = propertiesData.getProperty("enRole.properties", ENCRYPTION_ALGORITHM);
      System.out.println("---- algorithm: " + algorithm);
            
      // Decrypts the database password
     boolean isDBPwdEncrypted = false;
     String strProperty = propertiesData.getProperty("enRole.properties", DATABASE_PASSWORD_ENCRYPTED_FLAG);
     if (strProperty != null && strProperty.length() > 0)
        isDBPwdEncrypted = Boolean.valueOf(strProperty).booleanValue();
     System.out.println("---- is DB pwd encrypted: " + isDBPwdEncrypted);
     
     propValue = null;
     if (isDBPwdEncrypted)
     {
      // Decrypts the db password in the enRoleDatabase.properties
      propValue = propertiesData.getProperty("enRoleDatabase.properties", DATABASE_DB_PASSWORD);
      // A missing database password is left alone instead of being passed to decrypt.
      if (propValue != null)
      {
         System.out.println("---- Decrypt DB pwd.");
         propertiesData.setProperty("enRoleDatabase.properties", DATABASE_DB_PASSWORD,
            EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).decrypt(propValue));
         
      }
     }
     
     
      // Decrypts the ldap password
     boolean isLdapPwdEncrypted = false;
     strProperty = propertiesData.getProperty("enRole.properties", LDAP_PASSWORD_ENCRYPTED_FLAG);
     if (strProperty != null && strProperty.length() > 0)
        isLdapPwdEncrypted = Boolean.valueOf(strProperty).booleanValue();
     System.out.println("---- is LDAP pwd encrypted: " + isLdapPwdEncrypted);
     
     if (isLdapPwdEncrypted)
     {
        // Shared by the LDAP password and the two certificate passwords, as in the encrypt pass.
        EncryptionManager eManager = EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray());
     
        // Decrypt Ldap password in the enRoleLDAPConnection.properties file
        propValue = propertiesData.getProperty("enRoleLDAPConnection.properties", LDAP_USER_PASSWORD);
        if (propValue != null)
        {
           System.out.println("---- Decrypt Ldap pwd.");
           propertiesData.setProperty("enRoleLDAPConnection.properties", LDAP_USER_PASSWORD, 
              eManager.decrypt(propValue));
        }
                

        // check if certificate password exists first
        propValue = propertiesData.getProperty("enRoleLDAPConnection.properties", SSL_TRUSTSTORE_PASSWORD);
        // Same non-empty rule as the encrypt pass, so an empty certificate password stays empty in
        // both directions.
        if (propValue != null && propValue.length() > 0)
        {
           System.out.println("---- Decrypt Ldap pwd.");
           propertiesData.setProperty("enRoleLDAPConnection.properties", SSL_TRUSTSTORE_PASSWORD, 
              eManager.decrypt(propValue));
        }
        
        propValue = propertiesData.getProperty("enRoleLDAPConnection.properties", SSL_KEYSTORE_PASSWORD);
        if (propValue != null && propValue.length() > 0)
        {
           System.out.println("---- Decrypt Ldap pwd.");
           propertiesData.setProperty("enRoleLDAPConnection.properties", SSL_KEYSTORE_PASSWORD, 
              eManager.decrypt(propValue));
        }
     }
     
     // Decrypts AppServer 
      boolean isAppServerPwdEncrypted = false;
      strProperty = propertiesData.getProperty("enRole.properties", APPSERVER_USER_PASSWORD_ENCRYPTED_FLAG);
      if (strProperty != null && strProperty.length() > 0)
         isAppServerPwdEncrypted = Boolean.valueOf(strProperty).booleanValue();
      System.out.println("---- is appserver user pwd encrypted: " + isAppServerPwdEncrypted);
      
      if (isAppServerPwdEncrypted)
      {
         // Decrypt sys user password in the enRole.properties
         propValue = propertiesData.getProperty("enRole.properties", APPSERVER_SYSUSER_PASSWORD);
         // Each application-server password is checked separately, so one missing value does not
         // stop the other from being decrypted.
         if (propValue != null)
         {
            System.out.println("---- Decrypt appserver sys user pwd.");
            propertiesData.setProperty("enRole.properties", APPSERVER_SYSUSER_PASSWORD, 
               EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).decrypt(propValue));
         }
         propValue = propertiesData.getProperty("enRole.properties", APPSERVER_EJBUSER_PASSWORD);
         
         if (propValue != null)
         {
            System.out.println("---- Decrypt appserver ejb user pwd.");
            propertiesData.setProperty("enRole.properties", APPSERVER_EJBUSER_PASSWORD,
               EncryptionManager.getInstance(digestType, algorithm, encryptionKey.toCharArray()).decrypt(propValue));
         }
     }  
   }

   
   /**
    * create a panel with the OK, Cancel and Apply buttons
    **/
   private JPanel createSaveClosePanel()
   {
      // JPanel's default FlowLayout places the buttons left to right as OK, Cancel, Apply.
      JPanel panel = new JPanel();
     
      panel.add(jButtonOK);
      panel.add(jButtonCancel);
      panel.add(jButtonApply);
      
      return panel;
   }

   /**
    * enable/disable save button
    **/
   public void enableSaveButton(boolean b)
   {
      // Only Apply is toggled; OK and Cancel stay enabled.
      jButtonApply.setEnabled(b);
   }

   /*
    * class for button action listener
    **/
   class SymAction implements ActionListener
   {
      public void actionPerformed(ActionEvent event)
      {
         // Compared by identity against the three button fields; other sources are ignored.
         Object object = event.getSource();
         if (object == jButtonOK)
            jButtonOK_actionPerformed(event);
         else if (object == jButtonCancel)
            jButtonCancel_actionPerformed(event);
         else if (object == jButtonApply)
            jButtonApply_actionPerformed(event);
      }
   }

   /* 
    * action for the OK button
    **/
   void jButtonOK_actionPerformed(ActionEvent event)
   {
      // The previous cursor is restored after the apply call, which sets and restores its own wait
      // cursor as well.
      Cursor curCursor = frame.getCursor();
      frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      // A failed validation marks the configuration modified and a successful write clears the
      // flag, so OK exits only when SystemConfig reports nothing modified after the apply.
      jButtonApply_actionPerformed(event);
      frame.setCursor(curCursor);
      
      if (!SystemConfig.isAnyPropertyModified())
      {
         System.exit(0);
      }
   }

   /**
    * action for the Cancel button
    **/
   void jButtonCancel_actionPerformed(ActionEvent event)
   {
      // YES exits at once without saving; NO or closing the dialog keeps the tool open.
      int iChoice = JOptionPane.showOptionDialog(this, Config.getMessage(EXIT_SYTEM_CONFIG), null,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, new ImageIcon(), null, null);
      if (iChoice == JOptionPane.YES_OPTION)
      {
         System.exit(0);
      }
   }

   /**
    * action for the Apply button
    **/
   void jButtonApply_actionPerformed(ActionEvent event)
   {
      Cursor curCursor = frame.getCursor();
      frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

      try
      {
         // Failing validation saves nothing and marks the configuration modified.
         if (validateEntries())
         {
            // iChoice is 0, the value of YES_OPTION, so the save below always runs once validation
            // passes.
            int iChoice = 0;
            if (iChoice == JOptionPane.YES_OPTION)
            {
               // copy user entry to propertiesData object
               getUiData();

               // If the write reports false, the modified flag is left as it was.
               boolean bSuccess = propertiesData.writeProperty(true);
               if (bSuccess)
               {
                  // WebLogic is not present but enRole or enRole database properties exist
                  if (! SystemConfig.isExistWeblogic() && 
                  (SystemConfig.isExistEnrole() || SystemConfig.isExistEnroleDatabase()))
                  Config.getErrorMessage(PROPERTIES_SAVED_EXCEPT_WEBLOGIC);
                  // Clearing the flag is what lets OK exit after a successful save.
                  SystemConfig.setPropertyModified(false);
               }
            }
         }
         else
            SystemConfig.setPropertyModified(true);
      }
      catch (Exception e)
      {
         e.printStackTrace();

         // The exception message is the single argument placed into the FAIL_TO_SAVE_PROPERTIES
         // message.
         String[] strArrayExceptionMsg = new String[1];
         strArrayExceptionMsg[0] = e.getMessage();

         String strMsg = Config.getErrorMessage(FAIL_TO_SAVE_PROPERTIES, strArrayExceptionMsg);
         String strTitle = Config.getLabel(MESSAGE_TITLE);
         JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
      }
      
      // Runs after both the normal path and the caught-exception path, so the wait cursor is
      // always removed.
      frame.setCursor(curCursor);
   }

   /**
    * Validate inputs for all fields on all panels
    **/
   private boolean validateEntries()
   {
      // Checks tabs in index order and stops at the first failure, because each later test begins
      // with bRet. For example, if the general tab fails, no other panel is validated. Each panel
      // also gets the tab pane and its own index. Security is checked only when enRole.properties
      // exists.
      boolean bRet = true;

      // Check general properties
      if (bRet && SystemConfig.isExistEnrole()&& !isDisableGeneral && !jpGeneralConfig.validateEntries(propertiesData, jTabbedPaneSystem, 0))
         bRet = false;
      
      // Check Ldap
      if (bRet && SystemConfig.isExistEnroleLdap() && !isDisableDirectory && !jpDirectoryConfig.validateEntries(propertiesData, jTabbedPaneSystem, 1))
         bRet = false;
      
      // Check DB
      if (bRet && SystemConfig.isExistEnroleDatabase() && !isDisableDatabase && !jpDatabaseConfig.validateEntries(propertiesData, jTabbedPaneSystem, 2))
         bRet = false;

      // Check enroleLogging
      if (bRet && SystemConfig.isExistEnroleLogging() && !isDisableLogging && !jpLogging.validateEntries(propertiesData, jTabbedPaneSystem, 3))
         bRet = false;

      // Check mail properties
      if (bRet && SystemConfig.isExistEnroleMail() && !isDisableMail && !jpMailConfig.validateEntries(propertiesData, jTabbedPaneSystem, 4))
         bRet = false;

      // Check ui
      if (bRet && SystemConfig.isExistUi() && !isDisableUI && !jpUiConfigu.validateEntries(propertiesData, jTabbedPaneSystem, 5))
         bRet = false;

      // Check security properties
      if (bRet && SystemConfig.isExistEnrole() && !isDisableSecurity && !jpSecurity.validateEntries(propertiesData, jTabbedPaneSystem, 6))
         bRet = false;

      // True when every present and enabled tab passed, and also when no tab was eligible for
      // validation.
      return bRet;
   }

   
   /**
    * Set the default data for UI fileds on each Tab panel
    **/
   private void setUiDefaultData()
   {
      // Walks the tabs in index order, loading defaults into each available tab or disabling it.
      // The first enabled tab after the general one becomes selected. For example, with
      // enRole.properties absent and the LDAP file present, tab 0 is disabled and index 1 is
      // selected.
      boolean bFoundFirstActiveTab = false; // variable to determine which is the first active Tab
      
      // General properties
      if (SystemConfig.isExistEnrole() && !isDisableGeneral)
      {
         // Marking the general tab found keeps the selection at index 0, as set in the
         // constructor.
         bFoundFirstActiveTab = true;
         jpGeneralConfig.setUiDefaultData(propertiesData);
         // Directory section 1 is filled together with the general settings, independent of
         // whether the LDAP file exists.
         jpDirectoryConfig.setUiDefaultData(propertiesData, 1);
      }
      else
      {
         jpGeneralConfig.disableUi();
         jpDirectoryConfig.disableUi(1);
         disableTab(0); 
      }
      
      // Ldap properties
      if (SystemConfig.isExistEnroleLdap() && !isDisableDirectory)
      {
         jpDirectoryConfig.setUiDefaultData(propertiesData, 2);
         if (!bFoundFirstActiveTab)
         {
            bFoundFirstActiveTab = true;
            jTabbedPaneSystem.setSelectedIndex(1);
         }
      }
      else 
      {
         // Tab 1 is disabled only when enRole.properties is also absent; otherwise it stays
         // enabled for the general-file section it also shows.
         jpDirectoryConfig.disableUi(2);
         if (!SystemConfig.isExistEnrole())
            disableTab(1);
      }

      // DB properties
      if (SystemConfig.isExistEnroleDatabase() && !isDisableDatabase)
      {
         jpDatabaseConfig.setUiDefaultData(propertiesData);
         if (!bFoundFirstActiveTab)
         {
            bFoundFirstActiveTab = true;
            jTabbedPaneSystem.setSelectedIndex(2);
         }
      }
      else 
      {
         jpDatabaseConfig.disableUi();
         disableTab(2);
      }
      
      // Logging properties
      if (SystemConfig.isExistEnroleLogging() && !isDisableLogging)
      {
         jpLogging.setUiDefaultData(propertiesData);
         if (!bFoundFirstActiveTab)
         {
            bFoundFirstActiveTab = true;
            jTabbedPaneSystem.setSelectedIndex(3);
         }
      }
      else 
      {
         jpLogging.disableUi();
         disableTab(3);
      }

     
      // Mail properties
      if (SystemConfig.isExistEnroleMail() && !isDisableMail)
      {      
         jpMailConfig.setUiDefaultData(propertiesData);
         if (!bFoundFirstActiveTab)
         {
            bFoundFirstActiveTab = true;
            jTabbedPaneSystem.setSelectedIndex(4);
         }
      }
      else 
      {
         jpMailConfig.disableUi();
         disableTab(4);
      }
      
      // UI properties
      if (SystemConfig.isExistUi() && !isDisableUI)
      {
         jpUiConfigu.setUiDefaultData(propertiesData);
         if (!bFoundFirstActiveTab)
         {
            bFoundFirstActiveTab = true;
            jTabbedPaneSystem.setSelectedIndex(5);
         }
      }
      else 
      {
         jpUiConfigu.disableUi();
         disableTab(5);
      }
      
      // Security properties
      if (!isDisableSecurity)
      {
         // Unlike validateEntries and getUiData, this branch tests only the disable flag, not
         // whether enRole.properties exists.
         jpSecurity.setUiDefaultData(propertiesData);
         if (!bFoundFirstActiveTab)
         {
            bFoundFirstActiveTab = true;
            jTabbedPaneSystem.setSelectedIndex(6);
         }
      }
      else 
         disableTab(6);
   }

   
   /**
    * Disable the Tab panel for a given index
    **/
   private void disableTab(int iTabIndex)
   {
      try
      {
         // setEnabledAt throws IndexOutOfBoundsException for an index outside the tab count; that
         // is caught and shown in a dialog.
         jTabbedPaneSystem.setEnabledAt(iTabIndex, false);
      }
      catch(Exception e)
      {
         // error for tab no longer exists
         String strTitle = Config.getLabel(MESSAGE_TITLE);
         JOptionPane.showMessageDialog(null, e.getMessage(), strTitle, JOptionPane.INFORMATION_MESSAGE);
      }
   }
   
   
   /**
    * Get the User Input data from UI and save them into SystemConfigProperty Object.
    **/
   private void getUiData()
   {

      // Security properties
      if (SystemConfig.isExistEnrole()&& !isDisableSecurity)
         jpSecurity.getUiData(propertiesData);
      
      
      // General properties
      if (SystemConfig.isExistEnrole())
      {
         // Directory section 1 is copied whenever enRole.properties exists, separately from the
         // LDAP-file section below.
         if (!isDisableGeneral)
            jpGeneralConfig.getUiData(propertiesData);
         if (!isDisableDirectory)
            jpDirectoryConfig.getUiData(propertiesData, 1);
      }
      
      // Section 2 holds the LDAP connection file values and depends on that file existing.
      if (SystemConfig.isExistEnroleLdap() && !isDisableDirectory)
         jpDirectoryConfig.getUiData(propertiesData, 2);

      
      if (SystemConfig.isExistEnroleDatabase() && !isDisableDatabase)
         jpDatabaseConfig.getUiData(propertiesData);
      
      // Logging properties
      if (SystemConfig.isExistEnroleLogging() && !isDisableLogging)
         jpLogging.getUiData(propertiesData);
      
      // Mail properties
      if (SystemConfig.isExistEnroleMail() && !isDisableMail)
         jpMailConfig.getUiData(propertiesData);

      // ui properties
      if (SystemConfig.isExistUi()  && !isDisableUI)
         jpUiConfigu.getUiData(propertiesData);
      
      // Security properties
      if (SystemConfig.isExistEnrole() && !isDisableSecurity)
         jpSecurity.getUiData(propertiesData);
   }
   
   // Get System properties for disabling Panel or button
   private void getAllSystemProperties()
   {
      // new Boolean(String) is true only for "true" in any letter case, and a missing or empty
      // property keeps the default false. For example, -DDISABLE_MAIL=yes leaves the mail tab
      // enabled.
      String propValue = System.getProperty(DISABLE_ALL);
      if (propValue != null && propValue.length() > 0)
         isDisableAll = new Boolean(propValue).booleanValue();

      propValue = System.getProperty(DISABLE_GENERAL);
      if (propValue != null && propValue.length() > 0)
         isDisableGeneral = new Boolean(propValue).booleanValue();
      
      propValue = System.getProperty(DISABLE_DIRECTORY);
      if (propValue != null && propValue.length() > 0)
         isDisableDirectory = new Boolean(propValue).booleanValue();

      propValue = System.getProperty(DISABLE_DATABASE);
      if (propValue != null && propValue.length() > 0)
         isDisableDatabase = new Boolean(propValue).booleanValue();
      
      propValue = System.getProperty(DISABLE_LOGGING);
      if (propValue != null && propValue.length() > 0)
         isDisableLogging = new Boolean(propValue).booleanValue();
      
      propValue = System.getProperty(DISABLE_MAIL);
      if (propValue != null && propValue.length() > 0)
         isDisableMail = new Boolean(propValue).booleanValue();
      
      propValue = System.getProperty(DISABLE_UI);
      if (propValue != null && propValue.length() > 0)
         isDisableUI = new Boolean(propValue).booleanValue();
      
      propValue = System.getProperty(DISABLE_SECURITY);
      if (propValue != null && propValue.length() > 0)
         isDisableSecurity = new Boolean(propValue).booleanValue();
      
      // IS_SILENT is parsed the same way as the disable flags.
      String strIsSilent = System.getProperty("IS_SILENT");
      if (strIsSilent != null && strIsSilent.length() > 0)
         isSilent = Boolean.valueOf(strIsSilent).booleanValue();
      
      // RESPONSE_FILE is read only in silent mode, so responseFile stays null for an interactive
      // run.
      if (isSilent)
         responseFile = System.getProperty("RESPONSE_FILE"); 
   }
}
