/*
 * Provides entry and exit tracing at DEBUG_MAX for ServicePolicyEntity through a single instance
 * created during class initialisation. ServicePolicyEntity's static initialiser must call the
 * logger init method first, because the before method and every exit method read the logger
 * through the get dispatch. The before method logs the declaring class, method name and arguments,
 * and sets the static isLoggable flag. Callers then read that flag through the ajc$if_ methods to
 * decide whether to call the exit method whose overload matches the return type. If creating the
 * instance fails, the cause is kept, and aspectOf reports it.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ServicePolicyEntityEntryExit {
	/**
	 * Shared by all callers and threads. It is overwritten on each entry call and read by every
	 * ajc$if_ method, so an exit decision reflects the most recent entry call.
	 */
	private static boolean isLoggable;
    static {
        // Clears the flag and creates the singleton. Any failure is recorded instead of thrown, so
        // the class still loads and aspectOf can report the cause.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }
    
    public ServicePolicyEntityEntryExit() {
        super();
    }
    
    private static Throwable initFailureCause;
    
    /**
     * Caches the Class object of ServicePolicyEntity once it is resolved, so later logger
     * initialisations skip Class.forName.
     */
    static Class aspectClass;
    
    
    /**
     * Every trace call reads the logger through this method, which returns the static field held
     * on ServicePolicyEntity.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC() {
        return ServicePolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC(PDLogger logger) {
    	ServicePolicyEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$__TRC = logger;
    }
    
    
    
    /**
     * Resolves the class at most once. A ClassNotFoundException becomes NoClassDefFoundError. The
     * class is passed to JLogUtil to obtain its trace logger, which is stored through the set
     * dispatch.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC() {
        Class c = aspectClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.policy.ServicePolicyEntity");
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            
            aspectClass = c;
        }
        ServicePolicyEntityEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC(JLogUtil.getTraceLogger(c));
    }
    
    public void ajc$before$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint){
        // The level is rechecked on every entry, so a change to the logger's level takes effect on
        // the next traced call.
        ServicePolicyEntityEntryExit.isLoggable=ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The signature supplies the declaring type name and method name. The arguments come
            // from the JoinPoint built by the caller.
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * The Object variant. The following overloads differ only in the type of the return value they
     * pass to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    /**
     * The boolean variant, used by all three traced methods of ServicePolicyEntity.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    /**
     * The variant for methods with no return value; it logs the exit without a value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_ServicePolicyEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    /**
     * Every ajc$if_ method returns the same shared flag; ServicePolicyEntity calls ajc$if_601.
     */
    public static final boolean ajc$if_600() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_601() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_602() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_603() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_604() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_605() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_606() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_607() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_608() {
		return isLoggable;
	}
	
    public static final boolean ajc$if_609() {
		return isLoggable;
	}
	
    /**
     * Throws NoAspectBoundException, carrying the recorded initialisation failure, when the
     * singleton was not created. Otherwise it returns the one shared instance.
     */
    public static ServicePolicyEntityEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_ServicePolicyEntityEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    /**
     * Reports whether the singleton exists, without throwing.
     */
    public static boolean hasAspect() {
        if(ajc$perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Runs once, from the static initialiser.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ServicePolicyEntityEntryExit();
    }
    
    public static ServicePolicyEntityEntryExit ajc$perSingletonInstance;
    
}
