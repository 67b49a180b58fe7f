/*
 * Records DEBUG_MAX trace output when PrivilegeRuleEntity methods are entered and when they
 * return, using a logger stored in a public static field of PrivilegeRuleEntity.
 * PrivilegeRuleEntity's static block calls the init method, which looks up the class, obtains its
 * trace logger from JLogUtil and saves it through the set dispatch; the advice later fetches it
 * through the get dispatch. The before advice checks DEBUG_MAX once per call and keeps the answer
 * in the static isLoggable flag that the if() tests return. It logs the arguments when that answer
 * is true, and the exit advice has one variant per return type.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/Exit aspect for PrivilegeRuleEntity
 */
public class PrivilegeRuleEntityEntryExit {
    // perSingleton aspect instance
    public static PrivilegeRuleEntityEntryExit ajc$perSingletonInstance;

    /**
     * Remembers the Class after the first successful lookup so repeated init calls avoid
     * Class.forName.
     */
    static Class entityClass;

    /**
     * Initialize the static trace logger variable.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC() {
        Class c = entityClass;
        if (c == null) {
            try {
                // When PrivilegeRuleEntity's own static block is the caller, this thread is
                // already initializing that class, so forName returns it without running the block
                // a second time.
                c = Class.forName("com.ibm.itim.dataservices.model.policy.PrivilegeRuleEntity");
            } catch (ClassNotFoundException x) {
                // Turns the checked ClassNotFoundException into an unchecked Error with the same
                // message; if raised from PrivilegeRuleEntity's static block, it makes that
                // class's initialization fail.
                throw new NoClassDefFoundError(x.getMessage());
            }
            // Only a successful lookup is cached; after a failure the field is still null and a
            // later call repeats the lookup.
            entityClass = c;
        }
        // Installs the logger for the resolved class through the set dispatch, replacing any
        // logger already stored.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Get the static trace logger instance.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC() {
        // Returns PrivilegeRuleEntity's static field, which holds null until the init method has
        // stored a logger.
        return PrivilegeRuleEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$__TRC;
    }

    /**
     * Set the static trace logger instance.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC(PDLogger l) {
        PrivilegeRuleEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$__TRC = l;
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
            // isLoggable begins as false, so the if() tests are false before the first entry
            // check.
            isLoggable = false;
            // If building the singleton throws, ajc$perSingletonInstance remains null and the
            // catch below records why.
            postClinit();
        } catch (Throwable x) {
            // The cause is saved rather than rethrown, so this class still initializes and
            // aspectOf can report the failure through NoAspectBoundException.
            initFailureCause = x; // in case of NoAspectBound
        }
    }

    public PrivilegeRuleEntityEntryExit() {
    }

    /**
     * Log entry into the matched join point method
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$1$cd102c33(JoinPoint jp) {
        // Before executing the matched method's business logic, determine if 
        // logging is enabled for this method and save the status to the
        // isLoggable member.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().isLoggable(Level.DEBUG_MAX);

        // The flag is a single static shared across all matched methods and threads, so the if()
        // tests see whichever entry check ran last.
        if (isLoggable) {
            // Reading the argument values requires the per-call JoinPoint; the static part gives
            // only the signature.
            Signature sig = jp.getSignature();
            // Logs the declaring type's fully qualified name, the method name and an Object array
            // of the arguments, which is empty for a method without parameters.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
        }
    }

    /**
     * Log exit from a matched join point method that does not return a value
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Only the signature is read at exit, so the static part is enough; the flag is not
        // consulted inside this method, so each invocation writes an exit record.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Log exit from a matched join point method that does return an int value
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Passes the int result after the class and method names; for example, a method returning
        // 7 is logged with 7.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Methods for logging exit of all primitives and a generic
     * object
     */

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Handles reference results; a null return reaches exit as null, and how the object is
        // rendered is up to the logger.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), o);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // A long result is passed whole, so values beyond the int range are not truncated.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // A byte result stays signed, so a returned -1 is logged as -1, not 255.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * Tests used by the advice's if() pointcuts; each returns the status
     * of isLoggable.
     */
    public static final boolean ajc$if_620() {
        // Gives the value stored by the latest before advice, or false if none has run.
        return isLoggable;
    }

    /**
     * This and the remaining tests return the same flag, so all ten agree at any moment.
     */
    public static final boolean ajc$if_621() {
        return isLoggable;
    }

    public static final boolean ajc$if_622() {
        return isLoggable;
    }

    public static final boolean ajc$if_623() {
        return isLoggable;
    }

    public static final boolean ajc$if_624() {
        return isLoggable;
    }

    public static final boolean ajc$if_625() {
        return isLoggable;
    }

    public static final boolean ajc$if_626() {
        return isLoggable;
    }

    public static final boolean ajc$if_627() {
        return isLoggable;
    }

    public static final boolean ajc$if_628() {
        return isLoggable;
    }

    public static final boolean ajc$if_629() {
        return isLoggable;
    }

    /**
     * Returns the singleton aspect instance, or fails with the cause
     * recorded during initialization.
     */
    public static PrivilegeRuleEntityEntryExit aspectOf() {
        // A null instance after initialization means postClinit threw, and initFailureCause
        // carries that Throwable.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_PrivilegeRuleEntityEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // Reports whether the instance exists without throwing, unlike aspectOf.
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit() {
        // Called from the static block, so one instance is made each time this class is
        // initialized.
        ajc$perSingletonInstance = new PrivilegeRuleEntityEntryExit();
    }
}
