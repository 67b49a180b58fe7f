/*
 * Logs entry to and normal exit from methods of JoinDirectiveSearch at the DEBUG_MAX trace level,
 * through a PDLogger held in a static field on JoinDirectiveSearch. The static initializer creates
 * the one instance, which aspectOf hands out. The init method must store the logger before any
 * advice runs, because every advice method calls the logger returned by the get dispatch. The
 * before advice records in m_$Logging whether DEBUG_MAX is enabled and logs the method's
 * arguments. The ajc$if_ methods expose that flag, and each afterReturning method logs the
 * returned value for one return type, or no value.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class JoinDirectiveSearchEntryExit {
    /**
     * Static and shared by all calls; each before advice overwrites it, so the ajc$if_ methods
     * report the result of the most recent level check.
     */
    private static boolean m_$Logging;
    
    /**
     * Keeps whatever static initialization threw, so aspectOf can attach the cause when no
     * instance exists.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Stays null if creating the instance failed in the static block.
     */
    public static JoinDirectiveSearchEntryExit ajc$perSingletonInstance;

    static {
        // Starting the flag at false makes the ajc$if_ methods report false until a before advice
        // has run. Catching Throwable keeps class initialization from failing; the instance just
        // stays null.
        try {
            m_$Logging = false;
            ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }
    
    /**
     * Filled on first use by the init method and reused after that, so the class lookup happens at
     * most once while it succeeds.
     */
    static Class class$com$ibm$itim$dataservices$model$policy$JoinDirectiveSearch;
    
    // collection of interfield initialzations
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC() {
        // Finds the traced class, asks JLogUtil for a trace logger bound to it, and stores that
        // logger through the set dispatch.
        Class tracedClass;
        if ((tracedClass = class$com$ibm$itim$dataservices$model$policy$JoinDirectiveSearch) == null)
            try
            {
                // The assignment inside the expression stores the result in the cached field and
                // in the local in one step.
                tracedClass = (class$com$ibm$itim$dataservices$model$policy$JoinDirectiveSearch = Class.forName("com.ibm.itim.dataservices.model.policy.JoinDirectiveSearch"));
            }
            catch(ClassNotFoundException e)
            {
                // ClassNotFoundException is checked, so it is rethrown as an Error with the same
                // message and the method needs no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC(JLogUtil.getTraceLogger(tracedClass));
    }

    //field get/set dispatch
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC()
    {
        // Reads the logger straight from the static field on JoinDirectiveSearch; every advice
        // method obtains its logger here.
        return JoinDirectiveSearch.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC(PDLogger pdlogger)
    {
        // Writes into the JoinDirectiveSearch field, which is where the get dispatch reads from.
        JoinDirectiveSearch.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$__TRC = pdlogger;
    }

    //advice
    
    public void ajc$before$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // The level check runs on every call, and its result stays in the shared flag for the
        // ajc$if_ methods to read.
        m_$Logging = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().isLoggable(Level.DEBUG_MAX);
        if(m_$Logging)
        {
            // The signature is only fetched when tracing is on, so a disabled level costs only the
            // level check.
            Signature signature = thisJoinPoint.getSignature();
            // Logs the declaring type name, the method name and the full argument array.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    
    /**
     * Uses only the static part of the join point, so it has no access to arguments and logs just
     * the class name, method name and returned object. Unlike the before advice, it does not check
     * the level itself.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
    }

    
    /**
     * Same as the Object version but takes a boolean. The overloads through the byte version
     * differ only in the primitive type passed to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$3$8e3a0ceb(boolean bool, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), bool);
    }

    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    
    /**
     * Shares its body with the other primitive overloads; only the type of the returned value
     * differs.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
    }

    
    /**
     * Last of the per-type overloads; a byte result is passed to exit as a byte.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    
    /**
     * The variant with no value parameter calls exit with just the class name and the method name.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) // AfterReturning
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearch$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    
    /**
     * Like the nine methods after it, returns the flag set by the latest before advice and does no
     * level check of its own.
     */
    public static final boolean ajc$if_690()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_691()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_692()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_693()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_694()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_695()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_696()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_697()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_698()
    {
        return m_$Logging;
    }

    
    public static final boolean ajc$if_699()
    {
        return m_$Logging;
    }
    /**
     * Throws NoAspectBoundException instead of returning null, passing the stored init failure as
     * the cause when there is one.
     */
    public static JoinDirectiveSearchEntryExit aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit", ajc$initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }
    
    /**
     * Lets callers test for the instance without triggering the exception aspectOf throws.
     */
    public static boolean hasAspect() {
        if(ajc$perSingletonInstance == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Called only from the static block, so an exception in the constructor lands in
     * ajc$initFailureCause.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new JoinDirectiveSearchEntryExit();
    }
}
