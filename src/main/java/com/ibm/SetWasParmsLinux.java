/*
 * Looks up packages in /root/vpd.properties through InstallUtil's vpd methods to find the 5.1 and
 * 6.0 base and DM packages and the 5.1 IHS package, and publishes the results as installer
 * variables. Each found package sets its flag to "true" and stores its base directory under a
 * *_HOME variable. WAS_HOME, WAS_DM_HOME and IHS_HOME are then derived from the 5.1 results only,
 * and IHS is looked up only when a 5.1 base directory was found.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetWasParmsLinux extends CustomCodeActionBase {

	/**
	 * These names end in "|" and are passed to the vpd lookups with that suffix, unlike the bare
	 * names the AIX and HP-UX actions use.
	 */
	final static String was60PackageName = "WSBAA60|";
	final static String was5ServerPackageName = "WSBSRAA|";
	final static String was60DMPackageName = "WSNAA60|";
	final static String was51PackageName = "WSBAA51|";
	final static String was51DMPackageName = "WSNAA51|";
    final static String ihs51PackageName = "WSBIHAA51|";
	final static String vpdFile = "/root/vpd.properties";

  public void install(InstallerProxy iproxy) throws InstallException {
	  
	super.install(iproxy);
	InstallUtil util = new InstallUtil();
	String isWas6 = "";
	String isWas6DM = "";
	String wasDir = "";
	String was51Dir = "";
	String was51DMDir = "";
	String wasDMDir = "";
	String isWas51 = "";
	String isWas51DM = "";
	String was60Dir = "";
	String was60DMDir = "";
	String ihsDir = "";
	String ihs28Dir = "";
	
	// WAS
	iproxy.setVariable("IS_WAS_EXIST", "false");
	// Flags are preset to "false" so a missing package still leaves a defined value. IS_WAS_EXIST
	// turns "true" when either base version is found.
	iproxy.setVariable("IS_WAS51_EXIST", "false");
	// WAS 6.0
	iproxy.setVariable("IS_WAS60_EXIST", "false");
	isWas51 = "false";
	if ( util.isInstalled_vpd(was51PackageName, vpdFile) ) {    
	    // No version is fetched for the 5.1 base package, so its log line prints a fixed "5.1".
	    was51Dir = ( util.getBasedir_vpd(was51PackageName, vpdFile) ).trim();    
		isWas51 = "true";
		iproxy.setVariable("IS_WAS51_EXIST", isWas51);
		iproxy.setVariable("IS_WAS_EXIST", "true");
	    iproxy.setVariable("WAS51_HOME", was51Dir);
	    System.out.println("----- WAS 5.1 installed, and the WAS51_HOME is --> " + (String) iproxy.getVariable("WAS51_HOME") );
	}
	isWas6 = "false";
	if ( util.isInstalled_vpd(was60PackageName, vpdFile) ) {    
	    String version = ( util.getVersion_vpd(was60PackageName, vpdFile) );
	    was60Dir = ( util.getBasedir_vpd(was60PackageName, vpdFile) ).trim();    
		isWas6 = "true";
		iproxy.setVariable("IS_WAS60_EXIST", isWas6);
		// IS_WAS_EXIST takes isWas6, which is "true" at this point.
		iproxy.setVariable("IS_WAS_EXIST", isWas6);
	    iproxy.setVariable("WAS60_HOME", was60Dir);
	    System.out.println("----- WAS " + version + " installed, and the WAS60_HOME is --> " + (String) iproxy.getVariable("WAS60_HOME") );
	}
	
	// WAS_HOME comes from the 5.1 directory only; a host with only 6.0 at "/opt/was60" still ends
	// with WAS_HOME as "".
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
	// Only IS_WAS_DM_EXIST is preset above. IS_WAS51_DM_EXIST and IS_WAS60_DM_EXIST are written
	// only by the block that finds their package.
	isWas51DM = "false";
	if ( util.isInstalled_vpd(was51DMPackageName, vpdFile) ) {    
	    String version = ( util.getVersion_vpd(was51DMPackageName, vpdFile) );
	    was51DMDir = ( util.getBasedir_vpd(was51DMPackageName, vpdFile) ).trim();    
		isWas51DM = "true";
		iproxy.setVariable("IS_WAS51_DM_EXIST", isWas51DM);
	    iproxy.setVariable("WAS51_DM_HOME", was51DMDir);
	    iproxy.setVariable("IS_WAS_DM_EXIST", isWas51DM);
	    System.out.println("----- WAS51 DM " + version + " installed, and the WAS51_DM_HOME is --> " + (String) iproxy.getVariable("WAS51_DM_HOME") );
	}

    isWas6DM = "false";
	if ( util.isInstalled_vpd(was60DMPackageName, vpdFile) ) {    
	    String version = ( util.getVersion_vpd(was60DMPackageName, vpdFile) );
	    was60DMDir = ( util.getBasedir_vpd(was60DMPackageName, vpdFile) ).trim();    
	    isWas6DM = "true";
		iproxy.setVariable("IS_WAS60_DM_EXIST", isWas6DM);
	    iproxy.setVariable("WAS60_DM_HOME", was60DMDir);
	    iproxy.setVariable("IS_WAS_DM_EXIST", isWas6DM);
	    System.out.println("----- WAS60 DM " + version + " installed, and the WAS60_DM_HOME is --> " + (String) iproxy.getVariable("WAS60_DM_HOME") );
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
	// IHS is probed only when a 5.1 base directory exists, so a host with only 6.0 keeps both IHS
	// flags at "false".
	if( (was51Dir != null) && (!was51Dir.equals("")) ) {
		if ( util.isInstalled_vpd(ihs51PackageName, vpdFile) ) {    
			String version = ( util.getVersion_vpd(ihs51PackageName, vpdFile) );
			ihs28Dir = util.getBasedir_vpd(ihs51PackageName, vpdFile);
			iproxy.setVariable("IS_IHS_EXIST", "true");
			iproxy.setVariable("IS_IHS28_EXIST", "true");
			iproxy.setVariable("IHS28_HOME", ihs28Dir);
			System.out.println("----- IHS28 version (from WAS) " + version + " installed, and the IHS28_HOME is --> " + (String) iproxy.getVariable("IHS28_HOME") );
		}
	}
	// wasDir is either "" or was51Dir, and ihs28Dir is set only after a probe gated on a non-empty
	// was51Dir. This test therefore passes exactly when IHS was found with a non-empty directory.
	// For example, 5.1 at "/opt/was51" and IHS at "/opt/ihs" give IHS_HOME "/opt/ihs".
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
    return "Find WAS 6 Action";
  }

  public String getUninstallStatusMessage() {
    return "My Action";
  }

}
