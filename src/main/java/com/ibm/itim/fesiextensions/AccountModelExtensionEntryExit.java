/*
 * Traces entry to and normal return from AccountModelExtension methods at DEBUG_MAX, through a
 * PDLogger kept in a static field on AccountModelExtension. ajc$interFieldInit builds that logger,
 * and the get and set dispatch methods are the only paths this class uses to reach the field. The
 * before advice records in isLoggable whether DEBUG_MAX is enabled and logs the class name, method
 * name and arguments. The ajc$if_ methods return that flag. Each after-returning advice logs an
 * exit with a return value of one type, or with no value. The static initializer creates the
 * singleton that aspectOf and hasAspect report on.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Woven tracing aspect; member names follow the AspectJ weaver's naming
 * because woven code refers to them by name.
 */
public class AccountModelExtensionEntryExit {
    /**
     * Shared by every traced call on every thread, and overwritten by each before advice; it
     * starts false and keeps the value from the most recent entry.
     */
    private static boolean isLoggable;
    /**
     * Whatever the static initializer threw, kept so that aspectOf can pass it on as the cause
     * instead of losing it.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null when postClinit did not finish; aspectOf and hasAspect both test it.
     */
    public static AccountModelExtensionEntryExit ajc$perSingletonInstance;
    /**
     * Filled on the first ajc$interFieldInit call and reused afterwards, so the reflective lookup
     * runs only while this is null.
     */
    static Class accountModelExtensionClass;

    static {
        // Any Throwable, Errors included, is caught so that loading this class never fails; a
        // failure shows up later from aspectOf instead.
        try {
            {
                AccountModelExtensionEntryExit.isLoggable = false;
            }
            // Runs inside the try, so an exception thrown while creating the singleton lands in
            // initFailureCause.
            postClinit();
        } catch (Throwable failure) {
            AccountModelExtensionEntryExit.initFailureCause = failure;
        }
    }

    /**
     * Resolves AccountModelExtension by name, builds a trace logger for it through JLogUtil and
     * stores that logger in AccountModelExtension's field. The advice below reads the field, so
     * this has to run before any of it.
     */
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC() {
        Class clazz = AccountModelExtensionEntryExit.accountModelExtensionClass;
        if (clazz == null) {
            try {
                clazz = Class
                    .forName("com.ibm.itim.fesiextensions.AccountModelExtension");
            }
            catch (ClassNotFoundException classNotFoundException) {
                // A missing class becomes an Error that carries only the lookup message, not the
                // ClassNotFoundException itself.
                throw new NoClassDefFoundError(classNotFoundException
                    .getMessage());
            }
            AccountModelExtensionEntryExit.accountModelExtensionClass = clazz;
        }
        AccountModelExtensionEntryExit
            .ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC(JLogUtil
                .getTraceLogger(clazz));
    }

    /**
     * Every advice method reads the logger through here. If the field is still null, the first
     * call on the result throws NullPointerException.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC() {
        return AccountModelExtension.ajc$interField$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC(PDLogger tp) {
        AccountModelExtension.ajc$interField$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$__TRC = tp;
    }

    /**
     * Asks the logger about DEBUG_MAX once per call and keeps the answer in the shared flag. Only
     * when it is true does it read the signature and arguments and write the entry record.
     */
    public void ajc$before$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$1$cd102c33(JoinPoint tjp) {
        AccountModelExtensionEntryExit.isLoggable = AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .isLoggable(Level.DEBUG_MAX);
        if (AccountModelExtensionEntryExit.isLoggable) {
            Signature signature = tjp.getSignature();
            AccountModelExtensionEntryExit
                .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
                .entry(Level.DEBUG_MAX,
                       signature.getDeclaringType().getName(),
                       signature.getName(),
                       tjp.getArgs());
        }
    }

    /**
     * Writes the exit record with the Object return value and does not test isLoggable itself. The
     * ajc$if_ methods expose that flag for any guard.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$2$c29bdfb4(Object result,
                               JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    /**
     * Same steps as the Object version. There is one such method for each primitive return type,
     * so each result reaches exit with its own static type.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$3$8e3a0ceb(boolean result,
                               JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$4$d4b5197d(char result,
                               JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$5$72ba8b62(double result,
                               JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$6$541d1137(float result, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$7$7da11117(long result, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$8$17eb3104(int result, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$9$f5841317(short result, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName(),
                  result);
    }

    /**
     * For join points without a return value: the exit record carries only the class and method
     * names.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        AccountModelExtensionEntryExit
            .ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit$com_ibm_itim_fesiextensions_AccountModelExtension$__TRC()
            .exit(Level.DEBUG_MAX,
                  signature.getDeclaringType().getName(),
                  signature.getName());
    }

    /**
     * Like the nine methods after it, returns the flag left by the latest before advice. It does
     * not query the logger again.
     */
    public static final boolean ajc$if_3210() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3211() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3212() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3213() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3214() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3215() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3216() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3217() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3218() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    public static final boolean ajc$if_3219() {
        return AccountModelExtensionEntryExit.isLoggable;
    }

    /**
     * Returns the singleton. If static initialization failed, throws NoAspectBoundException
     * carrying the saved cause, which may be null when nothing was thrown.
     */
    public static AccountModelExtensionEntryExit aspectOf() {
        if (AccountModelExtensionEntryExit.ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_fesiextensions_AccountModelExtensionEntryExit",
                                             AccountModelExtensionEntryExit.initFailureCause);
        return AccountModelExtensionEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Gives the same answer aspectOf relies on, but reports a missing instance as false instead of
     * throwing.
     */
    public static boolean hasAspect() {
        if (AccountModelExtensionEntryExit.ajc$perSingletonInstance == null) return false;
        return true;
    }

    /**
     * Called only from the static initializer, which makes exactly one instance per loaded class.
     */
    private static void postClinit() {
        AccountModelExtensionEntryExit.ajc$perSingletonInstance = new AccountModelExtensionEntryExit();
    }

}
