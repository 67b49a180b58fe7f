/*
 * Traces method entry and exit for the host selection policy entity through a PDLogger kept in a
 * static field of HostSelectionPolicyEntity, which is reached only through the get and set
 * dispatch methods here. The entity's static block calls the init method, which looks up the trace
 * logger for the entity class and stores it. One instance is made when this class initializes, and
 * aspectOf hands it out. Its entry and exit handlers write DEBUG_MAX trace records. The entry
 * handler also refreshes a static loggable flag that the ajc$if_ guard methods return, so those
 * guards reflect the level seen at the most recent entry.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class HostSelectionPolicyEntityEntryExit {
	/**
	 * Entry handler: asks the shared trace logger whether DEBUG_MAX is enabled and caches the
	 * answer in the static isLoggable flag. Only when it is enabled does it log the declaring
	 * class name, the method name and the argument array taken from the join point.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$1$cd102c33 ( final  JoinPoint thisJoinPoint )
	{
		// The flag is static and is overwritten on every call, so every traced method and thread
		// shares it, and the guard methods below read whatever value the last entry left.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().isLoggable( Level.DEBUG_MAX );
		if ( isLoggable != false )
		{
			final  Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().entry( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs() );
		}
		else
		{
			return;
		}
	}

	/**
	 * Exit handler for methods that return an object. The overloads that follow differ only in the
	 * primitive return type they accept, so each value reaches the logger in its own type. None of
	 * them checks isLoggable itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$2$c29bdfb4 ( final  Object returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$3$8e3a0ceb ( final  boolean returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$4$d4b5197d ( final  char returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$5$72ba8b62 ( final  double returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$6$541d1137 ( final  float returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$7$7da11117 ( final  long returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$8$17eb3104 ( final  int returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$9$f5841317 ( final  short returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$10$e3c940b ( final  byte returnValue , final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue );
	}

	/**
	 * Exit handler for void methods: logs the class name and method name with no return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$11$96b80ff ( final  JoinPoint . StaticPart thisJoinPointStaticPart )
	{
		final  Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName() );
	}

	/**
	 * @return Returns the trace logger of the entity.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC()
	{
		// The field is null until the init method has run, and every handler dereferences it, so
		// tracing before then throws NullPointerException.
		return HostSelectionPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$__TRC;
	}

	/**
	 * @param traceLogger The trace logger of the entity to set.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC( final  PDLogger traceLogger )
	{
		HostSelectionPolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$__TRC = traceLogger;
	}

	/**
	 * Resolves the entity class once and caches it in entityClass, then asks JLogUtil for that
	 * class's trace logger and stores it through the set dispatch method.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC()
	{
		Class clazz = entityClass;
		if ( clazz == null )
		{
			try
			{
				// When this runs from the entity's own static block, Class.forName returns the
				// class that is already initializing on this thread and does not run its
				// initializer again.
				clazz = Class.forName( "com.ibm.itim.dataservices.model.policy.HostSelectionPolicyEntity" );
			}
			catch ( final ClassNotFoundException ex )
			{
				// A missing class becomes NoClassDefFoundError, an unchecked Error, so this method
				// needs no throws clause.
				throw new NoClassDefFoundError( ex.getMessage() );
			}
			entityClass = clazz;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC( JLogUtil.getTraceLogger( clazz ) );
	}

	/**
	 * The aspect is loggable.
	 */
	private static boolean isLoggable;

	/**
	 * InitFailureCause for aspect.
	 */
	private static Throwable initFailureCause;

	/**
	 * Class setup turns tracing off and creates the singleton. Any throwable is kept in
	 * initFailureCause instead of failing class loading, and aspectOf reports it later.
	 */
	static
	{
		try
		{
		{
				// The guards return false until an entry handler has read the logger's level.
				isLoggable = false;
				postClinit();
		}
		}
		catch ( final Throwable ajc_initFailureCause )
		{
			initFailureCause = ajc_initFailureCause;
		}
	}

	/**
	 * Guard consulted before exit logging; it returns the flag cached by the last entry handler,
	 * and the leading false has no effect on the result. The nine guards that follow are
	 * identical.
	 */
	public static final boolean ajc$if_800()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_801()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_802()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_803()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_804()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_805()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_806()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_807()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_808()
		{
			return ( false
			|| isLoggable
			);
		}
	public static final boolean ajc$if_809()
		{
			return ( false
			|| isLoggable
			);
		}


	/**
	 * Returns the singleton, or throws NoAspectBoundException carrying initFailureCause when class
	 * setup failed to create it.
	 */
	public static HostSelectionPolicyEntityEntryExit aspectOf()
	{
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Reports whether the singleton exists, without throwing.
	 */
	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	}

	private static void postClinit()
		{
			// Runs inside the static block's try, so if this constructor fails,
			// ajc$perSingletonInstance stays null.
			ajc$perSingletonInstance = new HostSelectionPolicyEntityEntryExit ( );
		}

	/**
	 * Singleton aspect instance.
	 */
	public static HostSelectionPolicyEntityEntryExit ajc$perSingletonInstance;

	/**
	 * Entity class.
	 */
	static Class entityClass;

}
