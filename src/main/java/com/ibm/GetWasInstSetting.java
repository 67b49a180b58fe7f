/*
 * Reads bin/runConfig.lax under ITIM_HOME and copies a fixed list of name=value settings into
 * installer variables of the same names. APP_SERVER_HOME is also copied into WAS_HOME.
 * RUNCONFIG_FILE_EXIST tells later steps whether the file was there. A setting absent from the
 * file leaves its variable untouched.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Vector;

public class GetWasInstSetting extends CustomCodeActionBase {

	private final static String INSTALL_MESSAGE = "Find admin server url from startup script...";
	private final static String UNINSTALL_MESSAGE = "";
	private final static String X86 = "x86";
	
	private String lineSeparator = System.getProperty("line.separator");
	private String osArch = System.getProperty("os.arch"); 
	public GetWasInstSetting() {
	}

	public void install(InstallerProxy ip)
	throws InstallException
	{
		super.install(ip);
		
		System.out.println("custom code: GetWasInstSetting...");
		
		String installDir = ip.substitute((String) ip.getVariable("ITIM_HOME"));
		System.out.println("install Dir:" + installDir);
		
		String runConfigFile = null;
		File configFile = null;
		Vector configFileVector = null;
		// Assumed true, then turned to "false" below when the file is missing.
		ip.setVariable("RUNCONFIG_FILE_EXIST", "true");
			runConfigFile = installDir + File.separator + "bin" + File.separator + "runConfig.lax";
			configFile = new File(runConfigFile);
			boolean configFileExists = configFile.exists();
			if(configFileExists) {
				// configFileVector is filled only here, and the loop below runs under the same
				// flag, so it is never read while null.
				configFileVector = TextFileManipulator.readDataFile(configFile.getPath());
			} else {
					System.out.println("RUNCONFIG_FILE_EXIST: false");				
					ip.setVariable("RUNCONFIG_FILE_EXIST", "false");
			}
		
		
		if (configFileExists) {
			int i = -1;
			int j = -1;
			
			String str = null;
			// Each entry is both the key looked up in the file and the variable written.
			// APP_SERVER_HOME must stay at index 0 for the WAS_HOME copy.
			String[] matches = 
					{"APP_SERVER_HOME", "DB2_HOME", "WAS_DM_HOME", 
					"IS_SINGLE_SERVER", "IS_CLUSTER", "IS_FCLUSTER", 
					"IS_DM_NODE", "IS_CLUSTER_MEMBER", "IS_UI_MEMBER", 
					"IS_WF_MEMBER", "SERVER_NAME", "ITIM_CLUSTER_NAME", "ITIM_UI_CLUSTER_NAME",
					"ITIM_WF_CLUSTER_NAME", "DB_TYPE", "JDBC_DRIVER_TYPE", "NODE_NAME", 
					"QUEUE_SUFFIX", "LOCAL_HOST_IP_ADDR", "SHORT_LOCAL_HOST_NAME"};
			
			for (i = 0; i < matches.length; i++) {
				// A setting is found by the first line whose name before '=' is exactly the
				// setting name, so a name that is a substring of another is not confused with it.
				str = getSettingLine(configFileVector, matches[i]);
				System.out.println("The line containing \"" + matches[i] + "\" is: " + str);
				String value = null;
				if (str != null) {
					// The value is everything after the first '=', trimmed: "DB_TYPE = db2 " gives
					// "db2", and later '=' signs stay in the value.
					value = str.substring(str.indexOf("=") + 1).trim();
					
					System.out.println(matches[i] + ": " + value);
					
					ip.setVariable(matches[i], value);
					// APP_SERVER_HOME is also published as WAS_HOME
					if (i == 0) {
						ip.setVariable("WAS_HOME", value);
					}
				}
			}
		}
		
	}


	/**
	 * Linear scan where the first match wins. Lines without '=' are skipped, the key is trimmed so
	 * " NODE_NAME =n1" matches, case counts, and null means no line matched.
	 */
	private static String getSettingLine(Vector lines, String name) {
		for (int k = 0; k < lines.size(); k++) {
			String line = lines.elementAt(k).toString();
			int eq = (line == null) ? -1 : line.indexOf("=");
			if (eq >= 0 && line.substring(0, eq).trim().equals(name)) {
				return line;
			}
		}
		return null;
	}

	public void uninstall(UninstallerProxy up) {
	}

	public String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	public String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}
}
