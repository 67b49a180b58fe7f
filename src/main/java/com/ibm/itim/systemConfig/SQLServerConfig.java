/*
 * Starts the database configuration window for SQL Server. main reads the APP_SERVER_HOME and
 * ENROLE_HOME system properties and shows a dialog when ENROLE_HOME is missing, but it still
 * continues. It then builds a JFrame whose centre holds a JPanelRdbmsConfig, created with the
 * frame, both directories, strDbStatusFile and the type string "MS SQL SERVER". A failure while
 * building the panel shows a dialog and exits, and closing the window ends the JVM.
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

/**
 * main class.
 */
public class SQLServerConfig extends Config
{

    private static final String CONST_STRING_APP_SERVER_HOME = "APP_SERVER_HOME";
    private static final String CONST_STRING_ENROLE_HOME = "ENROLE_HOME";

    private static final String MISSING_COMMAND_LINE_OPTION_ENROLE_HOME = "DB2Config.MISSING_COMMAND_LINE_OPTION_ENROLE_HOME";

    private static final String MESSAGE_TITLE = "MESSAGE_TITLE" ;

    private static JFrame frame;

    private static JPanelRdbmsConfig jpanelRdbmsConfig;

    private static String strAppServerHome;
    private static String strenRoleHome;
    private static String strDbStatusFile ;

    private static String strDbAlias  ;
    private static String strDbUser   ;
    private static String strDbUserPassword;
    
    /**
     * main method.
     * @param args the command line arguments.
     */
    public static void main(String[] args)
    {   
        try
        {
            // System.getProperty can throw SecurityException under a security manager; the first
            // catch below reports that case.
            strAppServerHome = System.getProperty(CONST_STRING_APP_SERVER_HOME);

            strenRoleHome = System.getProperty(CONST_STRING_ENROLE_HOME);

            // Only ENROLE_HOME is checked, and a null APP_SERVER_HOME reaches the panel unchanged.
            if (strenRoleHome == null) 
            {
                JOptionPane.showMessageDialog(null, 
                                              Config.getErrorMessage(MISSING_COMMAND_LINE_OPTION_ENROLE_HOME),   
                                              Config.getLabel(MESSAGE_TITLE),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (SecurityException e)
        {
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, 
                                          e.toString(),
                                          strTitle,
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        { 
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, 
                                          e.toString(),
                                          strTitle,
                                          JOptionPane.INFORMATION_MESSAGE);            
        }


        // create the frame
        frame = new JFrame(Config.getLabel(OracleConfigConst.ORACLE_CONFIG_APP_TITLE));

        // Add icon to frame.
        URL imageURL = SystemConfig.class.getResource("images/ITIMappIcon_16.gif");
        if (imageURL != null) {
            System.out.println("----- imageURL is not null; setting the new icon on frame");
            frame.setIconImage((new ImageIcon(imageURL)).getImage());
        } else {
            System.out.println("----- imageURL is null !!");
        }
        
        
        Container contentPane = frame.getContentPane();

        // Five-pixel horizontal and vertical gaps between the layout regions.
        contentPane.setLayout(new BorderLayout( OracleConfigConst.CONST_INT_5, OracleConfigConst.CONST_INT_5));


        try
        {
            // Any exception from building the panel shows a dialog and exits with status 0 before
            // the frame is ever shown.
            jpanelRdbmsConfig = new JPanelRdbmsConfig(frame, strAppServerHome, strenRoleHome, strDbStatusFile, "MS SQL SERVER");
            contentPane.add(jpanelRdbmsConfig, BorderLayout.CENTER);
        }
        catch (Exception e)
        { 
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, 
                                          e,
                                          strTitle,
                                          JOptionPane.INFORMATION_MESSAGE);  
            System.exit(0);
        }        
        // add schedule window listener
        frame.addWindowListener( new WindowAdapter()  
        {        
            public void windowClosing(WindowEvent e)
            {
                // Closing the window ends the whole process, not just the frame.
                System.exit(0);
            }        
        });

        // pack runs first so the preferred height reflects the panel's layout; setSize then keeps
        // that height and forces the width to 570, and it has to come after pack or pack would
        // undo it.
        frame.pack();
        int height = frame.getPreferredSize().height;
        frame.setSize(570, height);
        // Placed after sizing, so the helper receives the frame at its final size.
        frame.setLocation(UIUtil.getCenterPointOnScreen(frame));
        frame.setVisible(true);      

    }
}
