/*
 * Command-line launcher for the database configuration window, driven by system properties.
 * APP_SERVER_HOME, ENROLE_HOME and DB_TYPE supply the homes and the database type. IS_SILENT set
 * to true builds the configuration panel without a frame and exits at once. Otherwise the homes
 * are checked, a frame is built around a JPanelRdbmsConfig for the chosen type, and the frame is
 * shown centred on screen. Any failure sets rc to 1, which ends the process after the panel step,
 * before the frame appears.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DB2Config extends Config
{
    private final static String MISSING_COMMAND_LINE_OPTION_APP_SERVER_HOME = "DB2Config.MISSING_COMMAND_LINE_OPTION_APP_SERVER_HOME";
	private final static String MISSING_COMMAND_LINE_OPTION_ENROLE_HOME = "DB2Config.MISSING_COMMAND_LINE_OPTION_ENROLE_HOME";
	private final static String MISSING_DATABASE_TYPE = "DB2Config.MISSING_DATABASE_TYPE";
	private final static String MESSAGE_TITLE = "MESSAGE_TITLE";
    private static JFrame frame;
	private static JPanelRdbmsConfig jpanelRdbmsConfig;
	
	private static String strAppServerHome;
    private static String strenRoleHome;
	/**
	 * Never assigned in this class, so the panel always receives null here.
	 */
	private static String strDbStatusFile;
	private static String strOracleIpPortServiceName;
	private static String strDbAlias;
	private static String strDbUser;
	private static String strDbUserPassword;
	private static String strDbType;
	/**
	 * Set to 1 by any failed check or step; tested once, after the panel has been built.
	 */
	private static int rc = 0;

    public static void main(String[] args)
    {	
        try
        {
			strAppServerHome = System.getProperty("APP_SERVER_HOME");
			strenRoleHome = System.getProperty("ENROLE_HOME");
			strDbType = System.getProperty("DB_TYPE");
			System.out.println("----- DB_TYPE is " + strDbType);
			boolean isSilent=false;
            String strIsSilent= System.getProperty("IS_SILENT");
            // Any non-empty value is parsed as a boolean, so only "true", in any letter case,
            // turns on silent mode.
            if(strIsSilent!=null && strIsSilent.length() >0 )
            {
                isSilent=new Boolean(strIsSilent).booleanValue();
            }
            // Silent mode passes no frame and exits right after the panel is built, skipping the
            // home checks and the window.
            if(isSilent)
            {
				jpanelRdbmsConfig = new JPanelRdbmsConfig(null, strAppServerHome, strenRoleHome, strDbStatusFile, getDBType());
				System.exit(0); 
            }
            // exit if neccessary
			if ( strAppServerHome == null )
			{
                JOptionPane.showMessageDialog(null, Config.getErrorMessage(MISSING_COMMAND_LINE_OPTION_APP_SERVER_HOME), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE );
				rc = 1;
			}
			else if ( strenRoleHome == null )
			{
                JOptionPane.showMessageDialog(null, Config.getErrorMessage(MISSING_COMMAND_LINE_OPTION_ENROLE_HOME), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE );
				rc = 1;
           
            }
			else
			{
				System.out.println("WEBSPHERE_HOME:    " + strAppServerHome + "\n" 
								 + "ENROLE_HOME:      "  + strenRoleHome);
			}
        }
        catch (SecurityException e)
        {
            JOptionPane.showMessageDialog( null, e.toString(), Config.getLabel(MESSAGE_TITLE) , JOptionPane.INFORMATION_MESSAGE);
			rc = 1;
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog( null, e.toString(), Config.getLabel(MESSAGE_TITLE) , JOptionPane.INFORMATION_MESSAGE);
			rc = 1;
        }

        // Create and set up the window.
        frame = new JFrame( Config.getLabel("OracleConfigAppTitle") );
		URL imageURL = SystemConfig.class.getResource("images/ITIMappIcon_16.gif");
		// The icon is optional; a missing resource is only logged and the default icon stays.
		if(imageURL != null)
		{
		    System.out.println("----- imageURL is not null; setting the new icon on frame");
		    frame.setIconImage(new ImageIcon(imageURL).getImage());
		}
		else
		{
		    System.out.println("----- imageURL is null !!");
		}
        Container contentPane = frame.getContentPane();
        contentPane.setLayout( new BorderLayout( 5,5 ));
		// Create the configuration panel for the selected database type
        try
        {
			// Maps DB_TYPE to the type name the panel takes: IBM_DB to DB2, ORACLE_DB to ORACLE,
			// MS_DB to MS SQL SERVER. Only the DB2 case passes null instead of the status file.
			if ( strDbType.equals("IBM_DB") )
			{
				jpanelRdbmsConfig = new JPanelRdbmsConfig(frame, strAppServerHome, strenRoleHome, null, "DB2");
			}
			else if ( strDbType.equals("ORACLE_DB") )
			{
				jpanelRdbmsConfig = new JPanelRdbmsConfig(frame, strAppServerHome, strenRoleHome, strDbStatusFile,"ORACLE");
			}				
			else if ( strDbType.equals("MS_DB") )
			{
				jpanelRdbmsConfig = new JPanelRdbmsConfig(frame, strAppServerHome, strenRoleHome, strDbStatusFile,"MS SQL SERVER");
			}
			else
			{
                // Any other type leaves the panel unset and marks the run as failed.
                JOptionPane.showMessageDialog(null, Config.getErrorMessage(MISSING_DATABASE_TYPE), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE );
				rc = 1;
			}
			contentPane.add( jpanelRdbmsConfig, BorderLayout.CENTER );
        }
        catch (Exception e)
        {
			e.printStackTrace();
            JOptionPane.showMessageDialog( null, e, Config.getLabel(MESSAGE_TITLE) , JOptionPane.INFORMATION_MESSAGE );
			rc = 1;
        }
		// exit the program if things have gone wrong
		if ( rc==1 ) System.exit(0);

        // Add a listener to handle the window-close action.
        frame.addWindowListener(
            new WindowAdapter() {
                // Closing the window ends the whole JVM.
                public void windowClosing(WindowEvent e)
                {
                    System.exit(0);
                }
            } );

        // Size the frame.
    	frame.pack(); 
    	// The frame size is set to the preferred size computed by pack before centring.
    	int preferredHeight = frame.getPreferredSize().height;
    	int preferredWidth = frame.getPreferredSize().width;
    	frame.setSize( preferredWidth, preferredHeight );
    	// Position the frame in the exact center of the
    	// screen that the frame is displayed on.
    	frame.setLocation( UIUtil.getCenterPointOnScreen(frame) );
    	// Display the frame
        frame.setVisible( true );
    }

    /**
     * Re-reads DB_TYPE and applies the same mapping as main, returning an empty string for an
     * unrecognized type; only silent mode uses it.
     */
    private static String getDBType()
    {
		strDbType = System.getProperty("DB_TYPE");
		if ( strDbType.equals("IBM_DB") )
		{
			return "DB2";
		}
		else if ( strDbType.equals("ORACLE_DB") )
		{
			return "ORACLE";
		}				
		else if ( strDbType.equals("MS_DB") )
		{
			return "MS SQL SERVER";
		}
		return "";
    }
}
