package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
* This class, intended to be used as one of the action
* at ITIM installer, replaces a character in the listed Install Anywhere
* variables and stores the results in CONVERTED_ variables
*/
public class ConvertIAVariables extends CustomCodeActionBase {	
    //called when the installation occurs
    public void install(InstallerProxy ip) throws InstallException { 
    	super.install(ip);

    	System.out.println("custom code: ConvertIAVariables.install(...)");    	
    	
    	String convertVars = (String)ip.getVariable("VARS_TO_BE_CONVERTED");
    	// The value is a comma-separated list of variable names.
    	String [] vars = InstallUtil.toStringArray(convertVars, ",");
    	
    	String action = (String)ip.getVariable("VAR_CONVERT_ACTION");
    	
    	// Throws a NullPointerException if VAR_CONVERT_ACTION is not set.
    	if (action.equalsIgnoreCase("REPLACE")) {
    		// Only the first character of OLD_CHAR and NEW_CHAR is used; an empty value throws.
    		char oldChar =((String)ip.getVariable("OLD_CHAR")).charAt(0);
    		char newChar =((String)ip.getVariable("NEW_CHAR")).charAt(0);
    		
	    	for (int i = 0; i< vars.length; i++) {
	    		String varValue = ip.substitute((String)ip.getVariable(vars[i]));
	    		String newValue = varValue.replace(oldChar, newChar);
	    		// The original variable is kept as it is; the result goes to CONVERTED_ plus its
	    		// name.
	    		ip.setVariable("CONVERTED_"+vars[i], newValue);
	    		System.out.println("CONVERTED_"+vars[i] + ": " +(String)ip.getVariable("CONVERTED_"+vars[i]));
	    	}
    	}
    	
    }

	//called when the uninstaller runs
	public void uninstall(UninstallerProxy up) throws InstallException{		
		System.out.println("custom code: ConvertIAVariables.uninstall(...)");
    }

	public String getInstallStatusMessage() {
		return "";
	}
	
	//called by GUI mode to provide status messages during the uninstallation process
	public String getUninstallStatusMessage() {
		return "";
	}
}
