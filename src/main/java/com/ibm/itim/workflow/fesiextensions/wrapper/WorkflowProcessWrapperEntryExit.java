/*
 * Logs method entry and exit for WorkflowProcessWrapper at Level.DEBUG_MAX through a single
 * AspectJ aspect instance created when the class initialises. The init method looks up the process
 * wrapper class, gets its trace logger from JLogUtil and saves it in a static field on
 * WorkflowProcessWrapper, which the two dispatch methods read and write. Every advice method uses
 * that saved logger without a null check, so the init method has to run first. The before advice
 * stores the DEBUG_MAX check in the shared isLoggable flag, the numbered tests return it, and an
 * after-returning method for each return type logs the outcome.
 */
package com.ibm.itim.workflow.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class WorkflowProcessWrapperEntryExit {
    /**
     * One flag for all threads and all traced calls. Each before advice overwrites it, and it
     * reads false until the first before advice has run.
     */
    private static boolean isLoggable = false;
    /**
     * Holds whatever the static block caught while creating the instance. It stays null when
     * creation succeeded, and aspectOf uses it as the cause of its exception.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null only if creation in the static block threw. Both aspectOf and hasAspect decide
     * their answer from this field.
     */
    public static WorkflowProcessWrapperEntryExit ajc$perSingletonInstance;
    /**
     * Remembers the WorkflowProcessWrapper class after a successful lookup, so later init calls
     * skip Class.forName.
     */
    static Class wrapperClass;

    static {
        // Any Throwable from creating the instance is caught so that loading this class still
        // succeeds. The failure surfaces later through aspectOf.
        try {
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * Stores a trace logger for the process wrapper class through the set dispatch method. When
     * wrapperClass is still null, the class is first found by name and cached. Each call, cached
     * or not, asks JLogUtil again and overwrites the stored logger.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC() {
        Class targetClass = wrapperClass;
        if(targetClass == null) {
            try {
                targetClass = Class.forName("com.ibm.itim.workflow.fesiextensions.wrapper.WorkflowProcessWrapper");
            }
            catch(ClassNotFoundException e) {
                // A failed lookup leaves the cache empty and throws the unchecked
                // NoClassDefFoundError built from the original message, so callers need not handle
                // a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }

            wrapperClass = targetClass;
        }

        WorkflowProcessWrapperEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC(JLogUtil.getTraceLogger(targetClass));
    }

    /**
     * Reads the logger field on WorkflowProcessWrapper. This is the only way the advice methods
     * reach the logger.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC() {
        return WorkflowProcessWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$__TRC;
    }

    /**
     * Overwrites the shared logger field. Any value stored here is used by the next advice call,
     * and a null value makes that call throw NullPointerException.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC(PDLogger logger) {
        WorkflowProcessWrapper.ajc$interField$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$__TRC = logger;
    }

    /**
     * Runs ahead of each traced method. It refreshes isLoggable on every call, so a level change
     * takes effect at the next entry. When the flag is true, it logs the declaring type's name,
     * the method name and the arguments. For example, a method called with no arguments logs an
     * empty array.
     */
    public void ajc$before$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        WorkflowProcessWrapperEntryExit.isLoggable = WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().isLoggable(Level.DEBUG_MAX);
        if(WorkflowProcessWrapperEntryExit.isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Records the exit of a method that returns an object, passing the returned value along with
     * the type and method names. It logs without consulting isLoggable.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    /**
     * Writes the same exit record as the object variant, here for a boolean result. The methods
     * from char through byte do the same for the other primitive return types, one method each.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    /**
     * Records the exit of a method with no return value, so only the type name and method name are
     * logged.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        WorkflowProcessWrapperEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit$com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * This test and the next nine all return the current isLoggable value. That value comes from
     * whichever before advice ran most recently, on any thread. None of the after-returning
     * methods reads the flag directly.
     */
    public static final boolean ajc$if_510() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_511() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_512() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_513() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_514() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_515() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_516() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_517() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_518() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    public static final boolean ajc$if_519() {
        return WorkflowProcessWrapperEntryExit.isLoggable;
    }

    /**
     * Returns the instance, or throws NoAspectBoundException naming this aspect and chaining the
     * saved initialisation failure when no instance exists.
     */
    public static WorkflowProcessWrapperEntryExit aspectOf() {
        if(WorkflowProcessWrapperEntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_fesiextensions_wrapper_WorkflowProcessWrapperEntryExit", WorkflowProcessWrapperEntryExit.initFailureCause);
        }

        return WorkflowProcessWrapperEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Returns true exactly when aspectOf would return normally rather than throw.
     */
    public static boolean hasAspect() {
        if(WorkflowProcessWrapperEntryExit.ajc$perSingletonInstance != null) {
            return true;
        }

        return false;
    }

    /**
     * Only the static block calls this, so the instance is in place before any static method of
     * the class can run, unless construction threw.
     */
    private static void postClinit() {
        WorkflowProcessWrapperEntryExit.ajc$perSingletonInstance = new WorkflowProcessWrapperEntryExit();
    }
}
