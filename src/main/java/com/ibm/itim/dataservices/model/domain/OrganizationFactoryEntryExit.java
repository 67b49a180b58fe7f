/*
 * Traces entry to and exit from OrganizationFactory through AspectJ advice, writing to the trace
 * logger of that factory class. Entry is logged only when a factory constructor runs, and that
 * same advice caches whether DEBUG_MAX tracing is on in a static flag shared by every advice in
 * the aspect. The exit advices check that flag through the if() pointcut and log the returned
 * value. There is one exit advice per return type, including void, so each declared result type of
 * a factory method is matched and logged with its value. The flag starts false, so exits are not
 * traced until a factory has been constructed at least once.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Logs method entry and exit
 */
@Aspect
public class OrganizationFactoryEntryExit {
    /**
     * Determines if tracing is enabled
     */
    private static boolean isLoggable = false;

    /**
     * The logger to use
     */
    private static PDLogger traceLogger = null;

    /**
     * @param traceLogger_ The traceLogger to set.
     */
    private static void setTraceLogger(PDLogger traceLogger_) {
        // Only the static initializer calls this, so the logger is fixed once the aspect class has
        // loaded.
        traceLogger = traceLogger_;
    }

    /**
     * The trace logger for this class
     */
    private static PDLogger getTraceLogger() {
        return traceLogger;
    }


    static {
        // Runs when the aspect class loads, so the logger exists before any advice can call
        // getTraceLogger().
        initTraceLogger();
    }
    private static void initTraceLogger() {
        // The logger belongs to OrganizationFactory rather than to this aspect, so trace output is
        // filed under the factory's class.
        setTraceLogger(JLogUtil.getTraceLogger(OrganizationFactory.class));
    }

    /**
     * Exit advice only runs while tracing is enabled
     */
    @Pointcut("if()")
    public static boolean traceEnabled() {
        // AspectJ calls this at each matched join point at run time. It returns the cached flag
        // rather than querying the logger each time, so the check is cheap.
        return isLoggable;
    }


    /**
     * Matches execution of any OrganizationFactory constructor, whatever its parameters. Method
     * pointcuts do not match constructors, so this is the only entry trace.
     */
    @Before(value="execution( com.ibm.itim.dataservices.model.domain.OrganizationFactory.new(..)) ")
    public void beforeEntry(JoinPoint thisJoinPoint) {
        // Refreshes the shared flag on every construction. A change to the logger's level reaches
        // the exit advices only after the next factory is constructed.
        isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);

        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // Records the declaring class, the constructor name and its actual argument array.
            getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                                   sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * The returned value is bound to the parameter named in "returning", which must match the
     * parameter name exactly.
     */
    @AfterReturning(value="execution( java.lang.Object com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="object")     
    public void afterReturningObject(Object object, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The static join point part is enough here, because only the signature is needed and the
        // arguments are not.
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), object);
    }

    /**
     * This advice and the following primitive-typed ones have the same shape. Each one is needed
     * because AspectJ binds "returning" by the declared return type.
     */
    @AfterReturning(value="execution( boolean com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="bool")     
    public void afterReturningBoolean(boolean bool, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), bool);
    }

    @AfterReturning(value="execution( char com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="c")     
    public void afterReturningChar(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), c);
    }

    @AfterReturning(value="execution( double com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="d")     
    public void afterReturningDouble(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), d);
    }

    @AfterReturning(value="execution( float com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="f")     
    public void afterReturningFloat(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), f);
    }

    @AfterReturning(value="execution( long com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="l")     
    public void afterReturningLong(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), l);
    }

    @AfterReturning(value="execution( int com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="i")     
    public void afterReturningInt(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), i);
    }

    @AfterReturning(value="execution( short com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="s")     
    public void afterReturningShort(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), s);
    }

    @AfterReturning(value="execution( byte com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()", returning="b")     
    public void afterReturningByte(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName(), b);
    }

    /**
     * A void method has no result to bind, so the exit is logged with only the class and method
     * name.
     */
    @AfterReturning(value="execution( void com.ibm.itim.dataservices.model.domain.OrganizationFactory.*(..)) && traceEnabled()")     
    public void afterReturningVoid(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                              sig.getName());
    }


}
