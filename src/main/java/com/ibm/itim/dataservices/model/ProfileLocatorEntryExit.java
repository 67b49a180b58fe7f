package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Tracing aspect for ProfileLocator. Entry is logged with arguments and exit with the return
 * value, both at DEBUG_MAX, through a single instance held in ajc$perSingletonInstance.
 */
public class ProfileLocatorEntryExit {

   /**
    * Static and shared across threads, this holds the result of the latest entry check. The if()
    * tests return it, so whether an exit is logged depends on that check, not on the level at exit
    * time.
    */
   private static boolean isLoggable = false;

   /**
    * Non-null only if the static initializer failed; it becomes the cause in aspectOf.
    */
   private static Throwable initFailureCause;

   public static ProfileLocatorEntryExit ajc$perSingletonInstance;

   /**
    * Caches the ProfileLocator class once found. Racing first calls may both look it up, and each
    * stores the same Class.
    */
   static Class targetClass;

   static {
      try {
         // Any Throwable is kept rather than propagated, so class initialization still completes
         // and the aspect shows as unbound.
         ProfileLocatorEntryExit.postClinit();
      } catch (Throwable t) {
         ProfileLocatorEntryExit.initFailureCause = t;
      }
   }

   /**
    * Binds a trace logger for ProfileLocator into the field on that class. ClassNotFoundException
    * becomes NoClassDefFoundError, so callers face no checked exception.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC() {
      Class cls = targetClass;
      if (cls == null) {
         try {
            cls = Class.forName("com.ibm.itim.dataservices.model.ProfileLocator");
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }
         targetClass = cls;
      }
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC(JLogUtil.getTraceLogger(cls));
   }

   /**
    * The logger is stored on ProfileLocator itself; all handlers read it through this accessor.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC() {
      return ProfileLocator.ajc$interField$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC(PDLogger logger) {
      ProfileLocator.ajc$interField$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$__TRC = logger;
   }

   /**
    * This method is invoked by AJC to create a before() event handler for each
    * method call within the scope of this aspect
    */
   public void ajc$before$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      // The after-returning if() tests return this value, so a later exit is logged only if this
      // check, or a check from a call made since, passed.
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         // Arguments are only available from the full JoinPoint; exit handlers take the cheaper
         // static part.
         Signature sig = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
               .entry(
                  Level.DEBUG_MAX,
                  sig.getDeclaringType().getName(),
                  sig.getName(),
                  thisJoinPoint.getArgs());
      }      
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the object being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      // Reached only when an if() test returned true, so the level is not rechecked.
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the boolean being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$3$8e3a0ceb(boolean ret,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      // One handler exists per primitive return type so the value binds without boxing. Keep all
      // the bodies alike when changing one.
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the char being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the double being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$5$72ba8b62(double ret,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the float being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the long being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the int being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the short being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call with a return value within the scope of this aspect
    * 
    * @param ret -
    *           the byte being returned
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName(),
               ret);
   }

   /**
    * This method is invoked by AJC to create an after returning event handler
    * for each method call without a return value within the scope of this
    * aspect
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      // Void methods are logged with no value.
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ProfileLocatorEntryExit$com_ibm_itim_dataservices_model_ProfileLocator$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName());
   }

   /**
    * Each ajc$if_ method guards one advice with the flag last set on entry; false suppresses exit
    * logging.
    */
   public static final boolean ajc$if_1440() {
      return isLoggable;
   }

   public static final boolean ajc$if_1441() {
      return isLoggable;
   }

   public static final boolean ajc$if_1442() {
      return isLoggable;
   }

   public static final boolean ajc$if_1443() {
      return isLoggable;
   }

   public static final boolean ajc$if_1444() {
      return isLoggable;
   }

   public static final boolean ajc$if_1445() {
      return isLoggable;
   }

   public static final boolean ajc$if_1446() {
      return isLoggable;
   }

   public static final boolean ajc$if_1447() {
      return isLoggable;
   }

   public static final boolean ajc$if_1448() {
      return isLoggable;
   }

   public static final boolean ajc$if_1449() {
      return isLoggable;
   }

   /**
    * @return Returns the perSingletonInstance.
    */
   public static ProfileLocatorEntryExit aspectOf() {
      // A null instance means singleton creation failed during class initialization, and the
      // stored Throwable is attached as the cause.
      if (ProfileLocatorEntryExit.ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException(
               "com_ibm_itim_dataservices_model_ProfileLocatorEntryExit",
               ProfileLocatorEntryExit.initFailureCause);
      }
      return ProfileLocatorEntryExit.ajc$perSingletonInstance;
   }

   public static boolean hasAspect() {
      // False exactly when aspectOf would throw.
      return ProfileLocatorEntryExit.ajc$perSingletonInstance != null;
   }

  private static void postClinit() {
      // Called only from the static initializer, so it runs once per class load.
      ProfileLocatorEntryExit.ajc$perSingletonInstance = new ProfileLocatorEntryExit();
  }

}
