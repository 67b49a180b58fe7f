/*
 * Traces entry into and normal return from PolicyComparator methods at the DEBUG_MAX level, using
 * a PDLogger kept in a static field on PolicyComparator. The single aspect instance is created
 * while this class initializes, and callers fetch it with aspectOf(). The before advice asks the
 * logger whether DEBUG_MAX is enabled and stores the answer in the shared isLoggable flag. If it
 * is enabled, that advice logs the declaring type, method name and arguments. The after-returning
 * methods, one per return kind, log the method name and the returned value, and the ajc$if guards,
 * which return that same flag, decide whether callers run them.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class PolicyComparatorEntryExit {
    /**
     * Every run of the before advice writes this flag, and each ajc$if guard reads it. Because it
     * is static, it holds the answer from the most recent entry on any instance or thread. It
     * starts false, so no exit is traced before some entry has been checked.
     */
    private static boolean isLoggable;

    /**
     * Holds whatever postClinit threw, so aspectOf can pass it on as the cause instead of the
     * static initializer failing.
     */
    private static Throwable initFailureCause;

    /**
     * Stays null if postClinit threw; aspectOf and hasAspect both test it.
     */
    public static PolicyComparatorEntryExit ajc$perSingletonInstance;

    static {
    	// Any Throwable from creating the singleton is caught, so the class still loads; the
    	// failure surfaces later through aspectOf.
    	try {
    		isLoggable = false;
    		postClinit();
    	} catch (Throwable t) {
    		initFailureCause = t;
    	}
    }
    
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC() {
		// Resolves the PolicyComparator class once and caches it in policyComparatorClass, so
		// repeated init calls skip the Class.forName lookup.
		Class cls = (policyComparatorClass == null)? (policyComparatorClass = class$("com.ibm.itim.policy.dynanalysis.PolicyComparator")) : policyComparatorClass;
		PDLogger trace = JLogUtil.getTraceLogger(cls);
		// Publishes the logger into PolicyComparator's static field; every advice method reads it
		// back through the get dispatch, so this must run before any traced method is entered.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC(trace);
	}
    
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC() {
		return PolicyComparator.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$__TRC;
	}
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC(PDLogger trace) {
		PolicyComparator.ajc$interField$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$__TRC = trace;
	}
    
    /**
     * Cache for the PolicyComparator Class object, filled on first use by the init method above.
     */
    static Class policyComparatorClass;
    
    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping
     * only its message, so callers need no throws clause.
     */
    private static Class class$(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

    /**
     * Runs before each traced method; the enabled check made here also gates the matching exit
     * logging, through isLoggable.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$1$cd102c33(
            JoinPoint thisJoinPoint) {
    	
    	// The logger is asked on every entry, so a change to the trace level takes effect at the
    	// next traced call.
    	boolean flag = PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().isLoggable(Level.DEBUG_MAX);
        PolicyComparatorEntryExit.isLoggable = flag;
        if (flag) {
            // Arguments come from the full JoinPoint because the static part passed to the exit
            // advice carries only the signature, not runtime values.
            Signature sig = thisJoinPoint.getSignature();
            PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().entry(
                    Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                    sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit advice for methods returning an object. It logs without checking isLoggable itself, so
     * the caller must test the ajc$if guard first. The following variants differ only in the type
     * of the returned value they forward to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$2$c29bdfb4(
            Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), o);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$3$8e3a0ceb(
            boolean z, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), z);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$4$d4b5197d(
            char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$5$72ba8b62(
            double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$6$541d1137(
            float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$7$7da11117(
            long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$8$17eb3104(
            int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$9$f5841317(
            short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$10$e3c940b(
            byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName(), b);
    }

    /**
     * For methods with no return value, so exit is called with only the type and method name.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$11$96b80ff(
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        PolicyComparatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit$com_ibm_itim_policy_dynanalysis_PolicyComparator$__TRC().exit(
                Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                sig.getName());
    }

    // Guards for the exit advice: only trace while entry tracing was enabled
    public final static boolean ajc$if_2560() {
        // Returns the flag as the most recent before advice left it, not a fresh logger check;
        // every guard below behaves the same way.
        return isLoggable;
    }

    public final static boolean ajc$if_2561() {
        return isLoggable;
    }

    public final static boolean ajc$if_2562() {
        return isLoggable;
    }

    public final static boolean ajc$if_2563() {
        return isLoggable;
    }

    public final static boolean ajc$if_2564() {
        return isLoggable;
    }

    public final static boolean ajc$if_2565() {
        return isLoggable;
    }

    public final static boolean ajc$if_2566() {
        return isLoggable;
    }

    public final static boolean ajc$if_2567() {
        return isLoggable;
    }

    public final static boolean ajc$if_2568() {
        return isLoggable;
    }

    public final static boolean ajc$if_2569() {
        return isLoggable;
    }

    public static PolicyComparatorEntryExit aspectOf() {
        // A null instance here means singleton creation failed during static initialization; the
        // thrown exception carries the stored cause.
        if (PolicyComparatorEntryExit.ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException(
                    "com_ibm_itim_policy_dynanalysis_PolicyComparatorEntryExit",
                    PolicyComparatorEntryExit.initFailureCause);
        }
        return PolicyComparatorEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Unlike aspectOf, reports a missing instance as false instead of throwing.
     */
    public static boolean hasAspect() {
        if (PolicyComparatorEntryExit.ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called from the static initializer after isLoggable is reset. The instance made here is the
     * one every aspectOf call returns.
     */
    private static void postClinit() {
        PolicyComparatorEntryExit.ajc$perSingletonInstance = new PolicyComparatorEntryExit();
    }
}
