/*
 * Traces entry into and exit from AccountFactory methods at the DEBUG_MAX level through a single
 * shared instance that the static initializer creates. The logger lives in a static field on
 * AccountFactory, which ajc$interFieldInit sets from JLogUtil.getTraceLogger; every advice method
 * reads it back through the getter, so that initializer must run before any advice does. The entry
 * advice rechecks whether DEBUG_MAX is loggable, stores the answer in the static isLoggable flag,
 * and logs the declaring type, method name and arguments. The exit methods log the returned value,
 * or no value for void methods, without checking the flag themselves. The ajc$if_ methods expose
 * that flag.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for AccountFactory.
 */
public class AccountFactoryEntryExit
{
    /**
     * Holds the answer from the most recent entry check. It is static, so every join point and
     * thread shares it, and it starts false until an entry advice runs.
     */
    private static boolean isLoggable;
    /**
     * Keeps whatever the static initializer caught so that aspectOf can report it as the cause
     * when no instance exists.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Stays null if creating the instance threw during class initialization.
     */
    public static AccountFactoryEntryExit ajc$perSingletonInstance;
    /**
     * Caches the AccountFactory Class object after the first name lookup so later logger
     * initializations skip Class.forName.
     */
    static Class class$0;

    /**
     * Because Throwable is caught here, a failure to create the instance does not stop this class
     * from loading. The instance field stays null instead, hasAspect returns false, and aspectOf
     * throws.
     */
    static
    {
        try
        {
            // The flag is reset before the instance exists, so tracing reads as off until an entry
            // advice rechecks the logger.
            isLoggable = false;
            ajc$postClinit();
        }
        catch (Throwable e)
        {
            ajc$initFailureCause = e;
        }
    }

    // initializes the trace logger field introduced into AccountFactory
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
    {
        Class c = class$0;
        // The class is loaded by name only on the first call. A missing class turns into
        // NoClassDefFoundError, carrying the original message.
        if (c == null)
        {
            try
            {
                c = Class.forName("com.ibm.itim.dataservices.model.domain.AccountFactory");
            }
            catch (ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
            class$0 = c;
        }
        // The logger is keyed on the AccountFactory class, not on this class, so trace output is
        // attributed to AccountFactory.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Returns whatever the field currently holds, with no null check. Any advice that runs before
     * the field is initialized dereferences that value directly.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
    {
        return AccountFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC(PDLogger logger)
    {
        AccountFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$__TRC = logger;
    }

    // entry trace; also refreshes the flag the exit advice is guarded by
    public void ajc$before$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // The check is redone on every entry, so a change to the logger's level takes effect at
        // the next traced call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        // The arguments are fetched only when tracing is on, which avoids building the argument
        // array for every call.
        if (isLoggable)
        {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                    .entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * Reference-typed results go to exit as an Object. The variants below differ only in the
     * primitive parameter type, so Java selects whichever exit overload matches each type. None of
     * these methods reads isLoggable.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$2$c29bdfb4(Object result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * The boolean result is passed unboxed, with the same declaring-type and method-name arguments
     * as the Object variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$3$8e3a0ceb(boolean result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$4$d4b5197d(char result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$5$72ba8b62(double result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$6$541d1137(float result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$7$7da11117(long result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$8$17eb3104(int result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$9$f5841317(short result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$10$e3c940b(byte result,
            JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    // exit trace for void methods
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // The call to exit has no result argument, because void methods have nothing to report.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$com_ibm_itim_dataservices_model_domain_AccountFactory$__TRC()
                .exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * All ten ajc$if_ methods, 1170 through 1179, return the same static flag, so each reports the
     * outcome of the latest entry check.
     */
    public static final boolean ajc$if_1170()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1171()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1172()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1173()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1174()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1175()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1176()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1177()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1178()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1179()
    {
        return isLoggable;
    }

    /**
     * When the static initializer failed, the exception thrown here carries the recorded Throwable
     * as its cause, so the original error is not lost.
     */
    public static AccountFactoryEntryExit aspectOf()
    {
        if (ajc$perSingletonInstance == null)
        {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller test for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect()
    {
        if (ajc$perSingletonInstance != null)
        {
            return true;
        }
        return false;
    }

    /**
     * This is called only from the static initializer, which is why any exception it throws lands
     * in ajc$initFailureCause.
     */
    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new AccountFactoryEntryExit();
    }
}
