package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Aspect that writes DEBUG_MAX entry and exit trace for PersonSearch methods through a logger
 * stored on PersonSearch itself. One instance is created when the class loads and is returned by
 * aspectOf().
 */
public class PersonSearchEntryExit {
    public static PersonSearchEntryExit ajc$perSingletonInstance;
    /**
     * Vars to track whether the JPs are loggable.
     * Aspect level var to track is Logging is active.
     * This is used by the JPs.
     */
    private static boolean isLoggable = false;

    /* Support for exception encountered during instantiation. */
    private static Throwable initFailureCause;
    static {
        // A failure here is stored rather than thrown, so the class still loads. aspectOf() then
        // reports the stored cause.
        try {
            PersonSearchEntryExit.postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Initialize the trace for PersonSearch class.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC() {
        // The Class object is cached so later calls skip the Class.forName lookup.
        Class<?> cls = personSearchClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ibm.itim.dataservices.model.domain.PersonSearch");
            }
            catch (ClassNotFoundException exc) {
                // Converted to an unchecked error so this can run from a static initializer, which
                // cannot throw checked exceptions.
                throw new NoClassDefFoundError(exc.getMessage());
            }
            personSearchClass = cls;
        }
        // Must run before any advice below, because every advice reads this logger and would fail
        // on null.
        PersonSearchEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Accessor method to the PersonSearch trace variable.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC() {
        // The logger is the public static field on PersonSearch, read fresh on every call, so
        // replacing it through the setter takes effect immediately.
        return PersonSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$__TRC;
    }

    /**
     * Mutator method to the PersonSearch trace variable.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC(PDLogger logger) {
        PersonSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$__TRC = logger;
    }

    /**
     * Before advice for the execution joinpoint.
     * Determine whether logging is enabled on the corresponding logger,
     * set the isLoggable variable and if true, output a log entry.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Cache the result from isLoggable(). It will be used by each Joinpoint.
        isLoggable = PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().isLoggable(Level.DEBUG_MAX);
        // Arguments are only collected and logged when DEBUG_MAX is enabled, which avoids the cost
        // when trace is off.
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().entry(Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * After advice for the execution joinpoint - for methods returning object.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$2$c29bdfb4(Object theReturn, JoinPoint.StaticPart staticPart) {
        // This advice logs without checking the level. Callers are expected to test the matching
        // ajc$if_ guard first.
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning boolean.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$3$8e3a0ceb(boolean theReturn, JoinPoint.StaticPart staticPart) {
        // One overload per return type lets each join point pass its return value as declared.
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning char.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$4$d4b5197d(char theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning double.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$5$72ba8b62(double theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning float.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$6$541d1137(float theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning long.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$7$7da11117(long theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning int.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$8$17eb3104(int theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning short.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$9$f5841317(short theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning byte.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$10$e3c940b(byte theReturn, JoinPoint.StaticPart staticPart) {
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), theReturn);
    }

    /**
     * After advice for the execution joinpoint - for methods returning void.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
        // Void methods have no return value, so exit is logged with the signature only.
        Signature sig = staticPart.getSignature();
        PersonSearchEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit$com_ibm_itim_dataservices_model_domain_PersonSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Called at both before and after joinpoints to determine whether the result of
     * isLoggable() of the associated PDLogger is true.
     *
     * @return Returns true if log statements should be generated.
     */
    public final static boolean ajc$if_1070() {
        // Every ajc$if_ method returns the same flag; each separate entry point serves its own
        // advice guard.
        return isLoggable;
    }

    public final static boolean ajc$if_1071() {
        return isLoggable;
    }

    public final static boolean ajc$if_1072() {
        return isLoggable;
    }

    public final static boolean ajc$if_1073() {
        return isLoggable;
    }

    public final static boolean ajc$if_1074() {
        return isLoggable;
    }

    public final static boolean ajc$if_1075() {
        return isLoggable;
    }

    public final static boolean ajc$if_1076() {
        return isLoggable;
    }

    public final static boolean ajc$if_1077() {
        return isLoggable;
    }

    public final static boolean ajc$if_1078() {
        return isLoggable;
    }

    public final static boolean ajc$if_1079() {
        return isLoggable;
    }

    /**
     * Returns the aspect instance associated with the current Joinpoint.
     *
     * @return Aspect instance
     * @throws org.aspectj.lang.NoAspectBoundException
     */
    public static PersonSearchEntryExit aspectOf() {
        // Null only when postClinit failed during class loading. The stored failure becomes the
        // cause of the exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_PersonSearchEntryExit", PersonSearchEntryExit.initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Determine whether this aspect is bound to the current Joinpoint.
     */
    public static boolean hasAspect() {
        // False only when class initialization failed to create the instance.
        return ajc$perSingletonInstance != null;
    }

    /**
     * Perform any initialization that is needed.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new PersonSearchEntryExit();
    }

    static Class personSearchClass;
}
