/*
 * Identifies a dump for the "sov" suffix and walks the heaps of the current JVM in it.
 * onDumpIdentified finds the first thread with an execenv, chooses the typedefs, loads the JVM
 * hints and then runs sanityCheck, which checks every Java thread's execenv, checks each distinct
 * JVM's eye catchers and registers it in the DvConsole vectors. heapScan resets the shared static
 * counters and runs the traversals in a fixed order: thread local heaps, middleware heap,
 * transient heap, system heap extents, then the ACS class chain. Each object found goes through
 * processFoundObject, which writes the names index, marks the object in the extended alloc bits or
 * an address set, and updates the lock and array totals. The static address space, history ring,
 * alloc bits and counters are shared by all of these methods; checkForKnownObject and
 * postDisOsInfo read what the last scan left behind.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.CTypeFile;
import com.ibm.jvm.dump.format.CTypeObject;
import com.ibm.jvm.dump.format.Dumpviewer;
import com.ibm.jvm.dump.format.DvAddress;
import com.ibm.jvm.dump.format.DvAddressException;
import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvDump;
import com.ibm.jvm.dump.format.DvEnvData;
import com.ibm.jvm.dump.format.DvHeap;
import com.ibm.jvm.dump.format.DvObject;
import com.ibm.jvm.dump.format.DvProcess;
import com.ibm.jvm.dump.format.DvThread;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.format.ReaderProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class DvGeneralSov extends CommandPlugin {
	/**
	 * Filled by onDumpIdentified through sanityCheck, which clears it first; its lines are copied
	 * to mainV on failure and always to infoV.
	 */
	private static Vector sanityCheckVector = new Vector();

	/**
	 * Set by infoAboutJVMs from the current JVM's FULLVERSION hint and mirrored into
	 * DvConsole.fullVersion.
	 */
	public static  String fullVersion ;

	private static DvGeneralSov selfRef = null;
	/**
	 * Rebuilt on every postDisOsInfo call and returned by getSummaryInfo.
	 */
	private static StringBuffer summarySB;

	/**
	 * Thread counts for the two kinds of TLH cache block, incremented by traverseOneTLH and
	 * printed in the summary of traverseEveryTLH; heapScan does not reset them.
	 */
	private static long	javaThreadsWithoutTLH = 0;
	private static long javaThreadsWithTLH = 0;
	private static long javaThreadsWithoutTHTLH = 0;
	private static long javaThreadsWithTHTLH = 0;
	/**
	 * Object totals of the last traversal of each kind of heap, written once that traversal
	 * finishes.
	 */
	private static int threadLocalH=0, middlewareH=0, transientH=0, systemH=0, acsH=0;
	/**
	 * Shared address space that the traversals set from the current "A" selection;
	 * processFoundObject, flipEAB, checkAllocbit, getObjectLength and the middleware and transient
	 * traversals read it, so traverseEveryTLH has to run first in a scan.
	 */
	private static DvAddressSpace as = null;
	/**
	 * Gates the per-thread and per-object lines written during TLH traversal.
	 */
	private static boolean verboseTLH=false;
	/**
	 * Size of the header word that sits in front of each object: the object proper starts this
	 * many bytes after the header address.
	 */
	private static int ptrLength = 4;

	/**
	 * Scan totals that heapScan zeroes before traversal and postDisOsInfo reports afterwards.
	 */
	private static long totalSwappedObjectCount=0, totalSwappedObjectLength=0, totalObjectCount=0;
	/**
	 * Header addresses of objects seen outside the alloc-bit heaps, consulted by
	 * checkForKnownObject because those heaps have no bits in extendedAllocBits.
	 */
	private static HashSet systemHeapHashByAddr = new HashSet();
	private static HashSet acsHeapHashByAddr = new HashSet();

	/**
	 * Header addresses of locked objects. heapScan replaces it with a new Vector, so a vector
	 * obtained earlier from getLockedObjectsVector keeps the previous scan's list.
	 */
	private static Vector lockedObjects = new Vector();
	private static long totalLockedObjectCount=0;
	private static long totalHMObjectCount = 0;
	private static long totalArrayObjectCount = 0;
	private static long totalHObjectCount = 0;



	/**
	 * One bit per 8 heap bytes, counted from startOfMHeap. createEAB builds it on the first
	 * flipEAB after heapScan has set it to null.
	 */
	private static byte[] extendedAllocBits = null;
	/**
	 * Address of the dump's own alloc bits from the ALLOCBITS hint; zero makes checkAllocbit look
	 * the hint up and allocate its buffer.
	 */
	private static long allocBitsAddress = 0;
	/**
	 * Entry n has only bit 7-n set, so the index selects one 8-byte slot within the 64 bytes
	 * covered by a byte.
	 */
	private final static byte[] allocBitsTestBytes = {
			(byte)0x80,(byte)0x40,(byte)0x20,(byte)0x10,
			(byte)0x08,(byte)0x04,(byte)0x02,(byte)0x01 };
	/**
	 * createEAB sets these from MH_HEAPBASE/LIMIT and TH_HEAPBASE/LIMIT, and the middleware and
	 * transient traversals overwrite them; flipEAB and checkForKnownObject measure offsets from
	 * whatever startOfMHeap holds at the time.
	 */
	private static long startOfMHeap=0, endOfMHeap=0, startOfTransHeap=0, endOfTransHeap=0;


	/**
	 * Set in onDumpIdentified from the dump architecture; is64bit chooses 8-byte or 4-byte header
	 * reads, isBigEndian chooses the bit order in checkAllocbit and the byte kept in
	 * getThreadName.
	 */
	private static boolean is64bit = false;
	private static boolean isBigEndian = false;

	// Cached window onto the alloc bits in the dump
	private static byte[] allocBitsBuffer;
	/**
	 * Index into the dump's alloc bits of allocBitsBuffer[0]; Long.MAX_VALUE puts every index
	 * outside the window so the first lookup reads.
	 */
	private static long allocBitsBufferStart;
	/**
	 * A window of 2048 alloc-bit bytes covers 2048 * 64 = 131072 heap bytes.
	 */
	private static int allocBitsBufferSize = 2048;

	// The last five object addresses visited, used for the object history
	private static long[] storedObjAddresses = {0, 0, 0, 0, 0};
	/**
	 * Ring index of the newest entry. It advances before each store, so after a reset the first
	 * object goes into slot 1.
	 */
	private static int soaPosition = 0;

	/**
	 * Empty, so getSyntax offers no commands.
	 */
	private static String[] commandsSupported = new String[0];
	private final static String[] mySuffixes = {"sov"};

	// Cache of class names keyed by class object
	private static HashMap classNames = new HashMap();

	static long hits = 0;
	static long misses = 0;

	 /**
	  * Sets the inherited hasOnDumpIdentified flag and caches the pointer length used for header
	  * offsets.
	  */
	 public DvGeneralSov() {

		hasOnDumpIdentified = true;
		selfRef = this;
		ptrLength = DvUtils.pointerLength();
	 }


	/**
	 * Rebuilds the list of JVMs in the dump. Every Java thread's execenv must be in the dump, and
	 * sanityCheckJVM then checks the JVM it points to. Returns false on the first failure and
	 * appends the JVM summary from infoAboutJVMs in either case.
	 */
	public boolean sanityCheck(Vector outV){
		boolean rc = true;
		// The registry is cleared so that sanityCheckJVM's duplicate test only sees JVMs found in
		// this pass.
		DvConsole.getJvmsInDump().clear();
		outV.clear();
		DvDump theDump = DvConsole.theDump;
		DvAddressSpace[] addrSpaces = theDump.getAddressSpaces();
		int numAS = addrSpaces.length;
		// Once rc is false no further address spaces or processes start, but the thread loop still
		// finishes the current process.
		for (int asCount = 0 ; asCount < numAS && true == rc ; asCount ++) {
			String id = addrSpaces[asCount].id();
			DvProcess[] proc = addrSpaces[asCount].getProcesses();
			int numProc = proc.length;
			for (int procCount = 0 ; procCount < numProc && true == rc ; procCount ++) {
				String pId = proc[procCount].id();
				DvThread[] dvThread = proc[procCount].getThreads();
				int numThreads = dvThread.length;
				for (int threadCount = 0 ; threadCount < numThreads ; threadCount ++) {
					String tId = dvThread[threadCount].id();
					String headerInfo = " (as=" + id + " pr=" + pId + " thread= " + tId +  ") ";

					if (dvThread[threadCount].isJava()) {

						// The execenv address is read from the thread object itself and then
						// looked up in the dump memory.
						long execenv = dvThread[threadCount].eeAddress().getAddressAsLong();

						// Lets check if the execenv is in the dump or not
						DvAddress ptr = addrSpaces[asCount].createAddress(execenv);
						if (DvUtils.checkAddressInDump(ptr,addrSpaces[asCount])){
							outV.add("execenv 0x" + Long.toHexString(execenv) +
									headerInfo + "is in memory");

							// Now need to perform some checks on the jvm
							if (false == sanityCheckJVM(outV,ptr,addrSpaces[asCount],dvThread[threadCount])) {
								rc = false;
							}
						} else {
							outV.add("execenv 0x" + Long.toHexString(execenv) +
									headerInfo + "is NOT in memory");
							rc = false;
						}
					}
				}
			}
		}
		infoAboutJVMs(outV);
		return rc;
	}


	/**
	 * Formats the execenv, takes the Jvm pointer from it and checks that the pointer lies in the
	 * dump. A JVM not seen before has its eye catchers checked and is added to the three DvConsole
	 * vectors at the same index. A repeated Jvm pointer is reported but does not fail the check.
	 */
	private static boolean sanityCheckJVM(Vector outV, DvAddress ptr, DvAddressSpace addrSpace, DvThread dvThreadObj) {

		boolean rc = true;

		CTypeObject execEnvFcb = DvUtils.formatAddrAsType(addrSpace,ptr,"execenv");
		if (null != execEnvFcb) {
			long jvmPtr = DvUtils.jvmFromExecenv(addrSpace,ptr);
			DvAddress jvmAddr = new DvAddress(jvmPtr);
			if (DvUtils.checkAddressInDump(jvmAddr,addrSpace)){
				outV.add("   ... and this is at a valid memory address");

				// Check to see if this JAVA is already known about
				Vector jvmsInDump = DvConsole.getJvmsInDump();
				boolean already = false;
				int j=0;
				// Linear search of the Long values; stops at the first match.
				while (j < jvmsInDump.size() && false == already) {
					if (((Long)jvmsInDump.get(j)).longValue() == jvmPtr) {
						already = true;
					}
					j++;
				}

				if (false == already) {
					boolean tmpRc = checkJVMEyeCatchers(outV,jvmAddr,addrSpace);
					if (false == tmpRc) {
						rc = false;
					}

					// Record the new jvm in the DvConsole vectors which track the jvms currently known about
					jvmsInDump.add(new Long(jvmPtr));
					Vector jvmsInDumpThread = DvConsole.getJvmsInDumpThread();
					Vector jvmsInDumpAs = DvConsole.getJvmsInDumpAs();

					jvmsInDumpAs.add(addrSpace);
					jvmsInDumpThread.add(dvThreadObj);
				} else {
					outV.add("   ... has same jvmP as a previous one (0x" + Long.toHexString(jvmPtr) + ")");
				}
			} else {
				rc = false;
				long excnevArg = dvThreadObj.eeAddress().getAddressAsLong();

				// The suggested command asks the user to format the thread's execenv address by
				// hand.
				outV.add("   ... and this is NOT at a valid memory address\n" +
						"   ... OR has am invalid jvmP in the execenv (try \"for 0x" +
						Long.toHexString(excnevArg) + " as execenv\")");
			}
		} else {
			rc = false;
			outV.add("  .... Problem formatting execenv");
		}

		return rc;
	}


	/**
	 * Writes a fixed explanation followed by every line collected by the last sanityCheck.
	 */
	public static void sanityCheckDisplayFailure( Vector outV) {
		outV.add("\n"+
				"Sanity check failure.\n" +
				"Sanity check output follows.\n" +
				"Could be: \n" +
				"    a corrupted dump or ...\n" +
				"    mismatch between types file and dump level or ...\n" +
				"    a bad types file.\n" +
				" \n" +
				"Further investigation suggested.\n");

		int i;
		for (i=0 ; i < sanityCheckVector.size() ; i ++) {
			outV.add(sanityCheckVector.get(i));
		}
	}



	/**
	 * Sets JVM#1, JVM#2, … to each registered Jvm address and prints one block per JVM. The
	 * heading depends on the count: a single JVM is STANDALONE; with three, CURRENT comes before
	 * the first, OTHER before the second and nothing before the third. Entry 0 then becomes
	 * CURRJVM and supplies fullVersion. Does nothing when no JVM is registered.
	 */
	public static void infoAboutJVMs(Vector outV){

		int i;
		long jvmPtr;
		Vector jvmsInDump = DvConsole.getJvmsInDump();
		int numJvms = jvmsInDump.size();
		if (numJvms > 0) {
			for (i=0 ; i < numJvms ; i ++) {
				DvUtils.setValue("JVM#"+(i+1),Long.toHexString(((Long) jvmsInDump.get(i)).longValue()));

				if (i==0 && numJvms==1) {
					outV.add("\nSTANDALONE JVM:");
				} else if (i==0 && numJvms > 1) {
					outV.add("\nCURRENT JVM:");
				} else if (i==1 ){
					outV.add("OTHER JVM(s):");
				}
				jvmPtr = ((Long) jvmsInDump.get(i)).longValue();
				// Every JVM is formatted in the currently selected address space, not in the one
				// recorded for it in jvmsInDumpAs.
				DvAddressSpace addrSpace = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
				CTypeObject jvmCTO =  new CTypeObject("Jvm",new DvAddress(jvmPtr),addrSpace);
				outV.add("  address:             0x" + Long.toHexString(jvmPtr));
				outV.add("  currently_in_GC0:    " + isInGC(jvmCTO,addrSpace));
				// The reset-GC line is printed only for a JVM whose xm.resettable flag is
				// non-zero.
				if (isResettable(jvmCTO,addrSpace)) {
					outV.add("  performing_reset_GC: " + isInResetGC(jvmCTO,addrSpace));
				}
				outV.add("  signal received:     " + signalReceived(jvmCTO, addrSpace) + "\n");
			}
			jvmPtr = ((Long) jvmsInDump.get(0)).longValue();
			DvUtils.setValue("CURRJVM",Long.toHexString(jvmPtr));
			// The FULLVERSION hint may be a "0x" address instead of text; the string stored there
			// is then read, up to 128 bytes.
			fullVersion= DvUtils.getJVMHint(jvmPtr, "FULLVERSION");
			if (fullVersion.startsWith("0x")) {
				fullVersion = DvUtils.remove0x(fullVersion);
				fullVersion = DvUtils.getStringFromAddress(fullVersion, 128);
			}
			outV.add("fullVersion: "+fullVersion+"\n") ; 
			DvConsole.fullVersion = fullVersion;
		}
	}


	private static boolean checkJVMEyeCatchers(Vector outV, DvAddress jvmAddr, DvAddressSpace addrSpace) {
		boolean rc = true;
		// Pairs of facade field name and expected eye catcher. The first pair checks the header of
		// the Jvm block itself; each later pair checks facade.<name>.header.eyecatcher.
		String[] eyeCatchers = {
				"MAIN","MAIN",
				"lk"  ,"LOCK",
				"dg"  ,"DIAG",
				"st"  ,"STOR",
				"xm"  ,"XMGT",
				"xe"  ,"XENG",
				"cl"  ,"CLAS",
				"ci"  ,"CORE"
		};

		// The facade address is printed before the checks so a failing check can be traced back by
		// hand.
		CTypeObject jvmFcb = new CTypeObject("Jvm",jvmAddr,addrSpace);
		CTypeObject facade = jvmFcb.getField("facade");
		long facadeAddr = facade.getAddr();
		outV.add("   ... has facade at 0x" + Long.toHexString(facadeAddr));
		// DISPLAY WARNING IF RUNNING ON EBCDIC BASED SYSTEM
		if (DvUtils.runningSystemIsEBCDIC()) {
			outV.add("   ... running DvConsole on an ebcdic based runtime system");
		} else {
			outV.add("   ... running DvConsole on an ascii based runtime system");
		}

		int j = 0;
		while (j < eyeCatchers.length) {
			// Reads two entries per pass, so after the reads j-1 indexes the eye catcher and j-2
			// the name.
			String name = eyeCatchers[j++];
			String eyeCatcher = eyeCatchers[j++];

			// Some specialized processing required when dump is from an ASCII based runtime
			// system, rather than the EBCDIC one exepected
			if (4 == DvConsole.theDump.getSystemType() && false == DvUtils.runningSystemIsEBCDIC()) {
				String revisedEyeCatcher = null;
				for (int counter = 0 ; counter < eyeCatcher.length() ; counter++) {
					boolean found = false;
					// Got to search the table of ascii<->ebcdic values to find the appropriate byte
					// Lowest byte in the table that one should consider is value 192 decimal , hex C0
					for (int i = 192 ; i < 256 && false == found ; i++) {
						if (DvUtils.byteToEbcdic.substring(i,i+1).equals(eyeCatcher.substring(counter,counter+1))) {
							found = true;

							// Found the appropriate ebcdic value to build up the
							// eyecathcer for the ebcdic based system
							char[] charArray = new char[1];
							charArray[0] = (char) i;
							String myStr = new String(charArray);

							// Now add to the modified eyecatcher
							if (null == revisedEyeCatcher) {
								revisedEyeCatcher = myStr;
							} else {
								revisedEyeCatcher += myStr;
							}
						}
					}
					// A character missing from that part of the table fails the whole eye-catcher
					// check.
					if (false == found) {
						rc = false;
						// Can not find eyecatcher ebcdic value - set to a "."
						revisedEyeCatcher += '.';
					}
				}
				eyeCatcher = revisedEyeCatcher;
			}


			CTypeObject headerFcb = null;
			// j-2 is 0 only for the first pair, the Jvm block's own header.
			if (0 == j-2) {
				headerFcb = jvmFcb.getField("header");
			} else {
				headerFcb = facade.getField(name);
				headerFcb = headerFcb.getField("header");
			}
			CTypeObject eyeCatcherFcb = headerFcb.getField("eyecatcher");
			try {
				// Reads exactly as many bytes as the expected eye catcher has characters, so a
				// longer field in the dump is never compared past that length.
				byte[] byteArray = addrSpace.readBytes(addrSpace.createAddress(eyeCatcherFcb.getAddr()),eyeCatcher.length());
				String facadeEyeCatcher = null;

				// Bytes from a dump that is not of type 4 are decoded as ASCII on an EBCDIC host;
				// if that charset is missing, the platform default is used.
				if (4 != DvConsole.theDump.getSystemType() && true == DvUtils.runningSystemIsEBCDIC()) {
					//ebcdic based system - need conversion to asci
					try {
						facadeEyeCatcher = new String(byteArray,"ascii");
					} catch (UnsupportedEncodingException e) {
						// The jdk does not support the ascii conversion
						facadeEyeCatcher = new String(byteArray);
					}
				} else {
					facadeEyeCatcher = new String(byteArray);
				}

				if (facadeEyeCatcher.equals(eyeCatcher)) {
					// The message shows the table text in eyeCatchers[j-1], not the revised string
					// used for the comparison.
					outV.add("   ... " + name + " had expected eyecatcher (" + eyeCatchers[j-1] + ")");
				} else {
					outV.add("   ... " + name + " had \"" + facadeEyeCatcher + "\" rather than the expected eyecatcher (" + eyeCatcher + ")");
					rc = false;
				}
			} catch (DvAddressException exc) {
				rc = false;
				outV.add("   ... unable to read MAIN eyecatcher memory");
			}
		}

		return rc;
	}


	/*
	 *  Perform some specialised processing associated with successfully
	 *  identified dump.
	 *  - add vars to trace file and output
	 *  - establish the typedefs to use
	 *  - format the execenv and the jvmP from it
	 *  - sanity check the dump
	 */
	public boolean onDumpIdentified(DvDump theDump, Vector mainV, Vector infoV, String dumpLabel) {

		DvUtils.writetoTrace(" Entry to DvGeneralSov:onDumpIdentified (" + dumpLabel + ")");
		boolean rc = false;


		// These flags decide header width and bit order for every later heap walk.
		is64bit = DvUtils.is64BitSystem(theDump.getArchitecture());
		isBigEndian = DvUtils.isBigEndian(theDump.getArchitecture());
		// Just need to check all address spaces , all processes and all threads
		// until I find a thread which has an execenv
		DvAddressSpace[] addrSpaces = theDump.getAddressSpaces();

		// Picks the first thread, in address space, process and thread order, whose ee address is
		// non-zero; the indexes stay 0 if none is found.
		boolean found = false; // Find a thread to base later ops off
		int asIndex = 0;
		int prIndex = 0;
		int thIndex = 0;
		for (int i = 0; i < addrSpaces.length && false == found ; i++) {
			DvProcess[] procArray = addrSpaces[i].getProcesses();
			for (int j = 0 ; j < procArray.length && false == found ; j++) {
				DvThread[] threadArray = procArray[j].getThreads();
				if (0 == threadArray.length) {
					continue;
				}
				for (int k = 0; k < threadArray.length && false == found ; k++) {
					if (0 != threadArray[k].eeAddress().getAddressAsLong()) {
						found = true;
						asIndex = i;
						prIndex = j;
						thIndex = k;
					}
				}
			}
		}

		if (true == found) {


			// outputs - to trace file and output
			// PROCESS INFO
			DvUtils.setValue("ASID",addrSpaces[asIndex].id());
			DvProcess curProcess = addrSpaces[asIndex].getProcesses()[prIndex];
			DvThread[] threadArray = curProcess.getThreads();
			DvUtils.setValue("PID",curProcess.id());
			DvThread currenDvThread = threadArray[thIndex];
			DvUtils.setValue("THREAD",currenDvThread.id());
			addrSpaces[asIndex].getMemRanges();

			DvUtils.setValue("DUMP",dumpLabel);

			String ourVersion = null;

			//  From the Process object
			DvEnvData envdata = curProcess.getEnvData();
			if (null != envdata) 	{

				// From EnvData
				ourVersion = envdata.javaVersion();
				if (DvUtils.getCtypeFile(DvConsole.theDump,ourVersion) != null) {
				}

			}
			else {

				DvUtils.writetoTrace(" EnvData is null ");


			}

			// Work out which typedefs to use: a named format file, or the typedefs held in the core.
			byte[] coreTdf = theDump.getCTypedefs();
			byte[] internalTdf = coreTdf; 
			if (null != DvUtils.getValue("FORMATFILE")){
				mainV.add(" FORMATFILE is set ,named format file will be used if it can be found!");
				coreTdf = null;	
			}
			boolean core_tdf_available = true;
			if (coreTdf == null)
			{
				core_tdf_available = DvUtils.loadFormatFile(mainV);
				if (false == core_tdf_available) {
					mainV.add(" Error establishing format file");
					mainV.add(" Use SET FORMATFILE= command and retry");
					if(internalTdf != null){
						mainV.add(" Incore typedefs defaulted to");
						coreTdf = internalTdf;
						core_tdf_available = true;
					}
				}
			}
			if(coreTdf != null){
				CTypeFile f = new CTypeFile(coreTdf);
				if(f != null & internalTdf != null){
					core_tdf_available = true;
					mainV.add("Using typedefs from core...");
				}
			}	
			if (false == core_tdf_available) {
				mainV.add("  Error establishing format file");
				return rc;
			}



			// From here rc stays true; a later failure to reach the Jvm block only adds messages.
			rc = true;
			DvAddress exeEnvAddr = addrSpaces[asIndex].createAddress(currenDvThread.eeAddress().getAddressAsLong());
			if (DvUtils.checkAddressInDump(exeEnvAddr,addrSpaces[asIndex])) {

				CTypeObject jvmCTO = null;
				CTypeObject execenvCTobj =  DvUtils.formatAddrAsType(addrSpaces[asIndex],exeEnvAddr,"execenv");
				if (null != execenvCTobj) {

					if (null != (jvmCTO =  execenvCTobj.getField("jvmP"))) {
						String jvmP = jvmCTO.toString();

						// The printed field may carry a "null " or "(null) " prefix; for example
						// "(null) @0x1234" becomes "@0x1234", then "1234" after the at sign and 0x
						// are removed.
						if (jvmP.startsWith("null ")) {
							jvmP = jvmP.substring(5);
						}
						if (jvmP.startsWith("(null) ")) {
							jvmP = jvmP.substring(7);
						}

						// jvmP holds the address of a pointer to the JVM control block.
						//      1st pointer - address of pointer
						//      2nd Pointer - Actual JVM control block
						// estblish address for the pointer
						String jvmPtrStr = DvUtils.remove0x(DvUtils.removeAtSign(jvmP));
						DvAddress jvmPptr = null;
						DvAddress jvmPtr = null;
						boolean keepWorking = true;
						try {
							jvmPptr = addrSpaces[asIndex].createAddress(DvUtils.hexToLong(jvmPtrStr));
						} catch (java.lang.NumberFormatException exc) {
							// keepWorking false skips the pointer read, so jvmFcb stays null and
							// "Unable to format Jvm!" follows.
							keepWorking = false;
							DvUtils.writetoTrace(" DvConsole:setTheDump -String returned for jvmP_cTO is:<<" +jvmPtrStr +">>");
							mainV.add("\n jvmP addressing failure");
						}

						// Read the jvm control block pointer
						CTypeObject jvmFcb = null;
						if (keepWorking) {
							try {
								// If the read fails, jvmPtr stays null and no Jvm block is
								// formatted.
								jvmPtr = addrSpaces[asIndex].readPointer(jvmPptr);
							} catch (DvAddressException exc) {
								if (null != mainV) {
									mainV.add("\n jvmP addressing failure");
								}
							}

							if (null != jvmPtr) {
								jvmFcb = DvUtils.formatAddrAsType(addrSpaces[asIndex],jvmPtr,"Jvm");
							}
						}

						if (null != jvmFcb) {
							// Load the JVM hints from the Jvm control block.
							DvUtils.setupJVMHints(jvmFcb,jvmPtr.getAddressAsLong(),addrSpaces[asIndex]);
						} else {
							if (null != mainV) {
								mainV.add(" Unable to format Jvm!");
							}
						}

					} else {
						if (null != mainV) {
							mainV.add(" Unable to get jvmP!");
						}
					}
				}
			} else {
				DvUtils.writetoTrace(" execenv was 0");
				mainV.add(" execenv was 0!");
			}
		}	else {
			mainV.add(" No Java threads found in dump");
		}



		// Now need to perform the sanity check of the dump
		if (false == sanityCheck(sanityCheckVector ) ) {
			sanityCheckDisplayFailure(mainV);
		} else {
			mainV.add("\nSanity check passed (use \"SANCHK Verbose\" for details)");
		}

		if ( sanityCheckVector.size() > 0 ) {
			for (int j = 0 ; j < sanityCheckVector.size() ; j ++) {
				infoV.add(sanityCheckVector.get(j));
			}
		}

		// The count comes from the registry that sanityCheck has just rebuilt.
		int numJvms = DvConsole.getJvmsInDump().size();
		if (0 == numJvms) {
			mainV.add("\n    WARNING\n*   No jvms were uncovered in this dump   "+
					"\n*\n*   Highly likely that futher errors will occur");
		}
		if (numJvms > 1) {
			mainV.add("\n******* JVM Sets detected *************\n*\n* " + numJvms + " Jvms found" +
					"\n* \"SET\" will display information    " +
					"\n* on which JVM is currently targetted " +
					"\n* and what JVMs are available.        " +
					"\n* \"set jvm\" may also be useful.     " +
					"\n******* JVM Sets detected ************");
		}

		if (numJvms > 0) {
			// Appends the JVM summary to mainV as well; sanityCheck has already added it to the
			// sanity check output.
			infoAboutJVMs(mainV);
		} else {
			// CURRJVM is -1 when the dump has no JVM.
			DvUtils.setValue("CURRJVM","-1");
		}

		DvUtils.writetoTrace(" Exit from DvGeneralSov:onDumpIdentified");
		return rc;
	}

	/**
	 * @see com.ibm.jvm.dump.plugins.CommandPlugin#pluginName()
	 */
	public String pluginName() {
		// Returns a fixed plugin name.
		return("General Soverign plugin");
	}

	/**
	 * @see com.ibm.jvm.dump.plugins.CommandPlugin#getSyntax()
	 */
	public String[] getSyntax() {

		return commandsSupported;
	}

	/**
	 * @see com.ibm.jvm.dump.plugins.CommandPlugin#guiPopupSyntax()
	 */
	public String[] guiPopupSyntax() {

		return null;
	}
	/*
	 * Performs a heapscan if the suffix is of correct type.
	 */
	public Boolean heapScan(DvHeap heapObj) {
		// A suffix other than "sov" returns false without touching any state; otherwise the shared
		// scan state is reset before the traversal starts.
		boolean rc_bool = true;
		Boolean rc = new Boolean(rc_bool);
		String suffix = DvUtils.getSuffix();
		if (!"sov".equals(suffix)) {
			// not for this plugin
			rc_bool = false;
			rc = new Boolean(rc_bool);
		} else {
			// Reset the extended allocbits.
			extendedAllocBits = null;
			// Zero makes checkAllocbit fetch the ALLOCBITS hint and a new window again.
			allocBitsAddress = 0;

			// Set up the variables of the last 5 objects stored objects.
			storedObjAddresses[0] = 0;
			storedObjAddresses[1] = 0;
			storedObjAddresses[2] = 0;
			storedObjAddresses[3] = 0;
			storedObjAddresses[4] = 0;
			soaPosition = 0;


			// Initialise those fields that keep track of when we see SwappedObjects.
			totalSwappedObjectCount = 0;
			totalSwappedObjectLength = 0;
			totalObjectCount = 0;
			systemHeapHashByAddr.clear();
			acsHeapHashByAddr.clear();
			// A new Vector rather than clear(), so lists handed out before keep their contents.
			lockedObjects = new Vector();
			totalLockedObjectCount=0;
			totalHMObjectCount = 0;
			totalArrayObjectCount = 0;
			totalHObjectCount = 0;

			DvHeap.reset();
			// traverseAllHeaps always returns true, so a "sov" scan reports success even when
			// single heaps stopped early.
			rc_bool = traverseAllHeaps(heapObj);
			rc = new Boolean(rc_bool);
		}

		return rc;
	}

	/*
	 * Returns the list of suffixes that this plugin can process.
	 */
	public String[] getSuffixes() {
		return mySuffixes;
	}


	/**
	 * Starts the heap traversal and calls each of the
	 * routines to process the different heaps.
	 *
	 * @return boolean
	 */
	private boolean traverseAllHeaps(DvHeap heap) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseAllHeaps()");

		// The names index file is opened only once; processFoundObject writes to it until the
		// index is marked built.
		if (null == DvObjectsCommands.namesIndexFile) {
			DvObjectsCommands.openNamesIndexFile();
		}

		// Marks the traversal as in progress; this method does not clear the flag.
		DvConsole.bHeapTraversalInprogress = true;

		// A new cache so that class names from an earlier scan are not reused.
		DvGeneralSov.classNames = new HashMap();
		// TLHs go first because traverseEveryTLH sets the shared address space that the middleware
		// and transient traversals read.
		traverseEveryTLH(heap);
		traverseMiddlewareHeap(heap);
		traverseTransientHeap(heap);
		traverseSystemHeaps(heap);
		traverseACSHeap(heap);

		DvUtils.writetoTrace("Exit:1 DvGeneralSov.traverseAllHeaps()");
		return true;
	}

	/**
	 * Traverses the thread local heaps of every java thread in the current jvm.
	 */
	private static void traverseEveryTLH(DvHeap heap) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseEveryTLH()");


		int totalTlhObjects = 0;
		// Without an open dump nothing is traversed and threadLocalH keeps its previous value.
		if (DvConsole.theDump==null) {
			heap.doOutput("Unable to comply as no Dump opened yet\n",true);
			return;
		}
		as = (DvAddressSpace) DvUtils.getAPT(DvConsole.getCurrentDump(), "A");
		heap.doOutput("\nTraversing Thread Local Heaps \n",true);
		// Collects one Range per cache block found; it is filled here but not read in this class.
		Vector cacheBlocks = new Vector();

		try {
			DvProcess[] procArray = as.getProcesses();
			for (int indx1 = 0; indx1 < procArray.length; indx1++) {
				DvThread[] thrdArray = procArray[indx1].getThreads();
				for (int indx2 = 0; indx2 < thrdArray.length; indx2++) {
					// Check if the java thread is within the jvm of interest
					if (thrdArray[indx2].isJava()) {
						// Only Java threads belonging to the currently selected JVM are walked.
						if(true ==DvUtils.threadWithinCurrentJVM(thrdArray[indx2]) ){
							totalTlhObjects += traverseOneTLH(thrdArray[indx2], indx2, cacheBlocks,heap);
						}
					} else {
						if (verboseTLH) {
							heap.doOutput("        "+thrdArray[indx2]+" non-Java thread",true);
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the remaining threads, but the summary below is still printed
			// with the counts reached so far.
			String excpMsg = "*** Exception received while traversing TLH - " + e.getMessage();
			heap.doOutput(excpMsg + "\n",true);

			e.printStackTrace();
		}

		// The thread totals add to those of earlier scans, since heapScan does not zero them.
		heap.doOutput("\n        "+javaThreadsWithoutTLH+" of "+(javaThreadsWithTLH+javaThreadsWithoutTLH)+
				" java threads did not have TLH cache blocks\n"+
				"        "+javaThreadsWithoutTHTLH+" of "+(javaThreadsWithTHTLH+javaThreadsWithoutTHTLH)+
				" java threads did not have TH-TLH cache blocks\n"+
				"TLH finished - "+totalTlhObjects+" objects\n",true);
		threadLocalH = totalTlhObjects;

		DvUtils.writetoTrace("Exit:2 DvGeneralSov.traverseEveryTLH()");
	}


	/*
	 * Traversal of one thread local heap
	 *
	 * This is a helper method for the traverseEveryTLH method.
	 *
	 */
	private static int traverseOneTLH(DvThread thrdObj, int threadIndex, Vector cacheBlocks,DvHeap heap) {
		// Walks at most two cache blocks for one thread: pass 0 uses alloc_cache (prefix "MH-"),
		// pass 1 uses TH_alloc_cache (prefix "TH-"). Returns the number of objects found in both.
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseOneTLH()");

		int count = 0;
		String cacheName = "";
		long thisCacheBlock = 0;
		long cacheSize = 0;
		long origSize = 0;
		//handle both mainheap tlh and th_tlh
		int i = 0;
		int j = 1;
		// The mask clears the low three bits and the top two bits of a header word, leaving the
		// object length.
		long heapmask = 0L;
		if (DvUtils.is64BitSystem(DvConsole.theDump.getArchitecture())) {
			heapmask = 0x3ffffffffffffff8L;
		} else {
			heapmask = 0x3ffffff8L;
		}
		as = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
		CTypeObject ceetb88aF = new CTypeObject("execenv", thrdObj.eeAddress(),
				as);

		if (ceetb88aF == null || as == null || thrdObj == null) {
			heap.doOutput("        *** Warning: Unable to process TLH for thread - unexpected NULL variable",true);
			DvUtils.writetoTrace("Exit:1 DvGeneralSov.traverseOneTLH(DvThread, int, Vector)");
			return 0;
		}

		// A thread without an execenv has no TLH.
		if (thrdObj.eeAddress().getAddressAsLong() == 0) {

			DvUtils.writetoTrace("Exit:2 DvGeneralSov.traverseOneTLH(DvThread, int, Vector)"+
					" Warning: ee address is ZERO - thread ignored.");
			return 0;
		}

		CTypeObject tcF = null;

		// Handle both mainheap tlh and th_tlh
		while (i <= j) {

			tcF = null;
			if (i == 0) {
				tcF = ceetb88aF.getField("alloc_cache.c.tc");
				cacheName = "MH-";
			} else {
				tcF = ceetb88aF.getField("TH_alloc_cache.c.tc");
				cacheName = "TH-";
			}
			if (tcF == null) {
				heap.doOutput("*** Error: Unable to get tc in DvGeneralSov.traverseOneTLH()",true);
			} else {
				CTypeObject cacheBlockF = tcF.getField("cache_block");
				CTypeObject cacheSizeF = tcF.getField("cache_size");
				CTypeObject origSizeF = tcF.getField("cache_orig_size");
				CTypeObject busyF = tcF.getField("cache_busy");
				if ((cacheBlockF == null) || (cacheSizeF == null) ||
						( origSizeF == null) || (busyF == null)) {
					heap.doOutput("*** Error: Unexpected NULL variable in DvGeneralSov.traverseOneTLH()",true);
				} else {
					try {
						DvAddress cbaddr = as.readPointer(as.createAddress(cacheBlockF.getAddr()));
						if (null == cbaddr) {
							thisCacheBlock = 0;
							DvUtils.trace("*** Unexpected event while getting cache block for " + cacheName + "TLH\n" +
									" thread id is " + thrdObj.id() +
									"(" + thrdObj.getThreadName(as) + ")" +
									"\n"+
									"The Address pointed to by the cache_block was 0." +
									"\nMight be worthy of further investigation"
									,0,true);
						} else {
							thisCacheBlock = cbaddr.getAddressAsLong();
						}
						// No cache block: the thread is counted as having none and the pass moves
						// on; the explicit i++ is needed because continue skips the increment at
						// the end of the loop.
						if (thisCacheBlock == 0) {
							if (i == 0) {
								javaThreadsWithoutTLH++;
							} else {
								javaThreadsWithoutTHTLH++;
							}
							i++;
							continue;
						}
						// The allocated objects lie between block + cache_size and block +
						// cache_orig_size. For example, block 0x1000, size 0x600 and original size
						// 0x800 give objects from 0x1600 to 0x1800.
						cacheSize = as.readInt(as.createAddress(cacheSizeF.getAddr()));
						origSize =  as.readInt(as.createAddress(origSizeF.getAddr()));

						heap.doOutput("        "+cacheName + "TLH cache block located at 0x"
								+ Long.toHexString(thisCacheBlock) + " for thread "
								+ thrdObj.id() + " ee=0x" + 
								Long.toHexString(ceetb88aF.getAddr()),true);
						if (i == 0) {
							javaThreadsWithTLH++;
						} else {
							javaThreadsWithTHTLH++;
						}
						cacheBlocks.add(new Range(thisCacheBlock, thisCacheBlock
								+ origSize, threadIndex));
					} catch (Exception e) {
						heap.doOutput("*** Unexpected exception while getting cache block for " + 
								cacheName + "TLH : thread id is " + thrdObj.id() +
								"(" + thrdObj.getThreadName(as) + ")\n"+
								"    Exception type = "+e.getMessage(),true);

						e.printStackTrace();
					}

					/*
					 * If orig and curr are equal, show / log that TLH contains
					 * nothing, otherwise iterate through TLH
					 */
					long tlhOffset = 0;
					// Equal sizes mean nothing has been allocated from this block.
					if (origSize ==  cacheSize) {
						if (verboseTLH) {
							heap.doOutput("        Nothing in " + cacheName + "TLH for Thread " +
									"(" + thrdObj + ")",true);
						}
					} else {
						if (verboseTLH) {
							heap.doOutput("        Objects in " + cacheName + "TLH for Thread " +
									"(" + thrdObj + ")",true);
						}
						long localCB = thisCacheBlock + cacheSize;
						int busyF2 = 0;
						long injTest = 0;

						// Reads the first header word of the allocated area; a masked value of
						// zero means no object header has been written there yet.
						try {
							busyF2 = as.readInt(as.createAddress(busyF.getAddr()));
							DvAddress tmpLong =  as.readPointer(as.createAddress(localCB));
							injTest = tmpLong.getAddressAsLong() & heapmask;
						} catch (DvAddressException ignored) {
							// ignored
						}

						if (verboseTLH) {
							heap.doOutput("        "+cacheName + "TLH objects begin at : 0x"
									+ Long.toHexString(localCB),true);
						}

						// A read failure leaves injTest at 0, so the block is skipped the same way
						// as one caught mid-allocation.
						if (0 !=  injTest) {
							// The sub heap covers the whole cache block, while only the allocated
							// part is walked.
							tlhOffset =  traverseOneTLHCacheBlock(thrdObj, localCB,
									thisCacheBlock + origSize, cacheName,heap);
							heap.createSubHeap(thisCacheBlock, thisCacheBlock + origSize,
									cacheName,thrdObj,tlhOffset,false);
							count += tlhOffset;
						} else {
							String tmpMsg = "      TLH starting at 0x"
									+ Long.toHexString(thisCacheBlock)+" ignored "+"\n"
									+"     Dump may well have been taken while this thread was in process of allocating object"
									+"\n"
									+"        "+ cacheName + "TLH objects begin at : 0x"
									+ Long.toHexString(localCB);
							if (0 != busyF2) {
								tmpMsg += "\n   cache_busy flag was set (EXPECTED)";
							} else {
								tmpMsg += "\n   cache_busy flag was NOT set (NOT EXPECTED)";
							}
							heap.doOutput(tmpMsg,true);
						}
					}
				}
			}
			i++;
		} // iterating around for the next heap behaviour
		DvUtils.writetoTrace("Exit:3 DvGeneralSov.traverseOneTLH(DvThread, int, Vector)");
		return count;
	}

	/**
	 * Goes around, traversing a single TLH cache block.
	 * cacheName is the "MH-" or "TH-" prefix used in the messages and heap names.
	 */
	private static int traverseOneTLHCacheBlock(DvThread currT,
			long thisCacheBlock, long cacheBlockTop, String cacheName,DvHeap heap) {

		// Walks headers from thisCacheBlock to cacheBlockTop. Each header word holds the object
		// length with the swapped flag in bit 0, and the object itself starts ptrLength bytes
		// later. Every object is described in a DvObject, passed through processData and recorded
		// by processFoundObject. Returns the number of objects visited.
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseOneTLHCacheBlock(DvThread,long,long,String)");
		int cacheBlockCount = 0;

		// Reset Object history variables.
		storedObjAddresses[0] = 0;
		storedObjAddresses[1] = 0;
		storedObjAddresses[2] = 0;
		storedObjAddresses[3] = 0;
		storedObjAddresses[4] = 0;
		soaPosition = 0;

		as = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
		ReaderProxy proxy = new ReaderProxy(as);
		long heapmask = 0L;
		long swappedMask = 1;
		if (DvUtils.is64BitSystem(DvConsole.theDump.getArchitecture())) {
			heapmask = 0x3ffffffffffffff8L;
		} else {
			heapmask = 0x3ffffff8L;
		}


		try {
			while (thisCacheBlock < cacheBlockTop) {
				// Points the reader proxy at the current object before the reads below.
				proxy = ReaderProxy.getProxy(proxy, new DvAddress(thisCacheBlock));
				long lwfw = 0;
				long methods = 0;
				long obj = 0;
				long size = 0;
				boolean swapped = false;
				CTypeObject hojo = null;

				try {
					size = proxy.readPointer(as.createAddress(thisCacheBlock));
					// Bit 0 of the header word marks a swapped object; the mask below drops it
					// along with bits 1 and 2. For example 0x31 gives swapped and a length of
					// 0x30.
					if (1 == (size & swappedMask)){
						swapped = true;
					}

					size = (size & heapmask);
					// An object overrunning the cache block is reported and ignored, and the scan
					// of this cache block ends there.
					if (size + thisCacheBlock  > cacheBlockTop){
						heap.doOutput("\n WARNING \n  The object at 0x" +
								Long.toHexString(thisCacheBlock)+"\n"+
								"   in TLH for thread " + currT.id() +"\n"+
								"   has a length of 0x"+ Long.toHexString(size)+"\n"+
								"    ... and this takes it past the end of the cache_block (0x"+
								Long.toHexString(cacheBlockTop)+
								"\n This may be due to heap corruption or (more likely) that the \n" +
								"\tdump has cbeen taken in the middle of a GC cycle.\n" +
								objectHistory()+
								"\n THIS OBJECT WAS IGNORED AND SCAN OF THIS TLH TERMINATED\n",true);
						break;
					}
					hojo = new CTypeObject("Hjava_lang_Object",
							as.createAddress(thisCacheBlock + ptrLength), as);
					CTypeObject lwfwT = hojo.getField("locknflags");
					lwfw = proxy.readPointer(as.createAddress(lwfwT.getAddr()));
					// Only the low 32 bits of locknflags are kept, so the bit positions used by
					// processData are the same on 32-bit and 64-bit dumps.
					lwfw = lwfw & 0xFFFFFFFFL;
					CTypeObject methodsT = hojo.getField("methods");
					methods = proxy.readPointer(as.createAddress(methodsT.getAddr()));

					CTypeObject objT = hojo.getField("obj");
					obj = proxy.readPointer(as.createAddress(objT.getAddr()));

				} catch (DvAddressException e) {
					heap.doOutput(
							"*** Unexpected exception processing an object in " +
							cacheName + "TLH\n" +
							"    objPointer=" + thisCacheBlock,true);
					e.printStackTrace();
				}

				boolean isArray = false;
				// Bit 1 of locknflags marks an array; it only changes how the object is logged.
				if ((lwfw & 0x00000002) != 0) {
					isArray = true;
				}

				DvObject currObjDetails = new DvObject();
				currObjDetails.methods = methods;
				currObjDetails.obj = obj;
				currObjDetails.heapName =  cacheName + "TLH:0x" + Long.toHexString(currT.eeAddress().getAddressAsLong());
				currObjDetails.length = size;
				currObjDetails.address = hojo.getAddr();
				currObjDetails.locknflags = lwfw;

				// The history ring records header addresses, which objectHistory prints in
				// warnings.
				soaPosition++;
				if (soaPosition == 5) {
					soaPosition = 0;
				}
				storedObjAddresses[soaPosition] = thisCacheBlock;

				processData(currObjDetails,heap,proxy);
				if (verboseTLH) {

					// Log the object details.
					if (isArray) {
						heap.doOutput("            Array  @ 0x"
								+ Long.toHexString(thisCacheBlock + ptrLength)
								+ " (length=0x" + Long.toHexString(size)
								+ ") - "
								+ currObjDetails.type
								+ "["
								+ currObjDetails.methods + "]",true);
					} else {
						heap.doOutput("            Object @ 0x"
								+ Long.toHexString(thisCacheBlock + ptrLength)
								+ " (length=0x" + Long.toHexString(size)
								+ ") - " + currObjDetails.type,true);
					}
				}

				if (verboseTLH) {
					heap.doOutput("            *** putting: "+Long.toHexString(thisCacheBlock + ptrLength)+
							", "+totalObjectCount,true);
				}
				// The header address is passed, and inMiddleHeap true routes the object to the
				// extended alloc bits.
				DvGeneralSov.processFoundObject(thisCacheBlock, true, (short) 0,size,swapped,heap,proxy);

				cacheBlockCount++;
				if (swapped) {
					totalSwappedObjectCount += 1;
					totalSwappedObjectLength +=size;
				}

				// A zero length would never move the scan on.
				if (size <= 0) {
					break;
				}
				thisCacheBlock = thisCacheBlock + size;

			} // iterating around tlh cachblock
		} catch (Exception ex) {
			heap.doOutput(
					"*** Unexpected exception received while examining items on "
					+ cacheName + "TLH\n" + "  Thread=" + currT
					+ ", objectPointer=" + thisCacheBlock
					+ ", endOfCacheBlock=" + cacheBlockTop,true);
			ex.printStackTrace();
		}
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.traverseOneTLHCacheBlock(DvThread,long,long,String)");
		return cacheBlockCount;
	}


	/*
	 * Simple range class for easy use.
	 */
	private static class Range {
		/**
		 * Start and end addresses of an area and the thread index it belongs to, or -1 for system
		 * heap extents.
		 */
		protected long start;
		protected long end;
		protected long index;
		protected Range(long start, long end, long index) {
			this.start = start;
			this.end = end;
			this.index = index;
		}
	}

	/**
	 * Fills in the derived fields of an object from its locknflags: type text, lock state, object
	 * name and class name. If the top 24 bits are all ones, the shared class lock flags are set
	 * and the object counts as unlocked. Otherwise bit 31 selects a thin lock (entry count from
	 * bits 8-15, thread id from bits 16-30) or an inflated lock (monitor index from bits 8-30 and
	 * the monitor looked up). For example 0x00050300 gives shape 0, entry count 3 and thread 5, so
	 * the object is locked.
	 */
	private static void processData(DvObject currObjDetailsF, DvHeap h1, ReaderProxy proxy) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processData(ObjectDetails)");

		// Now need to process the details stored in the ObjectDetails object.
		//	Obtain type and lock details if any.

		currObjDetailsF.type = processTypes(currObjDetailsF);
		currObjDetailsF.lock = false;

		currObjDetailsF.lkSharedClassLockFlags = false;
		long arg1 = (currObjDetailsF.locknflags & 0xFFFFFF00L);
		if (arg1 == 0xFFFFFF00L) {
			currObjDetailsF.lkSharedClassLockFlags = true;
		}

		// A zero word or the shared class pattern resets all lock fields.
		if (0 == currObjDetailsF.locknflags || arg1 == 0xFFFFFF00L) {
			currObjDetailsF.entryCount = 0;
			currObjDetailsF.threadId = 0;
			currObjDetailsF.monitorIndex = 0;
			currObjDetailsF.inflMon = 0;
			currObjDetailsF.lock = false;
		} else {
			currObjDetailsF.shapeBit = processShapeBit(currObjDetailsF);
			if (0 == currObjDetailsF.shapeBit) {
				currObjDetailsF.entryCount = processEntryCount(currObjDetailsF);
				currObjDetailsF.threadId = processThreadId(currObjDetailsF);
			} else {
				currObjDetailsF.monitorIndex = processMonitorIndex(currObjDetailsF);
				currObjDetailsF.inflMon = processInflMon(currObjDetailsF,h1);
			}
			// Any non-zero owner, count or index marks the object as locked.
			if (0 !=  currObjDetailsF.threadId ||
					0 !=  currObjDetailsF.entryCount ||
					0 !=  currObjDetailsF.monitorIndex
			) {
				currObjDetailsF.lock = true;
			}
		}

		currObjDetailsF.objectName = processObjectName(currObjDetailsF,h1,proxy);
		currObjDetailsF.className = processClassName(currObjDetailsF);

		DvUtils.writetoTrace("Exit:1 DvGeneralSov.processData(ObjectDetails)");
	}

	/**
	 * Process a found object: records it in the names index file, marks it as seen
	 * and updates the locked and array object totals.
	 *
	 * Returns false if the object had already been seen.
	 */
	private static boolean processFoundObject(long objPtr, boolean inMiddleHeap,
			short heapType,long length,boolean swapped,DvHeap h1,ReaderProxy proxy) {

		// Records one object given its header address. It writes the names index while the index
		// is not yet built, marks the object as seen in the alloc-bit array or an address set, and
		// counts it as locked and/or array. Returns false only when flipEAB finds the object
		// already marked.
		DvUtils.writetoTrace("Entry:DvGeneralSov.processFoundObject: 0x "+ Long.toHexString(objPtr) +" : "+ inMiddleHeap +" : " + length);

		// Default the return code to true.
		boolean rc = true;

		String objectName = "";

		// If the index file hasnt been created yet,
		if (false == DvObjectsCommands.names_index_built) {
			if (false == swapped) {
				objectName = processObjectName(objPtr + ptrLength, as,h1, proxy);
			}  else {
				// A swapped object is not dereferenced for its name; it is indexed under the
				// marker that "dis obj(+IsSwapped+)" searches for.
				objectName = "+IsSwapped+";
			}	
			// Writing entry to the name and index file.
			DvObjectsCommands.namesIndexFile.write(objectName,objPtr,
					heapType,length);
		}

		// Objects from alloc-bit heaps and TLHs are marked in extendedAllocBits; all others are
		// kept in an address set.
		if (true == inMiddleHeap) {

			rc = flipEAB(objPtr);
		} else {

			// Only -4, the first system extent, goes to the system set; later extents pass -5, -6,
			// … and the ACS heap passes -2, and these all go to the ACS set, which
			// checkForKnownObject also searches.
			if (heapType == -4) {
				systemHeapHashByAddr.add(new Long(objPtr));
			} else {
				acsHeapHashByAddr.add(new Long(objPtr));
			}

		}


		// Need to track locked objects.
		long lkWord = 0;
		try {
			// Reads the 32-bit word two pointers past the header address; if the read fails, the
			// word stays 0 and the object counts as neither locked nor array.
			lkWord = proxy.readInt(as.createAddress(objPtr+2*ptrLength));
		} catch (DvAddressException exc) {
			DvUtils.writetoTrace("Continue:1 DvGeneralSov.processFoundObject(long,boolean,short,long) DvAddressException");
		}
		// Need to determine if this object is locked
		if (0 != lkWord) {

			// Locked means not the shared class pattern and some bit from 11 to 31 set; for
			// example 0x00000800 counts as locked, 0x000000FF does not.
			if ((lkWord & 0xFFFFFF00L) != 0xFFFFFF00L
					&&
					(
							(lkWord & 0xFFFFF800L) != 0
					)
			){
				Long objLong = new Long(objPtr);
				lockedObjects.add(objLong);
				totalLockedObjectCount++;
			}
		}

		if (0 != lkWord) {
			int lockword = (int) lkWord;
			// Bit 1 of the same word marks an array.
			if ((lockword&2) == 2) {
				// Array object identified
				totalArrayObjectCount++;
			}
		}
		totalObjectCount++;
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.processFoundObject(long,boolean,short,long)");
		return rc;
	}

	/**
	 * Returns null for an index at or past the end; a negative index makes the Vector throw.
	 */
	public static Long getLockedObject(int index){
		Long rc = null;
		if(index < lockedObjects.size()){
			rc = (Long)lockedObjects.get(index);
		}
		return rc;
	}

	/**
	 * Returns the live vector of the last scan, not a copy.
	 */
	public static Vector getLockedObjectsVector(){
		return lockedObjects;
	}


	/**
	 * Called when locknflags is passed.
	 */
	private static String processTypes(long locknflags) {
		// Builds a type text from locknflags in two parts. The low three bits give a flag word,
		// and codes 5 and 7 give "!XXX! ". Bits 3-7 give the element or object kind. For example
		// 0x4A has low bits 2 and kind 9, giving "array short". The hashed counters go up on every
		// call, including calls made only to name an object.
		DvUtils.writetoTrace("Entry:DvGeneralSov.processTypes(long)");
		String info = "";

		// PHASE 1
		switch ((int) (locknflags & 0x00000007)) {
		case 0:
			// Normal object
			break;
		case 1:
			info += "hashed ";
			totalHObjectCount++;
			break;
		case 2:
			info += "array ";
			break;
		case 3:
			info += "arraym ";
			totalHObjectCount++;
			break;
		case 4:
			info += "hashedAndMoved ";
			totalHMObjectCount++;
			break;
		case 6:
			info += "arrayhm ";
			totalHMObjectCount++;
			break;
		default:
			info += "!XXX! ";
			// This is a suspicious object
			break;
		}
		// PHASE 2
		switch ((((int) (locknflags >> 3) & 0x0000001F))) {
		case 0:
			info += "normal_object";
			break;
		case 2:
			info += "class";
			break;
		case 4:
			info += "boolean";
			break;
		case 5:
			info += "char";
			break;
		case 6:
			info += "float";
			break;
		case 7:
			info += "double";
			break;
		case 8:
			info += "byte";
			break;
		case 9:
			info += "short";
			break;
		case 10:
			info += "int";
			break;
		case 11:
			info += "long";
			break;
		case 12:
			info += "uintpointer";
			break;
		default:
			// Bits 3-7 form a code from 0 to 31; codes without a case are traced together with the
			// recent object history and returned as "unknown_type<n>".
			DvUtils.trace("\n WARNING LockNFlags for object starting at 0x"
					+ Long.toHexString(storedObjAddresses[soaPosition])
					+ " contains an unrecognised type ("
					+ (((int) (locknflags >> 3) & 0x0000001F)) + ")"
					+ "\n"
					+ " Use \"dis obj(*unknown_type*)\" to find it later\n"
					+ objectHistory() + "\n",0,true);
		info += "unknown_type" + (((int) (locknflags >> 3) & 0x0000001F));
		break;
		}
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.processTypes(long)");
		return (info);
	}


	/**
	 * Adds a traced warning, with the object address and history, when the flag bits were not
	 * recognised.
	 */
	private static String processTypes(DvObject obj) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processTypes(ObjectDetails)");
		String info = "";
		long locknflags = obj.locknflags;
		info += processTypes(locknflags);

		String suspiciousStr = "";

		if (info.startsWith("!XXX! ")) {
			suspiciousStr = "WARNING  Suspicious object encountered at 0x"
				+ Long.toHexString(obj.address) +"\n"
				+objectHistory()+"\n"
				+" Use \"dis mem(0x"+Long.toHexString(obj.address)
				+")\" to investigate"+"\n"
				+" Heap possibly corrupted or in unexpected state"+"\n";
			DvUtils.trace(suspiciousStr,0,true);
		}

		DvUtils.writetoTrace("Exit:1 DvGeneralSov.processTypes(ObjectDetails)");
		return (info);
	}

		/**
		 * Returns bit 31 of the 32-bit lock word; shift binds tighter than &, so this is
		 * (locknflags >> 31) & 1.
		 */
		private static long processShapeBit(DvObject currObjDetailsF) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processShapeBit(ObjectDetails)");

		long shapeBit = 0;
		shapeBit = currObjDetailsF.locknflags >> 31 & 0x00000001;
		DvUtils.writetoTrace("Exit:2 DvGeneralSov.processShapeBit(ObjectDetails) 32bit");

		return shapeBit;
	}


	/**
	 * Thin-lock entry count from bits 8-15.
	 */
	private static long processEntryCount(DvObject currObjDetailsF) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processEntryCount(ObjectDetails)");
		long entryCount = currObjDetailsF.locknflags >> 8 & 0x000000FF;
		DvUtils.writetoTrace("Exit:2 DvGeneralSov.processEntryCount(ObjectDetails)");
		return entryCount;
	}


	/**
	 * Thin-lock owner id from bits 16-30.
	 */
	private static long processThreadId(DvObject currObjDetailsF) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processThreadId(ObjectDetails)");
		long threadId = currObjDetailsF.locknflags >> 16 & 0x00007FFF;
		DvUtils.writetoTrace("Exit:2 DvGeneralSov.processThreadId(ObjectDetails)");
		return threadId;
	}


	/**
	 * Inflated-lock monitor index from bits 8-30.
	 */
	private static long processMonitorIndex(DvObject currObjDetailsF) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processMonitorIndex(ObjectDetails)");
		// Inflated lock
		long monitorIndex = currObjDetailsF.locknflags >> 8 & 0x007FFFFF;
		DvUtils.writetoTrace("Exit:2 DvGeneralSov.processMonitorIndex(ObjectDetails)");
		return monitorIndex;
	}



	/**
	 * Looks up the monitor table entry for the object's monitor index and returns the pointer
	 * stored there, or 0.
	 */
	private static long processInflMon(DvObject currObjDetailsF, DvHeap h1) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processInflMon(ObjectDetails)");
		as = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");

		String temp = DvUtils.getJVMHint(as, "LKGLOBALPTR");
		long longLKG = Long.parseLong(temp,16);
		temp = DvUtils.getJVMHint(as, "DGGLOBALPTR");
		long longDGG = Long.parseLong(temp,16);
		// Equal lock and diagnostic data pointers mean the lock data cannot be used, so no monitor
		// is looked up.
		if (longLKG == longDGG) {
			// If lk:dataP == dg:dataP then lk:dataP is not valid, so just ignore
			DvUtils.writetoTrace("Exit:1 DvGeneralSov.processInflMon(ObjectDetails) lk:dataP==dg:dataP");
			return 0;
		}

		long contents = 0;
		try {

			// The monitor table is reached through the lock global data's micb block.
			long math0 = DvUtils.getControlBlockField("_lkgldata", "micb", longLKG, as);

			DvUtils.getControlBlockFieldInt("monitor_index_cb_t","count",math0,as);
			DvUtils.getControlBlockFieldInt("monitor_index_cb_t","size",math0,as);
			long math1 = DvUtils.getControlBlockField("monitor_index_cb_t", "table", math0, as );

			// Entry of the monitor table for this object's monitor index
			long math2 = math1 + ptrLength * currObjDetailsF.monitorIndex;

			DvAddress addr = as.createAddress(math2);
			DvAddress objAddr = as.readPointer(addr);
			if (objAddr != null) {
				contents = objAddr.getAddressAsLong();
			}

		} catch (DvAddressException exc) {
			h1.doOutput("DvAddressException in processInflMon",true);
			DvUtils.writetoTrace("Contine:1 DvGeneralSov.processInflMon(ObjectDetails) DvAddressException");
		} catch ( NumberFormatException excp){
			h1.doOutput("DvNumberFormatException in processInflMon",true);
			h1.doOutput("Possible cause by not having hints setup properly",true);
			DvUtils.writetoTrace("Contine:2 DvGeneralSov.processInflMon(ObjectDetails) NumberFormatException");
		}
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.processInflMon(ObjectDetails)");
		return contents;

	}

	// This is public so that the objects class can perform name processing where necessary
	public static String processObjectName(long theObjAddress, DvAddressSpace as,DvHeap h1) {
		// Builds a reader proxy on the shared address space field, not on the as argument.
		return processObjectName(theObjAddress, as, h1, new ReaderProxy(DvGeneralSov.as));
	}



	// This is public so that the objects class can perform name processing where necessary
	public static String processObjectName(long theObjAddress, DvAddressSpace as,DvHeap h1,ReaderProxy proxy) {
		// Names the object at theObjAddress, the address just after its header. A plain object is
		// named through methods, then classdescriptor, then the class name string, with the result
		// cached by method table. Anything else, or a failed lookup, is named by processTypes. An
		// object array is then named from the class stored after its elements. Returns "" if the
		// lock word cannot be read.
		DvUtils.writetoTrace("Entry:DvGeneralSov.processObjectName(long, DvAddressSpace)");

		// Passed value is associated with hjava_lang_object-&obj.
		String objectName = "";

		// Find value in order to determine if the object is an array.
		long objLWFW = 0;
		try {
			// The lock word is the int one pointer past the object address.
			objLWFW = proxy.readInt(DvGeneralSov.as.createAddress(theObjAddress + ptrLength));
		} catch (DvAddressException exc) {
			if (null != h1) {
				h1.doOutput("DvAddressException in processObjectName ", true);
			}
			DvUtils.writetoTrace("Exit:1 DvGeneralSov.processObjectName(long, DvAddressSpace) DvAddressException");
			return objectName;
		}

		boolean nameFound = true;
		// If it is not an array then get the object address and get the java/lang/Class and
		// find the string.
		if ((objLWFW >> 3 & 0x0000001F) == 0 && (objLWFW >> 1 & 0x00000001) == 0) {
			try {
				CTypeObject hojo = new CTypeObject("Hjava_lang_Object",theObjAddress,proxy);
				CTypeObject methodsF = hojo.getField("methods");
				CTypeObject hojo0 = methodsF.deReference();
				objectName = (String) DvGeneralSov.classNames.get(hojo0);
				if (objectName == null) {

					CTypeObject classDescF = hojo0.getField("classdescriptor");
					CTypeObject hjl_Class = classDescF.deReference();
					CTypeObject hojo00 = hjl_Class.getField("obj");
					CTypeObject name = hojo00.getField("name");
					CTypeObject deref = name.deReference();
					long addr = deref.getAddr();
					// Reads up to 256 bytes of the name; getStringFromBytes decides where the
					// string ends.
					byte[] buf = as.readBytes(as.createAddress(addr),256L);
					objectName = DvUtils.getStringFromBytes(buf);
					DvGeneralSov.classNames.put(hojo0, objectName);
				}
			} catch (DvAddressException exc) {
				DvUtils.writetoTrace("Continue:1 DvGeneralSov.processObjectName(long, DvAddressSpace) DvAddressException");
				nameFound = false;
				if (DvConsole.bGuiRequested){
					Dumpviewer.showMessage("\n******************\n DvGeneralSov.processObjectName failure(1)\n for 0x"+
							Long.toHexString(theObjAddress)+
							"\n******************\n",false);
				}
			} catch(NullPointerException excp) {
				DvUtils.writetoTrace("Continue:2 DvGeneralSov.processObjectName(long, DvAddressSpace) NullPointerException");
				System.err.println("NullPointerException in processObjectName.  theObjAddress=0x"+
						Long.toHexString(theObjAddress));
				excp.printStackTrace();
				nameFound = false;
				if (DvConsole.bGuiRequested){
					Dumpviewer.showMessage("\n******************\n DvGeneralSov.processObjectName failure(2)\n for 0x"+
							Long.toHexString(theObjAddress)+
							"\n******************\n",false);
				}
			}
		}
		// If it is an array then determine what type it is and set the name
		else {
			nameFound = false;
		}
		if (nameFound == false) {
			objectName = processTypes(objLWFW);
			// Its an array of something - need to find out what something.
			// The class object pointer of the elements follows the array elements:
			//   object address + pointer length * (element count + 2)
			if (objectName.equals("array class")) {
				int typAddrSize = as.pointerSize();
				CTypeObject hojoF = new CTypeObject("Hjava_lang_Object",theObjAddress,as);
				CTypeObject methodsF = hojoF.getField("methods");

				long theAddr = 0;
				long theMethods = 0;
				try {

					theMethods = methodsF.getValue(typAddrSize);
					theAddr = DvUtils.getPtrFromPtr(DvConsole.theDump,as,theObjAddress + typAddrSize * (theMethods + 2));

					CTypeObject hojl_ClassF = new CTypeObject("Hjava_lang_Class",theAddr,proxy);
					// Look if the class of this object is already cached
					String resolvedClassName = (String)DvGeneralSov.classNames.get(hojl_ClassF);
					if (null != resolvedClassName) {
						objectName = resolvedClassName;
					} else {
						CTypeObject objF = hojl_ClassF.getField("obj");
						CTypeObject nameF = objF.getField("name");
						CTypeObject hjlSF = nameF.deReference();
						if (null != hjlSF) {
							long addr = hjlSF.getAddr();
							byte[] buf = as.readBytes(as.createAddress(addr),256L);
							objectName = "arrObj " + DvUtils.getStringFromBytes(buf);
							DvGeneralSov.classNames.put(hojl_ClassF, objectName);
						}
					}
				} catch (DvAddressException exc ) {
					// On failure the name stays "array class" and the details go to standard
					// error.
					System.err.println("DvAddressException whilst figuring out  class name for array of classes !");
					System.err.println("Array object: 0x" + Long.toHexString(theObjAddress) + "\n" +
							"   Array Size: " + theMethods + "\n" +
							"   Class of array objects Address: 0x" + Long.toHexString(theAddr) + "\n" +
							"   Use \"format 0x" + Long.toHexString(theAddr) + " Hjava_lang_Class \" to help analyse this error"
							);
				}
			}
		}
		DvUtils.writetoTrace("Exit:2 DvGeneralSov.processObjectName(long, DvAddressSpace)");
		return objectName;
	}

	/**
	 * Returns the name of the class that a java/lang/Class object describes, compared without
	 * regard to case, or null for any other object or when the read fails.
	 */
	public static String processClassName(DvObject currObjDetailsF) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processClassName(ObjectDetails)");

		// Only class objects have a class name
		if (0 != currObjDetailsF.objectName.compareToIgnoreCase("java/lang/Class")) {
			DvUtils.writetoTrace("Exit:1 DvGeneralSov.processClassName(ObjectDetails)");
			return null;
		}

		String className = null;
		long theObjAddress = currObjDetailsF.address;
		DvAddressSpace as = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
		long name = 0;
		try {
			long jlClassAddr = DvUtils.getFieldAddress(theObjAddress,new String[] {"Hjava_lang_Class","obj"},as);
			name = DvUtils.getControlBlockField("Classjava_lang_Class","name",jlClassAddr,as);
			byte[] buf = as.readBytes(as.createAddress(name),256L);
			className = DvUtils.getStringFromBytes(buf);
		} catch (DvAddressException exc) {
			DvUtils.writetoTrace("Continue:1 DvGeneralSov.processClassName(ObjectDetails) DvAddressException");
		}
		DvUtils.writetoTrace("Exit:2 DvGeneralSov.processClassName(ObjectDetails)");
		return className;
	}


	/**
	 * Names the object at the address held in the DvObject, using the current address space.
	 */
	private static String processObjectName(DvObject currObjDetailsF,DvHeap h1,ReaderProxy proxy) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.processObjectName(ObjectDetails)");

		// Passed value is associated with hjava_lang_object-&obj.
		String objectName = "";

		long theObjAddress = currObjDetailsF.address;

		DvUtils.writetoTrace("Exit:1 DvGeneralSov.processObjectName(ObjectDetails)");
		return processObjectName(theObjAddress,
				(DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A"),h1,proxy);
	}

	/**
	 * flipEAB = Flip Extended Alloc Bits
	 *
	 * Sets the bit for an object in the extended alloc bits and
	 * returns false if the bit had already been set.
	 */
	public static boolean flipEAB(long objAddr) {
		// Offsets are measured from startOfMHeap: byte = offset / 64, bit = (offset % 64) / 8,
		// highest bit first. For example offset 0x48 gives byte 1 and mask 0x40. If the bit is
		// already set, false makes traverseHeap stop that heap; an address outside the array is
		// traced and still returns true.
		DvUtils.writetoTrace("Entry:DvGeneralSov.flipEAB(long)");

		boolean rc = true;
		if (extendedAllocBits == null) {
			createEAB(as);
		}

		long currentAddr = objAddr;
		long relDouBer = (currentAddr - startOfMHeap) / 64;
		long basicMod = (currentAddr - startOfMHeap) % 64;
		int rem = (int) basicMod / 8;

		try {
			if (0 == (extendedAllocBits[(int) relDouBer] & allocBitsTestBytes[rem])) {
				extendedAllocBits[(int) relDouBer] |= allocBitsTestBytes[rem];

				// Unsigned value of the updated byte.
				byte temp = extendedAllocBits[(int) relDouBer];
				if (temp < 0) {
					int unsignedTemp = temp + 256;
				}
			} else {
				DvUtils.trace("Continue:2 DvGeneralSov.flipEAB(long) Found extendedAllocBits inconsistency \n for: 0x" + Long.toHexString(objAddr)
						+ " bit already on !\n"
						+ "This is suggestive of heap corruption and\n"
						+ "should be investigated\n",0,true);
				rc = false;
			}
		} catch (ArrayIndexOutOfBoundsException outE) {
			DvUtils.trace("Continue:2 DvGeneralSov.flipEAB(long) Trying to flip bit outside of array for 0x" + Long.toHexString(objAddr), 0, true);
		}
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.flipEAB(long)");
		return rc;
	}


	/*
	 * This prepares an output string of the last five values of stored object addresses.
	 */
	private static String objectHistory() {
		// Walks the ring backwards from the newest slot, stopping at a zero slot or after five
		// entries, and joins the addresses newest first with " <--".
		StringBuffer sb = new StringBuffer("\tObject History: ");
		int tempPos = soaPosition;
		long address = storedObjAddresses[tempPos];
		while (address != 0) {
			sb.append(" 0x");
			sb.append(Long.toHexString(address));
			// Loop around for another address value.
			tempPos--;
			if (tempPos == -1) {
				tempPos = 4;
			}
			if (tempPos == soaPosition) {
				// Have reached end of array.
				break;
			}
			address = storedObjAddresses[tempPos];
			if (address != 0) {
				sb.append(" <--");
			}
		}
		return sb.toString();
	}

	/**
	 * Create the extended allocbits array, with one bit per 8 bytes from the
	 * start of the middleware heap to the end of the transient heap (or of the
	 * middleware heap if there is no transient heap).
	 */
	public static void createEAB(DvAddressSpace as){
		// Parses the four heap bounds as hex hints. The array length is the range divided by 64,
		// so each byte covers 64 heap bytes at one bit per 8 bytes; for example a range of
		// 0x100000 bytes gives 16384 bytes. The range runs from the middleware base to the
		// transient limit, or to the middleware limit when the transient limit is 0.
		DvUtils.writetoTrace("Entry:DvGeneralSov.createEAB(DvAddressSpace)");
		String startOfMHeap2 = DvUtils.getJVMHint(as, "MH_HEAPBASE");
		String endOfMHeap2 = DvUtils.getJVMHint(as, "MH_HEAPLIMIT");
		String startOfTransHeap2 = DvUtils.getJVMHint(as, "TH_HEAPBASE");
		String endOfTransHeap2 = DvUtils.getJVMHint(as, "TH_HEAPLIMIT");
		startOfMHeap = Long.parseLong(startOfMHeap2, 16);
		endOfMHeap = Long.parseLong(endOfMHeap2, 16);
		startOfTransHeap = Long.parseLong(startOfTransHeap2, 16);
		endOfTransHeap = Long.parseLong(endOfTransHeap2, 16);
		int numBits =0;

		// If no trans-heap then work on the middleware heap only
		if (0L == endOfTransHeap){
			numBits = (int) ((endOfMHeap - startOfMHeap)/64);
		}
		else{
			numBits = (int) ((endOfTransHeap - startOfMHeap) /64);
		}
		extendedAllocBits= new byte[numBits];
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.createEAB(DvAddressSpace) Allocated "+ extendedAllocBits.length+ " bytes for extendedAllocBits");
	}




	private static void traverseMiddlewareHeap(DvHeap h1) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseMiddlewareHeap()");

		//	Reset variable.
		storedObjAddresses[0]=0;
		storedObjAddresses[0+1]=0;
		storedObjAddresses[0+2]=0;
		storedObjAddresses[0+3]=0;
		storedObjAddresses[0+4]=0;
		soaPosition = 0;

		int totalMHobjects = 0;
		h1.doOutput("\nTraversing the Middleware heap\n",true);

		// The walk covers the current heap extent from CURHEAPMIN to CURHEAPMAX, while the alloc
		// bits are indexed from MH_HEAPBASE.
		String Min = DvUtils.getJVMHint(as, "CURHEAPMIN");
		startOfMHeap = Long.parseLong(Min,16);
		String Max = DvUtils.getJVMHint(as, "CURHEAPMAX");
		endOfMHeap = Long.parseLong(Max,16);

		String Base = DvUtils.getJVMHint(as, "MH_HEAPBASE");
		long myLong = Long.parseLong(Base,16);
		// Type -1 goes to processFoundObject; the name "Mid" turns on the alloc-bit test.
		totalMHobjects = traverseHeap(startOfMHeap, endOfMHeap, myLong, "Mid",(short) -1,h1);
		middlewareH = totalMHobjects;
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.traverseMiddlewareHeap()");
	}


	/**
	 * Walks objects from min to max by adding each header's length. On the alloc-bit heaps only
	 * objects whose bit is set are processed, but the walk still steps over the others. The walk
	 * stops at a non-positive length, at an object already marked, or at an unreadable header. A
	 * sub heap is recorded unless min failed the first check or a header read failed. Returns the
	 * number of objects processed.
	 */
	private static int traverseHeap(long min, long max, long currHeapBase, String heapType, short heapTypeCheck,DvHeap h1) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseHeap() - "+ heapType);

		int totalObjects = 0;
		// Object count when progress was last logged.
		int lastReported = 0;

		//	Reset variables.
		storedObjAddresses[0]=0;
		storedObjAddresses[0+1]=0;
		storedObjAddresses[0+2]=0;
		storedObjAddresses[0+3]=0;
		storedObjAddresses[0+4]=0;
		soaPosition = 0;


		boolean checkAllocBits = false;

		DvConsole.theDump.getArchitecture();
		DvAddressSpace as = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");
		// Check for address in the dump otherwise we loop forevermore.
		if ((!DvUtils.checkAddressInDump(as.createAddress(min), as)) || (min == max)) {
			h1.doOutput("Event traverseHeap min value not in dump",true);
			DvUtils.writetoTrace("Exit:2 DvGeneralSov.traverseHeap()"+
					" error with min="+ Long.toHexString(min) +
					" max=" +Long.toHexString( max) +" value");
			return totalObjects;
		}
		if (!DvUtils.checkAddressInDump(as.createAddress(max), as)) {
			DvUtils.writetoTrace("Continue:1 DvGeneralSov.traverseHeap() max=" +
					Long.toHexString(max) + " value not in heap");
		}
		long addressOfObject = min;
		long objectLength = 0;

		ReaderProxy proxy = new ReaderProxy(as);
		long swappedMask = 1;

		// Set checkAcB to true for Middleware or Transient heaps.
		if (0 == heapType.compareToIgnoreCase("MIDDLEWARE") ||
				0 == heapType.compareToIgnoreCase("TRANSIENT") ||
				0 == heapType.compareToIgnoreCase("MID") ||
				0 == heapType.compareToIgnoreCase("TRA")) {
			checkAllocBits = true;
		}

		while (addressOfObject < max) {
			// Update the storedObjAddresses[] value.
			soaPosition++;
			if (soaPosition == 5) {
				soaPosition = 0;
			}
			storedObjAddresses[soaPosition] = addressOfObject;

			long swizzledLocknflags = addressOfObject;
			boolean swapped = false;
			try {
				proxy = ReaderProxy.getProxy(proxy, new DvAddress(addressOfObject));	
				if (is64bit){
					long newloc = proxy.readLong(new DvAddress(swizzledLocknflags));
					if (1 == (newloc & swappedMask)){
						swapped = true;
					}
					objectLength = (newloc & 0x3ffffffffffffff8L);
				}
				else{
					long newloc = proxy.readInt(new DvAddress(swizzledLocknflags));
					if (1 == (newloc & swappedMask)){
						swapped = true;
					}
					objectLength = (newloc & 0x3ffffff8L);
				}
			} catch (DvAddressException exc) {
				h1.doOutput("DvAddressException in traverseHeap",true);
				DvUtils.writetoTrace("Exit:3 DvGeneralSov.traverseHeap()"+
						" DvAddressException");
				return totalObjects;
			}

			if (objectLength > 0) {
				// Record the objects details and the heap type.

				if (false == checkAllocBits || checkAllocbit(addressOfObject-currHeapBase,as) ) {
					boolean cont = processFoundObject(addressOfObject, checkAllocBits,
							heapTypeCheck,objectLength,swapped,h1,proxy);
					totalObjects++;
					if (swapped) {
						totalSwappedObjectCount += 1;
						totalSwappedObjectLength +=objectLength;
					}
					// A repeated mark ends the walk by moving to max, while the progress report
					// and the sub heap still follow.
					if (false == cont) {
						// Object already seen - stop processing this heap.
						addressOfObject = max;
					}
				}
				// Reports every 50000 objects. The percentage is the share of the range passed;
				// for example min 0x1000, max 0x5000 and current 0x3000 give 0x2000 * 100 / 0x4000
				// = 50.
				if (totalObjects >= lastReported + 50000) {
					long mathsReturn = (addressOfObject - min) * 100 / (max - min);
					String msgToOutput = null;
					// Without the UNITTEST property the line carries a time stamp; with it the
					// output stays the same from run to run.
					if (null ==  DvUtils.getProperty("UNITTEST")) {
						msgToOutput = DvUtils.getTime() + " " + totalObjects + " objects processed...("
							+ mathsReturn + "% of range scanned so far)";
					}
					else{
						msgToOutput = "" + totalObjects + " objects processed...("
							+ mathsReturn + "% of range scanned so far)";
					}
					h1.doOutput(msgToOutput,true);
					lastReported = totalObjects;
				}
			} else {

				DvUtils.trace("WARNING Scanning has reached a point in the heap (object length@0x"+
						Long.toHexString(addressOfObject) +")"+"\n"+
						" where the object length is 0 or less (" + Long.toHexString(objectLength)+")"+"\n"+
						"This can occur because the dump has been taken in the middle\n"+
						"of a GC cycle (common) or because the heap is corrupted (rare).\n"+
						"Analysis of this heap will terminate at this point.\n"+
						"If dump is in middle of GC cycle then further errors may appear later\n"+
						" as references may be in a \"transitional\" state.\n" +
						objectHistory() + "\n",0,true);
				addressOfObject = max;
				continue;
			}

			addressOfObject += objectLength;

		}
		h1.createSubHeap(min, max, heapType, null, totalObjects, true);
		h1.doOutput(heapType + " traversal finished - " + totalObjects + " objects",true);
		DvUtils.writetoTrace("Exit:4 DvGeneralSov.traverseHeap()");
		return totalObjects;
	}

	/*
	 * Checks the alloc bit in the dump for an offset from the heap base.
	 * Returns boolean depending on whether or not the bit is set.
	 */
	private static boolean checkAllocbit(long objAddr, DvAddressSpace as) {
		// objAddr is an offset from the heap base. The byte index is offset / 64, read through a
		// 2048-byte window of the dump's alloc bits that is re-read from the needed byte whenever
		// the index falls outside it. The bit is (offset % 64) / 8, counted from the top on
		// big-endian dumps and from the bottom otherwise; offset 0x48 tests 0x40 on big-endian and
		// 0x02 on little-endian. An unreadable byte or a zero hint gives false.
		DvUtils.writetoTrace("Entry:DvObjects.checkAllocbit  (0x"+ Long.toHexString(objAddr) + ")");
		boolean rc = false;
		byte allocbit = 0;
		long relDouBer = objAddr / 64;

		//	Determine Alloc Bits for the segment that this object resides in.
		if (0 == allocBitsAddress){
			allocBitsAddress = DvUtils.hexToLong(DvUtils.getJVMHint(DvGeneralSov.as,"ALLOCBITS"));
			allocBitsBuffer = new byte[allocBitsBufferSize];
			// Setup to ensure that will attempt to call readBytes as rquired
			allocBitsBufferStart = Long.MAX_VALUE;
		}
		// A zero hint leaves allocBitsAddress at 0, so the hint is looked up again on the next
		// call.
		if (0 != allocBitsAddress){
			try {
				if (relDouBer < allocBitsBufferStart || relDouBer >= (allocBitsBufferStart+allocBitsBufferSize)) {
					allocBitsBuffer =  DvGeneralSov.as.readBytes(as.createAddress(allocBitsAddress + relDouBer), allocBitsBufferSize);
					allocBitsBufferStart = relDouBer;
				}
				allocbit = allocBitsBuffer[(int)(relDouBer - allocBitsBufferStart)];
			} catch (DvAddressException exc) {
				DvUtils.trace("Continue:1 DvObjects.checkAllocbit \n" + " DvAddressException trying to read AllocBits\n" +
						" Address = 0x" + Long.toHexString(allocBitsAddress + relDouBer)+"\n"+
						" Address: ",0,true);
			}
		}
		else{
			DvUtils.trace("Continue:2 DvObjects.checkAllocbit \n" +
					" ALLOCBITS hint was 0 - suggests an error in control\n" +
					" block structure or wrong types file information\n " ,0,true);
		}

		// Test the bit to determine whether it is set or not.

		int mod = (int)(objAddr%64)/8;
		if (!isBigEndian) mod = 7 - mod;
		if (0 != (allocbit & allocBitsTestBytes[mod])) {
			rc = true;
		}
		DvUtils.writetoTrace("Exit:1 DvObjects.checkAllocbit (" +
				(rc?"true)":"false)"));
		return rc;
	}

	private static void traverseTransientHeap(DvHeap h1) {
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseTransientHeap()");

		int totalTHobjects = 0;

		h1.doOutput("\nTraversing the transient heap \n",true);
		// Transient offsets are also taken from MH_HEAPBASE, so both heaps share one alloc-bit
		// numbering.
		startOfTransHeap = DvUtils.hexToLong(DvUtils.getJVMHint(as, "TH_HEAPBASE"));
		endOfTransHeap = DvUtils.hexToLong(DvUtils.getJVMHint(as,"TH_HEAPLIMIT"));

		totalTHobjects = traverseHeap(startOfTransHeap, endOfTransHeap,
				DvUtils.hexToLong(DvUtils.getJVMHint(as,"MH_HEAPBASE")), "Tra",(short) -3,h1);
		transientH =totalTHobjects;
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.traverseTransientHeap()");
	}



	private static void traverseSystemHeaps(DvHeap h1) {
		// Walks the current system heap extent and then each previous extent along the prev chain,
		// naming them "Sys 0", "Sys 1", … and passing heap types -4, -5, …. Alloc bits are not
		// tested for these heaps, so every positive-length object in range is recorded.
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseSystemHeaps()");

		int localTotalSystemObjects = 0;
		int heapType = 0;
		h1.doOutput("Traversing the system heaps \n",true);

		// The system heap areas are:
		//	 * The current extent, from STGlobal.st_jab->system_heap_this_extent base
		//	   up to StorageJab.system_heap_next
		//	 * The extents on the heap_extent_info->prev chain, from base to limit
		// Each area is traversed with traverseHeap.

		Vector communFields = new Vector();
		// communFields collects the extent ranges but is not read afterwards.
		DvAddressSpace currentAS = (DvAddressSpace) DvUtils.getAPT(DvConsole.theDump,"A");

		DvAddress addrSTG =  currentAS.createAddress(DvUtils.hexToLong(DvUtils.getJVMHint(currentAS,"STGLOBALPTR")));
		currentAS.createAddress(0L);
		long eyecatchersBase =  DvUtils.hexToLong(DvUtils.getJVMHint(currentAS,"MH_HEAPBASE"));


		long stJab = DvUtils.getControlBlockField("STGlobal","st_jab",addrSTG.getAddressAsLong(),currentAS );
		DvAddress extentHeapArray = currentAS.createAddress(DvUtils.getControlBlockField("StorageJab","system_heap_this_extent",stJab,currentAS ));

		// The current extent is skipped when its pointer is zero or outside the dump.
		if (0L != extentHeapArray.getAddressAsLong() && DvUtils.checkAddressInDump(extentHeapArray, currentAS)){
			long tempAddress =   DvUtils.getControlBlockField("heap_extent_info","base",extentHeapArray.getAddressAsLong(),currentAS );
			// The current extent ends at system_heap_next instead of its own limit.
			long tempLimit = DvUtils.getControlBlockField("StorageJab","system_heap_next",stJab,currentAS );
			communFields.add(new Range(tempAddress,tempLimit,-1));
			localTotalSystemObjects += traverseHeap(tempAddress,tempLimit,eyecatchersBase,"Sys "+heapType,(short)(-4-heapType),h1);
			heapType++;
		}


		// Traverse the previous heap_extent_info's
		DvAddress nextExtentHeapArray =  currentAS.createAddress(DvUtils.getControlBlockField("heap_extent_info","prev", extentHeapArray.getAddressAsLong(),currentAS));

		// The chain ends at a zero prev pointer or one outside the dump.
		while (0L != nextExtentHeapArray.getAddressAsLong() && DvUtils.checkAddressInDump(nextExtentHeapArray, currentAS)){
			long tempAddress =   DvUtils.getControlBlockField("heap_extent_info","base",nextExtentHeapArray.getAddressAsLong(),currentAS );
			long tempLimit = DvUtils.getControlBlockField("heap_extent_info","limit",nextExtentHeapArray.getAddressAsLong(),currentAS );
			communFields.add(new Range(tempAddress,tempLimit,-1));

			localTotalSystemObjects += traverseHeap(tempAddress,tempLimit,eyecatchersBase,"Sys "+heapType,(short)(-4-heapType),h1);
			heapType++;
			nextExtentHeapArray = currentAS.createAddress(DvUtils.getControlBlockField("heap_extent_info","prev", nextExtentHeapArray.getAddressAsLong(),currentAS));
		}

		systemH =localTotalSystemObjects;

		DvUtils.writetoTrace("Exit:1 DvGeneralSov.traverseSystemHeaps()");
	}

	private static void traverseACSHeap(DvHeap h1) {
		// Follows the class chain from the LOADEDACSCLASSES hint of the current thread's JVM,
		// linked through MirroredClassData.memory_table. Each class's header lies ptrSize bytes
		// before it and is recorded with heap type -2. The walk stops at the first class with a
		// non-zero shared_class_id or at a zero link. A read failure returns early without setting
		// acsH or recording the sub heap.
		DvUtils.writetoTrace("Entry:DvGeneralSov.traverseACSHeap()");

		DvDump thisDump = DvConsole.theDump;
		int totalACSObjects = 0;

		DvAddressSpace as = (DvAddressSpace) DvUtils.getAPT(thisDump,"A");
		ReaderProxy proxy = new ReaderProxy(as);
		int ptrSize = as.pointerSize();
		long swappedMask = 1;
		DvUtils.is64BitSystem(thisDump.getArchitecture());

		String jvmhintName = "LOADEDACSCLASSES";
		DvThread currentThread = (DvThread) DvUtils.getAPT(DvConsole.theDump,"T");
		String tid = currentThread.id();
		long jvmPtr = DvUtils.jvmFromThreadId(tid);

		String loadedACSClasses = DvUtils.getJVMHint(jvmPtr,jvmhintName);
		if (null != loadedACSClasses) {
			long current_start = DvUtils.hexToLong(loadedACSClasses);
			long firstClass = current_start;
			try {
				DvUtils.writetoTrace("  current_start = "+Long.toHexString(current_start));

				// A zero Class is possible if ACS not initialised yet
				long tmpObjAddr = 0;
				if (0L != current_start) {
					tmpObjAddr = DvUtils.getFieldAddress(current_start,new String[] {"Hjava_lang_Class","obj"},as);
				}

				while (0L != tmpObjAddr ) {
					// The header word sits one pointer before the class address.
					long addrObj = current_start - ptrSize;
					long classAddr = tmpObjAddr;

					proxy = ReaderProxy.getProxy(proxy, new DvAddress(classAddr));

					// Stop at the first shared class
					long idField = DvUtils.getFieldAddress(classAddr,new String[] {"Classjava_lang_Class","shared_class_id"},as);
					int id = as.readInt(as.createAddress(idField));
					// Ends the walk here; acsH and the ACS sub heap are still recorded below.
					if (0 != id) {
						break;
					}

					boolean swapped = false;
					long objSize = 0;
					try {
						if (is64bit){
							long sizeLocal = as.readLong(as.createAddress(addrObj));
							if (1 == (sizeLocal & swappedMask)){
								swapped = true;
							}
							objSize = (sizeLocal & 0x3ffffffffffffff8L);
						}
						else{
							long sizeLocal = as.readInt(as.createAddress(addrObj));
							if (1 == (sizeLocal & swappedMask)){
								swapped = true;
							}
							objSize = (sizeLocal & 0x3ffffff8L);
						}
					} catch (DvAddressException exc) {
						DvUtils.trace("DvAddressException during traverseACSHeap (objLength calculation)\nACS Heap Traversal terminated."
								,0,true);
						return;
					}

					processFoundObject(addrObj, false, (short) -2,objSize,swapped,h1,proxy);
					if (swapped) {
						totalSwappedObjectCount += 1;
						totalSwappedObjectLength +=objSize;
					}
					totalACSObjects ++;

					// Move on to the next class in the memory table chain
					tmpObjAddr = DvUtils.getPtrFromPtr(thisDump, as,
							DvUtils.getFieldAddress(classAddr,new String[] {"MirroredClassData","memory_table"},as));
					current_start = tmpObjAddr;
					if (0L != tmpObjAddr) {
						tmpObjAddr = DvUtils.getFieldAddress(tmpObjAddr,new String[] {"Hjava_lang_Class","obj"},as);
					}
				}
			} catch (DvAddressException excp) {
				DvUtils.trace("DvAddressException during traverseACSHeap\n"
						+"current_start: 0x"+Long.toHexString(current_start)
						+"\n"
						+"ACS Heap Traversal terminated",0,true);
				return;
			}
			acsH = totalACSObjects;
			// The sub heap end is given as -1 because the chain has no contiguous limit.
			h1.createSubHeap(firstClass, -1, "ACS Heap",null, totalACSObjects,true);
			DvUtils.writetoTrace("Exit: DvGeneralSov.traverseACSHeap() :" + totalACSObjects);
			return;
		}
		DvUtils.trace("Unable to find hint for LOADEDACSCLASSES\n"
				+ "Possible error in control block analysis\n"
				+ "ACS Heap Traversal terminated", 0, true);
	}

	public static void getObjectDetails(DvObject currObj,DvHeap h1)  {
		// Uses a reader proxy on the shared address space.
		getObjectDetails(currObj, h1, new ReaderProxy(as));
	}

	/*
	 * Common routine to gather object details when we just have the address of an object.
	 */
		public static void getObjectDetails(DvObject currObj,DvHeap h1,ReaderProxy proxy)  {
		// Expects currObj.address to be the header address: the length is read from the header,
		// then address is moved one pointer forward to the object before its fields are read. If a
		// read fails, the object keeps what was filled in so far.
		DvUtils.writetoTrace("Entry:DvGeneralSov.getObjectDetails(long "+currObj.address +")");

		long addressOfObject = currObj.address;
		// Setup object length from the header,
		// then obtain locknflags and methods value
		try {
			currObj.length = proxy.readPointer(as.createAddress(addressOfObject));
			if (is64bit) {
				currObj.length = (currObj.length & 0x3ffffffffffffff8L);
			} else {
				currObj.length = (currObj.length & 0x3ffffff8L);
			}

			addressOfObject = addressOfObject + as.pointerSize();
			currObj.address = addressOfObject;

			CTypeObject hojoF = new CTypeObject("Hjava_lang_Class",new DvAddress(addressOfObject),proxy);

			currObj.locknflags = hojoF.getField("locknflags").getValue();

			currObj.locknflags =(currObj.locknflags & 0xffffffffL);
			currObj.methods = hojoF.getField(  "methods").getValue();
			currObj.obj = (int)hojoF.getField("obj").getAddr();
			currObj.init_thread = hojoF.getField("obj.mirrored_data.init_thread").getValue();
			processData(currObj,h1,proxy);
			currObj.arrayElementCount = getArrayElementCount(currObj.address, as);
		} catch (DvAddressException exc){
			DvUtils.writetoTrace("Continue:1 DvGeneralSov.getObjectDetails(long)");
		}
		DvUtils.writetoTrace("Exit:1 DvGeneralSov.getObjectDetails(long)");
	}

	/*
	 *
	 * Returns the number of elements in an array object, read from the methods field.
	 *
	 * @param theObjectAddress Address of the Java Array Object
	 * @param as DvAddressSpace containing the Java Array Object.
	 * @exception DvAddressException
	 */
	static int getArrayElementCount(long theObjectAddress, DvAddressSpace as) throws DvAddressException {
		// For an array the methods field holds the element count, read here as an int; read errors
		// go to the caller.
		return as.readInt(as.createAddress(DvUtils.getFieldAddress(
				theObjectAddress,new String[] {"Hjava_lang_Object","methods"},as)));
	}

		/**
		 * Follows execenv.thread to the Thread object and its name string. The string's length is
		 * taken from its methods field and capped at 100 characters, and its characters are read
		 * from obj. Only the low-order byte of each two-byte character is kept, so for example 00
		 * 61 00 62 on a big-endian dump gives "ab". Any failure keeps the " !!! Not determined
		 * !!!" text.
		 */
		public String getThreadName(DvAddressSpace as , DvThread dvThreadObj) {

			String threadName = " !!! Not determined !!!";

			long addlong = -1;

			if(dvThreadObj.eeAddress().getAddressAsLong()== 0){
				return threadName;
			}

			CTypeObject execEnvCto = new CTypeObject("execenv",dvThreadObj.eeAddress(),as);
			CTypeObject ceetb8fF = execEnvCto.getField("thread");
			addlong = DvUtils.readPtrAsLong(ceetb8fF,as);
			try {
				// -1 from readPtrAsLong means the thread pointer could not be read.
				if (-1 != addlong) {

					CTypeObject pHjl_ThreadCFcb =  new CTypeObject("Hjava_lang_Thread",as.createAddress(addlong),as);

					// The name field of the Thread object
					ceetb8fF = pHjl_ThreadCFcb.getField("obj");
					CTypeObject hojljtFcb = ceetb8fF.getField("name");

					DvAddress ptr4 = as.readPointer(as.createAddress(hojljtFcb.getAddr()));
					CTypeObject pHojoF =  new CTypeObject("Hjava_lang_Object",as.createAddress(ptr4.getAddressAsLong()),as);

					// The characters of the name and their count (held in methods)
					CTypeObject stringF = pHojoF.getField("obj");
					CTypeObject MethodsF = pHojoF.getField("methods");
					long StrLen = as.readPointer(as.createAddress(MethodsF.getAddr())).getAddressAsLong();

					if (0 < StrLen) {
						if (StrLen > 100) {
							StrLen = 100;
						}

						byte[] bbuf = as.readBytes(as.createAddress(stringF.getAddr()), StrLen * 2L);
						// Keep the low order byte of each two byte character
						byte[] buf = new byte[bbuf.length / 2];
						int lowByte = 0;
						if (isBigEndian) {
							lowByte = 1;
						}
						for (int k = 0; k < buf.length; k++) {
							buf[k] = bbuf[2 * k + lowByte];
						}
						threadName = new String(buf,"ascii");
					}
				}

			}
			catch (Exception exc)
			{  // This can only happen if the pointer is not valid.
				DvUtils.writetoTrace(" Unable to establish thread name from 0x"+Long.toHexString(addlong));
				DvUtils.writetoTrace(" Stack: "+exc.toString());

			}

			return threadName;
		}


		/**
		 * Reads the header word at the address and masks it to the object length; an unreadable
		 * header gives 0.
		 */
		public static Long getObjectLength(Long theObjAddress){
			long len = 0;
			long addr = theObjAddress.longValue();
			try {
				if (is64bit){

					len = as.readLong(as.createAddress(addr));
					len = (len & 0x3ffffffffffffff8L);
				}
				else{
					len = as.readInt(as.createAddress(addr));
					len = (len & 0x3ffffff8L);
				}

			} catch (DvAddressException exc) {
			}
			return new Long(len);
		}


	 /**
	  * Check to see if a given address is known to be a pointer to a java object.
	  *
	  *  - TRUE - It is a known java object.
	  *  - FALSE - No such object is known at the address.
	  */
		public static Boolean checkForKnownObject(Long addr2) {
			// Takes a header address. The object one pointer later must be 8-byte aligned;
			// addresses between the middleware bounds are looked up in extendedAllocBits, all
			// others in the system and ACS sets. Depends on a finished heapScan having filled
			// those structures.
			DvUtils.writetoTrace("Entry:DvGeneralSov.checkForKnownObject(long)");
			boolean rc = false;
			long objAddr = addr2.longValue();

			// Objects are allocated on an 8 byte boundary after the header.
			if(0 == ((objAddr+ptrLength) % 8 )) {
				byte allocBitsByte = 0;
				int mod = 0;
				long relDouBer = 0;
				// The bit is found as in flipEAB, with no byte-order adjustment.
				if (objAddr >= startOfMHeap && objAddr <= endOfMHeap) {

					relDouBer = (objAddr-startOfMHeap)/64;
					mod = (int) ((objAddr-startOfMHeap)%64)/8;
					allocBitsByte = extendedAllocBits[(int)relDouBer];
					if (0 != (allocBitsByte & allocBitsTestBytes[mod])){
						rc = true;
					}
				} else {
					Long objAddrLongDouble = new Long(objAddr);
					if (systemHeapHashByAddr.contains(objAddrLongDouble) ) {
						rc = true;
					} else {
						if (acsHeapHashByAddr.contains(objAddrLongDouble)){
							rc = true;
						}
					}
				}
			}
			DvUtils.writetoTrace("Exit:1 DvGeneralSov.checkForKnownObject(long)");
			return new Boolean(rc);
		}


		/*
		 * Indicates whether or not the JVM is within GC0.
		 */
		public static boolean isInGC(CTypeObject jvmCTO, DvAddressSpace addrSpace) {

			// Reads STGlobal.currently_in_GC0 through facade.st.dataP; any failure counts as not
			// in GC.
			int flag=0;
			try {
				CTypeObject cto1 =jvmCTO.getField("facade.st.dataP");
				CTypeObject cto3 = cto1.deReference("STGlobal");
				CTypeObject cto2 = cto3.getField("currently_in_GC0");
				DvAddress addr = addrSpace.createAddress(cto2.getAddr());
				flag = addrSpace.readInt(addr);
			} catch ( Exception exc) {
				return false;
			}
			if (0 == flag) {
				return false;
			}
			return true;
		}


		/**
		 * Indicates whether or not the JVM is in a reset GC
		 * @param jvmCTO
		 * @param addrSpace
		 * @return
		 */
		public static boolean isInResetGC(CTypeObject jvmCTO, DvAddressSpace addrSpace) {

			// Reads STGlobal.performing_reset_GC the same way; any failure gives false.
			int flag=0;
			try {
				CTypeObject cto1 =jvmCTO.getField("facade.st.dataP");
				CTypeObject cto3 = cto1.deReference("STGlobal");
				CTypeObject cto2 = cto3.getField("performing_reset_GC");
				flag = addrSpace.readInt(addrSpace.createAddress(cto2.getAddr()));
			} catch ( Exception exc) {
				return false;
			}

			if (0 == flag) {
				return false;
			}

			return true;
		}


		public static int signalReceived(CTypeObject jvmCTO, DvAddressSpace addrSpace) {
			// Reads DgData.signalNumber through facade.dg.dataP; -1 means it could not be read.
			int signalNumber = -1;
			try {
				CTypeObject cto1 =jvmCTO.getField("facade.dg.dataP");
				CTypeObject cto2 = cto1.deReference("DgData");
				CTypeObject cto3 = cto2.getField("signalNumber");
				signalNumber =addrSpace.readInt(addrSpace.createAddress(cto3.getAddr()));
			} catch (Exception e) {
			}
			return signalNumber;
		}


		/**
		 * Indicates whether jab.xm.resettable is set for the JVM
		 *
		 * @param jvmCTO
		 * @param addrSpace
		 */
		public static boolean isResettable( CTypeObject jvmCTO, DvAddressSpace addrSpace) {

			// Reads xm.resettable from the JvmSetAnchorBlock at jab; any failure gives false.
			int flag = -1;

			try {
				CTypeObject cto1 =jvmCTO.getField("jab");
				CTypeObject cto2 = cto1.deReference("JvmSetAnchorBlock");
				CTypeObject cto3 = cto2.getField("xm.resettable");
				flag = addrSpace.readInt(addrSpace.createAddress(cto3.getAddr()));
			} catch (Exception e) {
				return false;
			}

			if (0 == flag) {
				return false;
			}
			return true;
		}




		/**
		 * Reports the GC state of the current thread's JVM followed by the totals of the last heap
		 * scan. The swapped count is explained as compaction in progress when the JVM is in GC0,
		 * and as multi-pinned objects otherwise. The returned vector holds the state line and then
		 * the summary.
		 */
		public static Vector postDisOsInfo() {

			Vector outputV = new Vector();

			// Take the jvm of the current thread.

			DvAddressSpace addrSpace =
				(DvAddressSpace) DvUtils.getAPT(DvConsole.theDump, "A");

			DvThread currentThread = (DvThread) DvUtils.getAPT(DvConsole.theDump, "T");
			// The address from the execenv is the Jvm block formatted below for the GC tests.
			long addressOfJvmLong = DvUtils.jvmFromExecenv(addrSpace,currentThread.eeAddress());

			CTypeObject jvm = new CTypeObject("Jvm",new DvAddress(addressOfJvmLong), addrSpace);


			summarySB = new StringBuffer();

			summarySB.append("\n\n Total number of \"Swapped\" objects         = " + totalSwappedObjectCount +
					" (" + totalSwappedObjectLength + " bytes)" + "\n");

			summarySB.append(" Total number of \"Locked\" objects          = " + totalLockedObjectCount + "\n");

			summarySB.append(" Total number of Hashed and Moved objects  = " + totalHMObjectCount + "\n");
			summarySB.append(" Total number of Hashed objects            = " + totalHObjectCount + "\n");
			summarySB.append(" Total number of Arrays                    = " + totalArrayObjectCount + "\n\n");

			//Output at this point is for info purposes only.
			if (isInGC(jvm, addrSpace)) {
				outputV.add("\n *** The JVM appears to be in a Garbage Collection cycle (within GC0).\n");
				if (totalSwappedObjectCount != 0) {
					summarySB.append(" *** As various heap objects were marked as \"Swapped\" then\n"
							+ " *** its likely that heap compaction was taking place when this\n"
							+ " *** jvm was dumped. The addresses of the marked objects can be\n"
							+ " *** found using \"dis obj(+IsSwapped+)\"   \n");
				}
			} else {
				// A reset GC is only reported for a resettable JVM, and in that case no
				// swapped-object note is added.
				if(isResettable(jvm,addrSpace) && isInResetGC(jvm,addrSpace)){
					outputV.add("\n *** The JVM appears to be in a Reset GC cycle.\n");
				}
				else{
				outputV.add("\n *** The JVM does not seem to be in Garbage Collection (not within GC0).\n");
				if (totalSwappedObjectCount != 0) {
					summarySB.append(" Various heap objects were marked as \"Swapped\".  As the JVM"
							+ "\n is not in GC, it is likely that these are in fact multi-pinned."
							+ "\n The addresses of these objects can be found using:"
							+ "\n \"dis obj(+IsSwapped+)\" \n");
				}
			}
			}
			outputV.add(getSummaryInfo());
			return outputV;
		}

		private static  String getSummaryInfo() {
			return summarySB.toString();
		}


	}
