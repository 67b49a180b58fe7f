/*
 * Traces entry to and normal return from methods of OthersMembershipIterator at the DEBUG_MAX
 * level, through one shared aspect instance. A trace logger for that class is looked up once and
 * stored in a static field on the target class, and every advice method reads it back through the
 * get dispatch method. The before advice checks the level, keeps the answer in a static flag and
 * logs the method name and arguments. Boolean helpers expose that flag so a caller can decide
 * whether to invoke one of the after-returning advice methods, one per return type, which log the
 * returned value.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class OthersMembershipIteratorEntryExit {
  /**
   * Written by every run of the before advice and read by every boolean helper; it is one flag
   * shared by all threads and join points, so it holds what the most recent entry found, starting
   * at false.
   */
  private static boolean isLoggable;
  /**
   * Set only when creating the singleton fails during class initialization; aspectOf then attaches
   * it as the cause of its NoAspectBoundException.
   */
  private static Throwable initFailureCause;
  
  // Something to make the Aspect field a singleton
  public static OthersMembershipIteratorEntryExit ajc$perSingletonInstance;
  
  // Cached target class whose trace logger is used
  static Class cachedClass;

  static {
    // The failure is recorded instead of stopping class initialization, so the class still loads
    // and the error only surfaces when aspectOf is called.
    try {
      isLoggable = false;
      postClinit();
    } catch (Throwable thrown) {
      initFailureCause = thrown;
    }
  }

  /**
   * Resolves the target class by name once and keeps it in cachedClass; a missing class becomes an
   * unchecked NoClassDefFoundError because this method declares no checked exceptions. It must run
   * before any advice method, since all of them call methods on the logger stored here.
   */
  public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC() {
    Class temp = cachedClass;
    if (temp == null) {
      try {
        // Get a pointer to the cachedClass. this needs to be updated whenever the name changes
       temp = Class.forName("com.ibm.itim.policy.dynanalysis.OthersMembershipIterator");
      } catch (ClassNotFoundException x) {
         throw new NoClassDefFoundError(x.getMessage());
      }
      cachedClass = temp;
    }
    
    // initialize the trace logger of the target class
    PDLogger tempTraceLogger = JLogUtil.getTraceLogger(temp);
    ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC(tempTraceLogger);
  }
  
  // inter type declaration to access the trace logger from its parent
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC() {
    // Each advice call reads the static field on the target class here rather than keeping its own
    // copy, so they all use the logger the initializer installed.
    PDLogger ret = OthersMembershipIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$__TRC; // this variable need to be updated whenever the name changes
    return ret;
  }
  
  public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC(PDLogger tempTraceLogger) {
    // Replaces the logger seen by all advice methods at once.
    OthersMembershipIterator.ajc$interField$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$__TRC = tempTraceLogger; // this variable need to be updated whenever the name changes
  }
  
  /**
   * The level is checked again on each entry, so a change of trace level takes effect at the next
   * call. The result is left in isLoggable for the matching exit.
   */
  public void ajc$before$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$1$cd102c33(final JoinPoint thisJoinPoint) {
    /*
     * The value is cached so the code is not repeatedly making PDLogger.isLoggable calls
     */
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().isLoggable(Level.DEBUG_MAX);
    if (isLoggable) {
      // Arguments come only from the full join point, which is why this advice takes a JoinPoint
      // rather than its static part.
      final Signature signature = thisJoinPoint.getSignature();
      ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
    }
  }

  /**
   * Logs the exit of a method returning an object, with that object as the result. It does not
   * check the level itself; the caller decides by testing a boolean helper first.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$2$c29bdfb4(final Object obj, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
  }

  /**
   * The variants from here on differ only in the primitive return type they receive (boolean,
   * char, double, float, long, int, short, byte), and each passes the value as the result; for
   * example, a hasNext returning true logs true.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$3$8e3a0ceb(final boolean z, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), z);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$4$d4b5197d(final char c, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$5$72ba8b62(final double d, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$6$541d1137(final float f, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$7$7da11117(final long l, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$8$17eb3104(final int i, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$9$f5841317(final short s, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
  }

  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$10$e3c940b(final byte b, final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
  }

  /**
   * For methods with no return value, this variant logs the exit without a result.
   */
  public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
    final Signature signature = thisJoinPointStaticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$com_ibm_itim_policy_dynanalysis_OthersMembershipIterator$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /*
   * Helper methods for calling 'isLoggable'
   */
  public static final boolean ajc$if_2680() {
    // Every helper returns the same flag, so each gives whatever the last before advice on any
    // thread stored; for example, false if DEBUG_MAX was off at that entry.
    return isLoggable;
  }

  public static final boolean ajc$if_2681() {
    return isLoggable;
  }

  public static final boolean ajc$if_2682() {
    return isLoggable;
  }

  public static final boolean ajc$if_2683() {
    return isLoggable;
  }

  public static final boolean ajc$if_2684() {
    return isLoggable;
  }

  public static final boolean ajc$if_2685() {
    return isLoggable;
  }

  public static final boolean ajc$if_2686() {
    return isLoggable;
  }

  public static final boolean ajc$if_2687() {
    return isLoggable;
  }

  public static final boolean ajc$if_2688() {
    return isLoggable;
  }

  public static final boolean ajc$if_2689() {
    return isLoggable;
  }
  
  public static OthersMembershipIteratorEntryExit aspectOf() {
		// A null instance means postClinit failed or has not yet run; the recorded cause is
		// attached, and it is null if no failure was recorded.
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit",
					initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	public static boolean hasAspect() {
		// Unlike aspectOf, this reports a failed set-up as false instead of throwing.
		if (ajc$perSingletonInstance != null)
			return true;
		else
			return false;
	}
	
	private static void postClinit() {
		// The only assignment of the singleton, run once from the static initializer.
		ajc$perSingletonInstance = new OthersMembershipIteratorEntryExit();
	}
}
