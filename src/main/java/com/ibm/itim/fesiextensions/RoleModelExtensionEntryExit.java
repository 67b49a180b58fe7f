/*
 * Writes entry and exit trace records at Level.DEBUG_MAX through a PDLogger kept in a static field
 * of RoleModelExtension; the ajc$interFieldInit method fills that field, and the get and set
 * dispatch methods read and write it. The before advice asks the logger whether DEBUG_MAX is
 * enabled, stores the answer in the shared static isLoggable flag and, when enabled, logs the
 * declaring class name, method name and arguments. Each after-returning method handles one result
 * kind (Object, a primitive, or no result) and passes the result to exit. The logger field must be
 * set before any advice runs, because every advice reads it through the get dispatcher.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * This aspect is responsible for automatically making entry
 * and exit trace statements
 */
public class RoleModelExtensionEntryExit extends Object {

    /**
     * Shared by all threads and join points: each run of the before advice overwrites it, and the
     * ajc$if methods read back whatever was written last.
     */
    private static boolean isLoggable = false;
    /**
     * Holds whatever postClinit threw, so that aspectOf can report it as the cause instead of
     * class initialization failing.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null when postClinit failed; hasAspect and aspectOf test exactly this.
     */
    public static RoleModelExtensionEntryExit ajc$perSingletonInstance;
    /**
     * Loaded at most once by the interFieldInit method, and reused on later calls.
     */
    static Class ajc$class_RoleModelExtensionEntryExit = null;

    static {
        try {
            isLoggable = false;
            // Kept inside the try so that a failure while creating the instance is recorded rather
            // than thrown out of the static initializer.
            postClinit();
        } catch (Throwable throwable) {
            // Catching Throwable also covers Errors. The class still loads, and aspectOf later
            // throws NoAspectBoundException with this cause.
            initFailureCause = throwable;
        }
    }

    /**
     * Resolves RoleModelExtension by name and stores a trace logger obtained for that class, not
     * for this aspect class, into its static field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC() {
        if (ajc$class_RoleModelExtensionEntryExit == null) {
            try {
                ajc$class_RoleModelExtensionEntryExit = Class.forName("com.ibm.itim.fesiextensions.RoleModelExtension");
            } catch (ClassNotFoundException classnotfoundexception) {
                // Rethrown as an Error because this method declares no checked exceptions; the
                // original message is kept.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        }
        ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC(JLogUtil.getTraceLogger(ajc$class_RoleModelExtensionEntryExit));
    }

    /**
     * Every advice reaches the logger only through this method, so if the field were still null,
     * the advice would fail with a NullPointerException.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC() {
        return RoleModelExtension.ajc$interField$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$__TRC;
    }

    /**
     * Replaces the logger for all later advice calls; in this class, only the interFieldInit
     * method calls it.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC(com.ibm.log.PDLogger tracelogger) {
        RoleModelExtension.ajc$interField$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$__TRC = tracelogger;
    }

    /**
     * Runs before a traced call. With DEBUG_MAX disabled, the only effect is that isLoggable
     * becomes false, and no entry record is built.
     */
    public void ajc$before$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // getArgs needs the full JoinPoint. The exit advice takes only the static part, which
            // carries the signature but no arguments.
            ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().entry(Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit record for an Object result, which may be null. No level check is made here, so exit is
     * called every time this method runs.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$2$c29bdfb4(Object object, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                object);
    }

    /**
     * Boolean counterpart of the Object exit advice; the result is passed on unchanged.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$3$8e3a0ceb(boolean value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                value);
    }

    /**
     * This char variant and the double, float, long, int, short and byte variants below differ
     * from the boolean one only in the parameter type of the result.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                c);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                d);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                f);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$7$7da11117(long value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                value);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                i);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$9$f5841317(short value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                value);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$10$e3c940b(byte value, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                value);
    }

    /**
     * For a call with no result, exit receives only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit$com_ibm_itim_fesiextensions_RoleModelExtension$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName());
    }

    /**
     * Each of the ten ajc$if methods returns the flag last written by the before advice. For
     * example, after an entry where DEBUG_MAX was off, all ten return false until the before
     * advice runs again.
     */
    public static final boolean ajc$if_3160() {
        return isLoggable;
    }

    public static final boolean ajc$if_3161() {
        return isLoggable;
    }

    public static final boolean ajc$if_3162() {
        return isLoggable;
    }

    public static final boolean ajc$if_3163() {
        return isLoggable;
    }

    public static final boolean ajc$if_3164() {
        return isLoggable;
    }

    public static final boolean ajc$if_3165() {
        return isLoggable;
    }

    public static final boolean ajc$if_3166() {
        return isLoggable;
    }

    public static final boolean ajc$if_3167() {
        return isLoggable;
    }

    public static final boolean ajc$if_3168() {
        return isLoggable;
    }

    public static final boolean ajc$if_3169() {
        return isLoggable;
    }

    /**
     * Returns the single instance, or throws NoAspectBoundException carrying initFailureCause when
     * the static initializer could not create it.
     */
    public static com.ibm.itim.fesiextensions.RoleModelExtensionEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_fesiextensions_RoleModelExtensionEntryExit", initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    /**
     * True exactly when the static initializer created the instance, which lets a caller avoid the
     * exception from aspectOf.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called only from the static initializer, after isLoggable has been reset to false.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new RoleModelExtensionEntryExit();
    }
}
