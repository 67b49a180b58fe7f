package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Tracing aspect for ObjectProfileSearch. The before advice logs method entry with arguments at
 * DEBUG_MAX, and the after-returning advice logs the exit with the return value. One instance
 * exists per class load, held in ajc$perSingletonInstance.
 */
public class ObjectProfileSearchEntryExit {

   /**
    * Shared by every call and every thread, and holds the level check made by the most recent
    * before advice. The if() tests below return it, so exit logging is not rechecked against the
    * logger.
    */
   private static boolean isLoggable = false;

   /**
    * Set only when creating the singleton fails; aspectOf reports it as the cause.
    */
   private static Throwable initFailureCause;

   public static ObjectProfileSearchEntryExit ajc$perSingletonInstance;

   /**
    * Caches the ObjectProfileSearch class after the first lookup. It is not synchronized, so
    * concurrent first calls may each look it up, and each stores the same Class.
    */
   static Class targetClass;

   static {
      try {
         // Catching Throwable keeps a failure here from aborting class initialization. hasAspect
         // and aspectOf then report the aspect as unbound instead.
         ObjectProfileSearchEntryExit.postClinit();
      } catch (Throwable t) {
         ObjectProfileSearchEntryExit.initFailureCause = t;
      }
   }

   /**
    * Installs a trace logger bound to ObjectProfileSearch into the field the dispatch methods read
    * and write. A missing class is rethrown as NoClassDefFoundError, so this method declares no
    * checked exception.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC() {
      Class cls = targetClass;
      if (cls == null) {
         try {
            cls = Class
                  .forName("com.ibm.itim.dataservices.model.ObjectProfileSearch");
         } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
         }
         targetClass = cls;
      }
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC(JLogUtil.getTraceLogger(cls));
   }

   /**
    * The logger is a static field on ObjectProfileSearch, not on this aspect, and every handler
    * reaches it through here.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC() {
      return ObjectProfileSearch.ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC(PDLogger logger) {
      ObjectProfileSearch.ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$__TRC = logger;
   }

   /**
    * This method is invoked by AJC to create a before() event handler for each
    * method call within the scope of this aspect
    */
   public void ajc$before$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      // The after-returning if() tests return what this sets. Exit logging for a call therefore
      // follows this check, or that of any call made since.
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC().isLoggable(Level.DEBUG_MAX);
      if (isLoggable) {
         // The full JoinPoint is needed only for the arguments; the exit handlers use the static
         // part alone.
         Signature sig = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      // Runs only after an if() test returned true, so the level is not checked again here.
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$3$8e3a0ceb(boolean ret,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      // There is one handler per primitive return type, so the value is bound without boxing. The
      // bodies are otherwise identical, and a change to one belongs in all of them.
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$5$72ba8b62(double ret,
         JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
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
   public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      // Void methods have no value to report, so exit is called without one.
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit$com_ibm_itim_dataservices_model_ObjectProfileSearch$__TRC()
            .exit(
               Level.DEBUG_MAX,
               sig.getDeclaringType().getName(),
               sig.getName());
   }

   /**
    * Each ajc$if_ method is the if() test of one advice. While the flag is false, no exit is
    * logged.
    */
   public static final boolean ajc$if_1420() {
      return isLoggable;
   }

   public static final boolean ajc$if_1421() {
      return isLoggable;
   }

   public static final boolean ajc$if_1422() {
      return isLoggable;
   }

   public static final boolean ajc$if_1423() {
      return isLoggable;
   }

   public static final boolean ajc$if_1424() {
      return isLoggable;
   }

   public static final boolean ajc$if_1425() {
      return isLoggable;
   }

   public static final boolean ajc$if_1426() {
      return isLoggable;
   }

   public static final boolean ajc$if_1427() {
      return isLoggable;
   }

   public static final boolean ajc$if_1428() {
      return isLoggable;
   }

   public static final boolean ajc$if_1429() {
      return isLoggable;
   }

   /**
    * @return Returns the perSingletonInstance.
    */
   public static ObjectProfileSearchEntryExit aspectOf() {
      // A null instance means the static initializer failed to create the singleton; the saved
      // Throwable is passed on as the cause.
      if (ObjectProfileSearchEntryExit.ajc$perSingletonInstance == null) {
         throw new NoAspectBoundException(
               "com_ibm_itim_dataservices_model_ObjectProfileSearchEntryExit",
               ObjectProfileSearchEntryExit.initFailureCause);
      }
      return ObjectProfileSearchEntryExit.ajc$perSingletonInstance;
   }

   /**
    * Returns false in exactly the case where aspectOf throws.
    */
   public static boolean hasAspect() {
      return ObjectProfileSearchEntryExit.ajc$perSingletonInstance != null;
   }

  private static void postClinit() {
      // Called only from the static initializer, so the instance is created once per class load.
      ObjectProfileSearchEntryExit.ajc$perSingletonInstance = new ObjectProfileSearchEntryExit();
  }
}
