/*
 * Records entry and exit trace events for OrganizationSearch methods at the DEBUG_MAX level
 * through one shared instance. The static block creates that instance via postClinit, and aspectOf
 * hands it out to callers. OrganizationSearch's static block calls initTraceLogger, which stores a
 * logger in OrganizationSearch.traceLogger. Every trace method reads that logger back through
 * getTraceLogger, so the logger must be set before any tracing happens. beforeEntry refreshes a
 * static flag that callers read through the isEntryLoggable methods to decide whether to call an
 * exitWith method after their work.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Traces entry into and exit from the methods of {@link OrganizationSearch}.
 */
public class OrganizationSearchEntryExit {

    public OrganizationSearchEntryExit() {
        super();
    }

    /**
     * Shared by all threads and traced methods; it holds whatever the most recent beforeEntry call
     * computed.
     */
    private static boolean isLoggable;

    /**
     * Kept so that aspectOf can report why the singleton is missing if postClinit threw during
     * class initialisation.
     */
    private static Throwable initFailureCause;

    /**
     * Cached Class object for OrganizationSearch, so the lookup by name runs only while this is
     * still null.
     */
    static Class orgSearchClass;

    /**
     * Loads the OrganizationSearch class by name on first use, then installs its trace logger.
     */
    public static void initTraceLogger() {
        Class orgSearchClass = OrganizationSearchEntryExit.orgSearchClass;
        if (orgSearchClass == null) {
            try {
                orgSearchClass = Class.forName("com.ibm.itim.dataservices.model.domain.OrganizationSearch");
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error, so callers of initTraceLogger see no
                // checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            OrganizationSearchEntryExit.orgSearchClass = orgSearchClass;
        }
        // If JLogUtil returns null here, later tracing calls fail with a NullPointerException
        // inside getTraceLogger callers.
        setTraceLogger(JLogUtil.getTraceLogger(orgSearchClass));
    }

    static {
        // Any Throwable is caught and stored rather than thrown, so loading this class still
        // succeeds; the failure only shows up later in aspectOf.
        try {
            OrganizationSearchEntryExit.isLoggable = false;
            com.ibm.itim.dataservices.model.domain.OrganizationSearchEntryExit
                    .postClinit();
        } catch (Throwable e) {
            com.ibm.itim.dataservices.model.domain.OrganizationSearchEntryExit.initFailureCause = e;
        }
    }

    public static PDLogger getTraceLogger() {
        return OrganizationSearch.traceLogger;
    }

    /**
     * Writes straight into OrganizationSearch's public static field, which is the only place the
     * logger is kept.
     */
    public static void setTraceLogger(PDLogger tracelogger) {
        OrganizationSearch.traceLogger = tracelogger;
    }

    /**
     * Re-reads the logger level on every call, so level changes take effect on the next traced
     * method.
     */
    public void beforeEntry(JoinPoint thisJoinPoint) {
        OrganizationSearchEntryExit.isLoggable = getTraceLogger().isLoggable(
                Level.DEBUG_MAX);
        if (OrganizationSearchEntryExit.isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the argument array taken from the
            // join point.
            getTraceLogger().entry(Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs unconditionally; callers are expected to check isEntryLoggable0 first, as
     * OrganizationSearch does.
     */
    public void exitWithObject(Object returnedObject,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(), returnedObject);
    }

    /**
     * Like exitWithObject but for a primitive return value; the exitWith variants differ only in
     * the type of value passed to the logger.
     */
    public void exitWithBoolean(boolean returnedBoolean,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedBoolean);
    }

    public void exitWithChar(char returnedChar,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedChar);
    }

    public void exitWithDouble(double returnedDouble,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedDouble);
    }

    public void exitWithFloat(float returnedFloat,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedFloat);
    }

    public void exitWithLong(long returnedLong,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedLong);
    }

    public void exitWithInt(int returnedInt,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedInt);
    }

    public void exitWithShort(short returnedShort,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedShort);
    }

    public void exitWithByte(byte returnedByte,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedByte);
    }

    /**
     * For methods with no return value; only the class and method names are logged.
     */
    public void exitWithoutValue(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * All ten isEntryLoggable variants return the same static flag.
     */
    public static final boolean isEntryLoggable0() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable1() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable2() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable3() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable4() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable5() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable6() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable7() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable8() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    public static final boolean isEntryLoggable9() {
        return OrganizationSearchEntryExit.isLoggable;
    }

    /**
     * Throws NoAspectBoundException, carrying any stored initialisation failure as its cause, when
     * the singleton was never created.
     */
    public static OrganizationSearchEntryExit aspectOf() {
        if (OrganizationSearchEntryExit.perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_model_domain_OrganizationSearchEntryExit",
                    OrganizationSearchEntryExit.initFailureCause);
        }
        return OrganizationSearchEntryExit.perSingletonInstance;
    }

    /**
     * Unlike aspectOf, this reports a missing singleton by returning false instead of throwing.
     */
    public static boolean hasAspect() {
        if (OrganizationSearchEntryExit.perSingletonInstance != null)
            return true;
        return false;
    }

    /**
     * Set once by postClinit during static initialisation; it stays null if that step failed.
     */
    public static OrganizationSearchEntryExit perSingletonInstance;

    /**
     * Runs from the static block after isLoggable has been reset, so the singleton exists by the
     * time the class is initialised.
     */
    private static void postClinit() {
        OrganizationSearchEntryExit.perSingletonInstance = new OrganizationSearchEntryExit();

    }
}
