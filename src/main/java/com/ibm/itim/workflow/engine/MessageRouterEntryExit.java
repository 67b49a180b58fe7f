/*
 * Traces entry and exit of MessageRouter methods at Level.DEBUG_MAX through a single instance that
 * the static initializer creates and aspectOf returns. MessageRouter's static initializer calls
 * interFieldInit first, which resolves the MessageRouter class, caches it and stores a trace
 * logger in MessageRouter's public static field. Every advice method reads that field back through
 * the get-dispatch method. The before advice records the logger's level check in isLoggable, and
 * MessageRouter asks ajc$if_40 or ajc$if_49 for that flag before calling the Object or void
 * after-returning advice.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class MessageRouterEntryExit {
	
	
	/** Whether the logger for the current trace point is loggable. */
	private static boolean isLoggable = false;

	/**
	 * Null unless creating the instance threw in the static initializer; aspectOf then reports it
	 * as the cause.
	 */
	private static Throwable initFailureCause = null;

	/**
	 * Set once by postClinit; every advice call made from MessageRouter goes through this instance
	 * via aspectOf.
	 */
	public static MessageRouterEntryExit ajc$perSingletonInstance;
	
	static {
		// Catching here keeps a failed instance creation from breaking the loading of this class;
		// MessageRouter's first aspectOf call then throws instead.
		try {
			isLoggable = false;
			MessageRouterEntryExit.postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}
	
	/**
	 * Remembers the resolved MessageRouter class across calls of the init method.
	 */
	static Class traceClass;

/** Initializes the trace logger of class MessageRouter. */
public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC() {
    Class<?> traceClass = MessageRouterEntryExit.traceClass;
	if (traceClass == null) {
	    try {
	        traceClass = Class.forName("com.ibm.itim.workflow.engine.MessageRouter");
	    }
	    catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	    MessageRouterEntryExit.traceClass = traceClass;
	}
	// Must run before any advice, because the before advice reads this logger; MessageRouter's
	// static initializer calls this method before its class$ call, which is traced.
	ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC(JLogUtil.getTraceLogger(traceClass));
}
 
/** Gets the trace log for class MessageRouter */
public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC() {
	// Reads MessageRouter's field on each call, so the advice methods use the most recently stored
	// logger.
	return  MessageRouter.ajc$interField$com_ibm_itim_workflow_engine_MessageRouterEntryExit$__TRC;
}

/** Sets the trace log for class MessageRouter */
public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC(PDLogger logger) {
	 MessageRouter.ajc$interField$com_ibm_itim_workflow_engine_MessageRouterEntryExit$__TRC = logger;
}

private static void postClinit() {
	ajc$perSingletonInstance = new MessageRouterEntryExit();
}

/** Before advise for tracing on an execution join point. */
public void ajc$before$com_ibm_itim_workflow_engine_MessageRouterEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
	// onMessage and class$ call this without a level check, so this is where the check happens;
	// the result is kept for the later ajc$if test of the same call.
	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().isLoggable(Level.DEBUG_MAX);
	if ( isLoggable ) {
		Signature sig = thisJoinPoint.getSignature();
		// The argument array holds the MessageObject for onMessage and the class name string for
		// class$.
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().entry(Level.DEBUG_MAX,
			sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
	}
}

/** After advise assuming returning of an Object type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$2$c29bdfb4(Object returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	// class$ passes its resolved Class here as the return value.
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
            	sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a boolean type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$3$8e3a0ceb(boolean returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	// The primitive variants repeat the Object version for boolean, char, double, float, long,
	// int, short and byte so each value keeps its type when passed to exit.
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a char type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$4$d4b5197d(char returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a double type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$5$72ba8b62(double returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a float type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$6$541d1137(float returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a long type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$7$7da11117(long returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a int type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$8$17eb3104(int returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a short type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$9$f5841317(short returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming returning of a byte type. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$10$e3c940b(byte returnValue,
		JoinPoint.StaticPart thisJoinPointStaticPart) {
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
}

/** After advise assuming a void return. */
public void ajc$afterReturning$com_ibm_itim_workflow_engine_MessageRouterEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	// onMessage calls this, gated by ajc$if_49, after processMessage returns; only the type and
	// method names are logged.
	Signature sig = thisJoinPointStaticPart.getSignature();
	ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_MessageRouterEntryExit$com_ibm_itim_workflow_engine_MessageRouter$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName());
}

/** Checks whether the logger for this trace point is loggable. */
public static final boolean ajc$if_40() {
	// ajc$if_40 gates the Object exit of class$; like the others it just returns the shared flag.
	return isLoggable;
}

public static final boolean ajc$if_41() {
	return isLoggable;
}

public static final boolean ajc$if_42() {
	return isLoggable;
}

public static final boolean ajc$if_43() {
	return isLoggable;
}

public static final boolean ajc$if_44() {
	return isLoggable;
}

public static final boolean ajc$if_45() {
	return isLoggable;
}

public static final boolean ajc$if_46() {
	return isLoggable;
}

public static final boolean ajc$if_47() {
	return isLoggable;
}

public static final boolean ajc$if_48() {
	return isLoggable;
}

/**
 * ajc$if_49 gates the void exit of onMessage.
 */
public static final boolean ajc$if_49() {
	return isLoggable;
}

public static MessageRouterEntryExit aspectOf() {
	// Throws when the static initializer failed to create the instance, carrying the saved cause.
	if (ajc$perSingletonInstance == null) {
		throw new NoAspectBoundException("com_ibm_itim_workflow_engine_MessageRouterEntryExit",
				initFailureCause);
	}
	return ajc$perSingletonInstance;
}

public static boolean hasAspect() {
	// Tells whether the instance exists, without the exception aspectOf would throw.
	if (ajc$perSingletonInstance != null) {
		return true;
	}
	return false;
}

}
