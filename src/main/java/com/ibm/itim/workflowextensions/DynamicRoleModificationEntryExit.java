/*
 * Traces entry and exit of calls at DEBUG_MAX level through a PDLogger kept in a static field of
 * DynamicRoleModification. The init method resolves that class, obtains its trace logger and
 * stores it through the set dispatch, and every advice method then reads it through the get
 * dispatch. The before advice refreshes the shared isLoggable flag from the logger and logs the
 * entry with its arguments only when the flag is set. The after-returning methods log the exit
 * with the returned value, and the numbered if methods expose the same flag as guards. One
 * instance is built during static initialization and handed out by aspectOf.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DynamicRoleModificationEntryExit {
    /**
     * Static, so it is shared by every caller and thread. Each before-advice call rewrites it and
     * every ajc$if method reads it, so a guard reflects the level seen at the most recent entry,
     * not at the time of the exit.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer caught, so aspectOf can attach it as the cause when no
     * instance exists.
     */
    private static Throwable ajc$initFailureCause;
    public static DynamicRoleModificationEntryExit ajc$perSingletonInstance;
    /**
     * Cache for the resolved class; once the init method has filled it, later calls skip
     * Class.forName.
     */
    static Class ajc$class$com$ibm$itim$workflowextensions$DynamicRoleModification;

    public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC() {
        Class c = ajc$class$com$ibm$itim$workflowextensions$DynamicRoleModification;
        if (c == null) {
            try {
                // Resolving by name and turning ClassNotFoundException into NoClassDefFoundError
                // keeps the method free of checked exceptions; only the message of the original
                // exception is carried over, not the exception itself as a cause.
                c = Class.forName("com.ibm.itim.workflowextensions.DynamicRoleModification");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            ajc$class$com$ibm$itim$workflowextensions$DynamicRoleModification = c;
        }
        // The logger is obtained for the resolved class, so its trace records are tied to
        // DynamicRoleModification. This must run before any advice, since every advice method
        // dereferences the stored logger.
        DynamicRoleModificationEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC(JLogUtil.getTraceLogger(c));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC() {
        // Returns the field as currently stored, which is null until the init method has run.
        return DynamicRoleModification.ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC(PDLogger logger) {
        DynamicRoleModification.ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$__TRC = logger;
    }

    public void ajc$before$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Recomputing on every entry means a change to the logger's level takes effect at the next
        // call; until then the flag keeps its last value.
        isLoggable = DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().isLoggable(Level.DEBUG_MAX);
        if (DynamicRoleModificationEntryExit.ajc$if_1880()) {
            // The class name is the declaring type's fully qualified name and the method name
            // comes from the signature. The join point's argument array is passed through as is,
            // so a call with two arguments logs both.
            Signature signature = thisJoinPoint.getSignature();
            DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit logging for methods returning a reference. Unlike the before advice it does not test
     * isLoggable itself, so the caller has to check a guard first. The returned object is passed
     * unchanged, including null.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$2$c29bdfb4(Object returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    /**
     * Same exit record as the reference variant, repeated once per primitive return type (boolean,
     * char, double, float, long, int, short, byte). Because each parameter is primitive, the
     * caller hands the result over without boxing it; only the parameter type differs between
     * these methods.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$3$8e3a0ceb(boolean returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$4$d4b5197d(char returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$5$72ba8b62(double returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$6$541d1137(float returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$7$7da11117(long returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$8$17eb3104(int returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$9$f5841317(short returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$10$e3c940b(byte returnValue, StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
            returnValue);
    }

    /**
     * Variant for methods with no return value; the exit call here takes only level, class name
     * and method name.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$11$96b80ff(StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        DynamicRoleModificationEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit$com_ibm_itim_workflowextensions_DynamicRoleModification$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // Pointcut guards checked by the woven code before calling the exit advice.
    public static final boolean ajc$if_1880() {
        // Every guard returns the flag as last written, so all ten agree at any moment. Before the
        // first entry advice runs, they return the false set during static initialization.
        return isLoggable;
    }

    public static final boolean ajc$if_1881() {
        return isLoggable;
    }

    public static final boolean ajc$if_1882() {
        return isLoggable;
    }

    public static final boolean ajc$if_1883() {
        return isLoggable;
    }

    public static final boolean ajc$if_1884() {
        return isLoggable;
    }

    public static final boolean ajc$if_1885() {
        return isLoggable;
    }

    public static final boolean ajc$if_1886() {
        return isLoggable;
    }

    public static final boolean ajc$if_1887() {
        return isLoggable;
    }

    public static final boolean ajc$if_1888() {
        return isLoggable;
    }

    public static final boolean ajc$if_1889() {
        return isLoggable;
    }

    public static DynamicRoleModificationEntryExit aspectOf() {
        // When static initialization failed, the instance is still null and the thrown exception
        // carries the recorded cause. Otherwise the same instance is returned on every call.
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflowextensions_DynamicRoleModificationEntryExit",
                ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // Tests the same condition aspectOf checks, but reports it instead of throwing.
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    private static void ajc$postClinit() {
        DynamicRoleModificationEntryExit.ajc$perSingletonInstance = new DynamicRoleModificationEntryExit();
    }

    static {
        try {
            // Starting false means the guards block exit logging until the first before advice has
            // read the logger's level.
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable e) {
            // Catching every throwable keeps class initialization from failing; the problem
            // surfaces later, when aspectOf is called.
            DynamicRoleModificationEntryExit.ajc$initFailureCause = e;
        }
    }
}
