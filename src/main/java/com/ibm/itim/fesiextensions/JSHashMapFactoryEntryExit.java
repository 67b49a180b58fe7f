/*
 * Traces entry into and normal exit from JSHashMapFactory methods at DEBUG_MAX, using a trace
 * logger held in a static field of JSHashMapFactory. The static initializer creates the one
 * instance that aspectOf hands out. The interFieldInit method must store the logger before any
 * advice runs, because every advice method reads the logger through the get dispatch. The before
 * method checks the level on each entry and keeps the answer in isLoggable, and the ajc$if_
 * methods return that answer to decide whether an exit method is called.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class JSHashMapFactoryEntryExit {

	/**
	 * Resolves the JSHashMapFactory class by name and caches it in jsHashMapFactoryClass so later
	 * calls skip the lookup. It then fetches that class's trace logger from JLogUtil and stores it
	 * through the set dispatch.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC()
	{ 
		Class ajc$class = jsHashMapFactoryClass;

		if (ajc$class == null) {

			try {

				ajc$class = Class.forName("com.ibm.itim.fesiextensions.JSHashMapFactory");
			}
			catch (ClassNotFoundException e) {
				// A missing class becomes an unchecked error with the same message, so callers of
				// this method need not handle ClassNotFoundException.
				throw new NoClassDefFoundError(e.getMessage());
			}

			jsHashMapFactoryClass = ajc$class;
		}

		PDLogger traceLogger = JLogUtil.getTraceLogger(ajc$class);
		ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC(traceLogger);
	}

	/**
	 * Returns whichever logger the set dispatch last stored in JSHashMapFactory's static field.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC() {
		return JSHashMapFactory.ajc$interField$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC(PDLogger traceLogger) {
		JSHashMapFactory.ajc$interField$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$__TRC = traceLogger;
	}


    /**
     * Result of the most recent DEBUG_MAX check made by the before method. It starts false, so the
     * guards report false until that method has run.
     */
    private static boolean isLoggable = false;
    /**
     * Holds any throwable raised while creating the instance in the static initializer; aspectOf
     * passes it to NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    /**
     * The single instance, which stays null only if the static initializer failed.
     */
    public static JSHashMapFactoryEntryExit ajc$perSingletonInstance;

	// cached JSHashMapFactory class, resolved lazily by name
	static Class jsHashMapFactoryClass;


	/** 
	 * Before executing a method in JSHashMapFactory, logs its entry and
	 * arguments if the trace logger is enabled at DEBUG_MAX. The result is
	 * kept in isLoggable for the ajc$if_ guards.
	 */
    public void ajc$before$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$1$cd102c33(JoinPoint tjp) {
		// The level is read again on every entry, so a change to the logger's level takes effect
		// at the next traced call.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			Signature sig = tjp.getSignature();
			// The declaring type and method name come from the join point's signature, and the
			// argument array is logged as given.
			ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), tjp.getArgs());
		}
    }
	

	/**
	 * After returning from a method in JSHashMapFactory, logs its exit
	 * together with the returned value.
	 */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$2$c29bdfb4(Object retVal, JoinPoint.StaticPart jpsp) {
		// Unlike the before method, this makes no level check and logs whenever it is called, so
		// callers have to guard it with an ajc$if_ method.
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* boolean return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$3$8e3a0ceb(boolean retVal, JoinPoint.StaticPart jpsp) {
		// Works like the Object variant, but the boolean result reaches exit with its own type.
		// The char through byte variants below follow the same pattern.
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* char return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$4$d4b5197d(char retVal, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* double return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$5$72ba8b62(double retVal, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* float return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$6$541d1137(float retVal, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* long return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$7$7da11117(long retVal, JoinPoint.StaticPart jpsp) {
    	Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* int return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$8$17eb3104(int retVal, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* short return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$9$f5841317(short retVal, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* byte return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$10$e3c940b(byte retVal, JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal);
    }
	/* no return */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart jpsp) {
		Signature sig = jpsp.getSignature();
		// With no return value, the shorter exit overload is used, which logs only the class and
		// method names.
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit$com_ibm_itim_fesiextensions_JSHashMapFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }


	/**
	 * Each of these guards returns the shared isLoggable flag, so every guarded exit depends on
	 * the check made at the latest entry.
	 */
	public static final boolean ajc$if_3120() {
		return isLoggable;
	}
	public static final boolean ajc$if_3121() {
		return isLoggable;
	}
	public static final boolean ajc$if_3122() {
		return isLoggable;
	}
	public static final boolean ajc$if_3123() {
		return isLoggable;
	}
	public static final boolean ajc$if_3124() {
		return isLoggable;
	}
	public static final boolean ajc$if_3125() {
		return isLoggable;
	}
	public static final boolean ajc$if_3126() {
		return isLoggable;
	}
	public static final boolean ajc$if_3127() {
		return isLoggable;
	}
	public static final boolean ajc$if_3128() {
		return isLoggable;
	}
	public static final boolean ajc$if_3129() {
		return isLoggable;
	}
    /**
     * Throws NoAspectBoundException, carrying initFailureCause, when the static initializer could
     * not create the instance.
     */
    public static JSHashMapFactoryEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_fesiextensions_JSHashMapFactoryEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    public static boolean hasAspect() {
        // Lets callers test for the instance without the exception that aspectOf throws.
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }
    static {
        try {
            // Resetting the flag before creating the instance keeps the guards false until a
            // before method has checked the level.
            isLoggable = false;
            postClinit();
        }
        catch (Throwable t) {
            // The failure is kept rather than rethrown, so the class still loads and aspectOf
            // reports the cause later.
            initFailureCause = t;
        }
    }
    private static void postClinit() {
        ajc$perSingletonInstance = new JSHashMapFactoryEntryExit();
    }
}
