/*
 * Traces entry to and exit from ObjectProfileOperationFactory methods at DEBUG_MAX as an AspectJ
 * singleton aspect, using a PDLogger kept in a static field added to that class. Class
 * initialisation creates the single instance, and aspectOf hands it out or reports why it is
 * missing. The init method must store the logger before any advice runs, because every advice body
 * reads it back through the get dispatch method. The before advice checks the level, records the
 * answer in the shared isLoggable flag and logs the call's arguments. One after-returning method
 * per return type then logs the returned value, or no value for void methods.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ObjectProfileOperationFactoryEntryExit {
    /**
     * Shared by every traced call and thread: written by each before advice and read by the ajc$if
     * tests, so a test reads whatever the most recent entry check stored.
     */
    private static boolean isLoggable;

    /**
     * Holds whatever postClinit threw during class initialisation; aspectOf passes it on as the
     * cause when no instance exists.
     */
    private static Throwable initFailureCause;

    /**
     * Stays null if the static initialiser failed, which is what aspectOf and hasAspect test.
     */
    public static ObjectProfileOperationFactoryEntryExit ajc$perSingletonInstance;

    /**
     * Caches the resolved factory class so Class.forName runs only while this is still null.
     */
    static Class objectProfileOperationFactoryClass;

    static {
        // Any Throwable from creating the instance is caught and kept rather than thrown, so the
        // class still loads and the failure shows up later through aspectOf.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable t) {
            ObjectProfileOperationFactoryEntryExit.initFailureCause = t;
        }
    }

    /**
     * Resolves the traced class, asks JLogUtil for its trace logger and stores that logger in the
     * field on ObjectProfileOperationFactory; the advice methods depend on this having run first.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC() {
        Class c = objectProfileOperationFactoryClass;

        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.ObjectProfileOperationFactory");
            }
            catch(ClassNotFoundException e) {
                // Turns the checked exception into an Error so the method needs no throws clause;
                // only the message is carried over.
                throw new NoClassDefFoundError(e.getMessage());
            }

            objectProfileOperationFactoryClass = c;
        }

        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC(JLogUtil.getTraceLogger(c));
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC() {
        // Only reads the field; if the init method has not stored a logger yet, this returns
        // whatever the field holds at that point.
        return ObjectProfileOperationFactory.ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC(PDLogger logger) {
        ObjectProfileOperationFactory.ajc$interField$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$__TRC = logger;
    }

    /**
     * Before advice: the level check is repeated on every call, so a change to the logger's level
     * takes effect on the next traced call.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().isLoggable(Level.DEBUG_MAX);

        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            // Logs the declaring type's name, the method name and the argument array of the
            // intercepted call.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                    thisJoinPoint.getArgs());
        }
    }

    /**
     * After-returning advice for methods that return an object; the nine methods after it differ
     * only in the primitive type of result. None of them checks isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$2$c29bdfb4(Object result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$3$8e3a0ceb(boolean result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        // The primitive result goes to exit through Java's normal overload resolution or boxing,
        // so the logged value matches what the method returned.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$4$d4b5197d(char result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$5$72ba8b62(double result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$6$541d1137(float result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$7$7da11117(long result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$8$17eb3104(int result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$9$f5841317(short result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$10$e3c940b(byte result, StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), result);
    }

    /**
     * For methods with no return value: the exit call passes only the type and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$11$96b80ff(StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit$com_ibm_itim_dataservices_model_ObjectProfileOperationFactory$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    // Runtime tests used by the woven exit advice; they reuse the flag set on entry.
    public static final boolean ajc$if_1300() {
        return isLoggable;
    }

    public static final boolean ajc$if_1301() {
        return isLoggable;
    }

    public static final boolean ajc$if_1302() {
        return isLoggable;
    }

    public static final boolean ajc$if_1303() {
        return isLoggable;
    }

    public static final boolean ajc$if_1304() {
        return isLoggable;
    }

    public static final boolean ajc$if_1305() {
        return isLoggable;
    }

    public static final boolean ajc$if_1306() {
        return isLoggable;
    }

    public static final boolean ajc$if_1307() {
        return isLoggable;
    }

    public static final boolean ajc$if_1308() {
        return isLoggable;
    }

    public static final boolean ajc$if_1309() {
        return isLoggable;
    }

    /**
     * Returns the single instance; when static initialisation failed, throws
     * NoAspectBoundException carrying the saved cause, so callers see why the aspect is missing.
     */
    public static ObjectProfileOperationFactoryEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_model_ObjectProfileOperationFactoryEntryExit",
                    ObjectProfileOperationFactoryEntryExit.initFailureCause);
        }
       
        return ajc$perSingletonInstance;
    }

    /**
     * Reports the same condition as aspectOf but as a boolean, without throwing.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called only from the static initialiser, so the instance is created at most once per class
     * load.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new ObjectProfileOperationFactoryEntryExit();
    }
}
