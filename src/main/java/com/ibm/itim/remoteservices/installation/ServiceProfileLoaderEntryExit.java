/*
 * Traces calls into ServiceProfileLoader at DEBUG_MAX as a singleton aspect on the AspectJ
 * runtime. The init method looks up that class, gets its trace logger from JLogUtil and stores it
 * in a static field on ServiceProfileLoader, which the get and set dispatch methods read and
 * write. The before advice checks the logger level on each call, logs the class, method name and
 * arguments, and keeps the answer in the shared isLoggable flag. The ajc$if guards return that
 * flag, so callers can skip the after-returning advice, which logs the returned value per type,
 * when the latest entry found tracing off.
 */
package com.ibm.itim.remoteservices.installation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ServiceProfileLoaderEntryExit {
   /**
    * Set by every run of the before advice and read by every ajc$if guard; being static, one value
    * is shared by all calls and threads, and it is false until the first before advice runs.
    */
   private static boolean isLoggable;
   /**
    * Keeps whatever the static initializer caught while creating the singleton; aspectOf hands it
    * to NoAspectBoundException as the cause, and it stays null when creation succeeded.
    */
   private static Throwable initFailureCause;
   /**
    * The one instance all advice runs on, set by ajc$postClinit and left null if the static
    * initializer failed before that call finished.
    */
   public static ServiceProfileLoaderEntryExit ajc$perSingletonInstance;

   static {
      try {
         // INSTANTIATE per singleton aspect.
         isLoggable = false;
         // Creating the instance after isLoggable is set means no advice can run on it while the
         // flag is still unset; a throwable here leaves the instance null and is kept for
         // aspectOf.
         ajc$postClinit();
      } catch (Throwable e) {
         initFailureCause = e;
      }
   }

   /**
    * Holds the Class of ServiceProfileLoader, not of this aspect, so a later init call skips
    * Class.forName.
    */
   static Class ajc$class$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit;

   /**
    * Looks up ServiceProfileLoader once, gets its trace logger from JLogUtil and stores it through
    * the set dispatch method; the advice methods read the logger only from that field, so they
    * depend on this call having stored it.
    */
   public static void ajc$interFieldInit$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC() {
      Class _task_class;
      if (ajc$class$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit == null) {
         try {
            _task_class =
               Class.forName("com.ibm.itim.remoteservices.installation.ServiceProfileLoader");
         } catch (ClassNotFoundException _task_cnfe) {
            // Turns the checked ClassNotFoundException into an Error carrying only its message, so
            // the method needs no throws clause.
            throw new NoClassDefFoundError(_task_cnfe.getMessage());
         }
         ajc$class$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit =
            _task_class;
      } else {
         _task_class =
            ajc$class$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit;
      }

      ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC(
         JLogUtil.getTraceLogger(_task_class));
   }


   /**
    * Every advice method fetches the logger through here on each call instead of keeping its own
    * reference.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC() {
      return ServiceProfileLoader.ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC(
         PDLogger traceLogger) {
      ServiceProfileLoader.ajc$interField$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$__TRC =
         traceLogger;
   }

   /**
    * Takes the full JoinPoint because only it carries the call's arguments, which are logged with
    * the declaring class name and method name.
    */
   public void ajc$before$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$1$cd102c33(
         JoinPoint thisJoinPoint) {
      // The level is rechecked on every entry, so a change to the logger's level between two calls
      // takes effect for both the entry and the exit logging of the second call.
      isLoggable =
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
            .isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         Signature _sig = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
            .entry(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(),
               thisJoinPoint.getArgs());
      }

   }

   /**
    * Needs only the static part, since class and method name come from the signature and the value
    * arrives as _retval.
    */
   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$2$c29bdfb4(
         Object _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   /**
    * This and the following variants differ only in the type of _retval (boolean, char, double,
    * float, long, int, short, byte), so a primitive result reaches exit as its own type.
    */
   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$3$8e3a0ceb(
         boolean _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$4$d4b5197d(
         char _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$5$72ba8b62(
         double _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$6$541d1137(
         float _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$7$7da11117(
         long _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$8$17eb3104(
         int _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$9$f5841317(
         short _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$10$e3c940b(
         byte _retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), _retval);
   }

   /**
    * Void methods have no result, so exit gets only the class and method name.
    */
   public void ajc$afterReturning$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$11$96b80ff(
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature _sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit$com_ibm_itim_remoteservices_installation_ServiceProfileLoader$__TRC()
         .exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName());
   }

   /**
    * The ten guards ajc$if_2270 to ajc$if_2279 all return the same shared flag, each answering
    * whether the latest before advice found DEBUG_MAX tracing enabled.
    */
   public static final boolean ajc$if_2270() {
      return isLoggable;
   }

   public static final boolean ajc$if_2271() {
      return isLoggable;
   }

   public static final boolean ajc$if_2272() {
      return isLoggable;
   }

   public static final boolean ajc$if_2273() {
      return isLoggable;
   }

   public static final boolean ajc$if_2274() {
      return isLoggable;
   }

   public static final boolean ajc$if_2275() {
      return isLoggable;
   }

   public static final boolean ajc$if_2276() {
      return isLoggable;
   }

   public static final boolean ajc$if_2277() {
      return isLoggable;
   }

   public static final boolean ajc$if_2278() {
      return isLoggable;
   }

   public static final boolean ajc$if_2279() {
      return isLoggable;
   }

   /**
    * Throws NoAspectBoundException with initFailureCause attached when the static initializer did
    * not create the singleton.
    */
   public static ServiceProfileLoaderEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException(
            "com_ibm_itim_remoteservices_installation_ServiceProfileLoaderEntryExit",
            initFailureCause);
      } else {
         return ajc$perSingletonInstance;
      }
   }

   /**
    * Lets a caller test for the singleton without the exception aspectOf would throw.
    */
   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }

   /**
    * Called only from the static initializer, after isLoggable has been set.
    */
   private static void ajc$postClinit() {
      ajc$perSingletonInstance = new ServiceProfileLoaderEntryExit();
   }
}
