/*
 * Traces entry into and exit from IdentityPolicy methods through a trace logger stored in a static
 * field of IdentityPolicy, read and written through the get and set dispatch methods. The entry
 * advice checks whether that logger is enabled at DEBUG_MAX, stores the answer in the shared
 * static _infoLoggable flag, and logs the declaring type name, method name and arguments. The
 * after-returning overloads log the exit with the returned value (Object, each primitive type, or
 * none for void). The guard methods return the same flag, so exits are traced only after an entry
 * check passed. The logger must be set by the init method before any advice runs, because the
 * getter returns the field as it stands.
 */
package com.ibm.itim.fesiextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class IdentityPolicyEntryExit {

	/**
	 * Traces method entry with its arguments when the trace logger is enabled at DEBUG_MAX.
	 */
	public void ajc$before$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$1$cd102c33( JoinPoint thisJoinPoint ) {
		// The result overwrites a static flag shared by every call, so the guards later see the
		// answer of the most recent entry check.
		_infoLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().isLoggable( Level.DEBUG_MAX );
		if ( _infoLoggable ) {
			Signature signature = thisJoinPoint.getSignature();
			// The arguments are only fetched from the join point when tracing is on.
			ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().entry( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs() );
		}
	}

	/**
	 * Only the static part is needed here, because the signature alone names the type and method,
	 * and the returned value arrives as x.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$2$c29bdfb4( Object x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	/**
	 * The overloads from here on differ only in the type of x, so each return type has its own
	 * exit advice and the value is passed without conversion.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$3$8e3a0ceb( boolean x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$4$d4b5197d( char x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$5$72ba8b62( double x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$6$541d1137( float x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$7$7da11117( long x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$8$17eb3104( int x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$9$f5841317( short x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$10$e3c940b( byte x, JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), x );
	}

	/**
	 * Handles methods that return nothing, so exit is logged without a value.
	 */
	public void ajc$afterReturning$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$11$96b80ff( JoinPoint.StaticPart thisJoinPointStaticPart ) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName() );
	}

	/**
	 * Returns the trace logger introduced into {@link IdentityPolicy}.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC( ) {
		return IdentityPolicy.ajc$interField$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$__TRC;
	}

	/**
	 * Initializes the trace logger of {@link IdentityPolicy}.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC( ) {
		java.lang.Class cls;
		// Caches the Class object in identityPolicyClass, so a second call skips the Class.forName
		// lookup.
		if ( identityPolicyClass == null ) {
			try {
				cls = Class.forName( "com.ibm.itim.fesiextensions.IdentityPolicy" );
			} catch ( ClassNotFoundException ex ) {
				// Turns the checked exception into an Error so the method needs no throws clause,
				// and only the message is carried over.
				throw new java.lang.NoClassDefFoundError( ex.getMessage() );
			}
			identityPolicyClass = cls;
		} else {
			cls = identityPolicyClass;
		}
		// The logger is looked up for the IdentityPolicy class, so the trace output is filed under
		// that class rather than this one.
		ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC( JLogUtil.getTraceLogger( cls ) );
	}

	/**
	 * Sets the trace logger introduced into {@link IdentityPolicy}.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$com_ibm_itim_fesiextensions_IdentityPolicy$__TRC( PDLogger x ) {
		IdentityPolicy.ajc$interField$com_ibm_itim_fesiextensions_IdentityPolicyEntryExit$__TRC = x;
	}

	/**
	 * Starts false, so every guard reports false until the first entry check has run.
	 */
	private static boolean _infoLoggable = false;

	// Guards for the after-returning advice: exits are traced only when the entry was traced.
	public static final boolean ajc$if_3180( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3181( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3182( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3183( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3184( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3185( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3186( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3187( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3188( ) {
		return _infoLoggable;
	}

	public static final boolean ajc$if_3189( ) {
		return _infoLoggable;
	}

	/**
	 * Returns the same singleton on every call; if the static initializer failed, it throws
	 * NoAspectBoundException carrying the saved cause instead.
	 */
	public static IdentityPolicyEntryExit aspectOf( ) {
		if ( ajc$perSingletonInstance == null ) {
			throw new NoAspectBoundException( "com_ibm_itim_fesiextensions_IdentityPolicyEntryExit", ajc$initFailureCause );
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Unlike aspectOf, this reports a missing singleton without throwing.
	 */
	public static boolean hasAspect( ) {
		if ( ajc$perSingletonInstance == null ) {
			return false;
		}
		return true;
	}

	/**
	 * Called only from the static initializer, after the flag has been reset.
	 */
	private static void ajc$postClinit( ) {
		ajc$perSingletonInstance = new IdentityPolicyEntryExit();
	}

	/**
	 * Holds whatever the static initializer caught, and stays null when the singleton was created.
	 */
	private static Throwable ajc$initFailureCause;

	public static IdentityPolicyEntryExit ajc$perSingletonInstance;

	static java.lang.Class identityPolicyClass;

	static {
		try {
			_infoLoggable = false;
			ajc$postClinit();
		} catch ( Throwable th ) {
			ajc$initFailureCause = th;
		}
	}
}
