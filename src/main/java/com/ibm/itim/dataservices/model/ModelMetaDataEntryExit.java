package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit trace logging aspect for the methods of ModelMetaData.
 * The trace logger is stored in a field introduced into ModelMetaData.
 */
public class ModelMetaDataEntryExit {

  /**
   * This boolean is set in the before advice to tell whether the
   * trace logger was enabled for the Debug Max level or not.
   * The pointcut conditions read it to decide whether the afterReturning
   * advice should run.
   */
  private static boolean isLoggable;

  /**
   * Holds the exception occurring during initialization of the aspect,
   * to be reported when the<CODE>aspectOf()</CODE> method is called.
   */
  private static Throwable initFailureCause;

  /**
   * Holds the single instance of this aspect.
   */
  public static ModelMetaDataEntryExit ajc$perSingletonInstance;

  /**
   * Static cache of the class within which this logger exists.
   */
  static Class modelMetaDataClass;

  static {
    // Cleared before the instance is created so that no exit advice runs until an entry advice has
    // checked the logger level.
    try {
      isLoggable = false;
      postClinit();
    } catch (Throwable e) {
      // Initialization failure is kept rather than thrown, so class loading still succeeds and
      // aspectOf reports the cause later.
      initFailureCause = e;
    }
  }

  /**
   * Initialize the static trace logger associated with ModelMetaData.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC() {
    // Uses the cached class if present; otherwise loads it once by name and stores it.
    Class c = modelMetaDataClass;
    if (c == null) {
      try {
        c = Class.forName("com.ibm.itim.dataservices.model.ModelMetaData");
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
      modelMetaDataClass = c;
    }
    // Sets the logger field on ModelMetaData through the setter, so the logger belongs to that
    // class rather than to this aspect.
    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC(JLogUtil.getTraceLogger(c));
  }

  /**
   * Get the trace logger associated with ModelMetaData.
   * @return PDLogger The trace logger associated with ModelMetaData.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC() {
    return ModelMetaData.ajc$interField$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$__TRC;
  }

  /**
   * Set the trace logger associated with ModelMetaData.
   * @param traceLogger The new trace logger for ModelMetaData.
   */
  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC(PDLogger traceLogger) {
    ModelMetaData.ajc$interField$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$__TRC = traceLogger;
  }

  /**
   * Advice for logging method entry.
   */
  public void ajc$before$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    // The result is kept in a static field, so it is shared by all join points and threads; the
    // pointcut conditions read this value, not a fresh check.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .isLoggable(Level.DEBUG_MAX);
    if (isLoggable) {
      // Entry is logged only when DEBUG_MAX is enabled, avoiding the argument array work
      // otherwise.
      Signature signature = thisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
          .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
          thisJoinPoint.getArgs());
    }
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart joinPointStaticPart) {
    // Assumes the entry advice already found DEBUG_MAX enabled; it does not check the level
    // itself.
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart joinPointStaticPart) {
    // One overload per primitive return type so the result is logged without a separate wrapper
    // step here.
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$6$541d1137(float result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$7$7da11117(long result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$8$17eb3104(int result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$9$f5841317(short result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging method exit with the returned value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart joinPointStaticPart) {
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Advice for logging exit from a method without a return value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$11$96b80ff(JoinPoint.StaticPart joinPointStaticPart) {
    // Used for methods with no return value, so no result is passed to the logger.
    Signature signature = joinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ModelMetaDataEntryExit$com_ibm_itim_dataservices_model_ModelMetaData$__TRC()
        .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1320() {
    // Returns the flag left by the most recent entry advice.
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1321() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1322() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1323() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1324() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1325() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1326() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1327() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1328() {
    return isLoggable;
  }

  /**
   * Pointcut condition: tells whether trace logging is enabled.
   * @return boolean Is the logging point enabled.
   */
  public static final boolean ajc$if_1329() {
    return isLoggable;
  }

  /**
   * Return the single instance of this aspect.
   *
   * @return ModelMetaDataEntryExit the single instance of this aspect.
   */
  public static ModelMetaDataEntryExit aspectOf() {
    // Null means the static initializer failed; the stored cause is attached to the exception.
    if (ajc$perSingletonInstance == null) {
      throw new NoAspectBoundException(
          "com_ibm_itim_dataservices_model_ModelMetaDataEntryExit", initFailureCause);
    }
    return ajc$perSingletonInstance;
  }

  /**
   * @return true if the single instance of this aspect exists.
   */
  public static boolean hasAspect() {
    // False only when the static initializer failed to create the instance.
    if (ajc$perSingletonInstance != null) return true;
    else return false;
  }

  /**
   * Runs last in the static initializer, so a failure here leaves the instance null.
   */
  private static void postClinit() {
    ajc$perSingletonInstance = new ModelMetaDataEntryExit();
  }

}
