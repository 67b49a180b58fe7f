/*
 * Swing front end for a changelog delta synchronizer. main reads the locale from properties and
 * prints a message and stops when ACI enforcement is off; otherwise it updates the SSL system
 * properties and builds a frame with a six-button toolbar above a read-only text pane. Each button
 * has a nested AbstractAction that keeps a back reference to this panel, and the actions share the
 * panel's login dialog, options dialog, synchronizer and delay fields. Start needs a login user,
 * then an options base DN, then a positive interval before it creates or starts the synchronizer.
 * Stop and Exit ask for confirmation before they abort the synchronizer or end the process.
 */
package com.ibm.itim.adhocreport.changelog.DeltaSynchronizer;

import com.ibm.itim.adhocreport.util.Helper;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.SSLHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

public class DeltaSynchronizeUI extends JPanel 
{   
  private JToolBar toolBar;
  private JScrollPane messageScrollPane;
  /**
   * Output pane shared by every action: it is handed to DeltaSynchronize and to Messager, and
   * ClearAction empties its document.
   */
  private JTextPane messageText;
  /**
   * Created lazily by LoginAction and read by StartAction; it stays null until the Login button is
   * first pressed.
   */
  private LoginUI m_loginUI;
  /**
   * Created lazily by either OptionsAction or StartAction, and kept afterwards so values entered
   * in it persist between clicks.
   */
  private OptionsUI m_optionsUI;
  /**
   * Null until the first valid Start. Stop and Exit reset it to null, so the next Start builds a
   * new instance.
   */
  private DeltaSynchronize m_deltaSynchronize;  
  /**
   * Interval in seconds, recomputed from the options dialog's hours and minutes on every Start
   * click.
   */
  private long m_delay;
 
  private static final String ACI_SYNCHRONIZER      = "aciSynchronizer";
  private static final String LOGIN                 = "loginButton";
  private static final String OPTIONS               = "optionsButton" ;
  private static final String CLEAR                 = "clearButton";
  private static final String START                 = "startButton";
  private static final String STOP                  = "stopButton";
  private static final String EXIT                  = "exitButton";
  /**
   * Property group and key looked up through PropertiesManager in main to pick the user's locale.
   */
  private static final String ENROLE_PROPERTY       = "enrole";
  private static final String LOCALE                = "locale";
  private static final String ACI_ENF_OFF_LABEL     = "aciEnforcementOff"; 
  private static final String MISSING_RESOURCE      = "SystemConfig.MISSING_RESOURCE";
  
  private static Locale currentLocale = null;

   
  public DeltaSynchronizeUI(Locale locale) throws Exception {
  
    // Calling the double-buffered JPanel constructor
    super(true);

    // Get NLS properties
    I18NMessage adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
 
    // Initialize GUI 
    JFrame frame = new JFrame(adhoclabels.getMessage(ACI_SYNCHRONIZER));
    // Closing the window ends the JVM directly, without the confirmation and synchronizer shutdown
    // that ExitAction performs.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);  
    toolBar = new JToolBar(); 
    toolBar.setBorder(new EtchedBorder());
    JButton loginB = new JButton(); 
    JButton optionsB = new JButton(); 
    JButton startB = new JButton();
    JButton stopB = new JButton(); 
    JButton clearB = new JButton(); 
    JButton exitB = new JButton();
    
    // Modifying Login button 
    loginB.setText(adhoclabels.getMessage(LOGIN));   
    // Login and Options share the constructor's message bundle; the other four actions build their
    // own from the locale.
    loginB.addActionListener(new LoginAction(this, adhoclabels.getMessage(LOGIN), adhoclabels ));
    // All six buttons get the same 106 by 20 preferred size and 2-pixel margins, so the toolbar
    // stays uniform.
    loginB.setPreferredSize(new Dimension(106, 20)); 
    loginB.setMargin(new Insets(2, 2, 2, 2)); 
      
    // Modifying Options button
    optionsB.setText(adhoclabels.getMessage(OPTIONS)); 
    optionsB.addActionListener(new OptionsAction(this, adhoclabels.getMessage(OPTIONS), adhoclabels));
    optionsB.setPreferredSize(new Dimension (106,20));
    optionsB.setMargin(new Insets(2, 2, 2, 2));
    
    // Modifying Start button
    startB.setText(adhoclabels.getMessage(START));
    // Start, Stop, Clear and Exit also receive the frame, which is used as a dialog parent or is
    // disposed on exit.
    startB.addActionListener(new StartAction(this, adhoclabels.getMessage(START), frame, locale));
    startB.setPreferredSize(new Dimension (106,20));
    startB.setMargin(new Insets(2, 2, 2, 2));
    
    // Modifying Stop button
    stopB.setText(adhoclabels.getMessage(STOP));
    stopB.addActionListener(new StopAction(this, adhoclabels.getMessage(STOP), frame, locale));
    stopB.setPreferredSize(new Dimension (106,20));
    stopB.setMargin(new Insets(2, 2, 2, 2));
    
    //  Modifying Clear button
    clearB.setText(adhoclabels.getMessage(CLEAR));
    clearB.addActionListener(new ClearAction(this, adhoclabels.getMessage(CLEAR), frame, locale));
    clearB.setPreferredSize(new Dimension (106,20));
    clearB.setMargin(new Insets(2, 2, 2, 2));
  
    // Modifying Exit button
    exitB.setText(adhoclabels.getMessage(EXIT));
    exitB.addActionListener(new ExitAction(this, adhoclabels.getMessage(EXIT), frame, locale));
    exitB.setPreferredSize(new Dimension (106,20));
    exitB.setMargin(new Insets(2, 2, 2, 2));
    
    // Finally add them to the toolbar
    toolBar.add(loginB); 
    toolBar.add(optionsB);
    toolBar.add(startB);
    toolBar.add(stopB);
    toolBar.add(clearB);
    toolBar.add(exitB);

    // Add toolbar in the north side
    frame.getContentPane().add(toolBar, java.awt.BorderLayout.NORTH); 

    // Initialize messageScroll pane for displaying progress outputs
    messageScrollPane = new JScrollPane();
    messageScrollPane.setAutoscrolls(true);
    messageScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    messageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    // The toolbar and the scroll pane go into the frame's content pane; the frame, not this panel,
    // is what gets displayed.
    frame.getContentPane().add(messageScrollPane, java.awt.BorderLayout.CENTER);  
    
    // Create Style Context for the message text pane
    StyleContext styleContext = new StyleContext();
    DefaultStyledDocument document = new DefaultStyledDocument(styleContext); 
    messageText = new JTextPane(document);
    // Read-only, so the pane only shows progress text and the user cannot type into it.
    messageText.setEditable(false);
    messageText.setAutoscrolls(true);
    messageScrollPane.getViewport().add(messageText);
 
    messageScrollPane.setPreferredSize(new java.awt.Dimension(400, 500));
     
    frame.setSize(500, 500);
    // The frame is shown inside the constructor, so main only needs to construct the object.
    frame.setVisible(true);
    
    // Every action checks these fields for null before using them, so they start out empty.
    m_deltaSynchronize = null;
    m_delay = 0L;
    m_optionsUI = null;
    m_loginUI = null;
   
  }

  /** Add a class launcher to the main application */

  public static void main(String[] args)
  {

    final String thisMethod = "main";
    PDLogger traceLogger = JLogUtil.getTraceLogger(DeltaSynchronizeUI.class);

    try {
      // Set the locale for the user's language, country, and NLS variant
      Locale currentLocale = null;
      // When the property is absent the locale falls back to US English.
      String localeString = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTY, LOCALE);
      if (localeString == null) {
        currentLocale = Locale.US;
      }
      else {
        // Splits the locale string on underscores: "fr_CA" gives language fr and country CA with
        // an empty variant, and "de" gives language de only. An empty string makes nextToken
        // throw, which the generic catch below logs.
        StringTokenizer st = new StringTokenizer(localeString, "_");
        String language = st.nextToken();
        String country = "";
        String variant = "";
        if (st.hasMoreTokens()) {
          country = st.nextToken();
        }
        if (st.hasMoreTokens()) {
          variant = st.nextToken();
        }
        currentLocale = new Locale(language, country, variant);
      }
      // Sets the default locale so that later lookups that use the default locale match the
      // configured one.
      Locale.setDefault(currentLocale);
      Locale locale = Locale.getDefault();
      
      // When ACIs are not enforced, the code prints a localized notice to standard output and
      // returns without building any window.
      if (!Helper.enforceACIs()) { // ACI's are off
        I18NMessage adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
        System.out.println(adhoclabels.getMessage(ACI_ENF_OFF_LABEL));
        return;
      }

      // SSL system properties are updated before the UI exists and before any synchronizer can
      // connect.
      SSLHelper.updateSystemSSLProperties();

      // The reference is discarded; the visible frame keeps the application running.
      new DeltaSynchronizeUI(locale);
    }
    catch (ITIMException e) {
      // ITIMException is written both to the trace log and to the system log by its message id;
      // other exceptions go only to the trace log.
      traceLogger.exception(Level.DEBUG_MIN, "DeltaSynchronizeUI", thisMethod, e, e.getMessage());
      SystemLog.getInstance().logError("DeltaSynchronizeUI", thisMethod, e.getMessageId());
    }
    catch (Exception e) {
      traceLogger.exception(Level.DEBUG_MIN, "DeltaSynchronizeUI", thisMethod, e, e.getMessage());
    }
  }
  
 /*
  *
  * OptionsAction listener
  *
  */
  
  static class OptionsAction extends AbstractAction 
  {
 
    private I18NMessage adhoclabels;
    
    private final DeltaSynchronizeUI owner;
    
    public OptionsAction (DeltaSynchronizeUI owner, String text, I18NMessage adhoclabels) {
    
      super(text);
      this.owner = owner;
      this.adhoclabels = null; 
      this.adhoclabels = adhoclabels;
    }


    /**
     * Creates one OptionsUI on first use and reopens that same instance afterwards, so StartAction
     * reads the values the user last entered.
     */
    public void actionPerformed (ActionEvent e) {
    
      if (owner.m_optionsUI == null) { 
        owner.m_optionsUI = new OptionsUI(adhoclabels);
      }
      owner.m_optionsUI.open();
    }
  }

  /*
  *
  * LoginAction listener
  *
  */

  static class LoginAction extends AbstractAction 
  {

    private I18NMessage adhoclabels;
    
    private final DeltaSynchronizeUI owner;
    
    public LoginAction(DeltaSynchronizeUI owner, String text, I18NMessage adhoclabels) {
      super(text);
      this.owner = owner;
      this.adhoclabels = null;
      this.adhoclabels = adhoclabels;
    }

    /**
     * Creates one LoginUI on first use and reopens it afterwards, so the entered user and password
     * stay available to StartAction.
     */
    public void actionPerformed (ActionEvent e) {

      if (owner.m_loginUI == null) { 
        owner.m_loginUI = new LoginUI(adhoclabels);
      }
      owner.m_loginUI.open();
    }
  }

  /*
  *
  * StartAction listener
  *
  */
  static class StartAction extends AbstractAction 
  {
   
    JFrame parent;
    private I18NMessage adhoclabels;
    private Locale locale;
    
    private final DeltaSynchronizeUI owner;
    
    public StartAction(DeltaSynchronizeUI owner, String text, JFrame parent, Locale locale) {
       super(text);
       this.owner = owner;
       this.adhoclabels = null;
       this.locale = null;
       this.parent = parent;
       this.locale = locale;
       adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
    }
    
    private static final String LOGIN_DETAILS = "loginDetails";
    private static final String OPTION_DETAILS = "optionDetails";
    private static final String TIME_INTERVAL = "invalidTimeInterval";
    private static final String LOGIN_ERROR = "loginError";

    /**
     * Checks run in order: a login user first, then a base DN, then a positive interval. The first
     * failure returns before any synchronizer is created.
     */
    public void actionPerformed (ActionEvent e) {
 
      // This covers three cases: the Login button was never pressed, the user is null, or the user
      // is empty. Each shows an error dialog.
      if (owner.m_loginUI == null || owner.m_loginUI.getUser() == null || owner.m_loginUI.getUser().length() == 0) {
        JOptionPane.showMessageDialog(parent, adhoclabels.getMessage(LOGIN_DETAILS), adhoclabels.getMessage(LOGIN_ERROR), JOptionPane.ERROR_MESSAGE);
        return;
      }
      else {
        // If Options was never opened, a fresh OptionsUI is created without being shown, and its
        // base DN is read as is.
        if (owner.m_optionsUI == null) {
          owner.m_optionsUI = new OptionsUI(adhoclabels);
        }
        // An empty base DN returns silently, without the error dialog that the other two checks
        // show.
        if (owner.m_optionsUI == null || owner.m_optionsUI.getChangelogBaseDN() == null || owner.m_optionsUI.getChangelogBaseDN().length() == 0) {
          return;
        }
        else {
          // The delay is in seconds: 1 hour and 30 minutes gives 3600 + 1800 = 5400. With 0 hours
          // and 0 minutes the result is 0, which fails the check below.
          owner.m_delay = owner.m_optionsUI.getHours() * 60 * 60 + owner.m_optionsUI.getMinutes() * 60; 
          if (owner.m_delay < 1) {
            JOptionPane.showMessageDialog(parent, adhoclabels.getMessage(TIME_INTERVAL), adhoclabels.getMessage(LOGIN_ERROR), JOptionPane.ERROR_MESSAGE);
            return;
          } 
        }
      }

      // The synchronizer is built once, with the shared pane and the locale, and is reused until
      // Stop or Exit clears it.
      if (owner.m_deltaSynchronize == null) 
        owner.m_deltaSynchronize = new DeltaSynchronize(owner.messageText, locale);
      // Repeated Start clicks while it is running do nothing. The delay computed above is then not
      // passed on.
      if (!owner.m_deltaSynchronize.isStarted()) {
        owner.m_deltaSynchronize.start(owner.m_loginUI.getUser(), owner.m_loginUI.getPassword(), owner.m_optionsUI.getChangelogBaseDN(), owner.m_delay);
      }
    }
  }
  
  
  /*
  *
  * StopAction listener
  *
  */

  static class StopAction extends AbstractAction 
  {
  
    JFrame parent;
    private I18NMessage adhoclabels;
    private Locale locale;
    
    private final DeltaSynchronizeUI owner;
    
    public StopAction(DeltaSynchronizeUI owner, String text, JFrame parent, Locale locale) {
       super(text);
       this.owner = owner;
       this.adhoclabels = null;
       this.locale = null;
       this.parent = parent;
       this.locale = locale;
       adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
    }   
    private static final String STOP_CONF_LABEL = "stopConfLabel";
    private static final String STOP_CONF_MESSAGE_LABEL = "stopConfMessage";
  	
    public void actionPerformed (ActionEvent e) {
     
      // The action does nothing unless a synchronizer exists and reports itself started. The null
      // dialog parent centers the confirmation on the screen.
      if (owner.m_deltaSynchronize != null && owner.m_deltaSynchronize.isStarted()) {
        int ans = JOptionPane.showConfirmDialog(null, adhoclabels.getMessage(STOP_CONF_MESSAGE_LABEL), adhoclabels.getMessage(STOP_CONF_LABEL), JOptionPane.YES_NO_OPTION);
        if (ans == JOptionPane.YES_OPTION) {
          // After the abort the reference is dropped, so the next Start builds a new
          // DeltaSynchronize instead of restarting this one.
          owner.m_deltaSynchronize.abort();
          owner.m_deltaSynchronize = null;
        }
      }
    }  
  }
 
                                                               
  /*
  *
  * ClearAction listener
  *
  */
  
  static class ClearAction extends AbstractAction 
  {

    JFrame parent;
    private I18NMessage adhoclabels; 
    private Locale locale;
    
    /**
     * Passed as the class name to the trace logger when clearing fails.
     */
    private String CLASS_NAME = ClearAction.class.getName();
    private PDLogger traceLogger = JLogUtil.getTraceLogger(ClearAction.class);
    private static final String CLEAR_SCR_LABEL = "clearScreenMessage";
    private final DeltaSynchronizeUI owner;
    
    public ClearAction(DeltaSynchronizeUI owner, String text, JFrame parent, Locale locale) {
       super(text);
       this.owner = owner;
       this.adhoclabels = null;
       this.locale = null;
       this.parent = parent;
       this.locale = locale;
       adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
    }
    
    public void actionPerformed (ActionEvent e) {
    
      final String thisMethod = "actionPerformed";
      
      try {
        Messager.displayMessage(owner.messageText, new StringBuffer().append(adhoclabels.getMessage(CLEAR_SCR_LABEL)).append("\n").toString());
        // Removing from offset 0 for the document's full length deletes all of the pane's text.
        // Any BadLocationException is logged at trace level only.
        owner.messageText.getDocument().remove(0, owner.messageText.getDocument().getLength());
      }
      catch (BadLocationException ble) {
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ble, ble.getMessage());
      } 
    }
  }

  /*
  *
  * ExitActionListener 
  *
  */

  static class ExitAction extends AbstractAction 
  {
    JFrame parent;
    private I18NMessage adhoclabels;
    private Locale locale;
    
    private static final String  EXIT_CONF_LABEL = "exitConfLabel";
    private static final String  EXIT_CONF_MESSAGE_LABEL = "exitConfMessage";

    private String CLASS_NAME = ExitAction.class.getName();
    private PDLogger traceLogger = JLogUtil.getTraceLogger(ExitAction.class);
    
    private final DeltaSynchronizeUI owner;
    
    public ExitAction(DeltaSynchronizeUI owner, String text, JFrame parent, Locale locale) {
       super(text);
       this.owner = owner;
       this.adhoclabels = null;
       this.locale = null;
       this.parent = parent;
       this.locale = locale;
       adhoclabels = new I18NMessage(locale, I18NMessage.ADHOC_BUNDLE);
    }
  	
    public void actionPerformed (ActionEvent e) {

      final String thisMethod = "actionPerformed";
      // The confirmation is asked every time, even when no synchronizer is running.
      int ans = JOptionPane.showConfirmDialog(null, adhoclabels.getMessage(EXIT_CONF_MESSAGE_LABEL), adhoclabels.getMessage(EXIT_CONF_LABEL), JOptionPane.YES_NO_OPTION);
      if (ans == JOptionPane.YES_OPTION) {
        if (owner.m_deltaSynchronize != null && owner.m_deltaSynchronize.isStarted()) {
          try {
            // If exit() is interrupted, the exception is logged and shutdown continues. The
            // reference is cleared and the process still terminates.
            owner.m_deltaSynchronize.exit();
          }
          catch (InterruptedException ie) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ie, ie.getMessage());
          }
          owner.m_deltaSynchronize = null;
        }
        // The frame is disposed first, then System.exit(0) ends the JVM with status zero.
        parent.dispose();   
        System.exit(0);
      }
    }
  } 
  
}
