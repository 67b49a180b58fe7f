/*
 * Writes method entry and exit trace records for FilterSubStatements at DEBUG_MAX level through a
 * PDLogger kept in a static field on FilterSubStatements. The init method resolves and caches the
 * FilterSubStatements class, asks JLogUtil for its trace logger and stores it through the set
 * dispatcher; the get dispatcher reads it back for every trace call. The before advice refreshes a
 * shared static isLoggable flag and, when it is true, logs the entry with its arguments, while the
 * ajc$if_ methods return that same flag. One instance is built in the static initializer and
 * handed out by aspectOf.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

// Entry/exit trace advice for FilterSubStatements; the ajc$ members are linked by name from woven code.
public class FilterSubStatementsEntryExit { 
/**
 * Shared by every thread and every traced call, this holds only the result of the latest level
 * check made in the before advice; it is false until that advice first runs.
 */
private static boolean isLoggable ; 
/**
 * Caches the looked-up FilterSubStatements class; it stays null until the init method first runs.
 */
static Class filterSubStatementsClass;

/**
 * Must run before either advice, since both read the logger through the get dispatcher and would
 * call methods on a null logger otherwise.
 */
public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC() {
Class c = filterSubStatementsClass; 
// Skips the reflective lookup once the class is cached; the check is not synchronized, so two
// threads can both do the lookup and store the same result.
if (c == null) { 
try { 
c = Class.forName("com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements"); //$NON-NLS-1$
} catch (ClassNotFoundException e) { 
// Turns the checked exception into an Error, so callers need no throws clause and the
// class-not-found message is kept.
throw new NoClassDefFoundError(e.getMessage()); 
} 
filterSubStatementsClass = c; 
} 
// Stores the logger through the set dispatcher, so every later get dispatch returns this logger.
ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC(JLogUtil.getTraceLogger(c)); 
} 
public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC() {
return FilterSubStatements.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$__TRC; 
} 
public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC(PDLogger value) { 
FilterSubStatements.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$__TRC = value; 
} 
/**
 * Checks the level once per call and writes the result to the shared flag before logging anything,
 * so a disabled level costs only that one check.
 */
public void ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().isLoggable( Level.DEBUG_MAX); 
	if (isLoggable) { 
		Signature signature = thisJoinPoint.getSignature(); 
		// Logs the declaring type's name, the method name and the full argument array taken from
		// the join point.
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),thisJoinPoint.getArgs());
	} 
} 
/**
 * Logs the returned object as the exit value; this advice and the overloads after it do not check
 * isLoggable themselves.
 */
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$2$c29bdfb4(Object ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
/**
 * Each primitive return type has its own overload so the result reaches exit as its own type;
 * boolean, char, double, float, long, int, short and byte all follow the same pattern.
 */
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$3$8e3a0ceb(boolean ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$4$d4b5197d(char ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$5$72ba8b62(double ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$6$541d1137(float ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$7$7da11117(long ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$8$17eb3104(int ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$9$f5841317(short ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$10$e3c940b(byte ajc$result, JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ajc$result); 
} 
/**
 * Handles methods with no result, so exit is called without a value.
 */
public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) { 
Signature signature = thisJoinPointStaticPart.getSignature(); 
ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName()); 
} 

/**
 * Each of these ten methods returns the shared flag unchanged, so each sees whatever the most
 * recent before advice stored.
 */
public static final boolean ajc$if_1520() { 
return isLoggable; 
} 
public static final boolean ajc$if_1521() { 
return isLoggable; 
} 
public static final boolean ajc$if_1522() { 
return isLoggable; 
} 
public static final boolean ajc$if_1523() { 
return isLoggable; 
} 
public static final boolean ajc$if_1524() { 
return isLoggable; 
} 
public static final boolean ajc$if_1525() { 
return isLoggable; 
} 
public static final boolean ajc$if_1526() { 
return isLoggable; 
} 
public static final boolean ajc$if_1527() { 
return isLoggable; 
} 
public static final boolean ajc$if_1528() { 
return isLoggable; 
} 
public static final boolean ajc$if_1529() { 
return isLoggable; 
} 
	
    /**
     * Throws NoAspectBoundException carrying the aspect name and the stored static-init failure
     * when the singleton was never created.
     */
    public static FilterSubStatementsEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(_PER_SINGLETON_ASPECT_NAME, initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Returns true only when the static initializer managed to create the singleton.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance == null) {
            return false;
        }
        return true;
    }

	/**
	 * Used only as the name reported in the NoAspectBoundException.
	 */
	private static final String _PER_SINGLETON_ASPECT_NAME =
			"com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit";

	/**
	 * Called from the static block after the flag is reset, so a failure here leaves the instance
	 * null.
	 */
	private static void postClinit() {
        ajc$perSingletonInstance = new FilterSubStatementsEntryExit();
    }

    public static FilterSubStatementsEntryExit ajc$perSingletonInstance;

    static {
        // Catches any Throwable so loading the class never fails; the cause is saved and reported
        // later by aspectOf.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable throwable) {
        	// don't allow any exceptions from "static":
        	initFailureCause = throwable;
		}
    }

    /**
     * Has no initializer, so a value assigned in the static block above is not overwritten when
     * this declaration is reached.
     */
    private static Throwable initFailureCause;
}
