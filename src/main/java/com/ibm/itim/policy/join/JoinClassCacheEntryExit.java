/*
 * Traces method entry and exit at DEBUG_MAX through a trace logger kept in a static field of
 * JoinClassCache, using a single shared instance of this class. The static block creates that
 * instance when the class loads, and aspectOf hands it out or, if creation failed, throws with the
 * stored cause. The entry advice asks the logger whether DEBUG_MAX is enabled and stores the
 * answer in isLoggableCache. The if() tests then return that answer without asking the logger
 * again. A set of after-returning advices logs the exit: one for an Object result, one for each of
 * the eight primitive types, and one that passes no result.
 */
package com.ibm.itim.policy.join;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class JoinClassCacheEntryExit
{

   /*
    * Aspect Implementation for static field(s)
    */

   /**
    * Field to cache boolean returned by isLoggable( level ) calls.
    */
   private static boolean isLoggableCache;

   /**
    * Field to cache initialization and instantiation failures.
    */
   private static Throwable initFailureCause;
   
   /**
    * Cached class object of JoinClassCache.
    */
   static Class joinClassCacheClass;

   /**
    * Runs when the class loads. It catches any Throwable, so a failure leaves
    * ajc$perSingletonInstance null and records the cause rather than failing class loading.
    */
   static
   {
      try
      { // initialize Aspect (static + dynamic data)
         isLoggableCache = false;
         postClinit();
      }
      catch ( Throwable initFailureCause )
      {
         // The catch parameter shadows the static field, which is why the class name qualifies the
         // left-hand side.
         JoinClassCacheEntryExit.initFailureCause = initFailureCause;
      }
   }

   /**
    * Initialize the Trace Logger Reference 
    */
   public static void ajc$interFieldInit$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC()
   {
      // Reuses the cached Class when present; otherwise JoinClassCache is resolved by name and the
      // result is stored for later calls.
      Class javaLangClass = joinClassCacheClass;

      if ( javaLangClass == null )
      { // lookup java.lang.Class
         try
         {
            joinClassCacheClass = javaLangClass = Class.forName( "com.ibm.itim.policy.join.JoinClassCache" );
         }
         catch ( ClassNotFoundException cnfe )
         {
            // Turns the checked ClassNotFoundException into an Error, so it propagates out of this
            // method without a throws clause.
            throw new NoClassDefFoundError( cnfe.getMessage() );
         }
      }

      // Initialize trace logger reference
      ajc$interFieldSetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC( JLogUtil.getTraceLogger( javaLangClass ) );
   }

   /**
    * Access the Trace Logger Reference
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC()
   {
      // Returns whatever the init method last stored. Every advice below dereferences this value,
      // so the logger must be set before any of them runs.
      return JoinClassCache.ajc$interField$com_ibm_itim_policy_join_JoinClassCacheEntryExit$__TRC;
   }

   /**
    * sets the Trace Logger Reference
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC( PDLogger referenceToTraceLogger )
   {
      // Writes straight into the static field on JoinClassCache, so a single logger reference
      // serves every caller.
      JoinClassCache.ajc$interField$com_ibm_itim_policy_join_JoinClassCacheEntryExit$__TRC = referenceToTraceLogger;
   }

   /*
    * Aspect implementation for entry & exit DEBUG_MAX trace logging
    */

   @SuppressWarnings("boxing")
   public void ajc$before$com_ibm_itim_policy_join_JoinClassCacheEntryExit$1$cd102c33(final JoinPoint joinPoint)
   {
      // The assignment inside the condition both gates this entry log and saves the answer for the
      // if() tests, so the level is checked once per entry. For example, with DEBUG_MAX off,
      // isLoggableCache becomes false and nothing is logged.
      if ( isLoggableCache = ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().isLoggable( Level.DEBUG_MAX ) )
      {
         final Signature signature = joinPoint.getSignature();

         // Logs the declaring type's name, the method name and the arguments of the call being
         // entered.
         ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().entry( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs() );
      }
   }

   /**
    * Logs exit with the returned object. It takes only the static part of the join point because
    * the declaring type and method name are all it needs.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$2$c29bdfb4(final Object returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   /**
    * This variant and the primitive variants that follow repeat the same body, differing only in
    * the type of result handed to exit.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$3$8e3a0ceb(final boolean returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$4$d4b5197d(final char returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$5$72ba8b62(final double returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$6$541d1137(final float returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$7$7da11117(final long returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$8$17eb3104(final int returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$9$f5841317(final short returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$10$e3c940b(final byte returnResult,

   final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnResult );
   }

   /**
    * Takes no result and calls the exit overload that has no result argument.
    */
   public void ajc$afterReturning$com_ibm_itim_policy_join_JoinClassCacheEntryExit$11$96b80ff(final JoinPoint.StaticPart joinPointStaticPart)
   {
      final Signature signature = joinPointStaticPart.getSignature();

      ajc$interFieldGetDispatch$com_ibm_itim_policy_join_JoinClassCacheEntryExit$com_ibm_itim_policy_join_JoinClassCache$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName() );
   }

   /*
    * if() pointcut tests: return the cached isLoggable result
    */

   public static final boolean ajc$if_2380()
   {
      // Returns the flag the entry advice last stored, so no logger call is made here. All ten
      // if() test bodies are identical.
      return isLoggableCache;
   }

   public static final boolean ajc$if_2381()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2382()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2383()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2384()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2385()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2386()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2387()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2388()
   {
      return isLoggableCache;
   }

   public static final boolean ajc$if_2389()
   {
      return isLoggableCache;
   }

   /*
    * Aspect definition
    */

   public static JoinClassCacheEntryExit aspectOf()
   {
      // Null only when the static block failed. The stored cause is attached so that the original
      // failure shows in the exception.
      if ( ajc$perSingletonInstance == null )
      {
         throw new NoAspectBoundException( "com_ibm_itim_policy_join_JoinClassCacheEntryExit", initFailureCause );
      }

      return ajc$perSingletonInstance;
   }

   public static boolean hasAspect()
   {
      // Reports whether the static block created the instance, without throwing the way aspectOf
      // does.
      return (ajc$perSingletonInstance != null);
   }

   /*
    * creates the singleton aspect instance
    */

   private static void postClinit()
   {
      // Called only from the static block, inside its try, so a failure here is caught and
      // recorded in initFailureCause.
      ajc$perSingletonInstance = new com.ibm.itim.policy.join.JoinClassCacheEntryExit();
   }

   /**
    * Has no initializer, so the value set by the static block above is kept when static
    * initialization reaches this declaration. Adding "= null" here would reset it after the block
    * runs.
    */
   public static JoinClassCacheEntryExit ajc$perSingletonInstance;
}
