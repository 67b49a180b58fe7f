/*
 * Implements the dump viewer's XE commands: Java and native stacks, JIT-compiled methods, stacks
 * rebuilt by a frame traverser, and instruction disassembly. Each public command method reads the
 * inherited paramString, collects text into a Vector of lines, passes it to cpr.output and sets
 * forcedEnd. Java frame details, the AVL tree root and the JIT method listing are handled by a
 * plugin method found by reflection for the current dump suffix. That plugin and method are cached
 * in static fields after the first successful lookup. Traversal and disassembly share one static
 * FrameTraverser, built lazily from the current address space. parseParams fills the shared static
 * filter and showDetail fields that the commands then read.
 */
package com.ibm.jvm.dump.plugins;

import com.ibm.jvm.dump.format.CTypeObject;
import com.ibm.jvm.dump.format.DvAddressSpace;
import com.ibm.jvm.dump.format.DvConsole;
import com.ibm.jvm.dump.format.DvDump;
import com.ibm.jvm.dump.format.DvDumpReader;
import com.ibm.jvm.dump.format.DvJavaFrame;
import com.ibm.jvm.dump.format.DvLoaded;
import com.ibm.jvm.dump.format.DvModule;
import com.ibm.jvm.dump.format.DvNativeFrame;
import com.ibm.jvm.dump.format.DvProcess;
import com.ibm.jvm.dump.format.DvThread;
import com.ibm.jvm.dump.format.DvUtils;
import com.ibm.jvm.dump.frame.FrameTraverser;
import com.ibm.jvm.dump.frame.JavaFrame;
import com.ibm.jvm.dump.frame.LoadMap;
import com.ibm.jvm.dump.frame.NativeFrame;
import com.ibm.jvm.dump.frame.ThreadContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * paramString, cpr and forcedEnd are used by every command method but are not declared here, so
 * they come from CommandPlugin or one of its superclasses.
 */
public class DvXeCommands extends CommandPlugin {

  // plugins and methods looked up by reflection for the current dump suffix

  private static CommandPlugin showJavaFrameDetailsCP  = null;
  /**
   * Set together with showJavaFrameDetailsCP and used only while that field is non-null, so a
   * lookup that fails leaves both null and is retried on the next call.
   */
  private static Method showJavaFrameDetailsMethod     = null;
  private static CommandPlugin findAvlTreeRootCP = null;
  private static Method         findAvlTreeRootMethod  = null;
  private static CommandPlugin displayCCCP       = null;
  private static Method         displayCCMethod        = null;
  
  private static String thisName = "com.ibm.jvm.dump.plugins.DvXeCommands";
  private static Vector theOutput = new Vector();

  /**
   * Returned by getSyntax. In every entry the fifth comma-separated field names the no-argument
   * method of this class that runs the command, for example displayJavaStack or doXeHelp.
   */
  private static String[] commandsSupported = { 
      "DISPLAY,DIS,JAVASTACK,js,displayJavaStack",
      "DISPLAY,DIS,NATIVESTACK,ns,displayNativeStack",
      "DISPLAY,DIS,JITMETHODS,jitm,displayJitMethods",
      "FRAME,FR,JAVA,js,runJavaFrameTraverser",
      "FRAME,FR,NATIVE,ns,runNativeFrameTraverser",
      "DISPLAY,dis,INSTR,ins,disassemble",
      "DISP,D,JAVASTACK,js,displayJavaStack",
      "DISP,D,NATIVESTACK,ns,displayNativeStack",
      "DISP,D,JITMETHODS,jitm,displayJitMethods",
      "FRAME,FR,JAVA,j,runJavaFrameTraverser",
      "FRAME,FR,NATIVE,n,runNativeFrameTraverser",
      "DISP,d,INSTR,ins,disassemble",
      "HELP,?,ns,js,doXeHelp,N,N",
      "HELP,?,Frame,ins,doXeHelp,N,N",
      "HELP,?,xe,jitm,doXeHelp,N,N",
      "ns,disns,?,help,doXeHelp,N,N",
      "js,disjs,?,help,doXeHelp,N,N",
      "jitm,disjitm,?,help,doXeHelp,N,N",
      "frame,fr,?,help,doXeHelp,N,N",
      "ins,ins,?,help,doXeHelp,N,N"
      };
  
  /**
   * Points at the most recently constructed instance, because the constructor overwrites it each
   * time.
   */
  public static DvXeCommands selfRef;
  private static DvAddressSpace as;
  /**
   * The thread-id or method filter from the last parseParams call; every parse replaces it with a
   * new Vector.
   */
  protected static Vector filter;
  /**
   * Set to true by parseParams when the parameters start with "-detail"; showNativeFrameDetails
   * prints stack pointers only when it is true.
   */
  protected static boolean showDetail = false;
  /**
   * Built on first use by setupFrameTraverser and then reused by every later frame and disassembly
   * command.
   */
  static FrameTraverser frameTraverser = null;
  
  public DvXeCommands() {
	  selfRef = this;
  }
  
  public String[] getSyntax() {
    return commandsSupported;
  }

  public String pluginName() {
    return "XE commands Plugin";
  }
  
  /* Retrieve generic help messages */
  public static Object getGenericHelp() {
    // Reads the values stored under the "GeneralHelp" key in DvXeCommands.properties.
    return DvUtils.getMultiplePropertyValues("GeneralHelp", "DvXeCommands.properties");
  }

  /* Retrieve the XE help messages and output them */
  
  public void doXeHelp() {
    Vector retVal = null;
    
    // All help entries in commandsSupported route here, so each of them prints the same "XEHelp"
    // text from the properties file.
    retVal = DvUtils.getMultiplePropertyValues("XEHelp", "DvXeCommands.properties");
    cpr.output(retVal);
    forcedEnd=true;
  }

  public String help() {
    return null;
  }

  public void displayJavaStack() {
    Vector lines = new Vector();
    DvDump theDump = DvConsole.theDump;
    DvAddressSpace[] as = theDump.getAddressSpaces();
    DvAddressSpace anAs = null;
    DvProcess proc = null;
    DvThread t = null;

    // Thread ids from paramString; the current thread's id if none are given.
    Vector setOfIDs = parseParams(paramString, true);

    // With no parameters only the current thread ("T") is shown. Any parameter, even just
    // "-detail", makes the code scan every thread of every process in every address space and keep
    // those whose id passes DvUtils.filtrate against setOfIDs.
    if (paramString == null) {
      showJavaStack((DvThread) DvUtils.getAPT(theDump, "T"), lines);
    } else {
      for (int i = 0; i < as.length; i++) {
        anAs = as[i];
        DvProcess[] proc_ar = anAs.getProcesses();
        for (int j = 0; j < proc_ar.length; j++) {
          proc = proc_ar[j];
          DvThread[] thread_ar = proc.getThreads();
          for (int k = 0; k < thread_ar.length; k++) {
            t = thread_ar[k];
            if (DvUtils.filtrate(t.id(), setOfIDs))
              showJavaStack(t, lines);
          }
        }
      }
    }
    cpr.output(lines);
    forcedEnd = true;
  }

  private void showJavaStack(DvThread aThread, Vector lines) {
    DvDump theDump = DvConsole.theDump;
    DvAddressSpace apt = null;

    // Any of the three missing (dump, thread or its Java stack) produces a single placeholder line
    // and no header.
    if (theDump == null || aThread == null || aThread.getJavaStack() == null)
      lines.add("No java stack.");
    else {
      // The current address space ("A") supplies both the thread name and the space passed on to
      // the frame-detail plugin.
      apt = (DvAddressSpace) DvUtils.getAPT(theDump, "A");
      lines.add("\n Java stack for thread " + aThread.id() + " - "
          + aThread.getThreadName(apt)
          + "\n ==========================\n");
      for (int i = 0; i < aThread.getJavaStack().getNumFrames(); i++) {
        // Pseudo frames are skipped entirely, so they get neither an "at" line nor details.
        if (!aThread.getJavaStack().getFrame(i).isPseudo()) {
          lines.add("\tat " + aThread.getJavaStack().getFrame(i).getName());
          showJavaFrameDetails(lines, apt, aThread.getJavaStack().getFrame(i));
        }
      }
    }
  }

  public void displayNativeStack() {
    Vector lines = new Vector();
    DvDump theDump = DvConsole.theDump;
    DvAddressSpace[] as = theDump.getAddressSpaces();
    DvAddressSpace anAs = null;
    DvProcess proc = null;
    DvThread t = null;

    // Thread ids from paramString; the current thread's id if none are given.
    Vector setOfIDs = parseParams(paramString, true);

    if (paramString == null) {
      showNativeStack((DvThread) DvUtils.getAPT(theDump, "T"), lines);
    } else {
      for (int i = 0; i < as.length; i++) {
        anAs = as[i];
        DvProcess[] proc_ar = anAs.getProcesses();
        for (int j = 0; j < proc_ar.length; j++) {
          proc = proc_ar[j];
          DvThread[] thread_ar = proc.getThreads();
          for (int k = 0; k < thread_ar.length; k++) {
            t = thread_ar[k];
            if (DvUtils.filtrate(t.id(), setOfIDs))
              showNativeStack(t, lines);
          }
        }
      }
    }
    cpr.output(lines);
    forcedEnd = true;
  }

  private void showNativeStack(DvThread aThread, Vector lines) {
    DvDump theDump = DvConsole.theDump;
    DvAddressSpace apt = null;

    if (theDump == null || aThread == null || aThread.getNativeStack() == null)
      lines.add("Native stack not available.");
    else {
      apt = (DvAddressSpace) DvUtils.getAPT(theDump, "A");
      lines.add("\n Native stack for thread " + aThread.id() + " - "
          + aThread.getThreadName(apt)
          + "\n ============================\n");
      for (int i = 0; i < aThread.getNativeStack().getNumFrames(); i++) {
        DvNativeFrame frame = aThread.getNativeStack().getFrame(i);
        // For 4-byte pointers the pc is cast to int so only its low 32 bits are printed, e.g.
        // 0xFFFFFFFF80001000 prints as 80001000 instead of ffffffff80001000.
        if (apt.pointerSize() == 4) {
          lines.add("\tat 0x" + Integer.toHexString((int) frame.getPc()) + " in " + frame.getName());
        } else {
          lines.add("\tat 0x" + Long.toHexString(frame.getPc()) + " in " + frame.getName());
        }
        showNativeFrameDetails(lines, apt, frame);
      }
    }
  }

  private void showJavaFrameDetails(Vector lines, DvAddressSpace space, DvJavaFrame frame) {
    Vector tmpVec = null;

    // findMethodForCurrentSuffix must return a two-element Vector holding the plugin instance at
    // index 0 and the Method at index 1; any other result leaves the cache empty.
    if (null == showJavaFrameDetailsCP) {
      // look up the plugin that runs this code for the current suffix
      Class[] pclass = new Class[] {Vector.class, DvAddressSpace.class, DvJavaFrame.class};
      tmpVec = DvUtils.findMethodForCurrentSuffix("showJavaFrameDetails", pclass);
      if ((null != tmpVec) && (tmpVec.size()==2)) {
        showJavaFrameDetailsCP =  (CommandPlugin)tmpVec.get(0);
        showJavaFrameDetailsMethod = (Method)tmpVec.get(1);
      }
    }

    if (null != showJavaFrameDetailsCP) {
      try {
        // If invoke throws, the exception is traced and the frame simply gets no detail lines; the
        // caller continues with the next frame.
        showJavaFrameDetailsMethod.invoke(showJavaFrameDetailsCP, new Object[] { lines, space, frame });
      } catch (Exception e){
        // could be an illegal access or invocation target exception. whichever, the plugin didn't run OK.
        DvUtils.trace("*** Exception trying to utilise \" showJavaFrameDetails \" supporting " + DvUtils.getSuffix(),
                      0, true);
        DvUtils.trace(e.toString(), 0, true);
      }
    } else { 
      // couldn't find the method to run!
      DvUtils.trace("*** Error trying to find \" +showJavaFrameDetails \" supporting " + DvUtils.getSuffix(),
                     0, true);
    }
  }

  /**
   * Prints nothing unless showDetail is set, and skips frames whose stack pointer is 0.
   */
  private void showNativeFrameDetails(Vector lines, DvAddressSpace space, DvNativeFrame frame) {
    if (showDetail) {
      if (frame.getSp() != 0) {
        // Same width rule as for the pc: 4-byte pointers print only the low 32 bits of the stack
        // pointer.
        if (space.pointerSize() == 4) {
          lines.add("\t\tstackpointer = 0x" + Integer.toHexString((int) frame.getSp()));
        } else {
          lines.add("\t\tstackpointer = 0x" + Long.toHexString(frame.getSp()));
        }
      }

    }
  }

  /**
   * Uses the same reflective lookup and cache scheme as showJavaFrameDetails and returns null
   * whenever the lookup or the call fails, which displayJitMethods reports as "No jitted methods."
   */
  private CTypeObject findAvlTreeRoot(DvAddressSpace space, DvDump dump) {
    CTypeObject retObj = null;
    Vector tmpVec = null;

    if (null == findAvlTreeRootCP) {
      // look up the plugin that runs this code for the current suffix
      Class[] pclass = new Class[] {DvAddressSpace.class, DvDump.class};
      tmpVec = DvUtils.findMethodForCurrentSuffix("findAvlTreeRoot", pclass);
      if ((null != tmpVec) && (tmpVec.size()==2)) {
        findAvlTreeRootCP =  (CommandPlugin)tmpVec.get(0);
        findAvlTreeRootMethod = (Method)tmpVec.get(1);
      }
    }

    if (null != findAvlTreeRootCP) {
      try {
        retObj = (CTypeObject)findAvlTreeRootMethod.invoke(findAvlTreeRootCP, new Object[] { space, dump });
      } catch (Exception e){
        // could be an illegal access or invocation target exception. whichever, the plugin didn't run OK.
        DvUtils.trace("*** Exception trying to utilise \" findAvlTreeRoot \" supporting " + DvUtils.getSuffix(),
                      0, true);
        DvUtils.trace(e.toString(), 0,true);
      }
    } else { 
      // couldn't find the method to run!
      DvUtils.trace("*** Error trying to find \" +findAvlTreeRoot \" supporting " + DvUtils.getSuffix(),
                    0, true);
    }
    return retObj;
  }

  public void displayJitMethods() {
    Vector lines = new Vector();
    DvDump theDump = DvConsole.theDump;

    // Default Vector entry is "*", so "*" is what we'll get if we have 
    // no ids specified in paramString.
    filter = parseParams(paramString, false);

    try {
      DvAddressSpace apt =  (DvAddressSpace) DvUtils.getAPT(theDump, "A");
      CTypeObject root = findAvlTreeRoot(apt, theDump);
      if (null == root) {
        lines.add("No jitted methods.");
      } else {
        displayCC(root, apt, lines);
      }
	} catch (Exception e) {
      lines.add("No jitted methods.");
	}
    cpr.output(lines);
    forcedEnd = true;
  }

  /**
   * Appends the JIT method listing for the given root to lines through the suffix plugin's
   * displayCC; failures are only traced, so lines may come back unchanged.
   */
  private void displayCC(CTypeObject root, DvAddressSpace anAs, Vector lines) {
    Vector tmpVec = null;

    if (null == displayCCCP) {
      // look up the plugin that runs this code for the current suffix
      Class[] pclass = new Class[] {CTypeObject.class, DvAddressSpace.class, Vector.class};
      tmpVec = DvUtils.findMethodForCurrentSuffix("displayCC", pclass);
      if ((null != tmpVec) && (tmpVec.size()==2)) {
        displayCCCP =  (CommandPlugin)tmpVec.get(0);
        displayCCMethod = (Method)tmpVec.get(1);
      }
    }

    if (null != displayCCCP) {
      try {
        displayCCMethod.invoke(displayCCCP, new Object[] { root, anAs, lines });
      } catch (Exception e){
        // could be an illegal access or invocation target exception. whichever, the plugin didn't run OK.
        DvUtils.trace("*** Exception trying to utilise \" displayCC \" supporting " + DvUtils.getSuffix(),
                      0, true);
        DvUtils.trace(e.toString(), 0,true);
      }
    } else { 
      // couldn't find the method to run!
      DvUtils.trace("*** Error trying to find \" +displayCC \" supporting " + DvUtils.getSuffix(),
                    0, true);
    }
  }

  /**
   * Returns the same Vector it stores in filter. Example: "-detail 1a, 2b" sets showDetail, leaves
   * " 1a, 2b", and yields the trimmed tokens "1a" and "2b".
   */
  private Vector parseParams(String params, boolean useAptIfNone) {
    filter = new Vector();
    if (params != null) {
      if (params.startsWith("-detail")) {
        showDetail = true;
        // Cuts off the 7 characters of "-detail". Bare "-detail" leaves an empty string, which
        // produces no tokens and so falls through to the default below.
        params = params.substring(7, params.length());
      }
    }
    if (params != null) {
      StringTokenizer st = new StringTokenizer(params, ",");

      while (st.hasMoreTokens()) {
        String token = st.nextToken().trim();
        filter.add(token);
      }
    }

    // An empty filter gets the current thread's id when useAptIfNone is true, otherwise "*".
    if (filter.size() == 0) {
      if (useAptIfNone)
        filter.add(((DvThread) DvUtils.getAPT(DvConsole.theDump, "T")).id());
      else
        filter.add("*");
    }
    return filter;
  }
  
  public String[] guiPopupSyntax() {
	return null;
  }

  public void runJavaFrameTraverser() {
    runFrameTraverser("java");
  }

  public void runNativeFrameTraverser() {
    runFrameTraverser("native");
  }

  private void runFrameTraverser(String type) {
    Vector lines = new Vector();

    // "context=" is 8 characters, so contextStr holds what follows it, e.g.
    // "0,401000,0,7ffe0,7ffe8" gives ee, pc, lr, sp and bp in that order, each parsed with
    // DvUtils.hexToLong.
    if (paramString != null && paramString.startsWith("context=")) {
      String contextStr = paramString.substring(8, paramString.length());
      StringTokenizer st = new StringTokenizer(contextStr, ",");
      // Exactly five comma-separated values are required; four or six produce only the usage line.
      if (st.countTokens() != 5) {
        lines.add("Usage: frame " + type + " context=ee,pc,lr,sp,bp");
      } else {
        long ee = DvUtils.hexToLong(st.nextToken());
        long pc = DvUtils.hexToLong(st.nextToken());
        long lr = DvUtils.hexToLong(st.nextToken());
        long sp = DvUtils.hexToLong(st.nextToken());
        long bp = DvUtils.hexToLong(st.nextToken());
        ThreadContext context = new ThreadContext(ee, pc, lr, sp, bp);
        // A user-supplied context has no thread, so the header reads "for given context" and the
        // "(Context provided by user)" label may follow.
        runFrameTraverser(type, "user", null, context, lines);
      }
      
    } else {
      // Without a context each selected thread is traversed twice, first with a context from HPI
      // and then with one from the dump, giving two stacks per thread.
      runFrameTraverser(type, "hpi", lines);
      runFrameTraverser(type, "dump", lines);
    }
    cpr.output(lines);
    forcedEnd = true;
  }
  
  private void runFrameTraverser(String type, String source, Vector lines) {
    DvDump theDump = DvConsole.theDump;
    DvAddressSpace[] as = theDump.getAddressSpaces();
    DvAddressSpace anAs = null;
    DvProcess proc = null;
    DvThread t = null;

    // Thread ids from paramString; the current thread's id if none are given.
    Vector setOfIDs = parseParams(paramString, true);

    if (paramString == null) {
      runFrameTraverser(type, source, (DvThread) DvUtils.getAPT(theDump, "T"), null, lines);
    } else {
      for (int i = 0; i < as.length; i++) {
        anAs = as[i];
        DvProcess[] proc_ar = anAs.getProcesses();
        for (int j = 0; j < proc_ar.length; j++) {
          proc = proc_ar[j];
          DvThread[] thread_ar = proc.getThreads();
          for (int k = 0; k < thread_ar.length; k++) {
            t = thread_ar[k];
            if (DvUtils.filtrate(t.id(), setOfIDs)) {
              runFrameTraverser(type, source, t, null, lines);
            }
          }
        }
      }
    }
  }

  /**
   * Concatenates the modules of every process in the address space into one LoadMap array holding
   * name, base address and size. Returns null when no process yields modules.
   */
  private LoadMap[] getLoadMaps(DvAddressSpace anAs) {
    LoadMap[] retVal = null;
    DvProcess[] proc_ar = anAs.getProcesses();
    int count = 0;
    int total = 0;
    for (int indexoProcAr=0;indexoProcAr<proc_ar.length;indexoProcAr++) {
      DvProcess proc = proc_ar[indexoProcAr];
      DvModule[] moduleAr = null;
      DvLoaded loaded = null;
      try {
        loaded = proc.getLoaded();
        if (loaded != null) {
          moduleAr = loaded.getModules();
          if (moduleAr != null) {
            // The array grows by copying: a process with 3 modules after one with 5 gives an
            // 8-slot array whose first 5 slots are the earlier entries.
            LoadMap[] newAR = new LoadMap[total + moduleAr.length];
            if (retVal != null) {
              System.arraycopy(retVal,0,newAR,0,retVal.length);
            }
            retVal = newAR;
            total += moduleAr.length;

            // count is the next free slot across all processes, so it is not reset per process.
            for (int indexoModuleAr=0;indexoModuleAr<moduleAr.length;indexoModuleAr++,count++) {                      
              retVal[count] = new LoadMap(moduleAr[indexoModuleAr].name(), moduleAr[indexoModuleAr].address().getAddressAsLong(), moduleAr[indexoModuleAr].size());
            }
          }
        }
      } catch(Throwable t) {
        // skip processes whose modules can't be read
      }

    }

    return retVal;
  }

  /**
   * The traverser is built only once, from the address space current at that moment, together with
   * the dump's jvmRas and the load maps.
   */
  private void setupFrameTraverser() {
    if (frameTraverser == null) {
      DvDump theDump = DvConsole.theDump;
      DvAddressSpace anAs = (DvAddressSpace)DvUtils.getAPT(theDump, "A");      
      DvDumpReader reader = new DvDumpReader(anAs);
      LoadMap[] loadMaps = getLoadMaps(anAs);
      File mapFile = DumpContext.getJvmMapFile(loadMaps);
      String map = (mapFile == null ? null : mapFile.getPath());
      frameTraverser = new FrameTraverser(reader, (theDump.getRas()).jvmRas, loadMaps, null, map);
      // The map file from DumpContext is deleted straight after the traverser is constructed; only
      // its path was handed over.
      if (mapFile != null) {
        mapFile.delete();
      }
    }
  }

  /**
   * Maps "hpi" and "dump" to DumpContext lookups and "null" to a context holding only the thread's
   * ee address with pc, lr, sp and bp all 0; any other source returns null.
   */
  private ThreadContext getContext(String source, DvThread t, DvAddressSpace anAs) {
    ThreadContext context = null;

    if (source.equals("hpi")) {
      context = DumpContext.getHpiContext(t, anAs);
    } else if (source.equals("dump")) {
      context = DumpContext.getDumpContext(t);      
    } else if (source.equals("null")) {
      context = new ThreadContext(t.eeAddress().getAddressAsLong(), 0, 0, 0, 0);
    }

    return context;
  }
  
  /**
   * Makes sure the traverser exists, then returns a JavaFrame[] for "java", a NativeFrame[] for
   * "native", and null for any other type.
   */
  private Object runFrameTraverser(String type, String source, DvDump theDump, ThreadContext context) {
    setupFrameTraverser();

    if (type.equals("java")) {
      return frameTraverser.getJavaFrames(context);
    } else if (type.equals("native")) {
      return frameTraverser.getNativeFrames(context);
    } 

    return null;
  }

  private void runFrameTraverser(String type, String source, DvThread t, ThreadContext context, Vector lines) {
    DvDump theDump = DvConsole.theDump;
    DvAddressSpace anAs = null;

    // A thread or an explicit context is required; with neither, "No stack." is the whole output
    // for this call.
    if (theDump == null || (t == null && context == null)) {
      lines.add("No stack.");
    } else {
      anAs = (DvAddressSpace) DvUtils.getAPT(theDump, "A");

      if (context == null) {
        context = getContext(source, t, anAs);
      }

      // When no context can be obtained the method returns without adding even a header line.
      if (context == null) {
        return;
      } 
      
      String contextString = "";

      // The source label appears only when sp or pc is nonzero, so an ee-only context from source
      // "null" is printed without one.
      if (context.getSp() != 0 || context.getPc() != 0) {
        if (source.equals("dump")) {
          contextString = "  (Context obtained from dump)";
        } else if (source.equals("hpi")) {
          contextString = "  (Context obtained from HPI)";
        } else if (source.equals("user")) {
          contextString = "  (Context provided by user)";
        }
      }

      if (type.equals("java")) {
        if (t != null) {
          lines.add("\n Java stack for thread " + t.id() + " - " + t.getThreadName(anAs) + contextString + "\n ==========================\n");
        } else {
          lines.add("\n Java stack for given context\n ===========================\n");          
        }
        JavaFrame[] jStack = (JavaFrame[]) runFrameTraverser("java", source, theDump, context);
        // A null frame array leaves just the header; pseudo frames are skipped as in
        // showJavaStack.
        for (int i = 0; jStack != null && i < jStack.length; i++) {
          if (!jStack[i].isPseudo()) {
            lines.add("\tat " + jStack[i].getName());
            // Wrapping the traverser's frame in a DvJavaFrame lets the same reflected detail
            // method used for dump stacks format it.
            showJavaFrameDetails(lines, anAs, new DvJavaFrame(jStack[i]));
          }
        }
      } else if (type.equals("native")) {
        if (t != null) {
          lines.add("\n Native stack for thread " + t.id() + " - " + t.getThreadName(anAs) + contextString + "\n ============================\n");
        } else {
          lines.add("\n Native stack for given context\n ===========================\n");          
        }
        NativeFrame[] nStack = (NativeFrame[]) runFrameTraverser("native", source, theDump, context);
        for (int i = 0; nStack != null && i < nStack.length; i++) {
          NativeFrame frame = nStack[i];
          if (anAs.pointerSize() == 4) {
            lines.add("\tat 0x" + Integer.toHexString((int) frame.getPc()) + " in " + frame.getName());
          } else {
            lines.add("\tat 0x" + Long.toHexString(frame.getPc()) + " in " + frame.getName());
          }
          // Wrapped in a DvNativeFrame so showNativeFrameDetails can print its stack pointer when
          // -detail was given.
          showNativeFrameDetails(lines, anAs, new DvNativeFrame(frame));
        }
      } else {
        lines.add("Illegal frame traverser type");
      }
    }
  }

  /**
   * Expects "start[,end]" in hex. Example "401000,401020": two tokens pass the check, and after
   * the first nextToken one token remains, so it becomes the end. A single token leaves end at 0.
   */
  public void disassemble() {
    Vector lines = new Vector();
    String starts = null;
    String ends = null;
    StringTokenizer st = new StringTokenizer(paramString, ",");

    // Zero tokens or more than two are rejected with the usage line before anything is parsed.
    if (st.countTokens() > 2 || st.countTokens() <= 0) {
      lines.add("Incorrect command format. Use dis instr start [,end]");
      cpr.output(lines);
      forcedEnd = true;
      return;
    }

    starts = st.nextToken();
    // countTokens here counts only the tokens left after start was taken, so 1 means an end
    // address was given.
    if (st.countTokens() == 1) {
      ends = st.nextToken();
    }

    try {
      long start = DvUtils.hexToLong(starts);
      long end = 0;
      if (ends != null) {
        end = DvUtils.hexToLong(ends);
      }

      setupFrameTraverser();
      lines.add(frameTraverser.getDisassembly(start, end));
    } catch (Exception e) {
      lines.add("No disassembly");
    }

    cpr.output(lines);
    forcedEnd = true;
  }  
}
