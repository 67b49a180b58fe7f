/*
 * Traces method entry and exit at DEBUG_MAX for code woven with this AspectJ singleton aspect. It
 * logs through a PDLogger that it stores as a field on AttributeValueComparator. The before advice
 * asks that logger whether DEBUG_MAX is enabled and stores the answer in the static isLoggable
 * flag. If the flag is true, it logs the signature and the arguments. The afterReturning advice
 * variants, one per return type plus void, log the exit with the returned value. The ajc$if guards
 * return that same flag, so they share this state with the before advice.
 */
package com.ibm.itim.dataservices.ldap.filter.compare;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AttributeValueComparatorEntryExit {

    /**
     * Set by every run of the before advice and read by every ajc$if guard. Being static, it holds
     * one value for all callers and threads: whatever the most recent entry check found.
     */
    private static boolean isLoggable;

    /**
     * Kept only so that aspectOf can report why the singleton is missing.
     */
    private static Throwable initFailureCause;

    static {
        // Any Throwable from creating the singleton is caught and stored, so the class still
        // loads. Later calls to aspectOf then throw NoAspectBoundException with this cause.
        try {
        	// Starts false, so a guard evaluated before any entry check reports not loggable.
        	isLoggable = false;
            postClinit();
        } catch (Throwable ex) {
            initFailureCause = ex;
        }
    }
    
    /**
     * The single aspect instance, set by postClinit. It stays null only if that call failed.
     */
    public static AttributeValueComparatorEntryExit ajc$perSingletonInstance;

    /**
     * Caches the Class looked up below, so Class.forName runs at most once while the cache stays
     * set.
     */
    static Class comparatorClass;
    
    /**
     * Gives AttributeValueComparator's trace-logger field a logger obtained from JLogUtil for that
     * class. The class is resolved lazily and cached. A ClassNotFoundException is rethrown as
     * NoClassDefFoundError, so a failed lookup surfaces as a linkage error.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC () {
    	Class c = comparatorClass;
    	if (c == null) {
    		try {
    			c = Class.forName("com.ibm.itim.dataservices.ldap.filter.compare.AttributeValueComparator");
    		} catch (ClassNotFoundException e) {
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		comparatorClass = c;
    	}
    	ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC(JLogUtil.getTraceLogger(c));
    }
    
    /**
     * Reads the logger field that lives on AttributeValueComparator. All advice bodies fetch the
     * logger through this accessor, never through a copy of their own.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC () {
		return AttributeValueComparator.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$__TRC;
	}
    
    /**
     * Writes the logger field on AttributeValueComparator. The initializer above is the only
     * caller shown.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC (PDLogger logger) {
		AttributeValueComparator.ajc$interField$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$__TRC = logger;
	}
	
    /**
     * Queries the logger on every entry and overwrites isLoggable with the result. The arguments
     * are gathered only when DEBUG_MAX is enabled. This advice takes the full JoinPoint because
     * getArgs is not available from the static part.
     */
    public void ajc$before$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
    	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().isLoggable(Level.DEBUG_MAX);
    	if (isLoggable) {
    		Signature signature = thisJoinPoint.getSignature();
    		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
    			signature.getName(), thisJoinPoint.getArgs());
    	}
    }
    
    /**
     * Logs the exit of a method returning an object, with the declaring type name, the method name
     * and the returned value. It does not test isLoggable itself. Only the static part is used,
     * since the signature and the value are all it needs.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$2$c29bdfb4(Object returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX, 
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    /**
     * Same as the object variant, for a boolean result. The variants that follow differ only in
     * the returned type: char, double, float, long, int, short and byte.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$3$8e3a0ceb(boolean returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$4$d4b5197d(char returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$5$72ba8b62(double returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$6$541d1137(float returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX, 
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$7$7da11117(long returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(), 
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$8$17eb3104(int returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$9$f5841317(short returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$10$e3c940b(byte returnValue, StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
        		signature.getName(), returnValue);
    }

    /**
     * Variant for methods with no result, so exit is called with just the type and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit$com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparator$__TRC().exit(Level.DEBUG_MAX,
        		signature.getDeclaringType().getName(),
				signature.getName());
    }

    // Pointcut guards: trace exits only when the entry was loggable
    public static final boolean ajc$if_1590() {
    	// Returns the flag left by the latest entry check. For example, if that check found
    	// DEBUG_MAX disabled, this returns false. The nine guards below behave identically.
    	return isLoggable;
    }
    
    public static final boolean ajc$if_1591() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1592() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1593() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1594() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1595() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1596() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1597() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1598() {
    	return isLoggable;
    }

    public static final boolean ajc$if_1599() {
    	return isLoggable;
    }

    /**
     * Returns the singleton. If static initialization failed, it throws NoAspectBoundException
     * carrying the stored cause instead of returning null.
     */
    public static AttributeValueComparatorEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_ldap_filter_compare_AttributeValueComparatorEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * True exactly when the singleton was created, so callers can test for it without triggering
     * the exception in aspectOf.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }
    
    private static void postClinit() {

        // The only place the singleton is assigned. It runs once, from the static initializer.
        ajc$perSingletonInstance 	= new AttributeValueComparatorEntryExit();

    }

}
