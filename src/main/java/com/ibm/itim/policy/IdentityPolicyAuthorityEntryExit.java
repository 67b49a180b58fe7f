/*
 * Adds DEBUG_MAX entry and exit tracing to IdentityPolicyAuthority through a singleton AspectJ
 * aspect. The field initializer finds IdentityPolicyAuthority's trace logger and stores it in a
 * static field on that class. The get and set dispatch methods read and write that field. The
 * before advice checks the level on each call, stores the answer in isLoggable and logs the entry.
 * The ajc$if_ methods return that flag so callers can skip the after-returning advice, which logs
 * without checking the level. aspectOf works only if the static initializer managed to create the
 * singleton.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class IdentityPolicyAuthorityEntryExit {

   static {
      // The flag starts false, so guarded exits are skipped until some entry has checked the
      // logger. Any Throwable from creating the singleton is stored instead of thrown, so class
      // loading still succeeds and aspectOf can report the cause later.
      try {
         isLoggable = false;
         postClinit();
      }
      catch (Throwable t) {
         initFailureCause = t;
      }
   }

   // Trace Logger
   public static void ajc$interFieldInit$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC() {
      Class cl;
      // Only the first call resolves IdentityPolicyAuthority by name; later calls reuse the cached
      // Class.
      if ((cl = cachedClass) == null) {
         try {
            cl = Class.forName("com.ibm.itim.policy.IdentityPolicyAuthority");
         }
         catch (ClassNotFoundException e) {
            // A missing target class becomes the Error a failed class link would raise, and the
            // original message is kept.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
         }
         cachedClass = cl;
      }
      // The logger is obtained for IdentityPolicyAuthority, not for this class, and is then
      // written into that class's static field.
      ajc$interFieldSetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC(JLogUtil.getTraceLogger(cl));
   }

   /**
    * Holds the Class resolved by the field initializer, and stays null until that initializer
    * first runs.
    */
   static Class cachedClass;

   /**
    * Reads the public static field on IdentityPolicyAuthority directly. That field is null until
    * the field initializer has run, so the initializer must come before any advice calls this
    * method.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC() {
      return IdentityPolicyAuthority.ajc$interField$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC(PDLogger newTRC) {
      IdentityPolicyAuthority.ajc$interField$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$__TRC = newTRC;
   }

   // Set on every entry; the ajc$if_ guards read it so exits are traced only when entries are
   private static boolean isLoggable;

   /**
    * Rechecks DEBUG_MAX on every call, so a level change takes effect at the next entry. The
    * result overwrites the shared flag even when it is false. For example, with DEBUG_MAX disabled
    * the flag becomes false, nothing is logged, and every ajc$if_ guard returns false, so the exit
    * is skipped too.
    */
   public void ajc$before$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         Signature sig = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
                  .entry(Level.DEBUG_MAX, sig.getDeclaringType()
                  .getName(), sig.getName(), thisJoinPoint.getArgs());
      }
   }

   /**
    * Logs the exit together with the returned object. It never checks the level itself, so callers
    * wrap it in an ajc$if_ guard.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   /**
    * Each primitive return type has its own copy of the Object variant, differing only in the type
    * of the returnValue parameter.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
               returnValue);
   }

   /**
    * Used for methods without a return value, so exit is called with no value argument.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit$com_ibm_itim_policy_IdentityPolicyAuthority$__TRC()
               .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
   }

   /**
    * All ten guards return the same static flag. Whichever traced method entered most recently, on
    * any thread, therefore decides whether an exit is logged.
    */
   public static final boolean ajc$if_3040() {
      return isLoggable;
   }

   public static final boolean ajc$if_3041() {
      return isLoggable;
   }

   public static final boolean ajc$if_3042() {
      return isLoggable;
   }

   public static final boolean ajc$if_3043() {
      return isLoggable;
   }

   public static final boolean ajc$if_3044() {
      return isLoggable;
   }

   public static final boolean ajc$if_3045() {
      return isLoggable;
   }

   public static final boolean ajc$if_3046() {
      return isLoggable;
   }

   public static final boolean ajc$if_3047() {
      return isLoggable;
   }

   public static final boolean ajc$if_3048() {
      return isLoggable;
   }

   public static final boolean ajc$if_3049() {
      return isLoggable;
   }

   /**
    * Assigned only by postClinit during static initialization. It stays null if that step threw.
    */
   public static IdentityPolicyAuthorityEntryExit ajc$perSingletonInstance;

   public IdentityPolicyAuthorityEntryExit() {
   }

   /**
    * Throws instead of returning null. The exception carries any Throwable saved during class
    * initialization as its cause.
    */
   public static IdentityPolicyAuthorityEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException(
                  "com_ibm_itim_policy_IdentityPolicyAuthorityEntryExit", initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * Lets callers test whether the singleton exists without triggering the exception that aspectOf
    * throws.
    */
   public static boolean hasAspect() {
      if (ajc$perSingletonInstance != null) return true;
      return false;
   }

   private static void postClinit() {
      ajc$perSingletonInstance = new IdentityPolicyAuthorityEntryExit();

   }

   /**
    * Stays null when the singleton was created normally.
    */
   private static Throwable initFailureCause;
}
