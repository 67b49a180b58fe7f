/*
 * Traces entry into and normal return from ObjectProfileEntity methods at DEBUG_MAX, through a
 * single instance built in the static initializer and fetched with aspectOf. A trace logger for
 * ObjectProfileEntity is looked up once and kept in a static field on that class, and every advice
 * method reads it back through the get dispatch method. The entry advice checks whether DEBUG_MAX
 * is enabled and stores the answer in the shared static isLoggable flag. The ajc$if_ methods
 * return that same flag, so exit tracing depends on what the most recent entry found. There is one
 * exit method for an Object result, one for each of the eight primitive result types, and one for
 * a void return.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit tracing for the methods of ObjectProfileEntity.
 */
public class ObjectProfileEntityEntryExit {

    /**
     * Caches the ObjectProfileEntity Class. It is filled on the first call to the field-init
     * method and stays null until then.
     */
    static Class entityClass;

    /**
     * Cause of a failure while creating the singleton instance, if any.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * The singleton aspect instance.
     */
    public static ObjectProfileEntityEntryExit ajc$perSingletonInstance;

    /**
     * Sets the trace logger of ObjectProfileEntity.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC() {

        // The entity class is resolved lazily and cached.
        Class c = entityClass;
        // Only the first call loads the class by name; later calls reuse the cached Class object.
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.ObjectProfileEntity");
            } catch (ClassNotFoundException e) {
                // A missing class is turned into an error rather than a checked exception, and
                // only the message of the original ClassNotFoundException is kept.
                throw new NoClassDefFoundError(e.getMessage());
            }
            entityClass = c;
        }

        // The logger must be stored before any advice runs. Until this point the get dispatch
        // method returns null, and the entry advice would then fail with a NullPointerException.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC(JLogUtil
                .getTraceLogger(c));
    }

    /**
     * Get inserted field from implementer
     *
     * @return trace logger instance for implementer
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC() {
        // Returns whatever the set dispatch method last stored, or null if the field-init method
        // has not run yet.
        return ObjectProfileEntity.
                ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$__TRC;
    }

    /**
     * Set inserted field from implementer
     *
     * @param TRC the logger value
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC(PDLogger TRC) {
        // The field is static, so this replaces the logger for the whole ObjectProfileEntity
        // class, not for one instance.
        ObjectProfileEntity.ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$__TRC = TRC;
    }

    /**
     * Whether DEBUG_MAX tracing was enabled at the last traced method entry.
     */
    private static boolean isLoggable;

    /**
     * Creates the singleton instance, remembering any failure.
     */
    static {
        // The flag starts false, so any ajc$if_ condition read before the first traced entry
        // reports tracing as off.
        isLoggable = false;
        try {
            // Any Throwable raised while building the instance is kept instead of escaping the
            // class initializer. The instance then stays null, and aspectOf reports the kept
            // cause.
            postClinit();
        } catch (Throwable t) {
            ajc$initFailureCause = t;
        }
    }

    /**
     * Logs the method entry with its arguments when DEBUG_MAX tracing is enabled.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

        // Checked on every entry and stored in one static flag shared by all traced methods and
        // threads. Each entry overwrites the value the exit conditions will read, so a nested
        // traced call also decides the outer call's exit tracing.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                isLoggable(Level.DEBUG_MAX);

        // The signature and argument array are fetched only when tracing is on. The full JoinPoint
        // is needed here because only it carries the call's arguments.
        if (isLoggable) {
            // log entry
            Signature signature = thisJoinPoint.
                    getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                    entry(Level.DEBUG_MAX, signature.
                            getDeclaringType().
                            getName(), signature.
                            getName(), thisJoinPoint.
                            getArgs());
        }
    }

    /**
     * Exit for methods returning an object reference. It logs without checking the level itself
     * and relies on the caller's ajc$if_ guard; it needs only the static part because the return
     * value arrives as its own parameter.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$2$c29bdfb4(
            Object returnValue,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), returnValue);
    }

    /**
     * Same as the object exit, but for a boolean result, which is passed to the logger's exit call
     * as it stands.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$3$8e3a0ceb(
            boolean ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    /**
     * The char, double, float, long, int, short and byte exits below follow the same pattern. Each
     * typed overload lets the advice accept that primitive result directly.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$4$d4b5197d(
            char ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$5$72ba8b62(
            double ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$6$541d1137(
            float ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$7$7da11117(
            long ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$8$17eb3104(
            int ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$9$f5841317(
            short ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$10$e3c940b(
            byte ret,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName(), ret);
    }

    /**
     * Exit for methods with no return value; the logger's exit call gets only the class and method
     * names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
        // log return
        Signature signature = thisJoinPointStaticPart.
                getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit$com_ibm_itim_dataservices_model_ObjectProfileEntity$__TRC().
                exit(Level.DEBUG_MAX, signature.
                        getDeclaringType().
                        getName(), signature.
                        getName());
    }

    // Conditions for the exit advice: true while tracing is enabled.
    public static final boolean ajc$if_1319() {
        // All ten conditions read the same shared flag, so at any moment they give the same
        // answer. They take no arguments, so none can tell which traced call set the flag.
        return isLoggable;
    }

    public static final boolean ajc$if_1318() {
        return isLoggable;
    }

    public static final boolean ajc$if_1317() {
        return isLoggable;
    }

    public static final boolean ajc$if_1316() {
        return isLoggable;
    }

    public static final boolean ajc$if_1315() {
        return isLoggable;
    }

    public static final boolean ajc$if_1314() {
        return isLoggable;
    }

    public static final boolean ajc$if_1313() {
        return isLoggable;
    }

    public static final boolean ajc$if_1312() {
        return isLoggable;
    }

    public static final boolean ajc$if_1311() {
        return isLoggable;
    }

    public static final boolean ajc$if_1310() {
        return isLoggable;
    }

    /**
     * Returns the singleton instance.
     *
     * @throws NoAspectBoundException if the instance could not be created
     */
    public static ObjectProfileEntityEntryExit aspectOf() {
        // A null instance means construction in the static initializer failed. The stored cause,
        // which may be null, is attached to the thrown exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_ObjectProfileEntityEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Tells whether the singleton instance exists.
     */
    public static boolean hasAspect() {
        // Unlike aspectOf, this never throws; it returns false when construction failed.
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        // Called only from the static initializer, so the instance is built once per class load.
        ajc$perSingletonInstance = new ObjectProfileEntityEntryExit();
    }
}
