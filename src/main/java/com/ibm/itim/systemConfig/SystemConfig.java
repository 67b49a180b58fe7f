/*
 * Entry point of a Swing configuration tool. main finds the data directory through
 * PropertiesManager, then records which expected properties files exist and are readable. Next it
 * either builds JPanelSystemConfig with no frame and exits, when the IS_SILENT system property is
 * true, or builds a centered JFrame hosting that panel. Static fields hold the run's shared state:
 * the frame, the panel, the data directory, the modified flag, one existence flag per file and the
 * local host address. The remaining static methods expose that state to other classes.
 * missingPropertiesFiles must run after sapphireDataDir is set, because it builds every path by
 * prefixing it. Several error paths show a JOptionPane dialog and then call System.exit(0).
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
 * Main Java entry to the program
 */
public class SystemConfig
{
        /**
         * These constants are keys into the message bundles, not display texts; they are resolved
         * per locale through I18NMessage.getMessage.
         */
        private static final String ALL_PROPERTIES_FILES_NOT_FOUND =
            "SystemConfigProperty.ALL_PROPERTIES_FILES_NOT_FOUND";
        private static final String PROPERTIES_FILE_NOT_FOUND =
            "SystemConfigProperty.PROPERTIES_FILE_NOT_FOUND";
        private static final String PLEASE_MAKE_SURE_WEBLOGIC_INSTALLED =
            "SystemConfig.PLEASE_MAKE_SURE_WEBLOGIC_INSTALLED";
        private static final String PROPERTIES_FILES_NOT_FOUND =
            "SystemConfig.PROPERTIES_FILES_NOT_FOUND";
        private static final String MISSING_RESOURCE =
            "SystemConfig.MISSING_RESOURCE";
        private static final String CANNOT_RUN_SYSTEM_CONFIG_PROGRAM =
            "SystemConfig.CANNOT_RUN_SYSTEM_CONFIG_PROGRAM";
        private static final String PROPERTIES_FILES_CANNOT_READ =
            "SystemConfig.PROPERTIES_FILES_CANNOT_READ";
        private static final String MESSAGE_TITLE =
            "MESSAGE_TITLE";
        /**
         * Stays null in silent mode, which builds the panel without a frame.
         */
        private static JFrame frame;
        /**
         * Set by main and read by setPropertyModified to toggle the save button; null until the
         * panel constructor returns.
         */
        private static JPanelSystemConfig jpanelSystemConfig;
        private static String sapphireDataDir;
        /**
         * Changed only through setPropertyModified, which keeps the save button's enabled state in
         * step with this flag.
         */
        private static boolean bPropertyModified;
        private static boolean bExistPropFileWeblogic = true;
        /**
         * Each file flag starts true and is cleared only by missingPropertiesFiles when its file
         * is absent or unreadable; no shown code sets one back to true.
         */
        private static boolean bExistPropFileProperties = true;
        private static boolean bExistPropFileEnrole = true;
        private static boolean bExistPropFileEnroleLdap = true;
        private static boolean bExistPropFileEnroleDatabase = true;
        private static boolean bExistPropFileEnroleLogging = true;
        private static boolean bExistPropFileEnroleMail = true;
        private static boolean bExistPropFileUi = true;
        private static boolean bExistPropFileCustomLabels = true;
        /**
         * Null when the local host lookup in main fails, so callers of getLocalHostIpAddress must
         * handle null.
         */
        private static InetAddress localhostIpAddress;



        /** 
          * Main method in SystemConfig, this method launches the entry JFrame for System Configuration program.
          *@param  args command line arguments; "install" as the first one selects install mode
          */
        public static void main(String[] args) 
        {
            // Resolving the local host runs first and never stops startup: any exception just
            // leaves the address null.
            try
            {
                localhostIpAddress = InetAddress.getLocalHost();
            }
            catch (Exception e)
            {
                localhostIpAddress = null;
            }
            // Locate the data directory, which may not be in the
            //   default location
            try
            {
                // The separator is appended here so later code can build paths by plain
                // concatenation, for example dir + "enRole.properties".
                sapphireDataDir =
                    PropertiesManager.gInstance().findDataDir() + File.separator;
            }
            catch(Exception e)
            {
                // This dialog text is a fixed English string, because the bundles cannot be relied
                // on before the data directory is known; the process then ends with status 0.
                JOptionPane.showMessageDialog
                    (null, "Properties.properties file cannot be found.");
                System.exit(0);
            }
            // Its boolean result is ignored here; the call matters for setting the flags and for
            // exiting when every checked file except Properties.properties is missing.
            missingPropertiesFiles();
            boolean  install = false;
            // Only the first argument is examined, and it must equal "install" exactly
            // (case-sensitive). Any other value still prints the non-zero message but leaves
            // install false.
            if(args.length > 0)
            {
                if (args[0].equals("install"))
                {
                    install = true;
                    System.out.println(
                    "----- the argument of SystemConfig is -- install -- ");
                }
                System.out.println
                    ("----- non-zero input argument ");
            }

            // Silent mode
            boolean  isSilent = false;
            String strIsSilent =
                System.getProperty("IS_SILENT");
            // An unset or empty property keeps silent mode off.
            if (strIsSilent != null && strIsSilent.length() > 0)
            {
                // new Boolean(String) yields true only for "true" in any letter case; values such
                // as "yes" or "1" give false.
                isSilent = new Boolean (strIsSilent).booleanValue();
            }
            if (isSilent)
            {
                // The panel constructor does all the silent work with a null frame. If it throws,
                // the stack trace is printed and execution continues into the GUI setup below
                // instead of exiting.
                try
                {
                    jpanelSystemConfig = new JPanelSystemConfig (null, install);
                    // Thus concludes the SystemConfig silent program
                    System.exit(0);
                }
                catch (Exception e)
                {
                            e.printStackTrace();
                }
            }

            frame = new JFrame(Config.getLabel("SystemConfigAppTitle"));
            //sets the icon image displayed when the window is minimized
            URL imageURL =  (systemConfigClass == null
                   ? (systemConfigClass =
                      loadClass("com.ibm.itim.systemConfig.SystemConfig"))
                   : systemConfigClass).getResource("images/ITIMappIcon_16.gif");
            // The icon path resolves relative to this class's package, using the lazily cached
            // systemConfigClass. If the resource is absent the frame keeps the default icon and
            // only a console line is printed.
            if (imageURL != null)
            {
                System.out.println(
                  "----- imageURL is not null; setting the new icon on frame");
                frame.setIconImage(new ImageIcon(imageURL).getImage());
            }
            else
            {
                System.out.println(
                  "----- imageURL is null !!");
            }
            Container contentPane = frame.getContentPane();            
            // BorderLayout with a 5-pixel horizontal and vertical gap; the panel fills the CENTER
            // region.
            contentPane.setLayout(new BorderLayout(5, 5));
            try
            {
                jpanelSystemConfig = new JPanelSystemConfig(frame, install);
                contentPane.add(jpanelSystemConfig, BorderLayout.CENTER);
            }
            catch (Exception e)
            {
                // Include the exception message
                e.printStackTrace();
                // The exception message becomes the single placeholder argument of the localized
                // error text shown below.
                String [] strArrayExceptionMsg = {e.getMessage()};
                String strMsg =
                    I18NMessage.getMessage
                        (getLocale(),
                         I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE,
                         CANNOT_RUN_SYSTEM_CONFIG_PROGRAM,
                         strArrayExceptionMsg);
                String strTitle =
                    I18NMessage.getMessage
                        (getLocale(),
                         I18NMessage.CONFIG_LABEL_BUNDLE,
                         MESSAGE_TITLE,
                         null);
                // Simply Display the error message as a JOptionPane message dialog
                JOptionPane.showMessageDialog(
                    null,
                    strMsg,
                    strTitle,
                    JOptionPane.INFORMATION_MESSAGE);
                // Thus concludes the SystemConfig program
                System.exit(0);
            }
            // Closing the window ends the JVM directly with status 0.
            frame.addWindowListener(
                new WindowAdapter(){
                    public void windowClosing(WindowEvent e){
                        System.exit(0);
                    }
                });
            // pack computes the preferred size, which setSize then applies. The size must be final
            // before getCenterPointOnScreen runs, since centering depends on the frame's
            // dimensions.
            frame.pack();
            int preferredHeight = frame.getPreferredSize().height;
            int preferredWidth = frame.getPreferredSize().width;
            frame.setSize(preferredWidth, preferredHeight);
            frame.setLocation(UIUtil.getCenterPointOnScreen(frame));
            frame.setVisible(true);
        }

        /**  
          * get full path of Directory where data files will be saved.
          *@return java.lang.String
          */
        public static String getSapphireDataDir() 
        {
            // Before main sets the directory, this returns an empty string, so paths built from it
            // become relative to the working directory.
            if (sapphireDataDir == null)
                sapphireDataDir = new String();
            return sapphireDataDir.toString();    
        }
         /**  
          * get the full path of weblogic installation directory.
          *@return java.lang.String 
          */
        public static String getWeblogicDir() 
        {
            // Returns null when WEBLOGIC_HOME is not set. If reading the property fails, for
            // example with a SecurityException under a security manager, a dialog shows the
            // message and null is returned.
            String strWeblogicDir = null;
            try
            {
                strWeblogicDir = System.getProperty("WEBLOGIC_HOME");
            }
            catch(SecurityException e)
            {
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              e.getMessage(),
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);
            }
            catch(Exception e)
            {
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              e.getMessage(),
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);
            }
            return strWeblogicDir;
        }
         /**  
          * get the full path of app server installation directory.
          *@return java.lang.String 
          */
        public static String getAppServerDir() 
        {
            // Same pattern as getWeblogicDir, reading APP_SERVER_HOME: null when unset or
            // unreadable, with a dialog only on failure.
            String strAppServerDir = null;
            try
            {
                strAppServerDir = System.getProperty("APP_SERVER_HOME");
            }
            catch(SecurityException e)
            {
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              e.getMessage(),
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);
            }
            catch(Exception e)
            {
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              e.getMessage(),
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);
            }
            return strAppServerDir;
        }
         /**  
          * get the full path of was deployment manager installation directory.
          *@return java.lang.String 
          */
        public static String getWasDmDir() 
        {
            // Same pattern again for WAS_DM_HOME.
            String strWasDmDir = null;
            try
            {
                strWasDmDir = System.getProperty("WAS_DM_HOME");
            }
            catch(SecurityException e)
            {
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              e.getMessage(),
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);
            }
            catch(Exception e)
            {
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              e.getMessage(),
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);
            }
            return strWasDmDir;
        }
        /**  
          * Checks the properties files in the data directory and exits
          * if none of them can be found.
          * @return boolean true if any file is missing
          */
        private static boolean missingPropertiesFiles() 
        {
            // Tests eight files and clears the matching flag for each one that is absent or
            // unreadable. It exits only when all seven files other than Properties.properties
            // fail. For example, if only ui.properties is present, it returns true and startup
            // continues. Because none of these paths is Labels.properties, testPropertyFile shows
            // no dialog for them.
            boolean bMissingAnyFile = false;
            boolean bRet = true;
            bRet = testPropertyFile(sapphireDataDir + "Properties.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileProperties = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "enRole.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileEnrole = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "enRoleLDAPConnection.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileEnroleLdap = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "enRoleDatabase.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileEnroleDatabase = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "enRoleLogging.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileEnroleLogging = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "enRoleMail.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileEnroleMail = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "ui.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileUi = false;
            }
            bRet = testPropertyFile(sapphireDataDir + "CustomLabels.properties");
            if (bRet == false)
            {
                bMissingAnyFile = true;
                bExistPropFileCustomLabels = false;
            }
            // Properties.properties is not part of this all-missing condition; its flag is still
            // exposed through isExistProperties.
            if (bExistPropFileEnrole == false 
                && bExistPropFileEnroleLdap == false 
                && bExistPropFileEnroleDatabase == false 
                && bExistPropFileEnroleLogging == false 
                && bExistPropFileEnroleMail == false 
                && bExistPropFileUi == false 
                && bExistPropFileCustomLabels == false)
            {
                String strMsg =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE,
                              ALL_PROPERTIES_FILES_NOT_FOUND, 
                              null);
                String strTitle =
                    I18NMessage.getMessage
                             (getLocale(),
                              I18NMessage.CONFIG_LABEL_BUNDLE,
                              MESSAGE_TITLE,
                              null);
                JOptionPane.showMessageDialog(
                              null,
                              strMsg,
                              strTitle,
                              JOptionPane.INFORMATION_MESSAGE);

                // The all-missing case ends the program with status 0 once the dialog is
                // dismissed.
                System.exit(0);
            } 
              
            return bMissingAnyFile;
        }
         /**  
          * @param strFileName
          * @return boolean true if the file exists and can be read
          */
        public static boolean testPropertyFile(String strFileName) 
        {
            // Returns false when the file is absent or present but unreadable. A dialog is shown
            // only when the path equals the data directory plus Labels.properties; every other
            // name fails silently, and callers report it themselves.
            boolean bRet = true;
            File f = new File(strFileName);
            if(!f.exists())
            {
                bRet = false;
                // The comparison is an exact string match, so the same file reached through a
                // different path string gets no dialog.
                if (strFileName.equals(
                    sapphireDataDir + "Labels.properties"))
                {
                    String [] strArrayExceptionMsg = {strFileName};
                    String strMsg =
                        I18NMessage.getMessage
                                 (getLocale(),
                                  I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE,
                                  PROPERTIES_FILES_NOT_FOUND,
                                  strArrayExceptionMsg);
                    String strTitle =
                        I18NMessage.getMessage
                                 (getLocale(),
                                  I18NMessage.CONFIG_LABEL_BUNDLE,
                                  MESSAGE_TITLE,
                                  null);
                    JOptionPane.showMessageDialog(
                                  null,
                                  strMsg,
                                  strTitle,
                                  JOptionPane.INFORMATION_MESSAGE);
                }
            }
            else if (f.canRead()== false)
            {
                // Reached only for a file that exists but that File.canRead reports as unreadable;
                // the dialog uses the cannot-read message key instead of the not-found one.
                bRet = false;
                if (strFileName.equals(
                    sapphireDataDir + "Labels.properties"))
                {
                    String [] strArrayExceptionMsg = {strFileName};
                    String strMsg =
                        I18NMessage.getMessage
                                 (getLocale(),
                                  I18NMessage.CONFIG_ERRORMESSAGES_BUNDLE,
                                  PROPERTIES_FILES_CANNOT_READ,
                                  strArrayExceptionMsg);
                    String strTitle =
                        I18NMessage.getMessage
                                (getLocale(),
                                 I18NMessage.CONFIG_LABEL_BUNDLE,
                                 MESSAGE_TITLE,
                                 null);
                    JOptionPane.showMessageDialog(
                                  null,
                                  strMsg,
                                  strTitle,
                                  JOptionPane.INFORMATION_MESSAGE);
                                    }
            }
            return bRet;
        }
        /**  
          * @return java.util.Locale 
          */
        public static Locale getLocale() 
        {
            // Every localized dialog in this class resolves its text through this locale from
            // Config.
            return Config.getLocale();
        }
        /**  
          * @return boolean
          */
        public static boolean isAnyPropertyModified() 
        {
            return bPropertyModified;
        }
        /**  
          * @param b
          */
        public static void setPropertyModified(boolean b) 
        {
            // The null check lets this be called before the panel exists, for example while the
            // JPanelSystemConfig constructor is still running.
            bPropertyModified = b;
            if(jpanelSystemConfig != null)
                jpanelSystemConfig.enableSaveButton(b);
        }
        /**  
          * @return boolean
          */
        public static boolean isExistWeblogic() 
        {
            // missingPropertiesFiles does not test a WebLogic file, so this returns the initial
            // true unless other code changes the field.
            return bExistPropFileWeblogic;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistProperties() 
        {
            return bExistPropFileProperties;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistEnrole() 
        {
            return bExistPropFileEnrole;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistEnroleLdap() 
        {
            return bExistPropFileEnroleLdap;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistEnroleDatabase() 
        {
            return bExistPropFileEnroleDatabase;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistEnroleLogging() 
        {
            return bExistPropFileEnroleLogging;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistEnroleMail() 
        {
            return bExistPropFileEnroleMail;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistUi() 
        {
            return bExistPropFileUi;
        }
        /**  
          * @return boolean
          */
        public static boolean isExistCustomLabels() 
        {
            return bExistPropFileCustomLabels;
        }
        /**
         *  This method returns the local host ip address
         *@return java.net.InetAddress
         */
        public static InetAddress getLocalHostIpAddress()
        {
            // Captured once at startup and not refreshed; null if that lookup threw.
            return localhostIpAddress;
        }

        /**
         * Cached SystemConfig class, resolved by name on first use.
         *@see Class#forName(String)
         */
        static Class systemConfigClass = null;

        /**
         * Turns the checked ClassNotFoundException into a NoClassDefFoundError, an Error, so
         * callers such as the icon lookup in main need no catch block.
         */
        static Class loadClass(String className)
        {
            try
            {
                return Class.forName(className);
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }

        }
}
