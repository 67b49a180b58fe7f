/*
 * Traces calls into AddMessage at DEBUG_MAX. Before each traced call, an entry method fetches the
 * trace logger kept in a static field of AddMessage, caches its loggable state in a shared static
 * flag, and logs the method's declaring type, name and arguments. One after-returning method per
 * return type (Object, each primitive, and void) logs the exit with the returned value. A single
 * instance is built during static initialization, and any failure there is kept for aspectOf to
 * report.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Tracing aspect that logs entry into and exit from the methods of AddMessage.
 */
public class AddMessageEntryExit {
   /**
    * Holds whatever was thrown while creating the singleton, so aspectOf can pass it to
    * NoAspectBoundException instead of losing it.
    */
   private static Throwable ajc$initFailureCause;
   static {
      try {
         // Creating the instance here makes it exist once the class is initialized; if this
         // throws, ajc$perSingletonInstance stays null and hasAspect returns false.
         ajc$postClinit();
      } catch (Throwable t) {
         ajc$initFailureCause = t;
      }
   }

   /**
    * Written on every entry and read by all ten if-methods; it is one static field shared by all
    * threads and all AddMessage methods, so it holds the result of the most recent entry check,
    * not necessarily the current call's.
    */
   private static boolean isLoggable = false;

   /**
    * Caches the AddMessage Class after its first lookup by name, so later initializations skip
    * Class.forName.
    */
   static Class addMessageClass;

   /**
    * Installs the trace logger for AddMessage into its static logger field; the advice methods
    * dereference that field without a null check, so this must run before any traced call.
    */
   public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC() {
		Class class1;
		if ((class1 = AddMessageEntryExit.addMessageClass) == null) {
         try {
            class1 = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.AddMessage");
         } catch (ClassNotFoundException classnotfoundexception) {
            // A missing AddMessage class is rethrown as an Error, so callers need not declare the
            // checked exception.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
         }
			AddMessageEntryExit.addMessageClass = class1;
      }
		ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC(JLogUtil.getTraceLogger(class1));
   }

   /**
    * Reads the logger straight from AddMessage's static field; every advice method gets its logger
    * through here.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC() {
      return AddMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$__TRC;
   }

   /**
    * Writes the logger into AddMessage's static field, replacing any logger already there.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC(PDLogger logger) {
      AddMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$__TRC = logger;
   }

   public AddMessageEntryExit() {
   }

   public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
      // The level is re-read on every entry, so a change to the trace level takes effect on the
      // next call.
      isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().isLoggable(Level.DEBUG_MAX);
      if ((isLoggable)) {
         Signature sig = thisJoinPoint.getSignature();
         // Arguments are only collected from the join point when the level is enabled, which
         // avoids building the argument array otherwise.
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
            thisJoinPoint.getArgs());
      }
   }

   /**
    * Exit for methods returning an object; unlike entry, it checks no level here and calls exit
    * unconditionally with the returned value.
    */
   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$2$c29bdfb4(Object ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   /**
    * Same as the Object variant but for a boolean result; the char, double, float, long, int,
    * short and byte variants below differ only in the parameter type.
    */
   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$3$8e3a0ceb(boolean ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$4$d4b5197d(char ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$5$72ba8b62(double ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$6$541d1137(float ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$7$7da11117(long ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$8$17eb3104(int ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$9$f5841317(short ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$10$e3c940b(byte ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), ret);
   }

   /**
    * Exit for void methods, so exit is called without a return value.
    */
   public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
      Signature sig = thisJoinPointStaticPart.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_AddMessage$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
   }

   /**
    * Returns the singleton; when construction failed, it throws NoAspectBoundException carrying
    * the saved cause, which is null if nothing was thrown.
    */
   public static AddMessageEntryExit aspectOf() {
      if ((ajc$perSingletonInstance == null)) {
         throw new NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit",
            ajc$initFailureCause);
      }
      return ajc$perSingletonInstance;
   }

   /**
    * True only when the singleton was created during static initialization.
    */
   public static boolean hasAspect() {
      if ((ajc$perSingletonInstance == null)) {
         return false;
      }
      return true;
   }

   private static void ajc$postClinit() {
      ajc$perSingletonInstance = new AddMessageEntryExit();
   }

   /**
    * Declared after the static block but without an initializer, so the assignment made in
    * ajc$postClinit is not overwritten later in class initialization.
    */
   public static AddMessageEntryExit ajc$perSingletonInstance;

   /**
    * Every if-method from here to the end returns the same shared flag, so each reflects only the
    * latest entry check, whichever method or thread made it.
    */
   public static final boolean ajc$if_2100() {
		return isLoggable;
   }

   public static final boolean ajc$if_2101() {
		return isLoggable;
   }

   public static final boolean ajc$if_2102() {
		return isLoggable;
   }

   public static final boolean ajc$if_2103() {
		return isLoggable;
   }

   public static final boolean ajc$if_2104() {
		return isLoggable;
   }

   public static final boolean ajc$if_2105() {
		return isLoggable;
   }

   public static final boolean ajc$if_2106() {
		return isLoggable;
   }

   public static final boolean ajc$if_2107() {
		return isLoggable;
   }

   public static final boolean ajc$if_2108() {
		return isLoggable;
   }

   public static final boolean ajc$if_2109() {
		return isLoggable;
   }

}
