/*
 * Provides entry and exit tracing for Bitwise at the DEBUG_MAX level through one shared instance
 * that is created when this class initializes and is returned by aspectOf. Bitwise's static
 * initializer calls the field-init method, which stores a trace logger for Bitwise in Bitwise's
 * own public static logger field. Each traced Bitwise method first calls the before method, which
 * asks that logger whether DEBUG_MAX is enabled and records the answer in a static flag. The
 * numbered if methods return that flag, and Bitwise calls an after-returning method only when it
 * is set. For nested calls, such as join calling toDecimal, the flag read at exit is the one set
 * by the most recent before call.
 */
package com.ibm.itim.policy.join;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class BitwiseEntryExit {
    
    /**
     * Keeps any throwable raised while creating the singleton, so aspectOf can pass it as the
     * cause of NoAspectBoundException.
     */
    private static Throwable ajc$initCause = null;
    
    /**
     * Result of the last DEBUG_MAX check made by the before method; being static, it is shared by
     * every caller and thread and is read by every if method below.
     */
    private static boolean isLoggable = false;
    
    public static BitwiseEntryExit ajc$perSingletonInstance;
    
    /**
     * Caches the Class for Bitwise after it is first loaded by name, so later field inits skip the
     * lookup.
     */
    static Class bitwiseClass;
    
    static {
        // Catching Throwable lets class initialization finish even if the instance cannot be
        // built; the instance then stays null and aspectOf throws instead.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initCause = e;
        }
    }
    
    /**
     * Runs from Bitwise's static initializer and must complete before any traced Bitwise method
     * calls the before method, which reads the logger this sets.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC() {
        Class loggedClass = bitwiseClass;
        if (loggedClass == null) {
            try {
                bitwiseClass = loggedClass = Class
                        .forName("com.ibm.itim.policy.join.Bitwise");
            } catch (java.lang.ClassNotFoundException classNotFoundException) {
                throw new NoClassDefFoundError(classNotFoundException.getMessage());
            }
        }
        // The logger is requested for the Bitwise class, so trace records are attributed to
        // Bitwise rather than to this class.
        BitwiseEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(loggedClass));
    }
    
    /**
     * Reads the logger from Bitwise's public static field, so the logger lives on Bitwise and not
     * here.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC() {
        return Bitwise.ajc$interField$com_ibm_itim_policy_join_BitwiseEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC(com.ibm.log.PDLogger traceLogger) {
        Bitwise.ajc$interField$com_ibm_itim_policy_join_BitwiseEntryExit$__TRC = traceLogger;
    }
    
    public BitwiseEntryExit() {
    }
    
    /**
     * Refreshes isLoggable on every call, then logs the declaring type name, the method name and
     * the call arguments only when DEBUG_MAX is enabled.
     */
    public void ajc$before$com_ibm_itim_policy_join_BitwiseEntryExit$1$cd102c33(JoinPoint joinPoint) {
        BitwiseEntryExit.isLoggable = (BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX));
        if (BitwiseEntryExit.isLoggable) {
            Signature signature = joinPoint.getSignature();
            BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                    joinPoint.getArgs());
        }
    }
    
    /**
     * Logs the exit of a method returning an object, passing the returned value; join uses it for
     * its result. It does not test isLoggable itself, so callers guard it with an if method.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    /**
     * This and the following overloads do the same for each primitive return type, so the returned
     * value is logged without boxing at the call site.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$3$8e3a0ceb(boolean boolean1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), boolean1);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$4$d4b5197d(char char1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), char1);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$5$72ba8b62(double double1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), double1);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$6$541d1137(float float1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), float1);
    }
    
    /**
     * The long variant is the one Bitwise calls at the end of toDecimal and fromRFC2252ToLong.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$7$7da11117(long long1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), long1);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$8$17eb3104(int int1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), int1);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$9$f5841317(short short1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), short1);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$10$e3c940b(byte byte1, JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), byte1);
    }
    
    /**
     * Exit for void methods, logging no value; setContext uses it.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_join_BitwiseEntryExit$11$96b80ff(JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        BitwiseEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_join_BitwiseEntryExit$com_ibm_itim_policy_join_Bitwise$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    /**
     * Every if method returns the same flag. Bitwise tests 2390 after join, 2395 after toDecimal
     * and fromRFC2252ToLong, and 2399 after setContext.
     */
    public final static boolean ajc$if_2390() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2391() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2392() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2393() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2394() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2395() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2396() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2397() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2398() {
        return BitwiseEntryExit.isLoggable;
    }
    
    public final static boolean ajc$if_2399() {
        return BitwiseEntryExit.isLoggable;
    }
    
    /**
     * Throws NoAspectBoundException with the saved init cause when the instance was never created.
     */
    public static BitwiseEntryExit aspectOf() {
        if (BitwiseEntryExit.ajc$perSingletonInstance == null) throw new org.aspectj.lang.NoAspectBoundException(
                "com_ibm_itim_policy_join_BitwiseEntryExit", BitwiseEntryExit.ajc$initCause);
        return BitwiseEntryExit.ajc$perSingletonInstance;
    }
    
    /**
     * Reports whether the singleton exists, without throwing.
     */
    public static boolean hasAspect() {
        return !(BitwiseEntryExit.ajc$perSingletonInstance == null);
    }
    
    /**
     * Creates the only instance; it runs from the static block so that a failure here is captured
     * in ajc$initCause.
     */
    private static void ajc$postClinit() {
        BitwiseEntryExit.ajc$perSingletonInstance = new BitwiseEntryExit();
    }
}
