/*
 * Adds entry and exit trace logging to the methods of EventProcessorFactoryLookup by way of
 * AspectJ advice that writes to a PDLogger stored in a static field on that class. The field is
 * filled by the init accessor, which resolves the target class, asks JLogUtil for its trace logger
 * and stores it through the set dispatch; every advice method then reads it through the get
 * dispatch. The entry advice tests DEBUG_MAX and keeps the answer in the shared isLoggable flag,
 * which the ajc$if methods return. The exit advice has one overload per return kind. A single
 * instance is made in the static initializer and handed out by aspectOf().
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * This aspect logs entry and exit for all methods
 */
public class EventProcessorFactoryLookupEntryExit {

	/**
	 * Result of the last DEBUG_MAX test made by the entry advice; one static value shared by every
	 * call and thread, and read back by all the ajc$if methods.
	 */
	private static boolean isLoggable;
	
	/**
	 * Holds whatever the static initializer caught while creating the instance, so aspectOf() can
	 * pass it on as the cause of its NoAspectBoundException.
	 */
	private static Throwable ajc$initFailureCause;
	
	/**
	 * The one aspect instance; it stays null only if creating it in the static initializer failed.
	 */
	public static EventProcessorFactoryLookupEntryExit ajc$perSingletonInstance;
	
	/**
	 * Cache for the resolved EventProcessorFactoryLookup class, so Class.forName runs only while
	 * this is still null.
	 */
	static Class targetClass;
	
	// Creates the singleton aspect instance; a failure is kept and reported by aspectOf()
	static {
		try {
			// The flag starts false, so each ajc$if method reports false until the entry advice
			// has run at least once.
			isLoggable = false;
			ajc$postClinit();
		}
		catch (Throwable e) {
			ajc$initFailureCause = e;
		}
	}
	
	/**
	 * The following inter-type accessors provide a convenient way to access the Trace logging within the target class
	 */
	public static void ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC() {
		// Works on a local copy so the null check and the later store use one value; the first
		// call resolves the class and caches it, and later calls skip the lookup.
		Class c = targetClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessorFactoryLookup");
			}
			catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into an Error carrying the same message, so the
				// caller does not have to handle ClassNotFoundException.
				throw new java.lang.NoClassDefFoundError(e.getMessage());
			}
			targetClass = c;
		}
		// The logger comes from JLogUtil for the target class, so its output is grouped under
		// EventProcessorFactoryLookup and not under this aspect.
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC(JLogUtil.getTraceLogger(c));
	}
	
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC() {
		// Reads the logger field stored on the target class; it holds whatever the init accessor
		// last stored there, and the advice methods call methods on it directly.
		return EventProcessorFactoryLookup.ajc$interField$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC(PDLogger logger) {
		// Writes straight into the static field on the target class, so every instance of that
		// class shares one logger.
		EventProcessorFactoryLookup.ajc$interField$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$__TRC = logger;
	}
	
	/**
	 * Runs before an advised method: it refreshes the shared flag from the logger's DEBUG_MAX
	 * setting and logs the declaring type name, method name and argument array only when that
	 * level is on.
	 */
	public void ajc$before$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().isLoggable(Level.DEBUG_MAX);
		// Reading the signature and copying the arguments happen only inside this test, so that
		// work is skipped when DEBUG_MAX is off.
		if (isLoggable) {
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
			thisJoinPoint.getArgs());
		}
	}
	
	/** Loggable Exit advice **/
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$2$c29bdfb4(Object field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Logs the exit of a method that returns an Object, passing the returned value to the
		// logger; this overload and the primitive ones after it call exit without testing the
		// level themselves.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), field);
	}
	/**
	 * From here down there is one overload for each primitive return type, so the value reaches
	 * the logger's exit call without the advice taking it as an Object; each logs the declaring
	 * type name, the method name and the value.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$3$8e3a0ceb(boolean field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$4$d4b5197d(char field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$5$72ba8b62(double field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$6$541d1137(float field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$7$7da11117(long field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$8$17eb3104(int field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$9$f5841317(short field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), field);
	}
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$10$e3c940b(byte field, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(), sig.getName(), field);
	}
	/**
	 * Exit advice for methods that return nothing; it calls the exit overload that takes no value.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}
	
	/** Methods added to support the isLoggable checks **/
	public static final boolean ajc$if_2210() {
		// Every one of these ajc$if methods returns the same shared flag, so each reports what the
		// most recent entry advice decided for DEBUG_MAX, on whichever thread it ran.
		return isLoggable;
	}
	public static final boolean ajc$if_2211() {
		return isLoggable;
	}
	public static final boolean ajc$if_2212() {
		return isLoggable;
	}
	public static final boolean ajc$if_2213() {
		return isLoggable;
	}
	public static final boolean ajc$if_2214() {
		return isLoggable;
	}
	public static final boolean ajc$if_2215() {
		return isLoggable;
	}
	public static final boolean ajc$if_2216() {
		return isLoggable;
	}
	public static final boolean ajc$if_2217() {
		return isLoggable;
	}
	public static final boolean ajc$if_2218() {
		return isLoggable;
	}
	public static final boolean ajc$if_2219() {
		return isLoggable;
	}
	
	public static EventProcessorFactoryLookupEntryExit aspectOf() {
		// A null instance means the static initializer failed; the exception names this aspect and
		// carries the stored cause.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_remoteservices_ejb_reconciliation_EventProcessorFactoryLookupEntryExit",
					ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	public static boolean hasAspect() {
		// Reports whether the static initializer managed to create the instance, without throwing
		// as aspectOf() does.
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}
	
	private static void ajc$postClinit() {
		// Called only from the static initializer, after the flag has been set to false.
		ajc$perSingletonInstance = new EventProcessorFactoryLookupEntryExit();
	}
}
