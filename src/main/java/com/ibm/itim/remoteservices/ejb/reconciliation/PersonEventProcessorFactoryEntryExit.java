/*
 * Supplies the entry and exit trace logging that PersonEventProcessorFactory calls around
 * getEventProcessor. A single instance is created when the class initializes, and aspectOf hands
 * it out. The init method here fills the factory's static logger field, and every advice method
 * reads it back through the get dispatch. The before method tests DEBUG_MAX once, logs the entry
 * and stores the result in a static flag. The ajc$if methods return that flag so the caller can
 * decide whether to run an after-returning method, which logs the exit with the returned value, if
 * any.
 */
package com.ibm.itim.remoteservices.ejb.reconciliation;

public class PersonEventProcessorFactoryEntryExit {

	/**
	 * Class handed to the trace logger lookup; it is null until the init method first runs, after
	 * which Class.forName is skipped.
	 */
	static Class loggerClass;

    /**
     * Result of the last DEBUG_MAX check made by the before method. It is one static value shared
     * by all callers and threads, false right after class initialization, and read by every ajc$if
     * method.
     */
    private static boolean isLoggable;
    /**
     * Throwable caught while the static block ran, kept so aspectOf can report why no instance
     * exists; it stays null when initialization succeeds.
     */
    private static Throwable initFailureCause;
    /**
     * The one instance returned by aspectOf; it is null only if postClinit failed.
     */
    public static PersonEventProcessorFactoryEntryExit ajc$perSingletonInstance;

    /**
     * Runs before the traced method body. The level check is made here once and stored, so the
     * exit guard need not query the logger again. It requires the factory's logger field to have
     * been set by the init method beforehand.
     */
    public void ajc$before$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint)
    {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if(isLoggable)
        {
            org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
            // The entry record carries the declaring class name, the method name and the join
            // point's arguments; for getEventProcessor the join point is built with no arguments.
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().entry(
                com.ibm.log.Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                thisJoinPoint.getArgs()
            );
        }
    }

    /**
     * Guard the factory tests before calling the Object exit method. It reports only the flag left
     * by the most recent before call from any thread, or false if none has run since postClinit.
     */
    public static final boolean ajc$if_2220()
    {
        return isLoggable;
    }

    /**
     * Logs the exit with the returned object, which may be null. The static part alone supplies
     * the class and method names, so no full join point is needed after return.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$2$c29bdfb4(Object o, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            o
        );
    }

    /**
     * Returns the same flag as ajc$if_2220; every numbered guard in this class returns isLoggable
     * unchanged.
     */
    public static final boolean ajc$if_2221()
    {
        return isLoggable;
    }

    /**
     * Boolean form of the exit record; the primitive return value goes straight to the logger's
     * exit call together with the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$3$8e3a0ceb(boolean b, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            b
        );
    }

    public static final boolean ajc$if_2222()
    {
        return isLoggable;
    }

    /**
     * Char form of the exit record, built the same way as the boolean one.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$4$d4b5197d(char c, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            c
        );
    }

    public static final boolean ajc$if_2223()
    {
        return isLoggable;
    }

    /**
     * Double form of the exit record; the float, long, int, short and byte forms below differ only
     * in the parameter type.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$5$72ba8b62(double d, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            d
        );
    }

    public static final boolean ajc$if_2224()
    {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$6$541d1137(float f, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            f
        );
    }

    public static final boolean ajc$if_2225()
    {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$7$7da11117(long l, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            l
        );
    }

    public static final boolean ajc$if_2226()
    {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$8$17eb3104(int i, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            i
        );
    }

    public static final boolean ajc$if_2227()
    {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$9$f5841317(short s, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            s
        );
    }

    public static final boolean ajc$if_2228()
    {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$10$e3c940b(byte b, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            b
        );
    }

    public static final boolean ajc$if_2229()
    {
        return isLoggable;
    }

    /**
     * Exit record for a method with no return value, so only the class and method names are
     * logged.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC().exit(
            com.ibm.log.Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName()
        );
    }

    /**
     * Fills the factory's logger field. The factory's static initializer calls this, so the field
     * is set before any traced method can run. The class is looked up by name only the first time
     * and then cached in loggerClass.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC()
    {
        Class c = loggerClass;
        if(c == null)
        {
            try
            {
                c = Class.forName("com.ibm.itim.remoteservices.ejb.reconciliation.PersonEventProcessorFactory");
            }
            catch(ClassNotFoundException ex)
            {
                // Converts the checked lookup failure into an Error, so this method needs no
                // throws clause; in the factory's initializer it aborts class initialization.
                throw new NoClassDefFoundError(ex.getMessage());
            }
            loggerClass = c;
        }
        // The logger is obtained for the factory class, not for this class, so trace records go to
        // the logger JLogUtil returns for the factory.
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(c));
    }

    /**
     * Every advice method reads the logger through this; it returns null until the init method has
     * run.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC()
    {
        return PersonEventProcessorFactory.ajc$interField$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$__TRC;
    }

    /**
     * The only writer of the factory's logger field; the init method above is its caller here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactory$__TRC(com.ibm.log.PDLogger logger)
    {
        PersonEventProcessorFactory.ajc$interField$com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit$__TRC = logger;
    }

    /**
     * When the static block failed, this throws NoAspectBoundException carrying initFailureCause.
     * The factory's getEventProcessor then fails at its first tracing call, before any processor
     * is created.
     */
    public static PersonEventProcessorFactoryEntryExit aspectOf()
    {
        if(ajc$perSingletonInstance == null)
        {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_remoteservices_ejb_reconciliation_PersonEventProcessorFactoryEntryExit", initFailureCause);
        } else
        {
            return ajc$perSingletonInstance;
        }
    }

    /**
     * Lets callers test for the instance without triggering the exception aspectOf would throw.
     */
    public static boolean hasAspect()
    {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Resets the flag so the guards report false until a before call has run, then creates the
     * single instance.
     */
    private static void postClinit()
    {
        isLoggable = false;
        ajc$perSingletonInstance = new PersonEventProcessorFactoryEntryExit();
    }

    /**
     * Catching every throwable keeps this class loadable even if postClinit fails; the failure
     * surfaces only later, through aspectOf.
     */
    static
    {
        try
        {
            postClinit();
        }
        catch(Throwable throwable)
        {
            initFailureCause = throwable;
        }
    }
}
