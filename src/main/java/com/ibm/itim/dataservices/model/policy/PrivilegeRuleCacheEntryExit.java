/*
 * Traces entry to and exit from PrivilegeRuleCache methods at Level.DEBUG_MAX, using a trace
 * logger kept in a public static field declared on PrivilegeRuleCache. The init method resolves
 * that class, asks JLogUtil for its trace logger and stores it through the set dispatch. Every
 * advice method reads the logger back through the get dispatch, so it must be installed before any
 * advice runs. The before advice stores in the static isLoggable flag whether DEBUG_MAX is enabled
 * and, if it is, logs the arguments; the if() tests return that flag, and each after-returning
 * variant logs one return type.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Aspect for logging entry/exit of PrivilegeRuleCache methods
 */
public class PrivilegeRuleCacheEntryExit {
    // perSingleton aspect instance
    public static PrivilegeRuleCacheEntryExit ajc$perSingletonInstance;

    /**
     * Holds the Class found by the first successful lookup in the init method, so later calls skip
     * Class.forName.
     */
    static Class cacheClass;

    /**
     * Initialize the static trace logger variable.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC() {
        Class c = cacheClass;
        if (c == null) {
            try {
                // Class.forName with one argument also initializes the class, so a first call may
                // run PrivilegeRuleCache's static initialization before the logger is fetched.
                c = Class.forName("com.ibm.itim.dataservices.model.policy.PrivilegeRuleCache");
            } catch (ClassNotFoundException x) {
                // The checked exception becomes an Error carrying only its message, so the init
                // method needs no throws clause and the failure reaches its caller unchecked.
                throw new NoClassDefFoundError(x.getMessage());
            }
            // Assigned only after a successful lookup; if forName throws, the field stays null and
            // the next call tries again.
            cacheClass = c;
        }
        // Fetches the trace logger for the resolved class and installs it through the set
        // dispatch, overwriting whatever logger the field held before.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Get the static trace logger instance.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC() {
        // Advice methods call this on every use rather than keeping a reference, so they see the
        // logger currently stored in PrivilegeRuleCache's field.
        return PrivilegeRuleCache.ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$__TRC;
    }

    /**
     * Set the static trace logger instance.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC(PDLogger l) {
        PrivilegeRuleCache.ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$__TRC = l;
    }

    /**
     * Flag to track whether logging for the current join point method is enabled
     */
    private static boolean isLoggable;

    /**
     * Keep track of any failures that occur when initializing this aspect.
     */
    private static Throwable initFailureCause;

    /**
     * Static initializer block records any exception thrown while creating
     * the singleton aspect instance.
     */
    static {
        try {
            isLoggable = false;
            // Creating the singleton is the only step here that can throw; if it does,
            // ajc$perSingletonInstance stays null.
            postClinit();
        } catch (Throwable x) {
            // Storing the Throwable instead of rethrowing lets class initialization finish, and
            // aspectOf later attaches it as the cause of NoAspectBoundException.
            initFailureCause = x; // in case of NoAspectBound
        }
    }

    /**
     * The instance has no fields of its own because all state is static, so it serves only as the
     * receiver for the advice methods.
     */
    public PrivilegeRuleCacheEntryExit() {
    }

    /**
     * Log entry into the matched join point method
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$1$cd102c33(JoinPoint jp) {
        // Before executing the matched method's business logic, determine if 
        // logging is enabled for this method and save the status to the
        // isLoggable member.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().isLoggable(Level.DEBUG_MAX);

        // isLoggable is one static field shared by every matched method and thread, so it holds
        // the outcome of the latest entry check, and that is the value the if() tests return.
        if (isLoggable) {
            // The full JoinPoint is needed here, not only its static part, because argument values
            // differ per call.
            Signature sig = jp.getSignature();
            // Logs the declaring type's fully qualified name, the method name and the argument
            // values; for a method with no parameters getArgs yields an empty array.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
        }
    }

    /**
     * Log exit from a matched join point method that does not return a value
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The static part is enough at exit because only the signature is read; this advice does
        // not test isLoggable, so an exit record is written whenever it is invoked.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Log exit from a matched join point method that does return an int value
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The int result goes to exit after the class and method names; for example, a method
        // returning 42 is logged with 42.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Methods for logging exit of all primitives and a generic
     * object
     */

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Used for reference results; a null return is passed to exit as null, and how the object
        // is rendered is left to the logger.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), o);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Having one variant per primitive return type keeps each result in its own type when it
        // is handed to exit; this one covers boolean.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // A long result is passed whole, so values beyond the int range are not truncated.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleCache$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Tests used by the advice's if() pointcuts; each returns the status
     * of isLoggable.
     */
    public static final boolean ajc$if_820() {
        // Gives the flag written by the latest before advice, or false if none has run yet.
        return isLoggable;
    }

    public static final boolean ajc$if_821() {
        return isLoggable;
    }

    public static final boolean ajc$if_822() {
        return isLoggable;
    }

    public static final boolean ajc$if_823() {
        return isLoggable;
    }

    public static final boolean ajc$if_824() {
        return isLoggable;
    }

    public static final boolean ajc$if_825() {
        return isLoggable;
    }

    public static final boolean ajc$if_826() {
        return isLoggable;
    }

    public static final boolean ajc$if_827() {
        return isLoggable;
    }

    public static final boolean ajc$if_828() {
        return isLoggable;
    }

    public static final boolean ajc$if_829() {
        return isLoggable;
    }

    /**
     * Returns the singleton aspect instance, or fails with the cause
     * recorded during initialization.
     */
    public static PrivilegeRuleCacheEntryExit aspectOf() {
        // A null instance after initialization means postClinit threw, and initFailureCause
        // supplies that Throwable as the exception's cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_PrivilegeRuleCacheEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        // Called only from the static block, so one instance is made each time this class is
        // initialized.
        ajc$perSingletonInstance = new PrivilegeRuleCacheEntryExit();
    }
}
