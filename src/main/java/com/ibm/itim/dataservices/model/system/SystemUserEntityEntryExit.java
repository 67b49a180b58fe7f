/*
 * Traces entry to and exit from SystemUserEntity methods at DEBUG_MAX level, using a trace logger
 * that is kept in a static field on SystemUserEntity and read and written through the two dispatch
 * methods. The static initializer creates the single advice instance that aspectOf hands out. The
 * before advice refreshes the shared isLoggable flag from the logger, and every ajc$if method
 * reports that flag. interFieldInit must run before any advice, because every advice reads the
 * logger from that field.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Holds no instance state, so the one instance made at class load is enough for every call.
 */
public class SystemUserEntityEntryExit {
    public SystemUserEntityEntryExit() {}
    /**
     * Entry advice. The logger's DEBUG_MAX check is stored in the static isLoggable field rather
     * than a local, so every thread shares the result of the most recent call. Arguments are only
     * read from the join point when that level is enabled.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }
    /**
     * Exit advice for methods returning an object. Unlike the entry advice, it does not check
     * isLoggable itself and always passes the declaring type name, method name and result to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    /**
     * This method and the overloads after it up to the byte version match the Object form, except
     * for the primitive type of ret. That lets each return type reach exit without going through
     * the Object variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    /**
     * Exit advice for methods with no result, so exit gets no return value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }
    /**
     * Starts false in the static initializer and is then overwritten by each call of the entry
     * advice.
     */
    private static boolean isLoggable;
    /**
     * Set only when creating the singleton throws, and kept so aspectOf can report why no instance
     * exists.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null if construction failed during class initialization.
     */
    public static SystemUserEntityEntryExit ajc$perSingletonInstance;

    /**
     * The ten ajc$if methods all return the same flag, which is the value last written by the
     * entry advice.
     */
    public static final boolean ajc$if_1380() {
        return isLoggable;
    }

    public static final boolean ajc$if_1381() {
        return isLoggable;
    }

    public static final boolean ajc$if_1382() {
        return isLoggable;
    }

    public static final boolean ajc$if_1383() {
        return isLoggable;
    }

    public static final boolean ajc$if_1384() {
        return isLoggable;
    }

    public static final boolean ajc$if_1385() {
        return isLoggable;
    }

    public static final boolean ajc$if_1386() {
        return isLoggable;
    }

    public static final boolean ajc$if_1387() {
        return isLoggable;
    }

    public static final boolean ajc$if_1388() {
        return isLoggable;
    }

    public static final boolean ajc$if_1389() {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException with the stored cause instead of returning null, so callers
     * fail at once when initialization broke.
     */
    public static SystemUserEntityEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit",initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller check for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new SystemUserEntityEntryExit();
    }

    static {
        // Catching every Throwable keeps a failed construction from failing class loading. The
        // failure then surfaces later through aspectOf.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable ajc$initFailureCause) {
            initFailureCause = ajc$initFailureCause;
        }
    }


    /**
     * Loads SystemUserEntity by name once, keeps the Class in systemUserEntityClass for later
     * calls, and stores a trace logger for that class in its static field. A
     * ClassNotFoundException becomes an unchecked NoClassDefFoundError that carries only the
     * message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC() {
    	Class entityClass = systemUserEntityClass;
    	if (entityClass==null) {
    		try {
    			entityClass = Class.forName("com.ibm.itim.dataservices.model.system.SystemUserEntity");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		systemUserEntityClass = entityClass;
    	}
    	ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC(JLogUtil.getTraceLogger(entityClass));
    }

    /**
     * Every advice method gets its logger here, so the result depends on interFieldInit having
     * already run.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC()
     {
    	return com.ibm.itim.dataservices.model.system.SystemUserEntity.ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$__TRC;
     }
    /**
     * Writes a public static field of SystemUserEntity, so the logger is shared by all users of
     * that class.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$com_ibm_itim_dataservices_model_system_SystemUserEntity$__TRC(com.ibm.log.PDLogger value) {
    	com.ibm.itim.dataservices.model.system.SystemUserEntity.ajc$interField$com_ibm_itim_dataservices_model_system_SystemUserEntityEntryExit$__TRC = value;
    }

	/**
	 * Cache for the Class lookup. It stays null until the first interFieldInit call.
	 */
	static Class systemUserEntityClass;
}
