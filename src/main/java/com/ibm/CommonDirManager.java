/*
 * Installer action that looks up, creates or sets permissions on the shared Tivoli common
 * directory, as chosen by the COMMON_DIR_ACTION variable, and removes the product from that
 * directory on uninstall. install clears COMMON_DIR_STATUS and then dispatches to getCommDir,
 * createCommDir or setPermission. getCommDir and createCommDir report failures by writing a status
 * constant instead of throwing. All directory work goes through a CommonDirUtil built by
 * constructCDU; on Windows it is given a program files path that is looked up in the registry at
 * most once per instance and cached in progFilesDir.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ServiceAccess;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CommonDirManager extends CustomCodeActionBase {

    /**
     * Product subdirectory name under the common base, so logs land in, for example,
     * /var/ibm/tivoli/common/CTGIM/logs.
     */
    public static final String PRODUCT_ID = "CTGIM";
    /**
     * Same file that CommonDirUtil reads and writes on non-Windows systems; it is passed to the
     * permission script.
     */
    public static final String UNIX_COMM_DIR_CFG_FILE = 
                                           "/etc/ibm/tivoli/common/cfg/log.properties";
    /**
     * Registry key probed by exists and read for its programFilesDir value.
     */
    public static final String progFilesDirKey=
      "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
    
    /**
     * Action names, matched case-insensitively against COMMON_DIR_ACTION.
     */
    public static final String GET = "GET";
    public static final String CREATE = "CREATE";
    public static final String SET_PERMISSION = "SET_PERMISSION";
    
    //status: COMMON_DIR_STATUS
    public static final String NOT_DEFINED_YET="NOT_DEFINED_YET";
    /**
     * Values written to COMMON_DIR_STATUS; an empty string means no error.
     */
    public static final String UNABLE_CREATE="UNABLE_CREATE";
    public static final String UNABLE_ACCESS_CONFIG="UNABLE_ACCESS_CONFIG";
    
    /**
     * Only assigned inside getProgramFilesDir, so exists must not run before it.
     */
    SimpleRegistryManager registryManager;

    String progFilesDir=null;
    

    //called when the installation occurs
    public void install(InstallerProxy ip)
        throws InstallException {
        
        super.install(ip);
                
        System.out.println("custom code: CommonDirManager.install(...)");
        
        String action = ip.substitute((String)ip.getVariable("COMMON_DIR_ACTION"));
        
        // An unset action makes this run a no-op, leaving all variables untouched.
        if( action == null) //end the method
            return;
        System.out.println("----- action: " + action);
        
        // Cleared first so a status left by an earlier run cannot be mistaken for this one; an
        // unrecognised action leaves it empty and does nothing else.
        ip.setVariable("COMMON_DIR_STATUS", "");
        
        if ( action.equalsIgnoreCase(GET)) {
            ip.setVariable("COMMON_DIR", "");
            getCommDir(ip);
        } else if( action.equalsIgnoreCase(CREATE)) {
            createCommDir(ip);
        } else if( action.equalsIgnoreCase(SET_PERMISSION)) {
        	setPermission(ip);
        }
    }

    public void uninstall(UninstallerProxy up)
        throws InstallException{
            
        System.out.println("custom code: CommonDirManager.uninstall(...)");         
        
        // The script path is built by plain concatenation, so this directory must end with a
        // separator.
        String uninstallDir = System.getProperty("lax.dir");
        
        CommonDirUtil cd = constructCDU(up);
        
        System.out.println("uninstall dir: " + uninstallDir);
        
        // A missing or unreadable common dir configuration throws and is only printed, so
        // uninstall never fails because of it.
        try {
            File commonDir = cd.getCommonDir();
            
            if( commonDir != null) {  //common dir defined
                String commDirPath = commonDir.getPath();
                System.out.println("----- Removing common dir for ITIM: " + commDirPath);
                
                if (System.getProperty("os.name").startsWith("Windows")) {
                    CommonDirUtil.exec(new String [] {"cmd.exe","/c","\"",
                            uninstallDir+"removeTIMFromCommDir.cmd", commDirPath, "\""});
                } else { //unix
                    CommonDirUtil.exec(new String [] {"sh", uninstallDir+"removeTIMFromCommDir.sh",
                         commDirPath});				
                }
            }	
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
	//called by GUI mode to provide status messages during installation process
	public String getInstallStatusMessage() {
		return "Define TIM in Tivoli common dir. ";
	}
    
	//called by GUI mode to provide status messages during the uninstallation process
	public String getUninstallStatusMessage() {
		return "Remove TIM from Tivoli comm. dir";
	}
    
    private CommonDirUtil constructCDU(ServiceAccess sa) {
    if(System.getProperty("os.name").startsWith("Windows")){
		return  new CommonDirUtil(getProgramFilesDir(sa));
    } else {
    	return new CommonDirUtil();
    }
    }
    
    
    private String getProgramFilesDir(ServiceAccess sa) {
    // The default is stored before the lookup, so a failed registry read is not retried on later
    // calls.
    if (progFilesDir == null) {
        progFilesDir = "c:\\Program Files";
        registryManager = (SimpleRegistryManager)sa.getService(SimpleRegistryManager.class);
        if (exists(progFilesDirKey))
            try {
                // Any failure here keeps the default path.
                progFilesDir = (String)registryManager.getRegistryKeyValue(progFilesDirKey, "programFilesDir");
            } catch (Exception e) {
            //ignore
            }
    }
    return progFilesDir;
    }
    
    private void getCommDir(InstallerProxy ip) {

        System.out.println("----- Getting common directory information.");
        CommonDirUtil cd = constructCDU(ip);
        try {
            // getCommonDir throws rather than returning null when no base is recorded, which
            // routes control to the matching catch.
            ip.setVariable("COMMON_DIR", cd.getCommonDir().getPath());
            ip.setVariable("COMMON_DIR_CFG_FILE", this.getCommDirCfgFile(ip));
                        System.out.println("----- Common dir is: " + (String)ip.getVariable("COMMON_DIR"));
		} catch (CommonDirNotDefinedException cdnde) {
                        System.out.println("----- common dir not defined yet.");
			ip.setVariable("COMMON_DIR_STATUS", NOT_DEFINED_YET);
            // The default offered is the program files path plus /ibm/tivoli/common on Windows, or
            // /var/ibm/tivoli/common elsewhere.
            System.out.println("----- COMMON dir status:" + (String)ip.getVariable("COMMON_DIR_STATUS"));
			
			//Common directory has not been defined before. 
			//Provide the default common directory.
			ip.setVariable("DEFAULT_COMMON_DIR", cd.getDefaultCommonDir().getPath());
		} catch (UnableToCreateDirException utcde) {
                        System.out.println("----- unable to create tivoli common dir: " + utcde.getMessage());			
                        ip.setVariable("COMMON_DIR_STATUS", UNABLE_CREATE);
		} catch (Exception e) {
			System.out.println("----- Exception when accessing tivoli common dir configuration file: "+e);
			ip.setVariable("COMMON_DIR_STATUS", UNABLE_ACCESS_CONFIG);
		}	
	}
    
    private void createCommDir(InstallerProxy ip) {
       
        String commDir = ip.substitute((String)ip.getVariable("COMMON_DIR"));
        System.out.println("----- Creating common directory:" + commDir);
        
		CommonDirUtil cd = constructCDU(ip);
				
		try {
			// An existing definition wins, so the COMMON_DIR value is ignored once a base is
			// already recorded.
			if( !cd.isCommonDirDefined()) {
				cd.defineCommonDir( new File(commDir) );
            }
            
            //create TIM logs, ffdc and scripts directory
            cd.getLogDir(PRODUCT_ID, null);
            // Each call creates its directory if absent: CTGIM/logs, CTGIM/ffdc/yyyyMMdd for the
            // current day, and CTGIM/scripts under the base.
            cd.getFFDCDir(PRODUCT_ID, null);
            cd.getScriptDir(PRODUCT_ID, null);
            
		} catch (Exception e){
			System.out.println("----- unable to create tivoli common dir: "+ e.getMessage());			
			ip.setVariable("COMMON_DIR_STATUS", UNABLE_CREATE);
		}
    }
    
    /**
     * Tests for the key by writing a throwaway value named ItimKeyTest and deleting it again; any
     * exception, including a null registryManager, yields false.
     */
    public boolean exists(String key) {
        boolean found = false;
        String value = "ItimKeyTest";
        try {
            if (registryManager.setRegistryKeyValue(key, value, "")) {
                found = true;
                registryManager.deleteRegistryKeyValue(key, value);
            } else
                found = false;
        } catch (Exception e) {
            found = false;
        }
        return found;
    }
    
    
    /**
     * Deletes children depth-first so each directory is empty before its own delete; dir must be a
     * readable directory, because listFiles returns null otherwise.
     */
    private void removeDir(File dir) {
        File [] files = dir.listFiles();
        for(int i=0;i<files.length;i++) {
            if( files[i].isDirectory() ) {
                removeDir(files[i]);
            } else {
                files[i].delete();
            }
        }
        
        dir.delete();
    }
    
    private void setPermission (InstallerProxy ip){
    	String itimHome     = ip.substitute((String)ip.getVariable("ITIM_HOME"));
    	System.out.println("----- install Dir:" + itimHome);
    	String commonDir = ip.substitute((String)ip.getVariable("COMMON_DIR"));
    	System.out.println("----- common Dir:" + commonDir);
    	String commDirCreatedByTIM = ip.substitute((String)ip.getVariable("COMMON_DIR_CREATED_BY_TIM"));
        System.out.println("----- isCommDirCreatedByTIM:" + commDirCreatedByTIM);
    	
        if( commDirCreatedByTIM ==null) {
            // Runtime.exec rejects a null array element, so the flag is passed as an empty string
            // instead.
            commDirCreatedByTIM = "";
        }
    	
        // Only non-Windows systems get a permission script; on Windows this does nothing.
        if( !System.getProperty("os.name").startsWith("Windows") ) {
			CommonDirUtil.exec(new String [] {"sh", itimHome  + File.separator + "commDirPermission.sh", 
					commonDir, UNIX_COMM_DIR_CFG_FILE, commDirCreatedByTIM});	
        }
    }

    private String getCommDirCfgFile(InstallerProxy ip) {
		if( System.getProperty("os.name").startsWith("Windows") ) {
			// With the default path this gives c:\Program
			// Files\ibm\tivoli\common\cfg\log.properties.
			return getProgramFilesDir(ip) 
				+ "\\ibm\\tivoli\\common\\cfg\\log.properties";
		}
		return UNIX_COMM_DIR_CFG_FILE;
	}
    
}
