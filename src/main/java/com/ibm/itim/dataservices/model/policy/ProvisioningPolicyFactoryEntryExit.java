/*
 * Traces entry into and return from ProvisioningPolicyFactory methods at the DEBUG_MAX level
 * through a single AspectJ aspect instance. A setup method looks up a trace logger for
 * ProvisioningPolicyFactory through JLogUtil and stores it in a static field on that class. Every
 * advice method reads the logger back through the get-dispatch accessor. The before advice records
 * whether DEBUG_MAX is enabled in a static flag and logs the call's arguments, and the
 * after-returning advice, one per return type plus one with no value, logs what came back.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace advice for ProvisioningPolicyFactory.
 */
public class ProvisioningPolicyFactoryEntryExit {
    /**
     * Written by every run of the before advice and read by all ten ajc$if_ accessors, so it holds
     * the result of the most recent DEBUG_MAX check across all traced calls and threads, not a
     * per-call value; it is false until that advice first runs.
     */
    private static boolean isLoggable;
    /**
     * Keeps whatever the static initializer caught while building the singleton, so aspectOf can
     * pass it on as the cause instead of losing it.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Set once by ajc$postClinit and stays null only if that step threw, which is the condition
     * aspectOf and hasAspect test.
     */
    public static ProvisioningPolicyFactoryEntryExit ajc$perSingletonInstance;
    /**
     * Caches the resolved ProvisioningPolicyFactory class so later setup calls skip Class.forName.
     */
    static Class class$0;

    static {
        // Any Throwable, errors included, is caught so loading this class still succeeds; a
        // failure surfaces later as NoAspectBoundException from aspectOf.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /**
     * Must run before any advice, because each advice method calls into the logger this stores; it
     * resolves ProvisioningPolicyFactory by name and hands that class to JLogUtil to obtain its
     * trace logger.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC() {
        Class c = class$0;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.policy.ProvisioningPolicyFactory");
            } catch (ClassNotFoundException e) {
                // The checked lookup failure becomes an unchecked NoClassDefFoundError that keeps
                // only the message text, so the method needs no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$0 = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * The logger lives as a static field on ProvisioningPolicyFactory rather than on this aspect,
     * so one logger serves every traced call on that class.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC() {
        return ProvisioningPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$__TRC;
    }

    /**
     * The only writer of that field shown here; the setup method passes it the logger from
     * JLogUtil.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC(PDLogger logger) {
        ProvisioningPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$__TRC = logger;
    }

    /**
     * Refreshes the shared flag on each call, then builds the entry record from the declaring type
     * name, method name and argument array only when DEBUG_MAX is enabled, so the signature and
     * arguments are not fetched while tracing is off.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit with the returned object passed through unchanged; it takes only the static
     * part of the join point because the signature is all it needs, and it logs without checking
     * the flag itself.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$2$c29bdfb4(Object o,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), o);
    }

    /**
     * Same as the object variant but for a boolean result; the char, double, float, long, int,
     * short and byte variants below differ only in the type of the value they receive.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$3$8e3a0ceb(boolean b,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$4$d4b5197d(char c,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$5$72ba8b62(double d,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$6$541d1137(float f,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$7$7da11117(long l,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    /**
     * Example: called with the int 42, this passes 42 to exit together with the declaring class
     * name and method name from the signature.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$8$17eb3104(int i,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$9$f5841317(short s,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$10$e3c940b(byte b,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    /**
     * Takes no result, so exit is called with just the class and method names, as for a method
     * that returns nothing.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactory$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * These ten accessors are identical and each returns the shared flag, so whichever is
     * consulted reflects the latest entry check, not the check made for a particular call.
     */
    public static final boolean ajc$if_610() {
        return isLoggable;
    }

    public static final boolean ajc$if_611() {
        return isLoggable;
    }

    public static final boolean ajc$if_612() {
        return isLoggable;
    }

    public static final boolean ajc$if_613() {
        return isLoggable;
    }

    public static final boolean ajc$if_614() {
        return isLoggable;
    }

    public static final boolean ajc$if_615() {
        return isLoggable;
    }

    public static final boolean ajc$if_616() {
        return isLoggable;
    }

    public static final boolean ajc$if_617() {
        return isLoggable;
    }

    public static final boolean ajc$if_618() {
        return isLoggable;
    }

    public static final boolean ajc$if_619() {
        return isLoggable;
    }

    /**
     * Fails with NoAspectBoundException, carrying the stored initializer error as its cause, when
     * the singleton was never created.
     */
    public static ProvisioningPolicyFactoryEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_ProvisioningPolicyFactoryEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the singleton without the exception that aspectOf would raise.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called only from the static initializer, inside its try block, so a failing constructor is
     * recorded rather than thrown.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ProvisioningPolicyFactoryEntryExit();
    }
}
