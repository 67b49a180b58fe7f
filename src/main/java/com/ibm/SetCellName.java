/*
 * Finds the cell name under a config/cells directory and stores it in CELL_NAME, which SetNodeName
 * needs before it can build any node path. The first cell subdirectory that holds a nodes
 * directory wins; if none does, or the directory is missing, CELL_NAME is left as it was.
 * Uninstall does nothing.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class SetCellName extends CustomCodeActionBase{

	public void uninstall(UninstallerProxy uninstallerproxy) throws InstallException{
	}
 
	public void install(InstallerProxy proxy) throws InstallException{
		super.install(proxy);
		String cellDirName = "";
		String fs = java.io.File.separator;
		String wasHome = (String) proxy.getVariable("WAS_HOME");
		String cellName= "";

		System.out.println("----SetCellName: WAS_HOME= " + wasHome);

		String ndm = (String) proxy.getVariable("IS_DM_NODE");
		// Only a node with IS_DM_NODE "1" and IS_CLUSTER_MEMBER "0" searches WAS_DM_HOME; an unset
		// flag counts as not matching, so WAS_HOME is kept.
		if(ndm != null && ndm.equals("1")){
			String clustermember = (String) proxy.getVariable("IS_CLUSTER_MEMBER");
			if(clustermember != null && clustermember.equals("0")){
				wasHome = (String) proxy.getVariable("WAS_DM_HOME");
				System.out.println("----SetCellName: WAS_HOME set to WAS_DM_HOME= " + wasHome);
			}
		}

		cellDirName = wasHome + fs + "config" + fs + "cells";
		System.out.println("----SetCellName: cellDirName = " + cellDirName);
		try {
			File cellDir = new File(cellDirName);
			if (cellDir.isDirectory()) {
				// File.list gives no guaranteed order, so with several qualifying cells the one
				// chosen depends on the filesystem.
				String[] cellFiles = cellDir.list();
				for (int i = 0; i < cellFiles.length; i++) {
					System.out.println("----- file " + i + " in cell directory: " + cellFiles[i]);
					File f = new File(cellDirName + fs + cellFiles[i]);
					if (f.isDirectory()) {
						cellName = f.getName();
						String nodesDir = cellDirName + fs + cellName + fs + "nodes";
						File nodes = new File(nodesDir);
						// A cell directory without a nodes subdirectory is skipped; the return
						// stops the scan at the first match.
						if (nodes.exists() && nodes.isDirectory()) {
							 proxy.setVariable( "CELL_NAME" , cellName);
							System.out.println("----- cell name is " + (String)proxy.getVariable( "CELL_NAME"));
							return;
						}
					}
				}
			} else {
				System.out.println("--- SetCellName: Could not find CELL_NAME; " + cellDirName + " is not a repository !!");
			}
		}catch(Exception ex) {
			System.out.println("----- Exception in SetCellName");
			ex.printStackTrace();
		}
	
	}
 
	/**
	 * I use this method to say something at the outset of installation
	*/ 
	public String getInstallStatusMessage(){
		return "Find and set WAS cell name Action";
	}
 
	/**
	 * I use this method to say something at the outset of uninstallation
	*/ 
	public String getUninstallStatusMessage(){
		return "My Action";
	}
}
