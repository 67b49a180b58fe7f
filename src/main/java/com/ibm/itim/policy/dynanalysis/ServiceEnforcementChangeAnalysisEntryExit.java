/*
 * Traces entry to and normal return from methods of ServiceEnforcementChangeAnalysis, using a
 * single instance built when the class loads and fetched with aspectOf. A PDLogger for that class
 * is looked up through JLogUtil and kept in a static field on ServiceEnforcementChangeAnalysis,
 * and every advice method reads it through the get dispatch. The before advice tests that logger
 * for Level.DEBUG_MAX and stores the answer in the shared isLoggable flag. The ten ajc$if_ guards
 * return that flag, so exit tracing can be skipped when entry tracing was off. Each
 * after-returning method writes an exit record with the returned value; there is one per return
 * type, plus one for void methods.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ServiceEnforcementChangeAnalysisEntryExit {
    /**
     * Result of the most recent DEBUG_MAX check made by the before advice. It is one static value
     * shared by every traced call, and it is false until the first check runs.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer threw, so aspectOf can attach it as the cause when no
     * instance exists.
     */
    private static Throwable initFailureCause;
    /**
     * The one instance that receives advice calls; it stays null if the static initializer failed.
     */
    public static ServiceEnforcementChangeAnalysisEntryExit ajc$perSingletonInstance;
    /**
     * Caches the resolved ServiceEnforcementChangeAnalysis class, so Class.forName runs at most
     * once.
     */
    static Class serviceClass;

    static {
        // Any Throwable, errors included, is caught and kept rather than rethrown, so the class
        // still loads and the failure surfaces later when aspectOf is called.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable x) {
            initFailureCause = x;
        }
    }

    /**
     * Resolves the traced class, creates its trace logger and installs it in the static field on
     * ServiceEnforcementChangeAnalysis. The advice methods log through whatever logger this
     * stored.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC() {
        Class cls;
        if (serviceClass == null) {
            try {
                cls = Class.forName("com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysis");
            } catch (ClassNotFoundException e) {
                // A missing class is reported as NoClassDefFoundError carrying the original
                // message; it is unchecked, so the method needs no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        } else {
            cls = serviceClass;
        }
        serviceClass = cls;
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Reads the logger from ServiceEnforcementChangeAnalysis's static field; every advice method
     * goes through here instead of keeping its own reference.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC() {
        return ServiceEnforcementChangeAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$__TRC;
    }

    /**
     * The only writer of that field in this class, called by the init method above.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC(PDLogger logger) {
        ServiceEnforcementChangeAnalysis.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$__TRC = logger;
    }

    /**
     * Runs before a traced method and refreshes isLoggable on every call, so a level change takes
     * effect on the next call. Only when DEBUG_MAX is enabled does it log an entry record with the
     * declaring type name, the method name and the argument array from the join point.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the exit record for a method that returns an object, passing the returned value as is.
     * Only the static part of the join point is needed, because arguments are not logged on exit.
     * No level check happens here; the decision lies with the caller.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), o);
    }

    /**
     * Writes the same exit record for a boolean result; the primitive overloads below differ only
     * in the type of the returned value handed to the logger.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), b);
    }

    /**
     * Exit record for a void method, so there is no return value to pass.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysis$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Guard that replays the flag set by the latest before advice; all ten ajc$if_ methods return
     * isLoggable unchanged. For example, if the last entry check found DEBUG_MAX off, every guard
     * returns false until the next before advice runs.
     */
    public static final boolean ajc$if_2510() {
        return isLoggable;
    }

    public static final boolean ajc$if_2511() {
        return isLoggable;
    }

    public static final boolean ajc$if_2512() {
        return isLoggable;
    }

    public static final boolean ajc$if_2513() {
        return isLoggable;
    }

    public static final boolean ajc$if_2514() {
        return isLoggable;
    }

    public static final boolean ajc$if_2515() {
        return isLoggable;
    }

    public static final boolean ajc$if_2516() {
        return isLoggable;
    }

    public static final boolean ajc$if_2517() {
        return isLoggable;
    }

    public static final boolean ajc$if_2518() {
        return isLoggable;
    }

    public static final boolean ajc$if_2519() {
        return isLoggable;
    }

    /**
     * Returns the singleton. If the static initializer failed, it throws NoAspectBoundException
     * with the stored cause instead of returning null.
     */
    public static ServiceEnforcementChangeAnalysisEntryExit aspectOf() {
        if (ajc$perSingletonInstance != null) {
            return ajc$perSingletonInstance;
        }
        throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisEntryExit", initFailureCause);
    }

    /**
     * Reports whether the singleton exists, so callers can test for it without catching
     * NoAspectBoundException.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called only from the static block, after isLoggable is reset; if the constructor throws,
     * ajc$perSingletonInstance stays null.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new ServiceEnforcementChangeAnalysisEntryExit();
    }
}
