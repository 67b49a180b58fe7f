/*
 * Supplies the singleton that holds the trace entry and exit advice for SystemRoleFactory. The
 * static initializer creates that instance; if this fails, the cause is kept and aspectOf reports
 * it through NoAspectBoundException. The init dispatch resolves the SystemRoleFactory class, gets
 * its trace logger and stores it in SystemRoleFactory's public logger field, which the get and set
 * dispatch methods read and write. The entry advice recomputes a shared static flag from the
 * logger at DEBUG_MAX and logs the entry with its arguments. SystemRoleFactory reads that flag
 * through ajc$if_1390 to decide whether to call an exit advice, and each exit advice logs without
 * checking again.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class SystemRoleFactoryEntryExit {
  /**
   * Shared by every call on every thread; only the entry advice writes it, so it reflects the most
   * recent entry, and it stays false until the first one.
   */
  private static boolean isLoggable = false;

  /**
   * Holds the error thrown while the singleton was being created, or stays null if creation
   * succeeded.
   */
  private static Throwable initFailureCause;
  public static SystemRoleFactoryEntryExit ajc$perSingletonInstance;
  /**
   * A class cache that is separate from SystemRoleFactory.ownClass, filled on the first init
   * dispatch.
   */
  static Class ownClass;

  static {
	  try {
		  initInstance();
	  } catch (Throwable e) {
		  initFailureCause = e;
	  }
  }


  /**
   * Must run before any advice reads the logger field; SystemRoleFactory's static initializer
   * calls it first for this reason.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC() {
  Class c = SystemRoleFactoryEntryExit.ownClass;
  // The class lookup happens only the first time; later calls reuse the cached Class.
  if (c == null) {
    try {
    c = Class.forName("com.ibm.itim.dataservices.model.system.SystemRoleFactory");
  } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
  }
  SystemRoleFactoryEntryExit.ownClass = c;
  }
    // Stores the logger in SystemRoleFactory's field rather than in this class, so both classes
    // read the same logger instance.
    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC(JLogUtil.getTraceLogger(c));

  }

  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC() {return com.ibm.itim.dataservices.model.system.SystemRoleFactory.ajc$interField$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$__TRC;}

  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC(PDLogger logger) {com.ibm.itim.dataservices.model.system.SystemRoleFactory.ajc$interField$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$__TRC = logger;}

  /**
   * Recomputes the shared flag on every entry and logs the declaring type name, the method name
   * and the join point's arguments only when DEBUG_MAX is enabled.
   */
  public void ajc$before$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().isLoggable(Level.DEBUG_MAX); if (isLoggable) { org.aspectj.lang.Signature sig = thisJoinPoint.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());}}

  /**
   * Logs the exit with the result without checking the level itself, so callers must guard it with
   * the flag, as SystemRoleFactory does.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$2$c29bdfb4(Object result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  /**
   * This and the following variants up to byte repeat the Object exit logging, each taking one
   * primitive result type and passing it straight to the logger's exit call.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$3$8e3a0ceb(boolean result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$4$d4b5197d(char result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$5$72ba8b62(double result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$6$541d1137(float result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$7$7da11117(long result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$8$17eb3104(int result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$9$f5841317(short result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$10$e3c940b(byte result, org.aspectj.lang.JoinPoint.StaticPart tjp) { org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);}

  /**
   * Exit logging for a join point that has no result, so no result value is logged.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart tjp) {org.aspectj.lang.Signature sig = tjp.getSignature();ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemRoleFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());}

  /**
   * Returns the flag set by the most recent entry advice; SystemRoleFactory calls this before
   * every exit advice.
   */
  public static final boolean ajc$if_1390() { return isLoggable;}

  /**
   * This and the following accessors up to ajc$if_1399 return the same shared flag as ajc$if_1390.
   */
  public static final boolean ajc$if_1391() { return isLoggable;}

  public static final boolean ajc$if_1392() { return isLoggable;}

  public static final boolean ajc$if_1393() { return isLoggable;}

  public static final boolean ajc$if_1394() { return isLoggable;}

  public static final boolean ajc$if_1395() { return isLoggable;}

  public static final boolean ajc$if_1396() { return isLoggable;}

  public static final boolean ajc$if_1397() { return isLoggable;}

  public static final boolean ajc$if_1398() { return isLoggable;}

  public static final boolean ajc$if_1399() { return isLoggable;}

  
  /**
   * Throws NoAspectBoundException, carrying the saved initialization cause, when the singleton
   * could not be created; otherwise it returns the one shared instance.
   */
  public static SystemRoleFactoryEntryExit aspectOf() {
     if(ajc$perSingletonInstance == null) {
        throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_system_SystemRoleFactoryEntryExit", initFailureCause);
     }
     return ajc$perSingletonInstance;
  }

  /**
   * Reports the same condition as aspectOf without throwing.
   */
  public static boolean hasAspect() {
  	if (ajc$perSingletonInstance != null) {
		  return true;
	  }
	  else {
		  return false;
	  }
  }

  /**
   * Called only from the static initializer, so the singleton is created once, when the class
   * loads.
   */
  private static void initInstance() {
     ajc$perSingletonInstance = new SystemRoleFactoryEntryExit();
  }
}
