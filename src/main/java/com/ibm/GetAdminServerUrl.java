/*
 * Reads the admin server URL from a startup script and stores it in the installer variable
 * ADMIN_SERVER_URL. The script name depends on the version and the platform: "enrole" for versions
 * starting "4.3", otherwise "managedTemplate", ending in .cmd on Windows and .sh elsewhere.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Vector;

public class GetAdminServerUrl extends CustomCodeActionBase {
	
	private static final String INSTALL_MESSAGE = "Find admin server url from startup script...";
	private static final String UNINSTALL_MESSAGE = "";
	
	private static final String X86="x86";
	
	private String lineSeparator = System.getProperty("line.separator");
	private String osArch = System.getProperty("os.arch");

	public void install(InstallerProxy ip) throws InstallException {
		super.install(ip);
		System.out.println("custom code: GetAdminServerUrl...");
		String installDir = (String)ip.getVariable("ITIM_HOME");
		installDir = ip.substitute(installDir);
		System.out.println("install Dir:"+installDir);
		
		String version = (String)ip.getVariable("VERSION");
		version = ip.substitute(version);
		System.out.println("version:"+version);
		
		String templateFileName=null;
		if(version.startsWith("4.3")) {
			templateFileName="enrole";
		} else { 
			templateFileName="managedTemplate";
		}
		
		if(System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			templateFileName += ".cmd";
		} else {
			templateFileName += ".sh";
		}
		System.out.println("Startup script file: " + templateFileName);
		
		File template = new File(installDir+File.separator+templateFileName);
		String filePath = template.getPath();
		// If the script is missing or has no ADMIN_SERVER_URL= text, the variable is left as it
		// was.
		if(template.exists()) {
			Vector data = TextFileManipulator.readDataFile(filePath);
			int adminServerUrlLine=-1;
			int setLine=-1;
			
			String stringLine = TextFileManipulator.getElementContains(data, "ADMIN_SERVER_URL=", false);
			if(stringLine!=null) {
				String URL = stringLine.substring(stringLine.indexOf("ADMIN_SERVER_URL=")+"ADMIN_SERVER_URL=".length());
				System.out.println("ADMIN_SERVER_URL: " + URL);
				ip.setVariable("ADMIN_SERVER_URL", URL);
			}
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
