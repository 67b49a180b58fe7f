/*
 * Traces method entry and exit for ManualActivityWorkOrder at Level.DEBUG_MAX through one
 * instance, created in the static initializer and handed out by aspectOf. The interFieldInit
 * method must run first: it resolves the ManualActivityWorkOrder class, caches it in traceClass
 * and stores a trace logger in that class's static field. Every advice method reads that logger
 * back through the get-dispatch method. The before advice records the logger's level check in
 * isLoggable, and the ajc$if methods return that flag to decide whether exit tracing runs. Each
 * after-returning method logs the exit with a return value of one type, or with none.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ManualActivityWorkOrderEntryExit {
		/** Whether the logger for the current trace point is loggable. */
		private static boolean isLoggable = false;

		/**
		 * Keeps whatever the static initializer caught while creating the instance; aspectOf
		 * attaches it as the cause of NoAspectBoundException, and it stays null when creation
		 * succeeded.
		 */
		private static Throwable initFailureCause = null;

		/**
		 * The one instance that callers reach through aspectOf; it stays null only when postClinit
		 * threw, and then aspectOf throws and hasAspect returns false.
		 */
		public static ManualActivityWorkOrderEntryExit ajc$perSingletonInstance;
		
		static {
			// A Throwable from creating the instance is stored instead of thrown, so loading this
			// class does not fail on it; the error surfaces later as the cause in aspectOf.
			try {
				isLoggable = false;
				ManualActivityWorkOrderEntryExit.postClinit();
			} catch (Throwable e) {
				initFailureCause = e;
			}
		}
		
		/**
		 * Caches the resolved ManualActivityWorkOrder class so repeat calls of the init method
		 * skip Class.forName.
		 */
		static Class traceClass;

	/** Initializes the trace logger of class ManualActivityWorkOrder. */
	public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC() {
	    Class<?> traceClass = ManualActivityWorkOrderEntryExit.traceClass;
		if (traceClass == null) {
		    try {
		        traceClass = Class.forName("com.ibm.itim.workflow.engine.ManualActivityWorkOrder");
		    }
		    catch (ClassNotFoundException e) {
		        // A missing class is turned into NoClassDefFoundError, an unchecked Error, so this
		        // method declares no checked exception.
		        throw new NoClassDefFoundError(e.getMessage());
		    }
		    ManualActivityWorkOrderEntryExit.traceClass = traceClass;
		}
		// Runs on every call, even when traceClass was already cached, so each call stores a fresh
		// logger in ManualActivityWorkOrder's static field and replaces the earlier one.
		ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC(JLogUtil.getTraceLogger(traceClass));
	}
 
	/** Gets the trace log for class ManualActivityWorkOrder */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC() {
		// The advice methods fetch the logger through here on each call instead of keeping a copy,
		// so whatever logger the set-dispatch method last stored is the one used.
		return  ManualActivityWorkOrder.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$__TRC;
	}

	/** Sets the trace log for class ManualActivityWorkOrder */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC(PDLogger logger) {
		 ManualActivityWorkOrder.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$__TRC = logger;
	}

	private static void postClinit() {
		// Called only from the static initializer, so at most one instance is ever created.
		ajc$perSingletonInstance = new ManualActivityWorkOrderEntryExit();
	}

	/** Before advise for tracing on an execution join point. */
	public void ajc$before$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// The level check is saved in isLoggable, not just tested, because the ajc$if methods
		// return that flag to decide whether exit tracing runs for the same call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().isLoggable(Level.DEBUG_MAX);
		if ( isLoggable ) {
			Signature sig = thisJoinPoint.getSignature();
			// Logs the traced method's declaring type name, method name and argument array.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().entry(Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
		}
	}

	/** After advise assuming returning of an Object type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$2$c29bdfb4(Object returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Needs only the static part, since the exit line uses just the signature; no level check
		// is made here, so the value is passed to exit whenever this is called.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
            	sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}
	
	/** After advise assuming returning of a boolean type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$3$8e3a0ceb(boolean returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		// Each primitive return type has its own method so the value reaches exit in that type;
		// this one and the char, double, float, long, int, short and byte variants below differ
		// only in the parameter type.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a char type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$4$d4b5197d(char returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a double type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$5$72ba8b62(double returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a float type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$6$541d1137(float returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a long type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$7$7da11117(long returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a int type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$8$17eb3104(int returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a short type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$9$f5841317(short returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming returning of a byte type. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$10$e3c940b(byte returnValue,
			JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName(), returnValue);
	}

	/** After advise assuming a void return. */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		// A void method has no value, so exit is called with only the type and method names.
		Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit$com_ibm_itim_workflow_engine_ManualActivityWorkOrder$__TRC().exit(Level.DEBUG_MAX,
		          sig.getDeclaringType().getName(), sig.getName());
	}

	/** Checks whether the logger for this trace point is loggable. */
	public static final boolean ajc$if_230() {
		// All ten ajc$if methods return the same shared flag, so each answers whether the latest
		// before advice found DEBUG_MAX loggable.
		return isLoggable;
	}

	public static final boolean ajc$if_231() {
		return isLoggable;
	}

	public static final boolean ajc$if_232() {
		return isLoggable;
	}

	public static final boolean ajc$if_233() {
		return isLoggable;
	}

	public static final boolean ajc$if_234() {
		return isLoggable;
	}

	public static final boolean ajc$if_235() {
		return isLoggable;
	}

	public static final boolean ajc$if_236() {
		return isLoggable;
	}

	public static final boolean ajc$if_237() {
		return isLoggable;
	}

	public static final boolean ajc$if_238() {
		return isLoggable;
	}

	public static final boolean ajc$if_239() {
		return isLoggable;
	}

	public static ManualActivityWorkOrderEntryExit aspectOf() {
		// A null instance means creation failed in the static initializer; the stored cause goes
		// into the exception so the first error is not lost.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ManualActivityWorkOrderEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Checks the same condition as aspectOf but reports it instead of throwing.
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}
}
