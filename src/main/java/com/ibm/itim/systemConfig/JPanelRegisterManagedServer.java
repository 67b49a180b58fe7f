/*
 * Lets an administrator list, add, edit and remove the managed servers of the WebLogic cluster
 * defined in a domain's config.xml, write the result back, and produce startup and service scripts
 * for them. The frame fills its table from config.xml through loadServerInfos. The nested
 * ServerInfoDialog checks one row's name, address and ports against the rows already present
 * before calling addServer or updateServer. On Save, save() matches config.xml to the rows by
 * creating, updating and removing servers and rebuilding the cluster address. For servers whose
 * address is this machine it then writes scripts, installs Windows services, adds listen-port
 * properties and, during an install run, sets the logging instance name. When the IS_SILENT
 * property is true, the constructor builds no window: it reads the rows from a response file, runs
 * save() and exits with status 0 or 1.
 */
package com.ibm.itim.systemConfig;

import com.ibm.itim.common.formModel.constraints.IPV4;
import com.ibm.itim.common.formModel.constraints.IPV6;
import com.ibm.itim.systemConfig.weblogic.Domain;
import com.ibm.itim.systemConfig.weblogic.SSL;
import com.ibm.itim.systemConfig.weblogic.Server;
import com.ibm.itim.systemConfig.weblogic.WeblogicComponent;
import com.ibm.itim.systemConfig.weblogic.WeblogicConfig;
import com.ibm.itim.systemConfig.weblogic.WeblogicConfigUtil;
import com.ibm.itim.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The frame is the table view of managed servers. In silent mode it is constructed but never laid
 * out or shown, because the constructor exits the JVM first.
 */
public class JPanelRegisterManagedServer extends JFrame
{
	/*Define constants*/
	private static String SERVER_NAME = "SERVER_NAME";
	private static String LISTENING_ADDRESS = "LISTENING_ADDRESS";
	private static String PORT = "PORT";
	private static String SSL_PORT = "SSL_PORT";
	private static String ADD = "ADD";
	private static String EDIT = "EDIT";
	private static String REMOVE = "REMOVE";
	private static String SAVE = "SAVE";
	private static String CANCEL = "CANCEL";
	private static String UPDATE = "UPDATE";

	/**
	 * Keys resolved through Config.getLabel or Config.getErrorMessage when a label or message is
	 * displayed.
	 */
	private static final String REGISTER_MANAGED_SERVER_APP_TITLE = "JPanelRegisterManagedServer.REGISTER_MANAGED_SERVER_APP_TITLE";
	private static String EDIT_SERVER_INFO_TITLE    = "JPanelRegisterManagedServer.EDIT_SERVER_INFO_TITLE";
	private static String ERROR_MSG = "JPanelLdapConfig.ERROR";
	private static String MSG_MISSING_SERVER_NAME = "MSG_MISSING_SERVER_NAME";
	private static String MSG_SAME_AS_ADMIN_SERVER_NAME = "MSG_SAME_AS_ADMIN_SERVER_NAME";
	private static String MSG_MISSING_LISTENING_ADDRESS = "MSG_MISSING_LISTENING_ADDRESS";
	private static String MSG_INVALID_LISTENING_ADDRESS = "MSG_INVALID_LISTENING_ADDRESS";
	private static String MSG_MISSING_PORT = "MSG_MISSING_PORT";
	private static String MSG_MISSING_SSL_PORT = "MSG_MISSING_SSL_PORT";
	private static String MSG_INVALID_PORT = "MSG_INVALID_PORT";
	private static String MSG_INVALID_SSL_PORT = "MSG_INVALID_SSL_PORT";
	private static String MSG_SELECT_ROW = "MSG_SELECT_ROW";
	private static String MSG_WANT_TO_EXIT = "MSG_WANT_TO_EXIT";
	private static String MSG_PORT_SAME_AS_SSL_PORT = "MSG_PORT_SAME_AS_SSL_PORT";
	private static String MSG_DUPLICATE_SERVER_NAME  = "MSG_DUPLICATE_SERVER_NAME";
	private static String MSG_DUPLICATE_PORT  = "MSG_DUPLICATE_PORT";
	private static String MSG_DUPLICATE_SSL_PORT  = "MSG_DUPLICATE_SSL_PORT";
	private static final String MESSAGE_TITLE = "MESSAGE_TITLE";

	/**
	 * Attribute names read from and written to WebLogic Server, SSL and Cluster elements.
	 * ListenPort is used for both the plain port on the Server element and the SSL port on its SSL
	 * child.
	 */
	private static final String LISTEN_ADDRESS_ATTR = "ListenAddress";
	private static final String LISTEN_PORT_ATTR = "ListenPort";
	private static final String CLUSTER_ADDRESS_ATTR = "ClusterAddress";

	/**
	 * The two XML templates and config.xml are resolved under domainHome. The script templates and
	 * the logging properties file are resolved under itimHome.
	 */
	private static final String CONFIG_XML = "config.xml";
	private static final String MANAGED_SERVER_CONFIG_XML = "managedServerConfig.xml";
	private static final String MANAGED_SERVER_WITH_SHARED_QUEUES_CONFIG_XML = "managedServerConfigWithSharedQueues.xml";
	private static final String MANAGED_STARTUP_TEMPLATE_CMD = "managedTemplate.cmd";
	private static final String MANAGED_STARTUP_TEMPLATE_SH = "managedTemplate.sh";
	private static final String INSTALL_MANAGED_SERVICE_TEMPLATE_CMD = "installManagedServiceTemplate.cmd";
	private static final String UNINSTALL_MANAGED_SERVICE_TEMPLATE_CMD = "uninstallManagedServiceTemplate.cmd";
	private static final String LOGGING_PROPERTIES = "enRoleLogging.properties";
	private static final String ADMIN_URL_PREFIX = "http://localhost:";

	/**
	 * Per-server keys in enRole.properties take the form enrole.cluster.<serverName>.listenPort.
	 * New keys are inserted after the line that mentions enrole.system.listenPort.
	 */
	private static final String PROPERTY_PREFIX = "enrole.cluster";
	private static final String PROPERTY_SYSTEM_LISTEN_PORT = "enrole.system.listenPort";

	/**
	 * Response-file keys are this prefix plus names such as server.name(s), each holding a
	 * comma-separated list.
	 */
	private static final String CLUSTER_CONFIG_RESPONSE_PREFIX="clusterConfigResponse.";
	
	/**
	 * A value of YES (any case) marks an install run. In that case every local server gets scripts
	 * and the logging property is rewritten; null or any other value means an add-servers run.
	 */
	private String isInstall = System.getProperty("IS_INSTALL");
	/**
	 * Compared with the entered server name in validateInputs, so a managed server cannot take the
	 * admin server's name.
	 */
	private String adminServerName = System.getProperty("ADMIN_SERVER_NAME");

	/*Define components*/
	JTable serverTable;
	/**
	 * Every row read and write goes through this model. Columns are fixed as 0 name, 1 listen
	 * address, 2 port and 3 SSL port, and getRowData and updateServer rely on that order.
	 */
	DefaultTableModel serverTableModel;
	JButton bAdd;
	JButton bEdit;
	JButton bRemove;
	JButton bSave;
	JButton bCancel;

	/**
	 * A single dialog instance is reused for every Add and Edit. showDialog resets its fields each
	 * time.
	 */
	ServerInfoDialog dialog;
	String itimHome = null;
	String domainHome = null;
	boolean isSilent = false;
	String responseFile = null;

	/*Constructor*/
	public JPanelRegisterManagedServer(String itimHome, String domainHome)
	{
		// Returning null for every cell editor makes the table read-only, so rows change only
		// through the dialog and its validation.
		serverTable =  new JTable(){  
			public TableCellEditor getCellEditor(int row, int column)  
			{
				return null;
			}
		};

		serverTableModel = (DefaultTableModel)serverTable.getModel();

		dialog = new ServerInfoDialog(this);
		this.itimHome = itimHome;
		this.domainHome = domainHome;

		// Boolean parsing of a string yields true only for "true" in any case. Any other text,
		// such as "yes", leaves silent mode off.
		String strIsSilent = System.getProperty("IS_SILENT");
		if (strIsSilent!=null && strIsSilent.length()>0)
			this.isSilent = new Boolean(strIsSilent).booleanValue();
		
		// The silent path runs save() before any column, button or listener exists. System.exit
		// ends the JVM, so nothing below this block executes. getServerInfos reads the response
		// file because isSilent is now set.
		if (isSilent)
		{
			this.responseFile = System.getProperty("RESPONSE_FILE");
			if (save())
				System.exit(0);
			else
				System.exit(1);
		}

		// Columns must be added in this order to match the indexes used by getRowData,
		// updateServer and save.
		serverTableModel.addColumn(Config.getLabel(SERVER_NAME));
		serverTableModel.addColumn(Config.getLabel(LISTENING_ADDRESS));
		serverTableModel.addColumn(Config.getLabel(PORT));
		serverTableModel.addColumn(Config.getLabel(SSL_PORT));

		JScrollPane tablePane = new JScrollPane(serverTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		serverTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		serverTable.getTableHeader().setReorderingAllowed(false);
		serverTable.setCellEditor(null);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tablePane, BorderLayout.CENTER);

		bAdd = new JButton(Config.getLabel(ADD));
		bAdd.setActionCommand(ADD);
		bEdit = new JButton(Config.getLabel(EDIT));
		bEdit.setActionCommand(EDIT);
		bRemove = new JButton(Config.getLabel(REMOVE));
		bRemove.setActionCommand(REMOVE);

		JPanel topPanel = new JPanel();
		topPanel.add(bAdd);
		topPanel.add(bEdit);
		topPanel.add(bRemove);

		getContentPane().add(topPanel, BorderLayout.NORTH);

		bSave = new JButton(Config.getLabel(SAVE));
		bSave.setActionCommand(SAVE);
		bCancel = new JButton(Config.getLabel(CANCEL));
		bCancel.setActionCommand(CANCEL);

		JPanel bottomPanel = new JPanel();
		bottomPanel.add(bSave);
		bottomPanel.add(bCancel);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);

		this.setSize(400, 400);
		this.setTitle(Config.getLabel(REGISTER_MANAGED_SERVER_APP_TITLE));

		// Rows are loaded only after the columns exist. If loading fails, a message is shown and
		// the window still opens with whatever rows were added before the failure.
		loadServerInfos();

		// The centre point is computed after setSize, so it uses the final 400 by 400 size.
		setLocation(UIUtil.getCenterPointOnScreen(this));
		this.show();

		ButtonListener buttonListener = new ButtonListener();
		bAdd.addActionListener(buttonListener);
		bEdit.addActionListener(buttonListener);
		bRemove.addActionListener(buttonListener);
		bSave.addActionListener(buttonListener);
		bCancel.addActionListener(buttonListener);
	}

	/*public functions*/
	public void addServer(String serverName, String listeningAddress, String port, String sslPort)
	{
		Vector vInfo = new Vector();
		vInfo.add(serverName);
		vInfo.add(listeningAddress);
		vInfo.add(port);
		vInfo.add(sslPort);

		serverTableModel.addRow(vInfo);
	}

	/**
	 * Overwrites the currently selected row. This relies on the selection not changing while the
	 * dialog is open; the Edit button opens the dialog only when a row is selected.
	 */
	public void updateServer(String serverName, String listeningAddress, String port, String sslPort)
	{
		int row = serverTable.getSelectedRow();
		serverTableModel.setValueAt(serverName,row,0);
		serverTableModel.setValueAt(listeningAddress,row,1);
		serverTableModel.setValueAt(port,row,2);
		serverTableModel.setValueAt(sslPort,row,3);
	}

	/**
	 * Removes the selected row. ButtonListener checks that the selection is not -1 before calling
	 * this.
	 */
	public void removeSelectedServer()
	{
		serverTableModel.removeRow(serverTable.getSelectedRow());
	}

	public Vector getSelectedRowData()
	{
		return getRowData(serverTable.getSelectedRow());
	}

	/**
	 * Returns a new four-element Vector in column order. This is the same shape as each element of
	 * getServerInfosFromResponseFile, so callers treat both sources alike.
	 */
	public Vector getRowData(int row)
	{
		String serverName = (String)serverTableModel.getValueAt(row,0);
		String listeningAddress = (String)serverTableModel.getValueAt(row,1);
		String port = (String)serverTableModel.getValueAt(row,2);
		String sslPort = (String)serverTableModel.getValueAt(row,3);

		Vector v = new Vector();
		v.add(serverName);
		v.add(listeningAddress);
		v.add(port);
		v.add(sslPort);
		return v;
	}

	/**
	 * The source is chosen by isSilent. In table mode each call builds a fresh snapshot of all
	 * rows, so later table changes do not affect a collection already returned.
	 */
	public Collection getServerInfos()
	{
		if (this.isSilent)
			return getServerInfosFromResponseFile();
		else
		{
			Vector servers = new Vector();
			for(int i = 0; i < serverTableModel.getRowCount(); i++)
			{
				Vector v = getRowData(i);
				servers.add(v);
			}
			return servers;
		}
	}
	
	//Returned object: Vector of Vector of string, where each element vector contains four elements represents 
	//									a managed server's server name|listen address|port|ssl port
	public Collection getServerInfosFromResponseFile()
	{
		// A mismatch message does not stop processing. The loop indexes every array by the
		// server-name index, so a shorter list throws once exhausted. For example, names ms1,ms2
		// with ports 7002 throw at i=1. The catch then returns null, and save() treats that as
		// failure.
		try
		{
			Properties responseProps = new Properties();
			responseProps.load(new FileInputStream(this.responseFile));
			String serverNames = responseProps.getProperty(CLUSTER_CONFIG_RESPONSE_PREFIX + "server.name(s)");
			System.out.println("---- server names: " + serverNames);
			// Tokens are not trimmed, so spaces after commas in the response file stay part of
			// each value.
			String[] serverNameArray = toArray(serverNames, ",");
			
			String listenAddresses = responseProps.getProperty(CLUSTER_CONFIG_RESPONSE_PREFIX + "listen.address(s)");
			System.out.println("---- listen addresses: " + listenAddresses);
			String[] listenAddressArray = toArray(listenAddresses, ",");
				
			String ports = responseProps.getProperty(CLUSTER_CONFIG_RESPONSE_PREFIX + "listen.port(s)");
			System.out.println("---- listen ports: " + ports);			
			String[] portArray = toArray(ports, ",");
			
			String sslPorts = responseProps.getProperty(CLUSTER_CONFIG_RESPONSE_PREFIX + "ssl.listen.port(s)");
			System.out.println("---- listen ssl ports: " + sslPorts);			
			String[] sslPortArray = toArray(sslPorts, ",");
			
			if ((serverNameArray.length != listenAddressArray.length))
				promptMessage(null, "The number of server name and listen address does not match.", null, JOptionPane.ERROR_MESSAGE);
			if ((serverNameArray.length != portArray.length))
				promptMessage(null, "The number of server name and listen port does not match.", null, JOptionPane.ERROR_MESSAGE);

			if ((serverNameArray.length != sslPortArray.length))
				promptMessage(null, "The number of server name and ssl listen port does not match.", null, JOptionPane.ERROR_MESSAGE);
			
			// Each element matches a table row: name, address, port, SSL port.
			Vector servers = new Vector(serverNameArray.length);
			for (int i=0; i<serverNameArray.length; i++)
			{
				Vector serverInfo = new Vector(4);
				serverInfo.add(serverNameArray[i]);
				serverInfo.add(listenAddressArray[i]);
				serverInfo.add(portArray[i]);
				serverInfo.add(sslPortArray[i]);
				servers.add(serverInfo);
			}
			return servers;				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * StringTokenizer merges consecutive delimiters and drops empty tokens, and whitespace is
	 * kept. For example, "a,,b" gives two entries, and "a, b" gives "a" and " b".
	 */
	String[] toArray(String value, String delim)
	{
		StringTokenizer tokens = new StringTokenizer(value, delim);
		// countTokens sizes the array exactly, so the loop fills every slot.
		String[] array = new String[tokens.countTokens()];
		for (int i=0; tokens.hasMoreTokens(); i++)
		{
			array[i] = tokens.nextToken();
		}
		return array;
	}

	/**
	 * Reads config.xml from domainHome, finds the cluster name, and adds one row per managed
	 * server in that cluster. Any exception, such as a missing or unreadable file, is caught and
	 * shown as a message, and rows added before it stay in the table.
	 */
	public void loadServerInfos()
	{
		String configXml = domainHome + File.separator + CONFIG_XML;
		try
		{
			Domain configDomain = WeblogicConfig.getConfiguration(new FileInputStream(configXml));
			String clusterName = WeblogicConfigUtil.getClusterName(configDomain);
			Collection servers = WeblogicConfigUtil.getManagedServers(configDomain, clusterName);
			// A null collection means the cluster has no managed servers, so the table stays
			// empty.
			if (servers!=null)
			{
				Iterator ite = servers.iterator();
				while(ite.hasNext())
				{
					Server server = (Server)ite.next();
					String serverName = server.getName();
					String listenAddress = server.getAttribute(LISTEN_ADDRESS_ATTR);
					String port = server.getAttribute(LISTEN_PORT_ATTR);
					SSL ssl = server.getSSL();
					// The SSL port comes from the same ListenPort attribute name, read on the
					// server's SSL child rather than on the Server element.
					String sslPort = ssl.getAttribute(LISTEN_PORT_ATTR);
					addServer(serverName, listenAddress, port, sslPort);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(null, ex.toString(), strTitle, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Dispatches on the action command set on each main-window button. Add opens the dialog with
	 * an empty Vector so all fields start blank. Edit and Remove first require a selected row,
	 * where -1 means none.
	 */
	class ButtonListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			String command = e.getActionCommand();
			if (command.equals(ADD))
			{
				Vector v = new Vector();
				dialog.showDialog(false, v);
			}
			else if (command.equals(REMOVE))
			{
				if (serverTable.getSelectedRow()==-1)
					promptMessage(null,Config.getErrorMessage(MSG_SELECT_ROW), Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
				else
				{
					removeSelectedServer();
				}
			}
			else if (command.equals(EDIT))
			{
				if (serverTable.getSelectedRow()!=-1)
					dialog.showDialog(true,getSelectedRowData());
				else
					promptMessage(null,Config.getErrorMessage(MSG_SELECT_ROW), Config.getLabel(MESSAGE_TITLE),
							JOptionPane.INFORMATION_MESSAGE);
			}
			else if (command.equals(CANCEL))
			{
				// cancel() returns false only when some row lacks a listen address. It then
				// selects that row and shows an error, and the exit question is not asked.
				if (cancel())
				{
					// The program exits only on YES. Any other answer, including closing the
					// question dialog, leaves the window open with its rows unsaved.
					int iChoice = JOptionPane.showOptionDialog(null, Config.getErrorMessage(MSG_WANT_TO_EXIT),
							null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
							new ImageIcon(), null, null);
					if(iChoice == JOptionPane.YES_OPTION)
					{
						dispose();
						System.exit(0);
					}
				}
			}
			else if (command.equals(SAVE))
			{
				// On failure save() has already shown a message, and the window stays open so the
				// rows can be corrected.
				if (save())
				{
					dispose();
					System.exit(0);
				}
			}
		}
	}

	/**
	 * A static nested dialog that holds its frame explicitly in owner. It reads existing rows
	 * through owner.getServerInfos and writes through addServer or updateServer, so all table
	 * access goes through the frame.
	 */
	static class ServerInfoDialog  extends JDialog
	{
		JLabel lServerName, lListeningAddress, lPort, lSSLPort;
		JTextField tfServerName, tfListeningAddress, tfPort, tfSSLPort;
		JButton bUpdate, bCancel;
		/**
		 * True when editing an existing row. It locks the name field, skips the duplicate-name
		 * check, and makes the SSL-port check ignore the row being edited.
		 */
		boolean updateMode;
		private final JPanelRegisterManagedServer owner;
		
		public ServerInfoDialog(JPanelRegisterManagedServer owner)
		{
			this.owner = owner;
			
			lServerName = new JLabel(Config.getLabel(SERVER_NAME), SwingConstants.RIGHT);
			lListeningAddress = new JLabel(Config.getLabel(LISTENING_ADDRESS), SwingConstants.RIGHT);
			lPort = new JLabel(Config.getLabel(PORT),SwingConstants.RIGHT);
			lSSLPort = new JLabel(Config.getLabel(SSL_PORT), SwingConstants.RIGHT);
			tfServerName = new JTextField(12);
			tfListeningAddress = new JTextField(12);
			tfPort = new JTextField(12);
			tfSSLPort = new JTextField(12);
			updateMode = false;

			JPanel panel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			panel.setLayout(gbl);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.BOTH;
			UIUtil.setInsets(gbc.insets, 3, 3, 0, 0);

			UIUtil.add(lServerName, panel, gbl, gbc, 0,0,1,1);
			UIUtil.add(lListeningAddress, panel, gbl, gbc, 0,1,1,1);
			UIUtil.add(lPort, panel, gbl, gbc, 0,2,1,1);
			UIUtil.add(lSSLPort, panel, gbl, gbc, 0,3,1,1);

			UIUtil.add(tfServerName, panel, gbl, gbc, 1,0,1,1);
			UIUtil.add(tfListeningAddress, panel, gbl, gbc, 1,1,1,1);
			UIUtil.add(tfPort, panel, gbl, gbc, 1,2,1,1);
			UIUtil.add(tfSSLPort, panel, gbl, gbc, 1,3,1,1);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, BorderLayout.CENTER);

			bUpdate = new JButton(Config.getLabel(UPDATE));
			bUpdate.setActionCommand(UPDATE);
			bCancel = new JButton(Config.getLabel(CANCEL));
			bCancel.setActionCommand(CANCEL);

			JPanel buttonPanel = new JPanel();
			buttonPanel.add(bUpdate);
			buttonPanel.add(bCancel);

			getContentPane().add(buttonPanel, BorderLayout.SOUTH);

			ButtonActionListener listener = new ButtonActionListener();
			bUpdate.addActionListener(listener);
			bCancel.addActionListener(listener);

			this.setSize(280, 200);
			this.setTitle(Config.getLabel(EDIT_SERVER_INFO_TITLE));
			this.setLocation(UIUtil.getCenterPointOnScreen(this));
		}

		public void showDialog(boolean updateMode, Vector data)
		{
			// Only the button text differs between modes; the action command is always UPDATE.
			// ButtonActionListener therefore handles both in one branch and uses updateMode to
			// choose between adding and updating.
			this.updateMode = updateMode;
			if(updateMode)
			{
				tfServerName.setEditable(false);
				bUpdate.setText(Config.getLabel(UPDATE));
			}
			else
			{
				tfServerName.setEditable(true);
				bUpdate.setText(Config.getLabel(ADD));
			}
			bUpdate.setActionCommand(UPDATE);

			// Fields are cleared before filling, so an Add after an Edit does not keep the edited
			// row's values.
			cleanFields();
			updateFields(data);
			this.show();
		}

		/**
		 * Fills fields only for indexes present in data. An empty Vector from Add leaves all four
		 * fields blank.
		 */
		private void updateFields(Vector data)
		{
			if (data.size()>0)
				tfServerName.setText((String)data.elementAt(0));
			if (data.size()>1)
				tfListeningAddress.setText((String)data.elementAt(1));
			if (data.size()>2)
				tfPort.setText((String)data.elementAt(2));
			if (data.size()>3)
				tfSSLPort.setText((String)data.elementAt(3));
		}

		private void cleanFields()
		{
			tfServerName.setText("");
			tfListeningAddress.setText("");
			tfPort.setText("");
			tfSSLPort.setText("");
		}

		/**
		 * Checks run in a fixed order and stop at the first failure, showing one message. Ports
		 * are only checked for being integers, not for range, so "-5" or "99999" passes.
		 */
		private boolean validateInputs()
		{
			if (isEmptyField(tfServerName))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_MISSING_SERVER_NAME),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Compares the raw text without trimming, so " ms1" differs from an admin server named
			// "ms1".
			if (owner.adminServerName.equals(tfServerName.getText()))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_SAME_AS_ADMIN_SERVER_NAME),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// In update mode the name field is read-only and the row itself would always match, so
			// the check applies only when adding.
			if (!updateMode && isDuplicateServerName(tfServerName.getText()))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_DUPLICATE_SERVER_NAME),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(isEmptyField(tfListeningAddress))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_MISSING_LISTENING_ADDRESS),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The address is trimmed for this check, but addServer and updateServer receive the
			// untrimmed field text.
			if (!isValidAddress(tfListeningAddress.getText().trim()))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_INVALID_LISTENING_ADDRESS),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(isEmptyField(tfPort))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_MISSING_PORT),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(isNonInteger(tfPort))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_INVALID_PORT),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(isEmptyField(tfSSLPort))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_MISSING_SSL_PORT),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if(isNonInteger(tfSSLPort))
			{
				owner.promptMessage(this, Config.getErrorMessage(MSG_INVALID_SSL_PORT),
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// Another row using this SSL port on a different address string is accepted. For
			// example, with ms1 at host1 using 7002, a new server at host1 with 7002 is rejected,
			// but one at host2 with 7002 is allowed.
			if (isDuplicateSSLPort(tfServerName.getText(), tfListeningAddress.getText(),tfSSLPort.getText()))
			{
				owner.promptMessage(this, MSG_DUPLICATE_SSL_PORT,
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// This is a text comparison, so "7001" and "07001" count as different ports even
			// though both parse to the same number.
			if (tfPort.getText().equals(tfSSLPort.getText()))
			{
				owner.promptMessage(this, MSG_PORT_SAME_AS_SSL_PORT,
						Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;
		}

		/**
		 * Exact, case-sensitive match against column 0 of every current row.
		 */
		private boolean isDuplicateServerName(String serverName)
		{
			Collection serverInfos = owner.getServerInfos();
			Iterator ite = serverInfos.iterator();
			while(ite.hasNext())
			{
				Vector serverInfo = (Vector)ite.next();
				String thisServerName = (String)serverInfo.elementAt(0);
				if (thisServerName.equals(serverName))
					return true;
			}
			return false;
		}

		private boolean isDuplicatePort(String serverName, String listenAddress,String port)
		{
			Collection serverInfos = owner.getServerInfos();
			Iterator ite = serverInfos.iterator();
			while(ite.hasNext())
			{
				Vector serverInfo = (Vector)ite.next();
				String thisServerName = (String)serverInfo.elementAt(0);
				if (updateMode)
				{
					if (thisServerName.equals(serverName))
						continue;
				}
				String thisListenAddress = (String)serverInfo.elementAt(1);
				if (owner.isTheSameHost(thisListenAddress, listenAddress))
				{
					String thisPort = (String)serverInfo.elementAt(2);
					if (thisPort.equals(port))
						return true;
				}
			}
			return false;
		}

		/**
		 * Walks every row, skips the edited row by name in update mode, and reports a match only
		 * when both the address string and the SSL port string equal the inputs.
		 */
		private boolean isDuplicateSSLPort(String serverName,String listenAddress, String sslPort)
		{
			Collection serverInfos = owner.getServerInfos();
			Iterator ite = serverInfos.iterator();
			while(ite.hasNext())
			{
				Vector serverInfo = (Vector)ite.next();
				String thisServerName = (String)serverInfo.elementAt(0);
				if (updateMode)
				{
					if (thisServerName.equals(serverName))
						continue;
				}
				String thisListenAddress = (String)serverInfo.elementAt(1);
				if (owner.isTheSameHost(thisListenAddress, listenAddress))
				{
					String thisSSLPort = (String)serverInfo.elementAt(3);
					if (thisSSLPort.equals(sslPort))
						return true;
				}
			}
			return false;
		}

		/**
		 * Only input containing a dot goes through the IP checks. A plain host name such as host1,
		 * or any dot-free text, is accepted as is, while a dotted host name must pass the IPV4 or
		 * IPV6 constraint.
		 */
		private boolean isValidAddress(String input)
		{
			if(input.indexOf('.')!=-1)
				return isValidIP(input);
			return true;
		}

		/**
		 * Accepts the input when either constraint accepts it, trying IPV4 first.
		 */
		private boolean isValidIP(String input)
		{

			if (new IPV4().isValid(input,"true"))
				return true;
			if (new IPV6().isValid(input, "true"))
				return true;
			return false;
		}

		/**
		 * Parses the trimmed text. Any NumberFormatException counts as non-integer, which also
		 * includes values outside the int range such as "99999999999".
		 */
		private boolean isNonInteger(JTextField tf)
		{
			try
			{
				int i = new Integer(tf.getText().trim()).intValue();
			}
			catch(NumberFormatException ex)
			{
				return true;
			}
			return  false;
		}

		/**
		 * Whitespace-only text counts as empty, the same as no text.
		 */
		private boolean isEmptyField(JTextField tf)
		{
			if ( (tf.getText()==null) || (tf.getText().trim().length()==0) )
				return true;
			else
				return false;
		}

		/**
		 * The dialog stays open when validation fails so the input can be fixed. dispose only
		 * hides it, and showDialog reopens the same instance later.
		 */
		class ButtonActionListener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				String command = e.getActionCommand();
				if (command.equals(UPDATE))
				{
					if (validateInputs())
					{
						if (updateMode)
							owner.updateServer(tfServerName.getText(),tfListeningAddress.getText(),tfPort.getText(),tfSSLPort.getText());
						else
							owner.addServer(tfServerName.getText(),tfListeningAddress.getText(),tfPort.getText(),tfSSLPort.getText());
						dispose();
					}
				}
				else if (command.equals(CANCEL))
				{
					dispose();
				}
			}
		}
	}


	/**
	 * Reads config.xml fresh rather than relying on loadServerInfos, matches it to the rows, saves
	 * it, and then generates scripts for local servers. It returns false when the rows are null,
	 * when a row has no address, or when any exception reaches the catch. config.xml is written
	 * before the script steps, so a later failure returns false with config.xml already saved.
	 */
	public boolean save()
	{
		String managedServerConfTemplate = domainHome + File.separator + MANAGED_SERVER_CONFIG_XML;
		String managedServerWithSharedQueuesConfTemplate = domainHome + File.separator +
																												MANAGED_SERVER_WITH_SHARED_QUEUES_CONFIG_XML;
		String configXml = domainHome + File.separator + CONFIG_XML;

		try
		{
			Domain configDomain = WeblogicConfig.getConfiguration(new FileInputStream(configXml));
			WeblogicComponent cluster = WeblogicConfigUtil.getCluster(configDomain);
			String clusterName = cluster.getName();
			Collection currManagedServerNames = WeblogicConfigUtil.getManagedServerNames(configDomain, clusterName);

			Vector displayedServers = (Vector) getServerInfos();
			// Null comes only from a failed response-file read in silent mode.
			if (displayedServers == null)
				return false;
			Collection displayedServerNames = new Vector(5);
			// Collects address:port pairs joined by commas. For example, rows host1/7001 and
			// host2/7001 give host1:7001,host2:7001.
			String clusterAddress = new String();
			Collection newServersOnThisHost = new Vector(5);
			if (displayedServers != null)
			{
				for (int i = 0; i < displayedServers.size(); i++)
				{
					Object serverInfo[] = ((Collection) displayedServers.elementAt(i)).toArray();
					String serverName = (String) serverInfo[0];
					String listenAddress = (String) serverInfo[1];
					String port = (String) serverInfo[2];
					String sslPort = (String) serverInfo[3];

					// Rows loaded from config.xml or the response file can lack an address.
					// Selecting the row points out which one before the error is shown.
					if (listenAddress==null || listenAddress.length()==0)
					{
						serverTable.setRowSelectionInterval(i,i);
						promptMessage(this, Config.getErrorMessage(MSG_MISSING_LISTENING_ADDRESS),
								Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
						return false;
					}

					displayedServerNames.add(serverName);
					if (clusterAddress==null || clusterAddress.length()==0)
						clusterAddress = listenAddress + ":" + port;
					else
						clusterAddress = clusterAddress + "," + listenAddress + ":" + port;

					String msconfigTemplate = managedServerConfTemplate;
					// For example, if the cluster has no managed servers and the rows are ms1 and
					// ms2, ms1 uses the shared-queues template and ms2 uses the regular one.
					if (i==0 && ((currManagedServerNames==null)||currManagedServerNames.size()==0))
						// the first server of an empty cluster gets the shared queues template
						msconfigTemplate = managedServerWithSharedQueuesConfTemplate;

					// Servers already in the cluster keep their other settings and get only the
					// new address and ports. Any other name is created under the cluster from the
					// chosen template.
					if (currManagedServerNames!=null && currManagedServerNames.contains(serverName))
						WeblogicConfigUtil.updateServer(configDomain, serverName, listenAddress, port, sslPort);
					else
						WeblogicConfigUtil.createManagedServer(configDomain, msconfigTemplate, clusterName,
								serverName, listenAddress, port, sslPort);

					// Only servers whose address equals this machine's host name or address string
					// are collected for script work. Other servers are changed in config.xml
					// alone. The collected entries are Object arrays, which later helpers cast
					// back.
					if (isThisHost(listenAddress))
					{
						if (isInstall!=null && isInstall.equalsIgnoreCase("YES"))
							newServersOnThisHost.add(serverInfo);
						// Not install but add more server/host
						else
						{
							// only servers that are new or have no startup script yet
							if(currManagedServerNames==null || !currManagedServerNames.contains(serverName) || !isStartupScriptGenerated(itimHome,serverName) )
								newServersOnThisHost.add(serverInfo);
						}
					}
				}// for

				// Replaces the whole ClusterAddress with the list built from every row.
				cluster.setAttribute(CLUSTER_ADDRESS_ATTR, clusterAddress);
			}

			// Any cluster server whose name is not among the rows is removed from config.xml,
			// compared by exact name.
			if (currManagedServerNames != null)
			{
				Iterator ite = currManagedServerNames.iterator();
				while(ite.hasNext())
				{
					String serverName = (String)ite.next();

					if (!displayedServerNames.contains(serverName))
						WeblogicConfigUtil.removeServer(configDomain, serverName);
				}
			}

			//save updates
			System.out.println("Saving config.xml.");
			// Written before any script or property step.
			WeblogicConfig.saveConfiguration(configXml, configDomain);

			String adminUrl =
				ADMIN_URL_PREFIX+WeblogicConfigUtil.getAdminListenPort(configDomain);

			String osName = System.getProperty("os.name");

			// An os.name starting with "Windows" selects the Windows path, which installs services
			// and writes .cmd scripts. Any other value writes .sh scripts.
			if (osName.toLowerCase().startsWith("windows"))
			{
				System.out.println("Install new servers as service");
				installAsWinService(newServersOnThisHost, adminUrl);

				System.out.println("generate startup script for  new servers");
				generateWinStartupScript(newServersOnThisHost, adminUrl);
			}
			else
			{
				System.out.println("generate startup script for  new servers");
				generateUnixStartupScript(newServersOnThisHost, adminUrl);
			}

			// Runs on every operating system for the collected local servers.
			addedListenPortProperty(newServersOnThisHost);

			if (isInstall!=null && isInstall.equalsIgnoreCase("YES"))
				replaceLoggingProperty(newServersOnThisHost);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			String strTitle = Config.getLabel(MESSAGE_TITLE);
			promptMessage(null, ex.toString(), strTitle, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Reads enRole.properties twice: as line buffers to keep its layout, and as Properties to
	 * check which keys exist. Missing keys go right after the first line containing
	 * enrole.system.listenPort, or at the end if none does. Because every insert uses the same
	 * position, later servers land above earlier ones. Errors are only printed, so save() still
	 * returns true.
	 */
	private void addedListenPortProperty(Collection servers)
		{
		System.out.println("adding listenPort property for managed servers.");
				try
				{
					String propFile = itimHome+File.separator+"data"+File.separator+"enRole.properties";
					Vector propBuffers  = TextFileManipulator.readDataFile(propFile);
					int insertPosition = propBuffers.size();
					for(int j=0; j<propBuffers.size(); j++)
					{
						String line = ((StringBuffer)propBuffers.elementAt(j)).toString();
						// This is a substring test, so any line mentioning the key counts,
						// including a commented one.
						if (line.indexOf(PROPERTY_SYSTEM_LISTEN_PORT)>=0)
						{
							insertPosition = j+1;
							break;
						}
					}

					Properties props = new Properties();
					props.load(new FileInputStream(propFile));
					if (props!=null)
					{
						Iterator ite = servers.iterator();
						while(ite.hasNext())
						{
							// Entries are the Object arrays collected in save(): index 0 is the
							// name and index 2 is the port.
							Object[] serverInfo = (Object[])ite.next();
							String serverName = (String) serverInfo[0];
							String port = (String) serverInfo[2];

							if ( props.getProperty(PROPERTY_PREFIX+"."+serverName+"."+"listenPort") ==null)
							{
								propBuffers.insertElementAt(PROPERTY_PREFIX+"."+serverName+"."+"listenPort="+port, insertPosition);
								System.out.println("Added " + PROPERTY_PREFIX+"."+serverName+"."+"listenPort");
							}
						}
					}
					TextFileManipulator.writeDataFile(propFile,propBuffers);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
		}

	private boolean isThisHost(String listenAddress)
	{
		try
		{
			InetAddress localHost = InetAddress.getLocalHost();
			if (localHost.getHostName().equals(listenAddress)||
					localHost.getHostAddress().equals(listenAddress))
				return true;
			return false;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Plain case-sensitive string equality, so a host name and its IP address count as different
	 * hosts.
	 */
	private boolean isTheSameHost(String address1, String address2)
	{
		return address1.equals(address2);
	}

	/**
	 * First makes sure the template's admin URL line carries the current URL, rewriting the
	 * template file itself if not. It then writes <itimHome>/<serverName>.cmd for each server from
	 * the template with the server name filled in.
	 */
	private void generateWinStartupScript(Collection newServers, String adminUrl)
	{
		String template = itimHome+File.separator+MANAGED_STARTUP_TEMPLATE_CMD;
		String buffer = TextFileManipulator.readDataFileIntoString(template);
		// The template is rewritten only when the exact text DEFINED_ADMIN_SERVER_URL= followed by
		// the current URL is absent.
		if (buffer.indexOf("DEFINED_ADMIN_SERVER_URL="+adminUrl)<0)
		{
			buffer = TextFileManipulator.replace(buffer,
																					 "set DEFINED_ADMIN_SERVER_URL=",
																					 "set DEFINED_ADMIN_SERVER_URL="+adminUrl,
																					 true);
			TextFileManipulator.write(template, buffer);
		}

		Iterator ite = newServers.iterator();
		while(ite.hasNext())
		{
			Object serverInfo[] = (Object[])ite.next();
			String serverName = (String)serverInfo[0];

			// The template is reread for each server, so every copy starts from the placeholder
			// rather than from the previous server's name.
			buffer = TextFileManipulator.readDataFileIntoString(template);
			buffer = TextFileManipulator.replace(buffer,
																			"set DEFINED_SERVER_NAME=",
																			"set DEFINED_SERVER_NAME="+serverName,
																			true);
			TextFileManipulator.write(itimHome+File.separator+serverName+".cmd", buffer);
		}
	}

	/**
	 * Does the same as the Windows version with the .sh template and the SERVER_NAME= and
	 * ADMIN_SERVER_URL= placeholders, then sets each script executable.
	 */
	private void generateUnixStartupScript(Collection newServers, String adminUrl)
	{
		String template = itimHome+File.separator+MANAGED_STARTUP_TEMPLATE_SH;
		String buffer = TextFileManipulator.readDataFileIntoString(template);
		if (buffer.indexOf("ADMIN_SERVER_URL="+adminUrl)<0)
		{
			buffer = TextFileManipulator.replace(buffer,
					"ADMIN_SERVER_URL=",
					"ADMIN_SERVER_URL="+adminUrl,
					true);
			TextFileManipulator.write(template, buffer);
		}

		Iterator ite = newServers.iterator();
		while(ite.hasNext())
		{
			Object serverInfo[] = (Object[])ite.next();
			String serverName = (String)serverInfo[0];
			String port = (String)serverInfo[2];

			buffer = TextFileManipulator.readDataFileIntoString(template);
			buffer = TextFileManipulator.replace(buffer,
					"SERVER_NAME=",
					"SERVER_NAME="+serverName,
					true);
			TextFileManipulator.write(itimHome+File.separator+serverName+".sh", buffer);

			// The command is passed as an array, so a path containing spaces stays one argument to
			// chmod.
			String commands[] = new String[3];
			commands[0] = "chmod";
			commands[1] = "775";
			commands[2] = itimHome+File.separator+serverName+".sh";

			exec(commands);
		}
	}

	/**
	 * Only the first server in the collection is used, and an empty collection leaves the file
	 * untouched. With ms1 and ms2, the text logger.productInstance=myserver becomes
	 * logger.productInstance=ms1; if that exact text is absent, nothing changes.
	 */
	private void replaceLoggingProperty(Collection newServers)
	{
		Iterator ite = newServers.iterator();
		if (ite.hasNext())
		{
			Object serverInfo[] = (Object[])ite.next();
			String serverName = (String)serverInfo[0];
			String propFileName = itimHome+File.separator+"data"+File.separator+LOGGING_PROPERTIES;
			String buffer = TextFileManipulator.readDataFileIntoString(propFileName);

			buffer = TextFileManipulator.replace(buffer,
					"logger.productInstance=myserver",
					"logger.productInstance="+serverName);

			TextFileManipulator.write(propFileName, buffer);
		}
	}

	/**
	 * Updates the install template's admin URL, then for each server writes
	 * install<name>Service.cmd and uninstall<name>Service.cmd into bin and runs the install script
	 * straight away. The uninstall template gets only the server name.
	 */
	private void installAsWinService(Collection newServers, String adminUrl)
	{
		String binDir = itimHome+File.separator+"bin";
		String installTemplate = binDir+File.separator+INSTALL_MANAGED_SERVICE_TEMPLATE_CMD;
		String uninstallTemplate = binDir+File.separator+UNINSTALL_MANAGED_SERVICE_TEMPLATE_CMD;
		String buffer = TextFileManipulator.readDataFileIntoString(installTemplate);
		if (buffer.indexOf("DEFINED_ADMIN_URL="+adminUrl)<0)
		{
			buffer = TextFileManipulator.replace(buffer,
																					"set DEFINED_ADMIN_URL=",
																					"set DEFINED_ADMIN_URL="+adminUrl,
																					true);
			TextFileManipulator.write(installTemplate, buffer);
		}

		Iterator ite = newServers.iterator();
		while(ite.hasNext())
		{
			Object serverInfo[] = (Object[])ite.next();
			String serverName = (String)serverInfo[0];

			// generate install service script
			buffer = TextFileManipulator.readDataFileIntoString(installTemplate);
			buffer = TextFileManipulator.replace(buffer,
																			"set DEFINED_SERVER_NAME=",
																			"set DEFINED_SERVER_NAME="+serverName,
																			true);
			TextFileManipulator.write(binDir+File.separator+"install"+serverName+"Service.cmd", buffer);

			// generate uninstall service script
			buffer = TextFileManipulator.readDataFileIntoString(uninstallTemplate);
			buffer = TextFileManipulator.replace(buffer,
																			"set DEFINED_SERVER_NAME=",
																			"set DEFINED_SERVER_NAME="+serverName,
																			true);
			TextFileManipulator.write(binDir+File.separator+"uninstall"+serverName+"Service.cmd", buffer);

			// call the install service script
			String commands[] = new String[1];
			commands[0] = binDir+File.separator+"install"+serverName+"Service.cmd";
			exec(commands);
		}
	}

	/**
	 * Runs the command directly without a shell and reads its standard output to the end before
	 * waiting. The collected output is not printed. A nonzero exit code and any exception are only
	 * logged, so a failed command does not make save() fail.
	 */
	private void exec(String[] commands)
	{
		System.out.println("Executing: ");
		for (int i=0; i<commands.length; i++)
			System.out.println(commands[i]);
				
		try
		{
			Runtime rt = Runtime.getRuntime();
			Process process = rt.exec(commands);

			BufferedReader inputStr =
				new BufferedReader(new InputStreamReader
													 		(process.getInputStream()));

			String strTmpStr = new String();
			String strTmpInputStr = new String();
			while((strTmpStr = inputStr.readLine()) != null)
				strTmpInputStr = strTmpInputStr + strTmpStr + "\n";

			if (process.waitFor() != 0)
				System.out.println("Failed to exec commands:"+commands[0]);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			System.out.println(ex);
		}
	}

	/**
	 * Performs only the missing-address check on every row. It selects the first row without an
	 * address and returns false, which keeps the window open.
	 */
	private boolean cancel()
	{
		Vector displayedServers = (Vector) getServerInfos();
		if (displayedServers != null)
		{
			for (int i = 0; i < displayedServers.size(); i++)
			{
				Object serverInfo[] = ((Collection) displayedServers.elementAt(i)).toArray();
				String serverName = (String) serverInfo[0];
				String listenAddress = (String) serverInfo[1];
				String port = (String) serverInfo[2];
				String sslPort = (String) serverInfo[3];

				if (listenAddress==null || listenAddress.length()==0)
				{
					serverTable.setRowSelectionInterval(i,i);
					promptMessage(this, Config.getErrorMessage(MSG_MISSING_LISTENING_ADDRESS),
							Config.getErrorMessage(ERROR_MSG), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Scans the names in itimHome for the substrings <name>.cmd or <name>.sh, so ms1 also matches
	 * a file named xms1.cmd. If itimHome is not a readable directory, listFiles returns null and
	 * the loop throws, ending save() through its catch.
	 */
	private boolean isStartupScriptGenerated(String itimHome,String serverName)
		{
					boolean isGenerated = false;
			System.out.println("Managed Server name: "+serverName);
					File itimDir = new File(itimHome);

					File[] files = itimDir.listFiles();

					for (int i=0; i<files.length; i++)
					{
						File file = files[i];
						if (file.getName().indexOf(serverName+".cmd") >= 0 || file.getName().indexOf(serverName+".sh") >= 0)
						{
							isGenerated = true;
							break;
						}
					}
			return isGenerated;

		}


	/**
	 * In silent mode the message is printed with a prefix and the title and type are ignored, so
	 * an unattended run never waits on a dialog.
	 */
	private void promptMessage(Component parent, Object message, String title, int msgType)
	{
		if (isSilent)
			System.out.println("---- "+message);
		else
			JOptionPane.showMessageDialog(parent, message, title, msgType);
	}

}
