/*
 * Traces entry to and exit from LdapRootDSE methods at DEBUG_MAX, through a singleton instance
 * that woven code reaches by calling its members by name. The static initializer creates that
 * singleton and keeps any failure for aspectOf to report. The trace logger is a field held on
 * LdapRootDSE, written and read only through the two dispatch methods. The before-advice stores
 * whether DEBUG_MAX is loggable in a shared static flag. The ajc$if methods return that flag, so
 * the exit advice that matches the return type runs only when the entry was traced.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit tracing for LdapRootDSE. The member names follow the AspectJ
 * conventions because woven code calls them by name.
 */
public class LdapRootDSEEntryExit {
   /**
    * Written only by the before-advice and read by every ajc$if method. It is one static for all
    * calls, so each new entry check replaces the previous answer.
    */
   private static boolean isLoggable;
   /**
    * Stays null unless the static block fails; aspectOf passes it on as the cause.
    */
   private static Throwable initFailureCause;

   /**
    * Kept apart from the static block so that a failure while constructing the singleton reaches
    * the block's catch.
    */
   private static void postClinit() {
      ajc$perSingletonInstance = new LdapRootDSEEntryExit();
   }

   static {
      try {
         // Starting false makes every exit test fail until a before-advice call has checked the
         // logger.
         isLoggable = false;
         postClinit();
      } catch (Throwable cause) {
         // The singleton stays null here, so hasAspect returns false and aspectOf throws with this
         // cause attached.
         initFailureCause = cause;
      }

   }

   /**
    * Cache for the LdapRootDSE Class object; null until the first field-initializer call fills it.
    */
   static Class ldapRootDSEClass;

   /**
    * Initializes the logger field on LdapRootDSE with a trace logger for that class, looking the
    * class up by name only the first time.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC() {
      Class rootDseClass = ldapRootDSEClass;
      if (rootDseClass == null) {
         try {
            rootDseClass = Class.forName("com.ibm.itim.dataservices.ldap.LdapRootDSE");
         } catch (ClassNotFoundException e) {
            // NoClassDefFoundError is unchecked, so a missing class surfaces without the method
            // declaring a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
         }

         ldapRootDSEClass = rootDseClass;
      }

      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC(JLogUtil.getTraceLogger(rootDseClass));
   }

   /**
    * Every advice method reads the logger through this getter, so it must not run before the field
    * initializer has set the field.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC() {
      return LdapRootDSE.ajc$interField$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC(PDLogger logger) {
      LdapRootDSE.ajc$interField$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$__TRC = logger;
   }

   /**
    * Checks the level first and records it for the exit tests. It then logs the declaring type
    * name, method name and call arguments.
    */
   public void ajc$before$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$1$cd102c33(JoinPoint joinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         Signature signature = joinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
      }
   }

   /**
    * Exit advice for methods that return an object; the returned value is logged with the type and
    * method names taken from the static join point.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   /**
    * This and the following variants up to the byte one repeat the Object form, each taking a
    * result of a different primitive type.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$6$541d1137(float result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$7$7da11117(long result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$8$17eb3104(int result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$9$f5841317(short result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
   }

   /**
    * Variant without a result value, for methods that return nothing; only the type and method
    * names are logged.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
      Signature signature = staticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit$com_ibm_itim_dataservices_ldap_LdapRootDSE$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
   }

   // Runtime tests of the pointcut conditions: exit is traced only when entry was
   public static final boolean ajc$if_1630() {
      // All ten tests return the same flag, so they depend only on the most recent before-advice
      // check and not on which method is returning.
      return isLoggable;
   }

   public static final boolean ajc$if_1631() {
      return isLoggable;
   }

   public static final boolean ajc$if_1632() {
      return isLoggable;
   }

   public static final boolean ajc$if_1633() {
      return isLoggable;
   }

   public static final boolean ajc$if_1634() {
      return isLoggable;
   }

   public static final boolean ajc$if_1635() {
      return isLoggable;
   }

   public static final boolean ajc$if_1636() {
      return isLoggable;
   }

   public static final boolean ajc$if_1637() {
      return isLoggable;
   }

   public static final boolean ajc$if_1638() {
      return isLoggable;
   }

   public static final boolean ajc$if_1639() {
      return isLoggable;
   }

   /**
    * Throws NoAspectBoundException instead of returning null when static initialization failed,
    * carrying the stored cause.
    */
   public static LdapRootDSEEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_LdapRootDSEEntryExit", initFailureCause);
      } else {
         return ajc$perSingletonInstance;
      }
   }

   /**
    * Gives a way to probe for the singleton without triggering the exception that aspectOf throws.
    */
   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }

   /**
    * Set only by postClinit during class initialization; null means initialization failed.
    */
   public static LdapRootDSEEntryExit ajc$perSingletonInstance;
}
