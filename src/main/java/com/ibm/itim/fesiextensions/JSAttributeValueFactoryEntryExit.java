/*
 * Traces method entry and exit, at the most detailed debug level, for methods of
 * JSAttributeValueFactory, using a singleton AspectJ aspect. The trace logger is kept in a static
 * field on that class. The inter-field init method sets it through the set dispatch, and every
 * advice reads it back through the get dispatch. The before advice asks the logger whether
 * DEBUG_MAX is enabled, keeps the answer in the shared isLoggable flag, and logs the declaring
 * type, method name and arguments. The after-returning advices, one for each kind of result from
 * Object down to void, log the method name and returned value, gated by the if() tests that read
 * that flag.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class JSAttributeValueFactoryEntryExit {
   /**
    * The only instance, built in the static block; aspectOf() hands it out and hasAspect() reports
    * whether it exists. It stays null if construction threw.
    */
   public static JSAttributeValueFactoryEntryExit ajc$perSingletonInstance;
   /**
    * Result of the latest DEBUG_MAX check made by the before advice. It is static so the static
    * if() tests can read it, and it starts false, so exit tracing stays off until some entry check
    * has found the level enabled. One flag serves every traced call.
    */
   private static boolean isLoggable;
   /**
    * Keeps whatever the static block caught, so aspectOf() can report it as the cause instead of
    * losing it.
    */
   private static Throwable ajc$initFailureCause = null;

   /**
    * Cached Class object of the traced type, filled on first use by the inter-field init below.
    */
   static Class class$com$ibm$itim$fesiextensions$JSAttributeValueFactory;
   
   // Creates the singleton aspect; a failure is kept and reported by aspectOf().
   static {
      try {
         isLoggable = false;
         ajc$postClinit();
      } catch (Throwable e) {
         ajc$initFailureCause = e;
      }
   }
   
   /**
    * Installs the trace logger for the traced class. It resolves the Class by name once and caches
    * it, then stores JLogUtil.getTraceLogger of it through the set dispatch. A missing class is
    * rethrown as NoClassDefFoundError with the lookup message, so no checked exception escapes.
    */
   public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC() {
      Class theClass = class$com$ibm$itim$fesiextensions$JSAttributeValueFactory;
      if (theClass == null) {
         try {
            class$com$ibm$itim$fesiextensions$JSAttributeValueFactory = theClass = Class.forName("com.ibm.itim.fesiextensions.JSAttributeValueFactory");
         } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());               
         }
      }
      ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC(JLogUtil.getTraceLogger(theClass));
   }
   
   /**
    * Reads the logger from the static field on JSAttributeValueFactory. Every advice method goes
    * through here, so they rely on the init above having stored a logger there.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC() {
      return JSAttributeValueFactory.ajc$interField$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$__TRC;
   }

   /**
    * Writes the logger into that same static field. In this file it is called only from the init
    * above.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC(PDLogger logger) {
      JSAttributeValueFactory.ajc$interField$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$__TRC = logger;
   }

   public JSAttributeValueFactoryEntryExit() {
   }

   /**
    * Runs before each traced method. The level check is made here and cached in isLoggable, so the
    * exit side can decide without calling the logger. Arguments are taken from the full JoinPoint
    * because the static part carries no argument values.
    */
   public void ajc$before$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC()
            .isLoggable(Level.DEBUG_MAX);
      // When the level is off, neither the signature nor getArgs() is touched.
      if (isLoggable) {
         Signature sig = thisJoinPoint.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
      }
   }

   /**
    * Exit trace for object results: logs the declaring type name, method name and returned value
    * at DEBUG_MAX. The static part of the join point is enough because no arguments are logged on
    * exit.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$2$c29bdfb4(Object retval, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), retval);
   }
   
   /**
    * Exit traces for primitive results, from boolean down to byte. Each variant differs only in
    * the type of the returned value it receives and passes to exit().
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$3$8e3a0ceb(boolean ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$4$d4b5197d(char ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$5$72ba8b62(double ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$6$541d1137(float ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$7$7da11117(long ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$8$17eb3104(int ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$9$f5841317(short ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$10$e3c940b(byte ret_val, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret_val);
   }
   
   /**
    * Exit trace for methods with no result, so exit() gets no return value.
    */
   public void ajc$afterReturning$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit$com_ibm_itim_fesiextensions_JSAttributeValueFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
   }
   
   // Pointcut if() tests: exit tracing only when the entry was loggable.
   public static final boolean ajc$if_3220() {
      return isLoggable;
   }

   public static final boolean ajc$if_3221() {
      return isLoggable;
   }

   public static final boolean ajc$if_3222() {
      return isLoggable;
   }

   public static final boolean ajc$if_3223() {
      return isLoggable;
   }

   public static final boolean ajc$if_3224() {
      return isLoggable;
   }

   public static final boolean ajc$if_3225() {
      return isLoggable;
   }

   public static final boolean ajc$if_3226() {
      return isLoggable;
   }

   public static final boolean ajc$if_3227() {
      return isLoggable;
   }

   public static final boolean ajc$if_3228() {
      return isLoggable;
   }

   public static final boolean ajc$if_3229() {
      return isLoggable;
   }

   /**
    * Returns the singleton. If the static block failed, it throws NoAspectBoundException naming
    * the aspect, with the stored failure as its cause.
    */
   public static JSAttributeValueFactoryEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
         throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_fesiextensions_JSAttributeValueFactoryEntryExit", JSAttributeValueFactoryEntryExit.ajc$initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * Tells without throwing whether the singleton was built, that is, whether the static block's
    * construction succeeded.
    */
   public static boolean hasAspect() {
      if (ajc$perSingletonInstance != null) {
         return true;
      }
      return false;
   }

   /**
    * Called from the static block right after isLoggable is reset. The instance assigned here is
    * the one aspectOf() returns.
    */
   private static void ajc$postClinit() {
      ajc$perSingletonInstance = new JSAttributeValueFactoryEntryExit();
   }
}
