package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

/**
 * Entry/exit tracing for LdapConnection.
 */
public class LdapConnectionEntryExit {

    /* Initialization of loggable flag */
    private static boolean isLoggable = false;

    /**
     * This field contains the cause of failure during aspect creation. It is passed on by aspectOf() when the
     * singleton instance could not be created.
     */
    private static Throwable initFailureCause;

    /** The singleton instance of the aspect. */
    public static LdapConnectionEntryExit perSingletonInstance;

    /**
     * Returns the singleton instance of the aspect.
     */
    public static LdapConnectionEntryExit aspectOf() {

        // A null instance means the static initializer failed; the exception carries that failure
        // as its cause.
        if (perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_ldap_LdapConnectionEntryExit",
                    initFailureCause);
        }

        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        return perSingletonInstance != null;
    }

    static {
        try {
            // A failure here is stored rather than thrown, so the class still loads and the error
            // is reported later by aspectOf.
            postClinit();
        } catch (Throwable thr) {
            initFailureCause = thr;
        }
    }

    private static void postClinit() {
        perSingletonInstance = new LdapConnectionEntryExit();
    }

    // Cached LdapConnection class
    static Class ldapConnectionClass;

// ----------------------------------------------------------------------------
// 	Tracing methods.
// ----------------------------------------------------------------------------
/**
	 * Initialize the trace Logger logger for LdapConnection.
	 */	
  public static void initTraceLogger () {
  	Class ldapConnectionClass = LdapConnectionEntryExit.ldapConnectionClass;
  	// The class is looked up only on the first call; later calls reuse the cached value.
  	if (ldapConnectionClass == null) {
  			try {
  				ldapConnectionClass= Class.forName ("com.ibm.itim.dataservices.ldap.LdapConnection");
  			} catch (ClassNotFoundException e) {
  				// A missing class is turned into an Error, so callers need no checked exception.
  				throw new NoClassDefFoundError (e.getMessage ());
  			}
  		LdapConnectionEntryExit.ldapConnectionClass = ldapConnectionClass;
  	}
	setTraceLogger (JLogUtil.getTraceLogger (ldapConnectionClass));
  }

	/**
	 * Get the trace Logger logger to use for tracing in LdapConnection.
	 *
	 * @return PDLogger The trace logger object for LdapConnection to use for tracing.
	 */
  public static PDLogger getTraceLogger () {
  	return LdapConnection.traceLogger;
  }

	/**
	 * Set the trace Logger logger to use for tracing in LdapConnection.
	 *
	 * @param logger The trace logger object for LdapConnection to use for tracing.
	 */
  public static void setTraceLogger (PDLogger logger) {
  		LdapConnection.traceLogger = logger;
  }

	/**
	 * Logs the entry of a method when trace logging is enabled.
	 *
	 * @param thisJoinPoint information about the method call
	 */
	public void before(JoinPoint thisJoinPoint) {
		// The flag is static and overwritten on each entry, so all instances and threads share one
		// value. The exit guards read whatever the most recent entry stored.
		isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);

		if (isLoggable) {	
			Signature sig = thisJoinPoint.getSignature();
			getTraceLogger().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), 
					sig.getName(), thisJoinPoint.getArgs());
		}
	}
	
	/**
	 * Exit logging for methods that return an object. The primitive overloads below log the value
	 * unboxed by type.
	 */
	public void afterReturning(Object obj, JoinPoint.StaticPart thisJoinPointStaticPart) { 
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), obj);
	}

	public void afterReturning(boolean rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(char rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(double rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(float rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(long rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(int rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(short rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	public void afterReturning(byte rv, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), rv);
	}

	/**
	 * Exit logging for void methods, which have no return value.
	 */
	public void afterReturning(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature sig = thisJoinPointStaticPart.getSignature();
		getTraceLogger().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
	}
	
	// Guards checked before the exit of a method is logged
	public static final boolean isGetConnectionLoggable() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1701() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1702() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1703() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1704() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1705() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1706() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1707() {
		return isLoggable;
	}
	
	public static final boolean isLoggableCheck1708() {
		return isLoggable;
	}
	
	public static final boolean isSetConnectionLoggable() {
		return isLoggable;
	}
	
}
