// Stand-in for the installer's proxy given to custom code actions at uninstall time
// (com.zerog.ia.api.pub.UninstallerProxy): variables, substitution, services, and the log
// each action wrote at install time.
package com.zerog.ia.api.pub;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class UninstallerProxy extends ProxyBase {

	/** logDir is the folder the InstallerProxy wrote the actions' logs to. */
	public UninstallerProxy(File logDir) {
		super(logDir);
	}

	public DataInput getLogInput() {
		Class action = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
		try {
			return new DataInputStream(new FileInputStream(logFile(action)));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
