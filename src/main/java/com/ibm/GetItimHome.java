/*
 * Detects an existing installation and sets ITIM_HOME, IS_ITIM_EXIST, ITIM_SINGLE_SERVER and
 * ITIM_DM_NODE. On Windows it reads home, singleServer and dmNode from the 4.6 registry key,
 * falling back to the 4.5 key. On AIX, SunOS and HP it asks InstallUtil for the package base
 * directory, and on Linux it reads BASEDIR= from /root/itim.reg. The single-server and DM-node
 * values are read only on Windows and stay "0" on other systems.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GetItimHome extends CustomCodeActionBase
{

    static final String itim45KeyPath="HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Tivoli Identity Manager\\4.5";
    static final String itim46KeyPath="HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Tivoli Identity Manager\\4.6";
    static final String itim46KeyPath_home="HKEY_LOCAL_MACHINE\\SOFTWARE\\IBM\\Tivoli Identity Manager\\4.6\\home";
    static final String itimPkgName="ITIM";
    /**
     * Assigned only on the Windows path, before exists is called; exists depends on it being set.
     */
    SimpleRegistryManager srm;
    /**
     * Cached lazily, so the class lookup happens only on the first Windows run.
     */
    static Class simpleRegistryManagerClass;


    public void install(InstallerProxy ip) throws InstallException
  {
    super.install(ip);
    // Called by installer
    InstallUtil IU = new InstallUtil();


    String itimHome = "";
    String itimExist = "false";
    String singleServer = "0";
    String dmNode = "0";
    if (System.getProperty("os.name").startsWith("Windows"))
    {
      srm = (SimpleRegistryManager) ip.getService(simpleRegistryManagerClass == null ? simpleRegistryManagerClass = classForName("com.zerog.ia.api.pub.SimpleRegistryManager") : simpleRegistryManagerClass);
      // The 4.6 key takes priority; the 4.5 key is only consulted when the 4.6 key is not
      // detected.
      if (this.exists(itim46KeyPath))
      {
        try {
            itimHome = (String)srm.getRegistryKeyValue(itim46KeyPath, "home"); 
            singleServer = (String)srm.getRegistryKeyValue(itim46KeyPath, "singleServer");
            dmNode = (String)srm.getRegistryKeyValue(itim46KeyPath, "dmNode");
            // For 4.6, existence requires a non-empty home. The 4.5 branch sets itimExist to
            // "true" as soon as all three reads succeed.
            if(itimHome != null && !itimHome.equals("")) {
                itimExist = "true";
                System.out.println("----- itimExist is true. ");
          	}
        }
        catch(Exception e) {
            System.out.println("Exception in GetItimHome getRegistryKeyValue");
            // After a failure, singleServer and dmNode keep whatever was assigned before the
            // exception.
            itimHome = "";
        }
      }
      else if (this.exists(itim45KeyPath) )
      {
        try {
            itimHome = (String)srm.getRegistryKeyValue(itim45KeyPath, "home"); 
            singleServer = (String)srm.getRegistryKeyValue(itim45KeyPath, "singleServer");
            dmNode = (String)srm.getRegistryKeyValue(itim45KeyPath, "dmNode");
            itimExist = "true";
        }
        catch(Exception e) {
            System.out.println("Exception in GetItimHome getRegistryKeyValue");
            itimHome = "";
        }
      }

    }
    else if (System.getProperty("os.name").startsWith("AIX"))
    {
      if( IU.isInstalled_Aix(itimPkgName) )
      {
          itimHome = IU.getBasedir_Aix(itimPkgName,1);
      }
    }
    else if (System.getProperty("os.name").startsWith("SunOS"))
    {
      if( IU.isInstalled_Solaris(itimPkgName) )
      {
        itimHome = IU.getBaseDir_Solaris(itimPkgName);
      }
    }
    else if (System.getProperty("os.name").startsWith("HP"))
    {
      if( IU.isInstalled_Hpux(itimPkgName) )
      {
        itimHome = IU.getBaseDir_Hpux(itimPkgName);
      }
    }
    else if (System.getProperty("os.name").startsWith("Linux"))
    {
        itimHome = getItimHome_Linux();
    }
    ip.setVariable("ITIM_HOME",itimHome);

    // A non-empty home marks existence on every platform. An empty home does not undo a "true"
    // already set by the 4.5 branch.
    if(itimHome!=null && itimHome.length()>0)
      itimExist = "true";
    ip.setVariable("IS_ITIM_EXIST",itimExist);
    ip.setVariable("ITIM_SINGLE_SERVER",singleServer);
    ip.setVariable("ITIM_DM_NODE",dmNode);
    System.out.println("----- ITIM install directory is " +  (String)ip.getVariable("ITIM_HOME"));

  }

  /**
   * Tests a key by writing an empty ItimKeyTest value and then deleting it. A successful write
   * counts as the key existing, and any exception gives false.
   */
  public boolean exists(String keyPath)
  {
    boolean myFlag = false;
    String valueName = "ItimKeyTest";

    try
    {
       System.out.println("----- in GetItimHome exists() " + keyPath);
       if ( srm.setRegistryKeyValue(keyPath, valueName, "") ) 
       {
          myFlag = true;
          srm.deleteRegistryKeyValue(keyPath, valueName);
          System.out.println("----- in GetItimHome exists() - registry exist." );
       }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return myFlag;
  }//exists

  /**
   * Returns the text after the first '=' on the first line starting with BASEDIR=. For example,
   * BASEDIR=/opt/itim gives /opt/itim. Returns "" when the file is missing or has no such line.
   */
  public String getItimHome_Linux(){
       File file=new File("/root/itim.reg");
       String line=null;
       String basedir="";
       try
        {
            BufferedReader in=new BufferedReader(new FileReader(file));
            // skip lines until the BASEDIR entry
            while ((line=in.readLine()) != null && !line.startsWith("BASEDIR="))
            {
            }
            // The loop only stops on null or on a BASEDIR= line, so a non-null line here is always
            // the match.
            if (line != null && line.length()>0)
            {
                basedir=line.substring(line.indexOf("=")+1,line.length());
                System.out.println("----- get ITIM home (Linux) - line = " + line + " -- BaseDir = " + basedir );
            }
            
        }
    catch (IOException e){
        e.printStackTrace();
    }

    return basedir;

    }
  public void uninstall(UninstallerProxy up) throws InstallException
  {
    // Called by uninstaller
  }

  public String getInstallStatusMessage()
  {
    // Status text shown by the installer while this action runs.
    return "Find WAS 5 Action";
  }

  public  String getUninstallStatusMessage()
  {
    return "My Action";
  }

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no try block.
     */
    static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
