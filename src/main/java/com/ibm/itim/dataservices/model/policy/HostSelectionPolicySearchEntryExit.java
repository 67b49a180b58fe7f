/*
 * Traces calls into HostSelectionPolicySearch at the DEBUG_MAX level. An entry advice logs the
 * declaring class, method name and call arguments, and after-returning advices, one per return
 * type, log the exit with the returned value. The trace logger is a static field on
 * HostSelectionPolicySearch, set by the init method through JLogUtil and reached through the two
 * dispatch accessors. The entry advice records in a shared static flag whether DEBUG_MAX is
 * enabled, and the ajc$if guards return that flag to the exit pointcuts. The static initializer
 * builds one instance, which aspectOf returns.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for HostSelectionPolicySearch.
 */
public class HostSelectionPolicySearchEntryExit
{
 
    // set on each traced entry, consulted by the exit advice guards
    private static boolean isLoggable=false;
  
    /**
     * The single advice instance. It is null only when the static initializer threw, which makes
     * aspectOf throw and hasAspect return false.
     */
    public static HostSelectionPolicySearchEntryExit ajc$perSingletonInstance;
    /**
     * Holds the Throwable caught during class initialization, so aspectOf can report it as the
     * cause of NoAspectBoundException.
     */
    static private Throwable initFailureCause;
    static {
        try {
        	isLoggable=false;
            // Catching Throwable lets the class finish loading even if building the instance
            // fails; the failure is recorded in initFailureCause.
            ajc$postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }
    /**
     * Caches the advised class once it has been found, so repeated calls to the init method skip
     * the reflective lookup.
     */
    static Class targetClass;

    // resolves the trace logger of the advised class and stores it in the introduced field
public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC() {
	Class sourceClass = targetClass;
	if (sourceClass == null) {
		try {
			// A ClassNotFoundException from this lookup becomes a NoClassDefFoundError with the
			// same message, which is unchecked, so the init method declares nothing.
			sourceClass = Class.forName( "com.ibm.itim.dataservices.model.policy.HostSelectionPolicySearch");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
		targetClass = sourceClass;
	}
	// The logger is obtained for the advised class, so trace output is attributed to
	// HostSelectionPolicySearch and not to this aspect.
	ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC( JLogUtil.getTraceLogger( sourceClass ) );
}

	/**
	 * Reads the logger field on HostSelectionPolicySearch. Only the init method fills it, and
	 * every advice method calls methods on this result directly, so the init method must run
	 * before any advice.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC() {
		return HostSelectionPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$__TRC;
    }
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC(PDLogger log){
		HostSelectionPolicySearch.ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$__TRC = log;
	}

    /**
     * Runs before each advised call and checks the level every time, so a level change takes
     * effect on the next traced call.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
	{
        // The flag is written on every entry, false included, so exit guards see the state from
        // this call and not from an earlier traced call.
        isLoggable=ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().isLoggable(Level.DEBUG_MAX);
        if(isLoggable)
        {
            // The full JoinPoint is used here because getArgs needs the argument values of this
            // specific call; the exit advice needs only StaticPart.
            Signature thisSig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().entry(Level.DEBUG_MAX,
                thisSig.getDeclaringType().getName(), thisSig.getName(),
                thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit advice for boolean returns. Only the signature is read from StaticPart, and the value
     * goes to exit next to the declaring type name and method name.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

    /**
     * Exit advice for char returns, same steps as the boolean variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

    /**
     * Exit advice for float returns, handled the same way.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
            Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

    /**
     * Exit advice for double returns, handled the same way.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

	/**
	 * Exit advice for long returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for int returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for short returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for byte returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for reference return types; ret is passed as received, null included.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$2$c29bdfb4( Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret );
	}

	/**
	 * Exit advice with no return value parameter, so exit is given only the declaring type name
	 * and method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$11$96b80ff( JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
		Signature thisSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearch$__TRC().exit(Level.DEBUG_MAX,
			thisSig.getDeclaringType().getName(), thisSig.getName());
	}

	// pointcut guards for the exit advice
	public final static boolean ajc$if_830(){ return isLoggable; }

	/**
	 * All ten guards return the same flag, so each reflects the result of the most recent entry
	 * advice.
	 */
	public final static boolean ajc$if_831(){ return isLoggable; }

	public final static boolean ajc$if_832(){ return isLoggable; }

	public final static boolean ajc$if_833(){ return isLoggable; }

	public final static boolean ajc$if_834(){ return isLoggable; }

	public final static boolean ajc$if_835(){ return isLoggable; }

	public final static boolean ajc$if_836(){ return isLoggable; }

	public final static boolean ajc$if_837(){ return isLoggable; }

	public final static boolean ajc$if_838(){ return isLoggable; }

	public final static boolean ajc$if_839(){ return isLoggable; }

	/**
	 * Returns the singleton, or throws NoAspectBoundException with the recorded cause when the
	 * static initializer failed.
	 */
	public static HostSelectionPolicySearchEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_HostSelectionPolicySearchEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Returns true only when the singleton exists, so false means class initialization failed.
	 */
	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called only from the static initializer, so the singleton is created once per class load.
	 */
	private static void ajc$postClinit()
	{
		ajc$perSingletonInstance = new HostSelectionPolicySearchEntryExit();
	}
}
