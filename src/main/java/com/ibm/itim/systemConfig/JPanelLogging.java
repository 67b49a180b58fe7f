/*
 * Swing panel for the logging tab: a combo box chooses a trace level of MIN, MID or MAX, stored in
 * enRoleLogging.properties under logger.trace.level with a DEBUG_ prefix. setUiDefaultData strips
 * the prefix to select the entry, and getUiData adds it back. A shared action listener marks the
 * configuration modified on user changes but absorbs the first combo box event. Private helpers
 * build Yes/No radio buttons and read the appender type from log4j.rootCategory.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.util.ui.UIUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class JPanelLogging extends JPanel
{
    private final static String TRACE_EXCEPTION_MUST_SELECT   = "JPanelLogging.TRACE_EXCEPTION_MUST_SELECT";
    private final static String TRACE_EXCEPTION_YES_NO        = "JPanelLogging.TRACE_EXCEPTION_YES_NO";
    private final static String MESSAGE_TITLE                 = "MESSAGE_TITLE";

    // Append types associated with logging levels
    private final static String DEFAULT_APPENDER_TYPE = "logger.trace";

    /**
     * Array order sets the combo box order, and index 0, MIN, is the fallback whenever a stored
     * level is missing or not recognised.
     */
    private final String[] strArrayLevel = { "MIN", "MID", "MAX" };

    private JFrame frame;

    private JComboBox     jComboBoxLevel = new JComboBox( strArrayLevel );
    /**
     * Both radio buttons stay null until createRadioButtonPanel runs; the listener compares
     * sources by identity, so null fields never match an event.
     */
    private JRadioButton  jRadioButtonYes;
    private JRadioButton  jRadioButtonNo;

    /**
     * Cleared by the first combo box event so that event does not count as a user change.
     */
    private boolean       bTheFirstTime = true;
    private SymAction     lSymAction = new SymAction();


    public JPanelLogging( JFrame frame )
    {
        super();
        this.frame = frame;
        JLabel       JLabelLevel = new JLabel(Config.getLabel("SystemConfigLoggingRootCategory")+":", SwingConstants.RIGHT);
        JLabel       JLabelNote = new JLabel(Config.getLabel("SystemConfigLoggingNote"), SwingConstants.LEFT);
        JLabelNote.setForeground( Color.blue );

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;

        UIUtil.setInsets( gbc.insets, 5, 5, 0, 0 );
        UIUtil.add( JLabelLevel, this, gbl, gbc, 0, 0, 1, 1 );

        UIUtil.setInsets( gbc.insets, 5, 5, 0, 5 );
        gbc.weightx = 1.0d;
        UIUtil.add( jComboBoxLevel, this, gbl, gbc, 1, 0, 1, 1 );

        UIUtil.add( JLabelNote, this, gbl, gbc, 1, 2, 1, 1 );

        jComboBoxLevel.addActionListener( lSymAction );

    } // END: JPanelLogging()

    /**
     * Both buttons share one ButtonGroup, so selecting one deselects the other. Their action
     * commands equal their labels, and the no-argument GridLayout puts them side by side in a
     * single row.
     */
    private JPanel createRadioButtonPanel()
    {
        JPanel panel = new JPanel();
        jRadioButtonYes = new JRadioButton( Config.getLabel("SystemConfigLoggingYes") );
        jRadioButtonYes.setActionCommand( Config.getLabel("SystemConfigLoggingYes") );

        jRadioButtonNo = new JRadioButton( Config.getLabel("SystemConfigLoggingNo") );
        jRadioButtonNo.setActionCommand( Config.getLabel("SystemConfigLoggingNo") );

        jRadioButtonYes.addActionListener( lSymAction );
        jRadioButtonNo.addActionListener( lSymAction );

        ButtonGroup groupEnableTrace = new ButtonGroup();
        groupEnableTrace.add( jRadioButtonYes );
        groupEnableTrace.add( jRadioButtonNo );

        panel.setLayout( new GridLayout() );
        panel.add( jRadioButtonYes );
        panel.add( jRadioButtonNo );

        return panel;
    }


    class SymAction implements ActionListener
    {
        public void actionPerformed( ActionEvent event )
        {
            Object object = event.getSource();

            if ( object == jRadioButtonYes || object == jRadioButtonNo )
            {
                SystemConfig.setPropertyModified( true );
            }

            else if ( !bTheFirstTime && object == jComboBoxLevel )
            {
                SystemConfig.setPropertyModified( true );
            }

            else if ( bTheFirstTime == true )
            {
                bTheFirstTime = false;
            }
        }
    } // END: SymAction()

    /**
     * No logging entry is checked, so this always returns true.
     */
    public boolean validateEntries( SystemConfigProperty theProperties,
                                    JTabbedPane theJTabbedPane,
                                    int iTabIndex )
    {
        boolean bRet = true;

        return bRet;
    } // END: validateEntries()


    public void getUiData( SystemConfigProperty theProperties )
    {
        String strProperty;

        // Level
        strProperty = ((String )jComboBoxLevel.getSelectedItem()).trim();
        
        // The stored value gets a DEBUG_ prefix, so selecting "MID" writes "DEBUG_MID"; the cast
        // holds because the combo box is filled only from strArrayLevel.
        theProperties.setProperty( "enRoleLogging.properties", "logger.trace.level", "DEBUG"+"_"+strProperty);
    } // END: getUiData()


    public void setUiDefaultData( SystemConfigProperty theProperties )
    {
        // SystemLogLevel
        String strProperty = theProperties.getProperty( "enRoleLogging.properties", "logger.trace.level");
       
        if(strProperty == null || strProperty.length() == 0  )
        {
            strProperty = strArrayLevel[0];
        }
        else{            
            // substring(6) removes the six-character "DEBUG_" prefix written by getUiData, so
            // "DEBUG_MAX" becomes "MAX"; a remainder not in strArrayLevel, such as "LOW", falls
            // back to MIN.
            strProperty = strProperty.substring(6);
            boolean isValid = false;
            for( int i=0; i<strArrayLevel.length; i++ )
            {
                if ( strProperty.equals( strArrayLevel[i] ) )
                {
                    isValid = true;
                    break;
                }                    
            }
            if(!isValid)
                strProperty = strArrayLevel[0];
        }
            
        
        jComboBoxLevel.setSelectedItem( strProperty );
        
       
    } // END: setUiDefaultData()


    public void disableUi()
    {
        jComboBoxLevel.setEnabled( false );
    } // END: disableUi()


    /**
     * Returns the trimmed text after the first comma in log4j.rootCategory, so "INFO,
     * logger.trace" gives "logger.trace"; a missing, empty or comma-free value gives
     * DEFAULT_APPENDER_TYPE.
     */
    private String getAppenderType( SystemConfigProperty theProperties )
    {
        String appenderType = theProperties.getProperty( "enRoleLogging.properties",
                                                         "log4j.rootCategory" );
        if ( appenderType == null || appenderType.length() == 0 )
        {
            appenderType = JPanelLogging.DEFAULT_APPENDER_TYPE;
        }
        else if ( appenderType.indexOf( ',' ) >= 0 )
        {
            appenderType = appenderType.substring( appenderType.indexOf( ',' ) + 1 ).trim();
        }
        else
        {
            appenderType = JPanelLogging.DEFAULT_APPENDER_TYPE;
        }
        return appenderType;
    } // END: getAppenderType()

}
