/*
 * Traces entry to and exit from BusinessPartnerOrgEntity methods at the DEBUG_MAX level through
 * one shared instance created when the class loads. The before method reads the entity's trace
 * logger, stores in isLoggable whether DEBUG_MAX is enabled and, if so, logs the declaring type,
 * method name and arguments. The ajc$if_ methods return that same flag, so exit logging follows
 * the result of the latest entry check. Each afterReturning method logs an exit for one kind of
 * return value, or for none. The logger lives in a static field of BusinessPartnerOrgEntity, which
 * is set and read here only through the two dispatch methods.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class BusinessPartnerOrgEntityEntryExit
{
  /**
   * Shared by all traced calls and threads: the before method writes it and every ajc$if_ method
   * reads it, so it holds the most recent entry check. It starts false, so the guards report false
   * until the first entry has been checked.
   */
  private static boolean isLoggable;
  /**
   * Holds whatever the static initializer threw; aspectOf passes it as the cause when no instance
   * exists.
   */
  private static Throwable initFailureCause;
  /**
   * The single instance, set by postClinit; it stays null if class initialization failed.
   */
  public static BusinessPartnerOrgEntityEntryExit ajc$perSingletonInstance;
  /**
   * Caches the BusinessPartnerOrgEntity Class object, so the lookup by name runs again only until
   * it first succeeds.
   */
  static Class businessPartnerOrgEntityClass;

  static
  {
    try
    {
      isLoggable = false;
      // If this throws, the catch records the cause instead of failing class loading, and
      // hasAspect then reports false.
      postClinit();
    }
    catch (Throwable throwable)
    {
      initFailureCause = throwable;
    }
  }

  /**
   * Finds the entity class by name, reusing the cache when it is set, and stores a trace logger
   * for that class in the entity's static field. A missing class becomes a NoClassDefFoundError
   * with the original message.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC()
  {
    Class entityClass = businessPartnerOrgEntityClass;
    if (entityClass == null)
    {
      try
      {
        entityClass = Class.forName("com.ibm.itim.dataservices.model.domain.BusinessPartnerOrgEntity");
      }
      catch (ClassNotFoundException classnotfoundexception)
      {
        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
      businessPartnerOrgEntityClass = entityClass;
    }

    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC(JLogUtil.getTraceLogger(entityClass));
  }

  /**
   * Reads the logger straight from the entity's static field; like any static reference it is null
   * until the init method above has stored one, so that call must come first.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC()
  {
    return BusinessPartnerOrgEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC(PDLogger pdlogger)
  {
    BusinessPartnerOrgEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$__TRC = pdlogger;
  }

  public void ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$1$cd102c33(JoinPoint joinpoint)
  {
    // Re-evaluated on every entry, so a change to the logger level takes effect on the next traced
    // call.
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().isLoggable(Level.DEBUG_MAX);
    if (isLoggable)
    {
      Signature signature = joinpoint.getSignature();
      // Logs the declaring class name, the method name and the argument array taken from the
      // runtime join point.
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinpoint.getArgs());
    }
  }

  /**
   * Logs the exit with the returned object. No level check happens here; the ajc$if_ methods
   * expose the flag that gates it.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
  }

  /**
   * Same as the object form but takes a boolean result; each overload down to byte handles one
   * primitive return type, so the value reaches the logger without being wrapped first.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), flag);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$9$f5841317(short s, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
  }

  /**
   * Exit for methods that return nothing, so the logger receives no result value.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart)
  {
    Signature signature = staticpart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * Returns the flag last set by the before method; all ten of these methods return the same
   * value.
   */
  public static final boolean ajc$if_930()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_931()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_932()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_933()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_934()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_935()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_936()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_937()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_938()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_939()
  {
    return isLoggable;
  }

  /**
   * Returns the singleton, or throws NoAspectBoundException with the recorded initialization
   * failure as its cause when postClinit never completed.
   */
  public static BusinessPartnerOrgEntityEntryExit aspectOf()
  {
    if (ajc$perSingletonInstance == null)
    {
      throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_BusinessPartnerOrgEntityEntryExit", initFailureCause);
    }
     else
    {
      return ajc$perSingletonInstance;
    }
  }

  /**
   * True once static initialization has created the instance.
   */
  public static boolean hasAspect()
  {
    return ajc$perSingletonInstance != null;
  }

  private static void postClinit()
  {
    ajc$perSingletonInstance = new BusinessPartnerOrgEntityEntryExit();
  }
}
