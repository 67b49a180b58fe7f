/*
 * Traces calls into HostSelectionPolicyFactory at the DEBUG_MAX level. An entry advice logs the
 * declaring class, method name and arguments, and a set of after-returning advices, one per return
 * type, log the exit together with the returned value. The trace logger lives in a static field on
 * HostSelectionPolicyFactory: the init method fills it through JLogUtil, and the two dispatch
 * accessors reach it. The entry advice stores whether DEBUG_MAX is enabled in a shared static
 * flag, and the ajc$if guards return that flag for the exit pointcuts to test. One instance is
 * made in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for HostSelectionPolicyFactory.
 */
public class HostSelectionPolicyFactoryEntryExit
{
    /**
     * Public no-argument constructor; ajc$postClinit calls it once during class initialization to
     * build the singleton.
     */
    public HostSelectionPolicyFactoryEntryExit()
    {
    }

    // set on each traced entry, consulted by the exit advice guards
    private static boolean isLoggable=false;
  
    /**
     * The single advice instance. It stays null if the static initializer threw, in which case
     * aspectOf throws and hasAspect returns false.
     */
    public static HostSelectionPolicyFactoryEntryExit ajc$perSingletonInstance;
    /**
     * Keeps whatever the static initializer caught, so aspectOf can pass it as the cause of
     * NoAspectBoundException and the first failure is not lost.
     */
    static private Throwable initFailureCause;
    static {
        try {
        	isLoggable=false;
            // Catching Throwable keeps a failure here from breaking class loading; the failure is
            // recorded in initFailureCause and reported later by aspectOf.
            ajc$postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    /**
     * Caches the advised class after the first lookup, so later calls to the init method skip
     * Class.forName.
     */
    static Class targetClass;

    // resolves the trace logger of the advised class and stores it in the introduced field
public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC() {
	Class sourceClass = targetClass;
	if (sourceClass == null) {
		try {
			// A ClassNotFoundException from this lookup is rethrown as NoClassDefFoundError with
			// the same message, which is unchecked, so the init method declares nothing.
			sourceClass = Class.forName( "com.ibm.itim.dataservices.model.policy.HostSelectionPolicyFactory" );
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
		targetClass = sourceClass;
	}
	// The logger is obtained for the advised class, so trace lines are attributed to
	// HostSelectionPolicyFactory rather than to this aspect.
	ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC( JLogUtil.getTraceLogger( sourceClass ) );
}

	/**
	 * Reads the logger field on HostSelectionPolicyFactory. That field is filled only by the init
	 * method, and every advice method calls methods on this result directly, so the init method
	 * must run before any advice.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC() {
		return HostSelectionPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$__TRC;
    }
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC(PDLogger log){
		HostSelectionPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$__TRC = log;
	}

    /**
     * Runs before each advised call. It checks the level on every call, so a level change on the
     * logger applies from the next traced call onward.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
	{
        // The flag is written even when the result is false, so a later exit guard sees the state
        // left by this entry and not by some earlier one.
        isLoggable=ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().isLoggable(Level.DEBUG_MAX);
        if(isLoggable)
        {
            // The full JoinPoint is needed here, not just StaticPart, because getArgs returns the
            // argument values of this particular call.
            Signature thisSig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().entry(Level.DEBUG_MAX,
                thisSig.getDeclaringType().getName(), thisSig.getName(),
                thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit advice for methods returning boolean. Only the signature is read, so StaticPart is
     * enough; the value goes to exit next to the declaring type name and method name.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

    /**
     * Exit advice for char returns; same steps as the boolean variant with a char value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

    /**
     * Exit advice for float returns, handled the same way.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
            Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

    /**
     * Exit advice for double returns, handled the same way.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
    }

	/**
	 * Exit advice for long returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for int returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for short returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for byte returns, handled the same way.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret);
	}

	/**
	 * Exit advice for reference return types; ret is passed as received, null included.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$2$c29bdfb4( Object ret, JoinPoint.StaticPart thisJoinPointStaticPart ) 
	{
        	Signature thisSig = thisJoinPointStaticPart.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
					thisSig.getDeclaringType().getName(), thisSig.getName(), ret );
	}

	/**
	 * Exit advice with no return value parameter, so exit gets only the declaring type name and
	 * method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$11$96b80ff( JoinPoint.StaticPart thisJoinPointStaticPart ) 
	{
		Signature thisSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactory$__TRC().exit(Level.DEBUG_MAX,
			thisSig.getDeclaringType().getName(), thisSig.getName());
	}

	// pointcut guards for the exit advice
	public final static boolean ajc$if_670(){ return isLoggable; }

	/**
	 * Each of the ten guards returns the same flag, so all of them report what the most recent
	 * entry advice found.
	 */
	public final static boolean ajc$if_671(){ return isLoggable; }

	public final static boolean ajc$if_672(){ return isLoggable; }

	public final static boolean ajc$if_673(){ return isLoggable; }

	public final static boolean ajc$if_674(){ return isLoggable; }

	public final static boolean ajc$if_675(){ return isLoggable; }

	public final static boolean ajc$if_676(){ return isLoggable; }

	public final static boolean ajc$if_677(){ return isLoggable; }

	public final static boolean ajc$if_678(){ return isLoggable; }

	public final static boolean ajc$if_679(){ return isLoggable; }

	/**
	 * Hands out the singleton. If the static initializer failed, the instance is null and this
	 * throws NoAspectBoundException carrying the recorded cause.
	 */
	public static HostSelectionPolicyFactoryEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_HostSelectionPolicyFactoryEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Returns true only when the singleton was built, so a false result means the static
	 * initializer failed.
	 */
	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called only from the static initializer, so the singleton is built once per class load.
	 */
	private static void ajc$postClinit()
	{
		ajc$perSingletonInstance = new HostSelectionPolicyFactoryEntryExit();
	}
}
