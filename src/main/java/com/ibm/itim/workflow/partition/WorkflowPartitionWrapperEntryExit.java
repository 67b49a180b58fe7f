/*
 * Traces entry and exit of WorkflowPartitionWrapper methods at Level.DEBUG_MAX through a PDLogger
 * kept in a static field of that class. A single instance is built during class initialization and
 * handed out by aspectOf. The init method resolves the wrapped class once and stores JLogUtil's
 * trace logger for it in that field, which is read and written only through the two dispatch
 * methods. The before advice records in the shared isLoggable flag whether DEBUG_MAX is enabled,
 * and logs the arguments. The after-returning methods log the result, one for each primitive type
 * plus Object and void, and the ajc$if accessors report the flag.
 */
package com.ibm.itim.workflow.partition;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class WorkflowPartitionWrapperEntryExit {

 /**
  * Set by every call of the before advice and read by the ajc$if accessors. Being static, it is
  * shared by all threads and all advised methods, so a nested or concurrent entry overwrites the
  * value an outer call stored.
  */
 private static boolean isLoggable;
 /**
  * Keeps whatever the static initializer caught, so aspectOf can pass it on as the cause when no
  * instance exists.
  */
 private static Throwable initFailureCause;

 /**
  * Fills the logger field on WorkflowPartitionWrapper. It must run before any advice, because the
  * get dispatch returns the field as it is and the advice calls isLoggable, entry or exit on it.
  */
 static public void ajc$interFieldInit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC() {

   // Reuses the cached class, so Class.forName runs only while targetClass is still null.
   Class receivingClass = targetClass;
   if (null == receivingClass) {
      try {
         receivingClass = Class.forName("com.ibm.itim.workflow.partition.WorkflowPartitionWrapper");
      }
      catch (java.lang.ClassNotFoundException e) {
         // Turns the checked lookup failure into a linkage error that carries only the original
         // message.
         throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
      targetClass = receivingClass;
   }

   ajc$interFieldSetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC ( JLogUtil.getTraceLogger(receivingClass));
 }
 static public PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC() {
   return WorkflowPartitionWrapper.ajc$interField$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$__TRC;
 }

 static public void ajc$interFieldSetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC(PDLogger pLogger) {
   WorkflowPartitionWrapper.ajc$interField$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$__TRC = pLogger;
 }
 /**
  * Cache of the resolved WorkflowPartitionWrapper class, filled on the first init call. There is
  * no locking, so two threads may both resolve it, and each stores the class it found.
  */
 @SuppressWarnings({"unused"})
 static Class targetClass;

  
        /**
         * Asks the logger whether DEBUG_MAX is enabled and keeps the answer in isLoggable. Only
         * when it is enabled does it build the entry record from the declaring type name, the
         * method name and the argument array. For example, with DEBUG_MAX off the flag becomes
         * false and getArgs is never called.
         */
        public void ajc$before$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$1$cd102c33 (JoinPoint pointcut) {
         isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().isLoggable(Level.DEBUG_MAX);
         if (isLoggable) {
              Signature signature = pointcut.getSignature();
              ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), pointcut.getArgs());
         }
    }
  
    /**
     * Logs the exit of a method that returns an object, passing the returned reference even when
     * it is null, and makes no level check of its own. The next eight methods do the same for
     * boolean, char, double, float, long, int, short and byte results.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$2$c29bdfb4 (Object returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$3$8e3a0ceb (boolean returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$4$d4b5197d (char returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$5$72ba8b62 (double returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$6$541d1137 (float returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$7$7da11117 (long returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$8$17eb3104 (int returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$9$f5841317 (short returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$10$e3c940b (byte returnValue,JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
  
    /**
     * Exit record for methods that return nothing, using the exit overload that takes no value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$11$96b80ff (JoinPoint.StaticPart pointcut) {
         Signature signature = pointcut.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit$com_ibm_itim_workflow_partition_WorkflowPartitionWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
  
    /**
     * Returns the flag stored by the latest before advice. All ten ajc$if accessors are identical,
     * so a caller can skip exit logging after entry found DEBUG_MAX off, without asking the logger
     * again.
     */
    public static final boolean ajc$if_570(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_571(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_572(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_573(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_574(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_575(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_576(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_577(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_578(){
         return isLoggable;
    }
  
    public static final boolean ajc$if_579(){
         return isLoggable;
    }
   /**
    * Hands out the single instance. It is null only if construction in the static initializer
    * threw, and then the exception carries that failure as its cause.
    */
   public static WorkflowPartitionWrapperEntryExit aspectOf() {
      if(ajc$perSingletonInstance == null ) {
        throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_partition_WorkflowPartitionWrapperEntryExit",initFailureCause);
      }
      return ajc$perSingletonInstance;
    }
    /**
     * Reports whether the instance exists, so a caller can avoid the exception aspectOf would
     * throw.
     */
    public static boolean hasAspect() {
       if(ajc$perSingletonInstance != null) { 
          return true;
       }
       return false;
    }
    public static WorkflowPartitionWrapperEntryExit ajc$perSingletonInstance;
  
    static {
       // Catching Throwable keeps class initialization from failing; the error is kept for
       // aspectOf to report instead.
       try {
          // Starts false, so the accessors report no tracing until a before advice has checked the
          // logger.
          isLoggable = false;
          postClinit();
      }
       catch (Throwable t){
            initFailureCause = t;
      }
    }
  
    private static void  postClinit() {
   		ajc$perSingletonInstance = new WorkflowPartitionWrapperEntryExit();
     }
  


}
