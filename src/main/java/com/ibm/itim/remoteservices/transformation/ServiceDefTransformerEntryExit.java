/*
 * Writes entry and exit trace records at Level.DEBUG_MAX for methods of ServiceDefTransformer,
 * through a PDLogger kept in a static field of that class. The init method loads
 * ServiceDefTransformer by name, gets its trace logger from JLogUtil and stores it through the set
 * dispatch method. Every trace call reads the logger back through the get dispatch method, so the
 * init method must have run first. The entry method tests the level, caches the answer in the
 * static isLoggable flag and, when it is enabled, logs the call. The exit methods log the return
 * value, and the ajc$if_ methods return the cached flag.
 */
package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * This aspect provides the 'ENTRY'/'EXIT' messages for ServiceDefTransformer methods.
 *
 */
public class ServiceDefTransformerEntryExit {
    
    /**
     * The level is tested again on every call, so a change to the logger's level takes effect at
     * the next entry.
     */
    public void ajc$before$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
       // The result goes into the shared static flag rather than a local because the ajc$if_
       // methods read it back; being static, one flag serves every thread and call and holds the
       // answer from the most recent entry.
       isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().isLoggable(Level.DEBUG_MAX);
       if (isLoggable) {
          Signature signature = thisJoinPoint.getSignature();
          // For a call m(a, b) this logs the declaring type's fully qualified name, the name m and
          // the argument array {a, b}.
          ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
          thisJoinPoint.getArgs());
       }
    }

    /**
     * Needs only the static part of the join point, since just the signature is read; unlike the
     * entry method, no level check is made before exit is called.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$2$c29bdfb4(Object return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    /**
     * The primitive overloads differ only in the parameter type, so each value reaches exit under
     * its own type: a method returning int 5 goes through the int overload and passes 5.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$3$8e3a0ceb(boolean return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$4$d4b5197d(char return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$5$72ba8b62(double return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$6$541d1137(float return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$7$7da11117(long return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$8$17eb3104(int return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$9$f5841317(short return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$10$e3c940b(byte return_, JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), return_);
    }

    /**
     * Has no return parameter and calls the form of exit that takes only the two names, so no
     * value is logged.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
       Signature signature = thisJoinPointStaticPart.getSignature();
       ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Each of the ten ajc$if_ methods returns the flag cached by the entry method: false until the
     * first entry call, then the level result from the most recent one.
     */
    public final static boolean ajc$if_2260() {
       return isLoggable;
    }

    public final static boolean ajc$if_2261() {
       return isLoggable;
    }

    public final static boolean ajc$if_2262() {
       return isLoggable;
    }

    public final static boolean ajc$if_2263() {
       return isLoggable;
    }

    public final static boolean ajc$if_2264() {
       return isLoggable;
    }

    public final static boolean ajc$if_2265() {
       return isLoggable;
    }

    public final static boolean ajc$if_2266() {
       return isLoggable;
    }

    public final static boolean ajc$if_2267() {
       return isLoggable;
    }

    public final static boolean ajc$if_2268() {
       return isLoggable;
    }

    public final static boolean ajc$if_2269() {
       return isLoggable;
    }
   
    // interfield inits
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC() {return ServiceDefTransformer.ajc$interField$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$__TRC;}

    /**
     * The class is loaded only while transformerClass is null, so later calls reuse it; each call
     * still fetches a logger and overwrites the stored field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC() {
         PDLogger tempStoreTRC = null;
         if (transformerClass == null) {
             String ajc$tempStoreClass = "com.ibm.itim.remoteservices.transformation.ServiceDefTransformer";
             try {
                 transformerClass=Class.forName(ajc$tempStoreClass);
             } catch (java.lang.ClassNotFoundException ajc_e) {
                 // Only the message is carried over, so the ClassNotFoundException is not attached
                 // as the cause.
                 throw new java.lang.NoClassDefFoundError(ajc_e.getMessage());
             }
         }
         tempStoreTRC = JLogUtil.getTraceLogger(transformerClass);
         ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC(tempStoreTRC);
    }

    /**
     * Sets the trace logger introduced into ServiceDefTransformer.
     * 
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$com_ibm_itim_remoteservices_transformation_ServiceDefTransformer$__TRC(PDLogger aValue) {ServiceDefTransformer.ajc$interField$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$__TRC = aValue;}

   /**
    * Written by the entry method and read by the ajc$if_ methods; the static initializer sets it
    * to false.
    */
   private static boolean isLoggable;

   /**
    * Holds whatever the static initializer threw, so aspectOf can report it as the cause when no
    * instance exists.
    */
   private static Throwable initFailureCause = null;

   /**
    * Assigned in postClinit; it stays null if the static initializer fails before the assignment.
    */
   public static ServiceDefTransformerEntryExit ajc$perSingletonInstance;

   static {
      // Any Throwable, including an Error, is caught so that loading this class does not fail; the
      // failure is kept in initFailureCause instead.
      try {
         isLoggable = false;
         postClinit();
      } catch (Throwable throwable) {
         initFailureCause = throwable;
      }
   }

   /**
    * Declared after the static block without an initializer, so that block does not touch it and
    * it stays null until the init method loads ServiceDefTransformer.
    */
   static Class transformerClass;

   /**
    * @return ServiceDefTransformerEntryExit aspect Bean
    */
   public static ServiceDefTransformerEntryExit aspectOf() {
      // After a failed static initialization the instance is null, and the thrown exception
      // carries the stored cause.
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit", initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * @return boolean
    */
   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }

   private static void postClinit() {
      // The instance holds no state of its own; all trace state is static.
      ajc$perSingletonInstance = new ServiceDefTransformerEntryExit();
   }
}
