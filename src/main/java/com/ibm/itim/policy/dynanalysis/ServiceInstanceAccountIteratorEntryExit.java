/*
 * Traces entry to and exit from the iterator's methods through one shared instance created while
 * this class initializes. The iterator's static block calls the interFieldInit method, which
 * stores a trace logger for the iterator class in a public static field on
 * ServiceInstanceAccountIterator; the dispatch getter and setter are the only access to that field
 * here. Each traced call runs the before method first, which refreshes isLoggable from that logger
 * at DEBUG_MAX, and the ajc$if methods return that flag so the iterator can skip its matching
 * afterReturning call. Because isLoggable is a single static flag, an exit check sees the value
 * from the most recent before call on any thread.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

/**
 * Entry and exit trace logging for the methods of ServiceInstanceAccountIterator.
 * The before advice logs the entry of a method together with its arguments, the
 * after-returning advice logs the exit of a method together with its return value.
 * Both log at Level.DEBUG_MAX on the trace logger of ServiceInstanceAccountIterator.
 */
public  class ServiceInstanceAccountIteratorEntryExit   {

  /**
   * Cached class of ServiceInstanceAccountIterator.
   */
  static java.lang.Class iteratorClassCache;

  /**
   * Holds the one instance returned by aspectOf; it stays null if the static initializer failed.
   */
  public static ServiceInstanceAccountIteratorEntryExit ajc$perSingletonInstance;
  /**
   * Keeps the error thrown during static initialization so aspectOf can report it as the cause of
   * NoAspectBoundException.
   */
  private static  Throwable initFailureCause;
  static {
    // Any Throwable from initialization is caught and stored rather than propagated, so a failure
    // here does not stop the class from loading; it surfaces later from aspectOf.
    try {
      /* Set false, this value is updated by the before advice
      according to whether the Logger is enabled for Level.DEBUG_MAX */
      isLoggable = false;
      postClinit();
    } catch (Throwable e) {
      initFailureCause = e;
    }
  }
  /**
   * Sets the trace logger field of ServiceInstanceAccountIterator to the
   * trace logger of that class.
   */
  public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC() {
    // Resolves the iterator class by name once and caches it, so later calls skip Class.forName.
    Class c = iteratorClassCache;
    if (c == null) {
      try {
        c = Class.forName("com.ibm.itim.policy.dynanalysis.ServiceInstanceAccountIterator");
      } catch (ClassNotFoundException e) {
        // ClassNotFoundException is checked and this method declares none, so it is rethrown as
        // NoClassDefFoundError with the same message.
        throw new NoClassDefFoundError(e.getMessage());
      }
      iteratorClassCache = c;
    }
    // Stores a trace logger obtained for the iterator class itself into that class's public field,
    // which every advice method below reads on each call.
    ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC(JLogUtil.getTraceLogger(c));
  }

  //Get the trace logger field of ServiceInstanceAccountIterator and return its value.
  public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC() {
    return ServiceInstanceAccountIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$__TRC;
  }

  /* Set the trace logger field of ServiceInstanceAccountIterator to the specified PDLogger value. */
  public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC(com.ibm.log.PDLogger tmp) {
    ServiceInstanceAccountIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$__TRC = tmp;
  }

  public ServiceInstanceAccountIteratorEntryExit() {
  }

  /**
   * Runs at the start of hasNext, next and close. The assignment inside the condition updates the
   * shared isLoggable flag on every call, whether logging is on or off, and the iterator's exit
   * checks rely on that stored value. When DEBUG_MAX is enabled it logs the declaring type name,
   * the method name and the join point arguments; the traced methods take no parameters, so that
   * argument array is empty.
   */
  public void ajc$before$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint   thisJoinPoint) {
    if (
      (
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().isLoggable(Level.DEBUG_MAX))) {
      org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
    }
  }

  /**
   * Used by next to log its returned DN; it logs without checking the level itself, so the caller
   * checks ajc$if_2550 first.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$2$c29bdfb4(Object returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  /**
   * Used by hasNext to log its boolean result after the ajc$if_2551 check.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$3$8e3a0ceb(boolean returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  /**
   * This and the double, float, long, int, short and byte variants below repeat the same exit
   * logging, differing only in the primitive type of the return value passed to the logger.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$4$d4b5197d(char returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$5$72ba8b62(  double returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$6$541d1137(  float returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$7$7da11117(  long returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$8$17eb3104(  int returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$9$f5841317(  short returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$10$e3c940b(  byte returnValue, org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
  }

  /**
   * Used by close, which returns nothing, so only the type and method names are logged, after the
   * ajc$if_2559 check.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart   thisJoinPointStaticPart) {
    org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  // caches the state of the loggability of ServiceInstanceAccountIterator for entry-exit logging
  private static boolean isLoggable;

  // indicates whether the exit of a method is to be logged
  public final static boolean ajc$if_2550() {
    // Every ajc$if method returns the same flag, the value stored by the most recent before call,
    // not a fresh check of the logger; this one guards the exit logging of next.
    return isLoggable;
  }

  /**
   * Checked by hasNext before its exit is logged.
   */
  public final static boolean ajc$if_2551() {
    return isLoggable;
  }

  public final static boolean ajc$if_2552() {
    return isLoggable;
  }

  public final static boolean ajc$if_2553() {
    return isLoggable;
  }

  public final static boolean ajc$if_2554() {
    return isLoggable;
  }

  public final static boolean ajc$if_2555() {
    return isLoggable;
  }

  public final static boolean ajc$if_2556() {
    return isLoggable;
  }

  public final static boolean ajc$if_2557() {
    return isLoggable;
  }

  public final static boolean ajc$if_2558() {
    return isLoggable;
  }

  /**
   * Checked by close before its exit is logged.
   */
  public final static boolean ajc$if_2559() {
    return isLoggable;
  }



  /**
   * Throws NoAspectBoundException, with any stored initialization error as its cause, when the
   * singleton was never created; otherwise returns the shared instance.
   */
  public static ServiceInstanceAccountIteratorEntryExit aspectOf() {
    if (ajc$perSingletonInstance == null) {
      throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit", initFailureCause);
    }
    return ajc$perSingletonInstance;
  }

  /**
   * Reports whether the singleton exists, letting a caller avoid the exception from aspectOf.
   */
  public static boolean hasAspect() {
    if (ajc$perSingletonInstance == null)
      return false;
    else
      return true;
  }

  // creates the singleton instance, called from the static block above
  private static void postClinit() {
    // Runs from the static initializer, after isLoggable has been set to false.
    ajc$perSingletonInstance = new ServiceInstanceAccountIteratorEntryExit();
  }
}
