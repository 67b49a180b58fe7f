/*
 * Traces entry and exit of SearchEventHandler methods at Level.DEBUG_MAX as an AspectJ singleton
 * aspect. The init method resolves SearchEventHandler's class, gets a trace PDLogger for it and
 * stores the logger in a static field held on SearchEventHandler, which the get and set dispatch
 * methods read and write. The before advice checks whether that logger is enabled, stores the
 * answer in the shared static isLoggable flag and logs the entry. The ajc$if_ methods return that
 * flag so that callers can decide whether to run an after-returning advice, which logs the exit
 * with the returned value.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class SearchEventHandlerEntryExit {
	/**
	 * Shared by every advised call on every thread and overwritten by each before advice, so the
	 * ajc$if_ methods report the level seen at the most recent entry.
	 */
	private static boolean isLoggable;
	/**
	 * Cached class object; it stays null until the init method first resolves it, and later calls
	 * reuse it.
	 */
	static Class searchEventHandlerClass;
	
	static {
		// Starts false, so any ajc$if_ check made before a before advice has run reports tracing
		// as off.
		isLoggable = false;
	}

	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC() {
		// Resolves the class by name only on the first call and then caches it in the static
		// field.
		Class clazz = searchEventHandlerClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.event.SearchEventHandler");
			} catch (ClassNotFoundException ex) {
				// Turns the checked lookup failure into an Error that keeps the original message,
				// so that callers need not declare it.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			searchEventHandlerClass = clazz;
		}
		// Stores a logger made for the traced class, not for this aspect, so entries and exits are
		// logged under that class's logger.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC(JLogUtil.getTraceLogger(clazz));
	}

	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC() {
		return SearchEventHandler.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC(PDLogger logger) {
		SearchEventHandler.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$__TRC = logger;
	}

	public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$1$cd102c33(JoinPoint jp) {
		// Asks the logger on every entry rather than once, so that a level change made at run time
		// takes effect on the next traced call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sign = jp.getSignature();
			// Records the declaring class name, the method name and the actual arguments from the
			// dynamic join point.
			ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().entry(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), jp.getArgs());
		}
	}

	/**
	 * Uses only the static join point, since the exit record needs just the declaring class and
	 * method name plus the returned object.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$2$c29bdfb4(Object returnedObject, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedObject);
	}

	/**
	 * Same as the Object variant but takes a boolean return value; the char, double, float, long,
	 * int, short and byte variants below follow the same pattern, one per primitive type.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$3$8e3a0ceb(boolean returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$4$d4b5197d(char returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$5$72ba8b62(double returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$6$541d1137(float returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$7$7da11117(long returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$8$17eb3104(int returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$9$f5841317(short returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$10$e3c940b(byte returnedValue, JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), returnedValue);
	}

	/**
	 * Used for methods with no return value, so exit is logged without any result.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {
		Signature sign = jp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandler$__TRC().exit(Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName());
	}

	/**
	 * Each of the ten ajc$if_ methods returns the same shared flag; none of them queries the
	 * logger itself.
	 */
	public static final boolean ajc$if_2000() {
		return isLoggable;
	}

	public static final boolean ajc$if_2001() {
		return isLoggable;
	}

	public static final boolean ajc$if_2002() {
		return isLoggable;
	}

	public static final boolean ajc$if_2003() {
		return isLoggable;
	}

	public static final boolean ajc$if_2004() {
		return isLoggable;
	}

	public static final boolean ajc$if_2005() {
		return isLoggable;
	}

	public static final boolean ajc$if_2006() {
		return isLoggable;
	}

	public static final boolean ajc$if_2007() {
		return isLoggable;
	}

	public static final boolean ajc$if_2008() {
		return isLoggable;
	}

	public static final boolean ajc$if_2009() {
		return isLoggable;
	}

	public SearchEventHandlerEntryExit() {
	}

	/**
	 * Throws NoAspectBoundException carrying the cause recorded by the static initializer when the
	 * singleton was never created, for example if its constructor threw.
	 */
	public static SearchEventHandlerEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_event_SearchEventHandlerEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Lets callers test for the singleton without risking the exception that aspectOf throws.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void postClinit() {
		ajc$perSingletonInstance = new SearchEventHandlerEntryExit();
	}

	/**
	 * Holds whatever postClinit threw so that aspectOf can report it later; it stays null when
	 * creation succeeded.
	 */
	private static Throwable initFailureCause;

	public static SearchEventHandlerEntryExit ajc$perSingletonInstance;

	static {
		// Static blocks run in source order, so the flag is already false before the singleton is
		// built; catching every Throwable lets the class finish loading even if creation fails,
		// with the failure surfacing only through aspectOf.
		try {
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}
}
