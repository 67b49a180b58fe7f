/*
 * Command-line entry point that starts or stops two services in order, the administration service
 * first and then the HTTP server, as chosen by the first argument. On Windows it runs them through
 * cmd.exe and net, with service names picked by os.version. Elsewhere it runs the adminctl and
 * apachectl scripts under the IHS_HOME property. A nonzero code from the second command shows a
 * localized error message with the code appended, and the process then exits with 0.
 */
package com.ibm;

import java.io.File;
import java.util.ResourceBundle;

public class StartStopIhs {

    static final int start = 0;
    static final int stop = 1;

    public static void main(String args[]) {
		int command = start;
		String os = "";

		String fileSep = File.separator;

		String ihsHome = System.getProperty("IHS_HOME");  
		
		String installerLoc = System.getProperty("INSTALLER_LOCALE");

		String isSilent = System.getProperty("IS_SILENT");
		System.out.println("----- IS SILENT: " + isSilent);
		// Only a case-insensitive "true" turns on silent mode; a missing property leaves it off.
		if (isSilent != null && isSilent.equalsIgnoreCase("true")) {
			InstallUtil.setSilent(true);
		}

		InstallUtil util = new InstallUtil();

		// get resource bundle for message text
		ResourceBundle messages = util.getResBundle(installerLoc);

		System.out.println("----- Start/Stop IHS 1.3.26 ");
		System.out.println("----- IHS_HOME --> " + ihsHome);

		// Any first argument other than "start" or "stop" leaves command at its start default, so
		// the start branch runs.
		if (args.length < 1) {
			InstallUtil.promptMessage(null, "One argument is required: start or stop");
			System.exit(1);
		} else if (args[0].equals("start")) {
			command = start;
		} else if (args[0].equals("stop")) {
			command = stop;
		}

        // Slots 3 and 4 are filled per branch with the net verb and the service name, giving
        // cmd.exe /c net start <service>.
        String[] cmdWinAdm = {"cmd.exe", "/c", "net", "", "" };  //Windows
        String[] cmdAdm = {"", "" };  // on UNIX
        int messId = 0 ;
        int cmdRc = 0;

		// command can be either "start" or "stop"
        switch (command) {
            case start:
                System.out.println("----- The command is \"start\". ");

				if (System.getProperty("os.name").startsWith("Windows")) {
					// need to start admin server first
					cmdWinAdm[3] = "start";
					if (System.getProperty("os.version").equals("5.2"))  // on win 2003
						cmdWinAdm[4] = "IBM HTTP Administration 1.3.26.2";
					else
						cmdWinAdm[4] = "IBM HTTP Administration 1.3.26";
					// Each execTimeout call overwrites cmdRc, so only the second command's code
					// decides the message below.
					cmdRc = InstallUtil.execTimeout(cmdWinAdm, 300);

					// now start http server
					if (System.getProperty("os.version").equals("5.2"))  // on win 2003
						cmdWinAdm[4] = "IBM HTTP Server 1.3.26.2";
					else
					    cmdWinAdm[4] = "IBM HTTP Server 1.3.26";
					cmdRc = InstallUtil.execTimeout(cmdWinAdm, 300);

				} else {  // on UNIX
					cmdAdm[0] = ihsHome + fileSep + "bin" + fileSep + "adminctl";
					cmdAdm[1] = "start";
					cmdRc = InstallUtil.execTimeout(cmdAdm, 1);
					cmdAdm[0] = ihsHome + fileSep + "bin" + fileSep + "apachectl";
					cmdRc = InstallUtil.execTimeout(cmdAdm, 300);
				}
				
				// A code of -1 selects key startStopIHS.err3 and any other nonzero code selects
				// startStopIHS.err1; a return of 2, for example, shows the err1 text followed by
				// 2.
				if (cmdRc == -1) {
					messId=3;
				} else if (cmdRc != 0) {
					messId=1;
				}

				if (messId != 0) {
					String errmsgstart = util.getMessage(messages, "startStopIHS.err" + messId, null);
					String msg = errmsgstart + cmdRc;
					InstallUtil.promptMessage(null, msg);
				}

				break;

            case stop:
                System.out.println("----- The command is \"stop\". ");

				if (System.getProperty("os.name").startsWith("Windows")) {
					 // stop admin server, then http server
					cmdWinAdm[3] = "stop";
					if (System.getProperty("os.version").equals("5.2"))  // on win 2003
						cmdWinAdm[4] = "IBM HTTP Administration 1.3.26.2";
					else
						cmdWinAdm[4] = "IBM HTTP Administration 1.3.26";
					cmdRc = InstallUtil.execTimeout(cmdWinAdm, 300);

					if (System.getProperty("os.version").equals("5.2"))  // on win 2003
						cmdWinAdm[4] = "IBM HTTP Server 1.3.26.2";
					else
						cmdWinAdm[4] = "IBM HTTP Server 1.3.26";
					cmdRc = InstallUtil.execTimeout(cmdWinAdm, 300);

				} else {
					cmdAdm[0] = ihsHome + fileSep + "bin" + fileSep + "adminctl";
					cmdAdm[1] = "stop";
					cmdRc = InstallUtil.execTimeout(cmdAdm, 300);
					cmdAdm[0] = ihsHome + fileSep + "bin" + fileSep + "apachectl";
					cmdRc = InstallUtil.execTimeout(cmdAdm, 300);
				}

				// Here a code of -1 leaves without any message, while other nonzero codes show
				// startStopIHS.err2 with the code appended.
				if (cmdRc == -1) {
					break;
				} else if (cmdRc != 0) {
					messId=2;
				}

				if (messId != 0) {
					String errmsgstop = util.getMessage(messages, "startStopIHS.err" + messId, null);
					String msg1  = errmsgstop + cmdRc;
					InstallUtil.promptMessage(null, msg1);
				}
				break;

        } // switch

        System.exit(0);
		
    } // main

}
