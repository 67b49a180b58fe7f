/*
 * A modal login dialog that collects a user name and password and checks them with
 * DeltaSynchronize.authenticateUser before closing. The constructor only stores the message
 * bundle. open() builds the absolutely positioned widgets, wires LoginAction to the login button
 * and CancelAction to the cancel button, then shows the dialog and blocks the caller until it is
 * disposed. LoginAction copies the typed text into m_user and m_password, which getUser and
 * getPassword read back afterwards. A failed check shows an error box and leaves the dialog open
 * for another try.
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;

public class LoginUI extends JDialog {
	private String m_user = null;
	private String m_password = null;
	private JPanel contentPanel;
	private JLabel userL;
	private JTextField userT;
	private JLabel passwordL;
	private JPasswordField passwordT;
	private JButton loginB;
	private JButton cancelB;
	private I18NMessage adhoclabels = null;

	private static final String USER_LABEL = "userLabel";
	private static final String PASSWORD_LABEL = "passwordLabel";
	private static final String ENTER_USER_LABEL = "enterUser";
	private static final String ENTER_PASSWORD_LABEL = "enterPassword";
	private static final String USER_NOTEXIST_LABEL = "userNotExist";
	private static final String LOGIN_ERROR_LABEL = "loginError";
	private static final String AUTH_SUCCESS_LABEL = "authenticationSuccess";
	private static final String AUTH_ERROR_LABEL = "authError";

	private static final String LOGIN_LABEL = "login";
	private static final String CANCEL_LABEL = "cancel";
	private static final String LOGIN_BUTTON_LABEL = "loginButton";
	private static final String CANCEL_BUTTON_LABEL = "cancelButton";

	/**
	 * Returns "" rather than null when nothing was stored, so open() and callers can use the value
	 * directly; after a cancel it still holds whatever the last login attempt stored.
	 */
	public String getUser() {
		if (m_user == null) {
			return "";
		} else {
			return m_user;
		}
	}

	public String getPassword() {
		if (m_password == null) {
			return "";
		} else {
			return m_password;
		}
	}

	/**
	 * A null owner frame with modal set to true makes setVisible in open() block its caller until
	 * the dialog is disposed; no widgets exist yet, so open() must run before the fields are
	 * touched.
	 */
	public LoginUI(I18NMessage adhoclabels) {
		super((java.awt.Frame) null, true);
		this.adhoclabels = adhoclabels;
	}

	public void open() {

		contentPanel = new JPanel();
		userL = new JLabel(adhoclabels.getMessage(USER_LABEL));
		// Pre-fills the fields from any earlier attempt, so reopening the dialog shows the last
		// values entered.
		userT = new JTextField(getUser());
		passwordL = new JLabel(adhoclabels.getMessage(PASSWORD_LABEL));
		passwordT = new JPasswordField(getPassword());
		loginB = new JButton();
		cancelB = new JButton();

		contentPanel.setPreferredSize(new java.awt.Dimension(300, 282));
		contentPanel.setSize(300, 282);
		// With a null layout every child needs explicit bounds; the preferred sizes set below do
		// not decide placement.
		contentPanel.setLayout(null);

		userL.setPreferredSize(new java.awt.Dimension(96, 20));
		contentPanel.add(userL);
		userL.setBounds(6, 24, 96, 20);

		userT.setPreferredSize(new java.awt.Dimension(176, 20));
		contentPanel.add(userT);
		userT.setBounds(106, 24, 176, 20);

		passwordL.setPreferredSize(new java.awt.Dimension(96, 20));
		contentPanel.add(passwordL);
		passwordL.setBounds(6, 46, 96, 20);

		passwordT.setPreferredSize(new java.awt.Dimension(176, 20));
		contentPanel.add(passwordT);
		passwordT.setBounds(106, 46, 176, 20);

		loginB.setText(adhoclabels.getMessage(LOGIN_LABEL));
		// The same dialog is passed both as the LoginUI whose fields the action reads and as the
		// parent used for message boxes and disposal.
		loginB.addActionListener(new LoginAction(this, adhoclabels.getMessage(LOGIN_BUTTON_LABEL), this, adhoclabels));
		loginB.setPreferredSize(new java.awt.Dimension(106, 20));
		loginB.setMargin(new java.awt.Insets(2, 2, 2, 2));
		contentPanel.add(loginB);
		loginB.setBounds(46, 90, 106, 20);

		cancelB.setText(adhoclabels.getMessage(CANCEL_LABEL));
		cancelB.addActionListener(new CancelAction(this, adhoclabels.getMessage(CANCEL_BUTTON_LABEL), this));
		cancelB.setPreferredSize(new java.awt.Dimension(106, 20));
		cancelB.setMargin(new java.awt.Insets(2, 2, 2, 2));
		contentPanel.add(cancelB);
		cancelB.setBounds(176, 90, 106, 20);

		// The dialog is 150 pixels high, less than the 282-pixel panel, but the field rows at y 24
		// and 46 and the buttons at y 90 to 110 all fit inside it.
		setSize(300, 150);
		this.setContentPane(contentPanel);
		JRootPane rootPane = getRootPane();
		// Pressing Enter while the dialog is focused triggers the login action.
		rootPane.setDefaultButton(loginB);
		// Blocks here until a successful login or a cancel disposes the dialog.
		this.setVisible(true);
	}

	/**
	 * Loads a class by name, converting the checked ClassNotFoundException to
	 * an unchecked NoClassDefFoundError.
	 * 
	 * @param className
	 *            The name of a class to be loaded via Class.forName
	 * 
	 * @throws NoClassDefFoundError
	 *             Indicating that a requested resource was not found
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static class LoginAction extends AbstractAction {
		JDialog parent;
		/**
		 * Both the class name and the logger come from loading the nested class by its binary
		 * name, with the $ separator.
		 */
		private String CLASS_NAME = loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.LoginUI$LoginAction").getName();
		private PDLogger traceLogger = JLogUtil.getTraceLogger(loadClass("com.ibm.itim.adhocreport.changelog.DeltaSynchronizer.LoginUI$LoginAction"));

		private I18NMessage adhoclabels = null;
		private final LoginUI loginUI;

		public LoginAction(LoginUI loginUI, String text, JDialog parent, I18NMessage adhoclabels) {
			super(text);
			this.loginUI = loginUI;
			this.parent = parent;
			this.adhoclabels = adhoclabels;
		}

		public void actionPerformed(ActionEvent e) {
			String thisMethod = "actionPerformed";
			// The values are stored on the dialog before any check, so a failed attempt still
			// leaves them readable through getUser and getPassword.
			loginUI.m_user = loginUI.userT.getText();
			loginUI.m_password = new String(loginUI.passwordT.getPassword());

			// An empty user name stops here with an error box, and the dialog stays open.
			if (loginUI.m_user == null || loginUI.m_user.length() == 0) {
				JOptionPane.showMessageDialog(parent, adhoclabels.getMessage(ENTER_USER_LABEL), adhoclabels.getMessage(LOGIN_ERROR_LABEL), JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (loginUI.m_user == null || loginUI.m_password.length() == 0) {
				JOptionPane.showMessageDialog(parent, adhoclabels.getMessage(ENTER_PASSWORD_LABEL), adhoclabels.getMessage(LOGIN_ERROR_LABEL), JOptionPane.ERROR_MESSAGE);
				return;
			}

			try {
				// A false result means the credentials were rejected. Any exception from the check
				// is shown as an authentication error and logged instead, and in both cases the
				// dialog stays open.
				if (!DeltaSynchronize.authenticateUser(loginUI.m_user, loginUI.m_password)) {
					JOptionPane.showMessageDialog(parent, adhoclabels.getMessage(USER_NOTEXIST_LABEL), adhoclabels.getMessage(LOGIN_ERROR_LABEL), JOptionPane.ERROR_MESSAGE);
					return;
				}
				String authSuccess = adhoclabels.getMessage(AUTH_SUCCESS_LABEL);
				System.out.println(authSuccess);
				// Only a successful check closes the dialog, which releases the call blocked in
				// open().
				parent.dispose();

			} catch (Exception ex) {
				JOptionPane.showMessageDialog(parent, adhoclabels.getMessage(AUTH_ERROR_LABEL), adhoclabels.getMessage(LOGIN_ERROR_LABEL), JOptionPane.ERROR_MESSAGE);
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ex, ex.getMessage());
				StandardExceptionParameters.logException(CLASS_NAME, thisMethod, ex);
			}
		}
	}

	static class CancelAction extends AbstractAction implements FocusListener {
		JDialog parent;
		private final LoginUI loginUI;

		public CancelAction(LoginUI loginUI, String text, JDialog parent) {
			super(text);
			this.loginUI = loginUI;
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent e) {
			// Closing on cancel leaves m_user and m_password unchanged, so getUser returns the
			// last attempt's value, or "" if there was none.
			parent.dispose();
		}

		public void focusGained(FocusEvent e) {
			parent.getRootPane().setDefaultButton(loginUI.cancelB);
		}

		public void focusLost(FocusEvent e) {
			parent.getRootPane().setDefaultButton(loginUI.loginB);

		}
	}

}
