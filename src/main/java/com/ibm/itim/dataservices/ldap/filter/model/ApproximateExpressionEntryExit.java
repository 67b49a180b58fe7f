/*
 * Traces entry to and return from methods of ApproximateExpression at the DEBUG_MAX level, through
 * a PDLogger kept in a static field of ApproximateExpression. The init method loads that class
 * once, then stores its trace logger through the set dispatch, and every advice method reads the
 * logger back through the get dispatch. The before advice saves whether DEBUG_MAX is loggable in
 * the shared static isLoggable, and the ajc$if_ methods return that flag, so exit logging follows
 * the latest entry check. A single instance is built in the static initializer and handed out by
 * aspectOf.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ApproximateExpressionEntryExit {
   /**
    * Written by the before advice and read by every ajc$if_ method; being static, it holds the
    * result of the latest entry check across all threads and calls, not a per-call value.
    */
   private static boolean isLoggable = false;
   
   /**
    * Filled lazily by the init method and reused afterwards, so the class is looked up by name at
    * most once while it stays non-null.
    */
   static Class approximateExpressionClass;
   /**
    * Stays null if constructing the instance in the static initializer threw; aspectOf and
    * hasAspect both test this.
    */
   public static ApproximateExpressionEntryExit ajc$perSingletonInstance;

   /**
    * Must run before any advice, since until then the logger field read by the get dispatch holds
    * no logger. A missing class is rethrown as NoClassDefFoundError with the same message.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC() {
	  Object loadedClass;
	  if(approximateExpressionClass == null) {
		  try {
			  loadedClass = Class.forName("com.ibm.itim.dataservices.ldap.filter.model.ApproximateExpression");
		  } catch(ClassNotFoundException classnotfoundexception) {
			  throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		  }
		  approximateExpressionClass = ((Class) (loadedClass));
	  }				
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC(JLogUtil.getTraceLogger(approximateExpressionClass));
   }

   /**
    * Reads the logger straight from the static field of ApproximateExpression, so every advice
    * method shares one logger for that class.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC() {
      return ApproximateExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC(PDLogger logger) {
	   ApproximateExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$__TRC = logger;
   }

   /**
    * Queries the logger once per advised call and stores the answer before logging, so the ajc$if_
    * checks that follow see the same decision. Entry is logged with the declaring type name,
    * method name and argument array only when DEBUG_MAX is enabled.
    */
   public void ajc$before$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$1$cd102c33(JoinPoint joinpoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().isLoggable(Level.DEBUG_MAX);
      if(isLoggable) {
         Signature signature = joinpoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinpoint.getArgs());
      }
   }

   /**
    * Exit advice for methods returning an object; it logs the result without checking isLoggable
    * itself, so any guard lies with the caller.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
   }

   /**
    * The primitive-result variants from here on box their value (here a boolean becomes a Boolean)
    * so the same exit call that takes an Object can log it; they differ only in the boxed type.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Boolean.valueOf(flag));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Character.valueOf(c));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Double.valueOf(d));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), new Float(f));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Long.valueOf(l));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Integer.valueOf(i));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$9$f5841317(short value, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Short.valueOf(value));
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$10$e3c940b(byte value, JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), Byte.valueOf(value));
   }

   /**
    * Exit advice for methods with no result, logged with only the type and method names.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart) {
      Signature signature = staticpart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpression$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
   }

   /**
    * All ten ajc$if_ methods return the same flag, so each guard reflects the most recent entry
    * check, whichever method made it.
    */
   public static final boolean ajc$if_1510() {
      return isLoggable;
   }

   public static final boolean ajc$if_1511() {
      return isLoggable;
   }

   public static final boolean ajc$if_1512() {
      return isLoggable;
   }

   public static final boolean ajc$if_1513() {
      return isLoggable;
   }

   public static final boolean ajc$if_1514() {
      return isLoggable;
   }

   public static final boolean ajc$if_1515() {
      return isLoggable;
   }

   public static final boolean ajc$if_1516() {
      return isLoggable;
   }

   public static final boolean ajc$if_1517() {
      return isLoggable;
   }

   public static final boolean ajc$if_1518() {
      return isLoggable;
   }

   public static final boolean ajc$if_1519() {
      return isLoggable;
   }
   
   /**
    * Throws NoAspectBoundException carrying the failure recorded during static initialization when
    * no instance exists; otherwise always returns the one shared instance.
    */
   public static ApproximateExpressionEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_model_ApproximateExpressionEntryExit", ajc$initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * Lets callers test for the instance without triggering the exception that aspectOf throws.
    */
   public static boolean hasAspect() {
      if (ajc$perSingletonInstance == null) {
         return false;
      }
      else {
         return true;
      }
   }

   private static void ajc$postClinit() {
      ajc$perSingletonInstance = new ApproximateExpressionEntryExit();
   }

   /**
    * This initializer sits before the static block in the text, so it runs first; if it were moved
    * below the block, the null assignment would erase any failure the block recorded.
    */
   private static Throwable ajc$initFailureCause = null;

   static {
      // Catching Throwable keeps class initialization from failing; a construction failure is kept
      // and only surfaces later, when aspectOf is called.
      try {
         ajc$postClinit();
      }
      catch (Throwable ex)  {
         ajc$initFailureCause = ex;
      }
      // Starts the flag false, so the ajc$if_ guards report no logging until the first entry check
      // has run.
      isLoggable = false;
   }
}
