/*
 * Finds the Java home set in the startup script under ITIM_HOME and stores it as ITIM_JAVA_HOME.
 * itim.cmd is tried first, and itim.sh only if itim.cmd is absent, whatever the operating system.
 * The first line containing JAVA_HOME= supplies the value. If neither script exists or no line
 * matches, the variable is left unchanged.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Vector;

public class GetJDKHome extends CustomCodeActionBase
{
    private static final String INSTALL_MESSAGE = "Find java home from startup script...";
    private static final String UNINSTALL_MESSAGE = "";
    
    private static final String STARTUP_CMD	= "itim.cmd";
    private static final String STARTUP_SH = "itim.sh";

    private String lineSeparator = System.getProperty("line.separator");

    public void install(InstallerProxy ip) 
        throws InstallException
    {
        System.out.println("custom code: GetJDKHome.install(...)");
        super.install( ip );
        

        String installDir = ip.substitute( (String) ip.getVariable( "ITIM_HOME" ) );
        System.out.println( "install Dir:" + installDir );
        
        File cmdFile = new File( 
        		new StringBuffer().append( installDir )
        			.append( File.separator )
        			.append( STARTUP_CMD )
        			.toString() );
        // Only the existence of itim.cmd decides the fallback, so a stray itim.cmd on Unix would
        // be read instead of itim.sh.
        if (!cmdFile.exists()) {
        	cmdFile = new File( 
            		new StringBuffer().append( installDir )
            			.append( File.separator )
            			.append( STARTUP_SH )
            			.toString() );
        }
        if (cmdFile.exists()) {
        	
        	Vector scriptLines = TextFileManipulator.readDataFile(cmdFile.getPath());
        	int retIndex = -1;
        	int endIndex = -1;
        	String returnStr = null;
        	
    		/* Find java home */
        	String startStr = "JAVA_HOME=";
    	    returnStr = TextFileManipulator.getElementContains(scriptLines, startStr, false);
    		if (returnStr != null) {
    			// Keeps the text after the marker. For example, set JAVA_HOME=C:\jdk gives C:\jdk
    			// and export JAVA_HOME=/opt/jdk gives /opt/jdk, with any trailing characters kept.
    			returnStr = returnStr.substring(returnStr.indexOf(startStr)+ startStr.length());
		        System.out.println( "ITIM_JAVA_HOME: " + returnStr );
	            ip.setVariable( "ITIM_JAVA_HOME", returnStr );
		    }

        }
    }
    
    public void uninstall(UninstallerProxy up) 
    {
    }

    public String getInstallStatusMessage() 
    {
        // Status text shown by the installer while this action runs.
        return INSTALL_MESSAGE;
    }

    public String getUninstallStatusMessage() 
    {
        return UNINSTALL_MESSAGE;
    }
}
