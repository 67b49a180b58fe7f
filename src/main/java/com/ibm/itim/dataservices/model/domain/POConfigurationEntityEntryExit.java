/*
 * Traces method entry and exit for POConfigurationEntity as a singleton AspectJ aspect that logs
 * at Level.DEBUG_MAX through a PDLogger. The logger lives in a static field on
 * POConfigurationEntity, which this class sets and reads through its static dispatch methods.
 * Before advice checks whether DEBUG_MAX is enabled and stores the answer in the static flag
 * isLoggable. The exit advice runs only when the if() tests return that flag, so entry and exit
 * tracing stay paired. The singleton is created in the static initializer, and any failure there
 * is kept for aspectOf to report.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class POConfigurationEntityEntryExit {
    /**
     * Shared across all threads and calls; it holds the answer from the most recent before advice
     * and is read by every if() test below.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever postClinit threw, so aspectOf can attach it as the cause when no instance
     * exists.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null if postClinit failed; aspectOf and hasAspect both depend on this.
     */
    public static POConfigurationEntityEntryExit ajc$perSingletonInstance;

    /**
     * Filled the first time the trace field is initialised; after that, the class is not looked up
     * by name again.
     */
    static Class entityClass;

    static {
        // The flag is cleared before the instance is made, so every exit guard returns false until
        // a before advice has run.
        try { isLoggable = false;
            postClinit();
        } catch(Throwable t) { 
            initFailureCause = t;
        }
    }

    /**
     * Builds the trace logger for POConfigurationEntity with JLogUtil.getTraceLogger and stores it
     * in that class's static field through the set dispatch.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC() {  
        Class cls = entityClass;
        if (cls == null) {
            try {
                cls = entityClass = Class.forName("com.ibm.itim.dataservices.model.domain.POConfigurationEntity");
            } catch(ClassNotFoundException e) {         
                // Converting the checked ClassNotFoundException into an Error lets this method
                // declare no checked exceptions.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }       
        POConfigurationEntityEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC(JLogUtil.getTraceLogger(cls));
    }

    /**
     * Every advice method gets the logger through this getter, so a null field here would fail on
     * the first traced call.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC() {
        return POConfigurationEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$__TRC;       
    }
    /**
     * Writes the logger into POConfigurationEntity's static field; only the field initialiser
     * above calls it.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC(PDLogger sv) {
        POConfigurationEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$__TRC = sv;
    }

    public POConfigurationEntityEntryExit() {
        super();
    }

    /**
     * Asks the logger whether DEBUG_MAX is enabled on each call, so a level change takes effect on
     * the next traced method. If it is enabled, it logs the declaring type name, the method name
     * and the arguments.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if(isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),  signature.getName(),  thisJoinPoint.getArgs() );
        }
    }

    /**
     * Passes the returned object to exit along with the type and method names. It uses only the
     * static join point part, because no arguments are logged on exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$2$c29bdfb4(final Object result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    /**
     * This method and the following ones differ only in the type of the result parameter, one for
     * each primitive return type. For example, a method returning int is handled by the int
     * variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$3$8e3a0ceb(final boolean result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$4$d4b5197d(final char result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$5$72ba8b62(final double result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$6$541d1137(final float result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$7$7da11117(final long result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$8$17eb3104(final int result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$9$f5841317(final short result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$10$e3c940b(final byte result, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
    }
    /**
     * For methods with no result: it calls the exit form without a value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature(); 
        POConfigurationEntityEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_POConfigurationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // Runtime tests for the if() pointcuts guarding the exit advice
    public static final boolean ajc$if_970() {
       // Reads only the stored flag and does not query the logger again, so the guard reflects the
       // check made at entry.
       return isLoggable;
    }

    
    public static final boolean ajc$if_971() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_972() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_973() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_974() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_975() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_976() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_977() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_978() {
       return isLoggable;
    }

    
    public static final boolean ajc$if_979() {
       return isLoggable;
    }

    /**
     * Throws NoAspectBoundException carrying initFailureCause when the singleton was never
     * created; otherwise it returns the one instance.
     */
    public static POConfigurationEntityEntryExit aspectOf() {      if (ajc$perSingletonInstance == null) {         throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_domain_POConfigurationEntityEntryExit", initFailureCause);      }      return ajc$perSingletonInstance;   }
    /**
     * Reports whether the singleton exists, without throwing.
     */
    public static boolean hasAspect() {      if (ajc$perSingletonInstance == null) {         return false;      }      return true;   }
    /**
     * Called only from the static initializer; if this constructor call throws, the instance stays
     * null and the cause is kept in initFailureCause.
     */
    private static void postClinit() {      ajc$perSingletonInstance = new POConfigurationEntityEntryExit();   }
}
