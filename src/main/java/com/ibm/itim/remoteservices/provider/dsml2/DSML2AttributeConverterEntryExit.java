/*
 * Traces entry and exit of DSML2AttributeConverter methods at DEBUG_MAX level, using a trace
 * logger obtained from JLogUtil and kept in a static field on DSML2AttributeConverter. The
 * interFieldInit method resolves and caches that class, fetches its trace logger and stores it
 * through the set-dispatch method, and every advice later reads it back through the get-dispatch
 * method. The before advice checks DEBUG_MAX, records the result in the shared isLoggable flag and
 * logs the method name with its arguments. The after-returning variants log the result, one per
 * return type plus one for no value. A single instance is built in the static initializer and
 * handed out by aspectOf.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DSML2AttributeConverterEntryExit {
  
  /**
   * Shared by all advice and all calls. Only the before advice writes it, and the ajc$if_ methods
   * read it, so they report the check made at the most recent entry. It starts false, so those
   * methods return false until the before advice has run once.
   */
  private static boolean isLoggable = false;
  

  /**
   * Keeps whatever postClinit threw during class initialization, so aspectOf can attach it as the
   * cause when no instance exists.
   */
  private static Throwable initFailureCause;
  /**
   * The one instance returned by aspectOf; it stays null only if postClinit failed.
   */
  public static DSML2AttributeConverterEntryExit ajc$perSingletonInstance;
  
  static {
    // Catching Throwable keeps a failure here from aborting class initialization; the failure
    // surfaces later, when aspectOf throws.
    try { postClinit(); } 
    catch (Throwable x) {
      initFailureCause = x;
    }
  }

  public DSML2AttributeConverterEntryExit() {
  }

  /**
   * Package-visible cache of the DSML2AttributeConverter Class, filled on first use so that
   * Class.forName is not repeated once a lookup succeeds.
   */
  static Class cachedClass;

  /**
   * Initializes the trace logger introduced into DSML2AttributeConverter.
   */
  public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC() {
    // Reads the static into a local so the null check and the later use see the same value.
    Class cachedClass = DSML2AttributeConverterEntryExit.cachedClass;
    if (cachedClass == null) {
      // Looks the class up by name and turns ClassNotFoundException into NoClassDefFoundError, an
      // Error, so this method needs no checked-exception clause.
      try { cachedClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.DSML2AttributeConverter"); } 
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      DSML2AttributeConverterEntryExit.cachedClass = cachedClass;
    }
    // The logger is keyed by DSML2AttributeConverter rather than by this class, so trace output is
    // attributed to the converter.
    PDLogger pdLogger = JLogUtil.getTraceLogger(cachedClass);
    ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC(pdLogger);
  }
  
  /**
   * Every advice reads the logger through this method, so the interFieldInit method must have
   * stored it first; with the field still null, each advice would throw NullPointerException on
   * its first logger call.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC() {
    return DSML2AttributeConverter.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$__TRC;
  }
  
  /**
   * Writes into the static field declared on DSML2AttributeConverter, the same field the
   * get-dispatch method above reads.
   */
  public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC(PDLogger logger) {
    DSML2AttributeConverter.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$__TRC = logger;
  }
  
  /**
   * Logs method entry with its arguments when DEBUG_MAX tracing is enabled.
   */
  public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$1$cd102c33(JoinPoint  thisJoinPoint) {
    
    // The level is checked on every entry, so a change to the trace level takes effect on the next
    // call; the result is also kept in isLoggable for the ajc$if_ methods.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().isLoggable(Level.DEBUG_MAX);
    
    // When DEBUG_MAX is off, the method ends here, and neither the signature nor the argument
    // array is fetched.
    if (isLoggable) {
      Signature signature = thisJoinPoint.getSignature();
      // Logs the declaring type's fully qualified name, the method name and the argument array; a
      // call m(a, b) on DSML2AttributeConverter logs that class name, "m" and [a, b].
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                             signature.getName(), thisJoinPoint.getArgs());
    }
  }
  
  /**
   * Exit advice for Object results. It uses only the static part of the join point, which carries
   * the signature but not the arguments. Unlike the before advice, it makes no level check of its
   * own and calls exit directly.
   */
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  /**
   * Same as the Object variant except for the type of ret passed to exit; each variant down to the
   * byte one differs only in that type.
   */
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName(), ret);
  }
  
  /**
   * For calls with no result: exit receives only the declaring class name and the method name.
   */
  public  void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
    Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit$com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverter$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                          signature.getName());
  }

  /**
   * Returns the flag stored by the most recent before advice; each of the nine methods below does
   * the same.
   */
  public final static boolean ajc$if_2080() {
    return isLoggable;
  }

  public final static boolean ajc$if_2081() {
    return isLoggable;
  }

  public final static boolean ajc$if_2082() {
    return isLoggable;
  }

  public final static boolean ajc$if_2083() {
    return isLoggable;
  }

  public final static boolean ajc$if_2084() {
    return isLoggable;
  }

  public final static boolean ajc$if_2085() {
    return isLoggable;
  }

  public final static boolean ajc$if_2086() {
    return isLoggable;
  }

  public final static boolean ajc$if_2087() {
    return isLoggable;
  }

  public final static boolean ajc$if_2088() {
    return isLoggable;
  }

  public final static boolean ajc$if_2089() {
    return isLoggable;
  }

  public static DSML2AttributeConverterEntryExit aspectOf() {
	// Fails when postClinit did not finish, passing the stored initFailureCause so the error
	// behind the missing instance can be seen.
	if (ajc$perSingletonInstance == null) { throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_DSML2AttributeConverterEntryExit",initFailureCause); }
	return ajc$perSingletonInstance;
  }
  
  /**
   * Reports whether postClinit created the instance; unlike aspectOf, it never throws.
   */
  public static boolean hasAspect() {
	if (ajc$perSingletonInstance == null) {
	  return false;
	}
	return true;
  }
  
  /**
   * Called only from the static initializer, so at most one instance is created each time the
   * class is initialized.
   */
  private static void postClinit() {
	ajc$perSingletonInstance = new DSML2AttributeConverterEntryExit();
  }
}
