/*
 * Adds entry and exit tracing around SystemUserFactory methods as an AspectJ singleton aspect. The
 * static initializer creates the one instance, which aspectOf hands out. The logger it writes to
 * sits in a static field of SystemUserFactory; it is read and written here through the get and set
 * dispatch methods, and the field-init method fills it from JLogUtil.getTraceLogger. The before
 * advice refreshes the shared isLoggable flag from the logger at DEBUG_MAX and logs entry with the
 * arguments. The after-returning advices, one per return type, log exit with the result, and the
 * numbered if methods expose the flag.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class SystemUserFactoryEntryExit {
	
	/**
	 * Shared by every join point and thread. It starts false and is rewritten on each before
	 * advice, so it holds the logger's DEBUG_MAX state as of the most recent advised entry.
	 */
	private static boolean isLoggable = false;
		
	/**
	 * Holds whatever postClinit threw during class setup, so that aspectOf can pass it on as the
	 * cause when no instance exists.
	 */
	private static Throwable initFailureCause;
	static { 
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable throwable) { 
            initFailureCause = throwable;
        }
     }  
	
	/**
	 * Caches the Class found by name, so later field-init calls skip Class.forName.
	 */
	static Class factoryClass;
	
	/**
	 * Resolves the SystemUserFactory class, cached in factoryClass after the first success, gets
	 * its trace logger from JLogUtil and stores it through the set dispatch method. A class that
	 * cannot be found is rethrown as NoClassDefFoundError carrying the lookup's message. Every
	 * advice calls methods on the stored logger, so the logger must be set before any advice runs.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC(){
		Class clazz = null;
		if(factoryClass==null) {
			try {
				clazz = factoryClass = Class.forName("com.ibm.itim.dataservices.model.system.SystemUserFactory");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}					
		}else {
			clazz = factoryClass;
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC(JLogUtil.getTraceLogger(clazz));
	}
	
	/**
	 * Reads the logger from SystemUserFactory's static field; every advice here reaches the logger
	 * through this method.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC(){
		return SystemUserFactory.ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$__TRC;
	}
	
	/**
	 * Replaces the logger in SystemUserFactory's static field; within this class it is called from
	 * the field-init method.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC(PDLogger aTL){
		SystemUserFactory.ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$__TRC = aTL;
	}
	/**
	 * Asks the logger whether DEBUG_MAX is enabled and stores the answer in the shared flag. Only
	 * when that answer is true does it log entry with the join point's declaring type name, method
	 * name and argument array.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {		
		SystemUserFactoryEntryExit.isLoggable = SystemUserFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
		if(isLoggable){
			Signature signature = thisJoinPoint.getSignature();	    
			SystemUserFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
		}
	}

	/**
	 * Logs exit at DEBUG_MAX with the declaring type name, method name and the returned object,
	 * taken from the static part of the join point. It does not read isLoggable, so the exit call
	 * is made every time this advice runs.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$2$c29bdfb4(Object aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	/**
	 * Same exit logging as the object variant, for a boolean result; the variants down to byte
	 * differ only in the declared primitive type of the returned value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$3$8e3a0ceb(boolean aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$4$d4b5197d(char aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$5$72ba8b62(double aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$6$541d1137(float aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$7$7da11117(long aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$8$17eb3104(int aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$9$f5841317(short aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$10$e3c940b(byte aRet, JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aRet);
	}

	/**
	 * Exit logging for a join point with no returned value, using the exit call that takes no
	 * result argument.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart caughtJoinPoint) {
		Signature signature = caughtJoinPoint.getSignature();													
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit$com_ibm_itim_dataservices_model_system_SystemUserFactory$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
	}
    /**
     * Each numbered if method returns the current shared flag, so its answer depends on whichever
     * before advice ran last, on any thread.
     */
    public static final boolean ajc$if_1400() {
		return isLoggable;
	}
    public static final boolean ajc$if_1401() {
		return isLoggable;
	}
    public static final boolean ajc$if_1402() {
		return isLoggable;
	}
    public static final boolean ajc$if_1403() {
		return isLoggable;
	}
    public static final boolean ajc$if_1404() {
		return isLoggable;
	}
    public static final boolean ajc$if_1405() {
		return isLoggable;
	}
    public static final boolean ajc$if_1406() {
		return isLoggable;
	}
    public static final boolean ajc$if_1407() {
		return isLoggable;
	}
    public static final boolean ajc$if_1408() {
		return isLoggable;
	}
    public static final boolean ajc$if_1409() {
		return isLoggable;
	}
    /**
     * Returns the singleton. If static setup did not create it, throws NoAspectBoundException with
     * the stored init failure as the cause.
     */
    public static com.ibm.itim.dataservices.model.system.SystemUserFactoryEntryExit aspectOf() {    	
       if(ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_system_SystemUserFactoryEntryExit", initFailureCause);
        }
       return ajc$perSingletonInstance;
    }
    
    /**
     * True only when the static initializer managed to create the instance.
     */
    public static boolean hasAspect() {
    	if(ajc$perSingletonInstance != null) {
    		return true;
    	}else {
    		return false;
    	}
		
	}
    
    /**
     * Called once from the static initializer; an exception from the constructor propagates there
     * and is kept in initFailureCause.
     */
    private static void postClinit() {
        SystemUserFactoryEntryExit.ajc$perSingletonInstance = new com.ibm.itim.dataservices.model.system.SystemUserFactoryEntryExit();
    }
    
    /**
     * Stays null when creation in the static block failed, which aspectOf and hasAspect both test
     * for.
     */
    public static SystemUserFactoryEntryExit ajc$perSingletonInstance;
}
