/*
 * Traces entry to and exit from EnRolePlatformContext methods at DEBUG_MAX through one shared
 * aspect instance, which the static initializer creates and aspectOf hands out. The trace logger
 * lives in a static field on EnRolePlatformContext and is reached through the get and set dispatch
 * methods. Every advice dereferences that logger, so the interFieldInit method has to store it
 * before any advice runs. The before advice records whether DEBUG_MAX is enabled in isLoggable and
 * logs the arguments. The ajc$if tests return that flag, so an after-returning advice, one per
 * return type, logs the result only when the latest entry check passed.
 */
package com.ibm.itim.remoteservices.provider.itim;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class EnRolePlatformContextEntryExit {
    /**
     * Holds the result of the most recent DEBUG_MAX check in the before advice. It is static, so
     * every thread and every traced call shares it, and it stays false until the first entry is
     * traced.
     */
    private static boolean isLoggable;
    /**
     * Keeps any Throwable thrown while the singleton is created, so aspectOf can pass it on as the
     * cause of NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    /**
     * The single aspect instance; it stays null if postClinit threw during class initialization.
     */
    public static EnRolePlatformContextEntryExit ajc$perSingletonInstance;

    /**
     * Caches the EnRolePlatformContext Class object so the init method runs Class.forName only
     * when this field is still null.
     */
    static Class class$0;

    static {
        // A failure in postClinit is caught and stored instead of failing class loading, which
        // leaves the instance null for aspectOf to report.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable thisAspectInstance) {
            initFailureCause = thisAspectInstance;
        }
    }

    /**
     * Resolves the EnRolePlatformContext class, loading it on first use and reusing the cached
     * value afterwards, then stores a trace logger for it in that class's logger field. A missing
     * class surfaces as NoClassDefFoundError.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC() {
        Class cls;
        Class cls3 = class$0;
        if (cls3 == null) {
            try {
                cls = Class.forName("com.ibm.itim.remoteservices.provider.itim.EnRolePlatformContext");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$0 = cls;
        } else {
            cls = class$0;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Reads the logger straight from the static field on EnRolePlatformContext; it returns null
     * until the init method has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC() {
        return EnRolePlatformContext.ajc$interField$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$__TRC;
    }

    /**
     * Replaces the logger that all entry and exit advice in this class reads.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC(PDLogger logger) {
        EnRolePlatformContext.ajc$interField$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$__TRC = logger;
    }

    /**
     * Re-reads the logger level on every entry and overwrites the shared flag. Only when DEBUG_MAX
     * is on are the declaring type name, method name and argument array read from the join point
     * and logged.
     */
    public void ajc$before$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the returned object, which may be null, under the same type and method names used on
     * entry.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), obj);
    }

    /**
     * This and the advices that follow repeat the Object case once per primitive return type, so
     * each result reaches the logger's exit call with its own type.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), result);
    }

    /**
     * Handles methods that return nothing by calling exit without a result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit$com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContext$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName());
    }

    // if() tests of the pointcuts: exit tracing runs only while the logger is enabled
    public static final boolean ajc$if_2160() {
        return isLoggable;
    }

    /**
     * Each of these tests reads the same static flag, so one traced call's entry check can decide
     * whether another call or thread logs its exit.
     */
    public static final boolean ajc$if_2161() {
        return isLoggable;
    }

    public static final boolean ajc$if_2162() {
        return isLoggable;
    }

    public static final boolean ajc$if_2163() {
        return isLoggable;
    }

    public static final boolean ajc$if_2164() {
        return isLoggable;
    }

    public static final boolean ajc$if_2165() {
        return isLoggable;
    }

    public static final boolean ajc$if_2166() {
        return isLoggable;
    }

    public static final boolean ajc$if_2167() {
        return isLoggable;
    }

    public static final boolean ajc$if_2168() {
        return isLoggable;
    }

    public static final boolean ajc$if_2169() {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException carrying initFailureCause when the static initializer did not
     * create the instance.
     */
    public static EnRolePlatformContextEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_itim_EnRolePlatformContextEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers check for the instance without triggering the exception aspectOf would throw.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Runs last in the static initializer, after isLoggable is set, so the instance exists only
     * once the flag is initialized.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new EnRolePlatformContextEntryExit();
    }
}
