/*
 * Traces entry and exit of ReminderExtension methods at DEBUG_MAX through a PDLogger kept in a
 * static field on ReminderExtension. The static initializer creates one shared instance, and
 * aspectOf hands it out. The before method checks whether DEBUG_MAX is enabled, records the answer
 * in the shared isLoggable flag and, when enabled, logs the call's arguments. The ajc$if methods
 * expose that flag, and the afterReturning methods log the exit with the returned value, one
 * method per return type. The init method must have stored the logger in the field before any
 * tracing method runs.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class ReminderExtensionEntryExit {
    /**
     * Shared flag holding the result of the most recent DEBUG_MAX check made on entry; it starts
     * false and is what every ajc$if method returns.
     */
    private static boolean isLoggable;
    /**
     * Kept so that aspectOf can report why the shared instance was not created.
     */
    private static Throwable initFailureCause;
    static {
        // Any Throwable from creating the instance is caught instead of failing class loading; the
        // instance then stays null and aspectOf throws.
        try {
            isLoggable = false;
            initSingleton();
        }
        catch (Throwable t) {
            initFailureCause = t;
        }
    }

    public ReminderExtensionEntryExit() {
        super();
    }

    /**
     * Cached Class object for ReminderExtension, loaded by name on first use and reused
     * afterwards.
     */
    static Class reminderExtensionClass;
    // Initializes the trace logger field introduced into ReminderExtension.
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC() {
        // Looks the class up by name only while the cache is empty; a missing class becomes a
        // NoClassDefFoundError because the method declares no checked exceptions.
        Class className = reminderExtensionClass;
        if (className == null) {
             try {
                 className = Class.forName("com.ibm.itim.fesiextensions.ReminderExtension");
             }
             catch (ClassNotFoundException cnfe) {
                 throw new NoClassDefFoundError(cnfe.getMessage()); 
             }
             reminderExtensionClass = className;
        }
        // Asks JLogUtil for the trace logger bound to ReminderExtension and stores it in the
        // shared field through the setter below.
        ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC(JLogUtil.getTraceLogger(className));
    }
    
    /**
     * The tracing methods reach the logger only through this getter, which reads the static field
     * on ReminderExtension that the setter below writes.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC() {
        return ReminderExtension.ajc$interField$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$__TRC;
    }
    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC(PDLogger theTraceLogger) {
        ReminderExtension.ajc$interField$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$__TRC = theTraceLogger;
    }
    /**
     * Logs method entry together with the call's arguments when DEBUG_MAX is enabled.
     */
    public void ajc$before$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Refreshes the shared flag on every entry; for example, with DEBUG_MAX disabled the flag
        // becomes false, no signature or argument array is fetched, and each ajc$if method then
        // returns false.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs exit for a method returning an object, passing that object to the logger as the result.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$2$c29bdfb4(Object object, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), object);
    }
    
    /**
     * This and the following overloads do the same for each primitive return type, so the returned
     * value reaches the logger in its own type.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$3$8e3a0ceb(boolean booleanValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), booleanValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$4$d4b5197d(char charValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), charValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$5$72ba8b62(double doubleValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), doubleValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$6$541d1137(float floatValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), floatValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$7$7da11117(long longValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), longValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$8$17eb3104(int intValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), intValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$9$f5841317(short shortValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), shortValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$10$e3c940b(byte byteValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), byteValue);
    }

    /**
     * Exit for a method with no return value, so only the declaring type and method name are
     * logged.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_ReminderExtensionEntryExit$com_ibm_itim_fesiextensions_ReminderExtension$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Each of these ten methods returns the flag as last set by the before method; they differ
     * only in name.
     */
    public static final boolean ajc$if_3260() {
        return isLoggable;
    }

    public static final boolean ajc$if_3261() {
        return isLoggable;
    }

    public static final boolean ajc$if_3262() {
        return isLoggable;
    }

    public static final boolean ajc$if_3263() {
        return isLoggable;
    }

    public static final boolean ajc$if_3264() {
        return isLoggable;
    }

    public static final boolean ajc$if_3265() {
        return isLoggable;
    }

    public static final boolean ajc$if_3266() {
        return isLoggable;
    }

    public static final boolean ajc$if_3267() {
        return isLoggable;
    }

    public static final boolean ajc$if_3268() {
        return isLoggable;
    }

    public static final boolean ajc$if_3269() {
        return isLoggable;
    }

    /**
     * The single shared instance; it stays null when creation failed in the static initializer.
     */
    public static ReminderExtensionEntryExit ajc$perSingletonInstance;
    /**
     * Returns the shared instance, or throws NoAspectBoundException carrying the recorded cause
     * when it was never created.
     */
    public static ReminderExtensionEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_fesiextensions_ReminderExtensionEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    /**
     * Reports whether the shared instance exists, without throwing when it does not.
     */
    public static boolean hasAspect() {
        return (ajc$perSingletonInstance != null);
    }

    /**
     * Called from the static initializer, so the instance is created when the class is
     * initialized.
     */
    private static void initSingleton() {
        ajc$perSingletonInstance = new ReminderExtensionEntryExit();
    }
}
