/*
 * Deploys, removes, starts or stops an enterprise application on an application server by building
 * wsadmin command lines and running them through InstallUtil.execTimeout. main reads its settings
 * from system properties, picks one of three topologies (single server, one cluster, or separate
 * UI and workflow clusters) and passes the raw "key:value" arguments to the matching routine. Each
 * routine parses those arguments into a map and fills command arrays for the current OS. It then
 * runs wsadmin, runs GenPluginCfg only after a successful install, and scans the script's stdout
 * log through installVerification and checkConfigResult. Failures collect in the static errString,
 * which each routine shows once through InstallUtil.promptMessage before main exits with status 0.
 */
package com.ibm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class InstallEnroleApp {

	/**
	 * Action codes for the single-server switch. INSTALL (0) and UNINSTALL (1) also serve as the
	 * mode passed to installVerification and checkConfigResult, which compare it against the
	 * literals 0 and 1, so these two values must not change.
	 */
	private static final int INSTALL = 0;
	private static final int UNINSTALL = 1;
	private static final int START = 2;
	private static final int STOP = 3;
	/**
	 * Default limit handed to execTimeout for every wsadmin run. A routine replaces it only when
	 * the "timeout:" argument exceeds 1200, and because it is static the new value stays in force
	 * for later calls in the same JVM.
	 */
	private static int timeoutValue = 2400; // timeout value for wsadmin
	/**
	 * Shared by all routines and by installVerification. Later steps assign rather than append, so
	 * the last failure wins: for example, an install that fails with err2 and whose log then lacks
	 * every success marker ends up showing only err10.
	 */
	private static String errString = ""; //error string upon exit


	public static void main(String[] args) {
		// Setting variables
		String ENROLE_HOME = System.getProperty("ENROLE_HOME");
		String WAS_HOME = System.getProperty("WAS_HOME");
		// Cluster routines receive this value as their WAS_HOME parameter, so their wsadmin and
		// GenPluginCfg paths come from this directory, not from WAS_HOME.
		String WAS_DM_HOME = System.getProperty("WAS_DM_HOME");
		String LOCALE = System.getProperty("INSTALLER_LOCALE");
		// Used only by the single-server command lines, as the -port value for a SOAP connection.
		String SOAP_PORT = System.getProperty("SOAP_PORT");
		String IS_SILENT_STR = System.getProperty("IS_SILENT");
		System.out.println("----- IS SILENT: " + IS_SILENT_STR);
		// "true" in any letter case switches InstallUtil to silent mode before any routine can
		// prompt. A missing or different value leaves InstallUtil's default unchanged.
		if(IS_SILENT_STR != null && IS_SILENT_STR.equalsIgnoreCase("true"))
			InstallUtil.setSilent(true);
		System.out.println("----- InstallEnroleApp onto WAS 5.0");
		System.out.println("----- WAS_HOME --> " + WAS_HOME );
		System.out.println("----- WAS_DM_HOME --> " + WAS_DM_HOME );
		System.out.println("----- ITIM_HOME --> " + ENROLE_HOME );
		System.out.println("----- installer locale --> " + LOCALE);
		System.out.println("----- SOAP_PORT --> " + SOAP_PORT);

		// The three flags are tested in order single server, cluster, split cluster, and only the
		// first one equal to "1" runs. If none equals "1", no command runs and the process still
		// exits with 0.
		String IS_SINGLE_SERVER = System.getProperty("IS_SINGLE_SERVER");
		String IS_CLUSTER = System.getProperty("IS_CLUSTER");
		String IS_FCLUSTER = System.getProperty("IS_FCLUSTER");

		System.out.println("----- issingleSever --> " + IS_SINGLE_SERVER );
		System.out.println("----- isRCluster --> " + IS_CLUSTER );

		//single server
		if(IS_SINGLE_SERVER != null && IS_SINGLE_SERVER.equals("1"))
		doWasSingleServerInstall(args, ENROLE_HOME, WAS_HOME, SOAP_PORT, LOCALE);
		//remotable cluster
		else if(IS_CLUSTER != null && IS_CLUSTER.equals("1"))
		doWasClusterInstall(args, ENROLE_HOME, WAS_DM_HOME, LOCALE);
		else if(IS_FCLUSTER != null && IS_FCLUSTER.equals("1"))
		doWasFClusterInstall(args, ENROLE_HOME, WAS_DM_HOME, LOCALE);

		// The status is 0 whatever errString holds, so a failure shows only in the prompt and on
		// the console.
		System.exit(0);
	}


	/**
	 * Chooses the log by mode: 0 reads install_logs/setupEnrole.stdout and any other value reads
	 * removeEnrole.stdout. When checkConfigResult returns 1, errString is replaced with err10 or
	 * err11, with the log path as the message argument. The parameter hides the INSTALL constant,
	 * and callers pass INSTALL or UNINSTALL.
	 */
	private static void installVerification(String ENROLE_HOME, String LOCALE, int INSTALL) {
		String SLASH = File.separator;
		String CONFIG_LOG = "";

		if (INSTALL == 0) {
			CONFIG_LOG = ENROLE_HOME + SLASH + "install_logs" + SLASH + "setupEnrole.stdout";
		} else {
			CONFIG_LOG = ENROLE_HOME + SLASH + "install_logs" + SLASH + "removeEnrole.stdout";
		}

		// checkConfigResult returns 0 when the log is missing or cannot be read, so in those cases
		// no error is recorded here.
		if (checkConfigResult(CONFIG_LOG, INSTALL) != 0) {
			// Initialize the resource bundle
			InstallUtil installUtil = new InstallUtil();
			ResourceBundle rb = installUtil.getResBundle(LOCALE);
			if (INSTALL == 0) {
				System.out.println("***** ITIM deployment might fail.  ");
				errString = installUtil.getMessage(rb, "installITIM.err10",new String[]{CONFIG_LOG});
			} else {
				System.out.println("***** ITIM removal might fail.  ");
				errString = installUtil.getMessage(rb, "installITIM.err11",new String[]{CONFIG_LOG});
			}
		}
	}


	/**
	 * Single-server path. args[0] chooses the action, and the other arguments supply server, user,
	 * password and timeout. wsadmin connects over SOAP on SOAP_PORT, and the server name defaults
	 * to server1.
	 */
	private static void doWasSingleServerInstall(String[] args, String ENROLE_HOME, String WAS_HOME, String SOAP_PORT, String LOCALE) {

		String SLASH = File.separator;
		int  actionCmd = INSTALL;
		int exitcode = 0;
		// The three scripts (install, uninstall, start/stop) all live under ENROLE_HOME/config/was
		// and are handed to wsadmin with -f.
		String installScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "instApp.jacl";
		String uninstallScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "unInstall.jacl";
		String startStopScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "ssApp.jacl";

		String wsadminPath = WAS_HOME + SLASH + "bin" + SLASH + "wsadmin";
		String genPlugInCfgPath = WAS_HOME + SLASH + "bin" + SLASH + "GenPluginCfg";

		String enroleEar = ENROLE_HOME + SLASH + "enrole.ear";
		String enroleEJBName = "enRole";
		String serverName = "";

		// Initialize the resource bundle
		InstallUtil installUtil = new InstallUtil();
		ResourceBundle rb = installUtil.getResBundle(LOCALE);

		// Convert all forward slashes to backward slashes
		String enroleEarPath = installUtil.escapeBackslashes(enroleEar);
		// The converted path, not the raw enroleEar, is the one later placed in the install
		// command.
		System.out.println("----- enrole_ear --> " + enroleEarPath);

		// Parse the arguments
		if (args.length == 0) {
			// With no arguments at all, err1 is shown and the process exits with status 1 before
			// any command is built.
			InstallUtil.promptMessage(null, installUtil.getMessage(rb, "installITIM.err1", null));
			System.exit(1);
		}

		// A first word that matches none of these leaves actionCmd at INSTALL. For example, a
		// first argument of "server:server2" runs an install.
		if (args[0].equals("install")) {
			actionCmd = INSTALL;
		} else if (args[0].equals("uninstall")) {
			actionCmd = UNINSTALL;
		} else if (args[0].equals("start")) {
			actionCmd = START;
		} else if (args[0].equals("stop")) {
			actionCmd = STOP;
		}


		// Each argument is split on ':'. The first token becomes the key and the second the value.
		// An argument with no colon, such as "install", throws on the second nextToken and is
		// skipped. A value containing a colon is cut short: "password:a:b" stores "a". A repeated
		// key keeps its last value.
		HashMap inputMap = new HashMap();
		for (int i=0; i<args.length; i++) {

			// Any argument that contains "password" anywhere is left out of the console echo, so
			// the password value is not printed.
			if (args[i].indexOf("password") < 0) {
				System.out.println("args[" + i + "] = " + args[i]);
			}

			try {
				StringTokenizer stz = new StringTokenizer(args[i], ":");
				String key = stz.nextToken();
				String value = stz.nextToken();
				inputMap.put(key,value);

			} catch (Exception e) {
				//executable may not have extra arguments
			}
		}

		// validate the serverName, userId, timeout
		serverName = (String) inputMap.get("server");
		// A missing or empty "server:" argument falls back to server1.
		if(serverName == null || serverName.equals("")) {
			serverName = "server1"; //will use default name as it is
		}
		String USER_ID = (String) inputMap.get("user");
		String PASSWORD = (String) inputMap.get("password");
		String timeoutStr = (String) inputMap.get("timeout");
		// Missing credentials become empty strings, so the command arrays below hold "" in these
		// slots rather than null.
		if(USER_ID == null) {
			USER_ID = "";
		}
		if(PASSWORD == null) {
			PASSWORD = "";
		}

		if(timeoutStr == null) {
			timeoutStr = "0";
		}

		// A missing timeout counts as 0. A non-numeric value such as "abc" throws
		// NumberFormatException here, which nothing in this method catches.
		int timeoutValueFromWeb = Integer.parseInt(timeoutStr.trim());

		System.out.println("----- Server name --> " + serverName );
		System.out.println("----- Was Userid  --> " + USER_ID );
		System.out.println("----- Input timeout value is  --> " + timeoutValueFromWeb );

			// Only values above 1200 take effect. For example, timeout:3600 sets 3600, while
			// timeout:600 keeps the current value, which starts at 2400.
			if(timeoutValueFromWeb > 1200)
			timeoutValue = timeoutValueFromWeb;

		System.out.println("----- Final timeout value is  --> " + timeoutValue);

		// Windows commands; the empty slots are filled in per action
		String[] uninstallCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f", "", "", "-user", USER_ID,
        "-password", PASSWORD, "-conntype", "SOAP", "-port", SOAP_PORT, "\"" };

		// The Windows arrays wrap the wsadmin call in literal quote elements after "cmd.exe /c".
		// The blank slots start at index 5: two for uninstall, three for install (script, EAR,
		// server) and four for start/stop (script, application name, server, verb).
		String[] installCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f", "","", "", "-user", USER_ID,  "-password", PASSWORD, "-conntype", "SOAP", "-port", SOAP_PORT,"\"" };

		String[] startStopCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f","", "", "", "", "-user", USER_ID,  "-password", PASSWORD, "-conntype", "SOAP", "-port", SOAP_PORT, "\"" };

		//Unix commands
		String[] uninstallCmdUnix = { wsadminPath + ".sh", "-f","","", "-user", USER_ID, "-password", PASSWORD, "-conntype",
        "SOAP", "-port", SOAP_PORT };

		// The Unix arrays call wsadmin.sh directly, so their blank slots start at index 2.
		// Uninstall has two, install three and start/stop four, in the same order as on Windows.
		String[] installCmdUnix = { wsadminPath + ".sh", "-f", "", "", "", "-user", USER_ID, "-password", PASSWORD,
        "-conntype", "SOAP", "-port", SOAP_PORT };

		String[] startStopCmdUnix = { wsadminPath + ".sh", "-f","","","","", "-user", USER_ID, "-password", PASSWORD,
        "-conntype", "SOAP", "-port", SOAP_PORT };

		// Each case fills only the slots its command uses. Windows is detected by an os.name that
		// begins with "Windows".
		switch (actionCmd) {
			case INSTALL:
				{
					System.out.println("----- The command is \"install\". ");
					if ((System.getProperty("os.name")).startsWith("Windows")) {
						installCmdWin[5] = installScriptPath;
						installCmdWin[6] = enroleEarPath;
						installCmdWin[7] = serverName;

						// An exit code of -1 maps to err8 and any other nonzero code to err2 plus
						// the code. Only 0 goes on to GenPluginCfg.
						exitcode = InstallUtil.execTimeout(installCmdWin, timeoutValue);
						if (exitcode == -1) {
							errString = installUtil.getMessage(rb, "installITIM.err8", null);
						} else if (exitcode != 0) {
							// return code is not from wsadmin (i.e. timeout)
							errString = installUtil.getMessage(rb, "installITIM.err2", null)
								+ exitcode;
						} else {
							// execute GenPluginCfg
							String[] genPlugInCmdWin = { "cmd.exe", "/c", genPlugInCfgPath };
							// GenPluginCfg always gets a fixed limit of 600, whatever timeoutValue
							// holds.
							exitcode = InstallUtil.execTimeout(genPlugInCmdWin, 600);
							if (exitcode != 0) {
								errString = installUtil.getMessage(rb, "installITIM.err3", null)
									+ exitcode;
							}
						}
					} else {
						// Same three values as the Windows branch, shifted to start at index 2.
						installCmdUnix[2] = installScriptPath;
						installCmdUnix[3] = enroleEarPath;
						installCmdUnix[4] = serverName;

						exitcode = InstallUtil.execTimeout(installCmdUnix, timeoutValue);
						if (exitcode == -1) {
							errString = installUtil.getMessage(rb, "installITIM.err8", null);
						} else if (exitcode != 0) {
							// return code is not from wsadmin (i.e. timeout)
							errString = installUtil.getMessage(rb, "installITIM.err2", null)
								+ exitcode;
						} else {
							// execute GenPluginCfg
							String[] genPlugInCmdUnix = { "sh", genPlugInCfgPath + ".sh" };
							// On Unix the plugin script is run through "sh" with the .sh suffix
							// added, while the cluster routines run the .sh path directly.
							exitcode = InstallUtil.execTimeout(genPlugInCmdUnix, 600);
							if (exitcode != 0) {
								errString = installUtil.getMessage(rb, "installITIM.err3", null)
									+ exitcode;
							}
						}
					}
					// Check the deploy WAS logfile for success
					installVerification(ENROLE_HOME, LOCALE, INSTALL);
					// installVerification runs whatever wsadmin returned, so a failed run whose
					// log has no success marker ends with err10 in place of err2 or err8.
					break;
				}

			case UNINSTALL:
				{
					//uninstall application
					uninstallCmdWin[5] = uninstallScriptPath;
					// Both arrays are filled because uninstallEnroleApp picks between them by OS.
					// No server name is passed, only the application name.
					uninstallCmdWin[6] = enroleEJBName;

					uninstallCmdUnix[2] = uninstallScriptPath;
					uninstallCmdUnix[3] = enroleEJBName;

					exitcode = uninstallEnroleApp(uninstallCmdWin, uninstallCmdUnix,
												  installUtil);
					// Uninstall maps -1 to err9 and other nonzero codes to err6 plus the code.
					if (exitcode == -1) {
						errString = installUtil.getMessage(rb, "installITIM.err9", null);
					} else if (exitcode != 0) {
						// return code is not from wsadmin (i.e. timeout)
						errString = installUtil.getMessage(rb, "installITIM.err6", null)
							+ exitcode;
					}
					// Check the deploy WAS logfile for success
					installVerification(ENROLE_HOME, LOCALE, UNINSTALL);
					break;
				}

			// Start and stop share ssApp.jacl and differ only in the verb slot. Neither one
			// regenerates the plugin or checks a log.
			case START:
				{
					System.out.println("----- The command is \"start\". ");
					if ((System.getProperty("os.name")).startsWith("Windows")) {
						startStopCmdWin[5] = startStopScriptPath;
						startStopCmdWin[6] = enroleEJBName;
						startStopCmdWin[7] = serverName;
						// The verb goes in the last blank slot, just before -user.
						startStopCmdWin[8] = "start";

						exitcode = InstallUtil.execTimeout(startStopCmdWin, timeoutValue);
					} else {
						startStopCmdUnix[2] = startStopScriptPath;
						startStopCmdUnix[3] = enroleEJBName;
						startStopCmdUnix[4] = serverName;
						startStopCmdUnix[5] = "start";

						exitcode = InstallUtil.execTimeout(startStopCmdUnix, timeoutValue);
					}

					// Any nonzero code, including -1, gives err4 plus the code.
					if (exitcode != 0) {
						errString = installUtil.getMessage(rb, "installITIM.err4", null)
							+ exitcode;
					}
					break;
				}

			// Mirrors START with the verb "stop" and the message err5.
			case STOP:
				{
					System.out.println("----- The command is \"stop\". ");
					if ((System.getProperty("os.name")).startsWith("Windows")) {
						startStopCmdWin[5] = startStopScriptPath;
						startStopCmdWin[6] = enroleEJBName;
						startStopCmdWin[7] = serverName;
						startStopCmdWin[8] = "stop";

						exitcode = InstallUtil.execTimeout(startStopCmdWin, timeoutValue);
					} else {
						startStopCmdUnix[2] = startStopScriptPath;
						startStopCmdUnix[3] = enroleEJBName;
						startStopCmdUnix[4] = serverName;
						startStopCmdUnix[5] = "stop";

						exitcode = InstallUtil.execTimeout(startStopCmdUnix, timeoutValue);
					}
					if (exitcode != 0) {
						errString = installUtil.getMessage(rb, "installITIM.err5", null)
							+ exitcode;
					}
					break;
				}
		}

		//check for error string
		if (errString != null && !errString.equals("")) {
			// Errors are reported once, after the action and any log check have finished.
			InstallUtil.promptMessage(null, errString);
		}
	}


	/**
	 * Runs whichever prepared array matches os.name, with the shared timeoutValue, and returns
	 * execTimeout's code unchanged for the caller to map to a message.
	 */
	private static int uninstallEnroleApp(String[] uninstallCmdWin, String[] uninstallCmdUnix, InstallUtil installUtil) {
		//uninstall application
		int exitcode = 0;
		System.out.println("----- The command is \"uninstall\". ");
		if ((System.getProperty("os.name")).startsWith("Windows")) {
			exitcode = InstallUtil.execTimeout(uninstallCmdWin, timeoutValue);
		} else {
			exitcode = InstallUtil.execTimeout(uninstallCmdUnix, timeoutValue);
		}

		return exitcode;
	}


	/**
	 * Single-cluster path. Only args[0] equal to "uninstall" removes the application, and any
	 * other first word installs it, so this path has no start or stop. The commands carry no
	 * -conntype or -port, so wsadmin's own connection settings apply.
	 */
	private static void doWasClusterInstall(String[] args, String ENROLE_HOME, String WAS_HOME, String LOCALE){

		String SLASH = File.separator;
		int exitcode = 0;
		// The cluster install uses rClustInstall.jacl, while removal shares unInstall.jacl with
		// the other topologies.
		String installScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "rClustInstall.jacl";
		String uninstallScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "unInstall.jacl";

		String wsadminPath = WAS_HOME + SLASH + "bin" + SLASH + "wsadmin";
		String genPlugInCfgPath = WAS_HOME + SLASH + "bin" + SLASH + "GenPluginCfg";

		String enroleEar = ENROLE_HOME + SLASH + "enrole.ear";
		String enroleEJBName = "enRole";
		String clusterName = "";

		// Same key:value parsing as the single-server path. A "server" key is read into the map
		// but never used here.
		HashMap inputMap = new HashMap();
		for (int i=0; i<args.length; i++) {

			if (args[i].indexOf("password") < 0) {
				System.out.println("args[" + i + "] = " + args[i]);
			}

			try {
				StringTokenizer stz = new StringTokenizer(args[i], ":");
				String key = stz.nextToken();
				String value = stz.nextToken();
				inputMap.put(key,value);

			} catch (Exception e) {
				//executable may not have extra arguments
			}
		}

		// validate the userId, timeout
		String USER_ID = (String) inputMap.get("user");
		String PASSWORD = (String) inputMap.get("password");
		String timeoutStr = (String) inputMap.get("timeout");
		if(USER_ID == null) {
			USER_ID = "";
		}
		if(PASSWORD == null) {
			PASSWORD = "";
		}
		if(timeoutStr == null) {
			timeoutStr = "0";
		}
		int timeoutValueFromWeb = Integer.parseInt(timeoutStr.trim());

		System.out.println("----- Was Userid  --> " + USER_ID );
		System.out.println("----- Input timeout value is  --> " + timeoutValueFromWeb );

			// Same rule as the single-server path: only a timeout above 1200 replaces the current
			// value.
			if(timeoutValueFromWeb > 1200)
			timeoutValue = timeoutValueFromWeb;



		// The cluster name comes from the ITIM_CLUSTER_NAME system property, not from the
		// arguments.
		clusterName = System.getProperty("ITIM_CLUSTER_NAME");

		// Initialize the resource bundle
		InstallUtil installUtil = new InstallUtil();
		ResourceBundle rb = installUtil.getResBundle(LOCALE);

		// A missing or empty name records err7 with the value appended (an unset property shows as
		// the text null). No command runs and no log is checked.
		if (clusterName == null || clusterName.equals("")) {
			errString = installUtil.getMessage(rb, "installITIM.err7",null) +
                clusterName;
		} else {
			if (args[0].equals("uninstall")) { //uninstall the application

				// These arrays are built complete here instead of being filled slot by slot. The
				// Windows form keeps the quote elements around the call.
				String[] uninstallCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f", uninstallScriptPath, enroleEJBName,
				    "-user", USER_ID, "-password", PASSWORD,"\"" };

				String[] uninstallCmdUnix =  { wsadminPath + ".sh", "-f", uninstallScriptPath, enroleEJBName,
				    "-user", USER_ID, "-password", PASSWORD };

				exitcode = uninstallEnroleApp(uninstallCmdWin, uninstallCmdUnix, installUtil);

				if (exitcode == -1) {
					errString = installUtil.getMessage(rb, "installITIM.err9", null);
				} else if (exitcode != 0) {
					// return code is not from wsadmin (i.e. timeout)
					errString = installUtil.getMessage(rb, "installITIM.err6", null)
						+ exitcode;
				}


				// Check the deploy WAS logfile for success
				installVerification(ENROLE_HOME, LOCALE, UNINSTALL);

			} else {

				// Convert all forward slashes to backward slashes
				String enroleEarPath = installUtil.escapeBackslashes(enroleEar);
                System.out.println("----- enrole_ear --> " + enroleEarPath);

				if ((System.getProperty("os.name")).startsWith("Windows")){

					// Install arguments go in the order script, EAR path, application name,
					// cluster name.
					String[]   installCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f", installScriptPath,
										enroleEarPath, enroleEJBName, clusterName, "-user", USER_ID, "-password", PASSWORD, "\"" };

					exitcode = InstallUtil.execTimeout(installCmdWin, timeoutValue);
					if (exitcode == -1) {
						errString = installUtil.getMessage(rb, "installITIM.err8", null);
					} else if (exitcode != 0) {
						// return code is not from wsadmin (i.e. timeout)
						errString = installUtil.getMessage(rb, "installITIM.err2", null)
							+ exitcode;
					} else {
						// execute GenPluginCfg
						String[] genPlugInCmdWin = { "cmd.exe", "/c", genPlugInCfgPath };
						exitcode = InstallUtil.execTimeout(genPlugInCmdWin, 600);
						if (exitcode != 0) {
							errString = installUtil.getMessage(rb, "installITIM.err3", null)
								+ exitcode;
						}
					}
				} else {
					// Same argument order as Windows, without cmd.exe or the quote elements.
					String[] 	installCmdUnix = { wsadminPath + ".sh", "-f", installScriptPath,
													enroleEarPath, enroleEJBName , clusterName, "-user", USER_ID, "-password", PASSWORD};

					exitcode = InstallUtil.execTimeout(installCmdUnix, timeoutValue);
					if (exitcode == -1) {
						errString = installUtil.getMessage(rb, "installITIM.err8", null);
					} else if (exitcode != 0) {
						// return code is not from wsadmin (i.e. timeout)
						errString = installUtil.getMessage(rb, "installITIM.err2", null)
							+ exitcode;
					} else {
						// execute GenPluginCfg
						String[] genPlugInCmdUnix = { genPlugInCfgPath + ".sh" };
						// Here the GenPluginCfg .sh path is the command itself, without the "sh"
						// prefix used on the single-server path.
						exitcode = InstallUtil.execTimeout(genPlugInCmdUnix, 600);
						if (exitcode != 0) {
							errString = installUtil.getMessage(rb, "installITIM.err3", null)
								+ exitcode;
						}
					}
				}

				// Check the deploy WAS logfile for success
				installVerification(ENROLE_HOME, LOCALE, INSTALL);
			}
		}

		if (errString != null && !errString.equals("")) {
			InstallUtil.promptMessage(null, errString);
		}
	}


	/**
	 * Split-cluster path. It installs enrolefc.ear with fClustInstall.jacl onto two clusters named
	 * by ITIM_UI_CLUSTER_NAME and ITIM_WF_CLUSTER_NAME. It reads no "timeout:" argument, so
	 * wsadmin gets timeoutValue as it stands, which is 2400 unless raised earlier in the same JVM.
	 */
	private static void doWasFClusterInstall(String[] args, String ENROLE_HOME, String WAS_HOME, String LOCALE){

		String SLASH = File.separator;
		int exitcode = 0;
		String installScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "fClustInstall.jacl";
		String uninstallScriptPath = ENROLE_HOME + SLASH + "config" + SLASH + "was" + SLASH + "unInstall.jacl";

		String wsadminPath = WAS_HOME + SLASH + "bin" + SLASH + "wsadmin";
		String genPlugInCfgPath = WAS_HOME + SLASH + "bin" + SLASH + "GenPluginCfg";

		String fcEar = ENROLE_HOME + SLASH + "enrolefc.ear";
		String enroleEJBName = "enRole";
		String uiClusterName = "";
		String wfClusterName = "";

		uiClusterName = System.getProperty("ITIM_UI_CLUSTER_NAME");
		wfClusterName = System.getProperty("ITIM_WF_CLUSTER_NAME");


		HashMap inputMap = new HashMap();
		for (int i=0; i<args.length; i++) {

			if (args[i].indexOf("password") < 0) {
				System.out.println("args[" + i + "] = " + args[i]);
			}

			try {
				StringTokenizer stz = new StringTokenizer(args[i], ":");
				String key = stz.nextToken();
				String value = stz.nextToken();
				inputMap.put(key,value);

			} catch (Exception e) {
				//executable may not have extra arguments
			}
		}

		// validate the userId
		String USER_ID = (String) inputMap.get("user");
		String PASSWORD = (String) inputMap.get("password");
		if(USER_ID == null) {
			USER_ID = "";
		}
		if(PASSWORD == null) {
			PASSWORD = "";
		}




		// Initialize the resource bundle
		InstallUtil installUtil = new InstallUtil();
		ResourceBundle rb = installUtil.getResBundle(LOCALE);

		// The UI name is checked first, so when both names are missing only the UI value appears
		// in the err7 message.
		if (uiClusterName == null || uiClusterName.equals("")) {
			errString = installUtil.getMessage(rb, "installITIM.err7",null) +
                uiClusterName;

		} else if (wfClusterName == null || wfClusterName.equals("")) {
			errString = installUtil.getMessage(rb, "installITIM.err7",null) +
                wfClusterName;
		} else {
			if (args[0].equals("uninstall")) { //uninstall the application

				String[] uninstallCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f", uninstallScriptPath, enroleEJBName,
				    "-user", USER_ID, "-password", PASSWORD,"\"" };

				String[] uninstallCmdUnix =  { wsadminPath + ".sh", "-f", uninstallScriptPath, enroleEJBName,
				    "-user", USER_ID, "-password", PASSWORD };

				exitcode = uninstallEnroleApp(uninstallCmdWin, uninstallCmdUnix, installUtil);

				if (exitcode == -1) {
					errString = installUtil.getMessage(rb, "installITIM.err9", null);
				} else if (exitcode != 0) {
					// return code is not from wsadmin (i.e. timeout)
					errString = installUtil.getMessage(rb, "installITIM.err6", null)
						+ exitcode;
				}


				// Check the deploy WAS logfile for success
				installVerification(ENROLE_HOME, LOCALE, UNINSTALL);

			} else {

				// Convert all forward slashes to backward slashes
				String fcEarPath = installUtil.escapeBackslashes(fcEar);
                System.out.println("----- enrole_ear --> " + fcEarPath);

				if ((System.getProperty("os.name")).startsWith("Windows")){

					// Both cluster names are passed, the UI cluster before the workflow cluster,
					// after the EAR path and application name.
					String[]   installCmdWin = { "cmd.exe", "/c", "\"", wsadminPath, "-f", installScriptPath,
										fcEarPath, enroleEJBName, uiClusterName, wfClusterName, "-user", USER_ID, "-password", PASSWORD, "\"" };

					exitcode = InstallUtil.execTimeout(installCmdWin, timeoutValue);
					if (exitcode == -1) {
						errString = installUtil.getMessage(rb, "installITIM.err8", null);
					} else if (exitcode != 0) {
						// return code is not from wsadmin (i.e. timeout)
						errString = installUtil.getMessage(rb, "installITIM.err2", null)
							+ exitcode;
					} else {
						// execute GenPluginCfg
						String[] genPlugInCmdWin = { "cmd.exe", "/c", genPlugInCfgPath };
						exitcode = InstallUtil.execTimeout(genPlugInCmdWin, 600);
						if (exitcode != 0) {
							errString = installUtil.getMessage(rb, "installITIM.err3", null)
								+ exitcode;
						}
					}
				} else {
					String[] 	installCmdUnix = { wsadminPath + ".sh", "-f", installScriptPath,
													fcEarPath, enroleEJBName , uiClusterName, wfClusterName, "-user", USER_ID, "-password", PASSWORD};

					exitcode = InstallUtil.execTimeout(installCmdUnix, timeoutValue);
					if (exitcode == -1) {
						errString = installUtil.getMessage(rb, "installITIM.err8", null);
					} else if (exitcode != 0) {
						// return code is not from wsadmin (i.e. timeout)
						errString = installUtil.getMessage(rb, "installITIM.err2", null)
							+ exitcode;
					} else {
						// execute GenPluginCfg
						String[] genPlugInCmdUnix = { genPlugInCfgPath + ".sh" };
						exitcode = InstallUtil.execTimeout(genPlugInCmdUnix, 600);
						if (exitcode != 0) {
							errString = installUtil.getMessage(rb, "installITIM.err3", null)
								+ exitcode;
						}
					}
				}

				// Check the deploy WAS logfile for success
				installVerification(ENROLE_HOME, LOCALE, INSTALL);
			}
		}

		if (errString != null && !errString.equals("")) {
			InstallUtil.promptMessage(null, errString);
		}
	}

	 /**
     * Checks the log file to make sure that config was successful.
     * @param logFile
     * @param INSTALL 0 for deployment, 1 for removal
     * @return 0 for success or 1 for failure
     */

    public static int checkConfigResult(String logFile, int INSTALL) {
        // Reads at most the first 500 lines and stops at the first success marker. WASX7309W
        // counts in both modes, ADMA5013I only for mode 0 and ADMA5106I only for mode 1. Returns 1
        // only when the log was read without error and no marker was found.
        boolean foundSuccess = false;
		String SLASH = File.separator;
        String line = "";
        int rc = 0;
        int count = 0;
		File configLog = new File(logFile);
		System.out.println("----- ITIM deployment log file name is " + logFile);

        // This text is also the marker the loop treats as the end of data, so a log that contains
        // this program's console output is read only up to that line.
        System.out.println("+++++*****CheckConfigResult");

		if (configLog.exists()) {
			// File exits
			System.out.println("----- ITIM deployment log file  exists.");
		} else {
			System.out.println("----- ITIM deployment log file does NOT exists.");
			// A missing log skips the scan, leaving rc at 0, so it counts as success.
			configLog = null;
		}

        if (null != configLog) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(configLog));

                while (((line = br.readLine()) != null) && (count < 500)) {
                    count++;
                    if (line.indexOf("WASX7309W") > -1) {
                        foundSuccess = true;
                        break;
                    } else if ((INSTALL == 0) && (line.indexOf("ADMA5013I") > -1)) {
                        foundSuccess = true;
                        break;
                    } else if ((INSTALL == 1) && (line.indexOf("ADMA5106I") > -1)) {
                        foundSuccess = true;
                        break;
                    }

					// Checked after the marker tests, so a line holding both a success marker and
					// this text still counts as success.
					if (line.indexOf("+++++*****CheckConfigResult") > -1) {
						//we have read all file.
						break;
					}
                }

                if (foundSuccess) {
					if (INSTALL == 0) {
                    	System.out.println("----- ITIM is deployed successfully.");
					} else {
						System.out.println("----- ITIM is removed from WebSphere successfully.");
					}
                } else {
                    // Reached only when the scan ended without finding a marker, whether at end of
                    // file, after 500 lines or at the end-of-data line.
                    rc = 1; //ITIM deployment fail.
					if (INSTALL == 0) {
						System.out.println("***** ITIM deployment might fail.");
					} else {
						System.out.println("***** ITIM removal might fail.");
					}
                }
            } catch (Exception ex) {
                // An I/O error during the scan leaves rc at 0, so installVerification treats it
                // like success.
                System.out.println("***** Exception occurs in InstallEnroleApp.checkConfigResult.");
                ex.printStackTrace();
            }
        }

        System.out.println("----- Return data - rc is --> " + rc);

        return rc;
    }

}
