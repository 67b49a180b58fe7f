/*
 * Opens the managed-server registration panel for a domain directory given as system properties.
 * main reads ITIM_DOMAIN_HOME and ITIM_HOME, shows a dialog and stops when the domain home is
 * absent, loads the Labels bundle into labelBundle, and copies config.xml to config.xml.previous
 * before it constructs JPanelRegisterManagedServer. getLabel relies on labelBundle, which only
 * main sets. Called earlier, the lookup throws, and the key-not-found dialog shows before null is
 * returned.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.I18NMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class RegisterManagedServer {
    
    /**
     * Names of the -D system properties that main reads.
     */
    private static final String ITIM_DOMAIN_HOME = "ITIM_DOMAIN_HOME";
    private static final String ITIM_HOME = "ITIM_HOME";

    // resource bundle name
    public static final String RESOURCE_BUNDLE_NAME_LABELS = "Labels";

    /**
     * Message keys resolved through I18NMessage under currentMsgType and currentLocale.
     */
    private static final String MISSING_RESOURCE = "com.ibm.itim.systemConfig.SystemConfig.MISSING_RESOURCE";
    private static final String KEY_NOT_FOUND  = "com.ibm.itim.systemConfig.SystemConfig.KEY_NOT_FOUND";
    private static final String MISSING_COMMAND_LINE_OPTION_ITIM_DOMAIN_HOME  = "RegisterManagedServer.MISSING_COMMAND_LINE_OPTION_ITIM_DOMAIN_HOME";
    private static final String MESSAGE_TITLE = "MESSAGE_TITLE" ;
    /**
     * No setter exists in this class, so messages and labels always use the US locale and this
     * message type.
     */
    private static String  currentMsgType = "tmsMessages";
    private static Locale currentLocale = Locale.US;

    /**
     * Static so that getLabel can reach the bundle that main loaded.
     */
    private static ResourceBundle labelBundle;

    private static String itimDomainHome ;
    private static String itimHome ;

    /**
     * main method.
     * @param args the command line arguments.
     */
    public static void main(String[] args)
    {        

        itimDomainHome = System.getProperty(ITIM_DOMAIN_HOME);
        // ITIM_HOME is not checked and is passed on to the panel unchanged, even when it is null.
        itimHome = System.getProperty(ITIM_HOME);

        // A missing ITIM_DOMAIN_HOME triggers a message, and the program stops here.
        if (itimDomainHome == null) 
        {
            JOptionPane.showMessageDialog(null, 
                                          Config.getErrorMessage(MISSING_COMMAND_LINE_OPTION_ITIM_DOMAIN_HOME),   
                                          Config.getLabel(MESSAGE_TITLE),
                                          JOptionPane.INFORMATION_MESSAGE);

            // Ends the JVM with status 0 even though this is an error path.
            System.exit(0);
        }
        
        try
        {
            // Looked up for Locale.US; ResourceBundle falls back to the base Labels bundle when no
            // US variant exists.
            labelBundle = ResourceBundle.getBundle( RESOURCE_BUNDLE_NAME_LABELS, currentLocale );
        }
        catch (Exception e)
        {
            String strArrayExceptionMsg[] = new String[1]; 

            // The exception text becomes the single substitution argument for the MISSING_RESOURCE
            // message.
            strArrayExceptionMsg[0] = e.getMessage();

            String strMsg = I18NMessage.getMessage(RegisterManagedServer.getLocale(), RegisterManagedServer.getMsgType(), MISSING_RESOURCE, strArrayExceptionMsg);
            String strTitle = Config.getLabel(MESSAGE_TITLE);

            JOptionPane.showMessageDialog(null, 
                                          strMsg,
                                          strTitle,
                                          JOptionPane.INFORMATION_MESSAGE);

            System.exit(0);
        }
        
        try
        {
            // If the backup fails, only a stack trace and a dialog follow, and main goes on to
            // open the panel.
            System.out.println("Save config.xml to config.xml.previous.");

            // save config.xml to config.xml.previous
            String inFile = itimDomainHome + File.separator + "config.xml";
            String outFile = itimDomainHome + File.separator + "config.xml.previous";
            String text = TextFileManipulator.readDataFileIntoString(inFile);
            // readDataFileIntoString gives an empty text when the read fails; the old backup stays.
            if (text.length() == 0)
                throw new IOException(inFile);
            // FileOutputStream truncates any existing config.xml.previous, so the previous backup
            // is replaced by the text just read.
            FileOutputStream output = new FileOutputStream(outFile);
            output.write(text.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, 
                                          e,
                                          strTitle,
                                          JOptionPane.INFORMATION_MESSAGE);
        }    

        // Reached whether or not the backup succeeded; the panel receives both directories.
        new JPanelRegisterManagedServer(itimHome, itimDomainHome);

    }

    /**
     * gets a label from the resource bundle.
     * @param strKey the key value
     */
    public static String getLabel( String strKey )
    {
        String strLabel = null;
        try
        {
            // getString throws MissingResourceException for an unknown key, and a
            // NullPointerException if main has not loaded the bundle; the catch below handles
            // both.
            strLabel = labelBundle.getString( strKey );
        }
        catch (Exception e)
        {  
            String strArrayExceptionMsg[] = new String[1];
        
            strArrayExceptionMsg[0] = strKey;
      
            String strMsg = I18NMessage.getMessage(getLocale(), getMsgType(), KEY_NOT_FOUND, strArrayExceptionMsg);
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, 
                                          strMsg,
                                          strTitle,
                                          JOptionPane.INFORMATION_MESSAGE);  
        }

        // Null after a failed lookup, so callers receive null once the dialog is dismissed.
        return strLabel;   
    }

    /**
     * Accessors that main's error path and getLabel use to build I18N messages.
     */
    public static String getMsgType()
    {
        return currentMsgType;
    }

    public static Locale getLocale()
    {
        return currentLocale;
    }



}
