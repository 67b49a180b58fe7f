/*
 * Traces entry and exit of JoinDirectiveFactory methods at DEBUG_MAX through the factory's trace
 * logger. The static initializer creates one shared instance that aspectOf returns; if creation
 * fails, the cause is kept and reported through NoAspectBoundException. The entry method records
 * in isLoggable whether DEBUG_MAX is enabled and logs the arguments; traced code then checks an
 * ajc$if method and, when true, calls the afterReturning variant matching its return type. The
 * logger lives in a static field of JoinDirectiveFactory and must be set through the init method
 * before any trace call.
 */
package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

// Entry/exit trace logging for JoinDirectiveFactory.
public class JoinDirectiveFactoryEntryExit {
   /**
    * One flag shared by all calls and threads; the value an exit check sees is whatever the most
    * recent entry call on any thread wrote.
    */
   private static boolean isLoggable = false;
   /**
    * Holds any throwable from creating the instance so aspectOf can attach it as the cause.
    */
   private static Throwable initFailureCause;

   static {
      try {
         postClinit();
      } catch (Throwable t) {
         // The failure is kept rather than rethrown, so this class still initializes and the error
         // appears at the first aspectOf call.
         initFailureCause = t;
      }
   }

   /**
    * Resolves JoinDirectiveFactory once, caching it in targetClass, then stores a trace logger for
    * that class in the factory's field; a ClassNotFoundException is turned into
    * NoClassDefFoundError.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC() {
      Class c = targetClass;
      if (c == null) {
         try {
            c = Class.forName("com.ibm.itim.dataservices.model.policy.JoinDirectiveFactory");
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }
         
         targetClass = c;
      }
      
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC(JLogUtil.getTraceLogger(c));
   }
   
   /**
    * Returns null until the init method has run.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC() {
      return JoinDirectiveFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$__TRC;
   }
   
   /**
    * The only writer of the factory's logger field in the shown code, used by the init method.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC(PDLogger logger) {
      JoinDirectiveFactory.ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$__TRC = logger;
   }
   
   /**
    * Rereads the logger level at every traced entry, so a change in trace level takes effect at
    * the next call; a null logger here fails with NullPointerException, which is why the init
    * method must run first.
    */
   public void ajc$before$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
               // Arguments are taken from the join point and logged only when the level check
               // passed.
               Signature signature = thisJoinPoint.getSignature();
               ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
                     .entry(Level.DEBUG_MAX, 
                                 signature.getDeclaringType().getName(), 
                                 signature.getName(), 
                                 thisJoinPoint.getArgs());
         }
   }
   
   /**
    * Logs the exit with the returned object; it does not consult isLoggable itself, since callers
    * check an ajc$if method before calling it.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$2$c29bdfb4(Object _o,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _o);
   }   
   
   /**
    * Same as the object variant for a boolean result; the overloads that follow do the same for
    * char, double, float, long, int, short and byte, each passing the value with its own type.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$3$8e3a0ceb(boolean _boolean,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _boolean);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$4$d4b5197d(char _char,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _char);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$5$72ba8b62(double _double,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _double);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$6$541d1137(float _float,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _float);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$7$7da11117(long _long,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _long);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$8$17eb3104(int _int,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _int);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$9$f5841317(short _short,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _short);
   }   
   
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$10$e3c940b(byte _byte,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), _byte);
   }   
   
   /**
    * Exit trace for a method with no return value, so no result is passed to the logger.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature signature = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit$com_ibm_itim_dataservices_model_policy_JoinDirectiveFactory$__TRC()
            .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
   }
      
   /**
    * Returns the flag from the most recent entry call; JoinDirectiveFactory uses this one to gate
    * the exit calls of both its methods.
    */
   public static final boolean ajc$if_760() {
      return isLoggable;
   }

   /**
    * Returns the same shared flag as ajc$if_760, as do the other ajc$if methods below.
    */
   public static final boolean ajc$if_761() {
      return isLoggable;
   }

   public static final boolean ajc$if_762() {
      return isLoggable;
   }

   public static final boolean ajc$if_763() {
      return isLoggable;
   }

   public static final boolean ajc$if_764() {
      return isLoggable;
   }

   public static final boolean ajc$if_765() {
      return isLoggable;
   }

   public static final boolean ajc$if_766() {
      return isLoggable;
   }

   public static final boolean ajc$if_767() {
      return isLoggable;
   }

   public static final boolean ajc$if_768() {
      return isLoggable;
   }

   public static final boolean ajc$if_769() {
      return isLoggable;
   }

   /**
    * Throws NoAspectBoundException carrying initFailureCause when the instance could not be
    * created, so a traced method fails at its first trace call rather than running untraced.
    */
   public static JoinDirectiveFactoryEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException("com_ibm_itim_dataservices_model_policy_JoinDirectiveFactoryEntryExit", initFailureCause);
      }
      return ajc$perSingletonInstance;
   }
   
   /**
    * Lets callers test for the instance without the exception aspectOf would throw.
    */
   public static boolean hasAspect() {
      return ajc$perSingletonInstance != null;
   }
   
   /**
    * Called only from the static initializer, which catches and records anything it throws.
    */
   private static void postClinit() {
      ajc$perSingletonInstance = new JoinDirectiveFactoryEntryExit();
   }
   
    /**
     * Cached JoinDirectiveFactory class; null until the init method first resolves it.
     */
    static Class targetClass;
    
    /**
     * Set once by postClinit; remains null if that call failed, which aspectOf and hasAspect both
     * test.
     */
    public static JoinDirectiveFactoryEntryExit ajc$perSingletonInstance;
}
