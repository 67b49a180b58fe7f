/*
 * Adds ITIM library-path settings to WebSphere's bin/startServer.sh during install and removes
 * them during uninstall. Install saves the install directory to the installer log, then inserts a
 * five-line shell block after each line calling $binDir/setupCmdLine.sh. Uninstall reads that
 * directory back, loads WAS_HOME and ENROLE_HOME from a properties file under it, and drops the
 * first such block. Both rewrite the whole script through TextFileManipulator as a Vector of
 * StringBuffer lines.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.Vector;

public class UpdateWasScript extends CustomCodeActionBase
{
  // *** Installer variables  ***
  Hashtable installProperties = new Hashtable();
  String fileSeparator = System.getProperty("file.separator");
  /**
   * Set only by uninstall, which must do so before loadInstallerProperties reads it; install's
   * same-named local leaves it null.
   */
  String installDir = null;
  StringBuffer line = null;

	// *** Installer event handlers ***
  public void install(InstallerProxy ip) throws InstallException{
  	super.install(ip);
    System.out.println("custom code: UpdateWasScript.install(...)");
    String installDir = ip.substitute("$USER_INSTALL_DIR$");
    //Save the USER_INSTALL_DIR string in the installer log
    java.io.DataOutput stream = ip.getLogOutput();
    try{
    	// uninstall reads this back with readUTF, so the two calls must stay paired; a failed
    	// write is silently ignored.
    	stream.writeUTF(installDir);
    }
    catch (IOException ioe){
    }
    String wasHomeStr = (String)ip.getVariable("WAS_HOME");
    String enroleHomeStr = (String)ip.getVariable("ENROLE_HOME");

    // Variable values may themselves hold $NAME$ references, which substitute expands as it does
    // for USER_INSTALL_DIR above.
    String wasHome = ip.substitute(wasHomeStr);
    String enroleHome = ip.substitute(enroleHomeStr);
    String serverCmd = wasHome + fileSeparator + "bin" + fileSeparator + "startServer.sh";

    // Upper-casing lets os.name values such as SunOS or Linux match the checks below.
    String os = System.getProperty("os.name").toUpperCase();
    System.out.println("----- OS name: " + os);
    
    String envLine1 = "ITIM_HOME=\""+enroleHome+"\"";
    String envLine2 = "export PROTOCOL_DIR";
    String envLine3 = "";
    String envLine4 = "";
    String envLine5 = "";
    if (os.equals("AIX")) {
    	envLine3 = "LIBPATH=$ITIM_HOME/lib/aix:$LIBPATH";
		envLine4 = "export LIBPATH";
    	envLine5 = "PROTOCOL_DIR=$ITIM_HOME/lib/aix";
    } else if (os.equals("SUNOS")) {
    	envLine3 = "LD_LIBRARY_PATH=$ITIM_HOME/lib/sun:$LD_LIBRARY_PATH";
		envLine4 = "export LD_LIBRARY_PATH";
    	envLine5 = "PROTOCOL_DIR=$ITIM_HOME/lib/sun";
    } else if (os.equals("LINUX")) {
    	envLine3 = "LD_LIBRARY_PATH=$ITIM_HOME/lib/linux:$LD_LIBRARY_PATH";
		envLine4 = "export LD_LIBRARY_PATH";
    	envLine5 = "PROTOCOL_DIR=$ITIM_HOME/lib/linux";
    } else if (os.equals("HP-UX")) {
    	envLine3 = "SHLIB_PATH=$ITIM_HOME/lib/hpux11:$SHLIB_PATH";
		envLine4 = "export SHLIB_PATH";
    	envLine5 = "PROTOCOL_DIR=$ITIM_HOME/lib/hpux11";
    } else {
    	// Here envLine3 to envLine5 stay empty, yet the block below is still inserted, with three
    	// blank lines between its first and last line.
    	System.out.println("The platform "+os+"is not supported!!");
    }

    System.out.println("----- WAS home is -> "+wasHome);
    System.out.println("----- ITIM home is -> "+enroleHome);

	File cmdFile = new File(serverCmd);
	if (cmdFile.exists()) {
    	Vector scriptLines = TextFileManipulator.readDataFile(serverCmd);
    	Vector newLines = new Vector();

		for (int i=0; i<scriptLines.size(); i++) {
	  		line = (StringBuffer) scriptLines.elementAt(i);
      		newLines.add(new StringBuffer(line.toString()));
            // Each matching line gets its own block. On AIX it reads: ITIM_HOME="<enroleHome>",
            // LIBPATH=$ITIM_HOME/lib/aix:$LIBPATH, export LIBPATH,
            // PROTOCOL_DIR=$ITIM_HOME/lib/aix, export PROTOCOL_DIR; ITIM_HOME comes first so the
            // later lines can expand it.
            if (line.indexOf("$binDir/setupCmdLine.sh")>-1) {
              	// uninstall recognises the block by this order: ITIM_HOME on the first two lines,
              	// export on the third, ITIM_HOME and PROTOCOL_DIR on the fourth.
              	newLines.add(new StringBuffer(envLine1));
              	newLines.add(new StringBuffer(envLine3));
              	newLines.add(new StringBuffer(envLine4));
              	newLines.add(new StringBuffer(envLine5));
              	newLines.add(new StringBuffer(envLine2));
            } //if
		}

		// The whole script is rewritten from newLines, with the original lines kept in place and the
		// new lines interleaved.
		TextFileManipulator.writeDataFile(serverCmd, newLines);
   	} else {
   		System.out.println("The command file " + serverCmd + " does not exist !!");
   	}
  }

  public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException
  {
  	System.out.println("----- UpdateWasScript.uninstall(...)");
    java.io.DataInput stream = uninstallerProxy.getLogInput();
    try{
    	// On failure installDir stays null, so the properties path below starts with "null" and
    	// loading only reports an error.
    	installDir = stream.readUTF();
    }
    catch (IOException ioe){
    }

    System.out.println("----- UninstallActions.uninstall --- USER_INSTALL_DIR: " + installDir);
		loadInstallerProperties(uninstallerProxy);

		String wasHome = (String) installProperties.get("WAS_HOME");
		String enroleHome = (String) installProperties.get("ENROLE_HOME");
       	// A missing WAS_HOME key makes this path start with "null", so the exists check skips the
       	// edit.
       	String serverCmd = wasHome + fileSeparator + "bin" + fileSeparator + "startServer.sh";

       	System.out.println("----- WAS home is -> "+wasHome);
       	System.out.println("----- ITIM home is -> "+enroleHome);
       	File file = new File(serverCmd);
		if (file.exists()){
        	Vector scriptLines = TextFileManipulator.readDataFile(serverCmd);
        	Vector newLines = new Vector();
       		boolean deleted = false;
       		for (int i=0; i<scriptLines.size(); i++){
	   			line = (StringBuffer) scriptLines.elementAt(i);
       			// only the first block of lines added during install is removed
       			if (!deleted && line.indexOf("ITIM_HOME") > -1
       					&& ((StringBuffer) scriptLines.elementAt(i + 1)).indexOf("ITIM_HOME") > -1
       					&& ((StringBuffer) scriptLines.elementAt(i + 2)).indexOf("export") > -1
       					&& ((StringBuffer) scriptLines.elementAt(i + 3)).indexOf("ITIM_HOME") > -1
       					&& ((StringBuffer) scriptLines.elementAt(i + 3)).indexOf("PROTOCOL_DIR") > -1) {
       				deleted = true;
       				// Skips inserted lines i to i+4 and keeps line i+5, added below; the loop's
       				// i++ then moves to i+6. Reading past the last line throws
       				// ArrayIndexOutOfBoundsException, so the block must not end the script.
       				i = i + 5;
       				line = (StringBuffer) scriptLines.elementAt(i);
       				System.out.println("----- Found lines in startServer.sh to be deleted");
               } //if
               newLines.add(new StringBuffer(line.toString()));
       		} //for

       		// With no matching block the file is left as it was.
       		if (deleted) {
       			TextFileManipulator.writeDataFile(serverCmd, newLines);
       		}
   		} //if
  }

  // This is where you can customize the progress text displayed during install.
  public String getInstallStatusMessage(){
    return "";
  }

  public String getUninstallStatusMessage(){
    return "";
  }

  /**
   * loads the custom installer properties from a standard java properties
   * file generated by the installer. This file contains properties such as
   * the WAS home and the ITIM home.
   */
  private void loadInstallerProperties(UninstallerProxy uninstallerProxy){
  	System.out.println("--- loadInstallerProperties ---");
    // For installDir /opt/itim this is /opt/itim/itimUninstallerData/itiminstaller.properties on
    // Unix.
    String propFile = installDir + fileSeparator + "itimUninstallerData" + fileSeparator + "itiminstaller.properties";
    try{
        FileReader fr = new FileReader(propFile);
        LineNumberReader Reader = new LineNumberReader(fr);
        String line = null;

        // Read the properties.
        while ((line = Reader.readLine()) != null){
            String dLine = new String(line);
            // Only the whole line is trimmed: "WAS_HOME = /opt/was" gives key "WAS_HOME " and
            // value " /opt/was", which a get("WAS_HOME") does not find.
            dLine = dLine.trim();
			boolean isComment = dLine.startsWith("#");
			// Splits on the first '=', so later ones stay in the value; comment lines and lines
			// without '=' are skipped, and a repeated key keeps its last value.
			int ndx = dLine.indexOf("=");
	    	if (!isComment && ndx!=-1){
	            try{
					String propName = dLine.substring(0,ndx);
					String propValue = dLine.substring(ndx+1);
					if (propValue!=null)
					  installProperties.put(propName, propValue);
				}
	            catch(NullPointerException ne){
	                InstallUtil.promptMessage(null, ne);
	            }
	            catch(Exception e){
	                InstallUtil.promptMessage(null, e);
	            }
	    	}
        }
        Reader.close();
        fr.close();
    }
    catch (FileNotFoundException nfe){
        // A missing file is only reported, leaving installProperties empty so both homes read back
        // as null in uninstall.
        InstallUtil.promptMessage(null, nfe);
    }
    catch (Exception ex){
        InstallUtil.promptMessage(null, ex);
    }
  }
}
