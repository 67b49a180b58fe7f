/*
 * Detects whether a DB2 server and client are installed and whether their level is high enough,
 * and reports the result through four installer variables. All four start at "false", and the
 * upper-cased OS name selects one branch. Windows reads version parts from the registry. AIX,
 * Solaris, HP-UX and Linux ask InstallUtil about packages: an engine package is checked first, and
 * a JDBC client package only when no engine is found. Versions are compared against a minimum
 * after removeSystemBit reshapes four-part versions. An OS matched by no branch gets all four
 * variables set to "true".
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.util.StringTokenizer;

/**
 * This is a custom action to check DB2 binary version. <br>
 * On Windows the DB2 level is supported from version 8.1.8, on AIX, Solaris, HP-UX and Linux
 * from version 8.1.80 or when one of the newer DB2 packages is installed. <br>
 */
public class CheckDBLevel extends CustomCodeActionBase 
{
	/**
	 * These are compared against the upper-cased os.name. AIX, SUNOS, HPUX and LINUX must match
	 * exactly, while WINDOWS is a prefix test, so names such as "WINDOWS XP" also take the
	 * registry branch.
	 */
	private	static final String SUNOS = "SUNOS";
	private	static final String HPUX	= "HP-UX";
	private	static final String AIX		= "AIX";
	private	static final String WINDOWS	= "WINDOWS";
	private	static final String WINDOWS2003= "WINDOWS 2003";
	private	static final String LINUX	= "LINUX";

	static final String db2KeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\DB2";
	/**
	 * The Version, Release and Modification values under this key are joined into the version
	 * string.
	 */
	static final String db2VersionKeyPath = "HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\DB2\\CurrentVersion";
	
	/**
	 * This is assigned only in the Windows branch.
	 */
	SimpleRegistryManager srm;
	
 
    	public void install(InstallerProxy ip) throws InstallException 
    	{
		super.install(ip);
		System.out.println("custom code: CheckDBLevel.install(...)");
		// Presetting "false" means any branch that finds no package, or a version that is too low,
		// leaves these values untouched.
		ip.setVariable("DB_INSTALLED", "false");
		ip.setVariable("DB_CLIENT_INSTALLED", "false");
		ip.setVariable("DB_LEVEL_SUPPORTED", "false");
		ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "false");

		InstallUtil util = new InstallUtil();

		// Get the OS name.
		String thisOsName = System.getProperty("os.name").toUpperCase();
		System.out.println("---- OS name: " + thisOsName);

		String osVersion = null;
		BufferedReader in = null;


// **************************************************
// the following block is to set the DB_INSTALLED, DB_CLIENT_LEVEL_SUPPORTED, DB_LEVEL_SUPPORTED parameter
// **************************************************
	
		if (thisOsName.startsWith(WINDOWS)){
			// The SimpleRegistryManager Class is loaded on first use and cached in the static
			// field, and the installer is then asked for the service of that type.
			srm = (SimpleRegistryManager)ip.getService((simpleRegistryManagerClass == null) ? 
					simpleRegistryManagerClass = loadClass("com.zerog.ia.api.pub.SimpleRegistryManager")
					: simpleRegistryManagerClass);

			
			if (InstallUtil.exists(srm, db2VersionKeyPath)) {
			  ip.setVariable("DB_INSTALLED", "true");
			  ip.setVariable("DB_CLIENT_INSTALLED", "true");
			  try{
			    String dbVersion = (String)srm.getRegistryKeyValue(db2VersionKeyPath, "Version");
			    System.out.println("---- db2 version: " + dbVersion);
			    String dbRelease = (String)srm.getRegistryKeyValue(db2VersionKeyPath, "Release");
			    System.out.println("---- db2 Release: " + dbRelease);
			    // For example, Version "8", Release "1" and Modification "10" build "8.1.10",
			    // which is compared with "8.1.8". A null Release or Modification is skipped, which
			    // leaves fewer parts.
			    if (dbRelease != null) dbVersion += "."+dbRelease;
			    String dbModification = (String)srm.getRegistryKeyValue(db2VersionKeyPath, "Modification");
			    System.out.println("---- db2 modification: " + dbModification);
			    if (dbModification != null) dbVersion += "."+dbModification;
			    if ((InstallUtil.compare(dbVersion, "8.1.8", ".")) >= 0) {
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			      ip.setVariable("DB_LEVEL_SUPPORTED", "true");
			    }
  			  } catch (Exception regError){
			    System.out.println("Exception in get DB2 Registry information:" + regError);
			    ip.setVariable("DB_LEVEL_SUPPORTED", "");
			    ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "");
			  }
			}		
		}else if (thisOsName.equals(AIX)){		
			// Finding the engine sets both installed flags. The elif below is reached only when no
			// engine package exists.
			if (util.isInstalled_Aix("db2_08_01.db2.engn")) {
			    ip.setVariable("DB_INSTALLED", "true");
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. DB2 Engine.
			    // A version in the form X.Y.Z.A is converted into X.Y.A before the comparison.
			    String dbVer = removeSystemBit( util.getVersion_Aix("db2_08_01.db2.engn", 1), ".-");
			   
			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".") >= 0) || util.isInstalled_Aix("db2_08_0h.db2.engn") || util.isInstalled_Aix("db2_08_0i.db2.engn") ) {
			      ip.setVariable("DB_LEVEL_SUPPORTED", "true");
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }
			}else if (util.isInstalled_Aix("db2_08_01.jdbc")) {			    
			    // A client-only install can set only the client flags; DB_LEVEL_SUPPORTED stays
			    // "false".
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. No DB2 Engine.
			    String dbVer = removeSystemBit( util.getVersion_Aix("db2_08_01.jdbc",1), ".-");

			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".") >= 0) || util.isInstalled_Aix("db2_08_0h.jdbc") || util.isInstalled_Aix("db2_08_0i.jdbc") ) {
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }
			}
		}else if (thisOsName.equals(SUNOS)){
			if (util.isInstalled_Solaris("db2engn81")) {
			    ip.setVariable("DB_INSTALLED", "true");
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. DB2 Engine.
			    // A version in the form X.Y.Z.A is converted into X.Y.A before the comparison.
			    String dbVer = removeSystemBit( util.getVersion_Solaris("db2engn81",3), ".-");
			   
			    // This uses the same rule as AIX, applied to the Solaris package names.
			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".") >= 0) || util.isInstalled_Solaris("db2engn8h") || util.isInstalled_Solaris("db2engn8i") ) {
			      ip.setVariable("DB_LEVEL_SUPPORTED", "true");
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }
 
			}else if (util.isInstalled_Solaris("db2jdbc81")) {			    
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. No DB2 Engine.
			    String dbVer = removeSystemBit( util.getVersion_Solaris("db2jdbc81",3), ".-");

			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".") >= 0) || util.isInstalled_Solaris("db2jdbc8h") || util.isInstalled_Solaris("db2jdbc8i") ) {
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }
			}
		}else if (thisOsName.equals(HPUX)){
			if (util.isInstalled_Hpux("DB2V81ENGN")) {
			    ip.setVariable("DB_INSTALLED", "true");
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. DB2 Engine.
			    String dbVer = removeSystemBit( util.getVersion_Hpux("DB2V81ENGN"), ".-");

			    // HP-UX depends on the version comparison alone, with no check for alternative
			    // packages.
			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".") >= 0)) {
			      ip.setVariable("DB_LEVEL_SUPPORTED", "true");
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }

			}else if (util.isInstalled_Hpux("DB2V81CONN")) {
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. No DB2 Engine.
			    String dbVer = removeSystemBit( util.getVersion_Hpux("DB2V81CONN"), ".-");

			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".") >= 0)) {
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }			  
			}
		}else if (thisOsName.equals(LINUX)){
			if (util.isInstalled_Linux("IBM_db2engn81")) {
			    ip.setVariable("DB_INSTALLED", "true");
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. DB2 Engine.
			    String dbVer = removeSystemBit( util.getVersion_Linux("IBM_db2engn81",1), ".-");

			    // Linux passes ".-" as delimiters to compare, while the other platforms pass ".".
			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".-") >= 0) || util.isInstalled_Linux("IBM_db2engn8h") || util.isInstalled_Linux("IBM_db2engn8i") ) {
			      ip.setVariable("DB_LEVEL_SUPPORTED", "true");
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }
			}else if (util.isInstalled_Linux("IBM_db2jdbc81")) {			    
			    ip.setVariable("DB_CLIENT_INSTALLED", "true");
			    // check DB2 fixpack. No DB2 Engine.
			    String dbVer = removeSystemBit( util.getVersion_Linux("IBM_db2jdbc81", 1), ".-");

			    if ( (InstallUtil.compare(dbVer, "8.1.80", ".-") >= 0) || util.isInstalled_Linux("IBM_db2jdbc8h") || util.isInstalled_Linux("IBM_db2jdbc8i") ) {
			      ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");
			    }			  
			}
		}else{
			// For an unrecognised OS, all four values are "true", so the DB2 checks do not block
			// the install there.
			ip.setVariable("DB_INSTALLED", "true");
			ip.setVariable("DB_CLIENT_INSTALLED", "true");
			ip.setVariable("DB_LEVEL_SUPPORTED", "true");
			ip.setVariable("DB_CLIENT_LEVEL_SUPPORTED", "true");		
		}

		// Write message into console. Debug usage.
		System.out.println("DB2 level supported? " + (String)ip.getVariable("DB_LEVEL_SUPPORTED") );
		System.out.println("DB2 client level supported? " + (String)ip.getVariable("DB_CLIENT_LEVEL_SUPPORTED") );

	}


	public void uninstall(UninstallerProxy up) throws InstallException 
	{

	}

	public String getInstallStatusMessage() 
	{
		return "Check OS level";
	}

	public String getUninstallStatusMessage() 
	{
		return "";
	}
	
	// Converts a version of exactly four parts X.Y.Z.A into X.Y.A, dropping the third part.
    // Any other format is returned unchanged.
    private String removeSystemBit(String value, String delims){
    
      StringTokenizer st = new StringTokenizer(value, delims);
      String result = null;

      if( st.countTokens() == 4){
        result = st.nextToken() + "." + st.nextToken() + ".";
        st.nextToken();	// remove it from tokenizer
        result += st.nextToken();
      }

      if ( result == null )	// not in four parts, use old value
        result = value;

      return result;
    
    }

	/**
	 * This is null until the first Windows run and is reused after that.
	 */
	static Class simpleRegistryManagerClass;

	/**
	 * The checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError, so the
	 * caller in install needs no handler.
	 */
	static Class loadClass(String s){
	  try{
	    return Class.forName(s);
	  }
	  catch (ClassNotFoundException classnotfoundexception){
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	  }
	}
}
