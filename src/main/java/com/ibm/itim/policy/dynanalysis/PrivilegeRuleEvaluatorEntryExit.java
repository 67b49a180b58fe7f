/*
 * Traces entry to and exit from PrivilegeRuleEvaluator methods at Level.DEBUG_MAX, using a
 * PDLogger held in a static field on PrivilegeRuleEvaluator. The interFieldInit method obtains
 * that logger from JLogUtil and stores it through the set dispatch, and every advice method reads
 * it back through the get dispatch. The before advice records in the static isLoggable flag
 * whether DEBUG_MAX is loggable, and each ajc$if method returns that flag. The afterReturning
 * overloads, one per return type plus one for void, log the exit. A single instance is built in
 * the static initializer, and aspectOf hands it out or reports why it could not be built.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PrivilegeRuleEvaluatorEntryExit {
    /**
     * Result of the most recent DEBUG_MAX check made by the before advice. It is false until that
     * advice first runs, and every ajc$if method returns it.
     */
    private static boolean isLoggable;
    /**
     * Throwable caught while the singleton was being created. aspectOf passes it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * The single aspect instance. It stays null if the static initializer failed, which makes
     * aspectOf throw and hasAspect return false.
     */
    public static PrivilegeRuleEvaluatorEntryExit ajc$perSingletonInstance;
    /**
     * PrivilegeRuleEvaluator class kept after the first lookup, so Class.forName is not repeated
     * once this is set.
     */
    static Class cachedClass;
    
    /**
     * Stores the trace logger on PrivilegeRuleEvaluator. The advice calls methods on the logger
     * read through the get dispatch, so that logger must be set before any advice runs, or those
     * calls hit a null field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC() {
        Class evaluatorClass = cachedClass;
        if (evaluatorClass == null) {
            try {
                evaluatorClass = Class.forName("com.ibm.itim.policy.dynanalysis.PrivilegeRuleEvaluator");
            } catch (ClassNotFoundException e) {
                // The checked ClassNotFoundException becomes an unchecked Error carrying the same
                // message, so this method declares no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = evaluatorClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC(JLogUtil.getTraceLogger(evaluatorClass));
    }
    
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC() {
        // Reads the static field directly. It stays null until the set dispatch has stored a
        // logger.
        return PrivilegeRuleEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC(PDLogger aPDLogger) {
        PrivilegeRuleEvaluator.ajc$interField$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$__TRC = aPDLogger;
    }
    
    /**
     * Entry advice. It re-checks the level on every call, so a change to the logger's level takes
     * effect at the next traced method.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // Logs the declaring type's name, the method name and the argument array, and only
            // does so when DEBUG_MAX is loggable.
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Exit advice for methods returning an object. Unlike the before advice, it makes no level
     * check of its own.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$2$c29bdfb4(Object _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    /**
     * The primitive-typed overloads from here down to the byte version differ only in the type of
     * _return, which is then passed to the logger's exit call.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$3$8e3a0ceb(boolean _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$4$d4b5197d(char _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$5$72ba8b62(double _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$6$541d1137(float _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$7$7da11117(long _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$8$17eb3104(int _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$9$f5841317(short _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$10$e3c940b(byte _return, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _return);
    }
    
    /**
     * Exit advice for void methods, so no return value is logged.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit$com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    /**
     * Each of the ten ajc$if methods returns the same shared flag, so they all reflect the last
     * before advice that ran.
     */
    public static final boolean ajc$if_2810() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2811() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2812() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2813() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2814() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2815() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2816() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2817() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2818() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2819() {
        return isLoggable;
    }
    
    /**
     * Returns the singleton. If creation failed, it throws NoAspectBoundException naming this
     * aspect and carrying the stored cause, which may be null.
     */
    public static PrivilegeRuleEvaluatorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PrivilegeRuleEvaluatorEntryExit", ajc$initFailureCause);
        return ajc$perSingletonInstance;
    }
    
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
    
    /**
     * Called only from the static initializer, after isLoggable has been reset.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new PrivilegeRuleEvaluatorEntryExit();
    }
    
    public PrivilegeRuleEvaluatorEntryExit() {
        super();
    }
    
    // Creates the singleton aspect; a failure is kept and reported by aspectOf()
    static {
        // A failure here is caught and kept instead of being thrown, so the class still loads and
        // aspectOf reports the cause later.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }
}
