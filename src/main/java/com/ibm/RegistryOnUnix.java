/*
 * Records the product in a Unix platform's native package registry at install and removes that
 * record at uninstall, picking the mechanism from a prefix of the upper-cased os.name. On SunOS
 * and HP systems install creates a registry directory and fills one file from the itim.reg
 * template; on AIX it hands both paths to addRegistry.sh. Every external command goes through
 * exec, which only logs a failure, so a failed command never aborts either method.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RegistryOnUnix extends CustomCodeActionBase
{
	private static final String INSTALL_MESSAGE = "Adding product registry...";
	private static final String UNINSTALL_MESSAGE = "Deleting product registry...";
	/**
	 * Matched as prefixes of the upper-cased os.name, so "SunOS" matches SUNOS and "HP-UX" matches
	 * HP; any other OS only produces log output.
	 */
	private static final String SUNOS = "SUNOS";
	private static final String HP = "HP";
	private static final String AIX = "AIX";
	private static final String REGISTRY_TEMPLATE = "itim.reg";

	/**
	 * Registers the product in the platform's native product registry.
	*/ 
	public void install(InstallerProxy proxy) throws InstallException{

		super.install(proxy);

		System.out.println("custom code: RegistryOnUnix.install()");
 
		// substitute expands installer variable references inside the ITIM_HOME value before it is
		// used as a path.
		String installDir = proxy.substitute((String) proxy.getVariable("ITIM_HOME"));
		System.out.println("install Dir:" + installDir);

		// An unset ITIM_DOMAIN_HOME becomes an empty string, so the template placeholder and the
		// script argument receive an empty value instead of null.
		String domainDir = null;
		String itimDomainHome = (String) proxy.getVariable("ITIM_DOMAIN_HOME");
		if(itimDomainHome != null)
		{
			domainDir = proxy.substitute(itimDomainHome);
		}
		else
		{
			domainDir = new String();
		}

		System.out.println("domain Dir:" + domainDir);

		String osName = System.getProperty("os.name").toUpperCase();
		System.out.println("OS name: " + osName);
		if(osName.startsWith(SUNOS))
		{
			System.out.println("create registry folder: " );
			// mkdir must run before pkginfo is written into the directory; if it already exists
			// mkdir exits non-zero, exec only logs that, and the write still goes ahead.
			exec(new String[]{"mkdir", "/var/sadm/pkg/ITIM"});
			createRegistryFile(installDir, domainDir, "/var/sadm/pkg/ITIM/pkginfo");
		}
		else if(osName.startsWith(HP))
		{
			System.out.println("create registry folder: /var/adm/sw/products/ITIM");
			// Plain mkdir does not create parents, so the ITIM directory must be made before
			// pfiles.
			exec(new String[]{"mkdir", "/var/adm/sw/products/ITIM"});
			System.out.println("create registry folder: /var/adm/sw/products/ITIM/pfiles");
			exec(new String[]{"mkdir", "/var/adm/sw/products/ITIM/pfiles"});
			createRegistryFile(installDir, domainDir, "/var/adm/sw/products/ITIM/pfiles/INDEX");
		}
		else if(osName.startsWith(AIX))
		{
			System.out.println("execute addRegistry.sh");
			exec(new String[]{"sh", installDir + "/addRegistry.sh", installDir, domainDir});
			
		}

	System.out.println("End of custom code: install()");
	}

	public void uninstall(UninstallerProxy proxy) {
		System.out.println("custom code: RegistryOnUnix.uninstall()");
 
		
		// The install root comes from the lax.root.install.dir system property, not an installer
		// variable, and is passed to vpddel after -D.
		String installDir = System.getProperty("lax.root.install.dir");
		System.out.println("installDir: " + installDir);

		String osName = System.getProperty("os.name").toUpperCase();
		System.out.println("OS name: " + osName);
		if(osName.startsWith(SUNOS))
		{
			System.out.println("remove registry folder: " );
			exec(new String[]{"rm", "-rf", "/var/sadm/pkg/ITIM"});
		}
		else if(osName.startsWith(HP))
		{
			System.out.println("remove registry folder: /var/adm/sw/products/ITIM");
			exec(new String[]{"rm", "-rf", "/var/adm/sw/products/ITIM"});
		}
		else if(osName.startsWith(AIX))
		{
			System.out.println("execute delRegistry.sh");
			exec(new String[]{"vpddel", "-p", "ITIM", "-v", "4.6", "-D" , installDir});
			
		}

		System.out.println("End of custom code: uninstall()");
 
	}
	/**
	 * I use this method to say something at the outset of installation
	*/ 
	public String getInstallStatusMessage(){
		return INSTALL_MESSAGE;
	}
 
	/**
	 * I use this method to say something at the outset of uninstallation
	*/ 
	public String getUninstallStatusMessage(){
		return UNINSTALL_MESSAGE;
	}

	/**
	 * Runs the command as an argument array, so no shell parses it and a path with spaces stays
	 * one argument; errors are printed, never thrown.
	 */
	private void exec(String[] commands)
	{

		System.out.println("Executing: ");
		for(int i=0; i<commands.length; i++)
		{
			System.out.println(commands[i]);
		}

		Process  proc=null;
		BufferedReader reader = null;
		String output = new String();
      		String line = new String();
		try
		{			
			proc = Runtime.getRuntime().exec(commands);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			// Standard output is drained before waitFor so the child cannot stall on a full output
			// pipe.
			while( (line = reader.readLine()) != null)
			{
			output = output + line + "\n";
			}
			int res = proc.waitFor();
			if(res != 0)
			{
				System.out.println("Failed to exec commands:" + commands[0]);
			}
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			System.out.println(e1);
			
		}
		System.out.println("exec done.");
	}
	/**
	 * Builds the registry file from the template, e.g. installDir /opt/p reads /opt/p/itim.reg and
	 * replaces %ITIM_HOME% with /opt/p before writing registryFile.
	 */
	private void createRegistryFile(String installDir, String domainDir, String registryFile)
	{
		String registryTemplate = installDir + File.separator + REGISTRY_TEMPLATE;		
		String stringToBeWritten = TextFileManipulator.readDataFileIntoString(registryTemplate);
		stringToBeWritten = TextFileManipulator.replace(stringToBeWritten,"%ITIM_HOME%", installDir, false);
		stringToBeWritten = TextFileManipulator.replace(stringToBeWritten,"%ITIM_DOMAIN_HOME%", domainDir, false);
		TextFileManipulator.write(registryFile, stringToBeWritten);
	}
}
