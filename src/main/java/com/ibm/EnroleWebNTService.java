/*
 * Runs service scripts from the install's bin directory, choosing install or removal from
 * installer variables. For an install action, an unmanaged setup runs every install*Service.cmd
 * found in bin, while a managed setup runs the managed service template once per server name. For
 * a remove action during an upgrade, it runs the uninstaller-data script if present, otherwise
 * every matching uninstall script in bin, then pauses 15 seconds. Uninstall finds bin beside the
 * working directory, runs its uninstall scripts and pauses 30 seconds. Every script goes through
 * exec, which blocks until that process ends.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class EnroleWebNTService extends CustomCodeActionBase {

	private static final String INSTALL_MESSAGE = "Please wait while system is configured.  This may take some time.";
	private static final String UNINSTALL_MESSAGE = "Un-installing Tivoli Identity Manager Service...";

    private static final String INSTALL="INSTALL";
	private static final String REMOVE="REMOVE";

	/**
	 * The action match ignores case, so "install" and "Remove" both select a branch; any other
	 * value, including a missing one turned into "", only logs.
	 */
	public void install(InstallerProxy ip) throws InstallException {
		super.install(ip);
		
		String installAction = (String)ip.getVariable("SERVICE_INSTALL_ACTION");
		installAction = ip.substitute(installAction);
		if (installAction == null)
			installAction = "";

		String installDir = (String)ip.getVariable("ITIM_HOME");
		installDir = ip.substitute(installDir);
		System.out.println("install Dir:"+installDir);
		
		String isManaged = (String)ip.getVariable("IS_MANAGED");
		isManaged = ip.substitute(isManaged);
		if (isManaged == null)
			isManaged = "";
		System.out.println("isManaged:"+isManaged);
		
		if (installAction.equalsIgnoreCase(INSTALL)) {
			System.out.println("Installing service.");
			
			// Only the exact string "1" selects the managed path; anything else, including empty,
			// runs the unmanaged scripts.
			if (!isManaged.equals("1")) {
				File binDir = new File(installDir+File.separator+"bin");

				String installCommand = "";

					// listFiles returns null when bin is missing or unreadable; nothing is run then.
					File[] files = binDir.listFiles();
					
					for (int i =0; files != null && i<files.length; i++) {
						File f= files[i];
						
						// filter "install*Service.cmd"
						if (f.getName().startsWith("install") &&
							f.getName().endsWith("Service.cmd")) {
								
							installCommand = "\"" + f.getPath() + "\"";
							// Each match runs as soon as it is found, in listing order;
							// File.listFiles guarantees no particular order, so the scripts' run
							// order is unspecified.
							exec(new String[] {installCommand});
						}
					}
			}
			else {
				String managedServerNames = (String)ip.getVariable("MANAGED_SERVER_NAMES");
				managedServerNames = ip.substitute(managedServerNames);
				if (managedServerNames == null)
					managedServerNames = "";

				// The backslashes are written out here, so this path is in Windows form whatever
				// File.separator is.
				String command = installDir + "\\bin\\installManagedServiceTemplate.cmd";
				command = "\""+command+"\"";
				// Splits on spaces, so "s1  s2" yields s1 and s2 with no empty names; an empty
				// list runs the template zero times.
				Collection values= parse(managedServerNames, " ");

				Iterator keyIter = values.iterator();
				while ( keyIter.hasNext() ) {
					exec(new String[] {command, (String)keyIter.next()});
				}
			}
		}
		else if (installAction.equalsIgnoreCase(REMOVE)) {
			System.out.println("Removing service.");

			String isUpgrade = (String)ip.getVariable("IS_UPGRADE");
			isUpgrade = ip.substitute(isUpgrade);
			System.out.println("Is upgrade? "+isUpgrade);
			String uninstallCommand = "";
			// Removal happens only when the upgrade value contains "TRUE" in any case, such as
			// "true"; otherwise REMOVE only logs.
			if (isUpgrade.toUpperCase().indexOf("TRUE")>=0) {
				if (!(new File(installDir + "\\enRoleUninstallerData\\uninstallenRoleService.cmd")).exists()) {
					File binDir = new File(installDir + File.separator + "bin");

					File[] files = binDir.listFiles();
					for (int idx=0; files != null && idx<files.length; ++idx) {
						File f = files[idx];
						// Names are matched by substring, not by prefix and suffix as in the
						// install branch, so any name containing both "uninstall" and
						// "Service.cmd" runs.
						if (f.getName().indexOf("uninstall")>=0 &&
							f.getName().indexOf("Service.cmd")>=0) {

							uninstallCommand = "\""+f.getPath()+"\"";
							exec(new String[] {uninstallCommand});
						}
					}
				}
				else {
					uninstallCommand = "\""+installDir +
						"\\enRoleUninstallerData\\uninstallenRoleService.cmd" +
						"\"";
					exec (new String[] {uninstallCommand});
				}
				try{
		            // 15 * 1000 ms is a 15-second pause, taken after exec has already waited for
		            // each script to exit.
		            Thread.sleep(15*1000); // milli-seconds
				} catch(Exception e) {
				    e.printStackTrace();
				}
			}
		}
		System.out.println("End of custom code: install()");
	}

	public void uninstall(UninstallerProxy up) {
		System.out.println("unInstalling service.");

			File file = new File(System.getProperty("user.dir"));
			File binDir = new File(file.getParent()+File.separator+"bin");
			System.out.println("bin dir: "+binDir);

			File[] files = binDir.listFiles();
			
			String uninstallCommand = "";
			for (int i =0; files != null && i<files.length; i++) {
				File f = files[i];
				
				if (f.getName().indexOf("uninstall")>=0 &&
					f.getName().indexOf("Service.cmd")>=0) {
			
					uninstallCommand = "\"" + f.getPath() + "\"";
					exec(new String[] {uninstallCommand});
				}
			}

		try{
            // 30 * 1000 ms is a 30-second pause after all the uninstall scripts have returned.
            Thread.sleep(30*1000); // milli-seconds
		} catch(Exception e) {
		    e.printStackTrace();
		}
	}

	public String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}
	public String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}

	/**
	 * Logs each argument, then reads the child's standard output to the end before waitFor. A
	 * non-zero exit code is only logged, and any exception is printed and swallowed, so a failing
	 * script never stops the caller.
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

        } catch (Exception e) { e.printStackTrace(); System.out.println(e);}

        System.out.println("exec done.");
    }

	/**
	 * Splits on any character of the delimiter string and trims each token, keeping input order;
	 * for example, " a b " gives [a, b].
	 */
	private Collection parse(String str, String delimiter) {
		StringTokenizer token = new StringTokenizer(str, delimiter);
		token.countTokens();
		Collection result = new Vector(5);

		while (token.hasMoreTokens()) {
			result.add(token.nextToken().trim());
		}
		return result;
	}

}
