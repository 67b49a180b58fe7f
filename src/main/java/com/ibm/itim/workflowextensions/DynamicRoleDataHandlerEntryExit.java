/*
 * Traces entry to and exit from the methods of DynamicRoleDataHandler at the DEBUG_MAX level,
 * through a PDLogger held in a static field declared on that class. The static initializer creates
 * the single aspect instance that aspectOf returns; if that fails, the cause is kept so aspectOf
 * can report it. The before advice asks the logger whether DEBUG_MAX is enabled, stores the answer
 * in the shared isLoggable flag and logs the entry with its arguments. The afterReturning advices
 * log the exit, one per return type plus one for methods that return nothing, and the ajc$if
 * guards hand the same flag back to decide whether each exit runs. Every advice reads the logger
 * field, so the interFieldInit method has to fill it before any traced method is called.
 */
package com.ibm.itim.workflowextensions;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DynamicRoleDataHandlerEntryExit {
    /**
     * One static flag for all calls and threads: each entry overwrites it, and every exit guard
     * reads whatever value the latest entry left.
     */
    private static boolean isLoggable;
    /**
     * Stays null unless creating the singleton threw; aspectOf then passes it as the cause of
     * NoAspectBoundException.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null when postClinit throws, which is the case hasAspect and aspectOf test for.
     */
    public static DynamicRoleDataHandlerEntryExit ajc$perSingletonInstance;
    /**
     * Filled on the first call to the interFieldInit method, so later calls skip the Class.forName
     * lookup.
     */
    static Class cachedClass;

    static {
        try {
            // Starting at false means no exit is logged before some entry has checked the level.
            isLoggable = false;
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Stores in DynamicRoleDataHandler's static field the trace logger that JLogUtil returns for
     * that class. The class is looked up by name the first time only and taken from cachedClass
     * after that.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC() {
        Class c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.workflowextensions.DynamicRoleDataHandler");
            } catch (ClassNotFoundException e) {
                // The checked ClassNotFoundException becomes an Error that carries only the
                // original message.
                throw new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC(JLogUtil.getTraceLogger(c));
    }

    /**
     * Every advice reaches the logger only through this getter, so it gets null if the field was
     * never set.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC() {
        return DynamicRoleDataHandler.ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC(PDLogger logger) {
        DynamicRoleDataHandler.ajc$interField$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$__TRC = logger;
    }

    /**
     * Checks the level on each entry, so a change to the logger's level applies from the next
     * traced call. getArgs is only called when tracing is on, and the flag that is set here also
     * gates the matching exit.
     */
    public void ajc$before$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                    .entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit for methods that return an object, which is passed unchanged to the logger together
     * with the declaring type name and the method name.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$2$c29bdfb4(Object o,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), o);
    }

    /**
     * From here on, each exit advice differs only in the primitive type of the returned value it
     * passes to exit; the declaring type name and method name come from the static join point, as
     * for objects.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$3$8e3a0ceb(boolean b,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$4$d4b5197d(char c,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$5$72ba8b62(double d,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$6$541d1137(float f,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$7$7da11117(long l,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$8$17eb3104(int i,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$9$f5841317(short s,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
    }

    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$10$e3c940b(byte b,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }

    /**
     * Exit for methods that return nothing, so only the declaring type name and the method name
     * are logged.
     */
    public void ajc$afterReturning$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit$com_ibm_itim_workflowextensions_DynamicRoleDataHandler$__TRC()
                .exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    // if() pointcut guards: exit tracing only runs when entry tracing was enabled
    public static final boolean ajc$if_1940() {
        return isLoggable;
    }

    public static final boolean ajc$if_1941() {
        return isLoggable;
    }

    public static final boolean ajc$if_1942() {
        return isLoggable;
    }

    public static final boolean ajc$if_1943() {
        return isLoggable;
    }

    public static final boolean ajc$if_1944() {
        return isLoggable;
    }

    public static final boolean ajc$if_1945() {
        return isLoggable;
    }

    public static final boolean ajc$if_1946() {
        return isLoggable;
    }

    public static final boolean ajc$if_1947() {
        return isLoggable;
    }

    public static final boolean ajc$if_1948() {
        return isLoggable;
    }

    public static final boolean ajc$if_1949() {
        return isLoggable;
    }

    /**
     * Returns the single instance. If creating it failed, this throws NoAspectBoundException
     * carrying initFailureCause, which is null when nothing was recorded.
     */
    public static DynamicRoleDataHandlerEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException(
                    "com_ibm_itim_workflowextensions_DynamicRoleDataHandlerEntryExit", initFailureCause);
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists, without throwing as aspectOf does.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null)
            return true;
        return false;
    }

    /**
     * Called only from the static initializer, inside its try, so a failure here is recorded in
     * initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new DynamicRoleDataHandlerEntryExit();
    }
}
