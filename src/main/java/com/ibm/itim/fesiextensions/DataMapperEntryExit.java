/*
 * Traces entry to and exit from methods of com.ibm.itim.fesiextensions.DataMapper through one
 * shared instance that is created when this class initializes. A trace logger for the traced class
 * is looked up once and kept in a static field on DataMapper, and every entry and exit method
 * reads it back through one getter. The entry method records whether DEBUG_MAX tracing is on and,
 * if so, logs the declaring type, method name and arguments. The exit methods, one per kind of
 * return value, log the result, or only the names when there is none. The logger initializer must
 * run before any entry or exit method.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * This aspect is inserted for logging. Do not modify or delete
 */
public class DataMapperEntryExit {
	 /**
	  * Every entry call writes this and all the numbered flag getters read it, so it holds only
	  * the outcome of the most recent entry check; until an entry call runs, they report false.
	  */
	 private static boolean isLoggable = false;
	 
	 /**
	  * Set only when creating the shared instance threw, so aspectOf can pass the original cause
	  * on.
	  */
	 private static Throwable initFailureCause;
	 static {
	 		    // Catching any Throwable here keeps class initialization from failing; the
	 		    // instance stays null, hasAspect returns false and aspectOf throws.
	 		    try {
	 		    	isLoggable = false;
	 		    	initSingleton();
	 		    } catch (Throwable __t) { initFailureCause = __t;}
	 		}

	public static boolean hasAspect() {
		if(ajc$perSingletonInstance != null)
	 			return true;
	 		else
	 			return false;
	 	}

	public static DataMapperEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null) {
	 			// Reached when the instance was never created; the exception names this class in
	 			// underscored form and carries the stored cause, which may be null.
	 			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_fesiextensions_DataMapperEntryExit",initFailureCause);
	 		} else {
	 			return ajc$perSingletonInstance;
	 		}
	}
	
    // cache the Class of the traced class
    static Class cachedClass;

    /*
     * initializes the trace logger of the traced class
     */
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC() {
    	// The traced class is resolved by name only on the first call and reused afterwards, but
    	// each call still fetches and stores a fresh logger.
    	if( cachedClass == null ) {
    		try {
    			cachedClass = Class.forName("com.ibm.itim.fesiextensions.DataMapper");
    		} catch (ClassNotFoundException e) {
    			// A missing traced class becomes an unchecked Error with the same message, so
    			// callers need not handle ClassNotFoundException.
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    	}
    	// The entry and exit methods all read the logger from DataMapper's static field, so they
    	// depend on this store having happened first.
    	ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC( JLogUtil.getTraceLogger(cachedClass));
    }    
    
    // Accessors for traceLogger
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC() {
    	return DataMapper.ajc$interField$com_ibm_itim_fesiextensions_DataMapperEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC( PDLogger pdLogger ) {
    	DataMapper.ajc$interField$com_ibm_itim_fesiextensions_DataMapperEntryExit$__TRC = pdLogger;
    }
    
	public  void ajc$before$com_ibm_itim_fesiextensions_DataMapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
	// The flag is updated on every call, even when tracing is off, so a change of logger level
	// shows on the next entry.
	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
	if (isLoggable) {Signature signature = thisJoinPoint.getSignature();
// For a traced call with two arguments, the array from getArgs has two elements and goes to entry
// as given.
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());

	}
    
	}
	/**
	 * Runs after a traced method returns a reference value; unlike the entry method it does not
	 * test the level itself.
	 */
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$2$c29bdfb4(java.lang.Object _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	/**
	 * Boolean variant; the ones after it repeat this for char, double, float, long, int, short and
	 * byte, so a method returning true logs its type name, its method name and true.
	 */
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$3$8e3a0ceb(boolean _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$4$d4b5197d(char _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$5$72ba8b62(double _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$6$541d1137(float _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$7$7da11117(long _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$8$17eb3104(int _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$9$f5841317(short _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$10$e3c940b(byte _targetMethod_ret, JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _targetMethod_ret);

	}
    
	/**
	 * For methods with no result, so exit is called without a value.
	 */
	public  void ajc$afterReturning$com_ibm_itim_fesiextensions_DataMapperEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
    	 
		Signature signature = staticPart.getSignature();
ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_DataMapperEntryExit$com_ibm_itim_fesiextensions_DataMapper$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());

	}
    
	/**
	 * This getter and the nine after it all return the shared flag unchanged, so they agree at any
	 * moment.
	 */
	public static final boolean ajc$if_3190() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3191() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3192() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3193() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3194() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3195() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3196() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3197() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3198() {
		return isLoggable;
	} 

	public static final boolean ajc$if_3199() {
		return isLoggable;
	} 

	/**
	 * Called only from the static initializer, so this path creates the instance at most once.
	 */
	private static void initSingleton(){
		 	    ajc$perSingletonInstance = new DataMapperEntryExit();
		 	}
		 	public static DataMapperEntryExit ajc$perSingletonInstance;
}
