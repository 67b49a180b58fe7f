/*
 * Traces entry and exit of ReconciliationHandler methods at DEBUG_MAX, using a PDLogger kept in a
 * static field on ReconciliationHandler. The static block builds one instance of this class, and
 * aspectOf hands it out. The field-init method must store the logger before any advice runs,
 * because every advice call reads it through getTraceLogger. The before advice saves whether
 * DEBUG_MAX is enabled in the static _isLoggable, and the ajc$if methods return that saved flag.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit tracing for ReconciliationHandler. The advice methods below are
 * called by name from the woven code.
 */
public class ReconciliationHandlerEntryExit {

	/**
	 * Returns the instance built in the static block; if building it threw, the saved cause is
	 * passed along in NoAspectBoundException.
	 */
	public static ReconciliationHandlerEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit",
					_initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * True only when the static block finished creating the instance.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}

	/**
	 * Looks up ReconciliationHandler's Class once and caches it in _class, then stores a trace
	 * logger for that class in the handler's field. A ClassNotFoundException becomes a
	 * NoClassDefFoundError with the same message.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$com_ibm_itim_workflowextensions_ReconciliationHandler$__TRC() {
		Class class_ = _class;
		if (class_ == null) {
			try {
				class_ = Class
						.forName("com.ibm.itim.workflowextensions.ReconciliationHandler");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			_class = class_;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$com_ibm_itim_workflowextensions_ReconciliationHandler$__TRC(JLogUtil.getTraceLogger(class_));
	}

	/**
	 * Reads the logger from the static field on ReconciliationHandler, the one place it is kept.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$com_ibm_itim_workflowextensions_ReconciliationHandler$__TRC() {
		return ReconciliationHandler.ajc$interField$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$__TRC;
	}

	/**
	 * Writes the logger into the static field on ReconciliationHandler, which every later read
	 * sees.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$com_ibm_itim_workflowextensions_ReconciliationHandler$__TRC(PDLogger pDLogger) {
		ReconciliationHandler.ajc$interField$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$__TRC = pDLogger;
	}

	private static PDLogger getTraceLogger() {
		return ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$com_ibm_itim_workflowextensions_ReconciliationHandler$__TRC();
	}

	/**
	 * Checks the level again on every entry and overwrites the shared flag each time. It builds an
	 * entry record from the declaring class name, the method name and the arguments only when
	 * DEBUG_MAX is enabled.
	 */
	public void ajc$before$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		_isLoggable = getTraceLogger().isLoggable( Level.DEBUG_MAX );
		if (_isLoggable) {
			Signature _sig = thisJoinPoint.getSignature();
			getTraceLogger().entry(Level.DEBUG_MAX,_sig.getDeclaringType().getName(),_sig.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs the exit with the returned object. This method has no level check of its own.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$2$c29bdfb4(Object arg, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), arg);
	}

	/**
	 * The variants through the byte one each take one primitive return type, so the value is
	 * passed to exit as that type.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$3$8e3a0ceb(boolean aboolean, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), aboolean);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$4$d4b5197d(char achar, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), achar);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$5$72ba8b62(double adouble, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), adouble);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$6$541d1137(float afloat, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), afloat);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$7$7da11117(long along, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), along);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$8$17eb3104(int anint, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), anint);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$9$f5841317(short ashort, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), ashort);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$10$e3c940b(byte abyte, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName(), abyte);
	}

	/**
	 * For methods with no return value, so the exit record has the class and method names and no
	 * value.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_ReconciliationHandlerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature _sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, _sig.getDeclaringType().getName(), _sig.getName());
	}

	/**
	 * Each ajc$if method returns the flag set by the most recent before advice, not a fresh level
	 * check.
	 */
	public static final boolean ajc$if_1830() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1831() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1832() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1833() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1834() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1835() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1836() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1837() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1838() {
		return _isLoggable;
	}

	public static final boolean ajc$if_1839() {
		return _isLoggable;
	}

	/**
	 * Static and shared by all calls and threads. It starts false and each entry overwrites it.
	 */
	private static boolean _isLoggable;

	/**
	 * Holds whatever the static block caught, so that aspectOf can report it later.
	 */
	private static Throwable _initFailureCause;

	/**
	 * Null when creation failed; hasAspect and aspectOf both depend on this.
	 */
	public static ReconciliationHandlerEntryExit ajc$perSingletonInstance;

	/**
	 * Caches the looked-up handler Class so that the field-init method resolves it only once.
	 */
	static Class _class;

	static {
		// Any throwable from setup is caught and saved rather than thrown, so loading this class
		// does not fail.
		try {
			_isLoggable = false;
			postClinit();
		} catch (Throwable t) {
			_initFailureCause = t;
		}
	}

	/**
	 * Runs from the static block after the flag is cleared. If this throws, the instance stays
	 * null.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new ReconciliationHandlerEntryExit();
	}
}
