/*
 * Traces every method of ExtensionMessage at DEBUG_MAX: before each execution it reads whether
 * that level is enabled, stores the answer in one static flag, and, if it is enabled, logs an
 * entry record with the method's arguments. After a normal return, a set of if() pointcuts reads
 * that same flag, and the matching after-returning advice logs an exit record. Each exit advice
 * binds the return value with a different type, and a separate one handles void methods. The entry
 * advice must run first, because the exit side only reads the flag it sets.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ExtensionMessageEntryExit {

    /**
     * Written by before1 at every entry and read by every if() pointcut at exit. Its initial false
     * means no exit tracing happens until an entry check has run. Because one static flag serves
     * all calls, an exit sees the value left by the most recent entry, whichever method made it.
     */
    private static boolean isLoggable = false;

    // Trace logger for ExtensionMessage
    private static PDLogger __TRC = JLogUtil.getTraceLogger(ExtensionMessage.class);

    /**
     * Created eagerly and returned by aspectOf, so every join point is advised by this one
     * instance.
     */
    private static final ExtensionMessageEntryExit ajc$perSingletonInstance = new ExtensionMessageEntryExit();

    /**
     * The single instance, through which the woven calls reach the advice.
     */
    public static ExtensionMessageEntryExit aspectOf() {
        return ajc$perSingletonInstance;
    }
    
    /**
     * Matches execution of any ExtensionMessage method with any return type and arguments. The
     * body stays empty because the match is defined by the annotation alone.
     */
    @Pointcut("execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    protected void anywhere()
    {
    	
    }

    @Before("anywhere()")
    public void before1(final JoinPoint thisJoinPoint) {

        // The level is checked again on every entry, so a change to the trace level takes effect
        // at the next call.
        isLoggable = __TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // The entry record holds the declaring type's full name, the method name and the
            // argument array.
            __TRC.entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * The method's return value serves as the if() test, combined with the execution match. The
     * advice that names this pointcut therefore fires only while the flag is true.
     */
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1890() {
    	return isLoggable;
    }

    /**
     * Binding the result as Object passes it to exit as returned, whatever type it has.
     */
    @AfterReturning(pointcut = "ajc$if_1890()", returning = "returnValue")
    public void afterReturning2(Object returnValue, 
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
    
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1891() {
    	return isLoggable;
    }

    /**
     * From here on, each variant binds returnValue as one primitive type (boolean here, then char,
     * double, float, long, int, short, byte), so that typed value reaches exit.
     */
    @AfterReturning(pointcut = "ajc$if_1891()", returning = "returnValue")
    public void afterReturning3(boolean returnValue, 
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
    
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1892() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1892()", returning = "returnValue")
    public void afterReturning4(char returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }    
    
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1893() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1893()", returning = "returnValue")
    public void afterReturning5(double returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1894() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1894()", returning = "returnValue")
    public void afterReturning6(float returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1895() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1895()", returning = "returnValue")
    public void afterReturning7(long returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
	
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1896() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1896()", returning = "returnValue")
    public void afterReturning8(int returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
 
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1897() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1897()", returning = "returnValue")
    public void afterReturning9(short returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
    
    @Pointcut("if() && execution(* com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1898() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1898()", returning = "returnValue")
    public void afterReturning10(byte returnValue,
    		final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
    
    /**
     * Restricted to void methods, so no return value exists to bind.
     */
    @Pointcut("if() && execution(void com.ibm.itim.workflowextensions.ExtensionMessage.*(..))")
    public static boolean ajc$if_1899() {
    	return isLoggable;
    }

    @AfterReturning(pointcut = "ajc$if_1899()")
    public void afterReturning11(final JoinPoint.StaticPart thisJoinPointStaticPart) {
    	Signature sig = thisJoinPointStaticPart.getSignature();
        // With no value to report, only the type and method name are logged.
        __TRC.exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }


}
