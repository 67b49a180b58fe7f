/*
 * Adds DEBUG_MAX entry and exit tracing to methods of AsyncTaskCompletion through a PDLogger kept
 * in a static field on that class. The init method obtains the logger from JLogUtil for the
 * looked-up class and stores it via the set dispatch; all advice reads it via the get dispatch, so
 * init must come first. Entry advice records whether DEBUG_MAX is enabled in the static isLoggable
 * flag, which the ajc$if_ guards then return. Return advice exists for Object results, for each of
 * the eight primitive results and for void. The one aspect instance is built in the static
 * initializer and returned by aspectOf.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AsyncTaskCompletionEntryExit {
    /**
     * Shared by every traced call: each entry overwrites it and every guard reads it. It starts
     * false.
     */
    private static boolean isLoggable;
    /**
     * Set only when the static block catches a failure; aspectOf reports it as the cause.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Null only when construction in the static block threw.
     */
    public static AsyncTaskCompletionEntryExit ajc$perSingletonInstance;
    /**
     * Filled after the first successful Class.forName so later init calls skip the lookup.
     */
    static Class targetClass; /* synthetic reflective cache */
    
    public AsyncTaskCompletionEntryExit() {
    }
    
    /**
     * Resolves AsyncTaskCompletion, from the cache or by name, then stores JLogUtil's trace logger
     * for it. ClassNotFoundException becomes NoClassDefFoundError keeping the message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC() {
        Class tracedClass = targetClass;
        if (tracedClass == null) {
            try {
                tracedClass = Class.forName("com.ibm.itim.workflowextensions.AsyncTaskCompletion");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            // A lookup that throws leaves the cache empty, so the next call retries.
            targetClass = tracedClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC(JLogUtil.getTraceLogger(tracedClass));
    }
    
    /**
     * No null check here or at any call site in this class, so the logger must have been stored by
     * the init method first.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC() {
        return AsyncTaskCompletion.ajc$interField$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$__TRC;
    }
    
    /**
     * Replaces any logger previously stored.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC(PDLogger value) {
        AsyncTaskCompletion.ajc$interField$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$__TRC = value;
    }
    
    /**
     * One isLoggable query per entry; the stored answer lets a later exit guard follow the same
     * decision. When DEBUG_MAX is off, nothing else is done and the argument array is never built.
     * With it on, a call run(5) declared on AsyncTaskCompletion logs
     * com.ibm.itim.workflowextensions.AsyncTaskCompletion, run and [5].
     */
    public void ajc$before$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        AsyncTaskCompletionEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().isLoggable(Level.DEBUG_MAX);
        if (AsyncTaskCompletionEntryExit.isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().entry(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Reference results, null included, are passed to exit as is; the flag is not consulted here
     * but in the guards.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$2$c29bdfb4(Object result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    /**
     * Differs from the Object variant only in the declared type of result.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$3$8e3a0ceb(boolean result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$4$d4b5197d(char result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$5$72ba8b62(double result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$6$541d1137(float result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$7$7da11117(long result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    /**
     * Example: a traced method returning the int 7 logs exit with the class name, method name and
     * 7.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$8$17eb3104(int result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$9$f5841317(short result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$10$e3c940b(byte result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    /**
     * Void methods have no result, so exit receives just the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$11$96b80ff(JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName());
    }
    
    /**
     * Each of the ten guards returns the same flag, false until an entry has been traced.
     */
    public static final boolean ajc$if_1810() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1811() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1812() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1813() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1814() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1815() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1816() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1817() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1818() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1819() {
        return AsyncTaskCompletionEntryExit.isLoggable;
    }
    
    /**
     * Throws NoAspectBoundException, carrying the static block's failure as cause, if no instance
     * exists; otherwise the single instance.
     */
    public static AsyncTaskCompletionEntryExit aspectOf() {
        if (com.ibm.itim.workflowextensions.AsyncTaskCompletionEntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflowextensions_AsyncTaskCompletionEntryExit",ajc$initFailureCause);
        }
        return com.ibm.itim.workflowextensions.AsyncTaskCompletionEntryExit.ajc$perSingletonInstance;
    }
    
    /**
     * Never throws; false only when the static block failed to create the instance.
     */
    public static boolean hasAspect() {
        if ((AsyncTaskCompletionEntryExit.ajc$perSingletonInstance != null)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Runs inside the static block's try, so a constructor failure is kept rather than thrown.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AsyncTaskCompletionEntryExit();
    }
    
    static {
        // Catches any Throwable so class loading succeeds; the cause is reported later by
        // aspectOf.
        try {
            isLoggable = false;
            ajc$postClinit();
        }
        catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }
}
