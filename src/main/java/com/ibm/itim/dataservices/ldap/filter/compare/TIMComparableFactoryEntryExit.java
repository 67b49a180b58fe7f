/*
 * Adds entry and exit tracing to TIMComparableFactory's methods, writing to a PDLogger that lives
 * in a static field on that class. The before method checks the logger at Level.DEBUG_MAX, stores
 * the answer in the shared static isLoggable flag, and logs entry only when it is true. The
 * ajc$if_ methods return that same flag. The ten afterReturning methods log the exit: one takes an
 * Object result, seven take each primitive type except char's neighbours shown here, and one takes
 * no result. One instance of this aspect is created in the static initializer and is handed out by
 * aspectOf.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class TIMComparableFactoryEntryExit
{

   /**
    * Starts false and is overwritten on every before call with the latest DEBUG_MAX check; it is
    * one value shared by all callers and threads.
    */
   private static boolean isLoggable;

   /**
    * Keeps whatever ajc$postClinit threw, so aspectOf can report it as the cause.
    */
   private static Throwable ajc$initFailureCause;

   /**
    * Set only by ajc$postClinit; it stays null if static initialization failed, and hasAspect and
    * aspectOf test it.
    */
   public static TIMComparableFactoryEntryExit ajc$perSingletonInstance;

   /**
    * Caches the TIMComparableFactory class after the first logger initialization, so the name
    * lookup happens once.
    */
   static Class ajc$comparableFactoryClass;

   static {
      // A failure here is recorded rather than thrown, so the class still loads and the error
      // surfaces later from aspectOf.
      try {
         isLoggable = false;
         TIMComparableFactoryEntryExit.ajc$postClinit();
      } catch (Throwable x) {
         ajc$initFailureCause = x;
      }
   }

   public TIMComparableFactoryEntryExit() {
      super();
   }

   public void ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$1$cd102c33( JoinPoint thisJoinPoint) { 
      // The level is read again on each call, so a change to the logger level applies from the
      // next call on; the entry record carries the declaring type name, the method name and the
      // argument array.
      isLoggable =  TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);  if(isLoggable) {  Signature sig = thisJoinPoint.getSignature();  TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.entry(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),thisJoinPoint.getArgs());} 
   }

   /**
    * Unlike the before method, the exit methods do not check isLoggable themselves and always call
    * exit on the logger.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$2$c29bdfb4( java.lang.Object returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   /**
    * This and the following variants differ only in the type of the return value passed to exit.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$3$8e3a0ceb( boolean returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$4$d4b5197d( char returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$5$72ba8b62( double returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$6$541d1137( float returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$7$7da11117( long returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$8$17eb3104( int returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$9$f5841317( short returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$10$e3c940b( byte returnValue,JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName(),returnValue); 
   }

   /**
    * Handles methods with no return value, so exit is called without a result argument.
    */
   public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$11$96b80ff( JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature sig = thisJoinPointStaticPart.getSignature();
TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC.exit(Level.DEBUG_MAX,sig.getDeclaringType().getName(),sig.getName()); 
   }

   /**
    * All ten ajc$if_ methods return the same flag, so each one reflects only the most recent
    * before call.
    */
   public static final boolean ajc$if_1600() { return isLoggable; }

   public static final boolean ajc$if_1601() { return isLoggable; }

   public static final boolean ajc$if_1602() { return isLoggable; }

   public static final boolean ajc$if_1603() { return isLoggable; }

   public static final boolean ajc$if_1604() { return isLoggable; }

   public static final boolean ajc$if_1605() { return isLoggable; }

   public static final boolean ajc$if_1606() { return isLoggable; }

   public static final boolean ajc$if_1607() { return isLoggable; }

   public static final boolean ajc$if_1608() { return isLoggable; }

   public static final boolean ajc$if_1609() { return isLoggable; }

   public static TIMComparableFactoryEntryExit aspectOf() {
    // Without an instance, it throws NoAspectBoundException with the stored initialization failure
    // as its cause; that cause is null if none was recorded.
    if (ajc$perSingletonInstance == null) {
        throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit",ajc$initFailureCause);
    }
    return ajc$perSingletonInstance;
}

   public static boolean hasAspect() {
    return ajc$perSingletonInstance != null;
}

   public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactory$__TRC() {
      // On the first call the cache is null and the class is loaded by name; on later calls the
      // cached Class is reused.
      Class clz = ajc$comparableFactoryClass;
      if (clz == null) {
         try {
            clz = Class.forName("com.ibm.itim.dataservices.ldap.filter.compare.TIMComparableFactory");
         } catch (ClassNotFoundException nf) {   
	    // A missing class is reported as NoClassDefFoundError with the same message, so callers
	    // get an unchecked error.
	    throw new NoClassDefFoundError(nf.getMessage());
         }
         ajc$comparableFactoryClass = clz;
      }
      // Gets a trace logger for TIMComparableFactory and stores it through the set dispatch, which
      // the before and exit methods then read.
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactory$__TRC(JLogUtil.getTraceLogger (clz));
   }

   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactory$__TRC() {
       // Reads the logger field that is held on TIMComparableFactory rather than on this class.
       return TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC;
   }

   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactory$__TRC(PDLogger aValue) {
       // Replaces the shared logger; every later entry and exit call uses the new value.
       TIMComparableFactory.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_TIMComparableFactoryEntryExit$__TRC = aValue;
   }

   private static void ajc$postClinit() {
      // Runs from the static initializer, so the singleton exists once class initialization has
      // succeeded.
      ajc$perSingletonInstance = new TIMComparableFactoryEntryExit();
   }

}
