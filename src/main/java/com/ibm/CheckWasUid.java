package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
* This class, intended to be used as one of the action
* at ITIM installer, is for verifying the WAS user id and password 
* by checking the output and return code of either serverStatus.sh
* or serverStatus.bat.  If the user id and/or password is reported
* as incorrect, CORRECT_CREDENTIAL -> false; if it cannot be
* verified, CORRECT_CREDENTIAL -> unknown
*/
public class CheckWasUid extends CustomCodeActionBase {	
    //called when the installation occurs
    public void install(InstallerProxy ip) throws InstallException { 
    	// Runs the shared setup first, so the silent-mode flag is set before any output or checks
    	// below.
    	super.install(ip);

    	String fs = java.io.File.separator;
    	int rc = 0;
    	
	String wasHomeSub = ip.substitute("$WAS_HOME$");
	String userId  = ip.substitute("$WAS_USERID$");
   	// The substituted password is discarded; the raw WAS_PASSWORD variable below is what reaches
   	// the command line.
   	ip.substitute("$WAS_PASSWORD$");	
   	String userId2 = (String)ip.getVariable("WAS_USERID");
   	String passwd2 = (String)ip.getVariable("WAS_PASSWORD");
	    	
   	String wasHome   = (String)ip.getVariable("WAS_HOME");
   	String dmHome    = (String)ip.getVariable("WAS_DM_HOME");   	
   	String dmNode    = (String)ip.getVariable("IS_DM_NODE");
	
	System.out.println("----- WAS User ID is -> " + userId2);
   	System.out.println("----- WAS User ID is (substitute) -> " + userId);
   	System.out.println("----- WAS Home is -> " + wasHome);
   	System.out.println("----- WAS Home is (substitute) -> " + wasHomeSub);
   	System.out.println("----- WAS userid is -> " + userId2);
   	System.out.println("----- WAS userid is (substitute) -> " + userId);
   	System.out.println("----- is DM node -> " + dmNode);
   	
   	//default variable value
   	ip.setVariable("CORRECT_CREDENTIAL", "true");
   	
   	if (System.getProperty("os.name").startsWith("Windows")) {
   		String cmd;
		// Only the exact value "1" selects the deployment manager profile; null or any other value
		// uses WAS_HOME.
		if ( (dmNode != null) && dmNode.equals("1") )
			cmd = dmHome + fs + "bin" + fs + "serverStatus.bat";
		else
			cmd = wasHome + fs + "bin" + fs + "serverStatus.bat";
		// The batch script is run directly with each argument as its own array element, so the
		// runtime quotes the user id and password rather than the shell parsing them.
		rc = runCmd(new String []{ cmd, "-all", "-user", userId2, "-password", passwd2 });
   	}
   	else {
   		// unix
   		String cmd;
		if ( (dmNode != null) && dmNode.equals("1") )
			cmd = dmHome + fs + "bin" + fs + "serverStatus.sh";
		else
			cmd = wasHome + fs + "bin" + fs + "serverStatus.sh";
		// On Unix the script is run directly, without a shell, so it must be executable.
		rc = runCmd(new String []{ cmd, "-all", "-user", userId2, "-password", passwd2 });
   	}
   	// rc 1 (server or DM down, or exec failure) and any other non-zero exit code both mean
   	// "unknown"; only rc 2 means the credentials were rejected.
   	if (rc == 1)
   		ip.setVariable("CORRECT_CREDENTIAL", "unknown");
   	else if (rc == 2)
   		ip.setVariable("CORRECT_CREDENTIAL", "false");
   	else if (rc != 0)
   		ip.setVariable("CORRECT_CREDENTIAL", "unknown");

   	String cc = (String)ip.getVariable("CORRECT_CREDENTIAL");
   	System.out.println("----- CORRECT_CREDENTIAL is --> " + cc);

    }
    
    /**
     * Returns 0 when credentials look valid, 1 when they cannot be checked, 2 when they were
     * rejected, or else the script's own non-zero exit code.
     */
    public int runCmd (String[] cmd) {
    	int rc = 0;
        try {
        	Process pr = Runtime.getRuntime().exec(cmd);
        	BufferedReader sr = new BufferedReader(new InputStreamReader(pr.getInputStream()));
        	String nextLine;
        	while ((nextLine = sr.readLine()) != null) {
        		System.out.println("----- " + nextLine);
        		// check whether log ADMU0509I is found, 
        		// this log message found in the serverStatus.sh or serverStatus.bat 
        		// when server or dm is down.  Then the user id and password
        		// may not be verifiable.
        		if (nextLine.indexOf("ADMU0509I") >= 0) {
        			// No break here, so a later ADMU4113E or ADMU0508I line can still override
        			// this result.
        			rc = 1;
        			System.out.println("----- Found an inactivate WAS Server or DM.  May not be able to verify userid and password.  rc = " +rc );
        		}
        		// log message ADMU4113E found when user id and/or password is wrong.
        		else if (nextLine.indexOf("ADMU4113E") >=0) {
        			rc = 2;	// user id or password problem
        			System.out.println("----- userid WAS userid and/or password is incorrect.  rc = " + rc);
        			// A credential failure is final; the rest of the output is only drained and
        			// printed.
        			break;
        		}
        		// log message ADMU0508I found when the server is activated.
        		// assume userid and password is corrected.
        		else if (nextLine.indexOf("ADMU0508I") >= 0) {
        			rc = 0;
        			System.out.println("----- Found an activated server.  Userid and Password should be OK.  rc = " + rc);
        			// Any earlier ADMU0509I result is dropped once one active server is reported.
        			break;
        		}
        	}
        	// Reads the remaining output so the child process cannot block on a full pipe before
        	// waitFor returns.
        	while ((nextLine = sr.readLine()) != null) {
        	    System.out.println("***** " + nextLine);
        	}
        	pr.waitFor();
            int ret = pr.exitValue();
            // if there is error and no problem with user id or password detected
            // rc = ret
            if (ret != 0 && rc == 0) 
            	rc = ret;
            System.out.println("----- CheckWasUid process exit return code is -> " + ret);
        } catch (java.io.IOException ioe) {
        	ioe.printStackTrace();
        	
        	System.out.println("----- io exception in CheckWasUid.runCmd");
        	// A failed launch or read counts as unverifiable, not as wrong credentials.
        	rc = 1;
        } catch (Exception ee) {
        	ee.printStackTrace();
        	System.out.println("----- unknown exception in CheckWasUid.runCmd");
        	rc = 1;
        }
    	return rc;
    }

	//called when the uninstaller runs
	public void uninstall(UninstallerProxy up) throws InstallException{		

    }

	public String getInstallStatusMessage() {
		return "Check WebSphere User ID";
	}
	
	//called by GUI mode to provide status messages during the uninstallation process
	public String getUninstallStatusMessage() {
		return "My Action";
	}
}
