/*
 * Traces entry into and normal return from methods at Level.DEBUG_MAX using AspectJ join points,
 * writing through a PDLogger that is stored in a static field of AllPeopleIterator and reached
 * only through the get and set dispatch methods. The entry method stores that logger's DEBUG_MAX
 * loggability in the static isLoggable flag and then logs the declaring type, method name and
 * arguments. Each exit method logs a return value of one type, and one logs a return with no
 * value. The ajc$if methods all report the flag from the latest entry call. One instance is
 * created during static initialisation, and aspectOf hands it out.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AllPeopleIteratorEntryExit {




    /**
     * Recomputes isLoggable on every call, so the shared flag follows the logger's current level.
     * The arguments array is only fetched when DEBUG_MAX is enabled.
     */
    public void ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // isLoggable is static, so one entry call sets the flag that every caller of the ajc$if
        // methods then reads.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }




    /**
     * Only the static part of the join point is taken, so just the signature is available here.
     * retVal goes to exit unchanged, and no loggability check is made in this method.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$2$c29bdfb4(Object retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    /**
     * The same as the Object variant but typed boolean. Each primitive return type from boolean
     * through byte has its own method, so the value reaches exit without a cast to Object here.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$3$8e3a0ceb(boolean retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$4$d4b5197d(char retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$5$72ba8b62(double retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$6$541d1137(float retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$7$7da11117(long retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$8$17eb3104(int retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$9$f5841317(short retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    /**
     * The byte variant completes the primitive set. A change to the exit format must be repeated
     * in all ten exit methods.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$10$e3c940b(byte retVal, JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }




    /**
     * Used for returns with no value: exit is called without a value argument.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
        Signature signature = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }





    /**
     * Starts false and is set false again in the static block. Until the first entry call, every
     * ajc$if method therefore returns false.
     */
    private static boolean isLoggable = false;



    public AllPeopleIteratorEntryExit() {
    }

    /**
     * The ten methods ajc$if_2790 to ajc$if_2799 have identical bodies and all read the one shared
     * flag.
     */
    public static final boolean ajc$if_2790() {
        return isLoggable;
    }

    public static final boolean ajc$if_2791() {
        return isLoggable;
    }

    public static final boolean ajc$if_2792() {
        return isLoggable;
    }

    public static final boolean ajc$if_2793() {
        return isLoggable;
    }

    public static final boolean ajc$if_2794() {
        return isLoggable;
    }

    public static final boolean ajc$if_2795() {
        return isLoggable;
    }

    public static final boolean ajc$if_2796() {
        return isLoggable;
    }

    public static final boolean ajc$if_2797() {
        return isLoggable;
    }

    public static final boolean ajc$if_2798() {
        return isLoggable;
    }

    public static final boolean ajc$if_2799() {
        return isLoggable;
    }

    /**
     * Stays null unless the static block catches a Throwable, which aspectOf then reports as the
     * cause.
     */
    private static Throwable initFailureCause = null;

    /**
     * Throws NoAspectBoundException instead of returning null when no instance exists, naming the
     * aspect and attaching initFailureCause.
     */
    public static AllPeopleIteratorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit", initFailureCause);
        return ajc$perSingletonInstance;
    }

    /**
     * Unlike aspectOf, this never throws, so it can test for the instance before aspectOf is
     * called.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }

    /**
     * Set once by postClinit. It is public and not final, so assigning null later makes aspectOf
     * throw.
     */
    public static AllPeopleIteratorEntryExit ajc$perSingletonInstance = null;

    /**
     * Reads the logger straight from AllPeopleIterator's static field, so each use sees whatever
     * the last set dispatch stored.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC() {
        return AllPeopleIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC(PDLogger v) {
        AllPeopleIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$__TRC = v;
    }

    /**
     * Caches the Class found by name so that repeated logger initialisation does only one lookup.
     */
    static Class flashCompoundAspect_AllPeopleIteratorEntryExit_class = null;

    // create the singleton; a failure is kept and reported by aspectOf()
    static {
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable tt) {
            // Catching Throwable lets class loading finish even if instance creation fails. The
            // error surfaces later, from aspectOf.
            initFailureCause = tt;
        }
    }

    /**
     * Resolves AllPeopleIterator by name on first use, caches the Class, and stores a new trace
     * logger for it through the set dispatch. Calling it again replaces the logger, but the cached
     * class is reused.
     */
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC() {
        Class initializingClass = flashCompoundAspect_AllPeopleIteratorEntryExit_class;
        if (initializingClass == null) {
            try {
                initializingClass = Class.forName("com.ibm.itim.policy.dynanalysis.AllPeopleIterator");
            } catch (ClassNotFoundException e) {
                // A ClassNotFoundException is rethrown as NoClassDefFoundError with the same
                // message, so callers see an Error rather than a checked exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            flashCompoundAspect_AllPeopleIteratorEntryExit_class = initializingClass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC(JLogUtil.getTraceLogger(initializingClass));
    }

    /**
     * Called from the static block, so the singleton exists as soon as class initialisation
     * succeeds.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new AllPeopleIteratorEntryExit();
    }
}
