/*
 * Checks free space for the WebSphere directory from $WAS_HOME$, for /var and for /tmp, and
 * records the results in WAS_DISK_ENOUGH, MQ_DISK_ENOUGH and TMP_DISK_ENOUGH. For each path,
 * getExistingDir first climbs to the nearest directory that exists. runCmd then runs "df -k" on
 * it, and getDiskString takes the free-space column from the second output line at a position
 * chosen by OS. Each flag starts at "false" and becomes "true" only when the parsed number is
 * above its threshold.
 */
package com.ibm;

import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a custom action that check whether there is enough space on the machine
 * for WebSphere, for MQ (/var) and in /tmp.
 */
public class CheckDiskSpace extends CustomCodeActionBase 
{
 
    	public void install(InstallerProxy ip) throws InstallException 
    	{
    		super.install(ip);
    		String websphereFreeSpace = "", mqFreeSpace = "";
    		int websphereNeededSpace = 0, mqNeededSpace = 0;
   		
    		// Despite its name, this variable holds the substituted $WAS_HOME$ path, not an amount
    		// of space.
    		websphereFreeSpace = ip.substitute("$WAS_HOME$");
    		ip.setVariable("WAS_DISK_ENOUGH", "false");
    		ip.setVariable("MQ_DISK_ENOUGH", "false");
    		ip.setVariable("TMP_DISK_ENOUGH", "false");
		
		String existingDir = getExistingDir(websphereFreeSpace);
		// The "error" result from getExistingDir skips the check, so the flag stays "false".
		if(!existingDir.equals("error")){
			// For example, a value of 900000 is greater than 800000 and sets the flag. A
			// non-numeric column makes parseLong throw, and nothing in install catches it.
			if(Long.parseLong(runCmd(new String[] {"df", "-k", existingDir}).trim()) > 800000) 
								ip.setVariable("WAS_DISK_ENOUGH", "true");
		}
		
		existingDir = getExistingDir("/var");
		if(!existingDir.equals("error")){
			if(Long.parseLong(runCmd(new String[] {"df", "-k", existingDir}).trim()) > 300000) 
								ip.setVariable("MQ_DISK_ENOUGH", "true");
		}
		existingDir = getExistingDir("/tmp");
		if(!existingDir.equals("error")){
			if(Long.parseLong(runCmd(new String[] {"df", "-k", existingDir}).trim()) > 300000) 
								ip.setVariable("TMP_DISK_ENOUGH", "true");
								
		}
		
    	
    		System.out.println("----- WAS_DISK_ENOUGH is --> " + (String)ip.getVariable("WAS_DISK_ENOUGH") );
    		System.out.println("----- MQ_DISK_ENOUGH is --> " + (String)ip.getVariable("MQ_DISK_ENOUGH") );
		System.out.println("----- TMP_DISK_ENOUGH is --> " + (String)ip.getVariable("TMP_DISK_ENOUGH") );
   
   
    }

    
    /**
     * Returns the free-space column as text, or "0" when the OS is not AIX, SunOS or HP, or when
     * any exception occurs.
     */
    public String runCmd(String cmd[]){
    	System.out.println("----- Detect free space. ");

		int ret = 0;
		String line = "";
		String avaialbleSpace = "0";

		Vector data = new Vector(5);

		try {
			
			System.out.println("----- in runCmd, before exec");
			for(int i = 0; i < cmd.length; i++)
				System.out.println("----- cmd[" + i + "]=" + cmd[i]);
			
			// Passing an array runs df without a shell, so a directory path containing spaces
			// stays one argument.
			Process process = Runtime.getRuntime().exec(cmd);
			
			BufferedReader fromProcess = new BufferedReader(new InputStreamReader(process.getInputStream()));
			System.out.println("----- in runCmd, after exec");

			while ((line = fromProcess.readLine()) != null) {
				data.add(line);
				System.out.println("----- " + line);
			} 
			if (data.size() >= 2)
				ret = 0;
			else
				ret = 9;
			
			// the free space column of the second df line differs per OS
			if(System.getProperty("os.name").startsWith("AIX")){
			   
				// Reads the second df line, the first after the header; with fewer than two lines
				// this throws and "0" is returned, as for an OS not named here, so that check's flag
				// stays "false".
				avaialbleSpace = getDiskString((String)data.elementAt(1), 3);
			}else if(System.getProperty("os.name").startsWith("SunOS")){
				// getDiskString counts fields from 1, so SunOS reads the fourth field and HP the
				// first.
				avaialbleSpace = getDiskString((String)data.elementAt(1), 4);
			}else if(System.getProperty("os.name").startsWith("HP")){
				avaialbleSpace = getDiskString((String)data.elementAt(1), 1);
			}
			System.out.println("----- free space: " + avaialbleSpace);
			// The process is waited on only after its output has been read to the end, so its
			// output is fully drained first.
			process.waitFor();
			ret = process.exitValue();
			System.out.println("----- CheckDiskSpace process exit return code is -> " + ret);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("----- io exception in CheckDiskSpace.runCmd");
			ret = 1;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("----- unknown exception in CheckDiskSpace.runCmd");
			ret = 1;
		}
		System.out.println("----- available disk space is -> " + avaialbleSpace);
		return avaialbleSpace;
    
    }
    
    /**
     * Climbs parent paths until a directory exists. For example, a missing "/opt/IBM/WebSphere"
     * with an existing "/opt/IBM" returns "/opt/IBM". If no ancestor is a directory, getParent
     * yields null, new File(null) throws, and "error" is returned.
     */
    public String getExistingDir(String path){
    	String current = path;
      	File f = new File(current);
      	
      	try{
      		while(!f.isDirectory()){
			System.out.println("----- Current path is -> " + current);
			current = f.getParent();
			f = new File(current);
      		}
      	}catch (Exception e){
      			System.out.println("----- Exception in getExistingDir ");
			e.printStackTrace();
		        current = "error";
		}
      	System.out.println("----- Final path is -> " + current);
       	return current;
    	
    }
    	
    
    /**
     * Returns the pos-th space-separated field, counting from 1, or the last field when the line
     * is shorter. An empty line gives "0". For example, "/dev/hd4 65536 30000 55%" with pos 3
     * gives "30000". Only spaces separate fields; tabs do not.
     */
    public String getDiskString(String line, int pos){
    
    	StringTokenizer st = new StringTokenizer(line, " ", false);
    	String hh = "0";
    	int counter = 1;
    	while((st.hasMoreTokens()) &&(counter <= pos)){
    		hh = st.nextToken();
    		counter++;
			System.out.println("----- current value is -> " + hh);
    		
    	}
    	
    	return hh;
    	
    }
	
	public void uninstall(UninstallerProxy up) throws InstallException 
	{
	}

	public String getInstallStatusMessage() 
	{
		return "Check WebSphere User ID";
	}

	public String getUninstallStatusMessage() 
	{
		return "My Action";
	}
 
}
