/*
 * Writes entry and exit trace records for ManualActivityCA methods at the DEBUG_MAX level, using
 * one instance created when this class initializes. The trace logger lives in a static field of
 * ManualActivityCA. The interFieldInit method fetches that logger from JLogUtil and stores it
 * through the set dispatch method, and every advice method reads it back through the get dispatch
 * method. The before advice saves whether DEBUG_MAX is enabled in the static isLoggable flag,
 * which each ajc$if_ method returns. The afterReturning methods differ only in the type of the
 * value they record.
 */
package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

/**
 * Holds no per-instance state: every field is static, and the single instance exists so aspectOf
 * can hand it out.
 */
public class ManualActivityCAEntryExit {

    /**
     * Specifies entry exit tracing information based on selected methods in the ManualActivityCA
     * class.
     */
    public static ManualActivityCAEntryExit ajc$perSingletonInstance;

    /**
     * needed to prevent ExceptionInInitializerError when the static initializer block throws any
     * exception/error
     */
    private static Throwable initFailureCause;

    /**
     * Obtain the aspect associated with the ManualActivityCA class.
     * 
     * @return singleton instance of the <code>ManualActivityCAEntryExit</code> aspect.
     */
    public static ManualActivityCAEntryExit aspectOf() {
        // A null instance means postClinit did not finish during class initialization, so the
        // exception carries the Throwable stored by the static block.
        if (null == ajc$perSingletonInstance) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_engine_ManualActivityCAEntryExit", //$NON-NLS-1$
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Returns whether the ManualActivityCA class has an aspect associated with it.
     * 
     * @return boolean value indicating if the class has an associated aspect.
     */
    public static boolean hasAspect() {
        // True once postClinit has assigned the instance. False if that step threw, because the
        // static block swallows the failure and leaves the field unset.
        return !(null == ajc$perSingletonInstance);
    }

    /**
     * Caches the ManualActivityCA class after the first lookup, so later calls to the init method
     * skip Class.forName.
     */
    static Class managedActivityCaClass;

    static {
        // Catching every Throwable keeps class initialization from failing. The class stays
        // loadable, and aspectOf reports the saved cause on its first use.
        try {
            postClinit();
        } catch (Throwable th) {
            initFailureCause = th;
        }
    }

    /**
     * Initializes the trace logger of the ManualActivityCA class.
     */
    public static void ajc$interFieldInit$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC() {
        Class c = null;
        if (null == managedActivityCaClass) {
            try {
                c =
                        Class
                                .forName("com.ibm.itim.workflow.engine.ManualActivityCA"); //$NON-NLS-1$
            } catch (ClassNotFoundException clfe) {
                // Rethrows the checked lookup failure as an unchecked error with the same message,
                // since this method declares no checked exceptions.
                NoClassDefFoundError ncdfe = new NoClassDefFoundError(clfe.getMessage());
                throw ncdfe;
            }
            managedActivityCaClass = c;
        } else {
            c = managedActivityCaClass;
        }

        // The logger is obtained for the ManualActivityCA class and then written into that class's
        // static field by the set dispatch method below.
        ManualActivityCAEntryExit.ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC(JLogUtil.getTraceLogger(c));
    }

    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC() {
        // The advice methods call methods on this value without a null check, so the init method
        // must have stored a logger before any traced call runs.
        return ManualActivityCA.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC(com.ibm.log.PDLogger logger) {
        // The write goes straight to ManualActivityCA's static field, so it replaces the logger
        // for every later entry and exit record.
        ManualActivityCA.ajc$interField$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$__TRC = logger;
    }

    private static void postClinit() {
        // Runs from the static initializer, so the instance exists before aspectOf or hasAspect
        // can observe it.
        ajc$perSingletonInstance = new ManualActivityCAEntryExit();
    }

    /**
     * One flag is shared by all threads and all traced calls. It holds the level check made by the
     * most recent before advice, not one made per call.
     */
    private static boolean isLoggable = false;

    public void ajc$before$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {
        // The level is checked again on every entry, so a change to the DEBUG_MAX setting at
        // runtime takes effect from the next traced call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().isLoggable(Level.DEBUG_MAX);
        // The signature and the argument array are fetched only when a record will be written, so
        // no work is done when tracing is off.
        if (isLoggable) {
            org.aspectj.lang.Signature sig = thisJoinPoint.getSignature();
            // For example, a traced call to a method named complete with two arguments logs the
            // declaring type's name, the string complete and an array holding both arguments.
            ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().entry(Level.DEBUG_MAX,
                    sig.getDeclaringType().getName(),
                    sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * From here on, each ajc$if_ method returns the same shared flag; only their numbers tell them
     * apart.
     */
    @SuppressWarnings("all")
    public static final boolean ajc$if_150() {
        // Returns the value saved by the last before advice without asking the logger again.
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$2$c29bdfb4(final Object _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        // Only the static part of the join point is needed here, because the exit record uses the
        // signature and the returned value, not the target or the arguments.
        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        // The returned value is recorded as received; a null result is passed through as null.
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_151() {
        return isLoggable;
    }

    /**
     * This method and the afterReturning methods after it repeat the same steps. They differ only
     * in the declared type of _retVal: boolean, char, double, float, long, int, short and byte.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$3$8e3a0ceb(final boolean _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_152() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$4$d4b5197d(final char _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_153() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$5$72ba8b62(final double _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_154() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$6$541d1137(final float _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_155() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$7$7da11117(final long _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_156() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$8$17eb3104(final int _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_157() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$9$f5841317(final short _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_158() {
        return isLoggable;
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$10$e3c940b(final byte _retVal,
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName(), _retVal);
    }

    @SuppressWarnings("all")
    public static final boolean ajc$if_159() {
        return isLoggable;
    }

    /**
     * This variant takes no returned value, so its exit record carries only the declaring type's
     * name and the method name.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$11$96b80ff(
            org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {

        org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
        // Uses the exit overload without a value argument, unlike every other afterReturning
        // method in this class.
        ajc$interFieldGetDispatch$com_ibm_itim_workflow_engine_ManualActivityCAEntryExit$com_ibm_itim_workflow_engine_ManualActivityCA$__TRC().exit(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(),
                sig.getName());
    }


}
