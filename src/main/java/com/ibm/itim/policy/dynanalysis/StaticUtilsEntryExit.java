/*
 * Traces method entry and exit at Level.DEBUG_MAX through a PDLogger stored in a public static
 * field of StaticUtils. The static initializer creates one shared instance, and any failure in
 * that step is kept for aspectOf to report. The before method asks the logger whether DEBUG_MAX is
 * enabled, stores the answer in the shared isLoggable flag, and logs the declaring type, method
 * name and arguments. The afterReturning methods log the exit, one per return kind: object, each
 * primitive, or no value. The logger field must be set through the init method before any of these
 * run, since they call it without a null check.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class StaticUtilsEntryExit {
    /**
     * Shared by all threads and calls; false until a before call stores the logger's answer, then
     * read by every ajc$if_ method.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer caught, so class loading still succeeds and aspectOf
     * can give it as the cause.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null if postClinit threw during static initialization; aspectOf and hasAspect both
     * test it.
     */
    public static StaticUtilsEntryExit ajc$perSingletonInstance;
    /**
     * Cache of the StaticUtils Class; null until the first init call loads it by name.
     */
    static Class staticUtilsClass;
    static {
        // Catching Throwable rather than Exception keeps an Error here from failing the class's
        // own initialization.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable ex) {
            initFailureCause = ex;
        }
    }
    
    /**
     * Looks up the StaticUtils class, asks JLogUtil for that class's trace logger and stores it
     * through the set dispatcher; the entry and exit methods depend on this having run first.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC() {

        Class utilsClass = staticUtilsClass;

        // Loads the class by name only on the first call; later calls reuse the cached Class.
        if (utilsClass == null)
        {
            try {
                utilsClass = Class.forName("com.ibm.itim.policy.dynanalysis.StaticUtils");
            }
            catch (ClassNotFoundException e) {
                // Turns the checked exception into an Error so the method needs no throws clause;
                // only the message is carried over, not the exception as cause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            staticUtilsClass = utilsClass;
        }

        StaticUtilsEntryExit
            .ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC(JLogUtil.getTraceLogger(utilsClass));
    }

    /**
     * Gets the value of the trace logger field of the StaticUtils
     * class
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC() {
        // Returns the field as it stands, which is null until the init method has stored a logger.
        return StaticUtils.ajc$interField$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$__TRC;
    }

    /**
     * Sets the value of the trace logger field of the StaticUtils
     * class
     * 
     * @param aTraceLogger
     *            the new value
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC(
        PDLogger aTraceLogger) {
        // Overwrites whatever logger was there; a null argument is stored as is.
        StaticUtils.ajc$interField$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$__TRC = aTraceLogger;
    }

    
        /**
         * Queries the logger on every call and caches the result in the shared flag; the signature
         * and getArgs are fetched only when it is true. For example, a logger below DEBUG_MAX
         * gives false, so nothing is logged and s stays null.
         */
        public void ajc$before$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
            Signature s = null;
           
            isLoggable = StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().isLoggable(Level.DEBUG_MAX);
                    
            if (isLoggable) {
                s = thisJoinPoint.getSignature();
                StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().entry(Level.DEBUG_MAX, s
                        .getDeclaringType().getName(), s.getName(), thisJoinPoint
                        .getArgs());
            }

           
        }
    
    
        /**
         * Unlike the entry method, this makes no loggability check and calls exit at DEBUG_MAX
         * every time, passing the returned object.
         */
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$2$c29bdfb4(Object result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
	
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
            
        }
        
        
        /**
         * The result keeps its primitive type, so Java picks the exit overload that best matches
         * boolean, boxing it if no primitive overload fits; the methods below do the same for
         * their types.
         */
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$3$8e3a0ceb(boolean result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
       

        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$4$d4b5197d(char result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
        
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$5$72ba8b62(double result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
        
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$6$541d1137(float result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
    
        /**
         * A long result follows the same path; no narrowing happens here, so the full 64-bit value
         * reaches exit.
         */
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$7$7da11117(long result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
        
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$8$17eb3104(int result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
        
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$9$f5841317(short result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
        
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$10$e3c940b(byte result, StaticPart thisJoinPointStaticPart) {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName(), result);
        }
       
        /**
         * For methods with no return value, exit is called without a result argument.
         */
        public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart) 
        {
            Signature s = thisJoinPointStaticPart.getSignature();
            StaticUtilsEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$com_ibm_itim_policy_dynanalysis_StaticUtils$__TRC().exit(Level.DEBUG_MAX, s.getDeclaringType()
                .getName(), s.getName());
        }
        
  
    
    /**
     * All ten ajc$if_ methods return the same shared flag without querying the logger, so each
     * reflects only what the last before call stored.
     */
    public static final boolean ajc$if_2540() {
        return isLoggable;
        
    }
    public static final boolean ajc$if_2541() {
        return isLoggable;

    }
    public static final boolean ajc$if_2542() {
        return isLoggable;

    }
    public static final boolean ajc$if_2543() {
        return isLoggable;

    }
    public static final boolean ajc$if_2544() {
        return isLoggable;

    }
    public static final boolean ajc$if_2545() {
        return isLoggable;

    }
    public static final boolean ajc$if_2546() {
        return isLoggable;

    }
    public static final boolean ajc$if_2547() {
        return isLoggable;

    }
    public static final boolean ajc$if_2548() {
        return isLoggable;

    }
    public static final boolean ajc$if_2549() {
        return isLoggable;

    }

    /**
     * Throws NoAspectBoundException with the stored initialization failure as its cause when no
     * instance was created; otherwise returns the one shared instance.
     */
    public static StaticUtilsEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException(
                    "com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    /**
     * True exactly when static initialization created the instance; unlike aspectOf, this never
     * throws.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs inside the static initializer's try block, so an exception here leaves the instance
     * null and is recorded in initFailureCause.
     */
    private static void postClinit() {
      ajc$perSingletonInstance = new StaticUtilsEntryExit();
    }
}
