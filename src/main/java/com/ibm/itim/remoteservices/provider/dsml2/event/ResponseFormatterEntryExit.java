/*
 * Traces executions of ResponseFormatter methods at DEBUG_MAX through an AspectJ aspect. The
 * static initializer resolves the traced class and fetches its trace logger. Before each advised
 * method, logEntry asks the logger whether DEBUG_MAX is enabled, stores the answer in the static
 * isLoggable flag and logs the call with its arguments. The loggingEnabled if() pointcuts read
 * that flag, so exit advice runs only when the entry check passed. The logExit variant used is
 * chosen by whether the method is void and by its return type.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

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
public class ResponseFormatterEntryExit {

    /**
     * Cached Class object for ResponseFormatter, filled on the first initTraceLogger call and
     * reused by later calls so the name lookup runs once.
     */
    static Class responseFormatterClass;

    /**
     * Logger used by all advice, set by initTraceLogger, which the static block calls when the
     * aspect class initializes.
     */
    private static PDLogger traceLogger;

    // The trace logger of ResponseFormatter is set up as soon as the aspect is loaded
    static {
        initTraceLogger();
    }

    @Pointcut("execution(* com.ibm.itim.remoteservices.provider.dsml2.event.ResponseFormatter.*(..))")
    public void tracePointcut0() {/*Empty*/}

    /**
     * Narrows the traced set to ResponseFormatter method executions other than static
     * initialization of classes in the dsml2 packages; every other pointcut here builds on this
     * one.
     */
    @Pointcut("tracePointcut0() && !staticinitialization(com.ibm.itim.remoteservices.provider.dsml2..*)")
    public void tracePointcut1() {/*Empty*/}

    /**
     * Exit advice for void methods, which have no result to log; it runs only when
     * loggingEnabled10 sees isLoggable set.
     */
    @AfterReturning("tracePointcut1() && execution(void *(..)) && loggingEnabled10()")
    public void logExit(final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    public static void initTraceLogger() {
        Class cachedClass = responseFormatterClass;
        if (cachedClass == null) {
            try {
                // A missing class becomes NoClassDefFoundError, which, when raised from the static
                // block, stops the aspect class from initializing.
                cachedClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.event.ResponseFormatter");
            } catch (final ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            responseFormatterClass = cachedClass;
        }
        // Runs on every call, so calling initTraceLogger again replaces the logger with whatever
        // JLogUtil now returns for the class.
        ResponseFormatterEntryExit.setTraceLogger(JLogUtil.getTraceLogger(cachedClass));
    }

    public static PDLogger getTraceLogger() {
        return ResponseFormatterEntryExit.traceLogger;
    }

    public static void setTraceLogger(final PDLogger traceLogger) {
        ResponseFormatterEntryExit.traceLogger = traceLogger;
    }

    /**
     * Single static flag shared by all threads and calls, written by each logEntry and read by the
     * loggingEnabled pointcuts.
     */
    private static boolean isLoggable = false;

    @Pointcut("tracePointcut1()")
    public void initEntryPointcut() {/*Empty*/}

    @Before("initEntryPointcut()")
    public void logEntry(final JoinPoint thisJoinPoint) {
        // The level is checked again on every entry, so the flag holds the answer from the most
        // recent entry on any thread.
        isLoggable = getTraceLogger()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            final Signature signature = thisJoinPoint.getSignature();
            // getArgs supplies the call's arguments, so the entry record for getResultCode
            // includes its RequestStatus.
            getTraceLogger()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                            thisJoinPoint.getArgs());
        }
    }

    /**
     * Return tracing excludes void methods and constructors, leaving methods that produce a value.
     */
    @Pointcut("tracePointcut1() && execution(!void *(..)) && !execution(com.ibm.itim.remoteservices.provider.dsml2..*.new(..))")
    public void initReturnPointcut() {/*Empty*/}

    /**
     * Object+ limits this variant to reference return types, such as the ResultCode from
     * getResultCode; primitive returns are left to the typed overloads below.
     */
    @AfterReturning(pointcut = "initReturnPointcut() && execution(Object+ *(..)) && loggingEnabled1()", returning = "result")
    public void logExit(final Object result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    /**
     * Each primitive overload binds result with its own type, which limits it to methods returning
     * that type; each uses its own loggingEnabled pointcut, all reading the same flag.
     */
    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled2()", returning = "result")
    public void logExit(final boolean result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled3()", returning = "result")
    public void logExit(final char result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled4()", returning = "result")
    public void logExit(final double result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled5()", returning = "result")
    public void logExit(final float result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled6()", returning = "result")
    public void logExit(final long result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled7()", returning = "result")
    public void logExit(final int result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled8()", returning = "result")
    public void logExit(final short result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    @AfterReturning(pointcut = "initReturnPointcut() && loggingEnabled9()", returning = "result")
    public void logExit(final byte result,
            final JoinPoint.StaticPart staticPart) {
        final Signature signature = staticPart.getSignature();
        getTraceLogger()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }

    /**
     * Ten identical if() pointcuts, one for each exit advice; each also requires
     * initEntryPointcut, so it applies only at the same ResponseFormatter join points as the entry
     * advice.
     */
    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled1() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled2() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled3() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled4() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled5() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled6() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled7() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled8() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled9() {
        return isLoggable;
    }

    @Pointcut("initEntryPointcut() && if()")
    public static final boolean loggingEnabled10() {
        return isLoggable;
    }
}
