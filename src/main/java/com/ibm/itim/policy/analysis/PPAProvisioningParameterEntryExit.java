/*
 * Traces entry to and normal exit from PPAProvisioningParameter methods at DEBUG_MAX, using a
 * PDLogger kept in a static field of that class. The before method stores the logger's DEBUG_MAX
 * check in the shared isLoggable flag. When the flag is set, it logs the declaring type, the
 * method name and the arguments. The ajc$if_ methods return that flag, so exit calls can be
 * skipped when the entry check failed. There is one after-returning method per return type: each
 * logs the result, and the void one logs only the names. The logger field is filled by the init
 * method, and one instance is made in the static block and handed out by aspectOf.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PPAProvisioningParameterEntryExit {
    // check if its loggable
    private static boolean isLoggable = false;
    
    /* """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * @@ AfterReturning
     * """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""" */
    
    // exit for all methods returning objects
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart tjp) {
                // The static part carries only the method's signature, so the exit log is built
                // from the declaring type name, the method name and the returned value.
                Signature sig = tjp.getSignature();
                // This method does not read isLoggable itself, so it logs every time it is called;
                // the gating is done by the caller's ajc$if_ check.
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // boolean
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart tjp) {
                // This matches the object variant; the primitive overloads let exit() receive a
                // boolean as a boolean rather than as a boxed Object.
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // char
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // double
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // float
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$6$541d1137(float result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // long
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$7$7da11117(long result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // int
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$8$17eb3104(int result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // short
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$9$f5841317(short result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    
    // byte
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                // As above: the byte result goes to exit() under its own type.
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),  result);
            }
    //-----------------------------------------------------------------------------------------------------
    
    // void
            public void ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$11$96b80ff(JoinPoint.StaticPart tjp) {
                Signature sig = tjp.getSignature();
                // A void method has no value to report, so the exit overload that takes only the
                // type and method names is used.
                PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());                
            }

    /* """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * @@ Before
     * """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""" */
            
        public void ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // check if its loggable
            isLoggable = PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        // isLoggable is rewritten on every entry to any traced method, so the ajc$if_ methods
        // report the level seen at the most recent entry.
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // getArgs supplies the actual call arguments, so entry lines show input values as well
            // as names; when DEBUG_MAX is off, the signature lookup and the argument array are
            // skipped.
            PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC.entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        } 
    }

    // return the state of the last loggable check
        public static final boolean ajc$if_2930() { return isLoggable; }
        /**
         * All ten return the same flag; the separate names give each exit point its own check, but
         * none differs in result.
         */
        public static final boolean ajc$if_2931() { return isLoggable; }
        public static final boolean ajc$if_2932() { return isLoggable; }
        public static final boolean ajc$if_2933() { return isLoggable; }
        public static final boolean ajc$if_2934() { return isLoggable; }
        public static final boolean ajc$if_2935() { return isLoggable; }
        public static final boolean ajc$if_2936() { return isLoggable; }
        public static final boolean ajc$if_2937() { return isLoggable; }
        public static final boolean ajc$if_2938() { return isLoggable; }
        public static final boolean ajc$if_2939() { return isLoggable; }


	/**
	 * Caches the resolved PPAProvisioningParameter class so that later init calls skip the lookup;
	 * it is null until the first call.
	 */
	static Class targetClass;

     /**
      * This must run before any trace call, because the before and after methods use the logger
      * field directly. It resolves the target class, asks JLogUtil for that class's trace logger
      * and stores the logger through the set dispatch.
      */
     public static void ajc$interFieldInit$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningParameter$__TRC () {
         Class parameterClass = targetClass;
         if(parameterClass == null) {
             try {
                 // On the first call targetClass is null, so the class is loaded by name here and
                 // cached a few lines below.
                 parameterClass = Class.forName("com.ibm.itim.policy.analysis.PPAProvisioningParameter");
             } catch (ClassNotFoundException e) {
                 // A missing class is reported as a NoClassDefFoundError with the same message,
                 // which is an Error that callers need not declare.
                 throw new NoClassDefFoundError(e.getMessage());
             }

             targetClass = parameterClass;
         }
         PDLogger logger = JLogUtil.getTraceLogger(parameterClass);
         // Stores go through the set dispatch; the get dispatch below reads the same field.
         ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningParameter$__TRC(logger);
     }
     
     /**
      * Returns the last stored logger, or null if init has not run.
      */
     public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningParameter$__TRC () {
         return PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC;
     }
     
     public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningParameter$__TRC (PDLogger logger) {
         PPAProvisioningParameter.ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit$__TRC = logger;
     }

    
        /**
         * Returns the instance built in the static block. If building it threw, the saved cause is
         * attached to a NoAspectBoundException instead of returning null.
         */
        public static PPAProvisioningParameterEntryExit aspectOf() {
            if(ajc$perSingletonInstance == null) {
                throw new NoAspectBoundException("com_ibm_itim_policy_analysis_PPAProvisioningParameterEntryExit", ajc$initFailureCause);
            } else {
                return ajc$perSingletonInstance;
            }
        }

        public static boolean hasAspect() {
            // True once the static block has created the instance; false if creation failed.
            boolean hasInstance = ajc$perSingletonInstance != null?true:false;
            return hasInstance;
        }
        

    /**
     * Set only when instance creation throws in the static block; it stays null on success.
     */
    private static Throwable ajc$initFailureCause = null;

    /**
     * Assigned by ajc$postClinit; a null value means aspectOf will throw.
     */
    public static PPAProvisioningParameterEntryExit ajc$perSingletonInstance;

    static {
        // Catching every Throwable keeps class initialization from failing; the error surfaces
        // later through aspectOf.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }

    }

    /**
     * Instance creation is kept out of the static block itself so that its failure can be caught
     * there and stored in ajc$initFailureCause.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new PPAProvisioningParameterEntryExit();
    }
}
