/*
 * Uses CELL_NAME and the node role flags IS_DM_NODE, IS_CLUSTER_MEMBER and IS_SINGLE_SERVER to set
 * DM_NODE_NAME and NODE_NAME by scanning a cell's nodes directory through getNodeName. The
 * deployment manager search checks each node's serverindex.xml via findTarget, which reads the
 * file with readFile and looks for a serverType marker line; the other search only tests for
 * node.xml. A variable is set to an empty string when nothing matches.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

public class SetNodeName extends CustomCodeActionBase{

	/**
	 * Separator shared by every path that getNodeName builds.
	 */
	String fs = java.io.File.separator;

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException{
	}
 
	public void install(InstallerProxy proxy) throws InstallException{
		super.install(proxy);
		String wasHome = "";
		String cellName = "";
		boolean isFound = true;


		String ndm = (String) proxy.getVariable("IS_DM_NODE");
		String clustermember = (String) proxy.getVariable("IS_CLUSTER_MEMBER");
		String singleServer = (String) proxy.getVariable("IS_SINGLE_SERVER");
		wasHome = (String) proxy.getVariable("WAS_HOME");
		String wasDmHome = (String) proxy.getVariable("WAS_DM_HOME");
		cellName = (String) proxy.getVariable("CELL_NAME");

		System.out.println("----- SetNodeName -----");
		System.out.println("----- cellName  is " + cellName);
		System.out.println("----- wasHome   is " + wasHome);
		System.out.println("----- wasDmHome is " + wasDmHome);

		// Without a cell name no nodes path can be built, so no variable is set.
		if(cellName == null || cellName.equals("")) {
			System.out.println("----- cellName not set!!!");
			return;
		}

		// On the deployment manager node itself the search runs under WAS_DM_HOME.
		if(ndm != null && ndm.equals("1")){
			isFound = false;	// look for the deployment manager node
			System.out.println("----- DM node.");
			proxy.setVariable( "DM_NODE_NAME" , getNodeName(wasDmHome, cellName, isFound));
			System.out.println("----- node name is (NDM )" + (String)proxy.getVariable( "DM_NODE_NAME" ));
		}

		// A cluster member on a non-manager node searches its own WAS_HOME for the manager node.
		if(ndm != null && ndm.equals("0") && clustermember != null && clustermember.equals("1")){
			isFound = false;	// look for the deployment manager node
			System.out.println("----- Cluster member only.");
			proxy.setVariable( "DM_NODE_NAME" , getNodeName(wasHome, cellName, isFound));
			System.out.println("----- node name is (NDM )" + (String)proxy.getVariable( "DM_NODE_NAME" ));
		}

		// This can run after either block above: IS_DM_NODE "1" with IS_CLUSTER_MEMBER "1" sets
		// DM_NODE_NAME from WAS_DM_HOME and NODE_NAME from WAS_HOME, while IS_DM_NODE "0" with
		// IS_CLUSTER_MEMBER "1" scans WAS_HOME twice, once in each mode.
		if( (singleServer != null && singleServer.equals("1")) || (clustermember != null && clustermember.equals("1")) ){
			isFound = true;		// look for a node holding node.xml
			proxy.setVariable( "NODE_NAME" , getNodeName(wasHome, cellName, isFound));
			System.out.println("----- node name is (notNDM) " + (String)proxy.getVariable( "NODE_NAME" ));
		}
	}

	/**
	 * Returns the first node whose directory holds node.xml when isFound is true,
	 * otherwise the first node whose serverindex.xml marks a deployment manager;
	 * an empty string if none matches.
	 */
	public String getNodeName(String wasHome, String cellName, boolean isFound) {
		// E.g. wasHome /opt/was and cell c1 give /opt/was/config/cells/c1/nodes on Unix.
		String nodesDirName = wasHome + fs + "config" + fs + "cells" + fs + cellName + fs + "nodes";
		String nodeName = "";
		String targetFile = "";
		String nodeDir = "";
		try {
			File nodesDir = new File(nodesDirName);
			if (nodesDir.isDirectory()) {
				String[] nodeFiles = nodesDir.list();
				for (int i = 0; i < nodeFiles.length; i++) {
					System.out.println("----- node " + i + " in node directory: " + nodeFiles[i]);
					File node = new File(nodesDirName + fs + nodeFiles[i]);
					if (node.isDirectory()) {
						nodeName = node.getName();
						nodeDir = nodesDirName + fs + nodeName;
						File f = new File(nodeDir);
						if (f.exists() && f.isDirectory()) {
							targetFile = "serverindex.xml";
							if(isFound){
								targetFile = "node.xml";
								File xml = new File(nodeDir+fs+targetFile);
								if(xml.exists()){
									System.out.println("----- find single server node name which is " + nodeName);
									return nodeName;
								}
							}else{
								String targetLine = "serverType=\"DEPLOYMENT_MANAGER\"";
								// Rebuilds the same path as nodeDir plus serverindex.xml.
								targetFile=wasHome+fs+"config"+fs+"cells"+fs+cellName+fs+"nodes"+fs+nodeName+fs+targetFile;
								// A node without serverindex.xml reads as no lines, so findTarget
								// returns false and the scan moves to the next node.
								if(findTarget(targetFile, targetLine)){
									System.out.println("----- find NDM node name which is " + nodeName);
									return nodeName;
								}
							}
						}
					}
				}
			}else{
				System.out.println(nodesDirName + " is not a directory !!");
			}

		}catch(Exception ex) {
			System.out.println("----- Exception in SetNodeName");
			ex.printStackTrace();
		}

		// Reached when no node matches, the nodes directory is missing or an exception was
		// printed.
		return "";

	}

	/**
	 * Plain substring test per line, stopping at the first hit, so the marker must appear exactly
	 * as given; serverType = "DEPLOYMENT_MANAGER" with spaces would not match.
	 */
	public boolean findTarget(String fileName, String targetLine) {
		Vector contentLines = readFile(fileName);
		String serverTypeLine = "";
		boolean ret = false;
		String currentLine = "";

		System.out.println("----- current file is " + fileName);

		for (int i = 0;  i < contentLines.size(); i++)
		{
			currentLine = (String) contentLines.elementAt(i);
			if(currentLine.indexOf(targetLine) >= 0){
				serverTypeLine = currentLine;
				System.out.println("----- serverType line --> " + serverTypeLine);
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the file's lines in order; on any error it returns what was read so far, possibly
	 * empty, but never null.
	 */
	private Vector readFile(String fileName)
	{
		Vector lines = new Vector(); 
		try {
			FileReader fr = new FileReader(fileName);
			LineNumberReader lineReader = new LineNumberReader(fr);
			String line = null;
			while((line = lineReader.readLine()) != null){
				lines.addElement(line);
			}
			lineReader.close();
			fr.close();

		}
		catch (FileNotFoundException fnf)
		{
			System.out.println("----- FileNotFoundException in readFile");
			fnf.printStackTrace();
		}
		catch(Exception ex)
		{
			System.out.println("----- Exception in readFile");
			ex.printStackTrace();
		}
		return lines;
	}

	/**
	 * I use this method to say something at the outset of installation
	*/ 
	public String getInstallStatusMessage(){
		return "Find and set WAS node name Action";
	}
 
	/**
	 * I use this method to say something at the outset of uninstallation
	*/ 
	public String getUninstallStatusMessage(){
		return "My Action";
	}
}
