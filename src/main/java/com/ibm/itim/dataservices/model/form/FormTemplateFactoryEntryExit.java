/*
 * Traces entry to and exit from FormTemplateFactory methods at DEBUG_MAX through a single AspectJ
 * aspect instance. The interFieldInit method looks up a trace logger keyed by the
 * FormTemplateFactory class and stores it in a static field on that class; the dispatch get/set
 * methods are the only paths to that field. Before advice checks whether DEBUG_MAX is enabled,
 * records the answer in a shared static flag and logs method name and arguments. The
 * afterReturning variants log the returned value, and the ajc$if guards return that same flag, so
 * exit logging depends on the most recent entry check.
 */
package com.ibm.itim.dataservices.model.form;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry and exit trace advice for FormTemplateFactory.
 */
public class FormTemplateFactoryEntryExit
{
  /**
   * Written by every run of the before advice and read by all ten guards; being one static field,
   * it holds only the latest entry check, not a per-call value.
   */
  private static boolean isLoggable = false;
  /**
   * Holds whatever postClinit threw so that aspectOf can attach it as the cause when no instance
   * exists.
   */
  private static Throwable initFailureCause;
  /**
   * Stays null if construction in the static initializer failed; aspectOf and hasAspect test this
   * for null.
   */
  public static FormTemplateFactoryEntryExit ajc$perSingletonInstance;
  /**
   * Filled on the first call to interFieldInit so later calls skip the Class.forName lookup.
   */
  static Class cachedFormTemplateFactoryClass;

  /**
   * Catching every Throwable here lets the class finish loading even when the instance cannot be
   * built; the failure surfaces later through aspectOf instead.
   */
  static
  {
    try
    {
      postClinit();
    }
    catch (Throwable cause)
    {
      initFailureCause = cause;
    }
  }

  /**
   * Must run before any advice method, because the advice reads the logger through the get
   * dispatch and would hit a NullPointerException on a null field.
   */
  public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC()
  {
    Class factoryClass = cachedFormTemplateFactoryClass;
    if (factoryClass == null)
    {
      try
      {
        cachedFormTemplateFactoryClass = factoryClass = Class.forName("com.ibm.itim.dataservices.model.form.FormTemplateFactory");
      }
      catch (ClassNotFoundException e)
      {
        // Rewrapping as an Error keeps the method free of checked exceptions while still failing
        // hard if FormTemplateFactory cannot be loaded.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

    ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC(JLogUtil.getTraceLogger(factoryClass));
  }

  /**
   * Reads the logger field that lives on FormTemplateFactory, not on this class, so every advice
   * method shares the logger set by interFieldInit.
   */
  public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC()
  {
    return FormTemplateFactory.ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$__TRC;
  }

  public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC(PDLogger logger)
  {
    FormTemplateFactory.ajc$interField$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$__TRC = logger;
  }

  /**
   * Re-evaluates the level on every call, so raising or lowering the trace level takes effect at
   * the next traced method without a restart.
   */
  public void ajc$before$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$1$cd102c33(JoinPoint joinPoint)
  {
    isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().isLoggable(Level.DEBUG_MAX);
    if (isLoggable)
    {
      // The signature and argument array are fetched only after the level check, so disabled
      // tracing skips that work.
      Signature signature = joinPoint.getSignature();
      // Passes declaring class name, method name and the raw argument array to the logger's entry
      // call.
      ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
    }
  }

  /**
   * One afterReturning variant exists per primitive return type; each takes only the StaticPart
   * because exit logging needs the signature and result but not the arguments.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$3$8e3a0ceb(boolean result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$4$d4b5197d(char result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$5$72ba8b62(double result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$6$541d1137(float result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$7$7da11117(long result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$8$17eb3104(int result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$9$f5841317(short result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$10$e3c940b(byte result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Covers methods returning any reference type; the result is handed to exit as an Object.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$2$c29bdfb4(Object result, JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * Used for void methods, so exit is called with no result argument.
   */
  public void ajc$afterReturning$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$11$96b80ff(JoinPoint.StaticPart staticPart)
  {
    Signature signature = staticPart.getSignature();
    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit$com_ibm_itim_dataservices_model_form_FormTemplateFactory$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  // Pointcut guards: exit tracing runs only when entry tracing was enabled.
  public static final boolean ajc$if_1250()
  {
    // Returns the flag as last set by the before advice; if that advice never ran, the field's
    // initial false suppresses exit tracing.
    return isLoggable;
  }

  public static final boolean ajc$if_1251()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1252()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1253()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1254()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1255()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1256()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1257()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1258()
  {
    return isLoggable;
  }

  public static final boolean ajc$if_1259()
  {
    return isLoggable;
  }

  /**
   * Throws NoAspectBoundException carrying initFailureCause when the static initializer failed, so
   * callers see why the instance is missing.
   */
  public static FormTemplateFactoryEntryExit aspectOf()
  {
    if (ajc$perSingletonInstance == null)
    {
      throw new NoAspectBoundException("com_ibm_itim_dataservices_model_form_FormTemplateFactoryEntryExit", initFailureCause);
    }
    return ajc$perSingletonInstance;
  }

  /**
   * Lets callers test for the instance without triggering the exception that aspectOf throws.
   */
  public static boolean hasAspect()
  {
    return ajc$perSingletonInstance != null;
  }

  /**
   * Called only from the static initializer; any exception from the constructor propagates there
   * and is stored in initFailureCause.
   */
  private static void postClinit()
  {
    ajc$perSingletonInstance = new FormTemplateFactoryEntryExit();
  }
}
