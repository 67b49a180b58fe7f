/*
 * Generates per-server scripts from templates in the install directory, one set for each name in
 * the managed server list, then sets the logging instance to the first server. On Windows it
 * writes bin/install<name>Service.cmd and bin/uninstall<name>Service.cmd plus <name>.cmd;
 * elsewhere it writes <name>.sh and runs chmod 775 on it. The install<name>Service.cmd names match
 * the install*Service.cmd filter that EnroleWebNTService runs. Each template is read again for
 * each server.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class GenManagedServerStartScripts extends CustomCodeActionBase {
	
	private static final String INSTALL_MESSAGE = "Generate startup scripts for managed servers...";
	private static final String UNINSTALL_MESSAGE = "";

	private static final String MANAGED_STARTUP_TEMPLATE_CMD = "managedTemplate.cmd";
	private static final String MANAGED_STARTUP_TEMPLATE_SH = "managedTemplate.sh";
	private static final String INSTALL_MANAGED_SERVICE_TEMPLATE_CMD = "installManagedServiceTemplate.cmd";
	private static final String UNINSTALL_MANAGED_SERVICE_TEMPLATE_CMD = "uninstallManagedServiceTemplate.cmd";

	private static final String LOGGING_PROPERTIES="enRoleLogging.properties";
	
	private static final String X86="x86";
	
	private String lineSeparator = System.getProperty("line.separator");

	public void install(InstallerProxy ip) throws InstallException {
		super.install(ip);
		System.out.println("\ncustom code: GenManagedServerStartScripts...");
		String installDir = (String)ip.getVariable("ITIM_HOME");
		installDir = ip.substitute(installDir);
		System.out.println("install Dir:"+installDir);
		
		String managedServers = (String)ip.getVariable("MANAGED_SERVER_NAMES");
		managedServers = ip.substitute(managedServers);
		System.out.println("managedServers:"+managedServers);
		
		// Space-separated names, for example "s1 s2", become {"s1", "s2"}; a blank list gives an
		// empty array, so no scripts are written.
		String serverNames[] = parse(managedServers, " ");
		
		// A Windows system gets the Windows service and startup scripts, every other system Unix ones.
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			System.out.println("Install new servers as service");
			generateWinServiceInstallScript(installDir, serverNames);
			
			System.out.println("generate startup script for  new servers");
			generateWinStartupScript(installDir, serverNames);
		} else {
			System.out.println("generate startup script for  new servers");
			generateUnixStartupScript(installDir, serverNames);
		}
		
		// Runs on every platform, after the scripts are generated.
		replaceLoggingProperty(installDir, serverNames);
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
	
	/**
	 * Returns an array rather than a Collection so callers can index it; tokens are trimmed, and
	 * repeated delimiters produce no empty entries.
	 */
	private String[] parse(String buffer, String delimiter) {
		Vector words = new Vector(5);
		StringTokenizer tokens = new StringTokenizer(buffer, delimiter);
		String word;
		while (tokens.hasMoreTokens()) {
			word = tokens.nextToken();
			words.add(word.trim());
		}
		
		String arr[] = new String[words.size()];
		arr = (String[]) words.toArray(arr);
		return arr;
	}

	private void generateWinStartupScript(String installDir, String[] serverNames) {
		// The startup template sits at the install root, not in bin, so the generated <name>.cmd
		// files land at the root too.
		String filename = installDir + File.separator + MANAGED_STARTUP_TEMPLATE_CMD;

		for (int i=0; i<serverNames.length; ++i) {
			String serverName = serverNames[i];
			// Reading the template inside the loop gives each server a fresh copy; reusing content
			// would carry the previous server's name into the next script.
			String content = TextFileManipulator.readDataFileIntoString(filename);

			content = TextFileManipulator.replace(content, 
				"set DEFINED_SERVER_NAME=", "set DEFINED_SERVER_NAME="+serverName, true);

			TextFileManipulator.write(installDir + File.separator + serverName+".cmd", content);
		}
	}

	private void generateUnixStartupScript(String installDir, String[] serverNames) {
		String filename = installDir + File.separator + MANAGED_STARTUP_TEMPLATE_SH;

		for (int i=0; i<serverNames.length; ++i) {
			String serverName = serverNames[i];
			String content = TextFileManipulator.readDataFileIntoString(filename);

			content = TextFileManipulator.replace(content, 
				"SERVER_NAME=", "SERVER_NAME="+serverName, true);

			TextFileManipulator.write(installDir + File.separator + serverName+".sh", content);
			// 775 gives owner and group read, write and execute, and others read and execute, so
			// the generated script can be run.
			exec(new String[] {"chmod", "775", installDir + File.separator + serverName+".sh"});
		}
	}
	
	private void generateWinServiceInstallScript(String installDir, String[] serverNames) {
		String binDir = installDir + File.separator + "bin";
		String installServiceTemplate = binDir + File.separator + INSTALL_MANAGED_SERVICE_TEMPLATE_CMD;
		String uninstallServiceTemplate = binDir + File.separator + UNINSTALL_MANAGED_SERVICE_TEMPLATE_CMD;

		for (int i=0; i<serverNames.length; ++i) {
			String serverName = serverNames[i];

			String content = TextFileManipulator.readDataFileIntoString(installServiceTemplate);

			content = TextFileManipulator.replace(content, 
				"set DEFINED_SERVER_NAME=", "set DEFINED_SERVER_NAME="+serverName, true);

			// The name is built as "install" + name + "Service.cmd"; for server s1 that gives
			// bin/installs1Service.cmd.
			TextFileManipulator.write(binDir + File.separator + "install"+serverName+"Service.cmd", content);


			content = TextFileManipulator.readDataFileIntoString(uninstallServiceTemplate);

			content = TextFileManipulator.replace(content, 
				"set DEFINED_SERVER_NAME=", "set DEFINED_SERVER_NAME="+serverName, true);

			// Writes the matching removal script, for example bin/uninstalls1Service.cmd, which
			// the uninstall filter in EnroleWebNTService picks up.
			TextFileManipulator.write(binDir + File.separator + "uninstall"+serverName+"Service.cmd", content);
		}
	}
	
	private void replaceLoggingProperty(String installDir, String[] serverNames) {

		/* 
		 * Set the logging product instance to the first server in the list
		 */
		if (serverNames.length>0) {
			// With no server names this whole step is skipped and the properties file under data
			// is left untouched.
			String fname = installDir + File.separator +
				"data" + File.separator + LOGGING_PROPERTIES;
			String content = TextFileManipulator.readDataFileIntoString(fname);
			content = TextFileManipulator.replace(content,
				"logger.productInstance=myserver", "logger.productInstance="+serverNames[0]);

			TextFileManipulator.write(fname, content);
		}
	}
	
	/**
	 * Drains the child's standard output before waitFor; a non-zero exit or an exception is only
	 * logged, so a failed chmod leaves the script in place.
	 */
	private void exec(String command[]) {
		System.out.println("Executing: ");
		for (int i=0; i<command.length; i++) {
			System.out.println(command[i]);
		}
		try {
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(
				new InputStreamReader(p.getInputStream()));
			String line = null;
			String result = new String();
			while ((line = in.readLine()) != null) result += line+"\n";
			if ( p.waitFor() != 0 ) System.out.println("Failed to exec commands:"+command[0]);
		} 
		catch (Exception e) { 
			e.printStackTrace(); System.out.println(e);
		}
	}
}
