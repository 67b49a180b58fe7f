/*
 * Acts as the one entry/exit tracer for ServiceFactory. The static initializer builds the single
 * instance that aspectOf returns, and initTraceLogger stores a trace logger in
 * ServiceFactory.traceLogger. logEntry checks whether DEBUG_MAX tracing is on, saves the answer in
 * a static flag and, when it is on, logs the method and its arguments. Callers read that flag back
 * through an isLoggableCheck method before calling a logExit overload, and logExit logs without
 * checking the flag itself.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ServiceFactoryEntryExit {
    /**
     * One flag for all traced calls and threads, overwritten by every logEntry call and read by
     * the isLoggableCheck methods.
     */
    private static boolean isLoggable = false;
    /**
     * Kept so that aspectOf can report why the singleton is missing.
     */
    private static Throwable initFailureCause;
    public static ServiceFactoryEntryExit perSingletonInstance;
    /**
     * Caches the resolved ServiceFactory class so the name lookup happens at most once while it
     * succeeds.
     */
    static Class serviceFactoryClass;

    static {
        try {
            // Failures are captured instead of thrown, so this class still loads; the failure
            // shows up later when aspectOf is called.
            postClinit();
        } catch (Throwable th) {
            initFailureCause = th;
        }
    }

    public static void initTraceLogger() {
        Class cls;
        if (serviceFactoryClass == null) {
            try {
                cls = Class.forName("com.ibm.itim.dataservices.model.domain.ServiceFactory");
            } catch (ClassNotFoundException e) {
                // A missing ServiceFactory class is reported as NoClassDefFoundError carrying the
                // lookup message.
                throw new NoClassDefFoundError(e.getMessage());
            }
        } else {
            cls = serviceFactoryClass;
        }
        serviceFactoryClass = cls;
        setTraceLogger(JLogUtil.getTraceLogger(cls));
    }

    public static PDLogger getTraceLogger() {
        return ServiceFactory.traceLogger;
    }

    public static void setTraceLogger(PDLogger logger) {
        ServiceFactory.traceLogger = logger;
    }

    public void logEntry(JoinPoint thisJoinPoint) {
        // The level is checked again on every entry, so a change to the logger's level takes
        // effect on the next call.
        isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            getTraceLogger().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * All logExit overloads log at DEBUG_MAX with the declaring type and method name from the
     * static part. They differ only in the return value they pass on, or none for this form.
     */
    public void logExit(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    public void logExit(Object rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(boolean rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(char rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(double rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(float rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(long rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(int rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(short rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    public void logExit(byte rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), rv);
    }

    /**
     * isLoggableCheck900 through 909 all return the same flag; ServiceFactory calls only 900.
     */
    public static final boolean isLoggableCheck900() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck901() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck902() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck903() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck904() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck905() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck906() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck907() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck908() {
        return isLoggable;
    }

    public static final boolean isLoggableCheck909() {
        return isLoggable;
    }

    public static ServiceFactoryEntryExit aspectOf() {
        if (perSingletonInstance == null) {
            // The singleton is null only when postClinit failed, and that failure is attached as
            // the cause.
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_ServiceFactoryEntryExit", initFailureCause);
        }
        return perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists; it never throws, unlike aspectOf.
     */
    public static boolean hasAspect() {
        if (perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    private static void postClinit() {
        // Runs once, from the static initializer.
        perSingletonInstance = new ServiceFactoryEntryExit();
    }
}
