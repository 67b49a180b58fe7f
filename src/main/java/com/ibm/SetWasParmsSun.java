package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Custom code used by install designer to determine if middle ware
 * and what version of the products are installed.  The following parameters are
 * set.
 * IS_WAS_EXIST ------> Determine if the WAS is installed.  If 5.1 or 6 is installed, this is true.
 * WAS_HOME ----------> WAS_HOME is set to best determine which WAS product is installed. 
 * WAS60_HOME -----> If 6 is installed, set WAS60_EXIST to true.
 * WAS51_HOME -----> If 5.1 is installed, set WAS51_EXIST to true.
 * IS_WAS_DM_EXIST ----------------> Determine if the WAS DM is installed.  If 5.1 or 6 is installed, this is true.
 * WAS_DM_HOME ----------> WAS_DM_HOME is set to best determine which WAS DM product is installed. 
 * WAS60_DM_HOME -----> If 6 is installed, set WAS60_DM_EXIST to true.
 * WAS51_DM_HOME -----> If 5.1 is installed, set WAS51_DM_EXIST to true.
 */
public class SetWasParmsSun extends CustomCodeActionBase {
	/**
	 * Package names passed to InstallUtil to ask whether the product is installed and where its
	 * base directory is.
	 */
	final static String was60PackageName = "WSBAA60";		//for solaris
	final static String was51PackageName = "WSBAA51";		//for solaris <---------- WebSphere AppServer
	final static String was60DMPackageName = "WSNAA60";     //for solaris  
	final static String was51DMPackageName = "WSNAA51";    //for solaris <---------- WebSphere AppServer
	final static String ihs51PackageName = "WSBIHAA51";	 //for solaris
	
  /**
   * Sets the WAS, WAS DM and IHS installer variables from the installed packages. Every flag is
   * reset to "false" before its check, so a product that is not found always leaves "false" rather
   * than an earlier value.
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
	InstallUtil util = new InstallUtil();
	
    ip.setVariable("IS_WAS_EXIST", "false");
    ip.setVariable("IS_WAS51_EXIST", "false");
    ip.setVariable("IS_WAS60_EXIST", "false");
    
    // 5.1 and 6.0 are checked separately, so both flags can end up "true" and IS_WAS_EXIST is
    // "true" if either one is found.
    if (util.isInstalled_Solaris(was51PackageName)) {
    	/* WebSphere AppServer 5.1 is installed */
    	was51Home = util.getBaseDir_Solaris(was51PackageName);
    	/* trim trailing white spaces */
    	was51Home = was51Home.trim();
    	ip.setVariable("IS_WAS51_EXIST", "true");
    	ip.setVariable("IS_WAS_EXIST", "true");
    	ip.setVariable("WAS51_HOME", was51Home);
 	}
    if (util.isInstalled_Solaris(was60PackageName)) {
    	/* WebSphere AppServer 6 is installed */
    	was60Home = util.getBaseDir_Solaris(was60PackageName);
    	/* trim trailing white spaces */
    	was60Home = was60Home.trim();
    	ip.setVariable("IS_WAS60_EXIST", "true");
    	ip.setVariable("IS_WAS_EXIST", "true");
    	ip.setVariable("WAS60_HOME", was60Home);
    }

    // WAS_HOME only ever takes the 5.1 directory. With only 6.0 installed, WAS_HOME stays "" while
    // IS_WAS_EXIST is "true".
    if (was51Home != null && !was51Home.equals("")) {
      wasHome = was51Home;
    } 
    ip.setVariable("WAS_HOME", wasHome);
    System.out.println("----- Is WAS exists " + (String) ip.getVariable("IS_WAS_EXIST"));
    // The $ marks show any leading or trailing whitespace left in the path.
    System.out.println("----- WAS install directory is $" + (String) ip.getVariable("WAS_HOME") + "$");
    System.out.println("----- Is WAS 5.1 exists " + (String) ip.getVariable("IS_WAS51_EXIST"));
    System.out.println("----- WAS 5.1 install directory is " + (String) ip.getVariable("WAS51_HOME"));

    ip.setVariable("IS_WAS_DM_EXIST", "false");
	ip.setVariable("IS_WAS51_DM_EXIST", "false");
	ip.setVariable("IS_WAS60_DM_EXIST", "false");
	    
    if (util.isInstalled_Solaris(was51DMPackageName)) {
    	/* WebSphere AppServer 5.1 DM is installed */
    	ndm51Home = util.getBaseDir_Solaris(was51DMPackageName);
    	/* trim trailing white spaces */
    	ndm51Home = ndm51Home.trim();
    	ip.setVariable("IS_WAS51_DM_EXIST", "true");
    	ip.setVariable("WAS51_DM_HOME",ndm51Home);
    	ip.setVariable("IS_WAS_DM_EXIST", "true");
    	System.out.println("----- WAS 5.1 DM installed, and the WAS51_DM_HOME is --> " + (String) ip.getVariable("WAS51_DM_HOME"));
 	}
    if (util.isInstalled_Solaris(was60DMPackageName)) {
    	/* WebSphere AppServer 6 DM is installed */
    	ndm60Home = util.getBaseDir_Solaris(was60DMPackageName);
    	/* trim trailing white spaces */
    	ndm60Home = ndm60Home.trim();
		ip.setVariable("IS_WAS60_DM_EXIST", "true");
		ip.setVariable("WAS60_DM_HOME", ndm60Home);
		ip.setVariable("IS_WAS_DM_EXIST", "true");
    	System.out.println("----- WAS 6.0 DM installed, and the WAS60_DM_HOME is --> " + (String) ip.getVariable("WAS60_DM_HOME"));
    }
    
    // As with WAS_HOME, only the 5.1 DM directory can become WAS_DM_HOME.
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
	    
	// IHS is only looked for when a non-empty WAS 5.1 directory was found.
	if ( (was51Home != null) && !was51Home.equals("")  ) {
		if (util.isInstalled_Solaris(ihs51PackageName)) {
	    	ihs28Home = util.getBaseDir_Solaris(ihs51PackageName);
	    	ip.setVariable("IS_IHS28_EXIST", "true");
	    	ip.setVariable("IS_IHS_EXIST", "true");
	    	ip.setVariable("IHS28_HOME", ihs28Home);
	    	System.out.println("----- IHS 1.3.0.28 installed, and the IHS28_HOME is --> " + (String) ip.getVariable("IHS28_HOME"));
		}
	}
    // IHS_HOME stays "" unless an IHS directory was found and WAS_HOME is the 5.1 directory.
    if (ihs28Home != null && !ihs28Home.equals("") && wasHome.equals(was51Home)) {
  	  ihs = ihs28Home;
  	}
  	ip.setVariable("IHS_HOME", ihs);
    System.out.println("----- IHS_HOME is --> "  + (String) ip.getVariable("IHS_HOME"));
    return;
  }

	public void uninstall(UninstallerProxy up) throws InstallException {
		{
		}
	}


  public String getInstallStatusMessage() {
    return "Find WAS 5 Action";
  }


  public String getUninstallStatusMessage() {
    return "My Action";
  }
}
