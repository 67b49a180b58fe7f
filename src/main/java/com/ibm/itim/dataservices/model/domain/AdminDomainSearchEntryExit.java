/*
 * Traces method entry and exit for AdminDomainSearch at DEBUG_MAX through a PDLogger kept in a
 * static field on AdminDomainSearch. The static initializer creates one instance, which aspectOf
 * hands out; if creating it failed, the cause is kept and reported when aspectOf is called. The
 * before advice copies the logger's DEBUG_MAX state into the shared isLoggable flag and logs the
 * entry with its arguments. The ajc$if methods return that flag so callers can decide whether to
 * run an after-returning advice, which logs the exit with the returned value. The field-init
 * method must install the logger before any advice runs, because every advice reads it through the
 * get dispatch.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/*
 * Entry/exit trace aspect for AdminDomainSearch.
 */
public  class AdminDomainSearchEntryExit {
    /**
     * One flag is shared by all traced calls. Each run of the before advice overwrites it, and
     * every ajc$if method reads it, so the after-returning decision reflects the most recent entry
     * check.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer threw. aspectOf passes it as the cause of the
     * NoAspectBoundException it throws.
     */
    private static Throwable initFailureCause;
    /**
     * Caches the AdminDomainSearch Class object so that Class.forName runs only on the first call
     * to the field-init method.
     */
    static Class adminDomainSearchClass;

    /**
     * Resolves AdminDomainSearch, using the cached class when it is set, and stores a trace logger
     * for that class in AdminDomainSearch's static logger field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC(){

        Class class1 = com.ibm.itim.dataservices.model.domain.AdminDomainSearchEntryExit.adminDomainSearchClass ;
        if (class1 == null) {
            try {
                class1 = Class.forName("com.ibm.itim.dataservices.model.domain.AdminDomainSearch");
            } catch (ClassNotFoundException classnotfoundexception) {
                // A missing class becomes an Error, so this method declares no checked exception.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            com.ibm.itim.dataservices.model.domain.AdminDomainSearchEntryExit.adminDomainSearchClass  = class1;
        }
        com.ibm.itim.dataservices.model.domain.AdminDomainSearchEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC(JLogUtil.getTraceLogger(class1));
    }

    /**
     * Reads the logger straight from AdminDomainSearch's static field. The value is null until the
     * field-init method has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC()
    {
        return com.ibm.itim.dataservices.model.domain.AdminDomainSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC(PDLogger pdlogger)
    {
        com.ibm.itim.dataservices.model.domain.AdminDomainSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$__TRC = pdlogger;
    }

    /**
     * The single aspect instance, assigned in postClinit. It stays null if the static initializer
     * failed, and that is how hasAspect and aspectOf detect the failure.
     */
    public static AdminDomainSearchEntryExit ajc$perSingletonInstance ;

    public AdminDomainSearchEntryExit()
    {
    }

    /**
     * Reads the level from the logger again on every call, so a level change takes effect at the
     * next traced entry. Only when DEBUG_MAX is enabled does it build the entry record from the
     * declaring type name, the method name and the argument array.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().isLoggable(Level.DEBUG_MAX);
        if(isLoggable)
        {
            Signature aj_signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().entry(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit advice for reference-typed results: it logs the declaring type, the method name and the
     * returned object. Unlike the entry advice it does not test the level itself, so callers gate
     * it on an ajc$if method.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), obj);
    }

    /**
     * Each of these variants handles one primitive return type, from boolean through byte, and
     * passes the primitive result directly to the logger's exit call along with the type and
     * method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), flag);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName(), b);
    }

    /**
     * Exit advice for methods that return no value: only the declaring type and the method name
     * are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature aj_signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit$com_ibm_itim_dataservices_model_domain_AdminDomainSearch$__TRC().exit(Level.DEBUG_MAX, aj_signature.getDeclaringType().getName(), aj_signature.getName());
    }




    /**
     * Each of the ten ajc$if guards returns the shared isLoggable flag exactly as the entry advice
     * last set it. None of them consults the logger.
     */
    public static final boolean ajc$if_1030()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1031()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1032()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1033()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1034()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1035()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1036()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1037()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1038()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1039()
    {
        return isLoggable;
    }

    /**
     * Returns the single instance. When the static initializer did not create it, this throws
     * NoAspectBoundException carrying initFailureCause.
     */
    public static AdminDomainSearchEntryExit aspectOf()
    {
        if(ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_AdminDomainSearchEntryExit", initFailureCause);
        else
            return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the instance exists without throwing, so callers can check before calling
     * aspectOf.
     */
    public static boolean hasAspect()
    {
        return ajc$perSingletonInstance != null;
    }

    private static void postClinit()
    {
        ajc$perSingletonInstance = new AdminDomainSearchEntryExit();
    }


    /**
     * Clears isLoggable and then creates the instance. Any Throwable is caught and stored, so
     * class loading still succeeds and the failure appears later from aspectOf.
     */
    static
    {
        try
        {
            isLoggable = false;
            postClinit();
        }
        catch(Throwable throwable)
        {
            initFailureCause = throwable;
        }
    }
}
