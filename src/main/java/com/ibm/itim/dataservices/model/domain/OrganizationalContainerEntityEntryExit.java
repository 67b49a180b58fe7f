/*
 * Writes debug-level entry and exit trace records for OrganizationalContainerEntity through a
 * PDLogger stored in a static field of that entity. The entity's static block calls the field-init
 * method first, which fetches the trace logger and stores it; every advice later reads it back
 * through the get-dispatch method. Each traced method calls the entry advice on the single
 * instance from aspectOf, which also refreshes the static isLoggable flag, then asks an ajc$if_
 * method whether to call an exit advice. Exit advices log without checking the level themselves.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class OrganizationalContainerEntityEntryExit
{
    // instantiates the singleton aspect instance
    private static boolean isLoggable;
    /**
     * Holds whatever the static block caught, so aspectOf can attach it as the cause when no
     * instance exists.
     */
    private static Throwable initFailureCause;
    static {
        try {
            // Starts false, so every ajc$if_ check reports no logging until an entry advice has
            // read the logger level.
            isLoggable = false;
            {
                // Creating the instance here makes aspectOf usable from class load; if this
                // throws, the instance stays null and the cause is kept below.
                postClinit();
            }
        } catch(Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Caches the entity class once resolved, so repeated field-init calls skip the lookup by name.
     */
    static Class traceClass = null;

   /**
    * Must run before any advice, because each advice calls methods on the stored logger and a null
    * field would make them throw NullPointerException.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC() {
       Class cls = traceClass;
       if (cls == null) {
           try { 
               cls = Class.forName("com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity");
           } catch (ClassNotFoundException e) { 
               // The failed lookup becomes an unchecked Error, so this void method needs no throws
               // clause.
               throw new NoClassDefFoundError(e.getMessage()); 
           }
           traceClass = cls;
       }
       ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC(JLogUtil.getTraceLogger(cls));	
   }
   
   /**
    * Reads the logger straight from the entity's public static field, so all advices see whichever
    * logger was last set.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC() {
       return OrganizationalContainerEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$__TRC;
   }
   
   /**
    * Writes the entity's static logger field; the field-init method is its caller here.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC(PDLogger logger) {
       OrganizationalContainerEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$__TRC = logger;
   }
    
    
    
    /// Advices

    /**
     * Logs method entry with its arguments.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
         // The level is re-read on every entry, so a changed logger level takes effect at the next
         // traced call; the result lands in the shared static flag that the ajc$if_ methods
         // return.
         isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().isLoggable(Level.DEBUG_MAX);
         if (isLoggable) {
           Signature sig = thisJoinPoint.getSignature();
           // Records the declaring class name, the method name and the join point's arguments at
           // DEBUG_MAX.
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
         }
    }
    
    /**
     * Exit advice for object results, used by getParentContainer and getLogicalNameContext; it
     * logs without a level check, so callers guard it with an ajc$if_ call. A null result, such as
     * a root container's absent parent, is handed to the logger as is.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    /**
     * Boolean variant, used by hasDependencies; it and the primitive overloads below differ only
     * in the result type passed to the logger.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$3$8e3a0ceb(boolean obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$4$d4b5197d(char obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$5$72ba8b62(double obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$6$541d1137(float obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$7$7da11117(long obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$8$17eb3104(int obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$9$f5841317(short obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$10$e3c940b(byte obj, JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
    }
    /**
     * Exit advice for methods with no result, so only the declaring class and method name are
     * logged.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
          Signature sig = thisJoinPointStaticPart.getSignature();
          ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntity$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }


    /**
     * Returns the shared flag, so exit is logged only when the latest entry advice found DEBUG_MAX
     * enabled; hasDependencies checks ajc$if_1151 and the other two entity methods check this one.
     */
    public static final boolean ajc$if_1150() {
        return isLoggable;
    }


    /**
     * Same flag as ajc$if_1150; for example, if the entry advice of hasDependencies found
     * DEBUG_MAX off, this returns false and its boolean exit advice is skipped.
     */
    public static final boolean ajc$if_1151() {
        return isLoggable;
    }


    /**
     * Returns the same flag as the checks above.
     */
    public static final boolean ajc$if_1152() {
        return isLoggable;
    }


    public static final boolean ajc$if_1153() {
        return isLoggable;
    }


    public static final boolean ajc$if_1154() {
        return isLoggable;
    }


    public static final boolean ajc$if_1155() {
        return isLoggable;
    }


    public static final boolean ajc$if_1156() {
        return isLoggable;
    }


    public static final boolean ajc$if_1157() {
        return isLoggable;
    }


    public static final boolean ajc$if_1158() {
        return isLoggable;
    }


    public static final boolean ajc$if_1159() {
        return isLoggable;
    }


    /**
     * Returns the singleton aspect instance.
     */
    public static OrganizationalContainerEntityEntryExit aspectOf() {
        // The instance stays null when the static block failed, and the stored cause is then
        // attached to the thrown exception.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_OrganizationalContainerEntityEntryExit", initFailureCause);
        }

        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without catching the exception aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called from the static block, once per class load.
     */
    private static void postClinit() {
        OrganizationalContainerEntityEntryExit.ajc$perSingletonInstance = new OrganizationalContainerEntityEntryExit();
    }

    /**
     * Set by postClinit and read by aspectOf and hasAspect; every entity call site reaches the
     * advices through this one instance.
     */
    public static OrganizationalContainerEntityEntryExit ajc$perSingletonInstance;

}
