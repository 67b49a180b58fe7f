/*
 * Emits DEBUG_MAX entry and exit trace records for calls advised by this AspectJ aspect, through a
 * PDLogger held in a static field on DirectoryObjectWrapper. Class initialization creates the
 * single aspect instance that aspectOf returns. Before any advice runs, the inter-field init
 * method has to store the logger, since each advice method fetches it from that field. The before
 * advice records the declaring type, method name and arguments and saves whether DEBUG_MAX is
 * loggable in a static flag returned by the ajc$if_ methods; the after-returning variants record
 * the result, one per result type plus a no-result form.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DirectoryObjectWrapperEntryExit {
   /**
    * Holds the instance handed out by aspectOf; null when the static initializer threw.
    */
   public static DirectoryObjectWrapperEntryExit ajc$perSingletonInstance;

   /**
    * Set on every entry trace and returned by the ajc$if_ methods; one static value for all
    * advised calls, false before any entry trace.
    */
   private static boolean isLoggable = false;
   /**
    * Lets aspectOf attach the original initialization error as the cause.
    */
   private static Throwable initFailureCause;
   /**
    * Caches the result of Class.forName so repeated inter-field init calls do the lookup once.
    */
   static Class cachedClass;

   static { 
      // Catching Throwable keeps class initialization from failing; the error is reported later by
      // aspectOf instead.
      try {
         initSingleton();
      } catch (Throwable trouble) {
         initFailureCause = trouble;
      }
   }
   
   /**
    * Looks up DirectoryObjectWrapper, using cachedClass when already set, obtains its trace logger
    * from JLogUtil and writes it into the wrapper's static field. In this class only this method
    * calls the set dispatcher, so advice that runs earlier reads whatever the field held before.
    */
   public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapper$__TRC() {
       Class c = cachedClass;
       if (c == null) {
           try {
               c = Class.forName("com.ibm.itim.fesiextensions.wrapper.DirectoryObjectWrapper");
           } catch( ClassNotFoundException cnfe ) {
               // Converts the checked ClassNotFoundException into an Error with the same message.
               throw new NoClassDefFoundError(cnfe.getMessage());
           }
           cachedClass = c;
       }
       ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapper$__TRC( JLogUtil.getTraceLogger(c) );
   }

   /**
    * Returns the logger from the static field on DirectoryObjectWrapper, the same field the set
    * dispatcher writes.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapper$__TRC() {
       return DirectoryObjectWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$__TRC;
   }

   /**
    * Overwrites the stored logger; later advice calls use the new one at once, because
    * fetchTraceLogger does not cache it.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapper$__TRC( final PDLogger newLogger ) {
       DirectoryObjectWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$__TRC = newLogger;
   }

   /**
    * Every advice method in this class gets its logger here.
    */
   private static PDLogger fetchTraceLogger() {
       return ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapper$__TRC();
   }

   // Entry trace; also caches whether DEBUG_MAX is loggable for the ajc$if_ guards.
   public void ajc$before$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      // Checked on each entry, so a level change is picked up at the next advised call; the result
      // also feeds the ajc$if_ methods.
      isLoggable = fetchTraceLogger().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
          // When the level is off, nothing below runs and getArgs is never called.
          final Signature currentSignature = thisJoinPoint.getSignature();
          fetchTraceLogger().entry(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    thisJoinPoint.getArgs() );
      }
   }

   /**
    * Records the returned object together with the class and method names from the static
    * signature; no level check is made here.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$2$c29bdfb4(Object result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   /**
    * From here through the byte variant the body matches the Object variant; only the declared
    * type of result changes: boolean, char, double, float, long, int, short, byte.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$3$8e3a0ceb(boolean result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$4$d4b5197d(char result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$5$72ba8b62(double result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$6$541d1137(float result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$7$7da11117(long result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$8$17eb3104(int result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$9$f5841317(short result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$10$e3c940b(byte result,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName(),
    result);
   }

   /**
    * Used for methods with no result, so exit gets no value argument.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature currentSignature = thisJoinPointStaticPart.getSignature();
      fetchTraceLogger().exit(
    Level.DEBUG_MAX,
    currentSignature.getDeclaringType().getName(),
    currentSignature.getName());
   }
   
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3050() {
        // Returns the shared static flag, so the answer comes from the most recent entry trace of
        // any advised call, or false if none has run.
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3051() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3052() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3053() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3054() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3055() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3056() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3057() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3058() {
        return isLoggable;
      }
    
    /**
       * @return the DEBUG_MAX loggable flag cached by the last entry trace.
       */
      public static final boolean ajc$if_3059() {
        return isLoggable;
      }
  
   /**
    * When the static initializer failed, throws NoAspectBoundException carrying the saved cause;
    * otherwise returns the single instance.
    */
   public static DirectoryObjectWrapperEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_fesiextensions_wrapper_DirectoryObjectWrapperEntryExit", initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * Reports whether the static initializer managed to store the instance.
    */
   public static boolean hasAspect() {
      if(ajc$perSingletonInstance != null) {
         return true;
      }else {
         return false;
      }
   }

   /**
    * Run only from the static initializer above.
    */
   private static void initSingleton() {
      ajc$perSingletonInstance = new DirectoryObjectWrapperEntryExit();
   }

}
