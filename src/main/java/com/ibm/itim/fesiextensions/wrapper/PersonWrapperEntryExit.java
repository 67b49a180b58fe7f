/*
 * Traces entry into and exit from PersonWrapper methods at the DEBUG_MAX level, through a PDLogger
 * kept in a static field on PersonWrapper. The before method logs the declaring type, method name
 * and arguments, but only when that logger reports DEBUG_MAX as enabled. Each afterReturning
 * method logs the method name and the returned value for one return type, and one variant logs
 * with no value. The static isLoggable flag is written by the before method and read by the ajc$if
 * methods. A single instance is built in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PersonWrapperEntryExit {
   /**
    * One value shared by all calls and threads; it starts false and is overwritten on every call
    * to the before method.
    */
   private static boolean isLoggable;
   /**
    * Keeps what postClinit threw so that aspectOf can attach it as the cause of
    * NoAspectBoundException.
    */
   private static Throwable initFailureCause;
   /**
    * Set once by postClinit; it stays null if the static initializer failed, which is what
    * aspectOf and hasAspect test.
    */
   public static PersonWrapperEntryExit ajc$perSingletonInstance;

   static {
      // The catch keeps a construction failure from failing class loading; the failure shows up
      // later when aspectOf is called.
      try {
         isLoggable = false;
         postClinit();
      } catch (Throwable initError) {
         initFailureCause = initError;
      }
   }

   // cached PersonWrapper class, resolved on first use
   static Class personWrapperClass;

   public PersonWrapperEntryExit() {
   }

   /**
    * The logger is queried on every call, so a change to the trace level takes effect on the next
    * traced call; the arguments come from getArgs as an Object array.
    */
   public void ajc$before$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         Signature _methodSignature = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().entry(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), thisJoinPoint.getArgs());
      }

   }

   /**
    * Unlike the before method, this body does not check isLoggable or the logger level before
    * calling exit.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   /**
    * Same body as the Object variant; only the declared type of the result differs, so a boolean
    * return reaches exit without being passed as Object here.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$6$541d1137(float result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$7$7da11117(long result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$8$17eb3104(int result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$9$f5841317(short result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName(), result);
   }

   /**
    * Takes no result and calls the exit overload that has no value argument.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart staticPartThisJoinPoint) {
      Signature _methodSignature = staticPartThisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC().exit(Level.DEBUG_MAX, _methodSignature.getDeclaringType().getName(), _methodSignature.getName());
   }

   /**
    * Each of the ten ajc$if methods returns the flag last written by the before method, so they
    * all give the same answer at any moment.
    */
   public static final boolean ajc$if_3090() {
      return isLoggable;
   }

   public static final boolean ajc$if_3091() {
      return isLoggable;
   }

   public static final boolean ajc$if_3092() {
      return isLoggable;
   }

   public static final boolean ajc$if_3093() {
      return isLoggable;
   }

   public static final boolean ajc$if_3094() {
      return isLoggable;
   }

   public static final boolean ajc$if_3095() {
      return isLoggable;
   }

   public static final boolean ajc$if_3096() {
      return isLoggable;
   }

   public static final boolean ajc$if_3097() {
      return isLoggable;
   }

   public static final boolean ajc$if_3098() {
      return isLoggable;
   }

   public static final boolean ajc$if_3099() {
      return isLoggable;
   }

   /**
    * Fails with the aspect's name and the recorded initialization error instead of returning null.
    */
   public static PersonWrapperEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit", initFailureCause);
      } else {
         return ajc$perSingletonInstance;
      }
   }

   /**
    * Lets a caller test for the instance without catching NoAspectBoundException.
    */
   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }

   /**
    * Resolves PersonWrapper by name, caching the Class in personWrapperClass so the lookup runs
    * once, then gets a trace logger for it from JLogUtil and stores it into PersonWrapper's static
    * field; the advice methods read the logger that this stores.
    */
   public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC() {
      Class _class;
      if (personWrapperClass == null) {
         try {
            _class = Class.forName("com.ibm.itim.fesiextensions.wrapper.PersonWrapper");
         } catch (ClassNotFoundException notFound) {
            // A ClassNotFoundException is rethrown as a NoClassDefFoundError that keeps the same
            // message.
            throw new NoClassDefFoundError(notFound.getMessage());
         }

         personWrapperClass = _class;
      } else {
         _class = personWrapperClass;
      }

      ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC(JLogUtil.getTraceLogger(_class));
   }

   /**
    * Reads the logger straight from the static field on PersonWrapper, so every instance of the
    * aspect shares one logger.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC() {
      return PersonWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$__TRC;
   }

   /**
    * Writes the shared logger field on PersonWrapper; the next before or afterReturning call uses
    * the replacement.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_PersonWrapper$__TRC(PDLogger aLogger) {
      PersonWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_PersonWrapperEntryExit$__TRC = aLogger;
   }

   /**
    * Runs inside the static initializer, so a failure here is caught there and recorded in
    * initFailureCause.
    */
   private static void postClinit() {
      ajc$perSingletonInstance = new PersonWrapperEntryExit();
   }
}
