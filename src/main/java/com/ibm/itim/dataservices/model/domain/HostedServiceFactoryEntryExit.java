/*
 * Traces entry and exit of HostedServiceFactory methods at DEBUG_MAX through a PDLogger kept in a
 * static field on HostedServiceFactory, which the init method fills from JLogUtil and every advice
 * method reads back through the get dispatcher. The before advice checks once whether the logger
 * accepts DEBUG_MAX, stores the answer in the static isLoggable flag, and logs the declaring type,
 * method name and arguments. The after-returning advice variants, one for Object, each primitive
 * return type and void, log the exit with the returned value. The ajc$if_ guards all return that
 * flag. The static initializer creates the single aspect instance, and aspectOf hands it out.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * AspectJ singleton aspect whose advice methods are instance methods, while the logger and the
 * loggable flag are static.
 */
public class HostedServiceFactoryEntryExit {
  
   public HostedServiceFactoryEntryExit () {}
  /**
   * Caches the HostedServiceFactory class so that later init calls skip the Class.forName lookup.
   */
  static Class hostedServiceFactoryClass;

  /**
   * Resolves HostedServiceFactory by name, asks JLogUtil for its trace logger and stores that
   * logger on HostedServiceFactory through the set dispatcher, so it must run before any advice
   * reads the logger.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC() {
    Class factoryClass = hostedServiceFactoryClass;
    if (factoryClass == null) {
      try {
        factoryClass = Class.forName("com.ibm.itim.dataservices.model.domain.HostedServiceFactory");
      } catch (ClassNotFoundException e) {
        // Rethrows the checked lookup failure as an Error carrying the same message, so this
        // method declares no checked exceptions.
        throw new NoClassDefFoundError(e.getMessage());
      }
      hostedServiceFactoryClass = factoryClass;
    }
    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC(JLogUtil.getTraceLogger(factoryClass));
  }

  /**
   * Each advice call fetches the logger here instead of keeping a copy, so a logger stored later
   * by the set dispatcher takes effect on the next traced call.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC() {
    return HostedServiceFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC(PDLogger logger) {
    HostedServiceFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$__TRC = logger;
  }

  // set by the entry advice, read by the ajc$if_ guards of the exit advice
  private static boolean isLoggable;

  /**
   * Entry advice. For a traced call with two arguments, when DEBUG_MAX is enabled it logs the
   * declaring class name, the method name and the two-element argument array. When DEBUG_MAX is
   * disabled it only records false in the flag.
   */
  public void ajc$before$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    // The flag is one static value for all calls, so whichever entry advice ran last decides what
    // the guards return.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().isLoggable(Level.DEBUG_MAX);
    if (isLoggable) {
      Signature sig = thisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
    }

  }

  /**
   * Exit advice for reference return values. It uses only the static join point part, because the
   * signature is all it needs besides the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$2$c29bdfb4(Object retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  /**
   * Same as the reference variant except that the parameter is a primitive boolean, so the value
   * reaches exit as a boolean instead of an Object.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$3$8e3a0ceb(boolean retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  /**
   * Variant for methods returning char, otherwise identical.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$4$d4b5197d(char retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  /**
   * Variant for methods returning double.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$5$72ba8b62(double retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$6$541d1137(float retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  /**
   * Variant for methods returning long.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$7$7da11117(long retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$8$17eb3104(int retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$9$f5841317(short retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$10$e3c940b(byte retVal, JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
  }

  /**
   * Variant for methods with no return value, which calls exit without a value argument.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisStaticJoinPointPart) {
    Signature sig = thisStaticJoinPointPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
  }

  /**
   * Guard test: returns the flag set by the latest entry advice. The ten guards numbered 860 to
   * 869 all have this same body.
   */
  public static final boolean ajc$if_860()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_861()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_862()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_863()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_864()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_865()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_866()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_867()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_868()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_869()
  {
    return isLoggable;
  }

  /**
   * Returns the singleton. If the static initializer failed, it throws NoAspectBoundException with
   * the recorded cause instead of returning null.
   */
  public static HostedServiceFactoryEntryExit aspectOf() {
    if (ajc$perSingletonInstance == null) {
      throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_HostedServiceFactoryEntryExit", ajc$initFailureCause);
    }
    return ajc$perSingletonInstance;
  }

  /**
   * Lets callers test whether the singleton exists without triggering the exception in aspectOf.
   */
  public static boolean hasAspect()
  {
    return ajc$perSingletonInstance != null;
  }

  /**
   * Creates the singleton. It is called from the static initializer after the flag has been reset
   * to false.
   */
  private static void ajc$postClinit()
  {
    ajc$perSingletonInstance = new HostedServiceFactoryEntryExit();
  }

  /**
   * Stays null when construction in the static initializer threw.
   */
  public static HostedServiceFactoryEntryExit ajc$perSingletonInstance = null;
  /**
   * The Throwable caught by the static initializer, later passed to NoAspectBoundException as the
   * cause.
   */
  private static Throwable ajc$initFailureCause;

  static { try { isLoggable = false; ajc$postClinit(); } catch (Throwable exc) { ajc$initFailureCause = exc; } } 
}
