/*
 * Logs entry into, and normal return from, methods of ServiceEntity at the DEBUG_MAX trace level,
 * following the AspectJ singleton-aspect pattern. Class initialization creates the single instance
 * returned by aspectOf. The inter-field init places a PDLogger obtained from JLogUtil into a
 * static field on ServiceEntity, which the advice reads back through the get dispatch. The before
 * advice records in the static isLoggable flag whether DEBUG_MAX is enabled and, if so, logs the
 * arguments. The ajc$if guards expose that flag, and after-returning advice for Object, each
 * primitive type and void logs the outcome.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * All state is static; the one instance exists only so AspectJ has an object on which to invoke
 * the advice methods.
 */
public class ServiceEntityEntryExit
{
    /**
     * This private field is used to decide whether to format and log method call parameters.
     */
    private static boolean isLoggable;
    /**
     * Holds the Throwable from a failed static initializer so aspectOf can report it; it stays
     * null on success.
     */
    private static Throwable initFailureCause;
    /**
     * Null only when postClinit did not complete; aspectOf and hasAspect both branch on this.
     */
    public static ServiceEntityEntryExit ajc$perSingletonInstance;
    
    static
    {
        try
        {
          // Starts false so a guard consulted before any before advice has run returns false.
          isLoggable = false;
          // Wrapped in the try so that a failure here is recorded in initFailureCause instead of
          // propagating out of class initialization.
          ServiceEntityEntryExit.postClinit();
        }
        catch (Throwable t)
        {
          ServiceEntityEntryExit.initFailureCause = t;
        }
    }  
    
    /**
     * Lazily filled cache of the ServiceEntity Class; the unsynchronized check means concurrent
     * first calls may each run the lookup.
     */
    static Class serviceEntityClass;
    
    /**
     * Precondition for all advice, which dereference the logger from the get dispatch
     * unconditionally. Repeat calls replace the stored logger.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC()
    {
        Class traceClass = serviceEntityClass;
        if (traceClass == null)
        {
          try
          {
            traceClass = Class.forName("com.ibm.itim.dataservices.model.domain.ServiceEntity");
          }
          catch (ClassNotFoundException e)
          {
            // NoClassDefFoundError is unchecked, so this method needs no throws clause; only the
            // message of the original exception is carried over.
            throw new NoClassDefFoundError(e.getMessage());
          }
          serviceEntityClass = traceClass;
        }
        // The logger is keyed to the ServiceEntity class, so trace output is attributed to
        // ServiceEntity rather than to this class.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC(JLogUtil.getTraceLogger(traceClass));
    }
    
    /**
     * Returns the static logger field held on ServiceEntity, which every advice and the init
     * method share.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC()
    {
        return ServiceEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$__TRC;
    }
    
    /**
     * Replaces the shared logger for every later advice call in this class.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC(PDLogger logger)
    {
        ServiceEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$__TRC = logger;
    }  
    
    /**
     * Re-evaluates the level on each traced call and stores it in the flag the guards return. For
     * example, once DEBUG_MAX is enabled, the next call sets the flag to true, its arguments are
     * logged, and the guards then let the exit advice run.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$1$cd102c33(JoinPoint jp){ 
        
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().isLoggable(Level.DEBUG_MAX);        
        if (isLoggable) {            
               Signature sig= jp.getSignature();               
               // jp.getArgs supplies the actual arguments, logged with the declaring type name and
               // method name from the signature.
               ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), jp.getArgs());
        }
    }      
     
    /**
     * Takes only the static part of the join point, since the exit record needs just the signature
     * and the returned object.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$2$c29bdfb4(Object rv,JoinPoint.StaticPart jp ) { 
        Signature sig= jp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    /**
     * This and the following overloads repeat the object version for boolean, char, double, float,
     * long, int, short and byte results, passing rv unconverted to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$3$8e3a0ceb(boolean rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$4$d4b5197d(char rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$5$72ba8b62(double rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$6$541d1137(float rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$7$7da11117(long rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }  
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$8$17eb3104(int rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    }  
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$9$f5841317(short rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    } 
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$10$e3c940b(byte rv,JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
    } 
    
    /**
     * No rv parameter here, so exit receives only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$11$96b80ff(JoinPoint.StaticPart jp) {            
        Signature sig= jp.getSignature();            
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_ServiceEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }       
 
    // Pointcut guards: the exit advice only runs when the entry advice found tracing enabled.
    public static final boolean ajc$if_990() { return isLoggable; }

    /**
     * Like the other nine, this returns the single static flag shared across threads, that is,
     * whichever value the last before advice stored.
     */
    public static final boolean ajc$if_991() { return isLoggable; }

    public static final boolean ajc$if_992() { return isLoggable; }

    public static final boolean ajc$if_993() { return isLoggable; }

    public static final boolean ajc$if_994() { return isLoggable; }

    public static final boolean ajc$if_995() { return isLoggable; }

    public static final boolean ajc$if_996() { return isLoggable; }

    public static final boolean ajc$if_997() { return isLoggable; }

    public static final boolean ajc$if_998() { return isLoggable; }

    public static final boolean ajc$if_999() { return isLoggable; }

    /**
     * Throws NoAspectBoundException, with the stored initialization failure as cause, when no
     * instance was created.
     */
    public static ServiceEntityEntryExit aspectOf()
    {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_ServiceEntityEntryExit", initFailureCause);
        else
            return ajc$perSingletonInstance;
    }
    
    /**
     * Non-throwing check for whether class initialization produced the instance.
     */
    public static boolean hasAspect()
    {
        if (ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }
    
    /**
     * Runs from the static block after isLoggable is cleared; if the constructor throws, the
     * instance field stays null.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ServiceEntityEntryExit();
    }  
}
