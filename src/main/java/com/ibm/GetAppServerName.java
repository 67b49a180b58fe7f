/*
 * Reads enRole.properties under the install's data directory to set SERVER_NAME and
 * MANAGED_SERVER_NAMES. For versions starting "4.3", the app server itself becomes the only
 * managed server, and the file is rewritten with an added enrole.cluster.<server>.listenPort line
 * that copies the system listen port. Otherwise the names are gathered from existing
 * enrole.cluster.*.listenPort keys. Any exception is printed and swallowed, so variables set
 * before the failure keep their values.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class GetAppServerName extends CustomCodeActionBase {

	private static final String INSTALL_MESSAGE = "Find the App server name...";
	private static final String UNINSTALL_MESSAGE = "";

	private static final String PROPERTY_PREFIX="enrole.cluster";
	private static final String PROPERTY_SYSTEM_LISTEN_PORT="enrole.system.listenPort";
	private static final String PROPERTY_APPSERVER_NAME="enrole.appServer.name";
	
	private String lineSeparator = System.getProperty("line.separator");
	
	public void install(InstallerProxy ip) throws InstallException {
		super.install(ip);
		System.out.println("custom code: GetAppServerName...");
		String installDir = (String)ip.getVariable("ITIM_HOME");
		installDir = ip.substitute(installDir);
		System.out.println("install Dir:"+installDir);
		String propFile = installDir + File.separator + "data" + File.separator + "enRole.properties";
		
		String isManaged = (String)ip.getVariable("IS_MANAGED");
		isManaged = ip.substitute(isManaged);
		if (isManaged == null)
			isManaged = "";
		System.out.println("isManaged:"+isManaged);

		String installVersion = (String)ip.getVariable("VERSION");
		installVersion = ip.substitute(installVersion);
		System.out.println("version:"+installVersion);
		
		try {
			String serverName = null;
			String managedServerNames = null;
			
			// read property file
			Properties properties = new Properties();  
			properties.load(new FileInputStream(propFile));
			if(properties!=null) {
				serverName = properties.getProperty(PROPERTY_APPSERVER_NAME);
				ip.setVariable("SERVER_NAME", serverName); // set the server name
				System.out.println("appserver name: "+serverName);
			}

			if(installVersion.startsWith("4.3")) { // if version is 4.3.*
				managedServerNames = serverName;
				String listenPort = properties.getProperty(PROPERTY_SYSTEM_LISTEN_PORT);
				Vector fileContent = TextFileManipulator.readDataFile(propFile);
				
				// Defaults to the end of the file, so the new line is appended when no listen port
				// line exists.
				int location=fileContent.size();
				// insert a new line after the listenPort property line
				for(int index=0; index<fileContent.size(); index++) {
					StringBuffer line = (StringBuffer)fileContent.elementAt(index);
					// Matches by substring, so the first line containing the key text anywhere
					// gets the new line after it.
					if(line.toString().indexOf(PROPERTY_SYSTEM_LISTEN_PORT)>=0) {
						location=index+1;
						break;
					}
				}
				
				// construct the new line
				StringBuffer newLine = new StringBuffer(PROPERTY_PREFIX);
				// For server s1 with a listen port of 80, this builds
				// "enrole.cluster.s1.listenPort=80".
				newLine.append(".").append(serverName).append(".").append("listenPort").append("=").append(listenPort);
				fileContent.insertElementAt(newLine.toString(), location);
				
				// write changes to file
				TextFileManipulator.writeDataFile(propFile, fileContent);
			} else {
				// Properties iterates in hash order, so the collected names need not follow their
				// order in the file.
				Enumeration list = properties.propertyNames();
				while(list.hasMoreElements()) {
					String key = ((String)list.nextElement()).trim();
					if(key.startsWith(PROPERTY_PREFIX) && key.endsWith("listenPort")) { //then it is a managed servers 
						StringTokenizer st = new StringTokenizer(key, ".");
						// key: enrole.cluster.server3.listenPort
						if(st.countTokens()==4) { // the third token is the managed server name
							String enrole = (String)st.nextElement();
							String cluster = (String)st.nextElement();
							String managedServer = (String)st.nextElement();
							if(managedServerNames==null) 
								managedServerNames = managedServer;
							else
								managedServerNames += " "+managedServer;
						}
					}
				} 
			}
			// This stays null when no key matched in the non-4.3 branch.
			ip.setVariable("MANAGED_SERVER_NAMES", managedServerNames);	
			System.out.println("MANAGED_SERVER_NAMES: "+managedServerNames);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void uninstall(UninstallerProxy up) {
		// don't do anything for now.
	}
	
	public String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}
	
	public String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}
}
