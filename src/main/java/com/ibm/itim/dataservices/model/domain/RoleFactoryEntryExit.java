/*
 * Traces calls into RoleFactory at Level.DEBUG_MAX through a single aspect instance. The before
 * advice asks the RoleFactory trace logger whether DEBUG_MAX is enabled and stores the answer in
 * the shared static isLoggable. When it is enabled, that advice logs an entry with the declaring
 * type name, the method name and the arguments. The after-returning advice variants, one for
 * objects, one for each primitive return type and one for void, log the exit with the returned
 * value. The logger lives in a static field on RoleFactory and must be filled by the field-init
 * method before any advice runs, because the advice dereferences it without a null check.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Holds no per-instance state, so the one instance made in the static initializer serves every
 * advised call.
 */
public class RoleFactoryEntryExit {
   /**
    * Overwritten on every traced entry and shared by all threads and nested calls, so it reflects
    * only the most recent entry check, not necessarily the call now returning.
    */
   private static boolean isLoggable;


   /**
    * Stays null when the static initializer succeeds; otherwise it keeps the Throwable so aspectOf
    * can report why no instance exists.
    */
   private static Throwable initFailureCause;


   /**
    * Lazily filled cache of the RoleFactory Class object, so Class.forName runs only until one
    * lookup succeeds.
    */
   static Class roleFactoryClass;


   /**
    * This method initializes the trace logger of RoleFactory with the trace
    * logger for the RoleFactory class.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC() {
      // On the first call the class is loaded by name, and a ClassNotFoundException is rethrown as
      // NoClassDefFoundError with the same message; later calls reuse the cached Class.
      Class c = roleFactoryClass;
      if (c == null) {
         try {
            c = Class.forName("com.ibm.itim.dataservices.model.domain.RoleFactory");
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }
         roleFactoryClass = c;
      }
      // The logger is obtained for the RoleFactory class, so its trace output is attributed to
      // that class rather than to this aspect.
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC(JLogUtil.getTraceLogger(c));
   }


   /**
    * Return the logger used for tracing the join point.
    * 
    * @return PDLogger The PDLogger instance.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC() {
      // Returns whatever was last stored, which is null until the field-init method has run.
      return RoleFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$__TRC;
   }


   /**
    * Set the trace logger.
    * 
    * @param logger The PDLogger instance.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC(PDLogger logger) {
      // Writes the static field directly, so every RoleFactory call shares the same logger.
      RoleFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$__TRC = logger;
   }


   /**
    * This method is executed before each advised join point. It traces the
    * entering of a method at entry, which is controlled by the isLoggable
    * method call.
    * 
    * @param thisJoinPoint The current running join point.
    * 
    */
   public void ajc$before$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      // The level check runs on every entry and its result is saved before tracing, so the ajc$if_
      // methods can later return the same answer without querying the logger again.
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         // Compute signature
         Signature signature = thisJoinPoint.getSignature();
         // Trace thisJoinPoint
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
               .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
               signature.getName(), thisJoinPoint.getArgs());
      }
   }


   /**
    * This method is called when the execution of join point returns successfully.
    * It traces the exit of the method together with the returned value.
    * 
    * @param obj The current running join point returned object.
    * @param thisJoinPointStaticPart This instance of the join point being advised.
    * 
    */

   // Trace the exit of a method at return
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
      // The object-returning variant does not test isLoggable itself, and it passes the returned
      // object (possibly null) to exit.
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), obj);
   }

   /**
    * Each primitive variant repeats the object variant, differing only in the type of the returned
    * value handed to exit.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), b);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), c);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), d);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), f);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), l);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), i);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), s);
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName(), b);
   }

   /**
    * The void variant calls exit without a value, since there is no result to record.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit$com_ibm_itim_dataservices_model_domain_RoleFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
            signature.getName());
   }


   /**
    * Check if traceLogger was enabled for Level.DEBUG_MAX at the last traced
    * method entry.
    * 
    * @return boolean true if traceLogger is enabled for Level.DEBUG_MAX.
    */
   public static final boolean ajc$if_1090() {
      // All ten ajc$if_ methods return the same static flag, so each reflects the entry check made
      // most recently on any thread.
      return isLoggable;
   }

   public static final boolean ajc$if_1091() {
      return isLoggable;
   }

   public static final boolean ajc$if_1092() {
      return isLoggable;
   }

   public static final boolean ajc$if_1093() {
      return isLoggable;
   }

   public static final boolean ajc$if_1094() {
      return isLoggable;
   }

   public static final boolean ajc$if_1095() {
      return isLoggable;
   }

   public static final boolean ajc$if_1096() {
      return isLoggable;
   }

   public static final boolean ajc$if_1097() {
      return isLoggable;
   }

   public static final boolean ajc$if_1098() {
      return isLoggable;
   }

   public static final boolean ajc$if_1099() {
      return isLoggable;
   }

   /**
    * Throws NoAspectBoundException carrying the stored initializer failure when the static
    * initializer did not create the instance; otherwise returns that one instance.
    */
   public static RoleFactoryEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException(
               "com_ibm_itim_dataservices_model_domain_RoleFactoryEntryExit",
               initFailureCause);
      }
      return ajc$perSingletonInstance;
   }


   /**
    * Returns true exactly when the static initializer completed postClinit without throwing.
    */
   public static boolean hasAspect() {
      return (ajc$perSingletonInstance != null);
   }


   /**
    * Assigned once, in postClinit; it stays null if instance creation failed.
    */
   public static RoleFactoryEntryExit ajc$perSingletonInstance;

   static {
      try {
         // Any Throwable from setup is caught, so loading this class does not fail; the failure
         // surfaces later through aspectOf instead.
         isLoggable = false;
         postClinit();
      } catch (Throwable t) {
         initFailureCause = t;
      }
   }


   private static void postClinit() {
      // Creating the instance last means that a failure leaves ajc$perSingletonInstance null,
      // which hasAspect and aspectOf rely on.
      ajc$perSingletonInstance = new RoleFactoryEntryExit();
   }
}
