/*
 * Base for installer actions. It reads INSTALLER_UI and, when that value is SILENT in any letter
 * case, sets isSilent and passes it to InstallUtil. Subclasses call super.install first, and the
 * flag is never reset to false.
 */
package com.ibm;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;

public abstract class CustomCodeActionBase extends CustomCodeAction {
    
    protected boolean isSilent= false;

    public void install(InstallerProxy ip) throws InstallException {
        String installMode = ip.substitute((String)ip.getVariable("INSTALLER_UI"));
        System.out.println("install Mode:"+installMode);
        if(installMode!=null && installMode.equalsIgnoreCase("SILENT") ) {
            isSilent = true;
            InstallUtil.setSilent(isSilent);
        }
        
    }
    
}
