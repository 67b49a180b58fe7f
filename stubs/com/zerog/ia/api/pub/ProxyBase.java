// Part of the stand-in for the installer's proxies (com.zerog.ia.api.pub.InstallerProxy and
// UninstallerProxy): holds the install variables, substitutes $VAR$ references, hands out the
// services and keeps each action's log in a file of its own under a log folder.
package com.zerog.ia.api.pub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

abstract class ProxyBase implements ServiceAccess {

	private final Map variables = new HashMap();
	private final SimpleRegistryManager registry = new SimpleRegistryManager();
	protected final File logDir;

	protected ProxyBase(File logDir) {
		this.logDir = logDir;
	}

	public Object getVariable(String name) {
		Object value = variables.get(name);
		if (value == null)
			value = System.getProperty(name);
		if (value == null && name.startsWith("lax.nl.env."))
			value = System.getenv(name.substring("lax.nl.env.".length()));
		return value;
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}

	/** Replaces each $NAME$ by the variable's value (itself substituted); unknown names by "". */
	public String substitute(String text) {
		if (text == null)
			return null;
		StringBuffer out = new StringBuffer();
		int from = 0;
		int start;
		while ((start = text.indexOf('$', from)) >= 0) {
			int end = text.indexOf('$', start + 1);
			if (end < 0)
				break;
			out.append(text.substring(from, start));
			Object value = getVariable(text.substring(start + 1, end));
			if (value != null)
				out.append(substitute(value.toString()));
			from = end + 1;
		}
		out.append(text.substring(from));
		return out.toString();
	}

	public Object getService(Class serviceClass) {
		// Only SimpleRegistryManager is served here; any other service class gives null.
		return serviceClass.isInstance(registry) ? registry : null;
	}

	/** The log file of the action class that calls the proxy. */
	protected File logFile(Class action) {
		return new File(logDir, action.getName() + ".log");
	}
}
