/*
 * Traces entry and normal exit of four DirectoryObjectNameResolution methods (getName, getDN,
 * getProfileName and getNameFromDN) at DEBUG_MAX level. Each before advice checks the logger level
 * and stores the answer in the shared static isLoggable flag; when it is true, the advice logs the
 * method's declaring type, name and arguments. The matching after-returning advice is gated by the
 * if() pointcut traceEnabled, so it logs the returned value only when the flag set by the latest
 * entry check is true. A method that ends by throwing gets an entry record but no exit record.
 */
package com.ibm.itim.workflow.util;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/*
 * Entry/exit tracing for the methods of DirectoryObjectNameResolution. The constructor is not
 * traced.
 */@Aspect
public class DirectoryObjectNameResolutionEntryExit
{
    /**
     * Written by every before advice and read by traceEnabled; being static, one value is shared
     * by all join points, instances and threads.
     */
    private static boolean isLoggable = false;
    private static PDLogger entryExitTraceLogger;
    static
    {
        // Uses the traced class's trace logger rather than one for this aspect, so entry and exit
        // records appear under DirectoryObjectNameResolution, next to its own exception traces.
        entryExitTraceLogger = JLogUtil
                .getTraceLogger(DirectoryObjectNameResolution.class);
    }

    /**
     * Exit tracing only applies when the entry advice found the logger enabled.
     */
    @Pointcut("if()")
    public static boolean traceEnabled()
    {
        // Evaluated at run time for each exit join point; false skips the after-returning advice
        // entirely.
        return isLoggable;
    }

    @Before(value = "(execution(java.lang.String com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getName()))")
    public void beforeGetNameEntry(final JoinPoint thisJoinPoint)
    {
        // Re-read on every entry, so a level change takes effect on the next call; the exit advice
        // depends on this value being set before it runs.
        isLoggable = entryExitTraceLogger.isLoggable(Level.DEBUG_MAX);
        if (isLoggable)
        {
            final Signature signature = thisJoinPoint.getSignature();
            // getArgs is an empty array here because getName takes no parameters.
            entryExitTraceLogger.entry(Level.DEBUG_MAX, signature
                    .getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Binds the returned String, which may be null, to value.
     */
    @AfterReturning(returning = "value", pointcut = "(execution(java.lang.String com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getName())) && traceEnabled()")
    public void afterGetNameExit(final Object value,
            final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Only the static part is needed, since exit logs the signature and return value, not the
        // arguments.
        final Signature signature = thisJoinPointStaticPart.getSignature();
        entryExitTraceLogger.exit(Level.DEBUG_MAX, signature
                .getDeclaringType().getName(), signature.getName(), value);
    }

    @Before(value = "(execution(com.ibm.itim.dataservices.model.DistinguishedName com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getDN()))")
    public void beforeGetDNEntry(final JoinPoint thisJoinPoint)
    {
        isLoggable = entryExitTraceLogger.isLoggable(Level.DEBUG_MAX);
        if (isLoggable)
        {
            final Signature signature = thisJoinPoint.getSignature();
            entryExitTraceLogger.entry(Level.DEBUG_MAX, signature
                    .getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * The returned DN, null for a null or unsupported wrapped object, arrives here typed as
     * Object.
     */
    @AfterReturning(returning = "value", pointcut = "(execution(com.ibm.itim.dataservices.model.DistinguishedName com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getDN())) && traceEnabled()")
    public void afterGetDNExit(final Object value,
            final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        entryExitTraceLogger.exit(Level.DEBUG_MAX, signature
                .getDeclaringType().getName(), signature.getName(), value);
    }

    @Before(value = "(execution(java.lang.String com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getProfileName()))")
    public void beforeGetProfileNameEntry(final JoinPoint thisJoinPoint)
    {
        isLoggable = entryExitTraceLogger.isLoggable(Level.DEBUG_MAX);
        if (isLoggable)
        {
            final Signature signature = thisJoinPoint.getSignature();
            entryExitTraceLogger.entry(Level.DEBUG_MAX, signature
                    .getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    @AfterReturning(returning = "value", pointcut = "(execution(java.lang.String com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getProfileName())) && traceEnabled()")
    public void afterGetProfileNameExit(final Object value,
            final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        entryExitTraceLogger.exit(Level.DEBUG_MAX, signature
                .getDeclaringType().getName(), signature.getName(), value);
    }

    /**
     * For DN values getName calls getNameFromDN, so one lookup yields nested records: getName
     * entry, then getNameFromDN entry, whose check overwrites the flag with the same logger's
     * answer.
     */
    @Before(value = "(execution(java.lang.String com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getNameFromDN(com.ibm.itim.dataservices.model.DistinguishedName)))")
    public void beforeGetNameFromDNEntry(final JoinPoint thisJoinPoint)
    {
        isLoggable = entryExitTraceLogger.isLoggable(Level.DEBUG_MAX);
        if (isLoggable)
        {
            final Signature signature = thisJoinPoint.getSignature();
            // The single argument logged is the DN being resolved.
            entryExitTraceLogger.entry(Level.DEBUG_MAX, signature
                    .getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Fires for both a looked-up name and the DN-string fallback, because getNameFromDN catches
     * both lookup exceptions and returns normally.
     */
    @AfterReturning(returning = "value", pointcut = "(execution(java.lang.String com.ibm.itim.workflow.util.DirectoryObjectNameResolution.getNameFromDN(com.ibm.itim.dataservices.model.DistinguishedName))) && traceEnabled()")
    public void afterGetNameFromDNExit(final Object value,
            final JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        final Signature signature = thisJoinPointStaticPart.getSignature();
        entryExitTraceLogger.exit(Level.DEBUG_MAX, signature
                .getDeclaringType().getName(), signature.getName(), value);
    }
}
