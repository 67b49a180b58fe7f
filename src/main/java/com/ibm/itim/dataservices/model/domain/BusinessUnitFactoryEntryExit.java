/*
 * Writes DEBUG_MAX entry and exit trace records for BusinessUnitFactory methods through a PDLogger
 * held in a static field on BusinessUnitFactory. One shared instance is created while this class
 * initializes. aspectOf hands that instance out, or throws NoAspectBoundException carrying
 * whatever failed during initialization. The before advice refreshes the shared isLoggable flag
 * from the logger and logs the call's arguments. The afterReturning variants, one per return type
 * plus one with no value, log the exit, and the ajc$if methods all report the flag as last set on
 * entry.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class BusinessUnitFactoryEntryExit {
  /**
   * Set by postClinit during static initialization; it stays null if that step threw, which is
   * what aspectOf and hasAspect test.
   */
  public static BusinessUnitFactoryEntryExit ajc$perSingletonInstance;
  /**
   * Written only by the before advice and read by every ajc$if method, so it holds the result of
   * the most recent entry check, shared by all threads; it is false until the first advised call.
   */
  private static boolean isLoggable;
  /**
   * Resolved on first use by the logger initializer and reused afterwards.
   */
  static Class businessUnitFactoryClass;
  /**
   * Kept so aspectOf can attach the real initialization error as the cause instead of reporting
   * only a missing instance.
   */
  private static Throwable initFailureCause;
  
  static {
    // Any throwable is caught so class loading still completes; the instance then stays null and
    // aspectOf reports the stored cause.
    try {
    	isLoggable = false;
    	BusinessUnitFactoryEntryExit.postClinit();
    } catch (Throwable throwable) {
    	BusinessUnitFactoryEntryExit.initFailureCause = throwable;
    }
  }
  
  /**
   * Finds the BusinessUnitFactory class, looking it up by name only when no cached value exists,
   * and stores a trace logger for that class into BusinessUnitFactory's logger field. A missing
   * class surfaces as NoClassDefFoundError with the original message. The cache check and
   * assignment are not synchronized, so two threads may both perform the lookup.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC() {
    Class class_;
    if (BusinessUnitFactoryEntryExit.businessUnitFactoryClass == null) {
      try {
        class_ = Class.forName("com.ibm.itim.dataservices.model.domain.BusinessUnitFactory");
      } catch (ClassNotFoundException classNotFoundException) {
        throw new NoClassDefFoundError(classNotFoundException.getMessage());
      }
      BusinessUnitFactoryEntryExit.businessUnitFactoryClass = class_;
    } else {
      class_ = BusinessUnitFactoryEntryExit.businessUnitFactoryClass;
    }
    BusinessUnitFactoryEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC(JLogUtil.getTraceLogger(class_));
  }
  
  /**
   * Every advice method reads the logger through this accessor and calls it without a null check,
   * so the field must be filled by the initializer above before any advised call runs.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC() {
    return BusinessUnitFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$__TRC;
  }
  
  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC(PDLogger logger) {
    BusinessUnitFactory.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$__TRC = logger;
  }

	public BusinessUnitFactoryEntryExit() {
		super();
	}
	
	/**
	 * Stores the logger's current DEBUG_MAX state in the shared flag before testing it, so the
	 * guards read a value that matches the level at this entry. Only when tracing is on does it
	 * read the declaring type name, method name and arguments from the join point and pass them to
	 * entry.
	 */
	public void ajc$before$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$1$cd102c33(JoinPoint joinPoint) {
		BusinessUnitFactoryEntryExit.isLoggable = BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().isLoggable(Level.DEBUG_MAX);
		boolean bl = BusinessUnitFactoryEntryExit.isLoggable;
		if (bl) {
			Signature signature = joinPoint.getSignature();
			String sourceClass = signature.getDeclaringType().getName();
			String sourceMethod = signature.getName();
			Object[] arguments = joinPoint.getArgs();
			BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().entry(Level.DEBUG_MAX, sourceClass, sourceMethod, arguments);
		}
	}
	
	/**
	 * Logs the returned object as the exit value; this variant does not check the level itself.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$2$c29bdfb4(Object object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	/**
	 * This and the following variants take the returned value as a primitive parameter, so an
	 * advised method returning boolean, char, double, float, long, int, short or byte has a
	 * matching exit call.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$3$8e3a0ceb(boolean bl , JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), bl);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$4$d4b5197d(char object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$5$72ba8b62(double object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$6$541d1137(float object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$7$7da11117(long object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$8$17eb3104(int object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$9$f5841317(short object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$10$e3c940b(byte object, JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName(), object);
	}
	
	/**
	 * Has no value parameter, so the exit record carries only the class and method name.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart) {
		BusinessUnitFactoryEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit$com_ibm_itim_dataservices_model_domain_BusinessUnitFactory$__TRC().exit(Level.DEBUG_MAX, staticPart.getSignature().getDeclaringType().getName(), staticPart.getSignature().getName());
	}
	
	/**
	 * Each of these methods returns the same shared flag, so all of them answer alike at any
	 * moment. All are false until the first entry check and then follow its most recent result.
	 */
	public static final boolean ajc$if_1120() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1121() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1122() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1123() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1124() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1125() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1126() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1127() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1128() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	public static final boolean ajc$if_1129() {
		return BusinessUnitFactoryEntryExit.isLoggable;
	}
	
	/**
	 * Returns the single shared instance; when static initialization failed, the exception carries
	 * the stored cause, which is null if nothing was thrown.
	 */
	public static BusinessUnitFactoryEntryExit aspectOf() {
		if (BusinessUnitFactoryEntryExit.ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_BusinessUnitFactoryEntryExit", BusinessUnitFactoryEntryExit.initFailureCause);
		}
		return BusinessUnitFactoryEntryExit.ajc$perSingletonInstance;
	}
	
	/**
	 * True only when static initialization created the instance; unlike aspectOf it never throws.
	 */
	public static boolean hasAspect() {
		return ajc$perSingletonInstance != null;
	}
	
	/**
	 * Runs from the static initializer; if the constructor throws, the error is caught there and
	 * stored as the failure cause.
	 */
	private static void postClinit() {
		BusinessUnitFactoryEntryExit.ajc$perSingletonInstance = new BusinessUnitFactoryEntryExit();
	}
  
}
