/*
 * Traces entry to and normal return from each method of PolicyModification through AspectJ advice,
 * writing to the logger held in PolicyModification.entryExitLogger. The before advice asks whether
 * that logger accepts DEBUG_MAX and stores the answer in the static isLoggable flag. Every
 * after-returning advice reads that flag through its own accessor instead of asking the logger
 * again. There is one after-returning advice for each return kind (reference, each primitive type
 * and void), so the exit record carries the typed return value. The static initialiser creates a
 * single instance that aspectOf serves; if creating it fails, the cause is kept and reported by
 * aspectOf.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class PolicyModificationEntryExit {
    /**
     * Throws NoAspectBoundException carrying the stored static-initialiser failure when no
     * instance exists; otherwise returns the one instance created at class load.
     */
    public static PolicyModificationEntryExit aspectOf() {
        if (PolicyModificationEntryExit.singletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_workflowextensions_PolicyModificationEntryExit",
                    PolicyModificationEntryExit.initFailureCause);
        return PolicyModificationEntryExit.singletonInstance;
    }
    
    /**
     * True only once the static initialiser has created and published the instance.
     */
    public static boolean hasAspect() {
        if (PolicyModificationEntryExit.singletonInstance != null)
            return true;
        return false;
    }
    
    /**
     * Matches method executions, not the constructor, so getPolicyAction called from inside
     * modifyPolicy gets its own entry record with the declaring class, method name and arguments.
     */
    @Before("execution( * com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)")
    public void beforeEntry(JoinPoint thisJoinPoint) {
        // Recomputed on every entry and kept in a static field for the exit advice, so a logger
        // level change takes effect at the next entry. For nested calls the exit is judged by the
        // latest entry check.
        isLoggable = getEntryExitLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            Object[] args = thisJoinPoint.getArgs();
            getEntryExitLogger().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), args);
        }
    }
    
    /**
     * Object+ matches any reference return type, so modifyPolicy's ProcessResult is logged here;
     * primitive and void returns go to the advice methods that follow.
     */
    @AfterReturning(
    value = "execution( Object+ com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "returnValue")
    public void afterReturning(Object returnValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1770()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            Object result = returnValue;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), result);
        }
    }
    
    /**
     * The pointcut's return type picks this overload, so the exit call gets the primitive boolean
     * rather than an Object.
     */
    @AfterReturning(
    value = "execution( boolean com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1771()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            boolean booleanValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), booleanValue);
        }
    }
    
    @AfterReturning(
    value = "execution( char com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1772()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            char charValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), charValue);
        }
    }
    
    @AfterReturning(
    value = "execution( double com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1773()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            double doubleValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), doubleValue);
        }
    }
    
    @AfterReturning(
    value = "execution( float com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1774()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            float floatValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), floatValue);
        }
    }
    
    @AfterReturning(
    value = "execution( long com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1775()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            long longValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), longValue);
        }
    }
    
    /**
     * This is the advice that fires when getPolicyAction returns, logging its code, for example 2
     * for Modify.
     */
    @AfterReturning(
    value = "execution( int com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1776()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            int intValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), intValue);
        }
    }
    
    @AfterReturning(
    value = "execution( short com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1777()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            short shortValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), shortValue);
        }
    }
    
    @AfterReturning(
    value = "execution( byte com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)",
    returning = "result")
    public void afterReturning(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1778()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            byte byteValue = result;
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), byteValue);
        }
    }
    
    /**
     * A void method has no value to bind, so only the declaring class and method name are logged.
     */
    @AfterReturning("execution( void com.ibm.itim.workflowextensions.PolicyModification.*(..)) && !within(PolicyModificationEntryExit)")
    public void afterReturning(JoinPoint.StaticPart thisJoinPointStaticPart) {
        if (isLoggableAt1779()) {
            Signature signature = thisJoinPointStaticPart.getSignature();
            getEntryExitLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName());
        }
    }
    
    /**
     * Set only when the static initialiser throws; aspectOf passes it on as the cause.
     */
    private static Throwable initFailureCause;
    
    /**
     * Null until the static initialiser completes; hasAspect and aspectOf test for its presence.
     */
    private static PolicyModificationEntryExit singletonInstance;
    
    /**
     * Caches the PolicyModification Class that initEntryExitLogger looks up by name, so the lookup
     * is done only while it is still null.
     */
    static Class class$com$ibm$itim$workflowextensions$PolicyModification;
    
    /**
     * Resolves PolicyModification by name on the first call and caches it, then installs a trace
     * logger named for that class. A missing class is rethrown as NoClassDefFoundError.
     * PolicyModification's static block calls it.
     */
    public static void initEntryExitLogger() {
        Class entryExitLoggerClass = PolicyModificationEntryExit.class$com$ibm$itim$workflowextensions$PolicyModification;
        if (entryExitLoggerClass == null) {
            try {
                entryExitLoggerClass = (PolicyModificationEntryExit.class$com$ibm$itim$workflowextensions$PolicyModification = Class
                        .forName("com.ibm.itim.workflowextensions.PolicyModification"));
            } catch (ClassNotFoundException x1) {
                throw new NoClassDefFoundError(x1.getMessage());
            }
        }
        setEntryExitLogger(JLogUtil.getTraceLogger(entryExitLoggerClass));
    }
    
    /**
     * The logger lives in PolicyModification's public static field, so both classes read and write
     * one shared value.
     */
    public static PDLogger getEntryExitLogger() {
        return PolicyModification.entryExitLogger;
    }
    
    public static void setEntryExitLogger(PDLogger logger) {
        PolicyModification.entryExitLogger = logger;
    }
    
    /**
     * One flag shared by all advised calls on all threads; only beforeEntry and the static
     * initialiser write it.
     */
    private static boolean isLoggable;
    
    /**
     * Every isLoggableAt accessor returns this same flag; they differ only in which advice calls
     * them.
     */
    private static final boolean isLoggableAt1770() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1771() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1772() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1773() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1774() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1775() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1776() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1777() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1778() {
        return isLoggable;
    }
    
    private static final boolean isLoggableAt1779() {
        return isLoggable;
    }
    
    /**
     * Publishes the instance only after its constructor has completed, from within the static
     * initialiser.
     */
    private void postClinit() {
        PolicyModificationEntryExit.singletonInstance = this;
    }
    
    static {
        // Any Throwable from construction is stored instead of failing class initialisation, which
        // leaves singletonInstance null so aspectOf reports it.
        try {
            // Exit tracing stays off until the first beforeEntry call reads the logger level.
            isLoggable = false;
            (new PolicyModificationEntryExit()).postClinit();
        } catch (Throwable t) {
            PolicyModificationEntryExit.initFailureCause = t;
        }
    }
}
