/*
 * Traces entry to and exit from ProvisioningPolicyEntity methods at the DEBUG_MAX level through
 * one shared instance of this aspect. The static initializer creates that instance, and aspectOf
 * hands it out or fails with the saved cause. The trace logger lives as a static field on
 * ProvisioningPolicyEntity. It is set up by the field-init method and reached only through the get
 * and set dispatch methods. The before advice checks the logger's level once and records the
 * answer in isLoggable, which every ajc$if_ guard returns, so the exit advice (one variant per
 * return type plus one for void) runs only when entry tracing was on.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/* Entry/exit trace aspect for ProvisioningPolicyEntity, in its woven form. */
public class ProvisioningPolicyEntityEntryExit 
{
	/**
	 * Result of the most recent before advice's level check, shared by every thread and every
	 * traced method; false until the first entry check, so until then the guards report tracing
	 * off.
	 */
	private static boolean isLoggable;

	/**
	 * Holds whatever singleton creation threw, so aspectOf can report it as the cause; stays null
	 * when initialization succeeds.
	 */
	private static Throwable ajc$initFailureCause;

	/**
	 * The one aspect instance; null only if ajc$postClinit threw during class initialization.
	 */
	public static ProvisioningPolicyEntityEntryExit ajc$perSingletonInstance;

	/**
	 * Caches the resolved ProvisioningPolicyEntity class so the name lookup happens at most once
	 * after it succeeds.
	 */
	static Class entityClass;

	static
	{
		try
		{
			isLoggable = false;
			// Runs inside the try so a failure is recorded instead of aborting class
			// initialization; the instance then stays null and aspectOf throws.
			ajc$postClinit();
		}
		catch (Throwable ex)
		{
			ajc$initFailureCause = ex;
		}
	}

	/**
	 * Resolves the entity class, reusing the cached one when set, and stores a trace logger for it
	 * in the entity's static field; this needs to run before any advice reads the logger through
	 * the get dispatch.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC()
	{
		Class clazz = entityClass;
		if (clazz == null)
		{
			try
			{
				clazz = Class.forName("com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity");
			}
			catch (ClassNotFoundException ex)
			{
				// A missing class surfaces as NoClassDefFoundError, an Error, so this method
				// declares no checked exception.
				throw new NoClassDefFoundError(ex.getMessage());
			}
			entityClass = clazz;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC(JLogUtil.getTraceLogger(clazz));
	}
	
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC()
	{
		return ProvisioningPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC(PDLogger pdLogger)
	{
		ProvisioningPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$__TRC = pdLogger;
	}
	
	public void ajc$before$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) 
	{
		// Overwrites the shared flag on every entry, so the exit guards see the level as of the
		// most recent entry check on any thread.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable)
		{
			Signature tjpSig = thisJoinPoint.getSignature();
			// Logs the declaring type's name, the method name and the argument array of the
			// intercepted call.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().entry(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit advice for methods returning objects; it logs the returned value without checking the
	 * level itself, so it relies on a guard having been tested first.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$2$c29bdfb4(Object retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	/**
	 * This and the following variants differ only in the primitive return type they accept:
	 * boolean, char, double, float, long, int, short and byte.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName(), retval);
	}

	/* exit trace for methods returning void */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) 
	{
		Signature tjpSig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntity$__TRC().exit(Level.DEBUG_MAX, tjpSig.getDeclaringType().getName(), tjpSig.getName());
	}

	/* pointcut guards: exit advice runs only when the entry found tracing enabled */
	public static final boolean ajc$if_650()
	{
		// All ten guards read the same flag, so at any moment they give the same answer.
		return isLoggable;
	}

	public static final boolean ajc$if_651()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_652()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_653()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_654()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_655()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_656()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_657()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_658()
	{
		return isLoggable;
	}

	public static final boolean ajc$if_659()
	{
		return isLoggable;
	}

	public static ProvisioningPolicyEntityEntryExit aspectOf()
	{
		// Null here means ajc$postClinit threw; the saved cause travels with the exception.
		if (ajc$perSingletonInstance == null)
		{
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance != null)
		{
			return true;
		}
		return false;
	}

	private static void ajc$postClinit()
	{
		// Called only from the static initializer, so one instance is made per class load.
		ajc$perSingletonInstance = new ProvisioningPolicyEntityEntryExit();
	}
}
