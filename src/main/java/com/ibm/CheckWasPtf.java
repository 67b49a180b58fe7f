package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Detects the installed WebSphere and Deployment Manager versions
 * and records them in installer variables.
 */
public class CheckWasPtf
	extends CustomCodeActionBase
{
	static final String required_wasVersion = "5.1";
	static final String required_dmVersion = "5.1";
	static final String required_wasFixVersion = "5.1.1.3";
	static final String required_dmFixVersion = "5.1.1.3";


	public CheckWasPtf()
	{
	}


	public void install( InstallerProxy ip )
        throws InstallException
	{
	  super.install( ip );
	  String temp = "";
	  String needToInstall = "";
	  String wasVersionRequired = required_wasVersion;
	  String wasDmVersionRequired = required_dmVersion;
	  String wasVersion = "0";
	  String wasDmVersion = "0";
	  String wasProductName = "BASE.product";
	  String wasFixVersionRequired = required_wasFixVersion;
	  String wasDmFixVersionRequired = required_dmFixVersion;
	  String WAS_HOME = (String)ip.getVariable( "WAS_HOME" );
	  String WAS51_HOME = (String)ip.getVariable( "WAS51_HOME" );
      String fileSeparator = File.separator;
      String wasServerFullName = "";
      String productVersion = "";

      // found is 1 until the release check passes and 0 after it; only then are the 5.x or 6.x
      // variables written.
      int found = 1;

	  System.out.println( "----- In CheckWasPtf -----" );


      ///         //
      ///  WAS  //
      ///         //

     	ip.setVariable("IS_WAS_EXIST", "false");
     	// The EXIST and USED flags are reset on every run. The back-level, fix-pack and
     	// version-specific EXIST/HOME variables are written only when a version is found, so
     	// otherwise they keep any earlier value.
     	ip.setVariable("IS_WAS51_USED", "false");
     	ip.setVariable("IS_WAS60_USED", "false");

        // Upper-casing lets the WINDOWS test match any casing of the OS name; the test decides
        // whether startServer.bat or startServer.sh is expected.
        String OS_NAME = System.getProperty("os.name").toUpperCase();
                            
	  InstallUtil temp_el = new InstallUtil();

	  if ( WAS_HOME != null && !WAS_HOME.equals("") )
	  {
        wasVersion = temp_el.getVersion(WAS_HOME, wasProductName);

	    if (OS_NAME.indexOf("WINDOWS") >= 0)
        {
            wasServerFullName = WAS_HOME + fileSeparator + "bin" + fileSeparator + "startServer.bat";                            
        }
        else
        {
            wasServerFullName = WAS_HOME + fileSeparator + "bin" + fileSeparator + "startServer.sh";                            
        }
                    
        System.out.println("----- WAS server file 1 is " + wasServerFullName);        
                                
        File wasServerFile = new File(wasServerFullName);

	    // The home counts as installed only if getVersion returns something other than null or "0"
	    // and the start script exists; a home whose bin folder lacks the script stays IS_WAS_EXIST
	    // false.
	    if ( wasVersion != null && !wasVersion.equals("0") && wasServerFile.exists() )
        {
       	  ip.setVariable("IS_WAS_EXIST", "true");
       	  
	      // A back-level result leaves found at 1, so none of the 5.x or 6.x variables below are
	      // set.
	      if ( (temp_el.isBackLevel(wasVersion, wasVersionRequired)) == true )
          {
      	    ip.setVariable("IS_WAS_BACK_LEVEL", "true");
          }
          else
          {
      	    ip.setVariable("IS_WAS_BACK_LEVEL", "false");
      	    ip.setVariable("IS_WAS_FP_BACK_LEVEL", "false");
    	    found = 0;
          } // if

	      // For 5.x the fix level is also compared with 5.1.1.3. IS_WAS_FP_BACK_LEVEL was set to
	      // false above and becomes true only if isBackLevel says so. IHS_HOME is copied from
	      // IHS28_HOME.
	      if ( (found == 0) && (wasVersion.startsWith("5.")) )
          {
		    if ( (temp_el.isBackLevel(wasVersion, wasFixVersionRequired)) == true)
            {
        	  ip.setVariable("IS_WAS_FP_BACK_LEVEL", "true");
            } // if

      	    ip.setVariable("IS_WAS51_EXIST", "true");
      	    ip.setVariable("IS_WAS51_USED", "true");
      	    ip.setVariable("WAS51_HOME", WAS_HOME);
      	    ip.setVariable("IHS_HOME", (String)ip.getVariable("IHS28_HOME"));
          } // if

	      // 6.x gets its own EXIST, USED and HOME variables; a version with any other leading
	      // number sets neither block.
	      if ( (found==0) && (wasVersion.startsWith("6.")) )
          {
      	    ip.setVariable("IS_WAS60_EXIST", "true");
      	    ip.setVariable("IS_WAS60_USED", "true");
      	    ip.setVariable("WAS60_HOME", WAS_HOME);
          } // if
        } // if
        
	  } // if


      // Written on every run: the detected version, or the initial "0" when WAS_HOME is unset or
      // empty.
      ip.setVariable("WAS_VERSION", wasVersion);

      System.out.println("----- WAS_HOME is " + WAS_HOME);        
      System.out.println("----- WAS_VERSION is " + (String)ip.getVariable("WAS_VERSION") );
      System.out.println("----- the value of IS_WAS_EXIST is --> " + (String)ip.getVariable("IS_WAS_EXIST"));
      System.out.println("----- the value of IS_WAS_BACK_LEVEL is --> " + (String)ip.getVariable("IS_WAS_BACK_LEVEL"));
      System.out.println("----- the value of IS_WAS_FP_BACK_LEVEL is --> " + (String)ip.getVariable("IS_WAS_FP_BACK_LEVEL"));
      System.out.println("----- the value of IS_WAS51_EXIST is --> " + (String)ip.getVariable("IS_WAS51_EXIST"));
      System.out.println("----- the value of IS_WAS51_USED is --> " + (String)ip.getVariable("IS_WAS51_USED"));
      System.out.println("----- the value of WAS51_HOME is --> " + (String)ip.getVariable("WAS51_HOME"));
      System.out.println("----- (Updated) IHS_HOME is --> " + (String)ip.getVariable("IHS_HOME"));
      System.out.println("----- the value of IS_WAS60_EXIST is --> " + (String)ip.getVariable("IS_WAS60_EXIST"));
      System.out.println("----- the value of IS_WAS60_USED is --> " + (String)ip.getVariable("IS_WAS60_USED"));
      System.out.println("----- the value of WAS60_HOME is --> " + (String)ip.getVariable("WAS60_HOME"));

      ///            //
      ///  WAS DM  //
      ///            //

	  found = 1;
      // The DM version is looked up under a different product name from the same InstallUtil call.
      wasProductName = "ND.product";
      String WAS_DM_HOME = (String)ip.getVariable("WAS_DM_HOME");

    	ip.setVariable("IS_WAS_DM_EXIST", "false");
    	ip.setVariable("IS_DM51_USED", "false");
    	ip.setVariable("IS_DM60_USED", "false");

      if ( WAS_DM_HOME != null && !WAS_DM_HOME.equals("") )
      {
		wasDmVersion = temp_el.getVersion(WAS_DM_HOME, wasProductName);

	    // Unlike the base install, the DM home needs no start script to count as existing.
	    if ( wasDmVersion != null && !wasDmVersion.equals("0") )
		{
    	  ip.setVariable("IS_WAS_DM_EXIST", "true");

	      if ( (temp_el.isBackLevel(wasDmVersion, wasDmVersionRequired)) == true )
          {
    	    ip.setVariable("IS_WASDM_BACK_LEVEL", "true");
          }
          else
          {
    	    ip.setVariable("IS_WASDM_BACK_LEVEL", "false");
    	    ip.setVariable("IS_WASDM_FP_BACK_LEVEL", "false");
		    found = 0;
          } // if

	      if ( (found == 0) && (wasDmVersion.startsWith("5.")) )
          {
		    if ( (temp_el.isBackLevel(wasDmVersion, wasDmFixVersionRequired)) == true )
            {
    	      ip.setVariable("IS_WASDM_FP_BACK_LEVEL", "true");
    	    } // if

    	    ip.setVariable("IS_DM51_USED", "true");
      	    ip.setVariable("IS_WAS51_DM_EXIST", "true");
      	    ip.setVariable("WAS51_DM_HOME", WAS_DM_HOME);
		  } // if


	      if ( (found == 0) && (wasDmVersion.startsWith("6.")) )
          {
    	    ip.setVariable("IS_DM60_USED", "true");
      	    ip.setVariable("IS_WAS60_DM_EXIST", "true");
      	    ip.setVariable("WAS60_DM_HOME", WAS_DM_HOME);
		  } // if
	  	} // if
      } // if


      // Written on every run, like WAS_VERSION, with "0" when WAS_DM_HOME is unset or empty.
      ip.setVariable("WAS_DM_VERSION",wasDmVersion);

      System.out.println("***** WAS_DM_HOME is " + WAS_DM_HOME);        
      System.out.println("----- WAS_DM_VERSION is " + (String)ip.getVariable("WAS_DM_VERSION"));
      System.out.println("----- the value of IS_WAS_DM_EXIST is --> " + (String)ip.getVariable("IS_WAS_DM_EXIST"));
      System.out.println("----- the value of IS_WAS51_DM_EXIST is --> " + (String)ip.getVariable("IS_WAS51_DM_EXIST"));
      System.out.println("----- the value of IS_DM51_USED is --> " + (String)ip.getVariable("IS_DM51_USED"));
      System.out.println("----- the value of WAS51_DM_HOME is --> " + (String)ip.getVariable("WAS51_DM_HOME"));
      System.out.println("----- the value of IS_WASDM_BACK_LEVEL is --> " + (String)ip.getVariable("IS_WASDM_BACK_LEVEL"));
      System.out.println("----- the value of IS_WASDM_FP_BACK_LEVEL is --> " + (String)ip.getVariable("IS_WASDM_FP_BACK_LEVEL"));
      System.out.println("----- the value of IS_WAS60_DM_EXIST is --> " + (String)ip.getVariable("IS_WAS60_DM_EXIST"));
      System.out.println("----- the value of IS_DM60_USED is --> " + (String)ip.getVariable("IS_DM60_USED"));
      System.out.println("----- the value of WAS60_DM_HOME is --> " + (String)ip.getVariable("WAS60_DM_HOME"));
	  
	}


	/**
	  * Check the efix
	  *
	  */
	public boolean fixExist (String efix_name, String wasPath)
	{
        String fileSeparator = File.separator;

      	// For example, wasPath "/opt/w" and efix_name "X1" give
      	// "/opt/w/properties/version/history/X1.efixApplied"; the method returns whether that file
      	// exists.
      	String efixFile = wasPath + fileSeparator + "properties" + fileSeparator + "version" + fileSeparator + "history"     
					+ fileSeparator + efix_name + ".efixApplied";
                                
      	System.out.println("----- Check WAS efix file --> " + efixFile);                                
      		
		File efixFileName = new File(efixFile);
        if(!efixFileName.exists())
		{
            System.out.println("----- WAS efix " + efix_name + " does not exist");
			return false;
		}

		return true;
	}


	public void uninstall( UninstallerProxy uninstallerproxy )
        throws InstallException
	{
	}
	
	
	public String getInstallStatusMessage()
	{
	  return "Check WAS 5 PTF Action";
	}
	
	
	public String getUninstallStatusMessage()
	{
	  return "My Action";
	}
	
	
}
