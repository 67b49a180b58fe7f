/*
 * Traces entry and exit of intercepted methods at Level.DEBUG_MAX through a singleton AspectJ
 * aspect. The static initializer creates the single instance. aspectOf hands that instance out, or
 * throws NoAspectBoundException carrying the stored cause if creation failed. The trace logger
 * lives in a static field on WriteOperation: the interFieldInit method fills it, and the get and
 * set dispatch methods read or replace it. The before method checks the logger level on each
 * entry, logs the arguments and stores the result in isLoggable, which every ajc$if_ method
 * returns; the afterReturning methods log the returned value, one method per return type.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class WriteOperationEntryExit {


    /**
     * Result of the DEBUG_MAX check made by the most recent entry call; it starts false, so every
     * ajc$if_ method returns false until the before method has run once.
     */
    private static boolean isLoggable = false;

    /**
     * Holds whatever the static initializer caught, so class loading still succeeds and aspectOf
     * can report the cause later.
     */
    static private Throwable initFailureCause;
    public static WriteOperationEntryExit ajc$perSingletonInstance;
    /**
     * Cache of the WriteOperation Class, filled on the first logger init call so later calls skip
     * Class.forName.
     */
    static Class writeOperationClass;
    static {
        try {
            isLoggable = false;
            initSingleton();
        }
        catch (Throwable ajc$initFailureCause) {
            initFailureCause = ajc$initFailureCause;
        }
    }
    
    public WriteOperationEntryExit() {
    }
    
    //Must be called prior to accessing the trace logger.
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC() {
    	// Reuses the cached Class when present; otherwise it resolves the class by name, caches
    	// it, and turns ClassNotFoundException into NoClassDefFoundError so the failure surfaces
    	// as an Error with the same message.
    	Class wrapperClass = writeOperationClass;
        if(wrapperClass == null){
	    	try {
				wrapperClass = Class.forName("com.ibm.itim.workflow.engine.WriteOperation");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
	    	writeOperationClass = wrapperClass;
        }
    	// Runs on every call, so calling again replaces the logger stored on WriteOperation with
    	// the one JLogUtil returns for that class.
    	WriteOperation.ajc$interField$com_ibm_itim_workflow_engine_WriteOperationEntryExit$__TRC = JLogUtil.getTraceLogger(wrapperClass);
    }

    /**
     * Reads the logger straight from WriteOperation's static field; every tracing method below
     * goes through this getter, so a logger passed to the setter below is used by all of them.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC(){
    	return WriteOperation.ajc$interField$com_ibm_itim_workflow_engine_WriteOperationEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC(PDLogger traceLogger){
    	WriteOperation.ajc$interField$com_ibm_itim_workflow_engine_WriteOperationEntryExit$__TRC = traceLogger;
    }

    public void ajc$before$com_ibm_itim_workflow_engine_WriteOperationEntryExit$1$cd102c33(JoinPoint jp) {
        // The level check is repeated on every entry and its result kept in the shared static
        // field, so the ajc$if_ methods see the answer from the latest entry rather than from
        // class load.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = jp.getSignature();
            // Logs the declaring type's name, the method name and the call arguments; when
            // DEBUG_MAX is off, getSignature and getArgs are never called.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                    jp.getArgs());
        }
    }

    /**
     * Exit trace for methods returning an object: the returned value is passed to exit unchanged,
     * with both names taken from the static join point part.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart jp) {
        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    /**
     * The boolean, char, double, float, long, int, short and byte variants below repeat this for
     * each primitive return type, passing the value to exit with its own type; none of them checks
     * isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart jp) {

        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart jp) {

        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart jp) {

        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$6$541d1137(float result, JoinPoint.StaticPart jp) {

        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$7$7da11117(long result, JoinPoint.StaticPart jp) {
        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$8$17eb3104(int result, JoinPoint.StaticPart jp) {
        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$9$f5841317(short result, JoinPoint.StaticPart jp) {
        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart jp) {
        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                result);

    }

    /**
     * Variant for methods with no return value: exit is called without a result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_WriteOperationEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {
        Signature sig = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_WriteOperationEntryExit$com_ibm_itim_workflow_engine_WriteOperation$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());

    }

    /**
     * Each of ajc$if_270 through ajc$if_279 returns the same shared isLoggable value, so all ten
     * give the same answer at any moment.
     */
    public static final boolean ajc$if_270() {
        return isLoggable;
    }

    public static final boolean ajc$if_271() {
        return isLoggable;
    }

    public static final boolean ajc$if_272() {
        return isLoggable;
    }

    public static final boolean ajc$if_273() {
        return isLoggable;
    }

    public static final boolean ajc$if_274() {
        return isLoggable;
    }

    public static final boolean ajc$if_275() {
        return isLoggable;
    }

    public static final boolean ajc$if_276() {
        return isLoggable;
    }

    public static final boolean ajc$if_277() {
        return isLoggable;
    }

    public static final boolean ajc$if_278() {
        return isLoggable;
    }

    public static final boolean ajc$if_279() {
        return isLoggable;
    }

    /**
     * Throws when the singleton is missing, which happens when the static initializer failed; the
     * exception then carries that stored cause.
     */
    public static WriteOperationEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_workflow_engine_WriteOperationEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists without throwing, unlike aspectOf.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }

    // Instantiate singleton
    private static void initSingleton() {
        ajc$perSingletonInstance = new WriteOperationEntryExit();
    }

}
