/*
 * Command-line entry point that starts or stops a server through InstallUtil. It takes the verb
 * from the first argument, the server name from the second, and an optional user and password from
 * the third and fourth. The WAS_HOME and ENROLE_HOME system properties supply the paths passed
 * along, and a nonzero result from the operation makes the process exit with -1.
 */
package com.ibm;

import java.util.ResourceBundle;

public class StartStopWas {

    static final int start = 0;
    static final int stop = 1;

    public static void main(String args[]) {
		int operationRc = 0;
		int command = start;
		String os = "";

		//define args for start/stop server
		String wasHome = "";
		String itimHome = "";
		String startWasArg = "";  // for server name
		String user = "";
		String password = "";

		// find WAS HOME
		wasHome = System.getProperty("WAS_HOME");

		String installerLoc = System.getProperty("INSTALLER_LOCALE");

		// silent mode?
		String isSilent = System.getProperty("IS_SILENT");
		System.out.println("----- IS SILENT: " + isSilent);
		if (isSilent != null && isSilent.equalsIgnoreCase("true")) {
			InstallUtil.setSilent(true);
		}

		InstallUtil util = new InstallUtil();

		// get resource bundle for message text
		ResourceBundle messages = util.getResBundle(installerLoc);

		System.out.println("----- Start/Stop WAS 5.0 server");
		System.out.println("----- WAS_HOME --> " + wasHome);

		// find ITIM HOME

		itimHome = System.getProperty("ENROLE_HOME");
			
		System.out.println("----- ITIM_HOME --> " + itimHome);

		// Fewer than two arguments shows message startStopWAS.err1 and exits with 1; an unknown
		// verb falls back to start.
		if (args.length < 2) {
			InstallUtil.promptMessage(null, util.getMessage(messages, "startStopWAS.err1", null));
			System.exit(1);
		} else if (args[0].equals("start")) {
			command = start;
		} else if (args[0].equals("stop")) {
			command = stop;
		}

        switch (command) {
            case start:
                System.out.println("----- The command is \"start\". ");
				startWasArg = args[1];
				// Credentials are used only when exactly four arguments are given, so with three
				// they stay empty; on Windows each is wrapped in double quotes.
				if (args.length==4) {
					if (System.getProperty("os.name").startsWith("Windows")) {
						user = "\"" + args[2] + "\"";
						password = "\"" + args[3] + "\"";
					} else {
						user = args[2];
						password = args[3];
					}
				}

				operationRc = util.startWas(wasHome, itimHome, startWasArg, user, password);
				break;
            case stop:
                System.out.println("----- The command is \"stop\". ");
				startWasArg = args[1];
				if (args.length==4) {
					if (System.getProperty("os.name").startsWith("Windows")) {
						user = "\"" + args[2] + "\"";
						password = "\"" + args[3] + "\"";
					} else {
						user = args[2];
						password = args[3];
					}
				}
				operationRc = util.stopWas(wasHome, itimHome, startWasArg,  user, password);
				break;
        } // switch

		if (operationRc != 0)
		  System.exit(-1);

		System.exit(0);

    } // main
}
