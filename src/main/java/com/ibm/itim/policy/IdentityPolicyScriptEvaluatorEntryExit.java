/*
 * Traces entry to and exit from methods of IdentityPolicyScriptEvaluator at Level.DEBUG_MAX,
 * through a PDLogger kept in a static field on that class. The before advice reads the logger's
 * level on each call and stores it in the shared static isLoggable. If that level is enabled, it
 * logs the declaring type, method name and arguments. The after-returning methods, one per return
 * kind, log the exit, and the ajc$if_ methods return isLoggable. The interFieldInit method must
 * set the logger before any advice runs, since every advice calls methods on it.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Aspect for IdentityPolicyScriptEvaluator method entry and exit.
 */
public class IdentityPolicyScriptEvaluatorEntryExit 
{
    /**
     * Every advice reads the logger through this getter rather than touching the field on
     * IdentityPolicyScriptEvaluator directly.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC()
    {
    	return IdentityPolicyScriptEvaluator.ajc$interField$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$__TRC;
    }

    /**
     * The only caller shown is the interFieldInit method, which stores a fresh trace logger here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC( PDLogger _localLogger )
    {
    	IdentityPolicyScriptEvaluator.ajc$interField$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$__TRC = _localLogger;
    }

public IdentityPolicyScriptEvaluatorEntryExit()  {
}

    /**
     * Static, so it is shared by all threads and all calls; the most recent before advice decides
     * its value. It starts false, so every ajc$if_ method returns false until the first entry is
     * traced.
     */
    private static boolean isLoggable = false;
    
    /**
     * The level is checked on every call rather than once, so a change to the logger's level takes
     * effect on the next entry. The arguments go to entry as the array from getArgs.
     */
    public void ajc$before$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$1$cd102c33( JoinPoint thisJoinPoint )
    {
    	isLoggable = IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().isLoggable( Level.DEBUG_MAX );
    	if( isLoggable) 
    	{
    		Signature signature = thisJoinPoint.getSignature();
    		IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().entry( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs() );
    	}
    }

	/**
	 * Handles methods that return an object; result may be null and is passed on unchanged. This
	 * method and the primitive variants below check no level themselves; they log whenever they
	 * are invoked.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$2$c29bdfb4(final Object result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }
    
	/**
	 * The boolean, char, double, float, long, int, short and byte variants differ only in the
	 * result type, so each one reaches the matching exit overload with no boxing in this code.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$3$8e3a0ceb(final boolean result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$4$d4b5197d(final char result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$5$72ba8b62(final double result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$6$541d1137(final float result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$7$7da11117(final long result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$8$17eb3104(final int result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$9$f5841317(final short result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$10$e3c940b(final byte result, JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result  );
    }

	/**
	 * For methods with no return value, exit is called without a result argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$11$96b80ff(JoinPoint.StaticPart jps) 
    {
        Signature signature = jps.getSignature();
        IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName() );
    }
    
    /**
     * The target class is looked up by name only once and then cached in targetClass. A missing
     * class is rethrown as NoClassDefFoundError with the original message. Each call still fetches
     * a new trace logger from JLogUtil and overwrites the stored one.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC()
    {
    	Class clazz = null;
    	
    	// On a second call targetClass is already set, so the lookup by name is skipped.
    	if( null == targetClass )
    	{
    		try 
    		{
    			clazz = Class.forName( "com.ibm.itim.policy.IdentityPolicyScriptEvaluator" );
    		} 
    		catch (ClassNotFoundException e) 
    		{
    			throw new NoClassDefFoundError( e.getMessage() );
    		}
    		
    		targetClass = clazz;
    	}

    	IdentityPolicyScriptEvaluatorEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit$com_ibm_itim_policy_IdentityPolicyScriptEvaluator$__TRC( JLogUtil.getTraceLogger( targetClass  ) );
    }

    /**
     * All ten ajc$if_ methods, 2880 through 2889, are identical: each returns the flag written by
     * the most recent before advice.
     */
    public static final boolean ajc$if_2880()
    {
    	return isLoggable;
    }
    
    
    public static final boolean ajc$if_2881()
    {
    	return isLoggable;
    }    

    public static final boolean ajc$if_2882()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2883()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2884()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2885()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2886()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2887()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2888()
    {
    	return isLoggable;
    }
    public static final boolean ajc$if_2889()
    {
    	return isLoggable;
    }
    /**
     * Null until interFieldInit first runs, after which it holds the resolved
     * IdentityPolicyScriptEvaluator class.
     */
    static Class targetClass;

	/**
	 * Any Throwable from creating the singleton is caught and stored rather than thrown. Class
	 * initialisation therefore still completes, and aspectOf reports the cause later.
	 */
	static
	{  
		try 
		{
			ajc$postClinit();
		} 
		catch (Throwable throwable) 
		{
			// This cause is handed to NoAspectBoundException when aspectOf finds no instance.
			ajc$initFailureCause = throwable;
		}
	} 
	
	
	static private Throwable ajc$initFailureCause;
	/**
	 * Returns the one shared instance. If static initialisation failed, it throws
	 * NoAspectBoundException carrying the stored cause.
	 */
	public static IdentityPolicyScriptEvaluatorEntryExit aspectOf() 
	{
		if( ajc$perSingletonInstance == null )
			throw new NoAspectBoundException( "com_ibm_itim_policy_IdentityPolicyScriptEvaluatorEntryExit", ajc$initFailureCause );
		return ajc$perSingletonInstance;
	} 

	/**
	 * True only once postClinit has built the instance.
	 */
	public static boolean hasAspect() 
	{
		if( ajc$perSingletonInstance != null )
			return true;
		else
			return false;
	} 
	
	/**
	 * Called only from the static initialiser.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new IdentityPolicyScriptEvaluatorEntryExit();
	}
	/**
	 * Public and static. It is assigned only in postClinit and stays null if that call failed.
	 */
	public static IdentityPolicyScriptEvaluatorEntryExit ajc$perSingletonInstance;
}
