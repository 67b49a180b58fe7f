/*
 * Traces entry to and exit from methods of DynamicRolePartitioningFactory at Level.DEBUG_MAX
 * through a PDLogger held in a static field on that factory class. The field-init method must run
 * first: it resolves the factory class, gets a trace logger for it from JLogUtil and stores that
 * logger through the setter, because every advice method reads the logger through the getter. The
 * before advice logs entry and records in the shared isLoggable flag whether DEBUG_MAX is enabled,
 * and the ajc$if methods return that flag. The after-returning overloads log the returned value,
 * one overload for each result kind. A single instance is created in the static initializer and
 * handed out by aspectOf.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DynamicRolePartitioningFactoryEntryExit {
	/**
	 * Single static flag shared by all calls; the before advice overwrites it on every entry, so
	 * it reflects the most recent check, and it starts as false.
	 */
	private static boolean isLoggable;

	/**
	 * Holds whatever the static initializer caught while creating the instance; aspectOf passes it
	 * as the cause of its exception.
	 */
	private static Throwable initFailureCause;

	/**
	 * Set once by the static initializer; stays null only if creating the instance threw.
	 */
	public static DynamicRolePartitioningFactoryEntryExit ajc$perSingletonInstance;

	/**
	 * Caches the resolved Class so that the lookup by name runs only while this field is still
	 * null.
	 */
	static Class dynamicRolePartitioningFactoryClass;

	/**
	 * Resolves the factory class on first use and stores a trace logger obtained for it into the
	 * factory's static field. If this has not run, the getter returns whatever that field holds,
	 * and the advice calls isLoggable, entry and exit on it.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC() {
		Class c = dynamicRolePartitioningFactoryClass;
		if (c == null) {
			try {
				c= (Class.forName("com.ibm.itim.workflowextensions.DynamicRolePartitioningFactory"));
			} catch (ClassNotFoundException e) {
				// Only the message is carried over, so the ClassNotFoundException is not attached
				// as the cause of the error.
				throw new NoClassDefFoundError(e.getMessage());
			}
			dynamicRolePartitioningFactoryClass = c;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC(JLogUtil.getTraceLogger(c));
	}
	
	// Trace logger field introduced into DynamicRolePartitioningFactory
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC() {
		// Every advice method reads the logger through this getter instead of touching the factory
		// field directly.
		return DynamicRolePartitioningFactory.ajc$interField$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$__TRC;
	}
	
	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC(PDLogger traceLogger) {
		DynamicRolePartitioningFactory.ajc$interField$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$__TRC = traceLogger;
	}

	/**
	 * Asks the logger on each entry and stores the answer in isLoggable before logging, so the
	 * ajc$if methods see this call's level check. For example, if DEBUG_MAX is disabled, the flag
	 * becomes false and no entry record is written.
	 */
	public void ajc$before$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
			// The signature supplies the declaring type's name and the method name, and getArgs
			// supplies the argument array for the entry record.
			Signature signature = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().entry(
				Level.DEBUG_MAX, 
				signature.getDeclaringType().getName(), 
				signature.getName(),
				thisJoinPoint.getArgs());			
		}
	}

	/**
	 * Exit logging for reference results passes the returned object as is. Unlike the before
	 * advice, this method does not check the level itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$2$c29bdfb4(Object x, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX, 
			signature.getDeclaringType().getName(), 
			signature.getName(),
			x);
	}

	/**
	 * This method and the overloads that follow, down to byte, differ only in the primitive type
	 * of the returned value. Each one hands its own type to exit with the same level, type name
	 * and method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$3$8e3a0ceb(boolean b, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX, 
			signature.getDeclaringType().getName(), 
			signature.getName(),
			b);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$4$d4b5197d(char c, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX, 
			signature.getDeclaringType().getName(), 
			signature.getName(),
			c);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$5$72ba8b62(double d, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX, 
			signature.getDeclaringType().getName(), 
			signature.getName(),
			d);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$6$541d1137(float f, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX,
			signature.getDeclaringType().getName(), 
			signature.getName(),
			f);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$7$7da11117(long l, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX,
			signature.getDeclaringType().getName(), 
			signature.getName(),
			l);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$8$17eb3104(int i, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX,
			signature.getDeclaringType().getName(), 
			signature.getName(),
			i);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$9$f5841317(short s, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX,
			signature.getDeclaringType().getName(), 
			signature.getName(),
			s);
	}

	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$10$e3c940b(byte b, StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX,
			signature.getDeclaringType().getName(), 
			signature.getName(),
			b);
	}

	/**
	 * Used for methods with no return value: exit receives only the type name and method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit$com_ibm_itim_workflowextensions_DynamicRolePartitioningFactory$__TRC().exit(
			Level.DEBUG_MAX,
			signature.getDeclaringType().getName(), 
			signature.getName());
	}

	/**
	 * This method and the nine like it that follow have the same body. Each returns the flag
	 * written by the latest before advice, and none of them queries the logger.
	 */
	public static final boolean ajc$if_1970() {
		return isLoggable;
	}

	public static final boolean ajc$if_1971() {
		return isLoggable;
	}

	public static final boolean ajc$if_1972() {
		return isLoggable;
	}

	public static final boolean ajc$if_1973() {
		return isLoggable;
	}

	public static final boolean ajc$if_1974() {
		return isLoggable;
	}

	public static final boolean ajc$if_1975() {
		return isLoggable;
	}

	public static final boolean ajc$if_1976() {
		return isLoggable;
	}

	public static final boolean ajc$if_1977() {
		return isLoggable;
	}

	public static final boolean ajc$if_1978() {
		return isLoggable;
	}

	public static final boolean ajc$if_1979() {
		return isLoggable;
	}

	/**
	 * Returns the single instance. If the static initializer failed, it throws
	 * NoAspectBoundException, which carries the aspect's name and the recorded failure as its
	 * cause.
	 */
	public static DynamicRolePartitioningFactoryEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_workflowextensions_DynamicRolePartitioningFactoryEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	/**
	 * Reports whether the instance exists without throwing, which lets a caller check before
	 * calling aspectOf.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		}
		else {
			return false;
		}
		
	}
	
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new DynamicRolePartitioningFactoryEntryExit();
	}

	static {
		try {
			// Resets the flag before creating the instance. Any Throwable raised during creation
			// is kept instead of propagating, so class initialization still completes and the
			// failure shows up later through aspectOf.
			isLoggable = false;
			ajc$postClinit();
		} catch (Throwable throwable) {
			initFailureCause = throwable;
		}
	}

}
