/*
 * Traces entry to and normal return from methods of AllPeopleInRoleIterator at DEBUG_MAX level,
 * using a trace logger kept in a static field of that iterator class. The static initializer
 * builds the single aspect instance that aspectOf hands out. The before advice asks the logger
 * whether DEBUG_MAX is enabled, stores the answer in the shared isLoggable flag and logs the
 * entry. The ajc$if conditions return that same flag, so callers can decide whether to run an
 * after-returning advice. Those advices log the exit with the returned value, one per return type,
 * and do not check the flag themselves.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Singleton aspect: every advice runs on the instance returned by aspectOf, while the logging flag
 * and the logger live in static fields.
 */
public class AllPeopleInRoleIteratorEntryExit {

	// isLoggable is true if logging is required for this
	// entry/exit tracing
    private static boolean isLoggable;

    /**
     * Holds whatever the static initializer caught while creating the singleton; aspectOf attaches
     * it as the cause when no instance exists, so a failed startup surfaces at the first lookup.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * Set once by ajc$postClinit and null only when that step threw; hasAspect then returns false
     * and aspectOf throws.
     */
    public static AllPeopleInRoleIteratorEntryExit ajc$perSingletonInstance;

    // Cached AllPeopleInRoleIterator class used to look up its trace logger
    static Class s_iteratorClass;

    static {
        try {
            // Exit tracing starts disabled: until some before advice has run, every ajc$if
            // condition returns false.
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            // Caught rather than rethrown so class initialization still completes; the failure is
            // reported later through aspectOf.
            ajc$initFailureCause = e;
        }
    }

    /**
     * Installs the trace logger on AllPeopleInRoleIterator. It must run before any advice, because
     * the advices call methods on that field without a null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC() {
        Class iteratorClass = s_iteratorClass;
        // The Class object is looked up once and cached in s_iteratorClass; later calls reuse it.
        if (iteratorClass == null) {
            try {
                iteratorClass = Class.forName("com.ibm.itim.policy.dynanalysis.AllPeopleInRoleIterator");
            } catch (ClassNotFoundException e) {
                // A missing iterator class becomes an unchecked error, since initialization cannot
                // recover from it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            s_iteratorClass = iteratorClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC(JLogUtil.getTraceLogger(iteratorClass));
    }

    /**
     * Reads the logger field that lives on AllPeopleInRoleIterator. The companion setter writes
     * it, so the logger belongs to the traced class while this aspect controls access to it.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC() {
        return AllPeopleInRoleIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC(PDLogger logger) {
        AllPeopleInRoleIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$__TRC = logger;
    }

    public void ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Recomputed on every entry and shared by all threads and all traced methods, so a later
        // exit check sees the answer from the most recent entry, not necessarily from its own.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC()
                .isLoggable(Level.DEBUG_MAX);

        // If logging is required, log that the method is entered.
        if (isLoggable) {
            // The full JoinPoint is used here rather than only its static part, because the entry
            // log includes the actual argument values.
            Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().entry(Level.DEBUG_MAX,
					sig.getDeclaringType().getName(), sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    // The following afterReturning... methods log the return from the method.
    // There is a separate afterReturning... method for each return type:
    // Object, boolean, char, double, float, long, int, short, byte and void.
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // No level check happens here; whether the exit is logged is decided by the caller testing
        // an ajc$if condition before calling.
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), o);
    }

    /**
     * Each primitive variant differs from the Object one only in the type of the returned value
     * handed to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName(), b);
    }

    /**
     * The void variant has no return value, so exit receives only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC().exit(Level.DEBUG_MAX,
						sig.getDeclaringType().getName(), sig.getName());
    }

    // Conditions for the entry/exit pointcuts.
    public static final boolean ajc$if_2700() {
        // All ten conditions return the same shared flag, so none differs in effect from another.
        return isLoggable;
    }

    public static final boolean ajc$if_2701() {
        return isLoggable;
    }

    public static final boolean ajc$if_2702() {
        return isLoggable;
    }

    public static final boolean ajc$if_2703() {
        return isLoggable;
    }

    public static final boolean ajc$if_2704() {
        return isLoggable;
    }

    public static final boolean ajc$if_2705() {
        return isLoggable;
    }

    public static final boolean ajc$if_2706() {
        return isLoggable;
    }

    public static final boolean ajc$if_2707() {
        return isLoggable;
    }

    public static final boolean ajc$if_2708() {
        return isLoggable;
    }

    public static final boolean ajc$if_2709() {
        return isLoggable;
    }

    public static AllPeopleInRoleIteratorEntryExit aspectOf() {
        // A null instance means ajc$postClinit failed during class initialization; the stored
        // cause is attached to the exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without catching the exception that aspectOf would throw.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called only from the static initializer inside its try block, so an exception here leaves
     * ajc$perSingletonInstance null and is captured as ajc$initFailureCause.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AllPeopleInRoleIteratorEntryExit();
    }

}
