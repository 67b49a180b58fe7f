/*
 * Builds a Swing panel that takes a cluster name and the login details for a DB2 admin database,
 * checks those details with a test connection, and then runs a cluster configuration task in the
 * background. The Test button checks the fields, loads the DB2 driver and calls DBTester. When the
 * test passes, it locks the database fields and enables the configure button. The configure button
 * reads system properties and the enrole.database properties, hands everything to the shared
 * ClusterConfigurationTask and starts a one-second Timer. The TimerListener polls that task, feeds
 * a ProgressMonitor, and exits the JVM once the task reports done.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.systemConfig.was.WasClusterConfigUtil;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

public class JPanelWasClusterConfig extends JPanel {
    private JLabel jLabelClusterName;
    private JLabel jLabelClusterCue;

    private JLabel jLabelDatabaseName;
    private JLabel jLabelAdminLogin;
    private JLabel jLabelAdminPassword;

    private JFrame frame;

    private JTextField jTextFieldClusterName = new JTextField();
    private JTextField jTextFieldDatabaseName = new JTextField();
    private JTextField jTextFieldSystemAdminLogin = new JTextField();
    private JPasswordField jPasswordSystemAdminPassword = new JPasswordField();
    private JButton jButtonTest;
    private JButton jButtonConfig;
    private JButton jButtonCancel;

    /**
     * Only read in isMissingTestData, where it must be false for a blank field to block the test.
     */
    private boolean bSystemConnected;

    /**
     * Timer period in milliseconds; also used to set the progress monitor's two-second popup
     * delay.
     */
    public static final int ONE_SECOND = 1000;

    private ProgressMonitor progressMonitor;
    private Timer timer;
    /**
     * One task instance is built in the constructor and reused by every configure run and every
     * timer tick.
     */
    private ClusterConfigurationTask task;

    private boolean isUpgrade = false;
    /**
     * Set when configuration starts, and shown in the completion message so the user can find the
     * import log.
     */
    private String logFile = "";

    private static final String CLUSTER_CONFIG_BORDER = "JPanelWasClusterConfig.clusterConfigTitle";
    private static final String WAS_ADMIN_DATABASE_BORDER = "JPanelWasClusterConfig.wasAdminDatabaseBorder";
    private static final String CLUSTER_CONFIG_INFO_CUE = "JPanelWasClusterConfig.clusterConfigInfoCue";
    private static final String CLUSTER_NAME = "JPanelWasClusterConfig.clusterName";
    private static final String CLUSTER_CONFIG_BUTTON = "JPanelWasClusterConfig.clusterConfigButton";
    private static final String CLUSTER_CONFIG_CUE = "JPanelWasClusterConfig.clusterConfigCue";

    private static final String MESSAGE_TITLE = "MESSAGE_TITLE";
    private static final String DATABASE_CONNECTION_SUCCESSFUL = "JPanelWasClusterConfig.databaseConnectionSuccessful";
    private final String DATA_REQUIRED_TEST_DB = "JPanelDatabaseConfig.DATA_REQUIRED_TEST_DB";
    private static final String CLUSTER_NAME_REQUIRED = "JPanelWasClusterConfig.clusterNameRequired";
    private static final String EXIT_CLUSTER_CONFIG = "JPanelWasClusterConfig.exitClusterConfig";
    private static final String NO_ITIM_DATABASE_PROPERTIES = "JPanelWasClusterConfig.noDatabaseProperties";

    private static final String FINISHED_CLUSTER_CONFIG_1 = "JPanelWasClusterConfig.finishedClusterConfig1";
    private static final String FINISHED_CLUSTER_CONFIG_2 = "JPanelWasClusterConfig.finishedClusterConfig2";

    /**
     * JPanelWasClusterConfig constructor.
     *
     * @param frame the instance of JFrame which holds the context holding this panel.
     */
    public JPanelWasClusterConfig(JFrame frame) {
        // Check if upgrading
        String strUpgrade = System.getProperty("IS_UPGRADE");

        // Any case of "TRUE" turns on upgrade mode; a missing property or any other value leaves
        // it off.
        if ((strUpgrade != null) && (strUpgrade.equalsIgnoreCase("TRUE"))) {
            isUpgrade = true;
        }
        this.frame = frame;
        setLayout(new BorderLayout());
        // The components are built here, before any listener can fire, because the button handlers
        // read these fields directly.
        add(createCenterPanel(), BorderLayout.CENTER);
        // The task is built with 2 in upgrade mode and 3 otherwise; its getLengthOfTask() later
        // sets the progress monitor's maximum.
        if (isUpgrade) {
            task = new ClusterConfigurationTask(2);
        } else {
            task = new ClusterConfigurationTask(3);
        }
        // Created but not started; jButtonConfig_actionPerformed starts it after the task is
        // launched.
        timer = new Timer(ONE_SECOND, new TimerListener());
    }

    /**
     * Stacks three parts: the cluster name block on top, the bordered database block with its Test
     * button below it, and the Configure/Cancel row at the bottom.
     */
    private JPanel createCenterPanel() {
        JPanel centerPanel = new JPanel();

        TitledBorder clusterBorder = BorderFactory.createTitledBorder(Config.getLabel(CLUSTER_CONFIG_BORDER));

        clusterBorder.setTitleColor(Color.gray);
        centerPanel.setBorder(clusterBorder);
        centerPanel.setLayout(new BorderLayout());

        JPanel centerTopPanel = new JPanel();
        centerTopPanel.setLayout(new BorderLayout());

        JPanel centerTop1Panel = new JPanel();
        centerTop1Panel.setLayout(new BorderLayout());
        centerTop1Panel.add(this.createClusterInformationPanel(), BorderLayout.CENTER);

        JPanel centerTop2Panel = new JPanel();
        TitledBorder databaseBorder = BorderFactory.createTitledBorder(Config.getLabel(WAS_ADMIN_DATABASE_BORDER));

        databaseBorder.setTitleColor(Color.gray);
        centerTop2Panel.setBorder(databaseBorder);
        centerTop2Panel.setLayout(new BorderLayout());
        centerTop2Panel.add(this.createDbDataPanel(), BorderLayout.CENTER);
        centerTop2Panel.add(this.createTestPanel(), BorderLayout.SOUTH);

        centerTopPanel.add(centerTop1Panel, BorderLayout.CENTER);
        centerTopPanel.add(centerTop2Panel, BorderLayout.SOUTH);
        centerPanel.add(centerTopPanel, BorderLayout.CENTER);

        JPanel centerBottomPanel = new JPanel();

        centerBottomPanel.add(this.createConfigPanel(), BorderLayout.CENTER);
        centerPanel.add(centerBottomPanel, BorderLayout.SOUTH);
        return centerPanel;
    }

    private JPanel createClusterInformationPanel() {
        JPanel panel = new JPanel();

        jLabelClusterCue = new JLabel(Config.getLabel(CLUSTER_CONFIG_INFO_CUE));
        jLabelClusterCue.setForeground(Color.red);
        jLabelClusterName = new JLabel(Config.getLabel(CLUSTER_NAME) + ":", SwingConstants.RIGHT);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        UIUtil.setInsets(gbc.insets, 3, 3, 10, 0);
        UIUtil.add(jLabelClusterName, panel, gbl, gbc, 0, 1, 1, 1);
        UIUtil.setInsets(gbc.insets, 3, 3, 10, 0);
        // weightx is raised only after the label column is added, so the columns added afterwards
        // take the extra width.
        gbc.weightx = 1;
        UIUtil.add(jLabelClusterCue, panel, gbl, gbc, 1, 0, 1, 1);
        UIUtil.add(jTextFieldClusterName, panel, gbl, gbc, 1, 1, 1, 1);

        return panel;
    }

    private JPanel createDbDataPanel() {
        JPanel panel = new JPanel();

        // Initialize components
        jLabelDatabaseName = new JLabel(Config.getLabel("OracleConfigDbDbNetServiceName") + ":",
                SwingConstants.RIGHT);
        jLabelAdminLogin = new JLabel(Config.getLabel("OracleConfigAdminId") + ":", SwingConstants.RIGHT);
        jLabelAdminPassword = new JLabel(Config.getLabel("OracleConfigAdminPassword") + ":",
                SwingConstants.RIGHT);

        // Define GridBag panel
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        panel.setLayout(gbl);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;

        UIUtil.setInsets(gbc.insets, 3, 3, 3, 3);
        UIUtil.add(jLabelDatabaseName, panel, gbl, gbc, 0, 1, 1, 1);
        UIUtil.add(jLabelAdminLogin, panel, gbl, gbc, 0, 2, 1, 1);
        UIUtil.add(jLabelAdminPassword, panel, gbl, gbc, 0, 3, 1, 1);
        UIUtil.setInsets(gbc.insets, 3, 3, 3, 3);
        // As in the cluster panel, only the field column gets horizontal weight, so the labels
        // keep their natural width.
        gbc.weightx = 1;
        UIUtil.add(jTextFieldDatabaseName, panel, gbl, gbc, 1, 1, 1, 1);
        UIUtil.add(jTextFieldSystemAdminLogin, panel, gbl, gbc, 1, 2, 1, 1);
        UIUtil.add(jPasswordSystemAdminPassword, panel, gbl, gbc, 1, 3, 1, 1);

        return panel;
    }

    private JPanel createTestPanel() {
        JPanel panel = new JPanel();

        // Initialize components
        jButtonTest = new JButton(
                new StringBuffer().append("  ").append(Config.getLabel("OracleConfigTest")).append("  ").toString());
        // The button text is padded with two spaces on each side, but the action command and
        // tooltip use the unpadded label.
        jButtonTest.setActionCommand(Config.getLabel("OracleConfigTest"));
        jButtonTest.setToolTipText(Config.getLabel("OracleConfigTest"));
        jButtonTest.setSize(100, 25);

        SymAction lSymAction = new SymAction();

        jButtonTest.addActionListener(lSymAction);

        panel.add(jButtonTest);

        return panel;
    }

    private JPanel createConfigPanel() {
        JPanel panel = new JPanel();

        // Initialize components
        jButtonConfig = new JButton(
                new StringBuffer().append("  ").append(Config.getLabel(CLUSTER_CONFIG_BUTTON)).append("  ").toString());
        jButtonConfig.setActionCommand(Config.getLabel(CLUSTER_CONFIG_BUTTON));
        jButtonConfig.setToolTipText(Config.getLabel(CLUSTER_CONFIG_BUTTON));
        jButtonConfig.setSize(100, 25);
        // Stays disabled until a test connection succeeds, so configuration cannot start with
        // untested database details.
        jButtonConfig.setEnabled(false);

        jButtonCancel = new JButton(Config.getLabel("OracleConfigCancel"));
        jButtonCancel.setActionCommand(Config.getLabel("OracleConfigCancel"));
        jButtonCancel.setToolTipText(Config.getLabel("OracleConfigCancel"));
        jButtonCancel.setSize(100, 25);

        SymAction lSymAction = new SymAction();

        jButtonConfig.addActionListener(lSymAction);
        jButtonCancel.addActionListener(lSymAction);

        panel.add(jButtonConfig);
        panel.add(jButtonCancel);

        return panel;
    }

    /**
     * Routes each click by comparing the event source with the button fields. Separate instances
     * are attached in createTestPanel and createConfigPanel, but they all dispatch the same way.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();

            if (object == jButtonTest)
                jButtonTest_actionPerformed(event);
            else if (object == jButtonConfig)
                jButtonConfig_actionPerformed(event);
            else if (object == jButtonCancel)
                jButtonCancel_actionPerformed(event);
        }
    }

    void jButtonCancel_actionPerformed(ActionEvent event) {
        String strMsg = Config.getMessage(EXIT_CLUSTER_CONFIG);
        int iChoice = JOptionPane.showOptionDialog(frame, strMsg, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                new ImageIcon(), null, null);

        // Only an explicit Yes ends the JVM; No or closing the dialog leaves the panel as it is.
        if (iChoice == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }

    void jButtonTest_actionPerformed(ActionEvent event) {
        // Checks the fields before the cursor or the cue change, so an early return leaves the UI
        // untouched.
        if (isMissingTestData()) {
            // 'Test Connection' requires database name, login and password
            String strMsg = Config.getErrorMessage(DATA_REQUIRED_TEST_DB);
            String strTitle = Config.getLabel(MESSAGE_TITLE);

            JOptionPane.showMessageDialog(frame, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        jLabelClusterCue.setText(Config.getLabel("OracleConfigTestDbConnection"));
        // The connection test below runs on the event thread, so the new cue text is painted right
        // away or it would not show until the test ends.
        paintImmediately(getLocation().x, getLocation().y, getSize().width, getSize().height);
        frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        String strDbName = jTextFieldDatabaseName.getText().trim();
        String strAdminLogin = jTextFieldSystemAdminLogin.getText().trim();
        String strAdminPwd = new String(jPasswordSystemAdminPassword.getPassword()).trim();

        try {
            try {
                // A failure to load the driver is only shown in a dialog; the connection attempt
                // below still runs.
                Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
            } catch (Throwable e) {
                String strTitle = Config.getLabel(MESSAGE_TITLE);

                JOptionPane.showMessageDialog(frame, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
            }

            String strDbAlialNetServiceName = "jdbc:db2:";
            // A database name of ADMINDB gives the URL jdbc:db2:ADMINDB.
            String url = new StringBuffer().append(strDbAlialNetServiceName).append(strDbName).toString();
            boolean bConnected = DBTester.databaseConnectionTest(url, "DB2".toUpperCase(),
                    "", strAdminLogin, strAdminPwd);

            if (bConnected) {
                String strMsg = Config.getMessage(DATABASE_CONNECTION_SUCCESSFUL);
                String strTitle = Config.getLabel(MESSAGE_TITLE);

                JOptionPane.showMessageDialog(frame, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
            } else {
                jLabelClusterCue.setText(Config.getLabel("OracleConfigInputDbInfoAndTestConnection"));
            }

            // After success, the tested fields and the Test button are locked so configuration
            // uses the same values. Focus moves to the cluster name if it is still blank,
            // otherwise to the configure button.
            if (bConnected) {
                jLabelDatabaseName.setEnabled(false);
                jLabelAdminLogin.setEnabled(false);
                jLabelAdminPassword.setEnabled(false);
                jTextFieldDatabaseName.setEnabled(false);
                jTextFieldSystemAdminLogin.setEnabled(false);
                jPasswordSystemAdminPassword.setEnabled(false);
                jButtonTest.setEnabled(false);
                jButtonConfig.setEnabled(true);
                if (jTextFieldClusterName.getText().trim().length() == 0) {
                    jTextFieldClusterName.requestFocus();
                } else {
                    jButtonConfig.requestFocus();
                }
            }
        } catch (Exception e) {
            String[] strArrayExceptionMsg = {e.getMessage()};
            String strTitle = Config.getLabel(MESSAGE_TITLE);
            JOptionPane.showMessageDialog(frame, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
        } finally {
            // Runs on success, failure and exception alike, so the wait cursor never outlives the
            // test.
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    void jButtonConfig_actionPerformed(ActionEvent event) {
        try {
            // The cue is painted immediately for the same reason as in the test handler: the work
            // that follows holds the event thread until the task is handed off.
            jLabelClusterCue.setText(Config.getLabel(CLUSTER_CONFIG_CUE));
            paintImmediately(getLocation().x, getLocation().y, getSize().width, getSize().height);
            frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            String strClusterName = jTextFieldClusterName.getText().trim();
            // The cluster name is checked here rather than at test time, because the test only
            // needs the database fields.
            if (strClusterName.length() == 0) {
                // Cluster name required
                String strMsg = Config.getErrorMessage(CLUSTER_NAME_REQUIRED);
                String strTitle = Config.getLabel(MESSAGE_TITLE);

                JOptionPane.showMessageDialog(frame, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
                jTextFieldClusterName.requestFocus();
                return;
            }
            // Progress runs from 0 to the task's length; the monitor only pops up if the work
            // still looks unfinished after two seconds.
            progressMonitor = new ProgressMonitor(frame, "", "", 0, task.getLengthOfTask());
            progressMonitor.setProgress(0);
            progressMonitor.setMillisToDecideToPopup(2 * ONE_SECOND);
            // Disabled so a second run cannot start while the task is active; TimerListener
            // re-enables it when the run ends or is cancelled.
            jButtonConfig.setEnabled(false);

            String serverGroupName = jTextFieldClusterName.getText().trim();
            String adminDBName = jTextFieldDatabaseName.getText().trim();
            String dbAdminUser = jTextFieldSystemAdminLogin.getText().trim();
            String dbAdminPassword = new String(jPasswordSystemAdminPassword.getPassword()).trim();
            String itimHome = System.getProperty(WasClusterConfigUtil.ITIM_HOME);
            String wasHome = System.getProperty(WasClusterConfigUtil.WAS_HOME);
            String jmsHome = System.getProperty(WasClusterConfigUtil.JMS_PACK_HOME);
            String db2Home = System.getProperty(WasClusterConfigUtil.DB2_HOME);
            // With WAS_HOME set to /opt/was on a Unix system, this gives
            // /opt/was/logs/cfgXmlImport.log.
            logFile = wasHome + File.separator + "logs" + File.separator + "cfgXmlImport.log";
            String dbName = "enroledb";
            String dbUser = "enrole";
            String dbPassword = "enrole";
            try {
                // The server, user and password all come from the enrole.database properties
                // through the PropertiesManager singleton. An IOException shows a message and
                // returns before the task is configured or started.
                dbName = PropertiesManager.gInstance().getProperty("enrole.database",
                        "database.db.server");
                dbUser = PropertiesManager.gInstance().getProperty("enrole.database",
                        "database.db.user");
                dbPassword = PropertiesManager.gInstance().getProperty("enrole.database",
                        "database.db.password");
            } catch (IOException e) {
                String strMsg = Config.getErrorMessage(NO_ITIM_DATABASE_PROPERTIES);
                String strTitle = Config.getLabel(MESSAGE_TITLE);
                JOptionPane.showMessageDialog(frame, strMsg, strTitle, JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // setConfigInfo must come before go(), and the timer starts last, so its first tick
            // polls a task that already has its inputs and is running.
            task.setConfigInfo(serverGroupName, adminDBName, dbAdminUser, dbAdminPassword, isUpgrade, itimHome,
                    wasHome, jmsHome, db2Home, dbName, dbUser, dbPassword);
            task.go();
            timer.start();
        } catch (Exception e) {
            String[] strArrayExceptionMsg = {e.getMessage()};
            String strTitle = Config.getLabel(MESSAGE_TITLE);

            JOptionPane.showMessageDialog(frame, e, strTitle, JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Checks the database name, login and password in that order, trimming each. It puts focus on
     * the first blank one and returns true; returns false when all three hold text.
     */
    private boolean isMissingTestData() {
        boolean bRet = false;
        String strDbName = jTextFieldDatabaseName.getText().trim();
        String strAdminLogin = jTextFieldSystemAdminLogin.getText().trim();
        String strAdminPwd = new String(jPasswordSystemAdminPassword.getPassword()).trim();

        // Check for missing data
        if (strDbName.length() == 0 || strAdminLogin.length() == 0 || strAdminPwd.length() == 0) {
            if (!bSystemConnected && (strDbName.length() == 0)) {
                jTextFieldDatabaseName.requestFocus();
                bRet = true;
            } else if (!bSystemConnected && (strAdminLogin.length() == 0)) {
                jTextFieldSystemAdminLogin.requestFocus();
                bRet = true;
            } else if (!bSystemConnected && (strAdminPwd.length() == 0)) {
                jPasswordSystemAdminPassword.requestFocus();
                bRet = true;
            }
        }
        return bRet;
    }

    class TimerListener implements ActionListener {
        /*
         * (non-Javadoc)
         *
         * @see
         * java.awt.event.ActionListener#actionPerformed(java
         * .awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent evt) {
            // Checked on every one-second tick; either a user cancel or task completion ends
            // polling.
            if (progressMonitor.isCanceled() || task.done()) {
                // Teardown happens in both cases: the monitor closes, the task is stopped, a beep
                // sounds, the timer stops and the configure button is enabled again.
                progressMonitor.close();
                task.stop();
                Toolkit.getDefaultToolkit().beep();
                timer.stop();
                jButtonConfig.setEnabled(true);

                // Only a finished task shows the log path and exits. After a cancel the panel
                // stays open, so the user can run configuration again.
                if (task.done()) {
                    String strMsg1 = Config.getMessage(FINISHED_CLUSTER_CONFIG_1);
                    String strMsg2 = Config.getMessage(FINISHED_CLUSTER_CONFIG_2);
                    String strTitle = Config.getLabel(MESSAGE_TITLE);

                    // The message is the first text, the log file path and the second text, joined
                    // by single spaces.
                    JOptionPane.showMessageDialog(frame,
                            new StringBuffer().append(strMsg1).append(" ").append(logFile).append(" ").append(strMsg2)
                                    .toString(),
                            strTitle, JOptionPane.INFORMATION_MESSAGE);
                    System.exit(0);
                }
            } else {
                // While the task runs, each tick copies its current message and position into the
                // monitor.
                progressMonitor.setNote(task.getMessage());
                progressMonitor.setProgress(task.getCurrent());
            }
        }
    }
}
