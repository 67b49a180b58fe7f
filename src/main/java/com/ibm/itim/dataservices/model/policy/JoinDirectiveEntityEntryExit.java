/*
 * Writes DEBUG_MAX entry and exit trace records for JoinDirectiveEntity methods through a PDLogger
 * kept in a public static field on JoinDirectiveEntity. JoinDirectiveEntity's static block calls
 * interFieldInit, which looks that class up, gets its trace logger from JLogUtil and stores it
 * through the set dispatcher. The advice methods read it back through the get dispatcher. The
 * before advice logs the arguments and records the DEBUG_MAX check in the static isLoggable flag,
 * which the ten ajc$if tests return. Ten after-returning methods log the method name and result
 * for each return kind. The static initializer builds the single instance that aspectOf returns.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/* Entry/exit trace advice for JoinDirectiveEntity */
public class JoinDirectiveEntityEntryExit {
    /**
     * One flag for all threads and all traced methods: it keeps whatever the latest before advice
     * found, and is overwritten on every entry.
     */
    private static boolean isLoggable;
    /**
     * Non-null only when the static initializer threw; aspectOf passes it on as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    /**
     * Holds the JoinDirectiveEntity Class once a lookup has succeeded, so later calls skip
     * Class.forName.
     */
    static Class loadedClass;
    /**
     * The one advice instance; it stays null when postClinit fails, which is the condition
     * aspectOf and hasAspect check.
     */
    public static JoinDirectiveEntityEntryExit ajc$perSingletonInstance;

    /**
     * Only postClinit calls this constructor in the code here.
     */
    public JoinDirectiveEntityEntryExit() {
        super();
    }

    /**
     * Runs during JoinDirectiveEntity's static initialization. At that point the class is already
     * being loaded, so the name lookup finds it, and the logger is in place before any instance
     * exists.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC() {
        Class c = loadedClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.policy.JoinDirectiveEntity");
            }
            catch (ClassNotFoundException e) {
                // The checked lookup failure becomes an unchecked error carrying only the message
                // text.
                throw new NoClassDefFoundError(e.getMessage());
            }
            // Set only after a successful lookup, so a failure leaves it null and the next call
            // retries.
            loadedClass = c;
        }
        JoinDirectiveEntityEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Returns null until interFieldInit has run, and the advice methods call it without a null
     * check.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC() {
        return JoinDirectiveEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC(PDLogger logger) {
        JoinDirectiveEntity.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$__TRC = logger;
    }

    /**
     * Runs on entry to each traced method. It asks the logger about DEBUG_MAX on every call and
     * saves the answer in the shared flag. Only when tracing is on does it log the declaring type
     * name, the method name and the argument array.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Remember whether tracing is on so the exit advice can be skipped when it is not
        isLoggable = JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                    .entry(Level.DEBUG_MAX, sig.getDeclaringType()
                            .getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Uses only the static part of the join point: the exit record needs just the type and method
     * names and the returned object.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles boolean results and otherwise matches the Object version.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles char results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles double results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles float results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles long results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles int results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles short results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles byte results.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName(), ret);
    }

    /**
     * Handles methods that return nothing, so exit is called without a result value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        JoinDirectiveEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveEntity$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType()
                        .getName(), sig.getName());
    }

    /* if() pointcut tests used by the woven code */
    public static final boolean ajc$if_680() {
        // All ten ajc$if methods return the same static flag. They report false until a before
        // advice has seen DEBUG_MAX enabled.
        return isLoggable;
    }

    public static final boolean ajc$if_681() {
        return isLoggable;
    }

    public static final boolean ajc$if_682() {
        return isLoggable;
    }

    public static final boolean ajc$if_683() {
        return isLoggable;
    }

    public static final boolean ajc$if_684() {
        return isLoggable;
    }

    public static final boolean ajc$if_685() {
        return isLoggable;
    }

    public static final boolean ajc$if_686() {
        return isLoggable;
    }

    public static final boolean ajc$if_687() {
        return isLoggable;
    }

    public static final boolean ajc$if_688() {
        return isLoggable;
    }

    public static final boolean ajc$if_689() {
        return isLoggable;
    }

    /**
     * Called once from the static initializer, which catches and records anything it throws.
     */
    private static void postClinit() {
        JoinDirectiveEntityEntryExit.ajc$perSingletonInstance = new com.ibm.itim.dataservices.model.policy.JoinDirectiveEntityEntryExit();
    }

    /**
     * Fails loudly rather than returning null when the singleton is missing, attaching the
     * recorded initialization failure as the cause.
     */
    public static JoinDirectiveEntityEntryExit aspectOf() {
        if (JoinDirectiveEntityEntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_JoinDirectiveEntityEntryExit", JoinDirectiveEntityEntryExit.initFailureCause);
        }
        return JoinDirectiveEntityEntryExit.ajc$perSingletonInstance;
    }

    /**
     * Same test as aspectOf but without throwing, so callers can check for the instance first.
     */
    public static boolean hasAspect() {
        if (JoinDirectiveEntityEntryExit.ajc$perSingletonInstance == null) {
            return false;
        } else {
            return true;
        }
    }

    static {
        // Catching every Throwable lets class initialization finish even when the singleton cannot
        // be built, keeping the reason for aspectOf.
        try {
            // Starts false, so an if test read before the first entry advice reports tracing as
            // off.
            isLoggable = false;
            JoinDirectiveEntityEntryExit.postClinit();
        }
        catch (Throwable e) {
            // Kept so that aspectOf() can report why the aspect is not bound
            JoinDirectiveEntityEntryExit.initFailureCause = e;
        }
    }
}
