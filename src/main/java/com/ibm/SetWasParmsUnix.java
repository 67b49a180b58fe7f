package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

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

public class SetWasParmsUnix extends CustomCodeActionBase {

    /**
     * Package name prefixes. On Solaris and HP-UX the full installed name is found by
     * getPackageName; on AIX these names are passed as they are.
     */
    private static final String was51PackageName = "WSBAA51";    //WebSphere AppServer
    private static final String was51DMPackageName = "WSNAA51";    //WebSphere AppServer DM
    private static final String was60PackageName = "WSBAA60";
    private static final String was60DMPackageName = "WSNAA60";
    private static final String SUNOS = "SUNOS";
    private static final String HPUX = "HP-UX" ;
    private static final String AIX = "AIX" ;
    
	/**
	 * Directories of installed package records. getPackageName lists them to find the full package
	 * names.
	 */
	private static final String sunPkgDirName = "/var/sadm/pkg";
    private static final String hpuxPkgDirName = "/var/adm/sw/products";
    
    private static final String ihs51PackageName = "WSBIHAA51";    //for solaris
    private static final String ihsPackageName = "IBMHTTPServer";    //for Hp-ux
    private static final String ihsPackageNameAix = "IHS";  //for AIX
    private static final String required51IhsVersion = "1.3.28";
    
    /**
     * Sets the WAS, WAS DM and IHS installer variables for AIX, Solaris or HP-UX. Flags are reset
     * to "false" first, so every variable has a value when the method returns.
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
      String temp = "";
          
      
      /* 0 - not found, > 0 - found  */
      int was51Found = 0;
      int was60Found = 0;
      int ndm51Found = 0;
      int ndm60Found = 0;
      int ihs28Found =0;
      
   	  InstallUtil util = new InstallUtil();
   	  
      // os.name is upper-cased and compared exactly with AIX, SUNOS and HP-UX. Any other value
      // matches no branch, so every flag stays "false" and every home stays "".
      String OSName = System.getProperty("os.name").toUpperCase();
      System.out.println("---- OS name: "+ OSName);
          
      ip.setVariable("IS_WAS_EXIST", "false");
      ip.setVariable("IS_WAS51_EXIST", "false");
      ip.setVariable("IS_WAS60_EXIST", "false");
      
      if  (OSName.equals(AIX)) {
    	  
    	  if (util.isInstalled_Aix(was51PackageName) ) {
    		  was51Home = util.getBasedir_Aix(was51PackageName, 1);
    		  was51Found = 1;
    	  }
    	  
    	  if (util.isInstalled_Aix(was60PackageName)) {
    		  was60Home = util.getBasedir_Aix(was60PackageName, 1);
    		  was60Found = 1;
    	  }
      }  
      else if  (OSName.equals(SUNOS)) {
    	  //was51Home variable should be set to the installation location of was 5.1
    	  // get the correct package name dynamiclly
    	  String tempPackageName;
    	  // The listing is searched for an entry containing the prefix. If none matches, the
    	  // prefix itself is checked.
    	  tempPackageName =  getPackageName(was51PackageName, sunPkgDirName); 
    	  if (util.isInstalled_Solaris(tempPackageName)) {
    		  was51Home = util.getBaseDir_Solaris(tempPackageName);
    		  was51Found = 1;
    	  }
    	   tempPackageName = getPackageName( was60PackageName, sunPkgDirName); 
    	   if (util.isInstalled_Solaris(tempPackageName)) {
    		  was60Home = util.getBaseDir_Solaris(tempPackageName);
    		  was60Found = 1;
    	  }
      } else if (OSName.equals(HPUX)) {
    	  //was51Home variable should be set to the installation location of was 5.1
    	  // get the correct package name dynamiclly
    	  String tempPackageName;
    	  tempPackageName =  getPackageName(was51PackageName, hpuxPkgDirName);
    	  if (util.isInstalled_Hpux(tempPackageName)) {
    	    was51Home = util.getBaseDir_Hpux(tempPackageName);
    	    was51Found = 1;
    	  }
    	  tempPackageName = getPackageName( was60PackageName, hpuxPkgDirName); 
    	  if (util.isInstalled_Hpux(tempPackageName)) {
    	    was60Home = util.getBaseDir_Hpux(tempPackageName);
    	    was60Found = 1;
    	  }
    	  
      } 
      
      // The home is trimmed only after detection, in one place for all three platforms.
      if (was51Found != 0) { //wasHome is set trim trailing white spaces for later use
   	    was51Home = was51Home.trim();
   	    ip.setVariable("IS_WAS51_EXIST", "true");
        ip.setVariable("IS_WAS_EXIST", "true");
        ip.setVariable("WAS51_HOME", was51Home);
      } 
      if (was60Found != 0) { //wasHome is set trim trailing white spaces for later use
    	  was60Home = was60Home.trim();
    	  ip.setVariable("IS_WAS60_EXIST", "true");
    	  ip.setVariable("IS_WAS_EXIST", "true");
    	  ip.setVariable("WAS60_HOME", was60Home);
      }
      //To install IHS 1.3.0.28, WAS 5.1 must be installed first
      if (was51Home != null && !was51Home.equals("")) {
        wasHome = was51Home;
      }
      ip.setVariable("WAS_HOME", wasHome);
      
      System.out.println("----- Is WAS exists " + (String) ip.getVariable("IS_WAS_EXIST"));
      // The $ marks show any whitespace left in the path.
      System.out.println("----- WAS install directory is $" + (String) ip.getVariable("WAS_HOME") + "$");
      System.out.println("----- Is WAS 5.1 exists " + (String) ip.getVariable("IS_WAS51_EXIST"));
      System.out.println("----- WAS 5.1 install directory is " + (String) ip.getVariable("WAS51_HOME"));
      
      ip.setVariable("IS_WAS_DM_EXIST", "false");
      ip.setVariable("IS_WAS51_DM_EXIST", "false");
      ip.setVariable("IS_WAS60_DM_EXIST", "false");
  	    
      if  (OSName.equals(AIX)) {
    	  
    	  if (util.isInstalled_Aix(was51DMPackageName)) {
    		  ndm51Home = util.getBasedir_Aix(was51DMPackageName, 1);
    		  ndm51Found = 1;
    	  }
    	  
    	  if (util.isInstalled_Aix(was60DMPackageName)) {
    		  ndm60Home = util.getBasedir_Aix(was60DMPackageName, 1);
    		  ndm60Found = 1;
    	  }
      }  
      else if  (OSName.equals(SUNOS)) {
    	  // get the correct package name dynamiclly
    	  String tempPackageName;
    	  tempPackageName =  getPackageName(was51DMPackageName, sunPkgDirName); 
    	  if (util.isInstalled_Solaris(tempPackageName)) {
    		  ndm51Home = util.getBaseDir_Solaris(tempPackageName);
    		  ndm51Found = 1;
    	  }
    	   tempPackageName = getPackageName( was60DMPackageName, sunPkgDirName); 
    	   if (util.isInstalled_Solaris(tempPackageName)) {
    		  ndm60Home = util.getBaseDir_Solaris(tempPackageName);
    		  ndm60Found = 1;
    	  }
      } else if (OSName.equals(HPUX)) {
    	  // get the correct package name dynamiclly
    	  String tempPackageName;
    	  tempPackageName =  getPackageName(was51DMPackageName, hpuxPkgDirName);
    	  if (util.isInstalled_Hpux(tempPackageName)) {
    	    ndm51Home = util.getBaseDir_Hpux(tempPackageName);
    	    ndm51Found = 1;
    	  }
    	  tempPackageName = getPackageName( was60DMPackageName, hpuxPkgDirName); 
    	  if (util.isInstalled_Hpux(tempPackageName)) {
    	    ndm60Home = util.getBaseDir_Hpux(tempPackageName);
    	    ndm60Found = 1;
    	  }
    	  
      } 
      
      if (ndm51Found != 0) { //ndmHome is set trim trailing white spaces for later use
   	    ndm51Home = ndm51Home.trim();
   	    ip.setVariable("IS_WAS51_DM_EXIST", "true");
        ip.setVariable("WAS51_DM_HOME", ndm51Home);
        ip.setVariable("IS_WAS_DM_EXIST", "true");
      } 
      if (ndm60Found != 0) { //ndmHome is set trim trailing white spaces for later use
    	  ndm60Home = ndm60Home.trim();
    	  ip.setVariable("IS_WAS60_DM_EXIST", "true");
    	  ip.setVariable("WAS60_DM_HOME", ndm60Home);
    	  ip.setVariable("IS_WAS_DM_EXIST", "true");
      }
      // Only the 5.1 DM directory can become WAS_DM_HOME.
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
      if ( (was51Home != null) && !(was51Home.equals("")) ) {
    	  //if we need to install IBM Http Server
    	  
    	  if (OSName.equals(AIX)) {
    		  if (util.isInstalled_Aix(ihsPackageNameAix) ) {
    			  // On AIX the required IHS version string is passed with the lookup.
    			  ihs28Home = util.getBasedir_Aix(ihsPackageNameAix, required51IhsVersion);
    			  ihs28Found = 1;
    		  }
    	  } else if (OSName.equals(SUNOS)) {
    		  if (util.isInstalled_Solaris(ihs51PackageName)) {    		  
    			  ihs28Home = util.getBaseDir_Solaris(ihs51PackageName);
    			  ihs28Found = 1;
    		  }
    	  } else if (OSName.equals(HPUX)) {
    		  if (util.isInstalled_Hpux(ihsPackageName)) {
    			  ihs28Home = util.getBaseDir_Hpux(ihsPackageName);
    			  ihs28Found = 1;
    		  }
    	  }
    	  if (ihs28Found != 0) {
    		  ip.setVariable("IS_IHS28_EXIST", "true");
    		  ip.setVariable("IS_IHS_EXIST", "true");
    		  ip.setVariable("IHS28_HOME", ihs28Home);
    		  System.out.println("----- IHS 1.3.0.28 installed, and the IHS28_HOME is --> " + (String) ip.getVariable("IHS28_HOME"));    		  
    	  }
      }  
      
      // IHS_HOME is non-empty only when an IHS directory was found and WAS_HOME is the 5.1
      // directory. Otherwise it is reset to "".
      if (ihs28Home != null && !ihs28Home.equals("") && wasHome.equals(was51Home)) {
    	  ihs = ihs28Home;
    	} else {
    		ihs = "";
    	}
    	ip.setVariable("IHS_HOME", ihs);
      System.out.println("----- IHS_HOME is --> "  + (String) ip.getVariable("IHS_HOME"));
      
      
      return;
    }

  	
    /**
     * Returns the first entry of dirName whose name contains packagePrefix, for example "WSBAA51"
     * for the prefix "WSBAA51". The match is a substring match, and File.list gives no fixed
     * order, so with several matches any one may be returned.
     */
    public String getPackageName(String packagePrefix, String dirName) {
	  
      String packageName = packagePrefix;
	  //List the package directory.
	
	  try{
	    File productDir = new File(dirName);
	  
	    // File.list returns null if the directory is missing or cannot be read. The loop then
	    // throws, the catch below handles it, and the prefix is returned unchanged.
	    String directoryListing[] = productDir.list();
	  
	    for(int i=0; i<directoryListing.length; i++)
	    {
		  // indexOf >= 0 means the prefix can appear anywhere in the name, not only at the start.
		  if (directoryListing[i].indexOf(packagePrefix) >=0) {
			System.out.println("----- found a package name " + directoryListing[i]);
			packageName=directoryListing[i];
			break;  //out of for-loop
		  }
	    }
	  } catch (Exception e) {
	    System.out.println("----- Exception in SetWasParmUnix.getPackageName");
		e.printStackTrace();
	  }
	  System.out.println("----- return package name " + packageName);
	  return packageName;
    }
    
  public void uninstall(UninstallerProxy up) throws InstallException {
  }


  public String getInstallStatusMessage() {
    return "Find WAS 5.1 Action";
  }


  public String getUninstallStatusMessage() {
    return "My Action";
  }



}
