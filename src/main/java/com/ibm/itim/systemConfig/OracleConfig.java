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
 * Stand-alone Swing tool that sets up an Oracle back end through the shared JPanelRdbmsConfig
 * panel.
 */
public class OracleConfig extends Config
{
    private static final String CONST_STRING_APP_SERVER_HOME = "APP_SERVER_HOME";
    private static final String CONST_STRING_ENROLE_HOME = "ENROLE_HOME";
    private static final String MISSING_COMMAND_LN_OPTION_ENROLE_HOME =
            "OracleConfig.MISSING_COMMAND_LN_OPTION_ENROLE_HOME";
    private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

    private static JFrame frame;
    private static JPanelRdbmsConfig jpanelRdbmsConfig;

    private static String strAppServerHome;
    private static String strenRoleHome;
    /**
     * Never assigned, so the panel always receives null for the status file.
     */
    private static String strDbStatusFile;
    private static String strOracleIpPortServiceName;
    private static String strDbAlias;
    private static String strDbUser;
    private static String strDbUserPassword;

    public static void main(String[] args)
    {
        //get app server and enRole home directories
        try
        {
            //get the APP_SERVER_HOME value from local system properties
            strAppServerHome = System.getProperty(CONST_STRING_APP_SERVER_HOME);
            //get the ENROLE_HOME value from local system properties
            strenRoleHome = System.getProperty(CONST_STRING_ENROLE_HOME);
            // A missing ENROLE_HOME is only reported here. The frame is still built, and null is
            // passed on to the panel.
            if (strenRoleHome == null)
            {
                JOptionPane.showMessageDialog(null,
                        getErrorMessage(MISSING_COMMAND_LN_OPTION_ENROLE_HOME), getLabel(MESSAGE_TITLE),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (SecurityException e)
        {
            //get the title for the message dialog
            String strTitle = getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e.toString(), //get error message
                    strTitle, JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e)
        {
            //get the title for the message dialog
            String strTitle = getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e.toString(), //get error message
                    strTitle, JOptionPane.INFORMATION_MESSAGE);
        }

        // This runs even after the dialogs above, so the window opens whatever happened during
        // setup.
        frame = new JFrame(getLabel("OracleConfigAppTitle"));
		// Set the application icon on the frame.
		URL imageURL = com.ibm.itim.systemConfig.SystemConfig.class.getResource("images/ITIMappIcon_16.gif");
		 if (imageURL != null) {
		     System.out.println("----- imageURL is not null; setting the new icon on frame");
		     frame.setIconImage(new ImageIcon(imageURL).getImage());
		 } else {
		     System.out.println("----- imageURL is null !!");
		 }


        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new BorderLayout(5, 5));
        try
        {
            //create a JPanel that contains all services for managing the back-end RDBMS
            //the database type tells the reusable panel that it's oracle
            jpanelRdbmsConfig =
                    new JPanelRdbmsConfig(frame, strAppServerHome, strenRoleHome, strDbStatusFile, "ORACLE");
            contentPane.add(jpanelRdbmsConfig, BorderLayout.CENTER);
        }
        catch (Exception e)
        {
            //get the title for the message dialog
            String strTitle = getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(null, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
            // Without the panel the frame would be empty, so the tool exits.
            System.exit(0);
        }

        // Exit the application when the user closes the window.
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        }
        );

        // The frame is packed first so that its preferred height is known. The width is then fixed
        // at 570 and the frame is centered on screen before it is shown.
        frame.pack();
        // Get the height the top-level window would like to occupy.
        int preferredHeight = frame.getPreferredSize().height;
        // Use a fixed width with the preferred height.
        frame.setSize(570, preferredHeight);
        frame.setLocation(UIUtil.getCenterPointOnScreen(frame));
        frame.setVisible(true);
    }
}
