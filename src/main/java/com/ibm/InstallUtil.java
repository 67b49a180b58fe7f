/*
 * Runs external commands and echoes their output to standard out, and detects installed packages
 * with their versions and base directories on Solaris, HP-UX, AIX and Linux. It also reads
 * pipe-delimited product files, compares dotted version strings and loads localized messages.
 * Package checks either read fixed package-database files or run lslpp or rpm and scan what they
 * print. startWas and stopWas build a platform script command and return the 0, -1, -2 or 666
 * result of execTimeout. The only shared state is the static isSilent flag, and setSilent(true)
 * has to come first wherever no one can dismiss a dialog, because promptMessage, which exec calls
 * when a run fails, otherwise opens a modal dialog.
 */
package com.ibm;

import com.zerog.ia.api.pub.SimpleRegistryManager;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Apart from isSilent the class holds no state, so any instance serves as well as another, and the
 * static members need none.
 */
public class InstallUtil {

    /**
     * Process-wide and false by default, so promptMessage shows dialogs until setSilent(true) is
     * called.
     */
    static private boolean isSilent = false;

    /**
     * Returns true if registry key exists (check against a temporary subkey name)
     * 
     * @param registryManager
     * @param key
     * @return
     */
    public static boolean exists(SimpleRegistryManager registryManager, String key) {
        boolean primaryKeyExists = false;
        // Name of the throwaway value written to probe the key.
        String tmpKey = "ItimKeyTest";
        try {
            // A key counts as present when an empty value can be written under it; the probe value
            // is deleted right after, so only the success of the write is kept.
            if (registryManager.setRegistryKeyValue(key, tmpKey, "")) {
                primaryKeyExists = true;
                registryManager.deleteRegistryKeyValue(key, tmpKey);
            }
        } catch (Exception e) { // The primary path does not exist
        }
        // False both when the write reports failure and when it throws, so a caller cannot tell a
        // missing key from a registry error.
        return primaryKeyExists;
    }

    /** ---------------------- Generic exec method for most process execution -------------------- */
    public int exec(final String[] args) {
        // rc carries this method's own failure codes (888 when reading stderr fails, 666 when the
        // launch or the wait fails) and rcc the child's exit value; both start at 0.
        int rc = 0;
        int rcc = 0;
        System.out.println("----- InstallUtil.exec()");

        // Every argument is logged except the one right after any argument containing "password",
        // which prints as "<not shown>" and is skipped; for {"tool","-password","pw","x"} the log
        // shows arg[0], arg[1], the masked arg[2] and arg[3]. The match is case-sensitive.
        for (int i = 0; i < args.length; i++) {
            System.out.println("----- arg[" + i + "]=" + args[i]);
            if (args[i].indexOf("password") > -1) {
                System.out.println("----- arg[" + (i + 1) + "] = <not shown>");
                i++;
            }
        }

        try {
            // Each array element reaches the child as one argument with no shell in between, so
            // wildcards and pipes inside args are not expanded.
            final Process process = Runtime.getRuntime().exec(args);
            System.out.println("----- after runtime exec ");

            // stdout is drained on its own thread while this thread drains stderr, so the child
            // cannot stall on a full output pipe while the other stream is being read.
            Thread tstdout = new Thread(new Runnable()
            {
                public void run() {
                    BufferedReader stdout = null;
                    String line = null;
                    try {
                        stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        while ((line = stdout.readLine()) != null) {
                            System.out.println("----- stdout>> " + line);
                        }
                        stdout.close();
                    } catch (Exception e) {
                        System.out.println("----- Exception in InstallUtil.exec() - 777. " + e);
                        e.printStackTrace();
                    }
                }
            });

            tstdout.start();
            try {

                String line = null;
                BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                while ((line = stderr.readLine()) != null) {
                    System.out.println("----- stderr!!>> " + line);
                }
                stderr.close();
            } catch (Exception e) {
                // A stderr read failure is reported through promptMessage and recorded as 888, but
                // the method still joins the reader and waits for the child.
                promptMessage(null, e.getMessage());
                System.out.println("----- Exception in InstallUtil.exec() - 888. " + e);
                e.printStackTrace();
                rc = 888;
            }
            // Joining before waitFor makes every stdout line appear in the log before the exit
            // codes are printed.
            tstdout.join();

            // This wait has no time limit; execTimeout is the variant that stops waiting after a
            // set time.
            process.waitFor();
            rcc = process.exitValue();

        } catch (Exception e) {
            // Reached when the launch fails, for example for an unknown program, or when the join
            // or wait is interrupted; rcc then stays 0, so 666 is returned.
            promptMessage(null, e.getMessage());
            rc = 666;
            System.out.println("----- Exception in InstallUtil.exec() - 666. " + e);
            e.printStackTrace();
        }

        System.out.println("----- InstallUtil.exec() returned with rc =" + rc);
        System.out.println("----- InstallUtil.exec() returned with rcc =" + rcc);

        // A non-zero exit value wins over rc: rc 888 with exit value 3 returns 3, while rc 0 with
        // exit value 0 returns 0.
        if (rcc != 0) {
            return rcc;
        }

        return rc;
    }

    /** ---------------------- Process execution method to allow timeout setting -------------------- */
    public static int execTimeout(final String[] args, final int timeout_sec) {
        // rc becomes the result: 0 when the child finished with exit value 0, -1 when it was still
        // running at the timeout, -2 when it finished with a non-zero exit value, 666 when the
        // launch or the wait failed.
        int rc = 0;
        int rcc = 0;
        System.out.println("----- InstallUtil.execTimeout");

        for (int i = 0; i < args.length; i++) {
            // Only args[0] is logged; every later argument is masked whatever its content, since
            // callers such as startWas pass a user id and password here.
            System.out.println("----- args[" + i + "]=" + (i == 0 ? args[i] : "<not shown>"));
        }

        try {
            // Same launch as in exec: one argument per element, no shell.
            final Process process = Runtime.getRuntime().exec(args);
            System.out.println("----- after runtime exec ");

            /**
             * This thread keeps waiting for the process to finish. The caller only waits for it up to the timeout, so the call
             * may return while the process is still running.
             */
            Thread texec = new Thread(new Runnable()
            {
                // The waiter only has to end when the child ends, so its liveness after the
                // bounded join tells whether the child finished in time.
                public void run() {
                    try {
                        process.waitFor();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("----- Exception in InstallUtil.execTimeout() - thread texec. " + e);
                    }
                }
            });

            /** Thread for printing out the standard out from the invoked process */
            Thread t = new Thread(new Runnable()
            {
                public void run() {
                    BufferedReader stdout = null;
                    String line = null;

                    try {
                        // Draining stdout keeps the child from blocking on writes; this thread
                        // runs on after the method returns if the child is still going.
                        stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        while ((line = stdout.readLine()) != null) {
                            System.out.println("----- stdout>> " + line);
                        }
                        stdout.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("----- Exception in InstallUtil.execTimeout() - thread t. " + e);
                    }
                }
            });

            /** Thread for draining the standard error from the invoked process */
            Thread te = new Thread(new Runnable()
            {
                public void run() {
                    String line = null;
                    try {
                        // Draining stderr on a third thread lets the caller wait only on texec
                        // instead of on either stream.
                        BufferedReader stderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        while ((line = stderr.readLine()) != null) {
                            System.out.println("----- stderr!!>> " + line);
                        }
                        stderr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("----- Exception in InstallUtil.execTimeout() - thread te. " + e);
                    }
                }
            });

            // All three threads start before the timed wait; the readers are never joined, so
            // output can still appear in the log after the method returns.
            texec.start();
            t.start();
            te.start();
            // The wait below lasts timeout_sec * 1000 ms; a timeout of 0 makes Thread.join wait
            // without limit, and a negative one makes join throw, which is reported as 666.
            System.out.println("----- wait for " + timeout_sec + " seconds");

            // wait for process to finish or time out
            texec.join(timeout_sec * 1000); // in ms

            // A still running waiter thread means the process timed out; exitValue() can only be read
            // once the process has finished.
            int rcc1 = 0;
            if (texec.isAlive()) {
                // On timeout the child is left running; it is not destroyed, and the waiter and
                // reader threads keep going with it.
                rc = -1;
            } else {
                rc = 0;
                // exitValue would throw while the child is running, so it is read only in this
                // branch, once the waiter has ended.
                rcc1 = process.exitValue();
            }

            // check RCC1 for the return code from the invoked process
            if (rcc1 != 0) {
                // Every non-zero exit value collapses to -2, so exit 1 and exit 127 give the same
                // result; a timed-out run keeps -1 because rcc1 stays 0.
                rc = -2;
            }

        } catch (Exception e) {
            // Reached when exec fails or the timed join is interrupted.
            rc = 666;
            System.out.println("----- Exception during runtime.exec(sleeptime) in InstallUtil.execTimeout - 666. " + e);
            e.printStackTrace();
        }

        System.out.println("----- InstallUtil.execTimeout returned with rc = " + rc);
        return rc;
    }

    /**
     * Escape the backslash in string: From C:\SomeFolder >> C:\\SomeFolder
     * 
     * @param str
     * @return
     */
    public String escapeBackslashes(String str) {
        StringBuffer sbuffer = new StringBuffer();
        // With returnDelims true each backslash comes back as its own token and is appended
        // doubled; every other run of text is copied unchanged.
        StringTokenizer tokenizer = new StringTokenizer(str, "\\", true);
        String value = null;

        while (tokenizer.hasMoreTokens()) {
            value = tokenizer.nextToken();

            if (value.equals("\\")) {
                sbuffer.append("\\\\");
            } else {
                sbuffer.append(value);
            }
        }

        // For example "a\b\\c" gives "a\\b\\\\c", and an empty string gives "".
        return sbuffer.toString();
    }

    /**
     * Get version of a www product (WebSphere Application Server) from its <product>.product file
     */
    protected String getVersion(String BASEDIR, String productFile) {
        final String SPLASH = File.separator;
        String prodFile = null;
        // "0" comes back when the file is missing, has no version line, or cannot be parsed.
        String version = "0"; // return default version 0 for uninstalled product

        // The separator is added only when BASEDIR lacks one, so "/opt/srv" and "/opt/srv/" both
        // give "/opt/srv/properties/version/" followed by productFile.
        if (!BASEDIR.endsWith(SPLASH)) {
            prodFile = BASEDIR + SPLASH + "properties" + SPLASH + "version" + SPLASH + productFile;
        } else {
            prodFile = BASEDIR + "properties" + SPLASH + "version" + SPLASH + productFile;
        }
        System.out.println("----- was product file name -- " + prodFile);

        File f = new File(prodFile);
        if (!f.exists()) {
            System.out.println("----- The WebShpere BASE.product file is not found. ");

        } else {

            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = in.readLine();
                // Stops at the first line whose trimmed text starts with "<version>"; line is null
                // afterwards if there is none.
                while (line != null) {
                    System.out.println("----- read line -- " + line.trim());
                    if (line.trim().startsWith("<version>")) {
                        break;
                    }
                    line = in.readLine();
                }
                if (line != null) {
                    int bg = line.indexOf(">");
                    int ed = line.lastIndexOf("<");
                    System.out.println("----- begin and end indices ----> " + bg + ", " + ed);
                    version = line.substring(bg + 1, ed);
                    System.out.println("----- The installed version is ---> " + version);
                }
            } catch (Exception e) {
                System.out.println("-----  Prerequisite:getVersion (for WebSphere): " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Trimming drops whitespace inside the tags, so "<version> 6.1 </version>" gives "6.1".
        return version.trim();
    }

    /** ------ ISM support on Solaris ------------------------ */

    protected boolean isInstalled_Solaris(String package_name) {
        boolean isInstalled = true;
        // Presence is judged only by the package's pkginfo being a regular file; its contents are
        // not read.
        File f = new File("/var/sadm/pkg/" + package_name + "/pkginfo");

        if (!f.isFile()) {
            isInstalled = false;
        }

        return (isInstalled);
    }

    /** ------ ISM support on HP-UX ------------------------ */

    protected boolean isInstalled_Hpux(String product) {
        boolean isInstalled = true;
        // As on Solaris, only the existence of the product's INDEX file in the software database
        // counts.
        File f = new File("/var/adm/sw/products/" + product + "/pfiles/INDEX");

        if (!f.isFile()) {
            isInstalled = false;
        }

        return (isInstalled);

    }

    /** ------ ISM support on Solaris ------------------------ */

    /* There are three version formats, a sample of which are listed below.
      
     VERSION=7.9.25.0
     VERSION=Version 3 Revision 0.52
     VERSION=GSK7 3.1.3
     */
    protected String getVersion_Solaris(String pkgname, int type) {
        // type selects one of the three formats above; any other value prints a message and
        // returns "". A missing pkginfo makes FileReader throw an IOException, which is printed,
        // and "" is returned.
        String ver = "";

        File f = new File("/var/sadm/pkg/" + pkgname + "/pkginfo");
        switch (type) {
        case 1: {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = "";
                String key = "VERSION=";

                // The empty-bodied loop skips lines until the first one starting with key; line is
                // null when none matches, which the check below handles.
                while ((line = in.readLine()) != null && !line.startsWith(key))
                    ;

                if (line != null && line.length() > 0) {
                    ver = line.substring(line.indexOf("=") + 1, line.lastIndexOf("."));
                    System.out.println("----- getVersion - extracted line = " + line + " -- Extracted Version = " + ver);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (ver);
        }

        case 2: {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = "";
                String key = "VERSION=";

                while ((line = in.readLine()) != null && !line.startsWith(key))
                    ;

                if (line != null && line.length() > 0) {
                    // Format 2 drops the 8-character "VERSION=" prefix, then "Version" sets ver to
                    // the next token and "Revision" appends '.' and its next token:
                    // "VERSION=Version 3 Revision 0.52" gives "3", then "3.0.52". If neither word
                    // appears, ver keeps the whole text after the prefix.
                    ver = line.substring(8, line.length());
                    String delims = " ";
                    StringTokenizer st = new StringTokenizer(ver, delims);
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();
                        if (token.equals("Version")) {
                            ver = st.nextToken();
                        } else if (token.equals("Revision")) {
                            ver += "." + st.nextToken();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (ver);
        }

        case 3: {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = "";
                String key = "VERSION=";

                while ((line = in.readLine()) != null && !line.startsWith(key))
                    ;

                if (line != null && line.length() > 0) {
                    // Format 3 keeps everything after the first '=', spaces included, so
                    // "VERSION=GSK7 3.1.3" gives "GSK7 3.1.3".
                    ver = line.substring(line.indexOf("=") + 1, line.length());
                    System.out.println("----- getVersion - extracted line = " + line + " -- Extracted Version = " + ver);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (ver);
        }

        default: {
            System.out.println("----- getVersion - the type number is not correct -- " + type);
            return (ver);
        }
        }
    }

    /** ------ ISM support on Hpux ------------------------ */
    // The INDEX file content sample
    // product
    // tag GSK
    // title IBM Global Security Kit for HP-UX
    // revision 7.0.4.24

    protected String getVersion_Hpux(String product) {

        String ver = "";
        File f = new File("/var/adm/sw/products/" + product + "/pfiles/INDEX");
        // Only the first line starting with "revision" is used; in the sample that is the
        // product's own line, ahead of any fileset revisions.
        String key = "revision";

        try {

            BufferedReader in = new BufferedReader(new FileReader(f));
            String line = "";

            while ((line = in.readLine()) != null && !line.startsWith(key))
                ;
            if (line != null && line.length() > 0) {
                ver = line.substring(key.length() + 1, line.lastIndexOf(".")).trim();
                System.out.println("----- getVersion - extracted line = " + line + " -- Extracted Version = " + ver);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (ver);
    }

    /** ------ ISM support on Solaris ------------------------ */
    protected String getBaseDir_Solaris(String package_name) {
        String removePkg = "";

        // A missing pkginfo gives "" after the IOException is printed.
        File f = new File("/var/sadm/pkg/" + package_name + "/pkginfo");
        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            String line = "";
            String key = "BASEDIR=";

            while ((line = in.readLine()) != null && !line.startsWith(key))
                ;

            if (line != null && line.length() > 0) {
                // Offset 8 is the length of "BASEDIR=", so "BASEDIR=/opt" gives "/opt"; the value
                // is not trimmed.
                removePkg = line.substring(8, line.length());
                System.out.println("----- getBaseDir - Extracted line = " + line + " -- Extracted baseDir = " + removePkg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (removePkg);
    }

    /** ------ ISM support on Hpux ------------------------ */
    // Get the installed package location in "file" structure and "screen" structure
    // The INDEX file content sample
    // product
    // tag GSK
    // title IBM Global Security Kit for HP-UX
    //
    // fileset
    // tag GSK-BASE
    // revision 7
    //
    // file
    // type f
    // acl_group bin
    // acl_owner root
    // acl_perms r
    // directory /opt/GSK/bin/common
    // file libgsk3cms.sl.1
    // fine_revision 64.0
    // mode 444
    // size 157788
    // checksum 5315
    //
    // screen
    // title IBM Global Security Kit
    protected String getBaseDir_Hpux(String product) {
        // The directory of the first file entry is preferred, and a "location" line is searched
        // for only when no "directory" line exists.
        String removePkg = "";

        File f = new File("/var/adm/sw/products/" + product + "/pfiles/INDEX");
        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            String line = "";
            String key = "directory";

            while ((line = in.readLine()) != null && !line.startsWith(key))
                ;

            if (line != null && line.length() > 0) {
                // Offset 10 skips "directory" and one separator, so the sample's "directory
                // /opt/GSK/bin/common" gives "/opt/GSK/bin/common".
                removePkg = line.substring(10, line.length()).trim();
                System.out.println("----- getBaseDir - Extracted line = " + line + " -- Extracted baseDir = " + removePkg);
                return removePkg;
            }

            String key2 = "location";
            // The first reader is already at end of file, so the file is reopened to search it
            // again from the top.
            in.close();
            in = new BufferedReader(new FileReader(f));
            while ((line = in.readLine()) != null && !line.startsWith(key2))
                ;

            if (line != null && line.length() > 0) {
                // Offset 9 skips "location" and one separator, and the result is trimmed as above.
                removePkg = line.substring(9, line.length()).trim();
                System.out.println("----- getBaseDir - Extracted line = " + line + " -- Extracted baseDir = " + removePkg);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return (removePkg);
    }

    /** ------ ISM support on Aix ------------------------ */
    protected boolean isInstalled_Aix(String package_name) {
        boolean isInstalled = false;
        System.out.println("----- isInstalled_Aix ");

        // lslpp -l lists all installed filesets, so every line of its output is scanned.
        String command = "lslpp -l";
        System.out.println("----- run command --> " + command);

        try {
            // exec(String) splits the command on whitespace; only stdout is read.
            Process p = Runtime.getRuntime().exec(command);

            String s = null;

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

            while ((s = stdInput.readLine()) != null) {
                System.out.println("----- output line - " + s);

                // A plain substring test, so a package_name of "ct.base" also matches a line
                // naming "ct.base.rte"; the first match ends the scan.
                if (s.indexOf(package_name) != -1) {
                    System.out.println("----- " + package_name + " is installed.");
                    isInstalled = true;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return (isInstalled);
    }

    /** ------ ISM support on Aix ------------------------ */
    protected String getVersion_Aix(String package_name, int opt) {
        String ver = "";
        System.out.println("----- getVersion_Aix ");
        String line = null;
        String command;

        // Only opt 1 is handled; any other value returns "".
        switch (opt) {
        case (1): {
            try {
                command = "lslpp -l";
                System.out.println("----- run command --> " + command);

                Process p = Runtime.getRuntime().exec(command);
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

                while ((line = stdInput.readLine()) != null) {
                    System.out.println("----- output line - " + line);

                    if (line.indexOf(package_name) != -1) {
                        System.out.println("----- " + package_name + " is installed.");
                        StringTokenizer st = new StringTokenizer(line, " ");
                        ver = st.nextToken();
                        System.out.println("----- token 1 (package) --> " + ver);
                        ver = st.nextToken();
                        System.out.println("----- token 2 (version) --> " + ver);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (ver);
        }

        default: {
            System.out.println("----- getVersion - the type number is not correct -- " + opt);
            return (ver);
        }
        }
    }

    /** ------ ISM support on Aix ------------------------ */
    /**
     * Sample output of lslpp -Lc ct.base.rte
     * 
     * # Lpp commitment state information for command: ct.base.rte
     * #Fileset:Current_Lvl:Acquired_Lvl:State:Type:Vendor:9360_Client:Client_Lvl
     * ct.base.rte:2.3.0.0:2.3.0.0:C:N:Concurrent Resource Manager - ct.cfg:Enabled:2.3.0.0
     * 
     * A line is only used when its third column contains commitState.
     */
    protected String getBasedir_Aix(String package_name, String commitState) {
        // "" is returned when no line qualifies or the command cannot be run.
        String baseDir = "";
        String line = null;
        String command;
        int selector = 0;
        int done = 0;
        System.out.println("----- getBasedir_Aix ");

        try {

            // package_name is appended unquoted, and exec(String) splits on whitespace, so a name
            // with spaces becomes several arguments.
            command = "lslpp -Lc " + package_name;
            System.out.println("----- run command --> " + command);

            Process p = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            while ((line = in.readLine()) != null) {
                System.out.println("----- output line - " + line);

                // Any line mentioning package_name is parsed, including the '#' header, which in
                // the sample has only two ':' fields and so yields nothing.
                if (line.indexOf(package_name) != -1) {

                    // StringTokenizer merges consecutive ':' into one delimiter, so an empty
                    // column shifts every later index down by one.
                    StringTokenizer st = new StringTokenizer(line, ":");
                    int i = 0;
                    // done stops later lines from replacing the first base directory found; the
                    // outer loop still reads the rest of the output.
                    while (st.hasMoreTokens() && (done == 0)) {

                        String token = st.nextToken();
                        System.out.println("----- current token --> " + token);

                        // Check the third column against commitState
                        if (i == 2) {
                            // A line whose third column lacks commitState is dropped; the test is
                            // a substring match, so an empty commitState accepts every line.
                            if (token.indexOf(commitState) < 0) {
                                break;
                            }
                        }

                        // The base directory is the ninth column (index 8); the sample line has
                        // eight columns, so it yields no directory and the result stays "".
                        if (i == 8) {
                            baseDir = token;
                            done = 1;
                            System.out.println("----- base directory is --> " + baseDir);
                            break;
                        } else
                            i++;
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (baseDir);
    }

    /** ------ ISM support on Aix ------------------------ */
    /**
     * Sample output of lslpp -Lc ct.base.rte
     * 
     * # Lpp commitment state information for command: ct.base.rte
     * #Fileset:Current_Lvl:Acquired_Lvl:State:Type:Vendor:9360_Client:Client_Lvl
     * ct.base.rte:2.3.0.0:2.3.0.0:C:N:Concurrent Resource Manager - ct.cfg:Enabled:2.3.0.0
     * 
     */
    protected String getBasedir_Aix(String package_name, int opt) {
        String baseDir = "";
        String line = null;
        String command;
        int done = 0;
        System.out.println("----- getBasedir_Aix ");

        // Only opt 1 is handled; other values return "".
        switch (opt) {
        case (1): {
            try {

                command = "lslpp -Lc " + package_name;
                System.out.println("----- run command --> " + command);

                Process p = Runtime.getRuntime().exec(command);
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

                while ((line = in.readLine()) != null) {
                    System.out.println("----- output line - " + line);

                    // Same column rules as the commitState overload without the third-column
                    // filter: the first matching line with at least nine ':' fields supplies the
                    // ninth.
                    if (line.indexOf(package_name) != -1) {

                        StringTokenizer st = new StringTokenizer(line, ":");
                        int i = 0;

                        while (st.hasMoreTokens() && (done == 0)) {

                            String token = st.nextToken();
                            System.out.println("----- current token --> " + token);

                            if (i == 8) {
                                baseDir = token;
                                done = 1;
                                System.out.println("----- base directory is --> " + baseDir);
                                break;
                            } else
                                i++;
                        }

                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (baseDir);
        }

        default: {
            System.out.println("----- getVersion - the type number is not correct -- " + opt);
            return (baseDir);
        }
        }
    }

    protected boolean isInstalled_Linux(String package_name) {
        boolean isInstalled = false;
        System.out.println("----- isInstalled_Linux ");

        // Only the first output line of rpm -q is read.
        String command = "rpm -q " + package_name;
        System.out.println("----- run command --> " + command);

        try {
            Process p = Runtime.getRuntime().exec(command);

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String s = stdInput.readLine();

            if (s != null) {
                System.out.println("----- output line - " + s);
                // Installed means that line names the package and lacks "not installed"; any other
                // first line, or no output at all, gives false.
                if ((s.indexOf(package_name) != -1) && (s.indexOf("not installed") == -1)) {
                    System.out.println("----- " + package_name + " is installed.");
                    isInstalled = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return (isInstalled);
    }

    protected String getVersion_Linux(String package_name, int opt) {
        String ver = "";
        System.out.println("----- getVersion_Linux ");
        String line = null;
        String command;

        switch (opt) {
        case (1): {
            try {
                command = "rpm -q " + package_name;
                System.out.println("----- run command --> " + command);

                Process p = Runtime.getRuntime().exec(command);
                BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
                // Only the first output line is parsed, so if several lines are printed only the
                // first counts.
                line = stdInput.readLine();

                System.out.println("----- output line - " + line);
                // The line is split on '-'; the last two parts are joined with '.'. For
                // example, "pkg-1.2-3" gives "1.2.3".
                if (line != null && line.indexOf("not installed") == -1) {
                    String[] parts = line.split("-");
                    // Output with fewer than three '-' parts, such as a bare name, leaves ver as
                    // "".
                    if (parts.length > 2) {
                        ver = parts[parts.length - 2] + "." + parts[parts.length - 1];
                        System.out.println("----- token 2 & 3 (version) --> " + ver);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return (ver);
        }

        default: {
            System.out.println("----- getVersion - the type number is not correct -- " + opt);
            return (ver);
        }
        }
    }

    protected String getBasedir_Linux(String package_name, int opt) {
        String baseDir = "";
        System.out.println("----- getBasedir_Linux ");
        String line = null;
        String command;
        String icons = "icons";
        int i = 0;

        switch (opt) {
        case (1): {
            try {

                // rpm -ql prints one installed file path per line.
                command = "rpm -ql " + package_name;
                System.out.println("----- run command --> " + command);

                Process p = Runtime.getRuntime().exec(command);
                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

                // The single & evaluates both sides, so readLine runs before baseDir is tested;
                // the loop ends at end of output or on the first pass after baseDir is set.
                while (((line = in.readLine()) != null) & (baseDir.equals(""))) {

                    System.out.println("----- output line - " + line);
                    int idx = line.indexOf(icons);
                    if (idx != -1) {
                        // Keeps everything before the first "icons" minus the separator in front
                        // of it: "/opt/ibm/gsk/icons/a.png" gives "/opt/ibm/gsk".
                        baseDir = line.substring(0, idx - 1);
                        System.out.println("----- base directory is --> " + baseDir);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return (baseDir);
        }

        default: {
            System.out.println("----- getVersion - the type number is not correct -- " + opt);
            return (baseDir);
        }
        }

    }

    /** ------ PF/SP methods for fix pack check ------------------------ */
    protected String getVersion_vpd(String product, String filename) {

        String ver = "";
        File f = new File(filename);
        String key = product;

        // A missing file returns "" without any read.
        if (f.exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = "";

                // The first line starting with product is used, so when one product name is a
                // prefix of another, such as "abc" and "abcd", whichever line comes first matches.
                while ((line = in.readLine()) != null && !line.startsWith(key))
                    ;
                if (line != null && line.length() > 0) {
                    // The version is the twelfth '|' field, counted from 1.
                    ver = indexToken(line, 12);

                    System.out.println("----- getVersion - extracted line = " + line + " -- Extracted Version = " + ver);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return (ver);
    }

    /** ------ PF/SP methods for fix pack check ------------------------ */
    protected String getBasedir_vpd(String product, String filename) {
        String removePkg = "";

        File f = new File(filename);
        String key = product;
        if (f.exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = "";

                while ((line = in.readLine()) != null && !line.startsWith(key))
                    ;

                if (line != null && line.length() > 0) {
                    // The base directory is the thirteenth '|' field of the same kind of line that
                    // getVersion_vpd reads.
                    removePkg = indexToken(line, 13);
                    System.out.println("----- getBasedir - extracted line = " + line + " -- Extracted Base Dir = " + removePkg);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return (removePkg);

    }

    // This method returns the token in specified index, assuming a | delimiter.
    public String indexToken(String line, int index) {
        // Fields count from 1 and consecutive '|' merge, so empty fields are not counted:
        // indexToken("a|b|c", 2) skips "a" and returns "b", and "a||c" with 2 returns "c".
        String cToken = null;
        int idx = 1;
        StringTokenizer st = new StringTokenizer(line, "|", false);

        // The loop consumes index-1 tokens; for index 1 or less it consumes none and the first
        // token is returned.
        while (st.hasMoreTokens() & idx < index) {
            cToken = st.nextToken();
            System.out.println("----- current token is -> " + cToken + "  " + idx);
            idx++;
        }
        // If the line has fewer than index fields, this call throws NoSuchElementException to the
        // caller.
        cToken = st.nextToken();

        return (cToken);
    }

    /** ------ PF/SP methods for fix pack check ------------------------ */
    protected boolean isInstalled_vpd(String product, String filename) {

        boolean installed = false;
        String ver = "";
        File f = new File(filename);
        String key = product;
        if (f.exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = in.readLine();

                // installed turns true on the first line starting with product, the same prefix
                // test as in getVersion_vpd; a missing file, or a read error before a match,
                // leaves false.
                while ((line != null) & (!installed)) {
                    if (line.startsWith(key)) {
                        installed = true;
                    } else {
                        line = in.readLine();
                    }
                }
                if (installed) {
                    System.out.println("----- Product installed");
                    installed = true;

                } else {
                    installed = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return installed;

    }

    /** ------ WAS Dependency methods for fix pack check ------------------------ */

    // Look at /usr/bin/jitk.db file to figure out if WAS 4 is installed
    // The presence of a "WASserver 4" entry will determine if was 4 is installed.
    protected boolean isWas4Installed_Linux() {
        boolean installed = false;
        File f = new File("/usr/bin/jitk.db");
        // Matched anywhere in a line, so "WASserver 40" counts too.
        String key = "WASserver 4";

        // A missing file means not installed.
        if (f.exists()) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(f));
                String line = in.readLine();

                while ((line != null) & (!installed)) {
                    if (line.indexOf(key) >= 0) {
                        installed = true;
                    } else {
                        line = in.readLine();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return installed;
    }

    protected boolean isBackLevel(String instVersion, String reqVersion) {
        // Returns true only when instVersion is lower than reqVersion; rc stays 2 (unknown) until
        // a token decides, then 1 means back level and 0 equal or higher.
        int rc = 2; // initialize to unknown

        System.out.println("-----  instVersion ---> " + instVersion + "  --- reqVersion ---> " + reqVersion);
        // Identical strings return early, before any token is parsed.
        if (instVersion.equals(reqVersion))
            return false;

        StringTokenizer instVersionSt = new StringTokenizer(instVersion, ".");
        StringTokenizer reqVersionSt = new StringTokenizer(reqVersion, ".");

        // Tokens in this loop should always be available from req version
        while (reqVersionSt.hasMoreTokens()) {
            // Tokens must be decimal integers; a token like "1a" makes parseInt throw
            // NumberFormatException to the caller.
            int reqVal = Integer.parseInt(reqVersionSt.nextToken());
            System.out.println("-----  reqVal = " + reqVal);

            if (!instVersionSt.hasMoreTokens()) { // nothing more in inst version
                if (reqVal > 0) {
                    System.out.println("----- +++ more non-zero req digits than inst digits, back level is true  ");
                    rc = 1;
                } else {
                    rc = 0;
                }
                break;
            }

            int instVal = Integer.parseInt(instVersionSt.nextToken());
            System.out.println("-----  isntVal = " + instVal);

            // The first differing token decides, numerically: inst "5.10" against req "5.9" gives
            // 0 because 9 is less than 10.
            if (reqVal > instVal) {
                rc = 1;
                break;
            } else if (reqVal < instVal) {
                rc = 0;
                break;
            }
        }

        // if inst version still has tokens and the result is unknown, assume the level is equal or higher
        if (instVersionSt.hasMoreTokens() && rc == 2) {
            System.out
                    .println("----- +++ installed version has more digits than required version, assuming the level is equal or higher.");
            rc = 0;
        }

        // rc can still be 2 when both run out together without the strings being equal, for
        // example inst "5.01" against req "5.1"; that also returns false.
        if (rc == 1) // back level
            return true;
        else
            // equal or higher level
            return false;
    }

    /**
     * Start WebSpheres with the startWas tool.
     * 
     * @param server Name of the avanacedAdmin server
     * @param WASHome The WebShpere home dirctory
     * @param WASCell Name of the avanacedAdmin cell
     * @param userId User id for authentication
     * @param password Password for authentication
     * @return int Returned integer fall in three cases: 0 - OK -1 - Timeout -2 - Error
     */
    protected int startWas(String server, String WASHome, String WASCell, String userId, String password) {

        final String SPLASH = File.separator;
        String script = "";
        int ret = 0;

        // On Windows the script runs through cmd.exe /c with a lone quote argument on each side of
        // it and gets 20 minutes; elsewhere it runs through sh and gets 10 minutes.
        if ((System.getProperty("os.name")).startsWith("Windows")) {
            script = WASHome + SPLASH + "bin" + SPLASH + "startWas.cmd";
            String args[] = new String[7];
            args[0] = "cmd.exe";
            args[1] = "/c";
            args[2] = "\"";
            args[3] = script;
            // userId and password reach the script as plain arguments; execTimeout logs only
            // args[0], so they stay out of its log.
            args[4] = userId;
            args[5] = password;
            args[6] = "\"";

            ret = execTimeout(args, 20 * 60);

        } else { // SPLASH == "/"
            script = WASHome + SPLASH + "bin" + SPLASH + "startWas.sh";
            String args[] = new String[4];
            args[0] = "sh";
            args[1] = script;
            args[2] = userId;
            args[3] = password;

            ret = execTimeout(args, 10 * 60);
        }

        // The result is execTimeout's code: 0, -1 on timeout, -2 on a non-zero exit, or 666 when
        // the launch fails.
        return ret;
    }

    /**
     * Start WebSpheres with the startWas tool.
     * 
     * @param server Name of the avanacedAdmin server
     * @param WASHome The WebShpere home dirctory
     * @param WASCell Name of the avanacedAdmin cell
     * @return int Returned integer fall in three cases: 0 - OK -1 - Timeout -2 - Error
     */
    protected int startWas(String server, String WASHome, String WASCell) {

        final String SPLASH = File.separator;
        String script = "";
        int ret = 0;

        // Same command layout and timeouts as the startWas overload that takes credentials, with
        // no user id or password.
        if ((System.getProperty("os.name")).startsWith("Windows")) {
            script = WASHome + SPLASH + "bin" + SPLASH + "startWas.cmd";
            String args[] = new String[5];
            args[0] = "cmd.exe";
            args[1] = "/c";
            args[2] = "\"";
            args[3] = script;
            args[4] = "\"";

            ret = execTimeout(args, 20 * 60);

        } else { // SPLASH == "/"
            script = WASHome + SPLASH + "bin" + SPLASH + "startWas.sh";
            String args[] = new String[2];
            args[0] = "sh";
            args[1] = script;

            ret = execTimeout(args, 10 * 60);
        }

        // Same result codes as above, including 666.
        return ret;
    }

    /**
     * Stop WebSpheres with the stopWas tool.
     * 
     * @param server Name of the avanacedAdmin server
     * @param WASHome The WebShpere home dirctory
     * @param WASCell Name of the avanacedAdmin cell
     * @param userId User id for authentication
     * @param password Password for authentication
     * @return int Returned integer fall in three cases: 0 - OK -1 - Timeout -2 - Error
     */
    protected int stopWas(String server, String WASHome, String WASCell, String userId, String password) {

        final String SPLASH = File.separator;
        String script = "";
        int ret = 0;

        // Mirrors startWas but runs stopWas.cmd or stopWas.sh, with the same timeouts.
        if ((System.getProperty("os.name")).startsWith("Windows")) {
            script = WASHome + SPLASH + "bin" + SPLASH + "stopWas.cmd";
            String args[] = new String[7];
            args[0] = "cmd.exe";
            args[1] = "/c";
            args[2] = "\"";
            args[3] = script;
            args[4] = userId;
            args[5] = password;
            args[6] = "\"";

            ret = execTimeout(args, 20 * 60);

        } else { // SPLASH == "/"
            script = WASHome + SPLASH + "bin" + SPLASH + "stopWas.sh";
            String args[] = new String[4];
            args[0] = "sh";
            args[1] = script;
            args[2] = userId;
            args[3] = password;

            ret = execTimeout(args, 10 * 60);
        }

        // Same four result codes as startWas.
        return ret;
    }

    // /////////////////////////////////
    // Resource Bundle stuff

    protected ResourceBundle getResBundle(String language) {

        Locale locale = null;
        ResourceBundle resBundle = null;
        String versioningBundle = null;

        // A null or empty language falls back to Locale.US; otherwise a language-only locale with
        // no country is used.
        if (language == null || language.equals("")) {
            locale = Locale.US;
        } else {
            locale = new Locale(language, "");
        }

        // locale is never null here, and a Locale never equals a String, so the locale-specific
        // getBundle call is the one that runs.
        if (locale == null || locale.equals("")) {
            resBundle = ResourceBundle.getBundle("com.ibm.I10N.InstallMessages");
        } else {
            // getBundle falls back through less specific bundles and throws
            // MissingResourceException if no InstallMessages bundle exists at all.
            resBundle = ResourceBundle.getBundle("com.ibm.I10N.InstallMessages", locale);
        }

        return resBundle;

    }

    public String getMessage(ResourceBundle prop, String key, Object[] args) {
        String str;

        try {
            // A null or empty key is returned as is.
            if ((key == null) || (key.length() == 0))
                str = key;
            else {
                str = prop.getString(key);
                System.out.println("***** in InstallUtil.getMessage, string value is : " + str);
                // Without args the stored text comes back untouched, so braces and quotes in it
                // are not interpreted.
                if (args == null)
                    return str;

                // With args, MessageFormat fills {0}, {1} and so on: "Installing {0}" with {"pkg"}
                // gives "Installing pkg"; single quotes in the stored text act as escapes here.
                return MessageFormat.format(str, args);
            }
        } catch (MissingResourceException mre) {
            // A missing key yields the key itself, so the caller gets text back instead of an
            // exception.
            return mre.getKey().toString();
        }

        return str;
    }

    /** ---------------------- Auxiliary methods for string and message displayer -------------------- */

    /**
     * Compare two version strings split at the delimiter characters given in delimits.
     * 
     * Returns 0 if both are equal, a positive value if srcVersion is higher and a negative value if it is lower.
     */
    public static int compare(String srcVersion, String tarVersion, String delimits) {
        System.out.println("InstallUtil.compare(): srcVersion=" + srcVersion + ", targetVersion=" + tarVersion);
        StringTokenizer srcTokenizer = new StringTokenizer(srcVersion, delimits);
        StringTokenizer tarTokenizer = new StringTokenizer(tarVersion, delimits);

        // The shorter version is padded with "0" tokens, so "1.0" and "1" compare equal.
        while (srcTokenizer.hasMoreTokens() || tarTokenizer.hasMoreTokens()) {
            String srcToken = "0";
            String tarToken = "0";
            if (srcTokenizer.hasMoreTokens()) {
                srcToken = srcTokenizer.nextToken();
            }
            if (tarTokenizer.hasMoreTokens()) {
                tarToken = tarTokenizer.nextToken();
            }

            // Integer tokens compare numerically and the difference is returned: "1.10" against
            // "1.9" gives 1. Otherwise String.compareTo decides, so "1.a" against "1.b" gives -1,
            // and a number outside int range falls back to text order, making "10000000000" lower
            // than "9".
            if (isInteger(srcToken) && isInteger(tarToken)) {
                int srcInt = Integer.valueOf(srcToken).intValue();
                int tarInt = Integer.valueOf(tarToken).intValue();
                if (srcInt != tarInt) {
                    return srcInt - tarInt;
                }
            } else {
                if (srcToken.compareTo(tarToken) != 0)
                    return srcToken.compareTo(tarToken);
            }
        }

        return 0;
    }

    /**
     * True for anything Integer.valueOf accepts, including a signed value such as "-3"; null and
     * empty strings give false.
     */
    private static boolean isInteger(String token) {
        try {
            int result = Integer.valueOf(token).intValue();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String[] toStringArray(String srcArray, String delimits) {
        Vector stringAry = new Vector(5);
        // Each token is trimmed; empty fields vanish because the tokenizer merges delimiters, but
        // a blank field survives as "": "a, ,b" with "," gives {"a", "", "b"}, while "a,,b" gives
        // {"a", "b"}.
        StringTokenizer token = new StringTokenizer(srcArray, delimits);
        while (token.hasMoreTokens()) {
            stringAry.add(token.nextToken().trim());
        }

        return (String[]) stringAry.toArray(new String[stringAry.size()]);
    }

    /** prompt message pop up dialog */
    public static void promptMessage(Component comp, Object message) {
        // Silent mode prints the message with a "---- " prefix and shows nothing.
        if (isSilent) {
            System.out.println("---- " + message);
        } else {
            // createDialog returns a modal dialog titled "Message", so show() blocks the caller
            // until the dialog is dismissed.
            final JDialog dialog = new JOptionPane(message).createDialog(comp, "Message");

            // Bringing the dialog to the front each time it is activated keeps it above other
            // windows when it regains focus.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowActivated(WindowEvent we) {
                    dialog.toFront();
                }
            });
            dialog.show();
        }
    }

    public static void setSilent(boolean isSilent) {
        // The flag is static, so it applies to every caller of promptMessage in the JVM.
        InstallUtil.isSilent = isSilent;
    }

} // end of InstallUtil class
