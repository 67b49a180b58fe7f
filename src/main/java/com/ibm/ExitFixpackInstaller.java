/*
 * Aborts the installation unless an upgrade flag equals "true". The variable that holds the flag
 * depends on which of the two app server types is set.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ExitFixpackInstaller extends CustomCodeActionBase {
    public void install(InstallerProxy ip) throws InstallException {
      super.install(ip);
      
      String appServerType = (String) ip.getVariable("APP_SERVER_TYPE");
      String isUpgradeBuild = "";
      System.out.println("----- In ExitFixpackInstaller -----");
      
      // The type match is case-sensitive, and for any other type the flag stays "", which leads to
      // the abort.
      if (appServerType.equals("WEBSPHERE")) {
          isUpgradeBuild = (String) ip.getVariable("IS_UPGRADE_BUILD");
      } else if(appServerType.equals("WEBLOGIC")){
          isUpgradeBuild = (String) ip.getVariable("IS_UPGRADE");
      }
      
      System.out.println("----- The value of isUpgrade is ---> "+ isUpgradeBuild);
      
      // Only lowercase "true" passes; "TRUE" or a missing value aborts.
      if ("true".equals(isUpgradeBuild)) {
          
      } else {
          System.out.println("****************************** ");
          System.out.println("----- Cannot locate the version of ITIM 4.5.* to apply the fix pack.");
          System.out.println("----- The ITIM fix pack application program will be terminated");
          System.out.println("****************************** ");
          
          // Passes code 222 to the installer proxy to abort.
          ip.abortInstallation(222);
      }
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
