/*
 * A singleton tracing aspect that logs entry to and return from methods at the DEBUG_MAX level,
 * using a trace logger kept in a static field of RoleEntity. The static initializer creates the
 * single instance, and aspectOf hands it to callers. If creation fails, the cause is kept and
 * reported by aspectOf instead of stopping class loading. The logger must be installed through the
 * field-init method before any advice runs. Each before-advice call stores whether DEBUG_MAX is
 * enabled in one static flag, and the ajc$if_ methods return that flag. Callers check it before
 * calling the matching after-returning advice, so exit logging follows the most recent entry
 * check.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class RoleEntityEntryExit {
   	/**
   	 * Holds the only instance, set by postClinit; it stays null if static initialisation threw,
   	 * which makes aspectOf throw and hasAspect return false.
   	 */
   	public static RoleEntityEntryExit ajc$perSingletonInstance;
    /**
     * Caches the looked-up RoleEntity class so the field-init method resolves it by name at most
     * once after a successful lookup.
     */
    static Class roleEntityClass;
    /**
     * One flag shared by every call and thread; it is written by each before advice and read by
     * all the ajc$if_ guards.
     */
    private static boolean isLoggable;
    
    /**
     * Kept so that aspectOf can attach the real failure to the NoAspectBoundException it throws.
     */
    private static Throwable initFailureCause;
    static {
        try {
            // Starts false, so the guards report that logging is off until a before advice has
            // checked the logger.
            isLoggable = false;
            postClinit();
        } catch (Throwable th) {
            // The throwable is swallowed here so the class still loads; the failure surfaces
            // later, when aspectOf is called.
            initFailureCause = th;
        }
    }


    /**
     * Installs the trace logger into RoleEntity's static field. It resolves RoleEntity by name on
     * first use, caches the class, asks JLogUtil for a trace logger for that class, and stores it
     * through the set dispatcher. A missing class is rethrown as NoClassDefFoundError carrying the
     * original message. Every advice method reads this field, so this must run before any advice.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC() {
    	Class class_= roleEntityClass;
        if (class_ == null) {
            try {
                class_ = Class.forName("com.ibm.itim.dataservices.model.domain.RoleEntity");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            roleEntityClass = class_;
        }
        // The logger is created per call, so calling this again replaces the logger stored in
        // RoleEntity.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC(JLogUtil.getTraceLogger(class_));
    }

    /**
     * Every advice method reads the logger through this accessor rather than from the field
     * directly.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC() {
    	return RoleEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC(PDLogger pDLogger) {
    	RoleEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$__TRC = pDLogger;
    }

    /**
     * Runs before each matched method. It asks the logger whether DEBUG_MAX is enabled, records
     * the answer in the shared flag, and only then logs an entry record. The record carries the
     * declaring type's name, the method name and the actual arguments.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$1$cd102c33(JoinPoint aJoinPoint) { 
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = aJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit record for a method that returns an object, passing the returned value. This
     * method does no level check of its own, so callers must test an ajc$if_ guard first, as
     * RoleFactory does with its own aspect.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$2$c29bdfb4(Object aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart){
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    /**
     * Same exit logging as the object version; this one and the seven below each take one
     * primitive return type (boolean, char, double, float, long, int, short, byte) so the matching
     * exit call receives the typed value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$3$8e3a0ceb(boolean aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$4$d4b5197d(char aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$5$72ba8b62(double aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$6$541d1137(float aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$7$7da11117(long aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$8$17eb3104(int aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$9$f5841317(short aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$10$e3c940b(byte aReturnParam0, JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), aReturnParam0);
    }

    /**
     * Exit logging for methods with no return value, so no result is passed to the logger.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$11$96b80ff(JoinPoint.StaticPart aJoinPointStaticPart) { 
        Signature signature = aJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit$com_ibm_itim_dataservices_model_domain_RoleEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Each of these guards returns the flag set by the latest before advice; a false value skips
     * the exit record.
     */
    public static final boolean ajc$if_1190() { return isLoggable; }
    public static final boolean ajc$if_1191() { return isLoggable; }
    public static final boolean ajc$if_1192() { return isLoggable; }
    public static final boolean ajc$if_1193() { return isLoggable; }
    public static final boolean ajc$if_1194() { return isLoggable; }
    public static final boolean ajc$if_1195() { return isLoggable; }
    public static final boolean ajc$if_1196() { return isLoggable; }
    public static final boolean ajc$if_1197() { return isLoggable; }
    public static final boolean ajc$if_1198() { return isLoggable; }
    public static final boolean ajc$if_1199() { return isLoggable; }
    /**
     * @return the singleton instance
     */
    public static RoleEntityEntryExit aspectOf() { if (ajc$perSingletonInstance == null) { throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_RoleEntityEntryExit", initFailureCause); } return ajc$perSingletonInstance; }

    /**
     * Reports false when static initialisation failed, so callers can test for the instance
     * without catching NoAspectBoundException.
     */
    public static boolean hasAspect() { if (ajc$perSingletonInstance == null) { return false; } else { return true; } }

    // Creates the singleton aspect instance at the end of static initialisation.
    private static void postClinit() {
        ajc$perSingletonInstance = new RoleEntityEntryExit();
    }
}
