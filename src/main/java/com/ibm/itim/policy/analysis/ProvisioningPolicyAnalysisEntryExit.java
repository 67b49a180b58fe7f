/*
 * Traces calls into ProvisioningPolicyAnalysis through AspectJ advice, recording each method entry
 * with its arguments and each exit with its result on a PDLogger at Level.DEBUG_MAX. Class loading
 * builds one aspect instance, which aspectOf returns, or it raises an exception carrying the cause
 * of the failure. The init method looks up the traced class, asks JLogUtil for that class's trace
 * logger and parks it in a static field on ProvisioningPolicyAnalysis. All advice reaches the
 * logger only through the get dispatcher, so the init method has to run first. The shared
 * isLoggable flag is rewritten by the before advice and read back by the ten ajc$if accessors.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Entry/exit logging aspect for class ProvisioningPolicyAnalysis.
 *
 * Method entries, with their arguments, and method exits, with their return values,
 * are written to the trace logger of ProvisioningPolicyAnalysis at Level.DEBUG_MAX.
 */
public class ProvisioningPolicyAnalysisEntryExit {
  /**
   * One flag for every advised call, overwritten by each run of the before advice; its starting
   * value of false is what the accessors return before any call has been traced.
   */
  private static boolean isLoggable = false;
  /**
   * Keeps the Throwable raised while the instance was being created, for use as the cause in
   * aspectOf.
   */
  private static Throwable initFailureCause;
  /**
   * Single aspect instance; null when initSingleton failed, which hasAspect reports as false.
   */
  public static ProvisioningPolicyAnalysisEntryExit ajc$perSingletonInstance;

  /** Cached Class object of the traced class ProvisioningPolicyAnalysis. */
  static Class cachedClass;

  static {
    // The catch takes any Throwable, so class initialization finishes even when the instance
    // cannot be built, and the error is deferred to aspectOf.
    try {
      isLoggable = false;
      ProvisioningPolicyAnalysisEntryExit.initSingleton();
    } catch (Throwable ex) {
      ProvisioningPolicyAnalysisEntryExit.initFailureCause = ex;
    }
  }

  /**
   * Looks up ProvisioningPolicyAnalysis by name once and caches it in cachedClass, then stores
   * that class's trace logger in the field that all advice methods read.
   */
  public static void ajc$interFieldInit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC() {
    Class cl = ProvisioningPolicyAnalysisEntryExit.cachedClass;
    // Only the first call pays for Class.forName; later calls skip straight to fetching the
    // logger.
    if (cl == null) {
      try {
        cl = Class.forName("com.ibm.itim.policy.analysis.ProvisioningPolicyAnalysis");
      } catch (ClassNotFoundException e) {
        // The checked ClassNotFoundException becomes a NoClassDefFoundError that keeps the message
        // but not the original exception as its cause.
        throw new NoClassDefFoundError(e.getMessage());
      }
      ProvisioningPolicyAnalysisEntryExit.cachedClass = cl;
    }
    // The logger is fetched and stored again on every call, replacing any earlier one.
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC(
            JLogUtil.getTraceLogger(cl));
  }

  /**
   * Returns the logger from the static field on ProvisioningPolicyAnalysis; each advice method
   * calls this rather than keeping its own reference.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC() {
    return ProvisioningPolicyAnalysis.ajc$interField$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$__TRC;
  }

  /**
   * Stores the given logger in the static field on ProvisioningPolicyAnalysis, replacing the
   * earlier value.
   */
  public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC(
      PDLogger traceLogger) {
    ProvisioningPolicyAnalysis.ajc$interField$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$__TRC =
        traceLogger;
  }

  /**
   * Before each advised method runs, this records whether DEBUG_MAX is enabled and, only if it is,
   * logs the entry with the class name, method name and arguments.
   */
  public void ajc$before$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$1$cd102c33(
      org.aspectj.lang.JoinPoint joinPoint) {
    // Asking the logger on every call means the flag tracks the current log level rather than the
    // level at startup.
    ProvisioningPolicyAnalysisEntryExit.isLoggable =
        ProvisioningPolicyAnalysisEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
            .isLoggable(Level.DEBUG_MAX);

    // For example, a call to run(policy) on ProvisioningPolicyAnalysis passes the class's fully
    // qualified name, "run" and a one-element array holding policy.
    if (ProvisioningPolicyAnalysisEntryExit.isLoggable) {
      Signature signature = joinPoint.getSignature();
      ProvisioningPolicyAnalysisEntryExit
          .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
          .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
              joinPoint.getArgs());
    }
  }

  /**
   * Exit logging for methods that return an object; this does not test isLoggable before calling
   * exit.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$2$c29bdfb4(
      Object retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  /**
   * Exit logging for boolean results; the char, double, float, long, int, short and byte variants
   * below have the same body, each typed to its own return type.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$3$8e3a0ceb(
      boolean retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$4$d4b5197d(
      char retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$5$72ba8b62(
      double retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$6$541d1137(
      float retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  /**
   * Same as the other primitive variants, with the result typed as long.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$7$7da11117(
      long retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$8$17eb3104(
      int retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$9$f5841317(
      short retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$10$e3c940b(
      byte retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  /**
   * Exit logging for methods with no result: only the class name and the method name are passed to
   * exit.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$11$96b80ff(
      JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ProvisioningPolicyAnalysisEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit$com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysis$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * Returns the current isLoggable value; this accessor and the nine that follow, through
   * ajc$if_2949, share the same body.
   */
  public static final boolean ajc$if_2940() {
    return isLoggable;
  }

  public static final boolean ajc$if_2941() {
    return isLoggable;
  }

  public static final boolean ajc$if_2942() {
    return isLoggable;
  }

  public static final boolean ajc$if_2943() {
    return isLoggable;
  }

  public static final boolean ajc$if_2944() {
    return isLoggable;
  }

  public static final boolean ajc$if_2945() {
    return isLoggable;
  }

  public static final boolean ajc$if_2946() {
    return isLoggable;
  }

  public static final boolean ajc$if_2947() {
    return isLoggable;
  }

  public static final boolean ajc$if_2948() {
    return isLoggable;
  }

  public static final boolean ajc$if_2949() {
    return isLoggable;
  }

  /**
   * Hands out the single instance, or throws when static initialization left it null.
   */
  public static ProvisioningPolicyAnalysisEntryExit aspectOf() {
    if (ProvisioningPolicyAnalysisEntryExit.ajc$perSingletonInstance == null) {
      // The exception carries the stored initFailureCause, so the original reason the instance was
      // not created is kept.
      throw new org.aspectj.lang.NoAspectBoundException(
          "com_ibm_itim_policy_analysis_ProvisioningPolicyAnalysisEntryExit",
          ProvisioningPolicyAnalysisEntryExit.initFailureCause);
    }
    return ProvisioningPolicyAnalysisEntryExit.ajc$perSingletonInstance;
  }

  /**
   * True once the static initializer has created the instance; callers can test this before
   * calling aspectOf.
   */
  public static boolean hasAspect() {
    return ProvisioningPolicyAnalysisEntryExit.ajc$perSingletonInstance != null;
  }

  /**
   * Runs inside the static initializer's try block, so any exception it throws is kept as
   * initFailureCause.
   */
  private static void initSingleton() {
    ProvisioningPolicyAnalysisEntryExit.ajc$perSingletonInstance =
        new ProvisioningPolicyAnalysisEntryExit();
  }
}
