/*
 * Adds entry and exit tracing to ProcessDefFactory methods through a single AspectJ aspect
 * instance that is created when this class initializes. The trace logger is kept in a static field
 * on ProcessDefFactory and is reached only through the get and set dispatch methods, after the
 * init method has filled it. The entry method checks whether DEBUG_MAX is enabled and records the
 * answer in the shared isLoggable flag. The ajc$if_100 to ajc$if_109 guards return that flag, so
 * callers decide whether to run an exit method based on the most recent entry check. The exit
 * methods log the signature, either alone or with the returned value in its own type.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.log.PDLogger;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ProcessDefFactoryEntryExit {
	/**
	 * Shared by every traced method and every thread: the entry method writes it and the ajc$if_
	 * guards read it. Because it starts false, each guard returns false until the first entry call
	 * has checked the logger level.
	 */
	private static boolean isLoggable = false;
	
	/**
	 * Set once by ajc$postClinit during static initialization, and stays null if that failed;
	 * aspectOf and hasAspect both test it against null.
	 */
	public static ProcessDefFactoryEntryExit ajc$perSingletonInstance;
	/**
	 * Holds whatever was thrown while the instance was being created, so aspectOf can attach it as
	 * the cause of its NoAspectBoundException.
	 */
	private static Throwable initFailureCause;
	
			/**
			 * Caches the ProcessDefFactory Class so that later calls to the init method skip the
			 * lookup by name.
			 */
			static Class ajc$default$trace$0$;
			
	// Initialize the trace object for the class(es) being traced
		public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC(){
			
			Class cl;
			// Only the first call loads the class by name. A ClassNotFoundException is turned into
			// NoClassDefFoundError, so callers need not handle a checked exception.
			if (ajc$default$trace$0$ == null) {
		        try {
		          cl = Class.forName("com.ibm.itim.workflow.engine.ProcessDefFactory");
		        } catch (ClassNotFoundException e) {
		          throw new NoClassDefFoundError(e.getMessage());
		        }
		        ajc$default$trace$0$ = cl;
		      } else {
		        cl = ajc$default$trace$0$;
		      }
			// Puts the trace logger for ProcessDefFactory into its static field, where every entry
			// and exit method reads it back through the get dispatch.
			ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(cl));
		}
	/**
	 * Returns the logger field on ProcessDefFactory. The init method must have run first, because
	 * each logging method here calls a method directly on this result.
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC() {
		return com.ibm.itim.workflow.engine.ProcessDefFactory.ajc$interField$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC(PDLogger logger) {
		ProcessDefFactory.ajc$interField$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$__TRC = logger;
	}
	   
	static {
		// Any throwable raised while creating the instance is kept rather than rethrown. Class
		// loading still succeeds, and the failure appears later, when aspectOf is called.
		try {
			ajc$postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}
	
	// Logs the method entry with its arguments when debug tracing is enabled
    public void ajc$before$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint ajc$thisJoinPoint) {

		// The logger level is checked again on every entry and cached in the shared flag. The exit
		// guards therefore follow the level as it stood at the most recent entry, not at exit
		// time.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
		if (isLoggable) {
			Signature signature = ajc$thisJoinPoint.getSignature();
			// Logs the declaring type name, the method name and the full argument array from the
			// runtime join point.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().entry(com.ibm.log.Level.DEBUG_MAX,
			             signature.getDeclaringType().getName(),
			             signature.getName(),
			             ajc$thisJoinPoint.getArgs());
		}
    }

	
	
	/**
	  * Logs the exit of a void method.
	  */
	public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		 		 // Logs without checking the level itself; whether it runs at all is up to the
		 		 // caller's guard. Only the static part is needed because exit records no
		 		 // arguments.
		 		 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
				 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
				 signature.getDeclaringType().getName(),
				 signature.getName());
	}
	
   
		/**
		* Logs the exit of a method together with its returned value.
		*/	
		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$2$c29bdfb4(Object ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		/**
		 * The boolean, char, double, float, long, int, short and byte overloads each pass the
		 * primitive result straight to exit, so the value is logged in its own type and is not
		 * boxed here.
		 */
		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$3$8e3a0ceb(boolean ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$4$d4b5197d(char ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$5$72ba8b62(double ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$6$541d1137(float ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$7$7da11117(long ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$8$17eb3104(int ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$9$f5841317(short ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}

		/**
		 * Like the other overloads, this one logs the declaring type and method name taken from
		 * the static signature, followed by the returned value.
		 */
		public void ajc$afterReturning$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$10$e3c940b(byte ret, org.aspectj.lang.JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
					 Signature signature = ajc$thisJoinPointStaticPart.getSignature();
					 ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit$com_ibm_itim_workflow_engine_ProcessDefFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
					 signature.getDeclaringType().getName(),
					 signature.getName(),
					 ret);
		}
	
	
		
		/**
		 * Each of ajc$if_100 to ajc$if_109 returns the same flag, so they are interchangeable. For
		 * example, a call after an entry that found DEBUG_MAX disabled returns false, and the exit
		 * log is skipped.
		 */
		public static final boolean ajc$if_100() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_101() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_102() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_103() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_104() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_105() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_106() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_107() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_108() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}
		
		public static final boolean ajc$if_109() {
			return ProcessDefFactoryEntryExit.isLoggable;
		}

		/**
		 * Returns the same instance on every call. If static initialization failed, it throws
		 * NoAspectBoundException with the saved cause instead.
		 */
		public static ProcessDefFactoryEntryExit aspectOf() {
			if (ajc$perSingletonInstance == null) throw new NoAspectBoundException("com_ibm_itim_workflow_engine_ProcessDefFactoryEntryExit",initFailureCause);
			return ajc$perSingletonInstance;
		}

		/**
		 * Reports the same condition without throwing, so callers can test for the instance before
		 * calling aspectOf.
		 */
		public static boolean hasAspect() {
			if (ajc$perSingletonInstance != null) return true;
			return false;
		}

	// Create instance
	private static void ajc$postClinit() {
		// Runs from the static block, after the static fields above have their default values.
		ajc$perSingletonInstance = new ProcessDefFactoryEntryExit();
	}
    
}
