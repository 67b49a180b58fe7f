/*
 * Drives a WebSphere Application Server 5.0 install from the command line, in one of two modes
 * chosen by the first argument: "base" runs the product installer with a response file, and any
 * other value runs the upgrade and efix scripts. main reads install locations from system
 * properties and derives platform-specific paths from the OS name, version and architecture. It
 * then runs external commands through InstallUtil and carries their result in rc, so each later
 * step runs only while rc is still zero. A base install then waits and scans the install log for a
 * finish marker, and failures are shown through InstallUtil.promptMessage using messages from a
 * locale resource bundle.
 */
package com.ibm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ResourceBundle;

public class InstallWASWrapper
{

  /**
   * args[0] selects the mode, and for a base install with an empty WAS_IMAGE_DIR, args[1] supplies
   * the image directory; the process ends with System.exit(0) whatever rc holds.
   */
  public static void main (String[] args)
  {
    String itimHome = "";
    String wasHome     = "";
    String mqHome      = "";
    String ihsHome     = "";
    String isIhsExist    = "";
    String installerLocale    = "";
    String launchDir    = "";
    String wasImageDir = "";
    String responseFile    = "";
    String fixPackDir       = "";
    String tmpDir = "";
    String was50Dir = "";
    String installPath = "";
    String logFile = "";
    String upgradeScript = "";
    String fixUpgradeScript = "";
    String fpMarker = "";
    String prereqMessaging = "";
    String prereqChecker = "";
    String originDir = "";
    String isSilent = "";
    String errorMessage = "";
    boolean prereqCopy = false;
    boolean finFound = false;
    boolean isWindows = false;
    boolean isWin2003 = false;
    boolean isSunOs = false;
    boolean isZLinux = false;
    // Zero in rc means success, and each util.exec result overwrites it, so a later command's
    // result replaces an earlier one.
    int rc = 0;
    // Set File Separator
    String fileSeperator = System.getProperty("file.separator");
    itimHome = System.getProperty("ENROLE_HOME");
    wasHome = System.getProperty("WAS_HOME");
    mqHome = System.getProperty("MQ_HOME");
    ihsHome = System.getProperty("IHS_HOME");
    isIhsExist = System.getProperty("IS_IHS_EXIST");
    installerLocale = System.getProperty("INSTALLER_LOCALE");
    launchDir = System.getProperty("INSTALLER_LAUNCH_DIR");
    wasImageDir = System.getProperty("WAS_IMAGE_DIR");
    // The response file, fix pack directory and image copy directory all sit under
    // ENROLE_HOME/tmp; the fix pack directory is changed later for Windows 2003.
    responseFile =  itimHome + fileSeperator + "tmp" + fileSeperator + "responsefile.txt";
    fixPackDir    =  itimHome + fileSeperator + "tmp" + fileSeperator + "was50_fp";
    tmpDir =   itimHome + fileSeperator + "tmp";
    was50Dir = itimHome + fileSeperator + "tmp" + fileSeperator + "was50";
    isSilent = System.getProperty("IS_SILENT");
    System.out.println("----- IS SILENT: " + isSilent);
    // Silent mode is switched on only for a case-insensitive "true"; an absent property leaves
    // InstallUtil's setting unchanged.
    if (isSilent != null){
       if ( isSilent.equalsIgnoreCase("true")){
          InstallUtil.setSilent(true);
       }
    }

    System.out.println("----- Install launch directory is --> "+launchDir);
    System.out.println("----- WAS image directory is --> "+wasImageDir);
    // For a base install the WAS_IMAGE_DIR property replaces the launch directory, and when it is
    // empty the second command-line argument is used instead.
    if (args[0].equals("base")){
        launchDir = wasImageDir;
        if (wasImageDir.equals("")){
            launchDir = args[1];
        }
    }
    // originDir keeps the chosen image directory before any platform subdirectory is added; only
    // the Solaris 5.9 branch extends it with "sun".
    originDir = launchDir;
    File launchDirFile = new File (launchDir);
    // The last path element tells whether the launch directory already is the platform
    // subdirectory: for example "/cd/aix" gives "aix", so installPath becomes "/cd/aix/install",
    // while "/cd" gives "/cd/aix/install".
    String directoryLastElement = launchDirFile.getName();
    System.out.println("----- the last section of the path name is --> "+directoryLastElement);
   
    if (System.getProperty("os.name").startsWith("Windows"))   {
        String version = System.getProperty("os.version");
        // An os.version of "5.2" selects the "windows2003" image folder and the separate
        // was50_2003_fp fix pack directory; every other Windows version uses the "nt" folder.
        if (version.equals("5.2")) {
            if (directoryLastElement.equals("windows2003")){
                installPath = launchDir + fileSeperator + "install";
            } else {
                installPath = launchDir + fileSeperator + "windows2003" + fileSeperator + "install";
            }
            isWin2003 = true;
            fixPackDir = itimHome + fileSeperator + "tmp" + fileSeperator + "was50_2003_fp";
            System.out.println("----- this is Windows 2003");
        }  else {
            if (directoryLastElement.equals("nt")) {
                installPath = launchDir + fileSeperator + "install";
            } else {
                installPath = launchDir + fileSeperator + "nt" + fileSeperator + "install";
            }
    	    System.out.println("----- this is Windows 2000");
        }
        upgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_upgrade.bat";
        fixUpgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_fix_upgrade.bat";
        fpMarker = "was50_fp2_win";
        isWindows = true;
    }
    else if (System.getProperty("os.name").startsWith("AIX")) {
        if (directoryLastElement.equals("aix")){
        installPath = launchDir + fileSeperator + "install";
        } else {
        installPath = launchDir + fileSeperator + "aix" + fileSeperator + "install";
        }
        upgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_upgrade.sh";
        fixUpgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_fix_upgrade.sh";
         fpMarker = "was50_fp2_aix";
    }
    else if (System.getProperty("os.name").startsWith("SunOS")) {
    	String version = System.getProperty("os.version");
    	// Only Solaris 5.9 gets the prereq file handling below; other SunOS versions just resolve
    	// installPath.
    	if (version.equals("5.9")) { 
    		isSunOs = true;
    		if (directoryLastElement.equals("sun")) {
        		installPath = launchDir + fileSeperator + "install";
    		} else {
    			originDir = originDir + fileSeperator + "sun";
    			installPath = launchDir + fileSeperator + "sun" + fileSeperator + "install";
    		}
    		prereqMessaging = originDir + fileSeperator + "messaging" + fileSeperator + "wsmfuncs.SunOS";
    		prereqChecker = originDir + fileSeperator + "waspc" + fileSeperator + "prereqChecker.xml";
    		File prereqFile = new File(prereqMessaging);
    		//if not writable, copy WSM Prereq Files
    		if (!prereqFile.canWrite()) {
    			// When the image's prereq file cannot be written, the install runs from the copy
    			// in was50Dir, so installPath and both prereq targets are switched there together.
    			prereqCopy = true;
    			installPath = was50Dir + fileSeperator + "install";
    			System.out.println("----- Prereq file not writeable.  WAS image will be copied");
    			prereqMessaging = was50Dir + fileSeperator + "messaging" + fileSeperator + "wsmfuncs.SunOS";
    			prereqChecker = was50Dir + fileSeperator + "waspc" + fileSeperator + "prereqChecker.xml";
    		}
    		System.out.println("----- WAS Origin directory --> "+originDir);
    		System.out.println("----- WAS prereq file 1    --> "+prereqMessaging);
    		System.out.println("----- WAS prereq file 2    --> "+prereqChecker);
        } else {
        	if (directoryLastElement.equals("sun")) {
	    		installPath = launchDir + fileSeperator + "install";
			} else {
				installPath = launchDir + fileSeperator + "sun" + fileSeperator + "install";
			}
        }
        fixUpgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_fix_upgrade.sh";
 		upgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_upgrade.sh";
         fpMarker = "was50_fp2_solaris";
    } 
    else if (System.getProperty("os.name").startsWith("HP")) {
        if (directoryLastElement.equals("hpux")) {
        installPath = launchDir + fileSeperator + "install";        	
        } else {
        installPath = launchDir + fileSeperator + "hpux" + fileSeperator + "install";
        }
        fixUpgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_fix_upgrade.sh";
        upgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_upgrade.sh";
         fpMarker = "was50_fp2_hpux";
    }
    else if (System.getProperty("os.name").startsWith("Linux")) 
    {
        // An s390 architecture selects the "linuxs390" folder and an installer named install.sh;
        // isZLinux later makes the fix pack run skip the upgrade script.
        if (System.getProperty("os.arch").equals("s390"))
        {
            if (directoryLastElement.equals("linuxs390")) {
            installPath = launchDir + fileSeperator + "install.sh";
            } else {
            installPath = launchDir + fileSeperator + "linuxs390" + fileSeperator + "install.sh";
            }
            isZLinux = true;
            System.out.println("----- this is zLinux");
        }
        else
        {
            if (directoryLastElement.equals("linuxi386")) {
            installPath = launchDir + fileSeperator + "install";
            } else {
            installPath = launchDir + fileSeperator + "linuxi386" + fileSeperator + "install";
            }
            System.out.println("----- this is Linux Intel386");
        }
        upgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_upgrade.sh";
        fixUpgradeScript  = itimHome + fileSeperator + "tmp" + fileSeperator + "was_fix_upgrade.sh";
         fpMarker = "was50_fp2_linux";
    }
    // The base install is judged by this log under WAS_HOME, not only by the installer's return
    // code.
    logFile = wasHome + fileSeperator + "logs" + fileSeperator + "log.txt";
    System.out.println("----- Install WAS 5.0");
    System.out.println("----- WAS_HOME --> "+wasHome);
    System.out.println("----- IHS_HOME --> "+ihsHome);
    System.out.println("----- MQ_HOME  --> "+mqHome);
    System.out.println("----- ITIM_HOME --> "+itimHome);
    System.out.println("----- Response file --> "+responseFile);
    System.out.println("----- Installer locale --> "+installerLocale);
    System.out.println("----- Install type --> "+args[0]);
    System.out.println("----- Install launch directory is --> "+launchDir);
    System.out.println("----- Fix pack directory --> "+fixPackDir);
    InstallUtil util = new InstallUtil();
    // Error texts come from this locale bundle under the keys installWAS.err1 to installWAS.err6.
    ResourceBundle resBundle = util.getResBundle(installerLocale);
    File responseFileObj = new File(responseFile);
    if (args[0].equals("base")) {
        System.out.println("----- install WAS 5.0 BASE.");
        // Without the response file rc is set to 1, so no installer command runs and the log check
        // is skipped.
        if (!responseFileObj.exists()) {
            rc = 1;
            errorMessage = util.getMessage(resBundle, "installWAS.err1", new String[] { responseFile});   
            System.out.println("***** "+errorMessage);
        } else {
            if (isWindows == true){
                // The installer path and its options are wrapped in separate quote tokens handed
                // to cmd.exe /c.
                String[] cmds = {"cmd.exe", "/c", "\"", installPath, "-options", responseFile, "\""};
                rc = util.exec(cmds);
            } else {
                if (isSunOs){
                    if (prereqCopy) {
                        // The pre-install script gets both the original image directory and the
                        // was50Dir copy target.
                        String mqScript = tmpDir + fileSeperator + "sun" + fileSeperator + "mq_preinstall.sh";
                        String[] cmds = {mqScript, "-orig", originDir, "-temp", was50Dir };	
                        rc = util.exec(cmds);
                    }
                    if (rc == 0) {   
                        String sFile = tmpDir + fileSeperator + "sun" + fileSeperator + "wsmfuncs.SunOS";
                        String[] cmds1 = {"cp", sFile, prereqMessaging};
                        // A failure of this first copy is only printed; rc is taken from the
                        // second copy alone.
                        if (util.exec(cmds1) != 0) {
                            System.out.println("***** ***** ERROR in copy file 1");
                        } 
                        String sFile2 = tmpDir + fileSeperator + "sun" + fileSeperator + "prereqChecker.xml";
                        String[] cmds2 = {"cp", sFile2, prereqChecker};
                        rc = util.exec(cmds2);
                    }
                }
                // On platforms other than Solaris 5.9, rc is still zero here, so the installer
                // always runs once the response file exists.
                if (rc == 0) {
                    String responseFileStr = responseFile;
                    String[] cmds = {installPath, "-options", responseFileStr};
                    rc = util.exec(cmds);
                }
            }
            if (rc != 0) {
                // The numeric return code is appended to the localized err2 text.
                errorMessage = util.getMessage(resBundle, "installWAS.err2", null) + rc;
                System.out.println("***** "+errorMessage);
            }
        }        
        if (rc == 0) {
            // Waits five seconds before looking for the log file.
            int numLoops = 5;
            sleepSeconds(numLoops);
            File logFileObj = new File(logFile);
            if (!logFileObj.exists()) {
                errorMessage = util.getMessage(resBundle, "installWAS.err3", null) + logFile;
                rc = 1;
                System.out.println("***** "+errorMessage);
            } else {
                // Check installation status in log
                try {
                    BufferedReader in = new BufferedReader(new FileReader(logFileObj));
                    String msgRead = "";
                    int matchPosn = 0;
                    // Any line containing INSTFIN, including at position 0, counts as finished.
                    while (((msgRead = in.readLine()) != null) && (matchPosn <= 0)){
                        System.out.println("----- "+msgRead);
                        matchPosn = msgRead.indexOf("INSTFIN");
                        if (matchPosn >= 0) {
                            finFound = true;
                            break;
                        }
                    }
                    // When no line holds the marker, rc becomes 1 with the err4 message, and the
                    // prompt below shows it.
                    if (finFound) {
                        System.out.println("----- WAS installation completed.");
                    } else {
                        errorMessage = util.getMessage(resBundle, "installWAS.err4", null);                   
                        rc = 1;
                        System.out.println("***** WAS installation might failed.");
                    }
                } catch (Exception e) {
                    errorMessage = util.getMessage(resBundle, "installWAS.err5", null);
                    System.out.println("***** "+ errorMessage);
                    rc = 1;
                    e.printStackTrace();
                }                   
            }
        }
        if (rc != 0) {
            // prompt for error message
            InstallUtil.promptMessage(null, errorMessage);
        } 
    } else {
        // Perform WAS fix pack install
        System.out.println("----- install WAS 5.0 FixPack.");
        // On Windows 2003 no upgrade script runs, so rc stays zero and the efix step below still
        // runs.
        if (isWindows == true){
            if (!isWin2003) {
                // When IS_IHS_EXIST is "false", ihsHome is passed as a fourth script argument; any
                // other value leaves it out.
                if (isIhsExist.equals("false")) {
                    String[] cmds = {"cmd.exe", "/c", "\"", upgradeScript, wasHome, mqHome, fixPackDir, ihsHome, "\""};
                    rc = util.exec(cmds);
                } else {
                    String[] cmds = {"cmd.exe", "/c", "\"", upgradeScript, wasHome, mqHome, fixPackDir, "\""};
                    rc = util.exec(cmds);
                }
            }										
        } else { //unix
            // The condition holds only when isZLinux is false, so on zLinux the upgrade script is
            // skipped and rc stays zero.
            if (!isZLinux != false) {
                if (isIhsExist.equals("false")) {
                    String[] cmds = {"sh", upgradeScript, wasHome, mqHome, fixPackDir, ihsHome};
                    rc = util.exec(cmds);
                } else {
                    String[] cmds = {"sh", upgradeScript, wasHome, mqHome, fixPackDir};
                    rc = util.exec(cmds);
                }
            }
        }
        if (rc != 0) {
            errorMessage = util.getMessage(resBundle, "installWAS.err6", null) + rc;
            System.out.println("***** "+errorMessage);
        }        
        // Efixes are applied only after the upgrade script succeeded or was skipped.
        if (rc != 0) {
            // prompt for error message
            InstallUtil.promptMessage(null, errorMessage);
        } else {
            // Apply WAS efixes
            System.out.println("----- Applying WAS efixes.");
            if (isWindows == true) {
                String[] cmds = {"cmd.exe", "/c", "\"", fixUpgradeScript, wasHome, fixPackDir, "\""};
                rc = util.exec(cmds);     
            } else {
                String[] cmds = {"sh", fixUpgradeScript, wasHome, fixPackDir};
                rc = util.exec(cmds);
            }
            // An efix failure is only printed in fixed English text; it is not prompted and does
            // not change the exit status.
            if (rc != 0) {
                String errorMsg = "Error in running WAS efix upgrade command, rc : " + rc;
                System.out.println("***** "+errorMsg);
            }
        }

    }
    // The process exits with status 0 in every outcome; results reach the user through console
    // output and prompts.
    System.exit(0);
  }
  /**
   * Sleeps for the specified number of seconds
   * @param numSeconds the number of seconds
   */
  protected static void sleepSeconds(int numSeconds) {
    // Sleeps one second per loop pass, counting down from numSeconds; zero or a negative value
    // returns at once.
    int currSec = numSeconds;
    for ( ; currSec > 0 ; currSec--) {
        System.out.println("----- in sleepSeconds. Sleep " + currSec);
        // An interruption is swallowed, so that second is cut short and the countdown goes on.
        try { Thread.sleep(1000); }
        catch (Exception ex) {}
    }
  }
}
