/*
 * Parses the command line into an installation directory, an output directory and optional
 * passwords and flags. It then drives a ServiceToolUtil through a fixed sequence of collection
 * steps and exits. main fills the instance fields, and run reads them once when it configures the
 * utility. The directory-retrieval steps run only while fetchDirInfo stays true. Bad input ends
 * the JVM with status 100 for fewer than two arguments, or 200 when the installation directory is
 * not an existing directory.
 */
package com.ibm.itim.serviceability;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The body of the serviceability tool. This class only passes command line 
 * arguments to ServiceToolUtil, which collects the serviceability information.
 * 
 *
 */
public class ServiceTool {
	private String ldapPassword = null;
	private String trustStorePassword = null;
	private String keyStorePassword = null;
	/**
	 * Starts true. It is cleared by a third argument of "no" or by a sixth argument other than
	 * "yes". While true, run merges SSL settings and performs the six retrieval calls.
	 */
	private boolean fetchDirInfo = true;
	
	/**
	 * Main entry point for the service tool. Parses the command line arguments
	 * and runs the tool.
	 * 
	 * @param args command line arguments from JVM
	 * @throws Exception on uncaught exception (minimal exception handling at this level)
	 */
	public static void main(String[] args) throws Exception {
		ServiceTool runtimeContext = new ServiceTool();
		         
		if (args.length >= 2) {
			if (validateInstDir(args[0])) {
				if (args.length >= 3) { 
					runtimeContext.ldapPassword = args[2];
					// A third argument of "no", in any case, turns off retrieval instead of
					// supplying a password. For example, "inst tmp NO" leaves ldapPassword null
					// and fetchDirInfo false, and the fourth and fifth arguments are still stored.
					if (runtimeContext.ldapPassword.equalsIgnoreCase("no")) {
						runtimeContext.fetchDirInfo = false;
						runtimeContext.ldapPassword = null;
					}
				} 
				if (args.length >= 4) { runtimeContext.trustStorePassword = args[3];	}
				if (args.length >= 5) { runtimeContext.keyStorePassword = args[4]; }
				// Only "yes", in any case, keeps retrieval on; "y" or "true" turns it off. With
				// five or fewer arguments the setting from the third argument stands.
				if (args.length >= 6) {
					if (!(args[5].equalsIgnoreCase("yes")))
						runtimeContext.fetchDirInfo = false;
				}
			
				
				runtimeContext.run(args[0], args[1]);
			} else {
				System.err.println("Specified Installation Directory does not exist.");	
				System.exit(200);
			}
		} else {
			System.err.println("The arguments:");
			for (int i = 0; i < args.length; i++) {
				System.err.println(args[i]);
			}
			System.err.println("are not valid.");
			System.err.println("Usage: {command} InstallationDirectory TemporaryDirectoryForOutput [LdapPassword] [TrustStorePassword (only if SSL is enabled)] [KeyStorePassword (only if SSL is enabled)]");
			System.exit(100);
		}
	}
	
	private static boolean validateInstDir ( String instDir ) {
		File dirObj = new File(instDir);
		return dirObj.isDirectory();		
	}
	
	private void run (String installDirectory, String tempDirectory) throws Exception {
		System.out.println("IBM Tivoli Identity Manager");
		System.out.println("Serviceability Tool");
		System.out.println("IBM Corp. (c) 2004");
		System.out.println("\n");

		String os = System.getProperty("os.name");
		
		System.out.println(new StringBuffer().append("Invoking runtime for detected '").append(os).append("' operating system...").toString());
		
		// Call utility 
		ServiceToolUtil platform = new ServiceToolUtil(installDirectory, tempDirectory);
		// Each setter is called only for a value that was actually given, so none of them ever
		// receives null.
		if (ldapPassword != null) { platform.setLdapPwd(ldapPassword); }
		if (trustStorePassword != null) { platform.setTrustStorePwd(trustStorePassword); }
		if (keyStorePassword != null) { platform.setKeyStorePwd(keyStorePassword); }
		
		System.out.println("Fetching environment information...");
		platform.environment();

		System.out.println(" Copying logs to temporary space...");
		platform.copyLogs();
		
		if (fetchDirInfo) {
			
			// The returned settings are merged into the JVM system properties before any retrieval
			// call. This happens only when the table is non-null and non-empty.
			Hashtable sslSettings = (Hashtable) platform.getSSLSettings();
			if (sslSettings != null && sslSettings.size() != 0) {
				Properties properties = System.getProperties();
				properties.putAll(sslSettings);
				System.setProperties(properties);
			}

			System.out.println(" Retrieving Provisioning Policies from LDAP...");
			platform.getProvisioningPolicies();
			
			System.out.println(" Retrieving Workflows from LDAP...");
			platform.getWorkflows();
			
			System.out.println(" Retrieving Services from LDAP...");
			platform.getServices();
			
			System.out.println(" Retrieving Service Profiles from LDAP...");
			platform.getServiceProfiles();
			
			System.out.println(" Retrieving Organizational Roles from LDAP...");
			platform.getRoles();
			
			System.out.println(" Retrieving Life-cycle Operations from LDAP...");
			platform.getOperations();
		}
		
		System.out.println(" Digesting JARs...");
		platform.digestJars();
		
		System.out.println(" Packaging results for IBM Support...");
		// Packaging comes last, after logs, directory data and jar digests have all been gathered.
		String zipFile = platform.packageDirectory();
		
		System.out.println("Serviceability Tool Complete.\n\n");
		System.out.println(new StringBuffer().append("The file ").append(zipFile).append(" has been created.").toString());
		System.out.println("Please send this file to your IBM support representative.");
		
		// Exits with status 0 only after every step has finished. An exception from any step
		// propagates out of main instead.
		System.exit(0);
	}
}
