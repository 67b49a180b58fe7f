/*
 * Traces entry to and normal return from methods of AsyncTaskCompletion46 at Level.DEBUG_MAX,
 * using a PDLogger held in a static field of that class. The interFieldInit method has to run
 * first: it resolves the class, gets its trace logger from JLogUtil and stores it through the set
 * dispatch, and every advice method reads it back through the get dispatch. The before advice
 * saves the logger's DEBUG_MAX state in the static isLoggable flag and logs entry only when it is
 * true. The ajc$if_ guards return that same flag. Ten after-returning methods log the exit: one
 * for Object, one for each of the eight primitive types and one for void.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AsyncTaskCompletion46EntryExit {
    /**
     * Written by each before-advice call and read by all ten guards, so it holds the level check
     * from the most recent traced entry; false until the first one.
     */
    private static boolean isLoggable;
    /**
     * Holds what the static block caught while creating the singleton; null on success, and handed
     * to NoAspectBoundException by aspectOf.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Created once in the static block; stays null only if that creation threw.
     */
    public static AsyncTaskCompletion46EntryExit ajc$perSingletonInstance;
    /**
     * Caches the AsyncTaskCompletion46 Class so Class.forName runs only until one lookup succeeds.
     */
    static Class targetClass; /* synthetic reflective cache */
    
    public AsyncTaskCompletion46EntryExit() {
    }
    
    /**
     * Reuses the cached class when present, otherwise looks it up by name; a missing class is
     * rethrown as NoClassDefFoundError with the lookup message, an unchecked Error.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC() {
        Class tracedClass = targetClass;
        if (tracedClass == null) {
            try {
                tracedClass = Class.forName("com.ibm.itim.workflowextensions.AsyncTaskCompletion46");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            // Cached only after a successful lookup, so a failed lookup is tried again on the next
            // call.
            targetClass = tracedClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC(JLogUtil.getTraceLogger(tracedClass));
    }
    
    /**
     * Every advice method here calls through this result without a null check, so the init method
     * must have stored a logger before any advice runs.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC() {
        return AsyncTaskCompletion46.ajc$interField$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$__TRC;
    }
    
    /**
     * Overwrites whatever logger the field held before.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC(PDLogger value) {
        AsyncTaskCompletion46.ajc$interField$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$__TRC = value;
    }
    
    /**
     * The logger is asked once per entry and the answer kept in isLoggable, so a guard checked at
     * exit sees the level from entry time; signature and arguments are fetched only when the level
     * is on. For a call m(3, "x") declared on AsyncTaskCompletion46 with DEBUG_MAX on, entry gets
     * com.ibm.itim.workflowextensions.AsyncTaskCompletion46, m and the array [3, "x"].
     */
    public void ajc$before$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        AsyncTaskCompletion46EntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().isLoggable(Level.DEBUG_MAX);
        if (AsyncTaskCompletion46EntryExit.isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().entry(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Logs the return of a reference result, which may be null, with the declaring type and method
     * name from the static join point; it makes no level check itself, that is left to the ajc$if_
     * guards.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$2$c29bdfb4(Object result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    /**
     * Same as the Object variant except for the declared type of result.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$3$8e3a0ceb(boolean result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$4$d4b5197d(char result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$5$72ba8b62(double result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$6$541d1137(float result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$7$7da11117(long result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    /**
     * A traced method returning the int 42 arrives here, and exit gets the class name, the method
     * name and 42.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$8$17eb3104(int result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$9$f5841317(short result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$10$e3c940b(byte result,JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),result);
    }
    
    /**
     * No result exists for a void method, so exit gets only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$11$96b80ff(JoinPoint.StaticPart tjp) {
        Signature sig = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit$com_ibm_itim_workflowextensions_AsyncTaskCompletion46$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName());
    }
    
    /**
     * All ten guards return the one shared flag, so at any moment they agree; before any entry is
     * traced they return false.
     */
    public static final boolean ajc$if_1840() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1841() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1842() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1843() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1844() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1845() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1846() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1847() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1848() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    public static final boolean ajc$if_1849() {
        return AsyncTaskCompletion46EntryExit.isLoggable;
    }
    
    /**
     * Throws NoAspectBoundException, with the initializer's failure as its cause, when the
     * singleton was never created; otherwise returns the same instance each time.
     */
    public static AsyncTaskCompletion46EntryExit aspectOf() {
        if (com.ibm.itim.workflowextensions.AsyncTaskCompletion46EntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflowextensions_AsyncTaskCompletion46EntryExit",ajc$initFailureCause);
        }
        return com.ibm.itim.workflowextensions.AsyncTaskCompletion46EntryExit.ajc$perSingletonInstance;
    }
    
    /**
     * Unlike aspectOf, this never throws; false means the static block failed to create the
     * instance.
     */
    public static boolean hasAspect() {
        if ((AsyncTaskCompletion46EntryExit.ajc$perSingletonInstance != null)) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Called inside the static block's try, so a failure in the constructor is recorded instead of
     * stopping class loading.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AsyncTaskCompletion46EntryExit();
    }
    
    static {
        // Any Throwable, Errors included, is caught so the class still loads; the failure surfaces
        // later through aspectOf.
        try {
            isLoggable = false;
            ajc$postClinit();
        }
        catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }
}
