/*
 * Traces calls to IdentityPolicyFactory methods at DEBUG_MAX through a PDLogger kept in a static
 * field on IdentityPolicyFactory itself, which this class reads and writes through a pair of
 * static dispatch methods. The logger is installed by the field-initialization method, which
 * resolves the IdentityPolicyFactory class by name once, caches it and asks JLogUtil for that
 * class's trace logger. The entry method re-checks the logger's level on every call and stores the
 * answer in the shared isLoggable flag, and the ten condition methods return that flag. Exit
 * methods, one per return type plus one for methods with no value, log the method's identity and
 * its result. A single instance is created during class initialization, and aspectOf hands it out
 * or reports why it could not be built.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

//Tracing aspect that logs entry to and exit from IdentityPolicyFactory methods
//through the trace logger it introduces into IdentityPolicyFactory.
public class IdentityPolicyFactoryEntryExit {
    /**
     * Cached IdentityPolicyFactory class, resolved on the first logger initialization and reused
     * after that.
     */
    static Class identityPolicyFactoryClass;
    /**
     * Result of the most recent entry check, shared by all calls; the condition methods read it
     * and the entry method overwrites it on each entry.
     */
    private static boolean isLoggable;
    /**
     * Whatever postClinit threw, kept so that aspectOf can attach it as the cause of its
     * exception.
     */
    private static Throwable initFailureCause;
    /**
     * The one instance handed out by aspectOf; it stays null if postClinit failed.
     */
    public static IdentityPolicyFactoryEntryExit ajc$perSingletonInstance;

    
    static {
        try {
            // The flag starts false, so every condition method reports "not loggable" until the
            // first entry check runs.
            isLoggable = false;
                  // Creating the instance inside the try means a failure here does not abort
                  // loading of the class.
                  postClinit();
        } catch (Throwable initFailureCause) {
            // The failure is recorded instead of rethrown and only surfaces later, as the cause in
            // aspectOf.
            IdentityPolicyFactoryEntryExit.initFailureCause = initFailureCause;
        }
    }

    // -------------------------------------------------------------------------
    // Initialization of loggers
    // -------------------------------------------------------------------------
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC() {
        // The static is read into a local variable, so the lookup and the assignment below use one
        // consistent reference.
        Class c = identityPolicyFactoryClass;
        if (c == null) {
            try {
                // The class is looked up by its fully qualified name only when nothing is cached
                // yet, and the result is stored for later calls.
                identityPolicyFactoryClass = c = Class.forName("com.ibm.itim.dataservices.model.policy.IdentityPolicyFactory");
            } catch (ClassNotFoundException ex) {
                // The checked lookup failure becomes a NoClassDefFoundError that carries the same
                // message.
                throw new NoClassDefFoundError(ex.getMessage());
            }
        }
        // The trace logger obtained for the IdentityPolicyFactory class becomes the shared logger
        // used by every entry and exit method.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC(JLogUtil.getTraceLogger(c));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC()
    {
        // Returns the logger currently held in the static field on IdentityPolicyFactory, which is
        // the only place it is stored.
        return IdentityPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$__TRC;
    }
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC(PDLogger logger)
    {
        // Replaces the logger for every later trace call, because all of them read this one field.
        IdentityPolicyFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$__TRC = logger;
    }
    // -------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------
    
    public void ajc$before$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$1$cd102c33(final JoinPoint joinPoint) {
        // The level is queried on every entry, so a change to the logger's configuration takes
        // effect on the next call rather than being fixed at startup.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = joinPoint.getSignature();
            // Records the declaring class name, the method name and the actual argument values
            // supplied at this call.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType()
                    .getName(), sig.getName(), joinPoint.getArgs());
        }
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$2$c29bdfb4(final Object rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        // Only the static part of the join point is needed here, since the exit record uses just
        // the signature and the returned value.
        Signature sig = joinPointStaticPart.getSignature();
        // Passes the returned object unchanged; this method itself makes the call without checking
        // isLoggable.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$3$8e3a0ceb(final boolean rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // Same as the object case, but the boolean result goes to exit as a boolean.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$4$d4b5197d(final char rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The char result is passed as a char, so the logger receives the value in its own type.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$5$72ba8b62(final double rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The double result is passed as a double.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$6$541d1137(final float rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The float result is passed as a float.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$7$7da11117(final long rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The long result is passed as a long.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$8$17eb3104(final int rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The int result is passed as an int.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$9$f5841317(final short rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The short result is passed as a short.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$10$e3c940b(final byte rtVal, final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // The byte result is passed as a byte.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName(), rtVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$11$96b80ff(final JoinPoint.StaticPart joinPointStaticPart) {
        Signature sig = joinPointStaticPart.getSignature();
        // For methods with no result, exit is called with only the class name and the method name.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType()
                .getName(), sig.getName());
    }

    // -------------------------------------------------------------------------
    // Pointcut conditions
    // -------------------------------------------------------------------------

    public static final boolean ajc$if_780()  { return isLoggable; }

    /**
     * Each of the condition methods 780 to 789 returns the same flag, so all of them give the
     * answer of the latest entry check, even one made by a different call.
     */
    public static final boolean ajc$if_781()  { return isLoggable; }

    public static final boolean ajc$if_782()  { return isLoggable; }

    public static final boolean ajc$if_783()  { return isLoggable; }

    public static final boolean ajc$if_784()  { return isLoggable; }

    public static final boolean ajc$if_785()  { return isLoggable; }

    public static final boolean ajc$if_786()  { return isLoggable; }

    public static final boolean ajc$if_787()  { return isLoggable; }

    public static final boolean ajc$if_788()  { return isLoggable; }

    public static final boolean ajc$if_789()  { return isLoggable; }

    // -------------------------------------------------------------------------
    // Initialization of aspect
    // -------------------------------------------------------------------------

    public static IdentityPolicyFactoryEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            // Fails when the instance is missing, attaching the initialization failure, if any, as
            // the cause.
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_IdentityPolicyFactoryEntryExit", IdentityPolicyFactoryEntryExit.initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // Reports whether initialization produced an instance; unlike aspectOf, it never throws.
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    private static void postClinit() {
        // Runs once, from the static initializer, and sets the instance that aspectOf returns.
        ajc$perSingletonInstance = new IdentityPolicyFactoryEntryExit();
    }
}
