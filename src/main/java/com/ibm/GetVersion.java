/*
 * Reads the product's data/Messages.properties and derives the release version and fix pack number
 * from a line that contains a product label and the word Build. install stores these in the
 * installer variables VERSION and FIXPACK. The labels are tried in a fixed order, with getVersion
 * starting from enRole and getFixPackNumber starting from Tivoli Identity Manager, and Release is
 * the last fallback for both. FIXPACK is "-1" when no line carries a fix pack.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.util.Vector;

public class GetVersion extends CustomCodeActionBase
{
    private static final String INSTALL_MESSAGE = "Find the JDK bundled by BEA...";
    private static final String UNINSTALL_MESSAGE = "";

	private static final String ITIM = "Tivoli Identity Manager";
	private static final String ENROLE = "enRole";
	private static final String RELEASE = "Release";
	private static final String BUILD = "Build";
	private static final String VERSION = "VERSION";
	private static final String FIXPACK_PREFIX = "FP";
	

    public void install(InstallerProxy ip) throws InstallException
    {
        super.install(ip);

        // getVariable returns the stored value, and substitute then resolves any $...$ references
        // embedded in it.
        String installDir = ip.substitute((String)ip.getVariable("ITIM_HOME"));
        System.out.println("install Dir:"+installDir);
        
		
		Vector fileContents = readFile(installDir+File.separator+"data"+File.separator+"Messages.properties");
		
		String version = getVersion(ENROLE,fileContents);
		
		if(version == null || version.length() == 0)
		{
			version = getVersion(ITIM,fileContents);
		}
		// the shipped release line names no product: "Release 4.6 Build {0}"
		if(version == null || version.length() == 0)
		{
			version = getVersion(RELEASE,fileContents);
		}
		
		// version stays null when no label occurs on a line that also contains Build.
		ip.setVariable(VERSION,version);
		System.out.println("Version: "+ip.getVariable(VERSION));

		// The fix pack search tries the labels in a different order from the version search,
		// beginning with the full product name.
		int fixpack = getFixPackNumber(ITIM,fileContents);	
		if(fixpack < 0)
			fixpack = getFixPackNumber(ENROLE,fileContents);
		if(fixpack < 0)
			fixpack = getFixPackNumber(RELEASE,fileContents);
		ip.setVariable("FIXPACK",String.valueOf(fixpack));

		System.out.println("FIX pack #: "+ip.getVariable("FIXPACK"));
    }

    public void uninstall(UninstallerProxy uninstallerproxy)
    {
    }

    public String getInstallStatusMessage()
    {
        return INSTALL_MESSAGE;
    }

    public String getUninstallStatusMessage()
    {
        return UNINSTALL_MESSAGE;
    }

    private Vector readFile(String sFileName)
    {
        Vector fileContents = new Vector(60);
        try
        {
            FileReader fr = new FileReader(sFileName);
            LineNumberReader lnr = new LineNumberReader(fr);
            String line = null;
            while((line = lnr.readLine()) != null)
            {

                // Lines are kept as StringBuffer objects; both search methods cast each element
                // back and call toString.
                fileContents.add(new StringBuffer(line));
            }

            lnr.close();
            fr.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return fileContents;
    }

	/**
	 * Returns from the first line containing both search and Build. It takes the text between the
	 * end of the label and Build, trims it and cuts it at the first space, e.g. "Release 4.6 FP3
	 * Build" gives "4.6 FP3" and then "4.6". Build is located from the start of the line, so if it
	 * comes before the label, substring throws, the exception is caught and null is returned.
	 */
	private String getVersion(String search, Vector fileContents)
	{
		String version = null;

		try
        {
            for(int x = 0;x < fileContents.size();x++)
			{
				String line = ((StringBuffer)fileContents.elementAt(x)).toString();
				int versionnum = line.indexOf(search);
				if(versionnum >= 0)
				{
					int startnum = versionnum + search.length();								
					int buildnum = line.indexOf(BUILD);

					if(buildnum >= 0)
					{
						System.out.println(line);
						version = line.substring(startnum,buildnum).trim();
				
						int fpBuild = version.indexOf(' ');
						if (fpBuild >= 0)
						{
							// strip out any fix pack numbers
							version = version.substring(0,fpBuild).trim();							
						}
						System.out.println("The version is: "+version);
						return version;
					}
				}
			}
			
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		return version;
	}
	
	/**
	 * Returns the number between "FP", searched after the label, and Build on a line containing
	 * the label. For example "Release 4.6 FP3 Build" yields "3" and so 3. Lines with the label and
	 * Build but no FP are skipped, and non-numeric text throws NumberFormatException, which is
	 * caught so -1 is returned.
	 */
	private int getFixPackNumber(String search, Vector fileContents)
	{
		try
        {
            for(int x = 0;x < fileContents.size();x++)
			{
				String line = ((StringBuffer)fileContents.elementAt(x)).toString();
				int versionnum = line.indexOf(search);
				if(versionnum >= 0)
				{
					int startnum = versionnum + search.length();								
					int buildnum = line.indexOf(BUILD);

					if(buildnum >= 0)
					{
						System.out.println("Release information: " + line);
						int fpNum = line.indexOf(FIXPACK_PREFIX,startnum);
						if (fpNum >= 0)
						{
							String fixpack = line.substring(fpNum + FIXPACK_PREFIX.length() ,buildnum).trim();
							System.out.println("Fix Pack #: " + fixpack);
							return Integer.valueOf(fixpack).intValue();
						}
					}
				}
			}
			
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		
		return -1;
	}

}
