/*
 * Dialog that lets the user edit a change-log base DN and a time interval in hours and minutes,
 * then keeps the accepted values for the caller to read through the getters. An instance starts
 * with defaults or explicit values. open lays out the widgets pre-filled from those values and
 * shows them. The OK action validates the entries and writes them back onto the owning dialog
 * before disposing it. Cancel just disposes, leaving the stored values as they were.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptionsUI extends JDialog
{
     /**
      * Static nested listener that holds an explicit owner, so it reads the owner's text fields
      * and writes its private fields directly. It checks the base DN, hours, minutes and total
      * interval in that order, and stops at the first failure with an error dialog while the
      * dialog stays open.
      */
     static class OkAction extends AbstractAction
     {

         public void actionPerformed(java.awt.event.ActionEvent e)
         {
             String thisMethod = "actionPerformed";
             // Each value is stored on the owner as soon as it is read. An entry rejected later
             // still leaves the earlier values, and a parsed negative number, assigned.
             owner.m_changelogBaseDN = owner.changelogBaseDNT.getText();
             if(owner.m_changelogBaseDN.length() == 0)
             {
                 JOptionPane.showMessageDialog(parent, owner.adhoclabels.getMessage(INVALID_CHANGELOG_BASE_DN_MESSAGE), owner.adhoclabels.getMessage(OPTIONS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                 return;
             }
             try
             {
                 // Integer.parseInt rejects blank text, spaces and non-digits with
                 // NumberFormatException, which is handled below with the same message as a
                 // negative value.
                 owner.m_hours = Integer.parseInt(owner.hoursT.getText());
                 if(owner.m_hours < 0)
                 {
                     JOptionPane.showMessageDialog(parent, owner.adhoclabels.getMessage(INVALID_HOURS_MESSAGE), owner.adhoclabels.getMessage(OPTIONS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                     return;
                 }
             }
             catch(NumberFormatException nfe)
             {
                 JOptionPane.showMessageDialog(parent, owner.adhoclabels.getMessage(INVALID_HOURS_MESSAGE), owner.adhoclabels.getMessage(OPTIONS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, nfe, nfe.getMessage());
                 StandardExceptionParameters.logException(CLASS_NAME, thisMethod, nfe);
                 return;
             }
             try
             {
                 owner.m_minutes = Integer.parseInt(owner.minutesT.getText());
                 if(owner.m_minutes < 0)
                 {
                     JOptionPane.showMessageDialog(parent, owner.adhoclabels.getMessage(INVALID_MINUTES_MESSAGE), owner.adhoclabels.getMessage(OPTIONS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                     return;
                 }
             }
             catch(NumberFormatException nfe)
             {
                 JOptionPane.showMessageDialog(parent, owner.adhoclabels.getMessage(INVALID_MINUTES_MESSAGE), owner.adhoclabels.getMessage(OPTIONS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                 traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, nfe, nfe.getMessage());
                 StandardExceptionParameters.logException(CLASS_NAME, thisMethod, nfe);
                 return;
             }
             // The interval in seconds must be at least 1. With both parts non-negative, only 0
             // hours and 0 minutes fails, while 0 hours and 1 minute gives 60 and passes.
             if(owner.m_hours * 60 * 60 + owner.m_minutes * 60 < 1)
             {
                 JOptionPane.showMessageDialog(parent, owner.adhoclabels.getMessage((INVALID_TIME_MESSAGE)), owner.adhoclabels.getMessage(OPTIONS_ERROR_TITLE), JOptionPane.ERROR_MESSAGE);
                 return;
             } else
             {
                 // parent is the dialog itself, as wired in open, so the dialog closes only after
                 // every check has passed.
                 parent.dispose();
                 return;
             }
         }

         JDialog parent;
         private String CLASS_NAME;
         private PDLogger traceLogger;
         private final OptionsUI owner;
 
        /**
         * CLASS_NAME and the trace logger are looked up for each instance, using the outer class's
         * okActionClass cache for the Class object.
         */
        public OkAction(OptionsUI owner, String string, JDialog parent)
        {
            super(string);
            this.owner = owner;
            CLASS_NAME = (okActionClass != null ? okActionClass : (okActionClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.OptionsUI$OkAction"))).getName();
            traceLogger = JLogUtil.getTraceLogger(okActionClass != null ? okActionClass : (okActionClass = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.OptionsUI$OkAction")));
            this.parent = parent;
        }
     }

    /**
     * Closes the dialog without reading the fields, so the values held before open remain.
     */
    static class CancelAction extends AbstractAction
    {

        public void actionPerformed(java.awt.event.ActionEvent e)
        {
            parent.dispose();
        }

        JDialog parent;
        private final OptionsUI owner;

        public CancelAction(OptionsUI owner, String string, JDialog parent)
        {
            super(string);
            this.owner = owner;
            this.parent = parent;
        }
    }


    private static final String CHANGELOG_BASE_DN_LABEL = "enterChangelogDN";
    private static final String HOURS_LABEL = "enterHours";
    private static final String MINUTES_LABEL = "enterMinutes";
    private static final String OK_LABEL = "ok";
    private static final String CANCEL_LABEL = "cancel";
    private static final String INVALID_CHANGELOG_BASE_DN_MESSAGE = "invalidChangelog";
    private static final String INVALID_HOURS_MESSAGE = "invalidHours";
    private static final String INVALID_MINUTES_MESSAGE = "invalidMinutes";
    private static final String INVALID_TIME_MESSAGE = "invalidTimeInterval";
    private static final String OPTIONS_ERROR_TITLE = "optionsError";
    private static final String DEFAULT_CHANGELOG_BASEDN = "cn=changelog";
    private String m_changelogBaseDN;
    private int m_hours;
    private int m_minutes;
    private JPanel contentPanel;
    private JLabel changelogBaseDNL;
    private JTextField changelogBaseDNT;
    private JLabel hoursL;
    private JTextField hoursT;
    private JLabel minutesL;
    private JTextField minutesT;
    private JButton okB;
    private JButton cancelB;
    /**
     * Source of every label and error text. open and OkAction call it without a null check, so it
     * must be set before open.
     */
    private I18NMessage adhoclabels = null;
    /**
     * Cache for OkAction's Class object, filled by the first OkAction created.
     */
    static java.lang.Class okActionClass;

    public String getChangelogBaseDN()
    {
        // A null or empty value falls back to the same base DN as DEFAULT_CHANGELOG_BASEDN, so
        // open never pre-fills a blank field.
        return m_changelogBaseDN == null || m_changelogBaseDN.length() == 0 ? "cn=changelog" : m_changelogBaseDN;
    }

    public int getHours()
    {
        return m_hours;
    }

    public int getMinutes()
    {
        return m_minutes;
    }

    /**
     * Starts at the cn=changelog base DN and a 30-minute interval, which passes OkAction's
     * non-zero interval check unchanged.
     */
    public OptionsUI(I18NMessage labels)
    {
        m_changelogBaseDN = "cn=changelog";
        m_hours = 0;
        m_minutes = 30;
        adhoclabels = labels;
    }

    public OptionsUI(String baseDN, int hours, int minutes)
    {
        setAll(baseDN, hours, minutes);
    }

    /**
     * Stores the values without validation and without touching widgets. Fields already built by
     * open keep their text until open runs again and creates new ones.
     */
    public void setAll(String baseDN, int hours, int minutes)
    {
        m_changelogBaseDN = baseDN;
        m_hours = hours;
        m_minutes = minutes;
    }

    public void open()
    {
        contentPanel = new JPanel();
        changelogBaseDNL = new JLabel(adhoclabels.getMessage(CHANGELOG_BASE_DN_LABEL));
        changelogBaseDNT = new JTextField(getChangelogBaseDN());
        hoursL = new JLabel(adhoclabels.getMessage(HOURS_LABEL));
        hoursT = new JTextField(Integer.toString(getHours()));
        minutesL = new JLabel(adhoclabels.getMessage(MINUTES_LABEL));
        minutesT = new JTextField(Integer.toString(getMinutes()));
        okB = new JButton();
        cancelB = new JButton();
        contentPanel.setPreferredSize(new Dimension(300, 300));
        contentPanel.setSize(320, 172);
        // With a null layout, the setBounds calls fix every position and size: labels at x=6 and
        // fields at x=132 in 22-pixel rows from y=24, and the buttons at y=112.
        contentPanel.setLayout(null);
        changelogBaseDNL.setPreferredSize(new Dimension(75, 20));
        contentPanel.add(changelogBaseDNL);
        changelogBaseDNL.setBounds(6, 24, 120, 20);
        changelogBaseDNT.setPreferredSize(new Dimension(225, 20));
        contentPanel.add(changelogBaseDNT);
        changelogBaseDNT.setBounds(132, 24, 200, 20);
        hoursL.setPreferredSize(new Dimension(75, 20));
        contentPanel.add(hoursL);
        hoursL.setBounds(6, 46, 120, 20);
        hoursT.setPreferredSize(new Dimension(225, 20));
        contentPanel.add(hoursT);
        hoursT.setBounds(132, 46, 200, 20);
        minutesL.setPreferredSize(new Dimension(75, 20));
        contentPanel.add(minutesL);
        minutesL.setBounds(6, 68, 120, 20);
        minutesT.setPreferredSize(new Dimension(225, 20));
        contentPanel.add(minutesT);
        minutesT.setBounds(132, 68, 200, 20);
        okB.setText(adhoclabels.getMessage(OK_LABEL));
        // The dialog is passed as both owner and parent, so OK writes to and disposes this same
        // dialog.
        okB.addActionListener(new OkAction(this, adhoclabels.getMessage(OK_LABEL), this));
        okB.setPreferredSize(new Dimension(106, 20));
        okB.setMargin(new Insets(2, 2, 2, 2));
        contentPanel.add(okB);
        okB.setBounds(46, 112, 106, 20);
        cancelB.setText(adhoclabels.getMessage(CANCEL_LABEL));
        cancelB.addActionListener(new CancelAction(this, adhoclabels.getMessage(CANCEL_LABEL), this));
        cancelB.setPreferredSize(new Dimension(106, 20));
        cancelB.setMargin(new Insets(2, 2, 2, 2));
        contentPanel.add(cancelB);
        cancelB.setBounds(176, 112, 106, 20);
        setSize(350, 172);
        setContentPane(contentPanel);
        // Values read through the getters reflect the user's edits only after OK has run.
        setVisible(true);
    }

    /**
     * Wraps ClassNotFoundException as NoClassDefFoundError for the Class lookups done when an
     * OkAction is built.
     */
    static java.lang.Class loadClass(String className)
    {
        try
        {
            return java.lang.Class.forName(className);
        }
        catch(java.lang.ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
