/*
 * Traces calls into BoundedBuffer at the DEBUG_MAX level as a singleton AspectJ aspect. A PDLogger
 * is held in a static field on BoundedBuffer, filled once from JLogUtil's trace logger for that
 * class, and every advice method reads it through the get dispatch method. The before advice
 * stores in a static flag whether DEBUG_MAX is loggable and, if so, logs the entry with the join
 * point's declaring type, method name and arguments. The after-returning methods log the exit: one
 * takes an Object result, eight take a primitive result, and one takes no value; the flag read by
 * the if() test methods is the state they share with the before advice. The static initializer
 * creates the single instance that aspectOf returns, or records why it could not.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for BoundedBuffer.
 */
public class BoundedBufferEntryExit {
  /**
   * Cached Class for BoundedBuffer; it stays null until the field initializer first resolves it by
   * name, and is then reused.
   */
  static Class boundedBufferClass;
    public BoundedBufferEntryExit()
    { 
    }

    // Initializes the trace logger field introduced into BoundedBuffer.
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC() {
        // Works on a local copy so the static is written only after a successful load.
        Class traceClass = boundedBufferClass;
        if(traceClass==null) { 
          try { 
            traceClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.BoundedBuffer");
          } catch(ClassNotFoundException e) {
              // A missing BoundedBuffer becomes an Error, so the logger field is never left half
              // set up without notice.
              throw new NoClassDefFoundError(e.getMessage());
          } 
          boundedBufferClass = traceClass;
        }
        // The resolved class goes to JLogUtil.getTraceLogger, and the result is stored through the
        // set dispatch method, which writes the static field on BoundedBuffer.
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC(JLogUtil.getTraceLogger(traceClass));
    }

    /**
     * Returns the logger field on BoundedBuffer; it is null until the init method has run, so that
     * init must come before any advice that calls a method on it.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC()
    {
        return BoundedBuffer.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$__TRC;
    }

/**
 * Only writer of the BoundedBuffer logger field shown here; it assigns the value it is given, null
 * included.
 */
static public void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC(PDLogger logger) {
        BoundedBuffer.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$__TRC = logger;
    }

    /**
     * One static flag for all calls: the before advice writes it and the ten if() tests read it,
     * so the most recent entry decides whether the matching exit is traced.
     */
    static private boolean isLoggable = false;

    // Before advice: records whether tracing is enabled and logs the method entry.
    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$1$cd102c33(JoinPoint joinPoint) {
		// The level check happens on each entry, not once, so a change to the logger's level takes
		// effect on the next call; if DEBUG_MAX is off, the flag becomes false and nothing is
		// logged on entry.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable)
        {
            // The signature is read only when tracing is on, so a disabled logger costs one level
            // check per call.
            Signature signature = joinPoint.getSignature();
            // The arguments go to the logger as the Object array from getArgs, and the type and
            // method names come from the same signature.
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
        }
    }

    /**
     * Variant for methods that return an object; the result is passed to exit as received, which
     * may be null.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        // The signature comes from the static part, so no argument array is built on exit.
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    /**
     * The boolean, char, double, float, long, int, short and byte variants follow the same
     * pattern, each keeping the primitive type of the result at the call to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    
    /**
     * Variant for methods with no return value; it uses the exit call that takes no result.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        // Logs only the declaring type and method name, since there is no value to record.
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit$com_ibm_itim_remoteservices_provider_dsml2_BoundedBuffer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // if() pointcut tests: after-returning advice runs only when entry tracing was enabled.
public static final boolean ajc$if_2120()
{
	// Returns the flag set by the last before advice; false from class initialization until an
	// entry finds DEBUG_MAX loggable.
	return isLoggable;
}

public static final boolean ajc$if_2121()
{
	return isLoggable;
}

public static final boolean ajc$if_2122()
{
	return isLoggable;
}

public static final boolean ajc$if_2123()
{
	return isLoggable;
}

public static final boolean ajc$if_2124()
{
	return isLoggable;
}

public static final boolean ajc$if_2125()
{
	return isLoggable;
}

public static final boolean ajc$if_2126()
{
	return isLoggable;
}

public static final boolean ajc$if_2127()
{
	return isLoggable;
}

public static final boolean ajc$if_2128()
{
	return isLoggable;
}

public static final boolean ajc$if_2129()
{
	return isLoggable;
}
    
	/**
	 * Returns the single instance, or throws NoAspectBoundException carrying the stored cause when
	 * the static initializer did not create it.
	 */
	public static BoundedBufferEntryExit aspectOf() {
	     if(ajc$perSingletonInstance == null) {
	          throw new NoAspectBoundException(
	               "com_ibm_itim_remoteservices_provider_dsml2_BoundedBufferEntryExit",
	               initFailureCause);
	     }
	     return ajc$perSingletonInstance;
	}
	/**
	 * Lets callers test for the instance without the exception that aspectOf throws.
	 */
	public static boolean hasAspect() {
	     return ajc$perSingletonInstance != null;
	}
	/**
	 * Holds the Throwable from a failed static initialization; it stays null if creation
	 * succeeded.
	 */
	private static Throwable initFailureCause;
	/**
	 * The single instance; null only if postClinit failed.
	 */
	public static BoundedBufferEntryExit ajc$perSingletonInstance;
	static {
	     // Any Throwable during setup is caught and stored, so loading this class itself does not
	     // fail; the failure shows up later through aspectOf.
	     try { 
	       isLoggable = false;
	       postClinit(); 
	     }
	     catch (Throwable t) { 
	       initFailureCause = t; 
	     }
	}
	/**
	 * Creates the single instance; it runs once, from the static initializer.
	 */
	private static void postClinit() {
	     ajc$perSingletonInstance = new BoundedBufferEntryExit();
	}

}
