package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Tracing aspect for AdminDomainFactory. The before advice records whether DEBUG_MAX tracing is
 * on, and the ajc$if_ methods return that same flag. As a result, the exit advice only logs when
 * the matching entry was logged.
 */
public class AdminDomainFactoryEntryExit {

    /** Used to hold the status of logger.isLoggable() */
    private static boolean isLoggable;

    /** Cached AdminDomainFactory class, loaded on first use. */
    static Class adminDomainFactoryClass;

    /**
     * Used to initialize the traceLogger used in this aspect.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC() {
        // The class is loaded once and cached. Later calls reuse it without another reflective
        // lookup.
        if (adminDomainFactoryClass == null) {
            try {
                adminDomainFactoryClass = Class.forName("com.ibm.itim.dataservices.model.domain.AdminDomainFactory");
            } catch (ClassNotFoundException e) {
                // A missing class is rethrown as an Error, not a checked exception. Initialization
                // therefore fails outright instead of continuing with no logger.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        // The logger is keyed on AdminDomainFactory's class, not this aspect's class. Trace output
        // is therefore attributed to the factory.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC(JLogUtil.getTraceLogger(adminDomainFactoryClass));
    }

    /**
     * Gets the traceLogger used in this aspect.
     *
     * @return the traceLogger used in this aspect.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC() {
        // The logger lives in a static field on AdminDomainFactory, not on this class. It is null
        // until the interFieldInit method has run.
        return com.ibm.itim.dataservices.model.domain.AdminDomainFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$__TRC;
    }

    /**
     * Used to set the traceLogger for this aspect.
     * @param traceLogger the logger used by this aspect.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC(PDLogger traceLogger) {
        // This replaces the shared logger for every traced AdminDomainFactory call from now on.
        com.ibm.itim.dataservices.model.domain.AdminDomainFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$__TRC = traceLogger;
    }

    /**
     * Executed before the pointcut in order to print the pointcut entry.
     * @param thisJoinPoint the currently executing pointcut.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // This reads the logger level once per call and stores it in a static field that every
        // thread shares. Another thread's entry can overwrite the flag before this call's exit
        // advice reads it. The entry and exit traces can then fail to pair up.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().isLoggable(Level.DEBUG_MAX);
        // Reading the signature and copying the arguments only happen when tracing is enabled.
        // Calls with tracing off pay for the level check and nothing else.
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().entry(Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Executed after the pointcut completes, if the pointcut returned an Object.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Only static join point data is needed here, so the exit trace records the declaring type
        // name, the method name and the returned value, but not the arguments.
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Executed after the pointcut completes, if the pointcut returned a boolean.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The boolean is passed to exit as a primitive.
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Executed after the pointcut completes, if the pointcut returned a char.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }
    /**
     * Executed after the pointcut completes, if the pointcut returned an double.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }
    /**
     * Executed after the pointcut completes, if the pointcut returned an float.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$6$541d1137(float result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }
    /**
     * Executed after the pointcut completes, if the pointcut returned a long.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$7$7da11117(long result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }
    /**
     * Executed after the pointcut completes, if the pointcut returned an int.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$8$17eb3104(int result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }
    /**
     * Executed after the pointcut completes, if the pointcut returned an short.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$9$f5841317(short result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }
    /**
     * Executed after the pointcut completes, if the pointcut returned an byte.
     * @param result the result of the pointcut's execution.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Executed after the pointcut completes, if the pointcut returned void.
     * @param thisJoinPointStaticPart the currently executing pointcut (passed in as a JoinPoint.StaticPart
     *                                since only the static information needs to be displayed on the pointcut exit).
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        // A void method has no result, so this exit overload takes only the type name and the
        // method name.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainFactory$__TRC().exit(Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName());
    }

    /**
     * These guards return the flag set by the most recent entry advice. The exit advice therefore
     * runs only when that entry was logged.
     */
    public static final boolean ajc$if_1180() {
        return isLoggable;
    }

    public static final boolean ajc$if_1181() {
        return isLoggable;
    }

    public static final boolean ajc$if_1182() {
        return isLoggable;
    }

    public static final boolean ajc$if_1183() {
        return isLoggable;
    }

    public static final boolean ajc$if_1184() {
        return isLoggable;
    }

    public static final boolean ajc$if_1185() {
        return isLoggable;
    }

    public static final boolean ajc$if_1186() {
        return isLoggable;
    }

    public static final boolean ajc$if_1187() {
        return isLoggable;
    }

    public static final boolean ajc$if_1188() {
        return isLoggable;
    }

    public static final boolean ajc$if_1189() {
        return isLoggable;
    }

    /**
     * This holds the failure from static initialization so that aspectOf can report why no
     * instance exists.
     */
    private static Throwable initFailureCause;

    public static AdminDomainFactoryEntryExit aspectOf() {
        // If the static initializer failed, the singleton stays null. Every later call then throws
        // NoAspectBoundException carrying the stored cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_AdminDomainFactoryEntryExit",initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // This returns false only when creating the singleton failed in the static initializer.
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AdminDomainFactoryEntryExit();
    }

    public AdminDomainFactoryEntryExit() { }

    public static AdminDomainFactoryEntryExit ajc$perSingletonInstance;
    static {
        try {
                // Tracing starts off. The ajc$if_ guards return false until an entry advice has
                // checked the logger level.
                isLoggable = false;
            // Any Throwable from creating the instance is caught and stored, so loading the class
            // still succeeds. The failure shows up later when aspectOf is called.
            ajc$postClinit();
        } catch (Throwable ex) {
            initFailureCause = ex;
        }
    }
}
