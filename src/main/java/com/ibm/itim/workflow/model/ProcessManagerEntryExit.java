package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Singleton tracing aspect for ProcessManager: logs method entry and exit at DEBUG_MAX through a
 * logger stored in a field on ProcessManager itself.
 */
public class ProcessManagerEntryExit {
  /**
   * Shared by every traced call and every thread; rewritten by each entry advice, so the ajc$if
   * checks see whatever the most recent entry on any thread decided.
   */
  private static boolean isLoggable = false;

  /**
   * Kept so aspectOf() can report why the singleton was never built instead of failing with no
   * cause.
   */
  private static Throwable initFailureCause;

  public static ProcessManagerEntryExit ajc$perSingletonInstance;

  /**
   * Cached lazily by the field initializer; null until the first lookup.
   */
  static Class processManagerClass;

  static {
    // Any failure while building the instance is caught here so class loading still completes;
    // aspectOf() then throws with this cause.
    try {
      ProcessManagerEntryExit.postClinit();
    } catch (Throwable throwable) {
      ProcessManagerEntryExit.initFailureCause = throwable;
    }
  }

  /**
   * Fills the ProcessManager trace logger field with a logger keyed on the ProcessManager class.
   */
  public static void ajc$interFieldInit$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC() {
    Class cls = ProcessManagerEntryExit.processManagerClass;
    if (cls == null) {
      try {
        // Loading by name means a missing class surfaces as NoClassDefFoundError rather than a
        // checked exception.
        cls = Class.forName("com.ibm.itim.workflow.model.ProcessManager");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      // The race between threads is harmless: each would store the same Class object.
      ProcessManagerEntryExit.processManagerClass = cls;
    }

    ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC(JLogUtil.getTraceLogger(cls));
  }

  /**
   * Every advice reads the logger through this accessor, so the field must be set before any
   * traced method runs or the calls below throw NullPointerException.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC() {
    return ProcessManager.ajc$interField$com_ibm_itim_workflow_model_ProcessManagerEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC(final PDLogger traceLogger) {
    ProcessManager.ajc$interField$com_ibm_itim_workflow_model_ProcessManagerEntryExit$__TRC = traceLogger;
  }

  /**
   * Advice which logs entry into the traced method
   * 
   * @param jp The JoinPoint representing the method entry
   */
  public void ajc$before$com_ibm_itim_workflow_model_ProcessManagerEntryExit$1$cd102c33(final JoinPoint jp) {
    // Checking the level before building entry data avoids the argument array and signature
    // lookups when tracing is off, and also sets the flag the exit guards read.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().isLoggable(Level.DEBUG_MAX);

    if (isLoggable) {
      final Signature signature = jp.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
          jp.getArgs());
    }
  }

  /**
   * Advice which traces a method exit
   * 
   * @param retVal the method return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$2$c29bdfb4(final Object retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    // No level check here; the ajc$if guards presumably gate this on isLoggable set by the
    // matching entry advice.
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
  }

  /**
   * Advice which traces a method exit (for boolean return value)
   * 
   * @param retVal the method return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$3$8e3a0ceb(final boolean retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for char return value)
   * 
   * @param retVal the method return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$4$d4b5197d(final char retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for double return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$5$72ba8b62(final double retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for float return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$6$541d1137(final float retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for long return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$7$7da11117(final long retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for int return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$8$17eb3104(final int retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for short return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$9$f5841317(final short retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for byte return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$10$e3c940b(final byte retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit when no return value is involved
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_ProcessManagerEntryExit$11$96b80ff(final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    // Void methods have no return value, so the exit record carries only class and method names.
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_ProcessManagerEntryExit$com_ibm_itim_workflow_model_ProcessManager$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * Each of these guards returns the flag from the last entry advice; the numbers only tell them
   * apart, the logic is identical.
   */
  public final static boolean ajc$if_450() {
    return isLoggable;
  }

  public final static boolean ajc$if_451() {
    return isLoggable;
  }

  public final static boolean ajc$if_452() {
    return isLoggable;
  }

  public final static boolean ajc$if_453() {
    return isLoggable;
  }

  public final static boolean ajc$if_454() {
    return isLoggable;
  }

  public final static boolean ajc$if_455() {
    return isLoggable;
  }

  public final static boolean ajc$if_456() {
    return isLoggable;
  }

  public final static boolean ajc$if_457() {
    return isLoggable;
  }

  public final static boolean ajc$if_458() {
    return isLoggable;
  }

  public final static boolean ajc$if_459() {
    return isLoggable;
  }

  /**
   * Throws NoAspectBoundException carrying initFailureCause when static initialization failed;
   * otherwise returns the one shared instance.
   */
  public static ProcessManagerEntryExit aspectOf() {
    if (ProcessManagerEntryExit.ajc$perSingletonInstance == null) {
      throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_model_ProcessManagerEntryExit",
          ProcessManagerEntryExit.initFailureCause);
    }

    return ProcessManagerEntryExit.ajc$perSingletonInstance;
  }

  /**
   * True only if the static initializer built the instance.
   */
  public static boolean hasAspect() {
    return ProcessManagerEntryExit.ajc$perSingletonInstance != null;
  }

  /**
   * Only the static initializer calls this; there is exactly one instance per class loader.
   */
  private static void postClinit() {
    ProcessManagerEntryExit.ajc$perSingletonInstance = new ProcessManagerEntryExit();

  }
}
