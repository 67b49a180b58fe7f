/*
 * Logs the entry to and the exit from SystemRoleEntity's methods through a trace logger at
 * DEBUG_MAX. The SystemRoleEntity pointcut matches method executions, constructors and the static
 * initializer inside that class, but every advice also requires a method execution. beforeEntry
 * checks the logger level on each call and stores the answer in the single static isLoggable flag.
 * Each after-returning advice is guarded by an if() pointcut that reads that flag, so an exit is
 * logged only when the last entry check found the level enabled. traceLogger stays null until
 * SystemRoleEntity's static block calls initTraceLogger.
 */
package com.ibm.itim.dataservices.model.system;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

// IFJLOG
@Aspect
public class SystemRoleEntityEntryExit {
    // IFJLOG
    private static boolean isLoggable = false;

    // Trace logger used for the entry/exit tracing of SystemRoleEntity
    private static PDLogger traceLogger;

    // IFJLOG
    public static void initTraceLogger() {
        // The logger is keyed on SystemRoleEntity, not on this aspect, so trace lines carry the
        // traced class.
        traceLogger = JLogUtil.getTraceLogger(SystemRoleEntity.class);
    }

    // IFJLOG
    public static PDLogger getTraceLogger() {
        // This returns null before initTraceLogger has run, and the advice uses the result without
        // a null check.
        return traceLogger;
    }

    /**
     * The method body is empty; the annotation alone defines what this named pointcut matches.
     */
    @Pointcut("within(com.ibm.itim.dataservices.model.system.SystemRoleEntity) && (execution(* *(..)) || execution(*.new(..)) || staticinitialization(com.ibm.itim.dataservices.model.system.SystemRoleEntity))")
    void SystemRoleEntity() {}

    // IFJLOG
    @Before(value="SystemRoleEntity() && execution(* *(..)) ",argNames="")
    public void beforeEntry(final JoinPoint thisJoinPoint) {
        // The level is rechecked on every entry, so a level change applies from the next call
        // onward. The result also gates all exit advice, and it is one flag shared by all calls
        // and threads.
        isLoggable = getTraceLogger().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // The call arguments are logged as the array taken from the join point.
            getTraceLogger().entry(Level.DEBUG_MAX,
                                   signature.getDeclaringType().getName(),
                                   signature.getName(),
                                   thisJoinPoint.getArgs());
        }
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity()  && execution(!(void || void)) && execution(* *(..)) && adviceEnabled0()",argNames="",returning="ret")
    public void afterReturningObject(final Object ret,
                                     final JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Only the static part is needed, since the exit record uses just the signature and the
        // returned value.
        Signature signature = thisJoinPointStaticPart.getSignature();
        // The returned value is passed as an Object, so a primitive result arrives boxed.
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(boolean *(..))) && adviceEnabled1()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningBoolean(final boolean ret,
                                      final JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The boolean result is passed unboxed to the exit overload that takes a boolean.
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(char *(..))) && adviceEnabled2()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningChar(final char ret,
                                   final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(double *(..))) && adviceEnabled3()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningDouble(final double ret,
                                     final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(float *(..))) && adviceEnabled4()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningFloat(final float ret,
                                    final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(long *(..))) && adviceEnabled5()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningLong(final long ret,
                                   final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(int *(..))) && adviceEnabled6()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningInt(final int ret,
                                  final JoinPoint.StaticPart thisJoinPointStaticPart) {
        // This follows the same pattern as the other primitive variants; only the matched return
        // type differs.
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(short *(..))) && adviceEnabled7()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningShort(final short ret,
                                    final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(byte *(..))) && adviceEnabled8()",argNames="thisJoinPointStaticPart",returning="ret")
    public void afterReturningByte(final byte ret,
                                   final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName(),
                              ret);
    }

    // IFJLOG
    @AfterReturning(value="SystemRoleEntity() && (execution(void *(..))) && adviceEnabled9()",argNames="thisJoinPointStaticPart")
    public void afterReturningVoid(final JoinPoint.StaticPart thisJoinPointStaticPart) {
        // Void methods have no value, so the exit is logged with the signature alone.
        Signature signature = thisJoinPointStaticPart.getSignature();
        getTraceLogger().exit(Level.DEBUG_MAX,
                              signature.getDeclaringType().getName(),
                              signature.getName());
    }

    /**
     * With if(), the guarded advice runs only when this method returns true, here the flag set by
     * the latest beforeEntry.
     */
    @Pointcut("if()")
    public final static boolean adviceEnabled0() {
        return isLoggable;
    }

    /**
     * Each advice has its own guard method, but all of them read the same isLoggable flag.
     */
    @Pointcut("if()")
    public final static boolean adviceEnabled1() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled2() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled3() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled4() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled5() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled6() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled7() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled8() {
        return isLoggable;
    }

    @Pointcut("if()")
    public final static boolean adviceEnabled9() {
        return isLoggable;
    }

    /**
     * This keeps any Throwable raised while creating the singleton so that aspectOf can report it
     * as the cause.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * This is the one shared instance on which all advice runs; it is null only if creation
     * failed.
     */
    public static SystemRoleEntityEntryExit ajc$perSingletonInstance;

    static {
      try {
        // Failures are caught instead of propagating, so class loading succeeds and the error
        // surfaces only through aspectOf.
        SystemRoleEntityEntryExit.ajc$postClinit();
      } catch (Throwable exc) {
        ajc$initFailureCause = exc;
      }
    }

    public static SystemRoleEntityEntryExit aspectOf() {
      if (ajc$perSingletonInstance == null) {
        // With no instance bound, callers get NoAspectBoundException carrying the recorded
        // creation failure.
        throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_system_SystemRoleEntityEntryExit",ajc$initFailureCause);
      }
      return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
      // This lets callers test for a bound instance without triggering the exception in aspectOf.
      return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
      // The instance is created once, from the static initializer.
      ajc$perSingletonInstance = new SystemRoleEntityEntryExit();
    }
}
