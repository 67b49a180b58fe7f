/*
 * Runs the admin tool in weblogic.jar as a child process to ask the admin server for each Server's
 * Name, Cluster, ListenAddress and ListenPort. It then publishes the clustered servers that listen
 * on this machine as installer variables. install reads connection settings from installer
 * variables, turns an http URL into t3, clears the failure flags and the two accumulator fields,
 * then calls exec. exec drains stderr and stdout on two StreamGobbler threads. After a zero exit
 * it sorts stderr into a connect or authentication failure, or else hands the stdout lines to
 * parseManagedServers and the first line to parseDomainName.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class GetWLSConfigInfo extends CustomCodeActionBase {

	private final static String INSTALL_MESSAGE = "Get managed servers on this host from the admin server...";
	private final static String UNINSTALL_MESSAGE = "";
	private final static String DEFAULT_SYSTEM_USER="system";
	private final static String DEFAULT_SYSTEM_PASSWORD="enrole";
	private final static String HTTP_PROTOCOL = "http";
	private final static String T3_PROTOCOL = "t3";
	/**
	 * Substrings searched for in the tool's stderr. exec checks the connect text first, so when
	 * both appear only IS_CONNECT_FAIL is set.
	 */
	private final static String CONNECT_FAIL= "Failed to contact";
	private final static String AUTHENTICATE_FAIL="failed to be authenticated";
		
	private String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * Space-separated names, null until the first match. The nth entry of managedServerListenPorts
	 * is the port of the nth name here.
	 */
	private String managedServers = null;
	private String managedServerListenPorts = null;
	
	public GetWLSConfigInfo() {
	}

	public void install(InstallerProxy ip)
	throws InstallException
	{
		super.install(ip);
		
		System.out.println("\ncustom code: GetWLSConfigInfo...");
		
		String adminUrl = ip.substitute((String) ip.getVariable("ADMIN_SERVER_URL"));
		System.out.println("Admin adminUrl: " + adminUrl);
		if (adminUrl.startsWith(HTTP_PROTOCOL)) {
			adminUrl = T3_PROTOCOL + adminUrl.substring(HTTP_PROTOCOL.length());
			System.out.println("Admin adminUrl: " + adminUrl);
		}
		
		
		String wlUser = ip.substitute((String) ip.getVariable("WL_USER"));
		if (wlUser == null || wlUser.length() == 0) {
			wlUser = DEFAULT_SYSTEM_USER;
		}
		System.out.println("wlUser: " + wlUser);
		
		String wlPassword = ip.substitute((String) ip.getVariable("WL_PASSWD"));
		if (wlPassword == null || wlPassword.length() == 0) {
			wlPassword = DEFAULT_SYSTEM_PASSWORD;
		}
		System.out.println("wlPwd: ********");
		
		String wlHome = ip.substitute((String) ip.getVariable("WEBLOGIC_HOME"));
		System.out.println("wlHome: " + wlHome);
			
		String javaHome = ip.substitute((String) ip.getVariable("ITIM_JAVA_HOME"));
		System.out.println("javaHome: " + javaHome);
	
		String javaCommand = "java";
		// Without ITIM_JAVA_HOME the bare "java" is resolved through the PATH of the installer
		// process.
		if (javaHome != null && javaHome.length() > 0) {
			javaCommand = javaHome + File.separator + "bin" + File.separator + "java";
		}
		
		// Cleared first so a rerun does not keep a flag from an earlier attempt; exec sets at most
		// one of the first two to "true".
		ip.setVariable("IS_CONNECT_FAIL", "");
		ip.setVariable("IS_AUTHENTICATE_FAIL", "");
		ip.setVariable("IS_EXEC_FAIL", "");
		// Reset because parseManagedServers appends to these fields instead of replacing them.
		managedServers = null;
		managedServerListenPorts = null;
		// Each -property pair asks the tool to print that attribute; parseManagedServers looks for
		// exactly these four names in the output.
		String[] command = {javaCommand,
							"-classpath", 
							wlHome + File.separator + "server" + File.separator + "lib" + File.separator + "weblogic.jar",
							"weblogic.Admin",
							"-url",
							adminUrl,
							"-username",
							wlUser,
							"-password",
							wlPassword,
							"GET",
							"-type",
							"Server",
							
				   			"-property",
				   			"Name",
				   			
							"-property",
							"Cluster",
							
				   			"-property",
				   			"ListenAddress",
				   			"-property",
				   			"ListenPort"
				   };
	
		
		// exec also returns false on a connect or authentication failure, so IS_EXEC_FAIL is
		// "true" together with either of those flags as well as on a nonzero exit or exception.
		if (!exec(command, ip)) ip.setVariable("IS_EXEC_FAIL", "true");
	}

	public void uninstall(UninstallerProxy up) {
	}

	public String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	public String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}
	
	/**
	 * Returns true only when the process exits with 0, stderr has neither failure text, and the
	 * parsed results have been published.
	 */
	private boolean exec(String[] commandArray, InstallerProxy ip) {
		boolean good = false;
		
		System.out.println("executing: ");
		for (int i = 0; i < commandArray.length; i++) {
			// The argument that follows "-password" is masked in the logged command.
			if (i > 0 && "-password".equals(commandArray[i - 1])) {
				System.out.println("********");
			} else {
				System.out.println(commandArray[i]);
			}
		}
		
		try {
			Process process = Runtime.getRuntime().exec(commandArray);
			
			// Both pipes are drained on their own threads so the child cannot stall on a full
			// output buffer while waitFor blocks.
			StreamGobbler errorGobbler = new StreamGobbler(this, process.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(this, process.getInputStream(), "OUTPUT");
			
			errorGobbler.start();
			outputGobbler.start();
			
			// On a nonzero exit the readers are not joined and no result variables are set.
			if (process.waitFor() == 0) {
				// wait until both streams are fully read
				errorGobbler.join();
				outputGobbler.join();
				
				String errorStr = errorGobbler.getMessageAsString();
				System.out.println("errorStr: " + errorStr);
				
				if (errorStr != null && errorStr.indexOf(CONNECT_FAIL) >= 0) {
					ip.setVariable("IS_CONNECT_FAIL", "true");
				} else if (errorStr != null && errorStr.indexOf(AUTHENTICATE_FAIL) >= 0) {
					ip.setVariable("IS_AUTHENTICATE_FAIL", "true");
				} else {
					// Each element is one stdout line with its terminator stripped.
					Vector outputStr= outputGobbler.getMessage();
					
					
					
					parseManagedServers(outputStr);
					
					System.out.println("MANAGED_SERVER_NAMES: " + managedServers);
					System.out.println("MANAGED_SERVER_LISTEN_PORTS: " + managedServerListenPorts);
					
					ip.setVariable("MANAGED_SERVER_NAMES", managedServers);
					ip.setVariable("MANAGED_SERVER_LISTEN_PORTS", managedServerListenPorts);
					
					// set domain name
					ip.setVariable("ITIM_DOMAIN_NAME", parseDomainName((String)outputStr.firstElement()));
						
					good = true;
				}
			} else {
					System.out.println("process.waitFor() != 0" + "\n" + " when executing " + commandArray[0]);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return good;
	}
	
	// the domain name is the part between MBeanName=" and the following ':'
	private String parseDomainName(String output) {
		// For a line containing MBeanName="mydom:Name=ms1" the text from just after the quote up
		// to the next ':' gives "mydom".
		String token = "MBeanName=\"";
		int beginIndex = output.indexOf(token);
		// The ':' search starts at the token, so colons earlier in the line are ignored.
		int endIndex = output.indexOf(":", beginIndex);
		
		return output.substring(beginIndex + token.length(), endIndex);
		
	}
	
	/**
	 * Splits each line on '{' and, for a token starting with an attribute name, takes the text
	 * between its first '=' and first '}'. For example "{Name=ms1}{Cluster=c1}" gives name "ms1"
	 * and cluster "c1".
	 */
	private String parseManagedServers(Collection servers) {
		Iterator it = servers.iterator();
		while (it.hasNext()) {
			String server = (String) it.next();
			StringTokenizer serverTokens = new StringTokenizer(server, "{");
			int countTokens = serverTokens.countTokens();
			String token = null;
			
			String cluster = null;
			String name = null;
			String listenAddres = null;
			String listenPort = null;
			
			while (serverTokens.hasMoreTokens()) {
				token = serverTokens.nextToken();
				if (token != null && token.length() > 0) {
					// Prefix tests: "ListenAddres" also matches tokens starting with
					// "ListenAddress"; a later token of the same kind overwrites an earlier one.
					if (token.startsWith("Cluster")) {
						cluster = token.substring(token.indexOf("=") + 1, token.indexOf("}"));
					} else if (token.startsWith("Name")) {
						name = token.substring(token.indexOf("=") + 1, token.indexOf("}"));
					} else if (token.startsWith("ListenAddres")) {
						listenAddres = token.substring(token.indexOf("=") + 1, token.indexOf("}"));
					} else if (token.startsWith("ListenPort")) {
						listenPort = token.substring(token.indexOf("=") + 1, token.indexOf("}"));
					}
				}
				System.out.println("token: " + token);
			} // token loop
		
			System.out.println("Cluster: " + cluster);
			System.out.println("Name: " + name);
			System.out.println("listenAddres: " + listenAddres);
			System.out.println("listenPort: " + listenPort);
			
			// keep only named servers that belong to a cluster and listen on this host
			if ((cluster != null && cluster.length() > 0) && 
				(name != null && name.length() > 0) && 
				isThisHost(listenAddres)) {
				// The first match starts both lists and later ones append with a space: ms1 on
				// 7003 then ms2 on 7005 give "ms1 ms2" and "7003 7005".
				if(managedServers == null){
					managedServers = name;
					managedServerListenPorts = listenPort;
				}
				else
				{
					managedServers += " " + name;
					managedServerListenPorts += " " + listenPort;
				}
			}
		} // server loop			
		return managedServers;
	}
	
	/**
	 * Exact, case-sensitive comparison with the local host name and IP address; a null host or a
	 * failed lookup yields false.
	 */
	private boolean isThisHost(String host) {
		boolean is = false;
		InetAddress local = null;
		try {
			local = InetAddress.getLocalHost();
			String hostName = local.getHostName();
			String localHost = local.getHostAddress();
			
			if (hostName.equals(host) || localHost.equals(host)) {
				is = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
	}
	
	/**
	 * Reads one stream line by line on its own thread, echoing each line with the type prefix and
	 * storing it. Callers must join the thread before reading the stored lines.
	 */
	static class StreamGobbler extends Thread {
		InputStream stream;
		String type;
		Vector messages;
		
		/**
		 * Used only to reach the owner's line separator when joining lines.
		 */
		private final GetWLSConfigInfo owner;
		
		StreamGobbler(GetWLSConfigInfo owner, InputStream stream, String type) {
			this.owner = owner;
			
			this.messages = new Vector(5);
			this.stream = stream;
			this.type = type;
		}
		
		public void run() {
			try {
				String line = null;
				InputStreamReader isr = new InputStreamReader(stream);
				BufferedReader br = new BufferedReader(isr);
				
				// Ends when the child closes the stream, normally at process exit.
				while ((line = br.readLine()) != null) {
					System.out.println(type + ">" + line);
					messages.add(line);
				} 				
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		Vector getMessage() {
			return messages;
		}
		
		/**
		 * Appends each line followed by a separator, so no lines yields "" and never null.
		 */
		String getMessageAsString() {
			String output = new String();
			for (Iterator it = messages.iterator(); it.hasNext(); ) {
				output += (String) it.next() + owner.lineSeparator;
			}
			return output;
		}
	}
}
