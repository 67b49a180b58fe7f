/*
 * Traces entry to and exit from TestMessage methods at DEBUG_MAX through a PDLogger held in a
 * static field on TestMessage. The static initializer creates the single instance that aspectOf
 * returns. If that fails, the Throwable is kept, and aspectOf later throws NoAspectBoundException
 * with it as the cause. The before advice stores the logger's DEBUG_MAX state in the shared
 * isLoggable flag and logs the method's name and arguments. The ajc$if_ guards return that same
 * flag, so the exit advice (one overload per return type) logs the result only when the latest
 * entry check found tracing on. The logger field must be set through the init method before any
 * advice runs.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class TestMessageEntryExit {
    /**
     * Holds whatever the static initializer caught while creating the instance; aspectOf passes it
     * as the cause when no instance exists.
     */
    private static Throwable initFailure;
    /**
     * One static flag shared by every traced method and every thread; each entry advice overwrites
     * it, so a guard reads whatever the latest entry check stored.
     */
    private static boolean isLoggable;
    /**
     * The one instance handed out by aspectOf; stays null if the static initializer failed.
     */
    public static com.ibm.itim.remoteservices.provider.dsml2.TestMessageEntryExit ajc$perSingletonInstance;
    /**
     * Caches TestMessage's Class so that only the first init call pays for Class.forName.
     */
    static Class testMessageClass;
    
    public TestMessageEntryExit() {
        super();
    }
    
    /**
     * Gets TestMessage's Class, loading it by name the first time, and stores a trace logger for
     * that class in TestMessage's static logger field; the advice methods read that field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC() {
        Class c = testMessageClass;
        
        if (c == null) {
            try {
                c = testMessageClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.TestMessage");
            }
            catch (ClassNotFoundException e) {
                // Turns the checked exception into an Error so that static initializers can call
                // this without handling it; only the message is carried over.
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        
        ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(c));
    }
    
    private static void initSingleton() {
        ajc$perSingletonInstance = new com.ibm.itim.remoteservices.provider.dsml2.TestMessageEntryExit();
    }
    
    /**
     * Returns the shared instance; if the static initializer failed, throws NoAspectBoundException
     * with the recorded failure as its cause.
     */
    public static TestMessageEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit", initFailure);
        }
        else {
            return ajc$perSingletonInstance;
        }
    }
    
    /**
     * Lets callers check for the instance without risking the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        else {
            return false;
        }
    }
    
    // The trace logger is a field introduced into TestMessage
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC() {
        return com.ibm.itim.remoteservices.provider.dsml2.TestMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$__TRC;
    }
    
    /**
     * Replaces the single logger field that every advice method reads; all TestMessage instances
     * share it.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC(PDLogger logger) {
        com.ibm.itim.remoteservices.provider.dsml2.TestMessage.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$__TRC = logger;
    }
    
    /**
     * Checks DEBUG_MAX once per traced call and stores the answer for the exit guards; the
     * declaring class name, method name and argument array are logged only when that check passes.
     */
    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$1$cd102c33(JoinPoint tjp) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = tjp.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), tjp.getArgs());
        }
    }
    
    /**
     * The exit overloads differ only in the result type they accept, so a primitive result reaches
     * exit without boxing; none of them checks the level itself, because the guards do that before
     * they are called.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$8$17eb3104(int i, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
    }
    
    /**
     * Used for methods with no return value, so exit is logged without a result.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$11$96b80ff(JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$7$7da11117(long l, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$6$541d1137(float f, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }
    
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$9$f5841317(short s, JoinPoint.StaticPart tjp) {
        Signature signature = tjp.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_TestMessageEntryExit$com_ibm_itim_remoteservices_provider_dsml2_TestMessage$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);
    }
    
    // Exit tracing runs only when the preceding entry check found tracing enabled
    public static final boolean ajc$if_2140() {
        return isLoggable;
    }
    
    /**
     * All ten guards return the same flag, so any two of them always give the same answer at the
     * same moment.
     */
    public static final boolean ajc$if_2141() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2142() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2143() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2144() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2145() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2146() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2147() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2148() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2149() {
        return isLoggable;
    }
    
    static {
        try {
            // Starts false so that a guard evaluated before any entry advice has run skips exit
            // logging.
            isLoggable = false;
            // Any Throwable from building the instance, Errors included, is recorded rather than
            // thrown, so the class still loads and the failure appears later through aspectOf.
            initSingleton();
        }
        catch (Throwable e) {
            initFailure = e;
        }
    }
}
