/*
 * Traces entry to and exit from CompleteActivity methods as an AspectJ singleton aspect, writing
 * at Level.DEBUG_MAX to a PDLogger kept in a static field of CompleteActivity and reached only
 * through the get and set dispatch methods here. The field-init method fills that field with
 * JLogUtil's trace logger for the class. The before advice stores whether the logger accepts
 * DEBUG_MAX in the static isLoggable flag, which the ajc$if_ methods return, and logs the entry
 * with the arguments. The after-returning methods log the exit with the result, one per return
 * type plus one without a value.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class CompleteActivityEntryExit {
   /**
    * Shared by every intercepted call: each run of the before advice overwrites it, and each
    * ajc$if_ method returns its latest value. It starts false from the static initializer.
    */
   private static boolean isLoggable;
   /**
    * Holds whatever the static initializer caught while creating the instance; aspectOf passes it
    * as the cause of NoAspectBoundException so the first failure is still visible.
    */
   private static Throwable initFailureCause;
   /**
    * Set once by postClinit; stays null if that threw, in which case hasAspect returns false and
    * aspectOf throws.
    */
   public static com.ibm.itim.workflowextensions.CompleteActivityEntryExit ajc$perSingletonInstance;

   /**
    * Caches the CompleteActivity Class object, so Class.forName runs only until the first
    * successful lookup.
    */
   static Class completeActivityClass;

   /**
    * Stores JLogUtil's trace logger for CompleteActivity in CompleteActivity's logger field; the
    * advice methods read that field without checking it, so they log through whatever this stored.
    */
   public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC() {
      Class clazz = completeActivityClass;
      if(clazz == null) {
         try {
            clazz = Class.forName("com.ibm.itim.workflowextensions.CompleteActivity");
         } catch (ClassNotFoundException e) {
            // A failed lookup is rethrown as NoClassDefFoundError with the same message, so
            // callers get an Error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
         }

         completeActivityClass = clazz;
      }

      ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC(JLogUtil.getTraceLogger(clazz));
   }

   /**
    * Every advice method fetches the logger through this getter on each call rather than keeping
    * its own copy, so a logger later replaced through the setter takes effect at once.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC() {
      return CompleteActivity.ajc$interField$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC(PDLogger logger) {
      CompleteActivity.ajc$interField$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$__TRC = logger;
   }

   /**
    * Runs before an intercepted method: it first refreshes isLoggable from the logger's DEBUG_MAX
    * check, and only when that is true reads the full join point to log the declaring type name,
    * method name and argument array, so getArgs is skipped while tracing is off.
    */
   public void ajc$before$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().isLoggable(Level.DEBUG_MAX);
      if(isLoggable) {
         Signature signature = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
      }

   }

   /**
    * Logs the exit with the returned object, using only the static part of the join point, so no
    * argument array is built. The eight methods after it do the same for each primitive return
    * type, passing the primitive result to exit.
    */
   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   /**
    * Exit for methods with no result to log: calls exit without a result argument.
    */
   public void ajc$afterReturning$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_CompleteActivityEntryExit$com_ibm_itim_workflowextensions_CompleteActivity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
   }

   /**
    * Each of these ten methods returns the flag as last set by the before advice, not a fresh
    * check of the logger.
    */
   public static final boolean ajc$if_1790() {
      return isLoggable;
   }

   public static final boolean ajc$if_1791() {
      return isLoggable;
   }

   public static final boolean ajc$if_1792() {
      return isLoggable;
   }

   public static final boolean ajc$if_1793() {
      return isLoggable;
   }

   public static final boolean ajc$if_1794() {
      return isLoggable;
   }

   public static final boolean ajc$if_1795() {
      return isLoggable;
   }

   public static final boolean ajc$if_1796() {
      return isLoggable;
   }

   public static final boolean ajc$if_1797() {
      return isLoggable;
   }

   public static final boolean ajc$if_1798() {
      return isLoggable;
   }

   public static final boolean ajc$if_1799() {
      return isLoggable;
   }

   /**
    * Returns the single instance; if the static initializer failed, throws NoAspectBoundException
    * carrying initFailureCause.
    */
   public static CompleteActivityEntryExit aspectOf() {
      if(ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_workflowextensions_CompleteActivityEntryExit", initFailureCause);
      } else {
         return ajc$perSingletonInstance;
      }
   }

   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }

   /**
    * Called from inside the static block's try, so a failure while constructing is caught and
    * recorded there.
    */
   private static void postClinit() {
      ajc$perSingletonInstance = new CompleteActivityEntryExit();
   }

   static {
      // isLoggable is reset before the instance is built; any Throwable is kept in
      // initFailureCause instead of failing class loading, leaving the instance null.
      try {
         isLoggable = false;
         postClinit();
      } catch (Throwable e) {
         initFailureCause = e;
      }

   }
}
