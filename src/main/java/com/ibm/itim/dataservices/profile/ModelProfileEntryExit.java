/*
 * Traces entry into and normal return from ModelProfile methods at Level.DEBUG_MAX, using a
 * PDLogger kept in a static field on ModelProfile. The interFieldInit method resolves the
 * ModelProfile class, asks JLogUtil for its trace logger and stores it through the set dispatcher;
 * each advice method reads it back through the get dispatcher. The before advice asks the logger
 * on every call whether DEBUG_MAX is enabled, keeps the answer in the shared isLoggable flag and,
 * if it is enabled, logs the method's arguments. The numbered ajc$if methods return that flag, and
 * the after-returning methods, one per return type, log the declaring type, method name and
 * returned value. One instance is built in the static initializer and handed out by aspectOf.
 */
package com.ibm.itim.dataservices.profile;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class ModelProfileEntryExit
{
   /**
    * Caches the Class object for ModelProfile after the first successful lookup, so later init
    * calls skip Class.forName.
    */
   static Class profileClass;
   /**
    * Holds the result of the most recent DEBUG_MAX check made by the before advice and is read by
    * every ajc$if guard, so it is false until a traced entry has run. It is one static value
    * shared by all threads and all ModelProfile instances.
    */
   private static boolean isLoggable = false;
   
   /**
    * Creates the trace logger for ModelProfile, resolving the class on first use.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC()
   {
      // Copies the cache into a local so the null test and the later use see the same value.
      Class c = profileClass;
      if (c == null) {
         try {
            // The class is looked up by name at run time, so an absent ModelProfile is detected
            // here and not when this class links.
            c = Class.forName("com.ibm.itim.dataservices.profile.ModelProfile");
         } catch (ClassNotFoundException e) {
            // Rethrows the checked ClassNotFoundException as an Error carrying only its message,
            // because this method declares no checked exceptions.
            throw new NoClassDefFoundError(e.getMessage());
         }
         // Stored only after a successful lookup, so a failed lookup leaves the cache null and the
         // next call tries again.
         profileClass = c;
      }
      // The logger is fetched per class, keyed by ModelProfile, and written into the field on
      // ModelProfile that every advice method reads.
      ModelProfileEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC(JLogUtil.getTraceLogger(c));
   }
   
   /**
    * Gets the trace logger.
    */
   public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC() {
      // The field is static on ModelProfile, so all ModelProfile instances and all advice calls
      // share one logger.
      return ModelProfile.ajc$interField$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$__TRC;
   }
    
   /**
    * Sets the trace logger.
    */
   public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC(final PDLogger logger) {
      // Replaces the logger for every later advice call; the advice calls methods on it without a
      // null check, so a null here makes the next traced call throw.
      ModelProfile.ajc$interField$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$__TRC = logger;
   }
    
    /**
     * Takes the full JoinPoint, not just its static part, because only the dynamic join point
     * carries the call's argument values.
     */
    public void ajc$before$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) 
    {
        // Asks the logger on every entry rather than once, so a level change at run time takes
        // effect on the next traced call; the answer is also left in isLoggable for the guards.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().isLoggable(Level.DEBUG_MAX);
        
        // With DEBUG_MAX off nothing is logged and neither the signature nor the argument array is
        // fetched.
        if(isLoggable)
        {
            // The declaring type name and method name come from this signature, and getArgs
            // supplies the argument values in declaration order.
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().entry(Level.DEBUG_MAX, 
                       signature.getDeclaringType().getName(), 
                       signature.getName(),
                       thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Exit trace for reference return values; only the static part is needed because the signature
     * alone names the method, and the level is not tested here. retVal is null when the traced
     * method returned null.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$2$c29bdfb4(Object retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }
    
    /**
     * Exit trace for a boolean result; from here to the byte variant each primitive return type
     * has its own method, which passes the primitive value to exit as it is.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$3$8e3a0ceb(boolean retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$4$d4b5197d(char retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$5$72ba8b62(double retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$6$541d1137(float retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$7$7da11117(long retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$8$17eb3104(int retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$9$f5841317(short retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$10$e3c940b(byte retVal, final JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                   signature.getDeclaringType().getName(), 
                   signature.getName(),
                   retVal);
    }

    /**
     * Exit trace for methods that return no value: the exit overload without a value logs only the
     * type and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) 
    {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_profile_ModelProfileEntryExit$com_ibm_itim_dataservices_profile_ModelProfile$__TRC().exit(Level.DEBUG_MAX, 
                    signature.getDeclaringType().getName(), 
                    signature.getName());
    }
    
    // Guards for the if() pointcuts: true while DEBUG_MAX tracing is enabled.
    public final static boolean ajc$if_1460()
    {
       // Returns the flag as last stored by the before advice, not a fresh level query.
       return isLoggable;
    }
    
    public final static boolean ajc$if_1461()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1462()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1463()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1464()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1465()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1466()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1467()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1468()
    {
       return isLoggable;
    }
    
    public final static boolean ajc$if_1469()
    {
       return isLoggable;
    }

    /**
     * Keeps whatever the static initializer caught while creating the instance; it stays null when
     * creation succeeded and becomes the cause in NoAspectBoundException.
     */
    private static Throwable ajc$initFailureCause;
    /**
     * Set by ajc$postClinit; aspectOf and hasAspect both decide by testing it for null.
     */
    public static ModelProfileEntryExit ajc$perSingletonInstance;
    public static ModelProfileEntryExit aspectOf() {
	// A null instance means creation failed, so aspectOf throws NoAspectBoundException naming this
	// aspect and carrying the recorded failure cause.
	if(ajc$perSingletonInstance == null) {
		throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_profile_ModelProfileEntryExit",ajc$initFailureCause);
	}
	return ajc$perSingletonInstance;
    }

    /**
     * Lets a caller test for the instance without the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
	return ajc$perSingletonInstance != null;
    }

    /**
     * Called only from the static initializer, after isLoggable has been reset.
     */
    private static void ajc$postClinit() {
	ajc$perSingletonInstance = new ModelProfileEntryExit();
    }

    static {
	// Any Throwable from building the instance is caught, so loading this class still succeeds and
	// the failure shows up later through aspectOf.
	try {
       // Starts the flag false before the instance exists, so every guard answers false until the
       // before advice has run.
       isLoggable = false;
       ajc$postClinit();
	} catch(java.lang.Throwable ex) {
		ajc$initFailureCause = ex;
	}
    }

    
}
