package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.CTypeObject;
import com.ibm.jvm.dump.format.Dumpviewer;
import com.ibm.jvm.dump.format.DvAddress;
import com.ibm.jvm.dump.format.DvAddressException;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvDump;
import com.ibm.jvm.dump.format.DvEnvData;
import com.ibm.jvm.dump.format.DvLoaded;
import com.ibm.jvm.dump.format.DvModule;
import com.ibm.jvm.dump.format.DvNativeFrame;
import com.ibm.jvm.dump.format.DvProcess;
import com.ibm.jvm.dump.format.DvThread;
import com.ibm.jvm.dump.format.DvUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *  DvJavacoreSov.java - plugin to support the production of Javacore files
 *  only supported for SOV dump.
 */
public class DvJavacoreSov extends DvJavacorePlugin {

    private static DvThread myThread = null;
    private static boolean verbose = false;
    private static boolean DEBUG = false;
    private static boolean staticsInitialised = false;
    private static CTypeObject ee = null; // execenv
    private static CTypeObject jvm = null; // JShared
    private static SovTraceObject traceData = null; // DgGlobal
    private static CTypeObject xeData = null; // XeData
    private static CTypeObject stData = null; // STGlobal
    private static DvJavacoreSov selfRef;
    private static int ptrLength = 4;

    /** The list of syntax that this class uses */
    private static String[] commandsSupported = {
    };

    /** The list of suffixes that this class supports. **/
    private static String[] mySuffixes = {
            "sov"};

    private static final int TRUE = 1;
    private static final int FALSE = 0;

    // Bit value for trace segment flags
    private static final long DG_TRC_BUFFER_ACTIVE = 0x80000000L;

    public DvJavacoreSov() {
        // The statics are shared by every instance, and each construction overwrites them.
        this.selfRef = this;
        this.ptrLength = DvUtils.pointerLength();
    }

    public String[] getSuffixes() {
        return this.mySuffixes;
    }

    public String pluginName() {
        return "General plugin supporting Javacore commands (for sov)";
    }

    public String[] getSyntax() {
        return this.commandsSupported;
    }

    public String[] guiPopupSyntax() {
        // no popup support
        return null;
    }

    /**
     *  newSection() put a marker in the Vector for a new section.
     */
    protected static void newSection(String headerString) {

        // This code should be executed only once in this class
        if (!staticsInitialised) {
            // Runs once at most, on the first section. Sections that call the superclass
            // newSection directly depend on an earlier section having run this.
            initStatics();
        }

        // Delegate to the superclass
        DvJavacorePlugin.newSection(headerString);
    }

    /**
     *  doTITLESection()
     */
    public static void doTITLESection() {

        try {
            newSection("TITLE");

            String signalName = null;
            try {
                int signalNumber = readAnInt(traceData
                        .getField("signalNumber"));
                signalName = "signal " + signalNumber + " received";
                // A zero signal number means no signal was recorded, so it is reported as
                // unavailable instead of "signal 0".
                if (0 == signalNumber) {
                    signalName = "signal received not available in dump";
                }
            } catch (Exception e) {
                // field not readable from the dump
                signalName = "signal received not available in dump";
            }

            printWithTag("1TISIGINFO", signalName);

            // Retrieve the signal time for a Date string
            String signalTime = null;
            try {
                signalTime = getCStringFromPtr(traceData
                        .getField("signalTime"));
                // An empty string from the pointer is treated as unavailable.
                if (signalTime.equals("")) {
                    signalTime = "<not available in dump>";
                }
            } catch (Exception e) {
                // field not readable from the dump
                signalTime = "<not available in dump>";
            }

            // date time line"
            printWithTag("1TIDATETIME", "Date:                 " + signalTime);
            printWithTag("1TIFILENAME", "Javacore filename:    "
                    + "<simulated javadump>");

        } catch (Exception e) {

            outputAdd("*** Unexpected exception received in doTITLESection ");
            outputAdd("    " + e.getMessage());
            outputFlush();
            e.printStackTrace();
        }

        // Force any collected output through to the GUI
        outputFlush();
    }

    /**
     *  doXHPISection()
     */
    public static void doXHPISection() {

        newSection("XHPI");

        DvLoaded libs = null;
        DvModule[] mod = null;

        // blank line
        printWithTag("NULL", " ");

        // ---------------------------------------------------
        // Retrieve and dump the environment variables
        // ---------------------------------------------------
        printWithTag("2HXENVVARS", "Environment Variables");
        printWithTag("NULL", "---------------------");

        // OK. So now lets dump out the environment variables
        String envVars[] = null;
        envVars = getEnvVarsFromDump();

        if (null == envVars) {
            printWithTag("3HXNOENVVARS",
                    "UNSUPPORTED: No environment variables in this dump");

        } else if (-1 != envVars[0].indexOf("No loaded information for this process")) {

            printWithTag("3HXNOENVVARS",
                    "UNSUPPORTED: No environment variables in this dump");
        } else {

            for (int i = 0; i < envVars.length; i++) {
                printWithTag("3HXENVVAR", envVars[i]);
            }
        }

        // blank line
        printWithTag("NULL", " ");

        // ---------------------------------------------------
        // Retrieve and dump Loaded Libraries
        // ---------------------------------------------------
        printWithTag("1XHLOADEDLIBS", "Loaded Libraries (sizes in bytes)");
        printWithTag("NULL", "----------------");

        // Walk all processes rather than just the current one.
        boolean unsupportedLoaded = false;
        DvProcess[] processes = as.getProcesses();

        // for each process
        for (int i = 0; i < processes.length; i++) {
            try {
                // Reset per process so one unsupported process does not mark the others.
                unsupportedLoaded = false;
                try {
                    libs = processes[i].getLoaded();

                } catch (Error err) {
                    // DvProcess.getLoaded not supported for this dump type
                    unsupportedLoaded = true;
                }

                // Lets see if getLoaded() is unsupported
                if (unsupportedLoaded) {
                    printWithTag("2XHNOLIBS",
                            "UNSUPPORTED: Unsupported function DvProcess.getLoaded()");

                } else if (null == libs) {
                    // No Loaded information for this process either we don't know a
                    // process object or the process object doesn't have the info.
                    printWithTag("2XHNOLIBS",
                            "No loaded information for process "
                                    + processes[i].id());

                } else {
                    // obtain the modules
                    mod = libs.getModules();

                    for (int lib = 0; lib < mod.length; lib++) {
                        // Print library name, truncated at any illegal character
                        printWithTag("2XHLIBNAME",
                                truncateAtIllegalChar(mod[lib].name()));

                        // A zero module size means the size is unknown
                        if (mod[lib].moduleSize == 0) {
                            printWithTag("3XHNOLIBINFO",
                                    "    filesize    : unknown");

                        } else {
                            printWithTag("3XHLIBSIZE", "    filesize    : "
                                    + mod[lib].size());
                        }

                        // Always print start address as long as we have the library name.
                        printWithTag("3XHLIBSTART", "    start addr  : 0x"
                                + Long.toHexString(mod[lib].address()
                                        .getAddressAsLong()));

                    } // end of for (int lib = 0 ; ...
                } // end of else ...
            } catch (Exception e) {
                output.add("*** Error: Unexpected exception in doXHPISection()");
                outputFlush();
                e.printStackTrace();

            } // end of catch (Exception e)

        } // for (int i =0...

        // blank line
        printWithTag("NULL", " ");

        // force output
        outputFlush();
    }

    /**
     *  doCISection()
     */
    public static void doCISection() {
        String versionInfo = null;
        String homeDirString = null;
        String dllDirString = null;
        String classpathInfo = null;
        String commandline = null;

        // Calls the superclass directly, so this section does not go through initStatics(). It
        // relies on an earlier section having set jvm.
        DvJavacorePlugin.newSection("CI");

        DvEnvData envdata = null;

        DvDump theDump = DvConsole.theDump;

        // Retrieve the current process object
        String errorString = "UNSUPPORTED: Unsupported function DvAddressSpace.getCurrentProcess()";
        DvProcess currentProcess = null;
        try {
            currentProcess = as.getCurrentProcess();
        } catch (Error err) {
            printWithTag("NULL", errorString);
            // carry on so other useful output is displayed
            outputFlush();
        }

        try {
            if (null != currentProcess) {
                envdata = currentProcess.getEnvData();
            }

            String envVars[] = getEnvVarsFromDump();

            // Java version is in the the field 'fullVersion' (char *)
            // or alternatively from the DvEnvData version field
            CTypeObject verObject = jvm.getField("fullVersion");

            try {
                // version is in the the field 'fullVersion' (char *)
                versionInfo = getCStringFromPtr(verObject);

            } catch (DvAddressException e) {
                // couldn't follow the pointer. Any other guesses?
                versionInfo = "<version not available>";

                // The env data version is only a fallback when the fullVersion pointer cannot be
                // followed.
                if (null != envdata) {
                    versionInfo = envdata.javaVersion().trim();
                    if (null == versionInfo || versionInfo.equals("")) {
                        // still no luck
                        versionInfo = "<version not available>";
                    }
                }
            }

            // Print the java version line
            printWithTag("1CIJAVAVERSION", versionInfo);

            // Are we running as standalone, master or worker ?
            // Obtained from the jvm field 'mode'
            String jvmMode = "";
            int JVMMODE_STANDALONE = 0;
            int JVMMODE_MASTER = 1;
            int JVMMODE_WORKER = 2;
            // A mode outside 0 to 2 leaves jvmMode empty, giving "Running as a  JVM".
            int modeVal = readAnInt(jvm.getField("mode"));

            // Decode the field jvm_mode
            if (modeVal == JVMMODE_STANDALONE) {
                jvmMode = "standalone";

            } else if (modeVal == JVMMODE_MASTER) {
                jvmMode = "master";

            } else if (modeVal == JVMMODE_WORKER) {
                jvmMode = "worker";
            }

            // Construct the line thats goes
            // "1CIRUNNINGAS        Running as a standalone JVM "
            printWithTag("1CIRUNNINGAS", "Running as a " + jvmMode + " JVM");

            // Command line is in the environment variable 'IBM_JAVA_COMMAND_LINE'
            // So lets get the all the environment variables and look at each for one
            // that starts with "IBM_JAVA_COMMAND_LINE="
            if (null == currentProcess) {

                // Can't retrieve the command line info
                printWithTag("NULL",
                        "UNSUPPORTED: Unable to display Java commandline");

            } else {
                // Process is available
                if (null != envVars) {
                    commandline = null;
                    // for each environment variable in envVars[]
                    for (int env = 0; env < envVars.length; env++) {
                        // does it start with the target string ?
                        if (envVars[env].startsWith("IBM_JAVA_COMMAND_LINE=")) {
                            // 22 is the length of "IBM_JAVA_COMMAND_LINE=", so only the value
                            // after the equals sign is kept. If several variables match, the last
                            // one wins.
                            commandline = envVars[env].substring(22);
                        }
                    }
                    if (commandline != null) {
                        printWithTag("1CICMDLINE", commandline);
                    } else {
                        // can't find the targeted environment variable
                        printWithTag("1CICMDLINE", "<not present in dump>");
                    }

                } else {
                    // no environment variables available
                    printWithTag("1CICMDLINE", "<not supported in dump>");

                }

            } // endelse of else for if (null == currentProcess)

            // Java Home dir can be found in envData in element "java directory"
            if ((null == currentProcess) || (null == envdata)) {

                // Can't retrieve the JAVA HOME info
                errorString = "UNSUPPORTED: Unable to display Java Home";
                printWithTag("NULL", errorString);

            } else {
                // envdata is available
                homeDirString = envdata.javaHomeDir().trim();
                outputFlush();

                // A value starting with "<<<<" or equal to "Not available" is treated as absent. A
                // null return would throw at trim() before this test.
                if (null == homeDirString || homeDirString.startsWith("<<<<")
                        || homeDirString.equals("Not available")) {
                    // Can't find Java Home Directory info
                    printWithTag("1CIJAVAHOMEDIR",
                            "Java Home Dir:   <not present in dump>");

                } else {
                    printWithTag("1CIJAVAHOMEDIR", "Java Home Dir:   "
                            + homeDirString);
                }
            } // endif ((null == currentProcess) || ...

            // Java DLL directory can be found in envData in element "DLL directory"
            if ((null == currentProcess) || (null == envdata)) {

                // Can't retrieve the Java DLL directory info
                printWithTag("1CIJAVADLLDIR",
                        "UNSUPPORTED: Unable to display Java DLL directory");

            } else {
                // envdata is available
                dllDirString = envdata.javaDllDir().trim();

                if (null == dllDirString || dllDirString.startsWith("<<<<")
                        || dllDirString.equals("Not available")) {
                    // Can't find Java DLL directory info
                    printWithTag("1CIJAVADLLDIR",
                            "Java DLL Dir:    <not present in dump>");

                } else {
                    printWithTag("1CIJAVADLLDIR", "Java DLL Dir:    "
                            + dllDirString);
                }
            } // endelse of else for the Java DLL directory

            // TODO: work out where to find the Sys Classpath
            printWithTag("1CISYSCP", "Sys Classpath:   <not yet available>");

            // Java User classpath can be found in envData in element "classpath"
            if ((null == currentProcess) || (null == envdata)) {

                // Can't retrieve the JAVA User Classpath
                errorString = "UNSUPPORTED: Unable to display User Classpath";
                printWithTag("1CIUSRCP", errorString);

            } else {
                // envdata is available
                classpathInfo = envdata.classpath().trim();

                if (null == classpathInfo || classpathInfo.startsWith("<<<<")
                        || classpathInfo.equals("Not available")) {
                    // Can't find Java user classpath info
                    printWithTag("1CIUSRCP",
                            "User Classpath:  <not present in dump>");

                } else {
                    printWithTag("1CIUSRCP", "User Classpath:  "
                            + classpathInfo);
                }
            } // endelse of else for the Java User classpath info

            // TODO: work out where to find the User args dump info
            printWithTag("1CIUSERARGS", "UserArgs:");
            printWithTag("2CIUSERARG", "          <not yet available>");

            // blank line
            printWithTag("NULL", "");

            // TODO: work out where to find the JVM monitoring interface info
            printWithTag("1CIJVMMI", "JVM Monitoring Interface (JVMMI)");
            printWithTag("NULL", "------------------------");
            printWithTag("NULL", "<not yet available>");

            // blank line
            printWithTag("NULL", "");

            // force output
            outputFlush();

        }

        catch (Exception e) {
            // report problem
            outputAdd("*** Error: unexpected exception received in doCISection");
            outputFlush();
            e.printStackTrace();

        } // enclosing catch
    } // end of public void doCISection()

    /**
     *     doDCSection()
     */
    public static void doDCSection() {
        int headerLength = 0;

        DvDump theDump = DvConsole.theDump;

        newSection("DC");

        CTypeObject dcData = jvm.getField("facade.dc");
        CTypeObject dcHeader = dcData.getField("header");
        CTypeObject dcHeaderLen = dcHeader.getField("length");

        boolean sixtyfourBit = DvUtils.is64BitSystem(theDump.getArchitecture());
        int ptlen = 4;
        if (sixtyfourBit) {
            ptlen = 8;
        }

        // The header length gives the size in bytes of the DC block
        long dcDataPAaddr = dcData.getAddr();
        headerLength = readAnInt(dcHeaderLen);

        try {

            // The last pointer in the DC block points to the JvmDataHeader
            long headerAddr = as.readPointer(as.createAddress(dcDataPAaddr
                    + headerLength - ptlen)).getAddressAsLong();

            // Obtain the JvmDataHeader struct
            CTypeObject theHeader = new CTypeObject("JvmDataHeader",
                    as.createAddress(headerAddr), as);

            // get the contents of the specified fields
            CTypeObject theFieldEyeCatcher = theHeader.getField("eyecatcher");
            CTypeObject theFieldHeaderLength = theHeader.getField("length");
            CTypeObject theFieldVersion = theHeader.getField("version");
            CTypeObject theFieldModification = theHeader
                    .getField("modification");

            // obtain values from the CTypeObjects
            String headerEyeCatcher = theFieldEyeCatcher.getString(
                    "US-ASCII", 4);
            int headerLen = (int) theFieldHeaderLength.getValue();
            int headerVer = (int) theFieldVersion.getValue();
            int headerMod = (int) theFieldModification.getValue();

            // The required output is as follows
            //              01234567890123456789012345678901234567890
            // 1DCHEADEREYE   Header eye catcher  DATA
            // 1DCHEADERLEN   Header length       216
            // 1DCHEADERVER   Header version      1
            // 1DCHEADERMOD   Header modification 1
            printWithTag("1DCHEADEREYE", "Header eye catcher  "
                    + headerEyeCatcher);

            // The required output is as follows
            //              01234567890123456789012345678901234567890
            // 1DCHEADERLEN   Header length       216
            printWithTag("1DCHEADERLEN", "Header length       " + headerLen);

            // The required output is as follows
            //              01234567890123456789012345678901234567890
            // 1DCHEADERVER   Header version      1
            printWithTag("1DCHEADERVER", "Header version      " + headerVer);

            // The required output is as follows
            //              01234567890123456789012345678901234567890
            // 1DCHEADERMOD   Header modification 1
            printWithTag("1DCHEADERMOD", "Header modification " + headerMod);

            printWithTag("1DCINTERFACE", "<not yet available>");
            printWithTag("1DCARRAYINFO", "<not yet available>");

        } catch (Exception e) {
            // Force all the data out to the GUI
            outputFlush();
            System.out
                    .println("*** Unxpected Exception in doDCSection()");
            e.printStackTrace();

        } // enclosing catch

        // Force all the data out to the GUI
        outputFlush();

    } // end of public static void doDCSection()

    /**
     *  doDGSection()
     */
    public static void doDGSection() {
        CTypeObject dgData = null;

        newSection("DG");

        boolean checkVerbose = verbose;

        int traceOn = FALSE;

        try {
            // Trace information

            // Write trace enabled information ()
            String traceBoolean = boolFieldToString(traceData
                    .getField("traceEnabled"), "Yes", "No");

            // Write trace enabled.
            printWithTag("1DGTRCENABLED", "Trace Enabled: " + traceBoolean);

            if (traceBoolean.equals("Yes")) {
                traceOn = TRUE;
            }

            // write trace activated
            traceBoolean = boolFieldToString(
                    traceData.getField("traceActive"), "Trace activated",
                    "[Trace NOT activated]");
            // The false-case strings are wrapped in "[", so a missing "[" means the flag is set.
            // The line prints when the flag is set or when verbose is on.
            if ((traceBoolean.indexOf("[") == -1) || (checkVerbose)) {
                printWithTag("2DGTRCACTIVATE", "  " + traceBoolean);
            }

            // Trace type (Internal or External) independent of trace state.
            if (traceBoolean.indexOf("[") == -1) {
                // An activated trace also counts as trace on, even when traceEnabled read "No".
                traceOn = TRUE;
            }

            // Trace terminated
            traceBoolean = boolFieldToString(traceData
                    .getField("traceTerminate"), "Trace terminated",
                    "[Trace NOT terminated]");
            if ((traceBoolean.indexOf("[") == -1) || (checkVerbose)) {
                printWithTag("2DGTRCTERMINATE", "  " + traceBoolean);
            }

            // Write out suspend flags.
            int suspendVal = readAnInt(traceData.getField("traceSuspend"));

            // -1 is treated as a failed read rather than a real flag value.
            if (-1 == suspendVal) {
                // bad stuff returned, so complain
                printWithTag("2DGTRCSUSPEND",
                        "  ***Error reading Trace suspend flags***");

            } else if (0 != suspendVal) {
                // non-zero value
                printWithTag("2DGTRCSUSPEND", "  Trace suspend flags:0x"
                        + Long.toHexString(suspendVal));

            } else if (checkVerbose) {
                printWithTag("2DGTRCSUSPEND", "  [Trace suspend flags: ZERO]");
            }

            // Initialization traced
            traceBoolean = boolFieldToString(traceData
                    .getField("traceInitSpec"), "Initialization traced",
                    "[Initialization NOT traced]");
            if ((traceBoolean.indexOf("[") == -1) || (checkVerbose)) {
                printWithTag("2DGTRCJVMINIT", "  " + traceBoolean);
            }

            // Trace type (Internal or external
            if ((traceOn != FALSE) || checkVerbose) {
                traceBoolean = boolFieldToString(traceData
                        .getField("externalTrace"), "Ex", "In");
                printWithTag("2DGTRCTYPE", "  " + "Trace: " + traceBoolean
                        + "ternal");
            }

            // Trace filename, if available.
            if (getCStringFromPtr(traceData.getField("traceFilename")) != null) {
                // attempt worked
                printWithTag("2DGTRCFILE", "  Filename: "
                        + getCStringFromPtr(traceData.getField("traceFilename")));

            } else if (checkVerbose) {
                // verbose and retrieve was Null
                printWithTag("2DGTRCFILE", "  [Filename: null]");

            }

            // Number of lost trace records
            int nNum = readAnInt(traceData.getField("lostRecords"));

            if (nNum != 0) {
                // non zero value
                printWithTag("2DGTRCLOST", "  Number of lost trace records: "
                        + nNum);

            } else if (checkVerbose) {
                // verbose and value was zero
                printWithTag("2DGTRCLOST", "  [Number of lost trace records: 0]");
            }

            // Maximum file size
            nNum = readAnInt(traceData.getField("traceWrap"));
            if (nNum != 0) {
                // non zero value
                printWithTag("2DGTRCFILEWRAP", "  Maximum file size: " + nNum);

            } else if (checkVerbose) {
                // verbose and value was zero
                printWithTag("2DGTRCFILEWRAP", "  [Maximum file size: 0]");
            }

            // Number of trace generations etc.
            String strAlphaNum = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
            String strVal = "";

            nNum = readAnInt(traceData.getField("traceGenerations"));

            int nextGenNum = readAnInt(traceData.getField("nextGeneration"));
            // nextGeneration indexes strAlphaNum, so a value of 10 prints "A". A value below 0 or
            // above 35 makes substring throw, and the enclosing catch then abandons the rest of
            // the DG section.
            String nextGen = strAlphaNum.substring(nextGenNum, nextGenNum + 1);
            if (nNum != 0) {
                // non zero value
                printWithTag("2DGTRCGENERATE",
                        "  Number of trace generations: " + nNum);
                printWithTag("2DGTRCNEXTGEN", "  Next trace generation: "
                        + nextGen);

            } else if (checkVerbose) {
                // verbose and value was zero
                printWithTag("2DGTRCGENERATE",
                        "  [Number of trace generations: 0]");
                printWithTag("2DGTRCNEXTGEN", "  [Next trace generation: "
                        + nextGen + "]");
            }

            // Property filename
            if (getCStringFromPtr(traceData
                    .getField(traceData.tracePropFileSpec)) != null) {
                // Retrieved address is non null
                strVal = getCStringFromPtr(traceData
                        .getField(traceData.tracePropFileSpec));
                printWithTag("2DGTRCPROPS", "  Property filename: " + strVal);

            } else if (checkVerbose) {
                // retrieved address is null and verbose is on, therefore
                // lets choose to print an item
                printWithTag("2DGTRCPROPS", "  [Property filename: null]");
            }

            // Buffer specification, if specified.
            if (readPtrAsLong(traceData.getField("traceBufferSpec")) != 0) {
                // Retrieved address is non null
                strVal = getCStringFromPtr(traceData
                        .getField("traceBufferSpec"));
                printWithTag("2DGTRCBUFFERS", "  Buffer specification: "
                        + strVal);

            } else if (checkVerbose) {
                // retrieved address is null and verbose is on, therefore
                // lets choose to print an item
                printWithTag("2DGTRCBUFFERS", "  [Buffer specification: null]");
            }

            // Count buffers
            dgData = traceData.getField("traceGlobal");

            // A null head pointer means no trace buffers were allocated.
            if (readPtrAsLong(dgData) != 0) {
                // non null value, so walk the list of buffers
                int nNumBufs = 0;
                int nNumInusBufs = 0;

                // Walks the globalNext chain until a null pointer. Every buffer is counted, and
                // only those with the active bit set count as in use.
                while (readPtrAsLong(dgData) != 0) {
                    // allocated list count
                    nNumBufs++;

                    // ptr.cachep->flags
                    long lFlagsVal = readAnInt(dgData.deReference().getField(
                            "flags"));

                    if ((lFlagsVal & DG_TRC_BUFFER_ACTIVE) != 0) {
                        // Buffer active so lets up the trace segment count
                        nNumInusBufs++;
                    }

                    // get next allocated segment
                    dgData = dgData.deReference().getField("globalNext");
                }

                printWithTag("2DGTRCBUFALLOC", "  Buffers allocated: "
                        + nNumBufs);
                printWithTag("2DGTRCBUFUSED", "  Buffers in use:    "
                        + nNumInusBufs);

            } else if (checkVerbose) {
                // retrieved address is null and verbose is on, therefore
                // lets choose to print an item

                printWithTag("2DGTRCBUFALLOC", "  [Buffers allocated: 0]");
                printWithTag("2DGTRCBUFUSED", "  [Buffers in use:    0]");
            }

            // Exception filename
            if (getCStringFromPtr(traceData.getField("exceptFilename")) != null) {
                // Retrieved address is non null
                strVal = getCStringFromPtr(traceData
                        .getField("exceptFilename"));
                printWithTag("2DGTRCEXCEPTFN", "  Exception filename: "
                        + strVal);

            } else if (checkVerbose) {
                // retrieved address is null and verbose is on, therefore
                // lets choose to print an item
                printWithTag("2DGTRCEXCEPTFN", "  [Exception filename: null]");
            }

            // Maximum exception size
            // The required output is as follows
            //              01234567890123456789012345678901234567890
            // 2DGTRCEXCPTMAX   Maximum exception file size: 0
            nNum = readAnInt(traceData.getField("exceptTraceWrap"));
            if (nNum != 0) {
                // non zero value
                printWithTag("2DGTRCEXCPTMAX",
                        "  Maximum exception file size: " + nNum);

            } else if (checkVerbose) {
                // verbose and value was zero
                printWithTag("2DGTRCEXCPTMAX",
                        "  [Maximum exception file size: 0]");
            }

            // State filename
            if (getCStringFromPtr(traceData.getField("stateFilename")) != null) {
                // Retrieved address is non null
                strVal = getCStringFromPtr(traceData.getField("stateFilename"));
                printWithTag("2DGTRCSTATEFN", "  State filename: " + strVal);
            } else if (checkVerbose) {
                // retrieved address is null and verbose is on, therefore
                // lets choose to print an item
                printWithTag("2DGTRCSTATEFN", "  [State filename: null]");
            }

            // Maximum state size
            //              01234567890123456789012345678901234567890
            // 2DGTRCSTATEMAX   Maximum state file size: 0
            nNum = readAnInt(traceData.getField("stateTraceWrap"));
            if (nNum != 0) {
                // non zero value
                printWithTag("2DGTRCSTATEMAX",
                        "  Maximum state file size: " + nNum);
            } else if (checkVerbose) {
                // verbose and value was zero
                printWithTag("2DGTRCSTATEMAX",
                        "  [Maximum state file size: 0]");
            }

            // Application trace enabled
            if (readPtrAsLong(traceData.getField("traceApplids")) != 0) {
                printWithTag("2DGTRCAPPLTRC", "  Application trace enabled");
                //             01234567890123456789012345678901234567890
                // 3DGTRCAPPLID     ***IBM.WRITEME***
                printWithTag("3DGTRCAPPLID", "    ***IBM.WRITEME***");

            } else if (checkVerbose) {
                printWithTag("2DGTRCAPPLTRC",
                        "  [Application trace NOT enabled]");
                printWithTag("3DGTRCAPPLID", "    [***IBM.WRITEME***]");
            }

            // Method trace specification
            if (getCStringFromPtr(traceData.getField("traceMethodSpec")) != null) {
                strVal = getCStringFromPtr(traceData
                        .getField("traceMethodSpec"));
                printWithTag("2DGTRCMETHODS",
                        "  Method trace specification: " + strVal);

            } else if (checkVerbose) {
                printWithTag("2DGTRCMETHODS",
                        "  [Method trace specification: n/a]");
            }

            // Trace listener routines
            if (readPtrAsLong(traceData.getField("traceListeners")) != 0) {
                CTypeObject lsnr = null;
                String strLsnrAddr = null;
                int fEnd = FALSE;

                printWithTag("2DGTRCLISTEN", "  Trace listener routines:");

                // This branch cannot be taken, because the enclosing test already requires a
                // non-null pointer.
                if (readPtrAsLong(traceData.getField("traceListeners")) == 0) {
                    // empty list
                    fEnd = TRUE;
                } else {
                    // there is at least one entry
                    lsnr = traceData.getField("traceListeners").deReference();
                }

                while (fEnd == FALSE) {
                    // process each listener
                    strLsnrAddr = Long.toHexString(readPtrAsLong(lsnr
                            .getField("Trace")));
                    printWithTag("3DGTRCLISTENR", "    Listener: 0x"
                            + strLsnrAddr);

                    if (readPtrAsLong(lsnr.getField("next")) == 0) {
                        fEnd = TRUE;
                    } else {
                        lsnr = lsnr.getField("next").deReference();
                    }
                }

            } else if (checkVerbose) {
                printWithTag("2DGTRCLISTEN",
                        "  Trace listener routines: NONE");
            }

            // Check ras plugin
            traceBoolean = boolFieldToString(traceData
                    .getField("check_ras_plugin"),
                    "RAS plug-in is in control",
                    "[RAS plug-in is NOT in control]");
            if ((traceBoolean.indexOf("[") == -1) || (checkVerbose)) {
                printWithTag("1DGRASPLUGINACT", traceBoolean);
            }

            // Dump exit routines
            if (readPtrAsLong(traceData.getField("dumpExits")) != 0) {

                printWithTag("1DGDMPEXIT", "Dump exit routines:");

                // process list iteration indicator
                int fEnd = FALSE;
                CTypeObject listener = null;

                // The enclosing test guarantees a non-null pointer here, so this branch is never
                // taken.
                if (readPtrAsLong(traceData.getField("dumpExits")) == 0) {
                    fEnd = TRUE;
                } else {
                    listener = traceData.getField("dumpExits").deReference(
                            "DgDumpExit");
                }

                while (fEnd == FALSE) {
                    // process each dump exit
                    String sStr = Long.toHexString(readPtrAsLong(listener
                            .getField("exit")));
                    printWithTag("2DGTRCLISTENR", "  Exit: 0x" + sStr);

                    if (readPtrAsLong(listener.getField("next")) == 0) {
                        fEnd = TRUE;
                    } else {
                        listener = listener.getField("next").deReference(
                                "DgDumpExit");
                    }
                }

            } else if (checkVerbose) {
                // no routines and verbose is true
                printWithTag("1DGDMPEXIT", "[Dump exit routines: NONE"
                        + "]");
            }

            // Javadump buffer size
            //             01234567890123456789012345678901234567890
            // 1DGJDUMPBUFF    Javadump buffer size (allocated): 102400
            int getBufferSize = readAnInt(traceData.getField("printBufferSize"));
            printWithTag("1DGJDUMPBUFF",
                    "Javadump buffer size (allocated): " + getBufferSize);

        } catch (Exception e) {
            // lets make this a non mission critical failure and
            // continue if we can
            output
                    .add("*** Exception thrown in doDGSection while processing DG Dump Routine.");
            output.add("    " + e.getMessage());
            outputFlush();
            e.printStackTrace();

        } // end of catch (Exception e)

        // write everything to the output window
        outputFlush();
    }

    /**
     *  doSTSection()
     */
    public static void doSTSection() {

        newSection("ST");

        // dummy string for constructing lines
        String sLine = "<dummy>";

        try {
            // Obtain a pointer linked to st data at St/stFacadeGlobal/st_jab
            CTypeObject jAB = stData.getField("st_jab").deReference("StorageJAB");
            // Raising here skips the whole ST section through the catch below.
            if (null == jAB) {
                System.out.println("*** Error: storage JAB is null!");
                throw (new RuntimeException("Storage JAB is null"));
            }

            // Resettable GC
            String resettable = boolFieldToString(jvm.getField("jab")
                    .deReference("JvmSetAnchorBlock").getField("xm.resettable"),
                    "Yes", "No");
            printWithTag("1STGCMODES", "Resettable GC: " + resettable);

            // Concurrent GC
            int cem = readAnInt(stData.getField("concurrent_execution_mode"));
            int concurEx = 1;
            String concurrentGC = null;
            // Only a mode value of exactly 1 counts as non-concurrent. Every other value,
            // including 0, prints "Yes".
            if (cem != concurEx) {
                concurrentGC = "Yes";
            } else {
                concurrentGC = "No";
            }
            printWithTag("1STGCMODES", "Concurrent GC: " + concurrentGC);

            // Current heap base address
            long curHeapMin = readPtrAsLong(stData.getField("curHeapMin"));
            printWithTag("1STCURHBASE", "Current Heap Base: "
                    + Long.toHexString(curHeapMin));

            // Current heap limit
            long curHeapMax = readPtrAsLong(stData.getField("curHeapMax"));
            printWithTag("1STCURHLIM", "Current Heap Limit: "
                    + Long.toHexString(curHeapMax));

            // Middleware heap base address
            long MHHeapBase = readPtrAsLong(stData.getField("MH_heapbase"));
            printWithTag("1STMWHBASE", "Middleware Heap Base: "
                    + Long.toHexString(MHHeapBase));

            // Middleware heap limit address
            long MHHeapLimit = readPtrAsLong(stData.getField("MH_heaplimit"));
            printWithTag("1STMWHLIM", "Middleware Heap Limit: "
                    + Long.toHexString(MHHeapLimit));

            // Transient heap base address
            long THHeapBase = 0;
            // Transient heap bounds are only read and printed when the GC is resettable.
            if (resettable.equals("Yes")) {

                THHeapBase = readPtrAsLong(stData.getField("TH_heapbase"));
                printWithTag("1STTHBASE", "Transient Heap Base: "
                        + Long.toHexString(THHeapBase));
            }

            // Transient heap limit address
            long THHeapLimit = 0;
            if (resettable.equals("Yes")) {

                THHeapLimit = readPtrAsLong(stData.getField("TH_heaplimit"));
                printWithTag("1STTHLIM", "Transient Heap Limit: "
                        + Long.toHexString(THHeapLimit));
            }

            // Number of GC helper threads
            int nNumGCThreads = readAnInt(stData.getField("gcHelpersTarget"));
            printWithTag("1STGCHELPERS", "Number of GC Helper Threads: "
                    + nNumGCThreads);

            // XConcurrent level
            int nAlloc2Trace = readAnInt(jAB.getField("alloc_2_trace_rate"));
            printWithTag("1STJVMOPTS", "-Xconcurrentlevel: " + nAlloc2Trace);

            // XConcurrent background
            int nGCConcurBkHelper = readAnInt(jAB
                    .getField("gcConcurrentBKHelpers"));
            printWithTag("1STJVMOPTS", "-Xconcurrentbackground: "
                    + nGCConcurBkHelper);

            // Concurrent counter -- only printed if concurrent is yes
            int nConctr = 0;
            // The concurrent counter is read only when the concurrent GC test above gave "Yes".
            if (concurrentGC.equals("Yes")) {
                nConctr = readAnInt(stData.getField("conctr"));
                printWithTag("1STCONCTR", "Concurrent Counter: " + nConctr);
            }

            // Number of GCs
            int nNumGCs = readAnInt(stData.getField("gcctr"));
            printWithTag("1STGCCTR", "GC Counter: " + nNumGCs);

            // AF Ctr
            int nAfctr = readAnInt(stData.getField("afctr"));
            printWithTag("1STAFCTR", "AF Counter: " + nAfctr);

            // Number of free bytes in heap
            int nFreeObj = readAnInt(stData.getField("FreeObjectCtr"));
            printWithTag("1STHEAPFREE", "Bytes of Heap Space Free: "
                    + nFreeObj);

            // Number of bytes allocated.
            int nTotalObj = readAnInt(stData.getField("TotalObjectCtr"));
            printWithTag("1STHEAPALLOC", "Bytes of Heap Space Allocated: "
                    + nTotalObj);

            // SM base
            long SMBase = readPtrAsLong(jAB.getField("SM_base"));
            printWithTag("1STSMBASE", "SM Base: " + Long.toHexString(SMBase));

            // SM end
            long SMEnd = readPtrAsLong(jAB.getField("SM_end"));
            printWithTag("1STSMEND", "SM End: " + Long.toHexString(SMEnd));

            // PAM start
            long PAMStart = readPtrAsLong(jAB.getField("PAM_start"));
            printWithTag("1STSMEND", "PAM Start: " + Long.toHexString(PAMStart));

            // PAM end
            long PAMEnd = readPtrAsLong(jAB.getField("PAM_end"));
            printWithTag("1STSMEND", "PAM End: " + Long.toHexString(PAMEnd));

            // Compaction action
            int compactAction = readAnInt(stData.getField("compact_action"));
            printWithTag("1STCOMACTION", "Compact Action: " + compactAction);

        } catch (Exception e) {

            output.add("*** Unexpected exception recived during stDumpRoutine processing.");
            output.add(e.getMessage());
            outputFlush();
            e.printStackTrace();
        }

        // Output the collected contents before leaving the routine.
        outputFlush();

    } // end of public static void doSTSection() {

    /**
     *  doXESection()
     */
    public static void doXESection() {

        newSection("XE");

        try {
            // MMI threshold for java methods
            CTypeObject beforPtrJvm = xeData.getField("common");

            int nNum = readAnInt(beforPtrJvm.getField("before_compile_java"));

            printWithTag("1XETHRESHOLD", "MMI threshold for java methods is set"
                    + " to " + nNum);

            // Is compilation on???
            String strBool = null;
            strBool = boolFieldToString(beforPtrJvm
                    .getField("compiler_initialized"), "Yes", "No");
            if (strBool.equals("Yes")) {
                //             01234567890123456789012345678901234567890
                // 1XEJITINIT      JIT is initialized
                printWithTag("1XEJITINIT", "JIT is initialized");

            } else {
                //             01234567890123456789012345678901234567890
                // 1XEJITNINIT     JIT is not initialized
                printWithTag("1XEJITNINIT", "JIT is not initialized");
            }

            // Is JVMPI on?
            strBool = boolFieldToString(beforPtrJvm
                    .getField("do_jvmpi_instruction_events"), "Yes", "No");
            if (strBool.equals("Yes")) {
                //             01234567890123456789012345678901234567890
                // 1XEJVMPION      JVMPI is activated
                printWithTag("1XEJVMPION", "JVMPI is activated");

            } else {
                //             01234567890123456789012345678901234567890
                // 1XEJVMPIOFF     JVMPI is not activated
                printWithTag("1XEJVMPIOFF", "JVMPI is not activated");
            }

            // MMI data is at XeData field mmi
            CTypeObject beforPtrMmi = xeData.getField("mmi");

            // JNI method threshold
            nNum = readAnInt(beforPtrMmi.getField("before_compile_jni"));
            printWithTag("1XEJNITHRESH",
                    "MMI threshold for JNI methods is set to " + nNum);

            // History length
            nNum = readAnInt(beforPtrMmi.getField("history_length"));
            printWithTag("1XETRCHIS", "Trace history length is set to " + nNum);

            //             01234567890123456789012345678901234567890
            // 1XEJITDUMP      JIT dump routine is not yet implemented.
            printWithTag("1XEJITDUMP", "JIT dump routine is not yet implemented.");

        } catch (Exception e) {
            // ensure everything gets written to screen before reporting
            outputFlush();
            System.out.println("*** unexpected Exception received in doXESection()");
            System.out.println("    " + e.getMessage());
            e.printStackTrace();
        }

        // output the collected results
        outputFlush();

    } // end of public static void doXESection() {

    /**
     *  doLKSection()
     */
    public static void doLKSection() {
        // The vector holds alternating tag and data strings
        String tag;
        String data;
        newSection("LK");

        // obtain the lock information from DvObjectsCommands
        Vector jvmInfo = DvObjectsCommands.lkDumpRoutine();

        // The vector holds tag/data pairs, so the index steps by two. An odd length fails only on
        // the final pair.
        for (int i = 0; i < jvmInfo.size(); i = i + 2) {
            // Note: may get ArrayIndexOutOfBoundsException if the Vector doesn't have an
            //       even number of tag/data pairs; this is reported below.
            try {
                tag = (String) jvmInfo.elementAt(i);
                data = (String) jvmInfo.elementAt(i + 1);
                printWithTag(tag, data);
            } catch (ArrayIndexOutOfBoundsException e) {
                printWithTag(" error !!!",
                        "ArrayIndexOutOfBoundsException in DvJavaCorePlugin");
                String str = "\n*******************\n"
                        + " ArrayIndexOutOfBoundsException produced in "
                        + " in DvJavaCorePlugin\n" + "*******************\n";
                DvUtils.trace(str, 0, true);
                Dumpviewer.showMessage(str, false);
            }
        }
        outputFlush();
    } // end of public static void doLKSection()

    public static void doXMSection() {
        DvDump theDump = DvConsole.theDump;
        newSection("XM");

        // Exception data is not currently available in sov so report that fact in one line
        printWithTag("NULL", " ");
        printWithTag("1XMEXCPINFO", "Exception Info");
        printWithTag("NULL", "--------------");
        printWithTag("2XMDUMPINFONA", "Not available");

        // blank line
        printWithTag("NULL", " ");

        // Thread Info Header
        printWithTag("1XMTHDINFO", "Thread Info");
        printWithTag("NULL", "-----------");

        // blank line
        printWithTag("NULL", " ");

        // Need to know the name of the current process
        DvProcess proc = null;
        try {
            proc = as.getCurrentProcess();
        } catch (Throwable th) {
            // we don't really care, we wanted it, but we don't mind if we didn't get it
            proc = null;
        } // end of catch

        if (null == proc) {
            // Omitting it.
            printWithTag("2XMFULLTHDDUMP",
                    "Full thread dump Classic VM (<UNSUPPORTED>, native threads)");
        } else {

            // assemble the line
            DvEnvData envdata = proc.getEnvData();
            // Read on every call. This section relies on initStatics having set jvm through an
            // earlier newSection.
            CTypeObject verObject = jvm.getField("fullVersion");

            // version is in the the field 'fullVersion' (char *)
            String versionString = null;

            try {
                // version is in the the field 'fullVersion' (char *)
                versionString = getCStringFromPtr(verObject);

            } catch (DvAddressException e) {
                // couldn't follow the pointer. Any other guesses?
                if (null != envdata) {
                    versionString = envdata.javaVersion().trim();
                }

                if ((null == versionString) || (versionString.equals(""))) {
                    // still no luck
                    versionString = "<version not available>";
                }
            }

            printWithTag("2XMFULLTHDDUMP",
                    "Full thread dump Classic VM (" + versionString
                            + ", native threads)");
        }

        // Force the data to appear in the GUI
        outputFlush();

        // And now the threads
        try {
            DvProcess[] procs = as.getProcesses();

            for (int i = 0; i < procs.length; i++) {
                DvThread[] sovThrList = procs[i].getThreads();
                // Walk the threads backwards
                for (int jthrds = (sovThrList.length - 1); jthrds >= 0; jthrds--) {
                    try {
                        DvThread thitem = sovThrList[jthrds];

                        // get id as long from thread.
                        long theTID = Long.parseLong(thitem.id(), 16);

                        // Get address of the thread's execenv
                        long tEEaddr = thitem.eeAddress().getAddressAsLong();

                        // Threads without an execenv only get their native stack dumped
                        if (0 != tEEaddr) {
                            // dig for useful stuff via struct execenv
                            CTypeObject envptr = null;

                            envptr = new CTypeObject("execenv", thitem.eeAddress(), as);

                            // execenv
                            // {
                            //   ...thread_priority
                            // }
                            long jPriority = -1;

                            // ignore a missing priority field
                            try {
                                jPriority = readPtrAsLong(envptr
                                        .getField("thread_priority"));
                            } catch (NullPointerException npe) {
                            }

                            // default the string value
                            String fPnum = "<unknown>";

                            // if we have a priority use it
                            if (jPriority != -1) {

                                // A priority of -1 is indistinguishable from a failed read and
                                // prints "<unknown>".
                                Long fPriority = new Long(jPriority);

                                fPnum = fPriority.toString();
                            }

                            // Safety check for the address
                            if ((-1 == envptr.getAddr())
                                    || (0 == envptr.getAddr())) {
                                // either the address is NULL 0x0 or BAD 0xFFFFFFFF so carry on loop
                                continue;
                            }

                            long jthAddr = readPtrAsLong(envptr
                                    .getField("thread"));

                            // sys_thr.addr
                            long sysTAddr = -1;
                            CTypeObject sysThrObj = null;
                            sysTAddr = envptr.getField("sys_thr").getAddr();

                            //get thread name
                            String strThreadName = thitem.getThreadName(as);

                            // struct sys_thread
                            // {
                            //     ...state
                            // }
                            sysThrObj = new CTypeObject("sys_thread",
                                    sysTAddr, as);

                            int sysThrStateInt = readAnInt(sysThrObj
                                    .getField("state"));
                            String sysThrStateEnum = new String("<"
                                    + sysThrStateInt + ">");

                            // assemble the line
                            printWithTag("3XMTHREADINFO",
                                    "    \"" + strThreadName + "\""
                                            + " (TID:0x"
                                            + Long.toHexString(jthAddr)
                                            + ", sys_thread_t:0x"
                                            + Long.toHexString(sysTAddr)
                                            + ", state:" + sysThrStateEnum
                                            + ", native ID:0x"
                                            + Long.toHexString(theTID)
                                            + ") prio=" + fPnum);

                            // Flush before walking the stacks
                            outputFlush();

                            try {
                                // dump the java stack from DvThread
                                if (thitem != null) {
                                    if (thitem.getJavaStack() != null) {
                                        for (int jf = 0; jf < thitem
                                                .getJavaStack().getNumFrames(); jf++) {

                                            String toPrint = thitem
                                                    .getJavaStack().getFrame(jf)
                                                    .getName();
                                            // Frames named "pseudo frame..." are left out of the
                                            // printed Java stack.
                                            if (!toPrint
                                                    .startsWith("pseudo frame")) {
                                                printWithTag(
                                                        "4XESTACKTRACE", "        at "
                                                                + toPrint);
                                            }
                                        } // end for jf loop
                                    }
                                } // end if (thitem != null)
                            } catch (Exception e) {
                                // in case things really blow up on us
                                printWithTag("4XMJAVASTCKEX","**** Exception <?> received when dumping Java stack.");
                                outputFlush();
                                e.printStackTrace();
                            }

                        } // end of if (0 != tEEaddr)

                        // Dump the native stack from DvThread
                        try {
                            if (thitem != null) {
                                if (thitem.getNativeStack() != null) {
                                    if (thitem.getNativeStack().getNumFrames() > 0) {
                                        // its non null lets give it a title
                                        printWithTag("3HPNATIVESTACK","        Native Stack");
                                        printWithTag("NULL","        ------------");
                                        for (int k = 0; k < thitem.getNativeStack().getNumFrames(); k++) {
                                            DvNativeFrame df = thitem.getNativeStack().getFrame(k);

                                            // format the address as 8 or 16 hex chars
                                            if (as.pointerSize() == 4) {
                                                // word size is int
                                                printWithTag("4HPTRACEBACK", "        at "
                                                        + Integer.toHexString((int) df.getPc())
                                                        + " in " + df.getName());

                                            } else {
                                                // word size is 'long'
                                                printWithTag("4HPTRACEBACK",
                                                        "        at " + Long.toHexString(df.getPc())
                                                                + " in " + df.getName());

                                            } // endif (as.pointerSize() == 4)

                                        } // end for loop

                                    } // non zero list non null list

                                } // non null native stack

                            } // non null thread

                        } catch (Exception e) {
                            // in case things really blow up on us
                            printWithTag("4XMNATIVESTCKEX","**** Exception <?> received when dumping native stack.");
                            outputFlush();
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        // bad stuff happened. Lets see if we can continue
                        output
                                .add("*** Exception received processing a thread\n"
                                        + e.getMessage());
                        outputFlush();
                        e.printStackTrace();
                    }

                } // end for jthrds loop

            } // end for i proc loop

        } catch (Exception e) {
            // bad stuff happened. Lets see if we can continue
            output.add("*** Exception received while traversing Thread Stacks\n"
                    + e.getMessage());
            outputFlush();
            e.printStackTrace();
        }

    } // end public static void doXMSection()

    /**
     *  doCLSection()
     */
    public static void doCLSection() {

        newSection("CL");

        // loader address -> loader name
        Properties classLoaders = new Properties();
        // loader address -> Vector of class names loaded by that loader
        Hashtable classesUnderCLHash = new Hashtable();
        // loader name -> loader address
        Properties nameIndex = new Properties();
        // loader address -> number of classes loaded by that loader
        Hashtable numClsInCLHash = new Hashtable();

        // obtain the current instance of DvObjectsCommands to enable use of getObjectNameAtAddress(addr) etc.
        DvObjectsCommands dvOC = DvObjectsCommands.getCurrentInstance();

        // 1CLFLAGOLDJAVA
        printWithTag("1CLFLAGOLDJAVA", "Oldjava mode <n/a>");

        // 1CLFLAGBOOTSTRP
        printWithTag("1CLFLAGBOOTSTRP", "Bootstrapping <n/a>");

        // 1CLFLAGVERBOSE
        printWithTag("1CLFLAGVERBOSE", "Verbose class dependencies" + " <n/a>");

        // 1CLENUMVERIFY
        printWithTag("1CLENUMVERIFY", "Class verification" + " <n/a>");

        // 1CLPNTRNAMECLLO
        printWithTag("1CLPNTRNAMECLLO",
                "Namespace to classloader <n/a>");

        // 1CLPNTRCHAINLO
        printWithTag("1CLPNTRCHAINLO", "Start of cache entry pool"
                + " <n/a>");

        // 1CLPNTRCHFREE
        printWithTag("1CLPNTRCHFREE", "Start of free cache entries"
                + " <n/a>");

        // 1CLPNTRMETHODTB
        printWithTag("1CLPNTRMETHODTB", "Location of method table" + " <n/a>");

        // 1CLPNTRANCHRGLN
        printWithTag("1CLPNTRANCHRGLN", "Global namespace anchor" + " <n/a>");

        // 1CLPNTRCLSLOADS
        printWithTag("1CLPNTRCLSLOADS", "System classloader shadow"
                + " <n/a>");

        // 1CLPNTRSYSLOADS
        printWithTag("1CLPNTRSYSLOADS",
                "Classloader shadows <n/a>");

        // 1CLPNTRCLSEXT
        printWithTag("1CLPNTRCLSEXT", "Extension loader" + " <n/a>");

        // force the output to the GUI and reset
        outputFlush();

        // Retrieve the list of class addresses
        String[] arClsList = DvClassCommands.classAddressList();

        // First pass: find every classloader
        try {
            outputFlush();
            for (int i = 0; i < arClsList.length; i++) {
                String addr = arClsList[i];
                if (null != addr) {

                    // strip any leading "0x" so the address can be parsed as hex
                    int firstOfTwo = addr.indexOf("0x");
                    // Everything up to and including the first "0x" is dropped, so "class 0x1a2b"
                    // parses as 1a2b.
                    if (-1 != firstOfTwo) {
                        addr = addr.substring(firstOfTwo + 2);
                    }

                    // Both passes repeat this lookup, so a class that fails here fails the same
                    // way in the second pass. The second pass expects classesUnderCLHash to hold
                    // an entry for every loader it meets.
                    long loaderAddr = getLoaderFromClass(Long.parseLong(addr, 16));
                    if (-1 == loaderAddr) {
                        // An unresolvable class is skipped and the pass goes on to the next entry.
                        // Loaders already recorded stay recorded.
                        continue;
                    }

                    // create a property using the hex value for the loader
                    String ldr = "0x" + Long.toHexString(loaderAddr);

                    // test the properties to see if it has been seen before
                    if (null == classLoaders.getProperty(ldr)) {
                        try {

                            // default loader name
                            String cldrName = "<UNKNOWN>";
                            // A zero loader pointer is reported as the system loader instead of
                            // being looked up as an object.
                            if (ldr.equals("0x0")) {
                                // if we are dealing with the system loader
                                cldrName = "*SYSTEM*";
                            } else {
                                // ask for the name of the loader object
                                cldrName = dvOC.getObjectNameAtAddress(loaderAddr);
                            }

                            // record the loader
                            classLoaders.setProperty(ldr, cldrName);
                            nameIndex.setProperty(cldrName, ldr);
                            classesUnderCLHash.put(ldr, new Vector());
                            numClsInCLHash.put(ldr, new Integer(0));

                        } catch (Exception e) {
                            output.add("*** Unexpected exception received in new ClassLoader section");
                            outputFlush();
                            e.printStackTrace();
                        }
                    }

                    outputFlush();
                }

            } // end of for (int i = 0 ...

        } catch (Exception e) {
            // ensure everything gets written to screen
            outputFlush();
            System.out.println("*** Error: unexpected exception received in doCLSection()");
            e.printStackTrace();

        } // end of catch

        // Second pass: add each class under its loader
        try {

            for (int i = 0; i < arClsList.length; i++) {

                String addr = arClsList[i];
                if (null != addr) {

                    // strip any leading "0x" so the address can be parsed as hex
                    int firstOfTwo = addr.indexOf("0x");
                    if (-1 != firstOfTwo) {
                        addr = addr.substring(firstOfTwo + 2);
                    }

                    long loaderAddr = getLoaderFromClass(Long.parseLong(addr, 16));
                    if (-1 == loaderAddr) {
                        continue;
                    }

                    // create a property using the hex value for the loader
                    String ldr = "0x" + Long.toHexString(loaderAddr);

                    // default if the address is not a class
                    String className = "<NOT A VALID CLASS>";

                    long curClassPtr = Long.parseLong(addr, 16);

                    // Non-class addresses are still counted under their loader, using the
                    // placeholder name.
                    if (dvOC.getObjectNameAtAddress(curClassPtr).equals("java/lang/Class")) {
                        // legit class name so go
                        className = dvOC.getClassNameAtAddress(curClassPtr) + "(0x" + addr + ")";
                    } else {
                        // check failed, so report it
                        output.add("*** Error: address 0x"+addr+" is not the address of a class!!");
                    }

                    // add the class name onto the internal, Vector of class names
                    Vector cls = (Vector) classesUnderCLHash.get(ldr);
                    // Null if the first pass skipped this loader because its name lookup failed;
                    // that class is skipped and the pass goes on.
                    if (null == cls) {
                        continue;
                    }
                    cls.add(className);
                    // increment number of classes
                    Integer curNumInCl = (Integer) numClsInCLHash.get(ldr);
                    numClsInCLHash.put(ldr, new Integer(curNumInCl.intValue() + 1));
                    outputFlush();
                }

            } // end of for (int i = 0 ...

        } catch (Exception e) {
            outputFlush();
            System.out.println("*** Error: exception received in doCLSection() section 3");
            e.printStackTrace();
        }

        // Classloader summaries
        try {
            printWithTag("1CLTEXTCLLOS", "Classloader summaries");

            printWithTag("1CLTEXTCLLSS",
                    "        12345678: 1=primordial,2=extension,3=shareable,4=middleware,5=system,6=trusted,7=application,8=delegating");

            String classLoaderShadow = "0x<n/a>";
            String loaderName = "<n/a>";
            String loaderSh = "<n/a>";
            String parentName = "<n/a>";
            String parentAddr = "0x<n/a>";

            // report each classloader in turn
            Enumeration clList = classesUnderCLHash.keys();
            while (clList.hasMoreElements()) {

                String ldr = (String) clList.nextElement();

                loaderName = classLoaders.getProperty(ldr);
                loaderSh = ldr;
                // The loader's own address is printed and used to look up its class count, so
                // loaders sharing a name are reported separately.
                Integer nCount = (Integer) numClsInCLHash.get(loaderSh);

                // The system loader gets fixed zero shadow and package-owner addresses. Other
                // loaders print placeholders.
                if (loaderName.equals("*SYSTEM*")) {
                    printWithTag("2CLTEXTCLLOADER", "        " + "--------"
                                    + " Loader "
                                    + loaderName + " (" + loaderSh + ")"
                                    + ", Shadow 0x00000000");
                } else {
                    printWithTag("2CLTEXTCLLOADER", "        " + "--------"
                                    + " Loader "
                                    + loaderName + " (" + loaderSh + ")"
                                    + ", Shadow " + classLoaderShadow + ", "
                                    + "[Parent " + parentName + "(" + parentAddr
                                    + ")]");
                }
                printWithTag("3CLNMBRLOADEDCL",
                        "                Number of loaded classes " + nCount);
                printWithTag("3CLNMBRCACHECLS",
                        "                Number of cached classes <n/a>");
                printWithTag("3CLHEXDALLOCTIO",
                        "                Allocation used for loaded classes"
                                + " <n/a>");
                if (loaderName.equals("*SYSTEM*")) {
                    printWithTag("3CLHEXDPCKGEOWN", "                "
                            + "Package owner 0x00000000");
                } else {
                    printWithTag("3CLHEXDPCKGEOWN", "                "
                            + "Package owner 0x<n/a>");
                }
                // Force any new data to the client
                outputFlush();

            } // end of while (clList...)

        } catch (Exception e) {
            outputFlush();
            System.out.println("*** Error: exception received in doCLSection() section 4");
            e.printStackTrace();
        }

        // Now add the loaded classes summary
        try {
            printWithTag("1CLTEXTCLLOD", "ClassLoader loaded classes");

            Enumeration clLoadList = classesUnderCLHash.keys();
            while (clLoadList.hasMoreElements()) {

                String ldr = (String) clLoadList.nextElement();
                String clHeader = classLoaders.getProperty(ldr);

                printWithTag("2CLTEXTCLLOAD", "        Loader " + clHeader + "("
                                + ldr + ")");

                // list the classes loaded by this loader
                Enumeration classNames = (((Vector)classesUnderCLHash.get(ldr))).elements();
                while (classNames.hasMoreElements()) {
                    String clName = (String)classNames.nextElement();

                    printWithTag("3CLTEXTCLASS", "                " + clName);
                }
            }
        } catch (Exception e) {
            outputFlush();
            System.out.println("*** Error: exception received in doCLSection() section 5");
            e.printStackTrace();
        }

        // clean up and give the client all of the output data
        outputFlush();

    } // end of public static void doCLSection()

    /**
     *  doENDSection() - Buffer utilisation during javadump generation
     */
    public static void doENDSection() {

        // adorning the end of the dump section
        printWithTag("NULL", "---------------------------------------------------------------");
        printWithTag("0SECTION", "Javadump End section");

        // print the buffer statistics
        //             01234567890123456789012345678901234567890
        // 1DGJDUMP Javadump Buffer Usage Information
        printWithTag("1DGJDUMP", "Javadump Buffer Usage Information");

        //              1234567890123456789012345678901234567890
        // 2DGJDUMPALLOC   Javadump buffer size (allocated): <size>
        // 2DGJDUMPUSED    Javadump buffer size (used)     : <size>

        // underline the section header
        printWithTag("NULL", "=================================");

        // see if we can find out how much buffer was allocated
        CTypeObject sovBufSize = traceData.getField("printBufferSize");
        // Guards a missing field. A readable value of -1 is reported separately as an error.
        if (null != sovBufSize) {
            int origSize = readAnInt(sovBufSize);
            if (-1 != origSize) {
                printWithTag("2DGJDUMPALLOC", "Javadump buffer size (allocated): " + origSize);
            } else {
                // the value could not be read
                printWithTag("2DGJDUMPALLOC", "Javadump buffer size (allocated): <ERROR2>");
            }

        } else {
            // the field could not be found
            printWithTag("2DGJDUMPALLOC", "Javadump buffer size (allocated): <ERROR1>");
        }

        // used size is the distance between the buffer start and the current position
        CTypeObject sovTmpSize = traceData.getField("printBufferP");
        CTypeObject sovTmpPos = traceData.getField("printBuffer");
        if ((null != sovTmpSize) && (null != sovTmpPos)) {
            // Used bytes are the distance from the buffer start (printBuffer) to the current write
            // position (printBufferP); e.g. start 0x1000 and position 0x1400 gives 1024.
            long sovSpaceUsed = readPtrAsLong(sovTmpSize) - readPtrAsLong(sovTmpPos);
            printWithTag("2DGJDUMPUSED", "Javadump buffer size (used)     : " + sovSpaceUsed);
        } else {
            // the fields could not be found
            printWithTag("2DGJDUMPUSED", "Javadump buffer size (used)     : <ERROR3>");
        }

        // announce End Of Dump
        printWithTag("NULL", "------------------ END OF DUMP --------------------------------");

        // Tell client to squawk everything
        outputFlush();
    }

    /**
     *  local routine to initialise the common statics used by the sections.
     *  Should not be used by other commands.
     */
    protected static void initStatics() {

        // If no dump accessed, return immediately
        if (noDumpAccessed()) {
            // Returns without setting staticsInitialised, so the next newSection tries again.
            return;
        }

        DvDump theDump = DvConsole.theDump;

        // get the common statics mentioned above.
        staticsInitialised = true;

        myThread = (DvThread) DvUtils.getAPT(theDump, "T");

        // Every section navigates from this thread's execenv. The jvm, XE and ST pointers are all
        // derived from it, so they hang on this thread.
        ee = new CTypeObject("execenv", myThread.eeAddress(), as);

        jvm = ee.getField("jvmP").deReference();

        // trace data (DgGlobal)
        traceData = new SovTraceObject(as);

        // XeData is at jvm field facade.xe.dataP
        xeData = jvm.getField("facade.xe.dataP").deReference("XeData");

        // STGlobal is at jvm field facade.st.dataP
        stData = jvm.getField("facade.st.dataP").deReference("STGlobal");

        if (traceData == null) {
            outputAdd("*** dgData is NULL ***");
        }

        if (xeData == null) {
            outputAdd("*** xeData is NULL ***");
        }

        if (stData == null) {
            outputAdd("*** stData is NULL ***");
        }

        outputFlush();

    } // end of protected static void initStatics()

    /**
     *  for CL section get the ClassLoader's address from the address of
     *  the class. Returns -1 if it cannot be found.
     */
    private static long getLoaderFromClass(long className) {

        long classLoaderAddr = -1;

        DvAddress cnAddr = null;
        String testclass = "Hjava_lang_Class";

        cnAddr = as.createAddress(className);

        // Formatting is only tried for addresses that lie inside the dump.
        if (DvUtils.checkAddressInDump(cnAddr, as)) {

            CTypeObject fuzzjugs = DvUtils.formatAddrAsType(as,
                    cnAddr,
                    testclass);
            if (null != fuzzjugs) {
                // the class loader pointer is three levels deep.
                CTypeObject ldr = fuzzjugs.getField("obj.mirrored_data.loader");
                if (null != ldr) {
                    classLoaderAddr = readPtrAsLong(ldr);
                }
            }
        } // cn class in SOV

        // Returns -1 when the address is outside the dump or the class or loader field cannot be
        // formatted.
        return classLoaderAddr;
    } // end of long getLoaderFromClass(long className)

} // end public class DvJavacoreSov
