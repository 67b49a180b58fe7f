/*
 * Traces entry to and return from DirectoryObjectSearch methods at DEBUG_MAX through one PDLogger
 * held in a static field of DirectoryObjectSearch. The before method reads the logger's DEBUG_MAX
 * state into the shared isLoggable flag and, when it is set, logs the class name, method name and
 * arguments. The afterReturning methods log the return value, one per primitive type plus Object,
 * and one without a value for void returns. The init method must install the logger before any of
 * these methods runs, because each of them dereferences it. One instance is built in the static
 * initializer, and aspectOf hands it out.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DirectoryObjectSearchEntryExit {
   /**
    * The flag is written on every entry, before it is tested, so the entry log follows the
    * logger's current level rather than a value cached at class load. The flag is one static
    * shared by every call and thread, so a later entry overwrites it.
    */
   public void ajc$before$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
      DirectoryObjectSearchEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC()
            .isLoggable(Level.DEBUG_MAX);
      if (ajc$if_840()) {
         final Signature signature = thisJoinPoint.getSignature();
         final String className = signature.getDeclaringType().getName();
         final String methodName = signature.getName();
         // Arguments are passed as the array from getArgs, so the logger receives the actual
         // parameter values of the intercepted call.
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().entry(Level.DEBUG_MAX, className, methodName, thisJoinPoint.getArgs());
      }
   }
   /**
    * Uses only the static part of the join point: class and method names come from the signature,
    * and the returned object is logged as the exit value. This method does not test isLoggable
    * itself.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$2$c29bdfb4(final Object object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   /**
    * The same exit logging as the Object variant, with a boolean result. The sibling methods below
    * differ only in the primitive type of the result they receive.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$3$8e3a0ceb(final boolean object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$4$d4b5197d(final char object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$5$72ba8b62(final double object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$6$541d1137(final float object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$7$7da11117(final long object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$8$17eb3104(final int object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$9$f5841317(final short object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$10$e3c940b(final byte object, final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName, object);
   }
   /**
    * Handles methods that return nothing, so the exit call carries the names and no value.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
      final Signature signature = thisJoinPointStaticPart.getSignature();
      final String className = signature.getDeclaringType().getName();
      final String methodName = signature.getName();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC().exit(Level.DEBUG_MAX, className, methodName);
   }
   /**
    * Holds whatever postClinit threw during class initialisation, and is reported as the cause by
    * aspectOf.
    */
   private static Throwable initFailureCause;
   /**
    * Null only if creating the instance failed in the static block; hasAspect and aspectOf both
    * test this field.
    */
   public static DirectoryObjectSearchEntryExit ajc$perSingletonInstance;
   private static boolean isLoggable;
   /**
    * Filled on the first init call and reused afterwards, so Class.forName runs at most once
    * unless two threads race on the first call.
    */
   static Class directoryObjectSearchClass;
   
   /**
    * Loads DirectoryObjectSearch by name, obtains its trace logger from JLogUtil and stores it
    * through the set dispatch method. Until this runs, the get dispatch method returns whatever
    * the field on DirectoryObjectSearch holds, so the advice methods need this step to have run
    * first.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC() {
      Class class1 = DirectoryObjectSearchEntryExit.directoryObjectSearchClass;
      if (class1 == null) {
         try {
            class1 = (DirectoryObjectSearchEntryExit.directoryObjectSearchClass = Class.forName("com.ibm.itim.dataservices.model.DirectoryObjectSearch"));
         }
         catch (ClassNotFoundException classNotFoundException) {
            // A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message,
            // so a missing class surfaces as an Error rather than a checked exception.
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
         }
      }
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC(JLogUtil.getTraceLogger(class1));
   }
   
   /**
    * The logger lives on DirectoryObjectSearch, not on this class, so every advice method reads it
    * from there on each call.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC() {
      return DirectoryObjectSearch.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$__TRC;
   }
   
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectSearch$__TRC(final PDLogger pdLogger) {
      DirectoryObjectSearch.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit$__TRC = pdLogger;
   }
   
   /**
    * Each of these ajc$if methods returns the flag as last written by the before method, or false
    * if no entry has been traced yet.
    */
   public static final boolean ajc$if_840() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_841() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_842() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_843() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_844() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_845() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_846() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_847() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_848() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   public static final boolean ajc$if_849() {
      return DirectoryObjectSearchEntryExit.isLoggable;
   }
   
   /**
    * Throws NoAspectBoundException, carrying the captured initialisation cause, when the instance
    * was never created; otherwise it returns the same single instance every time.
    */
   public static DirectoryObjectSearchEntryExit aspectOf() {
      if (DirectoryObjectSearchEntryExit.ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_dataservices_model_DirectoryObjectSearchEntryExit", DirectoryObjectSearchEntryExit.initFailureCause);
      }
      return DirectoryObjectSearchEntryExit.ajc$perSingletonInstance;
   }
   
   public static boolean hasAspect() {
      return DirectoryObjectSearchEntryExit.ajc$perSingletonInstance != null;
   }
   
   private static void postClinit() {
      ajc$perSingletonInstance = new DirectoryObjectSearchEntryExit();
   }
   
   static {
      try {
         // The flag starts false, so the ajc$if methods report false until the first entry
         // refreshes it.
         DirectoryObjectSearchEntryExit.isLoggable = false;
         postClinit();
      } catch (Throwable ajc$initFailureCauseAction) {
         initFailureCause = ajc$initFailureCauseAction;
      }
   }
}
