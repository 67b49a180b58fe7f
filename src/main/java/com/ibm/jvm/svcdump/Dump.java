/*
 * Reads an OS/390 dump of 4160-byte records, each a 64-byte header and one 4096-byte page, maps
 * those pages to address spaces, and serves as both a DvDump provider and a command-line report
 * tool. The constructor restores the AddressSpace array from a serialized "<name>.cache" file or
 * builds it with scanFile, which also finds the JVM RAS structure whose C typedefs are then
 * loaded. main sets static flags from the options, builds a Dump, runs one report chosen by a
 * fixed priority and calls flush to close the shared Document. doStuff runs processTrace and
 * printTCBStack first because they fill in trace entries, samplecaa and rootTid that its later
 * steps read.
 */
package com.ibm.jvm.svcdump;

import com.ibm.jvm.dump.format.CTypeFile;
import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvDump;
import com.ibm.jvm.dump.format.DvRas;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.findroots.NullHandler;
import com.ibm.jvm.util.SvcdumpProperties;
import com.ibm.jvm.util.html.Document;
import com.ibm.jvm.util.html.Row;
import com.ibm.jvm.util.html.Table;
import com.ibm.jvm.zseries.Engine;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
A Dump object represents an OS/390 dump.
*/
public class Dump extends DvDump
{
   /**
    * Supplies the raw records for scanFile and readBlock, and the title and time strings printed
    * by printtitle and printtime. The constructor opens it from the dump file name.
    */
   DumpReader dumpReader;
   /**
    * Holds every address space seen, in order of first appearance during the scan or as restored
    * from the cache. It starts as an empty array rather than null because getAddressSpace copies
    * it into a new array one element longer for each new asid.
    */
   AddressSpace[] spaces = new AddressSpace[0];
   /**
    * Built on the first call to addressSpaces and returned unchanged after that. Any later change
    * to spaces is therefore not reflected here.
    */
   AddressSpace[] validSpaces;
   /**
    * A record is a 64-byte header followed by a 4096-byte page, so BLOCKSIZE is 4160. readBlock
    * skips the header by starting at word 16, because 16 * 4 = 64 bytes.
    */
   static final int HEADERSIZE = 64;
   static final int BLOCKSIZE  = HEADERSIZE + 4096;
   /**
    * The first word of every record must be one of these two values. Which one matched decides
    * whether the page address is read from header word 5 (DR1) or word 6 (DR2).
    */
   static final int DR1 = 0xc4d9f140;
   static final int DR2 = 0xc4d9f240;
   /**
    * Set by validBlock for the record just read and used by scanFile straight afterwards, so it
    * only describes the most recent record.
    */
   boolean old;
   
   /**
    * Global switches set by main. The -debug option also sets verbose.
    */
   public static boolean verbose;
   public static boolean debug;
   /**
    * Options parsed by main or set through the static setters below. Because they are static they
    * apply to every Dump in the process, and main acts only on the first set flag in its dispatch
    * order.
    */
   static boolean printArgs;
   static boolean analyzeHeap;
   static boolean printAllocCache;
   static boolean printExceptionObject;
   static boolean disassemble;
   static int disassembleAddress;
   static int disassembleLength;
   static boolean dumpstorage = false;
   static int dumpstorageAddress;
   static int dumpstorageLength;
   static boolean dumpclasses = false;
   static boolean dumpnative = false;
   static boolean tcbsummary = false;
   static boolean verifysubpools = false;
   static boolean verifyheap = false;
   static boolean printdosed = false;
   static boolean heapstats = false;
   static boolean printroots = false;
   static boolean printversion = false;
   static boolean printtitle = false;
   static boolean printtime = false;
   static boolean dumpverbosegc = false;
   /**
    * The value 0 means the option was not given. Otherwise it holds the hex address parsed from
    * the argument after -dumpclass or -dumpobject.
    */
   static int dumpclass = 0;
   static int dumpobject = 0;
   static boolean dumpproperties = false;
   static boolean dumpapars = false;
   static boolean dumpmdata = false;
   static int mdata = 0;
   static boolean systrace = false;
   static boolean hpitrace = false;
   static boolean search = false;
   static int searchvalue;
   
   /**
    * The value -1 means no JVM was chosen. Otherwise it is an index into the default space's
    * jvms() array, read in decimal from the svcdump.default.jvm property.
    */
   static int defaultJvm = -1;
   
   /**
    * Set by isSupportedSource and read by the no-argument constructor. isSupportedSource must
    * therefore run first, or that constructor is passed null.
    */
   static String dvDumpName;
   
   
   /**
    * Report output written through doc is plain text unless the svcdump.output.html property is
    * true. Several methods print straight to System.out instead and bypass it.
    */
   Document doc = new Document();

   /**
    * Built lazily by getRas from the address that scanFile recorded. It stays null while no space
    * has a RAS address.
    */
   Ras ras;
   
   /**
    * The value -1 means none. Otherwise it is an asid read in hex from the svcdump.default.asid
    * property and matched against AddressSpace.id.
    */
   int defaultAsid = -1;
   /**
    * Caches the result of getDefaultAddressSpace after its first successful call.
    */
   AddressSpace defaultSpace;
   /**
    * Static, so setting it through setFromJFormat affects every Dump. When true, each report
    * forces doc into plain text before writing.
    */
   static boolean fromJFormat = false;
   /**
    * Starts true, and nothing in this class changes it.
    */
   boolean svcdump = true;
   
   /**
    * Reset to 0 for each address space by doStuff and printStacks. printTCBStack then sets it to
    * the first nonzero caa of a TCB not flagged dodgy, and doStuff follows it to the environment
    * variables, DLL list and runtime options.
    */
   int samplecaa = 0;
   static int arrayLength = 0;
   static int arrayCount = 0;
   static int objectCount = 0;
   /**
    * Register number from -r<n>, or -1 for none. When set, printTCBStack adds a column showing
    * that saved register for each DSA.
    */
   static int reg = -1;
   
   /**
    * Value from -caa. When it is 0, disassemble calls the Engine overload that takes no caa.
    */
   static int caa;
   
   /**
    * Caches the result of loadClass for this class, filled on first use by -xxxhelp or -version.
    */
   static Class thisClass;

   /**
    * Depends on isSupportedSource having stored the file name in the static dvDumpName first.
    */
   public Dump() throws Exception
   {
      this(dvDumpName);
   }
   
   public String getSuffix()
   {
     return "sov";
   }
   
   /**
    * Records the name in the static dvDumpName for the no-argument constructor and reports whether
    * validFile accepts the file. Trace lines are written on entry, on the result and on exit.
    */
   public static Boolean isSupportedSource(String dvDumpName) {
     DvUtils.writetoTrace(" svcdump:isSupportedSource entry with " + dvDumpName);
     Dump.dvDumpName = dvDumpName;
     Boolean boo = new Boolean(validFile(new File(dvDumpName)));
     if (boo.booleanValue()) {
       DvUtils.writetoTrace(" Dump recognised as svc dump");
     } else {
       DvUtils.writetoTrace(" Dump not recognised as svc dump");
     }
     DvUtils.writetoTrace(" svcdump:isSupportedSource exit ");
     return boo;
   }

  public DvAddressSpace[] getAddressSpaces() {
    return (DvAddressSpace[])addressSpaces();
  }

  public DvAddressSpace getCurrentAddressSpace() {
    throw new Error("unimplemented method");
  }

  /**
   * These three getters return fixed codes for every dump this class reads, whatever the file
   * contains.
   */
  public int getArchitecture() {
    return 5;
  }

  public int getSystemType() {
    return 4;
  }

  public int getSubSystemType() {
    return 11;
  }

  public int getProcessor() {
    throw new Error("unimplemented method");
  }

  public int getProcessorSubType() {
    throw new Error("unimplemented method");
  }

  public int getCurrentProcessor() {
    throw new Error("unimplemented method");
  }

  public int getProcessorCount() {
    throw new Error("unimplemented method");
  }

  /**
   * Calls getRas first so that the lazy RAS load has happened. It returns null when no RAS
   * structure was found, otherwise whatever Ras.getCTypedefs returns.
   */
  public byte[] getCTypedefs()
  {
    getRas();
    return ras == null ? null : ras.getCTypedefs();
  }

  /**
   * Lazily builds the Ras object from the first space whose jvmRasAddress was set during scanning.
   * The result is cached only when it succeeds, so a null result leads to a fresh lookup on the
   * next call.
   */
  public DvRas getRas()
  {
    if (ras == null)
    {
      AddressSpace space = getRasAddressSpace();
      if (space == null || space.jvmRasAddress == 0)
      {
        if (verbose)
          System.out.println("Warning: ras address is zero!");
        return null;
      }
      if (verbose)
        System.out.println("getRas");
      try
      {
        // Checks that the word at the recorded address is the same first word scanFile matched. A
        // mismatch throws Error, which the catch below does not intercept, so it reaches the
        // caller unchanged.
        int eyeCatcher = space.readInt((long)space.jvmRasAddress);
        if (eyeCatcher != 0x4a564d52)
          throw new Error("Unexpected jvm ras eyecatcher: " + hex(eyeCatcher));
        // The RAS structure holds the typedefs pointer at offset 24 and their size at offset 28.
        int typedefs = space.readInt((long)(space.jvmRasAddress + 24));
        // Before the Assert below fails, prints the first 13 words (52 bytes) of the structure as
        // a diagnostic.
        if (typedefs == 0)
        {
            System.out.println("Bad jvm_ras_t:");
            for (int i = 0; i < 13; i++)
            {
              System.out.println(hex(space.readInt((long)(space.jvmRasAddress + (i * 4)))));
            }
        }
        Assert(typedefs != 0);
        
        int typedefsSize = space.readInt((long)(space.jvmRasAddress + 28));
        // Rejects sizes of 0x10000 (65536) bytes or more, and an Error is thrown on failure.
        Assert(typedefsSize < 0x10000);
        
        if (verbose)
          System.out.println("Creating Ras");
        ras = new Ras(space, typedefs, typedefsSize);
      }
      catch (Exception e)
      {
        // Any Exception from the reads is rethrown as an Error, so callers that catch only
        // Exception do not see it.
        throw new Error("problem: " + e);
      }
    }
    return ras;
  }
   
   /**
    * Accepts a record only when its first word is DR1 or DR2, and records which one in old for the
    * header layout. Any other value returns false and leaves old unchanged.
    */
   boolean validBlock(int eyecatcher)
   {
     if (eyecatcher == DR2)
     {
       old = false;
       return true;
     }
     else if (eyecatcher == DR1)
     {
       old = true;
       return true;
     }
     return false;
   }
   
   /**
    * A file counts as a dump if a DumpReader can be opened on it without an exception. It is
    * closed again immediately, and nothing else in the file is checked here.
    */
   static boolean validFile(File file)
   {
      try
      {
        (new DumpReader(file)).close();
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
   }
   
   /**
    * Counts whole records only. For example, a 41700-byte file gives 41700 / 4160 = 10, and the
    * trailing 100 bytes are ignored.
    */
   static int maxBlocks(File file)
   {
      return (int)(file.length() / BLOCKSIZE);
   }
   
   // reads every block of the dump, indexing it by address space and
   // looking for the jvm ras eyecatchers
   void scanFile() throws Exception
   {
     try {
       byte[] buf = new byte[BLOCKSIZE];
      // These three flags form a matcher that runs across consecutive words. They are declared
      // outside the record loop, so a partial match carries over from one record into the next.
      int rasEyecatcher1 = 0;
      int rasEyecatcher2 = 0;
      int rasEyecatcher3 = 0;
      // The loop has no exit test. It ends normally when dumpReader.read raises EOFException,
      // caught at the bottom, and abnormally on the Error thrown for a bad record.
      for (int i = 0;; i++)
      {
        dumpReader.read(buf);
        int eyecatcher = getInt(buf, 0);
        // The Error thrown here is not caught by the EOFException handler, so a bad record aborts
        // the constructor.
        if (!validBlock(eyecatcher))
          throw new Error("No DR2 found at record " + i + " instead found " +
                          hex(eyecatcher));
        // The asid is header word 3 (bytes 12 to 15). The page address is word 5 or 6, depending
        // on which record type validBlock just saw.
        int asid = getInt(buf, 3);
        int addr = getInt(buf, old ? 5 : 6);
        AddressSpace space = getAddressSpace(asid);
        // Records that page addr of this asid is stored in record i, which is what later reads of
        // that space rely on.
        space.add(addr, i);
        // Spaces that already have a RAS address are not searched again. Other spaces keep being
        // searched, so each space can get its own address.
        if (space.jvmRasAddress == 0)
        {
          // j indexes buf from byte 0, header included, so a word's offset within the page is j *
          // 4 - 64.
          for (int j = 0; j < 4096 / 4; j++)
          {
            eyecatcher = getInt(buf, j);
            if (rasEyecatcher1 != 0)
            {
              if (rasEyecatcher2 != 0)
              {
                if (rasEyecatcher3 != 0)
                {
                  if (eyecatcher == 0xaa55aa55)
                  {
                    if (verbose)
                       System.out.println("found ras eyecatcher 4");
                    // The matched pattern is four words, with j pointing at the fourth, so the
                    // first word sits at byte (j - 3) * 4 of buf. Subtracting the 64-byte header
                    // gives the page offset. For example, j = 20 gives 80 - 64 - 12 = 4, so the
                    // address is addr + 4.
                    int offset = (j << 2) - 64 - 4 * 3;
                    space.setJvmRasAddress(addr + offset);
                  }
                  // After the fourth word is examined, all state resets whether or not it matched.
                  rasEyecatcher3 = 0;
                  rasEyecatcher2 = 0;
                  rasEyecatcher1 = 0;
                }
                else
                {
                  if (eyecatcher == 0xaa55aa55)
                  {
                      rasEyecatcher3 = 1;
                      if (verbose)
                          System.out.println("found ras eyecatcher 3");
                  }
                  else
                  {
                      // A mismatch on the third word drops back to the start of the pattern.
                      rasEyecatcher2 = 0;
                      rasEyecatcher1 = 0;
                  }
                }
              }
              else
              {
                if (eyecatcher == 0x41530000)
                {
                    rasEyecatcher2 = 1;
                    if (verbose)
                        System.out.println("found ras eyecatcher 2");
                }
                else
                    rasEyecatcher1 = 0;
              }
            }
            else
            {
              // First word of the pattern. It is the same value getRas later checks at the
              // recorded address.
              if (eyecatcher == 0x4a564d52)
              {
                  rasEyecatcher1 = 1;
                  if (verbose)
                      System.out.println("found ras eyecatcher 1 in block " + i + " offset " + j);
              }
            }
          }
        }
      }
    }
    catch (EOFException e) {}
  }
   
   /**
    * Builds the page index, finds the root address space and loads C typedefs. The later reports
    * depend on all three being done here.
    */
   public Dump(String name) throws Exception
   {
      // The Document writes HTML only when the svcdump.output.html property is true.
      doc.setPlainText(!SvcdumpProperties.getBooleanProperty("svcdump.output.html", false));
      
      dumpReader = new DumpReader(name);
      
      // reuse the address spaces found by an earlier scan of this dump
      // if they were cached, otherwise scan the dump and cache them
      
      try
      {
        // The cache sits next to the dump as "<name>.cache" and holds the serialized spaces array
        // from an earlier run.
        FileInputStream fileInputStream = new FileInputStream(name + ".cache");
        ObjectInputStream objs = new ObjectInputStream(fileInputStream)
        {
          // Refuses to deserialize any class that isCacheClass does not accept. The resulting
          // InvalidClassException lands in the catch below, which rebuilds the cache from a fresh
          // scan.
          protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
          {
            if (!isCacheClass(desc.getName()))
              throw new InvalidClassException(desc.getName(), "unexpected class in dump cache");
            return super.resolveClass(desc);
          }
        };
        // A missing file, a rejected class or a failed cast all fall through to the catch and
        // cause a rescan.
        spaces = (AddressSpace[])objs.readObject();
        objs.close();
      }
      catch (Exception e)
      {
        // The output file is opened, and the stream header written, before scanning. If scanFile
        // fails, the file is left holding only that header, so the next run's readObject hits end
        // of stream and scans again.
        FileOutputStream fileOutputStream = new FileOutputStream(name + ".cache");
        ObjectOutputStream objs = new ObjectOutputStream(fileOutputStream);
        scanFile();
        objs.writeObject(spaces);
        objs.close();
      }

      if (debug)
        doc.println("finished scanning dump");
      
      // Every space gets this Dump as its dump field and is sorted, whether it came from the cache
      // or from the scan.
      for (int i = 0; i < spaces.length; i++)
      {
        spaces[i].dump = this;
        spaces[i].sort();
      }
        
      // now search for the ascb and ascbasxb values in each asid
      // start with each known asid
      
      for (int i = 0; i < spaces.length; i++)
      {
        AddressSpace space = spaces[i];
        try
        {
          // Reads the word at address 548 (0x224) of each space. Failures are reported only under
          // debug and do not stop the loop.
          int psaaold = space.readInt(548L);
          if (debug)
            doc.println("asid = " + space + ", psaaold = " + hex(psaaold));
          try
          {
            // Only the space with id 1 stores the value read at psaaold + 108. It goes into the
            // static AddressSpace.ascbasxb, and that space becomes the static AddressSpace.root.
            int ascb = space.readInt(psaaold + 108);
            if (space.id == 1)
            {
                if (debug)
                    doc.println("ascb = " + hex(ascb));
                AddressSpace.ascbasxb = ascb;
                AddressSpace.root = space;
            }
          }
          catch (Exception e)
          {
            if (debug)
              doc.println("inner failed for " + space.hexId() + " psaaold " + hex(psaaold) + " psaanew " + hex(space.readInt(544L)));
          }
        }
        catch (Exception e)
        {
          if (debug)
            doc.println("outer failed for " + space.hexId() + ": " + e);
        }
      }
      // The asid property is parsed in hex and the JVM index in decimal.
      defaultAsid = SvcdumpProperties.getIntProperty("svcdump.default.asid", -1, 16);
      defaultJvm = SvcdumpProperties.getIntProperty("svcdump.default.jvm", -1);
      
      // initialise the typefile with the definitions stored in the dump...
      try
      {
        // Runs the lazy getRas through getCTypedefs. A null result just skips the step.
        byte[] ctypedefs = getCTypedefs();
        if (ctypedefs != null)
          new CTypeFile(ctypedefs);
      }
      catch (Throwable e)
      {
        if (debug)
        {
          System.out.println("Warning, problem getting typedefs!");
          e.printStackTrace(System.out);
        }
      }
   }
   
   /**
    * Decides which class names may be deserialized from the cache. Array names are unwrapped
    * first: "[Lcom.ibm.jvm.svcdump.AddressSpace;" becomes "com.ibm.jvm.svcdump.AddressSpace", and
    * primitive arrays such as "[I" or "[[J" pass because only one letter follows the brackets.
    */
   private static boolean isCacheClass(String name)
   {
     int i = 0;
     while (i < name.length() && name.charAt(i) == '[')
       i++;
     if (i > 0)
     {
       if (i < name.length() && name.charAt(i) == 'L' && name.endsWith(";"))
         name = name.substring(i + 1, name.length() - 1);
       else
         return i + 1 == name.length();
     }
     if (name.startsWith("com.ibm.jvm."))
       return true;
     // Accepts classes directly in java.util but not in its subpackages. "java.util.Vector" has
     // its last dot at index 9, which equals "java.util".length(), so it passes;
     // "java.util.concurrent.Foo" has its last dot later and fails.
     if (name.startsWith("java.util.") && name.lastIndexOf('.') == "java.util".length())
       return true;
     return name.equals("java.lang.String") || name.equals("java.lang.Number")
         || name.equals("java.lang.Integer") || name.equals("java.lang.Long")
         || name.equals("java.lang.Short") || name.equals("java.lang.Byte")
         || name.equals("java.lang.Boolean") || name.equals("java.lang.Character")
         || name.equals("java.lang.Float") || name.equals("java.lang.Double")
         || name.equals("java.lang.Enum");
   }
   
   /**
    * Here i is a word index, not a byte index. It is shifted left by 2 to get the byte offset, and
    * the four bytes are combined big-endian, so getInt(buf, 3) reads bytes 12 to 15.
    */
   static int getInt(byte[] buf, int i)
   {
     i <<= 2;
     int word1 = buf[i];
     int word2 = buf[i+1];
     int word3 = buf[i+2];
     int word4 = buf[i+3];
     // Only word1 keeps its sign, and it supplies the top byte. The other bytes are masked so
     // their sign extension cannot spill into higher bits; for word3 the shifted low byte is
     // already zero, so 0xffff keeps just bits 8 to 15.
     return (word1 << 24) | ((word2 << 16) & 0xff0000) | ((word3 << 8) & 0xffff) | (word4 & 0xff);
   }
   
   /**
    * Positions the reader for the next read. Its argument is passed through unchanged.
    */
   void seek(int position) throws IOException
   {
     dumpReader.seek(position);
   }
   
   /**
    * Find the AddressSpace object which represents the address space with
    * the given asid.  If we have not seen this asid before in the dump
    * then create a new empty one.
    *
    * @return the requested AddressSpace object
    */
   AddressSpace getAddressSpace(int id)
   {
      for (int i = 0; i < spaces.length; i++)
      {
         AddressSpace space = spaces[i];
         if (space.id == id)
         {
            return space;
         }
      }
      // A new asid costs one array copy, so the order of spaces follows first appearance in the
      // dump.
      AddressSpace[] newspaces = new AddressSpace[spaces.length + 1];
      System.arraycopy(spaces, 0, newspaces, 0, spaces.length);
      AddressSpace newspace = new AddressSpace(this, id);
      newspaces[spaces.length] = newspace;
      spaces = newspaces;
      return newspace;
   }
   
   /**
    * Read a full block of 1024 big-endian integers from the dump.
    * @exception java.io.IOException Thrown by the DumpReader.
    * @return an int array containing the 1024 integers.
    */
   public int[] readBlock() throws IOException
   {
      // Reads the next record from wherever the reader is positioned, so any seek must happen
      // first.
      int[] ints = new int[1024];
      byte[] buf = new byte[BLOCKSIZE];
      dumpReader.read(buf);
      for (int i = 0; i < ints.length; i++)
         ints[i] = getInt(buf, i + 16);
      return ints;
   }
   
   /**
    * Convert an integer to a hex string representation.
    *
    * @param n the integer to convert
    * @param length the minimum length of the string representation
    * @return a string representation of the integer n in hex,
    * padded with leading zeros to at least length characters
    */
   static String hex(int n, int length)
   {
      // Integer.toHexString treats negative values as unsigned, so hex(-1) gives "ffffffff".
      // Padding only adds digits: hex(5, 2) gives "05", while hex(0x12345, 2) stays "12345".
      String s = Integer.toHexString(n);
      int len = s.length();
      while (len < length)
      {
         s = "0" + s;
         len++;
      }
      return s;
   }
   
   /**
    * Convert an integer to an 8 digit hex string representation.
    *
    * @param n the integer to convert
    * @return a hex string representation of the integer n
    */
   public static String hex(int n)
   {
      return hex(n, 8);
   }
   
   /**
    * Keeps the low 8 bits and replaces every value outside the accepted ranges with 0x40. Values
    * above 0xf9 are also replaced, so the result is always a byte from those ranges or 0x40.
    */
   static byte fix(int n)
   {
        n &= 0xff;
        if ((n < 0x40) || (n > 0x40 && n < 0x4b) || (n > 0x50 && n < 0x5a) || (n > 0x61 && n < 0x6a) || (n > 0x6f && n < 0x79) || (n > 0xa9 && n < 0xbc) || (n > 0xf9))
          n = 0x40;
        return (byte)n;
   }
   
   public static String ebcdic(int n)
   {
     // Splits n into four bytes, most significant first, passes each through fix and decodes them
     // with getEbcdicString, giving a 4-character string.
     return getEbcdicString(new byte[]{fix(n>>24),fix(n>>16),fix(n>>8),fix(n)});
   }
   
    public final boolean isEbcdic(short c)
    {
      // ORing in 0x40 folds each value in 0x81..0xa9 onto 0xc1..0xe9, so the range test below
      // accepts those as well as the upper ranges. For example, 0x81 becomes 0xc1 and passes.
      c |= 0x40;
      return (c >= 0xc1 && c <= 0xc9) || (c >= 0xd1 && c <= 0xd9) || (c >= 0xe2 && c <= 0xe9) || (c >= 0xf0 && c <= 0xf9);
    }

    public final boolean isEbcdic(int i)
    {
      // True only when all four bytes, taken from lowest to highest, pass the single-byte test.
      return isEbcdic((short)((i>>0)&0xff)) && isEbcdic((short)((i>>8)&0xff)) && isEbcdic((short)((i>>16)&0xff)) && isEbcdic((short)((i>>24)&0xff));
    }
   
   /**
    * Returns an array containing all the address spaces found in
    * the dump.  Each address space can then be examined in turn
    * with further method calls.
    */
   public AddressSpace[] addressSpaces()
   {
     // only return spaces which contain tcbs
     
      if (validSpaces != null)
        return validSpaces;
      // Keeps only spaces whose tcbs() is non-null. A space with an empty TCB array still
      // qualifies and sorts last.
      Vector v = new Vector();
      for (int i = 0; i < spaces.length; i++)
      {
         AddressSpace space = spaces[i];
         Tcb[] tcbs = space.tcbs();
         if (tcbs != null)
            v.add(space);
      }
      validSpaces = (AddressSpace[])v.toArray(new AddressSpace[0]);
      // Sorts by descending TCB count, so spaces with 3, 10 and 0 TCBs come out in the order 10,
      // 3, 0.
      Arrays.sort(validSpaces, new Comparator()
                  {
                     public int compare(Object a, Object b)
                     {
                        AddressSpace as1 = (AddressSpace)a;
                        AddressSpace as2 = (AddressSpace)b;
                        // sort on how many tcbs they have
                        return as2.tcbs().length - as1.tcbs().length;
                     }
                  });
      return validSpaces;
   }
   
   /**
    * Parse the system trace table held in the given address space and
    * add each entry to the address space it belongs to.
    */
   public void processTrace(AddressSpace asid) throws Exception
   {
      if (debug)
         doc.println("found trace in asid 0x" + asid.hexId());
      // The space's first page address, as recorded during scanning, is taken as the start of the
      // trace table.
      int traceTableAddress = asid.addresses.get(0);
      // The table holds the processor count at offset 28. Each processor has an 8-byte control
      // block starting at offset 56, as computed in the loop below.
      int cpuCount =  asid.readUnsignedShort(traceTableAddress + 28);
      // the entries only hold the low 48 bits of the timestamp
      long timeHi = (long)(asid.readInt(traceTableAddress + 32) >> 16) << 48;
      // Carries the most recent timestamp so that branch entries, which are given none of their
      // own, can be placed after it.
      long previousTimeStamp = timeHi;
      // The space the last located entry belonged to. Branch entries are credited to it, and it is
      // null until an entry's asid is found among spaces.
      AddressSpace previousSpace = null;
      
      for (int cpuNumber = 0; cpuNumber < cpuCount; cpuNumber++)
      {
         if (debug)
            doc.println("*** processor " + cpuNumber + " trace table ***");
         int controlBlockAddress = traceTableAddress + 56 + 8 * cpuNumber;
         // Each control block holds a count of 40-byte buffer descriptors and a pointer to them. A
         // descriptor has the buffer address at +0, its length at +4 and flags at +8.
         int controlCount =  asid.readUnsignedShort(controlBlockAddress);
         int controls = asid.readInt(controlBlockAddress + 4);
         int previousTcb = 0;
         for (int i = 0; i < controlCount; i++)
         {
            int flags = asid.readUnsignedShort(controls + i * 40 + 8);
            if (debug)
               doc.println("*** doing buffer section " + i + " flags "
                           + hex(flags));
            int buf = asid.readInt(controls + i * 40);
            int len = asid.readInt(controls + i * 40 + 4);
            int size;
            // Every branch below assigns size before the loop's j += size step. That includes the
            // cases ending in continue, which is why size is set before the switch on type.
            for (int j = buf; j < buf + len; j += size)
            {
               int id = asid.readUnsignedByte(j);
               // Entries below 0x70 are only skipped, using a fixed size per id. Unknown ids are
               // treated as 4 bytes.
               if (id < 0x70)
               {
                  switch (id)
                  {
                     case 0x10:
                        size = 4;
                        break;
                     case 0x21:
                        size = 8;
                        break;
                     case 0x31:
                        size = 8;
                        break;
                     case 0x32:
                        size = 12;
                        break;
                     default:
                        if (id != 0 && debug)
                           doc.println("!!! unknown id " + hex(id));
                        size = 4;
                        break;
                  }
               }
               else if (id >= 0x80)
               {
                  // branch
                  int psw = asid.readInt(j);
                  size = 4;
                  if (previousSpace != null)
                  {
                     if (debug)
                        doc.println("found branch " + hex(psw) + " in asid " + previousSpace.hexId());
                     previousTimeStamp++;
                     previousSpace.addTraceEntry(0, null, psw, previousTcb, previousTimeStamp);
                  }
               }
               else
               {
                  // Ids 0x70 to 0x7f are full entries of 16 + 4 * (id & 0xf) bytes, so id 0x73
                  // covers 28 bytes. Each holds its type at +10, TCB at +12, asid at +18 and a
                  // default PSW word at +28.
                  int type = asid.readUnsignedShort(j + 10);
                  int tcb = asid.readInt(j + 12);
                  // previousTcb is updated before the type is examined, so WAIT and unknown
                  // entries still set the TCB that later branch entries are credited to.
                  previousTcb = tcb;
                  int asid2 = asid.readUnsignedShort(j + 18);
                  int psw = asid.readInt(j + 28);
                  size = 16 + 4 * (id & 0xf);
                  String name;
                  switch (type)
                  {
                     // Some types keep their PSW word at a different offset, and these cases
                     // overwrite the default read from +28.
                     case 0x001:
                        name = "SSCH";
                        psw = asid.readInt(j + 24);
                        break;
                     case 0x003:
                        name = "EXT";
                        break;
                     case 0x005:
                        name = "SVC";
                        psw = asid.readInt(j + 24);
                        break;
                     case 0x007:
                        name = "PGM";
                        psw = asid.readInt(j + 40);
                        break;
                     case 0x00b:
                        name = "I/O";
                        break;
                     case 0x00f:
                        name = "DSP";
                        break;
                     case 0x019:
                        name = "SUSP";
                        psw = asid.readInt(j + 20);
                        break;
                     case 0x07f:
                        name = "USR";
                        psw = asid.readInt(j + 24);
                        break;
                     case 0x103:
                        name = "EMS";
                        break;
                     case 0x105:
                        name = "SVCR";
                        psw = asid.readInt(j + 24);
                        break;
                     case 0x10f:
                        name = "SRB";
                        psw = asid.readInt(j + 24);
                        break;
                     case 0x205:
                        name = "SSRV";
                        psw = asid.readInt(j + 20);
                        break;
                     case 0x20f:
                        name = "SSRB";
                        break;
                     case 0x303:
                        name = "CALL";
                        break;
                     case 0x401:
                        name = "RSCH";
                        psw = asid.readInt(j + 24);
                        break;
                     case 0x403:
                        name = "CLKC";
                        break;
                     case 0xf0f:
                        // wait entries are not recorded
                        name = "WAIT";
                        psw = asid.readInt(j + 20);
                        // Inside the switch, continue skips to the next trace entry, so WAIT
                        // entries never reach addTraceEntry. The same holds for unknown types
                        // below.
                        continue;
                     default:
                        if (debug)
                           doc.println("unknown type " + hex(type) + " id " + hex(id));
                        name = "UNKNOWN";
                        continue;
                  }
                  // A nonzero PSW word with its low bit set is only reported under debug; the
                  // entry is still recorded.
                  if (psw != 0 && (psw & 1) == 1)
                  {
                     if (debug)
                        doc.println("found dodgy " + name + ", tcb = "
                                    + hex(tcb) + " asid = "
                                    + hex(asid2) + " psw = "
                                    + hex(psw));
                  }
                  AddressSpace space;
                  // Looks up a space only when the asid changes, since consecutive entries usually
                  // share one.
                  if (previousSpace == null || previousSpace.id != asid2)
                  {
                     int l;
                     for (l = 0; l < spaces.length; l++)
                     {
                        space = spaces[l];
                        if (space.id == asid2)
                        {
                           previousSpace = space;
                           break;
                        }
                     }
                     if (l == spaces.length)
                     {
                        // Clearing previousSpace means the branch entries after an entry with an
                        // unknown asid are dropped as well, until an entry's asid is found again.
                        previousSpace = null;
                        if (debug)
                           doc.println("Warning: could not locate asid "
                                       + hex(asid2));
                        continue;
                     }
                  }
                  long timestamp = 0;
                  // Bytes 2 to 7 of the entry form a 48-bit timestamp, assembled big-endian, and
                  // timeHi supplies the top 16 bits.
                  for (int k = 2; k < 8; k++)
                  {
                     int next = asid.readUnsignedByte(j + k);
                     timestamp <<= 8;
                     timestamp |= next;
                  }
                  timestamp |= timeHi;
                  
                  // Stores the entry and, through the assignment inside the call, makes its
                  // timestamp the base for any branch entries that follow.
                  previousSpace.addTraceEntry(type, name, psw, tcb, previousTimeStamp = timestamp);
               }
            }
         }
      }
   }
   
   private void printTrace(Function[] functions)
   {
      // Produces one row per Function, in the array's order, with its entry count and name.
      Table table = new Table(new String[]{"Count", "Function"});
      for (int i = 0; i < functions.length; i++)
      {
         Function function = functions[i];
         table.addRow(new String[]
                      {
                         "" + function.entryCount,
                         function.name,
                      });
      }
      doc.addElement(table);
   }
   
   /**
    * Bits 3 and 4 of type select an element multiplier of 1, 2, 4 or 8, and 8 more bytes are
    * added. For example, type 0x18 with elementSize 2 gives (1 << 3) * 2 + 8 = 24.
    */
   static final int arrayLength(int type, int elementSize)
   {
      int elt = (type >> 3) & 3;
      int size = (1 << elt) * elementSize;
      size += 8;
      return size;
   }
   
   /**
    * Writes the option table as plain text and ends the process with status 1, so callers never
    * continue after it.
    */
   static void usage()
   {
      Document doc = new Document();
      doc.setPlainText(true);
      doc.println("");
      doc.println("Usage: java com.ibm.jvm.svcdump.Dump [options] <filename>");
      doc.println("");
      
      Table table = new Table("Option", "Description");
      table.addRow("-debug", "print internal debugging info");
      table.addRow("-verbose", "print extra info");
      table.addRow("-heap", "print a table showing which classes have the most objects allocated");
      table.addRow("-cache", "print alloc cache");
      table.addRow("-exception", "print old exception objects");
      table.addRow("-dis <addr> <n>", "disassemble <n> instructions starting at <addr> (hex)");
      table.addRow("-dump <addr> <n>", "dump <n> words of storage starting at <addr> (hex)");
      table.addRow("-dumpapars", "print the apars installed");
      table.addRow("-dumpclasses", "print info about all classes");
      table.addRow("-dumpclass <addr>", "print info about class at given address");
      table.addRow("-dumpobject <addr>", "print info about object at given address");
      table.addRow("-dumpmdata <addr>", "print info about mdata at given address");
      table.addRow("-dumpprops", "print the system properties");
      table.addRow("-dumpnative", "dump all the native methods");
      table.addRow("-dumpverbosegc", "dump the verbosegc");
      table.addRow("-heapstats", "print stats about heap usage");
      table.addRow("-tcbsummary", "print a summary of what the tcbs are doing");
      table.addRow("-systrace", "print the system trace");
      table.addRow("-hpitrace", "print the hpi trace");
      table.addRow("-caa <addr>", "specify the caa to use when disassembling");
      table.addRow("-r<n>", "include saved register <n> in stack trace");
      table.addRow("-args", "print first four function arguments");
      table.addRow("-verifysubpools", "verify subpools");
      table.addRow("-verifyheap", "verify heap");
      table.addRow("-printdosed", "print pinned and dosed objects");
      table.addRow("-printroots", "print GC roots");
      table.addRow("-version", "print the version and exit");
      table.addRow("-fullversion", "print the version of the jvm in the dump and exit");
      table.addRow("-title", "print title of the dump and exit");
      table.addRow("-time", "print time of the dump and exit");
      doc.addElement(table);
      doc.println("");
      doc.println("Visit http://svcdump.example for more info");
      doc.println("");
      
      if (isFromJFormat())
      {
        doc.setPlainText(true);
      }
      doc.close();
      System.exit(1);
   }
   
   public static void main(String[] args) throws Exception
   {
      // With no arguments, usage exits before any parsing.
      if (args.length == 0)
      {
         usage();
      }
      // The last argument that does not start with "-" becomes the file name. If none is given,
      // filename stays null.
      String filename = null;
      for (int i = 0; i < args.length; i++)
      {
         String arg = args[i];
         if (arg.startsWith("-"))
         {
            if (arg.equals("-verbose"))
            {
               verbose = true;
            }
            else if (arg.equals("-debug"))
            {
               debug = true;
               verbose = true;
            }
            else if (arg.equals("-xxxhelp"))
            {
              // Copies the help.html resource beside this class to standard output, one byte at a
              // time as a char, then exits with status 0.
              Class class1 = thisClass != null ? thisClass : (thisClass = loadClass("com.ibm.jvm.svcdump.Dump"));
              InputStream in = class1.getResourceAsStream("help.html");
              int ch;
              while ((ch = in.read()) != -1)
                System.out.print((char)ch);
              System.exit(0);
            }
            else if (arg.equals("-dumpapars"))
            {
               dumpapars = true;
            }
            else if (arg.equals("-dumpprops"))
            {
               dumpproperties = true;
            }
            else if (arg.equals("-dumpmdata"))
            {
               dumpmdata = true;
               // Options that take a value read the next argument and advance i past it. The
               // address-like values are parsed in hex, and the -dis and -dump lengths in decimal.
               mdata = SvcdumpProperties.parseInt(args[i + 1], 16);
               i++;
            }
            else if (arg.equals("-search"))
            {
               search = true;
               searchvalue = SvcdumpProperties.parseInt(args[i + 1], 16);
               i++;
            }
            else if (arg.equals("-systrace"))
            {
               systrace = true;
            }
            else if (arg.equals("-hpitrace"))
            {
               hpitrace = true;
            }
            else if (arg.equals("-version"))
            {
               // print out the location and last modified date of the Dump class file
               
               try
               {
                 // Prints the location of the loaded class file and its last-modified time, then
                 // exits with status 0 even if that lookup throws.
                 Class class1 = thisClass != null ? thisClass : (thisClass = loadClass("com.ibm.jvm.svcdump.Dump"));
                 URL url = class1.getResource("Dump.class");
                 URLConnection urlc = url.openConnection();
                 Date date = new Date(urlc.getLastModified());
                 System.out.println("");
                 System.out.println("You are using");
                 System.out.println("");
                 System.out.println("" + url);
                 System.out.println("");
                 System.out.println("which was last modified on");
                 System.out.println("");
                 System.out.println("" + date);
                 System.out.println("");
               }
               catch (Exception e)
               {
                 System.out.println("Unexpected exception: " + e);
               }
               System.exit(0);
            }
            else if (arg.equals("-dumpverbosegc"))
            {
               dumpverbosegc = true;
            }
            else if (arg.equals("-time"))
            {
               printtime = true;
            }
            else if (arg.equals("-title"))
            {
               printtitle = true;
            }
            else if (arg.equals("-fullversion"))
            {
               printversion = true;
            }
            else if (arg.equals("-verifysubpools"))
            {
               verifysubpools = true;
            }
            else if (arg.equals("-verifyheap"))
            {
               verifyheap = true;
            }
            else if (arg.equals("-printdosed"))
            {
               printdosed = true;
            }
            else if (arg.equals("-heapstats"))
            {
               heapstats = true;
            }
            else if (arg.equals("-printroots"))
            {
               printroots = true;
            }
            else if (arg.equals("-dumpclasses"))
            {
               dumpclasses = true;
            }
            else if (arg.equals("-dumpnative"))
            {
               dumpnative = true;
            }
            else if (arg.equals("-tcbsummary"))
            {
               tcbsummary = true;
            }
            else if (arg.equals("-dumpclass"))
            {
               dumpclass = SvcdumpProperties.parseInt(args[i + 1], 16);
               i++;
            }
            else if (arg.equals("-dumpobject"))
            {
               dumpobject = SvcdumpProperties.parseInt(args[i + 1], 16);
               i++;
            }
            else if (arg.equals("-heap"))
            {
               analyzeHeap = true;
            }
            else if (arg.equals("-cache"))
            {
               printAllocCache = true;
            }
            else if (arg.equals("-exception"))
            {
               printExceptionObject = true;
            }
            else if (arg.equals("-args"))
            {
               printArgs = true;
            }
            else if (arg.startsWith("-r"))
            {
              // Reached only after every exact option has been tried. The text after "-r" must be
              // a decimal integer: "-r12" sets reg to 12, while "-rx" throws
              // NumberFormatException.
              reg = Integer.parseInt(arg.substring(2));
            }
            else if (arg.equals("-dis"))
            {
               disassemble = true;
               disassembleAddress = SvcdumpProperties.parseInt(args[i + 1], 16);
               disassembleLength = SvcdumpProperties.parseInt(args[i + 2]);
               i += 2;
            }
            else if (arg.equals("-dump"))
            {
               dumpstorage = true;
               dumpstorageAddress = SvcdumpProperties.parseInt(args[i + 1], 16);
               dumpstorageLength = SvcdumpProperties.parseInt(args[i + 2]);
               i += 2;
            }
            else if (arg.equals("-caa"))
            {
              caa = SvcdumpProperties.parseInt(args[i + 1], 16);
              i++;
            }
            else
            {
               // An unrecognised option prints usage, which exits.
               usage();
            }
         }
         else
         {
            filename = arg;
         }
      }
      
      // "-heapstats" given alone, with no file name, processes every file in the current directory
      // that validFile accepts. Each gets its own Dump, and the static StatHandler totals build up
      // across all of them.
      if (heapstats && args.length == 1)
      {
         String filename2 = null;
         try
         {
           String[] list = (new File(".")).list();
           for (int i = 0; i < list.length; i++)
           {
             boolean zip = false;
             filename2 = list[i];
             if (validFile(new File(filename2)))
             {
               System.out.println("Processing " + filename2);
               try
               {
                 // Failures are reported per file, and the loop moves on to the next one.
                 new Dump(filename2).heapstats();
               }
               catch (Throwable e)
               {
                 System.out.println("Problem opening dump " + filename2 + ": " + e);
                 e.printStackTrace();
               }
             }
             if (zip)
             {
               System.out.println("Zipping " + filename2);
               try
               {
                Process process = Runtime.getRuntime().exec("sh ./zipper " + filename2);
                process.waitFor();
               }
               catch (Exception e)
               {
                 System.out.println("Unexpected exception zipping " + filename2 + ": " + e);
               }
             }
           }
         }
         catch (Exception e)
         {
            System.out.println("Problem opening dump " + filename2 + ": " + e);
         }
      }
      else
      {
         Dump dump;
         try
         {
            // An Exception while opening is reported and main returns. An Error, such as one from
            // scanFile, propagates.
            dump = new Dump(filename);
         }
         catch (Exception e)
         {
            System.out.println("Problem opening dump " + filename + ": " + e);
            return;
         }
         // Exactly one action runs: the first flag set in this order wins. For example, -dis
         // together with -systrace only disassembles. With no flag set, doStuff produces the full
         // report.
         if (disassemble)
         {
            dump.disassemble();
         }
         else if (dumpstorage)
         {
            dump.dumpstorage();
         }
         else if (tcbsummary)
         {
            dump.tcbsummary();
         }
         else if (dumpnative)
         {
            dump.dumpnative();
         }
         else if (dumpclasses)
         {
            dump.dumpclasses();
         }
         else if (verifysubpools)
         {
            dump.verifysubpools();
         }
         else if (verifyheap)
         {
            dump.verifyheap();
         }
         else if (printdosed)
         {
            dump.printdosed();
         }
         else if (heapstats)
         {
            dump.heapstats();
         }
         else if (printroots)
         {
            dump.printroots();
         }
         else if (printtime)
         {
            dump.printtime();
         }
         else if (printtitle)
         {
            dump.printtitle();
         }
         else if (printversion)
         {
            dump.printversion();
         }
         else if (dumpverbosegc)
         {
            dump.dumpverbosegc();
         }
         else if (dumpclass != 0)
         {
            dump.dumpclass(dumpclass);
         }
         else if (dumpobject != 0)
            dump.dumpobject(dumpobject);
         else if (dumpapars)
         {
            dump.dumpapars();
         }
         else if (dumpproperties)
         {
            dump.dumpproperties();
         }
         else if (dumpmdata)
         {
            dump.dumpmdata(mdata);
         }
         else if (systrace)
            dump.systrace();
         else if (hpitrace)
            dump.hpitrace();
         else if (search)
         {
            dump.search();
         }
         else
         {
            dump.doStuff();
         }
         // Closes the Document after every action, including the direct dispatch cases without
         // braces.
         dump.flush();
      }
   }
   
   /**
    * Forces plain text when called from JFormat, then closes doc. Output written to doc after this
    * is not expected.
    */
   void flush()
   {
      if (isFromJFormat())
      {
        doc.setPlainText(true);
      }
      doc.close();
   }
   
   public AddressSpace getDefaultAddressSpace()
   {
      // The first successful result is cached, so a later change to defaultAsid has no effect.
      if (defaultSpace != null)
         return defaultSpace;
      if (defaultAsid != -1)
      {
         for (int i = 0; i < spaces.length; i++)
         {
            if (spaces[i].id == defaultAsid)
               return (defaultSpace = spaces[i]);
         }
         // If the requested asid is missing, this warns and falls back to searching for a Java
         // space.
         System.out.println("Warning: could not find default asid " + hex(defaultAsid));
      }
      int count = 0;
      for (int i = 0; i < spaces.length; i++)
      {
         if (spaces[i].isJava())
         {
            count++;
            // When several spaces are Java spaces, the last one in spaces wins. For example, with
            // Java spaces at indexes 2 and 5, index 5 is used and the warning below lists both.
            defaultSpace = spaces[i];
            if (debug)
               System.out.println("found java asid " + spaces[i]);
         }
      }
      // Having no Java space at all is fatal for every report that needs a default space.
      if (count == 0)
         throw new Error("Could not find a Java address space!");
      if (count > 1)
      {
         System.out.println("Warning: more than one java address space found:");
         for (int i = 0; i < spaces.length; i++)
         {
            if (spaces[i].isJava())
            {
               System.out.println("    asid = " + spaces[i]);
            }
         }
         System.out.println("You can use the svcdump.default.asid property to specify");
         System.out.println("which one you want to use (or use the jformat set asid command).");
         System.out.println("Using " + defaultSpace + " as default");
         System.out.println("See http://svcdump.example/ for more details");
         System.out.println("");
      }
      return defaultSpace;
   }
   
   AddressSpace getRasAddressSpace()
   {
      // Returns the first space with a RAS address in spaces order, or null when scanFile found
      // none.
      for (int i = 0; i < spaces.length; i++)
      {
        if (spaces[i].jvmRasAddress != 0)
        {
          return spaces[i];
        }
      }
      return null;
   }
   
   public Jvm getDefaultJvm()
   {
      AddressSpace space = getDefaultAddressSpace();
      Jvm[] jvms = space.jvms();
      // A single JVM is returned without consulting defaultJvm.
      if (jvms.length == 1)
         return jvms[0];
      if (defaultJvm == -1)
      {
         // In heapstats mode, ambiguity is resolved by taking the first JVM, so directory-wide
         // runs are not stopped by the prompt below.
         if (heapstats)
            return jvms[0];
         System.err.println("More than one Jvm found in asid " + getDefaultAddressSpace());
         System.err.println("please use the system property -Dsvcdump.default.jvm to choose one from the following list:");
         for (int i = 0; i < jvms.length; i++)
         {
            System.err.println("    " + i + "    " + jvms[i]);
         }
         System.exit(1);
      }
      // An index past the end is reported with the valid range, and the process exits with status
      // 1.
      if (defaultJvm >= jvms.length)
      {
         System.err.println("The number " + defaultJvm + " is out of range. Needs to be from 0 to " + (jvms.length - 1));
         System.exit(1);
      }
      return jvms[defaultJvm];
   }
   
   public void disassemble() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     System.out.println("Disassembly starting at 0x" + hex(disassembleAddress));
     
     // Disassembles in the default address space, with a caa only when -caa was given.
     AddressSpace space = getDefaultAddressSpace();
     Engine engine = new Engine(space);
     if (caa == 0)
       engine.disassemble(doc, disassembleAddress, disassembleLength);
     else
       engine.disassemble(doc, disassembleAddress, disassembleLength, caa);
   }
   
   public void dumpapars() throws Exception
   {
      if (isFromJFormat())
      {
        doc.setPlainText(true);
      }
      AddressSpace space = getDefaultAddressSpace();
      
      System.out.println("");
      System.out.println("This is the dump of the APARS in the default asid "+ space);
      System.out.println("It is produced by scanning the dump for strings that look");
      System.out.println("like \"UWnnnnn.BPXINLPA\". Obviously this is not ideal so if");
      System.out.println("you know a better way please drop me a line!");
      System.out.println("");
      String[] aparids = new String[]
                         {
         "UW95333",
         "UW95334",
         "UW95335",
         "UW95336",
                         };
      boolean foundaparids = false;
      // Each hit is checked and then the search resumes 4 bytes past it, because continue still
      // runs i += 4.
      for (int i = 0; true; i += 4)
      {
         try
         {
            // look for "BPXI" preceded by "UW" and followed by "NLPA" in EBCDIC
            i = space.search(i, 0xc2d7e7c9);
            // search returns -1 once no further match exists in the space.
            if (i == -1)
               break;
            int eyecatcher1 = space.readInt(i - 8);
            int eyecatcher2 = space.readInt(i + 4);
            // The top half of the word 8 bytes before the hit and the whole word 4 bytes after
            // must also match, or the hit is skipped.
            if (eyecatcher2 != 0xd5d3d7c1 || (eyecatcher1 & 0xffff0000) != 0xe4e60000)
               continue;
            // Takes the 7 bytes starting 8 bytes before the hit, that is the 2-byte prefix and
            // five more characters, and decodes them.
            byte[] bytes = new byte[7];
            for (int j = 0; j < bytes.length; j++)
            {
               bytes[j] = space.readByte(i - 8 + j);
            }
            String s = getEbcdicString(bytes);
            for (int j = 0; j < aparids.length; j++)
            {
               if (s.equals(aparids[j]))
                  foundaparids = true;
            }
            System.out.println("    " + s);
         }
         catch (Exception e)
         {
            // Any read failure aborts the listing with an Error.
            throw new Error("Unexpected exception: " + e);
         }
      }
      System.out.println("");
      // The warning is printed when none of the listed ids appeared among the hits.
      if (!foundaparids)
      {
         System.out.println("Warning! APAR OW54362 not found. This can cause pthread_quiesce failures.");
         System.out.println("");
      }
   }
   
   public void dumpstorage() throws Exception
   {
     if (isFromJFormat()) doc.setPlainText(true);
     doc.println("Storage dump starting at 0x" + hex(dumpstorageAddress));
     AddressSpace space = getDefaultAddressSpace();
     // A length of 0 prints the string at the address. Otherwise it prints that many words:
     // address 0x1000 with length 2 prints 0x1000 and 0x1004.
     if (dumpstorageLength == 0)
     {
       doc.println(space.readString(dumpstorageAddress));
     }
     else
     {
       for (int i = 0; i < dumpstorageLength; i++)
       {
         int address = dumpstorageAddress + (i << 2);
         doc.println("0x" + hex(address) + ": 0x" + hex(space.readInt(address)));
       }
     }
   }
   
   public void dumpclasses() throws Exception
   {
      if (isFromJFormat())
      {
        doc.setPlainText(true);
      }
      // getDefaultJvm runs outside the try, so its Error or exit is not caught here. Only
      // exceptions from the report itself are printed. The wrapper methods below follow the same
      // pattern.
      Jvm jvm = getDefaultJvm();
      System.out.println("Dump of all classes in asid " + jvm.space.hexId());
      try
      {
         jvm.dumpClasses(doc, new NullHandler());
      }
      catch (Exception e)
      {
         System.out.println("bad heap in asid " + jvm.space.hexId());
         e.printStackTrace();
      }
   }
   
   public void verifysubpools() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Verifying subpools in asid " + jvm.space.hexId());
     try
     {
       jvm.verifysubpools();
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void verifyheap() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Verifying heap in asid " + jvm.space.hexId() + " jvmp " + jvm);
     try
     {
       jvm.verifyheap();
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void printdosed() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Print dosed/pinned in asid " + jvm.space.hexId() + " jvmp " + jvm);
     try
     {
       jvm.printdosed();
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void heapstats() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Print heap stats in asid " + jvm.space.hexId() + " jvmp " + jvm);
     try
     {
       // The StatHandler is attached to the JVM only for the heap walk that fills its counters,
       // and is removed at the end of the try.
       StatHandler handler = new StatHandler(jvm.space);
       jvm.handler = handler;
       jvm.analyze131Heap();
       System.out.println("objects = " + handler.objects);
       System.out.println("classes = " + handler.classes);
       System.out.println("objectarrays = " + handler.objectarrays);
       System.out.println("primarrays = " + handler.primarrays);
       System.out.println("strings = " + handler.strings);
       System.out.println("smallid = " + handler.smallid);
       System.out.println("mediumid = " + handler.mediumid);
       System.out.println("largeid = " + handler.largeid);
       System.out.println("smallrefs = " + handler.smallrefs);
       System.out.println("mediumrefs = " + handler.mediumrefs);
       System.out.println("largerefs = " + handler.largerefs);
       System.out.println("smallsize = " + handler.smallsize);
       System.out.println("mediumsize = " + handler.mediumsize);
       System.out.println("largesize = " + handler.largesize);
       for (int i = 0; i < handler.refcounts.length; i++)
       {
         System.out.println("refs[" + i + "] = " + handler.refcounts[i]);
       }
       System.out.println("cachehits = " + handler.cachehits);
       System.out.println("cachemisses = " + handler.cachemisses);
       System.out.println("fithits = " + handler.fithits);
       System.out.println("fitmisses = " + handler.fitmisses);
       System.out.println("oldsize = " + handler.oldsize);
       System.out.println("newsize = " + handler.newsize);
       System.out.println("hashed = " + handler.hashed);
       // These totals are static, so each call adds this dump's counts and prints the running sum.
       // After the last dump in a directory run they cover every dump processed.
       StatHandler.totalobjects += handler.objects;
       StatHandler.totalclasses += handler.classes;
       StatHandler.totalobjectarrays += handler.objectarrays;
       StatHandler.totalprimarrays += handler.primarrays;
       StatHandler.totalstrings += handler.strings;
       StatHandler.totalsmallid += handler.smallid;
       StatHandler.totalmediumid += handler.mediumid;
       StatHandler.totallargeid += handler.largeid;
       StatHandler.totalsmallrefs += handler.smallrefs;
       StatHandler.totalmediumrefs += handler.mediumrefs;
       StatHandler.totallargerefs += handler.largerefs;
       StatHandler.totalsmallsize += handler.smallsize;
       StatHandler.totalmediumsize += handler.mediumsize;
       StatHandler.totallargesize += handler.largesize;
       for (int i = 0; i < handler.refcounts.length; i++)
         StatHandler.totalrefcounts[i] += handler.refcounts[i];
       StatHandler.totalcachehits += handler.cachehits;
       StatHandler.totalcachemisses += handler.cachemisses;
       StatHandler.totalfithits += handler.fithits;
       StatHandler.totalfitmisses += handler.fitmisses;
       StatHandler.totaloldsize += handler.oldsize;
       StatHandler.totalnewsize += handler.newsize;
       StatHandler.totalhashed += handler.hashed;
       System.out.println("");
       System.out.println("total objects = " + StatHandler.totalobjects);
       System.out.println("total classes = " + StatHandler.totalclasses);
       System.out.println("total objectarrays = " + StatHandler.totalobjectarrays);
       System.out.println("total primarrays = " + StatHandler.totalprimarrays);
       System.out.println("total strings = " + StatHandler.totalstrings);
       System.out.println("total smallid = " + StatHandler.totalsmallid);
       System.out.println("total mediumid = " + StatHandler.totalmediumid);
       System.out.println("total largeid = " + StatHandler.totallargeid);
       System.out.println("total smallrefs = " + StatHandler.totalsmallrefs);
       System.out.println("total mediumrefs = " + StatHandler.totalmediumrefs);
       System.out.println("total largerefs = " + StatHandler.totallargerefs);
       System.out.println("total smallsize = " + StatHandler.totalsmallsize);
       System.out.println("total mediumsize = " + StatHandler.totalmediumsize);
       System.out.println("total largesize = " + StatHandler.totallargesize);
       for (int i = 0; i < StatHandler.totalrefcounts.length; i++)
       {
         System.out.println("total refs[" + i + "] = " + StatHandler.totalrefcounts[i]);
       }
       System.out.println("total cachehits = " + StatHandler.totalcachehits);
       System.out.println("total cachemisses = " + StatHandler.totalcachemisses);
       System.out.println("total fithits = " + StatHandler.totalfithits);
       System.out.println("total fitmisses = " + StatHandler.totalfitmisses);
       System.out.println("total oldsize = " + StatHandler.totaloldsize);
       System.out.println("total newsize = " + StatHandler.totalnewsize);
       System.out.println("total hashed = " + StatHandler.totalhashed);
       jvm.handler = null;
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void printroots() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Print GC roots in asid " + jvm.space.hexId() + " jvmp " + jvm);
     try
     {
       jvm.printroots();
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void printtitle() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     // Prints the title string held by dumpReader, unchanged.
     doc.println(dumpReader.title);
   }
   
   public void printtime() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     // Prints the time string held by dumpReader, unchanged.
     doc.println(dumpReader.time);
   }
   
   public void printversion() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     try
     {
       jvm.printversion();
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void dumpverbosegc() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     try
     {
       jvm.dumpverbosegc(doc);
     }
     catch (Exception e)
     {
       System.out.println("Unexpected error");
       e.printStackTrace();
     }
   }
   
   public void dumpnative() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Dump of all native methods in asid " + jvm.space.hexId());
     try
     {
       jvm.dumpNative(doc, new NullHandler());
     }
     catch (Exception e)
     {
       System.out.println("bad heap in asid " + jvm.space.hexId());
       e.printStackTrace();
     }
   }
   
   public void tcbsummary() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
      // print a summary of what the tcbs are doing
     for (int i = 0; i < spaces.length; i++)
     {
       ArrayList a = new ArrayList();
       AddressSpace space = spaces[i];
       Tcb[] tcbs = space.tcbs();
       if (tcbs != null && tcbs.length != 0)
       {
         doc.println("found " + tcbs.length + " TCBs in asid 0x" + space.hexId());
         doc.println("");
         for (int y = 0; y < tcbs.length; y++)
         {
           Tcb tcb = tcbs[y];
           // Only known-type TCBs are grouped. Each joins the first group whose first member has
           // an equal stack, otherwise it starts a new group, so groups keep the order of first
           // appearance.
           if (tcb.isKnownType())
           {
             boolean found = false;
             for (Iterator iter = a.iterator(); iter.hasNext();)
             {
               ArrayList b = (ArrayList)iter.next();
               if (tcb.stackEquals((Tcb)b.get(0)))
               {
                 found = true;
                 b.add(tcb);
                 break;
               }
             }
             if (!found)
             {
               ArrayList b = new ArrayList();
               b.add(tcb);
               a.add(b);
             }
           }
         }
         for (Iterator iter = a.iterator(); iter.hasNext();)
         {
           ArrayList b = (ArrayList)iter.next();
           Tcb tcb = (Tcb)b.get(0);
           doc.println("The following tcbs had this traceback:");
           int j = 0;
           for (Iterator iter2 = b.iterator(); iter2.hasNext();)
           {
             Tcb tcb2 = (Tcb)iter2.next();
             doc.print(tcb2 + "   ");
             j++;
             // Starts a new line after every 8 TCBs, when j reaches 8, but not after the last one.
             if (iter2.hasNext() && j > 7)
             {
               doc.println("");
               j = 0;
             }
           }
           doc.println("");
           doc.println("");
           // Each group's shared traceback is printed from its first member's DSA chain.
           for (Dsa dsa = tcb.topDsa; dsa != null; dsa = dsa.previous())
           {
            doc.println("    " + dsa.function());
           }
           doc.println("");
         }
       }
     }
   }
   
   public void dumpclass(int address) throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     try
     {
       HeapClass heapclass = jvm.getClass(address);
       // An address that does not resolve to a class is reported and nothing else is printed.
       if (heapclass == null)
       {
         System.out.println("Could not find class: 0x" + hex(address));
         return;
       }
       jvm.dumpClass(doc, heapclass, false);
     }
     catch (Exception e)
     {
       System.out.println("bad heap in asid " + jvm.space.hexId());
       e.printStackTrace();
     }
   }
   
   public void dumpobject(int address) throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     try
     {
       jvm.dumpObject(doc, address);
     }
     catch (Exception e)
     {
       System.out.println("bad heap in asid " + jvm.space.hexId());
       e.printStackTrace();
     }
   }
   
   public void dumpproperties() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     System.out.println("Dump of system properties in asid " + jvm.space.hexId());
     try
     {
       jvm.dumpProperties(doc, new NullHandler());
     }
     catch (Exception e)
     {
       System.out.println("bad heap in asid " + jvm.space.hexId());
       e.printStackTrace();
     }
   }
   
   public void hpitrace() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     try
     {
       AddressSpace space = getDefaultAddressSpace();
       // Searches every page of the default address space for the trace table header, word by
       // word.
       Enumeration e = space.getPages();
       while (e.hasMoreElements())
       {
         Page page = (Page)e.nextElement();
         int[] ints = page.getIntArray();
         for (int i = 0; i < ints.length; i++)
         {
           int word = ints[i];
           // This word is only a quick filter. The full header string and the "S390JAVA" string 24
           // bytes later are both compared before the table is used.
           if (word == 0x2a2a2a4a)
           {
             int offset = (i << 2) + page.getAddress();
             String s = space.readString(offset);
             if (s.equals("***JAVA_TRACE_TABLE****"))
             {
               s = space.readString(offset + 24);
               if (s.equals("S390JAVA"))
               {
                 // Header fields: offset to the first entry at +32, table size at +44, end address
                 // at +48 and start address at +52. The walk begins at start address plus offset.
                 int appData = space.readInt(offset + 32);
                 int maxNumberBuffers = space.readInt(offset + 44);
                 int nextEntryAddress = space.readInt(offset + 48);
                 int entryAddress = space.readInt(offset + 52);
                 int start = entryAddress + appData;
                 int start2 = start;
                 int asid = space.getId();
                 boolean valid = false;
                 System.out.println("found hpi trace, offset = " + hex(appData) + " table start = " + hex(entryAddress) + " table end = " + hex(nextEntryAddress) + " table size = " + hex(maxNumberBuffers) + " asid = " + hex(asid));
                 // sometimes there is junk in the table
                 do
                 {
                   try
                   {
                     if (space.readInt(start2 + 20) == asid)
                     {
                       int len = space.readInt(start2);
                       if (len >= 32 && len < 100)
                       {
                         valid = true;
                         break;
                       }
                     }
                   }
                   catch (Exception g)
                   {
                     // After a failed read, the scan restarts at the table's start address, since
                     // the += 4 below follows immediately.
                     start2 = entryAddress - 4;
                   }
                   start2 += 4;
                   if (start2 == start)
                     break;
                   if (start2 >= nextEntryAddress)
                     start2 = entryAddress;
                 } while (true);
                 if (!valid)
                 {
                   // Returns from the whole method, so pages after this one are not searched.
                   System.out.println("could not find a valid record!");
                   return;
                 }
                 boolean first = true;
                 SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS");
                 int record = start2;
                 // Stops when the byte count reaches the table size or the record pointer comes
                 // back to where the search began. The two conditions cover whether the valid
                 // record lies before or after the starting point.
                 for (int totlen = 0; totlen < maxNumberBuffers && ((start2 < start) ? (record < start) : (record < start || record >= start2)); )
                 {
                   int len = space.readInt(record);
                   // When a record would reach the end address, the pointer moves by len less the
                   // table size. For example, record 0x5000, len 0x40 and size 0x1000 give 0x4040.
                   if (record + len >= nextEntryAddress)
                   {
                     // skip last record
                     record += len - maxNumberBuffers;
                     totlen += len;
                     System.out.println("skipping last record");
                     continue;
                   }
                   int formatPtr2 = space.readInt(record + 4);
                   // The 64-bit clock value spans +8 and +12. The low word is masked to unsigned
                   // so its sign does not overwrite the high word.
                   long h = space.readInt(record + 8);
                   h <<= 32;
                   long l = space.readInt(record + 12);
                   l &= 0xffffffffL;
                   Date date = AddressSpace.mvsClockToDate(h | l);
                   if (first)
                   {
                     System.out.println("Trace begins at " + date);
                     first = false;
                   }
                   String time = sdf.format(date);
                   String formatPtr = formatPtr2 == 0 ? "No format string" : space.readString(formatPtr2);
                   int tcb = space.readInt(record + 16);
                   // The word at +24 counts the argument words printed from +32 onwards.
                   int extraArgs = space.readInt(record + 24);
                   System.out.print(time + " tcb " + hex(tcb) + " " + formatPtr + " ");
                   for (int k = 0; k < extraArgs; k++)
                   {
                      int arg = space.readInt(record + 32 + (k << 2));
                      System.out.print(hex(arg) + " ");
                   }
                   System.out.println("");
                   record += len;
                   totlen += len;
                 }
               }
             }
           }
         }
       }
     }
     catch (Exception e)
     {
       System.out.println("bad heap in asid " + jvm.space.hexId());
       e.printStackTrace();
     }
   }
   
   public void dumpmdata(int address) throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     Jvm jvm = getDefaultJvm();
     try
     {
       jvm.dumpMdata(doc, address);
     }
     catch (Exception e)
     {
       System.out.println("bad heap in asid " + jvm.space.hexId());
       e.printStackTrace();
     }
   }
   
   public void systrace() throws Exception
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
     // First folds the system trace from each trace space into the per-space entry lists, then
     // prints every space's trace, so the two loops must run in this order.
     for (int i = 0; i < spaces.length; i++)
     {
       AddressSpace space = spaces[i];
       if (space.isTrace())
       {
         try
         {
            processTrace(space);
         }
         catch (Exception e)
         {
            if (debug)
               doc.println("problem processing trace!");
         }
         if (debug)
            doc.println("finished processing trace");
       }
     }
     
     for (int i = 0; i < spaces.length; i++)
     {
       AddressSpace space = spaces[i];
       try
       {
        if (i > 0)
          doc.println("");
         space.printFullTrace(doc);
       }
       catch (Exception e)
       {
         if (debug)
           doc.println("problem processing trace!");
       }
     }
   }
      
   public void search() throws Exception
   {
     System.out.println("searching for " + hex(searchvalue) + "...");
     for (int i = 0; i < spaces.length;)
     {
       AddressSpace space = spaces[i];
       for (int j = 0;;)
       {
         // Each hit is printed and the search resumes 4 bytes later, until search returns -1.
         j = space.search(j, searchvalue);
         if (j == -1)
           break;
         System.out.println("found at " + hex(j) + " in asid " + space);
         j += 4;
       }
       i++;
     }
   }
   
   public void doStuff()
   {
      if (isFromJFormat())
      {
        doc.setPlainText(true);
      }
      if (debug)
         doc.println("finished scan of dump");
      
      // printtitle and printtime write to doc, so their values follow these labels on the same
      // line.
      try
      {
        doc.print("Dump title: ");
        printtitle();
        doc.print("Time of dump: ");
        printtime();
      }
      catch (Exception e)
      {
        doc.println("Error processing dump title/time: " + e);
      }
      
      // Trace entries must be added to the spaces before the per-space reports below print their
      // trace tables.
      for (int i = 0; i < spaces.length;)
      {
         AddressSpace space = spaces[i];
         if (space.isTrace())
         {
            try
            {
               processTrace(space);
            }
            catch (Exception e)
            {
               if (debug)
                  doc.println("problem processing trace!");
            }
            if (debug)
               doc.println("finished processing trace");
         }
         i++;
      }
      
      for (int i = 0; i < spaces.length; i++)
      {
        AddressSpace as = spaces[i];
        // Prints the full version only of the first JVM found in the first Java space that has
        // any. A failure leaves the line empty.
        if (as.isJava())
        {
          Jvm[] jvms = as.jvms();
          if (jvms != null && jvms.length > 0)
          {
            System.out.print("Jvm fullversion: ");
            try
            {
              jvms[0].printversion();
            }
            catch (Exception e)
            {
            }
            System.out.println("");
            break;
          }
        }
      }

      if (debug)
         doc.println("finished creating Dump instance");

      for (int i = 0; i < spaces.length; i++)
      {
         AddressSpace space = spaces[i];
         if (verbose)
         {
            doc.println("processing asid " + space.hexId());
         }
         
         Tcb[] tcbs = space.tcbs();
         if (tcbs != null && tcbs.length != 0)
         {
            doc.println("found " + tcbs.length + " TCBs in asid 0x" + space.hexId());
            doc.println("");
            // Reset per space so that environment details come from a TCB in this space.
            samplecaa = 0;
            boolean previoustcbunknown = false;
            for (int j = 0; j < tcbs.length; j++)
            {
               Tcb tcb = tcbs[j];
               if (tcb.isKnownType())
               {
                  // Besides printing, this sets samplecaa and each JVM's rootTid, which the tid
                  // check and the environment section below read.
                  printTCBStack(tcb, previoustcbunknown, space);
                  
                  Function[] functions = tcb.traceFunctions();
                  if (functions != null)
                  {
                     doc.println("found trace table:");
                     doc.println("");
                     printTrace(functions);
                     doc.println("");
                  }
               }
               else
               {
                  doc.println("TCB of unknown type " + tcb.hexId() + " caa " + hex(tcb.caa()));
                  previoustcbunknown = true;
               }
               
            }
            
            doc.println("");
            
            // jvms() is called again on each pass, so a null result stops the loop before any
            // element is read.
            for (int y = 0; (space.jvms() != null) && y < space.jvms().length; y++)
               space.jvms()[y].checkTidChain(doc);
            
            for (int y = 0; y < tcbs.length; y++)
            {
               Tcb tcb = tcbs[y];
               // For each TCB with a tid and a JVM, follows the tid chain from rootTid through the
               // first word of each entry. A tid that is never met, or a read failure during the
               // walk, produces the warning.
               if (tcb.tid() != 0)
               {
                  boolean found = false;
                  Jvm jvm = tcb.jvm;
                  if (jvm != null)
                  {
                     try
                     {
                        int tid = jvm.rootTid;
                        while (tid != 0)
                        {
                           if (tcb.tid() == tid)
                           {
                              if (verbose)
                                 doc.println("found " + hex(tid) + " in tid chain");
                              found = true;
                              // A TCB whose tid is in the chain but whose type is unknown also has
                              // its Java stack printed.
                              if (!tcb.isKnownType())
                              {
                                 doc.println("*** Warning! tcb " + tcb.hexId() + " with tid " + hex(tcb.tid()) + " is unknown TCB type but known by Java");
                                 tcb.printJavaStack(doc);
                              }
                              break;
                           }
                           tid = space.readInt(tid);
                        }
                     }
                     catch (Exception e)
                     {
                     }
                     if (!found)
                     {
                        doc.println("*** Warning! tid " + hex(tcb.tid()) + " not found in tid chain, jvm " + jvm);
                     }
                  }
               }
            }
            
            Function[] functions = space.traceFunctions();
            if (functions != null && functions.length != 0)
            {
               doc.println("trace table for asid " + space.hexId() + ":");
               doc.println("");
               printTrace(functions);
               doc.println("");
            }
            
            if (samplecaa != 0)
            {
               try
               {
                  // first print out the system environment variables
                  int argptr2 = space.readInt(samplecaa + 0x2f0);
                  int envptrptr = space.readInt(argptr2 + 88);
                  int envptr;
                  doc.printHeader("environment variables:");
                  doc.println("");
                  Table table = new Table(new String[]{"key", "value"});
                  while ((envptr = space.readInt(envptrptr)) != 0)
                  {
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     int c;
                     while ((c = space.readUnsignedByte(envptr++)) != 0)
                        baos.write(c);
                     String s = getEbcdicString(baos.toByteArray());
                     // The pointer advances before the '=' test, so an entry without '=' is
                     // skipped without looping on it.
                     envptrptr += 4;
                     // Splits at the first '=': "A=B=C" gives key "A" and value "B=C".
                     int index = s.indexOf('=');
                     if (index < 0)
                        continue;
                     String key = s.substring(0, index);
                     String value = s.substring(index + 1);
                     table.addRow(new String[]{key, value});
                  }
                  doc.addElement(table);
                  doc.println("");
                  
                  // now print out some information about dlls found in the dump
                  doc.printHeader("loaded dlls:");
                  doc.println("");
                  table = new Table(new String[]{"name", "wsa"});
                  // The DLL list is linked through the first word of each node. Each node holds
                  // its name length at +0x3c, the name pointer at +0x40 and the WSA address at
                  // +0x14.
                  for (int dllptr = space.readInt(argptr2 + 0x448); dllptr != 0; dllptr = space.readInt(dllptr))
                  {
                     int dll_nameLength = space.readUnsignedShort(dllptr + 0x3c);
                     int dll_name = space.readInt(dllptr + 0x40);
                     int dll_wsa = space.readInt(dllptr + 0x14);
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     for (int j = 0; j < dll_nameLength; j++)
                        baos.write(space.readUnsignedByte(dll_name++));
                     String name = getEbcdicString(baos.toByteArray());
                     table.addRow(new String[]{name, hex(dll_wsa)});
                  }
                  doc.addElement(table);
                  
                  // now look at the LE runtime options...
                  doc.println("");
                  doc.printHeader("le runtime options:");
                  doc.println("");
                  table = new Table(new String[]{"option", "suboption", "value"});
                  // Both option blocks are found by adding an offset stored in the block at ceeptr
                  // to ceeptr itself: +0xf0 for the storage options, +0xe8 for the stack options.
                  int ceeptr = space.readInt(argptr2 + 16);
                  int options = ceeptr + space.readInt(ceeptr + 0xf0);
                  int flags;
                  flags = space.readUnsignedByte(options + 4);
                  // Each of the top three flag bits says whether the matching fill byte at +5, +6
                  // or +7 is present. If not, "NONE" is shown.
                  if ((flags & 0x80) != 0)
                  {
                     table.addRow("STORAGE", "heap_alloc_value", hex(space.readUnsignedByte(options + 5), 2));
                  }
                  else
                  {
                     table.addRow("STORAGE", "heap_alloc_value", "NONE");
                  }
                  if ((flags & 0x40) != 0)
                  {
                     table.addRow("STORAGE", "heap_free_value", hex(space.readUnsignedByte(options + 6), 2));
                  }
                  else
                  {
                     table.addRow("STORAGE", "heap_free_value", "NONE");
                  }
                  if ((flags & 0x20) != 0)
                  {
                     table.addRow("STORAGE", "dsa_alloc_value", hex(space.readUnsignedByte(options + 7), 2));
                  }
                  else
                  {
                     table.addRow("STORAGE", "dsa_alloc_value", "NONE");
                  }
                  // STACK options
                  options = ceeptr + space.readInt(ceeptr + 0xe8);
                  int size = space.readInt(options + 4);
                  table.addRow("STACK", "init_size", "" + size);
                  size = space.readInt(options + 8);
                  table.addRow("STACK", "incr_size", "" + size);
                  flags = space.readUnsignedByte(options + 12);
                  // For the stack options, bit 0x80 set means BELOW and clear means ANYWHERE; bit
                  // 0x40 set means FREE and clear means KEEP.
                  if ((flags & 0x80) == 0)
                  {
                     table.addRow("STACK", "location", "ANYWHERE");
                  }
                  else
                  {
                     table.addRow("STACK", "location", "BELOW");
                  }
                  if ((flags & 0x40) == 0)
                  {
                     table.addRow("STACK", "disposition", "KEEP");
                  }
                  else
                  {
                     table.addRow("STACK", "disposition", "FREE");
                  }
                  doc.addElement(table);
               }
               catch (Exception e)
               {
                  // A read failure abandons the rest of this section. Tables already added to doc
                  // stay in the output.
                  doc.println("problem processing sample caa: " + e);
               }
            }
            else
               doc.println("no sample caa!");
            
            Jvm[] jvms = space.jvms();
            if (jvms != null)
            {
               for (int j = 0; j < jvms.length; j++)
               {
                  Jvm jvm = jvms[j];
                  // Heap analysis runs for every JVM in the space only when -heap was given.
                  if (analyzeHeap)
                  {
                     try
                     {
                        jvm.analyzeHeap(doc, new NullHandler());
                     }
                     catch (Exception e)
                     {
                        doc.println("bad heap in asid " + space.hexId());
                        e.printStackTrace();
                     }
                  }
               }
            }
         }
      }
   }
   
   public Jvm[] jvms()
   {
      Vector jvms = new Vector();
      for (int i = 0; i < spaces.length; i++)
      {
         AddressSpace space = spaces[i];
         Tcb[] tcbs = space.tcbs();
         // Walks each known TCB's DSA chain and discards the function() results. This runs for
         // each space before that space's jvms() is read.
         for (int j = 0; tcbs != null && j < tcbs.length; j++)
         {
            Tcb tcb = tcbs[j];
            if (tcb.isKnownType())
            {
               Dsa dsa = tcb.topDsa;
               while (dsa != null)
               {
                  dsa.function();
                  dsa = dsa.previous();
               }
            }
         }
         if (space.jvms() != null)
            for (int j = 0; j < space.jvms().length; j++)
            {
               jvms.addElement(space.jvms()[j]);
            }
      }
      return (Jvm[])jvms.toArray(new Jvm[0]);
   }
   
   /**
    * Converts the caller's array in place before decoding, so the array is changed as a side
    * effect.
    */
   public static String getEbcdicString(byte[] bytes)
   {
      try
      {
         // map the code page 1047 square brackets onto their code page 500 positions
         for (int i = 0; i < bytes.length; i++)
         {
            // Two byte values are rewritten to other positions before decoding with Cp500.
            if (bytes[i] == (byte)0xad)
            {
               bytes[i] = 0x4a;
            }
            if (bytes[i] == (byte)0xbd)
            {
               bytes[i] = 0x5a;
            }
         }
         return new String(bytes, "Cp500");
      }
      catch (Exception e)
      {
         // An unavailable Cp500 charset becomes an Error, so callers never receive null.
         throw new Error("No Cp500");
      }
   }
   
   static void Assert(boolean expression)
   {
      // Throws Error on false. Nothing disables the check.
      if (!expression)
         throw new Error("assert failed!");
   }
   
   /**
    * Prints only the TCB stacks of each space, like the first part of doStuff, with no traces or
    * environment output.
    */
   public void printStacks()
   {
     if (isFromJFormat())
     {
       doc.setPlainText(true);
     }
      if (debug)
         doc.println("finished scan of dump");
      
      for (int i = 0; i < spaces.length; i++)
      {
         AddressSpace space = spaces[i];
         if (verbose)
         {
            doc.println("processing asid " + space.hexId());
         }
         
         Tcb[] tcbs = space.tcbs();
         if (tcbs != null && tcbs.length != 0)
         {
            doc.println("found " + tcbs.length + " TCBs in asid 0x" + space.hexId());
            doc.println("");
            samplecaa = 0;
            boolean previoustcbunknown = false;
            for (int j = 0; j < tcbs.length; j++)
            {
               Tcb tcb = tcbs[j];
               if (tcb.isKnownType())
               {
                  printTCBStack(tcb, previoustcbunknown, space);
               }
               else
               {
                  doc.println("TCB of unknown type " + tcb.hexId() + " caa " + hex(tcb.caa()));
                  previoustcbunknown = true;
               }
            }
            doc.println("");
         }
      }
   }

  /**
   * Prints one TCB: a header line, the failing registers, a DSA table and the Java and exception
   * details. It also records state that callers depend on later: samplecaa, and the JVM's
   * longestTidChain and rootTid.
   */
  private void printTCBStack(Tcb tcb, boolean previoustcbunknown, AddressSpace asid)
  {
    if (previoustcbunknown)
    {
       doc.println("");
       previoustcbunknown = false;
    }
    doc.print("TCB " + tcb.hexId() + " tid " +  hex(tcb.tid()));
    // A value of -1 from the tid_ accessors, or 0 from threadIndex, means the field is absent and
    // is left out of the header line.
    if (tcb.tid_threadself() != -1)
      doc.print(" pthread id " + Long.toHexString(tcb.tid_threadself()));
    if (tcb.threadIndex() != 0)
      doc.print(" tindex " + hex(tcb.threadIndex()));
    if (tcb.tid_type() != -1)
    {
      doc.print(" tid type 0x" + hex(tcb.tid_type()));
    }
    if (tcb.tid_state() != -1)
    {
      doc.print(" tid state 0x" + hex(tcb.tid_state()));
    }
    if (tcb.tid_singled() != -1)
    {
      doc.print(" tid singled 0x" + hex(tcb.tid_singled()));
    }
    if (tcb.jvm != null)
    {
      doc.print(" jvmp " + hex(tcb.jvm.jvmp));
      doc.print(" ee " + hex(tcb.ee()));
    }
    doc.print(tcb.caa() == 0 ? "" : " caa " + hex(tcb.caa()));
    doc.print(" (" + tcb.type() + ")");
    doc.println("");
    // save sample caa to extract the environment variables
    if (tcb.caa() != 0 && !tcb.dodgy && samplecaa == 0)
    {
       samplecaa = tcb.caa();
    }
    // When present, the array holds 16 general registers followed by two PSW words, r[16] and
    // r[17].
    int[] r = tcb.failingRegisters();
    if (r != null)
    {
      doc.println("Registers at point of failure:");
      Table table = new Table();
      table.setBorder(0);
      table.addRow(new String[]
                  {
         "r0:", hex(r[0]), "r1:", hex(r[1]), "r2:", hex(r[2]), "r3:", hex(r[3]),
                  });
      table.addRow(new String[]
                  {
        "r4:", hex(r[4]), "r5:", hex(r[5]), "r6:", hex(r[6]), "r7:", hex(r[7]),
                  });
      table.addRow(new String[]
                  {
        "r8:", hex(r[8]), "r9:", hex(r[9]), "r10:", hex(r[10]), "r11:", hex(r[11]),
                  });
      table.addRow(new String[]
                  {
        "r12:", hex(r[12]), "r13:", hex(r[13]), "r14:", hex(r[14]), "r15:", hex(r[15]),
                  });
      table.addRow(new String[]
                  {
        "psw:", hex(r[16]), "",  hex(r[17]),
                  });
      doc.addElement(table);
      doc.println("");
    }
    
    Table table = new Table();
    table.suppressEmptyColumns(true);
    table.addHeaderCell("Dsa");
    table.addHeaderCell("Entry");
    table.addHeaderCell("Offset");
    if (reg != -1)
    {
      // Pads single-digit names so that "r5 " and "r10" are the same width.
      table.addHeaderCell(reg < 10 ? "r" + reg + " " : "r" + reg);
    }
    table.addHeaderCell("Function");
    // The Method column is added for Java TCBs that do not use XPLINK, under the same condition as
    // the cells added in the loop below.
    if (tcb.isJava() && !tcb.usesXplink())
      table.addHeaderCell("Method");
    table.addHeaderCell("Module");
    
    for (Dsa dsa = tcb.topDsa; dsa != null; dsa = dsa.previous())
    {
      Row row = new Row();
      row.addCell(hex(dsa.address));
      row.addCell(hex(dsa.entryPoint()));
      row.addCell(hex(dsa.offset()));
      if (reg != -1)
        row.addCell(hex(dsa.reg(reg)));
      row.addCell(dsa.function());
      if (tcb.isJava() && !tcb.usesXplink())
        row.addCell(dsa.method());
      row.addCell(dsa.program());
      table.addRow(row);
    }
    doc.addElement(table);
    
    if (tcb.isJava())
    {
      tcb.printJavaStack(doc);
    }
    if (tcb.hasPendingException() || printExceptionObject)
    {
      tcb.printException(doc);
    }
    if (tcb.currentSignal() != -1)
    {
      doc.println("");
      doc.println("Found pending signal: " + tcb.currentSignal());
    }
    if (printAllocCache)
    {
      if (tcb.tid() != 0)
         tcb.printAllocCache(doc);
    }
    
    // examine the tid chain to work out the root of it
    
    if (tcb.tid() != 0 && tcb.jvm != null)
    {
      int length = 0;
      Jvm jvm = tcb.jvm;
      try
      {
        // Counts the chain length from this TCB's tid, following the first word of each entry
        // until it reaches 0. A read failure stops the count at the length reached.
        int tid = tcb.tid();
        while (tid != 0)
        {
          length++;
          // More than 10000 steps is taken as a loop. The warning is printed and the length is
          // reset to 0, so this TCB cannot become the root.
          if (length > 10000)
          {
              System.out.println("Warning! loop found in tid chain!");
              length = 0;
              break;
          }
          tid = asid.readInt(tid);
        }
      }
      catch (Exception e)
      {
      }
      // The tid with the longest chain, which is furthest from its end, becomes the JVM's rootTid.
      // doStuff starts its tid check from there.
      if (length > jvm.longestTidChain)
      {
        jvm.longestTidChain = length;
        jvm.rootTid = tcb.tid();
      }
    }
    
    doc.println("");
  }

   /**
    * @return Returns the fromJFormat.
    */
   protected static boolean isFromJFormat() {
   	return fromJFormat;
   }
   /**
    * @param fromJFormat The fromJFormat to set.
    */
   public void setFromJFormat(boolean fromJFormat) {
   	Dump.fromJFormat = fromJFormat;
   }

   public static void setDisassemble(boolean disassemble)
   {
     Dump.disassemble = disassemble;
   }

   public static void setDisassembleAddress(int disassembleAddress)
   {
     Dump.disassembleAddress = disassembleAddress;
   }

   public static void setDisassembleLength(int disassembleLength)
   {
     Dump.disassembleLength = disassembleLength;
   }

   public static void setDumpstorage(boolean dumpstorage)
   {
     Dump.dumpstorage = dumpstorage;
   }

   public static void setDumpstorageAddress(int dumpstorageAddress)
   {
     Dump.dumpstorageAddress = dumpstorageAddress;
   }

   public static void setDumpstorageLength(int dumpstorageLength)
   {
     Dump.dumpstorageLength = dumpstorageLength;
   }

   public static void setDumpclasses(boolean dumpclasses)
   {
     Dump.dumpclasses = dumpclasses;
   }

   public static void setDumpclass(int dumpclass)
   {
     Dump.dumpclass = dumpclass;
   }

   public static void setSystrace(boolean systrace)
   {
     Dump.systrace = systrace;
   }

   public static void setDumpmdata(boolean dumpmdata)
   {
     Dump.dumpmdata = dumpmdata;
   }

   public static void setAnalyzeHeap(boolean analyzeHeap)
   {
     Dump.analyzeHeap = analyzeHeap;
   }

   public static void setReg(int reg)
   {
     Dump.reg = reg;
   }

  public boolean isSvcdump()
  {
    return svcdump;
  }

  public AddressSpace[] getSpaces()
  {
    // Returns the internal array itself, not a copy, unfiltered and in scan order, unlike
    // addressSpaces.
    return spaces;
  }

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError whose cause is the original
   * exception.
   */
  static Class loadClass(String string) {
    try {
      return Class.forName(string);
    } catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }
}
