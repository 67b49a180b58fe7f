/*
 * Provides the entry and exit tracing that ModifyEventHandler calls around its methods.
 * ModifyEventHandler's static block calls initInterFieldTraceLogger, which stores a trace logger
 * in ModifyEventHandler.interFieldTraceLogger. Each traced method first calls before on the
 * instance from aspectOf, which logs the arguments and records whether DEBUG_MAX is loggable. It
 * then calls afterReturning only when loggingEnabled reports that flag as true.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ModifyEventHandlerEntryExit
{
    /**
     * The logger lives in ModifyEventHandler's public static field rather than here, so both
     * classes read and write the same reference.
     */
    public static final PDLogger getInterFieldTraceLogger() { return ModifyEventHandler.interFieldTraceLogger;}
    public static void setInterFieldTraceLogger(PDLogger theLogger) {ModifyEventHandler.interFieldTraceLogger=theLogger;}    
    /**
     * Caches the loaded class so that only the first init call looks it up by name.
     */
    static Class modifyEventHandlerClass;

    public final static void initInterFieldTraceLogger() {
    	ModifyEventHandlerEntryExit.setInterFieldTraceLogger(JLogUtil.getTraceLogger(modifyEventHandlerClass == null ? (modifyEventHandlerClass = classForName("com.ibm.itim.remoteservices.provider.dsml2.event.ModifyEventHandler")) : modifyEventHandlerClass));
    }
    
    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError, so callers such as a
     * static initializer need no catch, and a missing class fails as an Error.
     */
    static Class classForName(String name) {
  		try {
  			return Class.forName(name);
  		} catch (final ClassNotFoundException e) {
  			throw new NoClassDefFoundError(e.getMessage());
  		}
    }
    
    /**
     * One static flag shared by every traced call; it holds the result of the most recent before
     * call.
     */
    private static boolean isLoggable;
    
    /**
     * The level check is stored before logging so that the matching exit trace is skipped whenever
     * the entry trace was.
     */
    public void before(JoinPoint thisJoinPoint) {
        isLoggable = getInterFieldTraceLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            getInterFieldTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * The exit overloads do not check the level themselves; ModifyEventHandler guards each call
     * with loggingEnabled first.
     */
    public void afterReturning(Object result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(boolean result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(char result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(double result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(float result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(long result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(int result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(short result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void afterReturning(byte result, JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * This variant logs an exit with no result value.
     */
    public void afterReturning(JoinPoint.StaticPart t) {
           Signature sig = t.getSignature();
           getInterFieldTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    // Guards checked before the exit trace is written; set by the entry trace.
    public final static boolean loggingEnabled()    { return isLoggable;}
    /**
     * These numbered variants all return the same flag as loggingEnabled.
     */
    public final static boolean loggingEnabled1()   { return isLoggable;}
    public final static boolean loggingEnabled2()   { return isLoggable;}
    public final static boolean loggingEnabled3()   { return isLoggable;}
    public final static boolean loggingEnabled4()   { return isLoggable;}
    public final static boolean loggingEnabled5()   { return isLoggable;}
    public final static boolean loggingEnabled6()   { return isLoggable;}
    public final static boolean loggingEnabled7()   { return isLoggable;}
    public final static boolean loggingEnabled8()   { return isLoggable;}
    public final static boolean loggingEnabled9()   { return isLoggable;}

    /**
     * Throws NoAspectBoundException, carrying the stored init failure, if the instance was never
     * created.
     */
    public static ModifyEventHandlerEntryExit aspectOf() {
        if (ModifyEventHandlerEntryExit.singletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_remoteservices_provider_dsml2_event_ModifyEventHandlerEntryExit",
                    ModifyEventHandlerEntryExit.initFailureCause);
        } else
            return ModifyEventHandlerEntryExit.singletonInstance;
    }

    public static boolean hasAspect() {
        if (ModifyEventHandlerEntryExit.singletonInstance != null) {
            return true;
        } else
            return false;
    }
    private static Throwable initFailureCause;

    public static ModifyEventHandlerEntryExit singletonInstance;

    static {
        // Any Throwable from creating the instance is kept in initFailureCause instead of failing
        // class loading. The later error then surfaces from aspectOf.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Creates the single instance that aspectOf returns.
     */
    private static void postClinit() {
    	ModifyEventHandlerEntryExit.singletonInstance = new ModifyEventHandlerEntryExit();
    }
}
