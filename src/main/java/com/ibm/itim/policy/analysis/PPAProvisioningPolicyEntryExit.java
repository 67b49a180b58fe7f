/*
 * Traces calls into PPAProvisioningPolicy through AspectJ advice, writing each method entry and
 * exit to a PDLogger at Level.DEBUG_MAX. The static initializer creates the single aspect
 * instance, and aspectOf hands it out or reports why creation failed. The init method resolves the
 * traced class once, fetches its trace logger from JLogUtil and stores it in a static field of
 * PPAProvisioningPolicy. Every advice method reads that field back through the get dispatcher, so
 * the init method must run before any advice. The before advice refreshes the shared isLoggable
 * flag on each call, and the ten ajc$if accessors return whatever value it last stored.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Entry/exit logging aspect for class PPAProvisioningPolicy.
 *
 * Method entries, with their arguments, and method exits, with their return values,
 * are written to the trace logger of PPAProvisioningPolicy at Level.DEBUG_MAX.
 */
public class PPAProvisioningPolicyEntryExit {
  /**
   * Shared by all traced calls: it holds the DEBUG_MAX check from the most recent before advice,
   * and it starts false, so the accessors report false until the first advised call.
   */
  private static boolean isLoggable = false;
  /**
   * Holds whatever the static initializer caught while creating the instance, so that aspectOf can
   * attach it as the cause when the instance is missing.
   */
  private static Throwable initFailureCause;
  /**
   * The one instance of this aspect; it stays null when initSingleton threw, and in that case
   * hasAspect returns false.
   */
  public static PPAProvisioningPolicyEntryExit ajc$perSingletonInstance;

  /** Cached Class object of the traced class PPAProvisioningPolicy. */
  static Class cachedClass;

  static {
    // Any Throwable, errors included, is caught here, so a failure to build the instance does not
    // abort loading of this class; the failure surfaces later through aspectOf.
    try {
      isLoggable = false;
      PPAProvisioningPolicyEntryExit.initSingleton();
    } catch (Throwable ex) {
      PPAProvisioningPolicyEntryExit.initFailureCause = ex;
    }
  }

  /**
   * Resolves PPAProvisioningPolicy by its fully qualified name on the first call and reuses
   * cachedClass afterwards, then installs that class's trace logger into the static field the
   * advice reads.
   */
  public static void ajc$interFieldInit$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC() {
    Class cl = PPAProvisioningPolicyEntryExit.cachedClass;
    if (cl == null) {
      try {
        cl = Class.forName("com.ibm.itim.policy.analysis.PPAProvisioningPolicy");
      } catch (ClassNotFoundException e) {
        // A missing class is rethrown as NoClassDefFoundError carrying only the original message,
        // so callers see an Error rather than a checked exception.
        throw new NoClassDefFoundError(e.getMessage());
      }
      PPAProvisioningPolicyEntryExit.cachedClass = cl;
    }
    // JLogUtil is asked again on every call and the stored logger is overwritten, even when the
    // Class was already cached.
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC(
            JLogUtil.getTraceLogger(cl));
  }

  /**
   * Reads the static logger field kept on PPAProvisioningPolicy, which holds whatever the init
   * method last stored.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC() {
    return PPAProvisioningPolicy.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$__TRC;
  }

  /**
   * Writes the logger into that static field; the init method is its only caller here.
   */
  public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC(
      PDLogger traceLogger) {
    PPAProvisioningPolicy.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$__TRC =
        traceLogger;
  }

  /**
   * Runs before each advised method: it recomputes the shared isLoggable flag, then logs the entry
   * only when DEBUG_MAX is enabled, so the signature and argument array are not fetched otherwise.
   */
  public void ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(
      org.aspectj.lang.JoinPoint joinPoint) {
    // Querying the logger on every call lets a change to its level take effect on the next traced
    // call.
    PPAProvisioningPolicyEntryExit.isLoggable =
        PPAProvisioningPolicyEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
            .isLoggable(Level.DEBUG_MAX);

    // For a call foo("a", 3) on PPAProvisioningPolicy, entry receives the fully qualified name of
    // the declaring type, "foo" and a two-element argument array.
    if (PPAProvisioningPolicyEntryExit.isLoggable) {
      Signature signature = joinPoint.getSignature();
      PPAProvisioningPolicyEntryExit
          .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
          .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
              joinPoint.getArgs());
    }
  }

  /**
   * Logs the exit of a method whose result is an object; unlike the before advice, it calls exit
   * without checking isLoggable itself.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$2$c29bdfb4(
      Object retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  /**
   * This method and the ones that follow, through the byte variant, differ only in the type of
   * retval (boolean, char, double, float, long, int, short, byte), so there is one exit method per
   * primitive return type.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$3$8e3a0ceb(
      boolean retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$4$d4b5197d(
      char retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$5$72ba8b62(
      double retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$6$541d1137(
      float retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$7$7da11117(
      long retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$8$17eb3104(
      int retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$9$f5841317(
      short retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$10$e3c940b(
      byte retval, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            retval);
  }

  /**
   * Variant for methods with no return value: exit receives only the type name and the method
   * name.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$11$96b80ff(
      JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    PPAProvisioningPolicyEntryExit
        .ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * Returns the flag last stored by the before advice; all ten accessors, through ajc$if_2929, are
   * identical.
   */
  public static final boolean ajc$if_2920() {
    return isLoggable;
  }

  public static final boolean ajc$if_2921() {
    return isLoggable;
  }

  public static final boolean ajc$if_2922() {
    return isLoggable;
  }

  public static final boolean ajc$if_2923() {
    return isLoggable;
  }

  public static final boolean ajc$if_2924() {
    return isLoggable;
  }

  public static final boolean ajc$if_2925() {
    return isLoggable;
  }

  public static final boolean ajc$if_2926() {
    return isLoggable;
  }

  public static final boolean ajc$if_2927() {
    return isLoggable;
  }

  public static final boolean ajc$if_2928() {
    return isLoggable;
  }

  public static final boolean ajc$if_2929() {
    return isLoggable;
  }

  /**
   * Returns the single instance; if the static initializer failed to create it, this throws
   * NoAspectBoundException with the stored Throwable as its cause.
   */
  public static PPAProvisioningPolicyEntryExit aspectOf() {
    if (PPAProvisioningPolicyEntryExit.ajc$perSingletonInstance == null) {
      throw new org.aspectj.lang.NoAspectBoundException(
          "com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit",
          PPAProvisioningPolicyEntryExit.initFailureCause);
    }
    return PPAProvisioningPolicyEntryExit.ajc$perSingletonInstance;
  }

  /**
   * Reports whether the instance exists, so callers can avoid the exception thrown by aspectOf.
   */
  public static boolean hasAspect() {
    return PPAProvisioningPolicyEntryExit.ajc$perSingletonInstance != null;
  }

  /**
   * Called from the static initializer, where any exception it throws is recorded in
   * initFailureCause.
   */
  private static void initSingleton() {
    PPAProvisioningPolicyEntryExit.ajc$perSingletonInstance = new PPAProvisioningPolicyEntryExit();
  }
}
