/*
 * Traces method entry and exit for ServiceEnforcementChangeAnalysisUnit at the DEBUG_MAX level, as
 * a single AspectJ aspect instance. A PDLogger obtained from JLogUtil for that class is stored in
 * a static field on ServiceEnforcementChangeAnalysisUnit itself, and it is read and written here
 * only through the get and set dispatch methods. The entry advice asks the logger whether
 * DEBUG_MAX is enabled and keeps the answer in the shared static isLoggable flag. When the flag is
 * set, it logs the declaring type, the method name and the arguments, and each of the ten numbered
 * conditional methods returns that flag. The return advices log an exit with the declaring type,
 * the method name and, except for the void variant, the returned value.
 */
package com.ibm.itim.policy.dynanalysis;

public class ServiceEnforcementChangeAnalysisUnitEntryExit
{
    /**
     * Holds the answer from the most recent level check made by the entry advice, shared by every
     * thread and every advised call because it is static; it starts false, so the conditional
     * methods report false until an entry advice has run.
     */
    private static boolean isLoggable;
    /**
     * Keeps whatever was thrown while building the singleton, so aspectOf can attach it as the
     * cause when it reports that no instance exists.
     */
    private static Throwable initFailureCause;
    public static com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnitEntryExit
        ajc$perSingletonInstance;
    /**
     * Caches the Class looked up by name in the field initializer, so Class.forName runs only
     * while this is still null.
     */
    static java.lang.Class cachedClass;

    /**
     * Every Throwable, errors included, is caught here instead of failing class initialization;
     * the instance then stays null and aspectOf later reports the stored cause.
     */
    static
    {
        try
        {
            isLoggable = false;
            createSingleton();
        }
        catch (Throwable ex)
        {
            initFailureCause = ex;
        }
    }

    /**
     * Initializes the trace logger field of ServiceEnforcementChangeAnalysisUnit class.
     */
    static public void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
    {
        // Reads the cache once into a local; a null value means the class has not been looked up
        // yet.
        java.lang.Class cl = cachedClass;
        if (cl == null)
        {
            try
            {
                cl = java.lang.Class.forName("com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnit");
            }
            catch (ClassNotFoundException cnfex)
            {
                // Turns the checked lookup failure into NoClassDefFoundError carrying the same
                // message, so the initializer declares no checked exception.
                throw new java.lang.NoClassDefFoundError(cnfex.getMessage());
            }
            cachedClass = cl;
        }
        // Builds a trace logger keyed by the looked-up class and stores it through the set
        // dispatch, which makes it the logger every advice below uses.
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC(
            com.ibm.itim.logging.JLogUtil.getTraceLogger(cl));
    }

    /**
     * The trace logger field of ServiceEnforcementChangeAnalysisUnit class.
     */
    static public com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
    {
        // Returns the field as it stands, which is null until the field initializer has stored a
        // logger; the advices call methods on this value directly, so the initializer has to run
        // before any advice does.
        return ServiceEnforcementChangeAnalysisUnit.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$__TRC;
    }

    /**
     * The trace logger field of ServiceEnforcementChangeAnalysisUnit class.
     */
    static public void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC(com.ibm.log.PDLogger logger)
    {
        // Writes straight into the static field on ServiceEnforcementChangeAnalysisUnit, so one
        // logger is shared by all instances of that class.
        ServiceEnforcementChangeAnalysisUnit.ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$__TRC = logger;
    }

    // *********************************************************************************
    // Generic advices for entry
    // *********************************************************************************
    /**
     * Log for method call with arguments
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint)
    {
        // The level is checked again on every entry, so a level change on the logger takes effect
        // at the next advised call; the answer overwrites the shared flag that the conditional
        // methods return.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable)
        {
            // The signature and the argument array from getArgs are fetched only when tracing is
            // enabled, so a disabled logger skips that work.
            org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
                .entry(
                    com.ibm.log.Level.DEBUG_MAX,
                    signature.getDeclaringType().getName(),
                    signature.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    // *******************************************************************************
    // Generic advices for exit
    // *********************************************************************************
    /**
     * Log a Object return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$2$c29bdfb4(Object result,
                                     org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // This advice does not read isLoggable itself and takes the static part of the join point,
        // which carries the signature but no runtime arguments; the result object is passed to
        // exit exactly as it was returned.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a boolean return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$3$8e3a0ceb(
                                      boolean result,
                                      org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Same as the Object variant, but for a boolean result; the primitive reaches exit through
        // whichever exit overload accepts it.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a char return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$4$d4b5197d(char result,
                                   org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles a char result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a double return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$5$72ba8b62(
                                     double result,
                                     org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles a double result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a float return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$6$541d1137(
                                    float result,
                                    org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles a float result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a long return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$7$7da11117(long result,
                                   org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles a long result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a int return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$8$17eb3104(int result,
                                  org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles an int result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a short return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$9$f5841317(short result,
                                    org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles a short result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a byte return value
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$10$e3c940b(byte result,
                                   org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Handles a byte result the same way, passing the primitive value straight on to exit.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                result);
    }

    /**
     * Log a return value for void returning methods (ie afterReturning()).
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // There is no result to report here, so the form of exit that takes only the type name and
        // the method name is called.
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnit$__TRC()
            .exit(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName());
    }

    // *******************************************************************************
    // Conditional methods
    // *********************************************************************************
    public static final boolean ajc$if_2610()
    {
        // Returns the flag last written by the entry advice; this method and the nine that follow,
        // up to ajc$if_2619, all return that same flag.
        return isLoggable;
    }

    public static final boolean ajc$if_2611()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2612()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2613()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2614()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2615()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2616()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2617()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2618()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_2619()
    {
        return isLoggable;
    }

    public static com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnitEntryExit aspectOf()
    {
        // The instance is null only when createSingleton threw during static initialization, in
        // which case initFailureCause holds what was thrown.
        if (ajc$perSingletonInstance == null)
        {
            throw new org.aspectj.lang.NoAspectBoundException(
                "com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeAnalysisUnitEntryExit",
                initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists without throwing, unlike aspectOf.
     */
    public static boolean hasAspect()
    {
        if (ajc$perSingletonInstance != null)
        {
            return true;
        }
        return false;
    }

    private static void createSingleton()
    {
        // Called only from the static initializer; anything the constructor throws goes to the
        // catch there and leaves this field null.
        ajc$perSingletonInstance =
                new com.ibm.itim.policy.dynanalysis.ServiceEnforcementChangeAnalysisUnitEntryExit();
    }
}
