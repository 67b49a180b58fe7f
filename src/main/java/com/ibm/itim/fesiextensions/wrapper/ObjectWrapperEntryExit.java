/*
 * Keeps one shared instance that writes entry and exit trace records for ObjectWrapper's methods
 * at Level.DEBUG_MAX, using a PDLogger that it obtains from JLogUtil and stores in ObjectWrapper's
 * public static field. ObjectWrapper's static block first calls the init method to store the
 * logger. Then each wrapped method calls aspectOf() to get the singleton and runs the before
 * method, which records whether DEBUG_MAX is loggable and writes the entry record. At the end the
 * method asks one of the ajc$if methods whether to call an afterReturning method, which writes the
 * exit record.
 */
package com.ibm.itim.fesiextensions.wrapper;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Stateless apart from its static fields, so the single instance built in ajc$postClinit serves
 * every call.
 */
public class ObjectWrapperEntryExit {

    /**
     * Constructs a trace logger for our aspect
     */
    @SuppressWarnings("unchecked")
    public static void ajc$interFieldInit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC() {
        // Resolves the class to trace, either from the cached callerClass or by loading it by
        // name.
        Class clazz = null;
        {
            try {
                // Caches the Class on first use so later calls skip Class.forName.
                if (callerClass == null) {
                    callerClass = Class.forName("com.ibm.itim.fesiextensions.wrapper.ObjectWrapper");
                }
                clazz = callerClass;
            } catch (ClassNotFoundException ew) {
                // Turning the checked exception into an Error lets it pass through ObjectWrapper's
                // static block, which rethrows it, so ObjectWrapper then fails to initialize.
                throw new NoClassDefFoundError(ew.getMessage());
            }
        }
        // Stores the trace logger for ObjectWrapper in ObjectWrapper's static field, where every
        // later get dispatch reads it.
        ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC(JLogUtil.getTraceLogger(clazz));
    }

    /**
     * Use the entry/exit logger for this aspect to decide whether logging level DEBUG_MAX messages are being recorded.
     */
    private static boolean isLoggable = false;

    /**
     * Lazily set to ObjectWrapper's Class by the init method and reused by later calls.
     */
    static Class callerClass;

    /**
     * Returns the singleton; if construction failed in the static block, throws
     * NoAspectBoundException carrying that failure as its cause.
     */
    public static ObjectWrapperEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the singleton without risking the exception aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @SuppressWarnings("unchecked")
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC() {
        // Reads the logger from ObjectWrapper's static field rather than from this class.
        return ObjectWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC(PDLogger traceLogger) {
        // Overwrites the logger for every ObjectWrapper method at once, since the field is static.
        ObjectWrapper.ajc$interField$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$__TRC = traceLogger;
    }

    /**
     * Called at the start of each wrapped method with the join point built there; it also
     * refreshes the flag that decides whether the matching exit record is written.
     */
    public void ajc$before$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

        // The flag is static, so the ajc$if methods see whatever the most recent before call
        // stored, and an exit record is written only when that check found DEBUG_MAX enabled.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().isLoggable(Level.DEBUG_MAX);

        if (isLoggable) {
            // The entry record names the declaring type and the method from the signature, and
            // includes the actual arguments from the join point.
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(),
                    thisJoinPoint.getArgs());
        }

    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$2$c29bdfb4(Object retObject, JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The exit methods take only the static part, since the exit record needs just the
        // signature and the return value.
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retObject);
    }

    /**
     * This and the following exit methods match the one above except for the type of the return
     * value they pass to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$3$8e3a0ceb(boolean retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$4$d4b5197d(char retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$5$72ba8b62(double retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$6$541d1137(float retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$7$7da11117(long retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$8$17eb3104(int retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$9$f5841317(short retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$10$e3c940b(byte retValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retValue);
    }

    /**
     * For methods that return nothing, such as setJavaObject, so the exit record carries no value.
     */
    public void ajc$afterReturning$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_fesiextensions_wrapper_ObjectWrapperEntryExit$com_ibm_itim_fesiextensions_wrapper_ObjectWrapper$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * All ten ajc$if methods return the same flag; ObjectWrapper checks ajc$if_3080 after
     * getJavaObject and ajc$if_3089 after setJavaObject.
     */
    public static final boolean ajc$if_3080() {
        return isLoggable;
    }

    public static final boolean ajc$if_3081() {
        return isLoggable;
    }

    public static final boolean ajc$if_3082() {
        return isLoggable;
    }

    public static final boolean ajc$if_3083() {
        return isLoggable;
    }

    public static final boolean ajc$if_3084() {
        return isLoggable;
    }

    public static final boolean ajc$if_3085() {
        return isLoggable;
    }

    public static final boolean ajc$if_3086() {
        return isLoggable;
    }

    public static final boolean ajc$if_3087() {
        return isLoggable;
    }

    public static final boolean ajc$if_3088() {
        return isLoggable;
    }

    public static final boolean ajc$if_3089() {
        return isLoggable;
    }

    /**
     * Holds whatever ajc$postClinit threw so aspectOf can report it later.
     */
    private static Throwable ajc$initFailureCause;

    /**
     * Null only when construction in the static block failed.
     */
    public static ObjectWrapperEntryExit ajc$perSingletonInstance;

    static {
        // Catching here lets the class load even if construction fails; the failure shows up only
        // when aspectOf is called.
        try {
            ajc$postClinit();
        } catch (Throwable throwable) {
            ajc$initFailureCause = throwable;
        }
    }

    private static void ajc$postClinit() {
        // The only place the singleton is created.
        ajc$perSingletonInstance = new ObjectWrapperEntryExit();
    }
}
