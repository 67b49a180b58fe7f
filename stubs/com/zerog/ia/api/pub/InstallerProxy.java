// Stand-in for the installer's proxy given to custom code actions at install time
// (com.zerog.ia.api.pub.InstallerProxy); the installer is not rebuilt: this holds the variables,
// substitutes $VAR$ references, hands out services and writes each action's install log.
package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InstallerProxy extends ProxyBase {

	private final Map logs = new HashMap();

	/** logDir keeps the logs the actions write for their uninstall. */
	public InstallerProxy(File logDir) {
		super(logDir);
	}

	/** A variable's value as text, with its references substituted. */
	public String getValue(String name) {
		Object value = getVariable(name);
		return value == null ? null : substitute(value.toString());
	}

	/** The calling action's log, read back by its uninstall through UninstallerProxy.getLogInput. */
	public DataOutput getLogOutput() {
		Class action = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		DataOutput out = (DataOutput)logs.get(action);
		if (out == null) {
			try {
				logDir.mkdirs();
				out = new DataOutputStream(new FileOutputStream(logFile(action)));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			logs.put(action, out);
		}
		return out;
	}

	/** Ends the installation with the given exit code. */
	public void abortInstallation(int exitCode) {
		System.exit(exitCode);
	}
}
