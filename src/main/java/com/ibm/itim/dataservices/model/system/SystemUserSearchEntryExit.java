/*
 * Traces entry into and normal return from SystemUserSearch methods as AspectJ advice, writing at
 * level DEBUG_MAX to a PDLogger held in a static field on SystemUserSearch. The init method
 * resolves the SystemUserSearch class and stores its trace logger through the set dispatcher.
 * Every advice method reads the logger back through the get dispatcher, so the init method must
 * run before any advice uses it. The before advice records whether DEBUG_MAX is loggable in the
 * shared static isLoggable flag, which the ajc$if methods return; the after-returning methods log
 * without checking that flag. One singleton instance is built in the static initializer and handed
 * out by aspectOf.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class SystemUserSearchEntryExit {
   /**
    * Shared by every thread and every advised call: the static initializer sets it to false, each
    * before advice overwrites it, and every ajc$if method reads it.
    */
   private static boolean isLoggable;

   /**
    * Called once, from postClinit, to build the singleton that aspectOf returns.
    */
   public SystemUserSearchEntryExit() {
      super();
   }

   /**
    * Lazily filled cache of the SystemUserSearch Class object; it stays null until the init method
    * first succeeds.
    */
   static Class searchClass;

   /**
    * Looks up SystemUserSearch by name only while searchClass is still null, caching the result.
    * On every call it then fetches that class's trace logger from JLogUtil and stores it through
    * the set dispatcher, so calling it again replaces the stored logger.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC() {
      Class searchClassValue = SystemUserSearchEntryExit.searchClass;
      if (searchClassValue == null) {
         try {
            // A missing class is rethrown as NoClassDefFoundError with the same message, an
            // unchecked Error, so this method declares no checked exception.
            searchClassValue = Class.forName("com.ibm.itim.dataservices.model.system.SystemUserSearch");
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }
         // Only a resolved class is cached; on failure the throw skips this line, the field stays
         // null, and the next call tries the lookup again.
         SystemUserSearchEntryExit.searchClass = searchClassValue;
      }
      SystemUserSearchEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC(JLogUtil.getTraceLogger(searchClassValue));
   }

   /**
    * Single read path for the logger used by all advice methods; it returns whatever was last
    * stored by the init method or the set dispatcher.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC() {
      return SystemUserSearch.ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$__TRC;
   }

   /**
    * Writes straight to the static field on SystemUserSearch, so one logger serves every instance
    * of that class.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC(PDLogger localParam) {
      SystemUserSearch.ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$__TRC = localParam;
   }

   /**
    * Runs before an advised method and refreshes isLoggable from the logger on every call, so a
    * level change takes effect at the next call. The entry record is built only when DEBUG_MAX is
    * enabled. It carries the declaring type's fully qualified name, the method name and the join
    * point's argument array.
    */
   public void ajc$before$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         Signature signature = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                                                                                                                                                                      signature.getName(), thisJoinPoint
                                                                                                                                                                      .getArgs());
      }
   }

   /**
    * Logs a normal return whose value is an object reference. This method and the primitive
    * variants below differ only in the declared result type. They use just the static join point
    * part, for the signature, and none of them checks isLoggable itself.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   /**
    * Same exit record, for a boolean result.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   /**
    * Same exit record, for a double result.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   /**
    * Same exit record, for a long result.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   /**
    * Same exit record, for a byte result.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                                                                                                                                                                     result);
   }

   /**
    * Variant with no result parameter; it logs only the declaring type name and method name.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit$com_ibm_itim_dataservices_model_system_SystemUserSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
   }

   /**
    * Returns the flag last written by the before advice, or false if none has run yet; all ten
    * ajc$if methods return this same shared value.
    */
   public static final boolean ajc$if_1410() {
      return isLoggable;
   }

   public static final boolean ajc$if_1411() {
      return isLoggable;
   }

   public static final boolean ajc$if_1412() {
      return isLoggable;
   }

   public static final boolean ajc$if_1413() {
      return isLoggable;
   }

   public static final boolean ajc$if_1414() {
      return isLoggable;
   }

   public static final boolean ajc$if_1415() {
      return isLoggable;
   }

   public static final boolean ajc$if_1416() {
      return isLoggable;
   }

   public static final boolean ajc$if_1417() {
      return isLoggable;
   }

   public static final boolean ajc$if_1418() {
      return isLoggable;
   }

   public static final boolean ajc$if_1419() {
      return isLoggable;
   }

   /**
    * Holds any Throwable thrown while creating the singleton in the static initializer; aspectOf
    * passes it as the cause of NoAspectBoundException, and it stays null on success.
    */
   private static Throwable initFailureCause;

   static {
      // Catching Throwable keeps a failed construction from failing class initialization. The
      // class still loads, with no instance and the cause saved.
      try {
         isLoggable = false;
         SystemUserSearchEntryExit.postClinit();
      } catch (Throwable __x) {
         initFailureCause = __x;
      }

   }

   // singleton creation method
   public static SystemUserSearchEntryExit aspectOf() {
      // A null instance means postClinit failed during static initialization, so the exception
      // reports the stored cause.
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_dataservices_model_system_SystemUserSearchEntryExit",
                                          SystemUserSearchEntryExit.initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   // query method
   public static boolean hasAspect() {
      // Lets callers test for the instance without the exception that aspectOf throws.
      return ajc$perSingletonInstance != null;
   }

   // per clause lookup singleton field
   public static SystemUserSearchEntryExit ajc$perSingletonInstance;

   // per clause lookup singleton field initialization
   private static void postClinit() {
      // Runs once, from the static initializer, and is the only place in this class that assigns
      // the singleton.
      ajc$perSingletonInstance = new SystemUserSearchEntryExit();
   }

}
