/*
 * Models one address space from a z/OS SVC dump: each 4K page's address is recorded with the file
 * offset of its block, and the page is read back through the shared Dump. Every typed read ends in
 * readInt(long), which goes through getBlock. getBlock checks a one-page cache, then a
 * soft-reference cache, then loads the block from the dump; pages missing here are read from the
 * static root space. On top of memory access, the TCB chain is walked from ascbasxb and extended
 * with zombie tasks found through tid chains. Registered Jvm objects are initialised lazily, and
 * trace entries are gathered and mapped to function names by scanning memory for entry
 * eyecatchers.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.DvAddress;
import com.ibm.jvm.dump.format.DvAddressException;
import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvMemRanges;
import com.ibm.jvm.dump.format.DvProcess;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.io.RandomAccessStream;
import com.ibm.jvm.util.IntHashtable;
import com.ibm.jvm.util.IntegerArray;
import com.ibm.jvm.util.html.Document;
import com.ibm.jvm.util.html.Table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public final class AddressSpace extends DvAddressSpace implements Serializable, RandomAccessStream {
  /**
   * Page-aligned start addresses of the pages held here. The same index in blocks gives the dump
   * file offset of that page's block. add appends to both lists together, so an index always
   * refers to one page.
   */
  IntegerArray addresses = new IntegerArray();
  IntegerArray blocks = new IntegerArray();
  /**
   * Soft cache indexed by page number (blockAddress >> 12). getBlock masks with 0x7ffff000, so the
   * index is at most 0x7ffff, and the 0x80000 slots created in getBlock cover every case.
   */
  SoftReference[] blockPointers;

  int id;

  Dump dump;

  Hashtable traceTable = new Hashtable();
  /**
   * EBCDIC strings cached by start address only. The length is not part of the key, so a later
   * getString at the same address returns the first string, whatever length it asks for.
   */
  IntHashtable strings = new IntHashtable();
  Hashtable functionOffsets = new Hashtable();

  Function[] traceFunctions;

  Tcb[] tcbs;
  /**
   * Tcb that received the previous trace entry. It is checked first so that a run of entries from
   * one task skips the linear search.
   */
  Tcb lastTcb;
  /**
   * Maps a tid value to its Tcb, so each zombie found while walking tid chains is created only
   * once.
   */
  HashMap tcbMap = new HashMap();

  private Jvm[] jvms;
  /**
   * Set on the first jvms() call, so Jvm initialisation and the pruning of Jvms that fail run only
   * once.
   */
  boolean checkedJvms;

  /**
   * Cursor for the no-argument readInt, readUnsignedByte and readByte. It is set by seek and
   * advanced by each read.
   */
  int currentOffset;

  /**
   * Shared by all instances. The first and last TCB pointers are read at ascbasxb + 4 and ascbasxb
   * + 8.
   */
  static int ascbasxb;

  /**
   * Written by validTCBs as a side effect; tcbs() then starts its build pass from this address.
   */
  int firsttcb = 0, lastAddress;

  /**
   * One bit per page number (address >>> 12). add uses it to reject a page that is already
   * present.
   */
  BitSet pages = new BitSet();

  /* Fallback address space used for pages that cannot be read here. */
  static AddressSpace root;
  MemRange[] memRanges;
  Process[] processes;
  /**
   * Counts blocks loaded from the dump. getBlock enables the soft cache once this passes 10.
   */
  int cacheMisses;

  /**
   * Appended by addTraceEntry in arrival order; printFullTrace sorts a copy by tod.
   */
  ArrayList traceEntries = new ArrayList();

  /**
   * When nonzero, isJava returns true without walking TCBs or initialising Jvms. It is one of the
   * four values kept by serialisation.
   */
  int jvmRasAddress;

  public DvMemRanges[] getMemRanges() {
    return memRanges;
  }

  public DvProcess[] getProcesses() {
    // Built lazily: a single Process wrapping this address space.
    if (processes == null) {
      processes = new Process[1];
      processes[0] = new Process(this);
    }
    return processes;
  }

  public DvProcess getCurrentProcess() {
    // Returns a new Process on each call. It wraps whatever space DvUtils.getAPT gives for the
    // console's dump, which need not be this one.
    AddressSpace apt = (AddressSpace)DvUtils.getAPT(DvConsole.theDump, "A");
    return new Process(apt);
  }

  public DvAddress createAddress(long addressAsLong) {
    // The long is narrowed to int, so only its low 32 bits survive.
    return (DvAddress) new Address((int)addressAsLong);
  }

  /**
   * Sizes 1, 2 and 4 are widened from signed values, so they are sign-extended: a byte 0xff comes
   * back as -1L, not 255. Any size other than 1, 2, 4 or 8 throws.
   */
  public long readNumeric(DvAddress address, int sizeNumber) throws DvAddressException {
  long value=0L;
  switch ( sizeNumber ){
    case 8:
      value=readLong(address);
    break;
    case 4:
      value=(long)readInt(address);
    break;
    case 2:
      value=(long)readShort(address);
    break;
    case 1:
      value=(long)readByte(address);
    break;
    default:
      throw new DvAddressException("Illegal size of numeric item - " + sizeNumber);
  }
  return value;
  }

  public byte[] readBytes(DvAddress address, long numberOfBytes) throws DvAddressException {
  int addressOfData = (int) address.getAddressAsLong();
  // numberOfBytes is narrowed to int for the buffer size. Each byte is read separately through
  // readByte(long), which fetches a whole word and keeps its top byte.
  byte[] bytesReadBuffer = new byte[(int)numberOfBytes];

  for (int countBytesRead=0; countBytesRead<numberOfBytes; countBytesRead++){
   try {
      bytesReadBuffer[countBytesRead] = readByte(addressOfData+countBytesRead);
      }
   catch (IOException b) {
     // A failure on the first byte throws. A later failure returns only the bytes already read:
     // asking for 8 bytes when the fifth fails yields a 4-byte array, so callers must check the
     // length.
     if (countBytesRead == 0) {
       throw new DvAddressException("Could not read: " + hex((int)addressOfData));
      }
      else{
        //the bytes read will be in the first array elements zero to (countBytesRead-1)
        byte[] copyBytesBuffer = new byte[countBytesRead];
        System.arraycopy((Object)bytesReadBuffer, 0, (Object)copyBytesBuffer,0, countBytesRead);
        bytesReadBuffer = copyBytesBuffer;
        return bytesReadBuffer;
      }
    }
  }  // End for ...

    return bytesReadBuffer;
  }

  public byte readByte(DvAddress address) throws DvAddressException {
    int addressOfData = (int) address.getAddressAsLong();
    try {
      return readByte(addressOfData);
    }
    catch (IOException e) {
      throw new DvAddressException("Could not read: " + hex((int)addressOfData));
    }
  }

  public short readShort(DvAddress address) throws DvAddressException {
    int addressOfData = (int) address.getAddressAsLong();
    try {
      return (short)readShort(addressOfData);
    }
    catch (IOException e) {
      throw new DvAddressException("Could not read: " + hex((int)addressOfData));
    }
  }

  public int readInt(DvAddress address) throws DvAddressException  {
    int addressOfData = (int) address.getAddressAsLong();
    try {
      return readInt(addressOfData);
    }
    catch (IOException e) {
      throw new DvAddressException("Could not read: " + hex((int)addressOfData));
    }
  }

  public long readLong(DvAddress address) throws DvAddressException  {
    int addressOfData = (int) address.getAddressAsLong();
    try {
      // Big-endian join of two words. The low word is masked so its sign bit does not set the
      // upper 32 bits.
      return ((long)readInt(addressOfData) << 32L) | ((long)readInt(addressOfData + 4) & 0xffffffffL);
    }
    catch (IOException e) {
      throw new DvAddressException("Could not read: " + hex((int)addressOfData));
    }
  }


  public String id() {
    return Integer.toHexString(id);
  }


  public boolean isValid(DvAddress address) {
    // Checks only this space's page list. readInt can still succeed for an address rejected here,
    // by falling back to root.
    return isValidAddress((int)address.getAddressAsLong());
  }

  public DvAddress readPointer(DvAddress address) throws DvAddressException {
    int addressOfData = (int) address.getAddressAsLong();
    try {
      // Pointers are 4 bytes wide, matching pointerSize().
      return new Address((int)readInt(addressOfData));
    }
    catch (IOException e) {
      throw new DvAddressException("Could not read: " + hex((int)addressOfData));
    }
  }

  /**
   * If a Jvm with the same jvmp is already registered, it is returned. Otherwise a new one is
   * appended without calling init; initialisation waits for jvms().
   */
  public Jvm addJvm (int jvmp, boolean useRasDomain) throws Exception {
    if (Dump.debug)
      System.out.println("add jvm " + hex(jvmp));

    for (int i = 0; jvms != null && i < jvms.length; i++) {
      if (jvms[i].jvmp == jvmp)
        return jvms[i];
    }

    Jvm jvm = new Jvm(this, jvmp, useRasDomain);
    addJvm(jvm);
    return jvm;
  }

  /**
   * Grows the array by one slot on each call, copying the existing entries.
   */
  void addJvm (Jvm jvm) {
    if (jvms == null)
      jvms = new Jvm[0];

    Jvm[] newJvms = new Jvm[jvms.length + 1];
    System.arraycopy(jvms, 0, newJvms, 0, jvms.length);
    jvms = newJvms;
    jvms[jvms.length - 1] = jvm;
  }

  /**
   * On the first call, tcbs() is built first, then each registered Jvm is initialised. jvms is
   * cleared and only Jvms whose init succeeds are re-added, so a Jvm that throws is dropped. If
   * none were registered or all failed, the result is null. Later calls return the cached result
   * without retrying.
   */
  public Jvm[] jvms() {
    if (checkedJvms)
      return jvms;

    checkedJvms = true;

    tcbs();

    if (jvms != null) {
      Jvm[] j = jvms;
      jvms = null;
      for (int i = 0; i < j.length; i++) {
        try {
          Jvm jvm = j[i];
          if (Dump.debug)
            System.out.println("about to init jvm " + jvm);

          jvm.init();
          addJvm(jvm);
        }
        catch (Throwable t) {
          if (Dump.debug) {
            System.out.println("failed to init jvm: " + t);
            t.printStackTrace(System.out);
          }
        }
      }
    }

    return jvms;
  }

  public String getString(int address, int length)
    throws Exception
  {
    String s = (String)strings.get(address);
    if (s == null) {
      byte[] bytes = new byte[length];
      for (int i = 0; i < length; i++)
        bytes[i] = (byte)readUnsignedByte(address + i);
      s = Dump.getEbcdicString(bytes);
      strings.put(address, s);
    }
    return s;
  }

  /**
   * Without a RAS address, the answer depends on jvms() being non-null. That call may walk the TCB
   * chain and initialise every registered Jvm.
   */
  public boolean isJava() {
    if (jvmRasAddress != 0)
      return true;

    tcbs();
    return jvms() != null;
  }

  public void mapTid(int zombieTid, Tcb zombie) {
    tcbMap.put(new Integer(zombieTid), zombie);
  }

  /**
   * Counts the leading entries of addresses that equal 0. add accepts page 0 at most once, so for
   * pages added through add the count is 0 or 1.
   */
  public int zeroBlocks() {
    int i = 0;
    for (; i < addresses.size(); i++) {
      if (addresses.get(i) != 0)
        break;
    }
    return i;
  }

  /**
   * Shifting out the low 12 bits of the TOD value leaves microseconds, and dividing by 1000 gives
   * milliseconds. The local is named seconds but holds milliseconds. A fixed 613608 hours
   * (2,208,988,800,000 ms) is then subtracted to rebase the value for java.util.Date.
   */
  static long milli (long tod) {
    long seconds = (tod >>> 12) / 1000L;
    /* [TODO] remove hardcoding of time offset */
    seconds -= 613608L * 3600L * 1000L;
    return seconds;
  }

  public static java.util.Date mvsClockToDate(long tod) {
    return new java.util.Date(milli(tod));
  }

  /**
   * Does nothing when no entries were recorded. The header shows the earliest entry's time,
   * because entries are sorted ascending first.
   */
  public void printFullTrace(Document d) {
    if (traceEntries.size() == 0)
      return;

    TraceEntry[] entries = (TraceEntry[])traceEntries.toArray(new TraceEntry[0]);
    Arrays.sort(entries,
      new Comparator() {
        public int compare(Object _o1, Object _o2) {
          TraceEntry o1 = (TraceEntry)_o1;
          TraceEntry o2 = (TraceEntry)_o2;

          // Compares explicitly rather than returning a difference, since the difference of two
          // longs cast to int could overflow and give the wrong sign.
          if (o1.tod > o2.tod)
            return 1;
          else if (o1.tod < o2.tod)
            return -1;
          else
            return 0;
        }
      }
    );

    TraceEntry entry = entries[0];

    Date startDate = mvsClockToDate(entry.tod);

    d.printHeader("Trace for asid " + hexId() + " started at " + startDate);
    d.println("");

    Table t = new Table(new String[] {"Time", "Tcb", "Psw", "Offset", "Type", "Function"});
    // Formats in the JVM's default time zone.
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS");

    for (int i = 0; i < entries.length; i++) {
      entry = entries[i];

      String time = format.format(mvsClockToDate(entry.tod));
      t.addRow(new String[] {
        time, hex(entry.tcb), hex(entry.psw), hex(entry.offset), entry.typeString, entry.functionName
      });

      // The test is also true at i = 0, so the first table holds only the first row. After that,
      // each table holds 4096 rows (entries 1..4096, 4097..8192, and so on), and the following
      // tables have blank headers.
      if (i % 4096 == 0) {
        d.addElement(t);
        t = new Table(new String[] {"", "", "", "", "", ""});
      }
    }

    d.addElement(t);
  }


  /**
   * Does four things: bumps the per-psw hit count that traceFunctions later groups, forwards the
   * entry to the Tcb with a matching tcbid, resolves the psw to a function, and records a
   * TraceEntry. traceFunctions() caches its result, so entries added after its first call do not
   * change that result.
   */
  public void addTraceEntry(int type, String typeString, int psw, int tcbid, long tod) {
    Integer key = new Integer(psw);
    Integer keyValue = (Integer) traceTable.get(key);
    traceTable.put(key, new Integer(keyValue == null ? 1 : keyValue.intValue() + 1));

    if (lastTcb != null && lastTcb.tcbid == tcbid)
      lastTcb.addTraceEntry(type, psw);
    else if (tcbs() != null && tcbid != 0) {
      for (int i = 0; i < tcbs.length; i++) {
        lastTcb = tcbs[i];
        // lastTcb could be zombie
        if (lastTcb.tcbid != tcbid)
          continue;

        lastTcb.addTraceEntry(type, psw);
        break;
      }
    }

    // fo.offset is read immediately, because the shared FunctionOffset's offset is overwritten by
    // each lookup.
    FunctionOffset fo = functionOffset(new Integer(psw));
    traceEntries.add(new TraceEntry(fo.name, typeString, psw, tcbid, tod, fo.offset));
  }

  AddressSpace(Dump dump, int id) {
    this.dump = dump;
    this.id = id;
  }

  static String hex (int i) {
    return Integer.toHexString(i);
  }

  public String hexId() {
    return Integer.toHexString(id);
  }

  public String toString() {
    return hexId();
  }

  /**
   * Compares the word at +0x100 with a fixed eyecatcher; any read failure counts as invalid. The
   * debug messages print only when logErrorMessage is false.
   */
  public boolean validTCB(int address, boolean logErrorMessage) {
    try {
      int eyecatcher = readInt(address + 0x100);

      if (eyecatcher == 0xe3c3c240)
        return true;
      else {
        if (!logErrorMessage && Dump.debug)
          System.out.println("bad eyecatcher: " + hex(eyecatcher));
        return false;
      }
    }
    catch (Exception e) {
      if (!logErrorMessage && Dump.debug)
        System.out.println("could not read " + hex(address + 0x100));
      return false;
    }
  }

  /**
   * Forward link of the TCB chain, read from +0x74.
   */
  public int nextTcb(int address)
    throws Exception
  {
    return readInt(address + 0x74);
  }

  public int prevTcb(int address)
    throws Exception
  {
    return readInt(address + 0xdc);
  }

  /**
   * Counts the TCBs from the first pointer to the last one, validating each along the way. Any
   * invalid TCB or read failure gives 0, and tcbs() treats 0 as a corrupt chain. Reaching a 0
   * forward link ends the walk with the count so far.
   */
  public int validTCBs() {
    int validTcbs = 0;
    int lastTcbAddress = 0, processTcbAddress = 0;

    try {
      firsttcb = readInt(ascbasxb + 4);
    }
    catch (Exception e) {
      if (Dump.debug)
        System.out.println("asid " + hexId() + ": could not read first tcb at " + hex(ascbasxb + 4));
        return 0;
    }

    try {
      lastTcbAddress = readInt(ascbasxb + 8);
    }
    catch (Exception e) {
      if (Dump.debug)
        System.out.println("asid " + hexId() + ": could not read last tcb at " + hex(ascbasxb + 8));
      return 0;
    }

    // When first and last match here, both are re-read from the root space, and firsttcb keeps
    // root's value for tcbs(). If they still match, 0 is returned and the loop below never runs.
    if (firsttcb == lastTcbAddress) {

      if (Dump.debug)
        System.out.println("first and last tcb the same! " + hex(firsttcb));

      try {
        firsttcb = root.readInt(ascbasxb + 4);
        lastTcbAddress = root.readInt(ascbasxb + 8);
      }
      catch (Exception e) {
        if (Dump.debug)
          System.out.println("nice try");
        return 0;
      }

      if (firsttcb == lastTcbAddress) {

        if (Dump.debug)
          System.out.println("first and last tcb STILL the same! " + hex(firsttcb));
        return 0;
      }
    }

    try {
      processTcbAddress = firsttcb;
      while (processTcbAddress != 0) {

        if (Dump.debug)
          System.out.println("asid " + hexId() + ": process tcb at " + hex(processTcbAddress));

        if (!validTCB(processTcbAddress, false)) {

          if (Dump.debug)
            System.out.println("asid " + hexId() + ": invalid tcb at " + hex(processTcbAddress));

          return 0;
        }

        // Note: firsttcb == lastTcb: only one entry
        validTcbs++;
        if (processTcbAddress != lastTcbAddress)
          processTcbAddress = nextTcb(processTcbAddress);
        else
          break;
      }
    }
    catch (Exception e) {
      if (Dump.debug)
        System.out.println("asid " + hexId() + ": error processing a tcb");
      return 0;
    }

    if (Dump.debug)
      System.out.println("asid " + hexId() + ": processed all tcbs from " + hex(firsttcb) + " to " + hex(lastTcbAddress));
    return validTcbs;
  }

  /**
   * Brute-force recovery. The first TCB pointer is rounded down to a 1MB boundary, and every word
   * address in that megabyte is tested for the TCB eyecatcher. For example, 0x00a1a3c8 gives a
   * scan of 0x00a00000 to 0x00b00000, which is 262144 candidates. Passing true keeps the debug
   * output quiet for each miss.
   */
  void lastDitch() {
    try {
      int begin = readInt(ascbasxb + 4) & 0xfff00000;
      int end = begin + 0x100000;

      Vector v = new Vector();

      for (;begin < end; begin += 4) {
        if (validTCB(begin, true))
          v.add(new Tcb(this, begin));
      }

      tcbs = (Tcb[])v.toArray(new Tcb[0]);
    }
    catch (Exception e) {
      if (Dump.debug)
        System.out.println("could not recover tcbs");

      // If the first pointer cannot be read, the list becomes empty rather than null, so tcbs()
      // caches it and does not walk again.
      tcbs = new Tcb[0];
    }
  }

  /**
   * Requires tcbs to be non-null. Grows the array by one slot.
   */
  void addTcb(Tcb tcb) {
    Tcb[] a = new Tcb[tcbs.length + 1];
    System.arraycopy(tcbs, 0, a, 0, tcbs.length);
    a[tcbs.length] = tcb;
    tcbs = a;

    if (Dump.debug)
      System.out.println("added tcb " + tcb + " new size " + tcbs.length);
  }

  /**
   * Linear search by tcbid. The first call builds the list, and null is returned if the list
   * cannot be built or no TCB matches.
   */
  public Tcb getTcb(int tcb) {
    for (int i = 0; tcbs() != null && i < tcbs().length; i++) {
      Tcb t = tcbs()[i];
      if (t.tcbid == tcb)
        return t;
    }

    return null;
  }

  /**
   * A non-null list, including an empty one, is cached. A null result is not cached, so the next
   * call walks the chain again.
   */
  public Tcb[] tcbs() {
    if (tcbs != null)
      return tcbs;

    // The chain is walked twice, once to count and validate and again to build; a read failure on
    // the second pass clears tcbs and returns null.
    int ntcbs = validTCBs();

    if (ntcbs != 0) {
      // no need for a vector, list of addresses
      // is checkable
      try {
        tcbs = new Tcb[ntcbs];

        // Relies on validTCBs having just set firsttcb. The count it returned bounds this pass, so
        // the last TCB is not followed further.
        int tcbAddress = firsttcb;

        for (int i = 0; i < ntcbs; i++) {
          tcbs[i] = new Tcb(this, tcbAddress);
          if (Dump.debug)
            System.out.println("created tcb " + hex(tcbAddress) + " at index " + i);
          tcbAddress = nextTcb(tcbAddress);
        }
      }
      catch (Exception e) {
        if (Dump.debug) {
          System.out.println("in asid " + hexId() + " problem creating tcbs:");
          e.printStackTrace(System.out);
        }
        // tcb chain broken
        tcbs = null;
        return null;
      }
    }
    else {
      if (Dump.debug)
        System.out.println("in asid " + hexId() + " corrupt tcb chain...");

      lastDitch();
    }

    if (tcbs == null)
      return null;

    // Look for zombie tcbs by following the chain starting at each tid
    for (int i = 0; i < tcbs.length; i++) {
      Tcb tcb = tcbs[i];
      if (Dump.debug)
        System.out.println("zombie check on tcb: " + tcb);

      // Skips TCBs already reached as part of another chain.
      if (tcb.scannedTid)
        continue;

      // The tid value is used as an address: the word stored there is the next tid, and a 0 ends
      // the chain.
      int tid = tcb.tid();

      if (tid == 0)
        continue;

      try {
        if (Dump.debug)
          System.out.println("do scan starting at tid " + hex(tid));

        int nextTid = readInt(tid);

        while (nextTid != 0) {
          Tcb zombie = (Tcb) tcbMap.get(new Integer(nextTid));

          // create zombies if they have previously not been found
          if (zombie == null) {
            if (Dump.debug)
              System.out.println("adding zombie tid " + hex(nextTid) + " from forward chain of " + hex(tid));

            // Each new zombie is mapped even if its type is unknown, so it is never created twice.
            // Only known types join tcbs. Those appended entries are visited by the outer loop but
            // skipped, because scannedTid is already set.
            zombie = new Tcb(this, 0, nextTid);
            mapTid(nextTid, zombie);

            if (zombie.isKnownType())
              addTcb(zombie);
          }
          else if (zombie.scannedTid)
            break;

          zombie.scannedTid = true;

          nextTid = readInt(nextTid);
        }
      }
      catch (Exception e) {
        if (Dump.debug)
          System.out.println("caught exception: " + e);
      }
    }

    return tcbs;
  }


  /**
   * Rejects an address that is not 4K-aligned, with a warning printed even when debug is off. A
   * repeated page is ignored and keeps its first offset. For example, 0x12345000 becomes page
   * number 0x12345.
   */
  public void add(int address, int offset) {
    if ((address & 0xfff) != 0) {
      System.out.println("Warning: in asid " + hexId() + " address " + hex(address) + " is not page aligned!");
      return;
    }

    int base = address >>> 12;
    if (pages.get(base)) {
      /* The same 4K page has already been added. */
      if (Dump.debug)
        System.out.println("duplicate address " + hex(address) + " for asid " + hexId());
      return;
    }

    pages.set(base);
    addresses.add(address);
    blocks.add(offset);
  }

  /**
   * Must run before memRanges or search is used, because getMemRanges returns null until it does.
   * At least one page is needed, since addresses.get(0) is read. The merge below joins a page to
   * the run only when it is exactly 4096 above the previous page.
   */
  public void sort() {
    addresses.sort(blocks);

    Vector v = new Vector();
    int start = addresses.get(0), last = start;
    boolean contig = false;
    for (int i = 1; i < addresses.size(); i++) {
      int n = addresses.get(i);
      if (n != last + 4096) {
        // For example, pages 0x1000, 0x2000 and 0x5000 give the ranges (0x1000, length 0x2000) and
        // (0x5000, length 0x1000).
        v.addElement(new MemRange(start, last + 4096 - start));
        start = n;
        contig = false;
      }
      else
        contig = true;
      last = n;
    }

    // The final range is always added, whether the last page continued a run or stands on its
    // own.
    v.addElement(new MemRange(start, last + 4096 - start));

    memRanges = (MemRange[])v.toArray(new MemRange[0]);
  }

  /**
   * Moves the cursor for the sequential reads; the position is narrowed to int.
   */
  public final void seek(long pos) throws IOException {
    currentOffset = (int)pos;
  }

  /**
   * Returns the first address at or after fromAddress where the word equals i, or -1. A
   * fromAddress of 0 means the start of the first range. The range holding fromAddress is scanned
   * from there, then every later range in full, in steps of 4 from each start. A nonzero
   * fromAddress outside every range throws an Error.
   */
  public int search(int fromAddress, int i) {
    boolean reached = false;

    for (int j = 0; j < memRanges.length; j++) {
      MemRange m = memRanges[j];
      int address = (int)m.addressStart.getAddressAsLong();
      int end = address + m.length;

      if (reached == false) {
        if (fromAddress == 0)
          fromAddress = address;

        if (fromAddress < address || fromAddress >= end)
          continue;

        address = fromAddress;

        reached = true;

        // Address 0 is moved to 4 because readInt refuses address 0.
        if (address == 0)
          address = 4;
      }

      try {
        for (; address < end; address += 4)
          if (readInt(address) == i)
            return address;
      }
      catch (Exception _e) {
        throw new Error("Unexpected exception: " + _e);
      }
    }

    if (reached == false && fromAddress != 0)
      throw new Error("Could not find offset " + hex(fromAddress) + " in asid " + this);

    return -1;
  }

  /**
   * One-page cache in front of the soft cache. The -1 cannot equal any masked page address, so the
   * cache starts empty.
   */
  int[] lastBlock;
  int lastBlockAddress = -1;

  /**
   * The page address keeps bits 12-30: 0x12345678 becomes 0x12345000, at soft-cache index 0x12345.
   * On a miss in both caches, the page is found by a linear search of addresses, and its block is
   * read from the dump at the stored offset. A page not held here throws IOException.
   */
  int[] getBlock(int address)
    throws IOException
  {
    int blockAddress = address & 0x7ffff000;
    if (blockAddress == lastBlockAddress)
      return lastBlock;

    int[] block = null;
    if (blockPointers == null ||
      blockPointers[blockAddress >> 12] == null ||
      (block = (int[])blockPointers[blockAddress >> 12].get()) == null)
    {
      int index = addresses.indexOf(blockAddress);
      if (index == -1)
        throw new IOException("cannot read " + Integer.toHexString(address));

      int blockOffset = blocks.get(index);
      dump.seek(blockOffset);
      block = dump.readBlock();

      if (blockPointers != null)
        blockPointers[blockAddress >> 12] = new SoftReference(block);

      // The soft cache is created on the twelfth miss, after the store above was skipped. Caching
      // therefore starts with the next block loaded.
      if (cacheMisses++ > 10 && blockPointers == null)
        blockPointers = new SoftReference[0x80000];
    }

    lastBlock = block;
    lastBlockAddress = blockAddress;
    return block;
  }

  public final int readInt(long _address)
    throws IOException
  {
     int address = (int) _address; // long address will be an issue
    // Address 0 and any address with the high bit set are refused before any lookup.
    if (address == 0 || (address & 0x80000000) != 0)
      throw new IOException("cannot read " + Integer.toHexString(address));

    int[] block = null;
    try {
      block = getBlock(address);
    }
    catch (IOException e) {
      // Fall back to the root address space for pages missing here
      if (root != null && this != root)
        return root.readInt(_address);
      else
        throw e;
    }

    int value = 0;

    // Blocks hold big-endian words. An unaligned read joins the tail of this word with the head of
    // the next, which may come from the next page or from root. For example, at 0x1002 the word at
    // 0x1000 is shifted left 16 and ORed with the word at 0x1004 shifted right 16, giving the
    // bytes 0x1002 to 0x1005.
    switch (address & 3) {
    case 0:
      value = block[(address & 0xfff) >> 2];
      break;
    case 1:
      value = (block[(address & 0xfff) >> 2] << 8) | (readInt((address & ~3) + 4) >>> 24);
      break;
    case 2:
      value = (block[(address & 0xfff) >> 2] << 16) | (readInt((address & ~3) + 4) >>> 16);
      break;
    case 3:
      value = (block[(address & 0xfff) >> 2] << 24) | (readInt((address & ~3) + 4) >>> 8);
      break;
    }

    return value;
  }

  public final int readInt()
    throws IOException
  {
    int i = readInt(currentOffset);
    currentOffset += 4;
    return i;
  }

  /**
   * Fetches a whole word and keeps its top byte. A byte 1 to 3 places past a word boundary
   * therefore also needs the following word to be readable.
   */
  public final int readUnsignedByte()
    throws IOException
  {
    int i = readInt(currentOffset);
    i = i >>> 24;
    currentOffset++;
    return i;
  }

  public final int readUnsignedByte(long _offset)
    throws IOException
  {
    return readInt(_offset) >>> 24;
  }

  public final byte readByte(long offset)
    throws IOException
  {
    return (byte)readUnsignedByte(offset);
  }

  public final byte readByte()
    throws IOException
  {
    return (byte)readUnsignedByte();
  }

  /**
   * The top 16 bits of the word at the address; readShort narrows this to a signed short.
   */
  public int readUnsignedShort(int address) throws IOException {
    return readInt(address) >>> 16;
  }

  public short readShort(int address) throws IOException {
    return (short)readUnsignedShort(address);
  }

  public final long readLong (int _address) throws IOException {
    int address = (int) _address;
    long high = readInt(address) & 0xffffffffL;
    long low = readInt(address + 4) & 0xffffffffL;
    return (high << 32) | low;
  }

  /**
   * Reads until a 0 byte and casts each byte straight to char, with no EBCDIC conversion, unlike
   * getString.
   */
  public String readString(int startAddress) throws IOException {
    int c = 0;
    StringBuffer b = new StringBuffer();

    while ((c = readUnsignedByte(startAddress++)) != 0)
      b.append((char)c);

    return b.toString();
  }

  /**
   * The eyecatcher is encoded as ISO-8859-1 or as EBCDIC code page 500. The int Dump.getInt builds
   * from those bytes must equal the word at offset, otherwise an exception is thrown.
   */
  void expect(int offset, String eyecatcher, boolean ascii)
    throws Exception
  {
    byte[] b;

    if (ascii)
      b = eyecatcher.getBytes("8859_1");
    else
      b = eyecatcher.getBytes("Cp500");

    int i = Dump.getInt(b, 0);

    int x = readInt(offset);
    if (x != i)
      throw new Exception("did not find expected eyecatcher! " +
        "found " + hex(x) + " expected " + hex(i));
  }

  /**
   * Reads an object with its char array pointer at +8, start offset at +0xc and length at +0x10.
   * Chars are 2 bytes each, beginning 8 bytes into the array. For example, offset 3 and i = 0 read
   * arrayAddress + 8 + 6. Newline characters are dropped.
   */
  public String readStringObject(int address)
    throws IOException
  {
    StringBuffer sb = new StringBuffer();

    int arrayAddress = readInt(address + 0x8);
    int offset = readInt(address + 0xc);
    int length = readInt(address + 0x10);

    for (int i = 0; i < length; i++) {
      char c = (char)readShort(arrayAddress + 8 + (offset << 1) + (i << 1));
      if (c != '\n')
        sb.append(c);
    }

    return sb.toString();
  }

  /**
   * Only id, jvmRasAddress and the two page lists are written. The dump, TCBs, Jvms, ranges and
   * every cache are not written.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.writeInt(id);
    out.writeInt(jvmRasAddress);
    out.writeObject(addresses);
    out.writeObject(blocks);
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    id = in.readInt();
    jvmRasAddress = in.readInt();
    addresses = (IntegerArray)in.readObject();
    blocks = (IntegerArray)in.readObject();

    // Field initialisers do not run during deserialisation, so the caches are recreated here.
    // lastBlockAddress is reset to -1 so that getBlock does not treat page 0 as cached with a null
    // block.
    traceTable = new Hashtable();
    strings = new IntHashtable();
    functionOffsets = new Hashtable();
    traceEntries = new ArrayList();
    tcbMap = new HashMap();
    lastBlockAddress = -1;
    unknownOffset = new FunctionOffset("unknown function", 0, 0);
  }

  public int pointerSize() {
    return 4;
  }

  public void setJvmRasAddress(int jvmRasAddress) {
    if (Dump.debug)
      System.out.println("set jvm ras address: " + hex(jvmRasAddress));
    this.jvmRasAddress = jvmRasAddress;
  }

  /**
   * Yields one Page per entry of addresses, in the list's current order.
   */
  public Enumeration getPages() {
    return (Enumeration)new Enumeration() {
      int pageIndex;

      public boolean hasMoreElements() {
        return pageIndex < addresses.size();
      }

      public Object nextElement() {
        return new Page(AddressSpace.this, addresses.get(pageIndex++));
      }
    };
  }


  /**
   * Linear search of this space's pages only, after masking the address to its page.
   */
  public boolean isValidAddress(int address) {
     return addresses.indexOf(address & 0x7ffff000) != -1;
  }

  public int getId() {
    return id;
  }

  public int ascb()
    throws IOException
  {
    // Reads the word at the fixed address 548, falling back to root if that page is missing here.
    return readInt(548L);
  }

  /**
   * ep is the address where the function's eyecatcher was found, and offset is the distance from
   * ep to the address looked up. Instances are cached and shared, and offset is overwritten on
   * every lookup, so it holds only the latest caller's value.
   */
  class FunctionOffset {
    String name;
    int offset;
    int ep;

    FunctionOffset(String n, int o, int p) {
      name = n;
      offset = o;
      ep = p;
    }

    private void writeObject(ObjectOutputStream out)
      throws IOException
    {
      out.writeObject(name);
      out.writeInt(offset);
      out.writeInt(ep);
    }

    private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
    {
      name = (String)in.readObject();
      offset = in.readInt();
      ep = in.readInt();
    }
  }

  // Scans backwards from the address for a function entry eyecatcher
  FunctionOffset functionOffset(Integer key) {
    // Clears the top bit and the two low bits, so the scan starts word-aligned. For example, psw
    // 0x8001a236 becomes 0x0001a234, and the scan begins at 0x0001a238 and moves down by 4 for up
    // to 0x1000 words. Results are cached under the psw and also under the eyecatcher address, so
    // other addresses in the same function skip the scan.
    int address = key.intValue() & 0x7ffffffc;

    FunctionOffset f = null;
    Integer key2 = null;

    f = (FunctionOffset)functionOffsets.get(key);
    if (f != null) {
      // For a cached unknown result, ep is 0, so offset becomes the masked address itself.
      f.offset = address - f.ep;
      return f;
    }

    boolean debug = Dump.debug;

    for (int i = address + 4, j = 0; j < 0x1000; i -= 4, j++) {
      try {
        int x = readInt(i);

        if (x == 0x00c3c5c5 || x == 0x01c3c5c5) {
          key2 = new Integer(i);
          if ((f = (FunctionOffset)functionOffsets.get(key2)) != null) {
            f.offset = address - f.ep;
            return f;
          }


          try {
            int offset = i - 4;
            // The function name comes from Dsa.function, read from the word just before the
            // eyecatcher.
            String n = Dsa.function(this, offset);
            f = new FunctionOffset(n, address - i, i);
            break;
          }
          catch (Exception e) {
            if (debug)
              System.out.println("problem creating function at " + hex(i));
            // If the name cannot be built, the scan stops and the result is unknown.
            break;
          }
        }
        else if (x == 0x00c300c5 && readInt(i + 4) == 0x00c500f1) {
          key2 = new Integer(i);
          if ((f = (FunctionOffset)functionOffsets.get(key2)) != null) {
            f.offset = address - f.ep;
            return f;
          }

          try {
             int offset = i + 16;
             String n = xplinkFunction(offset);
             f = new FunctionOffset(n, address - i, i);
             break;
          }
          catch (Exception e) {
          }
        }
      }
      catch (Exception e) {
        if (debug)
          System.out.println("problem reading " + hex(i));
        break;
      }
    }

    // An unknown result is also cached under the psw, so the scan is not repeated for it. Outside
    // verbose mode, the single shared unknownOffset is returned.
    if (f == null) {
      if (Dump.verbose)
        f = new FunctionOffset("unknown function" + " (0x" + hex(address) + ")", 0, 0);
      else
        f = unknownOffset;
    }
    else
      functionOffsets.put(key2, f);

    functionOffsets.put(key, f);

    return f;
  }

  FunctionOffset unknownOffset = new FunctionOffset("unknown function", 0, 0);
  /**
   * Groups the per-psw hit counts by resolved function name. A second psw in the same function is
   * merged through addCount. The result is sorted by entryCount, highest first.
   */
  public Function[] traceFunctions(Hashtable table) {
    Hashtable count = new Hashtable();

    boolean debug = Dump.debug;

    for (Enumeration keys = table.keys(); keys.hasMoreElements();) {
      Integer key = (Integer)keys.nextElement();
      String functionName = functionOffset(key).name;

      if (debug)
        System.out.println("address " + hex(key.intValue()) + " maps to " + functionName);

      int value = ((Integer)table.get(key)).intValue();

      Function old = (Function)count.get(functionName);
      if (old == null)
        old = new Function(functionName, value);
      else
        old.addCount(value);

      count.put(functionName, old);
    }

    Function[] functions = (Function[])count.values().toArray(new Function[0]);

    Arrays.sort(functions, new Comparator() {
      public int compare(Object _o1, Object _o2) {
        Function o1 = (Function)_o1;
        Function o2 = (Function)_o2;

        return o2.entryCount - o1.entryCount;
      }
    });

    return functions;
  }

  /**
   * Checks the 8-byte signature 16 bytes before address. The word at signature + 8 is a relative
   * offset to the block holding the flag bytes (+10, +11). The name starts 20 bytes into that
   * block, plus 4 for each optional field flagged in ppa1flags3, or 8 for bit 0x01. For example,
   * flags 0x81 put the name at 20 + 4 + 8 = 32.
   */
  public String xplinkFunction(int address) throws Exception {
    String name = "(unknown)";

    int saveAddress = address - 16;
    if (readLong(saveAddress) != 0x00c300c500c500f1L)
      return "(unknown)";

    saveAddress = readInt(saveAddress + 8) + saveAddress;

    int nameAddress = saveAddress + 20;
    int ppa1flags3 = readUnsignedByte(saveAddress + 10);
    int ppa1flags4 = readUnsignedByte(saveAddress + 11);

    if ((ppa1flags3 & 0x80) != 0)
    //  ppa2 address
      nameAddress += 4;

    if ((ppa1flags3 & 0x40) != 0)
    //  eyecatcher loc address
      nameAddress += 4;

    if ((ppa1flags3 & 0x20) != 0)
    //  test code address
      nameAddress += 4;

    if ((ppa1flags3 & 0x10) != 0)
    //  value offset address
      nameAddress += 4;

    if ((ppa1flags3 & 0x08) != 0)
    //  argument address
      nameAddress += 4;

    if ((ppa1flags3 & 0x04) != 0)
    // literal pool address
      nameAddress += 4;

    if ((ppa1flags3 & 0x02) != 0)
    //  gpr offsets for fpc mode
      nameAddress += 4;

    if ((ppa1flags3 & 0x01) != 0)
    //  dsa size for fpc mode
      nameAddress += 8;

    // A clear 0x01 bit in ppa1flags4, or a length above 500, returns a marker string instead of a
    // name.
    if ((ppa1flags4 & 0x01) == 0)
      return "(bad ppa1flags4)";

    // The name is a 2-byte length followed by that many EBCDIC bytes.
    int len = readUnsignedShort(nameAddress);

    if (len > 500)
      return "(bad xplink length)";

    byte[] b = new byte[len];
    for (int i = 0; i < len; i++)
      b[i] = (byte)readUnsignedByte(nameAddress + 0x2 + i);

    name = Dump.getEbcdicString(b);

    return name;
  }

  /**
   * Computed once from traceTable. Entries added after the first call are not reflected.
   */
  public Function[] traceFunctions() {
    if (traceFunctions == null)
      traceFunctions = traceFunctions(traceTable);
    return traceFunctions;
  }

  public boolean isTrace() {
    // Tests the first word of the first page in addresses, in insertion order unless sort() has
    // run. At least one page must be present. A read failure returns false.
    int address = addresses.get(0), eyecatcher = 0;

    try {
      eyecatcher = readInt(address);
      if (Dump.debug)
        System.out.println("asid " + this + ": block1 = " + hex(address) + ": eyecatcher = " + hex(eyecatcher));
    }
    catch (Exception e) {
      if (Dump.debug)
        System.out.println("asid " + this + ": problem reading " + hex(address) + ": " + e);
      return false;
    }

    return eyecatcher == 0xe3e3c3c8;
  }
}
