package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**  Entry-exit tracing aspect for ProvisioningRequest. */
public class ProvisioningRequestEntryExit {

	/**   A flag which determines if logging is on at all. */
	private static boolean isLoggable = false;

	/**
	 * All ten guards read the same flag, so they change together; the flag is only refreshed by
	 * the before advice, so each reports the level seen at the most recent traced entry.
	 */
	public static final boolean ajc$if_1860() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1861() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1862() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1863() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1864() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1865() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1866() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1867() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1868() {
	    return isLoggable;
	}
	public static final boolean ajc$if_1869() {
	    return isLoggable;
	}
	/**
	 * Returns the single shared instance; if static initialization failed, the stored cause is
	 * passed on in the thrown NoAspectBoundException instead of a null being returned.
	 */
	public static ProvisioningRequestEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit",ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	/**
	 * Reports false rather than throwing when the instance could not be created, so callers can
	 * test before calling aspectOf().
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance == null) return false;
		return true;
	}
	/**
	 * Runs from the static initializer; any Throwable it raises is caught there and kept as the
	 * init failure cause.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new ProvisioningRequestEntryExit();
			
	}
	public ProvisioningRequestEntryExit() {
		super();
	}
	private static Throwable ajc$initFailureCause;
	public static ProvisioningRequestEntryExit ajc$perSingletonInstance;
	/**
	 * Cached on first lookup so the class is resolved by name only once.
	 */
	static Class provisioningRequestClass;

	/**   Creates the singleton instance; a failure is kept for aspectOf(). */
	static {
		// Catching Throwable keeps a failed instance creation from failing class loading; the
		// failure surfaces later through aspectOf().
		try {
			ajc$postClinit();
		} catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}

	/**
	 * Must run before any advice, since every advice body dereferences the logger stored here and
	 * would throw NullPointerException if it were still unset.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC() {
		Class c = null;
		if (provisioningRequestClass == null) {
			try {
				provisioningRequestClass = c = Class.forName("com.ibm.itim.workflowextensions.ProvisioningRequest");
			} catch (ClassNotFoundException e) {
				// The checked lookup failure is rethrown as an Error so this initializer needs no
				// throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		else c = provisioningRequestClass;
		// The logger is named after ProvisioningRequest, not after this aspect, so trace output is
		// attributed to the traced class.
		ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC(JLogUtil.getTraceLogger(c));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC() {
		PDLogger res = ProvisioningRequest.ajc$interField$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$__TRC;
		return res;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC(PDLogger v) {
		ProvisioningRequest.ajc$interField$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$__TRC = v;
	}
/**
	 * This is an aspect method that is executed before the entry of
	 *any method.
	 *
	 * @param thisJoinPoint holds the context of the method whose entry
	 *this aspact monitors.
	 */
public void ajc$before$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
		// The flag is recomputed on every entry, so changing the logger level takes effect at the
		// next traced call without a restart.
		ProvisioningRequestEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC().isLoggable(Level.DEBUG_MAX);
		// Building the argument array and signature names is skipped entirely when DEBUG_MAX is
		// off.
		if(ProvisioningRequestEntryExit.ajc$if_1860()) {
			Signature signature = null;
			signature = thisJoinPoint.getSignature();
			(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).entry(Level.DEBUG_MAX,
			signature.getDeclaringType().getName(),
			signature.getName(),
			thisJoinPoint.getArgs());
		}
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningObject holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$2$c29bdfb4(Object returningObject, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Unlike the entry advice, the exit advices do not test the flag themselves; callers are
		// expected to guard them with one of the ajc$if methods.
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningObject);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningboolean holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$3$8e3a0ceb(boolean returningboolean, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		// The primitive overloads pass the value unboxed, so exit() receives the declared return
		// type rather than an Object.
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningboolean);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningchar holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$4$d4b5197d(char returningchar, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningchar);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningdouble holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$5$72ba8b62(double returningdouble, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningdouble);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningfloat holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$6$541d1137(float returningfloat, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningfloat);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returninglong holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$7$7da11117(long returninglong, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returninglong);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningint holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$8$17eb3104(int returningint, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningint);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningshort holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$9$f5841317(short returningshort, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningshort);
}
/**   This is an aspect method that is executed upon return from any
	 * method.
	 *
	 * @param returningbyte holds the value returned by the method about
	 *whose exit this aspect gives notification.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$10$e3c940b(byte returningbyte, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName(),
		returningbyte);
}
/**   This is an aspect method that is executed after any method
	 * returning void.
	 *
	 * @param thisJoinPointStaticPart holds the static context of the
	 *method whose exit this aspact monitors.
	 */
public void ajc$afterReturning$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Void methods have no return value, so exit() is called without one.
		Signature signature = null;
		signature = thisJoinPointStaticPart.getSignature();
		(ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ProvisioningRequestEntryExit$com_ibm_itim_workflowextensions_ProvisioningRequest$__TRC()).exit(Level.DEBUG_MAX,
		signature.getDeclaringType().getName(),
		signature.getName());
}
}
