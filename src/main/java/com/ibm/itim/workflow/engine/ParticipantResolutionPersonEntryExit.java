/*
 * Traces entry to, and normal return from, ParticipantResolutionPerson methods at the DEBUG_MAX
 * level through one shared instance of this class, which aspectOf hands out. The trace logger sits
 * in a static field on ParticipantResolutionPerson, reached only through the get and set dispatch
 * methods and filled by the interFieldInit method. The before method asks the logger whether
 * tracing is on, keeps the answer in the static isLoggable flag and logs the arguments. The
 * ajc$if_ methods return that flag, and one afterReturning method per return type (Object, the
 * eight primitives and void) logs the exit. The afterReturning methods do not read the flag
 * themselves.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ParticipantResolutionPersonEntryExit {
    /**
     * Returns the instance built during static initialization. If that step failed the instance
     * stays null, and the call throws NoAspectBoundException with the stored failure as its cause,
     * so a caller learns why instead of getting null.
     */
    public static ParticipantResolutionPersonEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller check for the instance without risking the exception that aspectOf throws
     * after a failed static initialization.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * A single flag shared by all threads and all traced calls. It starts false, and each before
     * call overwrites it with the current logger state.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer caught, so aspectOf can report it later as the cause.
     * It stays null when initialization succeeds.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Null only if ajc$postClinit did not complete. The field is public and can be read directly,
     * but aspectOf is the path that checks it.
     */
    public static ParticipantResolutionPersonEntryExit ajc$perSingletonInstance;
    static {
        // Catching Throwable keeps a failure here from breaking class loading. The class still
        // loads, and the failure surfaces only when aspectOf is called.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }

    /**
     * Points the shared logger field at the trace logger for ParticipantResolutionPerson. It must
     * run before any before or afterReturning method, because those call the logger without
     * checking it for null.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC() {
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC(
                JLogUtil.getTraceLogger(ParticipantResolutionPerson.class));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC() {
        // Reads the static field directly, so every call sees the logger most recently stored
        // through the set dispatch.
        return ParticipantResolutionPerson.ajc$interField$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC(
            PDLogger logger) {
        // The field is static, so replacing the logger here changes tracing for every
        // ParticipantResolutionPerson method at once.
        ParticipantResolutionPerson.ajc$interField$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$__TRC = logger;
    }

    // Records whether tracing is enabled so the exit advice can be guarded by the ajc$if_ tests.
    public void ajc$before$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Queries the logger on every call instead of caching the answer once, so a change of
        // trace level takes effect with the next traced method.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().isLoggable(
                Level.DEBUG_MAX);
        if (isLoggable) {
            // The signature and argument array are fetched only when tracing is on, so disabled
            // tracing costs a single level check.
            Signature method = thisJoinPoint.getSignature();

            // Logs the declaring type's fully qualified name, the method name and the raw argument
            // array as received by the traced method.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().entry(
                    Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit for methods that return a reference. Only the static part of the join point is needed,
     * since exit uses the signature and not the arguments or target.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$2$c29bdfb4(
            Object returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    /**
     * The boolean, char, double, float, long, int, short and byte variants differ only in their
     * parameter type. Any change to the exit call has to be repeated in each of them and in the
     * Object and void versions.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$3$8e3a0ceb(
            boolean returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$4$d4b5197d(
            char returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$5$72ba8b62(
            double returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$6$541d1137(
            float returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$7$7da11117(
            long returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$8$17eb3104(
            int returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$9$f5841317(
            short returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$10$e3c940b(
            byte returnVal, StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName(), returnVal);
    }

    /**
     * Used for methods with no return value, so exit is called without a result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$11$96b80ff(
            StaticPart thisJoinPointStaticPart) {
        Signature method = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ParticipantResolutionPersonEntryExit$com_ibm_itim_workflow_engine_ParticipantResolutionPerson$__TRC().exit(
                Level.DEBUG_MAX, method.getDeclaringType().getName(), method.getName());
    }

    /**
     * Returns the flag left by the most recent before call on any thread. All ten of these methods
     * return that same value.
     */
    public static final boolean ajc$if_200() {
        return isLoggable;
    }

    public static final boolean ajc$if_201() {
        return isLoggable;
    }

    public static final boolean ajc$if_202() {
        return isLoggable;
    }

    public static final boolean ajc$if_203() {
        return isLoggable;
    }

    public static final boolean ajc$if_204() {
        return isLoggable;
    }

    public static final boolean ajc$if_205() {
        return isLoggable;
    }

    public static final boolean ajc$if_206() {
        return isLoggable;
    }

    public static final boolean ajc$if_207() {
        return isLoggable;
    }

    public static final boolean ajc$if_208() {
        return isLoggable;
    }

    public static final boolean ajc$if_209() {
        return isLoggable;
    }

    /**
     * Called only from the static initializer. Any exception from the constructor therefore lands
     * in ajc$initFailureCause instead of escaping.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ParticipantResolutionPersonEntryExit();
    }
}
