/*
 * Searches the directory named by BEA_HOME for entries whose names start with "jdk14" and keeps
 * the greatest name by string order. When one is found, it sets IS_WLS_JDK_BUNDLED to "true" and
 * points ITIM_JAVA_HOME at it; otherwise the flag is "false".
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class GetWLSJDKPath extends CustomCodeActionBase {

	private final static String INSTALL_MESSAGE = "Find the JDK bundled by BEA...";
	private final static String UNINSTALL_MESSAGE = "";
	
	private String lineSeparator = System.getProperty("line.separator");
	
	public GetWLSJDKPath() {
	}

	public void install(InstallerProxy ip)
	throws InstallException
	{
		super.install(ip);
		
		String beaHome = ip.substitute((String) ip.getVariable("BEA_HOME"));
		System.out.println("beaHome: " + beaHome);
		
		File beaDir = new File(beaHome);
		int count = 0;
		// listFiles returns null when the path is not a readable directory, which leaves the flag
		// "false".
		File[] filesInBeaDir = beaDir.listFiles();
		String latestJdkName = null;
		String latestJdkPath = null;
		if (filesInBeaDir != null) {
			for (int i = 0; i < filesInBeaDir.length; i++) {
				File f = filesInBeaDir[i];
				if(f.getName().startsWith("jdk14") &&
					(latestJdkName == null || f.getName().compareTo(latestJdkName) > 0)) {
					latestJdkName = f.getName();
					latestJdkPath = f.getPath();
				}
			}
		} 
		
		if (latestJdkName != null) {
			ip.setVariable("IS_WLS_JDK_BUNDLED", "true");
			ip.setVariable("ITIM_JAVA_HOME", latestJdkPath);
		} else {
			// ITIM_JAVA_HOME keeps whatever value it already had.
			ip.setVariable("IS_WLS_JDK_BUNDLED", "false");
		}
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
