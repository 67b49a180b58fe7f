/*
 * Traces entry into and normal return from PolicyAnalysisDAO methods at Level.DEBUG_MAX, as a
 * single AspectJ aspect instance. The trace logger lives in a static field on PolicyAnalysisDAO,
 * which the init method fills and the get and set dispatch methods read and write. The before
 * advice records in the shared isLoggable flag whether tracing is on and logs the method
 * arguments. The if-guards return that flag, and the after-returning advice logs the return value.
 * The class's static initializer creates the singleton, and aspectOf hands it out or reports why
 * creating it failed.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PolicyAnalysisDAOEntryExit {
  /**
   * One static value for all threads and calls: each before advice overwrites it, and the ajc$if
   * guards read whatever it last held.
   */
  private static boolean isLoggable;
  /**
   * Holds any Throwable thrown while the singleton was being created, so that aspectOf can attach
   * it as the cause.
   */
  private static Throwable initFailureCause;
  public static PolicyAnalysisDAOEntryExit ajc$perSingletonInstance;

  /**
   * Cached PolicyAnalysisDAO class object; it stays null until the init method below first
   * resolves it.
   */
  static Class daoClass = null;

  static {
    // Catching Throwable keeps class loading from failing; if postClinit throws, the singleton
    // stays null and the error is kept for aspectOf.
    try {
      isLoggable = false;
      postClinit();
    }
    catch (Throwable t) {
      initFailureCause = t;
    }
  }

  public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC() {
    // Copied into a local so the null check and the later getTraceLogger call use the same
    // reference.
    Class daoClassLocal = daoClass;
    if (daoClassLocal == null) {
      try {
        daoClassLocal = Class.forName("com.ibm.itim.policy.dynanalysis.PolicyAnalysisDAO");
      }
      catch (ClassNotFoundException e) {
        // Turns the checked ClassNotFoundException into an Error carrying the same message, so the
        // method declares no checked exception.
        throw new NoClassDefFoundError(e.getMessage());
      }
      daoClass = daoClassLocal;
    }
    // Asks JLogUtil for the trace logger bound to the DAO class and stores it in the DAO's static
    // field through the set dispatch.
    ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC(JLogUtil.getTraceLogger(daoClassLocal));
  }

  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC() {
    // Every advice method reads the logger through here; the value is null until the init method
    // above has run.
    return PolicyAnalysisDAO.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC(PDLogger pdLogger) {
    PolicyAnalysisDAO.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$__TRC = pdLogger;
  }

  /**
   * Evaluates DEBUG_MAX once per call and stores the answer in isLoggable; when it is false it
   * returns before fetching the signature or the argument array.
   */
  public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().isLoggable(Level.DEBUG_MAX);
    if (!isLoggable) return;
    Signature sig = thisJoinPoint.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
  }

  /**
   * Logs the exit of a method that returns an object, using the static part of the join point for
   * the declaring type name and the method name.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$2$c29bdfb4(Object retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  /**
   * This advice and the typed ones after it differ only in the declared type of retval, and each
   * passes it unchanged to exit.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
  }

  /**
   * Used for methods with no return value, so exit is called without a value.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature sig = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit$com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAO$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
  }

  // pointcut guards: exit tracing only runs when entry tracing was enabled
  public static final boolean ajc$if_2710() {
    return isLoggable;
  }

  public static final boolean ajc$if_2711() {
    return isLoggable;
  }

  public static final boolean ajc$if_2712() {
    return isLoggable;
  }

  public static final boolean ajc$if_2713() {
    return isLoggable;
  }

  public static final boolean ajc$if_2714() {
    return isLoggable;
  }

  public static final boolean ajc$if_2715() {
    return isLoggable;
  }

  public static final boolean ajc$if_2716() {
    return isLoggable;
  }

  public static final boolean ajc$if_2717() {
    return isLoggable;
  }

  public static final boolean ajc$if_2718() {
    return isLoggable;
  }

  public static final boolean ajc$if_2719() {
    return isLoggable;
  }

  /**
   * Returns the singleton built in the static initializer; if it is null, the exception carries
   * initFailureCause so the original failure shows as its cause.
   */
  public static PolicyAnalysisDAOEntryExit aspectOf() {
    if (ajc$perSingletonInstance == null) {
      throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PolicyAnalysisDAOEntryExit", initFailureCause);
    } else {
      return ajc$perSingletonInstance;
    }
  }

  /**
   * Lets callers check whether the aspect is available without catching NoAspectBoundException.
   */
  public static boolean hasAspect() {
    return ajc$perSingletonInstance != null;
  }

  private static void postClinit() {
    ajc$perSingletonInstance = new PolicyAnalysisDAOEntryExit();
  }

}
