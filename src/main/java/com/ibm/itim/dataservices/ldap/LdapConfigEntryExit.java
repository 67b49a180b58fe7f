/*
 * Supplies one shared tracing object for LdapConfig. The before method asks the LdapConfig trace
 * logger whether DEBUG_MAX is loggable, stores that answer in a static flag and logs method entry
 * when it is. The ajc$if methods return that flag, and LdapConfig uses it to decide whether to
 * call an after-returning method, which logs exit with a result of the matching type. The logger
 * lives in a public static field of LdapConfig, reached through the get and set dispatch methods.
 * The init method must set it before any advice runs, because the before method calls isLoggable
 * on it.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

/**
 * Description: This is a simple tracing aspect.
 */
public class LdapConfigEntryExit
{
	/**
	 * Singleton aspect instance.
	 */
	public static LdapConfigEntryExit ajc$perSingletonInstance;
	/**
	 * Shared by every traced call and starts false. Each before call overwrites it, and each
	 * ajc$if method returns whatever the latest one stored.
	 */
	private static boolean isLoggable = false;
	/**
	 * Keeps whatever Throwable the static initializer caught while creating the singleton, so
	 * aspectOf can report it.
	 */
	private static Throwable ajc$initFailureCause;

	/**
	 * Initializes the trace logger.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC()
	{
		// Uses this class's own Class cache and loads LdapConfig by name only the first time.
		Class c = ldapConfigClass;
		if ( c == null )
		{
			try
			{
				c = Class.forName( "com.ibm.itim.dataservices.ldap.LdapConfig" );
			}
			catch ( ClassNotFoundException classnotfoundexception )
			{
				throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
			}
			ldapConfigClass = c;
		}
		// Gets the LdapConfig trace logger from JLogUtil and stores it in the LdapConfig field.
		// Until this runs, that field is null.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC( JLogUtil.getTraceLogger( c ) );
	}
	
	/**
	 * Returns the trace logger.
	 * 
	 * @return PDLogger
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC()
	{
		// Reads the public static field directly, so any later write to that field changes the
		// logger used by all advice.
		return LdapConfig.ajc$interField$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC( PDLogger logger )
	{
		LdapConfig.ajc$interField$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$__TRC = logger;
	}

	public void ajc$before$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$1$cd102c33( org.aspectj.lang.JoinPoint thisJoinPoint )
	{
		// The logger is asked again on every call, so a level change takes effect at the next
		// traced method. The answer also decides whether the caller traces the exit.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().isLoggable( com.ibm.log.Level.DEBUG_MAX );

		if ( isLoggable )
		{
			org.aspectj.lang.Signature sig = thisJoinPoint.getSignature();
			// Logs the declaring class name, the method name and the join point's arguments, which
			// for class$ is the requested name.
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().entry( com.ibm.log.Level.DEBUG_MAX,
																																																							sig.getDeclaringType().getName(),
																																																							sig.getName(),
																																																							thisJoinPoint.getArgs() );
		}
	}
	
	/**
	 * Exit trace for object results. getEnvironment passes a copy without the credentials, and
	 * class$ passes the loaded Class.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$2$c29bdfb4( Object returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue );
	}
	
	/**
	 * This and the following overloads differ only in the primitive type of the result. Each
	 * traced method calls the one that matches its return type: boolean for the search flags, int
	 * for the pool settings.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$3$8e3a0ceb( boolean retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$4$d4b5197d( char retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$5$72ba8b62( double retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$6$541d1137( float retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$7$7da11117( long retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$8$17eb3104( int retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$9$f5841317( short retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$10$e3c940b( byte retVal, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart )
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retVal );
	}
	
	/**
	 * Logs only the exit itself, with no result.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_LdapConfigEntryExit$com_ibm_itim_dataservices_ldap_LdapConfig$__TRC().exit( com.ibm.log.Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName() );
	}
	
	
	/**
	 * All ten ajc$if methods return the same flag. LdapConfig calls 1680 for object results, 1681
	 * for the search flags and 1686 for the pool settings.
	 */
	public final static boolean ajc$if_1680()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1681()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1682()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1683()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1684()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1685()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1686()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1687()
	{
		return isLoggable;
	}		
	public final static boolean ajc$if_1688()
	{
		return isLoggable;
	}
	
	public final static boolean ajc$if_1689()
	{
		return isLoggable;
	}
	
	// Aspect declaration methods
	public static LdapConfigEntryExit aspectOf()
	{
		// A null instance means the static initializer failed. The exception then carries the
		// recorded cause, and every traced LdapConfig method fails at its first aspectOf call.
		if (ajc$perSingletonInstance == null)
		{
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_ldap_LdapConfigEntryExit",
																												ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	/**
	 * Makes the same test as aspectOf but returns false instead of throwing.
	 */
	public static boolean hasAspect()
	{
		if (ajc$perSingletonInstance == null)
		{
			return false;
		}
		return true;
	}
	
	// Aspect lifecycle method
	private static void ajc$postClinit()
	{
		ajc$perSingletonInstance = new LdapConfigEntryExit();
	}
	/**
	 * Catching Throwable keeps this class loading even when the singleton cannot be created. In
	 * that case the instance stays null and the cause is kept for aspectOf.
	 */
	static
	{
		try
		{
			isLoggable = false;
			
			ajc$postClinit();
		}
		catch ( Throwable t )
		{
			ajc$initFailureCause = t;
		}
	}

	static Class ldapConfigClass;
}  //~ LdapConfigEntryExit
