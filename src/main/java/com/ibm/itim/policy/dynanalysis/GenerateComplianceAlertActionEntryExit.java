package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Logging aspect that traces entry and exit of methods on GenerateComplianceAlertAction at
 * DEBUG_MAX through a per-class trace logger stored on that class.
 */
public class GenerateComplianceAlertActionEntryExit {
	
	/**
	 * Determines if the pointcuts will log  at all.
	 */
	private static boolean isLoggable = false;
	
	/**
	 * The cause, if the initialization of this aspect failed.
	 */
	private static Throwable initFailureCause;
	
	/**
	 * Declare the aspect explicitly instantiated for each VM
	 * to produce one singleton instance of the aspect.
	 */
	public static GenerateComplianceAlertActionEntryExit ajc$perSingletonInstance;
	
	/**
	 * Cached result of the lazy Class.forName lookup; stays null until the logger field is first
	 * initialized.
	 */
	static Class generateComplianceAlertActionClass;
	
	/**
	 * Create the aspect singleton.
	 */
	static {
		try {
			// A failure here is kept rather than thrown, so class loading still succeeds and
			// aspectOf reports the cause later.
			postClinit ();
		}
		catch (Throwable ex) {
			initFailureCause = ex;
		}
	}
	
	/**
	 * Initializes the trace logger field that this aspect adds to GenerateComplianceAlertAction,
	 * loading that class by name on first use.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC () {
		// Lazy lookup of the traced class
		Class c1 = generateComplianceAlertActionClass;
		if (c1 == null) {
			try {
				c1 = Class.forName ("com.ibm.itim.policy.dynanalysis.GenerateComplianceAlertAction");
			} catch (ClassNotFoundException e) {
				// Rethrown as an Error, so a missing traced class fails like a class-linking
				// problem rather than a checked exception.
				throw new NoClassDefFoundError (e.getMessage ());
			}
			// The unsynchronized cache write is harmless because concurrent callers resolve the
			// same Class object.
			generateComplianceAlertActionClass = c1;
		}
		// Assign trace logger field
		GenerateComplianceAlertActionEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC (JLogUtil.getTraceLogger (c1));
	}
	
	/**
	 * Reads the logger field added to GenerateComplianceAlertAction; it is null until the field
	 * initializer above has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC () {
		return GenerateComplianceAlertAction.ajc$interField$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$__TRC;
	}
	
	/**
	 * Writes the added logger field; the initializer above is the only caller shown.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC (PDLogger traceLogger) {
		GenerateComplianceAlertAction.ajc$interField$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$__TRC = traceLogger;
	}


	/**
	 * Before advice.
	 * 
	 * @param thisJoinPoint the JoinPoint.
	 */
	public void ajc$before$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$1$cd102c33 (JoinPoint thisJoinPoint) {

		// The flag is static and shared, so it is refreshed on every entry; the exit advice guards
		// below read whatever the latest entry stored.
		GenerateComplianceAlertActionEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().isLoggable(Level.DEBUG_MAX);
		
		// Building the argument array and signature strings is skipped unless DEBUG_MAX tracing is
		// on.
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature ();
			ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().entry(
									    Level.DEBUG_MAX,
										sig.getDeclaringType ().getName (),
										sig.getName (),
										thisJoinPoint.getArgs ()
										);
		}
    }

	/**
	 * After advice for method returning a <code>Object</code>.
	 * 
	 * @param retObj the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$2$c29bdfb4 (Object retObj, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Uses only the static part, since the exit record needs just the declaring type and
		// method name, not the target or arguments.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								   Level.DEBUG_MAX,
								   sig.getDeclaringType ().getName (),
								   sig.getName (),
	                               retObj
									);
	}

	/**
	 * After advice for method returning a <code>boolean</code>.
	 * 
	 * @param retBool the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$3$8e3a0ceb (boolean retBool, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case; a separate overload keeps the boolean return
		// unboxed.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retBool
								  );
	}

	/**
	 * After advice for method returning a <code>char</code>.
	 * 
	 * @param retChar the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$4$d4b5197d (char retChar, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for a char return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retChar
								  );
    }

	/**
	 * After advice for method returning a <code>double</code>.
	 * 
	 * @param retVal the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$5$72ba8b62 (double retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for a double return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retVal
								  );
	}

	/**
	 * After advice for method returning a <code>float</code>.
	 * 
	 * @param retVal the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$6$541d1137 (float retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for a float return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retVal
								  );
	}

	/**
	 * After advice for method returning a <code>long</code>.
	 * 
	 * @param retVal the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$7$7da11117 (long retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for a long return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retVal
								  );
	}

	/**
	 * After advice for method returning a <code>int</code>.
	 * 
	 * @param retVal the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$8$17eb3104 (int retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for an int return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retVal
								  );
	}

	/**
	 * After advice for method returning a <code>short</code>.
	 * 
	 * @param retVal the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$9$f5841317 (short retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for a short return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retVal
								  );
	}

	/**
	 * After advice for method returning a <code>byte</code>.
	 * 
	 * @param retVal the return value.
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$10$e3c940b (byte retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Same exit trace as the Object case, for a byte return.
		Signature sig = thisJoinPointStaticPart.getSignature ();
		ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
								  Level.DEBUG_MAX,
								  sig.getDeclaringType ().getName (),
								  sig.getName (),
								  retVal
							      );
	}

	/**
	 * After advice for method returning <code>void</code>.
	 * 
	 * @param thisJoinPointStaticPart the JointPoint.StaticPart.
	 */
	public  void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$11$96b80ff (JoinPoint.StaticPart thisJoinPointStaticPart) {
	   // A void return has no value, so exit is logged with the type and method name only.
	   Signature sig = thisJoinPointStaticPart.getSignature ();
	   ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit$com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertAction$__TRC().exit(
	   		Level.DEBUG_MAX,
	                              sig.getDeclaringType ().getName (),
	                              sig.getName ()
								  );
	}

	/**
	 * Pointcut guard conditions; each returns the flag last set by the before advice, so exits are
	 * logged only when the matching entry check found tracing enabled.
	 */
	public static final boolean ajc$if_2720 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2721 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2722 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2723 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2724 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2725 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2726 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2727 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2728 () {
		return isLoggable;
	}

	public static final boolean ajc$if_2729 () {
		return isLoggable;
	}

	/**
	 * Returns the singleton aspect instance.
	 *
	 * @return GenerateComplianceAlertActionEntryExit the aspect singleton.
	 * @throws NoAspectBoundException if the singleton is <code>null</code>.
	 */
	public static GenerateComplianceAlertActionEntryExit aspectOf() {
		// A null instance means static initialization failed; the saved cause is attached to the
		// exception.
		if (GenerateComplianceAlertActionEntryExit.ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_GenerateComplianceAlertActionEntryExit", GenerateComplianceAlertActionEntryExit.initFailureCause);
		}
		return GenerateComplianceAlertActionEntryExit.ajc$perSingletonInstance;
	}

	/**
	 * Returns <code>true</code> if the singleton is not <code>null</code>.
	 *
	 * @return boolean if the singleton is bound.
	 */
	public static boolean hasAspect() {
		// Reports false, instead of throwing, when static initialization failed.
		if (GenerateComplianceAlertActionEntryExit.ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called only from the static initializer; any throwable it raises is stored in
	 * initFailureCause.
	 */
	private static void postClinit() {
	   // Instantiate the per-VM instance.
	   ajc$perSingletonInstance = new GenerateComplianceAlertActionEntryExit();
	}

}
