/*
 * Removes the ITIM application and its WebSphere resources during uninstall by running wsadmin
 * scripts and the plugin-regeneration command as child processes. At install time, install records
 * the chosen install directory in the installer log. At uninstall time, uninstall reads that
 * directory back, loads the saved installer properties from it, and copies them into the instance
 * fields that every uninstall procedure reads. It then replaces the credentials with those from
 * the enrole properties, decrypting the password when flagged, and picks the procedure for the
 * single-server, cluster or functional-cluster layout. Each procedure runs its steps in a fixed
 * order, carries on after a failing step, and gathers failure text in errString, which uninstall
 * prints at the end.
 */
package com.ibm;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.util.EncryptionManager;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

/**
 * Uninstall library actions for ITIM.
 */
public class UninstallActions extends CustomCodeActionBase
{
    /**
     * Namespace argument handed to PropertiesManager.getProperty for each credential lookup in
     * uninstall.
     */
    private static final String CONST_STRING_ENROLE = "enrole";
    private static final String ENROLE_PROPERTIES_FILE = "enRole.properties";

    /**
     * Keys read from the enrole properties in uninstall; the values they return replace the
     * WAS_USERID and WAS_PASSWORD entries taken from the installer properties.
     */
    private static final String SYSTEM_USER_PROPERTY = "enrole.appServer.systemUser";
    private static final String SYSTEM_USER_PASSWORD_PROPERTY = "enrole.appServer.systemUser.credentials";
    private static final String ENCRYPTION_KEY_PROPERTY = "enrole.encryption.password";

    /**
     * Flag read in uninstall; only a value that parses to false skips decryption of the stored
     * password.
     */
    private static final String APPSERVER_USER_PASSWORD_ENCRYPT_FLAG = "enrole.password.appServer.encrypted";

    /**
     * Collects failure text from the uninstall procedures. It stays null while every step
     * succeeds, and uninstall prints it only when it is non-null.
     */
    String errString = null;
    /**
     * Platform path separator, set at the start of path building in uninstall; every derived path
     * below needs it set first.
     */
    String fs = null;
    String wasHome = null;
    String wasDmHome = null;
    String wasPassword = null;
    String wasUserid = null;
    String itimHome = null;
    /**
     * These flag fields hold raw strings from the installer properties and are only ever compared
     * with "1"; null or any other value counts as not set.
     */
    String isSingleServer = null;
    String nodeName = null;
    String hostName = null;
    String ipaddr = null;
    String serverName = null;
    String isCluster = null;
    String isFCluster = null;
    String isClusterMember = null;
    String isUiMember = null;
    String isWfMember = null;
    String isDmNode = null;
    /**
     * Cluster names passed as the first script argument to the cluster-scoped scripts; the JVM
     * path step uses itimClusterName even for UI and workflow members.
     */
    String itimClusterName = null;
    String uiClusterName = null;
    String wfClusterName = null;
    /**
     * Application name passed as the only script argument to unInstall.jacl.
     */
    String appName = "enRole";
    /**
     * Directory of all the jacl scripts, ending in a separator so that file names can be appended
     * directly; it and the script paths below are filled in by uninstall.
     */
    String jaclHome = null;
    String uninstApp = null;
    String delJAAS = null;
    String profile = null;
    /**
     * Base paths of wsadmin and GenPluginCfg without extension. uninstall appends .sh or .bat to
     * check that they exist, and the procedures append .sh only on non-Windows systems.
     */
    String wsadmin = null;
    String pluginCmd = null;
    /**
     * Set only from the installer log in uninstall; the install method uses a local variable of
     * the same name instead.
     */
    String installDir = null;
    String delSharedJMS = null;
    /**
     * Passed unchanged as a script argument to the JVM path scripts; this class does no
     * substitution of the placeholder.
     */
    String path = "${ITIM_HOME}/data";
    String dbType = null;
    
    /**
     * Name-to-value pairs from the installer properties file, filled by loadInstallerProperties
     * and read once in uninstall; an absent key yields null on lookup.
     */
    Hashtable installProperties = new Hashtable();
    
    /**
     * Runs the base install step, then writes the resolved install directory to the installer log
     * so that uninstall can read it back later.
     */
    public void install(InstallerProxy ip) throws InstallException
    {
    	super.install(ip);
    	
		// The installer replaces the $USER_INSTALL_DIR$ variable with the directory the user
		// chose.
		String installDir = ip.substitute("$USER_INSTALL_DIR$");

		DataOutput o = ip.getLogOutput();
	    try
	    {
	        // Exactly one UTF string is written here and uninstall reads exactly one back, so
	        // anything else added to this log must be written and read in the same order on both
	        // sides. A write error is ignored and no exception leaves this method.
	        o.writeUTF(installDir);
	    }
	    catch (IOException e) {}
    }
    
    /**
     * Removal entry point. installDir must be read before loadInstallerProperties runs, because
     * that method builds its file path from it. The property fields must be set before jaclHome
     * and the command paths are derived from them.
     */
    public void uninstall(UninstallerProxy pUninstall) throws InstallException
    {
    	DataInput in = pUninstall.getLogInput();
	    try
	    {
	    	// If the read fails, installDir stays null, and string concatenation turns it into the
	    	// text null at the start of the properties file path.
	    	this.installDir = in.readUTF();
	    }
	    catch (IOException e) {}
	    
	    System.out.println("UninstallActions.uninstall --- USER_INSTALL_DIR: " + this.installDir);

    	// Fills installProperties; when the file cannot be read the table stays empty and every
    	// lookup below returns null.
    	loadInstallerProperties(pUninstall);
    	
        fs = File.separator;
        
        // A null home is only logged, not rejected; it still yields a command path such as
        // "null/bin/wsadmin", which then meets the existence check further down.
        wasHome = (String) installProperties.get("WAS_HOME");
        if (wasHome == null)
        {
        	System.out.println("******* wasHome is NULL !!!!!!");
        }

        wasDmHome = (String) installProperties.get("WAS_DM_HOME");
        if (wasDmHome == null)
        {
        	System.out.println("******* wasDmHome is NULL !!!!!!");
        }

        // Plain lookups with no defaults, so each field is null when its key was absent from the
        // file.
        itimHome = (String) installProperties.get("ENROLE_HOME");
        isSingleServer = (String) installProperties.get("IS_SINGLE_SERVER");
        nodeName = (String) installProperties.get("NODE_NAME");
        hostName = (String) installProperties.get("SHORT_LOCAL_HOST_NAME");
        ipaddr = (String) installProperties.get("LOCAL_HOST_IP_ADDR");
        serverName = (String) installProperties.get("SERVER_NAME");        
        isCluster = (String) installProperties.get("IS_CLUSTER");
        isFCluster = (String) installProperties.get("IS_FCLUSTER");
        isClusterMember = (String) installProperties.get("IS_CLUSTER_MEMBER");
        isUiMember = (String) installProperties.get("IS_UI_MEMBER");
        isWfMember = (String) installProperties.get("IS_WF_MEMBER");
        isDmNode = (String) installProperties.get("IS_DM_NODE");
        itimClusterName = (String) installProperties.get("ITIM_CLUSTER_NAME");
        uiClusterName = (String) installProperties.get("ITIM_UI_CLUSTER_NAME");
        wfClusterName = (String) installProperties.get("ITIM_WF_CLUSTER_NAME");
        // These installer values are only fallbacks: the credential block below overwrites each
        // one, and it survives only if an exception is thrown before its assignment there.
        wasUserid = (String) installProperties.get("WAS_USERID");
        wasPassword = (String)installProperties.get("WAS_PASSWORD");
        dbType = (String) installProperties.get("DB_TYPE");
        
        System.out.println("----- UninstallActions: wasHome is " + this.wasHome);
        System.out.println("----- UninstallActions: wasDmHome is " + this.wasDmHome);
        System.out.println("----- UninstallActions: itimHome is " + this.itimHome);
        System.out.println("----- UninstallActions: isSingleServer is " + this.isSingleServer);
        System.out.println("----- UninstallActions: nodeName is " + this.nodeName);
        System.out.println("----- UninstallActions: hostName is " + this.hostName);
        System.out.println("----- UninstallActions: host ip is " + this.ipaddr);
        System.out.println("----- UninstallActions: serverName is " + this.serverName);        
        System.out.println("----- UninstallActions: isCluster is " + this.isCluster);
        System.out.println("----- UninstallActions: isFCluster is " + this.isFCluster);
        System.out.println("----- UninstallActions: isClusterMember is " + this.isClusterMember);
        System.out.println("----- UninstallActions: isUiMember is " + this.isUiMember);
        System.out.println("----- UninstallActions: isWfMember is " + this.isWfMember);
        System.out.println("----- UninstallActions: isDmNode is " + this.isDmNode);
        System.out.println("----- UninstallActions: itimClusterName is " + this.itimClusterName);
        System.out.println("----- UninstallActions: uiClusterName is " + this.uiClusterName);
        System.out.println("----- UninstallActions: wfClusterName is " + this.wfClusterName);
        System.out.println("----- UninstallActions: wasUserid is " + this.wasUserid);
        // wasPassword is not printed with the other values.
        System.out.println("----- UninstallActions: database type is " + this.dbType);
    	
        // Example on a Unix system with itimHome "/opt/itim": jaclHome becomes
        // "/opt/itim/config/was/" and uninstApp becomes "/opt/itim/config/was/unInstall.jacl".
        // Every script path in the procedures is built the same way.
        jaclHome = itimHome + fs + "config" + fs + "was" + fs;
        uninstApp = jaclHome + "unInstall.jacl";
        delJAAS = jaclHome + "delJAASLogin.jacl";
        // Passed with -profile to each wsadmin call in the procedures.
        profile = jaclHome + "WasConfigUtil.jacl";
        delSharedJMS = jaclHome + "delSharedJMS.jacl";
        
        // Get WebSphere credentials:
        try
        {
        	// Get credentials from enrole.properties.
	        PropertiesManager pm = PropertiesManager.gInstance();
	        
	        System.out.println("----- UninstallActions: got PropertiesManager");
	        
	        // From here on the enrole properties win over the installer values. If a later lookup
	        // throws, the catch keeps the assignments already made, so the user id can come from
	        // one source and the password from the other.
	        this.wasUserid = pm.getProperty(CONST_STRING_ENROLE, SYSTEM_USER_PROPERTY );
	        System.out.println("----- UninstallActions: wasUserid from enrole properties is " + this.wasUserid);
	        
	        // The raw value is stored first, so wasPassword holds it even when decryption below
	        // fails.
	        String credentials = pm.getProperty(CONST_STRING_ENROLE, SYSTEM_USER_PASSWORD_PROPERTY);
	        this.wasPassword = credentials;
	        
	        // Check if password is encrypted.
            boolean bEncrypt = true;
            // The default is true, so the password is decrypted when the flag is absent or empty.
            String sFlag = pm.getProperty(CONST_STRING_ENROLE, APPSERVER_USER_PASSWORD_ENCRYPT_FLAG);

            if (sFlag != null && sFlag.length() > 0)
            {
                // Boolean parsing gives true only for "true" in any letter case; "yes", "1" or any
                // other text turns decryption off and the stored value is used as it is.
                Boolean bVal = new Boolean(sFlag);
                bEncrypt = bVal.booleanValue();
            }

            // A decrypt exception goes to the catch below and leaves wasPassword holding the
            // undecrypted text read above.
            if (bEncrypt)
            {
            	// Now decrypt the password if necessary 	
                this.wasPassword = EncryptionManager.getInstance().decrypt(credentials);        	   
            }
        }
        catch (Exception e)
        {
        	// Credential errors are only logged; uninstall continues with whatever user id and
        	// password are set at this point.
        	System.out.println("UninstallActions.uninstall --- Exception: " + e.getMessage());
        	e.printStackTrace();
        }
        
        // Decide which wsadmin/plugin cmd to run.
        if (isDmNode != null && isDmNode.equals("1"))
        {
            // Run DM wsadmin command
            wsadmin = wasDmHome + fs + "bin" + fs + "wsadmin";
            // A DM node flag of "1" selects the deployment manager's bin directory for both
            // commands; any other value, null included, selects the application server's.
            pluginCmd = wasDmHome + fs + "bin" + fs + "GenPluginCfg";
        }
        else
        {
            // Run app server wsadmin command
            wsadmin = wasHome + fs + "bin" + fs + "wsadmin";
            pluginCmd = wasHome + fs + "bin" + fs + "GenPluginCfg";
        }
        
        // The existence check uses the platform's script extension: .sh by default, replaced by
        // .bat when os.name starts with "Windows".
        File wsadminFile = new File( wsadmin + ".sh" );
        File pluginCmdFile = new File( pluginCmd + ".sh" );
        
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            wsadminFile = new File( wsadmin + ".bat" );
            pluginCmdFile = new File( pluginCmd + ".bat" );
        }
        
        System.out.println("----- uninstall: wsadmin file name --> " + wsadminFile.getName());
        System.out.println("----- uninstall: wsadmin file path --> " + wsadminFile.getPath());
        System.out.println("----- uninstall: plugin  file name --> " + pluginCmdFile.getName());
        System.out.println("----- uninstall: plugin  file path --> " + pluginCmdFile.getPath());
        
        // Both files must exist or no procedure runs; errString then stays null and only the
        // message below is printed.
        if( wsadminFile.exists() && pluginCmdFile.exists() ) {
            // The layout flags are tested in this order and only the first one equal to "1" runs.
            // When none is set, nothing is removed and no error is recorded.
            if (isSingleServer != null && isSingleServer.equals("1"))
            {
                doItimSingleServerUninstall();
            }
            else if (isCluster != null && isCluster.equals("1"))
            {
                doItimClusterUninstall();
            }
            else if (isFCluster != null && isFCluster.equals("1"))
            {
                doItimFuncClusterUninstall();
            }
        }
        else {
            System.out.println( "UninstallActions.uninstall --> cannot find wsadmin or GenPluginCfg cmd file" );
        }
        
        // Step failures are only printed; uninstall returns normally and throws no
        // InstallException for them.
        if (errString != null)
        {
        	System.out.println("UninstallActions.uninstall --> " + errString);
        }

    }    
    
    /**
     * The install phase has no status text; the empty string is returned as is.
     */
    public String getInstallStatusMessage()
    {
        String status = "";
        
        return status;
    }
    
    /**
     * Fixed text for the uninstall phase; it does not reflect how far the procedures got.
     */
    public String getUninstallStatusMessage()
    {
        String status = "Removing ITIM configuration from WebSphere..";

        return status;
    }

    // Uninstall procedures
    private void doItimSingleServerUninstall()
    {
        int count = 0;
        
        // Single-server procedure: it makes sure server1 is started, then runs unInstall.jacl,
        // GenPluginCfg and the delDataSource, delJMS, delJAAS, delSharedJMS, delEV and delJVMPath
        // scripts with the node and server names.
        System.out.println("----- UninstallActions: doItimSingleServerUninstall");
        String delDataSourceJacl = jaclHome + "delDataSource.jacl";
        String delJmsJacl = jaclHome + "delJMS.jacl";
        String delEvJacl = jaclHome + "delEV.jacl";
        String delJvmPathJacl = jaclHome + "delJVMPath.jacl";
        
        // One InstallUtil serves both the server start and every exec call below.
        InstallUtil iu = new InstallUtil();
         
        // Make sure WAS is up prior to issuing ITIM admin command.
        int ret = iu.startWas(wasHome, this.itimHome, "server1");
        
        // startWas receives wasHome regardless of the DM flag. A nonzero result records the code
        // and returns before any command runs, so nothing is removed.
        if( ret != 0 ) {
            errString = "Failed to start WebShpere prior to uninstall with return code: " + ret;
            return;
        }

        // On Windows each command goes through cmd.exe /c with a literal quote element at each
        // end, and wsadmin is named without an extension. On other systems wsadmin.sh is run
        // directly and GenPluginCfg.sh through sh.
        if (System.getProperty("os.name").startsWith("Windows"))
        {
            // The arguments after -f are what each jacl script receives: cmd01 passes appName, and
            // cmd04 passes nodeName, serverName and dbType in that order.
            String[] cmd01 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", uninstApp,
                              "-user", wasUserid, "-password", wasPassword, appName, "\""};

            String[] cmd02 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJAAS,
                              "-user", wasUserid, "-password", wasPassword, "\""};

            // GenPluginCfg takes no arguments here; it runs right after the application is
            // removed.
            String[] cmd03 = {"cmd.exe", "/c", "\"", pluginCmd, "\""};

            String[] cmd04 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delDataSourceJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, serverName, dbType, "\""};

            String[] cmd05 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJmsJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, serverName, "\""};

            String[] cmd06 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delSharedJMS,
                              "-user", wasUserid, "-password", wasPassword, "\""};
            
            String[] cmd07 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delEvJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, "\""};
            
            // path sits between nodeName and serverName here, unlike the other scripts, where
            // serverName follows nodeName directly.
            String[] cmd08 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJvmPathJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, path, serverName, "\""};
            
            // Commands run in the order 01, 03, 04, 05, 02, 06, 07, 08, not in numeric order, so
            // the application is removed and the plugin configuration regenerated before the
            // resources are deleted. Each step runs even after an earlier one fails.
            int rc01 = iu.exec(cmd01);
            if( rc01 != 0 ) {
                // The first two steps set errString outright, while each later step appends to it,
                // so later messages follow whichever of these two was set last.
                errString = "Uninstall enRole application failed with return code: " + rc01;
            }
            
            int rc03 = iu.exec(cmd03);
            if( rc03 != 0 ) {
                errString = "Regenerating HTTP server plugin configuration for WebSphere failed with return code: " + rc03;
            }
            
            int rc04 = iu.exec(cmd04);
            if( rc04 != 0 ) {
                // Appended messages have no separator between them; for example, rc04 = 1 and rc05
                // = 2 add "delDataSource failed with return code: 1delJMS failed with return code:
                // 2".
                errString = errString + "delDataSource failed with return code: " + rc04;
            }
            
            int rc05 = iu.exec(cmd05);
            if( rc05 != 0 ) {
                errString = errString + "delJMS failed with return code: " + rc05;
            }
                
            int rc02 = iu.exec(cmd02);
            if( rc02 != 0 ) {
                errString = errString + "delJAAS failed with return code: " + rc02;
            }
            
            int rc06 = iu.exec(cmd06);
            if( rc06 != 0 ) {
                errString = errString + "delSharedJMS failed with return code: " + rc06;
            }
            
            int rc07 = iu.exec(cmd07);
            if( rc07 != 0 ) {
                errString = errString + "delEV failed with return code: " + rc07;
            }
            
            int rc08 = iu.exec(cmd08);
            if( rc08 != 0 ) {
                errString = errString + "delJVMPath failed with return code: " + rc08;
            }
        }
        else
        { 
            // Same eight steps as the Windows branch, with identical script arguments and run
            // order; only the command prefix differs.
            String[] cmd01 = {wsadmin + ".sh", "-profile", profile, "-f", uninstApp,
                              "-user", wasUserid, "-password", wasPassword, appName};

            String[] cmd02 = {wsadmin + ".sh", "-profile", profile, "-f", delJAAS,
                              "-user", wasUserid, "-password", wasPassword};

            // GenPluginCfg.sh is handed to sh rather than run directly.
            String[] cmd03 = {"sh", pluginCmd + ".sh"};

            String[] cmd04 = {wsadmin + ".sh", "-profile", profile, "-f", delDataSourceJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, serverName, dbType};

            String[] cmd05 = {wsadmin + ".sh", "-profile", profile, "-f", delJmsJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, serverName};

            String[] cmd06 = {wsadmin + ".sh", "-profile", profile, "-f", delSharedJMS,
                              "-user", wasUserid, "-password", wasPassword};
            
            String[] cmd07 = {wsadmin + ".sh", "-profile", profile, "-f", delEvJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName};
            
            String[] cmd08 = {wsadmin + ".sh", "-profile", profile, "-f", delJvmPathJacl,
                              "-user", wasUserid, "-password", wasPassword, nodeName, path, serverName};
            
            int rc01 = iu.exec(cmd01);
            if( rc01 != 0 ) {
                errString = "Uninstall enRole application failed with return code: " + rc01;
            }
            
            int rc03 = iu.exec(cmd03);
            if( rc03 != 0 ) {
                errString = "Regenerating HTTP server plugin configuration for WebSphere failed with return code: " + rc03;
            }
            
            int rc04 = iu.exec(cmd04);
            if( rc04 != 0 ) {
                errString = errString + "delDataSource failed with return code: " + rc04;
            }
            
            int rc05 = iu.exec(cmd05);
            if( rc05 != 0 ) {
                errString = errString + "delJMS failed with return code: " + rc05;
            }
                
            int rc02 = iu.exec(cmd02);
            if( rc02 != 0 ) {
                errString = errString + "delJAAS failed with return code: " + rc02;
            }
            
            int rc06 = iu.exec(cmd06);
            if( rc06 != 0 ) {
                errString = errString + "delSharedJMS failed with return code: " + rc06;
            }
            
            int rc07 = iu.exec(cmd07);
            if( rc07 != 0 ) {
                errString = errString + "delEV failed with return code: " + rc07;
            }
            
            int rc08 = iu.exec(cmd08);
            if( rc08 != 0 ) {
                errString = errString + "delJVMPath failed with return code: " + rc08;
            }
        }
    }
    
    /**
     * Cluster procedure in two independent parts. On a DM node it removes the application,
     * regenerates the plugin configuration and runs delJAAS and delSharedJMS. On a cluster member
     * it runs the cluster-scoped data source, JMS, EV and JVM path scripts for itimClusterName,
     * hostName and ipaddr. A machine with both flags set to "1" runs both parts, DM part first.
     * Unlike the single-server procedure, no server is started beforehand.
     */
    private void doItimClusterUninstall()
    {
        int count = 0;
        
        System.out.println("----- UninstallActions: doItimClusterUninstall");
        String delDataSourceClusterJacl = jaclHome + "delDataSourceCluster.jacl";
        String delJmsClusterJacl = jaclHome + "delJMSCluster.jacl";
        String delEvClusterJacl = jaclHome + "delEVCluster.jacl";
        String delJvmPathClusterJacl = jaclHome + "delJVMPathCluster.jacl";
        
        InstallUtil iu = new InstallUtil();
        
        // Only the DM runs these steps, in the order unInstall.jacl, GenPluginCfg, delJAAS,
        // delSharedJMS.
        if (isDmNode != null && isDmNode.equals("1"))
        {
            //Deployment manager removes ITIM application
            System.out.println("----- UninstallActions: DM node!");
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                String[] cmd01 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", uninstApp,
                        "-user", wasUserid, "-password", wasPassword, appName, "\""};
                
                String[] cmd02 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJAAS,
                        "-user", wasUserid, "-password", wasPassword, "\""};
                
                String[] cmd03 = {"cmd.exe", "/c", "\"", pluginCmd, "\""};

                String[] cmd04 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delSharedJMS,
                                  "-user", wasUserid, "-password", wasPassword, "\""};
                
                // As in the single-server procedure, the first two steps overwrite errString and
                // the later ones append to it.
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = "Uninstall enRole application failed with return code: " + rc01;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = "Regenerating HTTP server plugin configuration for WebSphere failed with return code: " + rc03;
                }
                
                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJAAS failed with return code: " + rc02;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delSharedJMS failed with return code: " + rc04;
                }
            }
            else
            {
                String[] cmd01 = {wsadmin + ".sh", "-profile", profile, "-f", uninstApp,
                                  "-user", wasUserid, "-password", wasPassword, appName};

                String[] cmd02 = {wsadmin + ".sh", "-profile", profile, "-f", delJAAS,
                                  "-user", wasUserid, "-password", wasPassword};

                // GenPluginCfg.sh is handed to sh, as in the single-server procedure.
                String[] cmd03 = {"sh", pluginCmd + ".sh"};

                String[] cmd04 = {wsadmin + ".sh", "-profile", profile, "-f", delSharedJMS,
                                  "-user", wasUserid, "-password", wasPassword};

                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = "Uninstall enRole application failed with return code: " + rc01;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = "Regenerating HTTP server plugin configuration for WebSphere failed with return code: " + rc03;
                }

                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJAAS failed with return code: " + rc02;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delSharedJMS failed with return code: " + rc04;
                }
            }
        }
        
        // This test is separate from the DM check above, not an else branch.
        if (isClusterMember != null && isClusterMember.equals("1"))
        {
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                // The cluster scripts take the cluster name, short host name and IP address in
                // that order, followed by a step-specific argument such as dbType here or path in
                // the JVM path step.
                String[] cmd01 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delDataSourceClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, dbType, "\""};
                
                String[] cmd02 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJmsClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, "\""};
                
                String[] cmd03 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delEvClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, "\""};
                
                String[] cmd04 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJvmPathClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, path, "\""};
                
                // The member steps only append to errString; they never reset it.
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = errString + "delDataSource failed with return code: " + rc01;
                }
                
                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJMS failed with return code: " + rc02;
                }
                    
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = errString + "delEV failed with return code: " + rc03;
                }
                
                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delJVMPath failed with return code: " + rc04;
                }
            }
            else
            { 
                // Unix form of the same four member steps, with the same arguments and order.
                String[] cmd01 = {wsadmin + ".sh", "-profile", profile, "-f", delDataSourceClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, dbType};
                
                String[] cmd02 = {wsadmin + ".sh", "-profile", profile, "-f", delJmsClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr};
                
                String[] cmd03 = {wsadmin + ".sh", "-profile", profile, "-f", delEvClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr};
                
                String[] cmd04 = {wsadmin + ".sh", "-profile", profile, "-f", delJvmPathClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, path};
                
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = errString + "delDataSource failed with return code: " + rc01;
                }
                
                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJMS failed with return code: " + rc02;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = errString + "delEV failed with return code: " + rc03;
                }
                
                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delJVMPath failed with return code: " + rc04;
                }
            }
        }
    }
    
    /**
     * Functional-cluster procedure. The DM part matches the cluster procedure. After it, a UI
     * member or, only when not a UI member, a workflow member deletes its own cluster-scoped
     * entries. Members pass their own cluster name to the data source and EV scripts, but the JVM
     * path script always gets itimClusterName.
     */
    private void doItimFuncClusterUninstall()
    {
        int count = 0;
        
        System.out.println("----- UninstallActions: doItimFuncClusterUninstall");
        String delDataSourceClusterJacl = jaclHome + "delDataSourceCluster.jacl";
        String delJmsClusterJacl = jaclHome + "delJMSCluster.jacl";
        String delEvClusterJacl = jaclHome + "delEVCluster.jacl";
        String delJvmPathClusterJacl = jaclHome + "delJVMPathCluster.jacl";
        
        InstallUtil iu = new InstallUtil();
        
        // Same four DM steps and run order as in doItimClusterUninstall.
        if (isDmNode != null && isDmNode.equals("1"))
        {
            //Deployment manager removes ITIM application
            System.out.println("----- UninstallActions: DM node!");
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                String[] cmd01 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", uninstApp,
                        "-user", wasUserid, "-password", wasPassword, appName, "\""};
                
                String[] cmd02 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJAAS,
                        "-user", wasUserid, "-password", wasPassword, "\""};
                
                String[] cmd03 = {"cmd.exe", "/c", "\"", pluginCmd, "\""};

                String[] cmd04 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delSharedJMS,
                                  "-user", wasUserid, "-password", wasPassword, "\""};
                
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = "Uninstall enRole application failed with return code: " + rc01;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = "Regenerating HTTP server plugin configuration for WebSphere failed with return code: " + rc03;
                }
                
                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJAAS failed with return code: " + rc02;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delSharedJMS failed with return code: " + rc04;
                }
            }
            else
            {
                String[] cmd01 = {wsadmin + ".sh", "-profile", profile, "-f", uninstApp,
                                  "-user", wasUserid, "-password", wasPassword, appName};

                String[] cmd02 = {wsadmin + ".sh", "-profile", profile, "-f", delJAAS,
                                  "-user", wasUserid, "-password", wasPassword};

                String[] cmd03 = {"sh", pluginCmd + ".sh"};

                String[] cmd04 = {wsadmin + ".sh", "-profile", profile, "-f", delSharedJMS,
                                  "-user", wasUserid, "-password", wasPassword};

                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = "Uninstall enRole application failed with return code: " + rc01;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = "Regenerating HTTP server plugin configuration for WebSphere failed with return code: " + rc03;
                }

                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJAAS failed with return code: " + rc02;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delSharedJMS failed with return code: " + rc04;
                }
            }
        }
        
        // The UI flag is checked first, so a machine flagged as both UI and workflow member runs
        // only the UI steps.
        if (this.isUiMember != null && this.isUiMember.equals("1"))
        {
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                // UI members run no JMS step; only the data source, EV and JVM path scripts run,
                // in that order.
                String[] cmd01 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delDataSourceClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, uiClusterName, hostName, ipaddr, dbType, "\""};
                
                String[] cmd03 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delEvClusterJacl,
                        "-user", wasUserid, "-password", wasPassword, uiClusterName, hostName, ipaddr, "\""};

                // This step passes itimClusterName, not uiClusterName.
                String[] cmd04 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJvmPathClusterJacl,
                        "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, path, "\""};
                
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = errString + "delDataSource failed with return code: " + rc01;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = errString + "delEV failed with return code: " + rc03;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delJVMPath failed with return code: " + rc04;
                }
            }
            else
            { 
                // Unix form of the three UI member steps, with the same arguments and order.
                String[] cmd01 = {wsadmin + ".sh", "-profile", profile, "-f", delDataSourceClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, uiClusterName, hostName, ipaddr, dbType};

                String[] cmd03 = {wsadmin + ".sh", "-profile", profile, "-f", delEvClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, uiClusterName, hostName, ipaddr};

                String[] cmd04 = {wsadmin + ".sh", "-profile", profile, "-f", delJvmPathClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, path};
                
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = errString + "delDataSource failed with return code: " + rc01;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = errString + "delEV failed with return code: " + rc03;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delJVMPath failed with return code: " + rc04;
                }
            }
        }
        else if (this.isWfMember != null && this.isWfMember.equals("1"))
        {
            if (System.getProperty("os.name").startsWith("Windows"))
            {
                // Workflow members also run the JMS script, giving the order data source, JMS, EV,
                // JVM path.
                String[] cmd01 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delDataSourceClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, wfClusterName, hostName, ipaddr, dbType, "\""};
                
                String[] cmd02 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJmsClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, wfClusterName, hostName, ipaddr, "\""};
                
                String[] cmd03 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delEvClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, wfClusterName, hostName, ipaddr, "\""};
                
                // As for UI members, the JVM path step passes itimClusterName rather than
                // wfClusterName.
                String[] cmd04 = {"cmd.exe", "/c", "\"", wsadmin, "-profile", profile, "-f", delJvmPathClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, path, "\""};
                
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = errString + "delDataSource failed with return code: " + rc01;
                }
                
                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJMS failed with return code: " + rc02;
                }
                    
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = errString + "delEV failed with return code: " + rc03;
                }
                
                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delJVMPath failed with return code: " + rc04;
                }
            }
            else
            { 
                // Unix form of the four workflow member steps, with the same arguments and order.
                String[] cmd01 = {wsadmin + ".sh", "-profile", profile, "-f", delDataSourceClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, wfClusterName, hostName, ipaddr, dbType};
                
                String[] cmd02 = {wsadmin + ".sh", "-profile", profile, "-f", delJmsClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, wfClusterName, hostName, ipaddr};
                
                String[] cmd03 = {wsadmin + ".sh", "-profile", profile, "-f", delEvClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, wfClusterName, hostName, ipaddr};

                String[] cmd04 = {wsadmin + ".sh", "-profile", profile, "-f", delJvmPathClusterJacl,
                                  "-user", wasUserid, "-password", wasPassword, itimClusterName, hostName, ipaddr, path};
                
                int rc01 = iu.exec(cmd01);
                if( rc01 != 0 ) {
                    errString = errString + "delDataSource failed with return code: " + rc01;
                }
                
                int rc02 = iu.exec(cmd02);
                if( rc02 != 0 ) {
                    errString = errString + "delJMS failed with return code: " + rc02;
                }
                
                int rc03 = iu.exec(cmd03);
                if( rc03 != 0 ) {
                    errString = errString + "delEV failed with return code: " + rc03;
                }

                int rc04 = iu.exec(cmd04);
                if( rc04 != 0 ) {
                    errString = errString + "delJVMPath failed with return code: " + rc04;
                }
            }
        }
    }
    
    /**
     * Reads the installer properties file line by line into installProperties, splitting each line
     * at its first equals sign. It reports errors through InstallUtil.promptMessage instead of
     * throwing, so uninstall always continues.
     */
    private void loadInstallerProperties(UninstallerProxy pUninstall)
    {
        System.out.println("--- loadInstallerProperties ---");
    	
        // Example on a Unix system: installDir "/opt/itim" gives
        // "/opt/itim/itimUninstallerData/itiminstaller.properties".
        String installerPropertiesFile = this.installDir + File.separator + "itimUninstallerData" + File.separator + "itiminstaller.properties";
        
        try
        {
            FileReader fr = new FileReader(installerPropertiesFile);
            LineNumberReader lnr = new LineNumberReader(fr);
            String propertyName = null;
            String propertyValue = null;
            String nextString = null;
            String currentLine = null;
            boolean isComment = false;
            boolean foundDelimiter = false;
            int indexOfDelim = -1;
            
            // Each line is trimmed first; lines starting with # and lines with no = are skipped,
            // which also drops blank lines.
            while ((currentLine = lnr.readLine()) != null)
            {
                nextString = new String(currentLine);
                nextString = nextString.trim();
                isComment = nextString.startsWith("#");
                indexOfDelim = nextString.indexOf("=");
                if (!isComment && (indexOfDelim != -1))
                {
                    try
                    {
                        // Only the whole line is trimmed, not the two halves: "KEY = v" is stored
                        // under "KEY " with value " v", "A=b=c" gives name "A" and value "b=c",
                        // and "=x" stores "x" under the empty name.
                        propertyName = nextString.substring(0,indexOfDelim);
                        System.out.println("--- loadInstallerProperties: propertyName: " + propertyName);
                        // The masking test below is a case-insensitive substring match on the
                        // name, so a name such as WAS_PASSWORD has its value hidden.
                        propertyValue = nextString.substring(indexOfDelim+1);
                        // Password values are masked in the log output.
                        System.out.println("--- loadInstallerProperties: propertyVal: "
                                + (propertyName.toUpperCase().indexOf("PASSWORD") != -1 ? "********" : propertyValue));
                        /**
                         * If there are no value after the delimiter, a null should 
                         * be stored as an EMPTY_STRING.
                         */
                        if (propertyValue == null)
                        {
                            propertyValue = "";
                        }
                        // A later line with the same name replaces the earlier value.
                        this.installProperties.put(propertyName, propertyValue);
                    }
                    catch (NullPointerException npe)
                    {                   	
                    	// An error on one line is reported and the loop moves on to the next line.
                    	InstallUtil.promptMessage(null, npe);
                    }
                    catch (Exception e)
                    {
                        InstallUtil.promptMessage(null, e);
                    }
                }
            }
            // Reached only when the whole file was read without an exception escaping the loop.
            lnr.close();
            fr.close();
        }
        
        catch (FileNotFoundException fnfe)
        {
        	// An unreadable or absent file is reported and leaves installProperties empty;
        	// uninstall then proceeds with null property fields.
        	InstallUtil.promptMessage(null, fnfe);
        }
        catch (Exception e)
        {
        	InstallUtil.promptMessage(null, e);
        }
    }
}
