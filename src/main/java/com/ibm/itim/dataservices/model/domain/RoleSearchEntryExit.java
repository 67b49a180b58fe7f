/*
 * Traces entry into, and normal return from, methods of RoleSearch at the DEBUG_MAX level of a
 * PDLogger, using AspectJ's singleton-aspect form. A static initializer builds the one instance
 * that aspectOf hands out. The inter-field init stores a trace logger in a static field on
 * RoleSearch, and every advice reads it back through the get dispatch. The before advice asks that
 * logger whether DEBUG_MAX is enabled, keeps the answer in the shared isLoggable flag and logs the
 * arguments. The ajc$if guards return that flag, and one after-returning advice per return type
 * logs the result.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Holds no instance state; everything the advice uses sits in static fields, so the single
 * instance only serves as the receiver for advice calls.
 */
public class RoleSearchEntryExit
{
    /**
     * This private field is used to decide whether to format and log method call parameters.
     */
    private static boolean isLoggable;
    /**
     * Set only when the static initializer throws; aspectOf passes it as the cause of
     * NoAspectBoundException so the first failure stays visible.
     */
    private static Throwable initFailureCause;
    public static RoleSearchEntryExit ajc$perSingletonInstance;
    
    static
    {
        try
        {
          // Tracing starts off, so every guard returns false until a before advice has queried the
          // logger.
          isLoggable = false;
          // Any Throwable from here, Errors included, is caught below instead of failing class
          // initialization, leaving the singleton null.
          RoleSearchEntryExit.postClinit();
        }
        catch (Throwable t)
        {
          RoleSearchEntryExit.initFailureCause = t;
        }
    }  
    
    /**
     * Caches the RoleSearch Class object after the first init call, so later calls skip
     * Class.forName.
     */
    static Class roleSearchClass;
    
    /**
     * Must run before any advice, because each advice calls a method on whatever logger the get
     * dispatch returns, with no null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC()
    {
        Class traceClass = roleSearchClass;
        if (traceClass == null)
        {
          try
          {
            traceClass = Class.forName("com.ibm.itim.dataservices.model.domain.RoleSearch");
          }
          catch (ClassNotFoundException e)
          {
            // Turns the checked ClassNotFoundException into an unchecked Error, keeping only its
            // message.
            throw new NoClassDefFoundError(e.getMessage());
          }
          roleSearchClass = traceClass;
        }
        // Every call asks JLogUtil for the logger of RoleSearch and overwrites the field on
        // RoleSearch with it.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC(JLogUtil.getTraceLogger(traceClass));
    }
    
    /**
     * Single read path for the logger: every advice method goes through here rather than touching
     * the RoleSearch field directly.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC()
    {
        return RoleSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$__TRC;
    }
    
    /**
     * The init method writes through here, so the static field on RoleSearch is the one logger
     * store shared by all advice in this class.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC(PDLogger logger)
    {
        RoleSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$__TRC = logger;
    }  
    
    /**
     * The logger is asked on every call rather than once, so a change of trace level takes effect
     * at the next traced call. The answer overwrites the static flag. For example, with DEBUG_MAX
     * off the flag becomes false, no entry is logged, and each guard then returns false.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$1$cd102c33(JoinPoint jp){      
        
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().isLoggable(Level.DEBUG_MAX);        
        if (isLoggable) {            
               Signature sig= jp.getSignature();               
               // Logs the declaring class name, the method name and the argument array taken from
               // the join point.
               ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
        }
    }      
     
    /**
     * Performs no level check of its own, unlike the before advice. The overloads that follow
     * differ only in the primitive type of rv, so each return type reaches exit as its own type.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$2$c29bdfb4(Object rv,JoinPoint.StaticPart jp ) { 
        Signature sig= jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$3$8e3a0ceb(boolean rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$4$d4b5197d(char rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$5$72ba8b62(double rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$6$541d1137(float rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$7$7da11117(long rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }  
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$8$17eb3104(int rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }  
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$9$f5841317(short rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    } 
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$10$e3c940b(byte rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    } 
    
    /**
     * Methods that return nothing have no value to report, so this overload calls exit without
     * one.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_RoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName() );
    }       
   
    // Pointcut guards: the exit advice only runs when the entry advice found tracing enabled.
    public static final boolean ajc$if_1230() { return isLoggable; }

    /**
     * All ten guards read one static flag shared by every thread and traced call. Each therefore
     * returns whatever the most recent before advice stored.
     */
    public static final boolean ajc$if_1231() { return isLoggable; }

    public static final boolean ajc$if_1232() { return isLoggable; }

    public static final boolean ajc$if_1233() { return isLoggable; }

    public static final boolean ajc$if_1234() { return isLoggable; }

    public static final boolean ajc$if_1235() { return isLoggable; }

    public static final boolean ajc$if_1236() { return isLoggable; }

    public static final boolean ajc$if_1237() { return isLoggable; }

    public static final boolean ajc$if_1238() { return isLoggable; }

    public static final boolean ajc$if_1239() { return isLoggable; }
    

    /**
     * If the static initializer failed, the singleton is null and this throws with the saved cause
     * rather than returning null.
     */
    public static RoleSearchEntryExit aspectOf()
    {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_RoleSearchEntryExit", initFailureCause);
        else
            return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without the exception aspectOf would throw.
     */
    public static boolean hasAspect()
    {
        if (ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }
	
	/**
	 * Called once from the static initializer, after the flag is reset.
	 */
	private static void postClinit() {
	    ajc$perSingletonInstance = new RoleSearchEntryExit();
	}

}
