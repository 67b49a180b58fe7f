/*
 * Writes DEBUG_MAX entry and exit trace records for JoinDirectiveCache methods through a PDLogger
 * that lives in a public static field on JoinDirectiveCache. interFieldInit loads
 * JoinDirectiveCache by name, gets its trace logger from JLogUtil and stores it through the set
 * dispatcher, and every advice method reads it back through the get dispatcher. The before advice
 * logs the arguments and saves the DEBUG_MAX check in the static isLoggable flag, which the ten
 * ajc$if tests return. Ten after-returning methods, one per return kind (Object, eight primitives,
 * void), log the method name and its result. One instance is built in the static initializer and
 * returned by aspectOf.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/* Entry/exit trace advice for JoinDirectiveCache */
public class JoinDirectiveCacheEntryExit {
    /**
     * Static and shared by every thread and every traced method: it holds the DEBUG_MAX check made
     * by the most recent before advice, so one call's entry check can change what another call's
     * if test sees.
     */
    private static boolean isLoggable;
    /**
     * Set only when the static initializer throws, and handed to NoAspectBoundException as its
     * cause by aspectOf.
     */
    private static Throwable initFailureCause;
    /**
     * Caches the JoinDirectiveCache Class object; while it is null, interFieldInit looks the class
     * up by name again.
     */
    static Class loadedClass;
    /**
     * The single advice instance; null means postClinit did not finish, which is the condition
     * aspectOf and hasAspect test.
     */
    public static JoinDirectiveCacheEntryExit ajc$perSingletonInstance;

    /**
     * Only postClinit calls this constructor in the code here.
     */
    public JoinDirectiveCacheEntryExit() {
        super();
    }

    /**
     * Must run before any advice, because every advice method dereferences the logger returned by
     * the get dispatcher without a null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC() {
        Class c = loadedClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.policy.JoinDirectiveCache");
            }
            catch (ClassNotFoundException e) {
                // Turns the checked lookup failure into an unchecked error that keeps only the
                // message, so callers need no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            // Stored only after a successful lookup, so a failed lookup leaves the cache empty and
            // a later call tries again.
            loadedClass = c;
        }
        JoinDirectiveCacheEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Returns null until interFieldInit has stored a logger.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC() {
        return JoinDirectiveCache.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC(PDLogger logger) {
        JoinDirectiveCache.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$__TRC = logger;
    }

    /**
     * Runs on entry to each traced method. It re-reads the logger's DEBUG_MAX state on every call
     * and writes it into the shared flag before logging the declaring type name, the method name
     * and the argument array.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Remember whether tracing is on so the exit advice can be skipped when it is not
        isLoggable = JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                    .entry(Level.DEBUG_MAX, sig.getDeclaringType()
                            .getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Uses only the static part of the join point, because the exit record needs just the
     * declaring type and method names plus the returned value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles boolean results and otherwise matches the Object version.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles char results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles double results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles float results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles long results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles int results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles short results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles byte results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles methods with no return value, so the exit record carries only the type and method
     * names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveCacheEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveCache$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName());
    }

    /* if() pointcut tests used by the woven code */
    public static final boolean ajc$if_720() {
        // All ten ajc$if methods return the same static flag, so at any moment they agree. They
        // report false until a before advice has found DEBUG_MAX enabled.
        return isLoggable;
    }

    public static final boolean ajc$if_721() {
        return isLoggable;
    }

    public static final boolean ajc$if_722() {
        return isLoggable;
    }

    public static final boolean ajc$if_723() {
        return isLoggable;
    }

    public static final boolean ajc$if_724() {
        return isLoggable;
    }

    public static final boolean ajc$if_725() {
        return isLoggable;
    }

    public static final boolean ajc$if_726() {
        return isLoggable;
    }

    public static final boolean ajc$if_727() {
        return isLoggable;
    }

    public static final boolean ajc$if_728() {
        return isLoggable;
    }

    public static final boolean ajc$if_729() {
        return isLoggable;
    }

    /**
     * Called once from the static initializer. Any exception it throws is caught there and
     * recorded instead of being raised.
     */
    private static void postClinit() {
        JoinDirectiveCacheEntryExit.ajc$perSingletonInstance = new com.ibm.itim.dataservices.model.policy.JoinDirectiveCacheEntryExit();
    }

    /**
     * Throws instead of returning null when the singleton was not created, passing on the recorded
     * initialization failure as the cause.
     */
    public static JoinDirectiveCacheEntryExit aspectOf() {
        if (JoinDirectiveCacheEntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_JoinDirectiveCacheEntryExit", JoinDirectiveCacheEntryExit.initFailureCause);
        }
        return JoinDirectiveCacheEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Tests the same condition as aspectOf but never throws, so callers can check for the instance
     * first.
     */
    public static boolean hasAspect() {
        if (JoinDirectiveCacheEntryExit.ajc$perSingletonInstance == null) {
            return false;
        } else {
            return true;
        }
    }

    static {
        // Catches every Throwable, errors included, so class initialization finishes even if
        // creating the singleton fails, and leaves the reason in initFailureCause.
        try {
            // Starts false, so any if test read before the first before advice reports tracing as
            // off.
            isLoggable = false;
            JoinDirectiveCacheEntryExit.postClinit();
        }
        catch (Throwable e) {
            // Kept so that aspectOf() can report why the aspect is not bound
            JoinDirectiveCacheEntryExit.initFailureCause = e;
        }
    }
}
