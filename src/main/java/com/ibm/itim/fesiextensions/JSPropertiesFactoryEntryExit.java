/*
 * Traces entry and exit of JSPropertiesFactory methods at DEBUG_MAX, using a trace logger kept in
 * a static field on that class. The static initializer creates the single aspect instance that
 * aspectOf returns. The interField init method must run before any advice, because it is what sets
 * the logger field. The before advice stores whether DEBUG_MAX is loggable in a shared static
 * flag, and the guard methods return that flag. The after-returning advice, with one overload per
 * primitive return type plus one for objects and one for void, is meant to run only when a guard
 * allows it, so exit is logged only when entry was.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace advice for JSPropertiesFactory.
 */
public class JSPropertiesFactoryEntryExit {
    /**
     * Written by the before advice on every traced call and read by the guard methods; it stays
     * false until the first traced call.
     */
    private static boolean isLoggable;
    /**
     * Holds any failure from creating the singleton so that aspectOf can report it as the cause.
     */
    private static Throwable initFailureCause;
    /**
     * Set once by postClinit during class initialization, and stays null if that step failed.
     */
    public static JSPropertiesFactoryEntryExit ajc$perSingletonInstance;
    /**
     * Caches the JSPropertiesFactory class, so Class.forName runs only while this field is still
     * null.
     */
    static Class jsPropertiesFactoryClass;
    
    static {
        // Catching Throwable keeps class initialization from failing; if the instance is not
        // created, the aspect is unbound and aspectOf throws.
        try { isLoggable = false; postClinit(); } catch(Throwable e) { initFailureCause = e; }
    }
        
    /**
     * Gets the trace logger for JSPropertiesFactory and stores it in that class's static logger
     * field, which getTraceLogger reads; every advice method depends on this having run first.
     */
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$com_ibm_itim_fesiextensions_JSPropertiesFactory$__TRC() {
        Class factoryClass = jsPropertiesFactoryClass;
        if (factoryClass == null) {
            try {
                // Loading the class by name turns a missing class into NoClassDefFoundError
                // instead of a checked exception.
                factoryClass = Class.forName("com.ibm.itim.fesiextensions.JSPropertiesFactory");
            } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
            jsPropertiesFactoryClass = factoryClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$com_ibm_itim_fesiextensions_JSPropertiesFactory$__TRC(JLogUtil.getTraceLogger(factoryClass));
    }
       
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$com_ibm_itim_fesiextensions_JSPropertiesFactory$__TRC() {
        return JSPropertiesFactory.ajc$interField$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$com_ibm_itim_fesiextensions_JSPropertiesFactory$__TRC(PDLogger traceLogger) {
        // Replaces the single logger shared by every advice method in this aspect.
        JSPropertiesFactory.ajc$interField$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$__TRC = traceLogger;
    }
    
    private static PDLogger getTraceLogger() {
        return ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$com_ibm_itim_fesiextensions_JSPropertiesFactory$__TRC();
    }
       
    /**
     * Reads the logger level again on each call, so a level change takes effect at the next traced
     * method; the arguments are logged as the join point's argument array.
     */
    public void ajc$before$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$1$cd102c33(JoinPoint joinPoint) {
        isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = joinPoint.getSignature();
            getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), joinPoint.getArgs());
        }
    }
       
    /**
     * Receives the returned object and does not test the flag itself, so it relies on the caller
     * checking a guard first.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$2$c29bdfb4(Object ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    /**
     * Logs the same exit trace as above for methods that return boolean; the primitive overloads
     * below differ only in the type of ret.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$3$8e3a0ceb(boolean ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$4$d4b5197d(char ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$5$72ba8b62(double ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$6$541d1137(float ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$7$7da11117(long ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$8$17eb3104(int ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$9$f5841317(short ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$10$e3c940b(byte ret,
            JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
    }
    
    /**
     * Void methods have no return value, so exit is logged with only the class name and method
     * name.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }
    
    // Guards for the after-returning advice: exit is traced only when entry was.
    public static final boolean ajc$if_3130() { return isLoggable; }
    /**
     * Each guard returns the flag as last set by the before advice, so all of them share that one
     * value.
     */
    public static final boolean ajc$if_3131() { return isLoggable; }
    public static final boolean ajc$if_3132() { return isLoggable; }
    public static final boolean ajc$if_3133() { return isLoggable; }
    public static final boolean ajc$if_3134() { return isLoggable; }
    public static final boolean ajc$if_3135() { return isLoggable; }
    public static final boolean ajc$if_3136() { return isLoggable; }
    public static final boolean ajc$if_3137() { return isLoggable; }
    public static final boolean ajc$if_3138() { return isLoggable; }
    public static final boolean ajc$if_3139() { return isLoggable; }
    
    /**
     * Throws NoAspectBoundException with initFailureCause when the singleton was never created, so
     * it never returns null.
     */
    public static JSPropertiesFactoryEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_fesiextensions_JSPropertiesFactoryEntryExit",initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    /**
     * True exactly when the static initializer got as far as creating the instance.
     */
    public static boolean hasAspect() {
        if(ajc$perSingletonInstance != null){
            return true;
        }else{
            return false;
        }

    }
    
    /**
     * Kept apart from the static block so that any throwable raised by construction is caught
     * there.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new JSPropertiesFactoryEntryExit();
    }
    
}
