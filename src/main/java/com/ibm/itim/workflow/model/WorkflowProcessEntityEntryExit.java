package com.ibm.itim.workflow.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Singleton tracing aspect for WorkflowProcessEntity, with the same structure as the
 * ProcessManager one: entry and exit logged at DEBUG_MAX through a logger field on the traced
 * class.
 */
public class WorkflowProcessEntityEntryExit {
  /**
   * A single static flag shared across threads and traced methods; each entry advice overwrites
   * it, so a concurrent entry can change whether another call's exit is logged.
   */
  private static boolean isLoggable = false;

  /**
   * Null unless postClinit threw; then aspectOf() passes it on as the cause.
   */
  private static Throwable initFailureCause;

  public static WorkflowProcessEntityEntryExit ajc$perSingletonInstance;

  /**
   * Lazily filled cache of the WorkflowProcessEntity class, so the name lookup happens once.
   */
  static Class workflowProcessEntityClass;

  static {
    try {
      WorkflowProcessEntityEntryExit.postClinit();
    } catch (Throwable throwable) {
      // Initialization of the aspect failed; the cause is reported by aspectOf().
      WorkflowProcessEntityEntryExit.initFailureCause = throwable;
    }
  }

  /**
   * Sets the trace logger field on WorkflowProcessEntity; it must run before any advice, because
   * the getter below is dereferenced with no null check.
   */
  public static void ajc$interFieldInit$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC() {
    Class cls = WorkflowProcessEntityEntryExit.workflowProcessEntityClass;

    if (cls == null) {
      try {
        // A missing class is turned into NoClassDefFoundError, an unchecked error, so callers need
        // no throws clause.
        cls = Class.forName("com.ibm.itim.workflow.model.WorkflowProcessEntity");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      // Concurrent first calls each store the same Class, so there is no lock.
      WorkflowProcessEntityEntryExit.workflowProcessEntityClass = cls;
    }

    ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC(JLogUtil.getTraceLogger(cls));
  }

  /**
   * The logger lives on WorkflowProcessEntity, not on this aspect; every advice goes through this
   * getter.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC() {
    return WorkflowProcessEntity.ajc$interField$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC(final PDLogger traceLogger) {
    WorkflowProcessEntity.ajc$interField$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$__TRC = traceLogger;
  }

  /**
   * Advice which logs entry into the traced method
   * 
   * @param jp The JoinPoint representing the method entry
   */
  public void ajc$before$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$1$cd102c33(final JoinPoint jp) {
    // The level test comes first so argument arrays are built only when DEBUG_MAX is enabled; the
    // result also feeds the ajc$if guards for the exit advice.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().isLoggable(Level.DEBUG_MAX);

    if (isLoggable) {
      final Signature signature = jp.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
          jp.getArgs());
    }

  }

  /**
   * Advice which traces a method exit
   * 
   * @param retVal the method return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$2$c29bdfb4(final Object retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    // Logged without its own level check; the exit advice relies on the isLoggable guard set at
    // entry.
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
  }

  /**
   * Advice which traces a method exit (for boolean return value)
   * 
   * @param retVal the method return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$3$8e3a0ceb(final boolean retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    // The primitive overloads exist so boolean, char, double, float, long, int, short and byte
    // results reach the logger without going through the Object variant.
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for char return value)
   * 
   * @param retVal the method return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$4$d4b5197d(final char retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for double return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$5$72ba8b62(final double retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for float return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$6$541d1137(final float retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for long return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$7$7da11117(final long retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for int return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$8$17eb3104(final int retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for short return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$9$f5841317(final short retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit (for byte return value)
   * @param retVal Return value
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$10$e3c940b(final byte retVal, final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
        retVal);
  }

  /**
   * Advice which traces a method exit when no return value is involved
   * @param jp The static part of the join point
   */
  public void ajc$afterReturning$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$11$96b80ff(final JoinPoint.StaticPart jp) {
    final Signature signature = jp.getSignature();

    // Void methods: the exit record names only the class and method.
    ajc$interFieldGetDispatch$com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit$com_ibm_itim_workflow_model_WorkflowProcessEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * All ten guards read the same flag; they differ only in name, one per guarded advice.
   */
  public final static boolean ajc$if_400() {
    return isLoggable;
  }

  public final static boolean ajc$if_401() {
    return isLoggable;
  }

  public final static boolean ajc$if_402() {
    return isLoggable;
  }

  public final static boolean ajc$if_403() {
    return isLoggable;
  }

  public final static boolean ajc$if_404() {
    return isLoggable;
  }

  public final static boolean ajc$if_405() {
    return isLoggable;
  }

  public final static boolean ajc$if_406() {
    return isLoggable;
  }

  public final static boolean ajc$if_407() {
    return isLoggable;
  }

  public final static boolean ajc$if_408() {
    return isLoggable;
  }

  public final static boolean ajc$if_409() {
    return isLoggable;
  }

  /**
   * Fails with NoAspectBoundException, carrying the stored cause, when static initialization did
   * not build the instance.
   */
  public static WorkflowProcessEntityEntryExit aspectOf() {
    if (WorkflowProcessEntityEntryExit.ajc$perSingletonInstance == null) {
      throw new org.aspectj.lang.NoAspectBoundException(
          "com_ibm_itim_workflow_model_WorkflowProcessEntityEntryExit",
          WorkflowProcessEntityEntryExit.initFailureCause);
    }

    return WorkflowProcessEntityEntryExit.ajc$perSingletonInstance;
  }

  /**
   * False only when static initialization failed.
   */
  public static boolean hasAspect() {
    return WorkflowProcessEntityEntryExit.ajc$perSingletonInstance != null;
  }

  /**
   * Called only from the static initializer, so at most one instance is ever created.
   */
  private static void postClinit() {
    WorkflowProcessEntityEntryExit.ajc$perSingletonInstance = new WorkflowProcessEntityEntryExit();

  }
}
