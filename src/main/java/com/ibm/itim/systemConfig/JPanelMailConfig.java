/*
 * Builds a Swing panel for the mail settings: a base URL, a sender address and a mail host, with
 * right-aligned labels in one column and text fields in the next. setUiDefaultData reads the three
 * values from the enRoleMail.properties section of a SystemConfigProperty into the fields. Before
 * that, it rewrites a localhost host in the base URL to the local IP address. getUiData writes the
 * trimmed field text back to the same keys. validateEntries checks the fields one at a time and
 * stops at the first failure, and typing in any field flags the whole configuration as modified
 * through SystemConfig.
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

//----------------------------------------------------------------------
public class JPanelMailConfig extends JPanel
{
	private JFrame		frame;
	private JTextField	JTextFieldMailBaseUrl	= new JTextField();
	private JTextField	JTextFieldSendMailFrom	= new JTextField();
	private JTextField	JTextFieldHostHost	= new JTextField();

	/**
	 * One listener instance is shared by all three text fields; keyTyped tells them apart by
	 * comparing the event source.
	 */
	private SymKey	lSymKey				= new SymKey();
	private String	strOldMailProtocolClass	= new String();
	private String	strNewMailProtocolClass	= new String();

	//business logic variables
	private boolean bMailSmtp=false;

	//----------------------------------------------------------------------
	public JPanelMailConfig(JFrame frameIn, boolean bMailSmtpIn)
	{
		frame = frameIn;

		bMailSmtp=bMailSmtpIn;

		//----------------------------------------------------------------
		// View Display Data Configuration
		//----------------------------------------------------------------
		JLabel	JLabelWebServerInfo	= new JLabel(Config.getLabel("SystemConfigMailWebServerInfo") + ":", JLabel.RIGHT);
		JLabelWebServerInfo.setForeground(Color.blue);
		JLabel JLabelMailBaseUrl = new JLabel(Config.getLabel("SystemConfigMailBaseUrl") + ":", JLabel.RIGHT);
		JLabel	JLabelMailMailInfo	= new JLabel(Config.getLabel("SystemConfigMailMailInfo") + ":", JLabel.RIGHT);
		JLabelMailMailInfo.setForeground(Color.blue);
		JLabel JLabelSendMailFrom = new JLabel(Config.getLabel("SystemConfigMailMailFrom") + ":", JLabel.RIGHT);
		JLabel JLabelMailHostInfo = new JLabel(Config.getLabel("SystemConfigMailHostInfo") + ":", JLabel.RIGHT);
		JLabelMailHostInfo.setForeground(Color.blue);

		JLabel	JLabelHostHost	= new JLabel(Config.getLabel("SystemConfigMailHostHost") + ":", JLabel.RIGHT);

		GridBagLayout		gbl		= new GridBagLayout();
		GridBagConstraints	gbc		= new GridBagConstraints();
		int					y		= 0;
		this.setLayout(gbl);

		//----------------------------------------------------------------
		// Display labels
		//----------------------------------------------------------------
		gbc.anchor	= GridBagConstraints.WEST;
		gbc.fill	= GridBagConstraints.BOTH;
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 0);
		// Labels fill rows 0 to 5. Rows 0, 2 and 4 are the blue section headings and have no text
		// field beside them.
		y	= 0;
		UIUtil.add(JLabelWebServerInfo, this, gbl, gbc, 0, y++, 1, 1);
		UIUtil.add(JLabelMailBaseUrl, this, gbl, gbc, 0, y++, 1, 1);
		UIUtil.add(JLabelMailMailInfo, this, gbl, gbc, 0, y++, 1, 1);
		UIUtil.add(JLabelSendMailFrom, this, gbl, gbc, 0, y++, 1, 1);
		UIUtil.add(JLabelMailHostInfo, this, gbl, gbc, 0, y++, 1, 1);
		UIUtil.add(JLabelHostHost, this, gbl, gbc, 0, y++, 1, 1);

		//----------------------------------------------------------------
		// Display text boxes
		//----------------------------------------------------------------
		UIUtil.setInsets(gbc.insets, 5, 5, 0, 5);
		// Starting at 1 and adding the extra y++ after each field puts the fields in rows 1, 3 and
		// 5, so each sits beside its own label and the heading rows are skipped.
		y			= 1;
		// Only the field column gets horizontal weight, so it takes all extra width when the panel
		// is widened; the labels keep the default weight of 0.
		gbc.weightx	= 1.0;
		UIUtil.add(JTextFieldMailBaseUrl, this, gbl, gbc, 1, y++, 1, 1);
		y++;
		UIUtil.add(JTextFieldSendMailFrom, this, gbl, gbc, 1, y++, 1, 1);
		y++;
		UIUtil.add(JTextFieldHostHost, this, gbl, gbc, 1, y++, 1, 1);
		JTextFieldMailBaseUrl.addKeyListener(lSymKey);
		JTextFieldSendMailFrom.addKeyListener(lSymKey);
		JTextFieldHostHost.addKeyListener(lSymKey);
	}

	//----------------------------------------------------------------------
	// Marks the configuration as modified when a field is edited
	//----------------------------------------------------------------------
	class SymKey implements KeyListener {
		public void keyPressed(KeyEvent e)
		{
		}

		public void keyReleased(KeyEvent e)
		{
		}

		/**
		 * The source is compared by reference to the three fields. Any typed key raises the global
		 * modified flag, even one that leaves the text unchanged.
		 */
		public void keyTyped(KeyEvent event)
		{
			Object	object	= event.getSource();

			if
			(
			 (object == JTextFieldMailBaseUrl) ||
			 (object == JTextFieldSendMailFrom) ||
			 (object == JTextFieldHostHost)
			)
			{
				SystemConfig.setPropertyModified(true);
			}
		} // public void keyTyped(KeyEvent event)
	}

	//----------------------------------------------------------------------
	public boolean validateEntries(SystemConfigProperty propertiesData, JTabbedPane JTabbedPaneSystem, int iTabIndex)
	{
		// Each check runs only if the ones before it passed. The order (base URL, host, sender)
		// therefore decides which field's problem is reported first.
		boolean	bRet	= true;

		bRet	= propertiesData.validateEntry(JTabbedPaneSystem, iTabIndex, false, Config.getLabel("SystemConfigMailBaseUrl"), JTextFieldMailBaseUrl, -1, -1);

		if (bRet)
			bRet	= propertiesData.validateEntry(JTabbedPaneSystem, iTabIndex, false, Config.getLabel("SystemConfigMailHostHost"), JTextFieldHostHost, -1, -1);

		if (bRet)
			bRet	= propertiesData.validateEntry(JTabbedPaneSystem, iTabIndex, false, Config.getLabel("SystemConfigMailMailFrom"), JTextFieldSendMailFrom, -1, -1);

		return(bRet);
	}

	//----------------------------------------------------------------------
	public void getUiData(SystemConfigProperty propertiesData)
	{
		String strProperty = JTextFieldMailBaseUrl.getText().trim();
		propertiesData.setProperty("enRoleMail.properties","mail.baseurl",strProperty);

		// The text is trimmed before the space test, so leading or trailing blanks alone never
		// cause quoting. For example, Mail Admin becomes "Mail Admin"; an already quoted value, or
		// one with no space, is stored unchanged.
		strProperty = JTextFieldSendMailFrom.getText().trim();
		//Add quotes if space characters are present and the value is not already quoted, so the mail configuration recognizes the space as part of the "from" field
		if (strProperty.indexOf(" ") >= 0 && !(strProperty.startsWith("\"") && strProperty.endsWith("\"")))
		{
			strProperty = "\"" + strProperty + "\"";
		}
		propertiesData.setProperty("enRoleMail.properties","mail.from",strProperty);

		strOldMailProtocolClass = strNewMailProtocolClass;
		strProperty = JTextFieldHostHost.getText().trim();
		propertiesData.setProperty("enRoleMail.properties","mail.host",strProperty);
	}

	//----------------------------------------------------------------------
	public void setUiDefaultData(SystemConfigProperty propertiesData)
	{
		String strProperty;

		String strEnroleInstallDir 	= System.getProperty("ENROLE_INSTALL");

		strProperty = propertiesData.getProperty("enRoleMail.properties","mail.baseurl");


		String protocol = "";
		String port ="";
		String hostAddress="";
		StringTokenizer baseURLToken=new StringTokenizer(strProperty, ":");
		int iTokenCount=baseURLToken.countTokens();

		if (baseURLToken.hasMoreTokens() )
			protocol=baseURLToken.nextToken();
		// substring(2) strips the leading // that follows the protocol's colon, leaving localhost.
		if (baseURLToken.hasMoreTokens() )
			hostAddress=baseURLToken.nextToken().substring(2);
		if (baseURLToken.hasMoreTokens() )
			port=baseURLToken.nextToken();

		System.out.println("Mail base URL protocol: "+protocol);
		System.out.println("Mail base URL port: "+port);
		System.out.println("Mail base URL host: "+hostAddress);

		//replace localhost in the base URL with the local host ip address
		if (hostAddress.equalsIgnoreCase("localhost"))
		{
			//get the local host ip address
			if (SystemConfig.getLocalHostIpAddress()!=null)
			{
				hostAddress=SystemConfig.getLocalHostIpAddress().getHostAddress();

				strProperty = protocol+"://"+hostAddress;
				if (port!= null && port.length()>0)
				{
					strProperty += ":"+port;
				}
				propertiesData.setProperty("enRoleMail.properties","mail.baseurl",strProperty);
			}
		}

		// strProperty holds either the base URL as read or its localhost-rewritten form.
		JTextFieldMailBaseUrl.setText(strProperty);

		strProperty = propertiesData.getProperty("enRoleMail.properties","mail.from");
		JTextFieldSendMailFrom.setText(strProperty);

		strProperty = propertiesData.getProperty("enRoleMail.properties","mail.host");
		JTextFieldHostHost.setText(strProperty);
	}

	//----------------------------------------------------------------------
	public void disableUi()
	{
		// The fields are only disabled. Their values stay in place and can still be read by
		// getUiData.
		JTextFieldMailBaseUrl.setEnabled(false);
		JTextFieldSendMailFrom.setEnabled(false);
		JTextFieldHostHost.setEnabled(false);
	}
} // class JPanelMailConfig extends JPanel
