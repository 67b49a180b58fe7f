/*
 * Writes DEBUG_MAX trace records on entry into and normal return from methods of
 * HostSelectionPolicyModify, using a logger held in a static field of that class. The
 * interFieldInit method finds the target class by name, caches it, fetches its trace logger from
 * JLogUtil and stores it through the set dispatcher. All advice reads the logger back through the
 * get dispatcher. Each entry refreshes the static isLoggable flag that every ajc$if guard returns,
 * while the afterReturning overloads, one per return type plus a void variant, log the exit with
 * no check of their own. A single instance is built during class initialization and exposed
 * through aspectOf and hasAspect.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * 
 *  This aspect implements tracing for method entry and exit
 * 
 **/
public class HostSelectionPolicyModifyEntryExit {

	/**
	 * A single static flag for all threads and calls; the last before advice to run decides what
	 * every guard returns.
	 */
	private static boolean isLoggable = false;

	/**
	 * Holds the target class once resolved, so the name lookup is done only while this is still
	 * null.
	 */
	static Class targetClass;
	
	/**
	 * Initializes the trace logger field introduced into {@link HostSelectionPolicyModify}.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC() {
		Class c = targetClass;
		// The lookup happens only on a call that finds no cached class.
		if (c == null) {
			try {
				// Resolved with the single-argument Class.forName, which uses this aspect's
				// defining class loader.
				c = Class.forName("com.ibm.itim.policy.HostSelectionPolicyModify");
			}
			catch (ClassNotFoundException e) {
				// The checked exception is rethrown as an Error built from its message alone, so
				// the original exception is not attached as the cause.
				throw new NoClassDefFoundError(e.getMessage());
			}

			// Caching the class means a repeated initializer call reuses it instead of searching
			// again.
			targetClass = c;
		}

		// Installs the logger obtained for the resolved class into the target's static field,
		// where all the advice below finds it.
		ajc$interFieldSetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC(JLogUtil.getTraceLogger(c));
	}

	/**
	 * Returns the trace logger introduced into {@link HostSelectionPolicyModify}.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC() {
		// A direct read of the target's static field on each call, so any logger swap made through
		// the setter is seen immediately.
		return HostSelectionPolicyModify.ajc$interField$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$__TRC;
	}
	
	/**
	 * Sets the trace logger introduced into {@link HostSelectionPolicyModify}.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC(PDLogger logger) {
		// A single static slot, so replacing the logger affects tracing for every instance of the
		// target class.
		HostSelectionPolicyModify.ajc$interField$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$__TRC = logger;
	}

	public void ajc$before$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The DEBUG_MAX check is redone per call, so the flag follows logger reconfiguration and
		// always reflects the latest entry.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// The signature is read only inside the check, avoiding the work when tracing is off.
			final Signature s = thisJoinPoint.getSignature();
			// The entry record carries the declaring type name, the method name and the raw
			// argument array; a call with no arguments logs an empty array.
			ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().entry(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(),
					thisJoinPoint.getArgs());
		}
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$2$c29bdfb4(Object retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Only the static part is needed here, since exit logs names and the result, not the
		// arguments.
		final Signature s = thisJoinPointStaticPart.getSignature();
		// Logs the reference result as returned, and does so unconditionally whenever this method
		// runs.
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	/**
	 * From here through the byte variant, each overload handles one primitive return type and
	 * passes retVal straight to exit.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$3$8e3a0ceb(boolean retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$4$d4b5197d(char retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$5$72ba8b62(double retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$6$541d1137(float retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$7$7da11117(long retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$8$17eb3104(int retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$9$f5841317(short retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$10$e3c940b(byte retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName(), retVal);
	}

	public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
		final Signature s = thisJoinPointStaticPart.getSignature();
		// The void variant has no result, so it calls the exit form that takes only the class and
		// method names.
		ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit$com_ibm_itim_policy_HostSelectionPolicyModify$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType().getName(), s.getName());
	}

	// Guards evaluated by the woven code before running the exit advice.
	public static final boolean ajc$if_2990() {
		// Each of these guards returns the same static flag, so they cannot disagree with one
		// another at any moment.
		return isLoggable;
	}

	public static final boolean ajc$if_2991() {
		return isLoggable;
	}

	public static final boolean ajc$if_2992() {
		return isLoggable;
	}

	public static final boolean ajc$if_2993() {
		return isLoggable;
	}

	public static final boolean ajc$if_2994() {
		return isLoggable;
	}

	public static final boolean ajc$if_2995() {
		return isLoggable;
	}

	public static final boolean ajc$if_2996() {
		return isLoggable;
	}

	public static final boolean ajc$if_2997() {
		return isLoggable;
	}

	public static final boolean ajc$if_2998() {
		return isLoggable;
	}

	public static final boolean ajc$if_2999() {
		return isLoggable;
	}
	
	/**
	 * Receives any Throwable thrown while the static block creates the instance, and stays null
	 * otherwise.
	 */
	private static Throwable initFailureCause;
	public static HostSelectionPolicyModifyEntryExit aspectOf()
    {
        // A missing instance is reported with the saved cause, so the reason for the startup
        // failure is not lost.
        if (ajc$perSingletonInstance == null)
        {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_HostSelectionPolicyModifyEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    public static boolean hasAspect()
    {
        // Answers without throwing, unlike aspectOf, when the instance was never created.
        return ajc$perSingletonInstance != null;
    }
    
    private static void postClinit()
    {
        // Creates the single instance, run only from the static block below.
        ajc$perSingletonInstance = new HostSelectionPolicyModifyEntryExit();
    }
    
    static
    {
        try
        {
            // The flag starts false, so no guard reports true before the first entry has been
            // checked.
            isLoggable = false;
            HostSelectionPolicyModifyEntryExit.postClinit();
        }
        catch (Throwable t)
        {
            // Any startup failure is stored rather than rethrown, so loading the class succeeds
            // and aspectOf reports the problem later.
            initFailureCause = t;
        }
    }
    /**
     * Has no initializer, so the instance already set by the static block above survives when this
     * declaration is reached; adding "= null" would reset it.
     */
    public static HostSelectionPolicyModifyEntryExit ajc$perSingletonInstance;
}
