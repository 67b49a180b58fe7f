/*
 * Traces entry into and normal return from AllServicesIterator methods at DEBUG_MAX, as an AspectJ
 * aspect with a single instance. The trace logger is kept in a static field on AllServicesIterator
 * that is reached only through the get and set dispatch methods, so the field-init method must
 * store a logger before any advice runs, because every advice calls methods on it. The before
 * advice checks the level, saves the result in the shared static isLoggable and logs the
 * arguments. The after-returning variants log the returned value, and each ajc$if method reports
 * the saved flag.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class AllServicesIteratorEntryExit {
    /**
     * One flag for the whole JVM, shared by all threads and join points: it holds the level check
     * from the latest before-advice call, and every ajc$if method returns it.
     */
    private static boolean isLoggable;

    /**
     * Stays null unless the static initializer failed; aspectOf then passes it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;

    static {
        // Any Throwable is caught, so loading this class never fails; the failure shows up only
        // later, when aspectOf is called and finds no instance.
        try {
            isLoggable = false;
            initSingleton();
        } catch (Throwable x) {
            initFailureCause = x;
        }
    }

    /**
     * The singleton instance of this aspect.
     */
    public static AllServicesIteratorEntryExit ajc$perSingletonInstance;

    /**
     * Cached Class of AllServicesIterator, looked up by name on first use in the field-init method
     * and reused after that.
     */
    static Class allServicesIteratorClass;

    /**
     * Initializes the trace logger field introduced into
     * <code>AllServicesIterator</code>.
     */

    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC() {
        // The field is read once into a local, so the null check and the use see the same value.
        Class c = allServicesIteratorClass;
        if (c == null)
        {
            try {
                c = allServicesIteratorClass = Class.forName("com.ibm.itim.policy.dynanalysis.AllServicesIterator");
            }
            catch (ClassNotFoundException x) {
                // A missing class is rethrown as an Error, so this method declares no checked
                // exception.
                throw new NoClassDefFoundError(x.getMessage());
            }
        }
        // Asks JLogUtil for a trace logger keyed to the iterator class and stores it through the
        // setter, so all advice on that class shares one logger.
        AllServicesIteratorEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Getter for <code>AllServicesIterator</code> <code>logger</code>
     * field.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC() {
        // Returns null until the field-init method has run.
        return AllServicesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$__TRC;
    }

    /**
     * Setter for <code>AllServicesIterator</code> <code>logger</code>
     * field.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC(final PDLogger logger) {
        AllServicesIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$__TRC = logger;
    }

    /**
     * Calls isLoggable on each entry, so a log-level change takes effect on the next call; nothing
     * is logged, not even the signature lookup, when the level is off.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
        isLoggable =
                ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // The trace shows the declaring class name, the method name and the argument array
            // from the join point.
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit trace for methods that return an object; unlike the before advice, it does not check
     * isLoggable here.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$2$c29bdfb4(final Object toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    /**
     * This and the following variants differ only in the primitive type of toReturn, one per Java
     * primitive, so each returned value reaches exit with its own type.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$3$8e3a0ceb(final boolean toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$4$d4b5197d(final char toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$5$72ba8b62(final double toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$6$541d1137(final float toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$7$7da11117(final long toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$8$17eb3104(final int toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$9$f5841317(final short toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$10$e3c940b(final byte toReturn,
            final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), toReturn);
    }

    /**
     * Exit trace for void methods: there is no result to pass, so only the class and method names
     * are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Each ajc$if method returns the flag left by the latest before advice, which is false until
     * that advice first runs.
     */
    public static final boolean ajc$if_2670() {
        return isLoggable;
    }

    public static final boolean ajc$if_2671() {
        return isLoggable;
    }

    public static final boolean ajc$if_2672() {
        return isLoggable;
    }

    public static final boolean ajc$if_2673() {
        return isLoggable;
    }

    public static final boolean ajc$if_2674() {
        return isLoggable;
    }

    public static final boolean ajc$if_2675() {
        return isLoggable;
    }

    public static final boolean ajc$if_2676() {
        return isLoggable;
    }

    public static final boolean ajc$if_2677() {
        return isLoggable;
    }

    public static final boolean ajc$if_2678() {
        return isLoggable;
    }

    public static final boolean ajc$if_2679() {
        return isLoggable;
    }

    /**
     * Returns the single instance; if the static initializer failed, it throws instead of
     * returning null, and the saved failure is the cause.
     */
    public static AllServicesIteratorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit", initFailureCause);
        return ajc$perSingletonInstance;
    }

    /**
     * False only when the static initializer did not create the instance.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void initSingleton() { ajc$perSingletonInstance = new AllServicesIteratorEntryExit(); }
}
