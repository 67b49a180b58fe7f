/*
 * Traces entry into and exit from methods of HostSelectionPolicyRemove at the DEBUG_MAX level,
 * through a PDLogger kept in a static field on that class. The static initializer creates the
 * single aspect instance that aspectOf returns. The interFieldInit method looks up the target
 * class, gets its trace logger and stores it through the set dispatch, and it must run before any
 * advice, which reads that logger without checking it. The before advice checks the level once,
 * saves the answer in isLoggable and logs the arguments. The afterReturning methods log the
 * returned value, one method per return type, and the ajc$if methods report the saved flag.
 */
package com.ibm.itim.policy;

import com.ibm.itim.logging.JLogUtil;

public class HostSelectionPolicyRemoveEntryExit {

    /**
     * Every run of the before advice overwrites this, so it holds only the result of the latest
     * level check, shared across all calls and instances.
     */
    private static boolean isLoggable;
    /**
     * Caches the Class object so that Class.forName runs only while this is still null, which is
     * normally just the first init.
     */
    static Class hostSelectionPolicyRemoveClass;

    public static void ajc$interFieldInit$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC() {
        Class class1 = hostSelectionPolicyRemoveClass;
        // On a second call the cached class is reused and no lookup happens.
        if (class1 == null)
            try {
                class1 = hostSelectionPolicyRemoveClass = Class
                        .forName("com.ibm.itim.policy.HostSelectionPolicyRemove");
            } catch (ClassNotFoundException classnotfoundexception) {
                // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError
                // with the same message, so the method needs no throws clause.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        ajc$interFieldSetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC(
                JLogUtil.getTraceLogger(class1));
    }

    /**
     * Every advice method gets its logger here, read straight from the static field on
     * HostSelectionPolicyRemove.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC() {
        return com.ibm.itim.policy.HostSelectionPolicyRemove.ajc$interField$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC(
            com.ibm.log.PDLogger pdlogger) {
        // The field is static, so one logger serves every instance of the target class.
        com.ibm.itim.policy.HostSelectionPolicyRemove.ajc$interField$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$__TRC = pdlogger;
    }

    /**
     * Asks the logger whether DEBUG_MAX is enabled and stores that in isLoggable before anything
     * else. When it is disabled, the signature and arguments are never read and no entry record is
     * built.
     */
    public void ajc$before$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint joinpoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .isLoggable(com.ibm.log.Level.DEBUG_MAX);
        if (isLoggable) {
            org.aspectj.lang.Signature signature = joinpoint.getSignature();
            // The entry record carries the declaring type's name, the method name and the join
            // point's argument array, in that order.
            ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                    .entry(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                    signature.getName(), joinpoint.getArgs());
        }
    }

    /**
     * Logs an exit record with the returned byte. Like all the afterReturning methods, it does not
     * test isLoggable or the logger's level itself.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$10$e3c940b(byte byte0,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), byte0);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$9$f5841317(short word0,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), word0);
    }

    /**
     * For example, a traced method that returns the int 42 arrives here with i = 42, and exit logs
     * the declaring type, the method name and 42.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$8$17eb3104(int i,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$7$7da11117(long l,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$6$541d1137(float f,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$5$72ba8b62(double d,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$4$d4b5197d(char c,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$3$8e3a0ceb(boolean flag,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), flag);
    }

    /**
     * Covers every reference return type, and the value is passed on exactly as returned, null
     * included.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$2$c29bdfb4(Object obj,
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
    }

    /**
     * This variant receives no return value, so exit gets only the declaring type and the method
     * name.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$11$96b80ff(
            org.aspectj.lang.JoinPoint.StaticPart staticpart) {
        org.aspectj.lang.Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit$com_ibm_itim_policy_HostSelectionPolicyRemove$__TRC()
                .exit(com.ibm.log.Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * ajc$postClinit calls this once to build the single instance.
     */
    public HostSelectionPolicyRemoveEntryExit() {
    }

    /**
     * Each ajc$if method returns the flag from the most recent before advice. It is false until a
     * before advice runs, because the static initializer clears it.
     */
    public static final boolean ajc$if_2980() {
        return isLoggable;
    }

    public static final boolean ajc$if_2981() {
        return isLoggable;
    }

    public static final boolean ajc$if_2982() {
        return isLoggable;
    }

    public static final boolean ajc$if_2983() {
        return isLoggable;
    }

    public static final boolean ajc$if_2984() {
        return isLoggable;
    }

    public static final boolean ajc$if_2985() {
        return isLoggable;
    }

    public static final boolean ajc$if_2986() {
        return isLoggable;
    }

    public static final boolean ajc$if_2987() {
        return isLoggable;
    }

    public static final boolean ajc$if_2988() {
        return isLoggable;
    }

    public static final boolean ajc$if_2989() {
        return isLoggable;
    }

    /**
     * Throws NoAspectBoundException, naming the aspect and attaching initFailureCause, when static
     * initialization did not create the instance. Otherwise it always returns the same object.
     */
    public static HostSelectionPolicyRemoveEntryExit aspectOf() {
        if (HostSelectionPolicyRemoveEntryExit.ajc$perSingletonInstance == null)
            throw new org.aspectj.lang.NoAspectBoundException(
                    "com_ibm_itim_policy_HostSelectionPolicyRemoveEntryExit", initFailureCause);
        return HostSelectionPolicyRemoveEntryExit.ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // True exactly when the instance exists, and unlike aspectOf it never throws.
        if (HostSelectionPolicyRemoveEntryExit.ajc$perSingletonInstance != null)
            return true;
        return false;
    }

    private static void ajc$postClinit() {
        HostSelectionPolicyRemoveEntryExit.ajc$perSingletonInstance = new HostSelectionPolicyRemoveEntryExit();
    }

    /**
     * Set only when the static initializer catches a Throwable, and null otherwise.
     */
    private static Throwable initFailureCause;
    public static HostSelectionPolicyRemoveEntryExit ajc$perSingletonInstance;

    static {
        // Any Throwable from creating the instance is caught, so loading this class still succeeds
        // and the failure shows up later from aspectOf.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }
    }
}
