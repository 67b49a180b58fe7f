/*
 * Starts the LDAP configuration tool. It reads WEBLOGIC_HOME and ENROLE_HOME from system
 * properties and hands them to JPanelLdapConfig. In silent mode the panel is built with no frame
 * and the JVM exits at once. Otherwise it loads the Labels bundle, builds a frame with an icon,
 * hosts the panel, and sizes, centers and shows the frame. Every exit path here uses status 0.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LdapConfig {

	private static final String CONST_STRING_WEBLOGIC_HOME = "WEBLOGIC_HOME";
	private static final String CONST_STRING_ENROLE_HOME_PATH = "ENROLE_HOME";
	
	private static final String MISSING_RESOURCE = "com.ibm.itim.systemConfig.SystemConfig.MISSING_RESOURCE";
	private static final String KEY_NOT_FOUND = "com.ibm.itim.systemConfig.SystemConfig.KEY_NOT_FOUND";
	private static final String MISSING_COMMAND_LINE_OPTION_ENROLE_HOME = "DB2Config.MISSING_COMMAND_LINE_OPTION_ENROLE_HOME";
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	private static JFrame frame;
	private static JPanelLdapConfig JPanelLdapConfig;
	private static String currentMsgType = "tmsMessages";
	private static Locale currentLocale = Locale.US;
    private static ResourceBundle labelBundle;

    private static String strWeblogicHome;
    private static String strEnroleHome;
    private static String strLdafStatusFile;
    
    
	/**
	 * Starts the LDAP configuration application.
	 */
	public static void main(String[] args) {
        boolean isSilent;
        
        strWeblogicHome = System.getProperty(CONST_STRING_WEBLOGIC_HOME);
        strEnroleHome = System.getProperty(CONST_STRING_ENROLE_HOME_PATH);
        
        // In silent mode, run the configuration without a frame and exit
        isSilent = false;
        String strIsSilent = System.getProperty("IS_SILENT");

        if ((strIsSilent != null) && (strIsSilent.length() > 0)) {
            // new Boolean(String) is true only for "true" in any case, so a value such as "yes"
            // leaves silent mode off.
            isSilent = new Boolean(strIsSilent).booleanValue();
        }

        if (isSilent) {
                // The panel constructor, given a null frame, is the whole silent run; the exit
                // that follows means none of the GUI steps below execute.
                JPanelLdapConfig = new JPanelLdapConfig(null, strWeblogicHome, strEnroleHome
                    , strLdafStatusFile);
                System.exit(0);
        }
        // A missing ENROLE_HOME only shows a message; startup continues and passes null to the
        // panel.
        if (strEnroleHome == null) {
            JOptionPane.showMessageDialog(null, Config.getErrorMessage(MISSING_COMMAND_LINE_OPTION_ENROLE_HOME), Config.getLabel(MESSAGE_TITLE), JOptionPane.INFORMATION_MESSAGE);
        }

        // Initialize label bundle for current locale
        try {
            // Loaded for the US locale; if the bundle cannot be found, the error is shown and the
            // program exits.
            labelBundle = ResourceBundle.getBundle("Labels", currentLocale);
        } catch (Exception e) {
            String[] strArrayExceptionMsg = {e.getMessage()};
            String strMsg = Config.getErrorMessage(MISSING_RESOURCE, strArrayExceptionMsg);
            String strTitle = Config.getLabel(MESSAGE_TITLE);

            JOptionPane.showMessageDialog(null, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
            System.exit(0);
        }
        frame = new JFrame(Config.getLabel("LdapConfigAppTitle"));
        // On first use the SystemConfig class is loaded and cached in systemConfigClass, and the
        // icon path is resolved relative to that class.
        URL imageURL = ((systemConfigClass == null) ? (systemConfigClass = classForName("com.ibm.itim.systemConfig.SystemConfig"))
                : systemConfigClass).getResource("images/ITIMappIcon_16.gif");

        if (imageURL != null) {
            System.out.println("----- imageURL is not null; setting the new icon on frame");
            frame.setIconImage(new ImageIcon(imageURL).getImage());
        } else {
            System.out.println("----- imageURL is null !!");
        }

        Container contentPane = frame.getContentPane();
		
        contentPane.setLayout(new BorderLayout(5, 5));
        
        try {
            // Any exception while building the panel ends the program without a message.
            JPanelLdapConfig = new JPanelLdapConfig(frame, strWeblogicHome, strEnroleHome, strLdafStatusFile);
            contentPane.add(JPanelLdapConfig, BorderLayout.CENTER);            
        } catch (Exception e) {
            System.exit(0);
        }

        // Closing the window ends the JVM rather than just hiding the frame.
        frame.addWindowListener(new WindowAdapter() {
                                    public void windowClosing(WindowEvent e) {
                                       System.exit(0);
                                    }
                                });

        
        frame.pack();

        // The frame is sized to its packed preferred size and then centered with UIUtil before it
        // is shown.
        int preferredHeight = frame.getPreferredSize().height;
        int preferredWidth = frame.getPreferredSize().width;

        frame.setSize(preferredWidth, preferredHeight);
        frame.setLocation(UIUtil.getCenterPointOnScreen(frame));
        frame.setVisible(true);
	}
		
    /**
     * Cache filled lazily by main, so classForName runs at most once per successful load.
     */
    static Class systemConfigClass;

    /**
     * calls Class.forName(className) and returns the same value, but if the call
     * would otherwise throw ClassNotFoundException instead throws
     * NoClassDefFoundError
     *
     * @param className the name of the desired class
     * @throws NoClassDefFoundError if Class.forName(className) would have thrown
     * ClassNotFoundException
     */
    static Class classForName(String className) {
        // Turning the checked ClassNotFoundException into an Error lets this call sit inside the
        // conditional expression in main without a try block.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
