/*
 * Installer action that rewrites the admin port in two configuration files under WAS_HOME when the
 * chosen port differs from the default 9090. install reads the home, port, node and server names
 * from installer variables. It takes the cell name from the first subdirectory of config/cells and
 * builds the paths to the cell's virtualhosts.xml and the server's server.xml. updatePort loads
 * each file with readFile, swaps 9090 for the new port in the first line containing it, and saves
 * the file with writeFile. Uninstall does nothing.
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

public class UpdateAdminPort extends CustomCodeActionBase {
	
	/**
	 * Serves both as the default that the chosen port is compared with and as the text searched
	 * for in the files.
	 */
	private static final String ADMIN_PORT = "9090";

	private String lineSeparator = System.getProperty("line.separator");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
	 */
	public void install(InstallerProxy ip) throws InstallException {
		super.install(ip);
		String cellName = "";

		String fileSep = File.separator;

		// find WAS HOME
		String WAS_HOME = (String) ip.getVariable("WAS_HOME");
		String newPort = (String) ip.getVariable("WAS_PORT_NUMBER");
		
		String nodeName = (String) ip.getVariable("NODE_NAME");
		String serverName = (String) ip.getVariable("SERVER_NAME");
		
		String virtualHostsFile = "";

		System.out.println("----- in UpdateAdminPort");
		System.out.println("----- WAS admin port number -- " + newPort);
		System.out.println("----- Node name -- " + nodeName);
		System.out.println("----- Server name -- " + serverName);
		

		// change the port if user chooses different admin port number
		if (!newPort.equals(ADMIN_PORT)) {
			// The cell name is looked up only when the port changes; an empty name leaves an empty
			// segment in both paths.
			cellName = getCellName(WAS_HOME);
			
			virtualHostsFile = WAS_HOME + fileSep + "config" + fileSep + "cells" + fileSep + cellName + fileSep + "virtualhosts.xml";
		
			// server.xml of the given node and server
			String serverFile = WAS_HOME + fileSep + "config" + fileSep + "cells" + fileSep + cellName + fileSep + "nodes" + fileSep + nodeName + fileSep + "servers" + fileSep + serverName + fileSep + "server.xml";

			//update the virtualhosts.xml and serverfile
			updatePort(virtualHostsFile, newPort);
			// Each file is handled on its own, so a failed read of virtualhosts.xml does not stop
			// server.xml from being updated.
			updatePort(serverFile, newPort);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
	 */
	public java.lang.String getInstallStatusMessage() {
		return "Find and set WAS cell name Action";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
	 */
	public java.lang.String getUninstallStatusMessage() {
		return "My Action";
	}

	/**
	 * Update the admin port
	 * @param filename File name
	 * @param newPort Port number
	 */
	protected void updatePort(String filename, String newPort) {
		String tmpLine;
		
		Vector data = readFile(filename);
		System.out.println("----- current file is " + filename);
		// A null result means the read failed, and the file is left untouched.
		if (data == null) {
			return;
		}
		
		String foundStr = "";
		
		int found = -1;
		for (int i = 0; i < data.size(); i++) {
			tmpLine = (String) data.elementAt(i);
			
			// Matches the digits anywhere in the line, even inside a longer number; only the first
			// such line, and the first occurrence in it, change.
			if (tmpLine.indexOf(ADMIN_PORT) >= 0) {
				System.out.println("----- found the line --> " + tmpLine);
				found = i;
				int portIdx = tmpLine.indexOf(ADMIN_PORT);
				
				// With newPort 9443, the line <host port="9090"/> becomes <host port="9443"/>,
				// keeping the text before and after the match.
				foundStr = tmpLine.substring(0, portIdx) + newPort + tmpLine.substring(portIdx+ADMIN_PORT.length(),tmpLine.length());
				
				System.out.println("----- update the line --> " + foundStr);
				data.setElementAt(foundStr, found);
				
				break;
			}
		}
		
		// Once read successfully, the file is rewritten with the platform line separator after each
		// line, even when no line matched.
		writeFile(filename, data);
	} //updatePort

	/**
	 * Get cell name
	 * @return Cell name
	 */
	protected String getCellName(String WAS_HOME) {
		String cName = "";
		String fileSep = File.separator;
		
		
		String cellDir = WAS_HOME + fileSep + "config" + fileSep + "cells" ;
		
	    try {
			File cellsDir = new File(cellDir);
			
			if (cellsDir.isDirectory()) {
				// The platform does not promise an order for list(), so with several cell
				// directories the one chosen is not fixed.
				String[] cellFiles = cellsDir.list();
				for (int i = 0; i < cellFiles.length; i++) {
					System.out.println("----- file " + i + " in cell directory: " + cellFiles[i]);

					File f = new File(cellDir + fileSep + cellFiles[i]);
					if (f.isDirectory()) {
						cName = f.getName();
						System.out.println("----- cell name is " + cName);

						break;
					}
				}

			} else {
				System.out.println("----- " + cellDir + " is not a directory !!");
			}
			
	    } catch (Exception e) {
			System.out.println("----- Exception in getCellName");
			e.printStackTrace();
		}
		
		// Empty when config/cells is not a directory, holds no subdirectory, or an exception was
		// caught.
		return cName;
	}
	
	
	/**
	 * Returns the file's lines without terminators. On any error, it returns null.
	 */
	private Vector readFile(String aFilename) {
		FileReader f = null;
		LineNumberReader r = null;
		Vector result;

		result = new Vector();

		try {
			f = new FileReader(aFilename);
			r = new LineNumberReader(f);
			String line = null;
			while ((line = r.readLine()) != null) {
				result.addElement(line);
			}
			r.close();
			f.close();
		} catch (FileNotFoundException fnf) {
			System.out.println("----- FileNotFoundException in readFile");
			fnf.printStackTrace();
			result = null;
		} catch (Exception e1) {
			System.out.println("----- Exception in readFile");
			e1.printStackTrace();
			result = null;
		}
		
		return result;
	} // readFile

	/**
	 * Overwrites the file with each element followed by the platform line separator; errors are
	 * printed, not thrown.
	 */
	private void writeFile(String sFile, Vector data) {
		FileWriter ldapFile;
		String line = "";
		try {
			ldapFile = new FileWriter(sFile);
			for (int i = 0; i < data.size(); i++) {
				line = ((String) data.elementAt(i)).toString() + lineSeparator;
				ldapFile.write(line, 0, line.length());
			}
			ldapFile.close();
		} catch (Exception e) {
			System.out.println("----- Exception in writeFile");
			e.printStackTrace();
		}
	} // writeFile

}
