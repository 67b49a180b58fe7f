/*
 * Supplies entry and exit tracing for Multivalued through one shared instance and a trace logger
 * stored in Multivalued's static logger field. Multivalued's static initializer calls the
 * field-init method to fetch that logger. Each traced method first calls the before method, which
 * records in a static flag whether DEBUG_MAX is loggable and logs the entry if it is. On exit the
 * method asks an ajc$if method for that flag and, when it is set, calls an afterReturning method.
 * The flag is static and rewritten on every entry, so the exit check reads whatever the most
 * recent entry in any instance stored.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit tracing for the methods of {@link Multivalued}.
 */
public class MultivaluedEntryExit {
   /**
    * Written only by the before method and returned by every ajc$if method, so exit tracing
    * follows the latest entry's loggability check.
    */
   private static boolean isLoggableField;

   /**
    * Keeps any throwable from static setup so aspectOf can attach it as the cause when no instance
    * exists.
    */
   private static Throwable perSingletonFailureCause;

   /**
    * Set by postClinit and stays null if static setup failed, in which case aspectOf throws.
    */
   public static MultivaluedEntryExit ajc$perSingletonInstance;

   /**
    * Caches the Multivalued class after the first lookup in the field-init method.
    */
   static Class multivaluedClass;

   static {
      // A failure while creating the instance is kept rather than thrown, so this class still
      // finishes loading.
      try {
         isLoggableField = false;
         postClinit();
      } catch (final Throwable e) {
         perSingletonFailureCause = e;
      }
   }

   /**
    * Looks up the trace logger for Multivalued and stores it in Multivalued's static field. The
    * before method calls isLoggable on that field without a null check, so this must run before
    * any traced method is entered.
    */
   public static void ajc$interFieldInit$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC() {
      Class localclass = multivaluedClass;
      // Class.forName runs only when the cache is empty, and a missing class is rethrown as
      // NoClassDefFoundError.
      if (localclass == null) {
         try {
            localclass = Class.forName("com.ibm.itim.policy.join.Multivalued");
         } catch (final ClassNotFoundException localClassNotFoundException) {
            throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
         }
         multivaluedClass = localclass;
      }
      ajc$interFieldSetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC(JLogUtil.getTraceLogger(localclass));
   }

   /**
    * Reads the logger field that every tracing method in this class goes through.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC() {
      return Multivalued.ajc$interField$com_ibm_itim_policy_join_MultivaluedEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC(final PDLogger logger) {
      Multivalued.ajc$interField$com_ibm_itim_policy_join_MultivaluedEntryExit$__TRC = logger;
   }

   /**
    * Runs on entry to each traced Multivalued method. It refreshes the shared flag from the
    * logger's DEBUG_MAX level and, if that level is on, logs the declaring class name, the method
    * name and the arguments.
    */
   public void ajc$before$com_ibm_itim_policy_join_MultivaluedEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
      isLoggableField = ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .isLoggable(Level.DEBUG_MAX);
      if (isLoggableField) {
         final Signature signature = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
               .entry(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),thisJoinPoint.getArgs());
      }
   }

   /**
    * Exit trace for methods that return an object, as join and toSet do. It logs the returned
    * value with the class and method names; callers check ajc$if first, so it is skipped when the
    * entry check found DEBUG_MAX off.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$2$c29bdfb4(final Object object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),object);
   }

   /**
    * This and the following variants do the same for boolean, char, double, float, long, int,
    * short and byte results.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$3$8e3a0ceb(final boolean result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$4$d4b5197d(final char result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$5$72ba8b62(final double result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$6$541d1137(final float result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$7$7da11117(final long result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$8$17eb3104(final int result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$9$f5841317(final short result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$10$e3c940b(final byte result, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),result);
   }

   /**
    * Exit trace for void methods such as setContext, union and intersect, which logs only the
    * class and method names.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_join_MultivaluedEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_MultivaluedEntryExit$com_ibm_itim_policy_join_Multivalued$__TRC()
            .exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName());
   }

   /**
    * Each ajc$if method returns the flag from the latest before call; Multivalued tests this one
    * for value-returning exits and ajc$if_2369 for void ones.
    */
   public static final boolean ajc$if_2360() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2361() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2362() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2363() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2364() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2365() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2366() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2367() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2368() {
      return isLoggableField;
   }

   public static final boolean ajc$if_2369() {
      return isLoggableField;
   }

   /**
    * Returns the shared instance, or throws NoAspectBoundException carrying the saved setup
    * failure when static setup did not create it.
    */
   public static MultivaluedEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) { throw new NoAspectBoundException("com_ibm_itim_policy_join_MultivaluedEntryExit",perSingletonFailureCause); }
      return ajc$perSingletonInstance;
   }

   /**
    * Lets a caller test for the instance without the exception aspectOf would throw.
    */
   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }

   /**
    * Called from the static initializer after the flag has been cleared; if this constructor
    * throws, the instance stays null.
    */
   private static void postClinit() {
      ajc$perSingletonInstance = new MultivaluedEntryExit();
   }
}
