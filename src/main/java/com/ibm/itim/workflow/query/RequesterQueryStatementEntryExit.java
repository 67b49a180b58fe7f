/*
 * Traces entry and exit of RequesterQueryStatement methods at the DEBUG_MAX level through a trace
 * logger kept in a static field of RequesterQueryStatement. The before advice checks whether
 * DEBUG_MAX is loggable, stores the answer in the shared isLoggable flag, and logs the method name
 * and arguments. Callers consult the ajc$if_ methods, which return that flag, before invoking the
 * after-returning method that matches the return type. The logger field must be filled by the
 * interFieldInit method before any advice runs, since every advice method dereferences it. A
 * single instance is created in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.workflow.query;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for {@link RequesterQueryStatement}.
 */
public class RequesterQueryStatementEntryExit     {
    public RequesterQueryStatementEntryExit() {
    }

    /**
     * Result of the most recent DEBUG_MAX check made by the before advice; it is static, so one
     * value is shared by all callers and threads, and the exit decision uses whatever the latest
     * entry left here.
     */
    private static boolean isLoggable = false;

    /**
     * Logs method entry with its arguments when DEBUG_MAX tracing is enabled.
     */
    public void ajc$before$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is re-read on each entry, so a change to the trace level at run time takes
        // effect at the next advised call.
        isLoggable = RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The full JoinPoint is needed here rather than its static part, because getArgs reads
            // the argument values of this particular call.
            final Signature signature = thisJoinPoint
                    .getSignature();

            RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
            .entry(
                    Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit of a method returning an object.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Only the static part is used on exit, since the signature is fixed for a join point and
        // no argument values are logged.
        Signature signature = thisJoinPointStaticPart.getSignature();

        // There is no level check here: exit is logged whenever this method is called, so the
        // isLoggable gate has to be applied by the caller.
        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a boolean.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // One advice method exists per primitive return type so the result is handed to exit with
        // its own type; the steps are otherwise the same as in the Object variant.
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a char.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a double.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a float.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a long.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning an int.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a short.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method returning a byte.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Logs the exit of a method without a return value.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The void variant calls the exit overload that takes no result argument.
        Signature signature = thisJoinPointStaticPart.getSignature();

        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC
        .exit(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName());
    }

    // Tests used by the woven code before invoking the exit advice.
    public static final boolean ajc$if_330() {
        // All ten ajc$if_ methods return the same shared flag, so they differ only in name.
        return isLoggable;
    }

    public static final boolean ajc$if_331() {
        return isLoggable;
    }

    public static final boolean ajc$if_332() {
        return isLoggable;
    }

    public static final boolean ajc$if_333() {
        return isLoggable;
    }

    public static final boolean ajc$if_334() {
        return isLoggable;
    }

    public static final boolean ajc$if_335() {
        return isLoggable;
    }

    public static final boolean ajc$if_336() {
        return isLoggable;
    }

    public static final boolean ajc$if_337() {
        return isLoggable;
    }

    public static final boolean ajc$if_338() {
        return isLoggable;
    }

    public static final boolean ajc$if_339() {
        return isLoggable;
    }

    /**
     * Caches the Class object for RequesterQueryStatement so the lookup by name happens only once.
     */
    static Class requesterQueryStatementClass;

    /**
     * Creates the trace logger for RequesterQueryStatement and stores it in that class's static
     * logger field; it has to run before any advice, because the advice methods read that field
     * without a null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$com_ibm_itim_workflow_query_RequesterQueryStatement$__TRC() {
        Class loadedClass;
        // On the first call the cache is null and the class is loaded by name; on later calls the
        // cached Class is reused and only the logger is fetched again.
        if ((loadedClass = requesterQueryStatementClass) == null) {
            try {
                loadedClass = Class
                        .forName("com.ibm.itim.workflow.query.RequesterQueryStatement");
            } catch (final ClassNotFoundException classNotFoundException) {
                // A missing class is reported as NoClassDefFoundError, an Error, so callers need
                // no checked-exception handling.
                throw new NoClassDefFoundError(classNotFoundException
                        .getMessage());
            }
            // The cache is filled only after a successful load, so a failed lookup is tried again
            // on the next call.
            requesterQueryStatementClass = loadedClass;
        }
        // The logger is obtained for the RequesterQueryStatement class, so trace output is
        // attributed to that class rather than to this aspect.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$com_ibm_itim_workflow_query_RequesterQueryStatement$__TRC(JLogUtil
                .getTraceLogger(loadedClass));
    }

    /**
     * Reads the logger field that lives on RequesterQueryStatement, not on this aspect.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$com_ibm_itim_workflow_query_RequesterQueryStatement$__TRC() {
        return RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC;
    }

    /**
     * Writes that same field; interFieldInit is its caller here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$com_ibm_itim_workflow_query_RequesterQueryStatement$__TRC(PDLogger logger) {
        RequesterQueryStatement.ajc$interField$com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit$__TRC = logger;
    }

    /**
     * The single instance returned by aspectOf; it stays null if the static initializer failed.
     */
    public static RequesterQueryStatementEntryExit ajc$perSingletonInstance = null;

    /**
     * Returns the singleton; if construction failed, it throws NoAspectBoundException carrying the
     * recorded failure cause, so the underlying error is not lost.
     */
    public static RequesterQueryStatementEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_workflow_query_RequesterQueryStatementEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists, letting callers avoid the exception that aspectOf
     * would throw.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null)
        {
            return true;
        } else
        {
            return false;
        }
 
    }

    /**
     * Holds whatever postClinit threw; it is null when initialization succeeded.
     */
    private static Throwable ajc$initFailureCause;

    static {
        // Any Throwable is caught so that a failure while creating the singleton does not stop
        // this class from loading; the failure surfaces later from aspectOf.
        try {
            ajc$postClinit();
        } catch (Throwable t) {
            ajc$initFailureCause = t;
        }
    }

    /**
     * Creates the one instance; it is kept in its own method so the static block can catch its
     * failure.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new RequesterQueryStatementEntryExit();
    }
}
