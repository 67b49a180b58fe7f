/*
 * Logs entry to and exit from FactoryExtension methods at level DEBUG_MAX, through a PDLogger
 * stored in a static field on FactoryExtension and reached through the get and set dispatch
 * methods. The before advice checks whether that level is loggable, logs the entry, and stores the
 * answer in the static isLoggable flag. The ten ajc$if_ methods return that flag. The
 * after-returning methods log the exit, with one variant for each return type and one for methods
 * that return nothing. The static initializer creates the one shared instance that aspectOf hands
 * out.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class FactoryExtensionEntryExit {
	
	/**
	 * Initializes the trace logger introduced into FactoryExtension.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC() {
		// Uses the cached Class when it is set; otherwise it loads the class by name and stores
		// it, so the name lookup runs only until the cache is filled.
		Class traceClass = class$com$ibm$itim$fesiextensions$FactoryExtension;
		if (traceClass == null)
		{
			try
			{
				traceClass = Class.forName("com.ibm.itim.fesiextensions.FactoryExtension");
			}
			catch (ClassNotFoundException e)
			{
				// Turns a checked ClassNotFoundException into an Error, so the method declares no
				// checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			class$com$ibm$itim$fesiextensions$FactoryExtension = traceClass;
		}
		// The logger is keyed by the FactoryExtension class, not by this class.
		ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC(JLogUtil.getTraceLogger(traceClass));

	}

	/**
	 * Written by the before advice and read by every ajc$if_ method, so it holds the answer from
	 * the most recent entry check.
	 */
	private static boolean isLoggable;
	
	static {
		try {
			isLoggable = false;
			
			// Any Throwable is caught and kept rather than thrown, so loading this class still
			// succeeds; aspectOf then reports the stored cause.
			ajc$postClinit();
		} catch (Throwable t) {
			ajc$initFailureCause = t;
		}
	}
	
	/**
	 * Reads the logger field that lives on FactoryExtension; every advice method gets its logger
	 * through this call.
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC() {
		return FactoryExtension.ajc$interField$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC(com.ibm.log.PDLogger ipdLogger) {
		FactoryExtension.ajc$interField$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$__TRC = ipdLogger;
	}
	
	public void ajc$before$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
		// Remembered for the if() checks of the after-returning advice
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// The entry record carries the declaring class name, the method name and the argument
			// values taken from the full join point.
			org.aspectj.lang.Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().entry(
					Level.DEBUG_MAX, 
					sig.getDeclaringType().getName(), 
					sig.getName(), 
					thisJoinPoint.getArgs()
			);		
		}
	}
	
	/**
	 * Needs only the static part of the join point, because the exit record uses just the
	 * signature and the returned value.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	/**
	 * Works like the Object variant, but takes a boolean return so that exit gets the raw value;
	 * the char to byte variants below follow the same pattern.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName(),
				ret);
	}

	/**
	 * For methods with no return value, so exit is called without a value argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_FactoryExtensionEntryExit$com_ibm_itim_fesiextensions_FactoryExtension$__TRC().exit(
				Level.DEBUG_MAX, 
				sig.getDeclaringType().getName(),
				sig.getName());
	}


    /**
     * The ten ajc$if_ methods all return the same flag, so each one answers whether the latest
     * entry check found DEBUG_MAX loggable.
     */
    public static final boolean ajc$if_3110() { return isLoggable; }
    
    public static final boolean ajc$if_3111() { return isLoggable; }
    
    public static final boolean ajc$if_3112() { return isLoggable; }
    
    public static final boolean ajc$if_3113() { return isLoggable; }
    
    public static final boolean ajc$if_3114() { return isLoggable; }
    
    public static final boolean ajc$if_3115() { return isLoggable; }
    
    public static final boolean ajc$if_3116() { return isLoggable; }
    
    public static final boolean ajc$if_3117() { return isLoggable; }
    
    public static final boolean ajc$if_3118() { return isLoggable; }
    
    public static final boolean ajc$if_3119() { return isLoggable; }
	
	/**
	 * Stays null unless the static initializer throws; aspectOf passes it along as the cause.
	 */
	private static Throwable ajc$initFailureCause;
    /**
     * Set once by ajc$postClinit; it stays null if that call did not finish.
     */
    public static FactoryExtensionEntryExit ajc$perSingletonInstance;
    static Class class$com$ibm$itim$fesiextensions$FactoryExtension;

    /**
     * Throws NoAspectBoundException with the init failure cause when the instance was never
     * created; otherwise it returns the same instance every time.
     */
    public static FactoryExtensionEntryExit aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_fesiextensions_FactoryExtensionEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers check for the instance first and avoid the exception that aspectOf would throw.
     */
    public static boolean hasAspect() {
        if(ajc$perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called only from the static initializer, so the one instance is built when the class loads.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new FactoryExtensionEntryExit();
    }

}
