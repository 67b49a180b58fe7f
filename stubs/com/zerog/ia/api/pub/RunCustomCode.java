// Example that plays the installer's part (the installer is not rebuilt): sets the install variables
// it is given (a properties file, or -D values, which the proxy reads as variables too), creates the
// custom code actions named on its command line, runs their install step in order through one
// InstallerProxy (an action that fails is reported and the next one runs), and prints the variables and the install logs the actions leave.
// java -cp ... [-DNAME=VALUE ...] com.zerog.ia.api.pub.RunCustomCode [VARIABLES.properties] ACTION_CLASS...
package com.zerog.ia.api.pub;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class RunCustomCode {

	public static void main(String[] args) throws Exception {
		File logDir = Files.createTempDirectory("installer-log").toFile();
		final Map variables = new TreeMap();
		InstallerProxy ip = new InstallerProxy(logDir) {
			public void setVariable(String name, Object value) {
				super.setVariable(name, value);
				variables.put(name, value);
			}
		};
		int first = 0;
		if (args.length > 0 && args[0].endsWith(".properties")) {
			Properties given = new Properties();
			InputStream in = new FileInputStream(args[first++]);
			given.load(in);
			in.close();
			for (Iterator i = given.stringPropertyNames().iterator(); i.hasNext();) {
				String name = (String)i.next();
				ip.setVariable(name, given.getProperty(name));
			}
		}
		for (int a = first; a < args.length; a++) {
			CustomCodeAction action = (CustomCodeAction)Class.forName(args[a]).getDeclaredConstructor().newInstance();
			System.out.println("== " + args[a] + ": " + action.getInstallStatusMessage());
			try {
				action.install(ip);
			} catch (Exception e) {
				// as the installer does: the action's failure is reported and the next action runs
				System.out.println("== " + args[a] + " failed: " + e);
			}
		}
		System.out.println("== variables");
		for (Iterator i = variables.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry)i.next();
			System.out.println(e.getKey() + "=" + e.getValue());
		}
		File[] logs = logDir.listFiles();
		for (int l = 0; l < logs.length; l++) {
			System.out.println("== log " + logs[l]);
			DataInputStream in = new DataInputStream(new FileInputStream(logs[l]));
			try {
				while (true)
					System.out.println(in.readUTF());
			} catch (EOFException end) {
				in.close();
			}
			logs[l].delete();
		}
		logDir.delete();
	}
}
