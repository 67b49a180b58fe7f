/*
 * Supplies the entry and exit tracing that FilterStatement calls around its methods, through one
 * shared instance reached by aspectOf. The before method asks the trace logger whether DEBUG_MAX
 * output is on, stores the answer in a static flag and, when it is on, logs the declaring type,
 * method name and arguments. The ajc$if methods all return that flag, and FilterStatement calls an
 * after-returning method, which logs the exit with or without a result, only when the flag is
 * true. The logger itself lives in a static field of FilterStatement, set by the inter-field init
 * method and read through the get dispatch method.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class FilterStatementEntryExit {
    /**
     * Shared by every thread and every traced call: each before call overwrites it, so an exit
     * check reads the value left by the latest before call, which for nested calls is the inner
     * one.
     */
    private static boolean isLoggable;

    /**
     * Holds any failure from the static setup; aspectOf passes it as the cause when no instance
     * exists.
     */
    private static Throwable initFailureCause;

    /**
     * The single instance returned by aspectOf; it stays null only if the static setup failed.
     */
    public static FilterStatementEntryExit ajc$perSingletonInstance;

    /**
     * FilterStatement's class, loaded on first need and then reused to look up its trace logger.
     */
    static Class classCache;

    static {
        try {
            isLoggable = false;
            // A failure here is stored rather than thrown, so this class still loads and the error
            // shows up later through aspectOf.
            postClinit();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }
    }

    /**
     * Called from FilterStatement's static initializer; it loads that class by name and stores
     * JLogUtil's trace logger for it in FilterStatement's field.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC() {
        if (classCache == null)
            try {
                classCache = Class
                        .forName("com.ibm.itim.dataservices.ldap.filter.model.FilterStatement");
            } catch (ClassNotFoundException classnotfoundexception) {
                // A missing class becomes an Error, which FilterStatement's initializer then
                // rethrows.
                throw new NoClassDefFoundError(classnotfoundexception
                        .getMessage());
            }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC(JLogUtil.getTraceLogger(classCache));
    }

    /**
     * Returns null until the init method has run; the before method calls isLoggable on the
     * result, so the logger must be set before any traced method runs.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC() {
        return FilterStatement.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC(PDLogger p_traceLogger) {
        FilterStatement.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$__TRC = p_traceLogger;
    }

    private static void postClinit() {
        // The constructor has no body, so creating the instance cannot fail once this class is
        // loaded.
        ajc$perSingletonInstance = new FilterStatementEntryExit();
    }

    public FilterStatementEntryExit() {

    }

    public void ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is asked again on every call, so a change to the logger's level takes effect
        // on the next traced method.
        isLoggable = (ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC()
                .isLoggable(Level.DEBUG_MAX));
        if (isLoggable) {
            Signature thisSignature = thisJoinPoint.getSignature();
            // getArgs gives the values passed in, for example the expression for addExpression, or
            // the statement and the name list for traverseStatement.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().entry(Level.DEBUG_MAX,
                    thisSignature.getDeclaringType().getName(), thisSignature
                            .getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Exit with a returned object, used by the getters and getAttributeNames; it does not check
     * the flag itself, so each caller checks it first.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$2$c29bdfb4(Object p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);

    }

    /**
     * One exit method per primitive return type, each logging the same type name, method name and
     * result as the object version.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$3$8e3a0ceb(boolean p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$4$d4b5197d(char p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$5$72ba8b62(double p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$6$541d1137(float p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$7$7da11117(long p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$8$17eb3104(int p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$9$f5841317(short p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$10$e3c940b(byte p_ret, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName(), p_ret);
    }

    /**
     * Exit with no result, used by void methods such as addExpression, setParent and
     * traverseStatement.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature thisSignature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC().exit(Level.DEBUG_MAX,
                thisSignature.getDeclaringType().getName(), thisSignature
                        .getName());
    }

    /**
     * All ten ajc$if methods return the same flag; FilterStatement checks 1490 before exits with a
     * result and 1499 before void exits.
     */
    public static final boolean ajc$if_1490() {
        return isLoggable;
    }

    public static final boolean ajc$if_1491() {
        return isLoggable;
    }

    public static final boolean ajc$if_1492() {
        return isLoggable;
    }

    public static final boolean ajc$if_1493() {
        return isLoggable;
    }

    public static final boolean ajc$if_1494() {
        return isLoggable;
    }

    public static final boolean ajc$if_1495() {
        return isLoggable;
    }

    public static final boolean ajc$if_1496() {
        return isLoggable;
    }

    public static final boolean ajc$if_1497() {
        return isLoggable;
    }

    public static final boolean ajc$if_1498() {
        return isLoggable;
    }

    public static final boolean ajc$if_1499() {
        return isLoggable;
    }

    /**
     * When setup failed this throws NoAspectBoundException with the stored cause, so each traced
     * FilterStatement method then fails at its before call.
     */
    public static FilterStatementEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Tests the same condition as aspectOf but never throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
}
