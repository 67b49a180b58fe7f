/*
 * Swing panel for the general settings tab: it shows the application server host name, port and
 * SSL port plus the scheduling heartbeat and LDAP age limit, and moves these values between its
 * text fields and enRole.properties entries held by a SystemConfigProperty. setUiDefaultData fills
 * the fields, validateEntries checks them in a fixed order, and getUiData writes them back. The
 * enabled state of each field decides whether port and SSL port are loaded and whether port, SSL
 * port and server URL are saved. A shared key listener marks the configuration modified on typed
 * input, and host, port and SSL port are locked for WebSphere or a managed WebLogic server.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JPanelGeneralConfig extends JPanel
{
    private JFrame frame;
    private JTextField jTextFieldHostName = new JTextField();
    private JTextField jTextFieldPort = new JTextField();
    private JTextField jTextFieldSslPort = new JTextField();
    private JTextField jTextFieldHeartBeat = new JTextField();
    private JTextField jTextFieldAgeLimit = new JTextField();

    /**
     * One listener instance is shared by all five text fields, so its keyTyped identifies the
     * field by event source.
     */
    private SymKey lSymKey = new SymKey();

    SystemConfigProperty  propertiesData;

    /**
     * Replaced in the constructor by the APP_SERVER_TYPE system property; the constructor and
     * getUiData compare it case-insensitively to WEBSPHERE and WEBLOGIC.
     */
    private String appServerType = "WEBLOGIC";

    public JPanelGeneralConfig( JFrame frame,
                                SystemConfigProperty theProperties )
    {
        super();

        this.frame = frame;
        this.propertiesData = theProperties;

        // System.getProperty returns null when the property is unset, which the next check turns
        // back into the WebLogic default.
        appServerType = System.getProperty("APP_SERVER_TYPE");
        if (appServerType == null)
        {
            appServerType = "WEBLOGIC";
        }       


        JLabel JLabelApplicationServer = new JLabel(Config.getLabel("SystemConfigGeneralAppServerInfo") + ":", SwingConstants.RIGHT);
        JLabelApplicationServer.setForeground(Color.blue);
        JLabel JLabelHostName = new JLabel(Config.getLabel("SystemConfigGeneralHostName") + ":", SwingConstants.RIGHT);
        JLabel JLabelPort = new JLabel(Config.getLabel("SystemConfigGeneralPort") + ":", SwingConstants.RIGHT);
        JLabel JLabelSslPort = new JLabel(Config.getLabel("SystemConfigGeneralSslPort") + ":", SwingConstants.RIGHT);

        JLabel JLabelMessageing = new JLabel(Config.getLabel("SystemConfigGeneralMsgInfo") + ":", SwingConstants.RIGHT);
        JLabelMessageing.setForeground(Color.blue);

        JLabel JLabelScheduling = new JLabel(Config.getLabel("SystemConfigGeneralScheduleInfo") + ":", SwingConstants.RIGHT);
        JLabelScheduling.setForeground(Color.blue);
        JLabel JLabelHeartBeat = new JLabel(Config.getLabel("SystemConfigGeneralHeartBeat") + ":", SwingConstants.RIGHT);
        JLabel JLabelAgeLimit = new JLabel(Config.getLabel("SystemConfigGeneralAgeLimit") + ":", SwingConstants.RIGHT);

        JLabel JLabelEncryption = new JLabel(Config.getLabel("SystemConfigGeneralEncryption") + ":", SwingConstants.RIGHT);
        JLabelEncryption.setForeground(Color.blue);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;

        UIUtil.setInsets( gbc.insets, 5, 5, 0, 0 );
        // Row counter for the label column: the seven labels take rows 0 to 6 in order, with the
        // two blue headings on rows 0 and 4.
        int i = 0;
        UIUtil.add( JLabelApplicationServer, this, gbl, gbc, 0, i++, 1, 1 );

        UIUtil.add( JLabelHostName, this, gbl, gbc, 0, i++, 1, 1 );
        UIUtil.add( JLabelPort, this, gbl, gbc, 0, i++, 1, 1 );
        UIUtil.add( JLabelSslPort, this, gbl, gbc, 0, i++, 1, 1 );
        UIUtil.add( JLabelScheduling, this, gbl, gbc, 0, i++, 1, 1 );
        UIUtil.setInsets( gbc.insets, 5, 5, 5, 0 );
        UIUtil.add( JLabelHeartBeat, this, gbl, gbc, 0, i++, 1, 1 );
        UIUtil.add( JLabelAgeLimit, this, gbl, gbc, 0, i++, 1, 1 );


        UIUtil.setInsets( gbc.insets, 5, 5, 0, 5 );

        // Restarting at 1 skips the heading row 0, so the host name field lands on row 1 beside
        // its label.
        i = 1;
        // Set only before the fields are added, so extra width goes to the text field column while
        // the labels keep the default weight of 0.
        gbc.weightx = 1.0d;

        UIUtil.add( jTextFieldHostName, this, gbl, gbc, 1, i++, 1, 1 );
        UIUtil.add( jTextFieldPort, this, gbl, gbc, 1, i++, 1, 1 );
        UIUtil.add( jTextFieldSslPort, this, gbl, gbc, 1, i++, 1, 1 );

        UIUtil.setInsets( gbc.insets, 5, 5, 5, 5 );
        // Skips row 4, the scheduling heading, so the heartbeat field lands on row 5 and the age
        // limit on row 6 beside their labels.
        i++;

        UIUtil.add( jTextFieldHeartBeat, this, gbl, gbc, 1, i++, 1, 1 );
        UIUtil.add( jTextFieldAgeLimit, this, gbl, gbc, 1, i++, 1, 1 );


        jTextFieldHostName.addKeyListener( lSymKey );
        jTextFieldPort.addKeyListener( lSymKey );
        jTextFieldSslPort.addKeyListener( lSymKey );
        jTextFieldHeartBeat.addKeyListener( lSymKey );
        jTextFieldAgeLimit.addKeyListener( lSymKey );

        // Locks the three server fields for WEBSPHERE in any case, or for WEBLOGIC when
        // isManagedServer is true; any other type leaves them editable, and locked fields are then
        // skipped by getUiData and by the port loads in setUiDefaultData.
        if(appServerType.equalsIgnoreCase("WEBSPHERE") ||
                (appServerType.equalsIgnoreCase("WEBLOGIC") && isManagedServer()))
        {
            jTextFieldHostName.setEnabled(false);
            jTextFieldPort.setEnabled(false);
            jTextFieldSslPort.setEnabled(false);
        }
        
    } // END: JPanelGeneralConfig()


    /**
     * Only keyTyped acts; press and release events are ignored, so a typed character is what marks
     * the configuration as modified.
     */
    class SymKey implements KeyListener
    {
        public void keyPressed( KeyEvent e )
        {
        }

        public void keyReleased( KeyEvent e )
        {
        }

        public void keyTyped( KeyEvent event )
        {
            Object object = event.getSource();

            if (  object == jTextFieldHostName ||
                  object == jTextFieldPort ||
                  object == jTextFieldSslPort ||
                  object == jTextFieldHeartBeat ||
                  object == jTextFieldAgeLimit )
            {
                SystemConfig.setPropertyModified( true );
            }
        }
    } // END: KeyListener


    /**
     * Writes trimmed field text into enRole.properties; heartbeat and age limit are always
     * written, even when empty, while port, server URL and SSL port are written only when their
     * fields are enabled.
     */
    public void getUiData( SystemConfigProperty theProperties )
    {
        // Read before the enabled check but used only inside it; the same text is stored as the
        // listen port.
        String strProperty = jTextFieldPort.getText().trim();

        if ( jTextFieldPort.isEnabled() )
        {
            theProperties.setProperty( "enRole.properties", "enrole.system.listenPort", strProperty );

            String protocol = "t3://"; //weblogic's
            if(appServerType.equalsIgnoreCase("WEBSPHERE"))
            {
                protocol = "iiop://"; //websphere's
            }                

            strProperty = protocol + jTextFieldHostName.getText().trim();

            if(appServerType.equalsIgnoreCase("WEBSPHERE") && jTextFieldPort.getText().trim().length() > 0)
            {            
                strProperty = strProperty + ":" + jTextFieldPort.getText().trim();
            }
            theProperties.setProperty( "enRole.properties", "enrole.appServer.url", strProperty );
        }

        strProperty = jTextFieldSslPort.getText().trim();
        if ( jTextFieldSslPort.isEnabled() )
        {
            theProperties.setProperty( "enRole.properties", "enrole.system.SSLlistenPort", strProperty );
        }

        strProperty = jTextFieldHeartBeat.getText().trim();
        theProperties.setProperty( "enRole.properties", "enrole.scheduling.heartbeat", strProperty );


        strProperty = jTextFieldAgeLimit.getText().trim();
        theProperties.setProperty( "enRole.properties", "enrole.ldapserver.agelimit", strProperty );

    }


    /**
     * Fills the fields from enRole.properties; the host name always comes from the server URL, but
     * port and SSL port are loaded only into enabled fields, so locked fields keep their current
     * text.
     */
    public void setUiDefaultData( SystemConfigProperty theProperties )
    {
        String strProperty = theProperties.getProperty( "enRole.properties", "enrole.appServer.url" );
        StringTokenizer tokens = new StringTokenizer( strProperty, ":" );
        if ( tokens.countTokens() >= 2 )
        {
            tokens.nextToken();// not used
            // substring(2) drops the two slashes left after the protocol, so "//srv" becomes
            // "srv".
            String strHostName = tokens.nextToken().substring(2);
            jTextFieldHostName.setText(strHostName);
        }

        String strPort = theProperties.getProperty( "enRole.properties", "enrole.system.listenPort" );
        if ( jTextFieldPort.isEnabled() )
        {
            jTextFieldPort.setText(strPort);
        }

        String strSslPort = theProperties.getProperty( "enRole.properties", "enrole.system.SSLlistenPort" );
        if ( jTextFieldSslPort.isEnabled() )
        {
            jTextFieldSslPort.setText(strSslPort);
        }

        strProperty = theProperties.getProperty( "enRole.properties", "enrole.scheduling.heartbeat" );
        jTextFieldHeartBeat.setText(strProperty);


        strProperty = theProperties.getProperty( "enRole.properties", "enrole.ldapserver.agelimit" );
        jTextFieldAgeLimit.setText(strProperty);
        strProperty = theProperties.getProperty( "enRole.properties", "enrole.password.database.encrypted" );

    } // END: setUiDefaultData()


    /**
     * Each check runs only if the previous one passed, so validation stops at the first failing
     * field in the order host, port, SSL port, heartbeat and age limit. The host name check passes
     * false where the others pass true, and the method returns the result of the last check run.
     */
    public boolean validateEntries( SystemConfigProperty theProperties,
                                    JTabbedPane theJTabbedPane,
                                    int iTabIndex )
    {
        boolean bRet = true;

        bRet = theProperties.validateEntry( theJTabbedPane, iTabIndex, false,
                                            Config.getLabel( "SystemConfigGeneralHostName" ),
                                            jTextFieldHostName, -1, -1 );
        if ( bRet )
        {
            bRet = theProperties.validateEntry( theJTabbedPane, iTabIndex, true,
                                                Config.getLabel( "SystemConfigGeneralPort" ),
                                                jTextFieldPort, -1, -1 );
        }


        if ( bRet )
        {
            bRet = theProperties.validateEntry( theJTabbedPane, iTabIndex, true,
                                                Config.getLabel( "SystemConfigGeneralSslPort" ),
                                                jTextFieldSslPort, -1, -1 );
        }


        if ( bRet )
        {
            bRet = theProperties.validateEntry( theJTabbedPane, iTabIndex, true,
                                                Config.getLabel( "SystemConfigGeneralHeartBeat" ),
                                                jTextFieldHeartBeat, -1, -1 );
        }



        if ( bRet )
        {
            bRet = theProperties.validateEntry( theJTabbedPane, iTabIndex, true,
                                                Config.getLabel( "SystemConfigGeneralAgeLimit" ),
                                                jTextFieldAgeLimit, -1, -1 );
        }

        return bRet;
    } // END: validateEntries()


    /**
     * Disabling the port fields also makes getUiData skip the port, SSL port and server URL, but
     * heartbeat and age limit are still written because getUiData does not check their enabled
     * state.
     */
    public void disableUi()
    {
        jTextFieldHostName.setEnabled( false );
        jTextFieldPort.setEnabled( false );
        jTextFieldSslPort.setEnabled( false );
        jTextFieldHeartBeat.setEnabled( false );
        jTextFieldAgeLimit.setEnabled( false );
    } // END: disableUi()

    /**
     * Returns true only when IS_MANAGED is YES or TRUE in any case; an unset property or any other
     * value gives false.
     */
    private boolean isManagedServer()
    {
        String isManaged = System.getProperty("IS_MANAGED");

        if(isManaged != null && (isManaged.equalsIgnoreCase("YES") || isManaged.equalsIgnoreCase("TRUE")))
        {
            return true;
        }
        return false;
    }

}
