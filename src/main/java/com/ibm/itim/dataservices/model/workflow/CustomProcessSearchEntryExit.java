/*
 * A singleton AspectJ aspect that traces method entry and exit for CustomProcessSearch through a
 * PDLogger held in a static field on that class, read and written only through the get and set
 * dispatch methods here. The before advice checks the logger's DEBUG_MAX level once per
 * intercepted call, caches the answer in the static isLoggable flag, and logs the declaring type
 * name, the method name and the arguments. The after-returning advices, one per return kind, log
 * the exit with the returned value; the void variant logs the exit without one. The ten condition
 * methods all return that cached flag, so exit logging follows whatever the most recent entry
 * check found. The static initializer builds the single instance, and any failure there is kept
 * for aspectOf to report.
 */
package com.ibm.itim.dataservices.model.workflow;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class CustomProcessSearchEntryExit {

    public CustomProcessSearchEntryExit() {
        super();
    }

    /**
     * Sets up the trace logger: it resolves the CustomProcessSearch class on first use and caches
     * it in customProcessSearchClass, then stores a trace logger for that class through the setter
     * below.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC() {
        Class klass = customProcessSearchClass;
        if (klass == null)
        {
            try
            {
                klass = Class.forName("com.ibm.itim.dataservices.model.workflow.CustomProcessSearch");
            }
            catch (ClassNotFoundException e)
            {
                // A missing class becomes an Error here, so a failed lookup cannot leave the
                // logger field silently unset.
                throw new NoClassDefFoundError(e.getMessage());
            }
            customProcessSearchClass = klass;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC(JLogUtil.getTraceLogger(klass));
    }



    /**
     * Reads the logger field that lives on CustomProcessSearch; every advice below goes through
     * this getter instead of holding its own copy.
     */
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC()
    {
        return CustomProcessSearch.ajc$interField$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$__TRC;
    }



  /**
    * Sets the <code>PDLogger</code> that <code>CustomProcessSearch</code> uses
    * to log trace information.
    * <p>
    * @param traceLogger A <code>PDLogger</code> to use.
    */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC(PDLogger traceLogger) {
        CustomProcessSearch.ajc$interField$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$__TRC = traceLogger;
    }



    /**
     * Runs before each intercepted method; it both decides whether tracing is on and logs the
     * entry.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$1$cd102c33(JoinPoint joinPoint)
    {
        // The level is queried again on every call rather than once, so a change to the trace
        // level takes effect on the next call; the result is kept in the shared flag for the
        // condition methods to read.
        CustomProcessSearchEntryExit.isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().isLoggable(Level.DEBUG_MAX);
        if (CustomProcessSearchEntryExit.isLoggable)
        {
            Signature sig = joinPoint.getSignature();
            // Entry is logged by declaring type name and method name, with the full argument array
            // taken from the dynamic join point.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), joinPoint.getArgs());
        }
    }



    /**
     * Logs the exit of a method that returns an object, passing the returned value. Only the
     * static part of the join point is needed, since the signature is all it reads.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$2$c29bdfb4(Object r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    /**
     * Same as the object variant but for a boolean result; the char, double, float, long, int,
     * short and byte variants below follow the same pattern, each with its own parameter type.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$3$8e3a0ceb(boolean r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$4$d4b5197d(char r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$5$72ba8b62(double r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$6$541d1137(float r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$7$7da11117(long r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$8$17eb3104(int r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$9$f5841317(short r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$10$e3c940b(byte r, JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), r);
    }



    /**
     * For methods that return nothing, so the exit is logged without a value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$11$96b80ff(JoinPoint.StaticPart joinPointStaticPart)
    {
        Signature sig = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit$com_ibm_itim_dataservices_model_workflow_CustomProcessSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }



    /**
     * Reports the flag cached by the latest before advice; all ten condition methods return this
     * same value.
     */
    public final static boolean ajc$if_1350()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1351()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1352()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1353()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1354()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1355()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1356()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1357()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1358()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    public final static boolean ajc$if_1359()
    {
        return CustomProcessSearchEntryExit.isLoggable;
    }



    /**
     * Shared by every intercepted call on every thread: written by the before advice and read by
     * the condition methods, so it holds only the result of the most recent entry check.
     */
    private static boolean isLoggable = false;
    /**
     * Keeps the Throwable thrown while creating the singleton, so aspectOf can attach it as the
     * cause.
     */
    private static Throwable initFailureCause;

    static {
        // Any Throwable is caught rather than allowed to fail class initialization; the instance
        // then stays null and the cause is recorded.
        try
        {
            CustomProcessSearchEntryExit.isLoggable = false;
            postClinit();
        }
        catch (Throwable x)
        {
            initFailureCause = x;
        }
    }

    public static com.ibm.itim.dataservices.model.workflow.CustomProcessSearchEntryExit ajc$perSingletonInstance;

    /**
     * Returns the single instance; if the static initializer failed to create it, it throws
     * NoAspectBoundException carrying the recorded cause.
     */
    public static com.ibm.itim.dataservices.model.workflow.CustomProcessSearchEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_workflow_CustomProcessSearchEntryExit",initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }





    /**
     * Caches the looked-up class so the name lookup in the logger setup runs at most once while
     * the cache is set.
     */
    static Class customProcessSearchClass;

    /**
     * Called last in the static initializer; it is the only place shown that assigns the
     * singleton.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new com.ibm.itim.dataservices.model.workflow.CustomProcessSearchEntryExit();
    }
}
