/*
 * Runs the WebSphere wsadmin script with two product jacl scripts to learn the server's queue
 * suffix, then stores it in the installer variables QUEUE_SUFFIX and SERVER_NAME. install resolves
 * the WebSphere and product homes, credentials, host and cluster settings from the installer,
 * builds the command line and hands it to runCmd. runCmd starts the process, has drainStream echo
 * its error output on a daemon thread, and scans standard output for a marker line. When no marker
 * line appears or the run fails, the suffix falls back to "myserver". getExistingDir and
 * getDiskString are self-contained path and token helpers.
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
import java.util.StringTokenizer;

public class GetQueueSuffix extends CustomCodeActionBase
{

    public GetQueueSuffix()
    {
        super();
    }

    public void install(InstallerProxy ip)
        throws InstallException
    {
        super.install(ip);
        // Each $NAME$ reference is resolved by the installer proxy from the current installer
        // session.
        String wasHome = ip.substitute("$WAS_HOME$");
        String itimHome = ip.substitute("$ITIM_HOME$");
        String wasUserId = ip.substitute("$WAS_USERID$");
        String wasPassword = ip.substitute("$WAS_PASSWORD$");
        String hostname = ip.substitute("$SHORT_LOCAL_HOST_NAME$");
        String ipaddr = ip.substitute("$LOCAL_HOST_IP_ADDR$");
        String is_cMember = ip.substitute("$IS_CLUSTER_MEMBER$");
        String is_wfMember = ip.substitute("$IS_WF_MEMBER$");
        String rClusterName = ip.substitute("$ITIM_CLUSTER_NAME$");
        String wfClusterName = ip.substitute("$ITIM_WF_CLUSTER_NAME$");
        String queueSuffix = "";
        String returnCode = "";
        String errorReturn = "";
        String fileSeparator = File.separator;
        // Both jacl scripts live under the product home, e.g. with ITIM_HOME /opt/itim on Unix the
        // profile is /opt/itim/config/was/WasConfigUtil.jacl.
        String wasConfigUtilFile = itimHome + fileSeparator + "config" + fileSeparator + "was" + fileSeparator + "WasConfigUtil.jacl";
        String getQueueSuffixFile = itimHome + fileSeparator + "config" + fileSeparator + "was" + fileSeparator + "getQueueSuffix.jacl";
        String wasWsadmincfgFile = "";
        String clusterName = "";
        // Any OS name beginning with "Windows" selects wsadmin.bat; every other platform gets
        // wsadmin.sh.
        if(System.getProperty("os.name").startsWith("Windows"))
            wasWsadmincfgFile = wasHome + fileSeparator + "bin" + fileSeparator + "wsadmin.bat";
        else
            wasWsadmincfgFile = wasHome + fileSeparator + "bin" + fileSeparator + "wsadmin.sh";
        // Only the exact string "1" selects the workflow cluster; any other value, including an
        // empty one, uses the regular cluster name.
        if(is_wfMember.equals("1"))
            clusterName = wfClusterName;
        else
            clusterName = rClusterName;
        System.out.println("----- GetQueueSuffix (regular and wf cluster only)");
        System.out.println("----- ITIM home --> " + itimHome);
        System.out.println("----- Was home  --> " + wasHome);
        System.out.println("----- Was home  --> " + wasUserId);
        System.out.println("----  hostname is --> " + hostname);
        System.out.println("----  ipaddr is --> " + ipaddr);
        System.out.println("----  is_cMember is --> " + is_cMember);
        System.out.println("----  is_wfMember is --> " + is_wfMember);
        System.out.println("----  rClusterName is --> " + rClusterName);
        System.out.println("----  wfClusterName is --> " + wfClusterName);
        System.out.println("----  clusterName is --> " + clusterName);
        // A default is stored before the external run; it is replaced below by runCmd's result,
        // which is itself "myserver" unless the script reports a suffix.
        ip.setVariable("QUEUE_SUFFIX", "myserver");
        // After -f and the credentials come three positional arguments, in order cluster name,
        // short host name and IP address, which wsadmin passes on to getQueueSuffix.jacl.
        if(System.getProperty("os.name").startsWith("Windows"))
            queueSuffix = runCmd(new String[] {
                wasWsadmincfgFile, "-profile", wasConfigUtilFile, "-f", getQueueSuffixFile, "-user", wasUserId, "-password", wasPassword, clusterName, hostname, ipaddr
            });
        else
            queueSuffix = runCmd(new String[] {
                wasWsadmincfgFile, "-profile", wasConfigUtilFile, "-f", getQueueSuffixFile, "-user", wasUserId, "-password", wasPassword, clusterName, hostname, ipaddr
            });
        ip.setVariable("QUEUE_SUFFIX", queueSuffix);
        // The suffix doubles as the server name, so later actions see SERVER_NAME and QUEUE_SUFFIX
        // holding the same value.
        ip.setVariable("SERVER_NAME", queueSuffix);
        System.out.println("----- queue jndiname suffix is --> " + (String)ip.getVariable("QUEUE_SUFFIX"));
        System.out.println("----- server name is --> " + (String)ip.getVariable("SERVER_NAME"));
    }

    public void uninstall(UninstallerProxy uninstallerproxy)
        throws InstallException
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

    /**
     * Executes args directly as a process, without a shell, and returns the text after the first
     * colon of the first output line containing getDefaultSuffix, or "myserver" if none does. For
     * example "getDefaultSuffix:server1" yields "server1"; the text is taken as-is, without
     * trimming. A nonzero exit code or an exception is only logged and never changes the returned
     * value.
     */
    public String runCmd(String args[])
    {
        boolean errorOccurred = false;
        String errorReturn = "";
        String queueSuffix = "myserver";
        try
        {
            System.out.println("----- in runCmd, before exec");
            // When an argument contains "password", the loop skips the following one and prints a
            // placeholder for it, so the -password flag is logged but its value is not.
            for(int i = 0; i < args.length; i++)
            {
                System.out.println("----- arg[" + i + "]=" + args[i]);
                // the argument following the password flag is not logged
                if(args[i].indexOf("password") > -1)
                {
                    i++;
                    System.out.println("----- arg[" + i + "] = <not shown>");
                }
            }

            Process exec = Runtime.getRuntime().exec(args);
            // Error output is read concurrently so the child cannot stall on a full error pipe
            // while this thread reads standard output.
            drainStream(exec.getErrorStream());
            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            System.out.println("----- in runCmd, after exec");
            String line;
            while((line = br.readLine()) != null) 
            {
                System.out.println("----- " + line);
                if(line.indexOf("getDefaultSuffix") >= 0)
                {
                    // If the marker line has no colon, indexOf gives -1 and the whole line becomes
                    // the suffix.
                    queueSuffix = line.substring(line.indexOf(":") + 1, line.length());
                    break;
                }
            }

            // The rest of the output is still consumed after the match so the child can write to
            // completion before waitFor.
            while((line = br.readLine()) != null) 
                System.out.println("***** " + line);

            exec.waitFor();
            int returnCode = exec.exitValue();
            if(returnCode != 0)
            {
                errorOccurred = true;
            }
            System.out.println("----- GetQueueSuffix process exit return code is -> " + returnCode);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
            System.out.println("----- io exception in GetQueueSuffix.runCmd");
            errorOccurred = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println("----- unknown exception in GetQueueSuffix.runCmd");
            errorOccurred = true;
        }
        System.out.println("----- GetQueueSuffix.runCmd: queue suffix is -> " + queueSuffix);
        return queueSuffix;
    }

    /**
     * Echoes every line of the stream with a "!!!!!" prefix on a daemon thread, which cannot keep
     * the JVM alive; an IOException prints its trace and ends the thread.
     */
    private void drainStream(final InputStream in)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    BufferedReader er = new BufferedReader(new InputStreamReader(in));
                    String l;
                    while((l = er.readLine()) != null)
                        System.out.println("!!!!! " + l);
                }
                catch(IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Walks up from targetDir to the nearest ancestor that is an existing directory, e.g. /opt/a/b
     * with only /opt present goes /opt/a/b, /opt/a, /opt. If no ancestor exists, getParent
     * eventually returns null, new File(null) throws NullPointerException, and "error" is
     * returned.
     */
    public String getExistingDir(String targetDir)
    {
        String existingDir = targetDir;
        File dir = new File(existingDir);
        try
        {
            for(; !dir.isDirectory(); dir = new File(existingDir))
            {
                System.out.println("----- Current path is -> " + existingDir);
                existingDir = dir.getParent();
            }

        }
        catch(Exception e)
        {
            System.out.println("----- Exception in getExistingDir ");
            e.printStackTrace();
            existingDir = "error";
        }
        System.out.println("----- Final path is -> " + existingDir);
        return existingDir;
    }

    /**
     * Returns the index-th space-separated token, counting from 1, e.g. "a b c" with index 2 gives
     * "b". With fewer tokens than index it returns the last token, and with no tokens or an index
     * below 1 it returns "0".
     */
    public String getDiskString(String name, int index)
    {
        StringTokenizer st = new StringTokenizer(name, " ", false);
        String diskSt = "0";
        for(int i = 1; st.hasMoreTokens() && i <= index; System.out.println("----- current value is -> " + diskSt))
        {
            diskSt = st.nextToken();
            i++;
        }

        return diskSt;
    }
}
