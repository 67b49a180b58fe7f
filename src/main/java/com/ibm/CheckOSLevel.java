/*
 * Installer custom action that classifies the running operating system from os.name and os.version
 * and records OS_SUPPORTED, OS_LEVEL_SUPPORTED and, for recognized families, OS_VERSION_MIN. Both
 * flags start as "false" and change only when a branch matches. Unix-family branches check
 * os.version with InstallUtil.compare or an exact string. The Linux branch reads distribution
 * release files through TextFileManipulator, except for one application server type, which keeps
 * the defaults.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.Vector;

public class CheckOSLevel extends CustomCodeActionBase
{
	/**
	 * The *_VERSION_MIN strings are display labels for OS_VERSION_MIN; the numeric thresholds
	 * actually tested are written inline in install.
	 */
	private static final String SUNOS  =		"SUNOS";
	private static final String SUNOS_VERSION_MIN  =		"Solaris 9";
	private static final String HPUX   =		"HP-UX";
	private static final String HPUX_VERSION_MIN  =		"HP-UX 11i";
	private static final String AIX    =		"AIX";
	private static final String AIX_VERSION_MIN   =		"AIX 5.2";
	private static final String LINUX  =		"LINUX";
	
	// the versions which we want to use
	private static final String SUSE_VERSION_MIN =	"SuSE SLES 8";
	private static final String UT_VERSION_MIN =	"UnitedLinux 1.0";
	private static final String RHEL_VERSION_MIN = "Red Hat AS 2.1";
	
	private static final String WINDOWS2000	= "WINDOWS 2000";
	private static final String WINDOWS2003	= "WINDOWS 2003";
	
	public CheckOSLevel()
	{
	}

	public void install(InstallerProxy ip) throws InstallException
	{       
		super.install(ip);
        System.out.println("----- custom code: CheckOSLevel.install(...) ");
        
        // This value is only used in the Linux branch, where equalsIgnoreCase is called on it, so
        // it must be set before this action runs on Linux.
        String appServerType =(String)ip.getVariable("APP_SERVER_TYPE");
    	System.out.println("----- application server: " + appServerType );
        
        //default value, if OS is not supported the "OS_SUPPORTED" will remain false
        ip.setVariable("OS_SUPPORTED", "false");
        ip.setVariable("OS_LEVEL_SUPPORTED", "false");
        
        // The whole upper-cased name must equal a constant, so any name not listed leaves both
        // flags false and OS_VERSION_MIN unset.
        String osName = System.getProperty("os.name").toUpperCase();
        System.out.println("----- OS name: " + osName );
        
        String osVersion = System.getProperty("os.version");
        System.out.println("----- OS version: " + osVersion );
                
        if (osName.equals(SUNOS))
		{
			ip.setVariable("OS_SUPPORTED", "true");
			ip.setVariable("OS_VERSION_MIN", SUNOS_VERSION_MIN);
			
            // A non-negative result from InstallUtil.compare against "5.9" is taken as meeting the
            // minimum.
            int compareValue = InstallUtil.compare(osVersion,"5.9",".");
            if (compareValue >=0 )
            {
                ip.setVariable("OS_LEVEL_SUPPORTED", "true");
            }
		}
		else if (osName.equals(HPUX))
		{
			ip.setVariable("OS_SUPPORTED", "true");
			ip.setVariable("OS_VERSION_MIN", HPUX_VERSION_MIN);
			
            // Only this exact release string passes; any other value, including later ones, leaves
            // the level flag false.
            if( osVersion.equalsIgnoreCase("B.11.11") )
            {
                ip.setVariable("OS_LEVEL_SUPPORTED", "true");
            }
		}
		else if (osName.equals(AIX))
		{
			ip.setVariable("OS_SUPPORTED", "true");
			ip.setVariable("OS_VERSION_MIN", AIX_VERSION_MIN);
            
            int compareValue = InstallUtil.compare(osVersion,"5.2",".");
            if (compareValue >=0 )
            {
        		ip.setVariable("OS_LEVEL_SUPPORTED", "true");
			}		
		}
		else if (osName.equals(WINDOWS2003))
		{
			// On this match both flags become true, but OS_VERSION_MIN is not set.
			ip.setVariable("OS_SUPPORTED", "true");
			ip.setVariable("OS_LEVEL_SUPPORTED", "true");
		}
		else if (osName.equals(LINUX)) {
			// For this server type the branch is empty, so the defaults (both flags false, no
			// OS_VERSION_MIN) stand.
			if (appServerType.equalsIgnoreCase("WEBLOGIC")){
				//skip below to going to the end of Install
			}else {
				// The release files are tested in order, and the first one that exists decides;
				// the third file is read only when neither of the first two exists.
				File fSUSE = new File("/etc/SuSE-release");
				File fUT = new File("/etc/UnitedLinux-release");
				if (fSUSE.exists()) {//SUSE Linux
					ip.setVariable("OS_SUPPORTED", "true");
					ip.setVariable("OS_VERSION_MIN", SUSE_VERSION_MIN); 
					
					Vector   vectorWASReleaseInfo = TextFileManipulator.readDataFile("/etc/SuSE-release");	
					System.out.println("----- release info size is " + vectorWASReleaseInfo.size());
					// At least two lines are needed: the first must name the distribution, and the
					// second must hold "KEY = value".
					if ((vectorWASReleaseInfo != null) && ( vectorWASReleaseInfo.size()>= 2)) {
						StringBuffer buffSUSEFistLine = (StringBuffer) vectorWASReleaseInfo.elementAt(0);
						System.out.println("----- This first line in SuSE-release : " + buffSUSEFistLine);	
						
						if ((buffSUSEFistLine.indexOf("SuSE SLES")>=0) || (buffSUSEFistLine.indexOf("SUSE LINUX")>=0)) {
							//For here ,we need to make sure that the version information is correct
							StringBuffer buffSUSESecondLine = (StringBuffer) vectorWASReleaseInfo.elementAt(1);
							System.out.println("----- This second line in SuSE-release : " + buffSUSESecondLine);	
							// With no '=', indexOf gives -1, so startIndexVersion is 0 and the
							// check below skips parsing. For example, "VERSION = 9" gives "9",
							// then 9.0, which meets 8 and sets the flag true.
							int startIndexVersion = buffSUSESecondLine.indexOf("=") + 1;
							System.out.println("----- startIdx is " + startIndexVersion);	
							if ((startIndexVersion>=1)){
								String version = buffSUSESecondLine.substring(startIndexVersion).trim();
								System.out.println("----- version is " + version);
								Float versionFloat = new Float(version);
								// The Float is unboxed and compared with the int 8 as a float.
								if (versionFloat >= 8) { 
	        		        		ip.setVariable("OS_LEVEL_SUPPORTED", "true");
	                			}        			     
							}						
						}
					}
				}else if (fUT.exists()) {
					ip.setVariable("OS_SUPPORTED", "true");
					ip.setVariable("OS_VERSION_MIN", UT_VERSION_MIN);
					
					// This release file uses the same two-line layout as the previous one, with a
					// threshold of 1.
					Vector vectorWASReleaseInfo = TextFileManipulator.readDataFile("/etc/UnitedLinux-release");	
					System.out.println("----- release info size is " + vectorWASReleaseInfo.size());
					if ((vectorWASReleaseInfo != null) && ( vectorWASReleaseInfo.size()>= 2)) {
						StringBuffer buffSUSEFistLine = (StringBuffer) vectorWASReleaseInfo.elementAt(0);
						System.out.println("----- This first line in SuSE-release : " + buffSUSEFistLine);	
						
						if (buffSUSEFistLine.indexOf("UnitedLinux")>=0  ) {
							//For here ,we need to make sure that the version information is correct
							StringBuffer buffSUSESecondLine = (StringBuffer) vectorWASReleaseInfo.elementAt(1);
							System.out.println("----- This second line in UnitedLinux-release : " + buffSUSESecondLine);	
							int startIndexVersion = buffSUSESecondLine.indexOf("=") + 1;
							System.out.println("----- startIdx is " + startIndexVersion);	
							if ((startIndexVersion>=1)){
								String version = buffSUSESecondLine.substring(startIndexVersion).trim();
								System.out.println("----- version is " + version);
								Float versionFloat = new Float(version);
								if (versionFloat >= 1) { 
	        		        		ip.setVariable("OS_LEVEL_SUPPORTED", "true");
	                			}        			     
							}						
						}
					}
				}
				else {//Red Hat Linux
					File fRH = new File("/etc/redhat-release");
					if (fRH.exists()) {
						ip.setVariable("OS_SUPPORTED", "true");
						ip.setVariable("OS_VERSION_MIN", RHEL_VERSION_MIN);
						
						String redhatReleaseInfo = TextFileManipulator.readDataFileIntoString("/etc/redhat-release");	
						if ( redhatReleaseInfo != null ) { 				
							// Example: "Xyz Linux release 2.1AS (name)". startIndex skips
							// "release" and the following space, endIndex is the next space, which
							// gives "2.1AS"; cutting at "AS" leaves "2.1", which parses to 2.1f.
							String keyword = "release";
							int keywordIndex =redhatReleaseInfo.indexOf(keyword);
							int startIndex = -1;							
							int endIndex = -1;
							String version = "";
							
							if ((keywordIndex >=0)  ) {
								startIndex = keywordIndex+keyword.length()+1;
								endIndex = redhatReleaseInfo.indexOf (' ' , startIndex);
								version = redhatReleaseInfo.substring (startIndex , endIndex).trim();
								System.out.println("----- version number is " + version);
								int indexAS = version.indexOf("AS");
								if (indexAS >=0) {
									version = version.substring(0, indexAS);
								}
								System.out.println("----- version number is " + version);
								Float versionFloat = new Float(version);
								// Both sides are 2.1f, so a release of exactly 2.1 passes.
								if (versionFloat >= (float)2.1) { 
	        		        		ip.setVariable("OS_LEVEL_SUPPORTED", "true");
	                			}
							}
						}
					}
				}				
			}
		}
	}

	public void uninstall(UninstallerProxy up) throws InstallException
	{}

	public String getInstallStatusMessage()
	{
		// The installer shows this label while the action runs.
		return "Check OS level";
	}

	public String getUninstallStatusMessage()
	{
	return "";
	}
}
