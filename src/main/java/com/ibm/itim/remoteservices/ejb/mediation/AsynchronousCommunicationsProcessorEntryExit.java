/*
 * Traces entry to, and normal return from, methods of AsynchronousCommunicationsProcessor at
 * DEBUG_MAX through a PDLogger kept in a static field of that class. The before method asks that
 * logger whether DEBUG_MAX is enabled, stores the answer in isLoggable and logs the entry with the
 * arguments. Each afterReturning method logs the exit, and the ajc$if methods report the stored
 * flag. Class initialization creates the single instance that aspectOf returns. Every advice
 * method calls the logger read through the get dispatcher directly, so ajc$interFieldInit or the
 * set dispatcher must store a logger before any advice runs.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AsynchronousCommunicationsProcessorEntryExit {
    /**
     * Static, so one value is shared by all threads and instances and holds the result of the most
     * recent level check; it is false until the before advice first runs.
     */
    private static boolean isLoggable = false;

    /**
     * Needs the full JoinPoint rather than its static part because getArgs returns the runtime
     * arguments of the intercepted call.
     */
    public void ajc$before$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The assignment inside the condition both records the level check and branches on it;
        // with DEBUG_MAX disabled, isLoggable becomes false and nothing is logged.
        if (isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().isLoggable(Level.DEBUG_MAX)) {

            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().entry(
                Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(),
                thisJoinPoint.getArgs()
            );
        }
    }

    /**
     * Only the static part is used because the declaring type and method name are fixed per join
     * point; unlike the before advice, this method logs without checking isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    /**
     * Same exit logging as the Object variant; each primitive return type from boolean through
     * byte has its own method, so the value arrives typed as that primitive.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName(),
            returnValue
        );
    }

    /**
     * Takes no return value and uses the exit form without a value argument, so only the declaring
     * type and method name are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC().exit(
            Level.DEBUG_MAX,
            sig.getDeclaringType().getName(),
            sig.getName()
        );
    }

    /**
     * All ten ajc$if methods, 2190 through 2199, return the same shared flag, so each reflects the
     * last check made by the before advice.
     */
    public static final boolean ajc$if_2190() {
        return isLoggable;
    }

    public static final boolean ajc$if_2191() {
        return isLoggable;
    }

    public static final boolean ajc$if_2192() {
        return isLoggable;
    }

    public static final boolean ajc$if_2193() {
        return isLoggable;
    }

    public static final boolean ajc$if_2194() {
        return isLoggable;
    }

    public static final boolean ajc$if_2195() {
        return isLoggable;
    }

    public static final boolean ajc$if_2196() {
        return isLoggable;
    }

    public static final boolean ajc$if_2197() {
        return isLoggable;
    }

    public static final boolean ajc$if_2198() {
        return isLoggable;
    }

    public static final boolean ajc$if_2199() {
        return isLoggable;
    }

    /**
     * If the static block failed, the NoAspectBoundException carries the Throwable it caught, so
     * callers see why the instance is missing.
     */
    public static AsynchronousCommunicationsProcessorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                "com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit",
                ajc$initFailureCause
             );
        }
        return ajc$perSingletonInstance;
    }

    /**
     * True only when ajc$postClinit completed inside the static block.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AsynchronousCommunicationsProcessorEntryExit();
    }

    static {
        // Catching Throwable keeps class initialization from failing; the failure is kept and
        // reported later by aspectOf instead.
        try {
            ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }

    public AsynchronousCommunicationsProcessorEntryExit() {
    }

    /**
     * Declared without an initializer, so the value written by the earlier static block is not
     * reset when static initialization reaches this line.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Public and non-final, so code outside this class can replace or clear the instance that
     * aspectOf and hasAspect check.
     */
    public static AsynchronousCommunicationsProcessorEntryExit ajc$perSingletonInstance;

    /**
     * Caches the resolved processor Class so the lookup by name in ajc$interFieldInit happens only
     * once.
     */
    static Class loadedClass;

    /**
     * Resolves the processor class on the first call and caches it, then on every call asks
     * JLogUtil for that class's trace logger and stores it through the set dispatcher.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC() {
        Class processorClass = loadedClass;
        if (processorClass == null) {
            try {
                processorClass = Class.forName("com.ibm.itim.remoteservices.ejb.mediation.AsynchronousCommunicationsProcessor");
            } catch (ClassNotFoundException classnotfoundexception) {
                // Turns the checked exception into an Error that keeps only the message, not the
                // original exception as cause.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            loadedClass = processorClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC(
            JLogUtil.getTraceLogger(processorClass)
        );
    }

    /**
     * Each advice method gets its logger here; if the field is still null, their calls on it throw
     * NullPointerException.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC() {
        return AsynchronousCommunicationsProcessor.ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$__TRC;
    }

    /**
     * Writes the static logger field on the processor class, replacing any logger already stored
     * there.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessor$__TRC(PDLogger aPDLogger) {
        AsynchronousCommunicationsProcessor.ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$__TRC = aPDLogger;
    }
}
