/*
 * Traces entry into and exit from DirectoryObjectEntity methods at Level.DEBUG_MAX, using AspectJ
 * advice that AspectJ calls with join point data. One aspect instance is created while the class
 * loads, and aspectOf hands it out. The trace logger lives in a static field on
 * DirectoryObjectEntity, set through the init and set dispatch methods, and it must be set before
 * any advice runs. The before advice stores whether DEBUG_MAX is loggable in the shared static
 * isLoggable and logs the entry. The after-returning advices log the exit with the returned value,
 * one per return kind, and the ajc$if guards return that same flag.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing.
 * 
 */
public class DirectoryObjectEntityEntryExit
{
    /**
     * Rewritten by each run of the before advice and read by every ajc$if guard, so the guards see
     * the value from the most recent entry trace in any thread.
     */
    private static boolean isLoggable = false;
    /**
     * Holds whatever the static initializer caught, so aspectOf can pass it as the cause of
     * NoAspectBoundException; it stays null when creation succeeds.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Stays null if ajc$postClinit threw, which is the state that hasAspect and aspectOf test.
     */
    public static DirectoryObjectEntityEntryExit ajc$perSingletonInstance;

    static {
        // Catching Throwable lets the class load even when creating the instance fails; the
        // failure is reported later by aspectOf instead of as a class initialization error.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /*
     * Trace logger introduced into DirectoryObjectEntity.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectEntity$__TRC() {
        // Gets a trace logger keyed on DirectoryObjectEntity rather than on this aspect, so trace
        // output is attributed to the entity class.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectEntity$__TRC(JLogUtil.getTraceLogger(DirectoryObjectEntity.class));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectEntity$__TRC() {
        // Reads the logger stored as a static field on DirectoryObjectEntity; every advice method
        // reads that field directly rather than through this getter.
        return DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$com_ibm_itim_dataservices_model_DirectoryObjectEntity$__TRC(PDLogger logger) {
        // Replaces the shared logger for all DirectoryObjectEntity tracing at once, since the
        // field is static.
        DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC = logger;
    }

	/**
	 * Runs before each advised method, and it is the only place that updates isLoggable.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Recomputed on every call, so a change to the logger's level takes effect at the next
        // traced method; this dereferences the logger, so it throws if the logger was never set.
        isLoggable = DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
		if(isLoggable){
            // Uses the full JoinPoint here, unlike the exit advice, because the argument values
            // are only available from it.
            String methodName = thisJoinPoint.getSignature().getName();
            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.entry(Level.DEBUG_MAX,
					thisJoinPoint.getSignature().getDeclaringType().getName(),
					methodName, thisJoinPoint.getArgs());
		}
    }
    
	/**
	 * Exit trace for a method returning an object, with the result passed as s. Nothing in this
	 * method checks isLoggable.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$2$c29bdfb4(Object s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }
      
	/**
	 * Same exit trace as the Object variant, for a boolean return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$3$8e3a0ceb(boolean s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }
      
	/**
	 * Exit trace for a char return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$4$d4b5197d(char s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }

	/**
	 * Exit trace for a double return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$5$72ba8b62(double s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }

	/**
	 * Exit trace for a float return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$6$541d1137(float s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }

	/**
	 * Exit trace for a long return value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$7$7da11117(long s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }
    
		/**
		 * Exit trace for an int return value.
		 */
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$8$17eb3104(int s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }
          
		/**
		 * Exit trace for a short return value.
		 */
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }
    
		/**
		 * Exit trace for a byte return value.
		 */
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$10$e3c940b(byte s, JoinPoint.StaticPart thisJoinPointStaticPart) {
		String methodName = thisJoinPointStaticPart.getSignature().getName();
	            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
						thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
						methodName, s);
     }
        
    /**
     * Exit trace for a method with no return value, so exit is called without a result argument.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
       String methodName = thisJoinPointStaticPart.getSignature().getName();
            DirectoryObjectEntity.ajc$interField$com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit$__TRC.exit(Level.DEBUG_MAX,
    				thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
    				methodName);
    }

    /*
     * Guards of the after-returning advice, checked by the woven pointcuts.
     */

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1450()
    {
        // Each of these guards returns the same shared flag, so all of them agree at any moment.
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1451()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1452()
    {
        return isLoggable;
    }
    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1453()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1454()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1455()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1456()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1457()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1458()
    {
        return isLoggable;
    }

    /**
     * @return the isLoggable
     */
    public static final boolean ajc$if_1459()
    {
        return isLoggable;
    }

    /**
     * Returns the single instance created at class load, or throws NoAspectBoundException with the
     * initialization failure as its cause.
     */
    public static DirectoryObjectEntityEntryExit aspectOf()
    {
        // Null here means ajc$postClinit threw during static initialization, so there is no
        // instance to return.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_DirectoryObjectEntityEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect()
    {
        // Lets callers test for the instance without catching the exception aspectOf would throw.
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit()
    {
        // Runs once, from the static initializer only.
        ajc$perSingletonInstance = new DirectoryObjectEntityEntryExit();
    }
}
