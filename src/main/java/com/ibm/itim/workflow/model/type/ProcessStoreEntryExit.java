/*
 * Traces entry to and normal return from every call made to a RequestStore or ProcessStore method,
 * using AspectJ advice bound to one pointcut. On each matched call a before advice checks whether
 * DEBUG_MAX tracing is on, stores the answer in a static flag, and logs the method and its
 * arguments. Ten after-returning advices, each guarded by an if() pointcut that reads the flag,
 * log the exit. Each binds the returned value as its own type, and one logs no value at all. The
 * logger lives in the static ProcessStore.traceLogger field, which the static accessors here read
 * and write.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ProcessStoreEntryExit
{
  /**
   * Matches calls to any method of either type, whatever its return type or arguments.
   */
  @Pointcut ("call (* com.ibm.itim.workflow.model.type.RequestStore.*(..))"
				                                                        +" || " +
              "call (* com.ibm.itim.workflow.model.type.ProcessStore.*(..))"
    )
  public void entryExitPointcut(){}

  /**
   * A single static flag for all threads and calls. Each exit advice reads whatever the most
   * recent before advice stored, not a value kept per call.
   */
  private static boolean isLoggable = false;

  /**
   * Initializes internal tracer.
   */
  public static void initTraceLogger()
  {
    Class storeClass = 
      ProcessStore.class;
    
    // Stores a logger obtained for ProcessStore's class. Every advice calls getTraceLogger() on
    // each matched call, so this method or setTraceLogger must supply a logger before any store
    // call is made.
    setTraceLogger(JLogUtil.getTraceLogger( storeClass ));

  }

  /**
   * Gets the internal tracer instance.
   * @return Tracer instance.
   */
  public static PDLogger getTraceLogger() {
    return ProcessStore.traceLogger;
  }

  /**
   * Sets the internal tracer instance.
   * @param traceLogger tracer instance.
   */
  public static void setTraceLogger(PDLogger traceLogger) {
    ProcessStore.traceLogger = traceLogger;
  }

  // records whether tracing is enabled; the exit advices below only run when it is
  @Before ("entryExitPointcut()")
  public void beforeMethod (JoinPoint joinPoint)
  {
    // The flag is re-evaluated on every matched call before the entry record is written, so
    // turning DEBUG_MAX on or off takes effect from the next call.
    isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
    if (isLoggable)
    {
      Signature signature = joinPoint.getSignature();
      getTraceLogger().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinPoint.getArgs());
    }
  }

  /**
   * Binds the returned value as an Object. The other exit advices differ only in the bound type
   * and in which loggableCheck guards them.
   */
  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck0()", returning="result")
  public void exitWithObject (Object result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck1()", returning="result")
  public void exitWithBoolean (boolean result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck2()", returning="result")
  public void exitWithChar (char result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck3()", returning="result")
  public void exitWithDouble (double result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck4()", returning="result")
  public void exitWithFloat (float result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck5()", returning="result")
  public void exitWithLong (long result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck6()", returning="result")
  public void exitWithInt (int result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck7()", returning="result")
  public void exitWithShort (short result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck8()", returning="result")
  public void exitWithByte (byte result, JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), result);
  }

  /**
   * There is no returning binding here, so the exit record carries only the declaring type and the
   * method name.
   */
  @AfterReturning (pointcut="entryExitPointcut() && loggableCheck9()")
  public void exitVoid (JoinPoint.StaticPart  joinPointStaticPart)
  {
    Signature signature = joinPointStaticPart.getSignature();
    getTraceLogger().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
  }

  /**
   * An if() pointcut is evaluated at each join point, so it returns the current value of
   * isLoggable. Each exit advice has its own identical copy of this check.
   */
  @Pointcut ("if()")
  public static final boolean loggableCheck0()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck1()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck2()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck3()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck4()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck5()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck6()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck7()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck8()
  {
    return isLoggable;
  }

  @Pointcut ("if()")
  public static final boolean loggableCheck9()
  {
    return isLoggable;
  }
}
