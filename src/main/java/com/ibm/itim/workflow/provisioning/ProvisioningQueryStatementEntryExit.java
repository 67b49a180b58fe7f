/*
 * Adds entry and exit tracing at Level.DEBUG_MAX to ProvisioningQueryStatement methods, writing
 * through a PDLogger that lives in a static field of that class. The static initializer creates
 * one instance, which aspectOf returns. The init method looks up ProvisioningQueryStatement once,
 * obtains its trace logger from JLogUtil, and stores it through the set dispatch. Every advice
 * reads the logger back through the get dispatch. The before advice refreshes the shared
 * isLoggable flag that the ajc$if accessors return, while the after-returning methods record the
 * result for Object, each primitive type and void.
 */
package com.ibm.itim.workflow.provisioning;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class ProvisioningQueryStatementEntryExit {

 /**
  * Single flag for every thread and every advised method. Each before advice replaces it, so after
  * an inner call the value an outer call left may already be gone.
  */
 private static boolean isLoggable;
 /**
  * Filled only when the static initializer throws; aspectOf uses it as the cause of its exception.
  */
 private static Throwable initFailureCause;

 /**
  * Must complete before the first advised call, because the advice dereferences the logger field
  * without a check. Calling it again fetches a fresh logger but skips the class lookup.
  */
 static public void ajc$interFieldInit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC() {

   Class receivingClass = targetClass;
   if (null == receivingClass) {
      try {
         // Lookup by name, performed only while targetClass is empty; the result is cached just
         // below.
         receivingClass = Class.forName("com.ibm.itim.workflow.provisioning.ProvisioningQueryStatement");
      }
      catch (java.lang.ClassNotFoundException e) {
         // A missing ProvisioningQueryStatement class surfaces as an unchecked linkage error with
         // the lookup's message.
         throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      targetClass = receivingClass;
   }

   ajc$interFieldSetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC ( JLogUtil.getTraceLogger(receivingClass));
 }
 static public PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC() {
   return ProvisioningQueryStatement.ajc$interField$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$__TRC;
 }

 static public void ajc$interFieldSetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC(PDLogger pLogger) {
   ProvisioningQueryStatement.ajc$interField$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$__TRC = pLogger;
 }
 /**
  * Holds the looked-up ProvisioningQueryStatement class across init calls. Writes are
  * unsynchronized, so concurrent first calls may each do the lookup.
  */
 @SuppressWarnings({"unused"})
 static Class targetClass;

  
        /**
         * The DEBUG_MAX check happens on every entry, so changing the logger level takes effect at
         * the next advised call. Only on a positive answer are the signature and arguments read
         * and the entry record written.
         */
        public void ajc$before$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$1$cd102c33 (JoinPoint pointcut) {
         isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().isLoggable(Level.DEBUG_MAX);
         if (isLoggable) {
              Signature signature = pointcut.getSignature();
              ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), pointcut.getArgs());
         }
    }
  
    /**
     * Writes the exit record with the object result, whatever the flag says. The next eight
     * methods repeat this for boolean, char, double, float, long, int, short and byte, each
     * passing its own parameter type to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$2$c29bdfb4 (Object returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$3$8e3a0ceb (boolean returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$4$d4b5197d (char returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$5$72ba8b62 (double returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$6$541d1137 (float returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$7$7da11117 (long returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$8$17eb3104 (int returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$9$f5841317 (short returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$10$e3c940b (byte returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    /**
     * Exit record for methods with a void result; no value is passed to the logger.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$11$96b80ff (JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit$com_ibm_itim_workflow_provisioning_ProvisioningQueryStatement$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
  
    /**
     * The ten ajc$if accessors all return the flag last set by the before advice. For example, if
     * entry found DEBUG_MAX enabled, they return true until the next entry resets the flag.
     */
    public static final boolean ajc$if_460(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_461(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_462(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_463(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_464(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_465(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_466(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_467(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_468(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_469(){
         return isLoggable;
    }
   /**
    * Throws NoAspectBoundException, with the initializer's failure as cause, when the instance was
    * never created; otherwise returns the one instance.
    */
   public static ProvisioningQueryStatementEntryExit aspectOf() {
      if(ajc$perSingletonInstance == null ) {
        throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_provisioning_ProvisioningQueryStatementEntryExit",initFailureCause);
      }
      return ajc$perSingletonInstance;
    }
    /**
     * Safe-to-call check for the instance; it never throws, unlike aspectOf.
     */
    public static boolean hasAspect() {
       if(ajc$perSingletonInstance != null) { 
          return true;
       }
       return false;
    }
    /**
     * Assigned once, in postClinit, while the class initializes.
     */
    public static ProvisioningQueryStatementEntryExit ajc$perSingletonInstance;
  
    static {
       // Any Throwable from construction is caught and kept, so loading this class still succeeds
       // and the failure shows up later through aspectOf.
       try {
          // Ensures the accessors report false until the first before advice has queried the
          // logger.
          isLoggable = false;
          postClinit();
      }
       catch (Throwable t){
            initFailureCause = t;
      }
    }
  
    private static void  postClinit() {
   		ajc$perSingletonInstance = new ProvisioningQueryStatementEntryExit();
     }
  


}
