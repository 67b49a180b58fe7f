/*
 * Probes the AIX package database through InstallUtil for the 5.1 and 6.0 base packages, the 5.1
 * and 6.0 DM packages and the 5.1 IHS package, and publishes what it finds as installer variables.
 * Each flag starts at "false" and becomes "true" only when its package is found, and a found
 * package also stores its trimmed base directory under a *_HOME variable. WAS_HOME, WAS_DM_HOME
 * and IHS_HOME are then derived from the 5.1 results only.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom-code action run by the installer; the package-name constants are the keys handed to the
 * InstallUtil AIX lookups.
 */
public class SetWasParmsAix extends CustomCodeActionBase {

  final static String was51PackageName = "WSBAA51";
  final static String was51DMPackageName = "WSNAA51";
  final static String ihs51PackageName = "WSBIHAA51";
  final static String was60PackageName = "WSBAA60";
  final static String was60DMPackageName = "WSNAA60";

  public void install(InstallerProxy iproxy) throws InstallException {
	  
	// Runs the base class's install step before any variable is touched.
	super.install(iproxy);
    String version = "";
    
    String wasDir = "";
	String was51Dir = "";
	String was51DMDir = "";
	String wasDMDir = "";
	String ihs28Dir = "";
	String ihsDir = "";

	InstallUtil util = new InstallUtil();
	
	String isWas = "";
	String isWas51 = "";
	String isWasDM = "";
	String isWas51DM = "";
	
    String isWas60 = "";
    String isWas60DM = "";
    String was60Dir = "";
    String was60DMDir = "";
    
    // Defaults are written before probing, so a missing package leaves the flag at "false" rather
    // than unset. IS_WAS_EXIST turns "true" if either the 5.1 or the 6.0 package is found.
    iproxy.setVariable("IS_WAS_EXIST", "false");
    iproxy.setVariable("IS_WAS51_EXIST", "false");
    // WAS 60
    iproxy.setVariable("IS_WAS60_EXIST", "false");
	isWas51 = "false";
	if ( util.isInstalled_Aix(was51PackageName) ) {
	    // version only feeds the log line and is overwritten by each later probe.
	    version = ( util.getVersion_Aix(was51PackageName, 1) );
	    was51Dir = ( util.getBasedir_Aix(was51PackageName, 1) ).trim();
	    isWas51 = "true";
	    isWas = "true";
	    iproxy.setVariable("IS_WAS51_EXIST", isWas51);
	    iproxy.setVariable("IS_WAS_EXIST", isWas);
	    iproxy.setVariable("WAS51_HOME", was51Dir);
	    System.out.println("----- WAS " + version + " installed, and the WAS51_HOME is --> " + (String) iproxy.getVariable("WAS51_HOME") );
	}
	
    isWas60 = "false";
	if ( util.isInstalled_Aix(was60PackageName) ) {
	    version = ( util.getVersion_Aix(was60PackageName, 1) );
	    was60Dir = ( util.getBasedir_Aix(was60PackageName, 1) ).trim();
	    isWas60 = "true";
	    isWas = "true";
	    iproxy.setVariable("IS_WAS60_EXIST", isWas60);
	    iproxy.setVariable("IS_WAS_EXIST", isWas);
	    iproxy.setVariable("WAS60_HOME", was60Dir);
	    System.out.println("----- WAS " + version + " installed, and the WAS60_HOME is --> " + (String) iproxy.getVariable("WAS60_HOME") );
	}

	// WAS_HOME is taken from the 5.1 directory alone. With 5.1 at "/opt/was51" it becomes
	// "/opt/was51", while a host with only 6.0 ends with WAS_HOME set to the empty string.
	if ( was51Dir != null && !was51Dir.equals("") ) {
		wasDir = was51Dir;
	}

	iproxy.setVariable("WAS_HOME", wasDir);
	System.out.println("----- Is WAS exists " + (String) iproxy.getVariable("IS_WAS_EXIST") );
	// The $ marks around the value make an empty or space-padded path visible in the log.
	System.out.println("----- WAS install directory is $" + (String) iproxy.getVariable("WAS_HOME") + "$" );  
	System.out.println("----- Is WAS 5.1 exists " + (String) iproxy.getVariable("IS_WAS51_EXIST") );
	System.out.println("----- WAS 5.1 install directory is " + (String) iproxy.getVariable("WAS51_HOME") );
	
	// WAS Dmgr
	iproxy.setVariable("IS_WAS_DM_EXIST", "false");
	iproxy.setVariable("IS_WAS51_DM_EXIST", "false");
	// WAS 6.0 Dmgr
	iproxy.setVariable("IS_WAS60_DM_EXIST", "false");
	isWas51DM = "false";
	if ( util.isInstalled_Aix(was51DMPackageName) ) {    
		version = ( util.getVersion_Aix(was51DMPackageName, 1) );
		was51DMDir = ( util.getBasedir_Aix(was51DMPackageName, 1) ).trim();
		isWas51DM = "true";
		iproxy.setVariable("IS_WAS51_DM_EXIST", isWas51DM);
		iproxy.setVariable("WAS51_DM_HOME", was51DMDir);
		isWasDM = "true";
		iproxy.setVariable("IS_WAS_DM_EXIST", isWasDM);
		System.out.println("----- WAS DM " + version + " installed, and the WAS51_DM_HOME is --> " + (String) iproxy.getVariable("WAS51_DM_HOME") );
	}
	
    isWas60DM = "false";
	if ( util.isInstalled_Aix(was60DMPackageName) ) {    
		version = ( util.getVersion_Aix(was60DMPackageName, 1) );
		was60DMDir = ( util.getBasedir_Aix(was60DMPackageName, 1) ).trim();
		isWas60DM = "true";
		iproxy.setVariable("IS_WAS60_DM_EXIST", isWas60DM);
		iproxy.setVariable("WAS60_DM_HOME", was60DMDir);
		isWasDM = "true";
		iproxy.setVariable("IS_WAS_DM_EXIST", isWasDM);
		System.out.println("----- WAS DM " + version + " installed, and the WAS60_DM_HOME is --> " + (String) iproxy.getVariable("WAS60_DM_HOME") );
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
	iproxy.setVariable("IS_IHS_EXIST", "false");
	iproxy.setVariable("IS_IHS28_EXIST", "false");	
	// The IHS package is probed only when the 5.1 base directory is known, so a host with only 6.0
	// keeps both IHS flags at "false" and skips the lookup.
	if( (was51Dir != null) && (!was51Dir.equals("")) ) {
		if ( util.isInstalled_Aix(ihs51PackageName) ) {    
			version = ( util.getVersion_Aix(ihs51PackageName, 1) );
			// Like the WAS directories, this value is trimmed.
			ihs28Dir = ( util.getBasedir_Aix(ihs51PackageName, 1) ).trim();
			iproxy.setVariable("IS_IHS_EXIST", "true");
			iproxy.setVariable("IS_IHS28_EXIST", "true");
			iproxy.setVariable("IHS28_HOME", ihs28Dir);
			System.out.println("----- IHS 1.3.0.28 installed, and the IHS28_HOME is --> " + (String) iproxy.getVariable("IHS28_HOME") );
		}
	}
	
	// wasDir is either empty or was51Dir, and ihs28Dir is filled only when was51Dir is non-empty,
	// so this test passes exactly when the IHS probe returned a non-empty directory. For example,
	// 5.1 at "/opt/was51" and IHS at "/opt/ihs" give IHS_HOME "/opt/ihs"; otherwise IHS_HOME is
	// "".
	if ( ihs28Dir != null && !ihs28Dir.equals("") && wasDir.equals(was51Dir) ) {
		ihsDir = ihs28Dir;
	}

	iproxy.setVariable("IHS_HOME", ihsDir);
	System.out.println("----- IHS_HOME is --> " + (String) iproxy.getVariable("IHS_HOME") ); 
	
  }

  /**
   * No work is done on uninstall.
   */
  public void uninstall(UninstallerProxy uproxy) throws InstallException {
  }

  public String getInstallStatusMessage() {
    return "Find WAS 5.1 Action";
  }

  public String getUninstallStatusMessage() {
    return "My Action";
  }

}
