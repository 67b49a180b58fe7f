/*
 * Traces entry to, and normal return from, methods of CallbackMessageHandler at the DEBUG_MAX
 * level, using a PDLogger held in a static field of that class. The before method asks the logger
 * whether that level is on, keeps the answer in the shared static isLoggable flag, and logs the
 * method name and arguments. The afterReturning overloads, one for each kind of return value, log
 * the exit along with the returned value, and the ajc$if_ methods report the flag. One instance is
 * created during class initialization and handed out by aspectOf. ajc$interFieldInit must install
 * the logger before any trace method runs, because every trace method dereferences it.
 */
package com.ibm.itim.workflow.engine;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class CallbackMessageHandlerEntryExit {

    public CallbackMessageHandlerEntryExit() {
    }

    /**
     * Runs before a traced method. The level check goes into the static isLoggable rather than a
     * local, so the result outlives this call and is what the ajc$if_ methods later return.
     * Because the field is static and shared by all threads, it holds whichever call checked last.
     */
    public void ajc$before$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$1$cd102c33(final JoinPoint joinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable) {
            final Signature sign = joinPoint.getSignature();
            // Logs the declaring class name, the method name and the argument array from the join
            // point; nothing is logged when DEBUG_MAX is off.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().entry(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), joinPoint.getArgs());
        }

    }

    /**
     * Logs the return of a method whose result is an object; unlike the before method, it does not
     * test the level or the flag itself.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$2$c29bdfb4(final Object r, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), r);
    }

    /**
     * Each overload from here through the byte one differs only in the primitive type it receives,
     * which it passes unchanged to exit; for example, the int overload given v = 7 logs an exit
     * value of 7.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$3$8e3a0ceb(final boolean v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$4$d4b5197d(final char v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$5$72ba8b62(final double v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$6$541d1137(final float v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$7$7da11117(final long v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$8$17eb3104(final int v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$9$f5841317(final short v, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), v);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$10$e3c940b(final byte b, final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName(), b);
    }

    /**
     * For methods with no result, exit is called without a value argument.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$11$96b80ff(final JoinPoint.StaticPart staticPart) {
        final Signature sign = staticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX, sign.getDeclaringType().getName(), sign.getName());
    }

    /**
     * Set to false in the static initializer and afterwards only by the before method.
     */
    private static boolean isLoggable;

    /**
     * All ten ajc$if_ methods return the same flag, so they always agree with each other.
     */
    public static final boolean ajc$if_0() {
        return isLoggable;
    }

    public static final boolean ajc$if_1() {
        return isLoggable;
    }

    public static final boolean ajc$if_2() {
        return isLoggable;
    }

    public static final boolean ajc$if_3() {
        return isLoggable;
    }

    public static final boolean ajc$if_4() {
        return isLoggable;
    }

    public static final boolean ajc$if_5() {
        return isLoggable;
    }

    public static final boolean ajc$if_6() {
        return isLoggable;
    }

    public static final boolean ajc$if_7() {
        return isLoggable;
    }

    public static final boolean ajc$if_8() {
        return isLoggable;
    }

    public static final boolean ajc$if_9() {
        return isLoggable;
    }

    /**
     * If the static initializer failed, the stored cause travels inside the
     * NoAspectBoundException, so the original error is still visible to the caller.
     */
    public static CallbackMessageHandlerEntryExit aspectOf()
    {
    	if (ajc$perSingletonInstance == null)
    		throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit", ajc$initFailureCause);
        return ajc$perSingletonInstance;
    }

    /**
     * True only once ajc$postClinit has completed without throwing.
     */
    public static boolean hasAspect()
    {
    	return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new com.ibm.itim.workflow.engine.CallbackMessageHandlerEntryExit();
    }

    /**
     * The logger is a static field on CallbackMessageHandler, so all trace methods read it through
     * this getter and see whatever value the setter last stored.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC()
    {
        return com.ibm.itim.workflow.engine.CallbackMessageHandler.ajc$interField$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC(com.ibm.log.PDLogger logger)
    {
        com.ibm.itim.workflow.engine.CallbackMessageHandler.ajc$interField$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$__TRC = logger;
    }

    /**
     * Installs a trace logger named after CallbackMessageHandler. The Class object is looked up by
     * name once and then reused from the static ajc$cachedClass field. A missing class is rethrown
     * as NoClassDefFoundError carrying the lookup message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC() {
        Class class1;
        class1 = ajc$cachedClass$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit;
        if (class1 == null) {
            try
            {
                class1 = Class.forName("com.ibm.itim.workflow.engine.CallbackMessageHandler");
            }
            catch (ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            ajc$cachedClass$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit = class1;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit$com_ibm_itim_workflow_engine_CallbackMessageHandler$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(class1));
    }

    static Class ajc$cachedClass$com_ibm_itim_workflow_engine_CallbackMessageHandlerEntryExit; /* synthetic */
    private static Throwable ajc$initFailureCause;
    public static CallbackMessageHandlerEntryExit ajc$perSingletonInstance;

    /**
     * Any Throwable from creating the singleton is kept in ajc$initFailureCause instead of
     * propagating, so loading this class still succeeds. hasAspect then returns false, and
     * aspectOf reports the stored cause.
     */
    static 
    {
        try {
        	isLoggable = false;        	
        	ajc$postClinit();
        } catch(Throwable t) {
        	ajc$initFailureCause = t;
        }
    }

}
