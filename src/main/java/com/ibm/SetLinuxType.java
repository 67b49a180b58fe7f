package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Sets LINUX_TYPE from os.arch only when running on Linux; other operating systems leave the
 * variable unset.
 */
public class SetLinuxType extends CustomCodeActionBase {

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException{
	}
 
	public void install(InstallerProxy proxy) throws InstallException{
		super.install(proxy);

String os = "";
		String os_version=System.getProperty("os.name");
		if(os_version.startsWith("Linux")) 
		{
			// Only the exact values "s390" and "x86" are recognised; any other architecture string
			// maps to "unknown".
			if (System.getProperty("os.arch").equals("s390") )
				os = "s390";
			else if (System.getProperty("os.arch").equals("x86") )
				os = "x86";
			else 
				os = "unknown";
		
			proxy.setVariable( "LINUX_TYPE" , os);
	
			
			System.out.println(" set Linux type as --> " + (String)proxy.getVariable( "LINUX_TYPE" ));

		}
	}
 
	/**
	 * I use this method to say something at the outset of installation
	*/ 
	public String getInstallStatusMessage(){
		return "Set Local Host Name Action";
	}
 
	/**
	 * I use this method to say something at the outset of uninstallation
	*/ 
	public String getUninstallStatusMessage(){
		return "My Action";
	}
}
