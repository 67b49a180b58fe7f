// Stand-in for the installer's custom code action base class (com.zerog.ia.api.pub.CustomCodeAction):
// the installer is not rebuilt; an action is a class whose install/uninstall the installer calls
// with a proxy holding the install variables.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
