package com.ibm.itim.serviceability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Title: ServiceTool
 *
 * Collection of ancillary methods to support the main serviceability class.
 *
 */

public class ServiceToolUtil {

    /**
     * tempDir
     */
    private String tempDir = null;

    /**
     * install directory
     */
    private String installDir = null;

    /**
     * output directory - within tempDir, where all data gets dumped.
     */
    private String outputDir = null;

    /**
     * db2level command
     */
    private String db2lvlcmd = null;

    /**
     * OS commands for system config detail
     */
    private Vector osDetailCmds = new Vector();

    /**
     * The platform specific file separator.
     */
    public String filesep = System.getProperty("file.separator");

    /**
     * OS/System parameters
     */
    private String os = System.getProperty("os.name");

    private String osVersion = System.getProperty("os.version");

    private String osArch = System.getProperty("os.arch");

    private String jvmVendor = System.getProperty("java.vendor");

    private String jvmVersion = System.getProperty("java.version");

    private String jvmHome = System.getProperty("java.home");

    /**
     * Properties file name for logging properties.
     */
    private String loggingPropertiesFile = null;

    /**
     * logging properties
     */
    protected Properties loggingProps = new Properties();

    /**
     * Properties file name for LDAP connection properties.
     */
    private String ldapPropertiesFile = null;

    /**
     * LDAP Connection Properties
     */
    protected Properties ldapProps = new Properties();

    /**
     * Properties file name for base (enRole) properties.
     */
    private String basePropertiesFile = null;

    /**
     * enRole properties
     */
    protected Properties baseProps = new Properties();

    /**
     * User specified LDAP password.
     */
    private String ldapPassword = null;

    /**
     * User specified TrustStore password.
     */
    private String trustStorePassword = null;

    /**
     * User specified KeyStore password.
     */
    private String keyStorePassword = null;

    // SSL Connection Properties
    private static final String ENROLELDAPCONNECTION_SECURITY_PROTOCOL = "java.naming.security.protocol";
    private static final String ENROLELDAPCONNECTION_SSL_TRUSTSTORE = "javax.net.ssl.trustStore";
    private static final String ENROLELDAPCONNECTION_SSL_TRUSTSTORE_PASSWORD = "javax.net.ssl.trustStorePassword";
    private static final String ENROLELDAPCONNECTION_SSL_KEYSTORE = "javax.net.ssl.keyStore";
    private static final String ENROLELDAPCONNECTION_SSL_KEYSTORE_PASSWORD = "javax.net.ssl.keyStorePassword";
    private static final String SSL = "ssl";

    /**
     * Constructor
     *
     * @param installDirectory
     *            The install directory of the server (i.e. $roleHome)
     * @param tempDirectory
     *            The directory used for temporary data staging
     */
    public ServiceToolUtil(String installDirectory, String tempDirectory) {

        // Platform-specific system detail commands
        if (os.startsWith("Linux")) {
            osDetailCmds.add("uname -a");
            osDetailCmds.add("vmstat");
            osDetailCmds.add("cat /proc/meminfo");
            osDetailCmds.add("cat /proc/cpuinfo");
            osDetailCmds.add("df -h");
            osDetailCmds.add("mqver");
            db2lvlcmd = "db2level";
        } else if (os.startsWith("AIX")) {
            osDetailCmds.add("uname -a");
            osDetailCmds.add("vmstat");
            osDetailCmds.add("lsps -a");
            osDetailCmds.add("lsdev -Cc disk");
            osDetailCmds.add("df -k");
            osDetailCmds.add("mqver");
            db2lvlcmd = "db2level";
        } else if (os.startsWith("SunOS")) {// Solaris
            osDetailCmds.add("uname -a");
            osDetailCmds.add("vmstat");
            osDetailCmds.add("swap -l");
            osDetailCmds.add("psrinfo -v");
            osDetailCmds.add("isainfo -kv");
            osDetailCmds.add("prtconf");
            osDetailCmds.add("df -k");
            osDetailCmds.add("cat /etc/system");
            osDetailCmds.add("mqver");
            db2lvlcmd = "db2level";
        } else if (os.startsWith("HPUX") || os.startsWith("HP-UX")) {
            osDetailCmds.add("uname -a");
            osDetailCmds.add("model");
            osDetailCmds.add("vmstat");
            osDetailCmds.add("ioscan -k");
            osDetailCmds.add("sysdef");
            osDetailCmds.add("bdf");
            osDetailCmds.add("mqver");
            db2lvlcmd = "db2level";
        } else if (os.startsWith("Windows")) { // may be "Windows 95", "Windows 98", "Windows NT", "Windows 2000", ...
            osDetailCmds.add("cmd.exe /C ver");
            osDetailCmds.add("mqver");
            db2lvlcmd = "cmd.exe /C db2level";
        } else {
            System.out.println("Platform type '" + os + "' not known.\n");
            // On unknown platforms db2lvlcmd stays null, so the later execute call fails inside
            // its catch and adds no output.
            db2lvlcmd = null;
        }

        // load properties from the install directory
        setInstallDir(installDirectory);
        init();

        // establish the temp and output directory
        setTempDir(tempDirectory);
        // All collected data goes under tempDir/ServiceInfo, and packageDirectory zips exactly
        // this folder.
        setOutputDir(tempDirectory + filesep + "ServiceInfo");

        File outdir = new File(getOutputDir());
        // mkdirs returns false when the directory already exists too, so this message does not
        // always mean failure.
        if (!outdir.mkdirs()) {
            System.err.println("Error creating directory or directory already existed: " + outdir);
        }

    }

    /**
     * The base properties must load, because loadBaseProperties exits the JVM on failure. The
     * logging and LDAP files only report errors, which leaves those Properties empty.
     */
    protected void init() {

        // load default enRole settings
        basePropertiesFile = installDir + filesep + "data" + filesep + "enRole.properties";
        loadBaseProperties();

        // load logging settings
        loggingPropertiesFile = installDir + filesep + "data" + filesep + "enRoleLogging.properties";
        loadLoggingProperties();

        // load LDAP connectivity settings
        ldapPropertiesFile = installDir + filesep + "data" + filesep + "enRoleLDAPConnection.properties";
        loadLdapProperties();

    }

    /**
     * Execute a system command and return the stdout as a String
     *
     * @param cmd
     *            the command to be execured.
     * @return String data containing the output of the command executed.
     */
    public String execute(String cmd) {
        String result = "";
        try {
            // Only stdout is read. Output and errors are reported rather than thrown, so a failing
            // command yields whatever text it printed, possibly "".
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String so = null;
            while ((so = stdInput.readLine()) != null) {
                result = result + so + "\n";
            }
            // The output is read to the end before waiting. Waiting first could block if the child
            // fills its stdout pipe.
            p.waitFor();

            // close the process streams
            p.getInputStream().close();
            p.getOutputStream().close();
            p.getErrorStream().close();
            // make sure we catch bad return codes
            if (p.exitValue() != 0)
                System.err.println("Non-zero execution return. {" + p.exitValue() + "} " + cmd);
        } catch (Exception e) {
            System.err.println("[ERROR] execute() Exception: " + e.getMessage());
        }
        return result;
    }

    /**
     * Load the logging properties from a disk file.
     */
    public void loadLoggingProperties() {
        try {
            FileInputStream fis = new FileInputStream(loggingPropertiesFile);
            loggingProps.load(fis);
        } catch (Exception e) {
            System.err.println("ERROR: Logging Properties - " + e.getMessage());
        }
    }

    /**
     * Load the LDAP connection properties from a disk file.
     */
    public void loadLdapProperties() {
        try {
            FileInputStream fis = new FileInputStream(ldapPropertiesFile);
            ldapProps.load(fis);
        } catch (Exception e) {
            System.err.println("ERROR: LDAP Properties - " + e.getMessage());
        }
    }

    /**
     * Load the enrole base properties from a disk file.
     */
    public void loadBaseProperties() {
        try {
            FileInputStream fis = new FileInputStream(basePropertiesFile);
            baseProps.load(fis);
        } catch (Exception e) {
            System.err.println("ERROR - Fatal: Base Properties - " + e.getMessage());
            // The base properties supply the LDAP root and tenant, so the tool stops rather than
            // running without them.
            System.exit(1);
        }
    }

    /**
     * Retrieve all service profiles, store to disk as LDIF. Each profile is normalized onto multiple lines, with tabs
     * used to designate continuation lines only (i.e. not record delimiters).
     */
    public void getServiceProfiles() {
        String outputFile = getOutputDir() + filesep + "ServiceProfiles.ldif";
        ldapEntriesToFile("ou=serviceProfile,ou=itim", "(objectclass=erServiceProfile)", outputFile);
    }

    /**
     * Retrieve all operations, store to disk as text. Each triggerId is normalized onto multiple lines, with tabs used
     * to designate continuation lines only (i.e. not record delimiters).
     */
    public void getOperations() {
        String outputFile = getOutputDir() + filesep + "Operations.ldif";
        ldapEntriesToFile("ou=operations,ou=itim", "(objectclass=erWorkflowDefinition)", outputFile);
    }

    /**
     * Retrieve all provisioning policies, store to disk as LDIF.
     */
    public void getProvisioningPolicies() {
        String outputFile = getOutputDir() + filesep + "ProvisioningPolicies.ldif";
        ldapEntriesToFile("ou=policies,erglobalid=00000000000000000000", "(objectclass=erProvisioningPolicy)",
                outputFile);
    }

    /**
     * Retrieve all workflows, store to disk as LDIF.
     */
    public void getWorkflows() {
        String outputFile = getOutputDir() + filesep + "WorkflowDefinitions.ldif";
        ldapEntriesToFile("ou=workflow,erglobalid=00000000000000000000", "(objectclass=erWorkflowDefinition)",
                outputFile);
    }

    /**
     * Retrieve all services, store to disk as LDIF.
     */
    public void getServices() {
        String outputFile = getOutputDir() + filesep + "ServiceItems.ldif";
        ldapEntriesToFile("ou=services,erglobalid=00000000000000000000", "(objectclass=erServiceItem)", outputFile);
    }

    /**
     * Retrieve all roles, store to disk as LDIF.
     */
    public void getRoles() {
        String outputFile = getOutputDir() + filesep + "RoleDefinitions.ldif";
        ldapEntriesToFile("ou=roles,erglobalid=00000000000000000000", "(objectclass=erRole)", outputFile);
    }

    /**
     * Retrieve LDAP entries of the given objectclass type for the given base/tenant combination.
     */
    private void ldapEntriesToFile(String searchBase, String filter, String fileName) {

        try {
            // Get base properties from enRole.properties
            String dn = baseProps.getProperty("enrole.ldapserver.root");
            String tentant = baseProps.getProperty("enrole.defaulttenant.id");
            // The full base is the given container, then the default tenant, then the LDAP root.
            // Example: ou=roles,...,ou=<tenant>,<root>. If either property is missing, the literal
            // text "null" ends up in the DN.
            searchBase = searchBase + ",ou=" + tentant + "," + dn;
            // Get LDAP connection properties from enRoleLDAPConnection.properties
            String principal = ldapProps.getProperty("java.naming.security.principal");
            String credentials = null;
            // A password set through setLdapPwd, even an empty one, takes priority over the
            // credentials in the properties file.
            if (ldapPassword != null) {
                // Use user specified password.
                credentials = ldapPassword;
            } else {
                // Get the credentials from the properties file
                credentials = ldapProps.getProperty("java.naming.security.credentials");
            }
            String url = ldapProps.getProperty("java.naming.provider.url");
            String protocol = ldapProps.getProperty("java.naming.security.protocol");
            Properties env = new Properties();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, url);
            env.put(Context.SECURITY_PRINCIPAL, principal);
            env.put(Context.SECURITY_CREDENTIALS, credentials);
            // Look for a security protocol setting.
            if (protocol != null && !protocol.equals("")) {
                env.put(ENROLELDAPCONNECTION_SECURITY_PROTOCOL, protocol);
            }
            // The output file is created before connecting. If the connection or search fails, the
            // catch below leaves the file empty and the streams open.
            FileOutputStream fos = new FileOutputStream(fileName);
            PrintStream ps = new PrintStream(fos);
            DirContext dctx = new InitialDirContext(env);
            SearchControls constraints = new SearchControls();
            constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
            NamingEnumeration results = dctx.search(searchBase, filter, constraints);
            // grab all results
            while (results != null && results.hasMore()) {
                // get each result entry
                SearchResult sr = (SearchResult) results.next();
                String rdn = sr.getName();
                // Each entry is written as a comment line holding its full DN. Every attribute
                // name is followed by its values, one per line, indented with a tab.
                ps.println("\n\n# " + rdn + "," + searchBase);
                // get attributes
                Attributes attrs = sr.getAttributes();
                // get each attribute
                NamingEnumeration ne = attrs.getAll();
                while (ne.hasMoreElements()) {
                    Attribute attr = (Attribute) ne.next();
                    String attrID = attr.getID();
                    ps.println(attrID + ":");
                    // get each value
                    Enumeration vals = attr.getAll();
                    while (vals.hasMoreElements()) {
                        ps.println("\t" + vals.nextElement());
                    }
                }
                ps.println("\n");

            }

            ps.close();
            fos.close();
            dctx.close();
        } catch (Exception e) {
            System.err.println("ERROR: ldapEntriesToFile()-" + e.getMessage());
        }
    }

    /**
     * Get the install directory of the server (i.e. $roleHome).
     *
     * @return String containing the install directory.
     */
    public String getInstallDir() {
        return installDir;
    }

    /**
     * Set the install directory, also derived from constructor.
     *
     * @param installDir
     *            String containing the install directory to be used.
     */
    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    /**
     * Get the output directory used for storing info prior to it being packaged.
     *
     * @return String containing the directory used for temporary data staging.
     */
    public String getOutputDir() {
        return outputDir;
    }

    /**
     * Set the output directory used for storing info prior to it being packaged, also derived from constructor.
     *
     * @param outputDir
     *            String containing the directory used for output directory to be used.
     */
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    /**
     * Get the temp directory used for staging files prior to packaging and for creating the package itself
     *
     * @return String containing the directory used for temporary data staging.
     */
    public String getTempDir() {
        return tempDir;
    }

    /**
     * Set the temp directory used for staging files prior to packaging, also derived from constructor.
     *
     * @param tempDir
     *            String containing the directory used for temporary data staging.
     */
    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    /**
     * returns a string describing the OS version (used for problemInfo)
     *
     * @return String
     */
    public String getOsVersion() {
        return os + "/" + osArch + " v." + osVersion; // windows: e.g. Win2K v.5
    }

    /**
     * returns a string describing the JVM detail (vendor, version, and home directory)
     *
     * @return String
     */
    public String getJvmDetail() {
        return jvmVendor + " v." + jvmVersion + " [" + jvmHome + "]";
    }

    /**
     * Zip up the output directory, returns a String representation of the file name containing the zip
     *
     * @return String containing name of the zip file created
     */
    public String packageDirectory() {

        try {
            // Files are copied in blocks of 1024 bytes. A read returning 0 or -1 ends the copy.
            byte[] buf = new byte[1024];
            // handle source archive input - the dir containing the collected data
            String toZip = new File(getOutputDir()).getAbsolutePath(); // that is, the temp/ServiceInfo directory
            // handle target archive output
            String zipFile = getTempDir() + filesep + "ibm-support.zip";
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
            // use a stack to remember what was previously being worked with
            Stack fileStack = new Stack(); // to store currently working files
            fileStack.add(new File(toZip));

            int i, len;
            File file, files[];
            FileInputStream fileIStream;
            // maintain the hierarchy structure; entry paths are relative to the collected data folder
            while (!fileStack.empty()) {
                file = (File) fileStack.pop();
                if (file.isDirectory()) {
                    files = file.listFiles();
                    for (i = 0; i < files.length; i++)
                        fileStack.push(files[i]); // add the objects of the directory to the stack
                } else if (file.isFile()) {
                    fileIStream = new FileInputStream(file);
                    // the leading separator is stripped from the entry name only where filesep is "/"
                    if (filesep.startsWith("/"))
                        zipOut.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(toZip.length()
                                + filesep.length())));
                    else
                        zipOut.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(toZip.length())));
                    while ((len = fileIStream.read(buf)) > 0)
                        zipOut.write(buf, 0, len);
                    zipOut.closeEntry();
                    fileIStream.close();
                } else
                    System.out.println(file.getPath() + " is neither directory nor file!");
            }

            zipOut.close();
            return zipFile;
        } catch (IOException e) {
            System.err.println("exception occured while zipping results");
            // Callers get this message in place of a path, so they must not treat the return value
            // as a file name without checking it.
            return "FAILED TO CREATE ZIP FILE: See Exceptions";
        }
    }

    /**
     * List operating system, JVM, db2level, and OS-specific system information.
     */
    public void environment() throws Exception {
        FileOutputStream fos = new FileOutputStream(getOutputDir() + filesep + "Environment.txt");
        PrintStream ps = new PrintStream(fos);

        ps.println("Operating System: " + getOsVersion());
        ps.println("     Runtime JVM: " + getJvmDetail());

        ps.println("\ndb2level Detail: " + execute(db2lvlcmd));

        if (osDetailCmds.size() > 0) {
            ps.println("\n ----------- OS & Platform Details -----------\n");
            Iterator i = osDetailCmds.iterator();
            while (i.hasNext()) {
                ps.println(execute(i.next().toString()));
            }
        }

        ps.close();
        fos.close();
    }

    /**
     * Copy logs from various locations into a single folder
     */
    public void copyLogs() {

        try {
            File logDir = new File(loggingProps.getProperty("handler.file.fileDir"));
            File ffdcDir = new File(loggingProps.getProperty("handler.ffdc.baseDir"));

            int len;
            File file, files[];
            byte[] buf = new byte[1024];
            Stack fileStack = new Stack(); // to store currently working files and directories
            Stack dirStack = new Stack(); // to maintain a stack of directory structure
            fileStack.add(logDir);
            fileStack.add(ffdcDir);
            // The base target for copied logs. The first directory popped, ffdcDir, goes into a
            // subfolder of this path named after it. A file with the same name in another source
            // directory that maps to the same target overwrites the earlier copy.
            dirStack.push(getOutputDir() + filesep + "logs"); // save files here, not in the top-level Temp dir
            // a String on the file stack marks the end of a directory's contents
            FileInputStream fileIStream;
            FileOutputStream fileOStream;
            while (!fileStack.empty()) {
                file = (File) fileStack.pop();
                if (file.isFile()) {
                    fileIStream = new FileInputStream(file);
                    fileOStream = new FileOutputStream(new File((String) dirStack.peek(), file.getName()));
                    while ((len = fileIStream.read(buf)) > 0)
                        fileOStream.write(buf, 0, len);
                    fileOStream.close();
                    fileIStream.close();
                } else if (file.isDirectory()) {
                    // This is the directory that this directory's files are copied into, a child
                    // of the current top. Example: a log dir named "logs" under ServiceInfo/logs
                    // gives ServiceInfo/logs/logs.
                    dirStack.push(dirStack.peek() + filesep + file.getName());
                    // The marker is pushed before the children, so it is popped only after every
                    // child of this directory, and the directories nested in it, have been
                    // handled.
                    fileStack.push(new String("EndOfDir"));
                    new File((String) dirStack.peek()).mkdirs();
                    files = file.listFiles();
                    for (int i = 0; i < files.length; i++)
                        fileStack.push(files[i]);
                }
                // A String on the file stack is the end-of-directory marker, since every other
                // entry is a File. filesep is used only for its String class. Popping a marker
                // also pops the matching output directory, so stack depth always mirrors the
                // directory being copied into.
                while (!fileStack.empty() && (fileStack.peek().getClass().equals(filesep.getClass()))) {
                    fileStack.pop();
                    dirStack.pop();
                }
            }
        } catch (IOException e) {
            System.err.println("exception occured while copying log files");
        }
    }

    /**
     * Retrieve all jar files from PRODUCT_ROOT dir, write out their MD5 checksum values.
     */
    public void digestJars() {
        try {
            int len;
            File file;
            // If PRODUCT_ROOT is not set, getProperty returns null, the File constructor throws,
            // and the catch below reports it. No output file is written in that case.
            File earDir = new File(System.getProperty("PRODUCT_ROOT"));
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[1024];
            Stack fileStack = new Stack(); // to store currently working files directories
            Stack dirStack = new Stack();
            if (earDir.exists())
                fileStack.push(earDir);
            else
                System.err.println("Directory does not exist: " + earDir);
            PrintWriter fileOWriter = new PrintWriter(new FileOutputStream(new File(getOutputDir() + filesep
                    + "enRole.ear.md5sum")));
            fileOWriter.print("md5sum:\n");
            dirStack.push("");
            FileInputStream fileIStream;
            while (!fileStack.empty()) {
                file = (File) fileStack.pop();
                if (file.isFile() && file.getName().endsWith(".jar")) {
                    fileIStream = new FileInputStream(file);
                    while ((len = fileIStream.read(buf)) > 0)
                        md.update(buf, 0, len);
                    fileIStream.close();
                    // digest() returns the hash and resets md, so each jar's checksum covers only
                    // that jar. buf is then reused as the 16-byte result, so it is replaced with a
                    // fresh read buffer further down.
                    buf = md.digest();
                    for (int i = 0; i < buf.length; i++) {
                        // OR-ing with 0x100 forces three hex digits, and substring(1, 3) keeps the
                        // low two. This gives zero padding: byte 0x0a becomes "10a", which is
                        // written as "0a".
                        fileOWriter.print(Integer.toHexString((0x100 | (buf[i] & 0xff))).substring(1, 3));
                    }
                    fileOWriter.print("  " + file.getName() + "\n");
                    // The read buffer is restored because buf was overwritten with the digest.
                    // Without this, the next jar would be read 16 bytes at a time.
                    buf = new byte[1024];
                } else if (file.isDirectory()) {
                    dirStack.push(dirStack.peek() + file.getName() + filesep);
                    fileStack.push(new String("EndOfDir"));
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++)
                        if (files[i].isFile())
                            fileStack.push(files[i]);
                }
                // The same marker scheme as in copyLogs. A String on the stack closes a directory
                // and pops its path prefix. Only files are pushed from the top directory, so no
                // subdirectories are walked.
                while (!fileStack.empty() && (fileStack.peek().getClass().equals(filesep.getClass()))) {
                    fileStack.pop();
                    dirStack.pop();
                }
            }
            fileOWriter.close();
        } catch (Exception e) {
            System.err.println("exception occured while digesting jars" + e.toString());
        }
    }

    /**
     * Set password for connecting to LDAP.
     *
     * @param ldapPwd
     *            String containing the LDAP password.
     */
    public void setLdapPwd(String ldapPwd) {
        this.ldapPassword = ldapPwd;
    }

    /**
     * Set KeyStore password.
     *
     * @param keyStorePwd
     *            String containing the KeyStore password.
     */
    public void setKeyStorePwd(String keyStorePwd) {
        this.keyStorePassword = keyStorePwd;
    }

    /**
     * Set TrustStore password.
     *
     * @param trustStorePwd
     *            String containing the TrustStore password.
     */
    public void setTrustStorePwd(String trustStorePwd) {
        this.trustStorePassword = trustStorePwd;
    }

    /**
     * Retrieve SSL connection settings from LDAP connection properties. A Hashtable will be created with all the SSL
     * settings and returned to be processed by the caller before passing the hashtable to a JNDI method as the
     * environment hashtable.
     *
     * @return Hashtable containing the SSL connection attributes, or null if SSL is not used.
     */
    public Map getSSLSettings() {
        Hashtable sslSettings = null;
        String strProperty = null;

        // Check if SSL is to be used for the LDAP connection.
        strProperty = ldapProps.getProperty(ENROLELDAPCONNECTION_SECURITY_PROTOCOL);
        // The SSL settings are built only when the protocol is "ssl", in any case. Otherwise null
        // is returned, and callers must handle that.
        if (strProperty != null && strProperty.equalsIgnoreCase(SSL)) {
            // SSL is being used, create the Hashtable for storing the settings.
            sslSettings = new Hashtable();
            // Get values from the LDAP connection properties.
            strProperty = ldapProps.getProperty(ENROLELDAPCONNECTION_SSL_TRUSTSTORE);
            if (strProperty != null && strProperty.length() > 0) {
                sslSettings.put(ENROLELDAPCONNECTION_SSL_TRUSTSTORE, strProperty);
            }
            // The password supplied by the user should be used whether it's blank or not.
            if (trustStorePassword != null) {
                sslSettings.put(ENROLELDAPCONNECTION_SSL_TRUSTSTORE_PASSWORD, trustStorePassword);
            } else {
                strProperty = ldapProps.getProperty(ENROLELDAPCONNECTION_SSL_TRUSTSTORE_PASSWORD);
                if (strProperty != null && strProperty.length() > 0) {
                    sslSettings.put(ENROLELDAPCONNECTION_SSL_TRUSTSTORE_PASSWORD, strProperty);
                }
            }
            strProperty = ldapProps.getProperty(ENROLELDAPCONNECTION_SSL_KEYSTORE);
            if (strProperty != null && strProperty.length() > 0) {
                sslSettings.put(ENROLELDAPCONNECTION_SSL_KEYSTORE, strProperty);
            }
            // The password supplied by the user should be used whether it's blank or not.
            if (keyStorePassword != null) {
                sslSettings.put(ENROLELDAPCONNECTION_SSL_KEYSTORE_PASSWORD, keyStorePassword);
            } else {
                strProperty = ldapProps.getProperty(ENROLELDAPCONNECTION_SSL_KEYSTORE_PASSWORD);
                if (strProperty != null && strProperty.length() > 0) {
                    sslSettings.put(ENROLELDAPCONNECTION_SSL_KEYSTORE_PASSWORD, strProperty);
                }
            }
        }
        return sslSettings;
    } // end of getSSLSettings() method.

}
