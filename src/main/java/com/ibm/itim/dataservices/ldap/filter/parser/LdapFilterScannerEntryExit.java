/*
 * Writes entry and exit trace records for LdapFilterScanner methods at Level.DEBUG_MAX, using the
 * AspectJ JoinPoint API to get the method's declaring type, name, arguments and return value. One
 * instance is built during static initialisation and handed out by aspectOf. The trace logger
 * lives in a static field on LdapFilterScanner: the init method fills it from JLogUtil, and the
 * get and set dispatch methods read and write it. The before method refreshes the shared
 * isLoggable flag and logs entry, the ajc$if methods return that flag, and the afterReturning
 * methods log exit, one per return type plus one for void.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class LdapFilterScannerEntryExit {

	/**
	 * Result of the most recent DEBUG_MAX level check, shared by all calls; it starts false, so
	 * every ajc$if method returns false until the before method has run once.
	 */
	private static boolean isLoggable;
	/**
	 * Holds whatever the static block caught, so aspectOf can report it as the cause when no
	 * instance exists.
	 */
	private static Throwable initFailureCause;
	/**
	 * The single instance; it stays null only when postClinit threw during class initialisation.
	 */
	public static LdapFilterScannerEntryExit ajc$perSingletonInstance;
	/**
	 * LdapFilterScanner's Class, loaded by name on first use and then reused.
	 */
	static Class scannerClass = null;

	static {
		// A failure here is caught and kept rather than failing class loading, so the class still
		// loads and the error surfaces later through aspectOf.
		try {
			isLoggable = false;
			postClinit();
		} catch (Throwable t) {
			initFailureCause = t;
		}
	}

	/**
	 * Stores a trace logger for LdapFilterScanner into its static field, and must run before any
	 * advice method, since they all call the logger returned by the get dispatch method.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC() {
		// Loads the class only when it has not been cached, so repeated calls skip Class.forName.
		if (scannerClass == null) {
			try {
				scannerClass = Class.forName("com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterScanner");
			} catch (ClassNotFoundException e) {
				// Rethrows the checked exception as an unchecked error, keeping its message.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC(JLogUtil.getTraceLogger(scannerClass));
	}

	/**
	 * Reads the logger straight from LdapFilterScanner's static field; the advice methods call
	 * methods on this result without checking it.
	 */
	public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC() {
		return LdapFilterScanner.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$__TRC;
	}

	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC(com.ibm.log.PDLogger traceLogger) {
		LdapFilterScanner.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$__TRC = traceLogger;
	}

	public LdapFilterScannerEntryExit() {
		super();
	}

	/**
	 * Runs on entry: refreshes the flag and, only when DEBUG_MAX is enabled, logs the declaring
	 * type's name, the method name and the argument array.
	 */
	public void ajc$before$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) { 
        // The flag is overwritten on each entry, so it reflects the logger level at the latest
        // entry into any scanner method, not per thread or per method.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().isLoggable(Level.DEBUG_MAX);	
		if (isLoggable == true)
		{
			Signature sig = thisJoinPoint.getSignature();
			ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs()); 
		}
	}//beforeEntry

			
	/**
	 * Logs exit with an Object result; unlike the before method, it checks no level and logs
	 * whenever it is invoked.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$2$c29bdfb4(Object returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	/**
	 * Same as the Object version for a boolean result; each primitive variant receives the value
	 * as its own type.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$3$8e3a0ceb(boolean returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$4$d4b5197d(char returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	/**
	 * Same pattern for a double result.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$5$72ba8b62(double returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$6$541d1137(float returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$7$7da11117(long returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	/**
	 * Same pattern for an int result.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$8$17eb3104(int returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$9$f5841317(short returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	/**
	 * Byte variant; the last of the typed versions before the void one below.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$10$e3c940b(byte returnValue, JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue); 
	}

			
	/**
	 * For void methods: logs exit with only type and method name, as there is no value.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPoint)  {
		Signature sig = thisJoinPoint.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScanner$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName()); 
	}
	// pointcut guards, one per advice
	public static final boolean ajc$if_1550() {
		// Returns the flag as last stored by the before method, not a fresh level check.
		return isLoggable;
	}
	public static final boolean ajc$if_1551() {
		return isLoggable;
	}
	public static final boolean ajc$if_1552() {
		return isLoggable;
	}
	public static final boolean ajc$if_1553() {
		return isLoggable;
	}
	public static final boolean ajc$if_1554() {
		return isLoggable;
	}
	public static final boolean ajc$if_1555() {
		return isLoggable;
	}
	public static final boolean ajc$if_1556() {
		return isLoggable;
	}
	public static final boolean ajc$if_1557() {
		return isLoggable;
	}
	public static final boolean ajc$if_1558() {
		return isLoggable;
	}
	public static final boolean ajc$if_1559() {
		return isLoggable;
	}
	//aspect accessor
	public static LdapFilterScannerEntryExit aspectOf() {
		// A null instance means static initialisation failed; the kept Throwable goes along as the
		// exception's cause.
		if (LdapFilterScannerEntryExit.ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException(
				"com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterScannerEntryExit", initFailureCause);
		}
		return LdapFilterScannerEntryExit.ajc$perSingletonInstance;
	}

	//aspect check
	public static boolean hasAspect() {
		// Reports whether the instance exists, without throwing when it does not.
		return (LdapFilterScannerEntryExit.ajc$perSingletonInstance != null);
	}

	//post clinit
	private static void postClinit(){
		// Called only from the static block, so the instance is created once per class load.
		ajc$perSingletonInstance = new LdapFilterScannerEntryExit();
	}
}
