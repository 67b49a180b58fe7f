/*
 * Probes the HP-UX package database through InstallUtil for the 5.1 and 6.0 base and DM packages
 * and for an IHS package. It records each result as installer variables: a "true"/"false" flag
 * plus the package's base directory. Flags change from "false" only when a lookup succeeds.
 * WAS_HOME and WAS_DM_HOME are derived from the 5.1 results alone, while the IHS lookup runs
 * whichever base version was found.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom-code action; the constants are package names passed to the HP-UX lookups, which take a
 * single argument, unlike the AIX lookups in SetWasParmsAix.
 */
public class SetWasParmsHpux extends CustomCodeActionBase {

	  final static String was51PackageName = "WSBAA51";
	  final static String was51DMPackageName = "WSNAA51";
	  final static String was60PackageName = "WSBAA60";
	  final static String was60DMPackageName = "WSNAA60";
	  final static String ihsPackageName = "IBMHTTPServer";

  public void install(InstallerProxy iproxy) throws InstallException {
	  
	super.install(iproxy);
	String version = "";
	String wasDir = "";
	String was51Dir = "";
	String was51DMDir = "";
	String wasDMDir = "";
	String ihsDir = "";

	InstallUtil util = new InstallUtil();
	
	String isWas = "";
	String isWas51 = "";
	String isWasDM = "";
	String isWas51DM = "";
	String isWas60 = "";
	String was60Dir = "";
	String was60DMDir = "";
	// WAS
	iproxy.setVariable("IS_WAS_EXIST", "false");
	iproxy.setVariable("IS_WAS51_EXIST", "false");
	// WAS 6.0
	iproxy.setVariable("IS_WAS60_EXIST", "false");
	isWas51 = "false";
	if ( util.isInstalled_Hpux(was51PackageName) ) {    
		version = ( util.getVersion_Hpux(was51PackageName) );    
		// Only the base directories are trimmed here; the DM and IHS directories are stored
		// exactly as the lookup returns them.
		was51Dir = ( util.getBaseDir_Hpux(was51PackageName) ).trim();    
		isWas51 = "true";
	    isWas = "true";
	    iproxy.setVariable("IS_WAS_EXIST", isWas);
	    iproxy.setVariable("IS_WAS51_EXIST", isWas51);
	    iproxy.setVariable("WAS51_HOME", was51Dir);
	    System.out.println("----- WAS 5.1 installed, and the WAS51_HOME is --> " + (String) iproxy.getVariable("WAS51_HOME") );
	}

    isWas60 = "false";
	if ( util.isInstalled_Hpux(was60PackageName) ) {    
		version = ( util.getVersion_Hpux(was60PackageName) );    
		was60Dir = ( util.getBaseDir_Hpux(was60PackageName) ).trim();
		// Either base version sets IS_WAS_EXIST to "true", so it reads "true" if 5.1, 6.0 or both
		// are present.
		isWas = "true";
		isWas60 = "true";
		iproxy.setVariable("IS_WAS_EXIST", isWas);
		iproxy.setVariable("IS_WAS60_EXIST", isWas60);
		iproxy.setVariable("WAS60_HOME", was60Dir);
		System.out.println("----- WAS 5.0 installed, and the WAS60_HOME is --> " + (String) iproxy.getVariable("WAS60_HOME") );
    }
	
	// WAS_HOME comes from the 5.1 directory only; with just 6.0 installed it is stored as the
	// empty string.
	if ( was51Dir != null && !was51Dir.equals("") ) {
		wasDir = was51Dir;
	}
	
	iproxy.setVariable("WAS_HOME", wasDir);
	System.out.println("----- Is WAS exists " + (String) iproxy.getVariable("IS_WAS_EXIST") );
	System.out.println("----- WAS install directory is $" + (String) iproxy.getVariable("WAS_HOME") + "$" );  
	System.out.println("----- Is WAS 5.1 exists " + (String) iproxy.getVariable("IS_WAS51_EXIST") );
	System.out.println("----- WAS 5.1 install directory is " + (String) iproxy.getVariable("WAS51_HOME") );
	// WAS Dmgr
	iproxy.setVariable("IS_WAS_DM_EXIST", "false");
	iproxy.setVariable("IS_WAS51_DM_EXIST", "false");
	// WAS 6.0 Dmgr
	iproxy.setVariable("IS_WAS60_DM_EXIST", "false");
	isWas51DM = "false";
	if ( util.isInstalled_Hpux(was51DMPackageName) ) {    
		version = ( util.getVersion_Hpux(was51DMPackageName) );    
		was51DMDir = ( util.getBaseDir_Hpux(was51DMPackageName) );    
		isWas51DM = "true";
		// IS_WAS_DM_EXIST is shared by the 5.1 and 6.0 DM blocks. A hit in either makes it "true",
		// and neither block sets it back to "false".
		iproxy.setVariable("IS_WAS_DM_EXIST", isWas51DM);
		iproxy.setVariable("IS_WAS51_DM_EXIST", isWas51DM);
		iproxy.setVariable("WAS51_DM_HOME", was51DMDir);
		System.out.println("----- WAS 5.1 DM installed, and the WAS51_DM_HOME is --> " + (String) iproxy.getVariable("WAS51_DM_HOME") );
	}	

	if ( util.isInstalled_Hpux(was60DMPackageName) ) {    
		version = ( util.getVersion_Hpux(was60DMPackageName) );    
		was60DMDir = ( util.getBaseDir_Hpux(was60DMPackageName) );
		isWasDM = "true";
		iproxy.setVariable("IS_WAS_DM_EXIST", isWasDM);
		iproxy.setVariable("IS_WAS60_DM_EXIST", isWasDM);
		iproxy.setVariable("WAS60_DM_HOME", was60DMDir);
		System.out.println("----- WAS 6.0 DM installed, and the WAS60_DM_HOME is --> " + (String) iproxy.getVariable("WAS60_DM_HOME") );
	}		
	
	// Same rule as WAS_HOME: WAS_DM_HOME holds the 5.1 DM directory or stays empty, whatever the
	// 6.0 DM probe found.
	if ( was51DMDir != null && !was51DMDir.equals("") ) {
		wasDMDir = was51DMDir;
	}
	
	iproxy.setVariable("WAS_DM_HOME", wasDMDir);
	System.out.println("----- Is WAS DM 5.1 exists " + (String) iproxy.getVariable("IS_WAS51_DM_EXIST") );
	System.out.println("----- Is WAS DM exists " + (String) iproxy.getVariable("IS_WAS_DM_EXIST") );
	System.out.println("----- WAS NDM install directory is " + (String) iproxy.getVariable("WAS_DM_HOME") );
	System.out.println("----- WAS NDM 5.1 install directory is " + (String) iproxy.getVariable("WAS51_DM_HOME") );
	  
	// for IHS
	if ( util.isInstalled_Hpux(ihsPackageName) ) {    
		// IHS is looked up whatever base version is present, unlike in the AIX and Linux actions,
		// and one directory feeds both IHS_HOME and IHS28_HOME.
		version = ( util.getVersion_Hpux(ihsPackageName) );    
		ihsDir = ( util.getBaseDir_Hpux(ihsPackageName) );
		iproxy.setVariable("IS_IHS_EXIST", "true");
		iproxy.setVariable("IS_IHS28_EXIST", "true");
		iproxy.setVariable("IHS_HOME", ihsDir);
		iproxy.setVariable("IHS28_HOME", ihsDir);
		System.out.println("----- IHS " + version + " installed, and the IHS_HOME is --> " + (String) iproxy.getVariable("IHS_HOME") );
	} else {
		// The IHS flags are not preset, so this branch is what writes "false" for them; IHS_HOME
		// is left unassigned on this path.
		iproxy.setVariable("IS_IHS_EXIST", "false");
		iproxy.setVariable("IS_IHS28_EXIST", "false");
		System.out.println("----- IHS is not installed" );
	}
	
  }

  /**
   * No work is done on uninstall.
   */
  public void uninstall(UninstallerProxy uproxy) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return "Find WAS 5 Action";
  }

  public String getUninstallStatusMessage() {
    return "My Action";
  }

}
