package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom code used by install designer to determine if middle ware
 * and what version of the products are installed.  The following parameters are
 * set.
 * IS_WAS_EXIST ------> Determine if the WAS is installed.  If 5.1 is installed, this is true.
 * WAS_HOME ----------> WAS_HOME is set to best determine which WAS product is installed. 
 * WAS51_HOME -----> If 5.1 is installed, set WAS51_EXIST to true.
 * IS_WAS_DM_EXIST ----------------> Determine if the WAS DM is installed.  If 5.1 is installed, this is true.
 * WAS_DM_HOME ----------> WAS_DM_HOME is set to best determine which WAS DM product is installed. 
 * WAS51_DM_HOME -----> If 5.1 is installed, set WAS51_DM_EXIST to true.
 */
public class SetWasParmsWin extends CustomCodeActionBase {
  /**
   * Registry keys for each product version. Presence is tested with exists(); the install
   * directory is read from a value under the key.
   */
  final static String was51KeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Application Server\\5.1.0.0";
  final static String was51ServerPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Application Server\\5.1.0.0";
  final static String ndm51ServerPath ="HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Network Deployment\\5.1.0.0";
  final static String ndm51KeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Network Deployment\\5.1.0.0";
  final static String was60KeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Application Server\\6.0.0.0";
  final static String ndm60KeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\WebSphere Network Deployment\\6.0.0.0";
  final static String ihs28KeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\HTTP Server\\1.3.28";
  
  /**
   * Set at the start of install; exists() depends on it, so exists() only works after install has
   * begun.
   */
  SimpleRegistryManager srm; 
  
  /**
   * Sets the WAS, WAS DM and IHS installer variables from the Windows registry. Only the 5.1
   * products and IHS 1.3.28 are detected; the 6.0 flags are only ever set to "false".
   */
  public void install(InstallerProxy ip) throws InstallException {
    super.install(ip);

    String wasHome = "";
    String was60Home = "";
    String was51Home = "";
    String wasDmHome = "";
    String ndm60Home = "";
    String ndm51Home = "";
    String ihs = "";
    String ihs28Home = "";
    
 	srm = (SimpleRegistryManager) ip.getService(SimpleRegistryManager.class);
      
    ip.setVariable("IS_WAS_EXIST", "false");
    ip.setVariable("IS_WAS51_EXIST", "false");
    ip.setVariable("IS_WAS60_EXIST", "false");
    // A key can be present while its InstallLocation value is missing or not a String. The catch
    // below handles that case.
    if (exists(was51KeyPath)) {//WebSphere AppServer 5.1 is installed
      try { 
        was51Home = (String) srm.getRegistryKeyValue(was51ServerPath, "InstallLocation");
        // trim trailing white spaces 
        was51Home = was51Home.trim();
        ip.setVariable("WAS51_HOME", was51Home);
        ip.setVariable("IS_WAS51_EXIST", "true");
        ip.setVariable("IS_WAS_EXIST", "true");
      } catch (Exception ex) {
        System.out.println("Exception in SetWasParmsWin getWas51HomeValue");
        // On a failed read the home is cleared, so WAS_HOME stays "" even though the key exists.
        // The flags may already be "true" if the failure came after they were set.
        was51Home = "";
      }     
    }

    // WAS_HOME is set from 5.1 only, and only if a non-empty directory was read.
    if (was51Home != null && !was51Home.equals("")) {
      wasHome = was51Home;
    } 
    
    ip.setVariable("WAS_HOME", wasHome);
    System.out.println("----- Is WAS exists " + (String) ip.getVariable("IS_WAS_EXIST"));
    System.out.println("----- WAS install directory is " + (String) ip.getVariable("WAS_HOME"));
    System.out.println("----- Is WAS 5.1 exists " + (String) ip.getVariable("IS_WAS51_EXIST"));
    System.out.println("----- WAS 5.1 install directory is " + (String) ip.getVariable("WAS51_HOME"));

    
    ip.setVariable("IS_WAS_DM_EXIST", "false");
    ip.setVariable("IS_WAS51_DM_EXIST", "false");
    ip.setVariable("IS_WAS60_DM_EXIST", "false");
   
   // Same handling as for WAS 5.1, using the Network Deployment key.
   if (exists(ndm51KeyPath)) {//WebSphere Network Deployment 5.1 is installed
      try { 
        ndm51Home = (String) srm.getRegistryKeyValue(ndm51ServerPath, "InstallLocation");
        ndm51Home = ndm51Home.trim();
        ip.setVariable("WAS51_DM_HOME", ndm51Home);
        ip.setVariable("IS_WAS51_DM_EXIST", "true");
        ip.setVariable("IS_WAS_DM_EXIST", "true");
      } catch (Exception ex) {
        System.out.println("Exception in SetWasParmsWin getNdm51HomeValue");
        ndm51Home = "";
      }   
    }
    if (ndm51Home != null && !ndm51Home.equals("")) {
        wasDmHome = ndm51Home;
    } 

    ip.setVariable("WAS_DM_HOME", wasDmHome);
    System.out.println("----- Is WAS DM 5.1 exists " + (String) ip.getVariable("IS_WAS51_DM_EXIST"));
    System.out.println("----- Is WAS DM exists " + (String) ip.getVariable("IS_WAS_DM_EXIST"));
    System.out.println("----- WAS NDM install directory is " + (String) ip.getVariable("WAS_DM_HOME"));
    System.out.println("----- WAS NDM 5.1 install directory is " + (String) ip.getVariable("WAS51_DM_HOME"));
    
    ip.setVariable("IS_IHS_EXIST", "false");
    ip.setVariable("IS_IHS28_EXIST", "false");
    
    
    if (exists(ihs28KeyPath)) {
    	try {
    		// IHS stores its directory under "installPath(1)", not InstallLocation.
    		ihs28Home = (String) srm.getRegistryKeyValue(ihs28KeyPath, "installPath(1)");
    		ihs28Home = ihs28Home.trim();
    		ip.setVariable("IHS28_HOME", ihs28Home);
    		ip.setVariable("IS_IHS28_EXIST", "true");
    		ip.setVariable("IS_IHS_EXIST", "true");
    	} catch (Exception ex) {
        System.out.println("Exception in SetWasParmsWin getIhs26HomeValue");
    	}
    }
    
    // IHS_HOME is set only when both an IHS directory and the WAS 5.1 directory were read.
    // Otherwise it is "".
    if (ihs28Home != null && !ihs28Home.equals("") && wasHome.equals(was51Home)) {
  	  ihs = ihs28Home;
  	} else {
  		ihs = "";
  	}
  	ip.setVariable("IHS_HOME", ihs);
    System.out.println("----- IHS_HOME is --> "  + (String) ip.getVariable("IHS_HOME"));
    
  }

  
  // A key exists if a test value can be written to it; the test value is removed again.
  public boolean exists(String keyPath) {
    // Testing by writing needs write access to the key. Without it, the product is reported as
    // absent.
    boolean status = false;
    String dummyValueName = "ItimKeyTest";
    try {
      // The test value is deleted only when the write succeeded. Any exception counts as the key
      // not existing.
      if (srm.setRegistryKeyValue(keyPath, dummyValueName, "")) {
        status = true;
        srm.deleteRegistryKeyValue(keyPath, dummyValueName);
      }
      else
        status = false;
    } catch (Exception x) {
    	status = false;
    }
    return status;
  }

  public void uninstall(UninstallerProxy up) throws InstallException {
  }


  public String getInstallStatusMessage() {
    return "Find WAS 5 Action";
  }


  public String getUninstallStatusMessage() {
    return "My Action";
  }

	
}
