/*
 * Rewrites ITIM property files so that only the block for the chosen application server remains.
 * install resolves the server type and install directory from installer variables. For each
 * property file, it reads all lines with readFile, finds the four tag lines, edits the line list
 * in place and writes the list back with writeFile. The WebLogic block is uncommented by dropping
 * each line's first character, while the WebSphere block keeps its lines unchanged; in both cases
 * the tag lines themselves are removed.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.Vector;

/**
 * Keeps the section of the ITIM property files that matches the selected
 * application server and removes the other one.
 */
public class ModifyItimProperties extends CustomCodeActionBase {
    private final static String INSTALL_MESSAGE = "Get managed servers on this host from the admin server...";
    private final static String UNINSTALL_MESSAGE = "";
    private final static String START_WLS_TAG = "%START_WLS%";
    private final static String END_WLS_TAG = "%END_WLS%";
    private final static String START_WAS_TAG = "%START_WAS%";
    private final static String END_WAS_TAG = "%END_WAS%";
    private final static String WEBLOGIC = "WEBLOGIC";
    private final static String WEBSPHERE = "WEBSPHERE";
    
    /**
     * Both files are looked up under <install dir>/data.
     */
    private String[] propFiles = {"enRole.properties", "enroleStartup.properties"};
    /**
     * Rewritten files use the platform line ending, whatever the original file used.
     */
    private String lineSeparator = System.getProperty("line.separator");
    
    /**
     * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    public void install( InstallerProxy ip ) throws InstallException {
        super.install(ip);
        // Only a case-insensitive "WEBLOGIC" selects WebLogic; any other value, including an
        // unexpected one, takes the WebSphere branch.
        String appServer = ip.substitute((String)ip.getVariable("APP_SERVER_TYPE"));
        System.out.println("appServer: " + appServer);
        String installDir = (String)ip.getVariable("ITIM_HOME");
        // ITIM_HOME is preferred, and ENROLE_HOME is used when ITIM_HOME is null or empty.
        if ( installDir == null || installDir.equals("") ) {
        	installDir = (String)ip.getVariable("ENROLE_HOME");
        }
        installDir = ip.substitute(installDir);
        System.out.println("install Dir:" + installDir);
        String propFile;
        Vector propString;
        for (int fileIdx = 0; fileIdx < propFiles.length; fileIdx++) {
            propFile = installDir + File.separator + "data" + File.separator + propFiles[fileIdx];
            propString = readFile(propFile);
            int wlsStartIdx = -1;
            int wlsEndIdx = -1;
            int wasStartIdx = -1;
            int wasEndIdx = -1;
            String line;
            // If a tag appears more than once, the last occurrence wins, and a line holding
            // several tags is recorded only for the first one tested.
            for (int lineIdx = 0; lineIdx < propString.size(); lineIdx++) {
                line = (String)propString.elementAt(lineIdx);
                if (line.indexOf(START_WLS_TAG) >= 0) {
                    wlsStartIdx = lineIdx;
                } else if (line.indexOf(END_WLS_TAG) >= 0 ) {
                    wlsEndIdx = lineIdx;
                } else if (line.indexOf(START_WAS_TAG) >= 0) {
                    wasStartIdx = lineIdx;
                } else if (line.indexOf(END_WAS_TAG) >= 0 ) {
                    wasEndIdx = lineIdx;
                }
            }
            // A file is rewritten only when both start tags were found; a missing file reads as an
            // empty list and is left alone.
            if (wlsStartIdx >= 0 && wasStartIdx >= 0) {
            	System.out.println("wlsStartIdx: " + wlsStartIdx);
            	System.out.println("wlsEndIdx: " + wlsEndIdx);
            	System.out.println("wasStartIdx: " + wasStartIdx);
            	System.out.println("wasEndIdx: " + wasEndIdx);
            	if (appServer.equalsIgnoreCase(WEBLOGIC) ) {
            		// remove # for WebLogic section and remove WebSphere section
            		for (int lineIdx = wlsStartIdx; lineIdx < wlsEndIdx; lineIdx++) {
            			// Lines from the start tag up to just before the end tag lose their first
            			// character; empty lines stay as they are, and the start tag line is
            			// removed anyway.
            			line = (String)propString.elementAt(lineIdx);
            			if (line.length() >= 1)
            				line = line.substring(1);
            			propString.setElementAt(line, lineIdx);
            		}
            		if (wasStartIdx > wlsStartIdx) {
            			removeRange(propString, wasStartIdx, wasEndIdx+1);
            			propString.removeElementAt(wlsEndIdx);
            			propString.removeElementAt(wlsStartIdx);
            		} else {
            			propString.removeElementAt(wlsEndIdx);
            			propString.removeElementAt(wlsStartIdx);
            			removeRange(propString, wasStartIdx, wasEndIdx+1);
            		}       			
            	} else {
            		// keep WebSphere section without its tags and remove WebLogic section
            		if (wasStartIdx > wlsStartIdx) {
            			// Removing the end tag before the start tag keeps the start index valid,
            			// and the WebLogic range lies earlier, so it is unaffected.
            			propString.removeElementAt(wasEndIdx);
            			propString.removeElementAt(wasStartIdx);
            			removeRange(propString, wlsStartIdx, wlsEndIdx+1);
            		} else {
            			removeRange(propString, wlsStartIdx, wlsEndIdx+1);
            			propString.removeElementAt(wasEndIdx);
            			propString.removeElementAt(wasStartIdx);
            		}
            	}
            	writeFile(propFile, propString);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall( UninstallerProxy up ) {
        // Nothing to do here
    }
    
    public String getInstallStatusMessage() {
    	return INSTALL_MESSAGE;
	}
    
    public String getUninstallStatusMessage() {
    	return UNINSTALL_MESSAGE;
	}
    
    /**
     * Read failures only print a stack trace, so the caller gets an empty or partial list rather
     * than an exception.
     */
    private Vector readFile(String file) {
    	Vector lines = new Vector();
    	try{
    	    FileReader fileReader = new FileReader(file);
    	    LineNumberReader reader = new LineNumberReader(fileReader);
    	    String line = null;
    	    while ((line = reader.readLine()) != null)
    	    {
    	        lines.addElement(line);
    	    }
    	    reader.close();
    	    fileReader.close();
    	}
    	catch (FileNotFoundException fe)
    	{
    	    fe.printStackTrace();
    	}
    	catch (Exception e)
    	{
    	    e.printStackTrace();
    	}
    	return lines;
    }
    
    /**
     * Overwrites the file, writing every element followed by the line separator, including the
     * last one; errors only print a stack trace.
     */
    private void writeFile(String file, Vector properties) {
    	try {
    		FileWriter fileWriter = new FileWriter(file);
    		String temp;
    		String line;
    		for (int idx = 0; idx < properties.size(); idx++) {
    			line = (String)properties.elementAt(idx);
    			temp = line.toString();
    			temp += lineSeparator;
    			fileWriter.write(temp, 0, temp.length());
    		}
    		fileWriter.close();
    	}	catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Removes elements from startIdx up to, but not including, endIdx, working backwards so the
     * remaining indices do not shift; callers pass end tag index + 1 to include the tag line.
     */
    private void removeRange(Vector propString, int startIdx, int endIdx) {
    	for (int i = endIdx-1; i >= startIdx; i--) {
    		propString.removeElementAt(i);
    	}
    }
}
