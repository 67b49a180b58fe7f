/*
 * Writes DEBUG_MAX entry and exit trace records for calls advised by this AspectJ aspect, using a
 * PDLogger kept in a static field on AttributeChangeOperationWrapper. A static initializer builds
 * the single aspect instance, which aspectOf hands out. The inter-field init method must run
 * before any advice, because every advice method reads the logger back through fetchTraceLogger.
 * The before advice checks the logger level, logs the call's declaring type, method name and
 * arguments, and stores the level result in a static flag that the ajc$if_ methods return. The
 * after-returning variants then log the result, one variant per result type plus one with no
 * result.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AttributeChangeOperationWrapperEntryExit {
   /**
    * The one instance aspectOf returns; it stays null if the static initializer failed.
    */
   public static AttributeChangeOperationWrapperEntryExit ajc$perSingletonInstance;

   /**
    * Written only by the before advice and read by every ajc$if_ method; being static, it holds
    * one value shared by all advised calls, and it is false until the first entry trace runs.
    */
   private static boolean isLoggable = false;
   /**
    * Kept so aspectOf can report why no instance exists.
    */
   private static Throwable initFailureCause;
   /**
    * The Class found by name in the inter-field init, cached so later calls skip Class.forName.
    */
   static Class cachedClass;

   static { 
      // Any Throwable from building the instance is caught so class initialization still
      // completes; the failure surfaces later, when aspectOf throws.
      try {
         initSingleton();
      } catch (Throwable trouble) {
         initFailureCause = trouble;
      }
   }
   
   /**
    * Resolves AttributeChangeOperationWrapper (from cachedClass or by name), asks JLogUtil for
    * that class's trace logger and stores it in the wrapper's static field through the set
    * dispatcher. Within this class only this method calls the set dispatcher, so it must run
    * before the first advice or fetchTraceLogger returns whatever the field held before.
    */
   public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapper$__TRC() {
       Class c = cachedClass;
       if (c == null) {
           try {
               c = Class.forName("com.ibm.itim.fesiextensions.wrapper.AttributeChangeOperationWrapper");
           } catch( ClassNotFoundException cnfe ) {
               // A missing class is rethrown as an Error carrying the same message, so callers
               // need not handle a checked exception.
               throw new NoClassDefFoundError(cnfe.getMessage());
           }
           cachedClass = c;
       }
       ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapper$__TRC( JLogUtil.getTraceLogger(c) );
   }

   /**
    * Reads the logger straight from the static field declared on AttributeChangeOperationWrapper;
    * the set dispatcher below writes the same field.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapper$__TRC() {
       return AttributeChangeOperationWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapper$__TRC( final PDLogger newLogger ) {
       AttributeChangeOperationWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$__TRC = newLogger;
   }

   /**
    * Single read point for the logger used by all advice methods in this class.
    */
   private static PDLogger fetchTraceLogger() {
       return ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapper$__TRC();
   }

   // Entry trace; also caches whether DEBUG_MAX is loggable for the ajc$if_ guards.
   public void ajc$before$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      // The level is queried fresh on each entry, so a level change on the logger takes effect at
      // the next advised call.
      isLoggable = fetchTraceLogger().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
          // The full JoinPoint is needed here for getArgs; the after-returning methods only need
          // the static part to reach the signature.
          final Signature currentSignature = thisJoinPoint.getSignature();
          fetchTraceLogger().entry(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    thisJoinPoint.getArgs() );
      }
   }

   /**
    * Logs the returned object with the declaring class name and method name from the static
    * signature; unlike the before advice, it checks no level itself.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$2$c29bdfb4(Object result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   /**
    * This and the following variants through byte repeat the Object variant and differ only in the
    * declared type of result: boolean, char, double, float, long, int, short and byte.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$3$8e3a0ceb(boolean result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$4$d4b5197d(char result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$5$72ba8b62(double result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$6$541d1137(float result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$7$7da11117(long result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$8$17eb3104(int result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$9$f5841317(short result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$10$e3c940b(byte result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   /**
    * For methods with no result, exit is called without a value argument.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName());
   }
   
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3070() {
        // Reads the static flag, so the answer reflects the last before advice run in any advised
        // call, or false if none has run yet.
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3071() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3072() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3073() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3074() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3075() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3076() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3077() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3078() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3079() {
        return isLoggable;
      }
  
   /**
    * Throws NoAspectBoundException with the stored init failure as its cause when the static
    * initializer could not build the instance; otherwise returns that same instance on every call.
    */
   public static AttributeChangeOperationWrapperEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_fesiextensions_wrapper_AttributeChangeOperationWrapperEntryExit", initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * True once the static initializer has stored the instance, false if building it failed.
    */
   public static boolean hasAspect() {
      if(ajc$perSingletonInstance != null) {
         return true;
      }else {
         return false;
      }
   }

   /**
    * Called only from the static initializer in this class.
    */
   private static void initSingleton() {
      ajc$perSingletonInstance = new AttributeChangeOperationWrapperEntryExit();
   }

}
