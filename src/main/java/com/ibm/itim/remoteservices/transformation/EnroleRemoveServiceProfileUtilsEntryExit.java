/*
 * Traces entry to and normal return from methods of EnroleRemoveServiceProfileUtils through a
 * PDLogger kept in a static field of that class, always at Level.DEBUG_MAX. The before advice asks
 * the logger whether that level is enabled, stores the answer in the shared static isLoggable and,
 * if enabled, logs the class name, method name and arguments. Ten after-returning advices log the
 * result: one for Object, one for each of eight primitive types, and one for void. The ajc$if
 * methods hand the flag to those exits. One instance is made in the static initializer and
 * returned by aspectOf, and the logger is installed by the interFieldInit method.
 */
package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Woven entry/exit tracing aspect for EnroleRemoveServiceProfileUtils.
 */
public class EnroleRemoveServiceProfileUtilsEntryExit {
    /**
     * One value for all calls and threads: each entry check overwrites it, and the exit guards
     * read whatever was stored last.
     */
    private static boolean isLoggable;

    /**
     * Used by ajc$postClinit to build the single instance.
     */
    public EnroleRemoveServiceProfileUtilsEntryExit() {
    }

    // Logs method entry and remembers whether the exit advices should trace
    public void ajc$before$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
        // The level check is repeated on every entry, so a level change on the logger takes effect
        // at the next traced call, and the result is kept for the exit guards.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The full JoinPoint is needed here because arguments come from getArgs, while the
            // exit advices need only the static signature.
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), 
		thisJoinPoint.getArgs());
        }
    }

    /**
     * Variant for reference-typed results; ret is whatever the method returned, possibly null.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$2$c29bdfb4(Object ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    /**
     * The primitive variants from here on differ only in the type of ret, so each primitive return
     * type has its own match.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$3$8e3a0ceb(boolean ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$4$d4b5197d(char ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$5$72ba8b62(double ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$6$541d1137(float ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$7$7da11117(long ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$8$17eb3104(int ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$9$f5841317(short ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$10$e3c940b(byte ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }

    /**
     * Variant for methods without a result: it calls the exit overload that takes no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // Guards for the exit advices: trace only when entry was traced
    public static final boolean ajc$if_2250() {
        // All ten guards return the same static flag, so at any moment they give the same answer.
        return isLoggable;
    }

    public static final boolean ajc$if_2251() {
        return isLoggable;
    }

    public static final boolean ajc$if_2252() {
        return isLoggable;
    }

    public static final boolean ajc$if_2253() {
        return isLoggable;
    }

    public static final boolean ajc$if_2254() {
        return isLoggable;
    }

    public static final boolean ajc$if_2255() {
        return isLoggable;
    }

    public static final boolean ajc$if_2256() {
        return isLoggable;
    }

    public static final boolean ajc$if_2257() {
        return isLoggable;
    }

    public static final boolean ajc$if_2258() {
        return isLoggable;
    }

    public static final boolean ajc$if_2259() {
        return isLoggable;
    }

    /**
     * Holds a Throwable caught in the static initializer so that aspectOf can report it later as
     * the cause.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * Set once by ajc$postClinit; it stays null if that step threw.
     */
    public static EnroleRemoveServiceProfileUtilsEntryExit ajc$perSingletonInstance;

    public static EnroleRemoveServiceProfileUtilsEntryExit aspectOf() {
        // A null instance means the static initializer failed, and the stored cause goes into the
        // exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // True exactly when the instance exists; unlike aspectOf it never throws.
        if (ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }

    private static void ajc$postClinit() {
        // Runs from the static initializer, after isLoggable has been set to false.
        ajc$perSingletonInstance = new EnroleRemoveServiceProfileUtilsEntryExit();
    }

    /**
     * Cached Class object for the traced class, filled on the first initialization call and reused
     * afterwards.
     */
    static java.lang.Class targetClass;

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC() {
        // Every advice reads the logger through this accessor, so they all share the one field on
        // the traced class.
        return EnroleRemoveServiceProfileUtils.ajc$interField$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC(PDLogger newValue) {
        // The only writer of that field here, called from interFieldInit.
        EnroleRemoveServiceProfileUtils.ajc$interField$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$__TRC = newValue;
    }

    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC() {
        // The class is looked up by name only once; later calls skip straight to installing the
        // logger.
        if (targetClass == null) {
            try {
                targetClass = java.lang.Class.forName("com.ibm.itim.remoteservices.transformation.EnroleRemoveServiceProfileUtils");
            } catch (java.lang.ClassNotFoundException ex) {
                // ClassNotFoundException is checked, so it is rethrown as an unchecked
                // NoClassDefFoundError that carries only the message.
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }
        }
        // Each call asks JLogUtil again for the target class's trace logger and replaces the
        // stored one.
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtilsEntryExit$com_ibm_itim_remoteservices_transformation_EnroleRemoveServiceProfileUtils$__TRC(JLogUtil.getTraceLogger(targetClass));
    }

    static {
        try {
            // Starting false keeps the exit guards silent until an entry check has run.
            isLoggable = false;
            ajc$postClinit();
        } catch(java.lang.Throwable throwable) {
            // The failure is stored rather than thrown, so class initialization still completes,
            // and aspectOf later throws NoAspectBoundException with this cause.
            ajc$initFailureCause = throwable;
        }
    }
}
