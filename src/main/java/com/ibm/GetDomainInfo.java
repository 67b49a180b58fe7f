/*
 * Finds the domain home configured in a startup script under ITIM_HOME and publishes it, its last
 * path component and its parent directory as installer variables. Versions starting with 4.3 skip
 * the lookup entirely. The script is itim or managedTemplate depending on IS_MANAGED, with .cmd on
 * Windows and .sh elsewhere. TextFileManipulator reads its lines and supplies the first one
 * containing ITIM_DOMAIN_HOME=.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Vector;

public class GetDomainInfo extends CustomCodeActionBase
{
    private static final String INSTALL_MESSAGE = "Find admin server url from startup script...";
    private static final String UNINSTALL_MESSAGE = "";
    
    private String lineSeparator = System.getProperty("line.separator");
    private String osArch = System.getProperty("os.arch");

    private static final String X86 = "x86";
    
    public void install(InstallerProxy ip) 
        throws InstallException
    {
        super.install( ip );
        System.out.println("custom code: GetDomainInfo...");

        String installDir = ip.substitute( (String) ip.getVariable( "ITIM_HOME" ) );
        System.out.println( "install Dir:" + installDir );
        
        String itimVersion = ip.substitute( (String) ip.getVariable( "VERSION" ) );
        System.out.println("version:" + itimVersion);
        // A version such as 4.3.1 returns here and leaves all domain variables unset.
        if (itimVersion.startsWith("4.3"))
        	return;
        
        /* Find script file */
        String isManaged = ip.substitute((String) ip.getVariable("IS_MANAGED"));
        if (isManaged == null) isManaged = "";
        System.out.println("isManaged:" + isManaged);
        
        String startupFileName = null;
        String script = null;
        // Any value other than "1", including an unset one, selects the itim script.
        if ( (!isManaged.equals("1")) ) {
        	script = "itim";
        } else {
        	script = "managedTemplate";
        }
        // A Windows system selects the .cmd script; everything else uses .sh.
        if (System.getProperty("os.name", "").startsWith("Windows")) {
        	startupFileName = new StringBuffer(script).append(".cmd").toString();
        } else {
        	startupFileName = new StringBuffer(script).append(".sh").toString();
        }
        System.out.println( "Startup script file: " + startupFileName );
        
        File scriptFile = new File( 
        		new StringBuffer().append( installDir )
        			.append( File.separator )
        			.append( startupFileName )
        			.toString() );
        // If the script is absent, no variables are set.
        if (scriptFile.exists()) {
        	
        	Vector scriptLines = TextFileManipulator.readDataFile(scriptFile.getPath());
        	int retIndex = -1;
        	int endIndex = -1;
        	String returnStr = null;
        	
    		/* Find domain home */
        	String startStr = "ITIM_DOMAIN_HOME=";
    	    returnStr = TextFileManipulator.getElementContains(scriptLines, startStr, false);
    		if (returnStr != null) {
    			// Everything after the marker is kept as it is. For example, set
    			// ITIM_DOMAIN_HOME=C:\domains\itim gives C:\domains\itim, and any trailing quotes
    			// or spaces stay in the value.
    			returnStr = returnStr.substring(returnStr.indexOf(startStr)+ startStr.length());
		        System.out.println( "ITIM_DOMAIN_HOME: " + returnStr );
	            ip.setVariable( "ITIM_DOMAIN_HOME", returnStr );
	            // ITIM_DOMAIN_HOME and OLD_ITIM_DOMAIN_HOME receive the same value here.
	            ip.setVariable( "OLD_ITIM_DOMAIN_HOME", returnStr );
	            
	            File domainHome = new File(returnStr);
	            System.out.println( "ITIM_DOMAIN_NAME: " + domainHome.getName() );
	            // For /opt/domains/itim the name is itim and the parent is /opt/domains. A value
	            // with no separator has a null parent.
	            ip.setVariable( "ITIM_DOMAIN_NAME", domainHome.getName()  );
	            System.out.println( "ITIM_DOMAIN_BASE_DIR: " + domainHome.getParent() );
	            ip.setVariable( "ITIM_DOMAIN_BASE_DIR", domainHome.getParent() );
		    }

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
}
