/*
 * Adds a listenPort entry for each managed server to data/enRole.properties under ITIM_HOME, and
 * only when the installer variable IS_MANAGED is "1". Server names and ports come from two
 * space-separated installer variables and are paired by position. The file is read twice: once as
 * raw lines, which are edited and written back so the rest of the file keeps its layout, and once
 * through Properties, to see which keys already exist. Each missing entry is inserted right after
 * the first line mentioning enrole.system.listenPort, or at the end of the file if there is no
 * such line. Uninstall does nothing.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a custom action that adds enrole.cluster.<servername>.listenPort
 * entries for the managed servers to enRole.properties
 */
public class AddServerListenPortProperty extends CustomCodeActionBase 
{
	private static final String INSTALL_MESSAGE = "Find the App server name...";
	private static final String UNINSTALL_MESSAGE = "";

	/**
	 * Keys are built as PROPERTY_PREFIX + "." + serverName + ".listenPort", for example
	 * enrole.cluster.srv1.listenPort.
	 */
	private static final String PROPERTY_PREFIX = "enrole.cluster";

	private static final String PROPERTY_SYSTEM_LISTEN_PORT = "enrole.system.listenPort";
	private static final String PROPERTY_APPSERVER_NAME = "enrole.appServer.name";

	private String lineSeparator = System.getProperty("line.separator");

 
    public void install(InstallerProxy ip) throws InstallException {
		super.install(ip);

		System.out.println("\ncustom code: AddServerListenPortProperty...");

		String installDir = (String) ip.getVariable("ITIM_HOME");
		installDir = ip.substitute(installDir);
		System.out.println("install Dir:" + installDir);

		String isManaged = (String) ip.getVariable("IS_MANAGED");
		isManaged = ip.substitute(isManaged);
 		// A missing IS_MANAGED becomes "", so the equals("1") test below is false instead of
 		// throwing.
 		if (isManaged == null) isManaged = "";
		System.out.println("isManaged:" + isManaged);

		String managedServers = (String) ip.getVariable("MANAGED_SERVER_NAMES");
		managedServers = ip.substitute(managedServers);
		System.out.println("managedServers:" + managedServers);
		// For example, "srv1 srv2" parses to {"srv1", "srv2"}.
		String[] managedServer = parse(managedServers, " ");		
		
		String managedServerPorts = (String) ip.getVariable("MANAGED_SERVER_LISTEN_PORTS");
		managedServerPorts = ip.substitute(managedServerPorts);
		System.out.println("managedServerPorts:" + managedServerPorts);  
		String[] managedServerPort = parse(managedServerPorts, " ");
		
			 
		// For example, ITIM_HOME "/opt/itim" gives "/opt/itim/data/enRole.properties".
		String enRolePropertiesPath = installDir + File.separator + "data" +
			File.separator + "enRole.properties";

		// Any failure in reading, parsing or writing is printed and not rethrown, so the installer
		// goes on.
		try {
			if (isManaged.equals("1")) {			
				Vector lines = TextFileManipulator.readDataFile(enRolePropertiesPath);
				
				int insertIndex = lines.size(); 
				for (int i = 0; i < lines.size(); i++) {
					String line = ((StringBuffer) lines.elementAt(i)).toString();
					if (line.indexOf(PROPERTY_SYSTEM_LISTEN_PORT) >= 0) {
						insertIndex = i + 1;
						break;
					}
				}

				Properties enRoleProps = new Properties();
				// The Properties load looks keys up by exact name, which the substring scan above
				// cannot do reliably.
				enRoleProps.load(new FileInputStream(enRolePropertiesPath));				
				if (enRoleProps != null) {
					for (int i = 0; i < managedServer.length; i++) {
						String enroleServerName = managedServer[i];
						String enroleServerPort = managedServerPort[i];
						
						// An existing key keeps its current value; only absent keys are added.
						String existingListPortValue = enRoleProps.getProperty(PROPERTY_PREFIX + "." + enroleServerName + ".listenPort");
						if (existingListPortValue == null) {
							// Every insert uses the same insertIndex, so later servers land above
							// earlier ones: servers a then b end up as b's line followed by a's
							// line.
							lines.insertElementAt(PROPERTY_PREFIX + "." + enroleServerName + ".listenPort" + "=" + enroleServerPort, insertIndex);
							System.out.println("Added " + PROPERTY_PREFIX + "." + enroleServerName + ".listenPort");
						}
					}
				} 
  
				// The lines are written back even when no entry was added.
				TextFileManipulator.writeDataFile(enRolePropertiesPath, lines);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void uninstall(UninstallerProxy up)
	{
	}

	public String getInstallStatusMessage() 
	{
		return INSTALL_MESSAGE;
	}

	public String getUninstallStatusMessage() 
	{
		return UNINSTALL_MESSAGE;
	}
	
	/**
	 * Splits on the delimiters and trims each token. An empty or delimiter-only string yields an
	 * empty array, so no entries are added.
	 */
	private String[] parse(String aString, String delims) {
        	Vector vector = new Vector(5);
        	StringTokenizer st = new StringTokenizer(aString, delims); 
       		while (st.hasMoreTokens()) {
            		String token = st.nextToken().trim();
            		vector.add(token);
            	}
        	return (String[]) vector.toArray(new String[vector.size()]);
    	}

}
