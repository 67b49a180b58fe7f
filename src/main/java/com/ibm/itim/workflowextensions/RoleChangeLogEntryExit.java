/*
 * Provides the entry and exit tracing used by RoleChangeLog: a single instance is created in the
 * static initializer and reached through aspectOf. The trace logger is kept in
 * RoleChangeLog.traceLogger. beforeEntry asks the logger whether DEBUG_MAX is enabled, stores the
 * answer in a static flag and, if it is enabled, logs the entry with its arguments. The
 * loggingCheck methods return that flag, so callers decide whether to call an afterReturning
 * overload, which logs the exit along with any return value. initTraceLogger_RoleChangeLog must
 * run before any tracing, so that getTraceLogger returns a logger.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class RoleChangeLogEntryExit
{

	/**
	 * Static, so it is shared by all callers and threads; it holds the answer from the latest
	 * beforeEntry call.
	 */
	private static boolean isLoggable = false;
	private static java.lang.Throwable initFailureCause;

	static
	{
		// A failure while creating the instance is kept rather than failing class initialization;
		// aspectOf later throws NoAspectBoundException with this cause.
		try
		{
			postClinit();
		}
		catch (Throwable ex)
		{
			initFailureCause = ex;
		}
	}

	public static void initTraceLogger_RoleChangeLog()
	{
		// Reuses the class cached in loggerClass when there is one; otherwise it loads the class
		// by name, and a missing class becomes a NoClassDefFoundError.
		Class c = loggerClass;
		if (c == null)
			try
			{
				c = Class
						.forName("com.ibm.itim.workflowextensions.RoleChangeLog");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		loggerClass = c;
		// The logger is looked up by the class, so trace records are attributed to RoleChangeLog.
		setTraceLogger(JLogUtil.getTraceLogger(c));
	}

	public static com.ibm.log.PDLogger getTraceLogger()
	{
		return RoleChangeLog.traceLogger;
	}

	public static void setTraceLogger(com.ibm.log.PDLogger logger)
	{
		RoleChangeLog.traceLogger = logger;
	}

	/*
	 * Entry/exit tracing advice for the methods of RoleChangeLog.
	 */

	public void beforeEntry(JoinPoint thisJoinPoint)
	{
		// The level is checked again on every entry, so a change to the logger's level takes
		// effect at the next traced call.
		isLoggable = getTraceLogger().isLoggable(
				com.ibm.log.Level.DEBUG_MAX);
		if (isLoggable)
		{
			Signature sig = thisJoinPoint.getSignature();
			getTraceLogger().entry(com.ibm.log.Level.DEBUG_MAX,
					sig.getDeclaringType().getName(), sig.getName(),
					thisJoinPoint.getArgs());
		}
	}

	/**
	 * None of these overloads checks isLoggable itself, so callers must check the flag before
	 * calling them; each one passes its return value to exit.
	 */
	public void afterReturning(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), obj);
	}

	public void afterReturning(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), b);
	}

	public void afterReturning(char c, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), c);
	}

	public void afterReturning(double dbl, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), dbl);
	}

	public void afterReturning(float f, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), f);
	}

	public void afterReturning(long l, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), l);
	}

	public void afterReturning(int i, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), i);
	}

	public void afterReturning(short s, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), s);
	}

	public void afterReturning(byte b, JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName(), b);
	}

	/**
	 * Used by the three void methods of RoleChangeLog, so the exit record carries no value.
	 */
	public void afterReturning(JoinPoint.StaticPart thisJoinPointStaticPart)
	{
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(com.ibm.log.Level.DEBUG_MAX,
				sig.getDeclaringType().getName(), sig.getName());
	}

	/**
	 * All ten loggingCheck methods return the same shared flag.
	 */
	final public static boolean loggingCheck0()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck1()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck2()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck3()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck4()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck5()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck6()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck7()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck8()
	{
		return isLoggable;
	}

	final public static boolean loggingCheck9()
	{
		return isLoggable;
	}

	/**
	 * The instance is null only if postClinit failed; in that case the exception carries the saved
	 * cause.
	 */
	public static RoleChangeLogEntryExit aspectOf()
	{
		if (perSingletonInstance == null)
		{
			throw new org.aspectj.lang.NoAspectBoundException(
					"com_ibm_itim_workflowextensions_RoleChangeLogEntryExit",
					initFailureCause);
		}
		return perSingletonInstance;
	}

	/**
	 * Lets callers test for the instance without triggering the exception that aspectOf throws.
	 */
	public static boolean hasAspect()
	{
		return perSingletonInstance != null;
	}

	private static void postClinit()
	{
		perSingletonInstance = new RoleChangeLogEntryExit();
	}

	static public com.ibm.itim.workflowextensions.RoleChangeLogEntryExit perSingletonInstance;
	/**
	 * Cache for initTraceLogger_RoleChangeLog; null until the first call resolves the class.
	 */
	static Class loggerClass;
}
