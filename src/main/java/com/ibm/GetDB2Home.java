/*
 * Finds the DB2 home for the instance named in the DB2INSTANCE environment value by running a
 * get_db2home script from the installer temp directory. install makes the script owner-executable
 * and passes it the instance name. runCmd returns the first output line that contains the instance
 * name. install then appends sqllib to that line and stores the result in DB2_HOME, or "" if any
 * step fails.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetDB2Home extends CustomCodeActionBase {

	public void install(InstallerProxy ip) throws InstallException {

		super.install(ip);
		String db2Home = "";
		String dirSep = File.separator;
		InstallUtil IU = new InstallUtil();

		String instancename = ip.substitute("$lax.nl.env.DB2INSTANCE$");
		String tmpdir = ip.substitute("$INSTALLER_TEMP_DIR$");        
		String cmd =  tmpdir + dirSep + "get_db2home";

		System.out.println("---- In GetDB2Home : DB2 instance name is --> " + instancename);
		System.out.println("---- Install temp directory is " + tmpdir);
		
		File get_db2home = new File(cmd);
		// Without the script, DB2_HOME is set to "".
		if (get_db2home.exists()) {
			System.out.println("---- get_db2home file exists");
	        // The script must be executable before exec; only the owner gets access.
	        String scrambleCMD[] = {
	                "chmod", "700", cmd
	        };
			IU.exec(scrambleCMD);

        	// An empty instance name skips the script and leaves DB2_HOME as "".
        	if(instancename != null && instancename.length() > 0)
        	{
            	String CMD[] = { cmd, instancename };
            	db2Home = runCmd(CMD);

            	// Only a matched line gets sqllib appended; for example, /home/db2inst1 becomes
            	// /home/db2inst1/sqllib on Unix.
            	if (!db2Home.equals(""))
                	db2Home = db2Home + dirSep + "sqllib";
        	}
		}
		else {
				System.out.println("---- get_db2home file DOES NOT exists");
		}

		ip.setVariable("DB2_HOME", db2Home);
		System.out.println("----- extract DB2 home is --> "+ (String) ip.getVariable("DB2_HOME"));

	} // install

	/**
	 * Expects cmd[1] to hold the instance name. Returns the whole matching output line untrimmed,
	 * or "" when no line matched or an exception occurred.
	 */
	public String runCmd(String cmd[]) {

		int exitValue = 0;
		String db2Home = "";
		String original_db2Home = "";
		try {
			// Exec the cmd.
			String str;
			for (int i = 0; i < cmd.length; i++)
				System.out.println("----- arg[" + i + "]=" + cmd[i]);

			// Drops the first character of cmd[1]. With a one-character name the search string is
			// "", which indexOf finds in every line, so the first output line is taken.
			String insName = cmd[1].substring(1, cmd[1].length());
			System.out.println("---- DB2 instance name is --> " + insName);
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
			System.out.println("----- in runCmd, after exec");

			while ((str = stdInput.readLine()) != null) {
				System.out.println("----- " + str);
				if (str.indexOf(insName) >= 0) {
					original_db2Home = str;
					break;
				}
			}

			String str2 = "";
			// Reading the rest of the output before waitFor keeps the child process from blocking
			// on a full pipe.
			while ((str2 = stdInput.readLine()) != null) {
				System.out.println("***** " + str2);
			}

			process.waitFor();
			exitValue = process.exitValue();

			System.out.println("----- GetDB2Home process exit return code is -> " + exitValue);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			System.out.println("----- io exception in GetDB2Home.runCmd");
			// exitValue is only logged. The returned value depends solely on whether a line
			// matched before the failure.
			exitValue = 1;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("----- unknown exception in GetDB2Home.runCmd");
			exitValue = 1;
		}

		db2Home = original_db2Home;
		System.out.println("----- db2Home is -> " + db2Home);
		return db2Home;

	} // runCmd

	public void uninstall(UninstallerProxy up) throws InstallException {
		// Called by uninstaller
	}

	public String getInstallStatusMessage() {
		// Status text shown by the installer while this action runs.
		return "Check WebSphere User ID";
	}

	public String getUninstallStatusMessage() {
		return "My Action";
	}

}
