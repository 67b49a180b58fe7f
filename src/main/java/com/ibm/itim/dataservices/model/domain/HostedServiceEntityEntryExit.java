/*
 * Traces entry to and exit from HostedServiceEntity methods through a PDLogger at Level.DEBUG_MAX,
 * using one AspectJ aspect instance. The static initializer creates that instance. The interField
 * init method resolves the entity class and stores a trace logger for it in a static field on
 * HostedServiceEntity, which the get and set dispatch methods read and write. The before method
 * records in the shared static isLoggable flag whether DEBUG_MAX is enabled, and logs the entry.
 * The numbered if methods return that flag, and the afterReturning overloads log the exit with
 * whatever result type the method returned.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class HostedServiceEntityEntryExit
{


    /**
     * Single flag shared by all traced calls and threads. It stays false until the first before
     * call, and after that holds the result of the most recent level check, which the ajc$if
     * methods report.
     */
    private static boolean isLoggable = false;

    /**
     * Holds whatever the static initializer caught, so aspectOf can attach it as the cause when
     * the singleton is missing.
     */
    private static Throwable initFailureCause;
    static
    {
        // Catching every Throwable keeps class loading from failing. If creation fails,
        // ajc$perSingletonInstance stays null, hasAspect returns false and aspectOf throws with
        // this cause.
        try
        { 
  
            ajc$postClinit();
        }
        catch (Throwable ajc_initFailureCause)
        {
            initFailureCause = ajc_initFailureCause;            
        }
        
    }
    
    /**
     * Set once by ajc$postClinit during static initialization; aspectOf and hasAspect test it for
     * null.
     */
    public static HostedServiceEntityEntryExit ajc$perSingletonInstance;
    
   /**
    * Cached lookup of HostedServiceEntity, so Class.forName runs only while this is still null.
    */
   static Class hostedServiceEntityClass;

    
   /**
    * Gets the trace logger for HostedServiceEntity and installs it in that class's static logger
    * field. The before and afterReturning methods read the logger from there, so this must run
    * before them.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC()
   {
       Class   clazz;
       if(null==hostedServiceEntityClass) {
           try {
               clazz=Class.forName("com.ibm.itim.dataservices.model.domain.HostedServiceEntity");
           } catch (ClassNotFoundException _x) {
               // ClassNotFoundException is checked, so it is turned into NoClassDefFoundError with
               // the same message, which lets the method declare no exceptions.
               throw new NoClassDefFoundError(_x.getMessage()); 
           }
           hostedServiceEntityClass=clazz;           
         } 
       ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC(JLogUtil.getTraceLogger(hostedServiceEntityClass));
   }
   /**
    * Reads the static logger field on HostedServiceEntity on every call, so a logger installed
    * later through the set dispatch is picked up by every caller.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC()
   {
       return HostedServiceEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$__TRC;
   }    
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC(PDLogger __TRC)
   {
       HostedServiceEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$__TRC=__TRC;
   }
   /**
    * Updates isLoggable on every call, then logs the entry only when DEBUG_MAX is enabled, passing
    * the declaring type's name, the method name and the argument array from the join point.
    */
   public void ajc$before$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint)
   {
       
       // The flag is written before the check so that the ajc$if methods, consulted when the same
       // call returns, see the level decided here.
       HostedServiceEntityEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().isLoggable(Level.DEBUG_MAX);
       if (HostedServiceEntityEntryExit.isLoggable)
       {
            org.aspectj.lang.Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().entry(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),thisJoinPoint.getArgs());        
       }
   }
   /**
    * Logs the exit of a method that returns an object. Like the overloads below, it checks no
    * level itself and uses only the static join point's signature, not a per-call join point.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$2$c29bdfb4(java.lang.Object ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   /**
    * The overloads for boolean, char, double, float, long, int, short and byte differ only in the
    * type of ret, and all make the same exit call with the declaring type name and method name.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$3$8e3a0ceb(boolean ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$4$d4b5197d(char ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$5$72ba8b62(double ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$6$541d1137(float ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$7$7da11117(long ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$8$17eb3104(int ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$9$f5841317(short ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$10$e3c940b(byte ret, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName(),ret);
   }
   /**
    * Variant for methods with no result: the exit call carries only the type and method names.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart)
   {
           org.aspectj.lang.Signature signature = thisJoinPointStaticPart.getSignature();
           ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit$com_ibm_itim_dataservices_model_domain_HostedServiceEntity$__TRC().exit(Level.DEBUG_MAX,signature.getDeclaringType().getName(),signature.getName());
   }

       
       /**
        * Each of the ten ajc$if methods, 1140 through 1149, returns the same shared flag, so every
        * exit condition depends on the last level check made by the before method.
        */
       public static final boolean ajc$if_1140()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1141()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1142()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1143()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1144()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1145()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1146()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1147()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1148()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       public static final boolean ajc$if_1149()
       {
        return HostedServiceEntityEntryExit.isLoggable;
       }
       
       
       /**
        * Returns the singleton built during static initialization. If that failed, throws
        * NoAspectBoundException carrying the name string and the stored init failure as its cause.
        */
       public static HostedServiceEntityEntryExit aspectOf()
       {
        if(HostedServiceEntityEntryExit.ajc$perSingletonInstance == null)
        {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_domain_HostedServiceEntityEntryExit", initFailureCause);
        }
        return HostedServiceEntityEntryExit.ajc$perSingletonInstance;
       }
       
       
       /**
        * Reports true only when the singleton exists, which lets a caller test for it without the
        * exception aspectOf would throw.
        */
       public static boolean hasAspect()
       {
        if(HostedServiceEntityEntryExit.ajc$perSingletonInstance == null)
        {
            return false;
        }
        return true;
       }
       
       
      /**
       * Called only from the static initializer inside its try block, so an exception from the
       * constructor lands in initFailureCause.
       */
      private static void ajc$postClinit()
       {
        HostedServiceEntityEntryExit.ajc$perSingletonInstance = new HostedServiceEntityEntryExit();
       }

}
