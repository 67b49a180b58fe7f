/*
 * Supplies the entry and exit trace advice woven into ExpressionType. A single instance is created
 * while the class initializes. Its before-advice checks whether the ExpressionType trace logger
 * accepts DEBUG_MAX, stores that answer in a shared static flag and logs the method name and
 * arguments. The ajc$if guards return that flag, so ExpressionType calls an exit method only when
 * the entry check found tracing on. The logger itself sits in a static field of ExpressionType,
 * reached through the get and set dispatch methods and filled by the interFieldInit method that
 * ExpressionType's static initializer calls.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ExpressionTypeEntryExit {
    /**
     * Static and shared by every call and thread; it holds the answer from the most recent
     * before-advice call, which the ajc$if guards then return.
     */
    private static boolean isLoggable = false;

   
    /**
     * Keeps whatever postClinit threw, so aspectOf can attach it as the cause of its
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    public static ExpressionTypeEntryExit ajc$perSingletonInstance;

	static {
		try {
			// The catch keeps class initialization from failing, so a failure here shows up only
			// later, when aspectOf is called.
			postClinit();
		} catch (Throwable t) {initFailureCause = t;}
	}
	/**
	 * Caches the ExpressionType Class, so a repeated init call skips Class.forName.
	 */
	static Class classLookup;
	
	/**
	 * Fetches the trace logger for ExpressionType and stores it in ExpressionType's static field.
	 * This must run before any advice, because the before-advice calls isLoggable on that logger
	 * without a null check.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC() {
		Class cls = classLookup;
		if (cls == null) {
			try {
				cls = Class.forName("com.ibm.itim.policy.join.ExpressionType");
			} catch (ClassNotFoundException ex) {
				// Rewrapped as an unchecked error because this method declares no checked
				// exceptions.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			classLookup = cls;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC(JLogUtil.getTraceLogger(cls));
	}

    /**
     * utility get
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC() {
        return ExpressionType.ajc$interField$com_ibm_itim_policy_join_ExpressionTypeEntryExit$__TRC;
    }

    /**
     * utility set
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC(PDLogger logger) {
        ExpressionType.ajc$interField$com_ibm_itim_policy_join_ExpressionTypeEntryExit$__TRC = logger;
    }

    /**
     * log entry to a method
     */
    public void ajc$before$com_ibm_itim_policy_join_ExpressionTypeEntryExit$1$cd102c33(JoinPoint joinPoint) {
        // The logger is asked again on every entry, so a change of trace level takes effect on the
        // next call. The same answer also decides whether the later exit is logged.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = joinPoint.getSignature();
            PDLogger traceLogger = ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC();
            Level _l = Level.DEBUG_MAX;
            String _c = signature.getDeclaringType().getName();
            String _m = signature.getName();
            
            // For check this holds the boxed int argument; for get it is an empty array.
            Object[] _p = joinPoint.getArgs();
            
            traceLogger.entry(_l, _c, _m, _p);
        }
    }

    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$2$c29bdfb4(Object _r, JoinPoint.StaticPart jp) {
        // The return variants differ only in the type of _r, so each woven method can pass its own
        // return type, whether object or primitive.
        Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$3$8e3a0ceb(boolean _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$4$d4b5197d(char _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$5$72ba8b62(double _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$6$541d1137(float _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$7$7da11117(long _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$8$17eb3104(int _r, JoinPoint.StaticPart jp) {
    	// get() returns an int and calls this variant. For example, a result of 3 is logged as the
    	// exit value of get.
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$9$f5841317(short _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$10$e3c940b(byte _r, JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _r);
    }
    
    /**
     * log a (void) return from method
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_ExpressionTypeEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {
    	Signature signature = jp.getSignature();
        // The void variant passes no result, so only the class and method names reach the exit
        // record. ExpressionType.check uses this one.
        ajc$interFieldGetDispatch$com_ibm_itim_policy_join_ExpressionTypeEntryExit$com_ibm_itim_policy_join_ExpressionType$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * All ten guards return the same flag. ExpressionType calls the 2346 guard after get and the
     * 2349 guard after check.
     */
    public static final boolean ajc$if_2340() {return isLoggable; }
    public static final boolean ajc$if_2341() {return isLoggable; }
    public static final boolean ajc$if_2342() {return isLoggable; }
    public static final boolean ajc$if_2343() {return isLoggable; }
    public static final boolean ajc$if_2344() {return isLoggable; }
    public static final boolean ajc$if_2345() {return isLoggable; }
    public static final boolean ajc$if_2346() {return isLoggable; }
    public static final boolean ajc$if_2347() {return isLoggable; }
    public static final boolean ajc$if_2348() {return isLoggable; }
    public static final boolean ajc$if_2349() {return isLoggable; }
    
	public static ExpressionTypeEntryExit aspectOf() {
		// The instance is null only when postClinit failed, and in that case every advice call
		// through aspectOf throws.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_policy_join_ExpressionTypeEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
    /**
     * Reports whether the singleton exists, without throwing as aspectOf does.
     */
    public static boolean hasAspect() {
    	if (ajc$perSingletonInstance != null) {
			return true;
		}
		else {
			return false;
		}
    }
	
    /**
     * Creates the singleton aspect instance
     */
    private static void postClinit() {
        // One instance serves every woven ExpressionType object; the advice keeps no per-object
        // state.
        ajc$perSingletonInstance = new ExpressionTypeEntryExit();
    }
}
