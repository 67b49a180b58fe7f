/*
 * Holds the tracing state and advice that ServiceModel calls around its methods. One shared
 * instance, created at class load, writes entry and exit records at DEBUG_MAX through the logger
 * stored in ServiceModel.traceLogger. before asks whether that level is enabled and stores the
 * answer in a static flag. The isAdviceEnabled methods return that flag, and ServiceModel calls
 * afterReturning only when it is true. The flag is static and shared by all callers, so the exit
 * trace follows the most recent entry check.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/** 
 * Entry and exit trace logging for ServiceModel.
 */
public class ServiceModelEntryExit {
    /**
     * Written by each before call and read by every isAdviceEnabled method; it stays false until
     * the first before.
     */
    private static boolean isLoggable = false;
    /**
     * Keeps the reason the singleton could not be created, so aspectOf can report it as the cause.
     */
    private static Throwable initFailureCause;
    public static ServiceModelEntryExit singletonInstance;
    
    static {
        // A failure here is stored rather than thrown. The class still loads, and the failure
        // shows only when aspectOf is called.
        try {
            postClinit();
        } catch (Throwable ex) {
            initFailureCause = ex;
        }
    }
    
    /**
     * Loaded on the first initTraceLogger call and reused by every later call.
     */
    static Class serviceModelClass;

    public static void initTraceLogger() {
        if (serviceModelClass == null) {
            try {
                serviceModelClass = Class.forName("com.ibm.itim.dataservices.model.domain.ServiceModel");
            } catch (ClassNotFoundException e) {
                // A missing ServiceModel class becomes an unchecked NoClassDefFoundError, since
                // initTraceLogger declares no exceptions.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        // Every call fetches a logger and overwrites ServiceModel.traceLogger, even when the class
        // was already loaded.
        setTraceLogger(JLogUtil.getTraceLogger(serviceModelClass));
    }

    public static PDLogger getTraceLogger() {
        return ServiceModel.traceLogger;
    }
    
    public static void setTraceLogger(PDLogger logger) {
        ServiceModel.traceLogger = logger;
    }
    
    public void before(JoinPoint thisJoinPoint) {
        // The level is checked again on every entry, so a change to the logger level takes effect
        // at the next traced call. Arguments are taken from the join point only when the level is
        // on.
        isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) { 
            Signature signature = thisJoinPoint.getSignature();
            getTraceLogger().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }
    
    public void afterReturning(Object _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        // Logs the exit with the returned value. This method does not consult the flag itself, so
        // callers must check isAdviceEnabled first.
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    /**
     * Each primitive overload repeats the Object version for its own return type, passing the
     * value on with that type.
     */
    public void afterReturning(boolean _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(char _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(double _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(float _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(long _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(int _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(short _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    public void afterReturning(byte _aj_ajc_return , JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _aj_ajc_return);
    }

    /**
     * Used for void methods, so the exit record carries no value.
     */
    public void afterReturning(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * All ten isAdviceEnabled methods return the same flag. The number in the name does not change
     * the result.
     */
    public final static boolean isAdviceEnabled1050() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1051() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1052() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1053() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1054() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1055() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1056() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1057() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1058() {
        return isLoggable;
    }

    public final static boolean isAdviceEnabled1059() {
        return isLoggable;
    }

    /**
     * Throws rather than returning null when static initialization failed, carrying the saved
     * cause.
     */
    public static ServiceModelEntryExit aspectOf() {
        if (singletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_ServiceModelEntryExit", initFailureCause);
        }
        return singletonInstance;
    }
    
    /**
     * Lets a caller test for the singleton without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        if (singletonInstance == null) {
            return false;
        }
        return true;
    }
    
    private static void postClinit() {
        singletonInstance = new ServiceModelEntryExit();
    }
}
