/*
 * Traces entry and exit of advised methods at DEBUG_MAX through an AspectJ aspect whose single
 * instance is created when the class initializes. The trace logger lives in a field introduced
 * into ServiceLookup. ajc$interFieldInit looks up the ServiceLookup class and stores JLogUtil's
 * trace logger in that field, and the get and set dispatch methods read and write it. The before
 * advice logs the method name and arguments and refreshes the shared isLoggable flag that all
 * ajc$if methods return. The afterReturning variants log the method name with the returned value,
 * one variant per return type, and aspectOf hands out the instance or reports why initialization
 * failed.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/* Entry/exit logging of methods in ServiceLookup */

public class ServiceLookupEntryExit
{
    /**
     * Shared by every join point and thread. It is written only by the before advice and by the
     * static initializer, which resets it to false, and it is read by all ajc$if methods, so each
     * guard reflects the level check made at the most recent method entry.
     */
    private static boolean isLoggable = false;
    /**
     * Set only when the static initializer catches a failure; aspectOf passes it as the cause of
     * NoAspectBoundException so the underlying error is kept.
     */
    private static Throwable initFailureCause;
    /**
     * The sole aspect instance; it stays null if creating it in the static initializer threw,
     * which makes hasAspect return false and aspectOf throw.
     */
    public static ServiceLookupEntryExit ajc$perSingletonInstance = null;

    /* if() guards of the pointcuts: only log while tracing is enabled */
    public static final boolean ajc$if_2010() {
        // Every guard from 2010 to 2019 returns the same flag and none of them asks the logger, so
        // the answer only changes when the before advice runs again.
        return isLoggable;
    }

    public static final boolean ajc$if_2011() {
        return isLoggable;
    }

    public static final boolean ajc$if_2012() {
        return isLoggable;
    }

    public static final boolean ajc$if_2013() {
        return isLoggable;
    }

    public static final boolean ajc$if_2014() {
        return isLoggable;
    }

    public static final boolean ajc$if_2015() {
        return isLoggable;
    }

    public static final boolean ajc$if_2016() {
        return isLoggable;
    }

    public static final boolean ajc$if_2017() {
        return isLoggable;
    }

    public static final boolean ajc$if_2018() {
        return isLoggable;
    }

    public static final boolean ajc$if_2019() {
        return isLoggable;
    }

    /**
     * Reads the logger from the field introduced into ServiceLookup; every advice body calls it
     * directly, so that field must hold a logger before any advised method runs.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC() {
        return ServiceLookup.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$__TRC;
    }
    /**
     * Cache for the ServiceLookup Class object, filled on the first ajc$interFieldInit call so
     * that Class.forName runs only once.
     */
    static Class serviceLookupClass;

    /**
     * Runs before each advised method: it first asks the logger whether DEBUG_MAX is enabled and
     * stores the answer in the shared flag, then logs entry only when it is.
     */
    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().isLoggable(Level.DEBUG_MAX);

        //params are stored in an array
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // Entry is logged with the declaring class name, the method name and the argument
            // array, which only the dynamic join point provides, so this advice takes JoinPoint
            // rather than its static part.
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(),
                    sig.getName(),
                    thisJoinPoint.getArgs());
        }

    }

//log exit

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {

        // Exit advice for methods returning an object; the static part of the join point is enough
        // because the class and method names are fixed per join point, and the body does not test
        // the level itself.
        Signature sig = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }

    /**
     * Same as the object variant but for a boolean return; the variants that follow do the same
     * for char, double, float, long, int, short and byte, each receiving the value in its own
     * primitive type.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);

    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);

    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
    }

    /**
     * Variant with no return value: exit is called with only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Returns the singleton, or throws NoAspectBoundException carrying initFailureCause when the
     * static initializer could not create it.
     */
    public static ServiceLookupEntryExit aspectOf() {
        if (ServiceLookupEntryExit.ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit", ServiceLookupEntryExit.initFailureCause);
        }
        return ServiceLookupEntryExit.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (ServiceLookupEntryExit.ajc$perSingletonInstance != null) {
            return true;
        }
        else {
            return false;
        }
    }

    static {
        // Any Throwable from resetting the flag or building the instance is caught and recorded
        // instead of propagated, so the class still loads and the failure surfaces later through
        // aspectOf.
        try {
            isLoggable = false;
            ServiceLookupEntryExit.com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit_postClinit();
        }
        catch (Throwable e) {
            ServiceLookupEntryExit.initFailureCause = e;;
        }
    }

    private static void com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit_postClinit() {

        ServiceLookupEntryExit.ajc$perSingletonInstance = new ServiceLookupEntryExit();
    }

    /**
     * Resolves ServiceLookup by name on first use, caches the Class, and stores a trace logger for
     * that class in ServiceLookup's introduced field through the set dispatch method.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC() {
        Class cls = ServiceLookupEntryExit.serviceLookupClass;
        if (cls == null) {
            try {
                cls = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.event.ServiceLookup");
            }
            catch (ClassNotFoundException e) {
                // A missing ServiceLookup class is rethrown as NoClassDefFoundError with the
                // lookup's message, an Error rather than a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            ServiceLookupEntryExit.serviceLookupClass = cls;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC(JLogUtil.getTraceLogger(cls));
    }
    /**
     * Writes the introduced field directly; the get dispatch method reads the same field, so the
     * logger stored here is used by all advice from then on.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookup$__TRC(com.ibm.log.PDLogger  logger) {
        ServiceLookup.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_ServiceLookupEntryExit$__TRC = logger;
    }

}
