/*
 * Adds trace logging around the methods of AccountComplianceValidator through AspectJ advice: one
 * instance of this class, created in the static initializer, logs each method's entry with its
 * arguments and its exit with the returned value. The trace logger is kept in a public static
 * field of AccountComplianceValidator; the init method resolves that class, obtains a logger for
 * it and stores it there, and the get and set dispatch methods are the only way the advice reaches
 * the field. The before advice stores in the static isLoggable flag whether DEBUG_MAX is enabled,
 * and the ajc$if_ guards return that flag. The after-returning advice therefore logs an exit only
 * when the preceding entry check found tracing enabled. There is one after-returning method for
 * Object, one for each of the eight primitive return types and one for void. The init method must
 * run before any advice, and each guard call must follow the before call for the same method.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.NoAspectBoundException;

public class AccountComplianceValidatorEntryExit {
    /**
     * Shared by every join point and rewritten on every before call, so each ajc$if_ guard reports
     * the level check made by the most recent before advice; it starts false in the static
     * initializer.
     */
    private static boolean isLoggable;

    /**
     * Set only by ajc$postClinit; it stays null if construction failed during class
     * initialization, which makes hasAspect return false and aspectOf throw.
     */
    public static AccountComplianceValidatorEntryExit ajc$perSingletonInstance;
    /**
     * Receives any throwable raised while the static initializer built the instance, so aspectOf
     * can attach it as the cause instead of the failure breaking class loading.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * The class lookup happens once: the result is cached in accountComplianceValidatorClass and
     * reused on later calls. The trace logger for that class is then written through the set
     * dispatch. The advice calls isLoggable, entry and exit on this logger without a null check,
     * so this must run before any advised method, or those calls would throw NullPointerException.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC() {
        Class clazz = accountComplianceValidatorClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ibm.itim.policy.dynanalysis.AccountComplianceValidator");
            } catch (ClassNotFoundException classNotFoundException) {
                // Turning the checked ClassNotFoundException into NoClassDefFoundError, an Error,
                // lets the method need no throws clause while keeping the original message.
                throw new NoClassDefFoundError(classNotFoundException.getMessage());
            }
            accountComplianceValidatorClass = clazz;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC(JLogUtil.getTraceLogger(clazz));
    }

    /**
     * All advice reads the logger through this method, so the logger is whatever the last set
     * dispatch stored.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC() {
        return AccountComplianceValidator.ajc$interField$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC(
            PDLogger pDLogger) {
        AccountComplianceValidator.ajc$interField$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$__TRC = pDLogger;
    }

    /**
     * If the static initializer failed, the failure surfaces here, at the first advised call, as
     * NoAspectBoundException carrying the saved cause; otherwise the same instance is returned
     * every time.
     */
    public static AccountComplianceValidatorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit",
                    ajc$initFailureCause);
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Package-visible cache for the resolved class, null until the init method first runs.
     */
    static Class accountComplianceValidatorClass;

    /**
     * The level is checked again on every call, so a change to the logging configuration takes
     * effect at the next traced method. When DEBUG_MAX is on, the entry record carries the
     * declaring type's name, the method name and the argument array from the join point.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint jp) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            org.aspectj.lang.Signature signature = jp.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                            signature.getName(), jp.getArgs());
        }
    }

    /**
     * Guard for the Object-returning exit advice. For example, if DEBUG_MAX is off, the before
     * advice stores false and the advised code skips the exit call below.
     */
    public static final boolean ajc$if_2460() {
        return isLoggable;
    }

    /**
     * The level is not checked here; the method relies on its guard having returned true. Only the
     * static part of the join point is needed, because the signature supplies the names and the
     * returned value is passed in directly.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$2$c29bdfb4(Object ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2461() {
        return isLoggable;
    }

    /**
     * Same exit logging as the Object variant, but for methods returning boolean.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$3$8e3a0ceb(boolean ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2462() {
        return isLoggable;
    }

    /**
     * Exit variant for char results; it is guarded by ajc$if_2462.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$4$d4b5197d(char ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2463() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$5$72ba8b62(double ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2464() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$6$541d1137(float ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2465() {
        return isLoggable;
    }

    /**
     * Exit variant for long results; it reads the signature the same way as the other variants.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$7$7da11117(long ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2466() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$8$17eb3104(int ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2467() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$9$f5841317(short ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2468() {
        return isLoggable;
    }

    /**
     * Exit variant for byte results, the last of the primitive-return variants.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$10$e3c940b(byte ret,
            org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName(), ret);
    }

    public static final boolean ajc$if_2469() {
        return isLoggable;
    }

    /**
     * Exit for void methods, so exit is called without a returned value.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart jpsp) {
        org.aspectj.lang.Signature signature = jpsp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AccountComplianceValidatorEntryExit$com_ibm_itim_policy_dynanalysis_AccountComplianceValidator$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                        signature.getName());
    }

    static {
        // The flag is reset before the instance is built, so the guards report false until a
        // before advice has run. Catching Throwable keeps class initialization from failing; the
        // error is parked in ajc$initFailureCause.
        try {
            isLoggable = false;
            AccountComplianceValidatorEntryExit.ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }

    /**
     * Creates the single instance that aspectOf hands out.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AccountComplianceValidatorEntryExit();
    }
}
